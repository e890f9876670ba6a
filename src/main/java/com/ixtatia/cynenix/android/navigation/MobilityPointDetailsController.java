/*
 * Maps a mobility point to the intent of the activity that shows its details. It chooses by
 * mobility group type, then provider, and for car2go stations by station type and number of
 * details. Before any car2go screen is chosen, the vehicle model of each detail is set from its
 * MODEL property, which changes the passed point in place. Public transport and all other group
 * types skip that step.
 */
package com.ixtatia.cynenix.android.navigation;

import android.content.Context;
import android.content.Intent;

import com.ixtatia.cynenix.android.activities.MobilityPointActivity;
import com.ixtatia.cynenix.android.activities.StationMonitorDirectPurchaseActivity;
import com.ixtatia.cynenix.android.activities.UnsupportedMobilitypointActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goMobilitypointActivity;
import com.ixtatia.cynenix.android.activities.car2go.Car2goParkingSpotActivity;
import com.ixtatia.cynenix.android.models.v9.Mobilitypoint;
import com.ixtatia.cynenix.android.models.v9.Vehicle;
import com.ixtatia.cynenix.android.utils.PropertyUtils;

import java.util.Map;
import java.util.Set;

public class MobilityPointDetailsController {

	public static Intent getMobilitypointDetailsIntent(Context context, Mobilitypoint mobilitypoint){
		// Java's switch on a null enum or String throws NullPointerException, so mobilitygroupType
		// must be non-null, and for car sharing so must providerId.
		switch (mobilitypoint.mobilitygroupType) {
			case CAR_SHARING:
				switch (mobilitypoint.providerId) {
					case "car2go":
						// Runs for every car2go point before the detail type is checked, so each
						// car2go screen gets vehicles with their models already set.
						setVehicleModelOnMobilityPoint(mobilitypoint);

						if (Mobilitypoint.DetailType.STATION.equals(mobilitypoint.detailType)) {
							String stationType = PropertyUtils.parseString(Mobilitypoint.Property.stationType.name(), mobilitypoint.properties);
							// The station type is read from the properties as a string and
							// compared with the constant names of the two accepted station types.
							// A missing property matches neither.
							if (Mobilitypoint.Car2goStationType.CHARGING_STATION.name().equals(stationType) || Mobilitypoint.Car2goStationType.STATION.name().equals(stationType)) {
								// Example: a station with two details opens the parking spot
								// screen, while one or zero details opens the single point screen.
								if (mobilitypoint.details.size() > 1) {
									return Car2goParkingSpotActivity.createIntent(context, mobilitypoint);
								} else {
									return Car2goMobilitypointActivity.createIntent(context, mobilitypoint);
								}
							}
							// Stations of any other station type, or with none, are shown as
							// unsupported.
							return UnsupportedMobilitypointActivity.createIntent(context);
						} else {
							return Car2goMobilitypointActivity.createIntent(context, mobilitypoint);
						}
					// Car sharing from any provider other than car2go is shown as unsupported.
					default:
						return UnsupportedMobilitypointActivity.createIntent(context);
				}
			case PUBLIC_TRANSPORT:
				// Public transport points go to the direct purchase screen through its Companion
				// factory.
				return StationMonitorDirectPurchaseActivity.Companion.crateActivityIntent(context, mobilitypoint);
			default:
				// Any other group type uses the generic mobility point screen.
				return MobilityPointActivity.createIntent(context, mobilitypoint);

		}
	}

	/**
	 * The details list itself must be non-null. Null details, null vehicles, and null or empty
	 * property maps are skipped. A MODEL value that matches no listed model, or a missing MODEL
	 * key, leaves the vehicle's model as it was.
	 */
	private static void setVehicleModelOnMobilityPoint(Mobilitypoint mobilitypoint) {

		/*
		* Sets the vehicle model from the MODEL property of each detail's vehicle.
		* An UNKNOWN model is treated as SMART.
		*  */

		for (Mobilitypoint.Detail detail : mobilitypoint.details) {
			if (detail != null && detail.vehicle != null) {
				Map<String, String> vehicleInfoPropertiesMap = detail.vehicle.vehicleInfoPropertiesMap;
				if (vehicleInfoPropertiesMap != null && !vehicleInfoPropertiesMap.isEmpty()) {
					Set<String> keys = vehicleInfoPropertiesMap.keySet();
					// Every key is visited, but only MODEL changes anything; each continue just
					// moves on to the next key.
					for (String key : keys) {
						String value = vehicleInfoPropertiesMap.get(key);
						if ("MODEL".equals(key)) {
							if (Vehicle.VehicleModel.UNKNOWN.name().equals(value)) {
								detail.vehicle.model = Vehicle.VehicleModel.SMART;
								continue;
							}
							if (Vehicle.VehicleModel.SMART.name().equals(value)) {
								detail.vehicle.model = Vehicle.VehicleModel.SMART;
								continue;
							}
							if (Vehicle.VehicleModel.ACLASS.name().equals(value)) {
								detail.vehicle.model = Vehicle.VehicleModel.ACLASS;
								continue;
							}
							if (Vehicle.VehicleModel.BCLASS.name().equals(value)) {
								detail.vehicle.model = Vehicle.VehicleModel.BCLASS;
								continue;
							}
							if (Vehicle.VehicleModel.CLA.name().equals(value)) {
								detail.vehicle.model = Vehicle.VehicleModel.CLA;
								continue;
							}
							if (Vehicle.VehicleModel.GLA.name().equals(value)) {
								detail.vehicle.model = Vehicle.VehicleModel.GLA;
								continue;
							}
						}
					}

				}
			}
		}
	}

}
