// Stand-in for the maker's DSS browser: a dialog listing a DSS file's pathnames; Add and Replace hand the selected ones to the owner window (an IBrowseDSSParent).
package hec.dssgui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;

import hec.ui.browser.IBrowseDSSParent;
import rma.swing.RmaJDialog;

public class BrowseDSS extends RmaJDialog {
    private final DssCatalogPanel _catalog = new DssCatalogPanel(true);

    public BrowseDSS(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_catalog, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton add = new JButton("Add");
        JButton replace = new JButton("Replace");
        JButton close = new JButton("Close");
        add.addActionListener(e -> {
            if (owner instanceof IBrowseDSSParent) {
                ((IBrowseDSSParent) owner).addPathnames(_catalog.getSelection());
            }
        });
        replace.addActionListener(e -> {
            if (owner instanceof IBrowseDSSParent) {
                ((IBrowseDSSParent) owner).replacePathnames(_catalog.getSelection());
            }
        });
        close.addActionListener(e -> setVisible(false));
        buttons.add(add);
        buttons.add(replace);
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(550, 450);
        setLocationRelativeTo(owner);
    }

    public void setDirectory(String directory) {
        _catalog.setDirectory(directory);
    }

    /** The DSS file shown. */
    public String getDSSFilename() {
        return _catalog.getFilename();
    }
}
