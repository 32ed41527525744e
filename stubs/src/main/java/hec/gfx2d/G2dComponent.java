// Stand-in for the maker's plot library: plot component.
package hec.gfx2d;

public class G2dComponent extends javax.swing.JPanel {
}
