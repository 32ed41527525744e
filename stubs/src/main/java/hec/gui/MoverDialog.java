// Stand-in for the maker's UI library: dialog around a MoverPanel with OK/Cancel.
package hec.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import rma.swing.RmaJDialog;

public class MoverDialog extends RmaJDialog {
    protected final MoverPanel _moverPanel = new MoverPanel();
    private boolean _canceled = true;

    public MoverDialog(Frame owner, boolean modal) {
        this(owner, modal, "");
    }

    public MoverDialog(Dialog owner, boolean modal) {
        this(owner, modal, "");
    }

    public MoverDialog(Frame owner, boolean modal, String title) {
        super(owner, title, modal);
        build();
    }

    public MoverDialog(Dialog owner, boolean modal, String title) {
        super(owner, title, modal);
        build();
    }

    private void build() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(_moverPanel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            _canceled = false;
            setVisible(false);
        });
        cancel.addActionListener(e -> {
            _canceled = true;
            setVisible(false);
        });
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        setSize(500, 400);
        setLocationRelativeTo(getOwner());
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

    public void setData(Collection<?> available, Collection<?> selected) {
        _moverPanel.setData(available, selected);
    }

    public Object[] getSelectedObjects() {
        return _moverPanel.getSelectedObjects();
    }

    public Vector getSelectedObjectsVector() {
        return _moverPanel.getSelectedObjectsVector();
    }

    public Object[] getAvailableObjects() {
        return _moverPanel.getAvailableObjects();
    }

    @Override
    public void clearForm() {
        _moverPanel.clearForm();
    }

    public void setAvailableListLabel(String label) {
        _moverPanel.setAvailableListLabel(label);
    }

    public void setSelectedListLabel(String label) {
        _moverPanel.setSelectedListLabel(label);
    }

    public void setAvailableCellRenderer(ListCellRenderer renderer) {
        _moverPanel.setAvailableCellRenderer(renderer);
    }

    public void setSelectedCellRenderer(ListCellRenderer renderer) {
        _moverPanel.setSelectedCellRenderer(renderer);
    }

    public void setDesc(String desc) {
        _moverPanel.setDesc(desc);
    }

    public void setDescVisible(boolean visible) {
        _moverPanel.setDescVisible(visible);
    }

    public void setNote(String note) {
        _moverPanel.setNote(note);
    }

    public void setNoteVisible(boolean visible) {
        _moverPanel.setNoteVisible(visible);
    }

    public void setMoveUpDownVisible(boolean visible) {
        _moverPanel.setMoveUpDownVisible(visible);
    }

    public void setSelectionType(int type) {
        _moverPanel.setSelectionType(type);
    }
}
