/*
 * Builds configured snackbars from the nispok library through a fluent builder. with(context)
 * creates a builder, and tag, action, actionListener and onDismissed set optional values. A build
 * method then creates the snackbar and sets its tag, using a default taken from its content when
 * no tag was given. It next attaches swipe and lifecycle callbacks in addListener. Last, addAction
 * applies the builder's action label and listener, so these override any action set by the build
 * method.
 */
package com.ixtatia.cynenix.android.snackbar;

import android.content.Context;
import android.view.ViewTreeObserver;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.LocationUtils;
import com.google.common.base.Strings;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nispok.snackbar.listeners.EventListenerAdapter;

public class SnackbarBuilder {

    private String action;
    private Context context;
    private ActionClickListener actionClickListener;
    private Snackbar snackbar;
    /**
     * Read by the swipe callback, which calls it only when it is non-null.
     */
    private OnSwipeListener onSwipeListener;
    private OnDismissedListener onDismissedListener;
    /**
     * Read by the pre-draw callback once the shown snackbar has a height, and only when it is
     * non-null.
     */
    private OnShownListener onShownListener;
    /**
     * SnackbarManager uses the tag as its map key. When it is null, each build method picks its
     * own default tag.
     */
    private Object tag;

    private SnackbarBuilder(Context context) {
        this.context = context;
    }

    public static SnackbarBuilder with(Context context) {
        return new SnackbarBuilder(context);
    }

    public SnackbarBuilder tag(Object tag){
        this.tag = tag;
        return this;
    }

    public SnackbarBuilder action(String action){
        this.action = action;
        return this;
    }

    public SnackbarBuilder actionListener(ActionClickListener listener){
        this.actionClickListener = listener;
        return this;
    }

    public SnackbarBuilder onDismissed(OnDismissedListener listener){
        this.onDismissedListener = listener;
        return this;
    }

    /**
     * Indefinite, not animated, with a settings action that opens location settings. Because
     * addAction runs afterwards, action("Retry") on the builder replaces the label, and an
     * actionListener replaces the settings handler. If either is unset, the default is kept.
     */
    public Snackbar buildInaccurateLocation(){
        if(context == null){
            // The private constructor accepts any context, so null is first rejected here, before
            // any snackbar is built.
            throw new IllegalArgumentException();
        }
        snackbar = Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .text(R.string.snackbar_inaccurate_location)
                .actionLabel(R.string.snackbar_action_settings)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .animation(false)
                .color(context.getResources().getColor(R.color.cynenix_gray_1))
                .textColor(context.getResources().getColor(R.color.cynenix_black))
                .actionListener(snackbar -> {
                    LocationUtils.openLocationSetting(context);
                });
        snackbar.setTag(tag != null ? tag : "inaccurate_location");
        addListener();
        addAction();

        return snackbar;
    }

    /**
     * Swipe-to-dismiss is off, so this snackbar goes away only through code or its action. The
     * library gets the application context, while the action lambda still uses the builder's
     * context.
     */
    public Snackbar buildNoLocation(){
        if(context == null){
            throw new IllegalArgumentException();
        }
        snackbar = Snackbar.with(context.getApplicationContext())
                .type(SnackbarType.MULTI_LINE)
                .text(R.string.snackbar_no_location)
                .actionLabel(R.string.snackbar_action_settings)
                .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                .swipeToDismiss(false)
                .animation(false)
                .color(context.getResources().getColor(R.color.cynenix_gray_1))
                .textColor(context.getResources().getColor(R.color.cynenix_black))
                .actionListener(snackbar -> {
                    LocationUtils.openLocationSetting(context);
                });
        snackbar.setTag(tag != null ? tag : "no_location");
        addListener();
        addAction();

        return snackbar;
    }

    /**
     * The tag defaults to the message text, so two errors with equal text share one key.
     * SnackbarManager then dismisses the earlier one when the later one is shown.
     */
    public Snackbar buildError(String errorString){
        if(context == null){
            throw new IllegalArgumentException();
        }
        buildBaseError();
        snackbar.text(errorString);
        snackbar.setTag(tag != null ? tag : errorString);
        addListener();
        addAction();

        return snackbar;
    }

    /**
     * The resource id is boxed to an Integer tag. A String with the same digits is a different map
     * key.
     */
    public Snackbar buildError(final int errorId){
        if(context == null){
            throw new IllegalArgumentException();
        }
        buildBaseError();
        snackbar.text(errorId);
        snackbar.setTag(tag != null ? tag : errorId);
        addListener();
        addAction();

        return snackbar;
    }

