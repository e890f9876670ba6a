/*
 * Stores the user's profile as per-key user data on the active Android account of the app's
 * configured account type, with retroauth choosing which account is active. Each method resolves
 * the account type from a string resource. getUserInfo and updateUserInfo call isLoggedIn before
 * touching data, and isLoggedIn clears a stale active-account choice when accounts exist but none
 * is active. Reads rebuild a UserInfo with a nested UserAddress from fixed keys, and writes go to
 * the same keys.
 */
package com.cynenix.account;

import android.accounts.Account;
import android.app.Application;

import com.andretietz.retroauth.AuthAccountManager;
import com.cynenix.network.R;
import com.cynenix.network.model.UserAddress;
import com.cynenix.network.model.UserInfo;

public class CynenixAccountManager implements AccountManager {

	private final android.app.Application application;
	private final AuthAccountManager authAccountManager;

	public CynenixAccountManager(Application application) {

		this.application = application;
		authAccountManager = new AuthAccountManager(application);
	}

	@Override
	public UserInfo getUserInfo() {

		if (!isLoggedIn()) {
			return null;
		}

		String accountType = application.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE);

		Account activeAccount = authAccountManager.getActiveAccount(accountType);
		if (activeAccount == null) {
			return null;
		}
		android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(application);

		// These keys must match those written in updateUserInfo; an unset key makes getUserData
		// return null, so built fields may be null.
		UserAddress userAddress = new UserAddress.Builder()
				.streetAddress(accountManager.getUserData(activeAccount, "street"))
				.postalCode(accountManager.getUserData(activeAccount, "postalcode"))
				.city(accountManager.getUserData(activeAccount, "city"))
				.countryCode(accountManager.getUserData(activeAccount, "country_code"))
				.build();

		UserInfo userInfo = new UserInfo.Builder()
				.userID(accountManager.getUserData(activeAccount, "user_id"))
				.username(accountManager.getUserData(activeAccount, "user_name"))
				.firstname(accountManager.getUserData(activeAccount, "first-name"))
				.lastname(accountManager.getUserData(activeAccount, "last-name"))
				.birthDate(accountManager.getUserData(activeAccount, "birthdate"))
				.profileImageURL(accountManager.getUserData(activeAccount, "profile_image_url"))
				.phoneNumber(accountManager.getUserData(activeAccount, "phone"))
				.email(accountManager.getUserData(activeAccount, "email"))
				.address(userAddress)
				.build();

		return userInfo;
	}

	@Override
	public boolean updateUserInfo(UserInfo userInfo) {
		if (!isLoggedIn()) {
			return false;
		}

		String accountType = application.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE);

		Account activeAccount = authAccountManager.getActiveAccount(accountType);
		if (activeAccount == null) {
			return false;
		}
		android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(application);

		// First and last name are written only as a pair with both non-empty; for example,
		// firstname "Ann" with an empty lastname leaves both stored names unchanged.
		if (userInfo.firstname != null && !userInfo.firstname.isEmpty() && userInfo.lastname != null && !userInfo.lastname.isEmpty()) {
			accountManager.setUserData(activeAccount, "first-name", userInfo.firstname);
			accountManager.setUserData(activeAccount, "last-name", userInfo.lastname);
		}
		// A null or empty phone or birth date keeps the stored value, so these fields cannot be
		// cleared through this method.
		if (userInfo.phoneNumber != null && !userInfo.phoneNumber.isEmpty()) {
			accountManager.setUserData(activeAccount, "phone", userInfo.phoneNumber);
		}
		if (userInfo.birthDate != null && !userInfo.birthDate.isEmpty()) {
			accountManager.setUserData(activeAccount, "birthdate", userInfo.birthDate);
		}
		// Address parts are checked only for null, so an empty string here does overwrite the
		// stored value.
		if (userInfo.address != null) {
			if (userInfo.address.streetAddress != null) {
				accountManager.setUserData(activeAccount, "street", userInfo.address.streetAddress);
			}
			if (userInfo.address.city != null) {
				accountManager.setUserData(activeAccount, "city", userInfo.address.city);
			}
			if (userInfo.address.postalCode != null) {
				accountManager.setUserData(activeAccount, "postalcode", userInfo.address.postalCode);
			}
			if (userInfo.address.countryCode != null) {
				accountManager.setUserData(activeAccount, "country_code", userInfo.address.countryCode);
			}
		}

		// True means the account was found, not that anything changed; a UserInfo with every field
		// null still returns true.
		return true;
	}

	@Override
	public boolean isLoggedIn() {
		final String accountType = application.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE);
		// With zero accounts of this type, nothing is reset and false is returned.
		if (authAccountManager.accountAmount(accountType) > 0) {
			if (authAccountManager.getActiveAccount(accountType) != null) {
				return true;
			} else {
				// Accounts exist but none is active, so the stored active-account choice is reset
				// before returning false.
				authAccountManager.resetActiveAccount(accountType);
			}
		}
		return false;
	}

	@Override
	public void removeActiveAccount(AuthAccountManager.AccountCallback accountCallback) {
		// The outcome arrives through accountCallback rather than a return value.
		this.authAccountManager.removeActiveAccount(application.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE), accountCallback);
	}
}
