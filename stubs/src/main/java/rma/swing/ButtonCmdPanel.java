// Stand-in for the maker's UI library: a row of command buttons (OK, Cancel, Apply, Remove, Close) chosen by
// flags; a press reaches the listeners as an ActionEvent whose id is the button's flag.
package rma.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ButtonCmdPanel extends JPanel {
    public static final int APPLY_BUTTON = 2;
    public static final int CANCEL_BUTTON = 4;
    public static final int OK_BUTTON = 8;
    public static final int CLOSE_BUTTON = 256;
    public static final int REMOVE_BUTTON = 2048;

    private static final int[] ORDER = {OK_BUTTON, CANCEL_BUTTON, APPLY_BUTTON, REMOVE_BUTTON, CLOSE_BUTTON};
    private static final String[] LABELS = {"OK", "Cancel", "Apply", "Remove", "Close"};

    private final Map<Integer, JButton> _buttons = new LinkedHashMap<>();
    private final List<ButtonCmdPanelListener> _listeners = new ArrayList<>();

    /** OK and Cancel. */
    public ButtonCmdPanel() {
        this(OK_BUTTON | CANCEL_BUTTON);
    }

    public ButtonCmdPanel(int buttons) {
        super(new FlowLayout(FlowLayout.RIGHT));
        for (int i = 0; i < ORDER.length; i++) {
            if ((buttons & ORDER[i]) != 0) {
                final int id = ORDER[i];
                JButton b = new JButton(LABELS[i]);
                b.addActionListener(e -> fire(new ActionEvent(b, id, b.getActionCommand())));
                _buttons.put(id, b);
                add(b);
            }
        }
    }

    private void fire(ActionEvent e) {
        for (ButtonCmdPanelListener l : new ArrayList<>(_listeners)) {
            l.buttonCmdActionPerformed(e);
        }
    }

    public void addCmdPanelListener(ButtonCmdPanelListener l) {
        if (l != null && !_listeners.contains(l)) {
            _listeners.add(l);
        }
    }

    public void removeCmdPanelListener(ButtonCmdPanelListener l) {
        _listeners.remove(l);
    }

    /** The button with the flag, or null when the row has none. */
    public JButton getButton(int id) {
        return _buttons.get(id);
    }

    /** The button labelled so, or null. */
    public JButton getButton(String label) {
        for (int i = 0; i < ORDER.length; i++) {
            if (LABELS[i].equalsIgnoreCase(label)) {
                return _buttons.get(ORDER[i]);
            }
        }
        for (JButton b : _buttons.values()) {
            if (b.getText().equals(label)) {
                return b;
            }
        }
        return null;
    }

    public void setButtonEnable(int id, boolean enable) {
        JButton b = _buttons.get(id);
        if (b != null) {
            b.setEnabled(enable);
        }
    }

    /** Keeps Apply enabled. */
    public void setApplyAlwaysOn(boolean on) {
        if (on) {
            setButtonEnable(APPLY_BUTTON, true);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (JButton b : _buttons.values()) {
            b.setEnabled(enabled);
        }
    }
}
