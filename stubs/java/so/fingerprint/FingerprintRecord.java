/*
 * Stand-in for the fingerprint device's driver library: see FingerprintDirector.
 */
package so.fingerprint;

/**
 * The template generalized from the captures of one finger.
 */
public class FingerprintRecord {

	private final byte[] template;

	FingerprintRecord(byte[] template) {
		this.template = template;
	}

	public byte[] getAsByte() {
		return template.clone();
	}
}
