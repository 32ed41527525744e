/*
 * Tree selection listener that keeps the panel's six buttons and its detail card in step with the
 * selected node: it enables or disables the buttons, then shows the watershed, simulation or
 * alternative card filled from that node, or the blank card.
 */
package hec.rss.util;

import java.awt.CardLayout;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class ComputeConfigFileEditor$ConfigFilePanel$9 implements TreeSelectionListener {

   private ComputeConfigFileEditor$ConfigFilePanel panel;

   ComputeConfigFileEditor$ConfigFilePanel$9(ComputeConfigFileEditor$ConfigFilePanel panel) {
      this.panel = panel;
   }

   @Override
   public void valueChanged(TreeSelectionEvent tse) {

      TreePath path = panel._tree.getSelectionPath();
      // With no selection every button is disabled, so actions that read the selection are not
      // offered without one.
      if (path == null) {
         panel._deleteButton.setEnabled(false);
         panel._addButton.setEnabled(false);
         panel._addAllButton.setEnabled(false);
         panel._expandAllButton.setEnabled(false);
         panel._collapseAllButton.setEnabled(false);
         panel._computeButton.setEnabled(false);
      } else {
         panel._deleteButton.setEnabled(true);
         panel._addButton.setEnabled(true);
         panel._addAllButton.setEnabled(true);
         panel._expandAllButton.setEnabled(true);
         panel._collapseAllButton.setEnabled(true);
         panel._computeButton.setEnabled(true);
         Object leafObj = path.getLastPathComponent();
         // Alternatives are the leaves of this tree, so Add is turned off for them while Remove
         // and the rest stay on.
         if (leafObj instanceof ComputeConfigFileEditor$AlternativeNode) {
            panel._addButton.setEnabled(false);
         }
      }
      // Each branch returns once its card is shown; the card names must match those registered in
      // buildControls.
      if (path != null) {
         Object leaf = path.getLastPathComponent();
         if (leaf instanceof ComputeConfigFileEditor$WatershedNode) {
            CardLayout cl = (CardLayout) panel._cardPanel.getLayout();
            cl.show(panel._cardPanel, "Watershed");
            panel._watershedPanel.fillPanel((ComputeConfigFileEditor$WatershedNode) leaf);
            return;
         } else if (leaf instanceof ComputeConfigFileEditor$SimulationNode) {
            CardLayout cl = (CardLayout) panel._cardPanel.getLayout();
            cl.show(panel._cardPanel, "Simulation");
            panel._simulationPanel.fillPanel((ComputeConfigFileEditor$SimulationNode) leaf);
            return;
         } else if (leaf instanceof ComputeConfigFileEditor$AlternativeNode) {
            CardLayout cl = (CardLayout) panel._cardPanel.getLayout();
            cl.show(panel._cardPanel, "Alternative");
            panel._alternativePanel.fillPanel((ComputeConfigFileEditor$AlternativeNode) leaf);
            return;
         }
      }
      // Reached with no selection or with the root selected, and shows the blank card.
      CardLayout cl = (CardLayout) panel._cardPanel.getLayout();
      cl.show(panel._cardPanel, "");
   }
}
