/*
 * Stand-in for the fingerprint device and its driver library (so.fingerprint), which can't be had
 * here. The finger on the sensor is the one named by the system property so.fingerprint.finger
 * (default "Right Thumb") or by placeFinger. Each capture is an image generated from that finger's
 * ridge pattern with fresh sensor noise; the record is the block-averaged template of the captures,
 * or none when they differ (another finger was placed during the scan).
 */
package so.fingerprint;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fingerprint device: scans the finger on the sensor and tells its listeners, on its own thread.
 */
public class FingerprintDirector {

	private static final int SIZE = 96;
	private static final int BLOCK = 4;
	private static final int CELLS = SIZE / BLOCK;
	/** The most a capture's template may differ, on average per cell, from the merged one. */
	private static final int MAX_DIFFERENCE = 16;
	/** The time the user takes to put the finger on the sensor, in ms. */
	private static final long PLACING_TIME = 300;

	private static FingerprintDirector instance;

	private final List<FingerprintListener> listeners = new CopyOnWriteArrayList<FingerprintListener>();
	private volatile String finger = System.getProperty("so.fingerprint.finger", "Right Thumb");
	private Thread scanning;

	private FingerprintDirector() {
	}

	/** The device. */
	public static synchronized FingerprintDirector getFingerprintDirector() throws FingerprintException {
		if (instance == null)
			instance = new FingerprintDirector();
		return instance;
	}

	public void addFingerprintListener(FingerprintListener l) {
		listeners.add(l);
	}

	public void removeFingerprintListener(FingerprintListener l) {
		listeners.remove(l);
	}

	/** Puts the named finger on the sensor (stand-in only: the user's hand). */
	public void placeFinger(String name) {
		finger = name;
	}

	/** Captures the finger the number of times, then generalizes the captures into a record. */
	public synchronized void scan(final int times) {
		stopScanning();
		scanning = new Thread(() -> {
			FingerprintImage[] images = new FingerprintImage[times];
			for (int i = 0; i < times; i++) {
				try {
					Thread.sleep(PLACING_TIME);
				} catch (InterruptedException e) {
					return;
				}
				images[i] = capture(finger);
				for (FingerprintListener l : listeners)
					l.fingerScanned(images[i]);
			}
			FingerprintRecord record = generalize(images);
			for (FingerprintListener l : listeners)
				l.fingerGeneralized(record);
		}, "Fingerprint scan");
		scanning.setDaemon(true);
		scanning.start();
	}

	public synchronized void stopScanning() {
		if (scanning != null)
			scanning.interrupt();
		scanning = null;
	}

	/** The finger's ridges (a loop around a core, all from the name) with sensor noise. */
	private static FingerprintImage capture(String name) {
		Random shape = new Random(name.hashCode());
		double cx = 30 + shape.nextInt(36), cy = 30 + shape.nextInt(36);
		double period = 7 + 4 * shape.nextDouble(), bend = 2 + 6 * shape.nextDouble(), phase = 2 * Math.PI * shape.nextDouble();
		int lobes = 1 + shape.nextInt(3);
		Random noise = new Random();
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++) {
				double r = Math.hypot(x - cx, y - cy), a = Math.atan2(y - cy, x - cx);
				double v = 128 + 100 * Math.sin(2 * Math.PI / period * (r + bend * Math.sin(lobes * a + phase)));
				int g = (int) Math.max(0, Math.min(255, v + noise.nextInt(25) - 12));
				image.getRaster().setSample(x, y, 0, g);
			}
		return new FingerprintImage(image);
	}

	/** The mean of the captures' block templates; null when a capture is too far from it. */
	private static FingerprintRecord generalize(FingerprintImage[] images) {
		int[][] templates = new int[images.length][];
		int[] sum = new int[CELLS * CELLS];
		for (int i = 0; i < images.length; i++) {
			templates[i] = template(images[i].getImage());
			for (int c = 0; c < sum.length; c++)
				sum[c] += templates[i][c];
		}
		byte[] merged = new byte[sum.length];
		for (int c = 0; c < sum.length; c++)
			merged[c] = (byte) (sum[c] / images.length);
		for (int[] t : templates) {
			long difference = 0;
			for (int c = 0; c < t.length; c++)
				difference += Math.abs(t[c] - (merged[c] & 0xff));
			if (difference / t.length > MAX_DIFFERENCE)
				return null;
		}
		return new FingerprintRecord(merged);
	}

	private static int[] template(BufferedImage image) {
		int[] cells = new int[CELLS * CELLS];
		for (int y = 0; y < SIZE; y++)
			for (int x = 0; x < SIZE; x++)
				cells[(y / BLOCK) * CELLS + x / BLOCK] += image.getRaster().getSample(x, y, 0);
		for (int c = 0; c < cells.length; c++)
			cells[c] /= BLOCK * BLOCK;
		return cells;
	}
}
