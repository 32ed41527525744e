/*
 * Action for the popup's single menu item, which asks the editor to open the selected network in
 * the network mode.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlternativeEditor$3 implements ActionListener {
   private AlternativeEditor editor;

   AlternativeEditor$3(AlternativeEditor editor) {
      this.editor = editor;
   }

   public void actionPerformed(ActionEvent e) {
      this.editor.displayNetworkInModule();
   }
}
