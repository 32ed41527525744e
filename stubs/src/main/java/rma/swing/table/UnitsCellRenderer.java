// Stand-in for the maker's UI library: cell renderer that shows values in a display unit system.
package rma.swing.table;

public interface UnitsCellRenderer {
    void setDisplayUnitsSystem(int unitSystem);

    void setDisplayScaleFactor(int column, double scale);
}
