/*
 * Menu listener for one constituent. When its check box item becomes selected, it reloads the
 * dialog's results panel with that constituent and the dialog's stored file, simulation, run and
 * location, then applies the current unit system. Events from an unselected item are ignored, and
 * read failures are posted as an error against the dialog.
 */
package hec.rss.wq.client.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JCheckBoxMenuItem;

import rma.services.ServiceLookup;
import rma.util.RMAIO;

class WaterQualityResultsContourDialog$DisplayConstituentAction implements ActionListener {

	private String constituentName;
	private WaterQualityResultsContourDialog dialog;
	
	public WaterQualityResultsContourDialog$DisplayConstituentAction(WaterQualityResultsContourDialog dialog, String constituentName) {
		this.dialog = dialog;
		this.constituentName = constituentName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JCheckBoxMenuItem, otherwise the cast throws
		// ClassCastException.
		JCheckBoxMenuItem source = (JCheckBoxMenuItem) e.getSource();
		if (!source.isSelected()) {
			return;
		}
		
		try {
			dialog._resultsPanel.setData(dialog._outputFile, dialog._simulationName, dialog._rssRun, dialog._location, constituentName);
			// The unit system is applied after setData so that it reaches the newly loaded data.
			ServiceLookup.getUnitsDisplayService().updateUnitSystem(dialog._resultsPanel);
		} catch (IOException ex) {
			RMAIO.postError(dialog, ex.getMessage());
		}
		
	}

}
