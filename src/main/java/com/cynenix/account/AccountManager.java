/*
 * Contract for reading and updating the signed-in user's profile, checking login state and
 * removing the active account.
 */
package com.cynenix.account;

import com.andretietz.retroauth.AuthAccountManager;
import com.cynenix.network.model.UserInfo;

public interface AccountManager {

	UserInfo getUserInfo();

	boolean updateUserInfo(UserInfo userInfo);

	boolean isLoggedIn();

	void removeActiveAccount(AuthAccountManager.AccountCallback accountCallback);
}
