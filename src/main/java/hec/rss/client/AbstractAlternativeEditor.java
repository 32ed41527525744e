/*
 * Base Swing dialog for editing alternatives, with a split pane that puts a single-selection table
 * of alternatives and a configuration selector above a detail area holding name and description, a
 * network combo box and tabs. Menu items and combo boxes are wired through a ReflectMultiListener
 * to methods looked up by name, and subclasses supply the abstract new, save-as, delete, save and
 * fill handlers. A selection change or Close asks to save modified data first, then either fills
 * the form for the chosen alternative or clears and disables it. Model alternatives opened for
 * tooltips are cached by path and unloaded from the workspace when the dialog is hidden. A nested
 * modal Save As dialog collects name, description and network and copies them into the editor's
 * own fields.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.watershed.client.NameDescriptionPanel;
import hec.watershed.model.Condition;
import hec.watershed.model.ModelAlt;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.swing.list.RmaListModel;
import rma.swing.table.AbstractRmaTableModel;
import rma.swing.text.FilenameDocument;
import rma.util.RMAIO;

/**
 * The base class for alternative editors.
 */
abstract public class AbstractAlternativeEditor extends RmaJDialog
	implements ChangeListener, ListSelectionListener
{
	protected static final String NONE_LABEL = "None";

	/**
	 * Dispatches menu and combo box events to methods of this editor by the method names given at
	 * registration, so those strings must match real method names here or in a subclass.
	 */
	protected ReflectMultiListener m_rml = new ReflectMultiListener();

	protected JMenuItem m_newMenuItem;
	protected JMenuItem m_saveMenuItem;
	protected JMenuItem m_saveAsMenuItem;
	protected JMenuItem m_deleteMenuItem;
	protected JMenu _altMenu;

	/**
	 * True while a new alternative is being created; it keeps the configuration combo box disabled
	 * in setFormEnabled and stops clearTable from firing a change event. It is reset whenever the
	 * user declines to save, the default state is restored, or a stored alternative is loaded.
	 */
	protected boolean m_newAlt;

	/**
	 * Read from the system property AlternativeEditor.DEBUG, so it is false unless that property
	 * is set to true.
	 */
	protected boolean DEBUG = Boolean.getBoolean("AlternativeEditor.DEBUG");

	// Contains the list of alternatives
	protected Vector m_alternativeList = new Vector();
	/**
	 * Cache of opened model alternatives keyed by the alternative identifier path; getModelAlt
	 * fills it and setVisible(false) unloads every entry and empties it.
	 */
	protected Hashtable m_modelAltTable = new Hashtable();

	protected RmiFileCallBackImpl m_callback[] = new RmiFileCallBackImpl[1];

	/**
	 * Must be non-null before getModelAlt misses its cache or getSimRun opens a run; getSimRun
	 * builds identifiers differently for a ClientWorkspace and a SimulationPeriod.
	 */
	protected ManagerProxyListContainer _wksp;

	protected JPanel groupPanel = new JPanel(new GridBagLayout());
	/**
	 * Spans both grid columns with a vertical weight of 2 and no insets; built in buildControls.
	 */
	protected GridBagConstraints _groupPanelGbc;
	protected NameDescriptionPanel nameDescriptionPanel = new NameDescriptionPanel(8L);
	protected RmaJTextField modelAltIdTxt = new RmaJTextField();
	/**
	 * Its setEnabled also enables or disables the component of every tab.
	 */
	protected JTabbedPane tabPane = new AlternativeTabPane();

	protected RmaJLabel configurationLabel = new RmaJLabel("Configuration:");
	/**
	 * Holds Condition items; getConfiguration and setSelectedAlternative cast every item to
	 * Condition.
	 */
	protected RmaJComboBox configurationComboBox = new RmaJComboBox(new RmaListModel(true));
	
	/**
	 * A SystemComboBox ignores setEnabled(true), so once disabled at the end of buildControls it
	 * stays disabled.
	 */
	protected RmaJComboBox systemComboBox = new SystemComboBox(new RmaListModel(true));
	protected RmaJLabel systemLabel = new RmaJLabel("Reservoir Network");
	/**
	 * Receives this editor both as the owner it reads rows and configurations from for tooltips
	 * and as the parent component.
	 */
	protected RmaJTable alternativeTable = new AlternativeTable(this, this);

	protected boolean _okToClearForm = true;

	/**
	 * When null, filterIdVector and passesFilter let everything through; otherwise a name must
	 * match the whole pattern.
	 */
	protected Pattern _pattern;

	protected JSplitPane _splitter;

	/**
	 * Finds the configuration in the configuration combo box with the given id.
	 */
	protected Condition getConfiguration(Long l_configurationId) {
		// Linear scan comparing ids as long values; returns null when no item matches. The
		// argument must not be null because it is unboxed.
		for (int ic = 0; ic < configurationComboBox.getItemCount(); ++ic) {
			Condition configuration = (Condition) configurationComboBox.getItemAt(ic);
			if (configuration.getId() == l_configurationId.longValue()) return configuration;
		}
		return null;
	}

	/** Constructor. */
	public AbstractAlternativeEditor(Frame frame, boolean modal)
	{
		super(frame, modal);
		// Runs before the subclass constructor body, so subclass overrides of getTableModel and
		// addApplicationMenus called from here see subclass fields not yet initialized.
		buildControls();
	}

	/** Constructor. */
	public AbstractAlternativeEditor(Dialog dialog, boolean modal)
	{
		super(dialog, modal);
		buildControls();
	}

	/**
	 * Builds the Alternative menu, then lays out the table and configuration selector in
	 * groupPanel and the name, network and tabs in detailsPanel, joined by a split pane that fills
	 * the content pane.
	 */
	protected void buildControls()
	{
		GridBagConstraints gbc;

		// -----Add menus-----
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);

		JMenu menu = new JMenu("Alternative");
		_altMenu = menu;
		menu.setMnemonic('A');

		m_newMenuItem = new JMenuItem("New...", 'n');
		// Ctrl+N, Ctrl+S and Ctrl+D fire the same handlers as the menu items.
		m_newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK, false));
		menu.add(m_newMenuItem);
		m_newMenuItem.addActionListener(
			m_rml.add(this,
				m_newMenuItem, "menuItemNew_Action"));

		m_saveMenuItem = new JMenuItem("Save", 's');
		m_saveMenuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		m_saveMenuItem.addActionListener(
			m_rml.add(this,
				m_saveMenuItem, "menuItemSave_Action"));
		menu.add(m_saveMenuItem);

		m_saveAsMenuItem = new JMenuItem("Save As...", 'a');
		m_saveAsMenuItem.addActionListener(
			m_rml.add(this,
				m_saveAsMenuItem, "menuItemSaveAs_Action"));
		menu.add(m_saveAsMenuItem);

		m_deleteMenuItem = new JMenuItem("Delete", 'd');
		m_deleteMenuItem.setAccelerator(
			KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK, false));
		m_deleteMenuItem.addActionListener(
			m_rml.add(this,
				m_deleteMenuItem, "menuItemDelete_Action"));
		// Delete starts disabled; setFormEnabled and setEditable turn it on and off later.
		m_deleteMenuItem.setEnabled(false);
		menu.add(m_deleteMenuItem);

		menu.addSeparator();

		// Subclass hook: items added here appear between the two separators, above Close.
		addApplicationMenus(menu);

		menu.addSeparator();

		JMenuItem menuItem = new JMenuItem("Close", 'c');
		menuItem.addActionListener(
			m_rml.add(this,
				menuItem, "menuItemExit_Action"));
		menu.add(menuItem);

		menuBar.add(menu);

		// -----Add form controls-----
		getContentPane().setLayout(new GridBagLayout());

		// The model must be in place before the renderer and selection settings below;
		// valueChanged, setSelectedAlternative and AlternativeTable all read rows back through it.
		alternativeTable.setModel(getTableModel());

		alternativeTable.setCellRenderer();
		alternativeTable.getSelectionModel().setSelectionMode(
			ListSelectionModel.SINGLE_SELECTION);
		alternativeTable.setCellSelectionEnabled(false);
		alternativeTable.setColumnSelectionAllowed(false);
		alternativeTable.setRowSelectionAllowed(true);
		alternativeTable.setAddRemoveEnabled(false);
		// Every selection change reaches valueChanged, which drives the save prompt and fills or
		// clears the form.
		alternativeTable.getSelectionModel().addListSelectionListener(this);

		groupPanel.add(configurationLabel,
			new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				RmaInsets.insets(5, 5, 0, 0), 0, 0));
		groupPanel.add(configurationComboBox,
			new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				RmaInsets.insets(5, 5, 0, 5), 0, 0));

		// Keeps the current width but forces a 100-pixel minimum height so the splitter cannot
		// squeeze the table away.
		Dimension d = alternativeTable.getScrollPane().getSize();
		d.height = 100;
		alternativeTable.getScrollPane().setMinimumSize(d);
		groupPanel.add(alternativeTable.getScrollPane(),
			new GridBagConstraints(0, 1, 2, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				RmaInsets.insets(5, 5, 5, 5), 0, 0));

		_groupPanelGbc =
			new GridBagConstraints(0, 0, 2, 1, 1, 2,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				RmaInsets.insets(0, 0, 0, 0), 0, 0);

			
		JPanel detailsPanel = new JPanel(new GridBagLayout()); 
		detailsPanel.add(nameDescriptionPanel,
			new GridBagConstraints(0, 1, 2, 1, 1, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				RmaInsets.insets(5, 5, 0, 5), 0, 0));
		detailsPanel.add(systemLabel,
			new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				RmaInsets.insets(5, 10, 0, 0), 0, 0));
		detailsPanel.add(systemComboBox,
			new GridBagConstraints(1, 2, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				RmaInsets.insets(5, 5, 0, 5), 0, 0));
		detailsPanel.add(tabPane,
			new GridBagConstraints(0, 4, 2, 1, 1, 3,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH,
				RmaInsets.insets(5, 5, 5, 5), 0, 0));
		
		// SwingConstants.HORIZONTAL has the value 0, which JSplitPane reads as VERTICAL_SPLIT, so
		// groupPanel sits above detailsPanel.
		_splitter = new JSplitPane(SwingConstants.HORIZONTAL, groupPanel,
			detailsPanel);
		// Gives the top pane 20% of any extra space when the split pane is resized.
		_splitter.setResizeWeight(0.2);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_splitter, gbc);

		// The name is shown but not typed here; the Save As dialog is where a name is entered.
		nameDescriptionPanel.setNameEditable(false);

		systemComboBox.addItemListener(
			m_rml.add(this,
				systemComboBox, "systemComboBoxChanged"));

		configurationComboBox.addItemListener(
			m_rml.add(this,
				configurationComboBox, "configurationComboBoxChanged"));

		// Disabled for good, since SystemComboBox ignores later requests to enable it.
		systemComboBox.setEnabled(false);
	}

	/** Implement if needed. */
	protected void addApplicationMenus(JMenu menu)
	{
	}

	public void setModified(boolean flag)
	{
		// Save is enabled exactly while there are unsaved changes.
		super.setModified(flag);
		m_saveMenuItem.setEnabled(flag);
	}

	/**
	 * Case-insensitive comparison against every alternative in m_alternativeList, skipping null
	 * entries; for example "Base" clashes with an existing "BASE". name must not be null.
	 */
	protected boolean isUniqueAltName(String name)
	{

		if (m_alternativeList != null)
		{
			for (int i = 0; i < m_alternativeList.size(); ++i)
			{
				NamedType altData = (NamedType)m_alternativeList.get(i);
				if (altData != null && name.equalsIgnoreCase(altData.getName()))
				{
					return false;
				}
			}
		}
		return true;
	}

	public ManagerProxyListContainer getWorkspace()
	{
		return _wksp;
	}

	/**
	 * The modified flag is cleared only after saveForm reports success, so a failed save leaves
	 * Save enabled.
	 */
	protected void menuItemSave_Action()
	{
		if (!saveForm()) {
			return;
		}
		setModified(false);
	}

	protected abstract void menuItemNew_Action();

	protected abstract void menuItemSaveAs_Action();

	protected abstract void menuItemDelete_Action();

	protected abstract boolean saveForm();

	/** Are we currently editing an alternative. */
	protected abstract boolean hasAlternative();
	
	protected abstract void systemComboBoxChanged();

	protected abstract void configurationComboBoxChanged();

	public void menuItemExit_Action()
	{
		// Prompts only when there are changes and an alternative is loaded. Yes saves and aborts
		// the close if the save fails, Cancel aborts, and any other answer clears m_newAlt before
		// the dialog is hidden.
		if(isModified() && hasAlternative()) {
			int selection = RMAIO.postYesNoCancelWarning(this,
				"Data Has Changed!\nWould you like to save?");
			if (selection == JOptionPane.YES_OPTION) {
				if (!saveForm()) {
					return;
				}
			}
			else if (selection == JOptionPane.CANCEL_OPTION) {
				return;
			}
			else {
				// if we don't save force form to setDefaultState
				m_newAlt = false;
			}
		}

		// Cleared before hiding so the modified state does not carry over when the dialog is shown
		// again.
		setModified(false);
		setVisible(false);
	}

	/**
	 * Rejects a null or empty name with an error message and returns false; any other name is
	 * accepted.
	 */
	public boolean isValidName(String name)
	{
		if (name == null || name.length() == 0)
		{
			RMAIO.postError(this,
				"The Name entered is invalid!"
					+ "\nPlease use 1 or more characters for the Alternative name.");
			return false;
		}
		name = name.trim();
		return true;
	}

	public void valueChanged(ListSelectionEvent evt)
	{
		// Skips intermediate events while the selection is still changing, so the prompt appears
		// once per selection change.
		if (evt.getValueIsAdjusting()) {
			return;
		}

		// With the system combo box enabled the user gets Yes/No/Cancel and Cancel keeps the
		// current form; otherwise only Yes/No is offered. In both cases a failed save returns
		// without loading the new selection.
		if (isModified() && hasAlternative()) {
			if (systemComboBox.isEnabled()) {
				int selection = RMAIO.postYesNoCancelWarning(this,
					"Data Has Changed!\nWould you like to save?");
				switch (selection) {
				case JOptionPane.CANCEL_OPTION:
					return;
				case JOptionPane.NO_OPTION:
					// if we don't save force form to setDefaultState
					m_newAlt = false;
					break;
				case JOptionPane.YES_OPTION:
					if (!saveForm()) {
						return;
					}
					break;
				default:
				}
			}
			else {
				int selection = RMAIO.postYesNoWarning(this,
					"Data Has Changed!\nWould you like to save?");
				if (selection == JOptionPane.YES_OPTION) {
					if (!saveForm()) {
						return;
					}
				}
			}
		}

		// Resets to the disabled default before loading, so a selected row with no alternative
		// leaves the form disabled.
		setDefaultState();

		int row = alternativeTable.getSelectedRow();
		if (row >= 0) {
			// Converts the view row to a model row because the table may be sorted; view row 0
			// showing model row 3 fills the form from the fourth alternative in the model.
			RowSorter rowSorter = alternativeTable.getRowSorter();
			if (rowSorter != null) {
				row = rowSorter.convertRowIndexToModel(row);
			}
			Manager alternative = ((AlternativeTableModel)alternativeTable.getModel())
				.getAlternativeAt(row);
			if (alternative != null) {
				fillForm(alternative);
				m_newAlt = false;
			}
		}
		else {
			// No selection: blank name and description and disable the controls.
			clearForm();
			setFormEnabled(false);
		}
	}

	protected void setDefaultState()
	{
		// setFormEnabled reads m_newAlt, so the configuration combo box is disabled here even if a
		// new alternative was in progress.
		setFormEnabled(false);
		m_newAlt = false;
	}

	public void setEditable(boolean flag) {
		// Remembers whether Delete was enabled before the superclass changes editability, so
		// making the dialog editable again restores that state instead of enabling Delete
		// unconditionally.
		boolean enabled = m_deleteMenuItem.isEnabled();

		super.setEditable(flag);

		if (!flag) {
			m_deleteMenuItem.setEnabled(false);
		} else {
			m_deleteMenuItem.setEnabled(enabled);
		}

		alternativeTable.setIsEditable(true);

		// Reapplied after super.setEditable so the name field stays read-only.
		nameDescriptionPanel.setNameEditable(false);
	}

	protected void initializeForm()
	{
		setDefaultState();
	}

	public void clearForm()
	{
		nameDescriptionPanel.setName("");
		nameDescriptionPanel.setDescription("");
	}

	protected abstract void fillForm(Manager altData);

	/**
	 * Opens (or returns the cached) model alternative that belongs to the given alternative.
	 */
	protected ModelAlt getModelAlt(Identifier altId, String callback) {

		// A null identifier or a null path gives null without touching the cache or the workspace.
		if (altId == null || altId.getPath() == null) {
			return null;
		}

		ModelAlt alt = (ModelAlt)m_modelAltTable.get(altId.getPath());

		if (alt == null) {

			// Builds the model alternative path from the alternative path with the same directory
			// and base name and a .malt extension, so dir/name.ext becomes dir/name.malt.
			String modelAltTextID = RMAIO.getFileNameNoExtension(altId.getPath());
			String directory = RMAIO.getDirectoryFromPath(altId.getPath());
			String modelAltTextIDPath = directory.concat("/");
			modelAltTextIDPath = modelAltTextIDPath.concat(modelAltTextID);
			modelAltTextIDPath = modelAltTextIDPath.concat(".malt");

			Identifier modelAltTextIDKey = new Identifier(modelAltTextIDPath);
			// The callback string is passed as the first argument of openManager.
			alt = (ModelAlt)_wksp.openManager(callback, modelAltTextIDKey);
			// Only successful opens are cached, so a failed open is tried again on the next call;
			// the cache key is the original alternative path, not the .malt path.
			if (alt != null) {
				m_modelAltTable.put(altId.getPath(), alt);
			}
		}
		return alt;
	}

	/**
	 * Enables or disables the form controls.
	 * 
	 * @param enable
	 */
	protected void setFormEnabled(boolean enable)
	{
		m_deleteMenuItem.setEnabled(enable);
		systemComboBox.setForeground(Color.black);
		// Tabs follow whether an alternative is loaded, not the enable argument.
		tabPane.setEnabled(hasAlternative());

		// The configuration cannot be changed while a new alternative is being created, whatever
		// enable says.
		configurationComboBox.setEnabled(!m_newAlt);
	}

	/**
	 * null shows the full chooser again. Otherwise this selects the study configuration or,
	 * lacking one, the last configuration, hides the chooser, and selects the first row whose
	 * alternative name or first-column text equals the argument.
	 */
	public void setSelectedAlternative(String alternative) {

		if (alternative == null) {

			alternativeTable.getScrollPane().setVisible(true);

			configurationComboBox.setVisible(true);
			configurationLabel.setVisible(true);
			groupPanel.setVisible(true);
			return;
		}

		// make sure that the configuration combo box is "study configuration"
		// and as a result, make the configuration combo box invisible

		int ic;
		boolean flag_is_study_configuration = false;
		for(ic=0; ic<configurationComboBox.getItemCount(); ++ic)
		{
			Condition configuration = (Condition) configurationComboBox.getItemAt(ic);
			if (configuration.isStudyCondition()) {
				configurationComboBox.setSelectedIndex(ic);
				flag_is_study_configuration = true;
				break;
			}
		}
		if (!flag_is_study_configuration) {
			// no study condition found, so select the last item in the list
			configurationComboBox.setSelectedIndex(configurationComboBox.getItemCount()-1);
		}

		// ensure that the configuration controls are NOT visible

		configurationComboBox.setVisible(false);
		configurationLabel.setVisible(false);
		groupPanel.setVisible(false);

		int rowCount = alternativeTable.getRowCount();
		// Compares both getName() and the first-column text, which comes from toString() and may
		// differ from the name.
		for (int ir = 0; ir < rowCount; ++ir) {
			Manager alternativeData = ((AlternativeTableModel)alternativeTable.getModel())
				.getAlternativeAt(ir);
			Object name = alternativeTable.getCell(ir, 0);
			if (alternative.equals(alternativeData.getName()) || alternative.equals(name)) {
				final int tmpRow = ir;
				System.out.println("setSelectedAlternative:found alternative (" + name + ") match at row " + ir);
				// Selection and hiding of the table are queued on the event thread so they run
				// after events already queued, such as any queued by the configuration selection
				// above.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						alternativeTable.updateSelection(tmpRow, 0, false,
							false);
						alternativeTable.getScrollPane().setVisible(false);
					}
				});
				return;
			}
		}

		// When nothing matches, the chooser stays hidden and only diagnostic output is printed.
		System.out.println("setSelectedAlternative: Can't find alternative (" + alternative + ")");
		System.out.println("setSelectedAlternative: Selected Configuration is " + configurationComboBox.getSelectedItem() );
		System.out.println("setSelectedAlternative: Available alternatives are:");
		for (int i=0; i<alternativeTable.getRowCount(); ++i) {
			System.out.println("\t" + alternativeTable.getValueAt(i,0));
		}
	}
	
	/**
	 * Right-pads names shorter than ten characters with hyphens to exactly ten and returns longer
	 * names unchanged; "Base" becomes "Base------". name must not be null.
	 */
	public String getPaddedName(String name)
	{
		if(name.length()<10)
		{
			StringBuffer buf = new StringBuffer(name);
			for (int ic = name.length(); ic < 10; ++ic) {
				buf.append("-");
			}
			return buf.toString();
		}
		return name;
	}

	/**
	 * Opens the simulation run for an alternative, building its identifier to suit the workspace
	 * type; returns null for any other workspace type.
	 */
	protected SimulationRun getSimRun(String name, String alternativeId, String callback) {

		Identifier simrunID = null;
		if (_wksp instanceof ClientWorkspace) {
			// The padded name is passed along with the alternative id, callback and extension to
			// the workspace to form the identifier.
			name = getPaddedName(name);
			simrunID = ((ClientWorkspace)_wksp).getManagerIdentifier(alternativeId, callback, name, ".simrun");
		}
		else if (_wksp instanceof SimulationPeriod) {

			int idx;
			// Keeps only the text before the first colon, then at most ten characters;
			// "LongAlternativeName:2" becomes "LongAltern" before trimming and conversion to a
			// file name.
			if ((idx = name.indexOf(":")) >= 0) {
				name = name.substring(0, idx);
			}
			if (name.length() > 10) {
				name = name.substring(0, 10);
			}
			String fileNameNoExtension = RMAIO.userNameToFileName(name.trim());

			String slash = "/";
			String extension = ".simrun";

			// make sure the extension starts with a dot
			String simrunPath = ((SimulationPeriod)_wksp).getSimulationPath()
				+ slash
				+ alternativeId
				+ slash
				+ fileNameNoExtension
				+ (extension.length() > 0 && extension.charAt(0) == '.' ? extension : "." + extension);

			simrunID = new Identifier(simrunPath);
			// The identifier carries the shortened name and uses the callback as its class name.
			simrunID.setName(name);
			simrunID.setClassName(callback);
		}
		else {
			return null;
		}

		SimulationRun simrun = null;
		if (simrunID != null) {
			// alternativeId is passed as the first argument of openManager.
			simrun = (SimulationRun)_wksp.openManager(alternativeId, simrunID);
		}
		return simrun;
	}

	/**
	 * Overridable factory called from buildControls during construction.
	 */
	protected AlternativeTableModel getTableModel()
	{
		return new AlternativeTableModel();
	}

	/**
	 * Accepts any non-null, non-empty id.
	 */
	protected boolean isValidID(String altId) {
		if (altId == null || altId.length() <= 0)
		{
			return false;
		}
		return true;
	}

	public void setVisible(boolean flag)
	{
		// On hide, each cached model alternative is unloaded from the workspace under the
		// application type and the cache is emptied, so the next tooltip opens it again.
		if(!flag)
		{
			Enumeration elements = m_modelAltTable.elements();
			while(elements.hasMoreElements())
			{
				ModelAlt modelAlt  = (ModelAlt)elements.nextElement();
				_wksp.unloadManager(ClientApp.app().getAppType(), modelAlt.getIdentifier());
			}
			m_modelAltTable.clear();
		}
			
		super.setVisible(flag);
	}

	/**
	 * Hook that returns false here; subclasses may override it.
	 */
	protected boolean allowsNoConfiguration() {
		return false;
	}

	/**
	 * Returns the same list when no pattern is set; otherwise a new list of the Identifiers whose
	 * names fully match. Every element must be an Identifier.
	 */
	protected List filterIdVector(List list) {
		if(_pattern==null)
			return list;
		
		List filteredIds = new ArrayList(list.size());
		for (int index = 0; index < list.size(); index++) {
			Identifier id = (Identifier) list.get(index);
			if (passesFilter(id.getName())) {
				filteredIds.add(id);
			}
		}

		return filteredIds;
	}

	protected boolean passesFilter(String path) {
		if(_pattern==null)
			return true;
		
		// matches() requires the whole string to match the pattern, not just a part of it.
		return _pattern.matcher(path).matches();
	}

	/**
	 * The Alternative Table Model.
	 */
	public class AlternativeTableModel extends AbstractRmaTableModel
	{
		protected List<Manager> m_altList = new ArrayList();

		/** Constructor. */
		public AlternativeTableModel()
		{
			m_columnNames = new String[] {"Name", "Description"};
		}

		public void addAlternative(Manager alternative)
		{
			// A null alternative is ignored, so no empty row is ever added.
			if (alternative == null)
			{
				return;
			}
			m_altList.add(alternative);
			// Reports an insert of the new last row only; adding to a table of 3 rows reports row
			// 3.
			super.fireTableRowsInserted(m_altList.size() - 1, m_altList.size() - 1);
		}

		public Manager getAlternativeAt(int row)
		{
			// Out-of-range rows, including -1 for no selection, give null instead of throwing.
			if (row >= 0 && row < m_altList.size())
			{
				return m_altList.get(row);
			}
			return null;
		}

		public void removeAlternativeAt(int row)
		{
			if (row >= 0 && row < m_altList.size())
			{
				// The delete event is fired only when a row was actually removed.
				m_altList.remove(row);
				super.fireTableRowsDeleted(row, row);
			}
		}

		/**
		 * Is the cell at (row, col) enabled?
		 * 
		 * @return boolean true - cell enabled false - cell disabled
		 */
		public boolean isCellEnabled(int row, int col)
		{
			// Every cell is disabled, so the table never edits in place.
			return false;
		}

		public int getRowCount() {
			return m_altList.size();
		}

		public Object getValueAt(int row, int column)
		{
			// Rows outside the list give null, and so does any column other than 0 or 1.
			if (row < 0 || row >= m_altList.size())
			{
				return null;
			}

			switch(column)
			{
				case 0:
					return m_altList.get(row).toString();
				case 1:
					return m_altList.get(row).getDescription();
			}
			return null;
		}

		public void clearTable()
		{
			int numRows = m_altList.size();
			// An empty table returns at once without firing anything.
			if (numRows == 0)
			{
				return;
			}
			m_altList.clear();

			// While a new alternative is being created the rows are removed without firing a
			// change event.
			if (AbstractAlternativeEditor.this.m_newAlt)
			{
				return;
			}

			super.fireTableDataChanged();
		}
	}

	/**
	 * Custom dialog used on the Save As function
	 */
	public class SaveAsDialog extends RmaJDialog
	{
		protected RmaJTextField nameTxt;
		protected RmaJTextField idTxt;
		protected JLabel idLabel;
		protected JLabel networkLabel;
		protected RmaJComboBox networkCombo;
		protected RmaJDescriptionField descTxt;
		protected ButtonCmdPanel cmdPanel;
		/**
		 * Set true by Cancel and false after OK succeeds.
		 */
		protected boolean _canceled = false;
		/**
		 * When true, OK also runs the editor's saveForm and keeps the dialog open if that fails.
		 */
		protected boolean _saveOnClose = false;
		protected String _networkClass;

		/**
		 * Constructor.
		 * 
		 * @param owner the parent Dialog instance
		 * @param title the title of this dialog
		 * @param aNetworkClass the network class
		 */
		public SaveAsDialog(Dialog owner, String title, String aNetworkClass)
		{
			super(owner, true);

			_networkClass = aNetworkClass;

			setTitle(title);
			getContentPane().setLayout(new GridBagLayout());
			buildControls();
		}

		public boolean isCanceled()
		{
			return _canceled;
		}

		protected void buildControls()
		{
			GridBagConstraints gbc;

			idLabel = new JLabel("ID:", SwingConstants.RIGHT);
			idLabel.setDisplayedMnemonic('I');
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 0);
			getContentPane().add(idLabel, gbc);

			idTxt = new RmaJTextField(3) ;
			// One uppercase character by default; setUserDefinedID changes the length.
			idTxt.setMaxLength(1);
			idTxt.setUppercaseOnly(true);
			idLabel.setLabelFor(idTxt);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = RmaInsets.insets(5, 5, 0, 0);
			getContentPane().add(idTxt, gbc);

			final JLabel nameLabel = new JLabel("Name:", SwingConstants.RIGHT);
			nameLabel.setDisplayedMnemonic('N');
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 0);
			getContentPane().add(nameLabel, gbc);

			nameTxt = new RmaJTextField(3);
			nameTxt.setEmptyOk(false);
			nameTxt.setDocument(new FilenameDocument());
			nameLabel.setLabelFor(nameTxt);
			// At most ten characters, the same length getPaddedName pads to and getSimRun
			// truncates to.
			nameTxt.setMaxLength(10);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 5);
			getContentPane().add(nameTxt, gbc);

			final JLabel descLabel = new JLabel("Description:", SwingConstants.RIGHT);
			descLabel.setDisplayedMnemonic('D');
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 0);
			getContentPane().add(descLabel, gbc);

			descTxt = new RmaJDescriptionField("",20);
			descLabel.setLabelFor(descTxt);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 5);
			getContentPane().add(descTxt, gbc);

			networkLabel = new JLabel(getNetworkLabel(), SwingConstants.RIGHT);
			networkLabel.setDisplayedMnemonic('N');
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 0);
			getContentPane().add(networkLabel, gbc);

			networkCombo = new RmaJComboBox(new RmaListModel(true));
			networkLabel.setLabelFor(networkCombo);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.weightx = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 0, 5);
			getContentPane().add(networkCombo, gbc);

			// OK and Cancel buttons
			cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 6;
			gbc.gridwidth = 2;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = RmaInsets.insets(5, 5, 5, 5);
			getContentPane().add(cmdPanel, gbc);

			cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
				public void buttonCmdActionPerformed(ActionEvent e)
				{
					// The event id tells the OK and Cancel buttons apart.
					switch(e.getID())
					{
						// OK button
						case ButtonCmdPanel.OK_BUTTON:
							saveAndCloseDialog();
							return;

						// Cancel button
						case ButtonCmdPanel.CANCEL_BUTTON:
							setVisible(false);
							_canceled = true;
							return;
					}
				}
			});

			// Networks are loaded before pack so the combo box is sized for its items.
			fillForm();
			pack();

			setLocationRelativeTo(AbstractAlternativeEditor.this);

			//Hide the id field and label
			idTxt.setVisible(false);
			idLabel.setVisible(false);

			registerEnterKey(true);
			registerEscapeKey(true);
		}

		protected String getNetworkLabel()
		{
			return "Network:";
		}

		/**
		 * Checks in order that a network is selected, the trimmed name is non-empty, the name is
		 * unique and, when the ID field is visible, the ID is non-empty; the first failure shows
		 * an error and keeps the dialog open.
		 */
		public void saveAndCloseDialog()
		{
			if (networkCombo.getSelectedIndex() == -1)
			{
				RMAIO.postError(this, "Please Select a Network");
				return;
			}
			String altName = nameTxt.getText().trim();
			if (altName.length() == 0)
			{
				RMAIO.postError(this, "Please enter a name");
				return;
			}
			if (!isUniqueAltName(altName))
			{
				return;
			}

			if (idTxt.isVisible() && !AbstractAlternativeEditor.this.isValidID(idTxt.getText()))
			{
				RMAIO.postError(this, "Please enter a unique ID");
				idTxt.requestFocus();
				return;
			}

			// Copies the chosen values into the editor's network combo box, name and description
			// panel and ID field before any save.
			AbstractAlternativeEditor.this.systemComboBox.setSelectedItem(networkCombo.getSelectedItem());
			AbstractAlternativeEditor.this.nameDescriptionPanel.setName(altName);
			AbstractAlternativeEditor.this.nameDescriptionPanel.setDescription(descTxt.getText());
			AbstractAlternativeEditor.this.modelAltIdTxt.setText(idTxt.getText());

			// Without save-on-close the dialog always closes here; with it, only a successful
			// saveForm closes it.
			if (!_saveOnClose || AbstractAlternativeEditor.this.saveForm())
			{
				setVisible(false);
				_canceled = false;
			}
		}

		/**
		 * Wraps the editor's check of the same name, adding an error message and moving focus to
		 * the name field when the name is taken.
		 */
		protected boolean isUniqueAltName(String name)
		{
			boolean unique;

			if (!(unique = AbstractAlternativeEditor.this.isUniqueAltName(name)))
			{
				RMAIO.postError(this, "Please enter a unique name");
				nameTxt.requestFocus();
			}
			return unique;
		}

		///////////////////////////////////////////////////////////////
		// Fill Form
		// This fills the network combo box with the networks
		// of the workspace
		///////////////////////////////////////////////////////////////
		public void fillForm()
		{
			RmaListModel model = (RmaListModel)networkCombo.getModel();
			model.clear();

			ClientWorkspace wksp = ClientApp.Workspace();
			// With no network class the combo box stays empty and nothing is selected, so OK will
			// report that a network is needed.
			if (_networkClass != null)
			{
				Vector list = wksp.getManagerIDList(ClientApp.app().getAppType(), _networkClass);
				// The networks listed are narrowed by the editor's name pattern.
				model.addAll(AbstractAlternativeEditor.this.filterIdVector(list));
			}

			if (model.getSize() > 0)
			{
				networkCombo.setSelectedIndex(0);
			}
			else
			{
				networkCombo.setSelectedIndex(-1);
			}
		}

		///////////////////////////////////////////////////////////////
		// setSaveOnClose
		///////////////////////////////////////////////////////////////
		public void setSaveOnClose(boolean saveOnClose)
		{
			_saveOnClose = saveOnClose;
		}

		///////////////////////////////////////////////////////////////
		// SetSelectedNetwork
		//
		///////////////////////////////////////////////////////////////
		public void setSelectedNetwork(Identifier id)
		{
			// Also locks the combo box so the user cannot pick another network.
			networkCombo.setSelectedItem(id);
			networkCombo.setEnabled(false);
		}

		public void setUserDefinedID(boolean visible, int maxLength)
		{
			// maxLength also sets the visible column count; it is ignored when hiding the field.
			idTxt.setVisible(visible);
			idLabel.setVisible(visible);
			if (visible)
			{
				idTxt.setMaxLength(maxLength);
				idTxt.setColumns(maxLength);
			}
		}

		public void setDescription(String description)
		{
			descTxt.setText(description);
		}

		public void setVisible(boolean flag)
		{
			if (flag)
			{
				// Focus is requested before the superclass call because a modal setVisible(true)
				// blocks until the dialog is hidden.
				nameTxt.requestFocusInWindow();
			}
			super.setVisible(flag);
		}
	}
}
