/*
 * Describes a saved connection with its state, outbound trip, id, owning user and a map of orders,
 * and finds a booked order among them.
 */
package com.ixtatia.cynenix.android.models.v9;

import java.io.Serializable;
import java.util.Map;

public class FavoriteConnection implements Serializable
{

	public final ConnectionState connectionState;
	public final Trip tripOutbound;
	public final Integer connectionId;
	public final String userId;
	public final Map<String, Order> orders;

	public FavoriteConnection(ConnectionState connectionState, Trip tripOutbound, Integer connectionId, Map<String, Order> orders, String userId)
	{
		this.connectionState = connectionState;
		this.tripOutbound = tripOutbound;
		this.connectionId = connectionId;
		this.orders = orders;
		this.userId = userId;
	}

	public Map<String, Order> getOrders()
	{
		return orders;
	}

	public boolean hasActiveOrders()
	{
		return getActiveOrder() != null;

	}

	/**
	 * Returns the first order, in map iteration order, whose state is BOOKED, or null if none is.
	 * The orders map must be non-null.
	 */
	public Order getActiveOrder()
	{
		for(Order order : getOrders().values())
		{
			if(order.orderState == OrderState.BOOKED)
			{
				return order;
			}
		}
		return null;
	}

	public enum ConnectionState
	{
		SAVED, PARTIALLY_BOOKED, COMPLETELY_BOOKED, CANCELED;

		/**
		 * Matches names case-insensitively by upper-casing the input. Null or unmatched input such
		 * as "unknown" falls back to COMPLETELY_BOOKED, while "saved" gives SAVED.
		 */
		public static ConnectionState parse(String input)
		{
			if(input != null)
			{
				ConnectionState[] allConnectionStates = values();
				for(ConnectionState connectionState : allConnectionStates)
				{
					if(connectionState.name().equals(input.toUpperCase()))
					{
						return connectionState;
					}
				}
			}
			return COMPLETELY_BOOKED;
		}
	}

	public enum Type
	{
		ACTIVE, UPCOMING, PAST
	}
}
