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
import rma.swing.RmaJFrame;

public class G2dDialog extends RmaJFrame implements java.awt.event.ActionListener {
    private static final Vector<G2dDialog> OPEN = new Vector<>();

    /** The plot shown (subclasses may put their own there in initDialog). */
    protected G2dPanel _gfxPanel;
    /** The objects plotted. */
    protected Vector _plotObjs;
    protected JMenuBar jmb;
    private java.awt.print.PageFormat _pageFormat;
    protected JMenu _fileMenu;
    protected JMenu _viewMenu;
    protected JMenuItem jConfigurePlotLayout;
    private boolean _tabulate = true;
    private JMenuItem _tabulateItem;

    private Frame _frame;

    public G2dDialog() {
        super("");
        init(null);
    }

    public G2dDialog(Frame owner, String title) {
        this(owner, title, false);
    }

    /**
     * The maker's plot window is a frame of its own (callers hand it on as the owner Frame of the
     * dialogs it opens); the owner only places it, and modal is not used.
     */
    public G2dDialog(Frame owner, String title, boolean modal) {
        super(title);
        init(owner);
    }

    private void init(Frame owner) {
        _frame = owner;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        initDialog();
        makeMenus();
        setSize(700, 500);
        setLocationRelativeTo(owner);
    }

    /** Puts the plot panel in the window (called while the dialog is made). */
    protected void initDialog() {
        _gfxPanel = new G2dPanel();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_gfxPanel, BorderLayout.CENTER);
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
        _plotObjs = objs;
        _gfxPanel.buildComponents(objs, lineProperties, true, false);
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

    /** The application frame the plot belongs to. */
    public void setFrame(Frame frame) {
        _frame = frame;
    }

    public G2dPanel getPlotpanel() {
        return _gfxPanel;
    }

    /** Builds the menu bar (File: Tabulate, Print, Close; View: Configure Plot Layout, Zoom to All). */
    public void makeMenus() {
        jmb = new JMenuBar();
        JMenu file = new JMenu("File");
        _fileMenu = file;
        _tabulateItem = new JMenuItem("Tabulate");
        _tabulateItem.setActionCommand("Tabulate");
        _tabulateItem.addActionListener(this);
        _tabulateItem.setVisible(_tabulate);
        JMenuItem print = new JMenuItem("Print...");
        print.setActionCommand("Print");
        print.addActionListener(this);
        JMenuItem close = new JMenuItem("Close");
        close.setActionCommand("Close");
        close.addActionListener(this);
        file.add(_tabulateItem);
        file.add(print);
        file.addSeparator();
        file.add(close);
        jmb.add(file);
        _viewMenu = new JMenu("View");
        jConfigurePlotLayout = new JMenuItem("Configure Plot Layout...");
        jConfigurePlotLayout.setActionCommand("Configure Plot Layout");
        jConfigurePlotLayout.addActionListener(this);
        JMenuItem zoom = new JMenuItem("Zoom to All");
        zoom.setActionCommand("Zoom to All");
        zoom.addActionListener(this);
        _viewMenu.add(jConfigurePlotLayout);
        _viewMenu.add(zoom);
        jmb.add(_viewMenu);
        setJMenuBar(jmb);
    }

    /** The menu commands: "Tabulate", "Print" and "Close". */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {
        String command = e.getActionCommand();
        if ("Tabulate".equals(command)) {
            tabulate(true);
        } else if ("Print".equals(command)) {
            print();
        } else if ("Close".equals(command)) {
            dispose();
        } else if ("Zoom to All".equals(command)) {
            _gfxPanel.zoomToAll();
        } else if ("Configure Plot Layout".equals(command)) {
            configureLayout();
        }
    }

