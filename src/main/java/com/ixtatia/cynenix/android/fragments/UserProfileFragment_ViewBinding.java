/*
 * Connects the profile screen's views to fields of the fragment and wires clicks, focus changes
 * and text edits on many of them to the fragment's handler methods. The constructor does all
 * lookups and wiring in one pass and stops with an exception at the first missing or mistyped
 * view. Some views only carry a click listener and have no field in the fragment; this binding
 * still keeps a reference to each of them. unbind first nulls the fragment's fields and then uses
 * these kept references to detach every listener it added. It throws if called twice.
 */
package com.ixtatia.cynenix.android.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtatia.cynenix.android.R;
import com.ixtatia.cynenix.android.views.DiscountPromoView;
import com.makeramen.roundedimageview.RoundedImageView;

public final class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between the constructor and unbind. unbind uses null here to detect a second
   * call.
   */
  private UserProfileFragment target;

  /**
   * Each private View field below holds the exact view a listener was attached to, so unbind can
   * detach it without relying on the fragment's fields.
   */
  private View buttonEmailLoginView;

  private View buttonGoogleLoginView;

  private View buttonFacebookLoginView;

  private View textEmailView;
  /**
   * The watcher instance must be kept because removeTextChangedListener removes only the same
   * object that was added. Unlike click and focus listeners, it cannot be cleared by passing null.
   */
  private TextWatcher textEmailWatcher;

  private View buttonImprintView;

  private View buttonFAQView;

  private View buttonLegalView;

  private View buttonFeedbackView;

  private View textInvalidateAccessTokenView;

  private View textInvalidateRefreshTokenView;

  private View profilePaymentView;

  private View profilePersonalDataView;

  private View profileDriverView;

  private View profileContactUsView;

  private View profileInvoicesView;

  private View usernameLogoutView;

  private View profileCynenixLogoView;

  private View aboutEnvironmentView;

  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view cannot be cast to
    // the given class.
    target.rootLayer = Utils.findRequiredViewAsType(source, R.id.rootLayer, "field 'rootLayer'", RelativeLayout.class);
    target.imgUser = Utils.findRequiredViewAsType(source, R.id.username_icon, "field 'imgUser'", RoundedImageView.class);
    // The pattern for views with both a field and a handler is: findRequiredView, then castView
    // for the field, then keep the view and attach the listener. The description string names both
    // the field and the method so that a lookup failure reports both.
    view = Utils.findRequiredView(source, R.id.button_email_login, "field 'buttonEmailLogin' and method 'onEmailLogin'");
    target.buttonEmailLogin = Utils.castView(view, R.id.button_email_login, "field 'buttonEmailLogin'", Button.class);
    buttonEmailLoginView = view;
    // Every click listener in this class is debouncing, so rapid repeat taps are filtered before
    // the handler runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEmailLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonGoogleSignIn, "field 'buttonGoogleLogin' and method 'onGoogleLoginClicked'");
    target.buttonGoogleLogin = Utils.castView(view, R.id.buttonGoogleSignIn, "field 'buttonGoogleLogin'", Button.class);
    buttonGoogleLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onGoogleLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonFacebookSignIn, "field 'buttonFacebookLogin' and method 'onFacebookLoginClicked'");
    target.buttonFacebookLogin = Utils.castView(view, R.id.buttonFacebookSignIn, "field 'buttonFacebookLogin'", Button.class);
    buttonFacebookLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFacebookLoginClicked();
      }
    });
    // These layers are stored as plain View. Only their presence is checked, not their class.
    target.loggedInLayer = Utils.findRequiredView(source, R.id.loggedInLayer, "field 'loggedInLayer'");
    target.loggedOutLayer = Utils.findRequiredView(source, R.id.loggedOutLayer, "field 'loggedOutLayer'");
    target.googleLoginLayer = Utils.findRequiredView(source, R.id.googleLoginLayer, "field 'googleLoginLayer'");
    target.emailLoginLayer = Utils.findRequiredView(source, R.id.emailLoginLayer, "field 'emailLoginLayer'");
    target.emailEnterLayer = Utils.findRequiredView(source, R.id.emailEnterLayer, "field 'emailEnterLayer'");
    // The email field gets three hooks: the typed field, a focus listener and a text watcher. All
    // three must be undone in unbind.
    view = Utils.findRequiredView(source, R.id.textEmail, "field 'textEmail', method 'onEmailFocusChanged', and method 'onEmailChanged'");
    target.textEmail = Utils.castView(view, R.id.textEmail, "field 'textEmail'", EditText.class);
    textEmailView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        // Only the new focus state is forwarded; the view itself is not passed on.
        target.onEmailFocusChanged(hasFocus);
      }
    });
    textEmailWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards, passing the whole current text s. The start, before and
        // count values are dropped.
        target.onEmailChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textEmailWatcher);
    // Imprint, FAQ, legal and feedback are bound as TextView, so a clickable text element in the
    // layout is enough for them.
    view = Utils.findRequiredView(source, R.id.buttonImprint, "field 'buttonImprint' and method 'onImprintClicked'");
    target.buttonImprint = Utils.castView(view, R.id.buttonImprint, "field 'buttonImprint'", TextView.class);
    buttonImprintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImprintClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonFAQ, "field 'buttonFAQ' and method 'onFAQClicked$app_productionRelease'");
    target.buttonFAQ = Utils.castView(view, R.id.buttonFAQ, "field 'buttonFAQ'", TextView.class);
    buttonFAQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFAQClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLegal, "field 'buttonLegal' and method 'onLegalClicked$app_productionRelease'");
    target.buttonLegal = Utils.castView(view, R.id.buttonLegal, "field 'buttonLegal'", TextView.class);
    buttonLegalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLegalClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonFeedback, "field 'buttonFeedback' and method 'onFeedbackClicked'");
    target.buttonFeedback = Utils.castView(view, R.id.buttonFeedback, "field 'buttonFeedback'", TextView.class);
    buttonFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFeedbackClicked();
      }
    });
    // These five views have no listeners, so unbind only nulls their fields.
    target.promoView = Utils.findRequiredViewAsType(source, R.id.promoView, "field 'promoView'", DiscountPromoView.class);
    target.textDiscountBalanceSummary = Utils.findRequiredViewAsType(source, R.id.profile_discount_balance_summary, "field 'textDiscountBalanceSummary'", TextView.class);
    target.signatureContainer = Utils.findRequiredViewAsType(source, R.id.signature_container, "field 'signatureContainer'", LinearLayout.class);
    target.aboutContainer = Utils.findRequiredViewAsType(source, R.id.about_container, "field 'aboutContainer'", LinearLayout.class);
    target.contUserProfileRows = Utils.findRequiredViewAsType(source, R.id.cont_user_profile_rows, "field 'contUserProfileRows'", LinearLayout.class);
    // The two token rows are both fields and click targets. unbind therefore nulls the field and
    // also detaches the listener.
    view = Utils.findRequiredView(source, R.id.invalidateAccessToken, "field 'textInvalidateAccessToken' and method 'onInvalidateAccessToken'");
    target.textInvalidateAccessToken = Utils.castView(view, R.id.invalidateAccessToken, "field 'textInvalidateAccessToken'", TextView.class);
    textInvalidateAccessTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInvalidateAccessToken();
      }
    });
    view = Utils.findRequiredView(source, R.id.invalidateRefreshToken, "field 'textInvalidateRefreshToken' and method 'onInvalidateRefreshToken'");
    target.textInvalidateRefreshToken = Utils.castView(view, R.id.invalidateRefreshToken, "field 'textInvalidateRefreshToken'", TextView.class);
    textInvalidateRefreshTokenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInvalidateRefreshToken();
      }
    });
    // From here on, views are looked up only to attach a click listener, and the fragment has no
    // field for them. The description string accordingly mentions only the method.
    view = Utils.findRequiredView(source, R.id.profile_payment, "method 'onProfilePaymentClicked'");
    profilePaymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProfilePaymentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_personal_data, "method 'onPersonalDataClicked'");
    profilePersonalDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPersonalDataClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_driver, "method 'onProfileDriverClicked'");
    profileDriverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProfileDriverClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_contact_us, "method 'onProfileContactUsClicked'");
    profileContactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProfileContactUsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_invoices, "method 'onInvoiceListClicked'");
    profileInvoicesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInvoiceListClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.username_logout, "method 'onLogoutClicked'");
    usernameLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Logout and the logo handler receive the clicked view. The other handlers take no
        // arguments.
        target.onLogoutClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.profile_cynenix_logo, "method 'onCynenixClicked'");
    profileCynenixLogoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCynenixClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.about_environment, "method 'onEnvironmentClick'");
    aboutEnvironmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEnvironmentClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Same guard as elsewhere: the local copy lets this.target be nulled first, so a repeated call
    // throws.
    UserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first. The listener removal below works from this
    // binding's own references, so it does not depend on these fields.
    target.rootLayer = null;
    target.imgUser = null;
    target.buttonEmailLogin = null;
    target.buttonGoogleLogin = null;
    target.buttonFacebookLogin = null;
    target.loggedInLayer = null;
    target.loggedOutLayer = null;
    target.googleLoginLayer = null;
    target.emailLoginLayer = null;
    target.emailEnterLayer = null;
    target.textEmail = null;
    target.buttonImprint = null;
    target.buttonFAQ = null;
    target.buttonLegal = null;
    target.buttonFeedback = null;
    target.promoView = null;
    target.textDiscountBalanceSummary = null;
    target.signatureContainer = null;
    target.aboutContainer = null;
    target.contUserProfileRows = null;
    target.textInvalidateAccessToken = null;
    target.textInvalidateRefreshToken = null;

    // Each listener is detached from the exact view it was set on. Otherwise those views would
    // keep calling into the fragment after unbind.
    buttonEmailLoginView.setOnClickListener(null);
    buttonEmailLoginView = null;
    buttonGoogleLoginView.setOnClickListener(null);
    buttonGoogleLoginView = null;
    buttonFacebookLoginView.setOnClickListener(null);
    buttonFacebookLoginView = null;
    // Both the focus listener and the text watcher are removed. The watcher removal needs the
    // saved instance, so it happens before textEmailWatcher is nulled.
    textEmailView.setOnFocusChangeListener(null);
    ((TextView) textEmailView).removeTextChangedListener(textEmailWatcher);
    textEmailWatcher = null;
    textEmailView = null;
    buttonImprintView.setOnClickListener(null);
    buttonImprintView = null;
    buttonFAQView.setOnClickListener(null);
    buttonFAQView = null;
    buttonLegalView.setOnClickListener(null);
    buttonLegalView = null;
    buttonFeedbackView.setOnClickListener(null);
    buttonFeedbackView = null;
    textInvalidateAccessTokenView.setOnClickListener(null);
    textInvalidateAccessTokenView = null;
    textInvalidateRefreshTokenView.setOnClickListener(null);
    textInvalidateRefreshTokenView = null;
    profilePaymentView.setOnClickListener(null);
    profilePaymentView = null;
    profilePersonalDataView.setOnClickListener(null);
    profilePersonalDataView = null;
    profileDriverView.setOnClickListener(null);
    profileDriverView = null;
    profileContactUsView.setOnClickListener(null);
    profileContactUsView = null;
    profileInvoicesView.setOnClickListener(null);
    profileInvoicesView = null;
    usernameLogoutView.setOnClickListener(null);
    usernameLogoutView = null;
    profileCynenixLogoView.setOnClickListener(null);
    profileCynenixLogoView = null;
    // Detaching the last listener completes the teardown. Every view the constructor wired is now
    // free of listeners into the fragment.
    aboutEnvironmentView.setOnClickListener(null);
    aboutEnvironmentView = null;
  }
}
