/*
 * Holds the observed-data editors for an alternative, one AltObsDataPanel per time-series variant,
 * kept in a map keyed by variant name. fillPanel starts the view with a single default-variant
 * panel placed directly in this container. The first addVariant swaps that for a JTabbedPane whose
 * tab 0 holds the default panel. Removing tabs until only that one is left puts the default panel
 * back on its own. Change events, save, clear, enable, close and data checks are passed on to each
 * panel in the map.
 */
package hec.rss.client;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.RmaInsets;

public class AltObservedContainerPanel extends AbstractEditorPanel
	implements AlternativePanel, ChangeListener
{
	private final AlternativeEditor _editor;
	private RssSystem _system;
	private RssAlt _alternative;
	JTabbedPane _tabbedPane;
	/**
	 * Keyed by variant name; it also holds the default panel, so it is never empty after
	 * fillPanel.
	 */
	private final Map<String, AltObsDataPanel> _obsPanels;
	private AltObsDataPanel _defaultPanel;
	private JMenu _variantMenu;
	
	public AltObservedContainerPanel(AlternativeEditor editor) {
		super( new GridBagLayout() );
		_obsPanels = new HashMap();
		_editor = editor;
	}

	@Override
	public void stateChanged( ChangeEvent e )
	{
		// Passes the event on to each variant panel, including the default one.
		for (AltObsDataPanel panel : _obsPanels.values()) {
			panel.stateChanged( e );
		}
	}
	
	@Override
	public boolean savePanel( RssAlt alternative ) {
		// Every panel is still saved after one fails; the result is false if any panel failed.
		boolean wasSaved = true;
		for (AltObsDataPanel panel : _obsPanels.values()) {
			if (!panel.savePanel(alternative)) {
				wasSaved = false;
				continue;
			}
		}
		return wasSaved;
	}

	@Override
	public void setSystem( RssSystem system )
	{
		_system = system;
	}

	@Override
	public void clearPanel() {
		for (AltObsDataPanel panel : _obsPanels.values()) {
			panel.clearPanel();
		}
		// Only the first panel the map yields is passed on; removeVariantTab does nothing for a
		// variant whose name matches no tab from index 1 on.
		for (AltObsDataPanel panel : _obsPanels.values()) {
			removeVariantTab(panel.getTsVariant());
			break;
		}
		// Empties the submenus of the Variants menu that getPanelMenus last built, leaving the
		// top-level items in place.
		if (_variantMenu != null) {
			for(int i = 0, n = _variantMenu.getMenuComponentCount(); i < n; i++) {
				if (_variantMenu.getMenuComponent(i) instanceof JMenu) {
					JMenu menu = (JMenu) _variantMenu.getMenuComponent(i);
					menu.removeAll();
				}
			}
		}
		_system = null;
		_alternative = null;
		AltEditorVariantMenuBuilder.reset();
	}
	
	public void addVariant(TsVariant variant) {
		if (variant == null) {
			return;
		}
		// The first extra variant turns the standalone layout into tabs, with the default panel as
		// tab 0.
		if (_tabbedPane == null) {
			addTabbedPane();
		}
		final String variantName = variant.getName();
		final AltObsDataPanel obsPanel = new AltObsDataPanel( _editor, this );
		_obsPanels.put(variantName, obsPanel);
		// System and variant are set before fillPanel so the new panel fills itself for the right
		// variant.
		obsPanel.setSystem( _system );
		obsPanel.setVariant( variant );
		obsPanel.fillPanel( _alternative );
		_tabbedPane.addTab(variantName, obsPanel);
		// The tooltip text depends on a hyphen: "Flow-Cal1" splits at the first hyphen into "Flow"
		// and "Cal1", and a name with no hyphen gets the generic text.
		int pos = variantName.indexOf('-');
		int idx = _tabbedPane.getTabCount()-1;
		if (pos >= 0) {
			String variable = variantName.substring(0, pos);
			String calPart = variantName.substring(pos+1);
					
			_tabbedPane.setToolTipTextAt(idx, "Observed Time Series Input linking for PriroVan in " + variable +
					" for Variant " + calPart);
		}
		else {
			_tabbedPane.setToolTipTextAt(idx, "Time Series Entries for Variant " + variantName);
		}
		_tabbedPane.setSelectedIndex(idx);
	}
	
	public void removeVariantTab(TsVariant variant) {
		if (variant == null) {
			return;
		}
		int idx;
		if ((idx = findTabIndexFor(variant)) >= 0) {
			final AltObsDataPanel obsPanel = (AltObsDataPanel)_tabbedPane.getComponentAt(idx);
			// The map entry is removed under the panel's own getTabname value, so that value must
			// match the variant name used as the key in addVariant.
			_obsPanels.remove(obsPanel.getTabname());
			_tabbedPane.removeTabAt(idx);
			// With only the default tab left, the tabs are dropped, and adding the default panel
			// again moves it from the old pane back into this container.
			if (_tabbedPane.getTabCount() == 1) {
				remove(_tabbedPane);
				_tabbedPane = null;
				addStandAlonePanel();
			}
		}
	}
	
	/**
	 * The search starts at index 1 because tab 0 always holds the default variant. It returns -1
	 * when there are no tabs, only one tab, or no title matches.
	 */
	private int findTabIndexFor(TsVariant variant) {
		int idx = -1;
		if (_tabbedPane != null) {
			final int numTabs = _tabbedPane.getTabCount();
			if (numTabs > 1) {
				final String varName = variant.getName();
				for (int i = 1; i < numTabs; i++) {
					String title = _tabbedPane.getTitleAt(i);
					if (title.equals(varName)) {
						idx = i;
						break;
					}
				}
			}
		}
		return idx;
	}

	@Override
	public String getTabname() {
		return "Observed Data";
	}

	@Override
	public void fillPanel( NamedType namedAlt ) {
		if ( !(namedAlt instanceof RssAlt) )
			return;
		// Rebuilding is skipped for the same alternative unless it has been modified since it was
		// loaded.
		if ( namedAlt == _alternative && !_alternative.isModified() )
			return;
		// Clearing the container and setting _tabbedPane to null means the next addVariant builds
		// fresh tabs.
		this.removeAll();
		_obsPanels.clear();
		_tabbedPane = null;
		_alternative = (RssAlt)namedAlt;
		_alternative.getObsTSVariantNames();
		_defaultPanel = new AltObsDataPanel( _editor, this );
		TsVariant tsVariant = AltTimeSeriesPanel.defaultVariant;
		_defaultPanel.setSystem( _system );
		_defaultPanel.setVariant( tsVariant );
		_defaultPanel.fillPanel( _alternative );
		_obsPanels.put(tsVariant.getName(), _defaultPanel);
		addStandAlonePanel( );
		
		this.setModified( false );
		final String prefix;
		if ((prefix = System.getProperty("InputTimeSeries.variantEditorPrefix")) != null && _tabbedPane != null) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					int i, n;
					for (i = 0, n = _tabbedPane.getTabCount(); i < n; i++) {
						String title = _tabbedPane.getTitleAt(i);
						if (title.startsWith(prefix)) {
							_tabbedPane.setSelectedIndex(i);
							break;
						}
					}
				}
			});
		}
	}
	
	private void addStandAlonePanel( ) {
		GridBagConstraints gbc = new GridBagConstraints( );
		// RELATIVE places the panel after the previously added component.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 1.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add( _defaultPanel, gbc );
	}
	
	/**
	 * The standalone default panel must be removed before it is placed as tab 0, which
	 * findTabIndexFor and removeVariantTab rely on.
	 */
	private void addTabbedPane( ) {
		remove(_defaultPanel);
		_tabbedPane = new JTabbedPane( );
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.;
		gbc.weighty = 1.;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5555;
		add( _tabbedPane, gbc );
		_tabbedPane.addTab(AltTimeSeriesPanel.defaultVariant.getName(), _defaultPanel);
		_tabbedPane.setToolTipTextAt(0, "Observed Input linking for PriroVan in standalone");
	}

	@Override
	public boolean savePanel( ) {
		return savePanel( _alternative );
	}

	@Override
	public boolean savePanel( NamedType namedAlt ) {
		// Anything other than an RssAlt is reported as not saved, and no panel is touched.
		if ( !(namedAlt instanceof RssAlt) )
			return false;
		return savePanel( (RssAlt) namedAlt );
	}

	public void windowClosing() {
		for (AltObsDataPanel panel : _obsPanels.values()) {
			panel.windowClosing();
		}
		AltEditorVariantMenuBuilder.reset();
	}
	
	public void setPanelEnabled(boolean editable) {
		for (AltObsDataPanel panel : _obsPanels.values()) {
			panel.setPanelEnabled(editable);
		}
	}

	@Override
	public Vector getPanelMenus() {
		// The menu is built only when the loaded alternative has input variants; otherwise no
		// menus are offered. It is kept in _variantMenu so clearPanel can empty its submenus.
		if (_alternative != null && !_alternative.getInputTSVariants().isEmpty()) {
			@SuppressWarnings("unchecked")
			List<JMenuItem> items = AltEditorVariantMenuBuilder.createVariantMenu(_editor);
			_variantMenu = new JMenu("Variants");
			for (int i = 0; i < items.size(); i++) {
				_variantMenu.add(items.get(i));
			}
			@SuppressWarnings("unchecked")
			Vector<JMenu> menus = new Vector(1);
			menus.add(_variantMenu);			
			return menus;
		}
		else {
			return null;
		}
	}
	
	public boolean hasObservedData() {
		// Returns true at the first panel that reports data; returns false when no panel does or
		// the map is empty.
		for (AltObsDataPanel panel : _obsPanels.values()) {
			if (panel.hasObservedData()) {
				return true;
			}
		}
		return false;
	}

}
