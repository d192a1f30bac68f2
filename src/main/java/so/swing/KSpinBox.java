package so.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JSpinner;

/**
 * A spin box over a list of items. Like a combo box, the first item added is selected. Selection
 * changes reach the listeners added with {@code addChangeListener}.
 */
public class KSpinBox extends JSpinner {

	public KSpinBox() {
		super(new ItemModel());
	}

	public void addItem(Object item) {
		((ItemModel) getModel()).add(item);
	}

	/** The selected item, or null when there is none. */
	public Object getSelectedItem() {
		return getValue();
	}

	/**
	 * Selects the item equal to the given one, or else the first whose text is the given one's
	 * text; null clears the selection. An unknown item leaves the selection as it is.
	 */
	public void setSelectedItem(Object item) {
		setValue(item);
	}

	/** Nothing to commit while no item is selected: the arrows then step to the first item. */
	@Override
	public void commitEdit() throws java.text.ParseException {
		if (getValue() != null)
			super.commitEdit();
	}

	/** The list model; it allows an empty list, unlike SpinnerListModel. */
	private static final class ItemModel extends AbstractSpinnerModel {
		private final List<Object> items = new ArrayList<>();
		private int index = -1;

		void add(Object item) {
			items.add(item);
			// Only the first item added is selected and fires a change; later adds leave the
			// selection alone.
			if (index < 0) {
				index = 0;
				fireStateChanged();
			}
		}

		@Override
		public Object getValue() {
			return index < 0 ? null : items.get(index);
		}

		@Override
		public void setValue(Object value) {
			int i = indexOf(value);
			// Null clears the selection to -1; an unknown non-null value is ignored; nothing fires
			// when the index stays the same.
			if ((value == null || i >= 0) && i != index) {
				index = i;
				fireStateChanged();
			}
		}

		@Override
		public Object getNextValue() {
			// With no selection the index is -1, so the next value is the first item; after the
			// last item null stops the arrow.
			return index + 1 < items.size() ? items.get(index + 1) : null;
		}

		@Override
		public Object getPreviousValue() {
			return index > 0 ? items.get(index - 1) : null;
		}

		private int indexOf(Object value) {
			if (value == null) {
				return -1;
			}
			int i = items.indexOf(value);
			// Equality wins first; otherwise the first item whose text equals the value's text, so
			// the string "5" selects the Integer 5.
			for (int j = 0; i < 0 && j < items.size(); j++) {
				if (String.valueOf(items.get(j)).equals(value.toString())) {
					i = j;
				}
			}
			return i;
		}
	}
}
