package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Event Listener for window functions
 * 
 */
class RssSystemDrawPropDlg$SymWindow extends WindowAdapter
{
    /*
     * Pass in the object owning the event handler
     */
    private RssSystemDrawPropDlg dialog;
    RssSystemDrawPropDlg$SymWindow(RssSystemDrawPropDlg aDalg)
    {
        dialog = aDalg;
    }

    public void windowClosing(WindowEvent event)
    {
        Object object = event.getSource();
        // Only close events from the owning dialog are forwarded. Closing goes through
        // setVisible(false), so the observer is removed and changes are not treated as accepted.
        if (object == dialog)
            dialog.Dialog1_WindowClosing(event);
    }
}
