// Stand-in for the maker's plot library: viewport toolbar.
package hec.gfx2d;

public class ViewportToolbar extends javax.swing.JToolBar {
}
