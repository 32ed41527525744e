/*
 * Listener for the File > Exit item: exitAppAction offers to save when any tab is modified, stores
 * the reload list in preferences, then ends the JVM.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$3 implements ActionListener {

   private ComputeConfigFileEditor editor;

   ComputeConfigFileEditor$3(ComputeConfigFileEditor editor) {
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      editor.exitAppAction();

   }
}
