package so.swing;

import java.awt.event.KeyEvent;

/**
 * Implemented by a component that handles some focus keys itself, such as a table that uses Tab
 * or Enter to move between its cells.
 */
public interface SpecialFocusProcessing {

	/**
	 * Tells whether the component handles the key event itself, so that the framework must not
	 * move the focus on it.
	 *
	 * @param e the key event
	 * @param aKeyOne the first key code the framework would move the focus on
	 * @param aKeyTwo the second key code the framework would move the focus on
	 * @return true when the component manages the focus for this event
	 */
	boolean isManagingFocus(KeyEvent e, int aKeyOne, int aKeyTwo);
}
