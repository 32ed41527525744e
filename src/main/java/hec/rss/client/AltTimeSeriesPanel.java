package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.heclib.dss.DSSPathname;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.model.TSRecord;
import hec.rss.model.GVDataSet;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;
import hec.rss.model.globalvariable.AltTimeSeriesGlobalData;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.util.RMAIO;

/**
 * <p>The AltTimeSeriesPanel is an extension of the abstract TimeSeriesPanel, created to support the alternative
 * time series data.
 */

public class AltTimeSeriesPanel extends AbstractTimeSeriesPanel implements AlternativePanel, ChangeListener {


 	/**
 	 * Default-ness is decided by reference identity, never by name. A separate TsVariant named
 	 * "PriroVan-Default" still counts as a non-default variant.
 	 */
 	public static TsVariant defaultVariant = new TsVariant("PriroVan-Default", false);
 	
	/**
	 * This is read with Boolean.getBoolean, so it is true only when the system property is set to
	 * "true", ignoring case. It is read again on every save and lookup.
	 */
	public static String gvMatchByNameProperty = "PriroVan.TsGvMatchByName";
	
	/**
	 * This is the Variable column value of global variable rows. Time-series save and fill skip
	 * such rows, and the global variable methods handle only them.
	 */
	private static String globalVariableLabel = "Global Variable";
	
	private static FluentLogger logger = FluentLogger.forEnclosingClass();
	
	/** icon */
	static Icon checkBoxUnselectedIcon = RmaImage.getImageIcon("Images/Icons/checkBoxUnselected.gif");
	static Icon checkBoxSelectedIcon = RmaImage.getImageIcon("Images/Icons/checkBoxSelected.gif");
	private JPanel _inflowPanel;
	private JButton _editInflowMultipliersBtn;
	private ActionListener _variantAL;
    /** The current variant. */
    private TsVariant _variant = defaultVariant;
    
    /** The alternative editor. */
    private AlternativeEditor _altEditor;
    
    private AltTimeSeriesContainerPanel     _parentPanel;
    
    /** The alternative. */
    RssAlt m_alternative;
    
    /** The system. */
    RssSystem m_system;
    
    /** The temp tsDataSet while use has not saved it. */
    private TSDataSet _tsDataSet;
    
    /** The additional text . */
    private JTextField _additionalText;
    
    
    /** flag indicating fillPanel found new location to be saved */
    private boolean _hasNewLocation;
    
    /** The temp gvDataSet while use has not saved it. */
	private GVDataSet _gvDataSet;
	
	/** The time-series global variables start row index. */
	private int _firstGvRowIndex = -1;
	
	/** The time-series global variables end row index. */
	private int _lastGvRowIndex = -1;
    
    /**
     * Instantiates a new alt time series panel.
     *
     * @param editor the editor
     * @param panel the panel
     */
    public AltTimeSeriesPanel(AlternativeEditor editor, AltTimeSeriesContainerPanel panel)
    {
        super();
        _altEditor = editor;
        _parentPanel = panel;
    }

