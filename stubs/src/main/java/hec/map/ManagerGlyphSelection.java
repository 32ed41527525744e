// Stand-in for the maker's map library: glyph layer selection panel.
package hec.map;

public class ManagerGlyphSelection extends javax.swing.JPanel {
}
