/*
 * Holds a client token string, exposed read-only through its getter.
 */
package com.ixtatia.cynenix.android.models.v9;

@SuppressWarnings("unused")
public class BraintreeClientTokenResponse
{
	private String clientToken;

	public String getClientToken()
	{
		return clientToken;
	}
}
