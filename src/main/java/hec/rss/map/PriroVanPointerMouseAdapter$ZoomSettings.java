/*
 * Holds one named map view, made of a label, a zoom and an origin, tied to the adapter that owns
 * the view list. applyView queues a task that moves this view to the front of that list and
 * restores its zoom and origin.
 */
package hec.rss.map;

import hec.map.WorldPt;

import java.awt.EventQueue;

public class PriroVanPointerMouseAdapter$ZoomSettings {
	String label;
	double zoom;
	WorldPt origin;
	final PriroVanPointerMouseAdapter owner;

	public PriroVanPointerMouseAdapter$ZoomSettings(
			PriroVanPointerMouseAdapter adapter, String label, double zoom,
			WorldPt origin) {
		super();
		this.owner = adapter;
		this.label = label;
		this.zoom = zoom;
		this.origin = new WorldPt(origin);
	}

	public String toString() {
		return label;
	}

	public void applyView() {
		// apply the stored zoom and origin on the event dispatch thread
		EventQueue.invokeLater(new PriroVanPointerMouseAdapter$ZoomSettings$1(
				this));
	}
}
