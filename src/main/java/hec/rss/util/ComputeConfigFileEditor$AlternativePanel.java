/*
 * Card shown when an alternative node is selected, laid out with GridBagLayout; the selection
 * listener passes the selected node to fillPanel.
 */
package hec.rss.util;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

class ComputeConfigFileEditor$AlternativePanel extends JPanel { 
  final ComputeConfigFileEditor editor;
  
      public ComputeConfigFileEditor$AlternativePanel(final ComputeConfigFileEditor editor) {
         super(new GridBagLayout());
         this.editor = editor;
      }

      public void fillPanel(ComputeConfigFileEditor$AlternativeNode node) {
         System.out.println("AlternativePanel.fillPanel TODO implement me");
      }
   }
