/*
 * Builds the admin page that shows a shortcut's description read-only and lets the user edit its
 * translations per locale in a table. VisualFacetTranslation binds the TRAN element, a Map from
 * Locale to String, to the table through TableModelImpl. That model holds the same map and
 * rebuilds sorted rows from it. Edits land in the map and are pushed back with setValue on focus
 * loss or after a locale is added. A popup menu adds a locale chosen in LocaleChoice, a dialog
 * built once and reused, or removes the selected row.
 */
package so.kernel.services.shortcut.client;

import javax.swing.JOptionPane;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import so.kernel.client.PleaseWait;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.kernel.services.shortcut.D_Shortcut;
import so.swing.KOptionPane;
import so.swing.KPopupMenu;
import so.swing.KTable;
import so.swing.KTablePanel;
import so.swing.KTextField;
import so.swing.LocaleItem;
import so.swing.LocaleUtil;

public class VP_Translation extends AbstractAdminVisualPage {
	private final transient KTable tTranslation = new KTable();
    /**
     * Caps the panel's preferred height at 150 pixels and keeps its width: a preferred 400 by 600
     * becomes 400 by 150, while 400 by 120 is left as is.
     */
    private final transient KTablePanel fldTranslation = new KTablePanel(tTranslation) {
    		@Override public Dimension getPreferredSize() {
		    	Dimension p = super.getPreferredSize();
		    	if(p.height > 150) {
		    		return new Dimension(p.width, 150);
		    	}
		    	return p;
		    }
    		
    };

    
	private final transient KTextField fldDescription = getKTextField();
	
	public VP_Translation() {
		initVisualControls();
	}

	/**
	 * Every add uses gridwidth REMAINDER, so each component takes a whole row and they stack top
	 * to bottom; only the table switches fill to BOTH.
	 */
	@Override public void initVisualControls() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
	    setLayout(layout);
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(4, 0, 5, 0);
	    
	    // Translation
	    add(createTitleStripe(D_Shortcut.lng("Translation"), new Insets(3, 0, 3, 0)), gbc);	    
	    gbc.insets = new Insets(5, 10, 3, 10);
	    add(createLabel(D_Shortcut.lng("Shortcut Description:")), gbc);
	    
	    init(fldDescription, D_Shortcut.lng("Enter the description."));
	    fldDescription.setColumns(40);
	    gbc.insets = new Insets(3, 30, 14, 30);
	    add(fldDescription, gbc);
	    
	    gbc.insets = new Insets(14, 10, 5, 10);
	    add(createLabel(D_Shortcut.lng("Translation for different languages")), gbc);

