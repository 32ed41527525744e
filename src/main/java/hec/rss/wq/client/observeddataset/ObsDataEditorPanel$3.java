/*
 * Forwards clicks on the plot-selected-source radio button to the panel, which redraws the plot
 * using only the current source.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ObsDataEditorPanel$3 implements ActionListener {
	private ObsDataEditorPanel panel;

	ObsDataEditorPanel$3(ObsDataEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		panel.jRadioButton1ActionPerformed(evt);
	}
}
