/*
 * Dialog that edits the entries of a DssOutput read for the given identifier: each table row pairs
 * a W2 output file with a B part and a label, and the entry's DssOutData object sits in a hidden
 * first column. The constructor builds widgets, wires the OK/Cancel panel, then loads rows through
 * fillForm. The listener classes reach back into _mappingTable and _canceled. OK runs saveForm,
 * which rebuilds the DssOutput from the table and writes its file.
 */
package hec.rss.plugins.w2.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.SimulationPeriod;
import hec.io.Identifier;
import hec.model.RunTimeWindow;
import hec.rss.client.RSimSimulationMode;
import hec.rss.plugins.w2.io.DssOutput;
import hec.rss.plugins.w2.model.DssOutData;
import hec.rss.plugins.w2.model.W2Model;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

public class DssOutEditor extends RmaJDialog {
  private RmaJTextField _dssOutFileFld;
  private RmaJTextField _dssFileFld;
  private JLabel _dssFileLabel;
  private JLabel _startYrLabel;
  private RmaJIntegerField _startYearFld;
  /**
   * Package-visible so the listener classes can commit edits and add or remove rows directly.
   */
  RmaJTable _mappingTable;
  private Identifier _id;
  private ButtonCmdPanel _cmdPanel;
  /**
   * True after Cancel, false only after OK has saved the form.
   */
  protected boolean _canceled;
  private DssOutput _dssOutput;
  private W2Model _model;
  private AltW2Panel _altPanel;
  /**
   * F part given to rows created in the table, taken from the first loaded entry with a non-empty
   * F part, else empty.
   */
  private String _fpart = "";
  protected JMenu _editMenu;
  protected JMenuItem _insertRow;
  protected JMenuItem _deleteRow;
  protected JMenuItem _appendRow;

  /**
   * Order matters: the listeners and fillForm use widgets made by buildControls, and setSize after
   * pack replaces the packed size with a fixed 550 by 280.
   */
  public DssOutEditor(Dialog owner, boolean modal, W2Model model, AltW2Panel apanel, Identifier id) {
    super(owner, modal);
    this._id = id;
    this._model = model;
    this._altPanel = apanel;
    buildControls();
    addListeners();
    fillForm();
    pack();
    setSize(550, 280);
    setLocationRelativeTo(getParent());
  }

