/*
 * Keeps the customer account's parent id in step with the parent code: verifying TMP/PAR/COD looks
 * the code up and writes the id into IDE/PAR, and each commit first fires that verification.
 */
package so.provider.cac.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.DataChangedEvent;
import so.provider.cac.CacInfo;
import so.provider.cac.D_Cac;
import so.util.StringUtil;

public class DC_Cac extends ClientDocument {

	protected void initRules(D_Cac doc) {
		final DataField code = doc.ds("TMP").ds("PAR").de("COD");
		code.addRule(new ParentIdRule(doc.ds("IDE").de("PAR")), KernelEventConstants.DATA_VERIFY);
		// The parent checks also hold for a parent the user never touched.
		doc.addRule(e -> code.fire(new DataChangedEvent(code, KernelEventConstants.DATA_VERIFY)),
				KernelEventConstants.BEFORE_COMMIT);
	}

	/** Keeps IDE/PAR, the parent's id, in step with the parent code: 0 for none. */
	private static class ParentIdRule extends Rule {
		private final DataField par;

		ParentIdRule(DataField par) {
			this.par = par;
		}

		@Override
		protected void apply(KernelEvent event) {
			String code = event.getDataField().getContentString();
			// An empty code means no parent and makes no server lookup.
			CacInfo info = StringUtil.isEmptyString(code) ? null : CacInfo.getInstance(code);
			// A code the server does not know is flagged as an error on the code field attached to
			// IDE/PAR; PAR is still set to 0 below.
			if (info == null && !StringUtil.isEmptyString(code))
				setError(event.getDataField().attach(par), D_Cac.lng("Unknown customer account."));
			// A code whose stored account has id 42 sets PAR to 42; an empty or unknown code sets
			// 0.
			par.tryToSetContent(info == null ? Integer.valueOf(0) : Integer.valueOf(info.getId().intValue()));
		}
	}
}
