package so.provider.usr.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.usr.D_Usr;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KLabel;
import so.swing.KPasswordField;
import so.swing.KTextAreaScroll;
import so.swing.KTextField;

/**
 * A page of the user document, whose controls are named by the constants of T. The constructor
 * calls no template method: subclasses make their controls with the make methods (the decorator's
 * control when customizeFld and it supplies one, otherwise the default), then call
 * initVisualControls(). initFacets runs beforeInitFacets, then initFacet for each control type;
 * initRules runs initRulesImpl.
 */
public abstract class AbstractUserVisualPage<T extends Enum<T>> extends AbstractAdminVisualPage {

	private static final long serialVersionUID = 1L;

	/** The page is named by its title, which a form with several pages shows on its tab. */
	protected AbstractUserVisualPage(ClientUserDecorator.Form form, ClientUserDecorator.Page page) {
		super();
		setLayout(new GridBagLayout());
		// page.getTitle() is an untranslated key, and lng translates it.
		setName(D_Usr.lng(page.getTitle()));
	}

	/** The enum naming the page's controls. */
	public abstract Class<T> getPageType();

	/** Every control type of the page, in the order their facets are made. */
	public abstract Iterator<T> getVisualControlsType();

	/** The control of the type; may be null before the page is laid out. */
	public abstract JComponent getVisualComponent(T type);

	/** Binds the control of the type to its field. */
	public abstract void initFacet(T type);

	/** Lays the controls out on the page. */
	protected abstract void initVisualControls(GridBagConstraints gbc);

	/** Lays the page out afresh: it may run more than once. */
	@Override
	protected void initVisualControls() {
		// The previous controls are removed first, so running this again does not add them twice.
		// The GridBagLayout is put back if it was replaced.
		removeAll();
		if (!(getLayout() instanceof GridBagLayout))
			setLayout(new GridBagLayout());
		// A fresh GridBagConstraints on each run, so no constraint carries over from an earlier
		// layout.
		initVisualControls(new GridBagConstraints());
		initPreferredSize();
	}

	/** Keeps the page at the size of its layout. */
	protected void initPreferredSize() {
		// null drops any preferred size set earlier, so the size comes from the layout again.
		setPreferredSize(null);
	}

	@Override
	public void initFacets() {
		// Runs first, so it can prepare what the facets need.
		beforeInitFacets();
		// One facet per control type, in the order the iterator gives.
		for (Iterator<T> i = getVisualControlsType(); i.hasNext();)
			initFacet(i.next());
	}

	/** Runs before the facets are made; nothing by default. */
	protected void beforeInitFacets() {
	}

	@Override
	public void initRules() {
		initRulesImpl();
	}

	/** Registers the page's rules; none by default. */
	protected void initRulesImpl() {
	}

	//
	// ---- controls: the decorator's, or the default
	//

	private static <C> C make(boolean customizeFld, Enum<?> type, Class<C> cls, Supplier<C> dflt) {
		// The decorator is asked only when customizeFld is set. If it answers null, or there is no
		// decorator, the default from dflt is used.
		C rval = customizeFld ? ClientUserDecoratorUtil.getInstance().makeVisualControl(type, cls) : null;
		return rval != null ? rval : dflt.get();
	}

	protected KTextField makeTextField(boolean customizeFld, T type) {
		return make(customizeFld, type, KTextField.class, KTextField::new);
	}

	protected KTextAreaScroll makeTextAreaScroll(boolean customizeFld, T type) {
		return make(customizeFld, type, KTextAreaScroll.class, KTextAreaScroll::new);
	}

	protected KPasswordField makePasswordField(boolean customizeFld, T type) {
		return make(customizeFld, type, KPasswordField.class, KPasswordField::new);
	}

	/** A box without text: init gives it its text. */
	protected JCheckBox makeCheckBox(boolean customizeFld, T type) {
		return make(customizeFld, type, JCheckBox.class, JCheckBox::new);
	}

	protected KLabel makeLabel(boolean customizeFld, T type) {
		return make(customizeFld, type, KLabel.class, KLabel::new);
	}

	@SuppressWarnings("rawtypes")
	protected KComboBox makeComboBox(boolean customizeFld, T type) {
		return make(customizeFld, type, KComboBox.class, KComboBox::new);
	}

	protected KButton makeKButton(boolean customize, T type, String actionName, String text) {
		// The default is built only when the decorator supplies no button.
		return make(customize, type, KButton.class, () -> new KButton(actionName, text));
	}

	/** The default button shows the icons; a decorator's button comes as it is. */
	protected KButton makeKButton(boolean customize, T type, String actionName, String text, Icon normal,
			Icon disabled, Icon pressed, Icon rollover) {
		return make(customize, type, KButton.class, () -> {
			KButton b = new KButton(actionName, text);
			b.setIcon(normal);
			b.setDisabledIcon(disabled);
			b.setPressedIcon(pressed);
			b.setRolloverIcon(rollover);
			return b;
		});
	}
}
