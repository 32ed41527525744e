// Stand-in for the maker's plot library: a part of a plot (viewport, axis, label).
package hec.gfx2d;

import javax.swing.JPanel;

public class G2dComponent extends JPanel {
    public G2dComponent() {
        setOpaque(false);
    }
}
