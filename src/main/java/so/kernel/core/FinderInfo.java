package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.events.FinderEvent;

/**
 * One search over the stored documents of a class; its rules see each result row and may hide it.
 */
public class FinderInfo {

	private final String documentClass;
	private final List<RuleInterface> rules = new ArrayList<RuleInterface>();

	public FinderInfo(String documentClass) {
		this.documentClass = documentClass;
	}

	public String getDocumentClass() {
		return documentClass;
	}

	/** The rule receives one FinderEvent per result row. */
	public void addRule(RuleInterface rule) {
		rules.add(rule);
	}

	/** The rows no rule hid. */
	public List<DataSet> filter(List<DataSet> rows) {
		List<DataSet> shown = new ArrayList<DataSet>();
		for (DataSet row : rows) {
			// Each row gets a new event. Every rule sees it, in the order the rules were added.
			FinderEvent ev = new FinderEvent(this, row);
			for (RuleInterface r : rules)
				r.execute(ev);
			// A row is kept only if the event still counts as shown after the last rule.
			if (ev.isShown())
				shown.add(row);
		}
		return shown;
	}
}
