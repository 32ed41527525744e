/*
 * Runnable that moves a saved view to the front of its owner's list, then sets the map scale's
 * zoom and origin from that view and repaints the map.
 */
package hec.rss.map;

class PriroVanPointerMouseAdapter$ZoomSettings$1 implements Runnable {
	private PriroVanPointerMouseAdapter$ZoomSettings settings;

	PriroVanPointerMouseAdapter$ZoomSettings$1(PriroVanPointerMouseAdapter$ZoomSettings settings) {
		this.settings = settings;
	}

	public void run() {
		settings.owner._zoomSettings.remove(settings);
		settings.owner._zoomSettings.add(0, settings);
		settings.owner._mapPanel.scale().setZoom(settings.zoom);
		settings.owner._mapPanel.scale().setOrigin(settings.origin);
		settings.owner._mapPanel.paintMap();
	}
}
