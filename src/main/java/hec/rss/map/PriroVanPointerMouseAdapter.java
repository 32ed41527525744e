/*
 * Pointer mouse handler for the map that adds left-button drag panning and a right-click menu on
 * empty map for window properties, zoom to all and named saved views. A drag sets the _panning
 * flag. While it is set, object selection is skipped, and the next release repaints the map
 * instead of going to the base handler. Saved views live in _zoomSettings. The menu lists them in
 * list order, and choosing one moves it to the front of the list.
 */
package hec.rss.map;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.MapCanvas;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.PointerMouseAdapter;
import hec.map.WorldPt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import rma.swing.RmaJObjectMenuItem;

public class PriroVanPointerMouseAdapter extends PointerMouseAdapter implements ActionListener {

	/**
	 * Set by a left-button drag and cleared on every release, whatever the button.
	 */
	private boolean _panning;
	/**
	 * Pointer positions in canvas pixels. These objects are reused across drag events, and
	 * _oldPoint always holds the position the last pan step was measured from.
	 */
	private LocalPt _oldPoint = new LocalPt(), _newPoint = new LocalPt();
	private WorldPt _newWorldPoint = new WorldPt(), _oldWorldPoint = new WorldPt(), _newOrigin = new WorldPt();

	/**
	 * Package-visible so a queued ZoomSettings task can move an entry to index 0. The most
	 * recently applied view therefore appears first in the menu.
	 */
	List<PriroVanPointerMouseAdapter$ZoomSettings> _zoomSettings = new ArrayList<PriroVanPointerMouseAdapter$ZoomSettings>();

	public PriroVanPointerMouseAdapter(MapPanel mapPanel, MapCanvas mapCanvas) {
		super(mapPanel, mapCanvas);
	}

	/**
	 * Handle a right click on empty map.
	 * @param me
	 */
	protected void handleEmptyRightClick(MouseEvent me) {
		// A new menu is built on each right click, so the Zoom to submenu always reflects the
		// current list.
		JPopupMenu menu = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("Map Window Properties...");
		menuItem.setActionCommand("windowProperties");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		menuItem = new JMenuItem("Zoom to All");
		menuItem.setActionCommand("zoomToAll");
		menuItem.addActionListener(this);
		menu.add(menuItem);

		// traverse any zoom settings
		JMenu zoomMenu = new JMenu("Zoom to");
		menu.add(zoomMenu);
		for (int n = 0; n < _zoomSettings.size(); n++) {
			PriroVanPointerMouseAdapter$ZoomSettings settings = _zoomSettings.get(n);
			// Each item carries its settings object, which actionPerformed reads back through
			// getObject.
			RmaJObjectMenuItem zoomMenuItem = new RmaJObjectMenuItem(settings.label, settings);
			zoomMenuItem.setActionCommand("zoomToSetting");
			zoomMenuItem.addActionListener(this);
			zoomMenu.add(zoomMenuItem);
		}
		// The separator is added only when views exist, so with an empty list the submenu shows
		// only Save Zoom Settings.
		if (_zoomSettings.size() > 0)
			zoomMenu.addSeparator();

		menuItem = new JMenuItem("Save Zoom Settings");
		menuItem.setActionCommand("saveZoomSettings");
		menuItem.addActionListener(this);
		zoomMenu.add(menuItem);

		menu.addSeparator();

		menu.show(this._mapCanvas, me.getX(), me.getY());
	}

