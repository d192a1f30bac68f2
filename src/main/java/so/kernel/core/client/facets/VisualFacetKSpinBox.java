/*
 * Keeps a spin box and a field in step both ways: a change of the box reaches updateData through
 * the change listener, and updateComponent sets the box from the field under a flag, so its own
 * selection is not written back.
 */
package so.kernel.core.client.facets;

import javax.swing.event.ChangeListener;

import so.kernel.core.DataField;
import so.swing.KSpinBox;

/**
 * Binds a spin box to a field: the field holds the selected item itself, or, when storeItem is
 * false, the item's text.
 */
public class VisualFacetKSpinBox extends AbstractVisualFacet<KSpinBox> {

	private final boolean storeItem;
	private boolean updating;
	/**
	 * Skips the change the box fires while updateComponent sets its selection.
	 */
	private final ChangeListener handler = e -> {
		if (!updating)
			updateData();
	};

	public VisualFacetKSpinBox(DataField data, KSpinBox spin, boolean storeItem) {
		super(data, spin);
		this.storeItem = storeItem;
		updateComponent(getValue());
		spin.addChangeListener(handler);
	}

	/**
	 * Compares by text, so a field holding an item's text matches that item; null matches only
	 * null.
	 */
	private static boolean sameText(Object a, Object b) {
		return a == null ? b == null : b != null && a.toString().equals(b.toString());
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		if (sameText(value, component.getSelectedItem()))
			return;
		updating = true;
		try {
			component.setSelectedItem(value);
		} finally {
			updating = false;
		}
	}

	@Override
	protected void updateData() {
		Object item = component.getSelectedItem();
		if (sameText(item, getValue()))
			return;
		setValue(storeItem || item == null ? item : item.toString());
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeChangeListener(handler);
	}
}
