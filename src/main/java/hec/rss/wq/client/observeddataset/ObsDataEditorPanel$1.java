/*
 * Forwards the data source combo box's item events to the panel, which attaches or detaches its
 * property listener.
 */
package hec.rss.wq.client.observeddataset;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ObsDataEditorPanel$1 implements ItemListener {
	private ObsDataEditorPanel panel;

	ObsDataEditorPanel$1(ObsDataEditorPanel panel) {
		this.panel = panel;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		panel.jComboBox1ItemStateChanged(evt);
	}
}
