/*
 * Kinds of cost; AllCost parcels them by ordinal, so their order matters.
 */
package com.ixtatia.cynenix.android.models.v9;

@SuppressWarnings("unused")
public enum CostType
{
	DURATION, PRICE, DISTANCE
}
