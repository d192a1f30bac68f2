/*
 * Keeps a slider and an Integer node in step both ways; the updating flag stops a value the code
 * itself puts on the slider from being written back into the node.
 */
package so.kernel.core.client.facets;

import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

import so.kernel.core.Data;

/**
 * Binds a slider to a node holding an Integer.
 */
public class VisualFacetJSlider extends AbstractVisualFacet<JSlider> {

	private boolean updating;
	private final ChangeListener handler = e -> {
		if (!updating)
			updateData();
	};

	public VisualFacetJSlider(Data data, JSlider slider) {
		super(data, slider);
		updateComponent(getValue());
		slider.addChangeListener(handler);
	}

	/** The value as an int, or null when it is none. */
	private static Integer toInteger(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			// Text is trimmed and parsed: " 12" gives 12, "abc" gives null.
			return value == null ? null : Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@Override
	public String typeVerification(Object value) {
		return value != null && toInteger(value) == null ? "The content must be a whole number." : null;
	}

	@Override
	protected void updateComponent(Object value) {
		Integer v = toInteger(value);
		// Empty or unparsable content leaves the slider where it is; v is unboxed, so the
		// comparison is by value.
		if (v == null || v == component.getValue())
			return;
		updating = true;
		try {
			component.setValue(v);
		} finally {
			updating = false;
		}
	}

	@Override
	protected void updateData() {
		int v = component.getValue();
		Integer old = toInteger(getValue());
		// A node without a number takes the slider's value on the first move.
		if (old == null || old != v)
			setValue(Integer.valueOf(v));
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeChangeListener(handler);
	}
}
