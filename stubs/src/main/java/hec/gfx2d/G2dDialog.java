// Stand-in for the maker's plot library: a window showing a plot panel, with a menu to tabulate, print
// and close it; keeps a list of the plot windows that are showing.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import hec.dataTable.HecDataTableFrame;
import rma.swing.RmaJDialog;

public class G2dDialog extends RmaJDialog {
    private static final Vector<G2dDialog> OPEN = new Vector<>();

    private final G2dPanel _plotPanel = new G2dPanel();
    private boolean _tabulate = true;
    private JMenuItem _tabulateItem;

    public G2dDialog(Frame owner, String title) {
        this(owner, title, false);
    }

    public G2dDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_plotPanel, BorderLayout.CENTER);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        makeMenus();
        setSize(700, 500);
        setLocationRelativeTo(owner);
    }

    /** A plot of the data (data sets, or time-series or paired data containers). */
    public G2dDialog(Frame owner, String title, boolean modal, List data) {
        this(owner, title, modal, data, null);
    }

    public G2dDialog(Frame owner, String title, boolean modal, List data, List lineProperties) {
        this(owner, title, modal);
        Vector<G2dObject> objs = new Vector<>();
        if (data != null) {
            for (Object o : data) {
                objs.add(G2dPanel.wrap(o));
            }
        }
        _plotPanel.buildComponents(objs, lineProperties, true, false);
    }

    /** The plot windows showing now. */
    public static Vector<G2dDialog> getVisibleDialogs() {
        Vector<G2dDialog> v = new Vector<>();
        for (G2dDialog d : OPEN) {
            if (d.isVisible()) {
                v.add(d);
            }
        }
        return v;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !OPEN.contains(this)) {
            OPEN.add(this);
        }
        super.setVisible(visible);
    }

    @Override
    public void dispose() {
        OPEN.remove(this);
        super.dispose();
    }

    public G2dPanel getPlotpanel() {
        return _plotPanel;
    }

    /** Builds the menu bar (File: Tabulate, Print, Close). */
    public void makeMenus() {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu("File");
        _tabulateItem = new JMenuItem("Tabulate");
        _tabulateItem.addActionListener(e -> tabulate(true));
        _tabulateItem.setVisible(_tabulate);
        JMenuItem print = new JMenuItem("Print...");
        print.addActionListener(e -> print());
        JMenuItem close = new JMenuItem("Close");
        close.addActionListener(e -> dispose());
        file.add(_tabulateItem);
        file.add(print);
        file.addSeparator();
        file.add(close);
        bar.add(file);
        setJMenuBar(bar);
    }

    /** Whether the plot can be tabulated. */
    public void setTabulate(boolean tabulate) {
        _tabulate = tabulate;
        if (_tabulateItem != null) {
            _tabulateItem.setVisible(tabulate);
        }
    }

    /** A table of the plotted data, shown when asked. */
    public HecDataTableFrame tabulate(boolean show) {
        HecDataTableFrame f = new HecDataTableFrame(getTitle(), _plotPanel.getPlotObjects());
        f.setLocationRelativeTo(this);
        if (show) {
            f.setVisible(true);
        }
        return f;
    }

    private void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable((g, pf, page) -> {
            if (page > 0) {
                return java.awt.print.Printable.NO_SUCH_PAGE;
            }
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
            g2.translate(pf.getImageableX(), pf.getImageableY());
            double s = Math.min(pf.getImageableWidth() / Math.max(1, _plotPanel.getWidth()),
                    pf.getImageableHeight() / Math.max(1, _plotPanel.getHeight()));
            g2.scale(s, s);
            _plotPanel.printAll(g2);
            return java.awt.print.Printable.PAGE_EXISTS;
        });
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog(this, "Printing failed: " + e.getMessage());
            }
        }
    }

    public int getUnitDisplaySystem() {
        return getUnitSystem();
    }

    /** Shows the plot's values in the unit system. */
    public void setUnitSystem(int unitSystem) {
        _plotPanel.setDisplayUnitsSystem(unitSystem);
    }
}
