/*
 * Listener for the File > Save As item: it calls the editor's saveFormAs, which saves only the
 * selected tab under a newly chosen name.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComputeConfigFileEditor$2 implements ActionListener {

   private ComputeConfigFileEditor editor;

   ComputeConfigFileEditor$2(ComputeConfigFileEditor editor) {
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      editor.saveFormAs(); 
   }
}
