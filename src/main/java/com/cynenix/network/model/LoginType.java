/*
 * Serializable base for login credentials: subclasses share the email and supply a numeric type
 * code from getType.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public abstract class LoginType implements Serializable {

    public abstract int getType();

    public final String email;

    protected LoginType(String email) {
        this.email = email;
    }
}
