/*
 * Map layer-selection entry for the geometry glyph, labeled with a localized layer name and the
 * glyph's name as tooltip, whose options open a modeless water quality drawing properties editor.
 */
package hec.rss.wq.client.geometry;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.rss.wq.client.WaterQualityDrawingPropertiesEditor;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;

import javax.swing.JFrame;

public class GeometryMapGlyphSelection extends ManagerGlyphSelection {

	WaterQualityDrawingPropertiesEditor _drawPropDlg;

	public GeometryMapGlyphSelection(JLayerSelectionParent layerSelectionParent, JFrame parentFrame, MapPanel mapPanel, MapGlyph glyph) {
		super(layerSelectionParent, parentFrame, mapPanel, glyph, null);

		_layerName.setText(WqI18n.create("WqModule.Layer.Name.Geometry").getText());
		_layerName.setToolTipText(glyph.getName());
	}

	public boolean hasOptionDialog() {
		return true;
	}

	public void showOptionDialog() {
		// An editor this entry already has on screen is hidden first, then a new one is built and
		// shown, so the earlier one does not stay open beside it.
		closeOptionDialog();

		_drawPropDlg = new WaterQualityDrawingPropertiesEditor(_parentFrame, Dialog.ModalityType.MODELESS, this);
		_drawPropDlg.pack();
		_drawPropDlg.setLocationRelativeTo(_parentFrame);
		_drawPropDlg.setVisible(true);
	}

	public void closeOptionDialog() {
		if ( _drawPropDlg != null && _drawPropDlg.isVisible() ) {
			_drawPropDlg.setVisible(false);
		}
	}
}
