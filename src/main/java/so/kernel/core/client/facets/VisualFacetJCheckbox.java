package so.kernel.core.client.facets;

import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

import so.kernel.core.Data;

/**
 * Binds a check box to a node holding a Boolean, or, with a mask, to the mask's bits of a node
 * holding an Integer: ticking sets the bits, unticking clears them, and the box shows ticked when
 * all of them are set.
 */
public class VisualFacetJCheckbox extends AbstractVisualFacet<JCheckBox> {

	private final boolean bits;
	private final int mask;
	private boolean updating;
	/**
	 * Changes made by updateComponent itself are not written back.
	 */
	private final ItemListener handler = e -> {
		if (!updating)
			updateData();
	};

	public VisualFacetJCheckbox(Data data, JCheckBox box) {
		this(data, box, false, 0);
	}

	public VisualFacetJCheckbox(Data data, int mask, JCheckBox box) {
		this(data, box, true, mask);
	}

	private VisualFacetJCheckbox(Data data, JCheckBox box, boolean bits, int mask) {
		super(data, box);
		this.bits = bits;
		this.mask = mask;
		// The box is synchronised before the listener is added, so the initial state is not
		// written into the node.
		updateComponent(getValue());
		box.addItemListener(handler);
	}

	/** Does the box show ticked for the value. */
	private boolean ticked(Object value) {
		// For mask 0b0110, value 0b0111 ticks and 0b0101 does not. Mask 0 always ticks.
		return bits ? (toInt(value) & mask) == mask : isTrue(value);
	}

	/** A Boolean's value, a number other than 0, or a text reading "true". */
	static boolean isTrue(Object value) {
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		// Text is "true" in any case; all other text is false.
		return value != null && Boolean.parseBoolean(value.toString().trim());
	}

	private static int toInt(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		if (value instanceof Boolean)
			return (Boolean) value ? 1 : 0;
		try {
			// Text that is not a number counts as 0.
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		boolean b = ticked(value);
		if (component.isSelected() == b)
			return;
		updating = true;
		try {
			component.setSelected(b);
		} finally {
			updating = false;
		}
	}

	@Override
	protected void updateData() {
		boolean b = component.isSelected();
		Object value = getValue();
		// Nothing is written while the box already matches the node.
		if (ticked(value) == b)
			return;
		if (bits) {
			int v = toInt(value);
			// For v = 5 and mask 2, ticking gives 7 and unticking gives 5 & ~2 = 5.
			setValue(Integer.valueOf(b ? v | mask : v & ~mask));
		} else
			setValue(Boolean.valueOf(b));
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeItemListener(handler);
	}
}
