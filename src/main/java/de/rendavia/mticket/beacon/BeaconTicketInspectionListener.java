package de.rendavia.mticket.beacon;

/**
 * Receives the closest inspection beacon while a ticket inspection is running, and its end.
 */
public interface BeaconTicketInspectionListener {
	void onTicketInspectionInProgress(BeaconScanResult beaconScanResult);

	void onTicketInspectionFinished();
}
