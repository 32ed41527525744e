/*
 * Focus listener that runs the panel's stream-slope validation whenever the field it is attached
 * to loses focus.
 */
package hec.rss.wq.client.dispersionCoeff.client;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ReservoirPanel$6
	extends FocusAdapter
{
	private ReservoirPanel panel;

	ReservoirPanel$6(ReservoirPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		panel.validateStreamSlope();
	}
}
