/*
 * Forwards clicks on the plot-all radio button to the panel, which redraws the plot with every
 * listed source's series added.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ObsDataEditorPanel$4 implements ActionListener {
	private ObsDataEditorPanel panel;

	ObsDataEditorPanel$4(ObsDataEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		panel.mPlotAllDataSourcesRadioButtonActionPerformed(evt);
	}
}
