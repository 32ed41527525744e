/*
 * Ends the JVM with status 0 when the editor dialog starts closing or has closed, first printing a
 * line that names the event.
 */
package hec.rss.wq.client.metstation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TestMainWindowListener extends WindowAdapter{
            @Override
    public void windowClosing( WindowEvent we ) {
    System.out.println( "WindowAdpater: windowClosing" );
    System.exit( 0 );
    }

            @Override
    public void windowClosed( WindowEvent e ) {
    System.out.println( "WindowAdpater: windowClosed" );
    System.exit( 0 );
    super.windowClosed( e );
    }
}