    /** Asks for the plot's title and whether the legend shows. */
    private void configureLayout() {
        javax.swing.JTextField title = new javax.swing.JTextField(_gfxPanel.getProperties().title, 30);
        javax.swing.JCheckBox legend = new javax.swing.JCheckBox("Show legend", _gfxPanel.getProperties().hasLegend);
        Object[] fields = {"Title:", title, legend};
        if (JOptionPane.showConfirmDialog(this, fields, "Configure Plot Layout", JOptionPane.OK_CANCEL_OPTION)
                == JOptionPane.OK_OPTION) {
            _gfxPanel.setTitle(title.getText());
            _gfxPanel.setLegendVisible(legend.isSelected());
        }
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
        HecDataTableFrame f = new HecDataTableFrame(getTitle(), _gfxPanel.getPlotObjects());
        f.setLocationRelativeTo(_frame != null && !isShowing() ? _frame : this);
        if (show) {
            f.setVisible(true);
        }
        return f;
    }

    /** Prints the plot. */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable((g, pf, page) -> {
            if (page > 0) {
                return java.awt.print.Printable.NO_SUCH_PAGE;
            }
            java.awt.Graphics2D g2 = (java.awt.Graphics2D) g;
            g2.translate(pf.getImageableX(), pf.getImageableY());
            double s = Math.min(pf.getImageableWidth() / Math.max(1, _gfxPanel.getWidth()),
                    pf.getImageableHeight() / Math.max(1, _gfxPanel.getHeight()));
            g2.scale(s, s);
            _gfxPanel.printAll(g2);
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

    /** Reads the plotted data again (each object unloaded and loaded) and redraws the plot. */
    public void refresh(hec.refresh.RefreshEvent event) {
        java.util.Vector objs = _gfxPanel.getPlotObjects();
        if (objs != null) {
            for (Object o : objs) {
                if (o instanceof G2dObject) {
                    ((G2dObject) o).unload();
                    ((G2dObject) o).load();
                }
            }
        }
        _gfxPanel.setDirty();
        _gfxPanel.repaint();
    }

    /** Closes the plot window. */
    public void close() {
        dispose();
    }

    /** Asks for the page format the plot prints on. */
    public void pageSetup() {
        PrinterJob job = PrinterJob.getPrinterJob();
        _pageFormat = job.pageDialog(_pageFormat == null ? job.defaultPage() : _pageFormat);
    }

    /** Shows the plot as it prints, scaled to the page, in a window of its own. */
    public void printPreview() {
        java.awt.print.PageFormat pf = _pageFormat == null ? PrinterJob.getPrinterJob().defaultPage() : _pageFormat;
        int w = (int) pf.getWidth();
        int h = (int) pf.getHeight();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g2 = img.createGraphics();
        g2.setColor(java.awt.Color.white);
        g2.fillRect(0, 0, w, h);
        g2.translate(pf.getImageableX(), pf.getImageableY());
        double s = Math.min(pf.getImageableWidth() / Math.max(1, _gfxPanel.getWidth()),
                pf.getImageableHeight() / Math.max(1, _gfxPanel.getHeight()));
        g2.scale(s, s);
        _gfxPanel.printAll(g2);
        g2.dispose();
        javax.swing.JDialog preview = new javax.swing.JDialog(this, "Print Preview - " + getTitle(), false);
        preview.getContentPane().add(new javax.swing.JScrollPane(new javax.swing.JLabel(new javax.swing.ImageIcon(img))));
        preview.pack();
        preview.setLocationRelativeTo(this);
        preview.setVisible(true);
    }

    /** Puts an image of the plot on the system clipboard. */
    public void copyToClipboard() {
        int w = Math.max(1, _gfxPanel.getWidth());
        int h = Math.max(1, _gfxPanel.getHeight());
        final java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g2 = img.createGraphics();
        _gfxPanel.printAll(g2);
        g2.dispose();
        java.awt.datatransfer.Transferable t = new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                return new java.awt.datatransfer.DataFlavor[] {java.awt.datatransfer.DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                return java.awt.datatransfer.DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(java.awt.datatransfer.DataFlavor flavor)
                    throws java.awt.datatransfer.UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) {
                    throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
                }
                return img;
            }
        };
        java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
    }

    public int getUnitDisplaySystem() {
        return getUnitSystem();
    }

    /** Shows the plot's values in the unit system. */
    public void setUnitSystem(int unitSystem) {
        _gfxPanel.setDisplayUnitsSystem(unitSystem);
    }
}
