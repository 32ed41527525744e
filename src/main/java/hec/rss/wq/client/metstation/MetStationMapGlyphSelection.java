/*
 * Layer-list entry for the met station map layer. It shows a localized layer name, uses the
 * glyph's name as tooltip, and shows the diamond legend icon in the extra panel. It reports an
 * option dialog and a legend. The option dialog is a modeless drawing-properties editor;
 * showOptionDialog hides any earlier one before creating a new one.
 */
package hec.rss.wq.client.metstation;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.rss.wq.client.WaterQualityDrawingPropertiesEditor;
import hec.rss.wq.util.WqI18n;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class MetStationMapGlyphSelection extends ManagerGlyphSelection {

	// Shape drawn by the legend icon
	static final MetStationMapGlyphSelection$Diamond diamondShape = new MetStationMapGlyphSelection$Diamond(16, 16);
	/**
	 * Last editor created by showOptionDialog; null until the dialog is first shown.
	 */
	WaterQualityDrawingPropertiesEditor _drawPropDlg;

	public MetStationMapGlyphSelection(JLayerSelectionParent payload, JFrame parent, MapPanel mapPanel,
			MapGlyph glyphParent) {
		super(payload, parent, mapPanel, glyphParent, null);
		_layerName.setText(WqI18n.create("WqModule.Layer.Name.MetDataset").getText());
		_layerName.setToolTipText(glyphParent.getName());

		JLabel iconLabel = new JLabel();
		Icon icon = new MetStationMapGlyphSelection$MetIcon();
		iconLabel.setIcon(icon);
		_extraPanel.setLayout(new BorderLayout());
		_extraPanel.add(iconLabel, BorderLayout.CENTER);
	}

	public boolean hasOptionDialog() {
		return true;
	}

	/**
	 * Because the editor is modeless, this returns at once. Each call builds a fresh editor
	 * centred on the parent frame.
	 */
	public void showOptionDialog() {
		closeOptionDialog();
		_drawPropDlg = new WaterQualityDrawingPropertiesEditor(_parentFrame, Dialog.ModalityType.MODELESS, this);
		_drawPropDlg.pack();
		_drawPropDlg.setLocationRelativeTo(_parentFrame);
		_drawPropDlg.setVisible(true);
	}

	/**
	 * Only hides the editor; the field keeps its reference.
	 */
	public void closeOptionDialog() {
		if (_drawPropDlg != null && _drawPropDlg.isVisible()) {
			_drawPropDlg.setVisible(false);
		}
	}

	public boolean hasLegend() {
		return true;
	}

	@Override
	public boolean isMovableInList() {
		return super.isMovableInList();
	}

}
