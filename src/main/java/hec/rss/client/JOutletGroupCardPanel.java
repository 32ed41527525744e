/*
 * Builds one titled table panel the first time it is needed and refills it each time a tree node
 * is shown. fillPanel calls the parent's fillPanel, creates the controls if needed, and returns
 * early on a null node or element. It then sets the popup plot labels, loads the element's
 * composite release rating, and disables the table again. The rows are never written back to the
 * model.
 */
package hec.rss.client;

import hec.data.Parameter;
import hec.model.PairedValuesExt;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.OutletGroupElement;
import hec.rss.model.ReservoirElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;

/**
 * Read-only card showing the composite release capacity of an outlet group or a diverted outlet.
 */
public class JOutletGroupCardPanel
    extends PhysicalTreeCardPanel 
{

  public JOutletGroupCardPanel()
  {
  }

  /**
   * Four columns: elevation, then controlled, uncontrolled and total flow. The parameter IDs line
   * up with the headers by index.
   */
  PairedValuesExtPanel _compositeReleasePanel = new PairedValuesExtPanel(
      new String[] {"Elevation (%S)", "Controlled (%S)", "Uncontrolled (%S)", "Total (%S)"},
      new String[] {"Elevation (%S)", "Flow (%S)", "Flow (%S)", "Flow (%S)"},
      new int[] {Parameter.PARAMID_ELEV, Parameter.PARAMID_FLOW,
      Parameter.PARAMID_FLOW, Parameter.PARAMID_FLOW},
      true);

  public void createControls()
  {
	  // The guard makes repeat calls harmless, so fillPanel can call this on every fill without
	  // adding the table twice.
	  if(areControlsCreated()) return;
	  
    setLayout(new GridBagLayout());

    _compositeReleasePanel.setBorder(BorderFactory.createTitledBorder(
    		"Composite Release Capacity"));
    add(_compositeReleasePanel,
        new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                  GridBagConstraints.NORTHWEST,
                                  GridBagConstraints.BOTH,
                                  INSETS5500, 0, 0));
    // Disabled as soon as it is built, so nothing can be typed before the first fill.
    _compositeReleasePanel.setEnabled(false); 
    _controlsCreated = true;
    setModified(false);
  }
  
  public boolean areControlsCreated()
  {
    return _controlsCreated;
  }
  
  public void fillPanel(ReservoirElement reservoir, RSimTreeNode treeNode)
  {
	  super.fillPanel(reservoir, treeNode);
	  
    
	  if(!_controlsCreated) createControls();
    if(treeNode == null) return;
    Element modelElement = treeNode.getElement();
    if(modelElement == null) return;
    // The three legends match the three flow columns, in order.
    String legends[] = new String[3];
    legends[0] = "Controlled Release Capacity";
    legends[1] = "Uncontrolled Release Capacity";
    legends[2] = "Total Release Capacity";
    _compositeReleasePanel.setPopupPlotLegendNames(legends);
    // reservoir must be non-null here. The names are joined with a dash: reservoir "Lake" and
    // element "Gates" give "Release Capacity: Lake-Gates".
    _compositeReleasePanel.setPopupPlotTitle("Release Capacity: " + reservoir.getName()
                                            + "-" + modelElement.getName());
    // Other element types still get the new legends and title, but the table keeps the rows from
    // the previous fill.
    if (modelElement instanceof OutletGroupElement) {
      OutletGroupElement outletGroup = (OutletGroupElement) modelElement;
      PairedValuesExt rating = outletGroup.getCompositeRelease();
      _compositeReleasePanel.fillForm(rating);
    }
    else if (modelElement instanceof DivertedOutletElement) {
      PairedValuesExt rating = ((DivertedOutletElement)modelElement).getCompositeRelease();
      _compositeReleasePanel.fillForm(rating);
    }
    // Disabled again after filling, so the table stays read-only.
    _compositeReleasePanel.setEnabled(false);
    RmaJTable table = _compositeReleasePanel.getTable();
    // Values are shown with one decimal place.
    table.setPrecision(1);
    RmaTableModel model = (RmaTableModel) table.getModel();
    // Loading the rating is not a user change, so the panel starts unmodified.
    setModified(false);
    
  }

  public void clearPanel()
  {

  }

  /**
   * Nothing here is editable, so saving always succeeds.
   */
  public boolean savePanel()
  {
	  if(!areControlsCreated()) return (true);
    return true;
  }

}
