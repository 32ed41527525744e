// Stand-in for the maker's plot library: plot legend.
package hec.gfx2d;

public class LegendPanel extends javax.swing.JPanel {
}
