/*
 * The legend and options row for the observed-station map layer. It sets the layer label from a
 * localized string, with the glyph name as tooltip, and shows a StationIcon in the extra panel. On
 * request it opens a modeless drawing-properties editor bound to this selection.
 */
package hec.rss.wq.client.observeddataset;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.rss.wq.client.WaterQualityDrawingPropertiesEditor;
import hec.rss.wq.util.WqI18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class ObsStationMapGlyphSelection extends ManagerGlyphSelection {
  /**
   * The fallback color that StationIcon uses when no drawing properties exist for the current
   * scale.
   */
  Color observerdColor = new Color(37, 143, 203);
  /**
   * Built once and shared by every StationIcon, sized to match the 16 by 16 icon.
   */
  static final ObsStationMapGlyphSelection$Diamond diamond = new ObsStationMapGlyphSelection$Diamond(16,16);
  WaterQualityDrawingPropertiesEditor _drawPropDlg;

  public ObsStationMapGlyphSelection(JLayerSelectionParent parent, JFrame parentFrame, MapPanel mapPanel, MapGlyph glyph) {
    super(parent, parentFrame, mapPanel, glyph, null);
    _layerName.setText(WqI18n.create("WqModule.Layer.Name.ObsDataset").getText());
    _layerName.setToolTipText(glyph.getName());
    JLabel lbl = new JLabel();
    lbl.setIcon(new ObsStationMapGlyphSelection$StationIcon(this));
    // A fully transparent background color.
    lbl.setBackground(new Color(0, 0, 0, 0));
    _extraPanel.setLayout(new BorderLayout());
    _extraPanel.add(lbl, BorderLayout.CENTER);
  }


  public boolean hasLegend() {
    return true;
  }

  public boolean hasOptionDialog() {
    return true;
  }

  public void showOptionDialog() {
    // Hides any visible earlier dialog before a new one replaces the reference.
    closeOptionDialog();
    // Modeless, so the map stays usable while the editor is open.
    _drawPropDlg = new WaterQualityDrawingPropertiesEditor(_parentFrame, Dialog.ModalityType.MODELESS, this);
    _drawPropDlg.pack();
    _drawPropDlg.setLocationRelativeTo(_parentFrame);
    _drawPropDlg.setVisible(true);
  }

  public void closeOptionDialog() {
    if (_drawPropDlg != null && _drawPropDlg.isVisible()) {
      _drawPropDlg.setVisible(false);
    }
  }
}
