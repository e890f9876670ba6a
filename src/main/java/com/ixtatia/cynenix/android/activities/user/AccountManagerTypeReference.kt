package com.ixtatia.cynenix.android.activities.user

import com.github.salomonbrys.kodein.TypeReference
import com.cynenix.account.AccountManager

/**
 * Empty type reference explicitly for
 * getting [AccountManager] instances from
 * the [Kodein] dependency injector.
 */
class AccountManagerTypeReference : TypeReference<AccountManager>()
