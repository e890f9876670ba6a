/*
 * Subclass whose generic supertype carries AuthAccountManager, so Kodein can resolve that type.
 */
package com.ixtatia.cynenix.android.fragments

import com.andretietz.retroauth.AuthAccountManager
import com.github.salomonbrys.kodein.TypeReference

class AuthAccountManagerTypeReference : TypeReference<AuthAccountManager>()
