// Stand-in for the maker's plot library: a "Legend" menu to show a plot's legend and choose its side.
package hec.gfx2d;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

public class LegendPanelViewMenuFactory {
    public JMenu createLegendViewMenu(G2dPanel panel) {
        JMenu menu = new JMenu("Legend");
        JCheckBoxMenuItem show = new JCheckBoxMenuItem("Show Legend", panel.isLegendVisible());
        show.addActionListener(e -> panel.setLegendVisible(show.isSelected()));
        menu.add(show);
        menu.addSeparator();
        ButtonGroup g = new ButtonGroup();
        String[] names = {"Top", "Right", "Bottom", "Left"};
        int[] pos = {SwingConstants.NORTH, SwingConstants.EAST, SwingConstants.SOUTH, SwingConstants.WEST};
        for (int i = 0; i < names.length; i++) {
            int p = pos[i];
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(names[i], p == SwingConstants.SOUTH);
            item.addActionListener(e -> panel.moveLegendToPosition(p));
            g.add(item);
            menu.add(item);
        }
        return menu;
    }
}
