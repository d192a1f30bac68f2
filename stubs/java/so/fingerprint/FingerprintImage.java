/*
 * Stand-in for the fingerprint device's driver library: see FingerprintDirector.
 */
package so.fingerprint;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * One capture of a finger: a grey image.
 */
public class FingerprintImage {

	private final BufferedImage image;

	FingerprintImage(BufferedImage image) {
		this.image = image;
	}

	BufferedImage getImage() {
		return image;
	}

	public ImageIcon getImageAsIcon() {
		return new ImageIcon(image);
	}
}
