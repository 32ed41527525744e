package hec.rss.wq.client.crossSection;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;

import javax.swing.JFrame;

/**
 * Layer list entry of the cross sections of a water quality geometry.
 */
public class CrossSectionManagerGlyphSelection extends ManagerGlyphSelection {

  public CrossSectionManagerGlyphSelection(JLayerSelectionParent parent, JFrame frame, MapPanel mapPanel, MapGlyph mapGlyph_) {
    super(parent, frame, mapPanel, mapGlyph_, null);
    _layerName.setText("Cross Sections");
  }
}
