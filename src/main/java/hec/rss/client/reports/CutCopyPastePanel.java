/*
 * Panel that sends cut, copy and paste to whichever component in its window holds focus. Only a
 * text component or an RmaJTable is handled, and any other focus owner, or no focus owner, makes
 * the call do nothing.
 */
package hec.rss.client.reports;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJTable;

public class CutCopyPastePanel extends DefaultJPanel
{

	@SuppressWarnings("static-access")
	public void cut()
	{
		Window window = SwingUtilities.windowForComponent(this);
		Component focusedComponent = window.getFocusOwner();
		if(focusedComponent == null)
			return;
		// Text components are checked first, so a focused component of both kinds would be handled
		// as text.
		if(focusedComponent instanceof JTextComponent)
			((JTextComponent)focusedComponent).cut();
		else if(focusedComponent instanceof RmaJTable)
			((RmaJTable)focusedComponent).cut();
	}
	
	@SuppressWarnings("static-access")
	public void copy()
	{
		Window window = SwingUtilities.windowForComponent(this);
		Component focusedComponent = window.getFocusOwner();
		if(focusedComponent == null)
			return;
		if(focusedComponent instanceof JTextComponent)
			((JTextComponent)focusedComponent).copy();
		else if(focusedComponent instanceof RmaJTable)
			((RmaJTable)focusedComponent).copy();
	}
	
	@SuppressWarnings("static-access")
	public void paste()
	{
		Window window = SwingUtilities.windowForComponent(this);
		Component focusedComponent = window.getFocusOwner();
		if(focusedComponent == null)
			return;
		if(focusedComponent instanceof JTextComponent)
			((JTextComponent)focusedComponent).paste();
		else if(focusedComponent instanceof RmaJTable)
			((RmaJTable)focusedComponent).paste();
	}
}
