/*
 * Gathers static Android UI helpers: alert, confirm, progress and self-closing dialogs, icons for
 * places and vehicles, bitmaps for map markers and countdown badges, and keyboard and focus
 * handling. The progress and self-closing dialogs are fragments that share one slot, the fragment
 * tag "dialog" in the activity's support fragment manager. A show call looks in that slot first
 * and, if a dialog of the same class is already there, only swaps its listeners instead of adding
 * a second one. Those fragment paths cast the context to FragmentActivity, so callers must pass
 * one. Plain alert and confirm dialogs bypass the fragment manager and are not tracked.
 */
package com.ixtatia.cynenix.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.fragments.dialogs.ProgressDialogFragment;
import com.ixtatia.cynenix.android.fragments.dialogs.SelfClosingDialogFragment;
import com.ixtatia.cynenix.android.models.PersistenceType;
import com.ixtatia.cynenix.android.models.PlaceSearch;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.ui.IconGenerator;

public class UIUtils {

    /**
     * One static instance shared by every caller, so any state set on it, such as bounds or alpha,
     * is seen by all users.
     */
    public static final Drawable NULLDRAWABLE = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Uses the R.integer.short_delay resource as the close delay.
     */
    public static void showSelfClosingAlertDialog(Context context, int titleResId, int messageResId,
            DialogInterface.OnDismissListener onDismissListener) {
        showSelfClosingAlertDialog(context, titleResId, messageResId,
                context.getResources().getInteger(R.integer.short_delay), onDismissListener);
    }

    /**
     * Resolves the message resource to text and delegates to the String variant, which does the
     * actual work.
     */
    public static void showSelfClosingAlertDialog(Context context, int titleResId, int messageResId,
            int millisDelay, DialogInterface.OnDismissListener onDismissListener) {
        showSelfClosingAlertDialog(context, titleResId, context.getString(messageResId), millisDelay,
                onDismissListener);
    }

    public static void showSelfClosingAlertDialog(Context context, int titleResId, String message,
            DialogInterface.OnDismissListener onDismissListener) {
        showSelfClosingAlertDialog(context, titleResId, message,
                context.getResources().getInteger(R.integer.short_delay), onDismissListener);
    }

    /**
     * Shows the dialog with the short_delay default and no dismiss listener.
     */
    public static void showSelfClosingAlertDialog(Context context, int titleResId, int messageResId) {
        showSelfClosingAlertDialog(context, titleResId, messageResId,
                context.getResources().getInteger(R.integer.short_delay), null);
    }

    /**
     * If a SelfClosingDialogFragment already holds the "dialog" tag, no new dialog appears and
     * only its dismiss listener is replaced, so the new title, message and delay are ignored.
     * Otherwise a fresh dialog is created, given the listener before it is added, and committed.
     */
    public static void showSelfClosingAlertDialog(Context context, int titleResId, String message,
            int millisDelay, DialogInterface.OnDismissListener onDismissListener) {
        SelfClosingDialogFragment selfClosingDialog = findActiveSelfClosingDialog(context);
        if (selfClosingDialog == null) {
            selfClosingDialog =
                    SelfClosingDialogFragment.newInstance(titleResId, message, millisDelay);
            selfClosingDialog.setOnDismissListener(onDismissListener);
            showDialogFragment(context, selfClosingDialog);
        }  else {
            selfClosingDialog.setOnDismissListener(onDismissListener);
        }
    }

    @Nullable
    private static SelfClosingDialogFragment findActiveSelfClosingDialog(Context context) {
        if (context == null) {
            return null;
        }

        Fragment dialog = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("dialog");
        if (!(dialog instanceof SelfClosingDialogFragment)) {
            return null;
        }
        return (SelfClosingDialogFragment) dialog;
    }

