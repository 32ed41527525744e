/*
 * Key listener that recomputes the panel's entrainment on every key release in the field it is
 * attached to.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ReservoirPanel$4
	extends KeyAdapter
{
	private ReservoirPanel panel;

	ReservoirPanel$4(ReservoirPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void keyReleased(KeyEvent keyEvt)
	{
		panel.updateEntrainment();
	}
}
