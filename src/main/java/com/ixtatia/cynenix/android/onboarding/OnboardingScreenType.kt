/*
 * Values naming the onboarding screen passed to the map icons listener's callback.
 */
package com.ixtatia.cynenix.android.onboarding

enum class OnboardingScreenType {
    ON_BOARDING_MAP_OUTLINE_SKIP,
    ON_BOARDING_MAP_OUTLINE,
    ON_BOARDING_STATION_ICON,
    ON_BOARDING_CAR2GO_ICON,

}
