/*
 * Shows each RSS simulation run and its trial runs as table rows, with the row's type,
 * alternative, network proxy, input time series and variant names, plus a read-only panel that
 * describes the selected Manager or ManagerProxy cell. The constructor builds the controls, wires
 * the listeners, then fills the table and resets the modified flag, so only later edits count. The
 * Edit menu's check item turns on a combo editor for the network column, but only while the
 * Simulation mode has no active run. On OK, saveForm rejects duplicate networks and writes each
 * changed proxy's index and path back into its alternative.
 */
package hec.rss.plugins.alternativeReport;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.SimulationRun;
import hec.io.Identifier;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimTrialRun;
import hec.rss.model.RssSimulationRun;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

@SuppressWarnings("serial")
public class AlternativeReport extends RmaJDialog
{
//======================================= Members ============================================
  private ButtonCmdPanel     _cmdPanel ;
  /**
   * Column layout comes from addRunToTable: 0 type label, 1 RssAlt, 2 ManagerProxy or null, 3
   * input time series data set, 4 variant names; saveForm and validNetworkChoices cast columns 1
   * and 2 on that basis.
   */
  RmaJTable                  _altTable ;
  private RmaJTextField      _nameFld ;
  private RmaJDescriptionField _descFld ;
  private RmaJIntegerField   _idxFld ;
  private RmaJTextField      _fileFld ;
  private RmaJPanel          _lowerPanel ;
  /**
   * Its selection decides whether column 2 is editable and whether saveForm writes anything back.
   */
  JCheckBoxMenuItem          _allowEditsMenuItem ;
  private RmaJTextField      _classFld ;
  private RmaJTextField      _lastModFld ;

//========================== Constructors and Initialization =========================================
public AlternativeReport(Frame parent, Vector runs)
{
  super(parent, false) ;
  buildControls() ;
  addListeners() ;
  // Must run after buildControls, because it disables _allowEditsMenuItem when no rows were added.
  fillForm(runs) ;
  pack(); 
  // Applied after pack, so the fixed 640x400 size replaces the packed size.
  setSize(640, 400) ;
  setLocationRelativeTo(getParent()) ;
} 

private void buildControls()
{
  setTitle("Alternative Report") ;
  getContentPane().setLayout(new GridBagLayout());

  String[] columnNames = {"Type", "Alternative", "Network", "Input Time Series", "Variants"} ;
  _altTable = new RmaJTable(this, columnNames) {
    @Override
    public boolean isCellEditable(int row, int column) {
      // Only the Network column can be edited, and only while Allow Editing is checked.
      if (column == 2 && _allowEditsMenuItem.isSelected())
        return true ;
      return false ;
    }
    @Override
    public Dimension getPreferredScrollableViewportSize() {
      Dimension preferredSize = super.getPreferredScrollableViewportSize() ;
      // The preferred viewport is six rows tall, which sets the table's share in pack.
      preferredSize.height = (getRowHeight()) * 6 ;
      return preferredSize ;
    }
    @Override 
    public void setValueAt(Object value, int row, int column) 
    {
      // Changing a network colours the row's alternative cell blue, marking that row as changed.
      if (column == 2)
        setCellForeground(row, 1, Color.BLUE);
      super.setValueAt(value, row, column);
      repaint();
    }
 };
  
  _altTable.setModifiedForegroundColor(Color.BLUE) ;
  _altTable.setRowHeight(_altTable.getRowHeight() + 5) ;
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.gridx = GridBagConstraints.RELATIVE; 
  gbc.gridy = GridBagConstraints.RELATIVE; 
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 1.0;
  gbc.anchor = GridBagConstraints.NORTHWEST;
  gbc.fill = GridBagConstraints.BOTH;
  gbc.insets = RmaInsets.INSETS5505;
  // The table is the only component with weighty 1, so it takes all extra height; the panel and
  // buttons keep their preferred heights.
  getContentPane().add(_altTable.getScrollPane(), gbc);
  
  // Adds the details panel to the content pane between the table and the command buttons.
  buildLowerPanel() ;
  
  // commands
  _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.SOUTHWEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5555;
  getContentPane().add(_cmdPanel, gbc);
  
  // menu bar
  buildMenus() ;
}

private void buildLowerPanel()
{
  GridBagConstraints gbc;
  _lowerPanel = new RmaJPanel(new GridBagLayout()) ;
  
  gbc = new GridBagConstraints();
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  // The same gbc is then reused for the panel's own children.
  getContentPane().add(_lowerPanel, gbc);

  // Fields on first row
  JLabel label = new JLabel("Name:") ;
  // Each row pairs a label (gridwidth 1, weightx 0) with a field whose REMAINDER width ends the
  // grid row, so the next label starts a new row.
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = 1;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(label, gbc);
  _nameFld = new RmaJTextField() ;
  // The fields are read-only; they only mirror the selected cell.
  _nameFld.setEditable(false);
  label.setLabelFor(_nameFld);
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(_nameFld, gbc);
  
  // Second row 
  label = new JLabel("Description:") ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = 1;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(label, gbc);
  _descFld = new RmaJDescriptionField() ;
  _descFld.setEditable(false);
  label.setLabelFor(_descFld);
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(_descFld, gbc);
  
  // third row
  label = new JLabel("Workspace Index:") ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = 1;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(label, gbc);
  _idxFld = new RmaJIntegerField() ;
  _idxFld.setEditable(false);
  label.setLabelFor(_idxFld);
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(_idxFld, gbc);
  
  // fourth row
  label = new JLabel("File Path:") ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = 1;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(label, gbc);
  _fileFld = new RmaJTextField() ;
  _fileFld.setEditable(false);
  label.setLabelFor(_fileFld) ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(_fileFld, gbc);
  
  // fifth row
  label = new JLabel("Last Modified:") ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = 1;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(label, gbc);
 
  _lastModFld = new RmaJTextField() ;
  _lastModFld.setEditable(false);
  label.setLabelFor(_lastModFld) ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(_lastModFld, gbc);
  
  // sixth row
  label = new JLabel("Class:") ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = 1;
  gbc.weightx = 0.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.NONE;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(label, gbc);
 
  _classFld = new RmaJTextField() ;
  _classFld.setEditable(false);
  label.setLabelFor(_classFld) ;
  gbc.gridx = GridBagConstraints.RELATIVE;
  gbc.gridy = GridBagConstraints.RELATIVE;
  gbc.gridwidth = GridBagConstraints.REMAINDER;
  gbc.weightx = 1.0;
  gbc.weighty = 0.0;
  gbc.anchor = GridBagConstraints.WEST;
  gbc.fill = GridBagConstraints.HORIZONTAL;
  gbc.insets = RmaInsets.INSETS5505;
  _lowerPanel.add(_classFld, gbc);
}

private void buildMenus()
{
  // menu bar
  JMenuBar menuBar = new JMenuBar() ;
  JMenu m = new JMenu("Edit") ;
  menuBar.add(m) ;
  _allowEditsMenuItem = new JCheckBoxMenuItem("Allow Editing") ;
  m.add(_allowEditsMenuItem) ;
  setJMenuBar(menuBar) ;
}

private void addListeners()
{
  _altTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    public void valueChanged(ListSelectionEvent e) {
      // Skips intermediate events while a selection drag is still in progress.
      if (e.getValueIsAdjusting())
        return ;
      tableSelectionAction() ;
    }
  });
  
  _allowEditsMenuItem.addActionListener(new ActionListener() {
    public void actionPerformed(ActionEvent event){
      allowEditsAction() ;
    }
  });
  
  _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
    public void buttonCmdActionPerformed(ActionEvent e) {
      // Cancel hides without saving; OK hides only when saveForm succeeds, so a duplicate-network
      // error keeps the dialog open.
      switch(e.getID()) {
        case ButtonCmdPanel.CANCEL_BUTTON:
          setVisible(false) ;
          return ;
        case ButtonCmdPanel.OK_BUTTON:
          if (!saveForm()) 
            return ;
          setVisible(false) ;
          return ;
      }
    }
  }) ;
}

