/*
 * Key listener that, on each key release, recomputes the panel's stream slope and then its
 * entrainment, in that order.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ReservoirPanel$3
	extends KeyAdapter
{
	private ReservoirPanel panel;

	ReservoirPanel$3(ReservoirPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void keyReleased(KeyEvent keyEvt)
	{
		panel.updateStreamSlope();
		panel.updateEntrainment();
	}
}
