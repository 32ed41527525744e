/*
 * Click listener that makes its OSIScriptButton run the script named by the button's own
 * identifier, ignoring whether the run succeeds.
 */
package hec.rss.plugins.opsupport.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunScriptListener implements ActionListener
{

	private OSIScriptButton jButton;

	RunScriptListener(OSIScriptButton button)
	{
		jButton = button;
	}

	public void actionPerformed(ActionEvent e)
	{
		jButton.runScript(jButton.getScriptIdentifier());
	}
}
