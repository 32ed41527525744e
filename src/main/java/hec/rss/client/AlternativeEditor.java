/*
 * Lists alternatives from the workspace in a table, filters them by configuration, and edits the
 * selected one across a fixed set of panels plus plugin panels built from a static registry.
 * fillForm(ManagerProxyListContainer) loads the alternative, configuration and network lists.
 * Selecting a row leads to fillForm(RssAlt), which unlocks the previous alternative, fills every
 * panel and locks the new one. Every panel reads the shared fields _selectedAlt and _system, which
 * clearForm and network combo changes reset. Saving either copies the edited alternative back into
 * a freshly loaded workspace copy or, for a new alternative, creates the alternative, its model
 * alternative and its simulation run, deleting what was already created if a later step fails.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.AbstractSimulation;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TrialRun;
import hec.gui.AbstractEditorPanel;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.NamedType;
import hec.model.AltItem;
import hec.model.DataList;
import hec.model.DataObject;
import hec.rss.RssRmiWorkspace;
import hec.rss.client.globalvariable.AltGlobalVarPanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimRun;
import hec.rss.model.RssSimTrialRun;
import hec.rss.model.RssSimulationRun;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;
import hec.rss.model.globalvariable.TableGlobalVariable;
import hec.rss.plugins.PriroVanPluginModelPanel;
import hec.rss.plugins.model.PluginAltTabObject;
import hec.rss.server.RssAdvancedOptions;
import hec.rss.wq.client.AltWqPanel;
import hec.supplemental.model.ProgramOrderItem;
import hec.watershed.model.Condition;
import hec.watershed.model.ModelAlt;
import hec.watershed.model.Study;
import hec.watershed.model.StudyDataList;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.lang.Modifiable;
import rma.swing.ClosableDialog;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

/**
 * Dialog for editing PriroVan alternatives, one tab per aspect plus plugin tabs from the static
 * registry. Window closing goes through SymWindow, so the global variable panel can veto it.
 */
public class AlternativeEditor extends AbstractAlternativeEditor implements ClosableDialog
{
	public static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	public static final String EDITOR_TITLE = "PriroVan Alternative Editor";

	/**
	 * Static registry shared by every editor instance. addPluginTabs, called from buildControls,
	 * creates one panel per entry, so entries registered after an editor is built never reach that
	 * editor.
	 */
	private static List<PluginAltTabObject> registeredPluginTabs = new ArrayList<PluginAltTabObject>();

	AltOperationsPanel _operationsPanel;
	AltHindcastPanel _hindcastPanel;
	AltTimeSeriesContainerPanel _timeSeriesPanel;
	AltObservedContainerPanel _obsDataPanel;
	AltHotstartPanel _hotStartPanel;
	AltRunControlPanel _runcontrolPanel;
	AltYieldAnalysisPanel _yieldAnalysisPanel;
	AltDssOutputPanel _dssOutputPanel;
	protected AltWqPanel _wqPanel;
	AltGlobalVarPanel _gvPanel;

	protected JMenuItem _importAltMenuItem;

	protected JMenuItem m_deleteVariantMenuItem;

	/**
	 * Alternative shown in the panels, or null once the form is cleared. fillForm unlocks whatever
	 * this holds before replacing it, so it must still refer to the previous alternative at that
	 * moment.
	 */
	RssAlt _selectedAlt = null;

	/**
	 * Network of the selected alternative, opened from the workspace by systemComboBoxChanged. It
	 * is unloaded when a different network is chosen or when the dialog is hidden.
	 */
	RssSystem _system = null;

	/**
	 * Panel that was shown before the latest tab change; stateChanged saves it into the selected
	 * alternative if it is modified.
	 */
	AlternativePanel _lastPanel;

	/**
	 * True only while stateChanged is running; reported by isChangingTabs and reset in a finally
	 * block even if a panel throws.
	 */
	private boolean _changingTabs;

	/**
	 * Created on the first fill and reused afterwards, where it is only told that the model
	 * structure changed, so the table keeps a single sorter.
	 */
	private RowSorter<TableModel> _sorter;

	/**
	 * Panels this instance created from the registry. Every fill, clear and save loops over them
	 * after the built-in panels.
	 */
	private List<AlternativePanel> _pluginTabs;


	public AlternativeEditor(Frame parent, boolean modal)
	{
		super(parent, modal);

		setTitle(EDITOR_TITLE);
		setSize(735, 700);
		this.setMinimumSize(new Dimension(610, 600));
	}

	public AlternativeEditor(Frame parent, String name, boolean modal)
	{
		this(parent, modal);
		setTitle(name);
	}

	/**
	 * Register custom tabs to be added to the Alternative Editor
	 * @param cls - Class of tab to add
	 * @param tabPosition - position of tab
	 */
	public static void registerPluginTab(Class cls, int tabPosition)
	{
		if(cls == null) return;

		PluginAltTabObject pluginObject = new PluginAltTabObject(false, null, cls, tabPosition);
		addPluginTabObject(pluginObject);
	}

	public static void addPluginTabObject(PluginAltTabObject object)
	{
		if(object == null) return;
		// Each plugin tab is later cast to both types, so any other class is rejected here.
		// Example with three registered entries: position 1 inserts at index 1 and shifts the old
		// entries at 1 and 2 right, while position 10 is clamped to 3.
		if(!(AlternativePanel.class.isAssignableFrom(object.getTabClass()) && 
				AbstractEditorPanel.class.isAssignableFrom(object.getTabClass())))
		{
			throw new IllegalArgumentException("Class " + object.getTabClass().getName() + 
					" isn't assignable from " + AlternativePanel.class.getName() + " and " +
					AbstractEditorPanel.class.getName());
		}
		
		// List.add(index) shifts later entries right; a position past the end appends.
		if (object.getTabPosition() < 0)
			registeredPluginTabs.add(object);
		else
			registeredPluginTabs.add(Math.min(object.getTabPosition(), registeredPluginTabs.size()), object);
	}

	/**
	 * Remove a tab from your editor
	 * @param cls - Class of tab to remove
	 */
	public static void removePluginTab(Class cls)
	{
		// Entries are matched by class identity, so an entry registered for a subclass of cls
		// stays registered.
		for (int i = 0; i < registeredPluginTabs.size(); i++)
		{
			PluginAltTabObject tab = registeredPluginTabs.get(i);
			if(tab != null && tab.getTabClass() == cls)
			{
				registeredPluginTabs.remove(tab);
			}
		}
	}

	/**
	 * Creates the built-in panels, adds them to the tab pane in display order, then appends the
	 * plugin tabs. Plugin tabs therefore always come after the built-in ones. The water-quality
	 * tab is added only when the workspace options enable water quality.
	 */
	@Override
	protected void buildControls()
	{
		super.buildControls();
		// The pattern only accepts names whose first character is not a colon. For example, "Base"
		// passes, while ":Base" and the empty string fail. fillForm uses it to filter alternative
		// IDs in the app workspace.
		super._pattern = Pattern.compile("[^:].*");
		_pluginTabs = new ArrayList<AlternativePanel>();

		// The window manager never hides the dialog on its own; SymWindow routes the close request
		// through the global-variable panel and the save prompt.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		_runcontrolPanel = new AltRunControlPanel(this);
		_operationsPanel = new AltOperationsPanel(this);
		_hindcastPanel = new AltHindcastPanel();
		_timeSeriesPanel = new AltTimeSeriesContainerPanel(this);
		_obsDataPanel = new AltObservedContainerPanel(this);
		_hotStartPanel = new AltHotstartPanel(this);
		_yieldAnalysisPanel = new AltYieldAnalysisPanel(this);
		_dssOutputPanel = new AltDssOutputPanel();
		_wqPanel = new AltWqPanel(this);
		_gvPanel = new AltGlobalVarPanel(this);

		tabPane.add(_runcontrolPanel.getTabname(), _runcontrolPanel);

		tabPane.add(_operationsPanel.getTabname(), _operationsPanel);

		tabPane.add(_hindcastPanel.getTabname(), _hindcastPanel);

		tabPane.add(_timeSeriesPanel.getTabname(), _timeSeriesPanel);

		tabPane.add(_obsDataPanel.getTabname(), _obsDataPanel);

		tabPane.add(_dssOutputPanel.getTabname(), _dssOutputPanel);

		tabPane.add(_hotStartPanel.getTabname(), _hotStartPanel);

		tabPane.add(_gvPanel.getTabname(), _gvPanel);

		tabPane.add(_yieldAnalysisPanel.getTabname(), _yieldAnalysisPanel);

		if(hasWatershedWq()) {
			tabPane.add(_wqPanel.getTabname(), _wqPanel);
		}

		tabPane.addChangeListener(this);

		// JTabbedPane selects the first tab added, so _lastPanel starts as the run-control panel
		// and the first tab change has a panel to save.
		_lastPanel = (AlternativePanel)tabPane.getSelectedComponent();


		_importAltMenuItem = new JMenuItem("Import Alternative...", 97); 

		addPluginTabs();

		getPreferredSize();

		AlternativeEditor$SymWindow aSymWindow = new AlternativeEditor$SymWindow(this);		
		this.addWindowListener(aSymWindow);
	}

