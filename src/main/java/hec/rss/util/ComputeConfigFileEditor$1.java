/*
 * Listener for the File > Save item: each click calls the editor's saveForm, which saves every
 * open tab in turn.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$1 implements ActionListener {

   private ComputeConfigFileEditor editor;

   ComputeConfigFileEditor$1(ComputeConfigFileEditor editor) {
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      editor.saveForm(); 
   }
}
