/*
 * Right-click handler on the config tree: it selects the node under the pointer and shows a popup
 * with Add and/or Remove entries that suit that node, wired to the panel's addAction and
 * deleteAction. The entries depend on the node's class, except for the root, which is recognised
 * by its label.
 */
package hec.rss.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

class ComputeConfigFileEditor$ConfigFilePanel$8 extends MouseAdapter { 
  final ComputeConfigFileEditor$ConfigFilePanel panel;

  ComputeConfigFileEditor$ConfigFilePanel$8(final ComputeConfigFileEditor$ConfigFilePanel panel) {
   super();
   this.panel = panel;
   }
   /**
    * Clicks on empty space, or on nodes that offer no action, show no menu.
    */
   private void showPopupMenu(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();

      JTree tree = (JTree) e.getSource();
      TreePath p = tree.getPathForLocation(x, y);

      if (p == null) {
         return;
      }

      // The selection must change before the menu shows, because addAction and deleteAction act on
      // the selected path, not on the clicked one.
      tree.setSelectionPath(p);

      Object selection = p.getLastPathComponent();
      String addString = null;
      String deleteString = null;

      // The root offers only Add Watershed and alternatives only Remove, while simulations and
      // watersheds offer both; e.g. a simulation labelled S gives Remove Simulation S and Add
      // Alternative.
      if (selection.toString().equalsIgnoreCase("Watersheds")) {
         addString = "Add Watershed";
      } else if (selection instanceof ComputeConfigFileEditor$AlternativeNode) {
         deleteString = "Remove Alternative " + selection.toString();
      } else if (selection instanceof ComputeConfigFileEditor$SimulationNode) {
         deleteString = "Remove Simulation " + selection.toString();
         addString = "Add Alternative";
      } else if (selection instanceof ComputeConfigFileEditor$WatershedNode) {
         deleteString = "Remove Watershed " + selection.toString();
         addString = "Add Simulation";
      }

      if (addString == null && deleteString == null) {
         return;
      }
      JPopupMenu menu = new JPopupMenu();
      if (addString != null) {
         JMenuItem addAnItem = new JMenuItem(addString);
         menu.add(addAnItem);

         addAnItem.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$8$1(this));
      }

      if (deleteString != null) {
         JMenuItem deleteAnItem = new JMenuItem(deleteString);
         menu.add(deleteAnItem);

         deleteAnItem.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$8$2(this));
      }
      menu.show(tree, x, y);
   }

   /**
    * Both press and release are checked because the popup trigger comes on press on some platforms
    * and on release on others.
    */
   @Override
   public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger()) {
         showPopupMenu(e);
      }
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger()) {
         showPopupMenu(e);
      }
   }
}