	/**
	 * Reads the advanced options from the workspace's rss child workspace. A RemoteException is
	 * logged, and both that case and null options count as no water quality.
	 */
	boolean hasWatershedWq() {
		RssRmiWorkspace workspace = (RssRmiWorkspace)ClientApp.Workspace().getChildWorkspace("rss");
		RssAdvancedOptions options = null;
		try {
			options = workspace.getRssAdvancedOptions();
		} catch (RemoteException e) {
			LOGGER.atInfo().log("resetWorkspace:error getting PriroVan Options %s", e);
		}

		return options != null ? options.hasWaterQuality() : false;
	}

	public void fillForm(ManagerProxyListContainer wksp)
	{
		boolean hasWatershedWq = hasWatershedWq();
		// The options are read again on every fill, so the water-quality tab is removed or
		// re-added to match. indexOfTab keeps the tab from being added twice.
		if(!hasWatershedWq) {
			tabPane.remove(_wqPanel);
		} else {
			int index = tabPane.indexOfTab(_wqPanel.getTabname());
			if(index < 0) {
				tabPane.add(_wqPanel.getTabname(), _wqPanel);
			}
		}

		_runcontrolPanel.setWqVisible(hasWatershedWq);

		StudyDataList studyList = null;

		m_modelAltTable.clear();
		super._wksp = wksp;
		// Modified events stay suppressed until the lists are filled, and the form is then marked
		// unmodified.
		setIgnoreModifiedEvents(true);

		clearForm();

		// find out if we're in a study
		if((studyList = (StudyDataList)wksp.getCommonDataList(Study.class.getName(), "")) != null) {
			studyList.getOpenStudy();
		}

		// get the configurations
		DataList condList = wksp.getCommonDataList(Condition.class.getName(), "");
		DataObject activeStudyCond = null;

		if(condList!= null) {
			DataObject[] conds = condList.getObjects();

			if(conds != null) {
				Vector cfigs = new Vector(conds.length);
				RmaListModel configListModel = (RmaListModel)configurationComboBox.getModel();

				// Non-study conditions go into the list in a single setAll call. Sorting is
				// switched off while the study condition (if any) is appended, followed by None in
				// the default workspace.
				for(int k = 0; k < conds.length; k++) {
					if(((Condition)conds[k]).isStudyCondition()) { // only add current study's config
						activeStudyCond = conds[k];
					} else {
						cfigs.add(conds[k]);
					}
				}
				configListModel.setAll(cfigs);

				configListModel.setEnableSort(false);
				if(activeStudyCond != null) {
					configListModel.addElement(activeStudyCond);
				}
				if(wksp instanceof ClientWorkspace) {//only add none if in default workspace
					configListModel.addElement("None");
				}
				configListModel.setEnableSort(true);
			}			
		}
		// No configuration is selected yet. The default workspace selects index 0 further down,
		// after modified events are turned back on.
		configurationComboBox.setSelectedIndex(-1);

		// in a simulation, list the alternatives of its simulation runs
		if(wksp instanceof AbstractSimulation) {
			if(Boolean.getBoolean("AlternativeEditor.DisplayAllAlts")) {
				Vector ids = wksp.getManagerIDList("rss", RssAlt.class.getName());

				for(int x = 0; x < ids.size(); x++) {
					RssAlt a = (RssAlt)wksp.openManager("rss", (Identifier)ids.get(x));
					if(a != null) {
						super.m_alternativeList.add(a);
					}

				}
			} else {
				AbstractSimulation wksp1 = (AbstractSimulation)wksp;
				Vector alts = wksp1.getSimulationRuns();

				for(int i = 0; i < alts.size(); i++) {
					RssSimulationRun run = (RssSimulationRun)alts.get(i);

					if(run != null) {
						addAlternative(run);
					}
				}
			}
		} else { // we're in the app workspace 
			// When ClientApp.app() is an RSS instance and the property is not set, alternatives
			// come from the stored simulation runs. Otherwise alternative IDs are listed directly
			// and filtered by _pattern.
			if(ClientApp.app() instanceof RSS && !Boolean.getBoolean("AlternativeEditor.DisplayAllAlts")) {
				Vector simIds = wksp.getManagerIDList("rss", RssSimRun.class.getName());

				for(int i = 0; i < simIds.size(); i++)
				{
					RssSimulationRun run = (RssSimulationRun)wksp.openManager("rss", (Identifier)simIds.get(i));

					if(run != null) {
						addAlternative(run);
					}
				}
			} else {
				// get the list of alternatives
				Vector altIds = wksp.getManagerIDList("rss", RssAlt.class.getName());

				for(int x = 0; x < altIds.size(); x++) {
					Identifier curID = (Identifier)altIds.get(x);

					if(super._pattern.matcher(curID.getName()).matches()) {
						RssAlt a = (RssAlt)wksp.openManager("rss", curID);
						if(a != null) {
							super.m_alternativeList.add(a);
						}
					}
				}
			}
		}

		if(_sorter != null) {
			_sorter.modelStructureChanged();
		} else {
			_sorter = new TableRowSorter<TableModel>(alternativeTable.getModel());
			alternativeTable.setRowSorter(_sorter);
		}
		// The user may add/delete systems after setting up the editor.
		// This will ensure those systems appear.
		Vector systems = wksp.getManagerIDList("rss", RssSystem.class.getName());
		// A null or empty network list leaves the previous combo contents in place.
		if(systems != null && !systems.isEmpty()) {
			((RmaListModel)systemComboBox.getModel()).setAll(systems);
		}

		_wqPanel.fillPanel(wksp);

		setIgnoreModifiedEvents(false);
		setModified(false);

		if(wksp instanceof ClientWorkspace) // only allow creating new Alts in default Workspace
		{
			if(configurationComboBox.getItemCount() > 0) {
				configurationComboBox.setSelectedIndex(0);
			}

		} else {
			//disable menu bar actions
			super.m_newMenuItem.setVisible(false);
			super.m_saveAsMenuItem.setVisible(false);
			super.m_deleteMenuItem.setVisible(false);
			
			if(activeStudyCond != null) {
				configurationComboBox.setSelectedItem(activeStudyCond);
			}
			configurationComboBox.setVisible(false);
			configurationLabel.setVisible(false);
		}

		// A single row is selected on the event queue, after this fill has returned. With several
		// rows and none selected, the selection fields and the network combo are cleared.
		if(super.alternativeTable.getRowCount() == 1) {
			SwingUtilities.invokeLater(new AlternativeEditor$1(this));
		} else if (super.alternativeTable.getSelectedRow() == -1){
			_system = null;
			_selectedAlt = null;
			systemComboBox.setSelectedIndex(-1);
		}

		systemComboBox.addMouseListener(new AlternativeEditor$2(this));
	}

	/*
	 * Used to open the system list and allow the user to open the network in the 
	 * RSimNetworkMode
	 */
	protected void systemComboPopupAction(Point p) {
		// The popup appears only when the current mode is the network mode and a network is
		// selected; otherwise a right click does nothing.
		if(ClientApp.frame().getCurrentMode() instanceof RSimNetworkMode
				&& systemComboBox.getSelectedItem() != null) {
			JPopupMenu popupMenu = new JPopupMenu();
			
			JMenuItem mi = new JMenuItem("Display Network in Module");
			mi.addActionListener(new AlternativeEditor$3(this));
			popupMenu.add(mi);
			
			popupMenu.show(systemComboBox, (int)p.getX(), (int)p.getY());
		}
	}
	
	/*
	 * Displays the network in the RSimNetworkMode
	 */
	protected void displayNetworkInModule() {
		if(!(ClientApp.frame().getCurrentMode() instanceof RSimNetworkMode)) return;
		
		RSimNetworkMode mode = (RSimNetworkMode)ClientApp.frame().getCurrentMode();
		
		Object sysItem = systemComboBox.getSelectedItem();
		// A cleared selection or any item that is not an Identifier is ignored.
		if(sysItem instanceof Identifier) {
			mode.openNetwork((Identifier)sysItem);
		}
	}

	public boolean isFirmYieldSelected()
	{
		return _runcontrolPanel.isFirmYieldSelected();
	}

	public boolean isYieldAnalysisSelected()
	{
		return _runcontrolPanel.isYieldAnalysisSelected();
	}

	/**
	 * Adds a clone of the run's alternative, labelled with the run's user name. It then adds one
	 * clone per trial that is itself a simulation run, skipping accepted trials and trials without
	 * an alternative. Cloning puts the display user name on a separate object.
	 */
	private void addAlternative(RssSimulationRun run) {
		RssAlt item = run.getRssAlt();

		if(item == null) {
			return;
		}

		RssAlt a = (RssAlt)item.clone();

		a.setUserName(run.getUserName());
		super.m_alternativeList.add(a);

		Vector trialList = run.getTrials();

		for(int trialNum = 0; trialNum < trialList.size(); trialNum++) {
			TrialRun trial = (TrialRun)trialList.get(trialNum);

			if(trial == null) {
				continue;
			}

			// An accepted trial is skipped. A trial that is not accepted is used only if it is
			// also an RssSimulationRun, because the alternative is read from that type.
			if(trial instanceof RssSimTrialRun) {
				RssSimTrialRun trialRun = (RssSimTrialRun)trial;

				if(trialRun.isAccepted()) {
					continue;
				}
			}

			if(!(trial instanceof RssSimulationRun)) {
				continue;
			}

			item = ((RssSimulationRun)trial).getRssAlt();

			if(item == null) {
				continue;
			}

			RssAlt trialAlt = (RssAlt)item.clone();

			trialAlt.setUserName(((RssSimulationRun)trial).getUserName());
			super.m_alternativeList.add(trialAlt);
		}
	}


