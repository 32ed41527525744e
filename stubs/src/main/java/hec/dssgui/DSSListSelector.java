// Stand-in for the maker's DSS browser: a window listing a DSS file's pathnames to pick records from; OK hands the choice to its parent.
package hec.dssgui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

import rma.swing.RmaJFrame;

public class DSSListSelector extends RmaJFrame {
    private final DSSListSelectorParent _parent;
    private final DssCatalogPanel _catalog;

    /**
     * @param selectionMode 1 picks one record, other values several
     */
    public DSSListSelector(DSSListSelectorParent parent, String title, int selectionMode, boolean showPlot,
            boolean showTable) {
        this(parent, title, selectionMode, 0, showPlot, showTable);
    }

    public DSSListSelector(DSSListSelectorParent parent, String title, int selectionMode, int dataType,
            boolean showPlot, boolean showTable) {
        super(title);
        _parent = parent;
        _catalog = new DssCatalogPanel(selectionMode != 1);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_catalog, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> close(true));
        cancel.addActionListener(e -> close(false));
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(550, 450);
    }

    private void close(boolean ok) {
        if (!ok) {
            _catalog.clearSelection();
        }
        setVisible(false);
        if (_parent != null) {
            _parent.dssListSelectorClosed(ok, this);
        }
    }

    public String getDirectory() {
        return _catalog.getDirectory();
    }

    public void setDirectory(String directory) {
        _catalog.setDirectory(directory);
    }

    /** Opens the DSS file and lists its pathnames. */
    public void setDSSFilename(String fileName) {
        _catalog.openFile(fileName);
    }

    public void setDssFilename(String fileName) {
        setDSSFilename(fileName);
    }

    /** Shows the window again after it was minimized. */
    public void restore() {
        setState(Frame.NORMAL);
        toFront();
    }

    /** References (hec.heclib.dss.DataReference) to the selected records. */
    public Vector getSelectionList() {
        return _catalog.getSelection();
    }

    /** The selected records read from the file (one list). */
    public List[] getSelectedDataContainers() {
        return new List[] {_catalog.readSelected()};
    }
}