protected void allowEditsAction()
{  
  // Editing is allowed only when the Simulation mode has no active run.
  RSimSimulationMode simMode = (RSimSimulationMode)ClientApp.frame().getModeByName("Simulation") ;
  SimulationRun activeRun = simMode.getActiveRun() ;
  if (activeRun != null) {
    // editing is refused while a run is active; undo the menu selection
    JOptionPane.showMessageDialog(this, 
        "<html>There can't be any Active Runs in the Simulation Module when editing.<br>Set the current Run as inactive first</html>", 
        "No Active Runs allowed", JOptionPane.INFORMATION_MESSAGE);
    _allowEditsMenuItem.setSelected(false) ;
    _altTable.repaint() ;
    return ;
  }
  // There is nothing to edit when the table is empty.
  if (_altTable.getRowCount() == 0)
    return ;
  
  boolean allowEdits = _allowEditsMenuItem.isSelected() ;
  if (allowEdits) {
    // collect the system proxies known to the first row's alternative
    Vector proxies = new Vector() ;
    // Proxies come only from row 0's alternative, and the one combo editor serves every row, so
    // all rows choose among that alternative's system proxies.
    RssAlt rowAlt = (RssAlt)_altTable.getValueAt(0,1);
    Vector systemIDs = rowAlt.getProxyList().getManagerIDList(RssSystem.class.getName()) ;
    for (int i = 0 ; i < systemIDs.size() ; i++) {
      Identifier id = (Identifier)systemIDs.get(i) ;
      ManagerProxy mp = rowAlt.getProxyList().getManagerProxy(id) ;
      // IDs with no proxy are left out of the choices.
      if (mp != null)
        proxies.add(mp) ;
    }
   
    // For ManagerProxy column, use a JComboBox for the cell editor and fill it
    // with the vector of proxies
    JComboBox cb = _altTable.setComboBoxEditor(2, proxies);
    cb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Commits the choice at once, so setValueAt marks the row and the lower panel shows the
        // newly picked proxy.
        _altTable.commitEdit(true) ;
        tableSelectionAction() ;
      }
    });
    
    // Repaint the table to reflect new cell editor
    _altTable.repaint() ;
    // Disabling the checked item stops editing from being turned off and stops the editor from
    // being installed a second time.
    _allowEditsMenuItem.setEnabled(false);
  }
}