	/**
	 * Null clears the selection with events not suppressed. Otherwise the network's identifier is
	 * selected with modified events suppressed, so a programmatic change doesn't mark the form
	 * modified. Nothing happens if the identifier is already selected.
	 */
	public void setSelectedNetWork(RssSystem system) {
		if(system == null) {
			systemComboBox.setSelectedIndex(-1);
			return ;
		}

		Identifier id = system.getIdentifier();
		if(id.equals(systemComboBox.getSelectedItem())) {
			return;
		}
		setIgnoreModifiedEvents(true);

		systemComboBox.setSelectedItem(id);

		setIgnoreModifiedEvents(false);
	}

	public void setSelectedAlternative(String altName) {
		super.setSelectedAlternative(altName);
		if(altName == null) _selectedAlt = null;
	}

	public RssAlt getSelectedAlternative()
	{
		return _selectedAlt;
	}

	@Override
	protected void fillForm(Manager item) {
		// Any other manager, including null, leaves the form cleared in its default state with the
		// tabs disabled.
		if(item instanceof RssAlt) {
			RssAlt previousAlt = _selectedAlt;
			clearForm();
			// kept so that fillForm unlocks it
			_selectedAlt = previousAlt;
			fillForm((RssAlt)item);
		} else {
			clearForm();
			setDefaultState();
			super.tabPane.setEnabled(false);
		}
	}

