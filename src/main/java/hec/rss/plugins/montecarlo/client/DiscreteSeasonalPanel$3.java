/*
 * Forwards action events to the panel's _dateComboBoxAction; buildControls registers it on the
 * date combo box.
 */
package hec.rss.plugins.montecarlo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiscreteSeasonalPanel$3 implements ActionListener {
	
	private DiscreteSeasonalPanel panel;
	
	DiscreteSeasonalPanel$3(DiscreteSeasonalPanel panel) {
		this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent arg0) {
		panel._dateComboBoxAction();
	}
}
