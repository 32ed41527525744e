/*
 * The Compute button, whose hover text is fixed and does not depend on the tree selection, unlike
 * the five other buttons.
 */
package hec.rss.util;

import java.awt.event.MouseEvent;

import javax.swing.JButton;

class ComputeConfigFileEditor$ConfigFilePanel$7 extends JButton { 
  final ComputeConfigFileEditor$ConfigFilePanel panel;

 ComputeConfigFileEditor$ConfigFilePanel$7(final ComputeConfigFileEditor$ConfigFilePanel panel, String text) {
        super(text);
        this.panel = panel;
   }

      @Override
      public String getToolTipText(MouseEvent e) {
         return "Run PriroVan's Compute Testing";
      }
   }
