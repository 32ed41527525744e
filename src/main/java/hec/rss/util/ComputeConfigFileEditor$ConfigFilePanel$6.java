/*
 * The Collapse All button; on every hover getButtonToolTip builds its tooltip from the selected
 * node, and returns none without a selection.
 */
package hec.rss.util;

import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ComputeConfigFileEditor$ConfigFilePanel$6 extends JButton { 
  final ComputeConfigFileEditor$ConfigFilePanel panel;

 ComputeConfigFileEditor$ConfigFilePanel$6(final ComputeConfigFileEditor$ConfigFilePanel panel, String text) {
        super(text);
        this.panel = panel;
   }

      @Override
      public String getToolTipText(MouseEvent e) {
         return panel.getButtonToolTip(this);
      }
   }
