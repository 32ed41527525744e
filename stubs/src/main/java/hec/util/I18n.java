// Stand-in for the maker's hec.util.I18n: texts of a resource bundle by key, with mnemonics, tool tips and formats.
package hec.util;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

import rma.swing.RmaJRadioButton;

/**
 * The text of a key in a bundle. "&amp;" before a letter marks the mnemonic, KEY.ToolTip holds
 * the tool tip, and {0}, {1}... take format arguments. A key that is not in the bundle stands for
 * itself.
 */
public class I18n {
    private static final Set<String> BUNDLES = Collections.synchronizedSet(new LinkedHashSet<>());

    private final String _name;
    private final String _bundleName;

    protected I18n(String name, String bundleName) {
        _name = name;
        _bundleName = bundleName;
        BUNDLES.add(bundleName);
    }

    /** The key of the text. */
    public String getName() {
        return _name;
    }

    /** The message of a key, looked up in the bundles used so far. */
    public static I18n getMessage(String key) {
        synchronized (BUNDLES) {
            for (String b : BUNDLES) {
                if (lookup(b, key) != null) {
                    return new I18n(key, b);
                }
            }
        }
        return new I18n(key, null);
    }

    private static String lookup(String bundle, String key) {
        if (bundle == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private String raw() {
        String s = lookup(_bundleName, _name);
        return s == null ? _name : s;
    }

    /** The text without its mnemonic marker. */
    public String getText() {
        String s = raw();
        int i = s.indexOf('&');
        return i >= 0 && i + 1 < s.length() ? s.substring(0, i) + s.substring(i + 1) : s;
    }

    /** The mnemonic letter, or 0 when the text has none. */
    public int getMnemonic() {
        String s = raw();
        int i = s.indexOf('&');
        return i >= 0 && i + 1 < s.length() ? Character.toUpperCase(s.charAt(i + 1)) : 0;
    }

    public String getToolTipText() {
        return lookup(_bundleName, _name + ".ToolTip");
    }

    public String format(Object... args) {
        return MessageFormat.format(getText().replace("'", "''"), args);
    }

    private <T extends AbstractButton> T configure(T b) {
        b.setText(getText());
        if (getMnemonic() != 0) {
            b.setMnemonic(getMnemonic());
        }
        b.setToolTipText(getToolTipText());
        return b;
    }

    public JLabel createJLabel() {
        JLabel l = new JLabel(getText());
        if (getMnemonic() != 0) {
            l.setDisplayedMnemonic(getMnemonic());
        }
        l.setToolTipText(getToolTipText());
        return l;
    }

    public JButton createJButton() {
        return configure(new JButton());
    }

    public JMenuItem createMenuItem() {
        return configure(new JMenuItem());
    }

    public JMenu createMenu() {
        return configure(new JMenu());
    }

    public JRadioButton createJRadioButton() {
        return configure(new RmaJRadioButton());
    }

    public JCheckBox createJCheckBox() {
        return configure(new JCheckBox());
    }

    /** Gives an action the text, mnemonic and tool tip. */
    public void configureAction(Action action) {
        action.putValue(Action.NAME, getText());
        if (getMnemonic() != 0) {
            action.putValue(Action.MNEMONIC_KEY, getMnemonic());
        }
        action.putValue(Action.SHORT_DESCRIPTION, getToolTipText());
    }

    @Override
    public String toString() {
        return getText();
    }
}