/**
 * Describes the selected cell rather than the row: column 1 (RssAlt, when it is a Manager) or
 * column 2 (ManagerProxy) fills the panel, and any other value, null or missing selection clears
 * it.
 */
protected void tableSelectionAction() {
  int row = _altTable.getSelectedRow() ;
  if (row == -1) {
    clearLowerPanel() ;
    return ;
  }
  int col = _altTable.getSelectedColumn() ;
  if (col == -1) {
    clearLowerPanel() ;
    return ;
  }
  Object obj = _altTable.getValueAt(row, col) ;
  if (obj == null) {
    clearLowerPanel() ;
    return;
  }
  
  if (obj instanceof Manager) {
    fillLowerTable((Manager)obj) ;
    return ;
  }
  if (obj instanceof ManagerProxy) {
    fillLowerTable((ManagerProxy)obj) ;
    return ;
  }
  clearLowerPanel() ;
  return;
}

/**
 * The proxy variant reports the class name that the proxy holds; the Manager variant below reports
 * the object's runtime class.
 */
private void fillLowerTable(ManagerProxy mp) {
  _nameFld.setText(mp.getName()) ;
  _descFld.setText(mp.getDescription()) ;
  _idxFld.setValue(mp.getIndex()) ;
  _fileFld.setText(mp.getId().getPath()) ;
  _classFld.setText(mp.getClassName()) ;
  // Date(long) reads the value as milliseconds since the epoch, and toString formats it in the
  // default time zone.
  Date lastModDate = new Date(mp.getLastModifiedTime()) ;
  _lastModFld.setText(lastModDate.toString()) ;
}

private void fillLowerTable(Manager mgr) {
  _nameFld.setText(mgr.getName()) ;
  _descFld.setText(mgr.getDescription()) ;
  _idxFld.setValue(mgr.getIndex()) ;
  _fileFld.setText(mgr.getIdentifier().getPath()) ;
  _classFld.setText(mgr.getClass().getName()) ;
  Date lastModDate = new Date(mgr.getLastModifiedTime()) ;
  _lastModFld.setText(lastModDate.toString()) ;
}

private void clearLowerPanel() {
  _nameFld.clearPerformed() ;
  _descFld.clearPerformed() ;
  _idxFld.clearPerformed() ;
  _fileFld.clearPerformed() ;
  _classFld.clearPerformed() ;
  _lastModFld.clearPerformed() ;
}
  
protected boolean saveForm()
{
  // Commits first, so a value still in the combo editor reaches the model before it is checked.
  _altTable.commitEdit(true) ;  // necessary if a combo box property editor is showing
  
  // With editing never enabled, or nothing changed since fillForm, there is nothing to save;
  // returning true lets the dialog close.
  if (!_allowEditsMenuItem.isSelected() || !isModified())
    return true ;
  
  // A duplicate network aborts the save and keeps the dialog open.
  if (!validNetworkChoices())
     return false ;
  
  RSimSimulationMode simMode = (RSimSimulationMode)ClientApp.frame().getModeByName("Simulation") ;
  SimulationRun activeRun = simMode.getActiveRun() ;
  
  RssAlt activeAlt = null ;
  // activeAlt stays null unless the active run is an RSS run, so no row can match it otherwise.
  if (activeRun instanceof RssSimulationRun)
    activeAlt = ((RssSimulationRun)activeRun).getRssAlt() ;
  
  int rows = _altTable.getRowCount() ; 
  for (int i = 0 ; i < rows ; i++) {
    
    RssAlt alt = (RssAlt)_altTable.getValueAt(i, 1) ;
    ManagerProxy proxy = (ManagerProxy)_altTable.getValueAt(i, 2) ;
    
    // Rows with no proxy are skipped; an alternative is updated only when its stored index differs
    // from the chosen proxy's.
    if (proxy != null && alt.getSystemIndex() != proxy.getIndex()) {
      alt.setSystemIndex(proxy.getIndex());
      alt.setSystemPath(proxy.getId().getPath()) ;
      alt.setModified(true) ;
      // Reference comparison: when the changed alternative belongs to the active run, the mode's
      // manager maps are refreshed.
      if (alt == activeAlt) {
        simMode.updateManagerMaps() ;
      }
    }
  }
  return true ;
}

