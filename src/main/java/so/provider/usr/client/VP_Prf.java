/*
 * Builds and runs the user preferences admin page: combo boxes for look and feel, language and
 * numerical type, check boxes for desktop and mail behaviour, and a check box plus day, hour and
 * minute spinners for the HistorizeTable cache idle timeout. initVisualControls lays out the
 * widgets, initFacets binds each one to a data element, and initTempFields first seeds temporary
 * fields from DesktopProperties. initRules then registers four rules: one fills the language code
 * before commit, two act when an operation is done (saving the desktop properties, then applying
 * language, theme and numerical type), and one enables the spinners from the check box. The idle
 * timeout is stored in milliseconds, split into days, hours and minutes for editing, and joined
 * again on save.
 */
package so.provider.usr.client;

import so.kernel.core.KernelEventConstants;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.kernel.client.DesktopMain;
import so.kernel.client.DesktopProperties;
import so.kernel.client.LAFManager;
import so.kernel.client.Resources;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.LAFItem;
import so.kernel.core.Rule;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.VisualFacetJCheckbox;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.nshaper.NumericalShapeHandler;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.usr.D_Usr;
import so.swing.KComboBox;
import so.swing.LocaleItem;
import so.swing.LocaleUtil;
import so.util.nshaper.NumericalManager;

public class VP_Prf extends AbstractAdminVisualPage
{
    private final transient KComboBox fcxTheme = new KComboBox();
    private final transient KComboBox fcxLanguage = new KComboBox();
    private final transient KComboBox fcxNumericalType = new KComboBox();
	private final transient JCheckBox showTooltips = new JCheckBox();
	private final transient JCheckBox warnOnMail = new JCheckBox();
	private final transient JCheckBox warnOnMailLogin = new JCheckBox();
	private final transient JCheckBox smartMousePointer = new JCheckBox();
	private final transient JCheckBox maximizeDesktop = new JCheckBox();
	private final transient JCheckBox messageWindowTop = new JCheckBox();

	/**
	 * Bound to the temporary field THCU; when checked, the timeout is in use and the three
	 * spinners below are enabled; when unchecked, a timeout of 0 is saved.
	 */
	private final transient JCheckBox unlimitedHTCache = new JCheckBox();
	/**
	 * Day, hour and minute parts of the idle timeout, bound to THCD, THCH and THCM; their models
	 * are set in initVisualControls with ranges 0..730, 0..23 and 0..59.
	 */
	private final transient JSpinner jsDays = new JSpinner();
	private final transient JSpinner jsHours = new JSpinner();
	private final transient JSpinner jsMinutes = new JSpinner();

    /** Konstruktor */
    public VP_Prf()
    {
        super();
        // Only the layout is built here; the controls get their data bindings later in initFacets.
        initVisualControls();
    }

    /** Inicializuje komponenty */
	protected void initVisualControls()
	{
        GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every add, so each add takes whatever anchor, fill,
		// insets and width were last set; reordering the setter calls changes the layout.
		GridBagConstraints gbc = new GridBagConstraints();
        setLayout(layout);

		// User interface
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// With gridwidth REMAINDER, each title stripe and section fills a whole row of the page.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(4, 0, 8, 0);
		add(createTitleStripe(D_Usr.lng("User interface"), new Insets(3, 0,3, 0)), gbc);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);
		panel.setBorder(BorderFactory.createTitledBorder(D_Usr.lng("Settings")));