  protected void buildControls() {
    getContentPane().setLayout(new GridBagLayout());
    setTitle("DssOut.npt Editor");
    JLabel nameLbl = new JLabel("Dssout.npt File:");
    GridBagConstraints gridConstraints = new GridBagConstraints();
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 0;
    gridConstraints.weightx = 0.0D;
    gridConstraints.weighty = 0.0D;
    // Anchor 18 and fill 0, 2 and 1 are GridBagConstraints NORTHWEST, NONE, HORIZONTAL and BOTH;
    // one constraints object is reused, so each add resets the fields it needs.
    gridConstraints.anchor = 18;
    gridConstraints.fill = 0;
    gridConstraints.insets = RmaInsets.INSETS5505;
    this._dssOutFileFld = new RmaJTextField();
    this._dssOutFileFld.setEditable(false);
    gridConstraints.gridx = 1;
    gridConstraints.gridy = 0;
    gridConstraints.weightx = 1.0D;
    gridConstraints.weighty = 0.0D;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 2;
    gridConstraints.insets = RmaInsets.INSETS5505;
    JLabel _dssFileLabel = new JLabel("DSS File:");
    this._dssFileLabel = _dssFileLabel;
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 1;
    gridConstraints.weightx = 0.0D;
    gridConstraints.weighty = 0.0D;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 0;
    gridConstraints.insets = RmaInsets.INSETS5505;
    getContentPane().add(_dssFileLabel, gridConstraints);
    this._dssFileFld = new RmaJTextField();
    gridConstraints.gridx = 1;
    gridConstraints.gridy = 1;
    gridConstraints.weightx = 1.0D;
    gridConstraints.weighty = 0.0D;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 2;
    gridConstraints.insets = RmaInsets.INSETS5505;
    getContentPane().add(this._dssFileFld, gridConstraints);
    JLabel _startYrLabel = new JLabel("Start Year:");
    this._startYrLabel = _startYrLabel;
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 2;
    gridConstraints.weightx = 0.0D;
    gridConstraints.weighty = 0.0D;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 0;
    gridConstraints.insets = RmaInsets.INSETS5505;
    getContentPane().add(_startYrLabel, gridConstraints);
    this._startYearFld = new RmaJIntegerField();
    this._startYearFld.setMinValue(0);
    gridConstraints.gridx = 1;
    gridConstraints.gridy = 2;
    gridConstraints.weightx = 1.0D;
    gridConstraints.weighty = 0.0D;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 2;
    gridConstraints.insets = RmaInsets.INSETS5505;
    getContentPane().add(this._startYearFld, gridConstraints);
    // Column 0 has no header and is hidden; it holds the loaded DssOutData, or a blank for new
    // rows, so saveForm can tell edited rows from added ones.
    String[] colHeads = { 
        "", "W2 Output File", "PriroVan Element/B Part", "Label" };
    this._mappingTable = new DssOutEditor$1(this, this, colHeads);
    this._mappingTable.setColumnVisible(0, false, 0);
    gridConstraints.gridx = 0;
    gridConstraints.gridy = 3;
    gridConstraints.weightx = 1.0D;
    gridConstraints.weighty = 1.0D;
    // gridwidth is never reset, so the command panel added later also spans both columns.
    gridConstraints.gridwidth = 2;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 1;
    gridConstraints.insets = RmaInsets.INSETS5505;
    getContentPane().add(this._mappingTable
        .getScrollPane(), gridConstraints);
    this._cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    gridConstraints.gridx = 0;
    // Row 10 only places the panel below the table; GridBagLayout gives the empty rows between no
    // space.
    gridConstraints.gridy = 10;
    gridConstraints.weightx = 1.0D;
    gridConstraints.weighty = 0.0D;
    gridConstraints.anchor = 18;
    gridConstraints.fill = 2;
    gridConstraints.insets = RmaInsets.INSETS5505;
    getContentPane().add(this._cmdPanel, gridConstraints);
    buildMenus();
  }

  protected void buildMenus() {
    JMenuBar menuBar = new JMenuBar();
    this._editMenu = new JMenu("Edit");
    // Mnemonics 73, 65 and 68 are the key codes of I, A and D, matching the item labels.
    this._insertRow = new JMenuItem("Insert Row(s)", 73);
    this._editMenu.add(this._insertRow);
    this._appendRow = new JMenuItem("Append Row", 65);
    this._editMenu.add(this._appendRow);
    this._deleteRow = new JMenuItem("Delete Row(s)", 68);
    this._editMenu.add(this._deleteRow);
    menuBar.add(this._editMenu);
    setJMenuBar(menuBar);
    this._insertRow.addActionListener(new DssOutEditor$2(this));
    this._appendRow.addActionListener(new DssOutEditor$3(this));
    this._deleteRow.addActionListener(new DssOutEditor$4(this));
  }

  protected void addListeners() {
    this._cmdPanel.addCmdPanelListener(new DssOutEditor$5(this));
  }

  protected void saveForm() {
    // Commits a cell still being edited so its text is in the model before it is read.
    this._mappingTable.commitEdit(true);
    int count = this._mappingTable.getRowCount();
    // Clearing first makes the saved list exactly the current rows, so deleted rows drop out of
    // the file.
    this._dssOutput.clearDssData();
    for (int i = 0; i < count; i++) {
      DssOutData data, newData;
      Object ds = this._mappingTable.getCell(i, 0);
      String locFile = (String)this._mappingTable.getCell(i, 1);
      String bPart = (String)this._mappingTable.getCell(i, 2);
      String label = (String)this._mappingTable.getCell(i, 3);
      // Rows without a DssOutData are new; those with an empty file name, such as blank filler
      // rows from fillForm, are skipped. New entries take the shared F part and deg-c units.
      if (!(ds instanceof DssOutData)) {
        if (locFile.isEmpty()) {
          continue;
        }
        newData = new DssOutData(locFile, bPart, this._fpart, "deg-c");
        newData.setUserLabel(label);
      } else {
        // Existing entries are updated in place, keeping every setting other than file, B part and
        // label.
        data = (DssOutData)ds;
        data.setOptFile(locFile);
        data.setBPart(bPart);
        data.setUserLabel(label);
        newData = data;
      } 
      this._dssOutput.add(newData);
    } 
    // Written once, after all rows are added.
    this._dssOutput.writeDssOutFile();
  }

