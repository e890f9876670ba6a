/*
 * Supplies one fixed token type, built once from the app's account-type and token-type string
 * resources, to the auth library, whatever parameters it is asked with.
 */
package com.cynenix.network;

import android.content.Context;

import com.andretietz.retroauth.AndroidTokenType;
import com.andretietz.retroauth.TokenTypeFactory;

public final class CynenixTokenTypeFactory implements TokenTypeFactory<AndroidTokenType> {
  private final AndroidTokenType tokenType;

  public CynenixTokenTypeFactory(final Context context) {
    tokenType = new AndroidTokenType(
        context.getString(R.string.com_cynenix_auth_ACCOUNT_TYPE),
        context.getString(R.string.com_cynenix_auth_TOKEN_TYPE)
    );
  }

  @Override
  public AndroidTokenType create(final int[] customParameters) {
    return tokenType;
  }
}
