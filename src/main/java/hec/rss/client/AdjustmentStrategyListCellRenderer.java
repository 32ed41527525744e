/*
 * Renders each strategy entry as a default list cell, and puts that strategy's description in the
 * list's tooltip whenever an actual row is being painted.
 */
package hec.rss.client;

import hec.rss.client.AdjustmentOptions.AdjustmentStrategy;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Cell renderer for the combo box of strategies.
 *
 */
public class AdjustmentStrategyListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JComponent c = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (index >= 0 && value != null) {
            // An index of -1 is the combo box's closed display cell, so skipping it and null
            // values leaves the tooltip set only by popup rows.
            list.setToolTipText(((AdjustmentStrategy) value).getDescription());
        }

        return c;
    }
}