	/**
	 * Steps run in order: unlock the previous alternative, set the network combo, fill every panel
	 * from _selectedAlt and _system, enable the form, then lock the new alternative. The lock
	 * result decides whether the form is editable. A null item only clears the form.
	 */
	protected void fillForm(RssAlt item)
	{
		if(item == null) {
			clearForm();
			_selectedAlt = null;
			tabPane.setEnabled(false);
			return;
		}

		// An alternative whose network is gone can still be selected so it can be deleted. Delete
		// stays enabled, Save As is disabled and the tabs stay disabled.
		if(item.getSystem() == null) {
			clearForm();
			_selectedAlt = item;
			tabPane.setEnabled(false);

			nameDescriptionPanel.setName(_selectedAlt.toString());
			nameDescriptionPanel.setDescription(_selectedAlt.getDescription());

			super.m_deleteMenuItem.setEnabled(true);
			super.m_saveAsMenuItem.setEnabled(false);

			JOptionPane.showMessageDialog(this, "Alternative's Network was deleted.", "Broken Alternative", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if(_selectedAlt != null) {
				// Unlock any alt before locking this alt
				ClientApp.frame().getCurrentMode().unlockManager(_selectedAlt, "Failed to unlock Alternative " + _selectedAlt.toString(), super.m_callback[0], null);
			}

			_selectedAlt = item;
			nameDescriptionPanel.setName(_selectedAlt.toString());
			nameDescriptionPanel.setDescription(_selectedAlt.getDescription());

			// Delete Variant is enabled only when the alternative has input time-series variants.
			m_deleteVariantMenuItem.setEnabled(!(_selectedAlt.getInputTSVariants().isEmpty()));

			if(item.getSystem() != null) {
				systemComboBox.setSelectedItem(_selectedAlt.getSystem().getIdentifier());
			} else {
				systemComboBox.setSelectedIndex(-1);
			}

			_selectedAlt = item;// reset after the system combo box change
			_operationsPanel.fillPanel(_selectedAlt);
			_hindcastPanel.setSystem(_system);
			_hindcastPanel.fillPanel(_selectedAlt);
			_timeSeriesPanel.fillPanel(_selectedAlt);
			_obsDataPanel.fillPanel(_selectedAlt);
			// The observed-data tab is disabled, with a tooltip, when the panel has no observed
			// data. If that tab was showing, setTabEnabled switches to the first tab.
			setTabEnabled(_obsDataPanel, _obsDataPanel.hasObservedData(), "Enable by Adding Observed Data in a Network Element Editors");
			_hotStartPanel.fillPanel(_selectedAlt);
			_runcontrolPanel.fillPanel(_selectedAlt);
			_yieldAnalysisPanel.fillPanel(_selectedAlt);
			_dssOutputPanel.fillPanel(_selectedAlt);
			if(_wqPanel != null) {
				// When the new alternative doesn't run water quality and the water-quality tab is
				// showing, the first tab is selected before the panel is filled.
				if(!_selectedAlt.getWaterQualityOptions().shouldRunWq() && tabPane.getSelectedComponent() == _wqPanel) {
					tabPane.setSelectedIndex(0);
				}
				_wqPanel.fillPanel(_selectedAlt);
			}
			_gvPanel.fillPanel(_selectedAlt);
			// If there are no global variables, disable the Global Variable Panel
			List gvList = _system.getGlobalVariableList();
			setTabEnabled(_gvPanel, !gvList.isEmpty(), "Enable by Adding Global Variables in the Network's Global Variable Editor");


			for(int i = 0; i < _pluginTabs.size(); i++) {
				_pluginTabs.get(i).setSystem(_system);
				_pluginTabs.get(i).fillPanel(_selectedAlt);
			}

			super.m_saveAsMenuItem.setEnabled(true);

			// The selected tab's menus are refreshed later on the event queue, after this fill has
			// returned.
			Runnable preEditAction = () -> {
				Component selectedComponent = tabPane.getSelectedComponent();

				if (selectedComponent instanceof AbstractEditorPanel)
				{
					updatePanelMenus((AbstractEditorPanel)tabPane.getSelectedComponent());
				}
			};

			EventQueue.invokeLater(preEditAction);


			setFormEnabled(true);
			// The form is enabled before the lock is attempted. If the lock fails, setEditable
			// receives false and the alternative is shown but not editable.
			setEditable(ClientApp.frame().getCurrentMode().lockManager(_selectedAlt, "Failed to lock Alternative " + _selectedAlt.toString(), 
					null, null, super.m_callback));

			setModified(false);
		} finally {
			// The wait cursor is restored even if a panel throws during the fill.
			setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * The panel must be a tab of this pane, because indexOfComponent returns -1 otherwise and
	 * setEnabledAt rejects that index. A disabled tab gets the tooltip that explains how to enable
	 * it; enabling removes the tooltip.
	 */
	protected void setTabEnabled(AbstractEditorPanel panel, boolean enabled, String tool) {
		JTabbedPane tabbedPane = getTabbedPane();
		int index = tabbedPane.indexOfComponent(panel);
		tabbedPane.setEnabledAt(index, enabled);
		if(enabled ==  false) {
			tabbedPane.setToolTipTextAt(index, tool);
		} else {
			tabbedPane.setToolTipTextAt(index, null);
		}
		if(enabled == false) {
			if(tabbedPane.getSelectedComponent() == panel) {// we're on the panel that was disabled
				tabbedPane.setSelectedIndex(0);
			}
		}
	}

	@Override
	public void setVisible(boolean b) {

		// Showing resets the new-alternative flag and reinitialises the form. Hiding unloads every
		// listed alternative and the current network from the workspace, clears the list, and
		// commits pending global-variable edits before the superclass hides the dialog.
		if(b == true) {
			super.m_newAlt = false;
			initializeForm();
		} else {
			// release loaded alternatives
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			RssAlt rssAlt = null;
			int altCount = super.m_alternativeList.size();
			for(int i = 0; i < altCount; i++) {
				if((rssAlt = (RssAlt) super.m_alternativeList.get(i)) != null) {
					super._wksp.unloadManager("rss",  rssAlt.getIdentifier());
				}
			}
			super.m_alternativeList.clear();
			setCursor(Cursor.getDefaultCursor());
			_timeSeriesPanel.windowClosing();
			if(_system != null) {
				super._wksp.unloadManager("rss",  _system.getIdentifier());
				_system = null;
			}
			_gvPanel.commitEdits();
		}
		super.setVisible(b);
	}


	@Override
	protected void setDefaultState() {
		super.setDefaultState();
		// _lastPanel follows the selected tab. A tab wrapped in a JScrollPane is unwrapped to the
		// first component of its viewport, which must be an AlternativePanel or the cast fails.
		if(tabPane.getSelectedComponent() instanceof AlternativePanel) {
			_lastPanel = (AlternativePanel) tabPane.getSelectedComponent();
		} else if(tabPane.getSelectedComponent() instanceof JScrollPane) {
			_lastPanel = (AlternativePanel)((JScrollPane)tabPane.getSelectedComponent()).getViewport().getComponent(0);
		}
	}

	@Override
	protected void setFormEnabled(boolean enabled) {
		super.setFormEnabled(enabled);
		_timeSeriesPanel.setPanelEnabled(enabled);
		_obsDataPanel.setPanelEnabled(enabled);
		_hindcastPanel.setPanelEnabled(enabled);
		_operationsPanel.setPanelEnabled(enabled);
		_runcontrolPanel.updatePlugins(enabled);

		// Delete, Save As and Delete Variant are off for a new, unsaved alternative or a disabled
		// form. Otherwise they depend on having a selection, and Delete Variant also requires
		// input variant names.
		if(super.m_newAlt || !enabled)
		{
			super.m_deleteMenuItem.setEnabled(false);
			super.m_saveAsMenuItem.setEnabled(false);
			m_deleteVariantMenuItem.setEnabled(false);
		}
		else {
			super.m_deleteMenuItem.setEnabled(_selectedAlt != null);
			super.m_saveAsMenuItem.setEnabled(_selectedAlt != null);
			m_deleteVariantMenuItem.setEnabled(_selectedAlt != null && !_selectedAlt.getInputTSVariantNames().isEmpty());
		}
	}

	/**
	 * Refills the table with listed alternatives that pass the name filter and belong to the
	 * chosen configuration. For a study condition that is all of them. For an ordinary condition
	 * it is those whose model alternative lists that condition's id. For None it is those with no
	 * configurations. Example: with A (configs [c1]) and B (none), choosing c1 shows A and
	 * choosing None shows B.
	 */
	@Override
	protected void configurationComboBoxChanged() {
		Object item = configurationComboBox.getSelectedItem();
		Condition configuration = null;
		if(item == null) return;

		if(item instanceof Condition) {
			configuration = (Condition) item;
		}

		// Pending edits are offered for saving first, and a failed save aborts the switch.
		// Answering No continues, and the later clearForm discards the edits.
		if(isModified() && !m_newAlt && _selectedAlt != null) {
			int response = RMAIO.postYesNoWarning(this, _selectedAlt.getName() +
					"'s data Has Changed!\nWould you like to save?");
			if(response == JOptionPane.YES_OPTION) {
				boolean result = saveForm();
				if(!result) {
					return;
				}
			}
		}

		boolean studyConfig = false;

		if(configuration != null) {
			studyConfig = configuration.isStudyCondition();
		}

		AbstractAlternativeEditor.AlternativeTableModel model = (AbstractAlternativeEditor.AlternativeTableModel)alternativeTable.getModel();
		model.clearTable();

		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			for(int i = 0; i < super.m_alternativeList.size(); i++) {
				RssAlt a = (RssAlt)super.m_alternativeList.get(i);

				if(a != null && passesFilter(a.getName())) {
					boolean add = false;

					if(studyConfig) {
						add = true;
					} else {
						ModelAlt malt = getModelAlt(a.getIdentifier(), "rss");

						if(malt != null) {
							if(configuration != null) {
								if(malt.getConfigurationIds().contains(configuration.getId())) {
									add = true;
								}
							} else if("None".equals(item)) {
								if(malt.getConfigurationIds().isEmpty()) {
									add = true;
								}
							}
						}
					}

					if(add  == true) {
						model.addAlternative(a);	
					}
				}
			}

			if(_sorter != null) {
				_sorter.modelStructureChanged();
			} else {
				_sorter = new TableRowSorter<TableModel>(alternativeTable.getModel());
				alternativeTable.setRowSorter(_sorter);
			}

			// During a new-alternative flow the form is left as it is. Otherwise m_newAlt is true
			// only while clearForm runs, so the hindcast panel is cleared with that flag set.
			if(super.m_newAlt) return;

			super.m_newAlt = true;

			_selectedAlt = null;

			if(super._okToClearForm) {
				_system = null;
			}

			clearForm();
			super.m_newAlt = false;		
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	@Override
	protected boolean passesFilter(String name) {
		// With the system property AlternativeEditor.DisplayAllAlts set to "true", every name
		// passes; otherwise the superclass filter decides.
		if(Boolean.getBoolean("AlternativeEditor.DisplayAllAlts")) {
			return true;
		}

		if(super.passesFilter(name) == true) {
			return true;
		} else {
			return false;
		}
	}


	@Override
	protected void systemComboBoxChanged() {
		Object item = systemComboBox.getSelectedItem();

		// Anything other than an Identifier, such as a cleared selection, unloads the current
		// network from the workspace but leaves _system set.
		if(!(item instanceof Identifier)) {
			if(_system != null) {
				super._wksp.unloadManager("rss",_system.getIdentifier());
			}

			return;
		}

		Identifier id = (Identifier)item;
		LOGGER.atFine().log("ID Selected = %s", id);

		// Identifiers are compared by path. Reselecting the same network keeps the loaded object
		// instead of reopening it, while a different path first unloads the old network.
		boolean sameIdentifier = false;

		if(_system != null) {
			sameIdentifier = _system.getIdentifier().getPath().equals(id.getPath());
		}

		if(_system != null && !sameIdentifier) {
			super._wksp.unloadManager("rss",_system.getIdentifier()); // unload the former system
		}

		if(id == null) {
			_system = null;
		} else if(!sameIdentifier) {
			_system = (RssSystem) (super._wksp.openManager("rss", id));
		}

		_system.getConfiguration();
		super._okToClearForm = false;
		super._okToClearForm = true;


		// The selected alternative is retargeted to the new network by both index and path, so
		// changing the combo changes which network the edited alternative uses.
		if(_selectedAlt != null) {
			_selectedAlt.setSystemIndex(_system.getIndex());
			_selectedAlt.setSystemPath(_system.getIdentifier().getPath());
		}

		_operationsPanel.setSystem(_system);
		_hindcastPanel.setSystem(_system);
		_timeSeriesPanel.setSystem(_system);
		_obsDataPanel.setSystem(_system);
		_dssOutputPanel.setSystem(_system);
		_gvPanel.setSystem(_system);
	}

	/**
	 * Offers to save changes, clears the form, and opens the Save As dialog for the new name. The
	 * name and description are then read from the name/description panel to build the new
	 * alternative.
	 */
	public void menuItemNew_Action()
	{
		if(isModified())
		{
			int response = RMAIO.postYesNoWarning(this, "Data Has Changed!\nWould you like to save?");
			if(response == JOptionPane.YES_OPTION) {
				boolean result = saveForm();
				if(result == false) {
					return;
				}
			}
		}

		clearForm();
		alternativeTable.clearSelection();

		SaveAsDialog dialog = new SaveAsDialog(this, "New Alternative ", RssSystem.class.getName());

		dialog.setVisible(true);

		if(dialog.isCanceled()) {
			return;
		}

		_selectedAlt = newRssAlt(nameDescriptionPanel.getName(), nameDescriptionPanel.getDescription());
		_system = _selectedAlt.getSystem();

		// m_newAlt sends the next saveForm down the saveNewAlt path.
		m_newAlt = true;
		// A non-study configuration that differs from the network's is switched to the network's
		// configuration, or to None if the network has none. A selected study configuration stays
		// selected.
		if(configurationComboBox.getSelectedItem() instanceof Condition) {
			if((Condition)configurationComboBox.getSelectedItem() != _system.getConfiguration()) {
				// if it's not the study condition, select the system's condition
				if(!((Condition)configurationComboBox.getSelectedItem()).isStudyCondition()) {
					if(_system.getConfiguration() == null) {
						configurationComboBox.setSelectedItem("None");
					} else {
						configurationComboBox.setSelectedItem(_system.getConfiguration());
					}
				}
			}
		} else {
			if(_system.getConfiguration() != null) {
				configurationComboBox.setSelectedItem(_system.getConfiguration());
			}
		}

		_timeSeriesPanel.fillPanel(_selectedAlt);
		_obsDataPanel.fillPanel(_selectedAlt);
		_hindcastPanel.fillPanel(_selectedAlt);
		_operationsPanel.fillPanel(_selectedAlt);
		_runcontrolPanel.fillPanel(_selectedAlt);
		_yieldAnalysisPanel.fillPanel(_selectedAlt);
		_gvPanel.fillPanel(_selectedAlt);

		for(int i = 0; i < _pluginTabs.size(); i++) {
			_pluginTabs.get(i).setSystem(_system);
			_pluginTabs.get(i).fillPanel(_selectedAlt);
		}

		super.m_saveAsMenuItem.setEnabled(false);

		// The change listener is detached while the first tab is selected, so stateChanged doesn't
		// save the previous panel into the new, unsaved alternative or refill panels.
		tabPane.removeChangeListener(this);
		tabPane.setSelectedIndex(0);
		tabPane.addChangeListener(this);

		setFormEnabled(true);
		// The new alternative starts out modified, so closing or switching configuration prompts
		// to save it.
		setModified(true);
	}

	/**
	 * In a ClientWorkspace, deletes the selected alternative and then tries to delete its model
	 * alternative, its three time-series data sets, its simulation run and any plugin managers.
	 * Failures after the alternative file is gone are only logged.
	 */
	public void menuItemDelete_Action()
	{
		int row = alternativeTable.getSelectedRow();
		if(row == -1) {
			RMAIO.postWarning(this, "Please Select an alternative to delete");
			return;
		}

		// The view row is converted because the table may be sorted; for example, view row 0 can
		// be model row 3.
		int modelRow = alternativeTable.convertRowIndexToModel(row);

		RssAlt rssAlt = (RssAlt)((AbstractAlternativeEditor.AlternativeTableModel)alternativeTable.getModel()).getAlternativeAt(modelRow);

		if (rssAlt == null)
			return;

		int response = RMAIO.postYesNoWarning(this, "Do you really want to delete Alternative - " + rssAlt.getName());

		// Only Yes deletes; No or closing the question cancels.
		if (response != JOptionPane.YES_OPTION) // "Yes"
			return;

		if(super._wksp instanceof ClientWorkspace)
		{
			ClientWorkspace wksp = (ClientWorkspace)super._wksp;
			boolean success = wksp.deleteManager("rss", rssAlt.getIdentifier());

			if (success == false) {
				RMAIO.postError(this, "An error occurred while trying to delete Alternative - " + rssAlt.getName());

				return;
			} else {// need to delete model alt
				((AbstractAlternativeEditor.AlternativeTableModel)alternativeTable.getModel()).removeAlternativeAt(modelRow);

				Identifier malt = wksp.getManagerIdentifier("rss", ModelAlt.class.getName(), 
						rssAlt.getName(), ".malt");

				if(malt == null || wksp.deleteManager("rss", malt) == false)
				{
					LOGGER.atFine().log( "Could not find identifer for hec.model.ModelAlt - %s", rssAlt.getName());
				}

				// need to delete time series
				TSDataSet ds = rssAlt.getInputTSDataSet();
				if (ds != null)
					wksp.deleteManager("rss", ds.getIdentifier(), true);

				ds = rssAlt.getOutputTSDataSet();
				if (ds != null)
					wksp.deleteManager("rss", ds.getIdentifier(), true);

				ds = rssAlt.getObservedTSDataSet();
				if (ds != null)
					wksp.deleteManager("rss", ds.getIdentifier(), true);

				// need to delete SimRun
				String runId = getPaddedName(rssAlt.getName());

				Identifier simRun =
					wksp.getManagerIdentifier("rss", RssSimRun.class.getName(), runId, ".simrun");

				if(simRun == null || wksp.deleteManager("rss", simRun) == false)
				{
					LOGGER.atFine().log( "Could not find identifer for hec.rss.model.RssSimRun - %s", rssAlt.getName());
				}			
				for(int i = 0; i < _pluginTabs.size(); i++) {
					AlternativePanel pane = _pluginTabs.get(i);
					if(pane instanceof PriroVanPluginModelPanel) {
						((PriroVanPluginModelPanel)pane).deleteAltManager(rssAlt);
					}
				}

				super.m_alternativeList.remove(rssAlt);
			}

			// select the next one
			if(alternativeTable.getRowCount() > 0) {
				alternativeTable.updateSelection(0, 0, false, false);
			} else {
				clearForm();
			}
		}
		else
		{
			LOGGER.atInfo().log("Can't delete Alternative. Don't have a ClientWorkspace");
			JOptionPane.showMessageDialog(this, "Can't delete Alternative");
		}
	}

	/** tests to see if the name is already in use
	 *
	 * @return true if the name isn't used otherwise false, posts warning if false
	 */
	@Override
	protected boolean isUniqueAltName(String name) {
		boolean valid = super.isUniqueAltName(name);

		if(valid) {
			ManagerProxy proxy = null;
			ManagerProxyList proxyList = ClientApp.Workspace().getManagerProxyList("rss");
			// Any exception while looking up the identifier or proxy is swallowed and treated as
			// no existing file, so the name is accepted.
			try {
				// Find a matching RSS Proxy based on the specified alternative name.
				Identifier id = ClientApp.Workspace().getManagerIdentifier("rss", RssAlt.class.getName(), name, ".ralt");
				proxy = proxyList.getManagerProxy(RssAlt.class.getName(), id);
			} catch (Exception exc) {
			}

			if(proxy != null) {
				JOptionPane.showMessageDialog(this, "A " + RMAIO.userNameToFileName(name) + 
						" file already exists for the Alternative " + name + ".", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	protected void menuItemSave_Action() {
		super.menuItemSave_Action();
		// Once saved, the network combo is disabled, so the alternative's network can't be changed
		// from here.
		systemComboBox.setEnabled(false);
	}

	protected void menuItemSaveAs_Action() {
		if(_selectedAlt == null) {
			JOptionPane.showMessageDialog(this, "Please select an Alternative to Save As");
			return;
		}

		// m_newAlt is set while the dialog is open, and the dialog saves on close. On cancel both
		// the selection and the flag are restored; after a save, _selectedAlt becomes the table's
		// selected row.
		boolean isNewAlt = super.m_newAlt;
		RssAlt tempAlt = _selectedAlt;

		super.m_newAlt = true;

		SaveAsDialog dialog = new SaveAsDialog(this, "Save " +
				nameDescriptionPanel.getName() + " As...", RssSystem.class.getName());

		String oldDescription = tempAlt.getDescription();

		// Example: a description of "Base" is offered as "Copy of Base"; a null or empty
		// description is left to the dialog.
		if(oldDescription != null && oldDescription.length() > 0) {
			dialog.setDescription("Copy of " + oldDescription);
		}

		dialog.setSaveOnClose(true);
		int row = alternativeTable.getSelectedRow();
		dialog.setSelectedNetwork(_selectedAlt.getSystem().getIdentifier());
		dialog.setVisible(true);		

		if(dialog.isCanceled()) {
			_selectedAlt = tempAlt;
			super.m_newAlt = isNewAlt;
			return;
		} 

		row = alternativeTable.getSelectedRow();
		if(row >= 0) {
			_selectedAlt = (RssAlt)((AbstractAlternativeEditor.AlternativeTableModel)alternativeTable.getModel()).getAlternativeAt(alternativeTable.convertRowIndexToModel(row));
		}
	}


	/**
	 * The imported alternative is added as a new one, so a later save goes through saveNewAlt. The
	 * network list is refreshed from the workspace and the imported alternative's row is selected.
	 */
	protected void menuItemImportAlt_Action() {
		ImportAlternativeDialog dialog = 
			new ImportAlternativeDialog((Frame) AppDaddy.getFrame(), true);

		dialog.setVisible(true);

		RssAlt newAlt;
		if((!dialog.isCanceled()) && ((newAlt = dialog.getNewAlternative()) != null)) {
			_selectedAlt = newAlt;
			m_newAlt = true;

			super.m_alternativeList.add(_selectedAlt);
			// Modified events are suppressed while the network list is replaced, so the refill
			// doesn't mark the form modified.
			setIgnoreModifiedEvents(true);
			Vector systemList = ClientApp.Workspace().getManagerIDList("rss", RssSystem.class.getName());
			if(systemList != null && systemList.size() > 0) {
				systemComboBox.removeAllItems();
				((RmaListModel)systemComboBox.getModel()).setAll(systemList);
			}
			setIgnoreModifiedEvents(false);

			((AbstractAlternativeEditor.AlternativeTableModel)super.alternativeTable.getModel()).addAlternative(_selectedAlt);
			// The imported alternative was appended as the last model row; convertRowIndexToView
			// maps it to its sorted position before it is selected.
			int row = super.alternativeTable.convertRowIndexToView(super.alternativeTable.getNumRows() - 1);

			super.alternativeTable.updateSelection(row, 0, false, false);

			setModified(false);
		}

		dialog.dispose();
	}


	public void clearForm() {
		// Does nothing while _okToClearForm is false. Each built-in panel is cleared with modified
		// events suppressed, so clearing doesn't mark the form modified.
		if(super._okToClearForm == false) return;

		super.clearForm();

		systemComboBox.setSelectedIndex(-1);

		_runcontrolPanel.setIgnoreModifiedEvents(true);
		_operationsPanel.setIgnoreModifiedEvents(true);
		_hindcastPanel.setIgnoreModifiedEvents(true);
		_timeSeriesPanel.setIgnoreModifiedEvents(true);
		_obsDataPanel.setIgnoreModifiedEvents(true);
		_hotStartPanel.setIgnoreModifiedEvents(true);
		_yieldAnalysisPanel.setIgnoreModifiedEvents(true);
		_gvPanel.setIgnoreModifiedEvents(true);

		_runcontrolPanel.clearPanel();
		_operationsPanel.clearPanel();
		// Only the hindcast panel receives m_newAlt, which configurationComboBoxChanged sets to
		// true around its call to clearForm.
		_hindcastPanel.clearPanel(super.m_newAlt);
		_timeSeriesPanel.clearPanel();
		_obsDataPanel.clearPanel();
		_hotStartPanel.clearPanel();	
		_gvPanel.clearPanel();
		_yieldAnalysisPanel.clearPanel();	

		_runcontrolPanel.setIgnoreModifiedEvents(false);
		_timeSeriesPanel.setIgnoreModifiedEvents(false);
		_operationsPanel.setIgnoreModifiedEvents(false);
		_obsDataPanel.setIgnoreModifiedEvents(false);
		_hindcastPanel.setIgnoreModifiedEvents(false);
		_hotStartPanel.setIgnoreModifiedEvents(false);
		_yieldAnalysisPanel.setIgnoreModifiedEvents(false);
		_gvPanel.setIgnoreModifiedEvents(false);

		for(int i = 0; i < _pluginTabs.size(); i++) {
			AlternativePanel editPanel = _pluginTabs.get(i);
			((AbstractEditorPanel)editPanel).setIgnoreModifiedEvents(true);
			try {
				editPanel.clearPanel();
			} finally {
				((AbstractEditorPanel)editPanel).setIgnoreModifiedEvents(false);
			}
		}

		_selectedAlt = null;

	}


	/**
	 * An existing alternative is saved by having each panel write into _selectedAlt, then copying
	 * it into a workspace copy loaded by index and saving that copy. A panel that returns false
	 * stops the save before the workspace copy is saved. A new alternative is handed to
	 * saveNewAlt.
	 */
	protected boolean saveForm()
	{
		boolean success = true;
		String name = nameDescriptionPanel.getName();

		if(isValidName(name) == false) {
			return false;
		}

		if(!(super.m_newAlt && _selectedAlt != null))  
		{
			LOGGER.atFine().log("-------------------------------------------------------------");
			LOGGER.atFine().log("Saving existing Alternative");
			LOGGER.atFine().log("-------------------------------------------------------------");

			_operationsPanel.savePanel();
			_timeSeriesPanel.savePanel();
			_obsDataPanel.savePanel();
			_hindcastPanel.savePanel();
			_dssOutputPanel.savePanel(_selectedAlt);

			if(_gvPanel != null) {
				success = _gvPanel.savePanel(_selectedAlt);

				if(!success) {
					return false;
				}
			}

			if(_wqPanel != null && _selectedAlt.hasWaterQualityOptions() && _selectedAlt.getWaterQualityOptions().shouldRunWq()) {
				if(!_wqPanel.savePanel(_selectedAlt)) {
					return false;
				}
			}

			boolean successful = _runcontrolPanel.savePanel();
			if(!successful) {
				return false;
			}

			successful = _hotStartPanel.savePanel();
			if(!successful) {
				return false;
			}
			successful = _yieldAnalysisPanel.savePanel();
			if(!successful) {
				return false;
			}

			for(int i = 0; i < _pluginTabs.size(); i++) {
				AbstractEditorPanel editPanel = (AbstractEditorPanel)_pluginTabs.get(i);
				try {
					if(!editPanel.savePanel(_selectedAlt)) {
						return false;
					}
				} catch(Exception e) {
					LOGGER.atInfo().log( "saveForm:error saving plugin tab %s Error:%s",
							editPanel.getTabname(), e);
				}
			}

			// This comparison happens before setDescription overwrites the value, so the
			// simulation run is only updated when the text really changed.
			boolean descriptionChanged = !nameDescriptionPanel.getDescription().equals(_selectedAlt.getDescription());

			_selectedAlt.setDescription(nameDescriptionPanel.getDescription());
			
			ManagerProxy proxy = 
				super._wksp.getManagerProxy("rss", RssAlt.class.getName(), _selectedAlt.getIndex());
			
			// The workspace copy is found through the alternative's index; if there is no proxy
			// for that index, the save fails with a message.
			if(proxy == null)
			{
				LOGGER.atInfo().log( "Failed to find Alternative to save to. id=%s", _selectedAlt.getIndex());
				JOptionPane.showMessageDialog(this, "Failed to find Alternative to save to");
				return false;
			}
			
			RssAlt alt = (RssAlt)proxy.loadManager(null, null);
			
			if(alt == null) {
				LOGGER.atInfo().log( "Failed to get RssAlt from Proxy %s", proxy);
				return false;
			}
			alt.copyInto(_selectedAlt);
			
			success = super._wksp.saveManager("rss", (Manager)alt);


			// Update the simulation run if the description changed or plugin tabs exist
			SimulationRun simRun = null;
			if ((descriptionChanged || _pluginTabs.size() > 0)
					&& (simRun = getSimRun(alt.getName(), "rss", RssSimRun.class.getName())) != null) {
				boolean resave = false;
				Vector altList = simRun.getAltList();

				// let the plugin panels update the alt item list
				for(int i = 0; i < _pluginTabs.size(); i++) {
					AbstractEditorPanel editPanel = (AbstractEditorPanel)_pluginTabs.get(i);
					if(editPanel instanceof PriroVanPluginModelPanel) {
						if(((PriroVanPluginModelPanel)editPanel).updateAltItemList(altList)) {
							resave = true;
						}
					}
				}

				// Item 0 is the PriroVan alternative itself. With items [this alt, "X"], the run is
				// named padded(this alt) + padded("X"). With one item it keeps its name.
				String altPadName = getPaddedName(alt.getName());
				boolean update = false;
				for(int j = 1; j < altList.size(); j++) {
					altPadName = altPadName + getPaddedName(((AltItem)altList.get(j)).getAltName());
					update = true;
				}
				if(update) {
					simRun.setName(altPadName);
					simRun.getIdentifier().setName(altPadName);
					resave = true;
				}

				//If Description change
				if(descriptionChanged) {
					simRun.setDescription(_selectedAlt.getDescription());
					simRun.getIdentifier().setDescription(_selectedAlt.getDescription() + " (Simulation Run)");
					resave = true;
				}

				// The run is saved only if a plugin, the name or the description changed it. It is
				// then unloaded, and the workspace is marked modified.
				if(resave) {
					super._wksp.saveManager("rss", (Manager)simRun);
					super._wksp.unloadManager("rss", simRun.getIdentifier());
					((Modifiable)super._wksp).setModified(true);
				}
			}
		} else { // we've got a new Alt
			success = saveNewAlt(name, nameDescriptionPanel.getDescription());			
		}

		// The form is marked unmodified only on success, so after a failure the title keeps its
		// asterisk and the prompts still appear.
		if(success) {
			setModified(false);
		}

		return success;
	}

	/**
	 * Creates, in order, the alternative file, its model alternative and its simulation run. A
	 * failure at any step deletes the files created so far and returns false. The alternative is
	 * saved once before the panels write into it and saved again after all of them succeed.
	 */
	private boolean saveNewAlt(String name, String description) {
		LOGGER.atFine().log("-------------------------------------------------------------");
		LOGGER.atFine().log("Saving New Alternative");
		LOGGER.atFine().log("-------------------------------------------------------------");
		boolean success = true;

		if(super._wksp instanceof ClientWorkspace)
		{
			ClientWorkspace wksp = (ClientWorkspace)super._wksp;

			// Name clashes are checked only against the alternatives loaded in this editor.
			RssAlt a = findAlternative(name);

			if(a != null) {
				RMAIO.postError(this, "Alternative \"" + name + "\" already exists. Please choose another name!");	
				return false;
			}

			// get the selected network
			Identifier systemId = null;
			Identifier altId = null;
			systemId = (Identifier)systemComboBox.getSelectedItem();
			RssSystem system = null;

			// A network must be selected in the combo. Its configuration, if it has one, is later
			// attached to the model alternative and the simulation run.
			if(systemId == null) {
				RMAIO.postError(this, "You must select a Reservoir Network in order to save this Alternative");
				return false;
			} 

			Condition configuration = null;
			system = (RssSystem)ClientApp.Workspace().openManager("rss", systemId);

			if(system != null) {
				configuration = system.getConfiguration();
			}

			// need to create a new RssAlt and copy the interface into it
			altId = wksp.getManagerIdentifier("rss", RssAlt.class.getName(), name, ".ralt");
			altId.setDescription(nameDescriptionPanel.getDescription());

			RssAlt newAlt = (RssAlt) wksp.newManager("rss", RssAlt.class.getName());

			if(newAlt == null)
			{
				RMAIO.postError(this, "An Error Occurred when creating a new Reservoir Alternative!\nSave aborted");
				success = false;
				return false;
			} 

			newAlt.copyInto(_selectedAlt);
			// The copied data set paths are cleared, and the network is stored as a path relative
			// to the new alternative. The inflow-factor settings are copied explicitly.
			newAlt.setDataSetPath(null);
			newAlt.setObservedDataSetPath(null);
			newAlt.setName(altId.getName());
			newAlt.setIdentifier(altId);
			newAlt.setDescription(nameDescriptionPanel.getDescription());
			newAlt.setSystemIndex(_system.getIndex());
			newAlt.setSystemPath(newAlt.getRelativePath(systemId.getPath()));
			newAlt.setInflowFactorType(_selectedAlt.getInflowFactorType());
			newAlt.setGlobalInflowFactor(_selectedAlt.getGlobalInflowFactor());
			newAlt.setLocationInflowFactors(_selectedAlt.getLocationInflowFactors());
			newAlt.setUsingInflowFactors(_selectedAlt.isUsingInflowFactors());

			// initial save of the new alternative
			wksp.saveManagerAs("rss", newAlt, altId);

			// Global-variable data sets are copied after the first save; if copying fails, the new
			// alternative file is deleted.
			if (newAlt.copyGvDataSetsInto(_selectedAlt) == false)
			{
				wksp.deleteManager("rss", altId);
				return false;
			}				
			for (int i = 0; i < _pluginTabs.size(); i++) {
				AlternativePanel pluginPanel = _pluginTabs.get(i);
				if(pluginPanel instanceof PriroVanPluginModelPanel) {
					((PriroVanPluginModelPanel)pluginPanel).createPluginAlternative(newAlt);
				}
			}

			success = _runcontrolPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			success = _operationsPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			success = _timeSeriesPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			success = _obsDataPanel.savePanel(newAlt); 
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			success = _hindcastPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			success = _hotStartPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}
			success = _yieldAnalysisPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			success = _dssOutputPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			if( newAlt.hasWaterQualityOptions() && newAlt.getWaterQualityOptions().shouldRunWq() && _wqPanel != null) {
				success = _wqPanel.savePanel(newAlt);
				if(!success) {
					wksp.deleteManager("rss", altId);
					return false;
				}
			}
			success = _gvPanel.savePanel(newAlt);
			if(!success) {
				wksp.deleteManager("rss", altId);
				return false;
			}

			for(int i = 0; i < _pluginTabs.size(); i++) {
				AlternativePanel pluginPanel = _pluginTabs.get(i);
				success = pluginPanel.savePanel(newAlt);
				if(!success) {
					wksp.deleteManager("rss", altId);
					// A failing plugin panel of the plugin-model type also has its plugin
					// alternative removed, because createPluginAlternative ran for it above.
					if(pluginPanel instanceof PriroVanPluginModelPanel) {
						((PriroVanPluginModelPanel)pluginPanel).deleteAltManager(newAlt);
					}
					return false;
				}
			}

			success = wksp.saveManagerAs("rss", newAlt, altId);

			if(success == false) {
				RMAIO.postError(this, "An Error Occurred when saving the new Reservoir Alternative!\nSave aborted");
				success = false;
				wksp.deleteManager("rss", altId);
				return false;
			} else {
				success = true;
			}
			// The table and the editor list hold a clone, separate from the newAlt object that was
			// saved.
			_selectedAlt = (RssAlt)newAlt.clone();

			((AbstractAlternativeEditor.AlternativeTableModel)super.alternativeTable.getModel()).addAlternative(_selectedAlt);
			int numRows = ((AbstractAlternativeEditor.AlternativeTableModel)super.alternativeTable.getModel()).getRowCount();

			// reference the model by the new alt's index
			ModelReference ref = new ModelReference(newAlt.getIndex(),
					newAlt.getClass().getName(),
			"rss");

			Identifier malt = wksp.getManagerIdentifier("rss", ModelAlt.class.getName(), newAlt.getName(), 
					".malt");

			malt.setDescription(newAlt.getDescription() + " (Simulation)");
			ModelAlt modelAlt = (ModelAlt)ClientApp.Workspace().newManager("rss", ModelAlt.class.getName());
			if(modelAlt == null)
			{
				RMAIO.postError(this, "An Error Occurred when creating a new Model Simulation Alternative!\nSave aborted");
				wksp.deleteManager("rss", altId);
				success = false;
				return false;
			} else {
				modelAlt.setModelRef(ref);
				modelAlt.setAltId(newAlt.getName());
				ProgramOrderItem.RSS_MODEL.setIndex(1);
				modelAlt.setProgramIndex(ProgramOrderItem.RSS_MODEL);

				if(configuration != null) {
					modelAlt.addConfiguration(configuration);
				}

				success = wksp.saveManagerAs("rss", modelAlt, malt);

				if(success == false) {
					RMAIO.postError(this, "An Error occurred when trying to save the Model Simulation Alternative");
					wksp.deleteManager("rss", altId);
					wksp.deleteManager("rss", malt);
					success = false;
					return false;
				}
			}

			// The run's alt list starts with a single item for this alternative at position 0.
			// Plugin panels may append items, and each appended item adds its padded name to the
			// run name.
			Vector altList = new Vector();
			AltItem item = new AltItem("rss", newAlt.getName(), 0, modelAlt.getIndex());
			altList.addElement(item);

			// let the plugin panels update the alt item list
			for(int i = 0; i < _pluginTabs.size(); i++) {
				AlternativePanel editPanel = _pluginTabs.get(i);
				if(editPanel instanceof PriroVanPluginModelPanel) {
					((PriroVanPluginModelPanel)editPanel).updateAltItemList(altList);
				}
			}
			String altPadName = getPaddedName(newAlt.getName());

			for(int j = 1; j < altList.size(); j++) {
				altPadName = altPadName + getPaddedName(((AltItem)altList.get(j)).getAltName());
			}

			Identifier simRunId = wksp.getManagerIdentifier("rss", RssSimRun.class.getName(), 
					altPadName, ".simrun");

			simRunId.setDescription(newAlt.getDescription() + " (Simulation Run)");
			SimulationRun simRun = (SimulationRun) ClientApp.Workspace().newManager("rss", RssSimRun.class.getName());

			if(simRun != null) {
				simRun.setAltList(altList);	
				simRun.setIdentifier(simRunId);	
				simRun.setUserName(newAlt.getName()); //user name
				// set the configuration id on the sim run
				if (configuration!=null)
					simRun.setConfigurationId(configuration.getId());
				success = wksp.saveManagerAs("rss", simRun, simRunId);

				if(success == false) {
					RMAIO.postError(this, "An Error occurred when trying to save the Simulation Run");
					wksp.deleteManager("rss", altId);
					wksp.deleteManager("rss", malt);
					wksp.deleteManager("rss", simRunId);
					success = false;
					return false;
				}
			}
			else {
				RMAIO.postError(this, "An Error occurred when trying to create the Simulation Run");
				wksp.deleteManager("rss", altId);
				wksp.deleteManager("rss", malt);
				return false;
			}

			setModified(false);
			// addAlternative above appended the row, so the last model row is the new alternative.
			int row =  super.alternativeTable.convertRowIndexToView(super.alternativeTable.getNumRows() - 1);
			super.m_saveAsMenuItem.setEnabled(true);
			// The clone joins the editor's list, so findAlternative rejects the same name on the
			// next save.
			super.m_alternativeList.add(_selectedAlt);
			super.alternativeTable.repaint();
			super.alternativeTable.updateSelection(row, 0, false, false);

			if(super._wksp instanceof ClientWorkspace) {
				((ClientWorkspace)super._wksp).saveWorkspace();
			}
		}
		else
		{
			LOGGER.atFine().log("saveForm: don't have a clientWorkspace. Can't create new Alt");
			JOptionPane.showMessageDialog(this, "Failed to create new Alternative");
			return false;
		}
		return true;
	}

	/**
	 * Exact, case-sensitive name match over m_alternativeList, where the first match wins. A null
	 * name returns null, and null entries are skipped.
	 */
	private RssAlt findAlternative(String name) {
		if (name == null)
			return null;

		for (int i = 0; i < m_alternativeList.size(); i++)
		{
			NamedType test = (NamedType) m_alternativeList.get(i);
			if (test != null)
			{
				String testName = test.getName();
				if (name.equals(testName))
					return (RssAlt) test;
			}
		}
		return null;
	}

	/**
	 * On each tab change, tells the previous panel it was left and saves it into _selectedAlt if
	 * modified. It then tells the new panel it was entered and refills it from _selectedAlt and
	 * _system with modified events suppressed. The run-control, DSS output and water-quality tabs
	 * are not refilled here.
	 */
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() != tabPane){
			return;
		}
		_changingTabs = true;
		try
		{
			Component selectedComponent = tabPane.getSelectedComponent();

			//save current panel data
			if(_lastPanel != null) {
				_lastPanel.switchedFrom(selectedComponent);

				if(_lastPanel.isModified()){
					_lastPanel.savePanel(_selectedAlt);
				}
			}

			if(selectedComponent instanceof AlternativePanel) {
				((AlternativePanel)selectedComponent).switchedTo();
			}
			if(selectedComponent == _operationsPanel)
			{ 
				_operationsPanel.setIgnoreModifiedEvents(true);
				_operationsPanel.setSystem(_system);
				_operationsPanel.fillPanel(_selectedAlt);
				_operationsPanel.setIgnoreModifiedEvents(false);
			} else if(selectedComponent == _hotStartPanel) {
				_hotStartPanel.setIgnoreModifiedEvents(true);
				_hotStartPanel.fillPanel(_selectedAlt);
				_hotStartPanel.setIgnoreModifiedEvents(false);
			} else if(selectedComponent == _yieldAnalysisPanel) {
				_yieldAnalysisPanel.setIgnoreModifiedEvents(true);
				_yieldAnalysisPanel.fillPanel(_selectedAlt);
				_yieldAnalysisPanel.setIgnoreModifiedEvents(false);
			} else if(selectedComponent == _hindcastPanel) {
				_hindcastPanel.setIgnoreModifiedEvents(true);
				_hindcastPanel.setSystem(_system);
				_hindcastPanel.fillPanel(_selectedAlt);
				_hindcastPanel.setIgnoreModifiedEvents(false);
			} else if(selectedComponent == _timeSeriesPanel) {
				_timeSeriesPanel.setIgnoreModifiedEvents(true);
				if(_system != null) {
					_system.setAlternative(_selectedAlt);
				}
				_timeSeriesPanel.setSystem(_system);
				_timeSeriesPanel.fillPanel(_selectedAlt);
				_timeSeriesPanel.setIgnoreModifiedEvents(false);
			} else if(selectedComponent == _gvPanel) {
				_gvPanel.setIgnoreModifiedEvents(true);
				if(_system != null) {
					_system.setAlternative(_selectedAlt);
				}
				_gvPanel.setSystem(_system);
				_gvPanel.fillPanel(_selectedAlt);
				_gvPanel.setIgnoreModifiedEvents(false);
			} else if(selectedComponent == _obsDataPanel) {
				_obsDataPanel.setIgnoreModifiedEvents(true);
				if(_system != null) {
					_system.setAlternative(_selectedAlt);
				}						
				_obsDataPanel.setSystem(_system);
				_obsDataPanel.fillPanel(_selectedAlt);
				_obsDataPanel.setIgnoreModifiedEvents(false);
			} else if(_pluginTabs.contains(selectedComponent)) {
				AlternativePanel editPanel = (AlternativePanel)selectedComponent;
				((AbstractEditorPanel)editPanel).setIgnoreModifiedEvents(true);
				if(_system != null) {
					_system.setAlternative(_selectedAlt);
				}
				editPanel.setSystem(_system);
				editPanel.fillPanel(_selectedAlt);
				((AbstractEditorPanel)editPanel).setIgnoreModifiedEvents(false);
			}

			// _lastPanel only moves to AlternativePanel tabs; any other component leaves it on the
			// previous panel.
			if(selectedComponent instanceof AlternativePanel) {
				_lastPanel = (AlternativePanel)selectedComponent;
			}
			if (selectedComponent instanceof AbstractEditorPanel)
			{	
				AbstractEditorPanel editPanel = (AbstractEditorPanel)selectedComponent;
				updatePanelMenus(editPanel);
			}
		} finally {
			_changingTabs = false;
		}
	}

	/*
	 * Internal method to update the custom panel menus that is invoked
	 * when the active panel is changed
	 */
	
	protected void updatePanelMenus(AbstractEditorPanel editPanel) {
		JMenuBar menuBar = getJMenuBar();
		boolean repaint = false;
		try {
			Vector menus = editPanel.getPanelMenus();
			if (menuBar.getComponentCount() > 1)
			{
				for(int i = menuBar.getComponentCount() - 1; i > 0; i--)
				{
					menuBar.remove(i);
					repaint = true;
				}
			}
			if (menus != null && !menus.isEmpty())
			{
				for (int i = 0; i < menus.size(); ++i) {
					Object module = menus.get(i);
					
					if (module instanceof JMenuItem)
					{
						JMenuItem item = (JMenuItem)module;
						menuBar.add(item);
						repaint = true;
					}
				}
			}
		} finally {
			if (repaint)
			{
				menuBar.revalidate();
				menuBar.repaint();
				this.getRootPane().revalidate();

				this.setJMenuBar(null);
				this.setJMenuBar(menuBar);

			}
		}
	}


	public boolean isChangingTabs() {
		return _changingTabs;
	}

	/**
	 * With a network loaded, the alternative is bound to it by index, path, workspace and proxy
	 * list, and in a ClientWorkspace it also gets an identifier. Without a network it only gets
	 * the rss child workspace, wrapped in a RemoteWrapper, and the proxy list.
	 */
	RssAlt newRssAlt(String alternativeName, String description)
	{
		RssAlt newAlt = new RssAlt();

		newAlt.setName(alternativeName);

		newAlt.setDescription(description);

		if(_system != null)
		{
			newAlt.setSystemIndex(_system.getIndex());
			newAlt.setSystemPath(_system.getIdentifier().getPath());
			newAlt.setWorkspace(_system.getWorkspace());
			newAlt.setProxyList(_system.getProxyList());

			if(super._wksp instanceof ClientWorkspace)
			{
				ClientWorkspace clientWksp = (ClientWorkspace)super._wksp;
				Identifier id = clientWksp.getManagerIdentifier("rss", RssAlt.class.getName(), alternativeName, ".ralt");
				newAlt.setIdentifier(id);
			}
		}
		else
		{
			newAlt.setWorkspace(new RemoteWrapper(super._wksp.getChildWorkspace("rss")));
			newAlt.setProxyList(super._wksp.getManagerProxyList("rss"));
		}

		return newAlt;
	}

	@Override
	protected boolean hasAlternative() {
		if(_selectedAlt != null) {
			return true;
		} else {
			return false;
		}
	}

	public void setProgramOrder(Vector order, String programName)
	{
		_timeSeriesPanel.setProgramOrder(order, programName);
	}

	public void updateGlobalVariable(TsVariant oldVariant, TableGlobalVariable gv) {
		_gvPanel.updateGlobalVariable(oldVariant, gv);
	}
	/**
	 * A variant is added to the time-series, observed-data and global-variable panels alike, and
	 * removeVariantTab removes it from the same three.
	 */
	public void addVariant(TsVariant v) {
		_timeSeriesPanel.addVariant(v);
		_obsDataPanel.addVariant(v);
		_gvPanel.addVariant(v);
	}
	public void removeVariantTab(TsVariant v) {
		_timeSeriesPanel.removeVariantTab(v);
		_obsDataPanel.removeVariantTab(v);
		_gvPanel.removeVariantTab(v);
	}

	public AbstractEditorPanel getSelectedTab() {
		Component c = tabPane.getSelectedComponent();

		if(c instanceof AbstractEditorPanel) {
			return (AbstractEditorPanel)c;
		} else {
			return null;
		}
	}

	/**
	 * Reports closed unless a failed save kept the dialog open.
	 */
	public boolean closeDialog(){
		AlternativeEditor_Closing();
		return !isVisible();
	}

	void AlternativeEditor_WindowClosing(WindowEvent event) {

		// The global-variable panel decides: false keeps the window open, and true exits through
		// the superclass menu action.
		if(_gvPanel.windowClosing()) {
			super.menuItemExit_Action();
		}
	}

	@Override
	protected boolean allowsNoConfiguration() {
		return true;
	}

	/**
	 * "Yes" saves and disposes; a failed save keeps the dialog open. "No" drops the changes. Any
	 * other response disposes with the flags unchanged.
	 */
	public void AlternativeEditor_Closing()
	{
		if(isModified())
		{
			int response = RMAIO.postYesNoWarning(this, "Data Has Changed! Save before closing?");

			if (response == JOptionPane.YES_OPTION) // "Yes"
			{
				if (!saveForm()) {
					return;
				}
			}
			else if (response == JOptionPane.NO_OPTION) // "No"
			{
				setModified(false);
				super.m_newAlt = false;
			}
		}

		dispose();
	}

	@Override
	protected void addApplicationMenus(JMenu menu) {
		// Creates the Delete Variant item that fillForm and setFormEnabled toggle, so it must
		// exist before either of them runs.
		m_deleteVariantMenuItem = AltEditorVariantMenuBuilder.createDeleteVariantItem(this);
		menu.add(m_deleteVariantMenuItem);
	}

	public void setModified(boolean modified) {
		// While modified, the title has a trailing asterisk; otherwise it is set back to the fixed
		// title. A custom title from the three-argument constructor is therefore replaced on the
		// first call.
		if(modified) {
			this.setTitle(EDITOR_TITLE + "*");
		} else {
			this.setTitle(EDITOR_TITLE);
		}

		super.setModified(modified);
	}

	public void setSelectedTab(Component component) {
		tabPane.setSelectedComponent(component);
	}

	public AltYieldAnalysisPanel getYieldAnalysisPanel() {
		return _yieldAnalysisPanel;
	}


	public AltHotstartPanel getHotstartPanel() {
		return _hotStartPanel;
	}


	public AltOperationsPanel getOperationsPanel() {
		return _operationsPanel;
	}


	public AltTimeSeriesContainerPanel getTimeSeriesPanel() {
		return _timeSeriesPanel;
	}


	/**
	 * A class that can't be created through its no-argument constructor is logged and skipped, so
	 * the remaining plugins still load. Tabs flagged with a radio button also get one in the
	 * run-control panel.
	 */
	protected void addPluginTabs() {
		for(int i = 0; i < registeredPluginTabs.size(); i++) {
			PluginAltTabObject obj = registeredPluginTabs.get(i);
			if(obj != null) {
				Class tabClass = obj.getTabClass();
				AlternativePanel tab = null;
				try {
					tab = (AlternativePanel)tabClass.newInstance();
				} catch(InstantiationException e) {
					LOGGER.atInfo().log( "InstantiationException %s", e);
					if(e.getCause() != null) {
						LOGGER.atInfo().withCause(e.getCause()).log();
					} else {
						LOGGER.atInfo().withCause(e).log();
					}
					continue;
				} catch(IllegalAccessException e) {
					LOGGER.atInfo().log( "IllegalAccessException %s", e);
					LOGGER.atInfo().withCause(e).log();
					continue;
				} catch(Throwable t) {
					LOGGER.atInfo().log( "addPluginTabs: Error loading plugin tab %s", t);
					LOGGER.atInfo().withCause(t).log();
					continue;
				}
				addTab(tab);
				if(obj.hasRadioButton()) {
					_runcontrolPanel.addRadioButton(tab);
				}
			}
		}
	}

	protected void addTab(AlternativePanel tab) {
		if(tab == null) return;
		LOGGER.atInfo().log( "addTab:adding %s", tab.getTabname());
		// The tab is appended after all existing tabs whatever its registered position, so
		// registry order alone decides the order among plugin tabs.
		super.tabPane.add((JComponent)tab, tab.getTabname());
		_pluginTabs.add(tab);
	}

	public AltRunControlPanel getRunControlPanel() {
		return _runcontrolPanel;
	}


	@Override
	protected AbstractAlternativeEditor.AlternativeTableModel getTableModel() {
		// Supplies the model that adds the network column to the alternative table.
		return new AlternativeEditor$RssAlternativeTableModel(this);
	}

	public boolean isNewAlt() {
		return super.m_newAlt;
	}

	public void setWqPanelEnabled(boolean enabled) {
		// Acts only when water quality is available; otherwise the tab may be absent and
		// indexOfComponent would return -1.
		if(hasWatershedWq()) {
			int index = tabPane.indexOfComponent(_wqPanel);
			tabPane.setEnabledAt(index, enabled);
			_runcontrolPanel.setComputingWaterQuality(enabled);
		}
	}

	public RssSystem getNetwork() {
		return _system;
	}

	public JTabbedPane getTabbedPane() {
		return tabPane;
	}
}
