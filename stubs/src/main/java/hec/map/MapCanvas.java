// Stand-in for the maker's map library: map drawing canvas.
package hec.map;

public class MapCanvas extends javax.swing.JPanel {
}
