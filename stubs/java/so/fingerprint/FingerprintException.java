/*
 * Stand-in for the fingerprint device's driver library: see FingerprintDirector.
 */
package so.fingerprint;

/**
 * A failure of the fingerprint device.
 */
public class FingerprintException extends Exception {

	private static final long serialVersionUID = 1L;

	public FingerprintException(String message, Throwable cause) {
		super(message, cause);
	}
}
