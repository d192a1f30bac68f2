package so.kernel.core.client.facets;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.swing.KButton;

/**
 * A button that lets the user pick an image file (.gif, .jpg, .png) and writes its path into the
 * field; enabled with the field.
 */
public class VisualFacetChooseImageFile extends VisualFacetJButton<KButton> {

	public VisualFacetChooseImageFile(DataField target, KButton button) {
		super(target, button);
	}

	@Override
	protected void clicked() {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter(IntlObj.createMessage("Kernel", "Images (.gif, .jpg, .png)"),
				"gif", "jpg", "jpeg", "png"));
		// The chooser starts at the path already stored.
		if (getValue() != null)
			fc.setSelectedFile(new File(getValue().toString()));
		// The path is stored as text, not the image. Cancelling leaves the node as it is.
		if (fc.showOpenDialog(component) == JFileChooser.APPROVE_OPTION)
			setValue(fc.getSelectedFile().getPath());
	}
}
