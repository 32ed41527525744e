/*
 * Forwards keystrokes typed in the local-flow table to JnctLocalFlow, which marks its edit session
 * as modified. Keys from any other source are ignored.
 */
package hec.rss.server;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

// Delegates key events to the JnctLocalFlow panel
class JnctLocalFlow$SymKey extends KeyAdapter
{
	private JnctLocalFlow flow;
	JnctLocalFlow$SymKey(JnctLocalFlow adapter)
	{
		this.flow = adapter;
	}
	
	@Override
	public void keyTyped(KeyEvent event)
	{
		Object object = event.getSource();
		if (object == flow.localFlowTable)
			flow.localFlowTable_keyTyped(event);
	}
}
