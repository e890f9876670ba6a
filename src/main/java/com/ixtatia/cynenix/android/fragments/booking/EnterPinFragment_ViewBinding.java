/*
 * Connects the views of EnterPinFragment to its fields by id and routes the two checkbox and
 * switch changes to the fragment's handlers. The constructor runs during ButterKnife.bind, so the
 * listeners are active before onViewCreated. unbind nulls every field and detaches the listeners.
 */
package com.ixtatia.cynenix.android.fragments.booking;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.PinView;

public class EnterPinFragment_ViewBinding implements Unbinder {
  private EnterPinFragment target;

  /**
   * Kept so that unbind can remove the checkbox listener.
   */
  private View view7f0900a8;

  /**
   * Kept so that unbind can remove the fingerprint switch listener.
   */
  private View view7f090455;

  public EnterPinFragment_ViewBinding(final EnterPinFragment target, View source) {
    this.target = target;

    // findRequired* throws if a view with that id is missing or has another type, and names the
    // field in its message.
    target.imgFingerprint = Utils.findRequiredViewAsType(source, R.id.img_fingerprint_title, "field 'imgFingerprint'", ImageView.class);
    target.mPinView = Utils.findRequiredViewAsType(source, R.id.pin_view, "field 'mPinView'", PinView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.viewDescription, "field 'tvDescription'", TextView.class);
    target.tvDescriptionFingerprint = Utils.findRequiredViewAsType(source, R.id.viewDescriptionFingerprint, "field 'tvDescriptionFingerprint'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.check_hhv_agb, "field 'checkHVV' and method 'onOptOutCheckBoxChanged'");
    target.checkHVV = Utils.castView(view, R.id.check_hhv_agb, "field 'checkHVV'", CheckBox.class);
    view7f0900a8 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onOptOutCheckBoxChanged(isChecked);
      }
    });
    target.containerHVV = Utils.findRequiredViewAsType(source, R.id.container_hvv_legal, "field 'containerHVV'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tog_fingerprint, "field 'togFingerprint' and method 'onFingerprintActivated'");
    target.togFingerprint = Utils.castView(view, R.id.tog_fingerprint, "field 'togFingerprint'", Switch.class);
    view7f090455 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onFingerprintActivated(isChecked);
      }
    });
    target.contFingerprint = Utils.findRequiredViewAsType(source, R.id.cont_fingerprint, "field 'contFingerprint'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EnterPinFragment target = this.target;
    // A second unbind fails, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFingerprint = null;
    target.mPinView = null;
    target.tvDescription = null;
    target.tvDescriptionFingerprint = null;
    target.checkHVV = null;
    target.containerHVV = null;
    target.togFingerprint = null;
    target.contFingerprint = null;

    ((CompoundButton) view7f0900a8).setOnCheckedChangeListener(null);
    view7f0900a8 = null;
    ((CompoundButton) view7f090455).setOnCheckedChangeListener(null);
    view7f090455 = null;
  }
}
