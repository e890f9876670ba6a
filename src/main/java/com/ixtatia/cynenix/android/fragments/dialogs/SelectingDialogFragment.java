/*
 * Shows a dialog with a vertical list of flat buttons, one per label, separated by 1dp dividers.
 * SelectionBuilder gathers label and action pairs in two parallel lists. newInstance checks the
 * lists and stores them as arguments. Each button keeps its integer action in its tag. A click
 * sends that action to the parent fragment if it implements DialogFragmentClickListener, and
 * otherwise just dismisses the dialog.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.listeners.DialogFragmentClickListener;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class SelectingDialogFragment extends BaseDialogFragment {


    public static SelectingDialogFragment newInstance(SelectionBuilder selectionBuilder) {
        // Both checks throw IllegalArgumentException, so an empty selection or lists of unequal
        // length fail when the dialog is created, not when it is shown.
        Preconditions.checkArgument(!selectionBuilder.getLabels().isEmpty(), "labels must not be empty");
        Preconditions.checkArgument(selectionBuilder.getLabels().size() == selectionBuilder.getActions().size(),
                "the list of labels and their actions must have the same size");

        SelectingDialogFragment fragment = new SelectingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("arg_labels", selectionBuilder.getLabels());
        bundle.putIntegerArrayList("arg_actions", selectionBuilder.getActions());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> labels = getArguments().getStringArrayList("arg_labels");
        List<Integer> actions = getArguments().getIntegerArrayList("arg_actions");

        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.plain_selectlist_layout, container, false);

        // A divider goes before every button except the first. Example: three labels give button,
        // divider, button, divider, button, five children in all.
        for (int i = 0; i < labels.size(); i++) {
            if (i != 0) {
                parent.addView(createDivider());
            }
            parent.addView(createButton(labels.get(i), actions.get(i)));
        }

        return parent;
    }

    protected Button createButton(String text, Integer action) {
        // The themed context applies the flat select-list button style to a button created in
        // code.
        Button button = new Button(new ContextThemeWrapper(getActivity(), R.style.SelectListFlatButton), null, 0);
        button.setText(text);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setGravity(Gravity.CENTER);
        // Full width and 60dp tall, converted to pixels for the current screen.
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(60)));
        button.setClickable(true);
        // The action is kept in the tag and read back in the click listener, so one listener shape
        // serves every button.
        button.setTag(action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handeClick((Integer) v.getTag());
            }
        });
        return button;
    }

    /**
     * When the parent fragment handles the click, this method does not dismiss the dialog; closing
     * it is left to the parent.
     */
    protected void handeClick(Integer action) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DialogFragmentClickListener) {
            ((DialogFragmentClickListener) parentFragment).handleDialogClick(this, action);
        } else {
            dismiss();
        }
    }

    protected ImageView createDivider() {
        ImageView view = new ImageView(new ContextThemeWrapper(getActivity(), R.style.SelectListDivider), null, 0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(1)));
        view.setBackgroundColor(getResources().getColor(R.color.selectdialog_divider));
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_cynenix_Dialogs);
        // The no-title feature is requested right after the dialog is built, before any content is
        // set, because requestFeature must be called before the content exists.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Converts dp to pixels with the display density. Example: at density 2.0, 60 becomes 120; the
     * cast truncates any fraction.
     */
    protected int dipToPx(int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
                getActivity().getResources().getDisplayMetrics());
    }

    public static class SelectionBuilder {
        private final Context context;
        private final ArrayList<String> labels = new ArrayList<>();
        private final ArrayList<Integer> actions = new ArrayList<>();

        public SelectionBuilder(Context context) {
            this.context = context;
        }

        /**
         * The label is resolved to text immediately, so only plain strings and action ints go into
         * the arguments; returns this so calls can be chained.
         */
        public SelectionBuilder add(int labelId, int action) {
            labels.add(context.getResources().getString(labelId));
            actions.add(action);
            return this;
        }

        public ArrayList<String> getLabels() {
            return labels;
        }

        public ArrayList<Integer> getActions() {
            return actions;
        }
    }
}