    /**
     * CURRENT persistence wins over the types list. Otherwise only the first type decides, and
     * unknown types fall back to the address icon. For example, types ["poi", "station"] gives
     * sw_search_poi. An empty list or a null first entry gives the current-location icon. Both
     * placeSearch and its types list must be non-null.
     */
    public static int getResDrawableForPlace(PlaceSearch placeSearch) {
        if (PersistenceType.CURRENT == placeSearch.persistenceType) {
            return R.drawable.sw_search_current_location;
        } else if (!placeSearch.types.isEmpty() && placeSearch.types.get(0) != null) {
            switch (placeSearch.types.get(0)) {
                case "station":
                    return R.drawable.sw_search_station;
                case "address":
                    return R.drawable.sw_search_address;
                case "poi":
                    return R.drawable.sw_search_poi;
                default:
                    return R.drawable.sw_search_address;
            }
        } else {
            return R.drawable.sw_search_current_location;
        }
    }

    public static void showSoftKeyboardForView(Context context, final View view) {
        // Focus has to move to the view before the input method is asked to show. If requestFocus
        // fails, the method returns without showing a keyboard.
        if (view.requestFocus()) {
            final InputMethodManager mgr = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * The OK button runs the listener before cancel(). The listener is wired only to that button,
     * so closing the dialog with back does not call it. Back closes the dialog because it is
     * cancelable, but a touch outside does not.
     */
    public static void showAlertDialog(Context context, final String message,
            final DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(true).setPositiveButton(
                context.getString(R.string.ok), (dialog, id) -> {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Same flow as the untitled variant, with the title taken from a string resource.
     */
    public static void showAlertDialog(Context context, @StringRes int title, final String message,
            final DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setCancelable(true).setMessage(message).setPositiveButton(
                context.getString(R.string.ok), (dialog, id) -> {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(dialog);
                    }
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Uses OK and Cancel as the button labels.
     */
    public static void showConfirmDialog(Context context, final String message,
            DialogInterface.OnClickListener pListener, DialogInterface.OnClickListener nListener) {
        showConfirmDialog(context, message, R.string.ok, R.string.cancel, pListener, nListener);
    }

    /**
     * Has a single button that is the only way to close it, because back and outside touches are
     * both disabled.
     */
    public static void showSimpleConfirmDialog(Context context, String message,
            int pButtonText, DialogInterface.OnClickListener pListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message).setPositiveButton(pButtonText, pListener);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Neither back nor an outside touch closes the dialog, so the user must pick a button. A null
     * listener still lets its button dismiss the dialog.
     */
    public static void showConfirmDialog(Context context, final String message, int pButtonText,
            int nButtonText, DialogInterface.OnClickListener pListener,
            DialogInterface.OnClickListener nListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message).setPositiveButton(pButtonText, pListener);
        builder.setNegativeButton(nButtonText, nListener);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Shows a progress dialog with title resource 0, a null message, no cancel listener and no
     * cancelling.
     */
    public static void showProgressDialog(final Context context) {
        showProgressDialog(context, 0, null);
    }

    public static void showProgressDialog(final Context context, @StringRes int titleRes,
            String message) {
        // Shows a progress dialog that is not cancelable and has no cancel listener.
        showProgressDialog(context, null, false, titleRes, message);
    }

    /**
     * Reuses a progress dialog already under "dialog" and only updates its cancel listener and
     * cancelability, so the new title and message are ignored. If a self-closing dialog holds the
     * tag, the lookup returns null and a second fragment is added under the same tag.
     */
    public static void showProgressDialog(final Context context,
            DialogInterface.OnCancelListener cancelListener, boolean cancelable,
            @StringRes int titleRes, String message) {
        ProgressDialogFragment progressDialog = findActiveProgressDialog(context);
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(titleRes, message);
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setCancelable(cancelable);
            showDialogFragment(context, progressDialog);
        } else {
            progressDialog.setOnCancelListener(cancelListener);
            progressDialog.setCancelable(cancelable);
        }
    }


    /**
     * Flushing first means a dialog whose add was committed but not yet run is attached and found,
     * so a hide right after a show still removes it.
     */
    public static void hideProgressDialog(Context context) {
        // dismissing is asynchronous, so pending transactions are executed right away
        if (context != null) {
            try {
                ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
                // Already executing (e.g. from a fragment's onResume), destroyed or off the main
                // thread: nothing can be run now, so only an added dialog is found below.
            }
        }
        ProgressDialogFragment progressDialog = findActiveProgressDialog(context);
        // isAdded skips a fragment that is not attached. dismissAllowingStateLoss also works after
        // the state is saved. The second flush completes the removal before returning, so an
        // immediate later show creates a new dialog instead of finding this one.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
            ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Nullable
    private static ProgressDialogFragment findActiveProgressDialog(Context context) {
        if (context == null) {
            return null;
        }

        Fragment dialog = ((FragmentActivity) context).getSupportFragmentManager()
                .findFragmentByTag("dialog");
        if (!(dialog instanceof ProgressDialogFragment)) {
            return null;
        }
        return (ProgressDialogFragment) dialog;
    }

    /**
     * Adds the dialog without a container under the shared "dialog" tag. commitAllowingStateLoss
     * does not throw after onSaveInstanceState, but then the dialog can be lost on restore. The
     * commit runs later, so the fragment can be found by tag only after pending transactions
     * execute. A null context makes this a no-op.
     */
    private static void showDialogFragment(Context context, DialogFragment dialogFragment) {
        if(context == null){
            return;
        }
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager()
                .beginTransaction();
        transaction.add(dialogFragment, "dialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The second argument is used as a dp value, not looked up as a resource. It is scaled by
     * display density and truncated toward zero, so 48 at density 2.0 gives 96 px.
     */
    public static int dipToPx(Context context, int dimensionId) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionId, context.getResources()
                        .getDisplayMetrics());
    }

    /**
     * Grouped cases share one background ID, and any type not listed gets the same ID as TRAM.
     */
    @DrawableRes
    public static int getWidgetBackgroundForVehicle(Vehicle.Type type) {
        switch (type) {
            case AUTO:
            case FAHRRAD:
                return 2131230854;
            case TRAM:
                return 2131230855;
            case FUSSWEG:
                return 2131230856;
            case SBAHN:
            case SCHWEBEBAHN:
            case BUS:
            case RBAHN:
            case METROTRAM:
                return 2131230857;
            default:
                return 2131230855;
        }
    }

    /**
     * The intrinsic size is preferred, with the current bounds as a fallback for drawables that
     * report none. If both are zero or negative, it returns null. For example, a drawable without
     * intrinsic size and bounds 0,0,10,20 yields a 10×20 bitmap. The drawable's bounds stay reset
     * to the bitmap size afterwards.
     */
    public static Bitmap drawToBitmap(@NonNull Drawable drawable) {
        Bitmap mutableBitmap;
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width <= 0 || height <= 0) {
            width = drawable.getBounds().width();
            height = drawable.getBounds().height();
        }

        if (width > 0 && height > 0) {
            mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            return null;
        }
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mutableBitmap;
    }

    /**
     * Draws a 48 dp round badge: a background disk, a translucent white pie for the remaining
     * share, and the value centered on top. A value of 0 is shown as "<1", and maxValue must not
     * be 0.
     */
    public static Bitmap getClockBitmap(Context context, int value, int maxValue,
            int textColor, int backgroundColor) {
        String text;
        if (value == 0) {
            text = "<1";
        } else {
            text = String.valueOf(value);
        }
        int circleDiameterInPx = dipToPx(context, 48);
        int spaceInPx = dipToPx(context, 1);

        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        // The text size is half the diameter, so at density 2.0 the circle is 96 px across and the
        // text is 48 px.
        textPaint.setTextSize(circleDiameterInPx / 2);
        textPaint.setAntiAlias(true);

        Paint circlePaint = new Paint();
        circlePaint.setColor(backgroundColor);
        circlePaint.setAntiAlias(true);

        Rect bounds = new Rect();
        // getTextBounds gives the glyph height used for vertical centering, while measureText
        // gives the advance width used for horizontal centering.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = textPaint.measureText(text);

        Bitmap bitmap = Bitmap.createBitmap(circleDiameterInPx, circleDiameterInPx,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawCircle(circleDiameterInPx / 2, circleDiameterInPx / 2,
                circleDiameterInPx / 2, circlePaint);

        Paint arcPaint = new Paint();
        // The 1 dp inset leaves a thin rim of the background circle around the pie.
        RectF rectF = new RectF(spaceInPx, spaceInPx, canvas.getWidth() - spaceInPx,
                canvas.getHeight() - spaceInPx);
        arcPaint.setColor(Color.argb(130, 255, 255, 255));
        arcPaint.setAntiAlias(true);
        // The arc starts at 12 o'clock (-90°) and covers the part not yet used up. The sweep is
        // computed in floating point, so maxValue must not be 0. With maxValue 60 and value 15, the
        // sweep is 360 - 15 * 360 / 60 = 270°. With maxValue 7, value 7 leaves 0°.
        canvas.drawArc(rectF, -90, 360 - (value * 360f / maxValue), true, arcPaint);

        // The baseline sits at half of the diameter plus the glyph height, which centers the glyph
        // box vertically. With a 96 px diameter and 34 px glyphs, the baseline is at 65.
        canvas.drawText(text, (circleDiameterInPx - textWidth) / 2,
                (circleDiameterInPx + bounds.height()) / 2, textPaint);

        return bitmap;
    }

    /**
     * Builds a new Typeface from the asset on every call, so repeated calls repeat the load.
     */
    public static Typeface getLightTypeface(Resources resources) {
        return Typeface.createFromAsset(resources.getAssets(), "CynenixAkkurat-Light.otf");
    }

    public static BitmapDescriptor createMarkerIcon(Context context, final int resource) {
        BitmapFactory.decodeResource(context.getResources(), resource);
        View marker = LayoutInflater.from(context).inflate(R.layout.custom_marker, null);
        IconGenerator iconGen = new IconGenerator(context);
        iconGen.setContentView(marker);

        // getDimension already returns pixels for the current density, and the casts drop any
        // fraction.
        int width = (int) context.getResources().getDimension(R.dimen.mapview_marker_width);
        int height = (int) context.getResources().getDimension(R.dimen.mapview_marker_size);

        marker.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        return BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon());
    }

    @NonNull
    public static SwitchCompat createSettingSwitch(Context context, Integer settingSwitch) {
        SwitchCompat compatSwitch = new SwitchCompat(new ContextThemeWrapper(context, settingSwitch));
        compatSwitch.setClickable(false);
        compatSwitch.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        compatSwitch.setPadding(20, 0, 20, 0);
        return compatSwitch;
    }

    /**
     * Compares the language from LanguageUtils exactly against "en" and "de", so the match is
     * case-sensitive.
     */
    public static boolean localeIsEnOrDe() {
        return (LanguageUtils.getLanguage().equals("en")
                || LanguageUtils.getLanguage().equals("de"));
    }

    /**
     * Only the Next action is taken over, and focus moves to nextLayout itself. Other actions
     * return false, so their default handling still runs. It does nothing if currentLayout is null
     * or has no EditText, but nextLayout must be non-null when Next fires.
     */
    public static void overrideImeNextBehavior(final TextInputLayout currentLayout,
            final TextInputLayout nextLayout) {
        if (currentLayout != null && currentLayout.getEditText() != null) {
            currentLayout.getEditText()
                    .setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            nextLayout.requestFocus();
                            return true;
                        } else {
                            return false;
                        }
                    });
        }
    }

    /**
     * Returns the width in pixels reported for the default display of the activity's window
     * manager.
     */
    public static int getScreenWidth(Activity activity) {
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        return size.x;
    }
}
