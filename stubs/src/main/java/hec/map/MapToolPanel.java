// Stand-in for the maker's map library: map tool bar.
package hec.map;

public class MapToolPanel extends javax.swing.JToolBar {
}
