/*
 * Forwards keystrokes typed in the junction panel's station field to that panel, which then marks
 * its form as modified.
 */
package hec.rss.server;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Delegates key events to the JnctInfo panel
class JnctInfo$SymKey extends KeyAdapter
{
	private JnctInfo info;

	JnctInfo$SymKey(JnctInfo adaptee)
	{
		info = adaptee;
	}

	@Override
	public void keyTyped(KeyEvent event)
	{
		Object object = event.getSource();
		if (object == info._stationTxt)
			info.StationTxt_keyTyped(event);
	}
}
