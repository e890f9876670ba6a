/*
 * Keeps a map of per-feature hidden flags, seeded at construction with two feature keys, both set
 * to false.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.util.HashMap;
import java.util.Map;

public class FeatureDescriptionSettings
{
	private final Map<String, Boolean> featureInformationHidden = new HashMap<>();

	public FeatureDescriptionSettings()
	{
		init();
	}

	private void init()
	{
		featureInformationHidden.put("feature_shake_home", false);
		featureInformationHidden.put("feature_drag_drop_home", false);
	}
}
