/*
 * Bundles a mobility point, a payment profile id and order options for an order placed at that
 * point; the final fields are stored without checks.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.util.List;

public class OrderViaMobilityPoint {


    public OrderViaMobilityPoint(Mobilitypoint mobilityPoint, String paymentProfileId, List<Object> orderOptions) {
        this.mobilityPoint = mobilityPoint;
        this.paymentProfileId = paymentProfileId;
        this.orderOptions = orderOptions;
    }

    public final Mobilitypoint mobilityPoint;
    public final String paymentProfileId;
    public final List<Object> orderOptions;

}
