// Stand-in for the maker's UI library: modal dialog asking how a table is to be exported.
package rma.swing.table;

import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJTable;

public class RmaJTableExportDialog extends JDialog {
    private final JRadioButton _tab = new JRadioButton("Tab delimited", true);
    private final JRadioButton _comma = new JRadioButton("Comma delimited");
    private final JRadioButton _space = new JRadioButton("Space delimited");
    private final JCheckBox _headers = new JCheckBox("Include column headers", true);
    private boolean _canceled = true;

    private RmaJTableExportDialog(Window owner) {
        super(owner, "Export Options", ModalityType.APPLICATION_MODAL);
        JPanel p = new JPanel(new GridLayout(0, 1));
        ButtonGroup g = new ButtonGroup();
        for (JRadioButton b : new JRadioButton[] {_tab, _comma, _space}) {
            g.add(b);
            p.add(b);
        }
        p.add(_headers);
        ButtonCmdPanel buttons = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        buttons.addCmdPanelListener(e -> {
            _canceled = e.getID() != ButtonCmdPanel.OK_BUTTON;
            setVisible(false);
        });
        getContentPane().add(p, java.awt.BorderLayout.CENTER);
        getContentPane().add(buttons, java.awt.BorderLayout.SOUTH);
        pack();
    }

    /** An options dialog for the table. */
    public static RmaJTableExportDialog getExportDialog(RmaJTable table) {
        RmaJTableExportDialog d = new RmaJTableExportDialog(SwingUtilities.getWindowAncestor(table));
        d.setLocationRelativeTo(table);
        return d;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            _canceled = true;
        }
        super.setVisible(visible);
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public TableExportOptions getExportOptions() {
        TableExportOptions o = new TableExportOptions();
        o.setDelimiter(_comma.isSelected() ? "," : _space.isSelected() ? " " : "\t");
        o.setIncludeColumnHeaders(_headers.isSelected());
        return o;
    }
}