		// RELATIVE followed by REMAINDER puts the two labels side by side in the settings panel,
		// theme on the left and language on the right.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(10, 10, 0, 10);
		panel.add(createLabel(D_Usr.lng("Look & feel, theme")), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(createLabel(D_Usr.lng("Language")), gbc);

		init(fcxTheme, D_Usr.lng("Look & feel, theme"));
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0, 10, 5, 10);
		panel.add(fcxTheme, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		init(fcxLanguage, D_Usr.lng("Language"));
		panel.add(fcxLanguage, gbc);

		gbc.gridwidth = GridBagConstraints.RELATIVE;
		// The glue spans two rows in the left column, so the numerical type label and combo stack
		// under the language combo in the right column.
		gbc.gridheight = 2;
		gbc.insets = new Insets(5, 10, 30, 10);
		panel.add(Box.createGlue(), gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 10, 0, 10);
		panel.add(createLabel(D_Usr.lng("Numerical type")), gbc);

		gbc.insets = new Insets(0, 10, 30, 10);
		init(fcxNumericalType, D_Usr.lng("Numerical type"));
		panel.add(fcxNumericalType, gbc);
		gbc.insets = new Insets(8, 10, 10, 10);
		// Added while gridwidth is still REMAINDER, so the settings panel takes its own full row
		// beneath the first stripe.
		add(panel, gbc);
		
		// Desktop rules
		gbc.insets = new Insets(10,0,9,0);
		add(createTitleStripe(D_Usr.lng("Desktop rules"), new Insets(3, 0, 3, 0)), gbc);
		gbc.anchor = GridBagConstraints.LINE_START;
		// Fill NONE with LINE_START keeps each check box at its preferred size and aligned to the
		// left.
		gbc.fill = GridBagConstraints.NONE;
		init(showTooltips, D_Usr.lng("Show tooltips"));
        gbc.insets = new Insets(9, 30, 5, 30);
		add(showTooltips, gbc);
		
		init(smartMousePointer, D_Usr.lng("Enable smart mouse pointer"));
		gbc.insets = new Insets(5, 30, 5, 30);
		add(smartMousePointer, gbc);
		
		init(maximizeDesktop, D_Usr.lng("Maximize desktop on login"));
		add(maximizeDesktop, gbc);
		
		init(messageWindowTop, D_Usr.lng("Document error window on top"));
		add(messageWindowTop, gbc);
		
		// E-Mail rules
		gbc.anchor = GridBagConstraints.CENTER;
		// Title stripes need CENTER and HORIZONTAL back, since the check boxes above changed both.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(15,0,5,0);
		add(createTitleStripe(D_Usr.lng("E-mail rules"), new Insets(3, 0, 3, 0)), gbc);
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5,30,5,30);
		init(warnOnMail, D_Usr.lng("Warn on new mail while working"));
		add(warnOnMail, gbc);
		init(warnOnMailLogin, D_Usr.lng("Warn on new mail after login"));
		gbc.insets = new Insets(5,30,20,30);
		add(warnOnMailLogin, gbc);

		// Historize Table Cache block
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(15,0,5,0);
		add(createTitleStripe(D_Usr.lng("HistorizeTable Cache"), new Insets(3, 0, 3, 0)), gbc);

