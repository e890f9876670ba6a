/*
 * Callback that reports which onboarding button was clicked, by its screen type.
 */
package com.ixtatia.cynenix.android.onboarding

interface OnOnboardingMapIconsListener {

    fun onButtonClicked(type: OnboardingScreenType)
}
