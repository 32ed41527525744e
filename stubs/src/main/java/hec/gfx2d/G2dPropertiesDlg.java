// Stand-in for the maker's plot library: line properties dialog.
package hec.gfx2d;

public class G2dPropertiesDlg extends javax.swing.JDialog {
}
