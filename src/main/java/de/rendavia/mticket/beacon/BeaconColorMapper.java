/*
 * Maps level codes 1 to 5 to fixed hex color strings held in a static SparseArray, returning
 * either the raw string or, through GraphicUtils, a parsed color int.
 */
package de.rendavia.mticket.beacon;

import android.util.SparseArray;

import de.rendavia.mticket.common.GraphicUtils;

public class BeaconColorMapper {

	private static final SparseArray<String> colorHexByLevel = new SparseArray<>(5);
	static {
		colorHexByLevel.put(1, "#FF0000");
		colorHexByLevel.put(2, "#00FF00");
		colorHexByLevel.put(3, "#0000FF");
		colorHexByLevel.put(4, "#FFFF00");
		colorHexByLevel.put(5, "");
	}

	public static String getColorHex(int levelCode) {
		// Codes other than 1 to 5 have no entry, so SparseArray.get returns null for them.
		return colorHexByLevel.get(levelCode);
	}

	public static int getColor(int levelCode) {
		return GraphicUtils.parseColor(colorHexByLevel.get(levelCode));
	}

}
