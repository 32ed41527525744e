// Stand-in for the maker's UI library: editor dialog with a selector of named objects above the editor panels and OK/Cancel/Apply below.
package hec.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import hec.lang.NamedType;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTabbedPane;

public class SelectorPanelEditor extends RmaJDialog {
    private final SelectorPanel _selectorPanel = new SelectorPanel();
    private final JPanel _centerPanel = new JPanel(new BorderLayout());
    /** The selector at the top; the same as getSelectorPanel(). */
    protected final SelectorPanel selectorPanel = _selectorPanel;
    /** Holds the editor panels in its center; subclasses add their own rows around them. */
    protected final JPanel _panelContainer = new JPanel(new BorderLayout());
    private final RmaJTabbedPane _tabbedPane = new RmaJTabbedPane();
    private final JPanel _bottomPanel = new JPanel(new GridBagLayout());
    private final List<AbstractEditorPanel> _panels = new ArrayList<>();
    private boolean _alwaysUseTabs;
    private Object _current;
    private boolean _switching;

    public SelectorPanelEditor(Frame parent, boolean modal) {
        super(parent, modal);
        init();
    }

    public SelectorPanelEditor(Dialog parent, boolean modal) {
        super(parent, modal);
        init();
    }

    private void init() {
        // rows of the content pane: the selector (0), the editor panels (5), the bottom panel (10);
        // subclasses add their own rows between them
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(_selectorPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        _panelContainer.add(_centerPanel, BorderLayout.CENTER);
        getContentPane().add(_panelContainer, new GridBagConstraints(0, 5, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(_bottomPanel, new GridBagConstraints(0, 10, 1, 1, 1, 0,
                GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        JPanel buttons = new JPanel();
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        JButton apply = new JButton("Apply");
        buttons.add(ok);
        buttons.add(cancel);
        buttons.add(apply);
        ok.addActionListener(e -> {
            if (saveForm()) {
                setModified(false);
                setVisible(false);
            }
        });
        cancel.addActionListener(e -> {
            setModified(false);
            setVisible(false);
        });
        apply.addActionListener(e -> saveForm());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 100;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(0, 5, 5, 5);
        _bottomPanel.add(buttons, c);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog();
            }
        });
        _selectorPanel.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED || _selectorPanel.getSelectedItem() == null) {
                selectionChanged();
            }
        });
    }

    /** Asks to keep the edits of the object being left, then shows the newly selected one. */
    private void selectionChanged() {
        if (_switching) {
            return;
        }
        Object selected = _selectorPanel.getSelectedItem();
        if (selected == _current) {
            return;
        }
        if (isModified() && _current instanceof NamedType && _selectorPanel.getSelectorItems().contains(_current)) {
            int answer = JOptionPane.showConfirmDialog(this, "Save changes to " + _current + "?", getTitle(),
                    JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                saveForm((NamedType) _current);
            }
        }
        _current = selected;
        setModified(false);
        fillForm(selected instanceof NamedType ? (NamedType) selected : null);
    }

    public SelectorPanel getSelectorPanel() {
        return _selectorPanel;
    }

    public RmaJTabbedPane getTabbedPane() {
        return _tabbedPane;
    }

    /** The row below the editor panels that holds the buttons; callers add their own rows to it. */
    public JPanel getBottomPanel() {
        return _bottomPanel;
    }

    public void setAlwaysUseTabs(boolean always) {
        _alwaysUseTabs = always;
        layoutPanels();
    }

    /** Adds an editor panel: a single one fills the dialog, several become tabs named by getTabname(). */
    public void addPanel(AbstractEditorPanel panel) {
        _panels.add(panel);
        layoutPanels();
    }

    private void layoutPanels() {
        _centerPanel.removeAll();
        _tabbedPane.removeAll();
        if (_panels.size() == 1 && !_alwaysUseTabs) {
            _centerPanel.add(_panels.get(0), BorderLayout.CENTER);
        } else {
            for (AbstractEditorPanel p : _panels) {
                String name = p.getTabname();
                _tabbedPane.addTab(name == null ? "" : name, p);
            }
            _centerPanel.add(_tabbedPane, BorderLayout.CENTER);
        }
        _centerPanel.revalidate();
    }

    public void setSelectionList(List<?> items) {
        _current = null;
        _selectorPanel.setSelectionList(items);
    }

    /** Shows the object in every panel; the form is unmodified afterwards. */
    public void fillForm(NamedType obj) {
        boolean ignore = isIgnoreModifiedEvents();
        setIgnoreModifiedEvents(true);
        try {
            _switching = true;
            if (obj != null && _selectorPanel.getSelectedItem() != obj
                    && _selectorPanel.getSelectorItems().contains(obj)) {
                _selectorPanel.setSelectedItem(obj);
                _current = obj;
            }
            _selectorPanel.setDescription(obj == null ? "" : obj.getDescription());
            for (AbstractEditorPanel p : _panels) {
                p.setIgnoreModifiedEvents(true);
                p.fillPanel(obj);
                p.setIgnoreModifiedEvents(false);
                p.setModified(false);
            }
        } finally {
            _switching = false;
            setIgnoreModifiedEvents(ignore);
        }
        setModified(false);
    }

    /** Saves the selected object. */
    public boolean saveForm() {
        Object sel = _selectorPanel.getSelectedItem();
        return saveForm(sel instanceof NamedType ? (NamedType) sel : null);
    }

    /** Writes every panel into the object; false as soon as one panel refuses. */
    public boolean saveForm(NamedType obj) {
        for (AbstractEditorPanel p : _panels) {
            if (!p.savePanel(obj)) {
                return false;
            }
        }
        setModified(false);
        return true;
    }

    /** Empties the editor panels. */
    @Override
    public void clearForm() {
        for (Component p : _panels) {
            clearForm((java.awt.Container) p);
        }
    }

    /** Closes the dialog, first asking whether to save unsaved edits. */
    public void closeDialog() {
        if (isModified()) {
            int answer = JOptionPane.showConfirmDialog(this, "Save changes?", getTitle(),
                    JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                return;
            }
            if (answer == JOptionPane.YES_OPTION && !saveForm()) {
                return;
            }
            setModified(false);
        }
        setVisible(false);
    }
}
