// Stand-in for the maker's plot library: a text label of a plot.
package hec.gfx2d;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class G2dLabel extends G2dComponent {
    protected G2dLabelDrawProp _props;

    public G2dLabel() {
        this(new G2dLabelDrawProp());
    }

    protected G2dLabel(G2dLabelDrawProp props) {
        _props = props;
    }

    public G2dLabelDrawProp getProperties() {
        return _props;
    }

    public void setProperties(G2dLabelDrawProp props) {
        _props = props == null ? new G2dLabelDrawProp() : props;
        revalidate();
        repaint();
    }

    public void setText(String text) {
        _props.text = text == null ? "" : text;
        revalidate();
        repaint();
    }

    public String getText() {
        return _props.text;
    }

    public void setFontSize(int size) {
        _props.fontSize = size;
        repaint();
    }

    Font labelFont() {
        return getFont().deriveFont((float) Math.max(6, _props.fontSize));
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = getFontMetrics(labelFont());
        String[] lines = _props.text == null || _props.text.isEmpty() ? new String[0] : _props.text.split("\n");
        int w = 0;
        for (String l : lines) {
            w = Math.max(w, fm.stringWidth(l));
        }
        return new Dimension(w + 8, lines.length * fm.getHeight() + 6);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_props.text == null || _props.text.isEmpty()) {
            return;
        }
        g.setFont(labelFont());
        g.setColor(getForeground());
        FontMetrics fm = g.getFontMetrics();
        String[] lines = _props.text.split("\n");
        int y = 3 + fm.getAscent();
        for (String l : lines) {
            g.drawString(l, (getWidth() - fm.stringWidth(l)) / 2, y);
            y += fm.getHeight();
        }
    }
}
