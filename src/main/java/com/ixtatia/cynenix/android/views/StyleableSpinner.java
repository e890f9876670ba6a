/*
 * EditText styled as a dropdown: a tap opens a popup list of string items below the field, and
 * picking one writes that item's text into the field and records its position. setItems builds
 * ListItem objects and an ArrayAdapter, then setAdapter configures one reused ListView. onClick
 * wraps that list in a FixedPopupWindow sized to the space left below the field. selectedPosition,
 * where -1 means none, is the shared state: setItems resets it, onItemClick and
 * setSelectedPosition set it, a Bundle keeps it across state saves, and refreshViewItem turns it
 * into text. Client click, item-click and item-selected listeners are held separately and called
 * after the widget's own handling.
 */
package com.ixtatia.cynenix.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FixedPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class StyleableSpinner extends EditText implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener,
        PopupWindow.OnDismissListener {
    private static final String TAG = StyleableSpinner.class.getSimpleName();

    /**
     * Backs both the adapter and getSelectedItem; it stays null until setItems runs.
     */
    private List<ListItem> listItem;
    private ListView listView;
    private ListItemAdapter listItemAdapter;
    /**
     * -1 means no selection, in which case refreshViewItem leaves the current text as it is.
     */
    private int selectedPosition;
    private Context context;
    /**
     * Non-null while a popup is open; onDismiss sets it back to null so the next click builds a
     * new popup.
     */
    private FixedPopupWindow popupWindow = null;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    /**
     * Client listener, stored here because setOnClickListener is overridden and the view registers
     * itself as the real click listener.
     */
    private OnClickListener onClickListener = null;
    /**
     * Pixels kept free between the popup's bottom and the screen's bottom edge, read from a
     * dimension resource.
     */
    private int bottomPadding;

    public StyleableSpinner(Context context) {
        super(context);
        this.selectedPosition = -1;

        init(context, null);
    }

    public StyleableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.selectedPosition = -1;

        init(context, attrs);
    }

    public StyleableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.selectedPosition = -1;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Calls super directly, since the overridden setOnClickListener only stores the listener.
        super.setOnClickListener(this);

        bottomPadding = (int) context.getResources().getDimension(2131165442);

        // With focus and long-click disabled the field never takes focus for typing, and a tap
        // arrives as a click that opens the list.
        setFocusable(false);
        setLongClickable(false);

        // GET ANDROID DEFINED ATTRIBUTES
        setSingleLine(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "singleLine", true));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the parent's state in a Bundle together with the selection; onRestoreInstanceState
        // reads back the same two keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super_state", super.onSaveInstanceState());
        bundle.putInt("selected_position", this.selectedPosition);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any other Parcelable goes straight to the parent and leaves selectedPosition unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            this.selectedPosition = bundle.getInt("selected_position");
            super.onRestoreInstanceState(bundle.getParcelable("super_state"));
        } else
            super.onRestoreInstanceState(state);
        // Rewrites the text from the restored position only if an adapter already exists; before
        // setItems this does nothing.
        refreshViewItem();
    }

    private void setAdapter(ListItemAdapter adapter) {
        if (adapter != null) {
            this.listItemAdapter = adapter;
            // The ListView is created once and reused across adapters; it becomes the popup's
            // content view.
            if (this.listView == null) this.listView = new ListView(getContext());
            this.listView.requestFocus();
            this.listView.setAdapter(this.listItemAdapter);
            this.listView.setBackgroundResource(2131231331);
            this.listView.setSelector(UIUtils.NULLDRAWABLE);
            this.listView.setPadding(getResources().getDimensionPixelSize(2131165495), 0, getResources().getDimensionPixelSize(2131165495), 0);
            this.listView.setCacheColorHint(Color.TRANSPARENT);
            this.listView.setDivider(getResources().getDrawable(android.R.color.darker_gray));
            this.listView.setDividerHeight(1);
            this.listView.setOnItemClickListener(this);
            this.listView.setOnItemSelectedListener(this);
            this.listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Every new adapter clears the selection, including one restored from saved state, but
            // the field's text is not cleared.
            this.selectedPosition = -1;
        } else {
            this.selectedPosition = -1;
            this.listItemAdapter = null;
        }
        refreshViewItem();
    }

    private void refreshViewItem() {
        // Uses the item's toString for the text. Example: items {"A","B"} with position 1 give the
        // text "B".
        if (this.listItemAdapter != null && this.selectedPosition != -1)
            setText(this.listItemAdapter.getItem(this.selectedPosition).toString());


    }

    @SuppressLint("NewApi")
    public void onClick(View v) {
        // SHOWS THE CHOICE LIST
        if (listView != null && (popupWindow == null || !popupWindow.isShowing())) {
            // Reached only after setItems has built the list, and never while a popup is already
            // showing.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Before HONEYCOMB_MR2 only Display.getHeight is available; later versions read the
            // size through determineDisplayHeight.
            final int height = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ? display.getHeight() : determineDisplayHeight(display);
            int posY = 0;
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            posY = pos[1];
            posY += (getHeight());
            // Free space from the field's bottom edge to the bottom of the screen, minus
            // bottomPadding. Example: screen 1920, field top 500, height 100, padding 40 give 1920
            // − 600 − 40 = 1280.
            final int availableHeight = height - posY - bottomPadding;

            // The popup matches the field's measured width; the final true makes it focusable.
            popupWindow = new FixedPopupWindow(listView, getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(2131231331));

            // Measure height and reset if needed
            popupWindow.getContentView().measure(0, MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
            // The list is measured with an AT_MOST limit, then the popup takes the smaller of the
            // measured height and the free space, so a short list wraps and a long one is capped.
            popupWindow.setHeight(Math.min(popupWindow.getContentView().getMeasuredHeight(), availableHeight));

            // Anchored under the view that was clicked; the remaining settings and the dismiss
            // listener are applied after it is shown.
            popupWindow.showAsDropDown(v, 0, 0);
            popupWindow.setFocusable(true);
            popupWindow.setClippingEnabled(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(this);
        }

        // The client listener runs on every click, whether or not a popup was opened.
        if (onClickListener != null)
            onClickListener.onClick(v);
    }

    private int determineDisplayHeight(Display display) {
        int height = 0;
        Point size = new Point();

        display.getSize(size);
        height = size.y;
        return height;
    }

    /**
     * Dismissing triggers onDismiss, which clears popupWindow; the text is updated before the
     * client listener is called.
     */
    public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
        // SELECTS A SINGLE ITEM IN THE CHOICE LIST

        if (this.popupWindow != null)
            popupWindow.dismiss();

        // BIND THE SELECTED TEXT
        this.selectedPosition = position;
        this.refreshViewItem();

        if (this.onItemClickListener != null)
            this.onItemClickListener.onItemClick(parentAdapterView, view, position, id);
    }

    /**
     * Only passes the event on; selection by keyboard or trackball does not change
     * selectedPosition.
     */
    public void onItemSelected(AdapterView<?> parentAdapterView, View view, int position, long id) {
        if (this.onItemSelectedListener != null)
            this.onItemSelectedListener.onItemSelected(parentAdapterView, view, position, id);
    }

    public void onDismiss() {
        popupWindow = null;
    }

    /**
     * Refills the shared list in place, then builds a new adapter, and setAdapter resets the
     * selection to -1. Any exception is only logged.
     */
    public void setItems(String[] items) {
        try {
            if (listItem == null)
                listItem = new ArrayList<>();

            listItem.clear();

            for (String item : items) {
                listItem.add(new ListItem(item));
            }
            listItemAdapter = new ListItemAdapter(getContext(), listItem);
            setAdapter(listItemAdapter);
            refreshViewItem();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    public void onNothingSelected(AdapterView<?> parentAdapterView) {
        if (this.onItemSelectedListener != null)
            this.onItemSelectedListener.onNothingSelected(parentAdapterView);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * No range check is made here; refreshViewItem reads the adapter item at this index, so the
     * value must be -1 or a valid index once items are set.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        refreshViewItem();
    }

    /**
     * Reads listItem directly, so setItems must have run and a selection other than -1 must exist.
     */
    public String getSelectedItem() {
        // current selected position
        return listItem.get(selectedPosition).getText();
    }

   // adapter:

    private static class ListItemAdapter extends ArrayAdapter<ListItem> {

        public ListItemAdapter(Context context, List<ListItem> objects) {
            // The layout id passed to super is not used for rows, because getView inflates its own
            // row layout.
            super(context, android.R.layout.activity_list_item, objects);
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is given, and inflates only for new
         * rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2131493186, parent, false);
                // Set up the ViewHolder.
                viewHolder = new ViewHolder();
                viewHolder.tvItemText = (TextView) convertView.findViewById(R.id.popup_text);
                // Store the holder with the view.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvItemText.setText(getItem(position).getText());
            return convertView;

        }

        private static class ViewHolder {
            private TextView tvItemText;
        }
    }

    /**
     * toString returns the text because refreshViewItem shows the adapter item through toString.
     */
    private static class ListItem {
        private final String listItemText;

        public ListItem(String listItemText) {
            this.listItemText = listItemText;
        }

        public String getText() {
            return listItemText;
        }

        public String toString() {
            return listItemText;
        }
    }

}
