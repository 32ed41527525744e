package hec.rss.wq.client.observeddataset;

/*
 * Reloads the summary panel with its current station set.
 */
class RefreshRunnable implements Runnable {

    private ObsStationSetSummaryPanel panel;

    RefreshRunnable(ObsStationSetSummaryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // The panel's current set is passed back in, so the table is rebuilt but the mappings
        // panel is not refilled.
        panel.setObsStationSet(panel._obsStationSet);
    }
}
