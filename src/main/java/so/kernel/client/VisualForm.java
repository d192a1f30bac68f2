package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A form of a visual document: its pages, one tab each when there are several.
 */
public class VisualForm extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient List<KVisualPage> pages = new ArrayList<KVisualPage>();
	private final JTabbedPane tabs = new JTabbedPane();

	public VisualForm() {
		super(new BorderLayout());
		setOpaque(false);
		// The listener fires on each tab change.
		tabs.addChangeListener(e -> shown());
	}

	/** Tells the page the form shows that it is shown. */
	void shown() {
		// A single page has no visible tabs, so it is always index 0.
		int i = pages.size() == 1 ? 0 : tabs.getSelectedIndex();
		if (i >= 0 && i < pages.size())
			pages.get(i).focusGained();
	}

	/** Adds the pages, by addPage. */
	protected void initializePages() {
	}

	/** Adds the page, as a tab named by the page's name, else by the form's. */
	public void addPage(KVisualPage page) {
		pages.add(page);
		JComponent view = page.createScrollPanel();
		Component shown = view != null ? view : page.isScrollPaneUsed() ? new JScrollPane(page) : page;
		// The title is the page's name when set, else the form's.
		String title = page.getName() != null ? page.getName() : getName();
		// The first page is shown directly. Its placeholder tab keeps tab indices equal to page
		// indices.
		if (pages.size() == 1) {
			add(shown, BorderLayout.CENTER);
			tabs.addTab(title, null);
			return;
		}
		if (pages.size() == 2) {
			// When the second page arrives, the first page's view moves into tab 0 and the tabs
			// take its place.
			Component first = getComponent(0);
			remove(first);
			tabs.setComponentAt(0, first);
			add(tabs, BorderLayout.CENTER);
		}
		tabs.addTab(title, shown);
	}

	public List<KVisualPage> getPages() {
		return pages;
	}
}
