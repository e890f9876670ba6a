/*
 * A settings row that pairs a name and an icon with a switch made by UIUtils. The constructor
 * stores the checked-change listener, and addValues builds the switch, so addValues must follow
 * construction. Each call of addValues adds another switch to the container and replaces the row's
 * click handler.
 */
package com.ixtatia.cynenix.android.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.utils.UIUtils;

public class ToggleSettingView extends RelativeLayout {
    private final CompoundButton.OnCheckedChangeListener listener;

    public ToggleSettingView(Context context,CompoundButton.OnCheckedChangeListener listener) {
        super(context);
        // In a layout editor preview the inflation is skipped and the child fields stay null, so
        // addValues only works at runtime.
        if (!isInEditMode()) {
            init(context);
        }
        this.listener=listener;
    }

    private ImageView ivIcon;
    private TextView tvName;
    private RelativeLayout viewSwitchContainer;

    private void init(Context context) {
        View view = inflate(context, 2131493200, this);
        tvName = (TextView) view.findViewById(R.id.txtName);
        ivIcon = (ImageView) view.findViewById(R.id.imgIcon);
        viewSwitchContainer = (RelativeLayout) view.findViewById(R.id.containerSwitch);
    }

    public void addValues(int nameId, int imageId, int descriptionId, boolean enabledOrDisabled) {
        tvName.setText(nameId);
        ivIcon.setImageResource(imageId);

        SwitchCompat switchCompat = UIUtils.createSettingSwitch(getContext(),descriptionId);
        switchCompat.setChecked(enabledOrDisabled);
        // The listener fires both for direct toggles and for taps on the row, because the row
        // click below flips this same switch.
        switchCompat.setOnCheckedChangeListener(listener);
        viewSwitchContainer.addView(switchCompat);

        setOnClickListener(v -> switchCompat.setChecked(!switchCompat.isChecked()));
    }
}
