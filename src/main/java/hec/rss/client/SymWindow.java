/*
 * Window adapter that compares each closing event's source with the dialog it holds and acts only
 * on a match.
 */
package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SymWindow extends WindowAdapter
{
   private NewWatershedDlg dialog;

   @Override
   public void windowClosing(WindowEvent event)
   {
      Object object = event.getSource();
      if (object == dialog)
      {
         throw new NullPointerException();
      }
   }
}
