/*
 * Forwards action events to the panel's editSeasonAction; buildControls registers it on the Edit
 * Seasons button.
 */
package hec.rss.plugins.montecarlo.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiscreteSeasonalPanel$2 implements ActionListener {
	
	private DiscreteSeasonalPanel panel;
	
	DiscreteSeasonalPanel$2(DiscreteSeasonalPanel panel) {
		this.panel = panel;
	}
	
	public void actionPerformed(ActionEvent arg0) {
		panel.editSeasonAction();
	}
}
