/*
 * Email login credentials carrying only the inherited email, with type code 1.
 */
package com.cynenix.network.model;

import android.support.annotation.Keep;

@Keep
public final class EmailLoginType extends LoginType {

    @Override
    public int getType() {
        return 1;
    }

    public EmailLoginType(String email) {
        super(email);
    }
}
