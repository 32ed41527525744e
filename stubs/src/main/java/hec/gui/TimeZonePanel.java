// Stand-in for the maker's UI library: time zone panel.
package hec.gui;

public class TimeZonePanel extends javax.swing.JPanel {
}
