package hec.rss.client;

import java.awt.event.ActionEvent;

import rma.swing.ButtonCmdPanel;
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
    	// Any other id than the selector's OK, Apply and Cancel buttons is ignored.
    	if ( id == ButtonCmdPanel.OK_BUTTON )
    	{
            selector.okAction();
    	}
    	else if ( id == ButtonCmdPanel.APPLY_BUTTON )
    	{
        	selector.applyAction();
    	}
    	else if ( id == ButtonCmdPanel.CANCEL_BUTTON )
    	{
    		selector.cancelAction();
    	}
    }
}
