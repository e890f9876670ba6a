package com.ixtatia.cynenix.android.models.v9;

import com.ixtatia.cynenix.android.models.PlaceMobilityPointAndTripSearch;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Class containing all information for one step of a leg of a mobilitygroup route. A step represents a point
 * a mobilitygroup leg is passing. It contains start and end (if available) and the real or planed departure
 * time for this step
 */
public class Step implements Serializable
{

	public final String hints;

	public final Calendar scheduledDepartureTime;

	public final PlaceMobilityPointAndTripSearch start;

	public final PlaceMobilityPointAndTripSearch end;

	public final Calendar actualDepartureTime;

	/**
	 * The Calendars are stored as passed, so changing one afterwards also changes this step.
	 */
	public Step(PlaceMobilityPointAndTripSearch start, PlaceMobilityPointAndTripSearch end,
			Calendar actualDepartureTime,
			Calendar scheduledDepartureTime,
			String hints)
	{
		this.start = start;
		this.end = end;
		this.actualDepartureTime = actualDepartureTime;
		this.scheduledDepartureTime = scheduledDepartureTime;
		this.hints = hints;
	}

	/**
	 * Prefers the actual time. Without one, the scheduled time is required, and its absence throws
	 * IllegalArgumentException.
	 */
	public Calendar getRealOrPlanedDepartureTime()
	{
		if (actualDepartureTime != null)
		{
			return actualDepartureTime;
		}
		else
		{
			Preconditions.checkArgument(scheduledDepartureTime != null, "scheduledDepartureTime must not be null");
			return scheduledDepartureTime;
		}
	}

}
