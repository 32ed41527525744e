package hec.rss.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.RmaInsets;

public class AltTimeSeriesContainerPanel extends AbstractEditorPanel implements AlternativePanel, ChangeListener {
	//map of tabs for time series panels with key == variant name
	private Map<String, AltTimeSeriesPanel> _tsPanels = new HashMap<String, AltTimeSeriesPanel>();
	
	AlternativeEditor _editor;
	
	private RssSystem _system;

	private RssAlt _alternative;

	JTabbedPane _tabbedPane;

	private InflowMultiplierEditor _inflowMultiEditor;
	
	private String _inflowText;
	
	// names of alternatives the new time series message has been displayed for
	private Set<String> _msgDisplayedSet = new HashSet<String>();
	
	AltTimeSeriesPanel _defaultPanel;
	
	public AltTimeSeriesContainerPanel(AlternativeEditor editor) {
		super(new GridBagLayout());
		_editor = editor;
	}
	
	
	/**
	 * forward stateChanged events to every time series panel
	 */
	@Override
	public void stateChanged(ChangeEvent ev) {
		// The event reaches every panel in the map, the default panel included.
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.stateChanged(ev);
		}
	}

	// assumes that all of the panels in _tspanels are fully populated when
	// the save operation is called
	@Override
	public boolean savePanel(RssAlt dataobj) {
		boolean allSaved = true;
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			// Every panel is saved even after one fails; the result is false if any of them
			// failed.
			boolean saved = panel.savePanel(dataobj);
			if (!saved) {
				allSaved = false;
			}
		}
		//if inflow panel has modified, save its change
		if (_inflowMultiEditor != null && _inflowMultiEditor.isModified()){
			_inflowMultiEditor.saveForm();
		}
		return allSaved;
	}

	@Override
	public void setSystem(RssSystem model) {
		_system = model;
	}

	@Override
	public void clearPanel() {
		Collection c = _tsPanels.values();
		
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.clearPanel();
		}
		//loading panels in _tsPanels are removed in fillpanel()
		for (Iterator it = c.iterator(); it.hasNext();) {
			// Only the first panel in map order has its tab removed here.
			removeVariantTab(((AltTimeSeriesPanel) it.next()).getTsVariant());
			//only try to remove tab for first one
			break;
		}
		_inflowMultiEditor = null;
		if (_variantMenu != null) {
			// empty every submenu
			for (int i=0; i < _variantMenu.getMenuComponentCount(); i++) {
				if (_variantMenu.getMenuComponent(i) instanceof JMenu) {
					JMenu menu = (JMenu)_variantMenu.getMenuComponent(i);
					// Submenus are emptied but left in the menu; getPanelMenus builds a new
					// variant menu on its next call.
					menu.removeAll();
				}
			}
		}
		_system = null;
		_alternative = null;
		AltEditorVariantMenuBuilder.reset();
	}

	public void addVariant(TsVariant var) {
		if (var == null)
			return;
		if (_tabbedPane == null) {
			// The first extra variant moves the default panel into tab 0 of a new tabbed pane.
			addTabbedPane();
		}
		String varname = var.getName();
		AltTimeSeriesPanel panel = new AltTimeSeriesPanel(_editor, this);
		// The map is keyed by variant name, so a second variant with the same name replaces the
		// earlier map entry.
		_tsPanels.put(varname, panel);
		panel.setSystem(_system);
		panel.setVariant(var);
		panel.fillPanel(_alternative);
		_tabbedPane.addTab(varname, panel);
		// Only the first '-' splits the name, e.g. "PriroVan-V1" gives type "PriroVan" and variant
		// "V1".
		int index = varname.indexOf('-');
		int tabindex =  _tabbedPane.getTabCount()-1;
		if (index >= 0) {
			String typename = varname.substring(0, index);
			String vident = varname.substring(index+1);
			_tabbedPane.setToolTipTextAt(tabindex, "Time Series Input linking for PriroVan in " + typename +
					" for Variant "+vident);
		} else {
			_tabbedPane.setToolTipTextAt(tabindex, "Time Series Entries for Variant "+varname);
		}
		_tabbedPane.setSelectedIndex(tabindex);
	}

	public void removeVariantTab(TsVariant var) {
		if (var == null)
			return;
		AltTimeSeriesPanel panel;
		int index = findTabIndexFor(var);
		if (index >= 0) {
			panel = (AltTimeSeriesPanel) _tabbedPane.getComponentAt(index);
			_tsPanels.remove(panel.getTabname());
			_tabbedPane.removeTabAt(index);
			// Removing the tab before this check matters: once only the default tab is left, the
			// tabbed pane is dropped and the default panel is shown on its own again.
			if (_tabbedPane.getTabCount() == 1) {
				remove(_tabbedPane);
				_tabbedPane = null;
				addStandAlonePanel();
			}
		}
	}

	
	private int findTabIndexFor(TsVariant var) {
		if (_tabbedPane == null)
			return -1;
		int tabcount = _tabbedPane.getTabCount();
		if (tabcount > 1) {
			String varname = var.getName();
			String thisname;
			// The search starts at 1 because tab 0 always holds the default panel, so the default
			// variant is never found here and never removed.
			for (int i = 1; i < tabcount; i++) {
				thisname = _tabbedPane.getTitleAt(i);
				if (thisname.equals(varname)) {
					return i;
				}
			}
		}
		return -1;
	}

	
	@Override
	public String getTabname() {
		return "Time-Series";
	}

	@Override
	public void fillPanel(NamedType data) {
		
		//ignore anything but an alternative, and an unchanged alternative that is already shown
		if (!(data instanceof RssAlt))
			return;
		// Returning here keeps an unchanged alternative that is already shown from having its
		// panels rebuilt.
		if (data == _alternative && !_alternative.isModified())
			return;
		
		_inflowMultiEditor = null;
		// Components, map and tabbed pane are reset together so the next addVariant builds a fresh
		// tabbed pane around the new default panel.
		removeAll();
		_tsPanels.clear();
		_tabbedPane = null;

		_alternative = (RssAlt) data;	
		_alternative.getInputTSVariantNames();
		// have some version of a default timeseries entry panel even for
		// watersheds that don't use the Variants
		TsVariant defaultVar = AltTimeSeriesPanel.defaultVariant;

		_defaultPanel = new AltTimeSeriesPanel(_editor, this);
		_defaultPanel.setSystem(_system);
		_defaultPanel.setVariant(defaultVar);
		_defaultPanel.fillPanel(_alternative);
		// The default panel must be in the map before the icon and text calls below, because they
		// only reach panels listed in the map.
		_tsPanels.put(defaultVar.getName(), _defaultPanel);
		addStandAlonePanel();
		
		_inflowMultiEditor = new InflowMultiplierEditor(_editor, _alternative);
		
		//set icon for the Use Inflow Multipliers button
		if(_alternative.isUsingInflowFactors())
			setInflowMultipliersBtnIcon(AltTimeSeriesPanel.checkBoxSelectedIcon);
		else 
			setInflowMultipliersBtnIcon(AltTimeSeriesPanel.checkBoxUnselectedIcon);
		
		//set Text in the Lateral inflow panel
		setTextInInflowPanel(_inflowText);
		
		boolean shouldDisplay = shouldDisplayMsg();
		if (shouldDisplay && !_editor.isNewAlt()) {
			final StringBuilder msg = new StringBuilder();
			msg.append("<html>There are one or more new Time Series entries that need input.<br>");
			msg.append("Please use the Time Series tab to complete the new entries and Save the alternative.");
			// variants have to be saved after new entries are added
			if (_alternative.getInputTSVariantNames().size() > 0)
				msg.append(
						"<br><br>You will need to edit and save each Time Series Variant to fully manage the new entries.");
			msg.append("<html>");
			// The alternative is marked as shown before the dialog appears, so the message comes
			// up once per alternative name until windowClosing clears the set.
			setDisplayedNewTsMsg(); 
			// show the message later on the event thread
			EventQueue.invokeLater(new Runnable() {

				public void run() {
					JOptionPane.showMessageDialog(
							_editor,
							msg.toString(),
							"New Time Series",
							JOptionPane.INFORMATION_MESSAGE);
				
					//put back onto end of the event queue 
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							((AbstractAlternativeEditor)_editor).setModified(true);
						}
					});
				}
			});
		}
		else
			setModified(false);

		// select the first tab whose title starts with the
		// InputTimeSeries.variantEditorPrefix property
		String prefix = System.getProperty("InputTimeSeries.variantEditorPrefix");
		if (prefix != null && _tabbedPane != null) {
			//queue up runnable that says, "Do work later" 
			EventQueue.invokeLater(new Runnable() {	
				public void run() {
					String name;
					for (int i=0; i < _tabbedPane.getTabCount(); i++) {
						name = _tabbedPane.getTitleAt(i);
						if (name.startsWith(prefix)) {
							_tabbedPane.setSelectedIndex(i);
							break;
						}
					}
				}
			});
		}
	}

	private void addStandAlonePanel() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = c.RELATIVE;
		c.gridy = c.RELATIVE;
		c.gridwidth = c.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = c.NORTHWEST;
		c.fill = c.BOTH;
		c.insets = RmaInsets.INSETS5505;
		add(_defaultPanel, c);

	}

	/**
	 * go through panels to see if any have reported new time series
	 * locations, unless the message was already shown for this alternative.
	 * @return true if the new time series message should be displayed
	 */
	private boolean shouldDisplayMsg() {
		boolean displaymsg = false;
		if (shouldDisplayNewTsMsg()) {
			Collection<AltTimeSeriesPanel> c = _tsPanels.values();
			for (Iterator<AltTimeSeriesPanel> it = c.iterator(); it.hasNext();) {
				AltTimeSeriesPanel panel = it.next();
				if (panel.hasNewLocation()) {
					displaymsg = true;
					break;
				}
			}
		}
		return displaymsg;
	}

	protected void setDisplayedNewTsMsg() {
		_msgDisplayedSet.add(_alternative.getName());
	}
	
	private boolean shouldDisplayNewTsMsg() {
		if(_msgDisplayedSet.contains(_alternative.getName()))
			return false;
		else
			return true;
	}

	private void addTabbedPane() {
		// some variant panel already added, time to tabulate
		remove(_defaultPanel);
		_tabbedPane = new JTabbedPane();
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = c.RELATIVE;
		c.gridy = c.RELATIVE;
		c.gridwidth = c.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = c.NORTHWEST;
		c.fill = c.BOTH;
		c.insets = RmaInsets.INSETS5555;
		add(_tabbedPane, c);
		_tabbedPane.addTab(AltTimeSeriesPanel.defaultVariant.getName(), _defaultPanel);
		_tabbedPane.setToolTipTextAt(0, "Time Series Input linking for PriroVan in standalone");
	}

	@Override
	public boolean savePanel() {
		return savePanel(_alternative); 
	}

	@Override
	public boolean savePanel(NamedType alt) {
		if (!(alt instanceof RssAlt))
			return false;
		return savePanel((RssAlt)alt);
	}

	public void windowClosing() {
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.windowClosing();	
		}
		// Clearing the set lets the new time series message show again once the window is
		// reopened.
		_msgDisplayedSet.clear();
		//clear variantMenu
		AltEditorVariantMenuBuilder.reset();
	}
	
	/**
	 * enable or disable all time series panels
	 * @param enabled
	 */
	public void setPanelEnabled(boolean enabled) {
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.setPanelEnabled(enabled);	
		}
	}
	
	public void setProgramOrder(Vector<String> programNames, final String startName) {
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.setProgramOrder(programNames, startName);
		}
	}

	/**
	 * edit inflow multiplier factval by pop up InflowMultiplierEditor
	 */
	public void editInflowMultipliersAction() {
		// Requires fillPanel to have run since the last clearPanel, because that is where the
		// inflow editor is created.
		SwingUtilities.windowForComponent(this);
		_inflowMultiEditor.setVisible(true);
		if(_inflowMultiEditor.isCanceled()){
			// A cancelled edit leaves this panel marked as unmodified and the button icon
			// unchanged.
			setModified(false);
			return;
		}
		_inflowMultiEditor.saveForm();
		
		//determines the status of Use Inflow Multipliers button
		if(_inflowMultiEditor.hasDefaultInflows()) {
			// set icon to selected
			setInflowMultipliersBtnIcon(AltTimeSeriesPanel.checkBoxSelectedIcon);
		}
		else {
			// set icon to deselected
			setInflowMultipliersBtnIcon(AltTimeSeriesPanel.checkBoxUnselectedIcon);
		}
	}
	
	/**
	 * Set the icon of inflow multipliers selecting button in AltTimeSeriesPanel
	 * @param icon is the Icon to be set
	 */
	private void setInflowMultipliersBtnIcon(Icon icon){
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.setInflowMultipliersBtnIcon(icon);
		}
	}
	
	/**
	 * Set the Use Inflow Mutlipliers button visible or not visible, 
	 * if visible is true, the button is visible, OR is not visible
	 * @param  visible is the boolean variable
	 */
	public void setInflowMultipliersBtnVisible(boolean visible) {
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.setInflowMultipliersBtnVisible(visible);
		}
	}

	private JMenu _variantMenu;
	
	@Override
	public Vector getPanelMenus() {
		// Returns null when no alternative is loaded or it has no input variants, so no variant
		// menu is offered.
		if (_alternative == null || _alternative.getInputTSVariants().isEmpty())
			return null;	// don't bother w/ variant menu

		List menuItems = AltEditorVariantMenuBuilder.createVariantMenu(_editor);
		// Each call replaces the stored menu, and that stored menu is the one clearPanel empties.
		_variantMenu = new JMenu("Variants");
		JMenuItem item;
		for (int i=0; i < menuItems.size(); i++) {
			item = (JMenuItem)menuItems.get(i);
			_variantMenu.add(item);
		}
		Vector<JMenu> menus = new Vector<JMenu>(1);
		menus.add(_variantMenu);
		return menus;
	}

	/**
	 * Set the text of editInflowTextField in AltTimeSeriesPanel to the String text
	 */
	public void setTextInInflowPanel(String text){
		// The text is kept so fillPanel can apply it to panels it builds later.
		_inflowText = text;
		Collection c = _tsPanels.values();
		for (Iterator it = c.iterator(); it.hasNext();) {
			AltTimeSeriesPanel panel = (AltTimeSeriesPanel) it.next();
			panel.setTextInInflowPanel(_inflowText);
		}	
	}
}
