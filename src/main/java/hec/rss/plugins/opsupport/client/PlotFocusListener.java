/*
 * When the plot gains focus while the tab's table is mid-edit, the edit is committed and the plot
 * repainted; losing focus does nothing.
 */
package hec.rss.plugins.opsupport.client;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class PlotFocusListener implements FocusListener {

    private OpSupportPlotPanel panel;

    PlotFocusListener(OpSupportPlotPanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void focusGained(FocusEvent e) {
       if (panel._tabPanel.isTableEditing()){
            panel._tabPanel.commitTableEdit(true);
            panel._plot1.repaint();
        }
    }
};
