/*
 * Modal or modeless dialog that collects a new or edited alternative: its name, its description, a
 * reservoir system, a time series data set filtered to that system, and one operation set per
 * reservoir of the system. The caller supplies the system list and then the data set list, because
 * the data set combo is filtered against the currently selected system. It can then set the mode,
 * the alternative and the selections before calling setVisible(true), which positions the dialog
 * and rebuilds the table. Choosing another system rebuilds both the data set combo and the table.
 * OK validates and hides the dialog, after which the caller reads isCanceled and the getters.
 */
package hec.rss.server;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSDataSet;
import hec.heclib.util.intContainer;
import hec.io.Identifier;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

/**
 * Dialog used to get name for new Alternative.
 */

public class NameRssAltDialog
extends RmaJDialog
implements ActionListener, ButtonCmdPanelListener {

  // edit modes
  public static final int EDIT_ALTERNATIVE_MODE = 0;
  public static final int CREATE_ALTERNATIVE_MODE = 1;
  /**
   * Read by fillTable to decide how the operation set column is first filled.
   */
  private int _editMode = CREATE_ALTERNATIVE_MODE;

  private String _description;
  private String _label;
  /**
   * Set true by Cancel and by closing the window, and false only by a successful OK.
   */
  private boolean _isCanceled = false;
  /**
   * Consulted only in edit mode; while it is null, edit mode leaves the operation set cells empty.
   */
  private RssAlt _alt = null;

  /**
   * Index-aligned with the system combo, which holds only the names; getSelectedSystem maps the
   * combo's selected index back into this list.
   */
  Vector _sysIDList = new Vector();
  Vector _opIDList = new Vector();
  /**
   * Unfiltered candidates; unlike the system combo, the time series combo holds the Identifier
   * objects themselves.
   */
  Vector _tsdataIDList = new Vector();
  JLabel jAlternativeLabel = new JLabel("Name:");
  JLabel jDescriptionLabel = new JLabel("Description:");
  JLabel jTimeSeriesLabel = new JLabel("Time Series Data Set:");
  JLabel jSystemLabel = new JLabel("Reservoir System:");
  JLabel jResTableLabel = new JLabel("Reservoir Operation Set Selection");
  JComboBox jSystemComboBox = new JComboBox();
  JComboBox jTimeSeriesComboBox = new JComboBox();
  String[] colLabels = { "Reservoir", "Operation Set" };
  /**
   * Column 0 holds the ReservoirElement of each row, and column 1 holds the OpSet chosen through a
   * per-row combo editor.
   */
  RmaJTable jReservoirTable = new RmaJTable(this, colLabels);
  RmaJTextField jNameTxt = new RmaJTextField();
  RmaJTextField jDescriptionTxt = new RmaJTextField();

  public NameRssAltDialog(Frame parent, boolean modal) {
    super(parent, modal);

    // Insets are top, left, bottom, right, so labels get no right or bottom gap, while fields also
    // get a right gap.
    Insets rightInsets = new Insets(5, 5, 0, 0);
    Insets allInsets = new Insets(5, 5, 5, 5);
    Insets middleInsets = new Insets(5, 5, 0, 5);

    getContentPane().setLayout(new GridBagLayout());
    setSize(430, 270);
    setTitle("Create a new RES Alternative");

    // add dialog components: labels
    getContentPane().add(jAlternativeLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, rightInsets, 0, 0));

    getContentPane().add(jDescriptionLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, rightInsets, 0, 0));

    // text boxes
    getContentPane().add(jNameTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, middleInsets, 0, 0));

    getContentPane().add(jDescriptionTxt, new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, middleInsets, 0, 0));

    // system label
    getContentPane().add(jSystemLabel, new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, rightInsets, 0, 0));

    // combo box for RES systems
    getContentPane().add(jSystemComboBox, new RmaGridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.HORIZONTAL, middleInsets, 0, 0));

    // time series label
    getContentPane().add(jTimeSeriesLabel, new RmaGridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, rightInsets, 0, 0));

    // combo box for time series
    getContentPane().add(jTimeSeriesComboBox, new RmaGridBagConstraints(1, 3, 1, 1, 1.0, 0.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, middleInsets, 0, 0));

    getContentPane().add(jResTableLabel, new RmaGridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, middleInsets, 0, 0));

    // reservoir operation set table
    jReservoirTable.setAddRemoveEnabled(false);
    jReservoirTable.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    jReservoirTable.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jReservoirTable.setHorizontalAlignment(SwingConstants.LEFT);
    // don't allow editing of 1st column
    jReservoirTable.setColumnEnabled(false, 0);
    // The table is the only component with vertical weight, so it takes all extra height when the
    // dialog is resized.
    getContentPane().add(jReservoirTable.getScrollPane(), new RmaGridBagConstraints(0, 5, 2, 1, 1.0, 1.0,
        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, middleInsets, 0, 0));

    // add button panel
    ButtonCmdPanel buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    getContentPane().add(buttonCmdPanel, new RmaGridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST,
        GridBagConstraints.HORIZONTAL, allInsets, 0, 0));
    addWindowListener(new NameRssAltDialog_SymWindow(this));
    buttonCmdPanel.addCmdPanelListener(this);
    // Only system changes are listened to; picking another time series triggers nothing.
    jSystemComboBox.addActionListener(this);
    registerEnterKey(true);
    registerEscapeKey(true);

    // setup keyboard mnemonics
    jAlternativeLabel.setDisplayedMnemonic('N');
    jAlternativeLabel.setLabelFor(jNameTxt);
    jDescriptionLabel.setDisplayedMnemonic('D');
    jDescriptionLabel.setLabelFor(jDescriptionTxt);
    jTimeSeriesLabel.setDisplayedMnemonic('T');
    jTimeSeriesLabel.setLabelFor(jTimeSeriesComboBox);
    jSystemLabel.setDisplayedMnemonic('S');
    jSystemLabel.setLabelFor(jSystemComboBox);
    jResTableLabel.setDisplayedMnemonic('R');
    jResTableLabel.setLabelFor(jReservoirTable);
  }

  public NameRssAltDialog(Frame parent, String title, boolean modal) {
    // Replaces the default title set by the other constructor.
    this(parent, modal);
    setTitle(title);
  }

  /**
   * Showing centers the dialog on its parent, keeping each coordinate at least 10. For example, a
   * parent at x=0 and 300 wide with the 430-wide dialog gives 0+(300-430)/2=-65, clamped to 10.
   * The table is rebuilt on every show, so mode and alternative settings made before showing take
   * effect here. The modified state is reset afterwards, so the fill itself does not count as an
   * edit.
   */
  public void setVisible(boolean state) {
    if (state) {

      // place the dialog based on the position of the parent window
      Rectangle parentBounds = this.getParent().getBounds();
      Rectangle bounds = this.getBounds();
      int x;
      int y;

      if ((x = parentBounds.x + (parentBounds.width - bounds.width) / 2) < 10)
        x = 10;

      if ((y = parentBounds.y + (parentBounds.height - bounds.height) / 2) < 10)
        y = 10;

      this.setLocation(x, y);

      fillTable();

      setModified(false);
    }
    super.setVisible(state);
  }

  public void actionPerformed(java.awt.event.ActionEvent e) {
    if (e.getSource() == jSystemComboBox) {
      SystemComboBox_ActionPerformed();
    }
  }

  @Override
  public void buttonCmdActionPerformed(ActionEvent event) {
    // The event ID carries the ButtonCmdPanel constant of the pressed button.
    if (event.getID() == ButtonCmdPanel.OK_BUTTON)
      cmdOk_Action();
    else if (event.getID() == ButtonCmdPanel.CANCEL_BUTTON)
      cmdCancel_Action();
  }

  /**
   * Treated like Cancel, but the dialog is hidden without being disposed.
   */
  void Dialog1_WindowClosing(java.awt.event.WindowEvent event) {
    _isCanceled = true;
    setVisible(false);
  }

  /**
   * A whitespace-only name is rejected, but the untrimmed text is what gets stored. On any failure
   * the dialog stays open with its values untouched.
   */
  void cmdOk_Action() {
    if (jNameTxt.getText().trim().length() == 0) {
      RMAIO.postWarning(this, "Need to specify a Alternative name");
      return;
    }

    if (!validateTable())
      return;

    _isCanceled = false;
    _label = jNameTxt.getText();
    _description = jDescriptionTxt.getText();
    setVisible(false);
  }

  void cmdCancel_Action() {
    _isCanceled = true;
    setVisible(false);
    dispose();
  }

  /**
   * A system change discards the previous data set choice, selects the first matching data set,
   * and reloads the reservoir rows.
   */
  private void SystemComboBox_ActionPerformed() {
    fillTSDataSetCombo();
    if (jTimeSeriesComboBox.getItemCount() > 0)
      jTimeSeriesComboBox.setSelectedIndex(0);
    
    fillTable();
  }

  public boolean isCanceled() {
    return _isCanceled;
  }

  public void setNameLabel(String str) {}

  public String getLabel() {
    return _label;
  }

  /**
   * Returns the label stored by OK, not the text field, so it stays null after setName until OK
   * succeeds.
   */
  public String getName() {
    return _label;
  }

  public void setName(String name) {
    jNameTxt.setText(name);
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    jDescriptionTxt.setText(description);
  }

  /**
   * Method to set this dialog's edit mode. It can be set to create a new alternative (default) or to edit an existing
   * one
   */
  public void setEditingMode(int mode) {
    // Any other value leaves both the mode and the enabled states unchanged. Edit mode locks the
    // name, system and data set, while the description and the table stay editable.
    if (mode == EDIT_ALTERNATIVE_MODE) {
      // disable combo boxes for system and time series
      jSystemComboBox.setEnabled(false);
      jTimeSeriesComboBox.setEnabled(false);
      jNameTxt.setEnabled(false);

      _editMode = mode;
    } else if (mode == CREATE_ALTERNATIVE_MODE) {
      jSystemComboBox.setEnabled(true);
      jTimeSeriesComboBox.setEnabled(true);
      jNameTxt.setEnabled(true);

      _editMode = mode;
    }
  }

  /**
   * Method to supply the Alternative that is being edited. Its operation set selections are shown in the table.
   */
  public void setEditingAlternative(RssAlt alt) {
    // Takes effect at the next table rebuild, that is, the next show or system change.
    _alt = alt;
  }

  /**
   * Method used to set the selected RssSystem in the dropdown combo box.
   */
  public void selectSystem(String systemName) {
    if (systemName == null)
      return;

    // The listener is detached so that selecting does not rebuild the table now. If the name is
    // not in the combo, the non-editable JComboBox keeps its current selection.
    jSystemComboBox.removeActionListener(this);
    jSystemComboBox.setSelectedItem(systemName);
    jSystemComboBox.addActionListener(this);
    fillTSDataSetCombo();
    
    if (jTimeSeriesComboBox.getItemCount() > 0)
      jTimeSeriesComboBox.setSelectedIndex(0);
  }

  /**
   * Method used to set the selected TSDataSet in the dropdown combo box.
   */
  public void selectTimeSeries(String timeSeriesName) {
    // Matches by Identifier name. A name with no match leaves the selection as it was.
    if (timeSeriesName == null)
      return;

    for (int i = 0; i < jTimeSeriesComboBox.getItemCount(); i++) {
      if (timeSeriesName.equals(((Identifier) jTimeSeriesComboBox.getItemAt(i)).getName())) {
        jTimeSeriesComboBox.setSelectedIndex(i);
        return;
      }
    }
  }

  /**
   * Names are added in list order to keep the index alignment. The listener is detached because
   * adding the first item to an empty combo selects it and would otherwise fire a refill. That
   * first system ends up silently selected.
   */
  public void setSystemIDList(Vector list) {
    _sysIDList = list;
    Identifier identifier;
    jSystemComboBox.removeActionListener(this);

    if (jSystemComboBox.getItemCount() > 0) {
      jSystemComboBox.removeAllItems();
    }

    for (int i = 0; i < list.size(); ++i) {
      identifier = (Identifier) list.elementAt(i);
      jSystemComboBox.addItem(identifier.getName());
    }

    jSystemComboBox.addActionListener(this);
  }

  /**
   * Must follow setSystemIDList; with no system selected, the combo stays empty.
   */
  public void setTSDataSetIDList(Vector list) {
    _tsdataIDList = list;

    fillTSDataSetCombo();
  }

  /**
   * Each candidate is opened through the workspace manager only to read its parent path. It is
   * kept when that path equals the selected system's _path, and then unloaded. Candidates that
   * fail to open are skipped, and a null list or no system selection leaves the combo empty.
   */
  void fillTSDataSetCombo() {
    if (jTimeSeriesComboBox.getItemCount() > 0) {
      jTimeSeriesComboBox.removeAllItems();
    }
    Identifier rssSysID = getSelectedSystem();
    if (rssSysID == null)
      return;
    if (_tsdataIDList == null)
      return;

    Identifier tsDataID;
    TSDataSet tsData;
    for (int i = 0; i < _tsdataIDList.size(); i++) {
      tsDataID = (Identifier) _tsdataIDList.elementAt(i);
      ClientApp.app();
      if ((tsData = (TSDataSet) ClientApp.Workspace().openManager("rss", tsDataID)) != null) {
        if (rssSysID._path.equals(tsData.getParentPath())) {
          jTimeSeriesComboBox.addItem(tsDataID);
        }

        ClientApp.app();
        // unload this manager
        ClientApp.Workspace().unloadManager("rss", tsData.getIdentifier());
      }
    }
  }

  /**
   * Relies on _sysIDList and the combo items sharing the same order.
   */
  public Identifier getSelectedSystem() {
    int index;
    if ((index = jSystemComboBox.getSelectedIndex()) < 0)
      return null;

    return (Identifier) _sysIDList.elementAt(index);
  }

  public Identifier getSelectedTSDataSet() {
    int index;
    if ((index = jTimeSeriesComboBox.getSelectedIndex()) < 0)
      return null;

    return (Identifier) jTimeSeriesComboBox.getSelectedItem();
  }

  public void setOperationsIDList(Vector operations) {
  }

  /**
   * Returns a fresh Identifier whatever is selected; per-reservoir choices are read through
   * getOpSetIndex.
   */
  public Identifier getSelectedOperations() {
    return new Identifier();
  }

  // fill the table based on the reservoirs in the selected system
  private void fillTable() {
    // No selected system, or a system that fails to open, leaves the table as it was. A system
    // with no reservoirs empties it.
    Identifier rssSysID = getSelectedSystem();
    if (rssSysID == null)
      return;

    ClientApp.app();
    RssSystem _rssSystem;
    _rssSystem = (RssSystem) ClientApp.Workspace().openManager("rss", rssSysID);

    if (_rssSystem == null)
      return;

    String[] resNames = _rssSystem.getReservoirNames();

    if (resNames == null || resNames.length == 0) {
      jReservoirTable.setNumRows(0);
      return;
    }

    jReservoirTable.commitEdit(true);
    jReservoirTable.clearCells();
    jReservoirTable.setNumRows(resNames.length);

    ReservoirElement resElement;
    for (int i = 0; i < resNames.length; ++i) {
      resElement = _rssSystem.findReservoir(resNames[i]);

      // An unresolved name leaves its row blank, and validateTable skips blank rows.
      if (resElement == null)
        continue;

      jReservoirTable.setCell(resElement, i, 0);

      // get list of defined OpSets for this reservoir
      ReservoirOp resOp = resElement.getReservoirOp();

      // A reservoir without operations keeps an empty column 1, so OK will reject it.
      if (resOp == null)
        continue;

      Vector defOpSets = resOp.getOperationSets();

      // set combo box to contain defined OpSet entries
      jReservoirTable.setComboBoxRowEditor(i, 1, defOpSets);

      // In create mode, a reservoir with operation sets gets its first one. In edit mode with an
      // alternative, it gets the alternative's stored choice, looked up by reservoir index, or the
      // first set if that lookup returns null. No operation sets, or edit mode without an
      // alternative, leaves the cell empty for the user to fill.
      if (defOpSets.size() <= 0 || _editMode != CREATE_ALTERNATIVE_MODE) {
        if (defOpSets.size() <= 0 || _editMode != EDIT_ALTERNATIVE_MODE || _alt == null) {
          continue;
        } else {
          // put OpSet selected for this Reservoir in the Alternative in the combo box
          OpSet opSet;
          if ((opSet = resOp.getOperationSet(_alt.getResOpSetSelection(resElement.getIndex()))) != null)
            jReservoirTable.setCell(opSet, i, 1);
          else
            jReservoirTable.setCell(defOpSets.elementAt(0), i, 1);
        }
      } else
        jReservoirTable.setCell(defOpSets.elementAt(0), i, 1);
    }
  }

  /**
   * Stops at the first reservoir row with a null or blank operation set and reports that reservoir
   * by name.
   */
  private boolean validateTable() {
    // check to make sure every reservoir row has an operation set
    ReservoirElement resElement;
    Object objOpSet;

    for (int i = 0; i < jReservoirTable.getNumRows(); ++i) {
      resElement = (ReservoirElement) jReservoirTable.getCell(i, 0);

      if (resElement == null) {
        continue;
      }

      objOpSet = jReservoirTable.getCell(i, 1);

      if (objOpSet == null || objOpSet.toString().equals("")) {
        RMAIO.postError(this, "Need to select an Operations set for Reservoir - " + resElement.getName());
        return false;
      }
    }

    return true;
  }

  /**
   * Maps each row's reservoir index, wrapped in an intContainer, to the index of its chosen
   * operation set. For example, reservoir index 3 with operation set index 1 gives 3 to 1. It
   * casts both cells directly, so it expects a table that passed validateTable.
   */
  public Hashtable getOpSetIndex() {
    ReservoirElement resElement;
    OpSet opSet;
    Hashtable ht = new Hashtable();

    for (int i = 0; i < jReservoirTable.getNumRows(); ++i) {
      resElement = (ReservoirElement) jReservoirTable.getCell(i, 0);
      opSet = (OpSet) jReservoirTable.getCell(i, 1);

      ht.put(new intContainer(resElement.getIndex()), new Integer(opSet.getIndex()));
    }

    return ht;
  }
}
