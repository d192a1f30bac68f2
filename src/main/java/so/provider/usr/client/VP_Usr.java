/*
 * Builds the page that shows and edits a user account's properties. The constructor creates each
 * control, using a decorator-made control where field customization is on and the decorator
 * supplies one, and a default control otherwise. It then lays the controls out on one grid under
 * two title stripes: identification with a photo, then personal data. initFacet binds each
 * control, selected by its UsrPage constant, to a field of the document's IDE, DAT or BIO data
 * set, with an input limit or format for most of them. For a transaction running a restricted
 * operation, initRulesImpl also chains rules onto the account-code finder so that it hides codes
 * outside the current user's subtree.
 */
package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import so.kernel.client.FormatDictionary;
import so.kernel.client.KVisualDocument;
import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.Transaction;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.HighlightDocumentFilter;
import so.kernel.core.client.facets.LimitedDocument;
import so.kernel.core.client.facets.VisualFacetJLableImg;
import so.kernel.core.events.FinderEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.format.TextPatternFormatter;
import so.provider.usr.D_Usr;
import so.provider.usr.UsrInfo;
import so.swing.KComboBox;
import so.swing.KLabel;
import so.swing.KTextAreaScroll;
import so.swing.KTextField;

/**
*	Visual page displaying properties of document D_Usr (user account).<br>
*/
public class VP_Usr extends AbstractUserVisualPage<ClientUserDecorator.UsrPage> {
	private static final long serialVersionUID = -6668408382654729908L;

	private final transient KTextField fldUser, fldAccount, fldHolder,
		fldName;
	private final transient KTextAreaScroll ftxAdd;
	private final transient KTextField fldZip, fldCity;
	private final transient KComboBox fcxCtyNam;
	private final transient KTextField fldTel, fldGsm, fldFax, fldEmail;
	private final transient KLabel photoUsr;

