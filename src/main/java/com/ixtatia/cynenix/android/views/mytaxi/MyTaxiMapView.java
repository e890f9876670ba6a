/*
 * Follows the assigned taxi on a map during a booking. update shows the map only while the booking
 * is approaching or arriving and has a driver coordinate. It then waits for the map, turns on the
 * user's location layer if a location permission is granted, and passes the coordinate to
 * updateDriverPosition. That method creates the driver marker on first use and later slides it
 * with animateMarker, then fits the camera around the marker, the point stored by setDestination
 * and the user's location.
 */
package com.ixtatia.cynenix.android.views.mytaxi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixtatia.cynenix.android.drawable.MultipleBitmapDrawable;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxi;
import com.ixtatia.cynenix.android.models.booking.BookingMyTaxiRequest;
import com.ixtatia.cynenix.android.utils.UIUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class MyTaxiMapView extends MapView implements Updateable<BookingMyTaxi> {

	/**
	 * Created on the first driver position and kept, so later updates move this one marker instead
	 * of adding new ones.
	 */
	private Marker driverMarker;

	/**
	 * Holds the point given to setDestination; included in the camera bounds on every driver
	 * update while non-null.
	 */
	private LatLng origin;
	
	/**
	 * Built once in init, so position updates do not decode bitmaps again.
	 */
	private BitmapDescriptor myTaxiIcon;
	

	private String[] permissionsBundle = {
				Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	public MyTaxiMapView(Context context) {
		super(context);
		init(context);
	}

	public MyTaxiMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyTaxiMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		MapsInitializer.initialize(context);
		
		myTaxiIcon = createMarkerIcon(2131231085);
	}
	
	/**
	 * Adds a marker for the point right away without keeping it; the stored point also widens the
	 * camera bounds on later driver updates, and null only clears it.
	 */
	public void setDestination(GoogleMap map, LatLng destination) {
		this.origin = destination;

		if (origin != null) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(origin);
			markerOptions.icon(createMarkerIcon(2131231165));
			map.addMarker(markerOptions);
		}
	}

	@Override
	public void update(BookingMyTaxi booking) {

		// Only show map, if route data are available
		if ((booking.state == BookingMyTaxiRequest.BookingMyTaxiState.APPROACH
				|| booking.state == BookingMyTaxiRequest.BookingMyTaxiState.ARRIVAL)
				&& booking.driverRoute.coordinate != null) {

			setVisibility(VISIBLE);

			getMapAsync(googleMap -> {

				// newLatLngBounds with padding needs a map that has been laid out, so the update
				// is skipped while the view has no width yet.
				if (getWidth() <= 0) {
					return;
				}

				// Without either location permission, setMyLocationEnabled throws
				// SecurityException, so it is only called when one is granted.
				if (ActivityCompat.checkSelfPermission(
						getContext(),
						Manifest.permission.ACCESS_FINE_LOCATION
				) != PackageManager.PERMISSION_GRANTED
						&& ActivityCompat.checkSelfPermission(
						getContext(),
						Manifest.permission.ACCESS_COARSE_LOCATION
				) != PackageManager.PERMISSION_GRANTED) {

					// Not authorized to show user location
				} else {
					googleMap.setMyLocationEnabled(true);
				}

				updateDriverPosition(
						googleMap,
						new LatLng(
								booking.driverRoute.coordinate.latitude,
								booking.driverRoute.coordinate.longitude
						)
				);
			});
		} else {
			setVisibility(GONE);
			// Leaving the approach and arrival states also switches the location layer off, not
			// just the view.
			getMapAsync(googleMap -> googleMap.setMyLocationEnabled(false));
		}
	}

	/**
	 * Update the marker of the driver
	 * @param position Position LatLng of the position to set the marker to
	 */
	public void updateDriverPosition(GoogleMap googleMap, LatLng position) {
		if(driverMarker == null) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(position);
			markerOptions.icon(myTaxiIcon);
			driverMarker = googleMap.addMarker(markerOptions);
		} else {
			animateMarker(googleMap, driverMarker, position, false);
		}
		
		LatLngBounds.Builder builder = LatLngBounds.builder();
		if(origin != null) {
			builder.include(origin);
		}
		builder.include(position);
		
		// getMyLocation is null until there is a fix or while the layer is off; the bounds then
		// frame only the marker and destination.
		if(googleMap.getMyLocation() != null) {
			builder.include(new LatLng(googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude()));
		}

		// 50 is the padding in pixels kept between the bounds and the map edges.
		googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}

	/**
	 * Moves the marker linearly to the target position.
	 * 
	 * @param map The map to animate the marker in
	 * @param marker The marker to be animated
	 * @param toPosition The target position of the marker as LatLong
	 * @param hideMarker Should the marker be hidden (after {@link Marker#setVisible(boolean)}), when it reaches the target position
	 */
	public void animateMarker(GoogleMap map, final Marker marker, final LatLng toPosition,
			final boolean hideMarker) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = map.getProjection();
		Point startPoint = proj.toScreenLocation(marker.getPosition());
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 500;

		final Interpolator interpolator = new LinearInterpolator();

		// Each frame works out the fraction from elapsed time, so late frames do not stretch the
		// 500 ms move; after 250 ms, t is 0.5 and the marker sits halfway between start and
		// target.
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed
						/ duration));
				double lng = t * toPosition.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * toPosition.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));

				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				} else {
					// With hideMarker false, a hidden marker is also made visible again at the
					// end.
					if (hideMarker) {
						marker.setVisible(false);
					} else {
						marker.setVisible(true);
					}
				}
			}
		});
	}

	/**
	 * Decodes the icon and a common background, draws them into one bitmap, and makes the marker
	 * icon from a copy of it; the background and drawn bitmaps are recycled afterwards.
	 */
	private BitmapDescriptor createMarkerIcon(int iconResId) {
		
		List<Bitmap> icons = new ArrayList<>();
		Bitmap icon = BitmapFactoryInstrumentation.decodeResource(getResources(), iconResId);
		icons.add(icon);
		
		Bitmap background = BitmapFactoryInstrumentation.decodeResource(getResources(), 2131231164);
		
		MultipleBitmapDrawable markerDrawable = new MultipleBitmapDrawable(icons, background, null);	
		
		Bitmap res = UIUtils.drawToBitmap(markerDrawable);

		BitmapDescriptor markerDescriptor = BitmapDescriptorFactory.fromBitmap(res.copy(Bitmap.Config.ARGB_8888, false));

		//free resources
		background.recycle();
		res.recycle();

		return markerDescriptor;
	}
}
