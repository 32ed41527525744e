package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.dssgui.BrowseDSS;
import hec.dssgui.DSSListSelector;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DataReference;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.model.Interpolate;
import hec.model.RunTimeWindow;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.AdjustableDiversion;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.ReleaseOverrides;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssModelVariableConstants;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.model.RssTSLocationObject;
import hec.rss.model.Spillway;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeries;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.list.RmaListModel;
import rma.swing.table.CellLocation;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaDateTimeRenderer;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 * Panel for specifying outlet release overrides.
 */
public class OverridesPanel extends DefaultJPanel implements RssModelVariableConstants, ItemListener,
		CellEditorListener, TableChangeListener
{
	private final static FluentLogger logger = FluentLogger.forEnclosingClass();

	private static ImageIcon uncheckedIcon = RmaImage.getImageIcon ("Images/Icons/checkBoxUnselected.gif");
	private static ImageIcon checkedIcon = RmaImage.getImageIcon ("Images/Icons/checkBoxSelected.gif");

	/**
	 * Table color for data as entered by modeler during this session,
	 * vs from a previous session.
	 */
	public static final Color NEW_EDIT_COLOR = Color.blue;
	/**
	 * Both edit colors decide which cells saveTable keeps and which cells resetCellColor reverts,
	 * so changing either color changes which cells persist.
	 */
	public static final Color PREV_EDIT_COLOR = Color.green;
	/**
	 * Foreground for computed values read from the run output; cells in this color are never saved
	 * as overrides.
	 */
	public static final Color MODEL_COLOR = Color.black;
	public static final String DEF_TITLE = "Release Overrides ";

	Frame _parent;
	int _overridesType = 0; // type of overrides being edited
	RssRun _rssRun;
	Vector<String> _nameVec; // key strings associated with release panels
	boolean _first = true;
	boolean _useAnotherAlt = false; // Whether using another alternative results
	boolean _tableInitialized = false; // Whether this table has been initialized
	String _currentName = ""; // Name of current component
	SimpleDSSTimeSeries _currentTSData = null; // Currently displayed TS, contains DSS path
	/**
	 * Row times, indexed the same as the table rows. setCell, saveTable, resetCellColor, the
	 * import and the copy from another alternative all rely on row k having time _hecMinutes[k].
	 */
	Integer[] _hecMinutes = null; // Minutes for each row of table for compare
	Hashtable _dssTsDataTable; // DSS data table - contains key to SimpleDSSTimeSeries Object

	ReleaseOverrides _releaseOverrides = null;

	// DSS
	BrowseDSS _browseDSS = null;
	DSSListSelector _selectFrame;
	DSSManager _dssManager = null; // DSS RMI file manager

	ReflectMultiListener _listener; // dispatches button actions to methods by name
	
	JPanel tablePanel;
	JPanel specifyButtonPanel;
	JPanel plotPanel;
	
	private RmaJCheckBox _useAltResultsCheckbox;
	private RmaJButton _selectAltResultsButton;
	private JPanel _useAltResultsPanel;
	private UseAltResultsEditor _useAltResultsEditor;

	// GUI
	RmaJLabel _outletLbl = new RmaJLabel ("Outlet:");
	RmaJComboBox _outletCombo;
	JButton unspecifyButton = new JButton ("Unspecify");
	JButton unspecifyAllButton = new JButton ("Unspecify All");
	JButton importButton = new JButton ("Import...");
	RmaJTable releaseTable;
	G2dPanel outputPlot;
	int _wkspUnitSys;

	RmiFileCallBackImpl _lockCallback;
	String[] _releaseNames;
	String _keyString;
	AbstractElementOverridesPanel _parentPanel;

	RmaJDecimalField _valuesEditor;
	
	// Prefix for ensemble runs
	private String _ensemblePrefix;
	
	// Locally stored overrides - allows each ensemble member to modify results
	private Map<String, Hashtable> _overridesMap = new HashMap<String, Hashtable>();

	protected static final Insets topInsets = new Insets(5, 0, 0, 0);
	protected static final Insets zeroInsets = new Insets(0, 0, 0, 0);

	/**
	 * Constructor.
	 */
	public OverridesPanel() 
	{
		buildControls();
		setVisible (true);
	}
	
	public OverridesPanel (AbstractElementOverridesPanel parent) 
	{
		_parentPanel = parent;
		buildControls();
		setVisible (true);
	}

	/**
	 * Build the controls
	 */
	protected void buildControls()
	{
		setLayout (new GridBagLayout());

		_listener = new ReflectMultiListener();

		_outletCombo = new RmaJComboBox<String>(new RmaListModel(false))
		{
			@Override
			public String getToolTipText(MouseEvent event)
			{
				String name = (String)getSelectedItem();
				if (name == null) {
					return super.getToolTipText(event);
				}
				String key = getKeyStringForName(name);
				// Shows the release DSS path for the selected outlet, falling back to the normal
				// tooltip when there is none.
				String toolTip = _releaseOverrides.getReleaseDssPath(key);
				if (toolTip != null) {
					return toolTip;
				}
				else {
					return super.getToolTipText(event);
				}
			}
		};
		_outletCombo.setModifiable(false);

		add (_outletLbl, new RmaGridBagConstraints (0, 0, 1, 1, 0., 0., GridBagConstraints.WEST,
			GridBagConstraints.NONE, INSETS5555, 0, 0));
		add (_outletCombo, new RmaGridBagConstraints (1, 0, 1, 1, 1., 0.,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
		_outletLbl.setLabelFor(_outletCombo);

		tablePanel = new JPanel(new GridBagLayout());
		add (tablePanel, new RmaGridBagConstraints (0, 3, 2, 2, 1., 1.,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, zeroInsets, 0, 0));

		// Table for Time and Release
		String[] labels = {"Date", "Time", "Release (%S)"};
		releaseTable = new RmaJTable (this, labels);
		releaseTable.setColumnEnabled(false, 0);
		releaseTable.setColumnEnabled(false, 1);
		releaseTable.setColumnBackground (0, Color.lightGray);
		releaseTable.setColumnBackground (1, Color.lightGray);
		releaseTable.setColumnWidth(1,50);
		releaseTable.setColumnWidth(2,50);
		releaseTable.setAddRemoveEnabled (false);
		releaseTable.setPasteForeground(NEW_EDIT_COLOR);
		releaseTable.setPrecision(2);
		_valuesEditor = releaseTable.setDoubleCellEditor(2, true);
		releaseTable.setUnitsHeaderRenderer();

		TableColumnModel m = releaseTable.getColumnModel();
		m.getColumn(0).setCellRenderer(new RmaDateTimeRenderer(0, "ddMMMyyyy"));
		m.getColumn(1).setCellRenderer(new RmaDateTimeRenderer(1));
		tablePanel.add (releaseTable.getScrollPane(), new RmaGridBagConstraints (0, 0, 1, 1, 1., 1.,
			GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, zeroInsets, 0, 0));

		// buttons
		specifyButtonPanel = new JPanel(new GridBagLayout());
		add (specifyButtonPanel, new RmaGridBagConstraints (2, 4, 1, 1, 0., 0.,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, topInsets, 0, 0));

		_useAltResultsPanel = new JPanel(new GridBagLayout());
		_useAltResultsCheckbox = new RmaJCheckBox("Copy from Results");

		RmaGridBagConstraints useAltResultCheckboxConstraints =  new RmaGridBagConstraints();
		useAltResultCheckboxConstraints.gridx = 0;
		useAltResultCheckboxConstraints.gridy = 0;
		useAltResultCheckboxConstraints.weightx = 0.0;
		useAltResultCheckboxConstraints.weighty = 0.0;
		useAltResultCheckboxConstraints.anchor = GridBagConstraints.NORTHWEST;
		useAltResultCheckboxConstraints.fill = GridBagConstraints.HORIZONTAL;
		_useAltResultsCheckbox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				useAltCheckboxAction();
			}
			
		});
		// use another alternative overrides button
		_selectAltResultsButton = new RmaJButton("Use Results From ...");
		_selectAltResultsButton.setMnemonic('U');
		_selectAltResultsButton.setIcon(uncheckedIcon);
		RmaGridBagConstraints editAltResultsButtonConstraints = new RmaGridBagConstraints();
		editAltResultsButtonConstraints.gridx = 1;
		editAltResultsButtonConstraints.gridy = 0;
		editAltResultsButtonConstraints.weightx = 1.0;
		editAltResultsButtonConstraints.weighty = 0.0;
		editAltResultsButtonConstraints.anchor = GridBagConstraints.NORTHWEST;
		editAltResultsButtonConstraints.fill = GridBagConstraints.HORIZONTAL;
		editAltResultsButtonConstraints.insets = RmaInsets.INSETS5550;
			
		_useAltResultsPanel.add(_selectAltResultsButton, editAltResultsButtonConstraints);
		_selectAltResultsButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e)
			{
				useAltEditButtonAction();
			}
		});

		RmaGridBagConstraints constraints = new RmaGridBagConstraints (0, 0, 1, 1, 0., 0.,
			GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0);
		specifyButtonPanel.add(_useAltResultsPanel, constraints);
		_useAltResultsPanel.setVisible(false);
		
		specifyButtonPanel.add (unspecifyButton, new RmaGridBagConstraints (0, 1, 1, 1, 1., 0.,
			GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		specifyButtonPanel.add (unspecifyAllButton, new RmaGridBagConstraints (0, 2, 1, 1, 1., 0.,
			GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));
		specifyButtonPanel.add (importButton, new RmaGridBagConstraints (0, 3, 1, 1, 1., 0.,
			GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, INSETS5505, 0, 0));

		plotPanel = new JPanel(new GridBagLayout());
		specifyButtonPanel.add (plotPanel, new RmaGridBagConstraints (0, 6, 1, 1, 1., 1.,
			GridBagConstraints.SOUTH, GridBagConstraints.BOTH, topInsets, 100, 120));

		// Plot
		outputPlot = new MyG2dPanel();
		configurePlotPanel (outputPlot);
		SimpleJTableData plotArray = getPlotArray();
		Vector<SimpleJTableData> arrayVector = new Vector<SimpleJTableData>();
		arrayVector.addElement (plotArray);
		outputPlot.setPlotObjects (arrayVector);

		plotPanel.add (outputPlot, new RmaGridBagConstraints (0, 0, 1, 1, 1., 1.,
			GridBagConstraints.SOUTH, GridBagConstraints.BOTH, INSETS5505, 0, 0));

		// listeners
		unspecifyButton.addActionListener (
			_listener.add (this, unspecifyButton, "unspecify_Action"));
		unspecifyAllButton.addActionListener (
			_listener.add (this, unspecifyAllButton, "unspecifyAll_Action"));
		importButton.addActionListener (
			_listener.add (this, importButton, "import_Action"));
		releaseTable.addCellEditorListener(this);
		releaseTable.addTableChangeListener(this);
		
		// Mnemonics
		_outletLbl.setDisplayedMnemonic('O');
		unspecifyButton.setMnemonic('U');
		unspecifyAllButton.setMnemonic('A');
		importButton.setMnemonic('I');
	}
	
	public void setUseAltResultsPanelVisible(boolean visible) {
		_useAltResultsPanel.setVisible(visible);
	}
	
	/**
	 * Action performed method for when the useAltResults checkbox is toggled.
	 * 
	 * When the checkbox is selected, release editing is disabled and the
	 * alternative results editor is shown.
	 * 
	 * When the checkbox is cleared, editing is enabled again and the table
	 * cells are reset.
	 */
	public void useAltCheckboxAction() {
		if (_useAltResultsCheckbox.isSelected()) {
			// overrides for this run are to be set to the selected Alt's DSS path
			_releaseOverrides.setUseOtherAlt(true, getKeyStringForName(_currentName));
			_selectAltResultsButton.setIcon(checkedIcon);
			useAltEditButtonAction();
			unspecifyAllButton.setEnabled(false);
			unspecifyButton.setEnabled(false);
			importButton.setEnabled(false);
		}
		else {
			String key = getKeyStringForName(_currentName);
			String altName = _releaseOverrides.getUseOtherAltName(key);
			_selectAltResultsButton.setIcon(uncheckedIcon);
			releaseTable.setColumnEnabled(true, 2);
			unspecifyAllButton.setEnabled(true);
			unspecifyButton.setEnabled(true);
			importButton.setEnabled(true);
			// The table is reset to computed values before the copy flag is cleared for this key.
			unspecifyAll_Action();
			_releaseOverrides.setUseOtherAlt(false, key);
		}
	}
	
	/**
	 * Action performed method for when the useAltResults "Use Results From" button 
	 * is selected. 
	 * 
	 * When selected a popup dialog is produced, prompting the user to select from which Alt or
	 * other source the data is going to be used for the overrides associated with this run. 
	 * 
	 */
	public void useAltEditButtonAction() {
		// create the UseAltResultsEditor for this run on first use
		if (_useAltResultsEditor == null) {
			_useAltResultsEditor = new UseAltResultsEditor(_parentPanel.getEditor(), 
					_parentPanel.getReleasePanel(), _rssRun);
			_useAltResultsEditor.setLocationRelativeTo(_parentPanel.getEditor());
		}
		// set components of UseAltResultsEditor with previous selection if applicable
		_useAltResultsEditor.setSelectedAlt(_releaseOverrides.getUseOtherAltName(getKeyStringForName(_currentName)));
		_useAltResultsEditor.setCollectionSequence(_releaseOverrides.getUseOtherAltCollectionSequence(getKeyStringForName(_currentName)));
		_useAltResultsEditor.setUseMulipleeRelease(_releaseOverrides.replaceAllWithOtherAlt());
		ReservoirElement res = _rssRun.getNetwork().findReservoir(_parentPanel.getSelectedElementName());
		if (res != null) {
			_useAltResultsEditor.setIsOutletsForThisReservoirRelease(res.useOverridesForThisReservoir());
		}
		_useAltResultsEditor.setVisible(true);
	}
	
	/**
	 * Applies the results selected in the alternative results editor.
	 */
	public void setSelectedAltData() {
		Object alt = _useAltResultsEditor.getSelectedAlt();
		
		if (alt == null) {
			return;
		}
		
		String collectionSelected = _useAltResultsEditor.getCollectionSelected();
		if (alt instanceof RssRun) {
			RssRun altRun = (RssRun)alt;

			// The alternative's output F part is changed below to point at the chosen collection
			// member and is put back at the end of this branch. Any new exit path in between must
			// also restore it.
			String originalDssFPart = altRun.getOutputFPart(); // used to reset outputFPart after gathering DSS Data
			_useAltResultsCheckbox.setSelected(true);
			_selectAltResultsButton.setIcon(checkedIcon);
			specifyButtonPanel.setEnabled(false);
			releaseTable.setColumnEnabled(false, 2);
	
			// either a DSS path for flow is available to set overrides to computed 
			// DSS data from a single record, or
			// DSS data for all reservoir outlets from selected Alt must be saved
			
			Vector<DataReference> references = new Vector<DataReference>();
			String filename = altRun.getDSSOutputFile(); 
			if (collectionSelected != null) { // set collection sequence of altRun
				DSSPathname path = new DSSPathname();
				path.setFPart(originalDssFPart);
				path.setCollectionSequence(collectionSelected);
				altRun.setOutputFPart(path.getFPart());
			}
	
			// Replace one with other alt
			if (_useAltResultsEditor.isSingleRelease()) {
				_releaseOverrides.setReplaceAll(false);
				_releaseOverrides.setOverrideOutletsForThisReservoir(false, _parentPanel.getSelectedElementName());
				
				// find the flow control Time Series proxy information
				// construct dss path for the record that has
				// the same name as this key string
				
				// Get the flow control references from the network (reservoir flow control table)
				Vector<TSRecordProxy> flowControlRecords = altRun.getNetwork().getFlowContolTSRecordProxies();
				
				if (flowControlRecords != null && flowControlRecords.size() > 0) {
					for ( int i = 0 ; i < flowControlRecords.size() ; i++ ) {
						TSRecordProxy slcProxy = flowControlRecords.elementAt(i);
						
						String flowControlName = slcProxy.getName();
						if (flowControlName.equals(getKeyStringForName(_currentName))) {
							String path = altRun.constructTSRecordProxyDssPath(slcProxy, "-REG");
							references.add(new DataReference(path, filename));
							break;
						}
					}
				}
			}
			else if (_useAltResultsEditor.isMultipleRelease()) { // replace all 
				_releaseOverrides.setReplaceAll(true);
				_releaseOverrides.setOverrideOutletsForThisReservoir(false, _parentPanel.getSelectedElementName());

				// array of reservoir names
				String[] reservoirNames = this._rssRun.getAlternative().getSystem().getReservoirNames();
				
				Vector<String> keyStringValues = new Vector<String>();
				
				// Loop on the reservoirs
				for ( int i = 0 ; i < reservoirNames.length ; i++ ) {
					ReservoirElement reservoir = _rssRun.getAlternative().getSystem().findReservoir(reservoirNames[i]);
					
					if (reservoir == null) {
						continue;
					}
					
					// Loop on the object connectivity
					Vector<Element> objectConnectivityToReservoir = ((Element) reservoir).getElementsByClass(Element.class, null);
					
					int sizeRel = objectConnectivityToReservoir.size();
					keyStringValues.addElement(((Element) reservoir).getKeyStringForObject(reservoir.getStorageFunction()));
					
					for ( int j = 0 ; j < sizeRel ; j++ ) {
						Element object = objectConnectivityToReservoir.elementAt(j);
						
						if (object.getFunction() == null || (object.getFunction() instanceof AdjustableFlow)) {
							keyStringValues.addElement(object.getKeyStringForObject(object.getDownstreamNode()));
						}
					}
				}
				
				// find the flow control Time Series proxy information
				// construct dss path for the record that has
				// the same name as this key string
				
				// Get the flow control objects from the network (reservoir flow control table)
				Vector<TSRecordProxy> flowControlRecords = altRun.getNetwork().getFlowContolTSRecordProxies();
				
				if (flowControlRecords != null && flowControlRecords.size() > 0) {
					for ( int i = 0 ; i < flowControlRecords.size() ; i++ ) {
						TSRecordProxy slcProxy = flowControlRecords.elementAt(i);
						TimeSeriesContainer container = null;
						for ( int j = 0 ; j < keyStringValues.size() ; j++ ) {
							if (slcProxy.getName().equals(keyStringValues.get(j))) {
								String path = altRun.constructTSRecordProxyDssPath(slcProxy, "-REG");
								if (slcProxy.getName().equals(getKeyStringForName(_currentName))) {
									references.add(new DataReference(path, filename));
								}
								
								DSSIdentifier dssID = new DSSIdentifier();
								dssID.setDSSPath(path);
								dssID.setFileName(filename);
								dssID.setTimeWindow(_rssRun.getRunTimeWindow().getStartTime(), _rssRun.getRunTimeWindow().getEndTime());
								
								try {
									container = altRun.getDSSFileManager().readTS(dssID, true);
									Hashtable<Integer, Double> srcHashtable = new Hashtable<Integer, Double>();
									if (container.numberValues > 0) {
										// Values are matched to rows by time: each value whose
										// time equals a row time is stored under that row time.
										srcHashtable.putAll(getValuesAtRowTimes(container));
										_releaseOverrides.setReleaseValues(getKeyStringForName(slcProxy.getName()), srcHashtable, true, altRun.getName(), collectionSelected);
									}
								} catch (RemoteException e) {
									System.out.println("RemoteException " + e);
									e.printStackTrace();
								} catch (java.io.FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			else if (_useAltResultsEditor.isOutletsForThisReservoirRelease()) {
				_releaseOverrides.setReplaceAll(false);
				_releaseOverrides.setOverrideOutletsForThisReservoir(true, _parentPanel.getSelectedElementName());

				Element reservoir = (Element)altRun.getNetwork().findReservoir(_parentPanel.getSelectedElementName());
				Vector<TSRecordProxy> flowControlRecords = reservoir.getFlowContolTSRecordProxies();
				
				if (flowControlRecords != null && flowControlRecords.size() > 0) {
					for ( int i = 0 ; i < flowControlRecords.size() ; i++ ) {
						TSRecordProxy slcProxy = flowControlRecords.elementAt(i);
						TimeSeriesContainer container = null;
						// _nameVec holds the key strings set by the last setReservoir or
						// setDiversion call, so only outlets listed in the combo are copied.
						for ( int j = 0 ; j < _nameVec.size() ; j++ ) {
							if (slcProxy.getName().equals(_nameVec.get(j))) {
								String path = altRun.constructTSRecordProxyDssPath(slcProxy, "-REG");
								if (slcProxy.getName().equals(getKeyStringForName(_currentName))) {
									references.add(new DataReference(path, filename));
								}
								
								DSSIdentifier dssID = new DSSIdentifier();
								dssID.setDSSPath(path);
								dssID.setFileName(filename);
								dssID.setTimeWindow(_rssRun.getRunTimeWindow().getStartTime(), _rssRun.getRunTimeWindow().getEndTime());
								
								try {
									container = altRun.getDSSFileManager().readTS(dssID, true);
									Hashtable<Integer, Double> srcHashtable = new Hashtable<Integer, Double>();
									// Same mapping of record values to row times as in the branch above.
									srcHashtable.putAll(getValuesAtRowTimes(container));
									_releaseOverrides.setReleaseValues(getKeyStringForName(_nameVec.get(j)), srcHashtable, true, altRun.getName(), collectionSelected);
								} catch (RemoteException e) {
									System.out.println("RemoteException " + e);
									e.printStackTrace();
								} catch (java.io.FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
			// Only the first collected reference is loaded into the table. In the multiple and
			// per-reservoir modes only the current outlet's reference is collected, and the values
			// were already stored in the overrides above.
			setDSSPathname(references);
			altRun.setOutputFPart(originalDssFPart); // reset outputFPart
		}
		else {
			_releaseOverrides.clearUserOtherAltOverrides();
			_useAltResultsCheckbox.setSelected(false);
			_selectAltResultsButton.setIcon(uncheckedIcon);
			specifyButtonPanel.setEnabled(true);
			releaseTable.setColumnEnabled(true, 2);
		}
		// Runs the checkbox handler with the state set above, so the buttons and flags follow the
		// checkbox.
		useAltCheckboxAction();
	}
	

	/**
	 * Returns the record values whose times equal a table row time, keyed by that time.
	 */
	private Hashtable<Integer, Double> getValuesAtRowTimes(TimeSeriesContainer container)
	{
		Hashtable<Integer, Double> values = new Hashtable<Integer, Double>();
		HashSet<Integer> rowTimes = new HashSet<Integer>(Arrays.asList(_hecMinutes));
		for (int i = 0; i < container.numberValues; i++) {
			if (rowTimes.contains(container.times[i])) {
				values.put(container.times[i], container.values[i]);
			}
		}
		return values;
	}

	@Override
	public void itemStateChanged (ItemEvent e)
	{
		if (!isVisible())
		{
			return;
		}

		Object source = e.getSource();
		if (source == _outletCombo)	{
			// JComboBox fires DESELECTED for the old item before SELECTED for the new one; only
			// the second triggers a reload.
			if(e.getStateChange() == ItemEvent.SELECTED) {
				outletCombo_StateChange();
			}
		}
	}

	void outletCombo_StateChange()
	{
		if (releaseTable.isModified())
		{
			int action = JOptionPane.showConfirmDialog (this,
				"Save changes for " + _currentName + "?", "Save Outlet Input",
				JOptionPane.YES_NO_CANCEL_OPTION);
			if (action == JOptionPane.CANCEL_OPTION)
			{
				// Putting the old selection back would fire itemStateChanged and re-enter this
				// method. The first item listener is detached around setSelectedItem to stop that,
				// which assumes listener[0] is this panel.
				ItemListener[] listener = _outletCombo.getItemListeners();
				_outletCombo.removeItemListener (listener[0]);
				_outletCombo.setSelectedItem (_currentName);
				_outletCombo.addItemListener (listener[0]);
				return;
			}
			else if (action == JOptionPane.YES_OPTION)
			{
				// savePanel writes under _currentName, which is still the outlet being left;
				// _currentName only changes in fillForm below.
				savePanel();
				releaseTable.setModified(false);
			}
		}
		releaseTable.commitEdit (false);
		releaseTable.setModified(false);
		setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

		String name = (String)_outletCombo.getSelectedItem();
		if (name == null)
		{ // nothing selected
			return;
		}

		fillForm (releaseTable, name);

		setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));

		setModified (false);
		_parentPanel._editor.setModified (false);
	}

	protected void setColumnHeader (RmaJTable table, int parameterId,
		int overridesType)
	{
		int[] params = new int[] {-1, -1, -1};
		String[] labels = new String[] {"Date", "Time", "Release (%S)"};

		// set header based on parameterized type
		params[2] = parameterId;
		// Only the factor type reconfigures the plot and limits entries to between 0 and 1. The
		// value column gets parameterId, while the date and time columns stay at -1.
		if (overridesType == ReleaseOverrides.RESERVOIR_ELEVATION) {
			labels[2] = "Elevation Target (%S)";
		}
		else if (overridesType == ReleaseOverrides.OUTLET_RELEASE) {
			labels[2] = "Release (%S)";
		}
		else if (overridesType == ReleaseOverrides.GATE_OPENING) {
			labels[2] = "Gate Opening (%S)";
		}
		else if (overridesType == ReleaseOverrides.CAPACITY) {
			labels[2] = "Factor";
			configurePlotPanel (outputPlot);
			SimpleJTableData plotArray = getPlotArray();
			Vector<SimpleJTableData> arrayVector = new Vector<SimpleJTableData>();
			arrayVector.addElement (plotArray);
			outputPlot.setPlotObjects (arrayVector);
			_valuesEditor.setMaxValue(1.0);
			_valuesEditor.setMinValue(0.0);
		}

		table.setColumnLabels(labels);
		table.setColumnParameters(params);
	}

	/**
	 * Fill the panel, using information from the RssRun.
	 */
	public void setDiversion (DiversionElement divElem)
	{
		// For diversions the outlet selector stays hidden.
		_outletCombo.setVisible (false);
		_outletLbl.setVisible (false);

		if (divElem == null || _releaseOverrides == null)
		{
			return;
		}

		if (_overridesType == ReleaseOverrides.OUTLET_RELEASE) { // Diversion Release
			// Loop on the object connectivity
			Vector<Element> objectConnectivityToReservoir = ((Element) divElem).getElementsByClass(Element.class, null);
			
			int sizeRel = objectConnectivityToReservoir.size();
			_nameVec = new Vector<String>();
			
			for ( int j = 0 ; j < sizeRel ; j++ ) {
				Element object = objectConnectivityToReservoir.elementAt(j);
				
				// Only elements with no function or an AdjustableDiversion function, and with a
				// downstream node, are listed.
				if ((object.getFunction() == null || (object.getFunction() instanceof AdjustableDiversion)) && object.getDownstreamNode() != null) {
					_nameVec.addElement(object.getKeyStringForObject(object.getDownstreamNode()));
				}
			}
			
			// The listener is detached while items are replaced so the removals and additions do
			// not reload or prompt. It is reattached only after index 0 is selected, so the first
			// fill happens only through fillForm below.
			_outletCombo.removeItemListener(this);
			_outletCombo.removeAllItems();

			RssSystem sys = ((Element) divElem).getSystem();
			for (int i = 0, size = _nameVec.size(); i < size; ++i)
			{
				String name = _nameVec.elementAt (i);
				String menuName = sys.getNameForKeyString (name);
				_outletCombo.addItem (menuName);
			}

			if (_outletCombo.getItemCount() <= 0)
			{
				return;
			}
			_outletCombo.setSelectedIndex(0);
			String name = (String)_outletCombo.getItemAt(0);
			_outletCombo.addItemListener (this);

			fillForm (releaseTable, name);
		}
	}

	public void setReservoir (ReservoirElement resElem)
	{
		if (resElem == null || _releaseOverrides == null) {
			return;
		}
		if (_overridesType == ReleaseOverrides.OUTLET_RELEASE || _overridesType == ReleaseOverrides.GATE_OPENING) {
			// Loop on the object connectivity
			Vector<Element> objectConnectivityToReservoir = ((Element) resElem).getElementsByClass(Element.class, null);
			
			int sizeRel = objectConnectivityToReservoir.size();
			_nameVec = new Vector<String>();
			// The reservoir's storage function key comes first. It is followed by the downstream
			// node key of every connected element that has no function or an AdjustableFlow one,
			// and the combo lists them in the same order.
			_nameVec.addElement(((Element) resElem).getKeyStringForObject(resElem.getStorageFunction()));
			
			for ( int j = 0 ; j < sizeRel ; j++ ) {
				Element object = objectConnectivityToReservoir.elementAt(j);
				
				if ((object.getFunction() == null || (object.getFunction() instanceof AdjustableFlow)) && object.getDownstreamNode() != null) {
					_nameVec.addElement(object.getKeyStringForObject(object.getDownstreamNode()));
				}
			}
			
			_outletCombo.removeItemListener(this);
			_outletCombo.removeAllItems();

			RssSystem sys = ((Element) resElem).getSystem();
			for (int i = 0, size = _nameVec.size(); i < size; ++i)
			{
				String name = _nameVec.elementAt (i);
				String menuName = sys.getNameForKeyString (name);
				_outletCombo.addItem (menuName);
			}

			if (_outletCombo.getItemCount() <= 0) {
				return;
			}
			_outletCombo.setSelectedIndex(0);
			String name = (String)_outletCombo.getItemAt(0);
			_outletCombo.addItemListener (this);
			_outletCombo.setVisible (true);
			_outletLbl.setVisible (true);

			fillForm (releaseTable, name);
		}
		else if (_overridesType == ReleaseOverrides.GATE_OPENING) {
			// Loop on the object connectivity
			Vector<Element> objectConnectivityToReservoir = ((Element) resElem).getElementsByClass(AdjustableFlow.class, null);
			
			int sizeRel = objectConnectivityToReservoir.size();
			Vector<String> nameVec = new Vector<String>();
			
			for ( int j = 0 ; j < sizeRel ; j++ ) {
				Element object = objectConnectivityToReservoir.elementAt(j);
				AdjustableFlow flowFunction = (AdjustableFlow)object.getFunction();
				
				if (_overridesType == ReleaseOverrides.GATE_OPENING && !flowFunction.hasMultipleGateSettings()) {
					continue;
				}
				
				nameVec.addElement(object.getKeyStringForObject(object.getDownstreamNode()));
			}
			
			_outletCombo.removeItemListener(this);
			_outletCombo.removeAllItems();

			RssSystem sys = ((Element) resElem).getSystem();
			for (int i = 0, size = nameVec.size(); i < size; ++i)
			{
				String name = nameVec.elementAt (i);
				String menuName = sys.getNameForKeyString (name);
				_outletCombo.addItem (menuName);
			}

			if (_outletCombo.getItemCount() <= 0) {
				return;
			}
			
			_outletCombo.setSelectedIndex(0);
			String name = (String)_outletCombo.getItemAt(0);
			_outletCombo.addItemListener (this);
			_outletCombo.setVisible (true);
			_outletLbl.setVisible (true);

			fillForm (releaseTable, name);
		}
		else if (_overridesType == ReleaseOverrides.RESERVOIR_ELEVATION) {
			_outletCombo.setVisible (false);
			_outletLbl.setVisible (false);

			RssTSLocationObject slcObject = (RssTSLocationObject)resElem.getStorageFunction();
			TSRecordProxy tsProxy = slcObject.getTSRecordProxy(10);
			
			String name = null;
			if (tsProxy != null) {
				RssSystem sys = ((Element) resElem).getSystem();
				name = sys.getNameForKeyString(tsProxy.getName());
				fillForm (releaseTable, name);
			}
					
			return;
		}
		else if (_overridesType == ReleaseOverrides.STORAGE || _overridesType == ReleaseOverrides.ELEV_STORAGE) {
			// Fill with discrete storage values
			fillFormForStorage(resElem);
		}
		else if (_overridesType == ReleaseOverrides.CAPACITY) {
			// Loop on the spillways
			Class flowClass = AdjustableFlow.class;
			// Spillways are looked up only among the AdjustableFlow elements, and the combo lists
			// their function display names.
			Vector spillways = ((Element) resElem).getElementsByClass(Spillway.class, ((Element) resElem).getElementsByClass(flowClass, null));
			
			int sizeRel = spillways.size();
			Vector nameVec = new Vector();
			
			for ( int j = 0 ; j < sizeRel ; j++ ) {
				Element spillway = (Element)spillways.elementAt(j);
				nameVec.add(spillway.getFunction().getDisplayName());
			}
			
			_outletCombo.removeItemListener(this);
			_outletCombo.removeAllItems();

			RssSystem sys = ((Element) resElem).getSystem();
			for (int i = 0, size = nameVec.size(); i < size; ++i)
			{
				String name = (String)nameVec.elementAt (i);
				String menuName = sys.getNameForKeyString (name);
				_outletCombo.addItem (menuName);
			}

			if (_outletCombo.getItemCount() <= 0) {
				return;
			}
			_outletCombo.setSelectedIndex(0);
			String name = (String)_outletCombo.getItemAt(0);
			_outletCombo.addItemListener (this);
			_outletCombo.setVisible (true);
			_outletLbl.setVisible (true);

			fillForm (releaseTable, name);
		}
	}
	
	/**
	 * Fill the panel for storage overrides
	 * @param resElem the reservoir element
	 */
	protected void fillFormForStorage(ReservoirElement resElem) {
		// Override this method for particular sub-implementations
	}

	/**
	 * Set the run
	 * @param run The run 
	 */
	public void setRun (RssRun run)
	{
		_rssRun = run;
		// The DSS manager is fetched only while none is held; later runs reuse it.
		setDssManager();
		_wkspUnitSys = ClientApp.Workspace().getUnitSystem();
	}

	/**
	 * Set the ReleaseOverrides
	 * @param releaseOverrides The ReleaseOverrides
	 */
	public void setReleaseOverrides (ReleaseOverrides releaseOverrides)
	{
		_releaseOverrides = releaseOverrides;
		// setReservoir, setDiversion, the headers and the plot all branch on this type, so it must
		// be set before them.
		_overridesType = _releaseOverrides.getOverridesType();
	}

	/**
	 * Fill panel with data from the RssRun.
	 */
	protected void fillForm (RmaJTable table, String name)
	{
		if (_rssRun == null) {
			System.out.println ("OverridesPanel.fillForm: no Run!");
			return;
		}

		if (_releaseOverrides == null || _releaseOverrides.getOverridesType() == ReleaseOverrides.UNDEFINED_OVERRIDE)
		{
			System.out.println ("OverridesPanel.fillForm:no releaseOverrides " +
				"Object or undefined!");
			return;
		}

		// Copying from another alternative applies only to release overrides (OUTLET_RELEASE). In
		// that case the value column and the unspecify and import buttons are disabled, so the
		// copied values cannot be edited by hand.
		if (_releaseOverrides.useOtherAltResults(getKeyStringForName(name))
				&& _releaseOverrides.getOverridesType() == ReleaseOverrides.OUTLET_RELEASE) {
			_useAltResultsCheckbox.setSelected(true);
			releaseTable.setColumnEnabled(false, 2);
			unspecifyAllButton.setEnabled(false);
			unspecifyButton.setEnabled(false);
			importButton.setEnabled(false);
		} else {
			_useAltResultsCheckbox.setSelected(false);
			releaseTable.setColumnEnabled(true, 2);
			unspecifyAllButton.setEnabled(true);
			unspecifyButton.setEnabled(true);
			importButton.setEnabled(true);
		}
		
		_releaseNames = null;
		_currentName = name;
		String dssOutputFile = _rssRun.getDSSOutputFile();

		// Used to pass to TS chart
		_dssTsDataTable = new Hashtable();

		// Filling marks the panel modified (unspecifyAll_Action sets it), so the prior flag is
		// kept here and restored at the end. Loading an outlet by itself then does not count as a
		// change by the user.
		boolean modified = isModified();

		RunTimeWindow window = _rssRun.getRunTimeWindow();
		if (window.getStartTime() == null
			|| window.getEndTime() == null
			|| window.getTimeStepMinutes() <= 0)
		{
			return;
		}
		HecTime startTime = new HecTime (window.getStartTime());
		HecTime endTime = new HecTime (window.getEndTime());
		int minutes = window.getTimeStepMinutes();
		startTime.add(minutes); // first row is one time step after the start time

		// The time columns and _hecMinutes are built only on the first fill. Later outlets and
		// later calls reuse the same rows, so a changed run time window does not rebuild them.
		if (!_tableInitialized) {
			initializeTable(table, startTime, endTime, minutes);
			_tableInitialized = true;
		}

		fillTable(table, name, startTime, endTime, minutes);

		setModified (modified);
	}

	/**
	 * Clear the table and fill its time columns.
	 */
	protected void initializeTable (RmaJTable table, HecTime start, HecTime end,
		int minutes)
	{
		table.clearCells();
		table.deleteCells();

		fillTimeColumns (table, start, end, minutes);
	}

	/**
	 * Add time columns to table for given start and end times.
	 * @param timeInterval Interval between values in minutes
	 */
	protected void fillTimeColumns (RmaJTable table, HecTime start, HecTime end,
		int timeInterval)
	{
		new HecTime();
		int startValue = start.value();
		int endValue = end.value();

		// Rows cover both ends at the given interval. For example, start 60, end 1440 and interval
		// 60 give (1380 / 60) + 1 = 24 rows. If the span is not a multiple of the interval, the
		// integer division drops the last partial step.
		int rows = (((endValue - startValue) / timeInterval) + 1);
		int currentValue = startValue;
		TimeZone zone = ClientApp.Workspace().getTimeZone();

		_hecMinutes = new Integer[rows];

		for (int i = 0; i < rows; i++)
		{
			HecTime workTime = new HecTime(1); // use minutes interval
			workTime.set ( currentValue );
			_hecMinutes[i] = new Integer ( workTime.value() );
			HecTimeArray workTimes = new HecTimeArray(1);
			workTimes.setElementAt ( workTime, 0);
			workTimes.setTimeZone (zone);
			table.setCell  (workTimes, i, 0);
			table.setCell  (workTimes, i, 1);
			currentValue += timeInterval;
		}
	}

	/**
	 * Get the computed series and the saved overrides and insert them into the table.
	 */
	protected void fillTable (RmaJTable table, String name, HecTime startTime, HecTime endTime, int minutes)
	{
		// Get DSS path
		String dssOutputFile = _rssRun.getDSSOutputFile();
		String objectNameStuff = getKeyStringForName(name);
		
		ReleaseOverrides overrides = _releaseOverrides;
		String dssPathName = overrides.getReleaseDssPath(objectNameStuff);
		if (dssPathName == null) {
			setCurrentTSData(null);
			for (int k = 0; k < table.getRowCount(); k++) {
				table.setCell ("", k, 2);
				table.setCellForeground (k, 2, MODEL_COLOR);
			}
			setColumnHeader (table, -1, _overridesType); // reset based on type
			return;
		}
		
		// Use the local ensemble prefix on the F part
		if (_ensemblePrefix != null) {
			DSSPathname pathname = new DSSPathname(dssPathName);
			String fPart = pathname.getFPart();
			pathname.setFPart(_ensemblePrefix.concat(fPart));
			dssPathName = pathname.getPathname();
		}
		
		DSSIdentifier dssId = new DSSIdentifier (dssOutputFile, dssPathName);
		dssId.setTimeWindow (startTime, endTime);
		
		fillDssData (table, dssId, overrides, objectNameStuff, 0, startTime, endTime, minutes);
		
		overrides.setRun(_rssRun);
		
		//get release overrides
		logger.atInfo().log("overrides for key : %s", objectNameStuff);

		Hashtable release = null;
		
		// Handle local override storage
		if (_ensemblePrefix != null) {
			release = _overridesMap.get(objectNameStuff);
		}
		
		// Use what was stored in the release overrides
		if (release == null) {
			release = overrides.getReleaseValues (objectNameStuff);
		}

		if (release != null && release.size() > 0)
		{
			Enumeration e = release.keys();
			while (e.hasMoreElements())
			{
				Integer elapsedMinutes = (Integer)e.nextElement();
				Double value = (Double)release.get (elapsedMinutes);
				// Stored values overwrite the computed values at matching rows. They are marked as
				// previous edits, so they are saved again and can be unspecified.
				setCell (table, 2, elapsedMinutes, value, PREV_EDIT_COLOR);
			}
		}
		else
		{
			// With no stored values, any edit-colored cells are reverted to computed values. This
			// marks the panel modified, which fillForm then undoes.
			unspecifyAll_Action();
		}

		// Plot up front to make sure has correct units
		plot (releaseTable);
	}

	/**
	 * Fills DSS data from supplied info.
	 * @param timeCol Column offset of this data set.
	 */
	void fillDssData (RmaJTable table, DSSIdentifier dssId, ReleaseOverrides overrides, String
			objectNameStuff, int timeCol, HecTime startTime, HecTime endTime, int minutes)
	{
		int startValue = startTime.value();
		int endValue = endTime.value();

		// check for dss data and column
		String dssPathName = overrides.getReleaseDssPath (objectNameStuff);
		
		if (dssPathName == null) {
			setColumnHeader (table, -1, _overridesType); // reset based on type
			return;
		}

		logger.atInfo().log("Reading DSS %s", dssId);
		SimpleDSSTimeSeries ts = new SimpleDSSTimeSeries (_dssManager, dssId);
		setCurrentTSData(ts);
		ts.name = objectNameStuff +" Computed";
		ts.load();
		if (_dssTsDataTable.get(objectNameStuff) == null) {
			_dssTsDataTable.put(objectNameStuff, ts);
		}
		
		ts.name = _rssRun.getAlternative().getSystem().getNameForKeyString (objectNameStuff) + " Computed";

		int parameter = ts.getYParameterId();

		if (_wkspUnitSys == 1 && parameter == Parameter.PARAMID_FLOW)
		{
			table.setPrecision (1);
		}
				
		configurePlotPanel (outputPlot);
		setColumnHeader (table, parameter, _overridesType); // reset based on type

		if (ts.tdata != null)
		{
			for (int k = 0; k < ts.tdata.length; ++k)
			{
				// Maps a record time to a table row. Rows start at startValue, which is already
				// one step after the run start. For example, with startValue 600 and minutes 60, a
				// time of 720 goes to row 2, and a time of 750 also goes to row 2. Java integer
				// division truncates toward zero, so a time less than one step before the first
				// row (570) still gives 0 and lands on row 0. Only times at least a full step
				// earlier give a negative index and are skipped.
				int tm = (ts.tdata[k] - startValue) / minutes;
				if (tm >= 0)
				{
					try {
						ParamDouble dbl = new ParamDouble (ts.ydata[k], parameter,
							_wkspUnitSys);
						table.setCell (dbl, tm, timeCol+2);
					} catch (NumberFormatException e) {
						table.setCell ("", tm, timeCol+2);
					}
					table.setCellForeground (tm, timeCol+2, MODEL_COLOR);
				}
			}
		}
	}
	
	protected void setCurrentTSData(SimpleDSSTimeSeries ts) {
		_currentTSData = ts;
	}
	
	protected SimpleDSSTimeSeries getCurrentTSData() {
		return _currentTSData;
	}

	/**
	 * Set cell in table.
	 * @param col Column to set.
	 * @param minutes Elapsed minutes for time.
	 * @param value The value.
	 * @param color Color for foreground of cell.
	 */
	private void setCell (RmaJTable table, int col,
		Integer minutes, Double value, Color color)
	{
		RmaTableModel rtm = (RmaTableModel)table.getModel();
		int parameter = rtm.getColumnParameter (col);
		// Flow in unit system 1 shows one decimal; everything else shows two. The parameter id for
		// the new value comes from the existing cell when it holds a ParamDouble, otherwise from
		// the column.
		int precision = 2;
		if (_wkspUnitSys == 1 && parameter == Parameter.PARAMID_FLOW)
		{
			precision = 1;
		}

		// Linear scan for the row whose time equals the stored key. Keys outside the current table
		// times are printed and dropped.
		for (int k = 0; k < table.getNumRows(); k++)
		{
			if (_hecMinutes[k].equals(minutes))
			{
				Object obj = table.getValueAt (k, col);
				if (obj instanceof ParamDouble)
				{
					ParamDouble dbl = (ParamDouble)obj;
					parameter = dbl.getParameterId();
				}
				table.setCell ( new ParamDouble (value.doubleValue(), parameter,
					_wkspUnitSys, precision), k, col);
				table.setCellForeground (k, col, color);
				return;
			}
		}

		System.out.println("No match for col " + col + " key " + minutes + " value " + value);
	}

	/**
	 * Saves the table contents into the release overrides.
	 * @return True if the save was successful.
	 */
	@Override
	public boolean savePanel()
	{
		// Any cell still being edited is committed first so that it counts toward isModified.
		releaseTable.commitEdit(true);

		if (!this.isModified())
		{ // Nothing to save
			return true;
		}
		logger.atInfo().log(" Table saving ");

		saveTable(_currentName);	
		this.setModified(false);
		return true;
	}

	/**
	 * Save contents of table.
	 */
	protected void saveTable (String name)
	{
		if (name == null || name.length() <= 0)
		{
			return;
		}
		ReleaseOverrides overrides = _releaseOverrides;
		TableColumn column = releaseTable.getColumnModel().getColumn(2);
		if (column == null)
		{ // no column
			_rssRun.setModified(true);
			return;
		}

		saveTable (overrides, name, releaseTable);
		_rssRun.setModified(true);
	}

	/**
	 * Save the contents of the given table into the release overrides obj
	 * @param overrides the RssRun.ReleaseOverrides object
	 * @param name The name of the given object
	 * @param table The table 
	 */
	protected void saveTable (ReleaseOverrides overrides, String name, RmaJTable table)
	{
		String objectNameStuff = getKeyStringForName(name);
		TableColumn column = table.getColumnModel().getColumn(2);

		TableCellRenderer tcr = column.getCellRenderer();
		// Keys are the row times from _hecMinutes and values are the entered numbers. Only cells
		// whose foreground is NEW_EDIT_COLOR or PREV_EDIT_COLOR are saved. Model-colored cells are
		// never written, so the foreground color is what marks a cell as an override.
		Hashtable srcHashtable = new Hashtable();
		for (int k = 0; k < table.getRowCount(); ++k)
		{
			Component comp = tcr.getTableCellRendererComponent (table,
				table.getValueAt (k, 2), false, false, k, 2);
			if (comp == null)
			{
				continue;
			}
			// Save cells edited in this or a previous session
			if (comp.getForeground().equals(NEW_EDIT_COLOR)
					|| comp.getForeground().equals(PREV_EDIT_COLOR))
			{
				String value = table.getValueAt(k, 2).toString();
				// A saved edit is recolored to PREV_EDIT_COLOR so it is kept on the next save and
				// can still be reset by unspecify. It is recolored even when its value is empty,
				// but only non-empty values go into the table.
				table.setCellForeground(k, 2, PREV_EDIT_COLOR);
				if (!"".equals(value) && k < _hecMinutes.length)
				{
					srcHashtable.put( new Integer(_hecMinutes[k].toString()),
							new Double(value));
				}
			}
		}
		
		// In ensemble mode the values are also kept locally per key, and fillTable reads them
		// before the shared overrides.
		if (_ensemblePrefix != null) {
			_overridesMap.put(objectNameStuff, srcHashtable);
		}
		
		// Handle the Alt override
		if (_useAltResultsEditor != null && _useAltResultsEditor.getSelectedAlt() != null) {
			String altName = ((RssRun)_useAltResultsEditor.getSelectedAlt()).getName();
			logger.atInfo().log("Saving release overrides for %s to %s", altName, objectNameStuff);
			overrides.setReleaseValues(objectNameStuff, srcHashtable, _useAltResultsCheckbox.isSelected(), altName, _useAltResultsEditor.getCollectionSelected());
		}
		else {// just save the release data- this is the standard case, no other alternative
			logger.atInfo().log("Saving release overrides to %s", objectNameStuff);
			overrides.setReleaseValues (objectNameStuff, srcHashtable, false, null, null); // we do not save the name of the alt that the data was obtained from.
		}
		table.repaint();
	}

	/**
	 * Sets table cells back to original values.
	 */
	protected void unspecify_Action ()
	{
		unspecifyAction(releaseTable);
	}
	
	protected void unspecifyAction(RmaJTable table) {
		table.commitEdit(true);
		Vector cells = table.getSelectedCellRange();
		if (cells.size() <= 0)
		{
			return;
		}
		for (int i = 0; i < cells.size(); i++)
		{
			CellLocation cell = (CellLocation)cells.elementAt(i);
			if (cell == null)
			{
				continue;
			}

			int row = cell.getRow();
			int col = cell.getCol();
			if (col == 2)
			{ // Only reset editable cells
				resetCellColor(table, row, col);
			}
		}
		table.repaint();
		plot (table);
		// Marks both the table and the panel modified even when no cell changed.
		table.setModified(true);
		setModified (true);
	}

	/**
	 * Sets table cells back to original values.
	 */
	protected void unspecifyAll_Action()
	{
		unspecifyAllAction(releaseTable);
	}
	
	protected void unspecifyAllAction(RmaJTable table)
	{
		table.commitEdit(true);
		for (int c = 2; c < table.getColumnCount(); ++c)
		{
			for (int r = 0; r < table.getRowCount(); ++r)
			{
				resetCellColor (table, r, c);
			} // row
		} // col
		table.repaint();
		plot (table);
		table.setModified(true);
		setModified (true);
	}

	/**
	 * Reset compute color of specified column value.
	 * @param row Row number.
	 * @param col Column number.
	 * Check the model before setting the value
	 */
	private void resetCellColor (RmaJTable table, final int row, final int col)
	{
		if (col != 2)
		{
			return;
		}
		int parameter;
		RmaTableModel rtm = (RmaTableModel)table.getModel();
		parameter = rtm.getColumnParameter (col);
		int precision = 2;
		if (_wkspUnitSys == 1 && parameter == Parameter.PARAMID_FLOW)
		{
			precision = 1;
		}

		TableColumn column = table.getColumnModel().getColumn(col);
		RssRun run = _rssRun;
		ReleaseOverrides overrides = run.getReleaseOverrides();
		if (column == null) {
			return;
		}

		String headerValue = (String)column.getHeaderValue();
		Component comp;
		TableCellRenderer tcr = column.getCellRenderer();
		if (tcr == null)
		{
			tcr = table.getDefaultRenderer (table.getColumnClass(col));
		}
		comp = tcr.getTableCellRendererComponent (table,
			table.getCell(row, col), false, false, row, col);
		if (comp == null)
		{
			return;
		}
		Color currentColor = comp.getForeground();
		Double defVal;
		// Value a reverted cell gets when no computed value matches its row: 1 for factor
		// overrides, 0 otherwise.
		if (_overridesType == ReleaseOverrides.CAPACITY) {
			defVal = 1.;
		}
		else {
			defVal = 0.;
		}

		// Only override cells are reverted; model-colored cells keep their value. The color is
		// switched to MODEL_COLOR before the value is set, so even a cell that receives the
		// default no longer counts as an edit.
		if (currentColor.equals(NEW_EDIT_COLOR) ||
				currentColor.equals(PREV_EDIT_COLOR)) // only handle edits
		{ // See if there's a computed value
			table.setCellForeground (row, col, MODEL_COLOR);
			SimpleDSSTimeSeries ts = getCurrentTSData();

			if (ts == null || ts.tdata == null)
			{
				table.setValueAt(defVal, row, col);
				return;
			}
			else
			{
				int xMJ;
				try {
					xMJ = (_hecMinutes[row]).intValue();
				} catch (Exception e) {
					return;
				}
				// Assumes computed times ascend. The entry at the same index is tried first, then
				// the search moves forward. If the time at this index is already past the row
				// time, no earlier entry is searched and the default is used.
				if (ts.tdata[row] == xMJ)
				{
					// start and dss has same start
					setCellValue(table, ts.ydata[row], row, col, precision);
				}
				else if (ts.tdata[row] < xMJ) // see if later rows match
				{
					boolean set = false;
					for (int k = row; k < ts.tdata.length; k++)
					{
						if (ts.tdata[k] == xMJ)
						{
							setCellValue(table, ts.ydata[k], row, col, precision);
							set = true;
							break;
						}
					} // see if later rows match
					if (!set)
					{	// didn't find a match
						table.setValueAt(defVal, row, col);
					}
				}
				else // this time precedes possible matches - passed target
				{
					int k = ts.tdata[row];
					table.setValueAt(defVal, row, col);
				}
			}
		}
	}

	/**
	 * Sets value for a computed overrides value.
	 */
	private static void setCellValue (RmaJTable table, double val, int row, int col, int precision)
	{
		Object obj = table.getValueAt(row, col);
		if (obj instanceof ParamDouble) {
			ParamDouble tmp = (ParamDouble)obj;
			// Keep the cell's existing precision
			int vPrecision = tmp.getPrecision();
			tmp.setValue(val);
			tmp.setPrecision(vPrecision);
		}
		else {
			ParamDouble pd = new ParamDouble();
			table.setValueAt(new Double(RMAIO.setPrecision2(val, precision)), row, col);
		}
	}

	/**
	 * Update rendering for graph.
	 */
	public void tableDataChanged (TableUpdateEvent e)
	{
		plot (releaseTable);
	}

	/**
	 * Imports overrides through the enclosing overrides dialog.
	 */
	private void import_Action ()
	{
		try
		{
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
			boolean networked = ClientApp.app().networked;
			Window w = SwingUtilities.windowForComponent(this);
			if (w instanceof RssSpecifyOverridesDialog) {
				RssSpecifyOverridesDialog sodDialog = (RssSpecifyOverridesDialog)w;
				sodDialog.importOverridesAction();
			}
		} finally {
			setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Loads the first referenced record and imports it into the table.
	 */
	public void setDSSPathname(Vector<DataReference> dataReferences)
	{
		if (dataReferences.size() == 0) {
			return;
		}
		
		String path;
		// Only the first reference is used, read over the run time window.
		path = dataReferences.elementAt(0).pathname();
		
		String filename = dataReferences.elementAt(0).getFilename(); 
		
		DSSIdentifier dssIDStuff = new DSSIdentifier(filename, path);
		
		RunTimeWindow window = _rssRun.getRunTimeWindow();
		dssIDStuff.setTimeWindow(window.getStartTime(), window.getEndTime());
		
		SimpleDSSTimeSeries simpleSeries = new SimpleDSSTimeSeries(_dssManager, dssIDStuff);
		simpleSeries.load();
		
		TimeSeriesContainer container = simpleSeries.getTimeSeriesContainer();
		
		Container parent = this;
		DSSListSelector listSelector;
		// Messages appear over the DSS list selector when there is one, otherwise over this panel.
		if ((listSelector = _parentPanel.getDssListSelector()) != null) {
			parent = listSelector;
		}
		
		if (container != null && container.times.length > 0)	{
			setDSSPathname(simpleSeries, releaseTable, parent);
		}
		else
		{
			JOptionPane.showMessageDialog (parent, "Import of Overrides unsuccessful.  " +
					"Check times on imported record.", "Import Release Overrides",
					JOptionPane.WARNING_MESSAGE);
		}
	}
	

	/**
	 * Interpolates the given series onto the table rows.
	 */
	protected void setDSSPathname (SimpleDSSTimeSeries series, RmaJTable table, Component parent)
	{
		int parameter = series.getYParameterId();
		int unitSystem = series.getUnitSystem();

		// Check units. Then loop on table and interpolate values from series

		RmaTableModel rtm = (RmaTableModel)table.getModel();
		// An import whose parameter differs from the value column goes ahead only if the user
		// agrees.
		if (parameter !=  rtm.getColumnParameter (2)) {
			int resp = RMAIO.postYesNoWarning ( parent, "Parameter type of Imported Data may be " +
				"incorrect for Overrides!\nContinue with import?");
			if (resp == JOptionPane.NO_OPTION) {
				return;
			}
		}

		int[] startMJDs = series.tdata;
		double[] series2 = series.ydata;

		int numCoord = startMJDs.length;

		int hec = -1;
		for (int k = 0; k < table.getRowCount(); ++k)
		{
			hec = _hecMinutes[k];
			// Rows outside the imported record's time span are skipped, so nothing is
			// extrapolated. Callers only reach here with a non-empty record, so indexes 0 and
			// numCoord-1 exist.
			if (hec < startMJDs[0] || hec > startMJDs[numCoord-1])
			{
				continue;
			}

			double newReleaseValue = Interpolate.linearInterpolate (
					startMJDs, series2, hec, numCoord);

			Object obj = table.getValueAt(k, 2);
			// Only cells already holding a ParamDouble are updated. The cell takes the imported
			// unit system before the value is set and is marked as a new edit.
			if (obj instanceof ParamDouble) {
				ParamDouble dbl = (ParamDouble)obj;
				dbl.setUnitSystem (unitSystem); // incoming set
				dbl.setValue (newReleaseValue);

				table.setCell (dbl, k, 2);
				table.setCellForeground (k, 2, NEW_EDIT_COLOR);
			}
		}
		table.commitEdit(true);
		table.setModified(true);

		plot (table);
	}

	/**
	 * Shows the plot in a dialog.
	 */
	private void plot_Action()
	{
		Vector[] data = plot (releaseTable);

	    G2dDialog dlgPlot = new G2dDialog (_parent, "Specified Releases", false,
	    		data[0], data[1]);
	    dlgPlot.setTabulate (false);
	    dlgPlot.setVisible(true);
	}



	// Test
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout (new GridBagLayout());
		OverridesPanel panel = new OverridesPanel();
		frame.getContentPane().add (panel, new RmaGridBagConstraints (0, 0,
			1, 1, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
			new Insets(5,5,5,5), 0, 0));
		frame.setVisible(true);
	}

	/**
	 * Get the key string for the given menu name
	 * @param name The menu name for the particular object
	 * @return The key string for the given menu name
	 */
	String getKeyStringForName (String name) {
		RssSystem sys = null;
		if (_rssRun == null) {
			return name;
		}
		else {
			sys = _rssRun.getAlternative().getSystem();
			if (sys == null) {
				return name;
			}
		}
		ReleaseOverrides overrides = _releaseOverrides;

		// Find the real key string from the menu name
		String[] keyStrings = overrides.getReleaseNames();
		for (int k=0; k<keyStrings.length; ++k) {
			String keyString = sys.getNameForKeyString(keyStrings[k]);
			if (name.equals(keyString)) {
				return keyStrings[k];
			}
		}
		return name;
	}

	////////////////////////////////////////////////////
	// Cell Editor Listener
	////////////////////////////////////////////////////

	/**
	 * Invoked when editing is canceled
	 */
	@Override
	public void editingCanceled (ChangeEvent e) {
	}

	/**
	 * Invoked when editing is finished.
	 */
	@Override
	public void editingStopped (ChangeEvent e)
	{
		updateTableCellColor (e, releaseTable);
	}

	protected void updateTableCellColor (ChangeEvent e, RmaJTable table)
	{
		int row = -1;
		int column = 0;

		Object source = e.getSource();

		if (source instanceof RmaCellEditor)
		{
			RmaCellEditor editor = (RmaCellEditor)source;
			Component comp = editor.getComponent();

			// The editor component sits over the cell being edited, so its location gives that
			// cell's row and column.
			Point p = comp.getLocation();

			row = table.rowAtPoint(p);
			column = table.columnAtPoint (p);
		}

		// A cell left empty keeps its color, so clearing a cell does not mark it as an edit. When
		// the event source is not an RmaCellEditor, row stays -1 and nothing is recolored.
		if (row < 0 || column < 0 || table.getCell (row, column).toString().equals(""))
		{
			;
		} else {
			table.setCellForeground (row, column, NEW_EDIT_COLOR);
		}

		plot (table);
	}

	/**
	 * Plot the specified values and the computed series.
	 * @return The plotted data objects and their line colors
	 */
	protected Vector[] plot (RmaJTable table)
	{
		Vector timeSeriesVector = new Vector();
		Vector[] outputDatas = new Vector[2];
		if (_currentName.length() <= 0) {
			System.out.println("no reservoir selected");
			return outputDatas;
		}

		Vector<Color> lineColorVector = new Vector<Color>();
		Color oldColor = MODEL_COLOR;
		Color newColor = NEW_EDIT_COLOR;

		SimpleJTableData arrayOfData = getPlotArray();
		arrayOfData.setData( table, 0, 2);
		arrayOfData.setGmtOffset (ClientApp.Workspace().getGmtOffset());
	
		SimpleDSSTimeSeries tsData = getCurrentTSData();
		
		if ( tsData != null )  {
			arrayOfData.setYParameterId ( tsData.getYParameterId() );
			arrayOfData.yunits = tsData.getYAxisName();
			arrayOfData.xunits = tsData.getXAxisName();
			if (_overridesType == ReleaseOverrides.RESERVOIR_ELEVATION) {
				String[] names = {"Specified Target Elevation"};
				arrayOfData.setCurveNames(names);
			}
			else if (_overridesType == ReleaseOverrides.OUTLET_RELEASE) {
				String[] names = {"Specified Target Release"};
				arrayOfData.setCurveNames(names);
			}
			else if (_overridesType == ReleaseOverrides.GATE_OPENING) {
				String[] names = {"Specified Target Gate Opening"};
				arrayOfData.setCurveNames(names);
			}
			else if (_overridesType == ReleaseOverrides.CAPACITY) {
				String[] names = {"Specified Target Factor"};
				arrayOfData.setCurveNames(names);
			}
			else if (_overridesType == ReleaseOverrides.ELEV_STORAGE) {
				String[] names = {"Specified Target Storage Elevation"};
				arrayOfData.setCurveNames(names);
			}
			else if (_overridesType == ReleaseOverrides.STORAGE) {
				String[] names = {"Specified Target Storage"};
				arrayOfData.setCurveNames(names);
			}
		}

		timeSeriesVector.addElement(arrayOfData);
		lineColorVector.addElement(newColor);

		// The computed series is left out for factor overrides and when it holds no values. The
		// two vectors stay index-aligned: series i is drawn in color i.
		if ( tsData != null && _overridesType != ReleaseOverrides.CAPACITY && tsData.numberValues > 0) {
		    timeSeriesVector.addElement(tsData);
			lineColorVector.addElement(oldColor);
		} else {
			System.out.println("No computed release for " + arrayOfData.name);
		}

		outputPlot.buildComponents (timeSeriesVector, lineColorVector, false, false);
		outputPlot.setDisplayUnitsSystem (ClientApp.frame().getDisplayUnitSystem());
		outputPlot.paintGfx();
		outputPlot.revalidate();

		outputDatas[0] = timeSeriesVector;
		outputDatas[1] = lineColorVector;
		return outputDatas;
	}

	/**
	 * Configures the chart panel.
	 */
	protected void configurePlotPanel (G2dPanel panel)
	{
		panel.configurePanel (getPlotProp());
	}

	/**
	 * Gets the properties for the chart.
	 */
	private G2dPanelProp getPlotProp()
	{
		PlotDefaults defaults;
		defaults = PlotDefaultsManager.getDefaults();
		// The properties are built while HotPlotDefaults is the global default. The previous
		// defaults must be put back before returning, because every plot shares them.
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());

		G2dPanelProp panelProps = new G2dPanelProp();
		panelProps.hasTitle = false;
		panelProps.hasToolbar = false;
		panelProps.hasLegend = false;

		G2dPlotProp plotProps = new G2dPlotProp();
		plotProps.hasXScroll = false;
		plotProps.hasYScroll = false;
		plotProps.x1AxisProp.name = "Minutes";
		plotProps.x1AxisProp.type = 1;
		plotProps.hasX1Label = false;

		if (_overridesType == ReleaseOverrides.CAPACITY) {
			plotProps.y1AxisProp.name = "Factor";
		}
		else {
			plotProps.y1AxisProp.name = "CFS";
		}
		plotProps.y1AxisProp.isReversed = true;
		// When a computed series is loaded, its axis names replace the Factor/CFS and Minutes
		// names set above.
		if (getCurrentTSData() != null) {
			plotProps.y1AxisProp.name = getCurrentTSData().getYAxisName(); //show given units system
			plotProps.x1AxisProp.name = getCurrentTSData().getXAxisName(); //show given units system
		}
		plotProps.x1AxisProp.numTicLabelLayers = 2;

		panelProps.addPlotProp(plotProps);
		PlotDefaultsManager.setDefaults(defaults);
		return panelProps;
	}

	/**
	 * Build a plot data array.
	 */
	private SimpleJTableData getPlotArray()
	{
		SimpleJTableData arrayOfData = new SimpleJTableData();
		arrayOfData.xunits = "Minutes";
		if (_overridesType == ReleaseOverrides.CAPACITY) {
			arrayOfData.yunits = "Factor";
		}
		else {
			arrayOfData.yunits = "CFS";
		}
		arrayOfData.setXAxisType(1);
		arrayOfData.setStartRow(0);
		arrayOfData.setData(null, -1, -1);
		return arrayOfData;
	}

	/**
	 * Set the DSS manager used to retrieve data from the DSS files.
	 */
	void setDssManager ()
	{
		if (_dssManager == null)
		{
			try
			{
				_dssManager = (DSSManager)ClientApp.Workspace().getData().
					getDSSFileManager().getRemote();
			}
			catch (java.rmi.RemoteException e)
			{
				System.out.println("setDssManager(): failed to DSSManager from workspace " + e);
				// Left null on failure, so a later setRun tries again.
				_dssManager = null;
			}
		}
	}
	
	/**
	 * Set a local prefix to prepend to the DSS F part for ensemble 
	 * members to get the correct data.
	 * @param prefix Prefix
	 */
	public void setEnsemblePrefix(String prefix) {
		_ensemblePrefix = prefix;
	}

	/**
	 * Plot panel whose popup plot shows the specified and computed series.
	 */
	class MyG2dPanel extends G2dPanel
	{
		public void showPopupPlot()
		{
			Vector[] data = plot(releaseTable);

		    G2dDialog dlgPlot = new G2dDialog(_parent,
		    		"Specified Releases", false, data[0]);
		    Vector linePropsV = dlgPlot.getPlotpanel().getLinePropertyObjects();
		    Vector<G2dLineProperties> newV = new Vector<G2dLineProperties>();

		    for (int i=0; i<linePropsV.size(); i++) {
		    	if(!(linePropsV.get(i) instanceof G2dLineProperties)) {
		    		continue;
		    	}
		    	// Line property 0 is the specified series and 1 is the computed one, following the
		    	// order in which plot() adds them. Any further properties are dropped.
		    	if (i == 0) {
		    		G2dLineProperties prop = (G2dLineProperties)linePropsV.get(i);
		    		prop.setLineColor(NEW_EDIT_COLOR);
		    		newV.add(prop);
		    	}
		    	else if (i == 1) {
		    		G2dLineProperties prop = (G2dLineProperties)linePropsV.get(i);
		    		prop.setLineColor(MODEL_COLOR);
		    		newV.add(prop);
		    	}
		    }

		    dlgPlot.getPlotpanel().setPlotObjects (data[0], newV);
		    dlgPlot.setTabulate (false);
		    dlgPlot.setVisible(true);
		}
	}
}
