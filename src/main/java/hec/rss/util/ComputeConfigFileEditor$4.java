/*
 * Sends the window's close button through exitAppAction, the same path as File > Exit; main sets
 * DO_NOTHING_ON_CLOSE, so closing goes through this path only.
 */
package hec.rss.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ComputeConfigFileEditor$4 extends WindowAdapter {

   private ComputeConfigFileEditor editor;

   ComputeConfigFileEditor$4(ComputeConfigFileEditor editor) {
      this.editor = editor;
   }
   
   @Override
   public void windowClosing(WindowEvent e) {
      editor.exitAppAction();
   }
}
