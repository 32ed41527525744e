/*
 * A table for the viewport weights dialog that asks its scroll pane for a fixed 200 wide by 100
 * high viewport. It keeps references to both the weights dialog and the owning dialog.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;

import rma.swing.RmaJTable;

class SelectPlotVariablesJDialog$ViewportWeightsDialog$1
  extends RmaJTable
{
  final SelectPlotVariablesJDialog dialog;
  final  SelectPlotVariablesJDialog$ViewportWeightsDialog  weightsDialog;
  SelectPlotVariablesJDialog$ViewportWeightsDialog$1( SelectPlotVariablesJDialog$ViewportWeightsDialog weightsDialog ,Component parent, Object[] columnNames, SelectPlotVariablesJDialog dialog)
  {
    super(parent,columnNames);
    this.weightsDialog=weightsDialog;
    this.dialog=dialog;
  }
  
  @Override
  public Dimension getPreferredScrollableViewportSize()
  {
    // Only the returned object is reused; its size is always replaced.
    Dimension size = super.getPreferredScrollableViewportSize();
    size.height = 100;
    size.width = 200;
    return size;
  }
}
