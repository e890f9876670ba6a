/*
 * Holds the profile screen contract: a view interface, a presenter and a small model. On init the
 * presenter asks the account manager for user info and tells the view to show either the signed-in
 * user with a discount summary or the login options. Login buttons are forwarded to the view. For
 * email login the address is first stored in user preferences. When the email field gains focus,
 * the model reads the last successful email back from preferences to prefill it.
 */
package com.ixtatia.cynenix.android.mvp.screens.profile;

import android.content.Context;

import com.ixtatia.cynenix.android.mvp.base.BasePresenter;
import com.ixtatia.cynenix.android.mvp.base.MvpBase;
import com.ixtatia.cynenix.android.sharedpreferences.UserPreferences;
import com.cynenix.account.AccountManager;
import com.cynenix.network.model.UserInfo;

public interface Profile {

	interface View extends MvpBase.View {
		void showUser(String firstName, String imageUrl);
		void showLogin();
		void showDiscountBalanceSummary();
		void startGoogleLogin();
		void startFacebookLogin();
		void startEmailLogin(String mail);
		void prefillEmail(String mail);
	}

	class Presenter extends BasePresenter<View>{
		private final ProfileModel model;
		private final AccountManager accountManager;

		public Presenter(ProfileModel model, AccountManager accountManager) {
			this.model = model;
			this.accountManager = accountManager;
		}

		public void init() {
			UserInfo userInfo = this.accountManager.getUserInfo();
			if (userInfo != null) {
				// Email is preferred as the shown name, and username is used only when email is
				// null. The discount summary is requested only for a signed-in user.
				if (userInfo.email != null) {
					getView().showUser(userInfo.email, userInfo.imageUrl);
				} else {
					getView().showUser(userInfo.username, userInfo.imageUrl);
				}
				getView().showDiscountBalanceSummary();
			} else {
				getView().showLogin();
			}
		}

		public void googleLoginRequested() {
			getView().startGoogleLogin();
		}

		public void facebookLoginRequested() {
			getView().startFacebookLogin();
		}

		public void mailLogin(String mail) {
			// The address is stored before the login flow starts, so it is kept whatever the
			// outcome of that flow.
			this.model.preferences.setLastSuccessfulLoginEmail(mail);
			getView().startEmailLogin(mail);
		}

		/**
		 * On focus the stored email is offered. On losing focus, null is passed so the view can
		 * drop the prefill.
		 */
		public void emailFieldFocus(boolean hasFocus) {
			if (hasFocus) {
				this.getView().prefillEmail(this.model.prefillEmail());
			} else {
				this.getView().prefillEmail(null);
			}
		}
	}

	class ProfileModel {
		private final UserPreferences preferences;

		public ProfileModel(Context context, UserPreferences userPreferences) {
			this.preferences = userPreferences;
		}

		public String prefillEmail() {
			return this.preferences.getLastSuccessfulEmail();
		}
	}

}
