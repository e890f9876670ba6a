/*
 * Subclasses Kodein's TypeReference so AccountManager keeps its generic type at runtime.
 */
package com.ixtatia.cynenix.android.activities

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.account.AccountManager

class AccountManagerTypeReference : TypeReference<AccountManager>()
