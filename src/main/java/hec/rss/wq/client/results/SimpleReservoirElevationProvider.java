package hec.rss.wq.client.results;

/**
 * Elevation-storage of a reservoir without a network, for trying the dialog on a results file
 * alone: a prism whose storage equals its elevation above zero.
 */
class SimpleReservoirElevationProvider implements ColdWaterPoolVolumeDialog.ReservoirElevationStorageProvider {

    @Override
    public double[][] getElevationStorage(String reservoirName) {
        return new double[][] {{0., 10000.}, {0., 10000.}};
    }
}
