/*
 * A deferred refresh that savePanel queues on the event thread. When it runs, it rebuilds the
 * panel's summary table and plot from whichever station is selected at that moment.
 */
package hec.rss.wq.client.observeddataset;

class ObsStationEditorPanel$RefreshRunnable implements Runnable {
        private ObsStationEditorPanel panel;

        ObsStationEditorPanel$RefreshRunnable(ObsStationEditorPanel panel) {
            this.panel = panel;
        }

        @Override
        public void run() {
            panel.fillSummaryTable(panel._selectedStation);
            panel.plotTimeSeries(panel._selectedStation);
        }
    }
