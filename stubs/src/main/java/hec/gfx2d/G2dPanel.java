// Stand-in for the maker's plot library: plot panel.
package hec.gfx2d;

public class G2dPanel extends javax.swing.JPanel {
}
