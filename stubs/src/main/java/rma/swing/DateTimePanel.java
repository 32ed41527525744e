// Stand-in for the maker's UI library: date and time entry panel.
package rma.swing;

public class DateTimePanel extends javax.swing.JPanel {
}
