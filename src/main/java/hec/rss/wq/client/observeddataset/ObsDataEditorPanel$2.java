/*
 * Forwards the data source combo box's action events to the panel, which switches the editor card
 * and redraws the plot.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ObsDataEditorPanel$2 implements ActionListener {
	private ObsDataEditorPanel panel;

	ObsDataEditorPanel$2(ObsDataEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		panel.jComboBox1ActionPerformed(evt);
	}
}
