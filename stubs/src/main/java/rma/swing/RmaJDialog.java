// Stand-in for the maker's UI library: dialog with a modified flag, default size, Enter/Escape keys
// bound to its command buttons, and a list of the dialogs that are open.
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class RmaJDialog extends JDialog implements rma.lang.Modifiable {
    private java.awt.event.ComponentListener _locationPrinter;
    private static final Vector<RmaJDialog> OPEN_WINDOWS = new Vector<>();

    private boolean _modified;
    private boolean _ignoreModifiedEvents;
    private boolean _editable = true;
    private boolean _systemClosable = true;

    public RmaJDialog() {
        super();
    }

    public RmaJDialog(Frame owner) {
        super(owner);
    }

    public RmaJDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    public RmaJDialog(Frame owner, String title) {
        super(owner, title);
    }

    public RmaJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public RmaJDialog(Dialog owner) {
        super(owner);
    }

    public RmaJDialog(Dialog owner, boolean modal) {
        super(owner, modal);
    }

    public RmaJDialog(Dialog owner, String title) {
        super(owner, title);
    }

    public RmaJDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public RmaJDialog(Window owner) {
        super(owner);
    }

    public RmaJDialog(Window owner, boolean modal) {
        super(owner, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    public RmaJDialog(Window owner, ModalityType modality) {
        super(owner, modality);
    }

    public RmaJDialog(Window owner, String title, ModalityType modality) {
        super(owner, title, modality);
    }

    /** The dialog to own the windows this dialog opens: this dialog. */
    public Dialog getActiveDialog() {
        return this;
    }

    public RmaJDialog(Window owner, String title) {
        super(owner, title);
    }

    public RmaJDialog(Window owner, String title, boolean modal) {
        super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
    }

    /** The dialogs that have been shown and not yet disposed. */
    public static Vector<RmaJDialog> getOpenWindows() {
        return new Vector<>(OPEN_WINDOWS);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !OPEN_WINDOWS.contains(this)) {
            OPEN_WINDOWS.add(this);
        }
        super.setVisible(visible);
    }

    @Override
    public void dispose() {
        OPEN_WINDOWS.remove(this);
        super.dispose();
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        if (modified && _ignoreModifiedEvents) {
            return;
        }
        _modified = modified;
    }

    public void setIgnoreModifiedEvents(boolean ignore) {
        _ignoreModifiedEvents = ignore;
    }

    public boolean isIgnoreModifiedEvents() {
        return _ignoreModifiedEvents;
    }

    public boolean isEditable() {
        return _editable;
    }

    public void setEditable(boolean editable) {
        _editable = editable;
        setComponentsEditable(getContentPane().getComponents(), editable);
    }

    /** Makes text components read-only and other input components disabled, leaving buttons alone. */
    public void setComponentsEditable(Component[] comps, boolean editable) {
        for (Component c : comps) {
            if (c instanceof javax.swing.text.JTextComponent) {
                ((javax.swing.text.JTextComponent) c).setEditable(editable);
            } else if (c instanceof javax.swing.JTable) {
                ((javax.swing.JTable) c).setEnabled(editable);
            } else if (c instanceof javax.swing.JComboBox || c instanceof javax.swing.JToggleButton) {
                c.setEnabled(editable);
            } else if (c instanceof Container && !(c instanceof ButtonCmdPanel)) {
                setComponentsEditable(((Container) c).getComponents(), editable);
            }
        }
    }

    public boolean isSystemClosable() {
        return _systemClosable;
    }

    /** Whether every checkable field (RmaValidComponent) in the content pane holds valid input; the user is told of the first that does not. */
    public boolean validateComponents() {
        return validateComponents(getContentPane());
    }

    public boolean validateComponents(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof RmaValidComponent && child.isShowing()
                    && !((RmaValidComponent) child).isValid(true)) {
                child.requestFocusInWindow();
                return false;
            }
            if (child instanceof Container && !validateComponents((Container) child)) {
                return false;
            }
        }
        return true;
    }

    /** When on, the dialog's location and size are written to the console as it is moved or resized (for laying dialogs out). */
    public void setPrintLocations(boolean print) {
        if (print && _locationPrinter == null) {
            _locationPrinter = new java.awt.event.ComponentAdapter() {
                @Override
                public void componentMoved(java.awt.event.ComponentEvent e) {
                    printLocation();
                }

                @Override
                public void componentResized(java.awt.event.ComponentEvent e) {
                    printLocation();
                }
            };
            addComponentListener(_locationPrinter);
        } else if (!print && _locationPrinter != null) {
            removeComponentListener(_locationPrinter);
            _locationPrinter = null;
        }
    }

    private void printLocation() {
        System.out.println(getTitle() + ": location " + getX() + "," + getY() + " size " + getWidth() + "x" + getHeight());
    }

    /** Empties the dialog's text fields, check boxes and combo boxes. */
    public void clearForm() {
        clearForm(getContentPane());
    }

    public void clearForm(Container c) {
        RmaSwingUtilities.clearForm(c);
    }

    /** Centres the dialog over its owner (or the screen). */
    public void setLocation() {
        setLocationRelativeTo(getOwner());
    }

    /** Sizes the dialog, kept on the screen. */
    public void setDefaultSize(int width, int height) {
        Dimension screen = getToolkit().getScreenSize();
        setSize(Math.min(width, screen.width), Math.min(height, screen.height));
    }

    /** The unit system of the program's main window (the default one when there is none). */
    public static int getUnitSystem() {
        Window w = RmaJFrame.getTopWindow();
        while (w != null && !(w instanceof RmaJFrame)) {
            w = w.getOwner();
        }
        return w instanceof RmaJFrame ? ((RmaJFrame) w).getUnitSystem() : RmaJFrame.getDefaultUnitSystem();
    }

    /** Shows the values of what c holds in the display unit system (c itself may be a panel that asks this). */
    public void updateUnitSystem(Container c) {
        for (Component child : c.getComponents()) {
            RmaJFrame.applyUnitSystem(child, getUnitSystem());
        }
    }

    /** The program's display time zone (the one RmaJFrame keeps). */
    public static java.util.TimeZone getTimeZone() {
        return RmaJFrame.getTimeZone();
    }

    public boolean updateTimeZone(Container c) {
        return RmaJFrame.applyTimeZone(c);
    }

    /** Enter presses the OK button of the dialog's command button row. */
    public void registerEnterKey(boolean register) {
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "rmaEnter", register, ButtonCmdPanel.OK_BUTTON);
    }

    /** Escape presses the Cancel (or Close) button, or hides the dialog when there is none. */
    public void registerEscapeKey(boolean register) {
        bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "rmaEscape", register, ButtonCmdPanel.CANCEL_BUTTON);
    }

    private void bindKey(KeyStroke key, String name, boolean register, int button) {
        JComponent root = getRootPane();
        if (!register) {
            root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(key);
            return;
        }
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, name);
        root.getActionMap().put(name, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ButtonCmdPanel p = findCmdPanel(getContentPane());
                AbstractButton b = p == null ? null : p.getButton(button);
                if (b == null && p != null && button == ButtonCmdPanel.CANCEL_BUTTON) {
                    b = p.getButton(ButtonCmdPanel.CLOSE_BUTTON);
                }
                if (b != null && b.isEnabled()) {
                    b.doClick();
                } else if (button == ButtonCmdPanel.CANCEL_BUTTON) {
                    setVisible(false);
                }
            }
        });
    }

    static ButtonCmdPanel findCmdPanel(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof ButtonCmdPanel) {
                return (ButtonCmdPanel) child;
            }
            if (child instanceof Container) {
                ButtonCmdPanel p = findCmdPanel((Container) child);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
