/*
 * Turns one BLE scan result into iBeacon fields. The constructor checks the manufacturer data for
 * ID 0x4C, copies the UUID, major and minor bytes, reads the calibrated power from the last byte
 * and estimates a distance from the RSSI. Any input that fails a check throws
 * IllegalArgumentException. equals and hashCode compare only the device address, UUID, major and
 * minor. A newer reading of the same beacon therefore equals an older one even when timestamp and
 * distance differ, and BeaconSet relies on this to notice when the closest beacon changes.
 */
package de.rendavia.mticket.beacon;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;

import de.rendavia.mticket.common.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class stores the software defined format of an Apple iBeacon inside a
 * BLE advertising ManufactererSpecificData message format.<br>
 */
@SuppressLint("InlinedApi")
public class BeaconScanResult implements Cloneable {

	protected static final String TAG = BeaconScanResult.class.getSimpleName();

	private static final int APPLE_MANUFACTURER_ID = 0x4C; // 76

	private static final byte iBeaconType = 0x02;
	private static final byte iBeaconLength = 0x15; // 21 bytes
	/**
	 * 23 bytes: the type and length bytes, then 16 UUID, 2 major, 2 minor and 1 calibrated-power
	 * byte; the manufacturer ID itself is not part of the array the scan record returns.
	 */
	private static final int MANUFACTURER_DATA_LENGTH = iBeaconLength + 2; // +2 for type and length

	private static final int UUID_OFFSET = 2;
	private static final int UUID_LENGTH = 16; // 16 bytes

	/**
	 * 2 header bytes plus 16 UUID bytes put major at 18 and minor at 20, which leaves the power
	 * byte at 22, the last index.
	 */
	private static final int MAJOR_OFFSET = 18;
	private static final int MAJOR_LENGTH = 2; // 2 bytes

	private static final int MINOR_OFFSET = 20;
	private static final int MINOR_LENGTH = 2; // 2 bytes

	private ScanResult scanResult;

	private final long timestamp;
	private final String deviceAddress;
	private final byte[] uuidBytes;
	private final byte[] majorBytes;
	private final byte[] minorBytes;
	private final byte txCalibratedPower;

	private double distance = -1; // in [m]

	@SuppressLint("NewApi")
	public BeaconScanResult(ScanResult result) {

		if (result == null) {
			throw new IllegalArgumentException("result is null");
		}
		this.scanResult = result;

		// Wall-clock creation time, not the scan's own time; BeaconSet's cleaner compares it
		// against its timeout to drop beacons that are no longer reported.
		this.timestamp = System.currentTimeMillis();
		this.deviceAddress = result.getDevice().getAddress();

		byte[] manufactData = result.getScanRecord().getManufacturerSpecificData(APPLE_MANUFACTURER_ID);

		if (manufactData == null) {
			throw new IllegalArgumentException("manufactData is null");
		}
		// Checking the exact length first means the fixed offsets below can never read past the
		// array.
		if (manufactData.length != MANUFACTURER_DATA_LENGTH) {
			throw new IllegalArgumentException("manufactData doesn't match Apples length");
		}

		if (manufactData[0] != iBeaconType) {
			throw new IllegalArgumentException("data type of manufactData is wrong, not a beacon");
		}

		if (manufactData[1] != iBeaconLength) {
			throw new IllegalArgumentException("data length is manufactData wrong, not a beacon");
		}

		this.uuidBytes = new byte[UUID_LENGTH];
		System.arraycopy(manufactData, UUID_OFFSET, this.uuidBytes, 0, UUID_LENGTH);

		this.majorBytes = new byte[MAJOR_LENGTH];
		System.arraycopy(manufactData, MAJOR_OFFSET, this.majorBytes, 0, MAJOR_LENGTH);

		this.minorBytes = new byte[MINOR_LENGTH];
		System.arraycopy(manufactData, MINOR_OFFSET, this.minorBytes, 0, MINOR_LENGTH);

		// get the TxCalibratedPower from end of byte array
		this.txCalibratedPower = manufactData[manufactData.length - 1];

		// calc distance
		final int rssi = this.scanResult.getRssi();
		// Equals 10^((tx - rssi) / 20); for example tx = -59 and rssi = -79 give 10^(20/10) = 100,
		// whose square root is 10 m, and rssi equal to tx gives 1 m.
		this.distance = Math.sqrt(Math.pow(10.0, (txCalibratedPower - rssi) / 10.0));
	}

	@SuppressLint("NewApi")
	private void updateDistance() {
		// calc distance
		final int rssi = this.scanResult.getRssi();
		// Same formula as the constructor, applied to the RSSI of the stored scanResult.
		distance = Math.sqrt(Math.pow(10.0, (txCalibratedPower - rssi) / 10.0));
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	/**
	 * timestamp when instance was created
	 *
	 * @return timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	@SuppressLint("NewApi")
	public String getDeviceAddress() {
		return deviceAddress;
	}

	public byte[] getUuidBytes() {
		return uuidBytes;
	}

	public byte[] getMajorBytes() {
		return majorBytes;
	}

	public short getMajor() {
		// ByteBuffer reads big-endian by default, so bytes 0x00 0x2A give 42.
		return java.nio.ByteBuffer.wrap(majorBytes).getShort();
	}

	public byte[] getMinorBytes() {
		return minorBytes;
	}

	public short getMinor() {
		return java.nio.ByteBuffer.wrap(minorBytes).getShort();
	}

	public byte getTxCalibratedPower() {
		return txCalibratedPower;
	}

	public double getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return "device=" + this.getDeviceAddress() + " uuid=" + ByteUtils.bytesToHex(uuidBytes) + " major=" + getMajor() + " minor=" + getMinor()
				+ " txCalibratedPower=" + txCalibratedPower + " distance= " + distance + "m";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals, so equal instances hash alike.
		result = prime * result + ((deviceAddress == null) ? 0 : deviceAddress.hashCode());
		result = prime * result + Arrays.hashCode(majorBytes);
		result = prime * result + Arrays.hashCode(minorBytes);
		result = prime * result + Arrays.hashCode(uuidBytes);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		BeaconScanResult other = (BeaconScanResult) obj;
		if (deviceAddress == null) {
			if (other.deviceAddress != null) {
				return false;
			}
		} else if (!deviceAddress.equals(other.deviceAddress)) {
			return false;
		}
		if (!Arrays.equals(majorBytes, other.majorBytes)) {
			return false;
		}
		if (!Arrays.equals(minorBytes, other.minorBytes)) {
			return false;
		}
		if (!Arrays.equals(uuidBytes, other.uuidBytes)) {
			return false;
		}
		return true;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone makes a shallow copy, so the byte arrays and scanResult are shared with
			// the copy, while timestamp and distance are copied by value.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

}
