// Stand-in for the maker's plot library: the controls shared by the line and marker properties panels (color, width, style).
package hec.gfx2d;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import rma.swing.RmaJColorComboBox;
import rma.util.RmaDrawConst;

final class LinePanelSupport {
    static final String[] STYLE_NAMES = {"Solid", "Dash", "Dot", "Dash Dot", "Dash Dot Dot"};
    static final float[][] STYLES = {RmaDrawConst.SOLID_STYLE_PATTERN, RmaDrawConst.DASH_STYLE_PATTERN,
        RmaDrawConst.DOT_STYLE_PATTERN, RmaDrawConst.DASHDOT_STYLE_PATTERN, RmaDrawConst.DASHDOTDOT_STYLE_PATTERN};

    final RmaJColorComboBox color = new RmaJColorComboBox();
    final JSpinner width = new JSpinner(new SpinnerNumberModel(1.0, 0.5, 20.0, 0.5));
    final JComboBox<String> style = new JComboBox<>(STYLE_NAMES);

    private LinePanelSupport() {
    }

    /** Adds the rows (Color, Width, Style) to the panel from row y on; returns the next row. */
    static LinePanelSupport addTo(JPanel panel, int y) {
        LinePanelSupport s = new LinePanelSupport();
        row(panel, y++, "Color:", s.color);
        row(panel, y++, "Width:", s.width);
        row(panel, y, "Style:", s.style);
        return s;
    }

    static void row(JPanel panel, int y, String label, java.awt.Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 0, 5);
        panel.add(new JLabel(label), c);
        c = (GridBagConstraints) c.clone();
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    void fill(LineProperties p) {
        color.setSelectedColor(p._lineColor);
        width.setValue((double) p._lineWidth);
        int i = 0;
        for (int k = 0; k < STYLES.length; k++) {
            if (Arrays.equals(STYLES[k], p._lineStylePattern)) {
                i = k;
            }
        }
        style.setSelectedIndex(i);
    }

    void save(LineProperties p) {
        if (color.getSelectedColor() != null) {
            p._lineColor = color.getSelectedColor();
        }
        p._lineWidth = ((Number) width.getValue()).floatValue();
        p._lineStylePattern = STYLES[Math.max(0, style.getSelectedIndex())];
    }
}
