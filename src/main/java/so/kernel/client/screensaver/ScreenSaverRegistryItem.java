package so.kernel.client.screensaver;

import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * A screen saver the registry offers: its name and the view it shows.
 */
public class ScreenSaverRegistryItem {

	private final String name;
	/**
	 * Called on every show, so each window gets a fresh view with its own timer.
	 */
	private final Supplier<JComponent> view;

	public ScreenSaverRegistryItem(String name, Supplier<JComponent> view) {
		this.name = name;
		this.view = view;
	}

	public String getName() {
		return name;
	}

	/** A new view of the screen saver. */
	public JComponent createView() {
		return view.get();
	}

	@Override
	public String toString() {
		// Lists show the translated name; getName stays untranslated, as it is the kept value.
		return ScreenSaverRegistryImpl.lng(name);
	}
}
