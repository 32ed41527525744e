/*
 * Plot panel whose popup view is titled with the owning card panel's reservoir and element names.
 */
package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;

class MyG2dPanel extends G2dPanel
{
  final JStorageCardPanel owner;
  MyG2dPanel(JStorageCardPanel parent)
  {
    owner = parent;
  }

  public void showPopupPlot()
  {
    G2dDialog dialog = createPopupPlot();
    String title = "Storage Capacity: ";
    // The element name is only added when both a reservoir and a node are set.
    if ( (owner._currentReservoir != null) && (owner._currentNode != null))
    {
      title += owner._currentReservoir.getName() + "-" +
        owner._currentNode.getElement().getName();
    }
    dialog.setTitle(title);
    dialog.setVisible(true);
  }

}
