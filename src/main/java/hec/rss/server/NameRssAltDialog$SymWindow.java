/*
 * Forwards a window-closing event to the dialog given at construction, and only when that dialog
 * is its source.
 */
package hec.rss.server;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class NameRssAltDialog_SymWindow
extends WindowAdapter {
  public void windowClosing(WindowEvent event) {
    if (event.getSource() == Dialog1)
      Dialog1.Dialog1_WindowClosing(event);
  }

  private NameRssAltDialog Dialog1;
  NameRssAltDialog_SymWindow(NameRssAltDialog dialog) {
    Dialog1 = dialog;
  }
}
