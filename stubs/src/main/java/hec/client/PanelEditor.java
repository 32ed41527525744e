// Stand-in for the maker's UI library: a dialog editing one object with editor panels (tabs when several) and OK/Cancel; OK saves the panels into the object.
package hec.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import rma.swing.RmaJDialog;

public class PanelEditor extends RmaJDialog {
    private final List<AbstractEditorPanel> _panels = new ArrayList<>();
    private final JPanel _center = new JPanel(new BorderLayout());
    private NamedType _object;
    private boolean _canceled = true;

    public PanelEditor(Frame owner, boolean modal) {
        super(owner, modal);
        build();
    }

    public PanelEditor(Dialog owner, boolean modal) {
        super(owner, modal);
        build();
    }

    private void build() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_center, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            for (AbstractEditorPanel p : _panels) {
                if (!p.savePanel(_object)) {
                    return;
                }
            }
            _canceled = false;
            setModified(false);
            setVisible(false);
        });
        cancel.addActionListener(e -> {
            _canceled = true;
            setVisible(false);
        });
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** Adds a panel (several become tabs named by getTabname()). */
    public void addPanel(AbstractEditorPanel panel) {
        _panels.add(panel);
        _center.removeAll();
        if (_panels.size() == 1) {
            _center.add(panel, BorderLayout.CENTER);
        } else {
            JTabbedPane tabs = new JTabbedPane();
            for (AbstractEditorPanel p : _panels) {
                tabs.addTab(p.getTabname() == null ? "" : p.getTabname(), p);
            }
            _center.add(tabs, BorderLayout.CENTER);
        }
        _center.revalidate();
    }

    /** Shows the object (which may be null) in every panel. */
    public void fillForm(NamedType object) {
        _object = object;
        for (AbstractEditorPanel p : _panels) {
            p.fillPanel(object);
        }
        setModified(false);
    }

    public boolean isCanceled() {
        return _canceled;
    }
}
