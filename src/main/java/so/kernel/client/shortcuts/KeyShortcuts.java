package so.kernel.client.shortcuts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import so.kernel.client.DesktopProperties;

/**
 * The desktop's actions and their key strokes: the defaults, changed ones kept in the
 * DesktopProperties, bound in the desktop window.
 */
public final class KeyShortcuts {

	static final String KEY = "KeyStroke.";

	/**
	 * Insertion order is the registration order that getNames returns.
	 */
	private static final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	private static final Map<String, KeyStroke> defaults = new LinkedHashMap<String, KeyStroke>();
	private static JComponent root;

	private KeyShortcuts() {
	}

	/** Adds a desktop action, named by its text, with its default key stroke. */
	public static synchronized void register(String name, KeyStroke dflt, Action action) {
		actions.put(name, action);
		defaults.put(name, dflt);
		// An action registered after install is bound at once.
		if (root != null)
			bind(name);
	}

	public static synchronized List<String> getNames() {
		return new ArrayList<String>(actions.keySet());
	}

	/** The action's key stroke: the kept one, else the default; null when none. */
	public static KeyStroke getKeyStroke(String name) {
		Object kept = DesktopProperties.getInstance().getValue(KEY + name);
		// A cleared stroke is kept as text that parses to null, so a cleared action has no stroke
		// rather than its default.
		return kept != null ? KeyStroke.getKeyStroke(kept.toString()) : defaults.get(name);
	}

	/** Gives the action the key stroke (null: none), keeps it, and binds it in the desktop. */
	public static synchronized void setKeyStroke(String name, KeyStroke stroke) {
		// Unbinding must come before putValue, because unbind finds the old stroke through the
		// kept value.
		if (root != null)
			unbind(name);
		DesktopProperties.getInstance().putValue(KEY + name, stroke == null ? "" : stroke.toString());
		if (root != null)
			bind(name);
	}

	/** Binds every action's key stroke in the window of the component. */
	public static synchronized void install(JComponent windowRoot) {
		root = windowRoot;
		for (String name : actions.keySet())
			bind(name);
	}

	private static void bind(String name) {
		root.getActionMap().put(name, actions.get(name));
		KeyStroke ks = getKeyStroke(name);
		// Fires wherever the focus is inside the desktop window.
		if (ks != null)
			root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, name);
	}

	private static void unbind(String name) {
		InputMap map = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke ks = getKeyStroke(name);
		// Removes the stroke only while it still names this action, so another action bound to the
		// same stroke keeps it.
		if (ks != null && name.equals(map.get(ks)))
			map.remove(ks);
	}
}
