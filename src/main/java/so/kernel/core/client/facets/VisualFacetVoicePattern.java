/*
 * Records, loads, plays and draws a sound kept in the node as WAV bytes. Record and Play each open
 * a sound line and start a daemon thread that moves the sound in chunks while a volatile flag
 * stays set; a second click on the same button clears the flag, and the thread ends, closes the
 * line and hands back to the event thread with invokeLater. Loaded and recorded sound goes through
 * store, which writes the node and redraws the label. showState, called on every change of flags,
 * value or enabled state, sets what each button offers.
 */
package so.kernel.core.client.facets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.swing.KOptionPane;

/**
 * A voice pattern, stored in the node as the bytes of a WAV file, with its controls: Acquire
 * loads a WAV file, Record/Stop captures from the sound device, Play/Stop plays it back, and the
 * label draws its wave. At most streamBytesLimit bytes of sound are kept; recording is mono PCM
 * at sampleRate and sampleBits. A value of 0 takes the default.
 */
public class VisualFacetVoicePattern extends AbstractVisualFacet<JLabel> {

	public static final int DEFAULT_BYTES_LIMIT = 160000;
	public static final int DEFAULT_SAMPLE_RATE = 8000;
	public static final int DEFAULT_SAMPLE_BITS = 16;

	private final AbstractButton acquire;
	private final AbstractButton recordStop;
	private final AbstractButton playStop;
	private final int bytesLimit;
	private final AudioFormat recordFormat;
	private final String recordText, recordTip, playText, playTip;
	private final ActionListener acquireHandler = e -> acquire();
	private final ActionListener recordHandler = e -> recordOrStop();
	private final ActionListener playHandler = e -> playOrStop();
	private volatile boolean recording;
	private volatile boolean playing;
	private boolean readOnly;
	private File lastDirectory;

	public VisualFacetVoicePattern(Data data, AbstractButton acquire, AbstractButton recordStop,
			AbstractButton playStop, JLabel pattern, int streamBytesLimit, int sampleRate, int sampleBits) {
		super(data, pattern);
		this.acquire = acquire;
		this.recordStop = recordStop;
		this.playStop = playStop;
		// Signed little-endian mono; a rate or size of 0 or less takes the default.
		recordFormat = new AudioFormat(sampleRate > 0 ? sampleRate : DEFAULT_SAMPLE_RATE,
				sampleBits > 0 ? sampleBits : DEFAULT_SAMPLE_BITS, 1, true, false);
		int limit = streamBytesLimit > 0 ? streamBytesLimit : DEFAULT_BYTES_LIMIT;
		// Rounded down to whole frames: 16-bit mono has 2-byte frames, so 160000 stays and 100001
		// becomes 100000; by default that is 80000 frames, 10 s at 8000 Hz.
		bytesLimit = limit - limit % recordFormat.getFrameSize();
		// The buttons' own texts and tips, shown again by showState once recording or playing
		// stops.
		recordText = recordStop.getText();
		recordTip = recordStop.getToolTipText();
		playText = playStop.getText();
		playTip = playStop.getToolTipText();
		acquire.addActionListener(acquireHandler);
		recordStop.addActionListener(recordHandler);
		playStop.addActionListener(playHandler);
		pattern.setHorizontalAlignment(JLabel.CENTER);
		updateComponent(getValue());
	}

	//
	// ---- acquire
	//

	private void acquire() {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		chooser.setFileFilter(new FileNameExtensionFilter(lng("Sound files (wav)"), "wav"));
		if (chooser.showOpenDialog(component) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		lastDirectory = file.getParentFile();
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			AudioFormat f = in.getFormat();
			// The file's rate and channels, as 16-bit signed little-endian PCM; when no conversion
			// exists, getAudioInputStream throws IllegalArgumentException, caught below.
			AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
			AudioInputStream src = f.matches(pcm) ? in : AudioSystem.getAudioInputStream(pcm, in);
			// At most the limit in whole frames of this format, e.g. 4-byte stereo frames; a
			// shorter file gives all its bytes.
			store(wav(src.readNBytes(bytesLimit - bytesLimit % pcm.getFrameSize()), pcm));
		} catch (IOException | UnsupportedAudioFileException | IllegalArgumentException e) {
			error(file.getName() + ": " + lng("not a sound file that can be read") + " (" + e.getMessage() + ")");
		}
	}

