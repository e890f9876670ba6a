package com.ixtatia.cynenix.android.models.v9;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Map;

public class Vehicle implements Serializable {

    /**
     * Keep this value fixed so previously serialized vehicles stay readable.
     */
    private static final long serialVersionUID = -4541634291082740725L;

    /** identifier of the vehicle */
    public String id;
    /** display representation of the vehicle, car_number or similar */
    public String label;
    /** type of the vehicle */
    public Type vehicleType;
    /** internal model of the car */
    public VehicleModel model;
    /**
     * Contains various metadata and static or nearly static information about the vehicle.
     */
    public Map<String, String> vehicleInfoPropertiesMap;

    @Override
    public String toString() {
        // label and model are left out of the text.
        return MoreObjects.toStringHelper(Vehicle.class)
                .addValue(id)
                .addValue(vehicleType)
                .addValue(vehicleInfoPropertiesMap)
                .toString();

    }

    /**
     * Vehicle models.
     *
     * SMART - smart car
     * ACLASS - Mercedes Benz A Class
     * BCLASS - Mercedes Benz B Class
     * GLA - Mercedes Benz GLA
     * CLA - Mercedes Benz CLA
     * SMARTEV - electric smart
     * SMARTCABRIO - cabriolet smart
     */
    public enum VehicleModel {
        /**
         * Enums serialize by name, so renaming a constant breaks reading stored vehicles, while
         * reordering does not.
         */
        UNKNOWN,
        SMART,
        ACLASS,
        BCLASS,
        GLA,
        CLA,
        SMARTEV,
        SMARTCABRIO
    }

    /**
     * Transportation types.
     */
    public enum Type {
        /**
         * Serialized by name inside Vehicle, so renaming a constant breaks stored data.
         */
        UNKNOWN,
        FUSSWEG,
        SCHIFF,
        BAHN,
        NACHTBUS,
        RBAHN,
        SBAHN,
        UBAHN,
        USTADTBAHN,
        TRAM,
        METROTRAM,
        STRASSENBAHN,
        STADTBAHN,
        FAEHRE,
        SEILBAHN,
        ZAHNRADBAHN,
        SCHWEBEBAHN,
        BUS,
        TAXI,
        ANRUFSAMMELTAXI,
        AUTO,
        FAHRRAD,
        OTHER;

        private int resID = 0;

        public int getLocalisation() {
            return resID;
        }
    }

    public enum Property {
        ADAC_MEMBER,
        BUILD_YEAR,
        CHARGE_STATE,
        COLOR,
        CONDITION_EXTERIOUR,
        CONDITION_INTERIOUR,
        FUEL,
        LICENSE_PLATE,
        SEATS,
        IMAGE,
        SMOKING_ALLOWED,
        TRAIN_RIDE,
        TRANSPORT_TYPE,
        TYPE,
        WOMEN_ONLY,
        EQUIPMENT,
        CAR_CLASSIFICATION,
        DOORS,
        FUEL_TYPE,
        STATION_ID,
        RENTALMODEL,
        IS_SMARTPHONE_NEEDED;
    }
}
