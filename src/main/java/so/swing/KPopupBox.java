/*
 * Keeps one Calendar set to the first day of the month the popup shows. showPopup seeds it from
 * the field's date or today, the arrow buttons step it, and fillMonth rebuilds the weekday header,
 * the leading blanks and the day buttons from it each time. A picked day is set on a copy, so the
 * shown month stays on day one. The button sits in the field's right inset, which getInsets widens
 * and doLayout fills.
 */
package so.swing;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import so.swing.i18n.format.DateFormatProxy;

/**
 * A date field: a text field with a small button at its right that opens a month calendar.
 * Picking a day writes the date into the field with the box's date format and fires the field's
 * action.
 */
public class KPopupBox extends KTextField {

	private final JButton button = new JButton("...");
	private final JPopupMenu popup = new JPopupMenu();
	private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);
	private final JPanel dayGrid = new JPanel(new GridLayout(0, 7));
	/** The first day of the month shown in the popup. */
	private final Calendar month = Calendar.getInstance();
	private DateFormatProxy dateFormat = new DateFormatProxy("dd-MM-yyyy");

	public KPopupBox() {
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setFocusable(false);
		button.setCursor(Cursor.getDefaultCursor());
		button.addActionListener(e -> showPopup());
		add(button);

		JPanel head = new JPanel(new BorderLayout());
		head.add(monthButton("<", -1), BorderLayout.WEST);
		head.add(monthLabel, BorderLayout.CENTER);
		head.add(monthButton(">", 1), BorderLayout.EAST);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(head, BorderLayout.NORTH);
		panel.add(dayGrid, BorderLayout.CENTER);
		popup.add(panel);
	}

	public DateFormatProxy getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormatProxy dateFormat) {
		this.dateFormat = dateFormat;
	}

	/** The date in the field, or null when the text is empty or not a date. */
	public Date getDate() {
		try {
			return getText().trim().isEmpty() ? null : dateFormat.parse(getText().trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public void setDate(Date date) {
		setText(dateFormat.formatI18N(date));
	}

	/** Leaves room at the right for the button. */
	@Override
	public Insets getInsets() {
		Insets i = super.getInsets();
		// The JTextField constructor can call this before the button field is assigned, so null
		// means no room is added yet.
		return button == null ? i : new Insets(i.top, i.left, i.bottom, i.right + button.getPreferredSize().width);
	}

	@Override
	public Insets getInsets(Insets insets) {
		Insets i = super.getInsets(insets);
		if (button == null) {
			return i;
		}
		Insets r = insets != null ? insets : new Insets(0, 0, 0, 0);
		r.set(i.top, i.left, i.bottom, i.right + button.getPreferredSize().width);
		return r;
	}

	@Override
	public void doLayout() {
		super.doLayout();
		// super.getInsets is the inset without the button's width, so the button ends at the inner
		// right edge and fills the inner height, never below zero.
		Insets i = super.getInsets();
		int w = button.getPreferredSize().width;
		button.setBounds(getWidth() - i.right - w, i.top, w, Math.max(0, getHeight() - i.top - i.bottom));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateButton();
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		updateButton();
	}

	private void updateButton() {
		// Also reached from the superclass constructor, before the button exists.
		if (button != null) {
			// The button works only when the field is both enabled and editable, the same test
			// showPopup makes.
			button.setEnabled(isEnabled() && isEditable());
		}
	}

	private JButton monthButton(String text, int step) {
		JButton b = new JButton(text);
		b.setMargin(new Insets(0, 4, 0, 4));
		b.setFocusable(false);
		b.addActionListener(e -> {
			// Calendar.add carries into the year, so stepping back from January shows December of
			// the year before.
			month.add(Calendar.MONTH, step);
			fillMonth();
		});
		return b;
	}

	private void showPopup() {
		if (!isEnabled() || !isEditable()) {
			return;
		}
		Date date = getDate();
		month.setTime(date != null ? date : new Date());
		// fillMonth reads the weekday of this day to count the blank cells before day one.
		month.set(Calendar.DAY_OF_MONTH, 1);
		fillMonth();
		popup.show(this, 0, getHeight());
	}

	private void fillMonth() {
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
		dayGrid.removeAll();
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int first = month.getFirstDayOfWeek();
		for (int d = 0; d < 7; d++) {
			// Weekday constants run from 1 for Sunday to 7; with Monday first (first = 2), d = 6
			// gives (1 + 6) % 7 + 1 = 1, so Sunday comes last.
			dayGrid.add(new JLabel(names[(first - 1 + d) % 7 + 1], SwingConstants.CENTER));
		}
		// A month starting on a Wednesday (4) with Monday first (2) gives (4 - 2 + 7) % 7 = 2
		// blank cells.
		int blanks = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
		for (int d = 0; d < blanks; d++) {
			dayGrid.add(new JLabel());
		}
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			final int day = d;
			JButton b = new JButton(Integer.toString(d));
			b.setMargin(new Insets(1, 1, 1, 1));
			b.setFocusable(false);
			b.addActionListener(e -> pick(day));
			dayGrid.add(b);
		}
		popup.pack();
		dayGrid.revalidate();
		dayGrid.repaint();
	}

	private void pick(int day) {
		// Setting the day on a clone keeps month on day one for the arrows and the next popup.
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		popup.setVisible(false);
		setDate(c.getTime());
		// Fires the field's action listeners once the text holds the new date.
		postActionEvent();
	}
}
