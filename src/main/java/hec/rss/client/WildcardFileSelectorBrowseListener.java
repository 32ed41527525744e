package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for a button press and performs the appropriate action.
 */
class WildcardFileSelectorBrowseListener implements ActionListener 
{

    private WildcardFileSelector selector;
	
    WildcardFileSelectorBrowseListener( WildcardFileSelector provider )
	{
    	selector = provider;
	}

    public void actionPerformed( ActionEvent e )
    {
    	// The directory field changes only if the user picks a directory rather than cancelling.
    	selector.browse();
    }
}