		// Admin check-box
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5,30,5,30);
		init(unlimitedHTCache, D_Usr.lng("Snapshot idle timeout"));
		add(unlimitedHTCache, gbc);

		// Spinners for time interval
		panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		// gridwidth 1 places the labels, spinners and struts left to right in a single row of the
		// new panel.
		gbc.gridwidth = 1;
		gbc.insets = new Insets(0, 5, 0, 5);
		jsDays.setModel(new SpinnerNumberModel(0, 0, 730, 1));

		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(createLabel(D_Usr.lng("Days")), gbc);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(jsDays, gbc);// end of days

		panel.add(Box.createHorizontalStrut(20), gbc);
		// The default of 1 hour matches the default that initTempFields uses when no timeout has
		// been stored.
		jsHours.setModel(new SpinnerNumberModel(1, 0, 23, 1));

		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(createLabel(D_Usr.lng("Hours")), gbc);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(jsHours, gbc);// end of hours

		panel.add(Box.createHorizontalStrut(10), gbc);
		jsMinutes.setModel(new SpinnerNumberModel(0, 0, 59, 1));

		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.fill = GridBagConstraints.NONE;
		panel.add(createLabel(D_Usr.lng("Minutes")), gbc);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(jsMinutes, gbc);// end of minutes

		// End of spinners for time interval
		gbc.insets = new Insets(2, 40, 2, 40);
		add(panel, gbc);

	} // initVisualControls()

    /** Pravidla k formularu */
	public void initRules()
	{
		KDocument doc = getKDocument();

        // Runs before commit and copies the selected language item's locale into the COD field, so
        // the stored code always follows the visible choice.
        Rule evaluateLanguageReference = new Rule()
        {
            public void apply()
            {
                updateLanguageReference();
            }
        };

        addRule(doc, evaluateLanguageReference, new KernelEvent(KernelEventConstants.BEFORE_COMMIT));
        
        Rule updateDesktopPreferences = new Rule()
        {
            public void apply(KernelEvent event)
            {
                updateDesktopPreferences((Document)event.getSource());
            }
        };
        
        // Both this rule and updateDesktopLook listen for OPERATION_DONE; they are given
        // Integer.MIN_VALUE and Integer.MAX_VALUE as ordering arguments to addRule.
        addRule(doc, updateDesktopPreferences, new KernelEvent(KernelEventConstants.OPERATION_DONE), Integer.MIN_VALUE);
        
        Rule updateDesktopLook = new Rule()
        {
            public void apply(KernelEvent event)
            {
                updateDesktopLook((Document)event.getSource());
            }
        };
        
        addRule(doc, updateDesktopLook, new KernelEvent(KernelEventConstants.OPERATION_DONE), Integer.MAX_VALUE);
  
        //Rule pre historize table snapshot cache rules ...
        
		addRule(doc.de("THCU"), new Rule()
		{
			public void apply(KernelEvent event)
			{
				boolean timeoutEnabled = event.getDataField().getBoolean();
                    KDocument kd = getKDocument();
				kd.de("THCD").setEnabled(timeoutEnabled);
				kd.de("THCH").setEnabled(timeoutEnabled);
                    kd.de("THCM").setEnabled(timeoutEnabled);
			}
			}, //end of rule
					new KernelEvent(KernelEventConstants.DATA_VERIFY).attach(KernelEventConstants.INITIAL_STATE));

        //fire once to apply the initial state
        doc.de("THCU").fire(new KernelEvent(doc.de("THCU"), KernelEventConstants.INITIAL_STATE));

    }//end of initRules()

    /** Definice fasetovani jednotlivych polozek formulare */
	public void initFacets()
	{
		// The temporary fields must exist before the check box and spinner facets below look them
		// up with de().
		initTempFields();

		DataSet ui = ds("UI");

        LAFItem[] lafItems = LAFManager.getSupportedLAF();

        // Display names are built in the same order as lafItems, so that index i of each array
        // refers to the same look and feel.
        String[] lafNames = new String[lafItems.length];
        for (int i = 0; i < lafNames.length; i++)
        {
            lafNames[i] = lafItems[i].toString();
        }

		addVisualFacet(new VisualFacetJComboBox(ui.de("LNF"), fcxTheme, lafItems, lafNames)); 

        // The model has to be installed before initLanguage, which casts it to
        // DefaultComboBoxModel and may insert the stored locale into it.
        fcxLanguage.setModel(LocaleUtil.createSupportedModel());
        fcxLanguage.setRenderer(LocaleUtil.createCellRenderer());

        initLanguage();

		addVisualFacet(new VisualFacetJComboBox(ui.ds("LNG").de("NAM"), fcxLanguage, true));
		addVisualFacet(new VisualFacetJComboBox(ui.de("NUM"), fcxNumericalType, true, NumericalManager.NUMERICAL_TYPES));
		addVisualFacet(new VisualFacetJCheckbox(de("TTTP"), showTooltips));
		addVisualFacet(new VisualFacetJCheckbox(de("TSMP"), smartMousePointer));
		addVisualFacet(new VisualFacetJCheckbox(de("TMXD"), maximizeDesktop));
		addVisualFacet(new VisualFacetJCheckbox(de("TEWT"), messageWindowTop));
		addVisualFacet(new VisualFacetJCheckbox(de("TNML"), warnOnMail));
		addVisualFacet(new VisualFacetJCheckbox(de("TNMLL"), warnOnMailLogin));
		addVisualFacet(new VisualFacetJCheckbox(de("THCU"), unlimitedHTCache));
		// VisualFacetJSpinner is the nested class at the end of this file.
		addVisualFacet(new VisualFacetJSpinner(de("THCD"), jsDays));
		addVisualFacet(new VisualFacetJSpinner(de("THCH"), jsHours));
		addVisualFacet(new VisualFacetJSpinner(de("THCM"), jsMinutes));
	}//end of initFacets()
	
	public void initTempFields()
	{
		KDocument doc = getKDocument();
		
		// Only TTTP is checked: if it already exists, all the temporary fields are taken as
		// created, and returning keeps a second call from re-seeding them over the user's edits.
		if (doc.de("TTTP") != null)
		{
		    return;
		}

		doc.tmp("TTTP", DesktopProperties.isTooltipsEnabled());
		doc.tmp("TNML", DesktopProperties.isWarnOnNewMail());
		doc.tmp("TNMLL", DesktopProperties.isWarnOnNewMailLogin());
		doc.tmp("TSMP", DesktopProperties.isSmartMousePointer());
		doc.tmp("TMXD", DesktopProperties.isMaximizeOnLog());
		doc.tmp("TEWT", DesktopProperties.isMessageWindowOnTop());

		 // idle timeout in ms
		Long lHTIdleTimeout = DesktopProperties.getHTCacheIdleTimeout();
	    // These defaults stay in place when no timeout is stored, which gives an enabled timeout
	    // of 0 days, 1 hour and 0 minutes.
	    boolean bUsed = true;
	        // default value for spinners
	    int days = 0;
	    int hours = 1;
	    int minutes = 0;
	    
	    // A null value keeps the defaults with the timeout enabled; a value of zero or less
	    // disables it but leaves the spinners at 0, 1, 0.
	    if (lHTIdleTimeout != null)
	    {
	        long htIdleTimeout = lHTIdleTimeout.longValue();
	        if (htIdleTimeout > 0)
	        {
	            // Milliseconds are cut down to whole minutes, dropping any seconds. For example,
	            // 90,061,000 ms gives 1501 minutes, so minutes = 1, 25 hours gives hours = 1, and
	            // days = 1.
	            htIdleTimeout = htIdleTimeout / (1000 * 60);
	            minutes = (int) (htIdleTimeout % 60);
	            htIdleTimeout = htIdleTimeout / 60;
	            hours = (int) (htIdleTimeout % 24);
	            htIdleTimeout = htIdleTimeout / 24;
	            // Days are taken modulo 731 to stay inside the days spinner range of 0..730; a
	            // timeout of 731 days or more wraps around rather than being clamped.
	            days = (int) (htIdleTimeout % 731);
	        } //end of if (htIdleTimeout > 0)
	        else
	        {
	            bUsed = false;
	        }//end of else
	    }//end of if (lHTIdleTimeout != null)
	    
	    doc.tmp("THCD", days); //field for days
	    doc.tmp("THCH", hours);  //field for hours
	    doc.tmp("THCM", minutes); //field for minutes
	    doc.tmp("THCU", bUsed); //admin check-box enabling the idle timeout

	}
	
    public void updateLanguageReference()
    {
        DataSet ui = ds("UI");
        DataSet lng = ui.ds("LNG");
        DataField code = lng.de("COD");
        DataField name = lng.de("NAM");

        // A missing item, or an item without a locale, stores an empty code; initLanguage reads an
        // empty code as a null locale and updateDesktopLook as the default locale.
        LocaleItem item = (LocaleItem) name.getContent();

        if (item != null)
        {
            if (item.getLocale() != null)
            {
                code.tryToSetContent(item.getLocale().toString());
            }
            else
            {
                code.tryToSetContent("");
            }
        }
        else
        {
            code.tryToSetContent("");
        }
    }

    public void initLanguage()
    {
        DataSet lng;
        DataSet ui = ds("UI");
        lng = ui.ds("LNG");
        DataField code = lng.de("COD");
        DataField name = lng.de("NAM");

        // An empty stored code leaves locale null, and the lookup below then searches for an item
        // with a null locale.
        String langCode = code.getString("");
        Locale locale = null;

        if (langCode.length() > 0)
        {
            locale = LocaleUtil.code2Locale(langCode);
        }

        DefaultComboBoxModel model = (DefaultComboBoxModel) fcxLanguage.getModel();
        // A probe item is built for the stored locale; getIndexOf finds a matching element already
        // in the model, if there is one.
        LocaleItem item = new LocaleItem(locale, false, DesktopMain.currentLocale());
        int index = model.getIndexOf(item);


        // The locale is not in the list, so the loop scans backward for the last element that the
        // probe compares greater than or equal to and inserts just after it. If the probe is
        // smaller than every element, index ends at -1 and then 0, so it is inserted first; this
        // keeps an ordered list ordered.
        if (index == -1)
        {
            for (index = model.getSize(); index-- > 0;)
            {
                LocaleItem li = (LocaleItem) model.getElementAt(index);

                if (item.compareTo(li) >= 0)
                {
                    break;
                }
            }

            index++;

            if (index == model.getSize())
            {
                model.addElement(item);
            }
            else
            {
                model.insertElementAt(item, index);
            }
        }
        else
        {
            // The model's own element is used, so the value set below is the instance the combo
            // box already holds.
            item = (LocaleItem) model.getElementAt(index);
        }

        // The match is set as original content rather than through tryToSetContent.
        name.tryToSetOriginalContent(item);
    }
    
    private void updateDesktopPreferences(Document doc)
    {
        DesktopProperties.setTooltipsEnabled(doc.de("TTTP").getBoolean());
        DesktopProperties.setWarnOnNewMail(doc.de("TNML").getBoolean());
        DesktopProperties.setWarnOnNewMailLogin(doc.de("TNMLL").getBoolean());
        DesktopProperties.setSmartMousePointer(doc.de("TSMP").getBoolean());
        DesktopProperties.setMaximizeOnLog(doc.de("TMXD").getBoolean());
        DesktopProperties.setMessageWindowOnTop(doc.de("TEWT").getBoolean());
      //now save HistorizeTable cache idle timeout to desktop properties ...
        boolean bUsed = doc.de("THCU").getBoolean();
        if (bUsed)
        {
            int days = doc.de("THCD").getInt();
            int hours = doc.de("THCH").getInt();
            int minutes = doc.de("THCM").getInt();
            long htIdleTimeout = days * 24 + hours; //to hours
            htIdleTimeout = htIdleTimeout * 60;  //to minutes
            htIdleTimeout = htIdleTimeout + minutes; //plus
            htIdleTimeout = htIdleTimeout * (1000 * 60); //to ms.
            DesktopProperties.setHTCacheIdleTimeout(htIdleTimeout);
        }//end of if (bUsed)
        else
        {
           DesktopProperties.setHTCacheIdleTimeout(0L);
        }//end of else
    }//end of updateDesktopPreferences()
    
    private void updateDesktopLook(Document doc)
    {
        DataSet ui = doc.ds("UI");
        DataField lng = ui.ds("LNG").de("COD");
        DataField lnf = ui.de("LNF");
        DataField num = ui.de("NUM");

        String langCode = lng.getString("");

        // An empty code falls back to the JVM default locale instead of a locale chosen in the
        // list.
        final Locale newLocale = langCode.length() == 0 ? Locale.getDefault() : LocaleUtil.code2Locale(langCode);
        // A null LNF value leaves the current theme as it is; only the language and numerical type
        // are applied.
        final String lafName = lnf.getContent() == null ? null : lnf.getContent().toString();
        final String numericalType = num.getContentString();

        Runnable doRun = new Runnable()
        {
            public void run()
            {
                Resources.changeLanguageAndUpdateUI(newLocale);
                if (lafName != null)
                    LAFManager.setCurrentLafTheme(lafName);
                
                NumericalShapeHandler.changeProfileNumericalTypeAndUpdateUI(numericalType);
            }
        };

        // The values are read into final locals now, and the UI switch is queued on the Swing
        // event dispatch thread, where component updates must happen.
        SwingUtilities.invokeLater(doRun);
    }
    
    protected boolean isBackgroundPaneUsed()
    {
        return true;
    }
    
    /**
     * Binds one data element to a JSpinner both ways: data to spinner through updateComponent, and
     * spinner to data through a change listener that calls updateData.
     */
    private static class VisualFacetJSpinner extends AbstractVisualFacet<JSpinner>
    {
	//start of inner class
	private ChangeListener handler; //change listener for spinner

	VisualFacetJSpinner(Data data, JSpinner spinner)
	{
	    super(data, spinner);

	    //change value
	    Object value = getValue();
	    // If the data element is empty, DEFAULT_VALUE (0) is written into it rather than shown in
	    // the spinner.
	    if (value != null)
	    {
		updateComponent(value);
	    }//end of if (value != null)
	    else
	    {
		setValue(this.defaultValue());
	    }

	    //create and add change listener
	    this.handler = createSpinnerHandler();
	    spinner.addChangeListener(handler);

	}//end of VisualFacetJSpinner(Data data, JSpinner spinner)

	final static Integer DEFAULT_VALUE = Integer.valueOf(0);

	protected ChangeListener createSpinnerHandler()
	{
	    return new SpinnerHandler();
	}//end of method createSpinnerHandler()

	/**
	 * Returns null when the value is acceptable and a message otherwise: null is rejected, any
	 * Number is accepted, and other values only if their text parses as an int.
	 */
	public String typeVerification(Object value)
	{
	    if (value == null)
	    {
		return "\"null\" is not valid value";
	    }//end of if (value == null)

	    if (!(value instanceof Number))
	    {

		try
		{
		    Integer.parseInt(value.toString());
		}//end of try
		catch (NumberFormatException e)
		{
		    return "The content must be integer.";
		}//end of catch

	    }//end of if (!(value instanceof Number))

	    return null;
	}//end of typeVerification(Object value)

	protected void updateComponent(Object value)
	{
	    try
	    {
		// A SpinnerNumberModel rejects a non-Number value with an exception; that exception is
		// logged here and the spinner keeps its previous value.
		component.setValue(value);
	    }

	    catch (Exception e)
	    {
		Logger.getLogger(VisualFacetJSpinner.class.getName()).log(Level.SEVERE, null, e);
	    }

	}//end of updateComponent(Object value)

	protected void updateData()
	{
	    // Number values are cut to int, so 2.7 becomes 2; a null value or text that does not parse
	    // returns early and leaves the data unchanged.
	    Object value = component.getValue();
	    int val;

	    try
	    {
		if (value == null)
		{
		    return;
		}//end of if (value == null)

		if (value instanceof Number)
		{
		    val = ((Number) value).intValue();
		}//end of if (value instanceof Number)
		else
		{
		    val = Integer.parseInt(value.toString());
		}//end of else
	    }//end of try

	    catch (NumberFormatException e)
	    {
		Logger.getLogger(VisualFacetJSpinner.class.getName()).log(Level.SEVERE, null, e);
		return;
	    }//end of catch

	    setValue(val);
	}//end of updateData()

	public void updateComponentProperties()
	{
	     //do nothing
	}

	public Object defaultValue()
	{
	    return DEFAULT_VALUE;
	}//end of method defaultValue()

	/**
	 * The spinner is kept in a local so its listener can still be removed after the superclass has
	 * uninstalled the facet; clearing handler drops this facet's reference to the listener.
	 */
	public void uninstallFacet()
	{
	    JSpinner spinner = component;
	    super.uninstallFacet();
	    spinner.removeChangeListener(handler);
	    handler = null;
	}//end of uninstallFacet()

	// ======================================= inner class ==================
	protected class SpinnerHandler
		implements ChangeListener
	{
	    /**
	     * Every change of the spinner value, from the user or from code, is written straight back
	     * to the bound data element.
	     */
	    public void stateChanged(ChangeEvent e)
	    {
		updateData();
	    }

	} // end class SpinnerHandler
	//end of inner class

    }//end of VisualFacetJSpinner

}
