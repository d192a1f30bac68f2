package so.provider.usr.client;

import so.kernel.client.ClientDocument;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.SubDataSet;
import so.provider.cac.CacInfo;
import so.provider.usr.D_Usr;
import so.util.StringUtil;

public class DC_Usr extends ClientDocument {

	/**
	 * The account code must name an account. When the user changes it, the holder and the
	 * business units of the previous account go; the units offered are then those of the new one.
	 * Once committed, the new password and its confirmation are emptied.
	 */
	protected void initRules(D_Usr doc) {
		final DataSet cac = doc.ds("IDE").ds("CAC");
		// An empty code passes. Only a non-empty code that names no account is refused.
		cac.de("COD").addRule(new KnownAccountRule(), KernelEventConstants.DATA_VERIFY);
		final SubDataSet bus = (SubDataSet) doc.ds("EMP").ds("BUS");
		// The holder and the units belong to the previous account, so each change of the code
		// clears them.
		cac.de("COD").addRule(e -> {
			cac.de("NAM").tryToSetContent(null);
			bus.clear();
		}, KernelEventConstants.VALUE_CHANGED);
		// the server keeps only the new password's hash: a later commit must not send it again
		final DataSet ath = doc.ds("ATH");
		doc.addRule(e -> {
			ath.de("PSW").tryToSetContent(null);
			ath.de("PSC").tryToSetContent(null);
		}, KernelEventConstants.OPERATION_DONE);
	}

	private static class KnownAccountRule extends Rule {
		@Override
		protected void apply(KernelEvent event) {
			DataField code = event.getDataField();
			// CacInfo is asked only about a non-empty code.
			if (!StringUtil.isEmptyString(code.getContentString()) && CacInfo.getInstance(code.getContentString()) == null)
				setError(code, D_Usr.lng("Unknown customer account."));
		}
	}
}
