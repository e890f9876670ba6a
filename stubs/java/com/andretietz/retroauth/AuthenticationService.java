// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

import android.app.Service;
import android.content.Context;

public abstract class AuthenticationService extends Service {
    public abstract String getLoginAction(Context context);
}
