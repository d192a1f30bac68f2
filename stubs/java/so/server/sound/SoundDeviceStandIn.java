/*
 * Stand-in for a sound card, for machines without one: a Java Sound mixer, registered as a
 * MixerProvider through stubs/resources/META-INF/services, with a capture line (TargetDataLine)
 * delivering a generated voice-like signal and a playback line (SourceDataLine) taking the samples.
 * Both lines run at the real-time pace of their format.
 */
package so.server.sound;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Provides one mixer whose capture lines produce a generated tone and whose playback lines accept
 * and drop the samples, with each read or write sleeping for as long as its frames would play.
 * getMixer hands out the single shared mixer, and getLine builds a fresh Capture or Playback for
 * each request. Each line keeps its own format, open and running flags and frame count.
 */
public class SoundDeviceStandIn extends MixerProvider {

	private static final Mixer.Info INFO = new Mixer.Info("Sound device stand-in", "so.server",
			"Generated capture, silent playback", "1.0") {
	};

	private static final StandInMixer MIXER = new StandInMixer();

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info == INFO)
			return MIXER;
		throw new IllegalArgumentException("Unknown mixer " + info);
	}

	/** Signed 8 and 16 bit PCM, mono or stereo, any rate. */
	private static AudioFormat[] formats() {
		List<AudioFormat> rval = new ArrayList<AudioFormat>();
		for (int bits = 8; bits <= 16; bits += 8)
			for (int ch = 1; ch <= 2; ch++)
				for (boolean big : new boolean[] { false, true })
					rval.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, bits, ch,
							bits / 8 * ch, AudioSystem.NOT_SPECIFIED, big));
		return rval.toArray(new AudioFormat[0]);
	}

	private static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class, formats(), 32,
			AudioSystem.NOT_SPECIFIED);
	private static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, formats(), 32,
			AudioSystem.NOT_SPECIFIED);

	/** A line without controls, whose events nobody listens to. */
	private abstract static class PlainLine implements Line {
		@Override
		public Control[] getControls() {
			return new Control[0];
		}

		@Override
		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		@Override
		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("No controls");
		}

		@Override
		public void addLineListener(LineListener listener) {
		}

		@Override
		public void removeLineListener(LineListener listener) {
		}
	}

	private static class StandInMixer extends PlainLine implements Mixer {

		@Override
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		@Override
		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { SOURCE };
		}

		@Override
		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[] { TARGET };
		}

		@Override
		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return info.matches(SOURCE) ? getSourceLineInfo() : new Line.Info[0];
		}

		@Override
		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return info.matches(TARGET) ? getTargetLineInfo() : new Line.Info[0];
		}

		@Override
		public boolean isLineSupported(Line.Info info) {
			return info.matches(SOURCE) || info.matches(TARGET);
		}

		@Override
		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (info.matches(TARGET))
				return new Capture();
			if (info.matches(SOURCE))
				return new Playback();
			throw new IllegalArgumentException("Not supported: " + info);
		}

		@Override
		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		/**
		 * Returns no lines even while lines from this mixer are open, whereas Mixer.getSourceLines
		 * reports the open source lines; getTargetLines likewise.
		 */
		@Override
		public Line[] getSourceLines() {
			return new Line[0];
		}

		@Override
		public Line[] getTargetLines() {
			return new Line[0];
		}

		@Override
		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("No synchronization");
		}

		@Override
		public void unsynchronize(Line[] lines) {
		}

		@Override
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		@Override
		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		@Override
		public void open() {
		}

		@Override
		public void close() {
		}

		@Override
		public boolean isOpen() {
			return true;
		}

	}

	/** What both lines share: format, state and the real-time pace. */
	private abstract static class StandInLine extends PlainLine implements DataLine {
		protected AudioFormat format;
		protected volatile boolean open;
		protected volatile boolean running;
		protected long frames;

		/**
		 * The requested buffer size is ignored here, unlike Java Sound lines, which try to use it:
		 * getBufferSize always gives a tenth of a second of the format.
		 */
		public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
			open(format);
		}

		public void open(AudioFormat format) throws LineUnavailableException {
			if (!((DataLine.Info) getLineInfo()).isFormatSupported(format))
				throw new IllegalArgumentException("Format not supported: " + format);
			this.format = format;
			frames = 0;
			open = true;
		}

		@Override
		public void open() throws LineUnavailableException {
			open(new AudioFormat(8000, 16, 1, true, false));
		}

		@Override
		public void close() {
			running = false;
			open = false;
		}

		@Override
		public boolean isOpen() {
			return open;
		}

		@Override
		public void start() {
			running = true;
		}

		@Override
		public void stop() {
			running = false;
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public boolean isActive() {
			return running;
		}

		@Override
		public void drain() {
		}

		@Override
		public void flush() {
		}

		@Override
		public AudioFormat getFormat() {
			return format;
		}

		@Override
		public int getBufferSize() {
			return format == null ? 0 : format.getFrameSize() * (int) format.getSampleRate() / 10;
		}

		@Override
		public int available() {
			return getBufferSize();
		}

		@Override
		public int getFramePosition() {
			return (int) frames;
		}

		@Override
		public long getLongFramePosition() {
			return frames;
		}

		@Override
		public long getMicrosecondPosition() {
			return format == null ? 0 : (long) (frames * 1e6 / format.getSampleRate());
		}

		@Override
		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		/** Whole frames of len bytes, after waiting the time they last. */
		protected int pace(int len) {
			int n = len / format.getFrameSize();
			try {
				Thread.sleep((long) (n * 1000L / format.getSampleRate()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			frames += n;
			return n * format.getFrameSize();
		}
	}

	/** Captures a 220 Hz tone whose loudness rises and falls like syllables. */
	private static class Capture extends StandInLine implements TargetDataLine {
		@Override
		public Line.Info getLineInfo() {
			return TARGET;
		}

		@Override
		public int read(byte[] b, int off, int len) {
			if (!open)
				return 0;
			long first = frames;
			int bytes = pace(len);
			int size = format.getSampleSizeInBits() / 8;
			float rate = format.getSampleRate();
			for (int i = 0; i < bytes; i += size) {
				long frame = first + i / format.getFrameSize();
				double t = frame / rate;
				double v = Math.sin(2 * Math.PI * 220 * t) * Math.abs(Math.sin(Math.PI * 3 * t)) * 0.8;
				int s = (int) Math.round(v * (size == 1 ? 127 : 32767));
				if (size == 1) {
					b[off + i] = (byte) s;
				} else if (format.isBigEndian()) {
					b[off + i] = (byte) (s >> 8);
					b[off + i + 1] = (byte) s;
				} else {
					b[off + i] = (byte) s;
					b[off + i + 1] = (byte) (s >> 8);
				}
			}
			return bytes;
		}
	}

	/** Takes the samples at the pace they would be heard. */
	private static class Playback extends StandInLine implements SourceDataLine {
		@Override
		public Line.Info getLineInfo() {
			return SOURCE;
		}

		@Override
		public int write(byte[] b, int off, int len) {
			return open ? pace(len) : 0;
		}
	}
}