	/**
	*	Create the page and its visual controls.
	*/
	public VP_Usr() {
		super(ClientUserDecorator.Form.USR, ClientUserDecorator.Page.USR);
		// Field-level customization is checked only when the form and page themselves are
		// customized, so bCustomizeFld is false whenever bCustomize is false.
		final boolean bCustomize = ClientUserDecoratorUtil.getInstance()
				.customize(ClientUserDecorator.Form.USR, ClientUserDecorator.Page.USR);
		final boolean bCustomizeFld = bCustomize
				&& ClientUserDecoratorUtil.getInstance().customizeFieldInstance(ClientUserDecorator.Form.USR,
						ClientUserDecorator.Page.USR);

		// All controls are final and must exist before initVisualControls places them, which is
		// why they are created here first. fldUser is created before the country combo, which
		// reads its height.
		fldUser = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_USER);
		fldAccount = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_ACCOUNT);
		fldHolder = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_HOLDER);
		fldName = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_NAME);
		ftxAdd = makeTextAreaScroll(bCustomizeFld, ClientUserDecorator.UsrPage.FTX_ADD);
		fldZip = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_ZIP);
		fldCity = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_CITY);
		fcxCtyNam = makeCtyComboBox(bCustomizeFld);
		fldTel = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_TEL);
		fldGsm = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_GSM);
		fldFax = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_FAX);
		fldEmail = makeTextField(bCustomizeFld, ClientUserDecorator.UsrPage.FLD_EMAIL);
		photoUsr = makePhotoLabel(bCustomizeFld);

		initVisualControls();
	}

	/**
	 * The decorator may return null for this control, in which case the default CtyComboBox is
	 * used. The same holds when customization is off.
	 */
	private KComboBox makeCtyComboBox(final boolean customizeFld) {
		KComboBox rval = null;
		if (customizeFld) {
			rval = ClientUserDecoratorUtil.getInstance()
					.makeVisualControl(ClientUserDecorator.UsrPage.FCX_CTY_NAM, KComboBox.class);
		}
		if (rval == null) {
			rval = new CtyComboBox();
		}
		return rval;
	}

	/**
	 * Same fallback as the country combo: a plain KLabel is used when the decorator is not asked
	 * or returns null.
	 */
	private KLabel makePhotoLabel(final boolean customizeFld) {
		KLabel rval = null;
		if (customizeFld) {
			rval = ClientUserDecoratorUtil.getInstance()
					.makeVisualControl(ClientUserDecorator.UsrPage.PHOTO_USR, KLabel.class);
		}
		if (rval == null) {
			rval = new KLabel();
		}
		return rval;
	}
	@Override
	public Class<ClientUserDecorator.UsrPage> getPageType() {
		return ClientUserDecorator.UsrPage.class;
	}

	@Override
	public Iterator<ClientUserDecorator.UsrPage> getVisualControlsType() {
		// Lists every UsrPage constant in declaration order. Each constant must have a case in
		// getVisualComponent and in initFacet, or those methods throw
		// UnsupportedOperationException.
		return Arrays.asList(ClientUserDecorator.UsrPage.values()).iterator();
	}

	@Override
	public JComponent getVisualComponent(final ClientUserDecorator.UsrPage type) {
		// Maps each UsrPage constant to the control created for it in the constructor. A
		// customized control is returned in place of the default one.
		switch (type) {
		case FLD_USER:
			return fldUser;
		case FLD_ACCOUNT:
			return fldAccount;
		case FLD_HOLDER:
			return fldHolder;
		case FLD_NAME:
			return fldName;
		case FTX_ADD:
			return ftxAdd;
		case FLD_ZIP:
			return fldZip;
		case FLD_CITY:
			return fldCity;
		case FCX_CTY_NAM:
			return fcxCtyNam;
		case FLD_TEL:
			return fldTel;
		case FLD_GSM:
			return fldGsm;
		case FLD_FAX:
			return fldFax;
		case FLD_EMAIL:
			return fldEmail;
		case PHOTO_USR:
			return photoUsr;
		default:
			throw new UnsupportedOperationException("Unsupported type. " + type);
		}
	}

	/**
	 * Placing the page at BEFORE_LINE_BEGINS keeps it at its preferred width on the leading edge,
	 * which is left for left-to-right and right for right-to-left, instead of letting it stretch
	 * across the wrapper.
	 */
	public JComponent createScrollPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(this, BorderLayout.BEFORE_LINE_BEGINS);
		return panel;
	}

	/**
	*	Initialize visual controls.
	*/
	@Override
	protected void initVisualControls(final GridBagConstraints gbc) {
		set(gbc, 0, 0, 6, 1, 1.0d, 0.0d, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 0, 9, 0));
		add(createTitleStripe(D_Usr.lng("User identification"), new Insets(3, 0, 3, 0)), gbc);

		set(gbc, 6, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(4, 0, 9, 0));
		// A fixed 10-pixel strut separates the title stripe from the photo cell.
		add(Box.createHorizontalStrut(10), gbc);

		photoUsr.setPreferredSize(new Dimension(110, 110));//wymiary okna w ktorym umieszczone beda zdjecia
		// Pinning the minimum, preferred and maximum sizes to the same 110 by 110 keeps the photo
		// cell from resizing to fit whatever image the label shows.
		photoUsr.setMaximumSize(new Dimension(110, 110));
		photoUsr.setMinimumSize(new Dimension(110, 110));
		photoUsr.setBorder(raisedBevelBorder);
		set(gbc, 7, 0, 3, 3, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(4, 0, 0, 0));
		add(photoUsr, gbc);

		set(gbc, 10, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(4, 0, 9, 0));
		// A 6-pixel strut keeps a gap after the photo on the trailing side.
		add(Box.createHorizontalStrut(6), gbc);

		set(gbc, 0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
		add(createLabel(D_Usr.lng("User login")), gbc);
		init(fldUser, D_Usr.lng("User login"));
		fldUser.setColumns(15);
		set(gbc, 1, 1, 3, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(9, 0, 6, 0));
		add(fldUser, gbc);

		set(gbc, 0, 2, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("Account reference")), gbc);
		init(fldAccount, D_Usr.lng("Account reference"));
		fldAccount.setColumns(15);
		set(gbc, 1, 2, 3, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fldAccount, gbc);

		set(gbc, 0, 3, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 9, 10));
		add(createLabel(D_Usr.lng("Account holder")), gbc);
		init(fldHolder, D_Usr.lng("Account holder"));
		// The holder field is wider than login and account (35 columns against 15) and has
		// horizontal weight 1.0, so it takes extra width when the page grows.
		fldHolder.setColumns(35);
		set(gbc, 1, 3, 8, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 9, 0));
		add(fldHolder, gbc);

		set(gbc, 0, 4, 10, 1, 1.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(9, 0, 9, 0));
		add(createTitleStripe(D_Usr.lng("Personal data"), new Insets(3, 0, 3, 0)), gbc);

		set(gbc, 0, 5, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(9, 10, 6, 10));
		add(createLabel(D_Usr.lng("Name")), gbc);
		init(fldName, D_Usr.lng("User name"));
		fldName.setColumns(35);
		set(gbc, 1, 5, 8, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(9, 0, 6, 0));
		add(fldName, gbc);

		set(gbc, 0, 6, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("Address")), gbc);
		init(ftxAdd, D_Usr.lng("User address"));
		ftxAdd.setColumns(35);
		// Of all the cells added here, only the address area has vertical weight (1.0) and fill
		// BOTH, so any extra page height goes to it. Its 4 rows set its preferred height.
		ftxAdd.setRows(4);
		set(gbc, 1, 6, 8, 3, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(6, 0, 6, 0));
		add(ftxAdd, gbc);

		set(gbc, 0, 9, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("ZIP code")), gbc);
		init(fldZip, D_Usr.lng("User ZIP code"));
		// The ZIP field is kept narrow at 4 columns. The 30-pixel strut added next separates it
		// from the City label in the same row.
		fldZip.setColumns(4);
		set(gbc, 1, 9, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fldZip, gbc);
		set(gbc, 2, 9, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(Box.createHorizontalStrut(30), gbc);
		set(gbc, 3, 9, 2, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6));
		add(createLabel(D_Usr.lng("City")), gbc);
		init(fldCity, D_Usr.lng("User city"));
		fldCity.setColumns(10);
		set(gbc, 5, 9, 5, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fldCity, gbc);

		set(gbc, 0, 10, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("Country")), gbc);
		init(fcxCtyNam, D_Usr.lng("User country name"));
		set(gbc, 1, 10, 7, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fcxCtyNam, gbc);

		set(gbc, 0, 11, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("Phone#")), gbc);
		init(fldTel, D_Usr.lng("User telephone number"));
		set(gbc, 1, 11, 4, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fldTel, gbc);
		set(gbc, 7, 11, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 0, 6, 0));
		// These 24- and 48-pixel struts give width to the cells to the right of the phone field,
		// so that space is kept even though the phone row places no field there.
		add(Box.createHorizontalStrut(24), gbc);
		set(gbc, 8, 11, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(6, 0, 6, 0));
		add(Box.createHorizontalStrut(48), gbc);

		set(gbc, 0, 12, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("Cell phone#")), gbc);
		init(fldGsm, D_Usr.lng("User portable telephone number"));
		set(gbc, 1, 12, 4, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fldGsm, gbc);

		set(gbc, 0, 13, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 6, 10));
		add(createLabel(D_Usr.lng("Fax")), gbc);
		init(fldFax, D_Usr.lng("User fax number"));
		set(gbc, 1, 13, 4, 1, 0.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 6, 0));
		add(fldFax, gbc);

		set(gbc, 0, 14, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 10, 10, 10));
		add(createLabel(D_Usr.lng("E-mail")), gbc);
		init(fldEmail, D_Usr.lng("User Internet address"));
		set(gbc, 1, 14, 8, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(6, 0, 10, 0));
		add(fldEmail, gbc);
	}

	/**
	*	Eksponuj na formatki ewentualne mozliwosci edycji (lub wyszukiwania) oraz filtry edytowanych pol.
	*/
	@Override
	public void initFacet(final ClientUserDecorator.UsrPage type) {
		// Called once per UsrPage constant. Each case binds one control to one data field, and
		// most cases also pass an input document that limits or formats what can be typed.
		DataSet cac;
		DataSet dat;
		switch (type) {
		case FLD_USER:
			// The login field goes through UsernameDocumentFilter, built on the shared UserAccount
			// text pattern. The filter's document is handed to addFacet, so typed and pasted text
			// passes through the filter before it reaches IDE.NAM.
			final DataSet ide = ds("IDE");
			final DataField dfNam = ide.de("NAM");

			final TextPatternFormatter formatterNam = FormatDictionary
					.getInstance().getTextFormat("so.admin.UserAccount");

			final UsernameDocumentFilter filterNam = new UsernameDocumentFilter(fldUser, formatterNam,
					dfNam);

			addFacet(fldUser, dfNam, filterNam.getDocument());
			break;
		case FLD_ACCOUNT:
			cac = ds("IDE").ds("CAC");
			addFacet(fldAccount, cac.de("COD"), KVisualDocument.fmt_UN17());
			break;
		case FLD_HOLDER:
			cac = ds("IDE").ds("CAC");
			// addFacet's result is cast so the facet can be switched off. The account holder name
			// is shown but never editable: both the permanent flag and the current enabled state
			// are cleared.
			final AbstractVisualFacet<?> facet = (AbstractVisualFacet<?>)addFacet(fldHolder,
					cac.de("NAM"), KVisualDocument.fmt_AN35());
			facet.setAlwaysDisabled(true);
			facet.setEnabled(false);
			break;
		case FLD_NAME:
			dat = ds("DAT");
			addFacet(fldName, dat.de("FUL"), new LimitedDocument(80, 11));
			break;
		case FTX_ADD:
			dat = ds("DAT");
			addFacet(ftxAdd, dat.de("ADD"));
			break;
		case FLD_ZIP:
			dat = ds("DAT");
			addFacet(fldZip, dat.de("ZIP"), KVisualDocument.fmt_UN17());
			break;
		case FLD_CITY:
			dat = ds("DAT");
			addFacet(fldCity, dat.de("CIT"), new LimitedDocument(50, 1));
			break;
		case FCX_CTY_NAM:
			dat = ds("DAT");
			final DataSet cty = dat.ds("CTY");
			final D_Usr doc = (D_Usr)getDocument();
			// The country combo is bound to DAT.CTY.NAM and filled through the document's CTY_TAB
			// reference using the CTY_LOOKUP lookup.
			addFacet(fcxCtyNam, cty.de("NAM"), doc.ref("CTY_TAB"), VD_Usr.CTY_LOOKUP);
			break;
		case FLD_TEL:
			dat = ds("DAT");
			addFacet(fldTel, dat.de("TEL"), new LimitedDocument(32, 3));
			break;
		case FLD_GSM:
			dat = ds("DAT");
			addFacet(fldGsm, dat.de("GSM"), new LimitedDocument(32, 3));
			break;
		case FLD_FAX:
			dat = ds("DAT");
			addFacet(fldFax, dat.de("FAX"), new LimitedDocument(32, 3));
			break;
		case FLD_EMAIL:
			dat = ds("DAT");
			addFacet(fldEmail, dat.de("EML"), new LimitedDocument(50, 4));
			break;
		case PHOTO_USR:
			final DataSet bio = ds("BIO");
			// The photo is bound by building a VisualFacetJLableImg on BIO.PHT and the label
			// directly, instead of through addFacet.
			new VisualFacetJLableImg(bio.de("PHT"), photoUsr);
			break;
		default:
			throw new UnsupportedOperationException("Unsupported type. " + type);
		}
	}

	/**
	*	Zarejestruj regu³y organizuj±ce pracê interfejsu u¿ytkownika.
	*/
	@Override
	protected void initRulesImpl() {
		// Adds no rule when there is no transaction. It adds the finder rule only when VP_Fct
		// judges the transaction's binder and started operation to be restricted.
		final D_Usr doc = (D_Usr)getDocument();

		final Transaction transaction = doc.getTransaction();
		if (transaction != null) {
			if (VP_Fct.isRestrictedOp(transaction.getBinderName(), doc.getStartedOperation())) {
				final DataField df = doc.ds("IDE").ds("CAC").de("COD");
				final AttachedFinderInfo afi = df.getAttachedFinder();
				// The rule runs when the account-code finder is prepared.
				afi.addRule(new InitAttachedFinderRule(), KernelEventConstants.PREPARE_ATTACHED_FINDER);
			}
		}
	}

	protected boolean isBackgroundPaneUsed() {
		return true;
	}

	/**
	 * Runs on each preparation of the account-code finder and adds a new RestrictCacFinderRule to
	 * the finder info it is given. Events of any other type are ignored.
	 */
	private static class InitAttachedFinderRule implements RuleInterface {
		public void execute(final KernelEvent e) {
			if (e instanceof PrepareAttachedFinderEvent) {
				final PrepareAttachedFinderEvent pafe = (PrepareAttachedFinderEvent)e;
				pafe.getFinderInfo().addRule(new RestrictCacFinderRule());
			}
		}
	}

	/**
	 * Filters the account-code finder's results one at a time. Each row's IDE.COD string is looked
	 * up in the current user's set of subtree codes, and a row whose code is not in it is hidden.
	 * For example, with the set {"A1", "A2"}, a row with code "B7" gets show(false), while "A2" is
	 * left alone.
	 */
	private static class RestrictCacFinderRule implements RuleInterface {

		public void execute(final KernelEvent e) {
			if (e instanceof FinderEvent) {
				final FinderEvent fe = (FinderEvent)e;
				final DataSet doc = fe.getDocument();
				final DataField df = doc.ds("IDE").de("COD");
				final String code = df.getContentString();
				// The code set is fetched again from UsrInfo for every finder event instead of
				// being kept by the rule.
				final Set<String> cacCodes = getSubTreeCacs();
				if (!cacCodes.contains(code)) {
					fe.show(false);
				}
			}
		}

		private Set<String> getSubTreeCacs() {
			return UsrInfo.getInstance().getTreeCacsCode();
		}
	}

	/**
	 * Keeps '@' out of user logins. isRestricted flags the character as it is typed, and restrict
	 * strips it from whole strings such as pasted text.
	 */
	static class UsernameDocumentFilter extends HighlightDocumentFilter {

		public UsernameDocumentFilter(final JTextComponent component,
				final TextPatternFormatter pattern, final DataField data) {
			super(component, pattern, data);
		}

		protected boolean isRestricted(final char c) {
			return (c == '@');
		}

		protected String restrict(final String text) {
			String rval = text;
			// Text with no '@' is returned as the same string without copying.
			if (text.contains("@")) {
				final StringBuilder sb = new StringBuilder(text);
				for (int i = 0; i < sb.length(); i++) {
					// Stepping i back after a deletion makes the loop check the character that
					// moved into slot i. Without it, for "a@@b", the second '@' would be skipped.
					// With it, "a@b@@c" comes out as "abc".
					if (sb.charAt(i) == '@') {
						sb.delete(i, i + 1);
						i--;// przesuñ pozycjê po usuniêciu literki
					}
				}
				rval = sb.toString();
			}
			return rval;
		}
	}

	/**
	 * Takes its width from the normal combo layout and its height from the login field, so the
	 * country row lines up with the text-field rows. It reads fldUser only at layout time, after
	 * the constructor has assigned it.
	 */
	private class CtyComboBox extends KComboBox {
		public CtyComboBox() {
			super();
		}

		@Override
		public Dimension getPreferredSize() {
			final Dimension prefSize = super.getPreferredSize();
			final Dimension userPrefSize = fldUser.getPreferredSize();
			return new Dimension(prefSize.width, userPrefSize.height);
		}
	}

}
