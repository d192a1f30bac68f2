package so.kernel.core.client.facets;

import java.awt.event.ActionListener;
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
public class VisualFacetChooseImageFile extends AbstractVisualFacet<KButton> {

	private final ActionListener chooser = e -> choose();

	public VisualFacetChooseImageFile(DataField target, KButton button) {
		super(target, button);
		button.addActionListener(chooser);
	}

	private void choose() {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(new FileNameExtensionFilter(IntlObj.createMessage("Kernel", "Images (.gif, .jpg, .png)"),
				"gif", "jpg", "jpeg", "png"));
		if (getValue() != null)
			fc.setSelectedFile(new File(getValue().toString()));
		if (fc.showOpenDialog(component) == JFileChooser.APPROVE_OPTION)
			setValue(fc.getSelectedFile().getPath());
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
	}

	@Override
	protected void updateData() {
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeActionListener(chooser);
	}
}