    /**
     * Creates and assembles all of the panel GUI components.
     */
	@Override
    protected void buildControls()
    {
		super.buildControls();
        // Rows come from the system, so row editing is removed and pasting does not add rows.
        super.timeSeriesTable.removePopupMenuSumOptions();
        
        super.timeSeriesTable.removePopupMenuRowEditingOptions();
		
		_inflowPanel = new JPanel(new GridBagLayout());
		
		_editInflowMultipliersBtn = new JButton("Inflow Multipliers...");
		_editInflowMultipliersBtn.setIcon(checkBoxUnselectedIcon);
		
		GridBagConstraints btnGbc = new GridBagConstraints();
		btnGbc = new GridBagConstraints();
		btnGbc.gridx = 2;
		btnGbc.gridy = 0;
		btnGbc.weightx = 0.;
		btnGbc.weighty = 0.;
		btnGbc.anchor = GridBagConstraints.SOUTHWEST;
		btnGbc.fill = GridBagConstraints.NONE;
		btnGbc.insets = RmaInsets.INSETS0000;

		// add the button to the top button panel
        super._buttonPanel.add(_editInflowMultipliersBtn, btnGbc);
        
        // add the additional text field
		_additionalText = new JTextField();
		// Borderless and read-only, the field reads as a label. The tooltip shows the full text.
		_additionalText.setBorder(null);
		_additionalText.setEditable(false);

		// GridBagLayout copies the constraints on add, so reusing the object is safe. A weightx of
		// 1 gives the text field the remaining width.
		btnGbc.gridx = 3;
		btnGbc.gridy = 0;
		btnGbc.gridwidth = 1;
		btnGbc.weightx = 1.;
		btnGbc.weighty = 0.;
		btnGbc.anchor = GridBagConstraints.SOUTHWEST;
		btnGbc.fill = GridBagConstraints.HORIZONTAL;
		btnGbc.insets = RmaInsets.INSETS0000;

        super._buttonPanel.add(_additionalText, btnGbc);
        
        _editInflowMultipliersBtn.addActionListener( new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				editInflowMultipliersAction();
			}
        });

        super.timeSeriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        super.timeSeriesTable.setPasteAddsRows(false);
    }
    
    /**
     * 
     * @return inflow panel for alternative multiplier factors
     */
    public JPanel getInflowPanel()
    {
    	return _inflowPanel;
    }
    /**
     * Action performed on the button pertaining to inflow multipliers.
     */
    protected void editInflowMultipliersAction()
    {
    	_parentPanel.editInflowMultipliersAction();
    }
    
    /**
     * Refills the panel when it becomes the selected tab.
     *
     * @param event the event
     */
    @Override
    public void stateChanged(ChangeEvent event)
    {
        // Reselecting the tab rebuilds the rows and reloads stored values, replacing whatever the
        // table held.
        if (event.getSource() instanceof JTabbedPane)
        {
            JTabbedPane pane = (JTabbedPane) event.getSource();
            if (pane.getSelectedComponent() == this)
            {
                fillPanel(m_alternative);
            }
        }
    }

    /**
     * Fills the table rows for the given system.
     *
     * @param system the system
     */
    @Override
    public void setSystem(RssSystem system)
    {
    	// The table is cleared before the null check, so a null system leaves an empty table.
    	super.timeSeriesTable.clearSelection();
    	super.timeSeriesTable.setNumRows(0);
    	super.timeSeriesTable.deleteCells();
        m_system = system;
        if (m_system == null) {
            super.timeSeriesTable.setNumRows(0);
            return;
        }
        // The alternative is attached before the proxy list is rebuilt and queried.
        if (m_alternative != null)
            m_system.setAlternative(m_alternative);
        m_system.updateTSProxyList();
        // A null proxy list leaves the table empty and adds no global variable rows.
        super._reqTSProxyVec = m_system.getActiveTSProxies(null, 1);
        if (super._reqTSProxyVec == null)
            return;  // all done
        
        // fill the grid control rows from the active time-series proxies...
        String name;
       // This holds "location-variable" keys so each pair gets one row. For example, two proxies
       // both keyed "Lake A-Flow" yield a single row. Rows hold the location, variable and DSS
       // file columns.
       Vector tsProxyVec = new Vector();
        for (int i = 0; i < super._reqTSProxyVec.size(); i++) {
            Vector rowData = null;
            TSRecordProxy tsProxy =((TSRecordProxy)super._reqTSProxyVec.elementAt(i));
            if (tsProxy == null)
                continue;
            rowData = new Vector();
            // The location column shows the display name. Save and fill match a proxy by either
            // its raw name or this display name.
            name = this.m_system.getNameForKeyString(tsProxy.getName());
            String variableName = RssModelVariableSet.getVariableName(tsProxy.getVariableId());
            String key = name + "-" + variableName;
            if (tsProxyVec.contains(key)) {
            	continue;
            }
            rowData.addElement(name);
            rowData.addElement(variableName);
            tsProxyVec.addElement(key);
            
            rowData.addElement(tsProxy.getDSSFilename());
            super.timeSeriesTable.appendRow(rowData);
        }
        
        List<GlobalVariable> tsGvList = m_system.getInputGlobalVariables(GlobalVariableType.TIME_SERIES);
		addTsGlobalVariables(tsGvList);
    }
    
    
    /**
     * Saves the panel into the given alternative.
     */
    @Override
    public boolean savePanel (RssAlt alternative)
    {
    	m_alternative = alternative;
    	// The cached data sets are dropped so that they are looked up from the given alternative.
    	_tsDataSet = null;
    	_gvDataSet = null;
    	return savePanel();
    }
    
    /**
     * Saves the panel if the given object is an alternative.
     */
    @Override
    public boolean savePanel (NamedType alternative)
    {
    	// A non-alternative argument reports false, unlike the no-op cases of savePanel(boolean).
    	if (!(alternative instanceof RssAlt)){
    		return false;
    	}
    	return savePanel((RssAlt)alternative);
    }
    
    /**
     * Saves the panel and writes the data sets to disk.
     */
	@Override
	public boolean savePanel ()
	{
		return savePanel(true);
	}

	protected boolean savePanel (boolean saveToDisk)
	{
		// A missing alternative or system, or an alternative of another system, counts as nothing
		// to save and returns success. Only a save failure returns false.
		if (m_alternative == null) return true;
		if (m_system == null) return true;
		if (m_alternative.getSystem() != m_system){
			return true;
		}
	
		// Data sets cached by fillPanel take precedence over looking them up from the alternative.
		TSDataSet tsDataSet = _tsDataSet;
		GVDataSet gvDataSet = _gvDataSet;
		
		if (tsDataSet == null)
		{
			if (isDefaultVariant(_variant))
				tsDataSet = m_alternative.getInputTSDataSet();
			else
				tsDataSet = m_alternative.getInputTSDataSet(_variant.getName(), _variant.hasNonDefaultInput());
		}
		if (gvDataSet == null)
		{
			if (isDefaultVariant(_variant))
				gvDataSet = m_alternative.getInputGVDataSet();
			else
				gvDataSet = m_alternative.getInputGVDataSet(_variant);
		}
		
		// A new data set is named after the alternative. If creating it fails, the method returns
		// before the alternative's data set path or any record is touched.
		if (tsDataSet == null)
		{
			Identifier tsDsId = ClientApp.Workspace().getManagerIdentifier(ClientApp.app().getAppType(),
					TSDataSet.class.getName(), m_alternative.getName(), "fits");
			
			tsDataSet = (TSDataSet) ClientApp.Workspace().newManager(ClientApp.app().getAppType(), TSDataSet.class.getName());
			tsDataSet.setName(m_alternative.getName());
			tsDataSet.setDescription(m_alternative.getDescription() + " (TS Data Set)");

			if (!(ClientApp.Workspace().saveManagerAs("rss", tsDataSet, tsDsId)))
			{
				System.out
						.println("----------------------------------------------------------------------------------------");
				System.out
						.println("ERROR <AltTimSeriesPanel.savePanel()> : Unable to create a new Time Series Data Set");
				System.out
						.println("----------------------------------------------------------------------------------------");
				return false;
			}
			m_alternative.setDataSetPath(tsDataSet.getIdentifier().getPath());
		}

		// ensure all edits are committed to the itable model values
        super.timeSeriesTable.commitEdit(true);

		// The record list is rebuilt only from table rows. A row with no matching proxy, or a
		// global variable row, produces no record here.
		tsDataSet.clearTSRecordList();

		String wkspPath = ClientApp.Workspace().getWorkspacePath();
		
		for (int i=0; i<this.timeSeriesTable.getNumRows();i++)                          
		{		
		    TSRecordProxy tsProxy = null;
		    // Global variable rows hold the variable object in this column, so toString is used
		    // instead of a cast.
		    String nameCol = this.timeSeriesTable.getValueAt(i,this.getLocationCol()).toString();
		    String variableName = (String) this.timeSeriesTable.getValueAt(i,this.getVariableCol());
		    for(int s=0; s<super._reqTSProxyVec.size(); s++){
		        TSRecordProxy curTsProxy =((TSRecordProxy)super._reqTSProxyVec.elementAt(s));
		        String rowVariableName = RssModelVariableSet.getVariableName(curTsProxy.getVariableId());
		        if((curTsProxy.getName().equals(nameCol) ||
		                m_system.getNameForKeyString(curTsProxy.getName()).equals(nameCol)) &&
		                rowVariableName.equals(variableName)){
		            tsProxy = curTsProxy;
		            break;
		        }
		    }
		    if(tsProxy == null){
		        System.out.println("savePanel: failed to find TS Proxy for "+nameCol+" "+variableName);
		    }else{
		        String name = tsProxy.getName();
                int paramID = tsProxy.getVariableId();
                // Integer.MIN_VALUE marks a proxy with no variable id.
                if (name != null && name.length() != 0 && 
                		paramID != Integer.MIN_VALUE &&
                		!globalVariableLabel.equalsIgnoreCase(variableName)) {
                    
                    TSRecord tsRecord = tsDataSet.getTSRecord(name,paramID);
                    if (tsRecord == null){
                        tsRecord = tsDataSet.createTSRecord(name,paramID,RssModelVariableSet.getParamName(paramID));
                    }
                    String dssFileName = this.timeSeriesTable.getValueAt(i, getDssFileCol()).toString();
					// The DSS file is stored relative to the workspace path.
					String relPath = RMAIO.getRelativePath(wkspPath, dssFileName);


    		    // The input position comes from the input column when it is shown. Otherwise only
    		    // the default variant forces 0, and a non-default variant leaves the record's
    		    // position as is.
    		    if (isInputColVisible())
    		    {
                	String inputName = this.timeSeriesTable.getValueAt(i, getInputCol()).toString();
                	int group = getInputPos(inputName);
                	tsRecord.setInputDataPos(group);
    		    }
                else if (isDefaultVariant(_variant))
                {
                		tsRecord.setInputDataPos(0);
                }
                
					tsRecord.setDSSFilename(relPath);
					
					// The D part is always written empty. For example, parts A="X", B="Y",
					// C="FLOW", E="1HOUR", F="OBS" give "/X/Y/FLOW//1HOUR/OBS/".
					tsRecord.setDSSPathname("/" 
						+ this.timeSeriesTable.getValueAt(i, this.getAPartCol()).toString().trim() + "/"
						+ this.timeSeriesTable.getValueAt(i, this.getBPartCol()).toString().trim() + "/"
						+ this.timeSeriesTable.getValueAt(i, this.getCPartCol()).toString().trim() +"//"
						+ this.timeSeriesTable.getValueAt(i, this.getEPartCol()).toString().trim() +"/"
						+ this.timeSeriesTable.getValueAt(i, this.getFPartCol()).toString().trim() +"/");
                }
	        }
		}
		
		// The data set is marked modified even with no changed rows, so saveManager always writes
		// it.
		tsDataSet.setModified(true);

		boolean saved = true;
		if (saveToDisk) 
		{
			saved = tsDataSet.saveManager();
		}
		
		// Both results are combined, so either failure returns false. The panel is marked
		// unmodified either way.
		if (gvDataSet != null)
		{
			saved &= this.saveTsGlobalVariables(gvDataSet, saveToDisk);
		}
		
		// This also runs when a save to disk failed.
		setModified(false);
		
		return saved;
	}
    
    /**
     * Save modified values in the time-series global variables snapshot to the gvDataSet.
     * 
     * @param gvDataSet the GV data set
     * @param saveToDisk indicates if value should be saved to manager on disk
     * @return true if no problems occurred
     */
    private boolean saveTsGlobalVariables (GVDataSet gvDataSet, boolean saveToDisk)
    {
    	// With no global variable rows, the data set is neither marked modified nor saved.
    	if (this._firstGvRowIndex < 0) return true;
    	
    	boolean matchByName = Boolean.getBoolean(AltTimeSeriesPanel.gvMatchByNameProperty);

    	for (int row = _firstGvRowIndex; row<=_lastGvRowIndex; row++)
    	{
		    String variableName = (String) this.timeSeriesTable.getValueAt(row,this.getVariableCol());
		    
		    if (!globalVariableLabel.equalsIgnoreCase(variableName))
		    {
		    	continue;
		    }
		    
		    // Rows in the block carry the system's time-series global variable objects in the
		    // location column.
		    TimeSeriesGlobalVariable gvar = (TimeSeriesGlobalVariable) this.timeSeriesTable.getValueAt(row, getLocationCol());
		    
		    Optional<GlobalVariableData> opt = getGvData(gvDataSet, gvar);
		    GlobalVariableData gvData = null;
		    // When no record exists, a new one is created only if the system has this variable. It
		    // takes the system variable's index. Otherwise gvData stays null and the row is
		    // skipped by the instanceof test.
		    GlobalVariable rssGvar = matchByName? m_system.getGlobalVariable(gvar.getName()): m_system.getGlobalVariable(gvar.getIndex());
		    if (!opt.isPresent())
		    {
		    	if (rssGvar != null)
		    	{
		    		gvData = gvDataSet.createGVRecord(GlobalVariableType.TIME_SERIES, rssGvar.getIndex());
		    		gvData.setName(gvar.getName());
		    	}
		    }
		    else
		    {
		    	gvData = opt.get();
		    }

		    if (gvData instanceof AltTimeSeriesGlobalData)
		    {
		    	if (rssGvar != null)
		    		gvData.setGlobalVariable(rssGvar);
		    	
		    	AltTimeSeriesGlobalData tsGvar = (AltTimeSeriesGlobalData) gvData;
		    	
		    	String dssFileName = this.timeSeriesTable.getValueAt(row, getDssFileCol()).toString();
		    	String relativePath = ClientApp.Workspace().getRelativePath(dssFileName);
				
			    if (isInputColVisible())
			    {
	            	String inputName = this.timeSeriesTable.getValueAt(row, getInputCol()).toString();
	            	int group = getInputPos(inputName);
	            	tsGvar.setInputDataPos(group);
			    }
	            else if (isDefaultVariant(_variant))
	            {
	            		tsGvar.setInputDataPos( 0);
	            }
				
	            tsGvar.setDSSFilename(relativePath);
				
	            DSSPathname dssPathname = new DSSPathname();
	            dssPathname.setAPart(this.timeSeriesTable.getValueAt(row, getAPartCol()).toString().trim());
	            dssPathname.setBPart(this.timeSeriesTable.getValueAt(row, getBPartCol()).toString().trim());
	            dssPathname.setCPart(this.timeSeriesTable.getValueAt(row, getCPartCol()).toString().trim());
	            dssPathname.setEPart(this.timeSeriesTable.getValueAt(row, getEPartCol()).toString().trim());
	            dssPathname.setFPart(this.timeSeriesTable.getValueAt(row, getFPartCol()).toString().trim());
	            
				tsGvar.setDSSPathname(dssPathname.getPathname());
		    }
		}
		
		// The data set is marked modified even when no row matched, so saveManager always writes
		// it.
		gvDataSet.setModified(true);

		boolean saved = true;
		if (saveToDisk) 
		{
			saved = gvDataSet.saveManager();
			if (!saved)
				logger.atWarning().log("Failed to save Global Variable Data Set" + gvDataSet.getName());
		}
    	
    	return saved;
    }

    /**
     * Indicates if the given variant is the default one; a null variant counts as default.
     */
    private boolean isDefaultVariant (TsVariant variant)
    {
    	if (defaultVariant != variant && variant != null)
    		return false;
    	return true;
    }

    /**
     * Fill panel for given variant
     *
     */
    @Override
    public void fillPanel(NamedType alternative)
    {
    	if (!(alternative instanceof RssAlt)){
    		return;
    	}
		m_alternative = (RssAlt)  alternative;	
		
        RssSystem system = m_alternative.getSystem();
        if (system == null)
            return;  // can not do anything

        setSystem(system);

 	if (_variant == null)
		_variant = defaultVariant;

	// Without a default time-series data set, the table keeps only the rows built from the system.
	if (m_alternative.getInputTSDataSet() == null)
	{
	    _tsDataSet = null;
	    _gvDataSet = null;
	    this.setIgnoreModifiedEvents(false);
	    return;
	}
		
	TSDataSet tsDataSet = null;
	GVDataSet gvDataSet = null;
	if (_variant == defaultVariant)
	{
		tsDataSet = m_alternative.getInputTSDataSet();
		gvDataSet = m_alternative.getInputGVDataSet();
	}
	else
	{
		tsDataSet = m_alternative.getInputTSDataSet(_variant);
		gvDataSet = m_alternative.getInputGVDataSet(_variant);
	}
	
	// The time-series fill must run before the global variable fill, because it resets
	// _hasNewLocation to false and the global variable fill can then only set it to true.
	fillPanel(tsDataSet);
	fillPanel(gvDataSet);
    }
    
	/**
     * Fills the panel with time-series global variable data.
     * 
	 * @param gvDataSet the GV data set
	 */
	private void fillPanel (GVDataSet gvDataSet)
	{
		// The data set is stored even when null. savePanel then falls back to looking it up from
		// the alternative.
		this._gvDataSet = gvDataSet;
		
    	for (int row = _firstGvRowIndex; row<=_lastGvRowIndex; row++)
    	{
		    final int tablRow = row;
		    String variableName = (String) this.timeSeriesTable.getValueAt(tablRow,this.getVariableCol());
			if (globalVariableLabel.equalsIgnoreCase(variableName))
			{
				TimeSeriesGlobalVariable gvar = (TimeSeriesGlobalVariable) this.timeSeriesTable.getValueAt(row, getLocationCol());
				
			    Optional<GlobalVariableData> opt = this.getGvData(gvDataSet, gvar);
			    opt.ifPresent((gvData) -> {
			    						    	DSSPathname dssPathname = new DSSPathname(gvData.getDSSPathname());
							    		    	String relativePath = this._gvDataSet.getRelativePath(gvData.getDSSFilename());
							    		    	
							    				this.timeSeriesTable.setValueAt(relativePath, tablRow, getDssFileCol());
							    	            this.timeSeriesTable.setValueAt(dssPathname.getAPart(), tablRow, getAPartCol());
							    	            this.timeSeriesTable.setValueAt(dssPathname.getBPart(), tablRow, getBPartCol());
							    	            this.timeSeriesTable.setValueAt(dssPathname.getCPart(), tablRow, getCPartCol());
							    	            this.timeSeriesTable.setValueAt(dssPathname.getEPart(), tablRow, getEPartCol());
							    	            this.timeSeriesTable.setValueAt(dssPathname.getFPart(), tablRow, getFPartCol());
			    							});
			    // A global variable row with no record, including every row when the data set is
			    // null, counts as a new location to save.
			    if (!opt.isPresent())
			    	this._hasNewLocation = true;
			}
    	}
	}
    /**
     * Fills the panel.
     * 
     * @param tsDataSet the TS data set
     */
    private void fillPanel (TSDataSet tsDataSet)
    {
		_hasNewLocation = false;
		this._tsDataSet = tsDataSet;

        for (int i=0; i<timeSeriesTable.getNumRows();i++)
        {
            TSRecord tsRecord = null;
            TSRecordProxy tsProxy = null;
            String nameCol = this.timeSeriesTable.getValueAt(i,this.getLocationCol()).toString();
            String variableName = (String) this.timeSeriesTable.getValueAt(i,this.getVariableCol());
            for(int s=0; s<super._reqTSProxyVec.size(); s++){
                TSRecordProxy curTsProxy =((TSRecordProxy)super._reqTSProxyVec.elementAt(s));
                if((curTsProxy.getName().equals(nameCol) ||
                        m_system.getNameForKeyString(curTsProxy.getName()).equals(nameCol)) &&
                        variableName.equals(RssModelVariableSet.getVariableName(curTsProxy.getVariableId()))){
                    tsProxy = curTsProxy;
                    break;
                }
            }
            if(tsProxy != null){
                String name = tsProxy.getName();
                int paramID = tsProxy.getVariableId();
                if (name == null || name.length() == 0 || 
                		paramID == Integer.MIN_VALUE ||
                		globalVariableLabel.equalsIgnoreCase(variableName)){
                    continue;
                }
                tsRecord = (tsDataSet == null) ? null : tsDataSet.getTSRecord(name,paramID);
                if (tsRecord == null){
                    System.out.println("NULL TSRecord for (NAME,PARAM) = (" + name + ","
                            + RssModelVariableSet.getVariableName(paramID) + ")");
                    // A required proxy with no stored record is flagged as a new location to be
                    // saved.
                    _hasNewLocation = true;
                }else{
                    timeSeriesTable.setValueAt(tsRecord.getDSSFilename(), i, this.getDssFileCol());
    
                    int pos = tsRecord.getInputDataPos();
					setInputPos(pos, i); // table row = TS row
    	    	        
                    // Elements 0 to 5 are parts A to F. Element 3, the D part, has no column and
                    // is skipped. On a null parse the path columns keep their current values.
                    Vector pathVec = DSSPathname.parseDssPath( tsRecord.getDSSPathname());
                    if (pathVec != null)
                    {
                        timeSeriesTable.setValueAt(pathVec.elementAt(0), i, this.getAPartCol());
                        timeSeriesTable.setValueAt(pathVec.elementAt(1), i, this.getBPartCol());
                        timeSeriesTable.setValueAt(pathVec.elementAt(2), i, this.getCPartCol());
                        timeSeriesTable.setValueAt(pathVec.elementAt(4), i, this.getEPartCol());
                        timeSeriesTable.setValueAt(pathVec.elementAt(5), i, this.getFPartCol());
                    }
                }
            }
        }//for each TS

		if (m_alternative.isUsingInflowFactors())
		{
			_editInflowMultipliersBtn.setIcon(checkBoxSelectedIcon);
		}
		else
		{
			_editInflowMultipliersBtn.setIcon(checkBoxUnselectedIcon);
		}
		// Filling the table is not a user edit, so the panel is marked unmodified.
		setModified(false);
	}

	/**
	 * Returns the time-series global data from the data set corresponding to local time-series global variable.
	 * 
	 * @param gvDataSet a datset
	 * @param gvar a local time-series global variable
	 * 
	 * @return an {@link Optional} object containing the time-series data in the dataset corresponding to the global variable; or
	 * an "empty" {@link Optional} object if a corresponding dataset record was not found.
	 */
	private Optional<GlobalVariableData> getGvData (GVDataSet gvDataSet, TimeSeriesGlobalVariable gvar)
	{
		Optional<GlobalVariableData> opt = Optional.empty();
		
		if (gvDataSet==null)
			return opt;
			
    	// Non-input variables never have records. A null data set also yields an empty result.
    	if (!gvar.isInput())
    		return opt;
   	
    	boolean matchByName = Boolean.getBoolean(AltTimeSeriesPanel.gvMatchByNameProperty);

    	for (GlobalVariableData gvData: gvDataSet.getGVRecords(GlobalVariableType.TIME_SERIES))
    	{
    		if (gvData instanceof AltTimeSeriesGlobalData)
    		{
	    		// An index match counts even when name matching is on, so setting the property
	    		// widens the match rather than replacing it. The first matching record wins.
	    		if ((matchByName && gvData.getName().equalsIgnoreCase(gvar.getName())) ||
	    			((AltTimeSeriesGlobalData)gvData).getIndex() == gvar.getIndex())
	    		{
	    			opt = Optional.of(gvData);
	    			break;
	    		}
    		}
    	}
		return opt;
	}
    
	/**
	 * Adds the time-series Global variables to the time-series table.
	 * The table should be appropriately configured before calling for input to be displayed.
	 * @param tsGvList the time-series global variables
	 */
	private void addTsGlobalVariables (List<GlobalVariable> tsGvList)
	{
		// Global variable rows are appended after the time-series rows, so they form one
		// contiguous block from _firstGvRowIndex to _lastGvRowIndex. Both stay -1 for an empty
		// list. If every variable is non-input, the last index ends one below the first and the
		// loops over the block do not run.
		this._firstGvRowIndex = -1;
		this._lastGvRowIndex = -1;
		
		if (!tsGvList.isEmpty())
			_firstGvRowIndex = super.timeSeriesTable.getRowCount();
		
        for (GlobalVariable currentGlobal : tsGvList){
            if(!currentGlobal.isInput()){
                continue;
            }
            String globalVariableName=currentGlobal.getName();
            String variable = AltTimeSeriesPanel.globalVariableLabel;
            Vector tableRowVec = new Vector();
            tableRowVec.addElement(currentGlobal);
            tableRowVec.addElement(variable);
            super.timeSeriesTable.appendRow(tableRowVec);
        }
        
        if (!tsGvList.isEmpty())
        	_lastGvRowIndex = super.timeSeriesTable.getRowCount()-1;
	}
    
	@Override
	protected void setInputPos(int pos,int row)
	{
		if (!_inputColVisible)
			return;

		switch (pos)
		{
		// -1 shows "OBS", and 0 shows the second entry of _inputVec. Other positions show the
		// number itself when the variant editor property is set. Otherwise they show the entry
		// from index 2 on whose RMAIO.getType value, with a space delimiter, equals the number,
		// and "Default" when none does.
		case -1:
			this.timeSeriesTable.setValueAt("OBS", row, getInputCol());
			break;
		case 0:
			String obsInputName = _inputVec.get(1);
			this.timeSeriesTable.setValueAt(obsInputName, row, getInputCol());
			break;
		default:
			String obsProperty = System.getProperty("InputTimeSeries.variantEditorPrefix");
			if (obsProperty != null)
			{
				this.timeSeriesTable.setValueAt(String.valueOf(pos), row, this.getInputCol());
				break;
			}
			String posStr = ""+pos;
			if(_inputVec.size()>=3){
			    int vectorSize = _inputVec.size();
	            for(int i=2;i<vectorSize; i++){
	                String startNum = RMAIO.getType(_inputVec.get(i), " ");
	                if(posStr.equals(startNum)){
	                    this.timeSeriesTable.setValueAt(_inputVec.get(i), row, getInputCol());
	                    return;
	                }
	            }
			}
			this.timeSeriesTable.setValueAt("Default", row, getInputCol());
		}	
	}

	/** Clears the panel by reloading the current system. */
	@Override
	public void clearPanel()
	{
    	// setSystem already clears the table and rebuilds rows without stored data.
    	setSystem(m_system);
    	super.timeSeriesTable.clearSelection();
    	super.timeSeriesTable.deleteCells();
	}
    
    /**
     * Prevent editing of value associated with a fixed input time-series given a cell address.
     * 
     * @param row the table row
     * @param col the table column
     * 
     * @return <code>true</code> if the table cell is editable; otherwise return <code>false</code>
     */
    @Override
	protected boolean isTableCellEditable(final int row, final int col)
    {
		// Any non-default variant makes the whole table read-only.
		if (this._variant != defaultVariant)
			return false;
		
    	// With the input column shown, columns after 1 are editable only for positions 0 or below.
    	if (this.isInputColVisible() && col > 1)
    	{
    		int pos = getInputPos(this.timeSeriesTable.getValueAt(row, getInputCol()).toString());
    		if (pos <= 0)
    			return true;
    		else 
    			return false;
    	}

		return super.timeSeriesTable.getModel().isCellEditable(row, col);
    }

    /**
     * Sets the variant and appropriately set the input column to be visible.
     * 
     * @param variant the new variant
     */
    public void setVariant (TsVariant variant)
    {
		this._variant = variant;

		// Column 2 is the input column, shown at width 50 only for variants with non-default
		// input. The variant must not be null.
		if (variant.hasNonDefaultInput() != super._inputColVisible)
		{
		super.timeSeriesTable.setColumnVisible(2, variant.hasNonDefaultInput(), 50);	
		super._inputColVisible = variant.hasNonDefaultInput();
		}
    }
    
    /**
     * Gets the variant.
     *
     * @return the alt variant
     */
    public TsVariant getTsVariant (){
        return _variant;
    }
    
    /**
     * Returns the variant name, or the default tab name when no variant is set.
     */
    @Override
    public String getTabname ()
	{
		if (this._variant == null)
			return super.getTabname();
		else
			return _variant.getName();
	}
    
	/**
	 * Unlike the private overload, a null variant is not default here.
	 */
	@Override
	protected boolean isDefaultVariant ()
	{
		if (_variant == defaultVariant)
			return true;
		else
			return false;
	}

	/**
	 * Sets the icon for the inflow multipliers button.
	 * @param icon the icon
	 */
	public void setInflowMultipliersBtnIcon (Icon icon)
	{
		this._editInflowMultipliersBtn.setIcon(icon);
	}
	
	/**
	 * Sets the visibility of the inflow multipliers button.
	 * @param visible indicates visibility
	 */
	public void setInflowMultipliersBtnVisible (boolean visible)
	{
		this._editInflowMultipliersBtn.setVisible(visible);
	}
	
	/**
	 * Sets the additional text indicating a location modifier be applied to global variable inputs, e.g. temperature
	 * @param text the text
	 */
	public void setTextInInflowPanel (String text)
	{
		// Null or empty text clears both the text and the tooltip.
		if (text == null || text.isEmpty())
		{
			_additionalText.setText("");
			_additionalText.setToolTipText(null);
			return;
		}
			
		_additionalText.setText(text);
		_additionalText.setToolTipText(text);
		// The caret is moved to 0 so a long text shows its beginning.
		_additionalText.setCaretPosition(0);
	}

	/**
	 * Indicates if the fillPanel operation found new location to be saved
	 * @return true if a new location was found
	 */
	public boolean hasNewLocation ()
	{
		return this._hasNewLocation;
	}
}
