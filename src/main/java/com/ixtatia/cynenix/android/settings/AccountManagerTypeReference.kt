/*
 * Type token that lets Kodein look up AccountManager by its full type.
 */
package com.ixtatia.cynenix.android.settings

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.account.AccountManager

class AccountManagerTypeReference : TypeReference<AccountManager>()
