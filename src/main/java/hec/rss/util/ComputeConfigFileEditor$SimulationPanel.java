/*
 * Card showing the selected simulation: a titled border and one read-only path field, filled by
 * fillPanel from the node's SimulationEntry.
 */
package hec.rss.util;

import hec.util.SimulationEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;

class ComputeConfigFileEditor$SimulationPanel extends JPanel { 
  /**
   * Read-only, so the path can be viewed or copied but changes only through the tree's add and
   * remove actions.
   */
  private RmaJTextField _pathFld;
  final ComputeConfigFileEditor editor;

   public ComputeConfigFileEditor$SimulationPanel(final ComputeConfigFileEditor editor) {
       super(new GridBagLayout());
       this.editor = editor;
      
         setBorder(BorderFactory.createTitledBorder("Simulation Info"));
         JLabel jLabel1 = new JLabel("Path:");

         // One constraints object is reused for both cells; the field's weightx of 1 gives it all
         // the spare width, so the label stays narrow.
         GridBagConstraints gbc = new GridBagConstraints();
         gbc.gridx = 0;
         gbc.gridy = 0;
         gbc.weightx = 0;
         gbc.weighty = 0;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         gbc.fill = GridBagConstraints.NONE;
         gbc.insets = RmaInsets.INSETS5505;
         add(jLabel1, gbc);

         _pathFld = new RmaJTextField();
         _pathFld.setEditable(false);
         gbc.gridx = 1;
         gbc.gridy = 0;
         gbc.weightx = 1.0;
         gbc.weighty = 0;
         gbc.anchor = GridBagConstraints.NORTHWEST;
         gbc.fill = GridBagConstraints.HORIZONTAL;
         gbc.insets = RmaInsets.INSETS5505;
         add(_pathFld, gbc);
      }

      /**
       * Called by the selection listener once this card is shown; the path is relative to the
       * watershed's project folder when it was added through addSimulationAction.
       */
      public void fillPanel(ComputeConfigFileEditor$SimulationNode node) {
         SimulationEntry simEntry = (SimulationEntry) node.getUserObject();
         _pathFld.setText(simEntry.getPath());
         
      }
   }
