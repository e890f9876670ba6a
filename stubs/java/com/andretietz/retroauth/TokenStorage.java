// Stand-in for retroauth (com.andretietz.retroauth): no version of it is served.
package com.andretietz.retroauth;

public interface TokenStorage<OWNER, TYPE, TOKEN> {
    TOKEN getToken(OWNER owner, TYPE type);

    void storeToken(OWNER owner, TYPE type, TOKEN token);
}
