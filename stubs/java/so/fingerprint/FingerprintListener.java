/*
 * Stand-in for the fingerprint device's driver library: see FingerprintDirector.
 */
package so.fingerprint;

/**
 * Receives the results of a scan, on the device's thread.
 */
public interface FingerprintListener {

	/** One capture of the finger; null when its quality was too low. */
	void fingerScanned(FingerprintImage image);

	/** The record generalized from the captures; null when they could not be merged. */
	void fingerGeneralized(FingerprintRecord record);
}
