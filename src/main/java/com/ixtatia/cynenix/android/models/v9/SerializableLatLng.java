/*
 * Holds a serializable latitude/longitude pair that toLatLng converts into a Google Maps LatLng.
 * equals and hashCode compare both coordinates by their exact bit patterns.
 */
package com.ixtatia.cynenix.android.models.v9;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class SerializableLatLng implements Serializable
{

	private static final long	serialVersionUID	= 8054881936901932350L;

	public final double			lat;

	public final double			lng;

	public SerializableLatLng(double lat, double lng)
	{
		this.lat = lat;
		this.lng = lng;
	}

	@Override
    public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(lat);
		// Folds the 64-bit pattern to 32 bits by XORing its two halves, the same way
		// Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
    public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SerializableLatLng other = (SerializableLatLng) obj;
		// Comparing bits makes NaN equal to NaN and treats 0.0 and -0.0 as different, which
		// matches the hash.
		if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
			return false;
		if (Double.doubleToLongBits(lng) != Double.doubleToLongBits(other.lng))
			return false;
		return true;
	}

    @Override
    public String toString() {
        // Produces text such as "52.5,13.4", with no space after the comma.
        return String.valueOf(lat)+","+String.valueOf(lng);
    }

    public LatLng toLatLng() {
        return new LatLng(lat,lng);
    }


}
