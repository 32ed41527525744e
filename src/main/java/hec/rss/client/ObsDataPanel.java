/*
 * Edits which computed time series of an element are flagged as observed data, using a checkbox
 * table. fillPanel loads one row per time-series proxy, each with a hidden key column. savePanel
 * writes the checked keys back to the element and replaces its whole list. Modified events are
 * muted while loading, so filling the table does not mark the panel as changed.
 */
package hec.rss.client;

import hec.clientapp.model.TSRecordProxy;
import hec.rss.model.Element;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.lang.Modifiable;
import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.util.RMAUtil;

public class ObsDataPanel extends JPanel implements Modifiable {
  private RmaJTable _obsTable;
  private boolean _controlsCreated = false;
  private boolean _modified = false;  // user modification state.
  /**
   * True only while fillPanel runs, so cell changes made by loading do not reach setModified.
   */
  private boolean _ignoreModifiedEvents = false;

  public ObsDataPanel () {
    super(new GridBagLayout());
    createControls();
  }


  void createControls() {
    JLabel promptLabel = new JLabel("Select Locations that display Observed data in output reports and plots");
    GridBagConstraints gbc
      = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    add(promptLabel, gbc);

    _obsTable = new RmaJTable(this,
      new String[]{
                  "Location",
                  "Variable",
                  "Observed",
                  "name" });

    // Only the Observed checkbox in column 2 is editable; column 3 is hidden and holds the lookup
    // key.
    _obsTable.setColumnEnabled(false,0);
    _obsTable.setColumnEnabled(false,1);
    _obsTable.setColumnEnabled(false,3);
    _obsTable.setCheckBoxCellEditor(2);
    _obsTable.setAddRemoveEnabled(false);
    _obsTable.setColumnBackground(0,Color.lightGray);
    _obsTable.setColumnBackground(1,Color.lightGray);
    _obsTable.setColumnVisible(3, false,0);

    _obsTable.setMlHeaderRenderer();

    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    add(_obsTable.getScrollPane(), gbc);

    _controlsCreated = true;
  }

  /**
   * The finally block clears the mute flag on every path. That includes the early returns for a
   * null element or a null proxy list, both of which leave the table empty after deleteCells.
   */
  public void fillPanel(Element element) {
    try {
      _ignoreModifiedEvents = true;
      _obsTable.deleteCells();

      if (element == null) {
        return;
      }
      Vector tsProxies = new Vector();
      String name;

      element.updateTSProxyList();
      Vector proxies = element.getComputedTSRecordProxies();
      if (proxies == null) {
        return;
      }
      RssSystem network = element.getSystem();
      Vector obsData = element.getObsDataVector();

      for (int p = 0; p < proxies.size(); p++) {
        TSRecordProxy proxy = (TSRecordProxy)proxies.get(p);
        if (proxy == null) {
          continue;
        }
        Vector tableRow = new Vector();
        if (network != null) {
          tableRow.add(network.getNameForKeyString(proxy.getName()));
        } else {
          tableRow.add(proxy.getName());
        }
        tableRow.add(proxy.getParamName());
        // The key is the proxy name, a colon, then the variable id. A row starts checked only when
        // the element's obs list already contains this exact string.
        name = proxy.getName() + ":" + proxy.getVariableId();
        if (obsData != null && obsData.contains(name)) {
          tableRow.add("true");
        } else {
          tableRow.add("false");
        }

        tableRow.add(name);

        _obsTable.appendRow(tableRow);
      }
    } finally {
      _ignoreModifiedEvents = false;
    }
  }


  public void clearPanel() {
    _obsTable.deleteCells();
  }

  /**
   * Returns false only for a null element. Each row whose Observed cell prints as "true" adds its
   * hidden key. The element's list is replaced, so any keys that have no row in the table are
   * dropped.
   */
  public boolean savePanel(Element element) {
    if (element == null) {
      return false;
    }
    int rows = _obsTable.getRowCount();

    Vector obsData = new Vector();
    String obsRecord;
    for (int i = 0; i < rows; i++) {
      obsRecord = (String)_obsTable.getCell(i, 3);
      // Calling toString makes the test work whether the cell holds a Boolean from the editor or
      // the "true" string written by fillPanel.
      if (_obsTable.getCell(i, 2).toString().equals("true")) {
        obsData.add(obsRecord);
      }
    }
    element.setObsDataVector(obsData);
    return true;
  }

  public boolean areControlsCreated() {
    return _controlsCreated;
  }

  /**
   * Setting true also notifies parent containers through RMAUtil.setParentModified; setting false
   * only clears the local flag.
   */
  public void setModified(boolean tf) {
    if (_ignoreModifiedEvents) {
      return;  // we're loading the panel. don't trigger modified event.
    }
    if (tf) {
      RMAUtil.setParentModified(this); // send event to parents
    }
    _modified = tf;
  }

  public boolean isModified() {
    return _modified;
  }
}
