/*
 * Swing editor panel that lists, for an RSS alternative, the required time series whose name and
 * variable appear among the system's observed-data entries, and lets the user give each one a DSS
 * file and the pathname parts A, B, C, E and F. fillPanel rebuilds the rows through setSystem and
 * then copies the DSS values stored in the matching TSDataSet records into them. savePanel writes
 * the rows back into that data set, creating the default data set if it does not exist yet. Table
 * row i is paired with element i of _reqTSProxyVec, so setSystem must run before fillPanel or
 * savePanel read the rows. Plot and Tabulate read the selected rows from DSS through the workspace
 * DSS manager, and the Select DSS Path dialog pastes its first chosen path into every selected
 * row.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.model.ManagerProxyListManager;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.dssgui.DSSListSelector;
import hec.dssgui.DSSListSelectorParent;
import hec.dssgui.TableFrame;
import hec.gfx2d.G2dDialog;
import hec.gui.AbstractEditorPanel;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DataReference;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.NamedType;
import hec.model.TSRecord;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.model.TsVariant;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.util.RMAIO;
import rma.util.RMAUtil;

/**
 * Implements ChangeListener so that bringing this panel to the front of a JTabbedPane reloads it
 * from the alternative.
 */
public class AltObsDataPanel extends AbstractEditorPanel implements AlternativePanel, ChangeListener {

    private static final FluentLogger logger = FluentLogger.forEnclosingClass();

    public static final String TAB_NAME = "Observed Data";
    private RssAlt _alternative;
    private RssSystem _system;
    /**
     * Required proxies that are kept after pruning against _obsDataList. savePanel and fillPanel
     * read element i as the proxy behind table row i.
     */
    private Vector _reqTSProxyVec;
    /**
     * setSystem tests this list against strings built as proxy name + ":" + variable id. For
     * example, a proxy named "R1" with variable 3 is kept only if the list contains "R1:3".
     */
    private Vector _obsDataList;
    /**
     * Kept so that a second press of Select DSS Path brings back the open selector instead of
     * creating another one.
     */
    DSSListSelector _selectFrame;
    /**
     * Columns 0 and 1 show location and variable, column 2 the DSS file, and columns 3 to 7 the
     * pathname parts A, B, C, E and F. Part D has no column and is left empty when savePanel
     * rebuilds the path.
     */
    RmaJTable _timeSeriesTable = new RmaJTable(this,
        new String[]{"Location","Variable","DSS File","Part A","Part B","Part C","Part E","Part F"})
    {

        @Override
        public Dimension getPreferredScrollableViewportSize(){
            Dimension dim = super.getPreferredScrollableViewportSize();
            // Fixes the preferred viewport height at 100 pixels, so a long list scrolls instead of
            // growing the panel.
            dim.height = 100;
            return dim;
        }

        @Override
        public boolean isCellEditable( int inRow, int inCol ) {
            // Location and Variable come from the system and can never be edited. A non-default
            // variant makes every cell read-only.
            if ( inCol == 0 || inCol == 1 )
                return false;
            if ( !isDefaultVariant(_variant) )
                return false;
            return super.isCellEditable(inRow,inCol);
        }

    };
    private JButton _plotButton;
    private JButton _tabulateButton;
        
    protected JPanel _buttonPanel;
    private JButton _dssPathSelectButton;
    /**
     * Null and AltTimeSeriesPanel.defaultVariant both select the default observed data set and the
     * "Observed Data" tab name. Any other variant selects its own data set and uses its own name.
     */
    TsVariant _variant;

