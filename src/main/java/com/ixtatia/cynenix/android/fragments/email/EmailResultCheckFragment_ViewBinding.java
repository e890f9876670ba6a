/*
 * Connects EmailResultCheckFragment to its inflated view. The constructor looks up four required
 * views by id, stores them in the fragment's fields and wires the check button to openEmailClient.
 * unbind reverses this by clearing the fragment's fields and the click listener, so the view tree
 * is no longer referenced.
 */
package com.ixtatia.cynenix.android.fragments.email;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class EmailResultCheckFragment_ViewBinding implements Unbinder {
  private EmailResultCheckFragment target;

  private View view2131296579;

  public EmailResultCheckFragment_ViewBinding(final EmailResultCheckFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type, and the quoted text
    // names the field in that error.
    target.textViewUsedEmail = Utils.findRequiredViewAsType(source, R.id.email_result_email, "field 'textViewUsedEmail'", TextView.class);
    target.imgRocket = Utils.findRequiredViewAsType(source, R.id.email_result_rocket, "field 'imgRocket'", ImageView.class);
    target.textViewEmailText = Utils.findRequiredViewAsType(source, R.id.email_result_text, "field 'textViewEmailText'", TextView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.email_result_title, "field 'textViewTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.email_result_check, "method 'openEmailClient'");
    view2131296579 = view;
    // The debouncing listener filters out rapid repeat taps before it calls the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openEmailClient();
      }
    });
  }

  @Override
  public void unbind() {
    EmailResultCheckFragment target = this.target;
    // A second unbind fails at once instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewUsedEmail = null;
    target.imgRocket = null;
    target.textViewEmailText = null;
    target.textViewTitle = null;

    view2131296579.setOnClickListener(null);
    view2131296579 = null;
  }
}
