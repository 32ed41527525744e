// Stand-in for the maker's UI library: renders a cell's text turned 90 degrees, read bottom to top.
package rma.swing.table;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.table.DefaultTableCellRenderer;

public class RmaVerticalTableCellRenderer extends DefaultTableCellRenderer {
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setColor(getForeground());
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        String text = getText() == null ? "" : getText();
        g2.rotate(-Math.PI / 2);
        int x = -(getHeight() + fm.stringWidth(text)) / 2;
        int y = (getWidth() + fm.getAscent() - fm.getDescent()) / 2;
        g2.drawString(text, x, y);
        g2.dispose();
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(getFont());
        String text = getText() == null ? "" : getText();
        return new Dimension(fm.getHeight() + 4, fm.stringWidth(text) + 8);
    }
}
