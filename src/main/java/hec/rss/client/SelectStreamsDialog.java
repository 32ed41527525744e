/*
 * Modal dialog for pairing stream names with network streams. setLists fills a two-column table
 * with each key and its current value and turns column 1 into a combo box of the given network
 * stream names. After the user closes the dialog, isCanceled reports whether Cancel was pressed
 * and getStreamNameMapping rebuilds a map from the edited rows. main shows an empty dialog on its
 * own.
 */
package hec.rss.client;

import hec.client.LookAndFeel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Vector;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJList;
import rma.swing.RmaJTable;

public class SelectStreamsDialog
  extends RmaJDialog
{
  private RmaJList _elementList;
  private ButtonCmdPanel _cmdPanel;
  boolean _canceled;
  
  public SelectStreamsDialog(Dialog dialogOwner)
  {
    super(dialogOwner, true);
    buildControls();
    pack();
    Dimension size = getSize();
    // Keeps the packed width but fixes the height at 260 pixels.
    size.height = 260;
    setSize(size);
    setLocationRelativeTo(getParent());
  }
  
  private RmaJTable _streamsTable;
  
  protected void buildControls()
  {
    getContentPane().setLayout(new GridBagLayout());
    setTitle("Select Network Element");
    
    String[] columns = { "From Stream", "To Stream" };
    _streamsTable = new RmaJTable(this, columns);
    _streamsTable.setColumnEnabled(false, 0);
    _streamsTable.setColumnEnabled(true, 1);
    
    // The combo box starts with no choices until setLists supplies the network stream names.
    _streamsTable.setComboBoxEditor(1, new Object[0]);
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weighty = 1.0D;
    gbc.weightx = 1.0D;
    // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the table takes the rest of its
    // row.
    gbc.gridwidth = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    getContentPane().add(_streamsTable.getScrollPane(), gbc);
    
    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0D;
    gbc.weighty = 0.0D;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_cmdPanel, gbc);
    
    _cmdPanel.addCmdPanelListener(new SelectStreamsDialog$1(this));
  }
  
  /**
   * Maps each row's column 0 name to its chosen column 1 stream, leaving out rows whose choice is
   * missing, not a String or only whitespace.
   */
  public HashMap getStreamNameMapping()
  {
    HashMap nameMap = new HashMap();
    int rows = _streamsTable.getNumRows();
    for (int i = 0; i < rows; i++)
    {
      Object obj = _streamsTable.getValueAt(i, 1);
      if ((obj instanceof String))
      {
        String streamName = (String)obj;
        if (streamName.trim().length() > 0) {
          nameMap.put((String)_streamsTable.getValueAt(i, 0), streamName);
        }
      }
    }
    return nameMap;
  }
  
  public boolean isCanceled()
  {
    return _canceled;
  }
  
  public void setLists(HashMap nameMap, String[] networkStreamsOnly)
  {
    // If either argument is null, the table keeps its current rows and choices.
    if ((nameMap == null) || (networkStreamsOnly == null)) {
      return;
    }
    _streamsTable.deleteCells();
    _streamsTable.setComboBoxEditor(1, networkStreamsOnly);
    
    Object[] rowKeys = { "" };
    if (nameMap.keySet() != null) {
      rowKeys = nameMap.keySet().toArray();
    }
    for (int i = 0; i < rowKeys.length; i++) {
      // Keys that are not Strings or are empty get no row.
      if (((rowKeys[i] instanceof String)) && (((String)rowKeys[i]).length() > 0))
      {
        Vector row = new Vector(2);
        row.add(rowKeys[i]);
        // A non-String value shows as an empty choice, which getStreamNameMapping later leaves
        // out.
        if ((nameMap.get(rowKeys[i]) instanceof String)) {
          row.add((String)nameMap.get(rowKeys[i]));
        } else {
          row.add("");
        }
        _streamsTable.appendRow(row);
      }
    }
  }
  
  public static void main(String[] args)
  {
    try
    {
      LookAndFeel.setLookAndFeel();
    }
    catch (Exception ex) {}
    // Runs with no owner dialog, with an empty table, and exits once the modal dialog closes.
    SelectStreamsDialog dialog = new SelectStreamsDialog(null);
    dialog.setLocation(300, 200);
    dialog.setVisible(true);
    System.exit(0);
  }
}
