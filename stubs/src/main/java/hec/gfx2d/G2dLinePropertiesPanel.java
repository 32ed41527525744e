// Stand-in for the maker's plot library: line properties panel.
package hec.gfx2d;

public class G2dLinePropertiesPanel extends javax.swing.JPanel {
}
