// Stand-in for the maker's plot library: marker properties panel.
package hec.gfx2d;

public class G2dLineMarkerPropertiesPanel extends javax.swing.JPanel {
}