  private void fillForm() {
    // Starts from scratch each time: empty table, fresh DssOutput for the identifier, reset F
    // part.
    this._mappingTable.deleteCells();
    int year = 0;
    this._dssOutput = new DssOutput(this._id);
    this._fpart = "";
    // In simulation mode the year comes from the run window's start and the DSS file from the
    // simulation output path unless the DssOutput already names one; in every branch the year and
    // DSS file controls end hidden and read-only.
    if (ClientApp.frame().getCurrentMode() instanceof RSimSimulationMode) {
      RSimSimulationMode rSimSimulationMode = (RSimSimulationMode)ClientApp.frame().getCurrentMode();
      SimulationPeriod simulationPeriod = rSimSimulationMode.getSimulation();
      if (simulationPeriod != null) {
        RunTimeWindow window = simulationPeriod.getRunTimeWindow();
        year = window.getStartTime().year();
        this._startYearFld.setText(String.valueOf(year));
        this._startYearFld.setEditable(false);
        if (this._dssOutput.getDssFile() == null) {
          this._dssFileFld.setText(simulationPeriod.getOutputDSSFilePath());
        } else {
          this._dssFileFld.setText(this._dssOutput.getDssFile());
        } 
        this._dssFileFld.setEditable(false);
      } else {
        this._startYearFld.setEditable(true);
        this._dssFileFld.setEditable(true);
      } 
      this._startYearFld.setVisible(false);
      this._startYrLabel.setVisible(false);
      this._dssFileFld.setVisible(false);
      this._dssFileLabel.setVisible(false);
      this._startYearFld.setEditable(false);
      this._dssFileFld.setEditable(false);
    } else {
      this._startYearFld.setVisible(false);
      this._startYrLabel.setVisible(false);
      this._dssFileFld.setVisible(false);
      this._dssFileLabel.setVisible(false);
      this._startYearFld.setEditable(false);
      this._dssFileFld.setEditable(false);
    } 
    String dssOutPath = this._id.getPath();
    this._dssOutFileFld.setText(dssOutPath);
    String path = RMAIO.getDirectoryFromPath(dssOutPath);
    String exePath = this._altPanel.getExeDirectory();
    RmiFileManager fm = (RmiFileManager)ClientApp.app().getFileManager().getRemote();
    // When the file can't be read or holds no entries, one blank row is appended so there is a row
    // to type into.
    if (!this._dssOutput.readDssOutFile()) {
      this._mappingTable.appendRow();
      return;
    } 
    List dssList = this._dssOutput.getDssOutData();
    if (dssList.size() == 0) {
      this._mappingTable.appendRow();
      return;
    } 
    // Keeping the DssOutData itself in column 0 lets saveForm update it rather than create a
    // duplicate.
    for (int i = 0; i < dssList.size(); i++) {
      Vector<Object> columns = new Vector(3);
      DssOutData data = (DssOutData)dssList.get(i);
      columns.add(data);
      columns.add(data.getOptFile());
      columns.add(data.getBPart());
      if (this._fpart.length() == 0 && data.getFPart() != null && data.getFPart().length() > 0)
        this._fpart = data.getFPart(); 
      columns.add(data.getUserLabel());
      this._mappingTable.appendRow(columns);
    } 
    // Pads the table to at least three rows: one loaded entry gives rowCt 1, so rows 1 and 2 are
    // appended as blanks; three or more entries add none.
    int rowCt = this._mappingTable.getRowCount();
    for (int j = rowCt; j < 3; j++) {
      Vector<Object> columns = new Vector(3);
      columns.add("");
      columns.add("");
      columns.add("");
      this._mappingTable.appendRow(columns);
    } 
  }
}
