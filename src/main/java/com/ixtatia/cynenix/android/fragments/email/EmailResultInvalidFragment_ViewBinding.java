/*
 * Binds the body text view of EmailResultInvalidFragment and routes taps on the open button to
 * openEmailClient through a debouncing listener. unbind clears the text field and the listener,
 * and it throws IllegalStateException if it is called a second time.
 */
package com.ixtatia.cynenix.android.fragments.email;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;

public class EmailResultInvalidFragment_ViewBinding implements Unbinder {
  private EmailResultInvalidFragment target;

  private View view2131296581;

  public EmailResultInvalidFragment_ViewBinding(final EmailResultInvalidFragment target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id or holds a view of another type there.
    target.textView = Utils.findRequiredViewAsType(source, R.id.email_result_text, "field 'textView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.email_result_invalid_open, "method 'openEmailClient'");
    view2131296581 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openEmailClient();
      }
    });
  }

  @Override
  public void unbind() {
    EmailResultInvalidFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;

    view2131296581.setOnClickListener(null);
    view2131296581 = null;
  }
}
