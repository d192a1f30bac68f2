/*
 * A panel with two multi-select lists fed from a ReferenceListSelectorModel. Buttons and double
 * clicks never edit the lists; they call the model's select or deselect for each item, and the
 * model's change event makes reload refill both lists from getAvailable and getSelected. Each
 * DataSet is shown through the model's getText. Button states are recomputed on every selection
 * change, reload and enable change. setFacet and addToVisualPage only hand a facet on to a page.
 */
package so.kernel.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import so.kernel.client.swing.model.ReferenceListSelectorModel;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;

/**
 * A two-list selector: the available items on the left, the selected ones on the right, and the
 * buttons &gt; &gt;&gt; &lt; &lt;&lt; between them (a double click moves an item too). The items
 * and the moves are those of its model.
 */
public class KListSelector extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<DataSet> availableItems = new DefaultListModel<DataSet>();
	private final DefaultListModel<DataSet> selectedItems = new DefaultListModel<DataSet>();
	private final JList<DataSet> availableList = new JList<DataSet>(availableItems);
	private final JList<DataSet> selectedList = new JList<DataSet>(selectedItems);
	private final JScrollPane availablePane = new JScrollPane(availableList);
	private final JScrollPane selectedPane = new JScrollPane(selectedList);
	private final JButton btnAdd = new JButton(">");
	private final JButton btnAddAll = new JButton(">>");
	private final JButton btnRemove = new JButton("<");
	private final JButton btnRemoveAll = new JButton("<<");
	/**
	 * A single listener instance, so setModel can later remove exactly the listener it added.
	 */
	private final transient ChangeListener modelHandler = e -> reload();
	/**
	 * Also read by the renderer; when it is null, both lists are empty and every button is off.
	 */
	private transient ReferenceListSelectorModel model;
	private transient VisualFacet<?> facet;

	public KListSelector() {
		super(new GridBagLayout());
		setOpaque(false);
		DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// Falls back to the raw value when no model is set or the value is not a DataSet.
				Object text = model == null || !(value instanceof DataSet) ? value : model.getText((DataSet) value);
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		};
		// Both lists share one renderer and allow several separate ranges to be selected.
		for (JList<DataSet> list : List.of(availableList, selectedList)) {
			list.setCellRenderer(renderer);
			list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			list.addListSelectionListener(e -> updateButtons());
		}
		availableList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Ignored while the panel is disabled; move checks the same condition again.
				if (e.getClickCount() == 2 && isEnabled())
					move(availableList.getSelectedValuesList(), true);
			}
		});
		selectedList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && isEnabled())
					move(selectedList.getSelectedValuesList(), false);
			}
		});
		btnAdd.addActionListener(e -> move(availableList.getSelectedValuesList(), true));
		// Works on a copy of the items, because a change event from the model can refill
		// availableItems while move is still looping.
		btnAddAll.addActionListener(e -> move(list(availableItems), true));
		btnRemove.addActionListener(e -> move(selectedList.getSelectedValuesList(), false));
		btnRemoveAll.addActionListener(e -> move(list(selectedItems), false));

		// The lists go in the first and third columns, each spanning four rows and taking all
		// extra space. The four buttons are stacked in the middle column at their own width.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridheight = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(availablePane, gbc);
		gbc.gridx = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 6, 2, 6);
		JButton[] buttons = { btnAdd, btnAddAll, btnRemove, btnRemoveAll };
		for (int i = 0; i < buttons.length; i++) {
			gbc.gridy = i;
			add(buttons[i], gbc);
		}
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(selectedPane, gbc);
		updateButtons();
	}

	/** Shows the model's items; null shows none. */
	public void setModel(ReferenceListSelectorModel m) {
		// Detaches from the old model first, so that model no longer triggers reloads here.
		if (model != null)
			model.removeChangeListener(modelHandler);
		model = m;
		if (model != null)
			model.addChangeListener(modelHandler);
		// Reloads even when m is null, which empties both lists.
		reload();
	}

	/** The size each of the two lists asks for. */
	public void setPreferredScrollableViewportSize(Dimension size) {
		// Sizes the viewports rather than the scroll panes, so the size excludes scroll bars and
		// borders.
		availablePane.getViewport().setPreferredSize(size);
		selectedPane.getViewport().setPreferredSize(size);
		revalidate();
	}

	/** The facet bound to this selector, which addToVisualPage registers with the page. */
	public void setFacet(VisualFacet<?> facet) {
		this.facet = facet;
	}

	/** Registers the bound facet with the page. */
	public void addToVisualPage(KVisualPage page) {
		if (facet != null)
			page.addVisualFacet(facet);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disables the lists as well, and updateButtons turns every button off while the panel is
		// disabled.
		super.setEnabled(enabled);
		availableList.setEnabled(enabled);
		selectedList.setEnabled(enabled);
		updateButtons();
	}

	private static List<DataSet> list(DefaultListModel<DataSet> items) {
		List<DataSet> rval = new ArrayList<DataSet>();
		for (int i = 0; i < items.size(); i++)
			rval.add(items.get(i));
		return rval;
	}

	/**
	 * Moves items one at a time, so the model may fire a change, and this panel reload, for each
	 * item.
	 */
	private void move(List<DataSet> items, boolean select) {
		if (model == null || !isEnabled())
			return;
		for (DataSet item : items) {
			if (select)
				model.select(item);
			else
				model.deselect(item);
		}
	}

	/** Fills both lists from the model again, keeping the chosen items chosen. */
	private void reload() {
		// Model events can arrive on any thread, and Swing list models must be changed on the
		// event thread, so the reload is posted there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this::reload);
			return;
		}
		fill(availableList, availableItems, model == null ? List.<DataSet>of() : model.getAvailable());
		fill(selectedList, selectedItems, model == null ? List.<DataSet>of() : model.getSelected());
		updateButtons();
	}

	/**
	 * Keeps the selection by equality: each row chosen before is looked up with indexOf among the
	 * new rows, and rows no longer present are dropped. For example, chosen rows A and C with new
	 * rows [C, B] select index 0.
	 */
	private static void fill(JList<DataSet> list, DefaultListModel<DataSet> items, List<DataSet> rows) {
		List<DataSet> chosen = list.getSelectedValuesList();
		items.clear();
		for (DataSet row : rows)
			items.addElement(row);
		List<Integer> indices = new ArrayList<Integer>();
		for (DataSet row : chosen) {
			int i = items.indexOf(row);
			if (i >= 0)
				indices.add(i);
		}
		list.setSelectedIndices(indices.stream().mapToInt(Integer::intValue).toArray());
	}

	/**
	 * Add and Remove need a selection in their own list, while Add all and Remove all need only a
	 * non-empty list. All four need a model and an enabled panel.
	 */
	private void updateButtons() {
		boolean on = isEnabled() && model != null;
		btnAdd.setEnabled(on && !availableList.isSelectionEmpty());
		btnAddAll.setEnabled(on && !availableItems.isEmpty());
		btnRemove.setEnabled(on && !selectedList.isSelectionEmpty());
		btnRemoveAll.setEnabled(on && !selectedItems.isEmpty());
	}
}
