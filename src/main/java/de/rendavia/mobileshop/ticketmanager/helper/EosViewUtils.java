package de.rendavia.mobileshop.ticketmanager.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.tickeos.mobileshop.ticketmanager.cynenix.R;

import java.io.ByteArrayInputStream;

public class EosViewUtils {

    private static final String TAG = EosViewUtils.class.getSimpleName();
    private static final String DEFAULT_THEME = "ThemeDefault";

    /**
     * Simulates a tap at (0,0) on the next message loop turn. new Handler() requires a Looper on
     * the calling thread.
     */
    public static void setKeyboardFocus(final View view) {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
                MotionEvent eventUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                view.dispatchTouchEvent(event);
                view.dispatchTouchEvent(eventUp);
                // The events are obtained from a pool, so they are handed back after dispatch.
                event.recycle();
                eventUp.recycle();
            }
        }, 0);
    }

    public static void setKeyboardFocusAndCursorToEnd(final EditText input) {
        setKeyboardFocus(input);
        Handler h = new Handler();
        // Posted after the tap runnable on the same looper, so the cursor is moved only after the
        // simulated tap has run.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.setSelection(input.getText().length());
            }
        }, 0);
    }

    /**
     * Query color attributes from current theme.
     *
     * @param context Android context.
     * @param themeColorAttr Id of theme attribute, e.g. R.attr.color.
     * @return the color value, or 0 on error.
     */
    public static int getThemeColor(Context context, int themeColorAttr) {
        // Attributes are read from the active backend theme resource, not from the context's own
        // theme.
        TypedArray styledAttributes = getTypedArray(context, themeColorAttr);
        final int color;
        try {
            color = styledAttributes.getColor(0, 0);
        } catch (Exception e) {
            String name = context.getResources().getResourceName(themeColorAttr);
            Log.e(TAG, "getThemeColor() error at attr_name: " + name + " (id: " + themeColorAttr + ")");
            // 0 is also fully transparent black, so callers cannot tell an error from a real value
            // of 0.
            return 0;
        } finally {
            styledAttributes.recycle();
        }
        return color;
    }

    /**
     * Query Drawable attributes from current theme.
     *
     * @param context Android context.
     * @param themeDrawableAttr Attribute resource ID.
     * @return Loaded Drawable.
     */
    public static Drawable getThemeDrawable(Context context, int themeDrawableAttr) {
        TypedArray styledAttributes = getTypedArray(context, themeDrawableAttr);
        final Drawable drawable;
        try {
            drawable = styledAttributes.getDrawable(0);
        } catch (Exception e) {
            String name = context.getResources().getResourceName(themeDrawableAttr);
            Log.e(TAG, "getThemeDrawable() error at attr_name: " + name + " (id: " + themeDrawableAttr + ")");
            return null;
        } finally {
            styledAttributes.recycle();
        }

        return drawable;
    }

    /**
     * Query String attributes from current theme.
     *
     * @param context Android context.
     * @param themeStringAttr Id of theme attribute, e.g. R.attr.color.
     * @return attribute String
     */
    public static String getThemeString(Context context, int themeStringAttr) {
        TypedArray styledAttributes = getTypedArray(context, themeStringAttr);
        String str = "";
        try {
            // getString may return null when the theme does not define the attribute, so callers
            // can receive null as well as "".
            str = styledAttributes.getString(0);
        } catch (Exception e) {
            String name = context.getResources().getResourceName(themeStringAttr);
            Log.e(TAG, "getThemeString() error at attr_name: " + name + " (id: " + themeStringAttr + ")");
        } finally {
            styledAttributes.recycle();
        }
        return str;
    }

    private static TypedArray getTypedArray(Context context, int themeAttr) {
        return context.getTheme().obtainStyledAttributes(getActiveThemeId(context), new int[]{themeAttr});
    }

    public static int getResourceIdByDrawableName(Context context, final String drawableName) {
        // The package of a known raw resource gives the package in which the library resources
        // live.
        String packageName = context.getResources().getResourcePackageName(R.raw.info_options);
        return context.getResources().getIdentifier(drawableName, "drawable", packageName);
    }

    /**
     * Get the drawable resource by the drawable's name.
     * @param context   Context, e.g. Android application context.
     * @param drawableName  Name of resource.
     * @return the resource Drawable
     */
    public static Drawable getDrawableByName(Context context, final String drawableName) {
        Drawable drawable = null;
        int resourceId = getResourceIdByDrawableName(context, drawableName);

        // getIdentifier returns 0 when no drawable of that name exists.
        if (resourceId == 0) {
            LogCat.e(TAG, "getDrawableByName(): No drawable found with the name \""+drawableName+"\"");
            return drawable;
        }

        drawable = context.getResources().getDrawable(resourceId);

        return drawable;
    }

    /**
     * This function convert the given Base64 encoded string to a bitmap drawable.
     * @param context Android application context.
     * @param encodedString Base64(!) encoded string (e.g. bitmap picture).
     * @return the converted file as a drawable.
     */
    public static Drawable convertBase64ToDrawable(Context context, final String encodedString) {
        BitmapDrawable drawable;

        try {
            // Input that is not valid Base64 throws here, and the fallback pixel drawable is
            // returned instead.
            byte[] tmp = Base64.decode(encodedString, Base64.DEFAULT);
            java.io.InputStream inputStream = new ByteArrayInputStream(tmp);
            drawable = new BitmapDrawable(context.getResources(), inputStream) ;
        } catch (Exception e) {
            LogCat.stackTrace(TAG, e.getMessage(), e);
            drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.fallback_pixel);
        }

        return drawable;
    }

    /**
     * Returns theme resource id from current backend.
     * Fallbacks to default theme if backend theme was not found in the resources (throws RuntimeException otherwise).
     * @param context Application context.
     * @return Theme id.
     */
    public static int getActiveThemeId(Context context) {
        // Throws when even the default theme is missing, because the theme lookups above rely on a
        // valid ID.
        String themeName = BackendManager.getActiveBackend().getTheme();
        int themeId = getThemeResId(context, themeName);
        if (themeId == 0) {
            // use fallback theme
            themeId = getThemeResId(context, DEFAULT_THEME);
            if (themeId == 0) {
                throw new RuntimeException("No machting Theme found. Even a default Theme is not available.");
            }
        }
        return themeId;
    }

    protected static int getThemeResId(Context context, String themeName) {
        String packageName = context.getResources().getResourcePackageName(R.raw.info_options);
        return context.getResources().getIdentifier(themeName, "style", packageName);
    }

}
