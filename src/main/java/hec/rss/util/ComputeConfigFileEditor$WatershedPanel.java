/*
 * Card showing the selected watershed: a titled border and one read-only field with the watershed
 * file path, filled by fillPanel from the node's WatershedEntry.
 */
package hec.rss.util;

import hec.util.WatershedEntry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;

class ComputeConfigFileEditor$WatershedPanel extends JPanel { 
   /**
    * Not editable; a watershed's path is set only when it is added from a file chooser or loaded
    * from the config file.
    */
   private RmaJTextField _pathFld;
final ComputeConfigFileEditor editor;
   public ComputeConfigFileEditor$WatershedPanel(final ComputeConfigFileEditor editor) {
       super(new GridBagLayout());
       this.editor = editor;
      
         setBorder(BorderFactory.createTitledBorder("Watershed Info"));
         JLabel jLabel1 = new JLabel("Path:");

         // The constraints object is reused, and only the field column takes weightx 1, so the
         // label stays narrow as the panel widens.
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
       * Called by the selection listener right after the Watershed card is shown, so the field
       * matches the node just selected.
       */
      public void fillPanel(ComputeConfigFileEditor$WatershedNode node) {
         WatershedEntry watershedEntry = (WatershedEntry) node.getUserObject();
         _pathFld.setText(watershedEntry.getPath());
         
      }
   }
