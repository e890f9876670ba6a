/*
 * Single public flag holding the PIN check outcome, false by default.
 */
package com.ixtatia.cynenix.android.models.user;

public class VerifyPinResponse {

    public boolean checkResult;
}
