package so.swing.actions;

import javax.swing.AbstractAction;

/**
 * An action whose name is an already translated text, shown by the buttons and menu items built
 * on it. Subclasses implement {@code actionPerformed}.
 */
public abstract class LngAction extends AbstractAction {

	public LngAction(String name) {
		// The name is used as given; nothing is translated here.
		super(name);
	}
}
