/*
 * Clicking the button opens a file chooser, reads the chosen file as an image, scales it with fit,
 * encodes it with toPng and writes the bytes into the node through setValue. A file that cannot be
 * read or encoded shows an error dialog and leaves the node unchanged. typeVerification lets only
 * null or a byte array into the node.
 */
package so.kernel.core.client.facets;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.swing.KOptionPane;

/**
 * A button that picks an image file: the image, scaled to fit the size with its proportions
 * kept, is stored in the node as the bytes of a PNG.
 */
public class VisualFacetChooseImage extends VisualFacetJButton<AbstractButton> {

	private final Dimension fitSize;
	/**
	 * Null at first, so the first chooser opens in the chooser's default directory; after that it
	 * is the folder of the last approved file.
	 */
	private File lastDirectory;

	public VisualFacetChooseImage(Data data, AbstractButton button, Dimension fitSize) {
		super(data, button);
		this.fitSize = fitSize;
	}

	@Override
	protected void clicked() {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		// The filter offers every suffix ImageIO has a reader for.
		chooser.setFileFilter(new FileNameExtensionFilter(lng("Images"), ImageIO.getReaderFileSuffixes()));
		if (chooser.showOpenDialog(component) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		lastDirectory = file.getParentFile();
		try {
			BufferedImage image = ImageIO.read(file);
			// ImageIO.read gives null when no reader takes the file; throwing here sends that case
			// to the same error dialog as a read failure.
			if (image == null)
				throw new IOException(lng("Not an image"));
			setValue(toPng(fit(image, fitSize)));
		} catch (IOException e) {
			KOptionPane.showMessageDialog(component, file.getName() + ": " + e.getMessage(), lng("Error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The image scaled to fit the size, proportions kept. */
	static BufferedImage fit(BufferedImage image, Dimension size) {
		// The smaller ratio keeps both sides inside the size: a 400x200 image in 100x100 gives
		// min(0.25, 0.5) = 0.25, so 100x50; a smaller image gets a ratio above 1 and is enlarged.
		double scale = Math.min((double) size.width / image.getWidth(), (double) size.height / image.getHeight());
		// A very thin image could round to 0 pixels, which BufferedImage does not accept; one
		// pixel is the least.
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		// ARGB keeps the source's transparency in the PNG.
		BufferedImage rval = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = rval.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return rval;
	}

	static byte[] toPng(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Override
	public String typeVerification(Object value) {
		return value == null || value instanceof byte[] ? null : "Must be byte[]";
	}

	private static String lng(String key) {
		return IntlObj.createMessage("Kernel", key);
	}
}
