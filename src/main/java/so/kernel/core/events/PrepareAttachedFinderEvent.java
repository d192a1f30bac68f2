package so.kernel.core.events;

import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.Document;
import so.kernel.core.FinderInfo;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/**
 * Fired on a field's attached finder before its search, with the search about to run.
 */
public class PrepareAttachedFinderEvent extends KernelEvent {

	private final Document document;
	private final FinderInfo finderInfo;

	/**
	 * The source is the attached finder; finderInfo is the search about to run, so listeners see
	 * it before it runs.
	 */
	public PrepareAttachedFinderEvent(AttachedFinderInfo source, Document document, FinderInfo finderInfo) {
		super(source, KernelEventConstants.PREPARE_ATTACHED_FINDER);
		this.document = document;
		this.finderInfo = finderInfo;
	}

	/** The document of the field the finder is attached to. */
	public Document getDocument() {
		return document;
	}

	public FinderInfo getFinderInfo() {
		return finderInfo;
	}
}
