package so.kernel.client.cert.gui;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of certificate chains of the manage dialog. Its rows are the chains' entries; a
 * String row is the placeholder of an empty list. initGUI builds it.
 */
public class CertificatesListPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Both stay null until initGUI; the getters return null before it.
	 */
	private DefaultListModel model;
	private JList list;

	public CertificatesListPanel() {
		super(new BorderLayout());
	}

	@SuppressWarnings("unchecked")
	public void initGUI() {
		model = new DefaultListModel();
		list = new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(8);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public JList getList() {
		return list;
	}

	public DefaultListModel getModel() {
		return model;
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	/** The number of certificate rows, the placeholder not counted. */
	public int getCertsCount() {
		int n = 0;
		// Any String row is taken for the placeholder. The placeholder alone counts 0, and three
		// chain rows count 3.
		for (int i = 0; i < model.size(); i++)
			if (!(model.get(i) instanceof String))
				n++;
		return n;
	}
}
