// Stand-in for the maker's UI library: a window showing the pages a Printable prints (used by table and plot printing).
package rma.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

final class PrintPreview {
    private PrintPreview() {
    }

    static void show(Component owner, Printable printable) {
        PageFormat pf = PrinterJob.getPrinterJob().defaultPage();
        JPanel pages = new JPanel();
        pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
        try {
            for (int i = 0; i < 100; i++) {
                BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.white);
                g.fillRect(0, 0, img.getWidth(), img.getHeight());
                g.setColor(Color.black);
                int r = printable.print(g, pf, i);
                g.dispose();
                if (r != Printable.PAGE_EXISTS) {
                    break;
                }
                pages.add(new JLabel(new ImageIcon(img)));
                pages.add(Box.createVerticalStrut(10));
            }
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(owner, "Preview failed: " + e.getMessage());
            return;
        }
        JDialog d = new JDialog(SwingUtilities.getWindowAncestor(owner), "Print Preview");
        d.getContentPane().add(new JScrollPane(pages));
        d.setSize((int) pf.getWidth() + 40, Math.min(800, (int) pf.getHeight() + 60));
        d.setLocationRelativeTo(owner);
        d.setVisible(true);
    }
}
