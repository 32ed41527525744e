/*
 * Focus listener that runs the panel's entrainment validation whenever the field it is attached to
 * loses focus.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ReservoirPanel$5
	extends FocusAdapter
{
	private ReservoirPanel panel;

	ReservoirPanel$5(ReservoirPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		panel.validateEntrainment();
	}
}
