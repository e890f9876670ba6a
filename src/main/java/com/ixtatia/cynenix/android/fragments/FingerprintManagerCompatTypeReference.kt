/*
 * Subclass whose generic supertype carries FingerprintManagerCompat, letting Kodein resolve that
 * exact type at runtime.
 */
package com.ixtatia.cynenix.android.fragments

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat

import com.github.salomonbrys.kodein.TypeReference

class FingerprintManagerCompatTypeReference : TypeReference<FingerprintManagerCompat>()
