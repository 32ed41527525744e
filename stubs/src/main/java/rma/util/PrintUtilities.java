// Stand-in for the maker's rma.util.PrintUtilities: prints a component through the system print dialog.
package rma.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public final class PrintUtilities {
    private PrintUtilities() {
    }

    /** Asks for a printer and prints the component on one page, scaled to fit. */
    public static void printComponent(Component component) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new Printable() {
            @Override
            public int print(Graphics g, PageFormat pf, int page) {
                if (page > 0) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2 = (Graphics2D) g;
                g2.translate(pf.getImageableX(), pf.getImageableY());
                double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / Math.max(1, component.getWidth()),
                        pf.getImageableHeight() / Math.max(1, component.getHeight())));
                g2.scale(scale, scale);
                component.printAll(g2);
                return PAGE_EXISTS;
            }
        });
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException e) {
                RMAIO.postError(component, "Printing failed: " + e.getMessage());
            }
        }
    }
}
