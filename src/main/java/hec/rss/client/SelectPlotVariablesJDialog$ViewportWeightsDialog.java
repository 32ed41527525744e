/*
 * Edits percentage weights for the plot region nodes that are direct children of a tree root.
 * fillForm lists each ViewportNode child in a two-column table and shows its weight as a
 * percentage of the children's total. saveForm reads the edited values back, rescales them to
 * integers that sum to 100 and writes them into the nodes. The button listener calls saveForm for
 * ids 8 and 2. fillForm must run first, because column 0 holds the node objects themselves and
 * saveForm casts them back to write the weights.
 */
package hec.rss.client;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.util.IntVector;
import rma.util.RMAIO;

class SelectPlotVariablesJDialog$ViewportWeightsDialog
  extends RmaJDialog
{
  SelectPlotVariablesJDialog$ViewportWeightsDialog(final SelectPlotVariablesJDialog parentDialog, Dialog owner, boolean modal)
  {
    super(owner, modal);
    this.parentDialog = parentDialog;
    
    getContentPane().setLayout(new GridBagLayout());
    setTitle("Set Plot Region Weights");
    
    String[] colNames = { "Plot Region", "Weight(%)" };
    _weightsTable = new SelectPlotVariablesJDialog$ViewportWeightsDialog$1(this, this, colNames, parentDialog);
    // Column 0 only names the region; only the weight column is editable.
    _weightsTable.setColumnEnabled(false, 0);
    // The editor limits typed weights to the 0 to 100 range.
    RmaJDecimalField dd = _weightsTable.setDoubleCellEditor(1);
    dd.setMinValue(0.0D);
    dd.setMaxValue(100.0D);
    

    _weightsTable.setColumnWidths(new int[] { 150, 50 });
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0D;
    gbc.weighty = 2.0D;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    getContentPane().add(_weightsTable.getScrollPane(), gbc);
    
    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    getContentPane().add(_cmdPanel, gbc);
    
    _cmdPanel.addCmdPanelListener(new SelectPlotVariablesJDialog$ViewportWeightsDialog$2(this, parentDialog));
    pack();
    setLocation();
  }
  
  private RmaJTable _weightsTable;
  private ButtonCmdPanel _cmdPanel;
  final SelectPlotVariablesJDialog parentDialog;
  private DefaultMutableTreeNode _root;
  
  /**
   * Replaces all rows with the root's plot region children and converts their stored weights into
   * percentages of their sum.
   */
  public void fillForm(DefaultMutableTreeNode root)
  {
    _root = root;
    _weightsTable.deleteCells();
    if (root == null) {
      return;
    }
    for (int i = 0; i < root.getChildCount(); i++)
    {
      TreeNode node = root.getChildAt(i);
      if ((node instanceof SelectPlotVariablesJDialog$ViewportNode))
      {
        SelectPlotVariablesJDialog$ViewportNode viewportNode = (SelectPlotVariablesJDialog$ViewportNode)node;
        Vector row = new Vector(1);
        row.add(node);
        // A zero or negative weight leaves the cell empty, and the totalling below then counts it
        // as 0.
        if (viewportNode.getWeight() > 0) {
          row.add(new Integer(viewportNode.getWeight()));
        }
        _weightsTable.appendRow(row);
      }
    }
    int cnt = _weightsTable.getRowCount();
    
    double total = 0.0D;
    IntVector origWeights = new IntVector(cnt);
    for (int i = 0; i < cnt; i++)
    {
      Object obj = _weightsTable.getCell(i, 1);
      String s = obj != null ? obj.toString() : "";
      total += RMAIO.parseInt(s, 0);
    }
    origWeights.size();
    for (int i = 0; i < cnt; i++)
    {
      Object obj = _weightsTable.getCell(i, 1);
      String s = obj != null ? obj.toString() : "";
      int origWeight = RMAIO.parseInt(s, 0);
      double weight = 0.0D;
      // When every weight is empty or zero, each row shows 0 instead of dividing by zero;
      // otherwise weights 1 and 3 give a total of 4 and show 25 and 75.
      if (total != 0.0D) {
        weight = origWeight / total * 100.0D;
      }
      _weightsTable.setCell(weight, i, 1);
    }
    // Loading the table is not a user edit, so the dialog starts unmodified.
    setModified(false);
  }
  
  /**
   * Returns false and leaves every node unchanged if any weight cell is empty; otherwise
   * normalizes the weights to sum to 100 and stores them in the row nodes.
   */
  public boolean saveForm()
  {
    // Commits any cell still being edited so its typed value is read below.
    _weightsTable.commitEdit(true);
    _weightsTable.commitEdit(true);
    
    int cnt = _weightsTable.getRowCount();
    IntVector origWeights = new IntVector(cnt);
    for (int i = 0; i < cnt; i++)
    {
      SelectPlotVariablesJDialog$ViewportNode node = (SelectPlotVariablesJDialog$ViewportNode)_weightsTable.getCell(i, 0);
      
      Object obj = _weightsTable.getCell(i, 1);
      if ((obj == null) || (obj.toString().length() == 0))
      {
        JOptionPane.showMessageDialog(this, "Please enter a weight for the Plot Region " + node);
        
        return false;
      }
      // Editor values arrive as Double and are truncated toward zero; other values are parsed from
      // their text.
      if ((obj instanceof Double)) {
        origWeights.add(((Double)obj).intValue());
      } else {
        origWeights.add(RMAIO.parseInt(obj.toString()));
      }
    }
    double total = (int)origWeights.elementTotal();
    
    // scale the weights so that they add up to 100
    double ratio = 100.0D / total;
    if (ratio != 1.0D) {
      for (int i = 0; i < origWeights.size(); i++)
      {
        int val = origWeights.get(i);
        // Truncation can leave the sum short of 100, which the next step corrects.
        val = (int)(val * ratio);
        origWeights.setElementAt(val, i);
      }
    }
    total = (int)origWeights.elementTotal();
    // For example, 30, 30, 30 scale by 100/90 to 33 each, summing 99, so the last region becomes
    // 34.
    if (total != 100.0D)
    {
      // the rounding remainder goes to the last region
      int diff = 100 - (int)total;
      int lastpos = origWeights.size() - 1;
      origWeights.setElementAt(origWeights.get(lastpos) + diff, lastpos);
    }
    // origWeights was filled in row order, so index i matches row i's node.
    for (int i = 0; i < cnt; i++)
    {
      SelectPlotVariablesJDialog$ViewportNode node = (SelectPlotVariablesJDialog$ViewportNode)_weightsTable.getCell(i, 0);
      
      node.setWeight(origWeights.get(i));
    }
    return true;
  }
}
