package so.kernel.core;

import java.util.Collections;
import java.util.List;

/**
 * A named value of a dataset.
 */
public class DataField extends Data implements MessageDestination {

	private static final long serialVersionUID = 1L;

	private AttachedFinderInfo attachedFinder;

	public DataField(String name) {
		super(name);
	}

	public DataField(String name, Object content) {
		super(name);
		// Content and original start equal, so a new field is unmodified. No event fires.
		this.content = content;
		this.originalContent = content;
	}

	public String getContentString() {
		return content == null ? null : content.toString();
	}

	public String getString(String defaultIfNull) {
		return content == null ? defaultIfNull : content.toString();
	}

	/** Booleans as they are; a number is true when not zero; "true" is true. */
	public boolean getBoolean() {
		// Examples: 2 is true; 0.5 is false, since intValue truncates it to 0; "TRUE" is true;
		// "yes" and null are false.
		if (content instanceof Boolean)
			return (Boolean) content;
		if (content instanceof Number)
			return ((Number) content).intValue() != 0;
		return content != null && Boolean.parseBoolean(content.toString());
	}

	public int getInt() {
		return getInt(0);
	}

	/** The content as an int, the default when it is empty or no number. */
	public int getInt(int dflt) {
		if (content instanceof Number)
			return ((Number) content).intValue();
		if (content instanceof Boolean)
			return (Boolean) content ? 1 : 0;
		try {
			// Surrounding spaces are ignored: " 12 " gives 12. "12.5" and "" give the default.
			return content == null ? dflt : Integer.parseInt(content.toString().trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public Integer getContentInteger() {
		// Null stays null, but content that is no number gives 0, not null.
		return content == null ? null : Integer.valueOf(getInt(0));
	}

	public void setInteger(int value) {
		tryToSetContent(Integer.valueOf(value));
	}

	/** The finder attached to this field, or null. */
	public AttachedFinderInfo getAttachedFinder() {
		return attachedFinder;
	}

	public void setAttachedFinder(AttachedFinderInfo finder) {
		this.attachedFinder = finder;
	}

	@Override
	public MessageDestination attach(DataField other) {
		// Each attach called on a field starts a new chain, with this field first.
		return new MessageChain(this).attach(other);
	}

	@Override
	public List<Data> getDestinations() {
		return Collections.singletonList(this);
	}
}