	    init(fldTranslation, D_Shortcut.lng("Translation"));
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(5, 30, 20, 30);
	    add(fldTranslation, gbc);
	}

	protected boolean isBackgroundPaneUsed() {
		return true;
	}

	public void initFacets() {
		final D_Shortcut doc = (D_Shortcut)getDocument();
		final DataSet vs  = doc.ds("VS");
	    // The description is only displayed on this page; making the facet always disabled stops
	    // edits here.
	    VisualFacet vf = addFacet(fldDescription, vs.de("DESC"), KVisualDocument.fmt_ANY35());
	    ((AbstractVisualFacet<?>) vf).setAlwaysDisabled(true);
		vf = new VisualFacetTranslation(doc.de("TRAN"), tTranslation);
		addVisualFacet(vf);
	}
	
	@SuppressWarnings("serial")
	private static class VisualFacetTranslation extends AbstractVisualFacet<KTable> {
		private TableModelImpl model;
		
		/**
		 * Both branches end in updateComponent, which turns a null value into an empty map, so the
		 * table always gets a model. The popup fields are initialized after super returns and
		 * before this body runs, so initPopupMenu finds them ready.
		 */
		public VisualFacetTranslation(Data data, KTable table) {
			super(data, table);
			if(getValue() != null) {
				updateComponent(getValue());
			} else {
				updateComponent(null);
			}
			initPopupMenu();
		}

		/**
		 * Undoes initPopupMenu. The table gets an empty DefaultTableModel so it no longer refers
		 * to the translation map, and the listener is removed from the same two components it was
		 * added to.
		 */
		@Override public void uninstallFacet() {
			KTable table = component;
			super.uninstallFacet();
			table.setModel(new DefaultTableModel());  //release model
			table.removeMouseListener(popupMenuActivator);
			table.getParent().getParent().removeMouseListener(popupMenuActivator);
			
			model = null;
			popupMenu = null;
			popupMenuActivator = null;
		}

		/**
		 * Asks again whenever the chosen locale already has a row. It ends without change when the
		 * dialog yields null (Cancel, closing, or all fields blank). A new locale gets an empty
		 * translation and is pushed to the data at once through updateData.
		 */
		private void addTranslation() {
			Locale l;
			while(true) {
				l = LocaleChoice.choiceLocale();
				if(l == null) {
					return;
				}
				if(model.map.containsKey(l)) {
					continue;
				}
				model.addRow(l, "");
				updateData();
				break; // break while(true)
			}
		}
		
		/**
		 * Acts only when exactly one row is selected. The row leaves both the table and the map,
		 * and the data receives the map on the next updateData, such as on focus loss.
		 */
		private void removeTranslation() {
			final KTable table = component;
			if(table.getSelectedRowCount() == 1) {
				int row = table.getSelectedRow();
				model.removeRow(row);
			}
		}
		
		private KPopupMenu popupMenu = new KPopupMenu();
		private JMenuItem jMenuItemAdd;
		private JMenuItem jMenuItemDel;
		
		/**
		 * Checks both press and release because isPopupTrigger is true on press on some platforms
		 * and on release on others. The menu is shown later on the event queue, after
		 * preparePopupMenu has set the delete item.
		 */
		private MouseListener popupMenuActivator = new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				checkPopup(event);
			}

			public void mouseReleased(MouseEvent event) {
				checkPopup(event);
			}

			private void checkPopup(final MouseEvent event) {
				if (event.isPopupTrigger() && popupMenuCanBeDisplayed()) {
					preparePopupMenu();
					SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								popupMenu.show(event.getComponent(), event.getX(),
											   event.getY());
							}
						});
				}
			}
		};
		
        /**
         * The listener goes on the table and on its grandparent container, so presses there also
         * open the menu. One ActionListener serves both items and tells them apart by event
         * source.
         */
        public void initPopupMenu() {
                jMenuItemAdd = new JMenuItem(D_Shortcut.lng("Add new locale"));
                jMenuItemDel = new JMenuItem(D_Shortcut.lng("Delete locale"));
                KTable table = component;
                
                table.addMouseListener(popupMenuActivator);
                table.getParent().getParent().addMouseListener(popupMenuActivator);
                
                ActionListener menuListener = new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                                Object source = event.getSource();
                                if (source == jMenuItemAdd) {
                                        addTranslation();
                                } else if (source == jMenuItemDel) {
                                        removeTranslation();
                                }
                        }
                };

                popupMenu.add(jMenuItemAdd);
                popupMenu.add(jMenuItemDel);
                
                jMenuItemAdd.addActionListener(menuListener);
                jMenuItemDel.addActionListener(menuListener);
        }
		
        protected void preparePopupMenu() {
        	if(component.getSelectedRowCount()==0) {
        		jMenuItemDel.setEnabled(false);
        	} else {
        		jMenuItemDel.setEnabled(true);
        	}
        }
        
        /**
         * A disabled table shows no menu, so a read-only facet cannot gain or lose locales this
         * way.
         */
        protected boolean popupMenuCanBeDisplayed() {
           return component.isEnabled();
        }

		@Override protected void focusLost() {
			super.focusLost();
			updateData();
		}
		
		/**
		 * Calls setValue only when the model's map is a different object from the current value;
		 * the check is by identity, not by content. Example: when the value was null,
		 * updateComponent gave the model a new empty map, so the first call stores that map.
		 */
		@SuppressWarnings("unchecked")
		protected void updateData() {
			Map<Locale, String> map = (Map<Locale, String>)getValue();
			if(model != null && model.map != map)
				setValue(model.map);
		}
			
		/**
		 * The first call creates the model and installs it on the table; later calls keep that
		 * model and rebuild its rows from the new map.
		 */
		@SuppressWarnings("unchecked")
		protected void updateComponent(Object value) {
			Map<Locale, String> map = (Map<Locale, String>)value;
			if(map == null) {
				map = new HashMap<Locale, String>();
			}
			
			if(model == null) {
				model = new TableModelImpl(map);
				component.setModel(model);
			} else {
				model.update(map);
			}
		}

		public String typeVerification(Object value) {
			return null;
		}
		
		@SuppressWarnings("serial")
		private static class TableModelImpl extends AbstractTableModel {
			private transient Map<Locale, String> map;
			private transient List<Object[]> data = new ArrayList<Object[]>();

			private String[] columnNames = { D_Shortcut.lng("Language"),
											 D_Shortcut.lng("Country"),
											 D_Shortcut.lng("Variant"),
											 D_Shortcut.lng("Translation")
			};
						
			private TableModelImpl(Map<Locale, String> map) {
				this.map = map;
				init();
			}
			
			/**
			 * Rebuilds the rows from the map's keys. A locale found among the available locales
			 * takes the LocaleItem at the same index, which relies on both LocaleUtil arrays being
			 * in the same order. Any other locale gets a new LocaleItem built with the desktop's
			 * current locale. Items that compare equal end up as one row.
			 */
			private void init() {
				data.clear();

				List<Locale> aLocales = new ArrayList<Locale>(Arrays.asList(LocaleUtil.getAvailableLocales()));
				LocaleItem[] items  = LocaleUtil.getAvailableLocaleItems();
				// the TreeSet keeps the rows sorted by LocaleItem's ordering
				TreeSet<LocaleItem> tree = new TreeSet<LocaleItem>();

				for(Locale loc : map.keySet()) {
					int index = aLocales.indexOf(loc);
					LocaleItem item;
					if(index == -1) {
						item = new LocaleItem(loc, false, DesktopMain.currentLocale());
					} else {
						item = items[index];
					}
					tree.add(item);
				}
				
				for(LocaleItem l : tree) {
					data.add(new Object[] {l, map.get(l.getLocale())});
				}
			}
			
			public int getColumnCount() {
				return columnNames.length;
			}
			
			public int getRowCount() {
				return data.size();
			}
			
			public String getColumnName(int column) {
				return columnNames[column];
			}

			public boolean isCellEditable(int row, int column) {
				return column == columnNames.length - 1;
			}
		    
			/**
			 * Column 3 returns the translation, and columns 0 to 2 come from the row's LocaleItem.
			 * Country and variant return the empty value as is when the locale has none, otherwise
			 * the display name. Example: for Locale("it", "CH") the country column shows the
			 * display name of CH and the variant column shows "".
			 */
			public Object getValueAt(int row, int column) {
				Object[] o = data.get(row);
				if(column == columnNames.length - 1) {
					return o[1];
				} else {
					LocaleItem litem = (LocaleItem)(o[0]);
					if(column == 0) {
						return litem.getDisplayLanguage();
					} else if(column == 1) {
						String s = litem.getLocale().getCountry();
						return s == null || s.length() == 0 ? s : litem.getDisplayCountry();
					} else {
						String s = litem.getLocale().getVariant();
						return s == null || s.length() == 0 ? s : litem.getDisplayVariant();
					}
				}
			}
			
			/**
			 * Rows may be added, dropped or reordered by the rebuild, so a structure change is
			 * announced rather than a row event.
			 */
			private void update(Map<Locale, String> map) {
				this.map = map;
				init();
				fireTableStructureChanged();
			}
			
			/**
			 * Writes the translation into both the cached row and the map, keeping the map in step
			 * with what the table shows.
			 */
			public void setValueAt(Object aValue, int row, int column) {
				// Solo la traduzione e' modificabile
				if(column == columnNames.length - 1) {
					Object[] o = data.get(row);
					o[1] = aValue;
					LocaleItem litem = (LocaleItem)(o[0]);
					map.put(litem.getLocale(), (String)aValue);
				}
			}
			
			/**
			 * A full rebuild puts the new locale in its sorted position. put would overwrite an
			 * existing translation, which addTranslation avoids by checking containsKey first.
			 * Always returns true.
			 */
			public boolean addRow(Locale l, String trans) {
				map.put(l, trans);
				init();
				fireTableStructureChanged();
				return true;
			}
			
			/**
			 * Removing one row leaves the others in order, so the cache and the map are trimmed
			 * directly and only that row's deletion is announced.
			 */
			public void removeRow(int row) {
				Object[] o = data.get(row);
				LocaleItem litem = (LocaleItem)(o[0]);
				data.remove(row);
				map.remove(litem.getLocale());
				fireTableRowsDeleted(row, row);
			}
		}
	}

	/**
	 * One dialog content is built on first use and reused, so the combo selection and typed fields
	 * carry over from one choice to the next.
	 */
	private static class LocaleChoice {
		private static LocaleChoice lc;
		
		private final Object [] message;
		private final JComboBox jcbAvailableLocales = new JComboBox(LocaleUtil.createAvailableModel());
		private final JTextField jtfLanguage = new JTextField(2);
		private final JTextField jtfCountry = new JTextField(2);
		private final JTextField jtfVariant = new JTextField(2);
		
		private LocaleChoice() {
			JPanel panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

			JLabel jLabel = new JLabel(D_Shortcut.lng("Language:"));
			panel.add(jLabel);
			panel.add(Box.createHorizontalStrut(10));
			panel.add(jtfLanguage);
			
			panel.add(Box.createHorizontalStrut(20));

			jLabel = new JLabel(D_Shortcut.lng("Country:"));
			panel.add(jLabel);
			panel.add(Box.createHorizontalStrut(10));
			panel.add(jtfCountry);
			
			panel.add(Box.createHorizontalStrut(20));
			
			jLabel = new JLabel(D_Shortcut.lng("Variant:"));
			panel.add(jLabel);
			panel.add(Box.createHorizontalStrut(10));
			panel.add(jtfVariant);

			// message[1] holds an untranslated key; choiceLocaleImpl translates it on a clone each
			// time, leaving this array unchanged.
			message = new Object[] {
					panel,
					"Available Locale:", jcbAvailableLocales
			};
		
			// Choosing a locale in the combo copies its language, country and variant into the
			// three fields.
			ItemListener itemListener = new ItemListener() {
					public void itemStateChanged(ItemEvent event) {
						if(event.getStateChange() == ItemEvent.SELECTED) {
							LocaleItem li = (LocaleItem)event.getItem();
							if(li != null) {
								Locale l = li.getLocale();
								jtfLanguage.setText(l.getLanguage());							
								jtfCountry.setText(l.getCountry());							
								jtfVariant.setText(l.getVariant());
							}
						}
					}
				};
			jcbAvailableLocales.addItemListener(itemListener);		
		}
		
		private Locale choiceLocaleImpl() {
			Object [] msg = message.clone();
			msg[1] = D_Shortcut.lng((String)message[1]);
			int choose = KOptionPane.showOptionDialog(DesktopMain.sharedInstance(), msg, D_Shortcut.lng("Choose Locale"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			// Yes accepts. A locale selected in the combo wins over the typed fields, and when
			// all three fields are blank the result is null, the same as Cancel.
			if(choose == JOptionPane.YES_OPTION) {
				LocaleItem li = (LocaleItem)jcbAvailableLocales.getSelectedItem();
				if(li != null) {
					return li.getLocale();					
				}
				// Example: with no combo selection and the fields "de", "AT" and blank, the result
				// is Locale("de", "AT", "").
				String lng = jtfLanguage.getText().trim();
				String cnt = jtfCountry.getText().trim();
				String var = jtfVariant.getText().trim();
				if(lng.length() > 0 || cnt.length() > 0 || var.length() > 0) {
					return new Locale(lng, cnt, var);    // lng, cnt, var possono essere ""
				} else {
					return null;
				}
			} else {
				// Cancel Option
				return null;
			}
		}
		
		/**
		 * The PleaseWait section is left in finally, so it closes even if building the dialog
		 * throws.
		 */
		private static LocaleChoice getLC() {
			// creates the shared instance only once
			synchronized(LocaleChoice.class) {
				if(lc == null) {				
					try {
						PleaseWait.enterSection();							
						lc = new LocaleChoice();
					} finally {
						PleaseWait.leaveSection();
					}
				}
			}
			return lc;
		}
		
		static Locale choiceLocale() {
			LocaleChoice lc = getLC();
			return lc.choiceLocaleImpl();
		}
	}	
}
