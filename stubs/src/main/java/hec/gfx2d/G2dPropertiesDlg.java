// Stand-in for the maker's plot library: a dialog showing properties panels (as tabs when several) with OK, Apply and Cancel; OK and Apply are told to its listeners.
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJDialog;

public class G2dPropertiesDlg extends RmaJDialog {
    /** The id of the ActionEvent sent when OK is pressed. */
    public static final int OK_BUTTON_ACTION = 1;
    /** The id of the ActionEvent sent when Apply is pressed. */
    public static final int APPLY_BUTTON_ACTION = 2;
    private final List<ActionListener> _okListeners = new ArrayList<>();
    private boolean _canceled = true;

    public G2dPropertiesDlg(Frame owner, boolean modal, String title, DefaultJPanel[] panels) {
        super(owner, title, modal);
        build(panels);
    }

    public G2dPropertiesDlg(Dialog owner, boolean modal, String title, DefaultJPanel[] panels) {
        super(owner, title, modal);
        build(panels);
    }

    private void build(DefaultJPanel[] panels) {
        getContentPane().setLayout(new BorderLayout());
        if (panels != null && panels.length == 1) {
            getContentPane().add(panels[0], BorderLayout.CENTER);
        } else if (panels != null) {
            JTabbedPane tabs = new JTabbedPane();
            for (DefaultJPanel p : panels) {
                tabs.addTab(p.getName() == null ? "" : p.getName(), p);
            }
            getContentPane().add(tabs, BorderLayout.CENTER);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton apply = new JButton("Apply");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            _canceled = false;
            setVisible(false);
            fire(OK_BUTTON_ACTION, "OK");
        });
        apply.addActionListener(e -> fire(APPLY_BUTTON_ACTION, "Apply"));
        cancel.addActionListener(e -> {
            _canceled = true;
            setVisible(false);
        });
        buttons.add(ok);
        buttons.add(apply);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private void fire(int id, String command) {
        ActionEvent e = new ActionEvent(this, id, command);
        for (ActionListener l : new ArrayList<>(_okListeners)) {
            l.actionPerformed(e);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            _canceled = true;
        }
        super.setVisible(visible);
    }

    /** Listeners told of OK (id OK_BUTTON_ACTION) and Apply (id APPLY_BUTTON_ACTION). */
    public void addOKListener(ActionListener l) {
        _okListeners.add(l);
    }

    public boolean isCanceled() {
        return _canceled;
    }
}
