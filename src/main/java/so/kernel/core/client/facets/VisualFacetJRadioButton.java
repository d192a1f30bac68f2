package so.kernel.core.client.facets;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JRadioButton;

import so.kernel.core.Data;

/**
 * Binds a radio button to a node holding a Boolean. Selecting another button of the group
 * writes false into this button's node.
 */
public class VisualFacetJRadioButton extends AbstractVisualFacet<JRadioButton> {

	private boolean updating;
	private final ItemListener handler = e -> {
		if (!updating)
			updateData();
	};

	public VisualFacetJRadioButton(Data data, JRadioButton button) {
		super(data, button);
		// The button is synchronised before the listener is added, so this is not written back.
		updateComponent(getValue());
		button.addItemListener(handler);
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		boolean b = VisualFacetJCheckbox.isTrue(value);
		if (component.isSelected() == b)
			return;
		updating = true;
		try {
			ButtonModel model = component.getModel();
			// The group is only reachable through a DefaultButtonModel; other models are set
			// directly.
			ButtonGroup group = model instanceof DefaultButtonModel ? ((DefaultButtonModel) model).getGroup() : null;
			// a group keeps its selected button selected; it is cleared instead
			if (!b && group != null)
				group.clearSelection();
			else
				component.setSelected(b);
		} finally {
			updating = false;
		}
	}

	@Override
	protected void updateData() {
		// Selecting another button of the group fires a deselection here, which writes false.
		boolean b = component.isSelected();
		if (VisualFacetJCheckbox.isTrue(getValue()) != b)
			setValue(Boolean.valueOf(b));
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeItemListener(handler);
	}
}
