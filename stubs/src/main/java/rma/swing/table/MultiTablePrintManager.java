// Stand-in for the maker's UI library: prints several tables one after the other under a title, with page
// headers and footers.
package rma.swing.table;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import rma.swing.RmaJTable;

public class MultiTablePrintManager {
    private final RmaJTable[] _tables;
    private final TablePrintProperties _props = new TablePrintProperties();

    public MultiTablePrintManager(RmaJTable[] tables) {
        _tables = tables == null ? new RmaJTable[0] : tables.clone();
    }

    public TablePrintProperties getPrintProperties() {
        return _props;
    }

    public void printTables() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(printable());
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                JOptionPane.showMessageDialog(_tables.length > 0 ? _tables[0] : null, "Printing failed: " + e.getMessage());
            }
        }
    }

    public void printPreview() {
        if (_tables.length > 0) {
            _tables[0].printPreview();
        }
    }

    private Printable printable() {
        List<Printable> parts = new ArrayList<>();
        for (RmaJTable t : _tables) {
            parts.add(t.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null));
        }
        return new Printable() {
            private final List<int[]> _pages = new ArrayList<>();

            @Override
            public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                if (_pages.isEmpty()) {
                    count(parts, pf);
                }
                if (pageIndex >= _pages.size()) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                int top = 0;
                if (pageIndex == 0) {
                    top = drawTitle(g2, pf);
                }
                boolean first = pageIndex == 0;
                if (!(first && _props.skipHeaderOnFirstPage)) {
                    drawLine(g2, pf, _props.leftHeader, _props.header, _props.rightHeader, (int) pf.getImageableY() + 10);
                }
                if (!(first && _props.skipFooterOnFirstPage)) {
                    drawLine(g2, pf, _props.leftFooter, _props.footer, _props.rightFooter,
                            (int) (pf.getImageableY() + pf.getImageableHeight()) - 2);
                }
                int[] p = _pages.get(pageIndex);
                Graphics2D tg = (Graphics2D) g2.create();
                tg.translate(0, top + 14);
                int r = parts.get(p[0]).print(tg, pf, p[1]);
                tg.dispose();
                return r == NO_SUCH_PAGE ? PAGE_EXISTS : r;
            }

            private void count(List<Printable> ps, PageFormat pf) throws PrinterException {
                BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                for (int t = 0; t < ps.size(); t++) {
                    for (int i = 0; i < 1000; i++) {
                        Graphics2D g = scratch.createGraphics();
                        int r = ps.get(t).print(g, pf, i);
                        g.dispose();
                        if (r != PAGE_EXISTS) {
                            break;
                        }
                        _pages.add(new int[] {t, i});
                    }
                }
            }
        };
    }

    private int drawTitle(Graphics2D g, PageFormat pf) {
        int y = (int) pf.getImageableY() + 24;
        y = centered(g, pf, _props.title, _props.titleFont, y);
        y = centered(g, pf, _props.subTitle, _props.subTitleFont, y);
        y = centered(g, pf, _props.remarksTitle, _props.remarksFont, y);
        return y - (int) pf.getImageableY();
    }

    private int centered(Graphics2D g, PageFormat pf, String text, Font font, int y) {
        if (text == null || text.isEmpty()) {
            return y;
        }
        g.setFont(font != null ? font : g.getFont());
        FontMetrics fm = g.getFontMetrics();
        for (String line : text.split("\n")) {
            int x = (int) (pf.getImageableX() + (pf.getImageableWidth() - fm.stringWidth(line)) / 2);
            g.drawString(line, x, y + fm.getAscent());
            y += fm.getHeight();
        }
        return y;
    }

    private void drawLine(Graphics2D g, PageFormat pf, String left, String center, String right, int y) {
        FontMetrics fm = g.getFontMetrics();
        int x0 = (int) pf.getImageableX();
        int w = (int) pf.getImageableWidth();
        if (left != null) {
            g.drawString(left, x0, y);
        }
        if (center != null) {
            g.drawString(center, x0 + (w - fm.stringWidth(center)) / 2, y);
        }
        if (right != null) {
            g.drawString(right, x0 + w - fm.stringWidth(right), y);
        }
    }
}
