/*
 * Passes a ReservoirJFrame's window-closing event to that frame's closing handler, and ignores
 * events whose source is any other window.
 */
package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ReservoirJFrame$SymWindow extends WindowAdapter
{
	private ReservoirJFrame reservoirFrame;

	ReservoirJFrame$SymWindow(ReservoirJFrame frame)
	{
		reservoirFrame = frame;
	}
	
    public void windowClosing(WindowEvent event) {
    	Object object = event.getSource();
		if (object == reservoirFrame) {				
			reservoirFrame.ReservoirJFrame_WindowClosing(event);			
		}
	}	
}
