/*
 * Runs a GeometryUpdater's four update steps off the event thread and reports the outcome.
 * doInBackground calls runUpdates, which steps through outlets, control devices, storage
 * elevations and boundary names. It posts 20, 40, 60 and 80 percent to the updater's progress
 * monitor, or to its log when there is none. done, on the event thread, shows success or failure
 * and, on success, saves the updated geometry through the container.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.model.ManagerProxyListContainer;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.util.WqI18n;

import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

class GeometryUpdateWorker extends SwingWorker {
	private GeometryUpdater updater;
	private ManagerProxyListContainer container;

	GeometryUpdateWorker(GeometryUpdater mgr, ManagerProxyListContainer container) {
		super();
		updater = mgr;
		this.container = container;
	}

	/**
	 * Returns true or throws; a thrown exception reaches done as an ExecutionException and takes
	 * the failure path.
	 */
	protected Boolean runUpdates() throws Exception {
		reportProgress(WqI18n.create("Geo.Editor.UpdateGeometry.Outlet.Msg").getText(),20);
		updater.updateOutlets();
		reportProgress(WqI18n.create("Geo.Editor.UpdateGeometry.WQCD.Msg").getText(),40);
		updater.updateControlDevices();
		reportProgress(WqI18n.create("Geo.Editor.UpdateGeometry.Pool.Msg").getText(),60);
		updater.updateStorageElevations();
		reportProgress(WqI18n.create("Geo.Editor.UpdateGeometry.Bounds.Msg").getText(),80);
		updater.updateBoundaryNames();
		return true;
	}

	/**
	 * Without a monitor, which happens when the updater had no parent component, progress goes to
	 * the info log as "message - N%".
	 */
	public void reportProgress(String currentStatusMessage, int percentDone) {
		if (updater.progressMonitor != null) {
			updater.progressMonitor.setNote(currentStatusMessage);
			updater.progressMonitor.setProgress(percentDone);
		} else {
			updater.logger.atInfo().log( currentStatusMessage + " - " +  percentDone + "%");
		}			 
	}

	@Override
	protected void done() {
		boolean didSucceed = false;
		try {
			// get throws if runUpdates threw, which leaves didSucceed false.
			didSucceed = (Boolean) get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		} 
		if (didSucceed) {
			reportProgress(WqI18n.create("Geo.Editor.UpdateGeometry.Status.Success.Msg").getText(),100);
			JOptionPane.showMessageDialog(updater.parentComponent, WqI18n.create("Geo.Editor.UpdateGeometry.Status.Success.Msg").getText(), WqI18n.create("Geo.Editor.UpdateGeometry.Update.Status.Msg").getText(), JOptionPane.INFORMATION_MESSAGE);
			// Saving only follows a successful update; a failed save is logged and warned about
			// after the success dialog has already been shown.
			if (!container.saveManager("rss", updater.geometry)) {
				updater.logger.atInfo().log("Failed to save Geometry " + ((JsonManager)updater.geometry).getName() + " after updating");
				String message = WqI18n.create("Geo.Editor.UpdateGeometry.GeomSaveFail.Msg").format(((JsonManager)updater.geometry).getName());
				String title = WqI18n.create("Geo.Editor.UpdateGeometry.GeomSaveFail.Title").getText();
				JOptionPane.showMessageDialog(updater.parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
				return;
			}	
		}else {
			reportProgress(WqI18n.create("Geo.Editor.UpdateGeometry.Status.Fail.Msg").getText(),100);
			JOptionPane.showMessageDialog(updater.parentComponent, WqI18n.create("Geo.Editor.UpdateGeometry.Status.Fail.Msg").getText(), WqI18n.create("Geo.Editor.UpdateGeometry.Update.Status.Msg").getText(), JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	protected Object doInBackground() throws Exception {
		return runUpdates();
	}
}
