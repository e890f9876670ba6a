/*
 * Binds the fingerprint dialog's image, text and cancel button to the fragment's fields and sends
 * cancel-button clicks to onFingerprintCancel. unbind undoes both and can run only once.
 */
package com.ixtatia.cynenix.android.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class FingerprintDialogFragment_ViewBinding implements Unbinder {
  private FingerprintDialogFragment target;

  private View view2131296375;

  public FingerprintDialogFragment_ViewBinding(final FingerprintDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or has another type, and names the
    // field in the message.
    target.imgFingerprint = Utils.findRequiredViewAsType(source, R.id.img_fingerprint, "field 'imgFingerprint'", ImageView.class);
    target.tvFingerprint = Utils.findRequiredViewAsType(source, R.id.tv_fingerprint_info, "field 'tvFingerprint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_fingerprint_cancel, "field 'btnFingerprintCancel' and method 'onFingerprintCancel'");
    target.btnFingerprintCancel = Utils.castView(view, R.id.btn_fingerprint_cancel, "field 'btnFingerprintCancel'", Button.class);
    // The button is kept so that unbind can detach its click listener.
    view2131296375 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not notify
    // the host twice or dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFingerprintCancel();
      }
    });
  }

  @Override
  public void unbind() {
    FingerprintDialogFragment target = this.target;
    // A second unbind fails fast instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgFingerprint = null;
    target.tvFingerprint = null;
    target.btnFingerprintCancel = null;

    view2131296375.setOnClickListener(null);
    view2131296375 = null;
  }
}
