package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanelListener;

/**
 * Listens for a button press and performs the appropriate action.
 */
class WildcardFileSelectorCmdListener implements ButtonCmdPanelListener 
{

    private WildcardFileSelector selector;
	
    WildcardFileSelectorCmdListener( WildcardFileSelector provider )
	{
    	selector = provider;
	}

    public void buttonCmdActionPerformed( ActionEvent e )
    {
    	int id = e.getID();
    	// Ids 8, 2 and 4 are the buttons built by ButtonCmdPanel(14) in the selector; any other id
    	// is ignored.
    	if ( id == 8 ) // OK
    	{
            selector.okAction();
    	}
    	else if ( id == 2 ) // Apply
    	{
        	selector.applyAction();
    	}
    	else if ( id == 4 ) // Cancel
    	{
    		selector.cancelAction();
    	}
    }
}
