package hec.rss.wq.client.metstation;

import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * This class performs the selection operations performed on the Jmap Paned GUI
 * and edits the extra info panel for the map glyph
 *
 *
 */
public class ObservedMetStationMapGlyphSelection extends ManagerGlyphSelection {
	/**
	 * Fill colour MetIcon reads from its owner at paint time. It has the same RGB as the default
	 * observed-station colour in StationSetDrawPropData, but the two are not linked.
	 */
	Color observerdColor = new Color(37, 143, 203);	
	/**
	 * One shape shared by every instance, sized to MetIcon's 16 by 16 pixels.
	 */
	final static Diamond diamond = new Diamond(16,16);
	JLabel _label = new JLabel();




	/**
	 * Constructor
	 *
	 * @param parent
	 * @param parentFrame
	 * @param mapPanel
	 * @param glyph
	 */
	public ObservedMetStationMapGlyphSelection(JLayerSelectionParent parent, JFrame parentFrame,
			MapPanel mapPanel, MapGlyph glyph) {
		super(parent, parentFrame, mapPanel, glyph, null);
		this._layerName.setText("Met Station Set");
		JLabel label = new JLabel();
		// The icon keeps this instance and reads its colour on every paint.
		label.setIcon(new MetIcon(this));
		this._extraPanel.setLayout(new BorderLayout());
		this._extraPanel.add(label, BorderLayout.CENTER);
	}

	/**
	 * Checks if there is a modeless pop-up dialog that should be opened anytime
	 * the users selects a glyph. Can be used to edit the glyph properties
	 * @return true if yes; false if no.
	 */
	@Override
	public boolean hasOptionDialog() {
		// No dialog is offered, so showOptionDialog and closeOptionDialog stay empty.
		return false;
	}

	/**
	 * Opens a modeless pop-up dialog applicable to the glyph. Can be used to
	 * edit the glyph properties or add functionality of the type of glyph.
	 */
	@Override
	public void showOptionDialog() {
		//do nothing
	}


	@Override
	public void closeOptionDialog() {
		//donothing
	}
}
