/*
 * Map layer list entry for reach cells: the superclass does the work and this only sets the shown
 * layer name.
 */
package hec.rss.wq.client.geometry;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;

import javax.swing.JFrame;

public class ReachCellsGlyphSelection extends ManagerGlyphSelection {

  public ReachCellsGlyphSelection(JLayerSelectionParent parent, JFrame frame, MapPanel mapPanel, MapGlyph mapGlyph_) {
    super(parent, frame, mapPanel, mapGlyph_, null);
    _layerName.setText("Reach Cells");
  }

}
