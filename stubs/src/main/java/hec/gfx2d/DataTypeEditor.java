// Stand-in for the maker's plot library: data type editor.
package hec.gfx2d;

public class DataTypeEditor extends javax.swing.JPanel {
}
