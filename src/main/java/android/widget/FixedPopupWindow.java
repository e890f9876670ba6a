package android.widget;

import android.view.View;

/**
 * The PopupWindow that StyleableSpinner opens below itself as its drop-down list.
 */
public class FixedPopupWindow extends PopupWindow {

    public FixedPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