	public void actionPerformed(ActionEvent ae) {
		Object object = ae.getSource();
		if (object instanceof JMenuItem) {
			JMenuItem menuItem = (JMenuItem) object;
			if ("windowProperties".equals(menuItem.getActionCommand())) {
				ClientApp.frame().menuItemGeoDialog_Action(null);
			}
			else if ("zoomToAll".equalsIgnoreCase(menuItem.getActionCommand())) {
				_mapPanel.showAll();
			}
			else if ("saveZoomSettings".equalsIgnoreCase(menuItem.getActionCommand())) {
				saveZoomSettings();
			}
			else if ("zoomToSetting".equalsIgnoreCase(menuItem.getActionCommand())) {
				// Only the items built for saved views use the zoomToSetting command, and those
				// are RmaJObjectMenuItem, so this cast holds.
				RmaJObjectMenuItem zoomMenuItem = (RmaJObjectMenuItem) menuItem;
				PriroVanPointerMouseAdapter$ZoomSettings settings = (PriroVanPointerMouseAdapter$ZoomSettings) zoomMenuItem.getObject();
				settings.applyView();
			}
		}
	}

	/**
	 * Ask for a view name and store the current zoom and origin under it.
	 */
	private void saveZoomSettings() {
		// A cancelled dialog returns null and an empty name is rejected. In both cases nothing is
		// saved.
		String str = JOptionPane.showInputDialog(_mapPanel, "Enter Name for View:");
		if (str == null || str.isEmpty())
			return;
		MapScale mapScale = _mapPanel.scale();
		WorldPt origin = mapScale.getOrigin();
		double zoom = mapScale.getZoom();
		PriroVanPointerMouseAdapter$ZoomSettings settings = new PriroVanPointerMouseAdapter$ZoomSettings(this, str, zoom, origin);
		// Duplicate names are not checked. Each save appends a new entry at the end of the list.
		_zoomSettings.add(settings);
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);
		if (SwingUtilities.isLeftMouseButton(e)) {
			if ((_mapCanvas != null) && (_mapPanel != null)) {
				_mapCanvas.setCursor(this.getCursor());
				// The press position becomes the starting point for the first pan step of a drag.
				_oldPoint.x = e.getX();
				_oldPoint.y = e.getY();
			}
		}
	}

	public void mouseReleased(MouseEvent e) {
		// After a pan, the release resets the scrollbars and repaints instead of passing to the
		// base handler, so the drag does not end in a click selection.
		if ((_mapCanvas != null) && (_mapPanel != null) && _panning) {
			_mapCanvas.setCursor(this.getCursor());
			_mapPanel.resetScrollbars();
			_mapPanel.paintMap();
			_panning = false;
		}
		else {
			_panning = false;
			super.mouseReleased(e);
		}
	}

	protected void objectSelect(List objects, LocalPt point, int clickCount) {
		// Selection requests that arrive during a pan are dropped.
		if (_panning)
			return;
		super.objectSelect(objects, point, clickCount);
	}

	public void mouseDragged(MouseEvent e) {
		super.mouseDragged(e);
		// A left-button drag counts as panning until the next release clears the flag.
		if (SwingUtilities.isLeftMouseButton(e))
			_panning = true;
		// A pointer outside the canvas is ignored, and _oldPoint keeps its value. The next move
		// back inside then pans by the whole offset from that point.
		if ((_mapCanvas != null) && (_mapPanel != null) && _panning) {
			_newPoint.x = e.getX();
			_newPoint.y = e.getY();
			if (!_mapCanvas.contains(_newPoint.x, _newPoint.y))
				return;
			MapScale scale = _mapPanel.scale();
			WorldPt origin = scale.getOrigin();
			scale.lp2wp(_newPoint, _newWorldPoint);
			scale.lp2wp(_oldPoint, _oldWorldPoint);
			// The origin shifts opposite to the pointer's world movement, so the map follows the
			// pointer. Example: origin e=100 with a pointer move of +5 in world easting gives a
			// new origin e=95.
			_newOrigin.e = origin.e - (_newWorldPoint.e - _oldWorldPoint.e);
			_newOrigin.n = origin.n - (_newWorldPoint.n - _oldWorldPoint.n);
			_mapPanel.setOrigin(_newOrigin, false);
			// The current position becomes the reference, so each drag event pans only by its own
			// step.
			_oldPoint.x = _newPoint.x;
			_oldPoint.y = _newPoint.y;
		}
	}

}
