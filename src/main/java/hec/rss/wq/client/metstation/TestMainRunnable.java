/*
 * Runnable for the Swing event thread that opens the met station editor and logs any IOException
 * at SEVERE level.
 */
package hec.rss.wq.client.metstation;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

class TestMainRunnable implements Runnable {
            @Override
    public void run() {
        try {
            TestMain.showEditor();
        } catch (IOException ex) {
            Logger.getLogger(TestMain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
