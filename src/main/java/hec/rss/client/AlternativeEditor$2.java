/*
 * Mouse listener for the network combo box that opens the editor's network popup at the click
 * point when a popup trigger or right-button release occurs.
 */
package hec.rss.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

class AlternativeEditor$2 extends MouseAdapter {
   private AlternativeEditor editor;

   AlternativeEditor$2(AlternativeEditor editor) {
      this.editor = editor;
   }

   public void mouseReleased(MouseEvent event) {
      if (event.isPopupTrigger() || SwingUtilities.isRightMouseButton(event)) {
         this.editor.systemComboPopupAction(event.getPoint());
      }

   }
}