    public AltObsDataPanel(AlternativeEditor altEditor, AltObservedContainerPanel parent){
        super(new GridBagLayout());
        // Controls must exist before addListeners attaches handlers to the buttons and the table
        // selection model.
        buildControls();
        addListeners();
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() instanceof JTabbedPane) {
            JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
            // Reloads only when this panel becomes the selected tab. Because fillPanel calls
            // setSystem, which clears the rows, any unsaved edits in the table are replaced by the
            // stored values.
            if (tabbedPane.getSelectedComponent() == this) {
                fillPanel(_alternative);
            }
        }
    }

    public void setPanelEnabled(boolean b) {
        
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reruns the button logic so Plot, Tabulate and Select DSS Path follow the panel's new
        // enabled state.
        tableRowSelected();
    }
    
    @Override
    public void setSystem(RssSystem system) {
        
        // Drops every existing row before rebuilding. With a null system, the table is left empty
        // and the previous _system is kept.
        _timeSeriesTable.setNumRows(0);
        _timeSeriesTable.deleteCells();
        _timeSeriesTable.removePopupMenuRowEditingOptions();
        _timeSeriesTable.removePopupMenuSumOptions();

        if (system == null) {
            _timeSeriesTable.setNumRows(0);
            return;
        }

        _system = system;
        if (_alternative != null) {
            // Binds the system to the current alternative before its proxy lists are queried.
            system.setAlternative(_alternative);
        }
        _obsDataList = new Vector();

        // update the list of unique TSRecordProxies for this System
        system.updateTSProxyList();

        // name, param, update info
        _obsDataList = system.getObservedDataTSProxies(_obsDataList);
        // get a list of required time series
        _reqTSProxyVec = system.getActiveTSProxies(null,0);
        // get a copy of the reqTSProxyVec because we're going to start removing
        // objects from it
        _reqTSProxyVec = (Vector)_reqTSProxyVec.clone();

        // If either list is null the table stays empty, which leaves hasObservedData false.
        if ( _obsDataList == null || _reqTSProxyVec == null ) {
            return;
        }

        TSRecordProxy proxy;

        // prune this required time series list only to these observed data entires
        // that match the required time series.
        for ( int i=_reqTSProxyVec.size()-1; i >= 0; i-- ) {
            proxy = (TSRecordProxy)_reqTSProxyVec.elementAt(i);

            if ( proxy != null ) {
                String aStr = proxy.getName() + ":" + proxy.getVariableId();
                if ( !_obsDataList.contains(aStr) ) {
                    _reqTSProxyVec.remove(i); // remove the element from this vector of proxies
                }
            }
        }
        // now to fill the board...
        for ( int i=0; i < _reqTSProxyVec.size(); i++ ) {
            proxy = (TSRecordProxy)_reqTSProxyVec.elementAt(i);
            if ( proxy != null ) {
                // Only the first three columns are filled here. The DSS part columns stay empty
                // until fillPanel copies in the stored record values.
                Vector<String> aRow = new Vector<String>(8);
                // The proxy name may be a key, so it is turned into the system's display name for
                // the Location column.
                aRow.add(_system.getNameForKeyString(proxy.getName()));
                aRow.add(RssModelVariableSet.getVariableName(proxy.getVariableId()));
                aRow.add(proxy.getDSSFilename());
                _timeSeriesTable.appendRow(aRow);
            }
        }
    }

    @Override
    public String getTabname(){
        // A non-default variant names the tab after itself.
        if (isDefaultVariant(_variant)) {
            return TAB_NAME;
        }
        return _variant.getName();
    }

    @Override
    public boolean savePanel(RssAlt system) {
        // Replaces the panel's alternative, so later saves and fills work on this one.
        _alternative = system;
        return savePanel();
    }

    @Override
    public boolean savePanel(NamedType namedType) {
        if ( !(namedType instanceof RssAlt) ) return false;
        RssAlt alternative = (RssAlt)namedType;
        return savePanel(alternative);
    }

    @Override
    public boolean savePanel() {

        // A missing alternative or system counts as nothing to save and reports success.
        if ( _alternative == null) {
            return true;
        }
        if ( _system == null ) {
            return true;
        }
        // The alternative belongs to another system than the rows shown, so the rows are not
        // written into its data set.
        if ( _alternative.getSystem() != _system)
            return true;

        ManagerProxyListContainer workspace = _alternative.getProxyList().getContainer();
        TSDataSet tsSet = getTsDataSet();
        String wPath = "";
        String appType,classname,extension;
        Identifier identifier;

        // The workspace path is used further down to store DSS filenames relative to the
        // workspace.
        if ( workspace instanceof ClientWorkspace ) {
            ClientWorkspace ws = (ClientWorkspace)workspace;
            wPath = ws.getWorkspacePath();
        } else {
            ManagerProxyListManager pmg = (ManagerProxyListManager)workspace;
            wPath = pmg.getWorkspacePath();
        }

        // Only the default variant creates its data set on demand. A variant with no data set
        // falls through to the failure at the null check below.
        if ( tsSet == null && isDefaultVariant(_variant) ) {
            // create a new observed time series data set, set it's description and 
            // save without showing the dialog
            appType = ClientApp.app().getAppType();
            classname = TSDataSet.class.getName();
            String managerName = _alternative.getName() + "Obs";
            extension = "fits";
            // For an alternative named "Base", the manager name is "BaseObs" and the identifier
            // path ends in a file name with the ".fits" extension.
            identifier = getManagerIdentifier(appType, classname, managerName, extension);
            tsSet = (TSDataSet )workspace.newManager(appType, TSDataSet.class.getName());
            tsSet.setName(_alternative.getName() + "Obs");
            tsSet.setDescription(_alternative.getDescription() + " (Observed TS Data Set)");
            boolean created = false;
            if ( workspace instanceof ClientWorkspace ) {
                ClientWorkspace ws = (ClientWorkspace)workspace;
                created = ws.saveManagerAs(appType, tsSet, identifier);
            } else {
                ManagerProxyListManager pmg = (ManagerProxyListManager)workspace;
                created = pmg.saveManagerAs(appType, tsSet, identifier);
            }
            // If the new set cannot be saved, the method returns false before any rows are
            // written.
            if ( !created ) {
                logger.atInfo().log("----------------------------------------------------------------------------------------");
                logger.atInfo().log("ERROR <AltTimSeriesPanel.savePanel()> : Unable to create a new Observed Time Series Data Set");
                logger.atInfo().log("----------------------------------------------------------------------------------------");
                return false;
            }
            // Records where the new data set was saved on the alternative.
            _alternative.setObservedDataSetPath(tsSet.getIdentifier().getPath());
        }

        if ( tsSet == null ) {
            logger.atInfo().log("Failed to Save "+(_variant==null?"Default":_variant.getName())+ " Obs DataSet because its null");
            return false;
        }
        
        // remove all tsrecords from tsSet
        tsSet.clearTSRecordList();

        TSRecordProxy proxy;
        // save the info for the active row 
        for ( int i=0; i<_timeSeriesTable.getNumRows(); i++ ) {
            // Relies on table row i matching element i of _reqTSProxyVec, which setSystem set up.
            proxy = (TSRecordProxy)_reqTSProxyVec.elementAt(i);
            String name = proxy.getName(); // might be key or name
            int param = proxy.getVariableId();
            // Rows whose proxy has no name, or whose variable id is Integer.MIN_VALUE, are skipped
            // and get no record.
            if ( name == null || name.isEmpty() || param == Integer.MIN_VALUE ) continue;

            // An existing record for this name and variable is reused. Otherwise one is created
            // with the short parameter name.
            TSRecord tsRecord = tsSet.getTSRecord(name,param);
            if ( tsRecord == null ) {
                String shortName = RssModelVariableSet.getParamName(param);
                tsRecord = tsSet.createTSRecord(name,param,shortName);
            }

            String dssPath = _timeSeriesTable.getValueAt(i,2).toString();

            // Stores the file relative to the workspace path so the data set does not hold
            // absolute paths.
            dssPath = RMAIO.getRelativePath(wPath, dssPath);

            tsRecord.setInputDataPos(-1); // indicate not used
            tsRecord.setDSSFilename(dssPath);

            String aPart = _timeSeriesTable.getValueAt(i,3).toString().trim();
            String bPart = _timeSeriesTable.getValueAt(i,4).toString().trim();
            String cPart = _timeSeriesTable.getValueAt(i,5).toString().trim();
            String ePart = _timeSeriesTable.getValueAt(i,6).toString().trim();
            String fPart = _timeSeriesTable.getValueAt(i,7).toString().trim();

            // For example, parts A "RIVER", B "GAGE1", C "FLOW", E "1HOUR" and F "OBS" give
            // "/RIVER/GAGE1/FLOW//1HOUR/OBS/", with part D left empty.
            dssPath = "/"+aPart+"/"+bPart+"/"+cPart+"//"+ePart+"/"+fPart+"/";
            tsRecord.setDSSPathname(dssPath);
        }
        // Writes the data set, then clears the modified flag, because the table now matches what
        // was stored.
        tsSet.saveManager();
        setModified(false);
        return true;
    }

    @Override
    public void fillPanel( NamedType namedType) {
        if ( !(namedType instanceof RssAlt) ) return;

        _alternative = (RssAlt)namedType;
        _system = _alternative.getSystem();

        if ( _system == null ) return;
        // With no variant set, the panel falls back to the shared default variant.
        if ( _variant == null )
            _variant = AltTimeSeriesPanel.defaultVariant;
        // Rebuilds the rows and _reqTSProxyVec from the system, so the loop below can pair row i
        // with proxy i.
        setSystem(_system);

        TSDataSet tsSet = getTsDataSet();
        if ( tsSet == null ) {
            this.setIgnoreModifiedEvents(false);
            return;
        }
        TSRecord tsRecord;
        TSRecordProxy proxy;
        for ( int i=0; i<_timeSeriesTable.getNumRows(); i++ ) {
            proxy = (TSRecordProxy)_reqTSProxyVec.elementAt(i);
            String name = proxy.getName(); // might be key or name
            int parameter = proxy.getVariableId();
            if ( name == null || name.isEmpty() || parameter == Integer.MIN_VALUE ) continue;

            tsRecord = tsSet.getTSRecord(name,parameter);
            // A required series with no stored record keeps its empty DSS cells, and only a log
            // line is written.
            if ( tsRecord  == null ) {
                logger.atInfo().log("NULL TSRecord for (NAME,PARAM) = ("+name+","+RssModelVariableSet.getVariableName(parameter)+")");
                continue;
            }

            _timeSeriesTable.setValueAt(tsRecord.getDSSFilename(),i,2);
            // The parsed parts are read by index 0, 1, 2, 4 and 5 into the columns for A, B, C, E
            // and F. Index 3, part D, is not shown.
            Vector path = DSSPathname.parseDssPath(tsRecord.getDSSPathname());
            if ( path != null ) {
                _timeSeriesTable.setValueAt(path.get(0),i,3);
                _timeSeriesTable.setValueAt(path.get(1),i,4);
                _timeSeriesTable.setValueAt(path.get(2),i,5);
                _timeSeriesTable.setValueAt(path.get(4),i,6);
                _timeSeriesTable.setValueAt(path.get(5),i,7);
            }
        }
        // Updates the buttons for the current selection. The modified flag is cleared because
        // loading is not a user edit.
        tableRowSelected();
        setModified(false);
    }

    /** Gets the TSDataSet specific to our _variant. if
     * the _variant is the default, this method will get the default
     * TSDataSet.
     *
     * @return TSDataSet
     */
    private TSDataSet getTsDataSet() {
        TSDataSet tsSet;
        // The default variant reads the alternative's own observed data set. Any other variant
        // asks for that variant's set, which may be null.
        if (isDefaultVariant(_variant)) {
            tsSet = _alternative.getObservedTSDataSet();
        }
        else {
            tsSet = _alternative.getObservedTSDataSet(_variant);
        }
        return tsSet;
    }

    @Override
    public void clearPanel() {
        // Rebuilds the rows from the current system, then deleteCells blanks their contents.
        setSystem(_system);
        _timeSeriesTable.deleteCells();
        tableRowSelected();
    }
    /**
    *	Called when the Select DSS Path button is pressed by the user
    */
    public void selectDssPath_Action(){
            try {
                    // The wait cursor is put back in the finally block, on the early return as
                    // well.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    boolean read = ClientApp.app().networked;

                    // An open selector is restored from minimized and reused, and no second dialog
                    // is created.
                    if ( _selectFrame != null && _selectFrame.isVisible() ) {
                            if ( _selectFrame.getState() == JFrame.ICONIFIED ) {
                                    _selectFrame.setState(JFrame.NORMAL);
                            }
                            return;
                    }

                    // The DssPathSelectionListener receives the user's picks when this selector
                    // closes.
                    _selectFrame = new DSSListSelector(new DssPathSelectionListener(),"Select Observed Time Series Path", 1,false,read);

                    // The selector opens in the workspace directory only when the panel sits
                    // inside an AlternativeEditor whose workspace is one of the two known
                    // container types.
                    Window window = SwingUtilities.windowForComponent(this);
                    if ( window instanceof AlternativeEditor ) {
                            AlternativeEditor editor = (AlternativeEditor)window;
                            ManagerProxyListContainer container = ((AbstractAlternativeEditor)editor).getWorkspace();
                            if ( container instanceof ClientWorkspace ) {
                                    ClientWorkspace ws = (ClientWorkspace)container;
                                    _selectFrame.setDirectory(ws.getWorkspacePath());
                            } else if ( container instanceof ManagerProxyListManager ) {
                                    ManagerProxyListManager pmg = (ManagerProxyListManager)container;
                                    _selectFrame.setDirectory(pmg.getWorkspacePath());
                            }
                    }
                    // Preselects the DSS file of the first selected row. A relative name is made
                    // absolute against the workspace first.
                    int row = _timeSeriesTable.getSelectedRow();
                    if ( row >= 0 ) {
                            String dssFilename = (String)_timeSeriesTable.getValueAt(row, 2);
                            if ( dssFilename != null && !dssFilename.isEmpty() ) {
                                    if ( !RMAIO.isFullPath(dssFilename) ) {
                                            dssFilename = ClientApp.Workspace().makeAbsolutePath(dssFilename);
                                    }
                                    _selectFrame.setDSSFilename(dssFilename);
                            }
                    }
                    _selectFrame.setVisible(true);
                    // Keeps the selector above the editor while the user picks a path.
                    RMAUtil.setWindowAlwaysOnTop(_selectFrame, true);
            } finally {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
    }

    private void buildControls(){

        // Row index for the vertical GridBag layout, moved on after each component is added.
        int row=0;
        add(new JLabel("Select Locations that display Observed data in output reports and plots"), 
                new GridBagConstraints(0,row++,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,
                                RmaInsets.insets(5,5,0,5),0,0));

        _timeSeriesTable.setColumnBackground(0,Color.lightGray);
        _timeSeriesTable.setColumnBackground(1,Color.lightGray);
        // Location and Variable are greyed and disabled to match the read-only rule in
        // isCellEditable.
        _timeSeriesTable.setColumnEnabled(false,0);
        _timeSeriesTable.setColumnEnabled(false,1);

        _timeSeriesTable.setNumRows(0);

        _timeSeriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _timeSeriesTable.setCellSelectionEnabled(false);
        _timeSeriesTable.setColumnSelectionAllowed(false);
        _timeSeriesTable.setRowSelectionAllowed(true);

        int[] colWidths = {75,75,75,75,75,75,75,75};
        _timeSeriesTable.setColumnWidths(colWidths);
        // Multiple selection lets Plot and Tabulate read several series at once, and lets one
        // picked path be pasted into several rows.
        _timeSeriesTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Rows are tied to required proxies, so the user cannot add rows, either directly or by
        // pasting.
        _timeSeriesTable.setAddRemoveEnabled(false);
        _timeSeriesTable.setPasteAddsRows(false);
        _timeSeriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        add(_timeSeriesTable.getScrollPane(),
                new GridBagConstraints(0,row++,1,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
                        RmaInsets.insets(5,5,0,5),0,0));

        /*
        * set up the button panel
        */
        _buttonPanel = new JPanel(new GridBagLayout());

        add(_buttonPanel,
                        new GridBagConstraints(0,row++,1,1,1,0,GridBagConstraints.SOUTHEAST,GridBagConstraints.HORIZONTAL,
                                        RmaInsets.insets(5,5,5,5),0,0));
        int col = 0;
        // The button refuses to enable while no table row is selected, whatever value the caller
        // passes.
        _plotButton = new JButton("Plot"){
            @Override
            public void setEnabled(boolean b) {
                if (_timeSeriesTable.getSelectedRow() == -1) {
                    super.setEnabled(false);
                } else {
                    super.setEnabled(b);
                }
            }
        };
        _plotButton.setEnabled(false);
        _buttonPanel.add(_plotButton,new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,RmaInsets.insets(5,5,0,5),0,0) );

        _tabulateButton = new JButton("Tabulate"){

            @Override
            public void setEnabled(boolean b) {
                if (_timeSeriesTable.getSelectedRow() == -1) {
                    super.setEnabled(false);
                } else {
                    super.setEnabled(b);
                }
            }
        };
        _tabulateButton.setEnabled(false);
        _buttonPanel.add(_tabulateButton, new GridBagConstraints(col++,0,1,1,0,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE,RmaInsets.insets(5,5,0,5),0,0) );

        _dssPathSelectButton = new JButton("Select DSS Path") {
            @Override
            public void setEnabled(boolean b) {

                if (_timeSeriesTable.getSelectedRow() == -1) {
                    super.setEnabled(false);
                } else {
                    super.setEnabled(b);
                }
                
            }
        };
        // Grid column 5 with a small weight pushes this button to the right of Plot and Tabulate,
        // which sit in columns 0 and 1.
        _buttonPanel.add(_dssPathSelectButton, new GridBagConstraints(5,0,1,1,0.01,0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,RmaInsets.insets(0,0,0,0),0,0));

        // Nothing is selected yet, so all three buttons start disabled.
        tableRowSelected();
    }
    /*
    *  Action listeners for the buttons and the table selection
    */
    protected void addListeners(){
            _dssPathSelectButton.addActionListener(event -> selectDssPath_Action());
            // Every change in row selection re-evaluates the three buttons.
            _timeSeriesTable.getSelectionModel().addListSelectionListener( e -> tableRowSelected());

            _plotButton.addActionListener(event-> { plotDssPathAction(); });
            _tabulateButton.addActionListener(event-> { tabulateDssPathAction(); });
    }

    private void tableRowSelected() {
        int row = _timeSeriesTable.getSelectedRow();
        // The buttons turn on only when a row is selected and the panel itself is enabled.
        boolean enabled = ( row >= 0 && isEnabled() )? true : false;

        _dssPathSelectButton.setEnabled(enabled);
        _plotButton.setEnabled(enabled);
        _tabulateButton.setEnabled(enabled);
    }

    public void setVariant(TsVariant variant) {
        this._variant = variant;
    }

    public TsVariant getTsVariant() {
        return _variant;
    }

    public void windowClosing() {
        // Hides any open selector when the editor window closes, so it does not stay on top by
        // itself.
        if ( _selectFrame != null && _selectFrame.isVisible() ) {
            _selectFrame.setVisible(false);
        }
    }

    /**
     * Builds the path as workspace/appType/fileName.extension, adding a dot unless the extension
     * already starts with one. For example, workspace "/ws", appType "rss", manager "BaseObs" and
     * extension "fits" give "/ws/rss/BaseObs.fits", provided the name needs no change by
     * userNameToFileName. If there is no alternative, or the remote call fails, the workspace
     * prefix is dropped.
     */
    public Identifier getManagerIdentifier(String appType, String classname,String managerName,String extension) {
            String path = null;
            if ( _alternative != null ) {
                    RmiWorkspace remote = (RmiWorkspace) _alternative.getWorkspace().getRemote();
                    try {
                            path = remote.getWorkspacePath();
                    } catch (RemoteException e) {
                            logger.atInfo().log("getManagerIdentifier: RMI Error getting workspace path");
                    }
            }
            String name = RMAIO.userNameToFileName(managerName.trim());
            String ps="/";
            if ( path != null ){
                    path = path+ps+appType+ps+name+((extension.length()>0 && extension.charAt(0) == '.')?extension:"."+extension);
            }
            else {
                    path = appType+ps+name+((extension.length()>0 && extension.charAt(0) == '.')?extension:"."+extension);
            }
            Identifier id = new Identifier(path);
            id.setName(managerName);
            id.setClassName(classname);
            return id;
    }

    public boolean hasObservedData() {
        // True when at least one required series survived the pruning in setSystem.
        int n = _timeSeriesTable.getRowCount();
        if (n > 0)
            return true;
        return false;
    }

    /** Determine if the supplied TsVariant is assumed to be the
     * Observed TsVariant.
     *
     * @param variant
     * @return true for the default variant or null
     */
    final boolean isDefaultVariant(TsVariant variant) {
        // Compares by reference, so only the shared defaultVariant instance or null counts as the
        // default.
        if (AltTimeSeriesPanel.defaultVariant == variant || variant == null)
            return true;
        else
            return false;
    }

    /** Helper function that reads the time series of the selected
     * table rows from DSS.
     */
    protected Vector<TimeSeriesContainer> getSelectedData() {

        Vector<TimeSeriesContainer> selectedData = new Vector<>();
        // Commits any cell still being edited, so its value is included in the read.
        _timeSeriesTable.commitEdit(true);
        int[] rowsToPlot = _timeSeriesTable.getSelectedRows();
        if (rowsToPlot == null || rowsToPlot.length == 0) {
            return selectedData;
        }
        // iterate the plotting rows, and gather up the TimeSeriesContainers
        // some hard coded knowledge of columns is used here.
        String dssFile;
        DSSPathname dssPath = new DSSPathname();

        HecTime stHt = new HecTime();
        HecTime edHt = new HecTime();
        RemoteWrapper fm = null;
        try {
            // A RemoteException only logs the error here. The null check right after it then ends
            // the read with an empty result.
            fm = ClientApp.Workspace().getData().getDSSFileManager();
        } catch (RemoteException e) {
            logger.atInfo().log("getSelectedData: failed to get DssFileManager. RemoteException %s",e);
        }
        if (fm == null) {
            logger.atInfo().log("getSelectedData:failed to get DssFileManager from Watershed");
            return selectedData;
        }
        DSSManager dSSFileManager = (DSSManager)fm.getRemote();
        if (dSSFileManager == null) {
            logger.atInfo().log("getSelectedData:failed to get DssFileManager from Watershed's remote wrapper");
            return selectedData;
        }

        selectedData.ensureCapacity(rowsToPlot.length);
        for (int i = 0; i < rowsToPlot.length; i++) {
            dssFile = (String) _timeSeriesTable.getValueAt(rowsToPlot[i], 2);
            String dssA = (String) _timeSeriesTable.getValueAt(rowsToPlot[i], 3);
            String dssB = (String) _timeSeriesTable.getValueAt(rowsToPlot[i], 4);
            String dssC = (String) _timeSeriesTable.getValueAt(rowsToPlot[i], 5);
            String dssE = (String) _timeSeriesTable.getValueAt(rowsToPlot[i], 6);
            String dssF = (String) _timeSeriesTable.getValueAt(rowsToPlot[i], 7);
            dssPath.setAPart(dssA);
            dssPath.setBPart(dssB);
            dssPath.setCPart(dssC);
            dssPath.setEPart(dssE);
            dssPath.setFPart(dssF);
            // Rows with no file or no path parts are skipped. The message is shown only when
            // exactly one row is selected, so a multi-row read is not interrupted by a dialog for
            // each row.
            if (dssFile.isEmpty() || dssPath.getPathname().equals("//////")) {
                if (rowsToPlot.length == 1) {
                    StringBuilder emsg = new StringBuilder();
                    emsg.append("No DSS File/Path entered for ")
                        .append(_timeSeriesTable.getValueAt(rowsToPlot[i], 0))
                        .append("-")
                        .append(_timeSeriesTable.getValueAt(rowsToPlot[i], 1));
                    JOptionPane.showMessageDialog(this, emsg.toString(), "Missing Entry",JOptionPane.INFORMATION_MESSAGE);
                }
                continue;
            }
            // Table files may be stored relative to the workspace, so they are made absolute
            // before DSS is read.
            dssFile = ClientApp.Workspace().makeAbsolutePath(dssFile);

            DSSIdentifier tsName = new DSSIdentifier(dssFile, dssPath.getPathname());

            // get the time window of the record
            try {
                // Fills stHt and edHt with the record's time extents. A remote failure leaves them
                // as they were.
                dSSFileManager.getTimeSeriesExtents(tsName, stHt, edHt);
            } catch (RemoteException ex) {
                logger.atInfo().log("getSelectedData:failed to get start/end time for %s  error:%s", tsName, ex.getMessage());
            }
            // now we can patch up the start/end time if wrong
            if (!stHt.isDefined())
                stHt.set("01Jan1900 0000");
            if (!edHt.isDefined())
                edHt.setCurrent();
            tsName.setStartTime(stHt);
            tsName.setEndTime(edHt);
            logger.atInfo().log("getSelectedData:plotting %s from %s",tsName.getDSSPath(), tsName.getFileName());
            TimeSeriesContainer tsc = null;
            boolean exists = true;
            try {
                // A missing file sets exists to false, so the user message can say the file does
                // not exist.
                tsc =  dSSFileManager.readTS(tsName, true);
            } catch (FileNotFoundException ex) {
                logger.atInfo().log("getSelectedData: FileNotFoundException %s",ex.getMessage());
                exists = false;
            } catch (RemoteException e) {
                logger.atInfo().log("getSelectedData: RemoteException %s",e);
            }
            // A series that cannot be read produces a message and is left out of the result, while
            // the remaining rows are still read.
            if (tsc == null) {
                StringBuilder emsg = new StringBuilder("Failed to find Data for ");
                emsg.append(dssPath.getPathname()).append("\n").
                        append("in file ").append(dssFile);
                if (!exists) {
                    emsg.append("\nFile doesn't exist.");
                }
                JOptionPane.showMessageDialog(this, emsg.toString());
            } else {
                selectedData.add(tsc);
            }
        }
        return selectedData;
    }

    /**
     * Helper function to take the observed data in a stock format, and plot it.
     */
    public void plotDssPathAction() {
        Vector<TimeSeriesContainer> selectedData = getSelectedData();
        // If nothing could be read, no plot window is opened.
        if (selectedData.isEmpty())
            return;
        G2dDialog dlg = new G2dDialog(null, "", false, selectedData);
        dlg.setVisible(true);
    }

    /**
     * Helper function to take the observed data in a stock format, and Tabulate it.
     */
    public void tabulateDssPathAction() {
        Vector<TimeSeriesContainer> selectedData = getSelectedData();
        if (selectedData.isEmpty())
            return;
        // The table window is owned by the application frame and shows every series that was read.
        TableFrame tabulatePlot = new TableFrame(ClientApp.frame());
        tabulatePlot.setData(selectedData);
        tabulatePlot.setVisible(true);
    }

    /**
     * Callback from DSSListSelector that copies the chosen DSS path into the table.
     */
    class DssPathSelectionListener implements DSSListSelectorParent {
            /**
             *     This is the method that is called after the user selects
             *     one or more values from the list and closes the dialog.
             */
            public void dssListSelectorClosed( boolean cancelled, DSSListSelector dlg ){
                    Vector dssSelectionVector = dlg.getSelectionList();

                    // An empty or null selection changes nothing.
                    if(dssSelectionVector != null && !dssSelectionVector.isEmpty()){

                        int[] selectedRows = _timeSeriesTable.getSelectedRows();

                        if ( selectedRows == null || selectedRows.length == 0 ) {
                            Container container = AltObsDataPanel.this;
                            if ( AltObsDataPanel.this._selectFrame != null ) {
                                container = AltObsDataPanel.this._selectFrame;
                            }
                            // The error appears over the selector when it exists, so it is not
                            // hidden behind the always-on-top dialog.
                            RMAIO.postError(container, "Please Select a Time Series Location to paste path to");
                            return;
                        }

                        for(int whichSelect=0; whichSelect<selectedRows.length; whichSelect++){

                            // the first selected path is applied to every selected row
                            DataReference ref = (DataReference)dssSelectionVector.elementAt(0);

                            DSSPathname dssPath = new DSSPathname( ref.pathname() );

                            // Fills the file and path cells of each selected row, then marks the
                            // panel modified, so savePanel will store the change.
                            _timeSeriesTable.setCell(ref.getFilename(), selectedRows[whichSelect], 2);
                            _timeSeriesTable.setCell(dssPath.aPart(), selectedRows[whichSelect], 3);
                            _timeSeriesTable.setCell(dssPath.bPart(), selectedRows[whichSelect], 4);
                            _timeSeriesTable.setCell(dssPath.cPart(), selectedRows[whichSelect], 5);
                            _timeSeriesTable.setCell(dssPath.ePart(), selectedRows[whichSelect], 6);
                            _timeSeriesTable.setCell(dssPath.fPart(), selectedRows[whichSelect], 7);

                            //declare that this object has unsaved changes
                            AltObsDataPanel.this.setModified(true);
                        }
                    }
            }
    }
}
