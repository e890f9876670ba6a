/*
 * Wires the two buttons of EmailresultWelcomeFragment to their click methods, each through its own
 * debouncing listener. It keeps the found views so that unbind can detach both listeners. No
 * fragment fields are set, so unbind clears only the listeners and its own references.
 */
package com.ixtatia.cynenix.android.fragments.email;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class EmailresultWelcomeFragment_ViewBinding implements Unbinder {
  private EmailresultWelcomeFragment target;

  private View view2131296586;

  private View view2131296587;

  public EmailresultWelcomeFragment_ViewBinding(final EmailresultWelcomeFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if either button id is missing from the layout, and the quoted text names the handler
    // method in that error.
    view = Utils.findRequiredView(source, R.id.email_result_welcome_complete, "method 'onCompleteProfileClicked'");
    view2131296586 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCompleteProfileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_result_welcome_later, "method 'onLaterClick'");
    view2131296587 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLaterClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296586.setOnClickListener(null);
    view2131296586 = null;
    view2131296587.setOnClickListener(null);
    view2131296587 = null;
  }
}
