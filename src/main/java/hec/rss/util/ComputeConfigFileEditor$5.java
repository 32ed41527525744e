/*
 * Listener for each Reload menu item: addReloadMenuItem keeps the full path in the item's
 * component name, not in its label, so that name is what gets loaded.
 */
package hec.rss.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

class ComputeConfigFileEditor$5 implements ActionListener {

   private ComputeConfigFileEditor editor;

   ComputeConfigFileEditor$5(ComputeConfigFileEditor editor) {
      this.editor = editor;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      String filename = ((JMenuItem) e.getSource()).getName();
      editor.loadFile(filename);
   }
}
