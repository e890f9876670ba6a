/*
 * Connects a DBCreditCardFragment to its inflated view. The constructor finds each required view
 * by id, casts it to the field's type, and assigns it to the fragment. It also routes taps on the
 * done button to target.done(). unbind sets those fields back to null and removes the click
 * listener, and it may only be called once.
 */
package com.ixtatia.cynenix.android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.AnimatedEditText;
import com.ixtatia.cynenix.android.views.CardNumberAnimatedEditText;
import com.ixtatia.cynenix.android.views.ExpireDateAnimatedEditText;

public class DBCreditCardFragment_ViewBinding implements Unbinder {
  private DBCreditCardFragment target;

  private View doneView;

  @UiThread
  public DBCreditCardFragment_ViewBinding(final DBCreditCardFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted field name is used in that error message.
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.detail_credit_card, "field 'cardNumber'", CardNumberAnimatedEditText.class);
    target.expireDate = Utils.findRequiredViewAsType(source, R.id.detail_valid_until, "field 'expireDate'", ExpireDateAnimatedEditText.class);
    target.cvc = Utils.findRequiredViewAsType(source, R.id.detail_cvc, "field 'cvc'", AnimatedEditText.class);
    target.cardHolder = Utils.findRequiredViewAsType(source, R.id.detail_card_holder, "field 'cardHolder'", AnimatedEditText.class);
    doneView = Utils.findRequiredView(source, R.id.done, "method 'done'");
    // The debouncing listener keeps quick repeat taps from calling done() several times.
    doneView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.done();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DBCreditCardFragment target = this.target;
    // Clearing target before the fields makes a second unbind throw here instead of writing to
    // fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardNumber = null;
    target.expireDate = null;
    target.cvc = null;
    target.cardHolder = null;

    // Removing the listener drops the button's reference back to the fragment.
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
