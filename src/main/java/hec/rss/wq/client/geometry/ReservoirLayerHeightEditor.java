/*
 * Dialog that hosts a ReservoirLayerHeightsEditorPanel for a water quality geometry; fillForm
 * fills the panel from a WqGeometry and saveForm saves it.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;

import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class ReservoirLayerHeightEditor extends  GeoSubEditor {
	
	private ReservoirLayerHeightsEditorPanel _reservoirHeightPanel ;
	private RmaJDialog _parent ;
	
	public ReservoirLayerHeightEditor(RmaJDialog parent) {
		super(parent) ;
		_parent = parent ;
		this.setTitle(this.getEditorTitle()) ;
	}

	@Override
	protected void addPanel() {
		_reservoirHeightPanel = new ReservoirLayerHeightsEditorPanel(this) ;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		this.getContentPane().add(_reservoirHeightPanel, gbc);
	}

	@Override
	protected boolean saveForm() {
		// The parent dialog is marked modified only when the panel reports a successful save; a
		// failed save leaves the parent unchanged.
		boolean res = _reservoirHeightPanel.savePanel() ;
		if(res) {
			_parent.setModified(true);
		}
		return res ;
	}

	@Override
	public void fillForm(WqGeometry geometry) {
		_reservoirHeightPanel.fillPanel(geometry); 
		// Reset after filling, so that loading the geometry does not count as an unsaved edit.
		this.setModified(false);
		
	}

	@Override
	protected String getEditorTitle() {
		return WqI18n.create("Geo.ResLayerHeightEditor.Title").getText();
	}
	

}
