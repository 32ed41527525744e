// Stand-in for the maker's DSS viewer: a window tabulating time series (one column each, rows by time).
package hec.dssgui;

import java.awt.Frame;
import java.util.Vector;

import hec.dataTable.HecDataTableFrame;

public class TableFrame extends HecDataTableFrame {
    public TableFrame(Frame owner) {
        super("Tabulate", new Vector<>());
        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    /** Shows the containers. */
    public void setData(Vector data) {
        setObjects(data);
    }
}
