package so.swing.i18n.format;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A date format that forwards to a wrapped {@link DateFormat}, by default a
 * {@link SimpleDateFormat} of a pattern.
 */
public class DateFormatProxy extends DateFormat {

	private final DateFormat format;

	public DateFormatProxy(String pattern) {
		this(new SimpleDateFormat(pattern));
	}

	public DateFormatProxy(String pattern, Locale locale) {
		this(new SimpleDateFormat(pattern, locale));
	}

	public DateFormatProxy(DateFormat format) {
		this.format = format;
		// shared with the wrapped format, so time zone and leniency settings reach it
		calendar = format.getCalendar();
		// DateFormat's own setters such as setTimeZone and setLenient act on these fields, so they
		// must be the wrapped format's.
		numberFormat = format.getNumberFormat();
	}

	public DateFormat getFormat() {
		return format;
	}

	/**
	 * The date as text in the wrapped format's locale; an empty text for null.
	 */
	public String formatI18N(Date date) {
		// Null gives an empty text and is never passed to the wrapped format.
		return date == null ? "" : format(date);
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
		return format.format(date, toAppendTo, fieldPosition);
	}

	@Override
	public Date parse(String source, ParsePosition pos) {
		return format.parse(source, pos);
	}

	@Override
	public Object clone() {
		// The clone wraps a clone of the format and so shares no Calendar with this proxy.
		return new DateFormatProxy((DateFormat) format.clone());
	}
}
