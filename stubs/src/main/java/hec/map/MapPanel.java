// Stand-in for the maker's map library: map panel.
package hec.map;

public class MapPanel extends javax.swing.JPanel {
}
