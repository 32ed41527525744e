/*
 * Redraws the panel's plot when a watched data source reports a change to its time series. Events
 * with any other property name are ignored.
 */
package hec.rss.wq.client.observeddataset;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;
import java.util.logging.Logger;

class ObsDataEditorPanel$TimeSeriesPropertyListener implements PropertyChangeListener {
	private ObsDataEditorPanel panel;

	ObsDataEditorPanel$TimeSeriesPropertyListener(ObsDataEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("TimeSeriesProperty")){
			Logger.getLogger(ObsDataEditorPanel$TimeSeriesPropertyListener.class.getName()).log(Level.INFO, "PropetyChange: " + evt.getPropertyName());
			// Plots the panel's current selection, not the event's source; the panel keeps this
			// listener attached only to the selected source.
			panel.plotSelectedDataSource(panel._selectedDataSource);
		}
	}
}
