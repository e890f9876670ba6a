// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

public abstract class RetroauthAuthenticationService extends AuthenticationService {
}