	/** Sets the node, and draws the pattern: the node does not echo a facet's own writes. */
	private void store(byte[] wav) {
		setValue(wav);
		updateComponent(getValue());
	}

	/** The sound as the bytes of a WAV file. */
	static byte[] wav(byte[] pcm, AudioFormat format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The length in frames is the byte count over the frame size.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / format.getFrameSize()),
				AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}

	//
	// ---- record
	//

	private void recordOrStop() {
		// The recording thread sees the cleared flag, stops the line and stores what it read.
		if (recording) {
			recording = false;
			return;
		}
		final TargetDataLine line;
		try {
			line = AudioSystem.getTargetDataLine(recordFormat);
			line.open(recordFormat);
		} catch (LineUnavailableException | IllegalArgumentException e) {
			error(lng("No sound device can record") + " " + recordFormat + ": " + e.getMessage());
			return;
		}
		// Set before the thread starts, or its loop would not run.
		recording = true;
		showState();
		line.start();
		Thread t = new Thread(() -> {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int frameSize = recordFormat.getFrameSize();
			// A tenth of a second: 8000 / 10 * 2 = 1600 bytes; at least one frame for rates under
			// 10.
			byte[] b = new byte[Math.max(frameSize, (int) recordFormat.getSampleRate() / 10 * frameSize)];
			while (recording && buf.size() < bytesLimit) {
				// Never reads past the limit; both lengths stay whole frames, as line.read needs.
				int n = line.read(b, 0, Math.min(b.length, bytesLimit - buf.size()));
				buf.write(b, 0, n);
			}
			line.stop();
			line.close();
			// The node and the buttons are touched on the event thread only.
			SwingUtilities.invokeLater(() -> recorded(buf.toByteArray()));
		}, "voice recording");
		t.setDaemon(true);
		t.start();
	}

	private void recorded(byte[] pcm) {
		// Also reached when the limit ended the recording, with the flag still set.
		recording = false;
		showState();
		try {
			store(wav(pcm, recordFormat));
		} catch (IOException e) {
			error(e.getMessage());
		}
	}

	//
	// ---- play
	//

	private void playOrStop() {
		if (playing) {
			playing = false;
			return;
		}
		Object value = getValue();
		if (!(value instanceof byte[]))
			return;
		final AudioInputStream in;
		final SourceDataLine line;
		try {
			in = AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[]) value));
			line = AudioSystem.getSourceDataLine(in.getFormat());
			line.open(in.getFormat());
		} catch (IOException | UnsupportedAudioFileException | LineUnavailableException | IllegalArgumentException e) {
			error(lng("The voice pattern cannot be played") + ": " + e.getMessage());
			return;
		}
		playing = true;
		showState();
		line.start();
		Thread t = new Thread(() -> {
			// Half the line's buffer, at least one frame.
			byte[] b = new byte[Math.max(in.getFormat().getFrameSize(), line.getBufferSize() / 2)];
			try {
				int n;
				// The length is rounded down to whole frames, as line.write needs.
				while (playing && (n = in.read(b, 0, b.length - b.length % in.getFormat().getFrameSize())) > 0)
					line.write(b, 0, n);
				// Waits for the buffered sound only when not stopped, so Stop cuts it at once.
				if (playing)
					line.drain();
			} catch (IOException e) {
				// the sound is in memory
			}
			line.stop();
			line.close();
			SwingUtilities.invokeLater(() -> {
				playing = false;
				showState();
			});
		}, "voice playback");
		t.setDaemon(true);
		t.start();
	}

	//
	// ---- state
	//

	/** Sets the buttons' texts and enabled states for what is going on. */
	private void showState() {
		boolean editable = isEnabled() && !readOnly;
		boolean idle = !recording && !playing;
		acquire.setEnabled(editable && idle);
		recordStop.setEnabled(editable && !playing);
		// Play stays usable to stop a playback, and on a read-only version though the facet is
		// disabled.
		playStop.setEnabled(!recording && (playing || getValue() instanceof byte[]) && (isEnabled() || readOnly));
		recordStop.setText(recording ? lng("Stop") : recordText);
		recordStop.setToolTipText(recording ? lng("Stop") : recordTip);
		playStop.setText(playing ? lng("Stop") : playText);
		playStop.setToolTipText(playing ? lng("Stop") : playTip);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		showState();
	}

	/** A stored version can be played, not changed. */
	@Override
	protected void viewVersionInit() {
		// Set before setEnabled, whose showState then keeps Play available.
		readOnly = true;
		setEnabled(false);
	}

	@Override
	public String typeVerification(Object value) {
		return value == null || value instanceof byte[] ? null : "Must be byte[]";
	}

	/** Draws the wave on the label, its length as the tooltip. */
	@Override
	protected void updateComponent(Object value) {
		// First, so the buttons follow the value even when it is no sound.
		showState();
		component.setIcon(null);
		component.setToolTipText(null);
		if (!(value instanceof byte[]))
			return;
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new ByteArrayInputStream((byte[]) value))) {
			AudioFormat f = in.getFormat();
			byte[] pcm = in.readAllBytes();
			component.setIcon(new ImageIcon(draw(pcm, f, iconSize())));
			// Frames over frame rate: 160000 bytes / 2 / 8000 = 10.0 s.
			component.setToolTipText(String.format("%.1f s", pcm.length / f.getFrameSize() / f.getFrameRate()));
		} catch (IOException | UnsupportedAudioFileException e) {
			component.setToolTipText(lng("not a sound file that can be read"));
		}
	}

	private Dimension iconSize() {
		// Before layout the width is 0, so the preferred size is used.
		Dimension d = component.getWidth() > 0 ? component.getSize() : component.getPreferredSize();
		Insets i = component.getInsets();
		// The insets and a 4-pixel margin are taken off, keeping at least 20 by 10.
		return new Dimension(Math.max(20, d.width - i.left - i.right - 4), Math.max(10, d.height - i.top - i.bottom - 4));
	}

	/** The wave of the first channel: the loudest sample of each column, up and down. */
	private static BufferedImage draw(byte[] pcm, AudioFormat f, Dimension size) {
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0, 90, 160));
		int frames = pcm.length / f.getFrameSize();
		int mid = size.height / 2;
		g.drawLine(0, mid, size.width - 1, mid);
		for (int x = 0; frames > 0 && x < size.width; x++) {
			// Column x covers frames from frames*x/width to frames*(x+1)/width, at least one:
			// 80000 frames over 200 columns gives 400 each.
			int from = (int) ((long) frames * x / size.width);
			int to = Math.max(from + 1, (int) ((long) frames * (x + 1) / size.width));
			double peak = 0;
			for (int i = from; i < to; i++)
				peak = Math.max(peak, Math.abs(sample(pcm, i * f.getFrameSize(), f)));
			// A peak of 1 reaches the top and bottom edges.
			int h = (int) Math.round(peak * mid);
			g.drawLine(x, mid - h, x, mid + h);
		}
		g.dispose();
		return img;
	}

	/** The sample at the byte offset, from -1 to 1. */
	private static double sample(byte[] pcm, int off, AudioFormat f) {
		if (f.getSampleSizeInBits() == 8) {
			// Unsigned bytes are centred by subtracting 128.
			int v = AudioFormat.Encoding.PCM_UNSIGNED.equals(f.getEncoding()) ? (pcm[off] & 0xff) - 128 : pcm[off];
			return v / 128.0;
		}
		int hi = f.isBigEndian() ? pcm[off] : pcm[off + 1];
		int lo = f.isBigEndian() ? pcm[off + 1] : pcm[off];
		// The high byte keeps its sign, the low one is unsigned: little-endian 0x00, 0x80 gives
		// -32768, so -1.
		return ((hi << 8) | (lo & 0xff)) / 32768.0;
	}

	/**
	 * Nothing: every write goes through store.
	 */
	@Override
	protected void updateData() {
	}

	@Override
	public void uninstallFacet() {
		// Clearing the flags ends the loops of any running threads, which then close their lines.
		recording = false;
		playing = false;
		super.uninstallFacet();
		acquire.removeActionListener(acquireHandler);
		recordStop.removeActionListener(recordHandler);
		playStop.removeActionListener(playHandler);
	}

	private void error(String message) {
		KOptionPane.showMessageDialog(component, message, lng("Error"), JOptionPane.ERROR_MESSAGE);
	}

	private static String lng(String key) {
		return IntlObj.createMessage("Kernel", key);
	}
}
