// Stand-in for the maker's DSS viewer (DSS-VUE main window): a DSS file's pathnames, with plotting and tabulating of the selected records.
package hec.dssgui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import hec.gfx2d.G2dDialog;
import hec.heclib.util.HecTime;
import rma.swing.RmaJFrame;

public class ListSelection extends RmaJFrame {
    /** Whether the viewer runs as its own program (closing it then ends the program). */
    public static boolean _standAlone = true;
    private final DssCatalogPanel _catalog = new DssCatalogPanel(true);

    /**
     * @param mode the viewer's mode
     * @param networked whether files are reached through a server
     */
    public ListSelection(String title, int mode, boolean readOnly, boolean networked) {
        super(title);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_catalog, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton plot = new JButton("Plot");
        JButton table = new JButton("Tabulate");
        JButton close = new JButton("Close");
        plot.addActionListener(e -> plot());
        table.addActionListener(e -> tabulate());
        close.addActionListener(e -> {
            setVisible(false);
            if (_standAlone) {
                System.exit(0);
            }
        });
        buttons.add(plot);
        buttons.add(table);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(_standAlone ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
        setSize(650, 500);
    }

    public String getDirectory() {
        return _catalog.getDirectory();
    }

    public void setDirectory(String directory) {
        _catalog.setDirectory(directory);
    }

    public void openDSSFile(String fileName) {
        _catalog.openFile(fileName);
    }

    /** Limits what is read of time series to the window. */
    public void setTimeWindow(HecTime start, HecTime end, boolean apply) {
        _catalog.setTimeWindow(apply ? start : null, apply ? end : null);
    }

    private void plot() {
        List<Object> data = _catalog.readSelected();
        if (!data.isEmpty()) {
            G2dDialog d = new G2dDialog(null, "DSS Plot", false, data);
            d.setVisible(true);
        }
    }

    private void tabulate() {
        List<Object> data = _catalog.readSelected();
        if (!data.isEmpty()) {
            TableFrame t = new TableFrame(null);
            t.setData(new Vector<>(data));
            t.setVisible(true);
        }
    }
}
