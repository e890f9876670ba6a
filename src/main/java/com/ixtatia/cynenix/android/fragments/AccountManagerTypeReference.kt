/*
 * Subclass whose generic supertype carries AccountManager, so Kodein can resolve that type.
 */
package com.ixtatia.cynenix.android.fragments

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.account.AccountManager

class AccountManagerTypeReference : TypeReference<AccountManager>()
