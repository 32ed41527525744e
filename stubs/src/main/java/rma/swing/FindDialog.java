// Stand-in for the maker's UI library: find dialog; "Find" asks its listener for the first match and
// "Find Next" for the next one.
package rma.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FindDialog extends JDialog {
    private final FindListener _listener;
    private final JTextField _text = new JTextField(20);
    private final JCheckBox _caseSensitive = new JCheckBox("Match case");
    private final JCheckBox _wrap = new JCheckBox("Wrap around", true);
    private final JRadioButton _forward = new JRadioButton("Down", true);
    private final JRadioButton _backward = new JRadioButton("Up");
    private final JPanel _options = new JPanel();

    public FindDialog(Frame owner, boolean modal, FindListener listener) {
        super(owner, "Find", modal);
        _listener = listener;
        init();
    }

    public FindDialog(Dialog owner, FindListener listener) {
        super(owner, "Find", false);
        _listener = listener;
        init();
    }

    private void init() {
        getContentPane().setLayout(new GridBagLayout());
        JPanel top = new JPanel();
        top.add(new JLabel("Find:"));
        top.add(_text);
        JButton find = new JButton("Find");
        JButton next = new JButton("Find Next");
        JButton close = new JButton("Close");
        top.add(find);
        top.add(next);
        top.add(close);
        ButtonGroup g = new ButtonGroup();
        g.add(_forward);
        g.add(_backward);
        _options.add(_caseSensitive);
        _options.add(_wrap);
        _options.add(_forward);
        _options.add(_backward);
        getContentPane().add(top, new RmaGridBagConstraints(0, 0, 2, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        getContentPane().add(_options, new RmaGridBagConstraints(0, 2, 2, 1, 1, 0,
                RmaGridBagConstraints.NORTHWEST, RmaGridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        find.addActionListener(e -> _listener.selectFirstRecord(_text.getText(), _forward.isSelected(),
                _wrap.isSelected(), _caseSensitive.isSelected()));
        next.addActionListener(e -> _listener.selectLastRecord(_text.getText(), _forward.isSelected(),
                _caseSensitive.isSelected()));
        _text.addActionListener(e -> find.doClick());
        close.addActionListener(e -> setVisible(false));
        pack();
    }

    public void setSearchText(String text) {
        _text.setText(text);
    }

    public void setShowOptions(boolean show) {
        _options.setVisible(show);
        pack();
    }
}