/**
 * Compares every pair of rows by proxy reference; with 3 rows the pairs checked are (0,1), (0,2)
 * and (1,2). The first match shows an error naming both alternatives and returns false.
 */
private boolean validNetworkChoices()
{
  int rows = _altTable.getRowCount() ; 

  for (int i = 0; i < rows; i++) {
    ManagerProxy rowMP = (ManagerProxy)_altTable.getValueAt(i, 2) ;
    for (int j = i + 1; j < rows; j++) {
      ManagerProxy checkMP = (ManagerProxy)_altTable.getValueAt(j, 2) ;
      if (rowMP == checkMP) {
        String msg = "Duplicate Networks selected for " + _altTable.getValueAt(i, 1) + 
                        " and " + _altTable.getValueAt(j, 1) ;
        JOptionPane.showMessageDialog(this, msg, "Invalid Network Selection", 
            JOptionPane.ERROR_MESSAGE);
        return false ;
      }
    }
  }
  return true ;
}



private void fillForm(Vector simRuns)
{
  // Removes any earlier rows before refilling.
  _altTable.deleteCells() ;
  
  if (simRuns == null)
    return ;
  
  int numruns = simRuns.size() ;
  for (int i = 0 ; i < numruns ; i++) {
    SimulationRun run = (SimulationRun)simRuns.get(i) ;
    // Non-RSS runs are skipped; each run's row comes before its trials' rows.
    if (run instanceof RssSimulationRun) {
      RssSimulationRun rssRun = (RssSimulationRun)run ;
      addRunToTable(rssRun) ;
      Vector trials = rssRun.getTrials() ;
      if (trials != null) {
        for (int j = 0 ; j < trials.size() ; j++) {
          Object obj = trials.get(j) ;
          if (obj instanceof RssSimulationRun) {
            RssSimulationRun rssTrialRun = (RssSimulationRun)obj ;
            addRunToTable(rssTrialRun) ;
          }
        }
      }
    }
  }
  
  int rows = _altTable.getRowCount() ; 
  if (rows == 0) {
    // With no rows there is nothing to edit, so Allow Editing cannot be turned on.
    _allowEditsMenuItem.setEnabled(false) ;
  }
    
  // Appending rows can mark the table modified; clearing the flag here means saveForm's isModified
  // check sees only user edits.
  setModified(false) ;
}  
    
private void addRunToTable(RssSimulationRun simRun)
{
  RssAlt alt = simRun.getRssAlt() ;
  Vector vec = new Vector() ;
  
  if (simRun instanceof RssSimTrialRun)
    vec.add("Trial") ;
  else
    vec.add("Run") ;
  vec.add(alt) ;
  
  // try to find the proxy of the alt in the proxy list for display in the Combo Box,
  // by index first and then by absolute path
  
  int index = alt.getSystemIndex() ;
  // Finds the system proxy by the alternative's stored index first, then by the absolute form of
  // its stored path; a RemoteException from Identifier is ignored and leaves mp null, so the
  // Network cell shows nothing.
  ManagerProxy mp = alt.getProxyList().getManagerProxy(RssSystem.class.getName(), index) ;
  if (mp == null) {
    String path = alt.makeAbsolutePath(alt.getSystemPath()) ;
    try {
      Identifier id = new Identifier(path) ;
      mp = alt.getProxyList().getManagerProxy(RssSystem.class.getName(), id) ;
    }
    catch(RemoteException re) {
      
    }
  }

  vec.add(mp) ;
  
  vec.add(alt.getInputTSDataSet()) ; 
  
  List tsVariantNames = alt.getInputTSVariantNames() ;
  // A null list leaves an empty string; otherwise List.toString gives "[a, b]", and removing the
  // brackets leaves "a, b".
  String names = "" ;
  if (tsVariantNames != null) {
    names = tsVariantNames.toString();
    names = RMAIO.removeChar(names, '[');
    names = RMAIO.removeChar(names, ']');
  }
  vec.add(names) ;
  
  // The order of the adds must match the column indices that the other methods cast.
  _altTable.appendRow(vec) ;
}

  
}
