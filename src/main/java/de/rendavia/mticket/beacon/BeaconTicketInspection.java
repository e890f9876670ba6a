/*
 * Runs a single shared BLE scan for iBeacons with one fixed proximity UUID, and turns changes in
 * the closest beacon into ticket-inspection events. Scanning starts when the first listener
 * registers and stops when the listener set becomes empty. While a scan runs, this object is
 * BeaconSet's listener. Each scan result is parsed into a BeaconScanResult and added to beaconSet.
 * BeaconSet then calls back onClosestBeaconChanged or onBeaconListEmpty, and both callbacks are
 * forwarded to every registered listener.
 */
package de.rendavia.mticket.beacon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import de.rendavia.mticket.common.ByteUtils;
import de.rendavia.mticket.common.LogCat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages scanning for beacons and triggers important ticket verification relevant events to the registered listeners.
 *
 */
public class BeaconTicketInspection implements BeaconSet.BeaconSetChangedListener {

	private static final String TAG = BeaconTicketInspection.class.getSimpleName();

	private final BeaconSet beaconSet;
	/**
	 * A copy-on-write set, so the forwarding loops below may iterate while listeners are added or
	 * removed from other threads.
	 */
	private final CopyOnWriteArraySet<BeaconTicketInspectionListener> listeners;

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static BeaconTicketInspection instance;

	private BluetoothAdapter bluetoothAdapter;
	@SuppressLint("NewApi")
	private BluetoothLeScanner leScanner;

	/**
	 * The proximity UUID that createScanFilters places after the type and length bytes; only
	 * beacons advertising it pass the filter.
	 */
	private static final byte[] proximityUuidBytes = ByteUtils.hexToBytes("A77A1B6849A74DBF914C760D07FBB87B");

	@SuppressLint("NewApi")
	private ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			LogCat.i(TAG, "onBatchScanResults");
			// Batched results are only logged here and never reach beaconSet.
			for (ScanResult ScanResult : results) {
				LogCat.v(TAG, ScanResult.toString());
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			LogCat.w(TAG, "onScanFailed errorCode=" + errorCode);
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {

			// Results that fail BeaconScanResult's checks, such as a wrong length or type byte,
			// are logged and dropped instead of ending the callback.
			if (result != null) {
				try {
					BeaconScanResult res = new BeaconScanResult(result);
					beaconSet.add(res);
				} catch (IllegalArgumentException e) {
					LogCat.w(TAG,
							e.getClass().getSimpleName() + " in onScanResult() " + e.getMessage());
				}
			}
		}
	};

	private BeaconTicketInspection() {
		beaconSet = new BeaconSet();
		listeners = new CopyOnWriteArraySet<>();
	}

	public static BeaconTicketInspection getInstance() {
		if (instance == null) {
			instance = new BeaconTicketInspection();
		}

		return instance;
	}

	@SuppressLint("NewApi")
	private boolean startScan(Context context) {
		boolean result = false;

		// The BluetoothLeScanner API needs API level 21, so older devices get false and no scan.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			LogCat.v(TAG, "startScan");

			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// Needs both BLUETOOTH and BLUETOOTH_ADMIN granted and an enabled adapter; otherwise
			// nothing starts and false is returned.
			if (hasBluetoothPermission(context) && hasBluetoothAdminPermission(context) && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

				leScanner = bluetoothAdapter.getBluetoothLeScanner();
				// Attaches this object to beaconSet before the scan begins, so that the earliest
				// results already produce callbacks.
				beaconSet.setBeaconSetChangedListener(this);
				leScanner.startScan(createScanFilters(), createScanSettings(), scanCallback);

				result = true;
			}
		}

