package de.rendavia.mticket.beacon;

import de.rendavia.mticket.common.LogCat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is thread save because it uses a ConcurrentHashMap as beaconList. <br>
 *
 */
public class BeaconSet {

	protected static final String TAG = BeaconSet.class.getSimpleName();

	/**
	 * Used both as the cleaner period and as the age limit, so an entry seen just after a run may
	 * stay almost 10000 ms.
	 */
	private static final long TIMEOUT_MS = 5000; // Timeout if beacon is not
													// detected

	private BeaconSetChangedListener listener;
	private final ConcurrentHashMap<String, BeaconScanResult> beaconsByAddress;
	private final BeaconScanResultDistanceComperator distanceComparator;
	private volatile boolean cleanerScheduled;
	private volatile BeaconScanResult closestBeacon;

	public BeaconSet() {
		this.beaconsByAddress = new ConcurrentHashMap<>();
		this.distanceComparator = new BeaconScanResultDistanceComperator();
		this.cleanerScheduled = false;
	}

	public synchronized void add(BeaconScanResult newRes) {
		// A newer result from the same device replaces the older one and so refreshes its
		// timestamp.
		this.beaconsByAddress.put(newRes.getDeviceAddress(), newRes);

		// get closest beacon
		BeaconScanResult tmpClosestRes = findClosestBeacon();

		BeaconScanResult tmpRes = (BeaconScanResult) tmpClosestRes.clone();

		// onClosestBeaconChanged Event
		if (listener != null) {
			// Null only before the first add or after the cleaner emptied the map, so newRes is
			// then the only entry.
			if (closestBeacon == null) {
				listener.onClosestBeaconChanged(newRes);
			} else {
				// equals ignores distance, so only a different beacon fires the event, not the
				// same one moving.
				if (!closestBeacon.equals(tmpRes)) {
					// Beacon has changed
					listener.onClosestBeaconChanged(tmpRes);
				}
			}
		}

		// update current closest beacon
		closestBeacon = tmpRes;

		// start timer if it is not running already
		if (!this.cleanerScheduled) {
			this.cleanerScheduled = true;
			Timer timer = new Timer();
			timer.schedule(new BeaconSetCleanerTask(), TIMEOUT_MS, TIMEOUT_MS);
		}
	}

	public BeaconScanResult getCachedClosestBeacon() {
		return closestBeacon;
	}

	/**
	 * Returns null on an empty map; otherwise the first element after sorting a snapshot with
	 * distanceComparator.
	 */
	private BeaconScanResult findClosestBeacon() {

		if (this.beaconsByAddress.size() > 0) {
			List<BeaconScanResult> results = new ArrayList<>(this.beaconsByAddress.values());
			Collections.sort(results, distanceComparator); // get nearest beacon

			return results.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Checks for timeout and deletes old elements
	 *
	 */
	private class BeaconSetCleanerTask extends TimerTask {

		private String tag = BeaconSetCleanerTask.class.getSimpleName();

		@Override
		public void run() {
			synchronized (BeaconSet.this) {

				long currentTimestamp = System.currentTimeMillis();

				// ConcurrentHashMap allows removing while iterating its values without
				// ConcurrentModificationException.
				for (BeaconScanResult res : beaconsByAddress.values()) {
					if (currentTimestamp - res.getTimestamp() > TIMEOUT_MS) {
						LogCat.v(tag, "Removing beacon: " + res);
						beaconsByAddress.remove(res.getDeviceAddress(), res);
					}
				}

				// stop the timer if all beacons are removed because of maximum
				// timeout
				if (beaconsByAddress.size() == 0) {
					// Reset so the next add is reported as a first result.
					closestBeacon = null;

					if (listener != null) {
						listener.onBeaconListEmpty();
					}

					cancel(); // cancel task execution
					cleanerScheduled = false;
				}
			}
		}
	}

	public void setBeaconSetChangedListener(BeaconSetChangedListener listener) {
		this.listener = listener;
	}

	public interface BeaconSetChangedListener {

		public void onClosestBeaconChanged(BeaconScanResult closestBeacon);

		public void onBeaconListEmpty();
	}
}
