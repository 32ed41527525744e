/*
 * Window listener that forwards a closing event to the editor's closing handler only when the
 * event's source is that same editor.
 */
package hec.rss.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AlternativeEditor$SymWindow extends WindowAdapter {
   private AlternativeEditor editor;

   AlternativeEditor$SymWindow(AlternativeEditor editor) {
      this.editor = editor;
   }

   public void windowClosing(WindowEvent event) {
      Object object;
      if ((object = event.getSource()) == this.editor) {
         this.editor.AlternativeEditor_WindowClosing(event);
      }

   }
}
