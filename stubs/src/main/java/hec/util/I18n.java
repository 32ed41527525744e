// Stand-in for the maker's utility library: localized text of one key of a resource bundle, and the Swing items made from it.
package hec.util;

import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

/**
 * The bundle holds the text under the key itself; an '&' in it marks the mnemonic character, and
 * the key with ".ToolTip" appended holds the tool tip. A key the bundle lacks reads as the key.
 */
public class I18n {

    private final String _name;
    private final String _bundleName;

    public I18n(String name, String bundleName) {
        _name = name;
        _bundleName = bundleName;
    }

    /**
     * The key.
     */
    public String getName() {
        return _name;
    }

    private String lookup(String key) {
        try {
            return ResourceBundle.getBundle(_bundleName).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private String raw() {
        String text = lookup(_name);
        return text != null ? text : _name;
    }

    public String getText() {
        int amp = raw().indexOf('&');
        return amp >= 0 ? raw().substring(0, amp) + raw().substring(amp + 1) : raw();
    }

    /**
     * The text with {0}, {1}, ... replaced by the arguments.
     */
    public String format(Object... args) {
        return MessageFormat.format(getText().replace("'", "''"), args);
    }

    public String getToolTipText() {
        return lookup(_name + ".ToolTip");
    }

    /**
     * The key code of the character after '&', or 0 when there is none.
     */
    public int getMnemonic() {
        String text = raw();
        int amp = text.indexOf('&');
        return amp >= 0 && amp + 1 < text.length() ? KeyEvent.getExtendedKeyCodeForChar(text.charAt(amp + 1)) : 0;
    }

    public void configureAction(Action action) {
        action.putValue(Action.NAME, getText());
        action.putValue(Action.SHORT_DESCRIPTION, getToolTipText());
        if (getMnemonic() != 0) {
            action.putValue(Action.MNEMONIC_KEY, getMnemonic());
        }
    }

    private <T extends AbstractButton> T configure(T button) {
        button.setText(getText());
        button.setToolTipText(getToolTipText());
        button.setMnemonic(getMnemonic());
        return button;
    }

    public JButton createJButton() {
        return configure(new JButton());
    }

    public JCheckBox createJCheckBox() {
        return configure(new JCheckBox());
    }

    public JRadioButton createJRadioButton() {
        return configure(new JRadioButton());
    }

    public JMenu createMenu() {
        return configure(new JMenu());
    }

    public JMenuItem createMenuItem() {
        return configure(new JMenuItem());
    }

    public JLabel createJLabel() {
        JLabel label = new JLabel(getText());
        label.setToolTipText(getToolTipText());
        label.setDisplayedMnemonic(getMnemonic());
        return label;
    }
}