		return result;
	}

	@SuppressLint("NewApi")
	private boolean stopScan(Context context) {
		boolean result = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			LogCat.v(TAG, "stopScan");

			// Same checks as startScan, plus a scanner that startScan actually obtained.
			if (hasBluetoothPermission(context) && hasBluetoothAdminPermission(context) && bluetoothAdapter != null && bluetoothAdapter.isEnabled()
					&& leScanner != null) {

				leScanner.stopScan(scanCallback);
				// Detaches from beaconSet, so later BeaconSet events are no longer forwarded to
				// listeners.
				beaconSet.setBeaconSetChangedListener(null);

				result = true;
			}
		}

		return result;
	}

	private static boolean hasBluetoothPermission(Context context) {
		return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH,
				context.getPackageName());
	}

	private static boolean hasBluetoothAdminPermission(Context context) {
		return PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH_ADMIN,
				context.getPackageName());
	}

	@SuppressLint("NewApi")
	private static ScanSettings createScanSettings() {

		ScanSettings.Builder builder = new ScanSettings.Builder();

		// Low-power mode trades scan frequency for battery use.
		builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);

		return builder.build();
	}

	@SuppressLint("NewApi")
	private static List<ScanFilter> createScanFilters() {

		// filters must match (!!!!) either AdvertiseData or ScanRecord

		List<ScanFilter> scanFilters = new ArrayList<>();

		/* beacon filter */
		ScanFilter.Builder builder = new ScanFilter.Builder();

		// 2 header bytes plus the 16 UUID bytes give 18 bytes. With no mask set, the filter
		// requires the advertised data to begin with exactly these bytes, so major, minor and
		// power remain unconstrained.
		ByteBuffer manufacturerData = ByteBuffer.allocate(2 + proximityUuidBytes.length);
		// iBeacon type and length, followed by the proximity UUID:
		manufacturerData.put(0, (byte) 0x02);
		// Type 0x02 and length 0x15 match the values BeaconScanResult checks.
		manufacturerData.put(1, (byte) 0x15);
		for (int i = 0; i < proximityUuidBytes.length; i++) {
			manufacturerData.put(i + 2, proximityUuidBytes[i]);
		}

		// Same manufacturer ID that BeaconScanResult looks up in the scan record.
		final int manufacturerId = 0x4C;
		builder.setManufacturerData(manufacturerId, manufacturerData.array());

		ScanFilter scanFilter = builder.build();
		scanFilters.add(scanFilter);

		/* end beacon filter */

		return scanFilters;
	}

	/**
	 * Starts scanning when the first listener is added
	 *
	 * @param context
	 *            context needed to check permissions
	 * @param listener
	 *            listener to add
	 * @return <code>true</code> if the listener was added
	 */
	public boolean addTicketInspectionListener(Context context, BeaconTicketInspectionListener listener) {
		// Null listeners are rejected, so the set holds only non-null entries.
		if (listener == null) {
			return false;
		}

		// A set add returns false for a listener that is already registered.
		boolean result = listeners.add(listener);

		// Exactly one listener after the add means scanning is started; the boolean from startScan
		// is not checked, and the listener stays registered either way.
		if (listeners.size() == 1) {
			startScan(context);
		} else if (result) {
			// A later listener gets the cached closest beacon at once, rather than waiting for the
			// next change event.
			if (beaconSet.getCachedClosestBeacon() != null) {
				// if not first register new listener with current beacon info
				listener.onTicketInspectionInProgress(beaconSet.getCachedClosestBeacon());
			}
		}

		return result;
	}

	/**
	 * Stop scan if no listener are set
	 *
	 * @param context
	 *            context needed to check permissions
	 * @param listener
	 *            listener to remove
	 * @return <code>true</code> if listener was set before
	 */
	public boolean removeTicketInspectionListener(Context context, BeaconTicketInspectionListener listener) {
		// remove returns false when the listener was never registered.
		boolean result = listeners.remove(listener);

		// Scanning stops whenever the set is empty after the call, even if nothing was removed.
		if (listeners.size() == 0) {
			stopScan(context);
		}

		return result;
	}

	@Override
	public void onClosestBeaconChanged(BeaconScanResult closestBeacon) {
		LogCat.d(TAG, "onClosestBeaconChanged " + closestBeacon);

		// Called from beaconSet.add on the scan callback path.
		for (BeaconTicketInspectionListener listener : listeners) {
			listener.onTicketInspectionInProgress(closestBeacon);
		}
	}

	@Override
	public void onBeaconListEmpty() {
		LogCat.d(TAG, "onBeaconListEmpty()");

		// Called from BeaconSet's cleaner timer thread once every beacon has timed out.
		for (BeaconTicketInspectionListener listener : listeners) {
			listener.onTicketInspectionFinished();
		}
	}
}