    /**
     * Same steps as buildError, but with the info base. The tag defaults to the boxed resource id.
     */
    public Snackbar buildInfo(final int infoId){
        if(context == null){
            throw new IllegalArgumentException();
        }
       buildBaseInfo();
        snackbar.text(infoId);
        snackbar.setTag(tag != null ? tag : infoId);
        addListener();
        addAction();

        return snackbar;
    }

    /**
     * The tag defaults to the info text.
     */
    public Snackbar buildInfo(final String infoString){
        if(context == null){
            throw new IllegalArgumentException();
        }
        buildBaseInfo();
        snackbar.text(infoString);
        snackbar.setTag(tag != null ? tag : infoString);
        addListener();
        addAction();

        return snackbar;
    }

    /**
     * Sets the shared look, long duration, swipe and animation. The caller adds the text
     * afterwards.
     */
    private void buildBaseInfo(){
        snackbar = Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                .swipeToDismiss(true)
                .animation(true)
                .color(context.getResources().getColor(R.color.cynenix_gray_1))
                .textColor(context.getResources().getColor(R.color.cynenix_black));
    }

    /**
     * Currently the same settings as buildBaseInfo, kept as a separate entry point for error
     * snackbars.
     */
    private void buildBaseError(){
        snackbar = Snackbar.with(context)
                .type(SnackbarType.MULTI_LINE)
                .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                .swipeToDismiss(true)
                .animation(true)
                .color(context.getResources().getColor(R.color.cynenix_gray_1))
                .textColor(context.getResources().getColor(R.color.cynenix_black));
    }

    /**
     * A null or empty action leaves the label from the build method in place. A non-null listener
     * replaces any earlier one.
     */
    private void addAction(){
        if(!Strings.isNullOrEmpty(action)){
            snackbar.actionLabel(action);
        }

        if(actionClickListener != null){
            snackbar.actionListener(actionClickListener);
        }
    }

    /**
     * Must run after the snackbar field is assigned, because both callbacks are attached to it.
     */
    private void addListener() {

        snackbar.swipeListener(() -> {
            // The lambda reads the builder's fields when it runs, not when it is attached.
            if (onSwipeListener != null) {
                onSwipeListener.onSwipe(snackbar);
            }
        });

        snackbar.eventListener(new EventListenerAdapter() {

            // Both onShow and onShown register a pre-draw listener. Only onDismiss registers one
            // for dismissal, while the view is still attached (onDismissed comes after it is
            // removed), so onDismissedListener is called once per dismissal.
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                showOnPreDraw(snackbar);
            }

            @Override
            public void onShow(Snackbar snackbar) {
                showOnPreDraw(snackbar);
                super.onShow(snackbar);
            }

            @Override
            public void onDismiss(Snackbar snackbar) {
                dimissiOnPreDraw(snackbar);
                super.onDismiss(snackbar);
            }

            @Override
            public void onDismissed(Snackbar snackbar) {
                super.onDismissed(snackbar);
            }

            // Fires on the first pre-draw after onDismiss and removes itself first, so it runs
            // only once. Returning true lets that frame draw.
            private void dimissiOnPreDraw(final Snackbar snackbar) {
                final ViewTreeObserver viewTreeObserver = snackbar.getViewTreeObserver();

                viewTreeObserver.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                snackbar.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (onDismissedListener != null) {
                                    onDismissedListener.onDismissed(snackbar);
                                }
                                return true;
                            }
                        });
            }

            // Stays registered across frames until the view has been laid out, then notifies and
            // removes itself.
            private void showOnPreDraw(final Snackbar snackbar) {
                final ViewTreeObserver viewTreeObserver = snackbar.getViewTreeObserver();

                viewTreeObserver.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // A height of 0 means the view is not measured yet. The method
                                // returns true in both branches, so drawing is never held back.
                                if (snackbar.getHeight() != 0) {
                                    if (onShownListener != null) {
                                        onShownListener.onShown(snackbar);
                                    }
                                    snackbar.getViewTreeObserver().removeOnPreDrawListener(this);
                                    return true;
                                }
                                return true;
                            }
                        });
            }
        });
    }

    /**
     * Callback interfaces, each receiving the snackbar the event concerns.
     */
    public interface OnSwipeListener {
        void onSwipe(Snackbar snackbar);
    }

    public interface OnDismissedListener {
        void onDismissed(Snackbar snackbar);
    }

    public interface OnShownListener {
        void onShown(Snackbar snackbar);
    }
}
