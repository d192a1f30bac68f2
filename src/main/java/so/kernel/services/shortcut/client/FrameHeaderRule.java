package so.kernel.services.shortcut.client;

import javax.swing.SwingUtilities;

import so.kernel.client.KVisualDocument;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Shows the description of the field the event concerns in the window title, after the
 * window's own title.
 */
public class FrameHeaderRule extends Rule {

	private final KVisualDocument vd;
	private final String title;

	public FrameHeaderRule(KVisualDocument vd) {
		this.vd = vd;
		// The base title is read once, so each event rebuilds the header from it and descriptions
		// do not pile up: "Shortcut" and "Mail" give "Shortcut - Mail".
		this.title = vd.getTitle();
	}

	@Override
	protected void apply(KernelEvent e) {
		DataField df = e.getDataField();
		Object desc = df == null ? null : df.getContent();
		// A null or empty description shows the base title alone.
		final String header = desc == null || desc.toString().isEmpty() ? title : title + " - " + desc;
		if (SwingUtilities.isEventDispatchThread())
			vd.setTitle(header);
		else
			SwingUtilities.invokeLater(() -> vd.setTitle(header));
	}
}
