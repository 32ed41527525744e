/*
 * Cell renderer for the config tree: the default renderer sets the text, colours and default
 * icons, then simulation and alternative nodes get their own icons, loaded once per renderer.
 */
package hec.rss.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import rma.swing.RmaImage;

/**
    * TreeRenderer sets the icons of simulation and alternative nodes.
    * The labels come from the user objects' toString() methods.
    */ 
   class ComputeConfigFileEditor$TreeRenderer extends DefaultTreeCellRenderer {

      /**
       * Loaded once, when the renderer is built, and shared by every row it paints.
       */
      private Icon _simulationIcon = RmaImage.getImageIcon("Images/Icons/comp.gif");
      private Icon _alternativeIcon = RmaImage.getImageIcon("Images/Icons/alternative.gif");
final ComputeConfigFileEditor editor;
      public ComputeConfigFileEditor$TreeRenderer(final ComputeConfigFileEditor editor) {
          super();
          this.editor = editor;
      }

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value,
              boolean selected,
              boolean expanded,
              boolean leaf, int row,
              boolean hasFocus) {

         // super sets the text from the node's label and picks a default icon by leaf and expanded
         // state; simulation and alternative rows then replace that icon, while root and watershed
         // rows keep it.
         JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
         if (value instanceof ComputeConfigFileEditor$SimulationNode) {
            label.setIcon(_simulationIcon);
         } else if (value instanceof ComputeConfigFileEditor$AlternativeNode) {
            label.setIcon(_alternativeIcon);
         }
         return label;
      }
   }
