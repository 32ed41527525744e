/*
 * Supplies a reservoir's elevation–storage curve to the cold water pool dialog, finding the
 * reservoir by name in the given RssSystem. Row 0 of the result holds the curve's x values and row
 * 1 its y values.
 */
package hec.rss.client;

import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.results.ColdWaterPoolVolumeDialog.ReservoirElevationStorageProvider;

class RSimReservoirElevationStorageProvider implements ReservoirElevationStorageProvider {

	private RssSystem system;

	RSimReservoirElevationStorageProvider(RssSystem system) {
		this.system = system;
	}
	@Override
	public double[][] getElevationStorage(String reservoirName) {
		double[][] toReturn = new double[2][];
		ReservoirElement element = system.findReservoir(reservoirName);
		toReturn[0] = element.getStorageFunction().getElevationStorageValues().getXArray();
		toReturn[1] = element.getStorageFunction().getElevationStorageValues().getYArray();
		return toReturn;
	}

}
