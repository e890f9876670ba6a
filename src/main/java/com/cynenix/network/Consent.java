/*
 * Lists the consent kinds; Moshi uses the three given JSON names, and INFORMATION under its own
 * constant name.
 */
package com.cynenix.network;

import android.support.annotation.Keep;

import com.squareup.moshi.Json;

@Keep
public enum Consent {
    @Json(name = "personalizedMarketing")
    PERSONALIZED_MARKETING,
    @Json(name = "advancedAnalysis")
    ADVANCED_ANALYSIS,
    @Json(name = "improvementsOfService")
    IMPROVEMENTS,
    INFORMATION,
}
