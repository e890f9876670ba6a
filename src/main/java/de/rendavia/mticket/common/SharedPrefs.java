/*
 * Empty subclass, so static calls such as readLong resolve to MobileShopPrefs.
 */
package de.rendavia.mticket.common;

import de.rendavia.android.libesp.MobileShopPrefs;

public class SharedPrefs extends MobileShopPrefs {
}
