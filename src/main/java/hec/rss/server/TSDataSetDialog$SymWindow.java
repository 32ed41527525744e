/*
 * Hides TSDataSetDialog through DSSSelector_WindowClosing when that dialog's own window is
 * closing, and ignores other sources.
 */
package hec.rss.server;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TSDataSetDialog$SymWindow extends WindowAdapter
{
  private TSDataSetDialog adaptee;
  
  TSDataSetDialog$SymWindow(TSDataSetDialog adaptee) 
  {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent event) 
  {
    Object object = event.getSource();
    if (object == adaptee)
      adaptee.DSSSelector_WindowClosing(event);
  }
}
