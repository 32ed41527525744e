/*
 * An ActionListener that calls openFile on the ComputeConfigFileEditor it was given whenever its
 * action fires.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Open menu action.
 */
class ComputeConfigFileEditor$7 implements ActionListener {

   private ComputeConfigFileEditor editor;

   ComputeConfigFileEditor$7(ComputeConfigFileEditor editor) {
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      editor.openFile();

   }
}
