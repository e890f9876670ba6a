/*
 * Empty subclass, so static calls such as logout resolve to MobileShopSession.
 */
package de.rendavia.mticket.common;

import de.rendavia.android.libesp.MobileShopSession;

public class SessionManager extends MobileShopSession {
}
