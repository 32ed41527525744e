// Stand-in for the maker's UI library: dialog choosing how an event repeats (every n days, weeks, months or years, until a date).
package hec.client;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import hec.heclib.util.HecTime;
import hec.model.RepeatInterval;
import rma.swing.RmaJCalendarField;
import rma.swing.RmaJDialog;

public class RepeatDialog extends RmaJDialog {
    private static final String[] TYPES = {"Does not repeat", "Days", "Weeks", "Months", "Years"};
    private final JComboBox<String> _type = new JComboBox<>(TYPES);
    private final JSpinner _number = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
    private final RmaJCalendarField _endDate = new RmaJCalendarField("DDMMMYYYY", "");
    private boolean _canceled = true;

    public RepeatDialog(Frame owner, boolean modal) {
        super(owner, "Repeat", modal);
        build();
    }

    public RepeatDialog(Dialog owner, boolean modal) {
        super(owner, "Repeat", modal);
        build();
    }

    private void build() {
        JPanel form = new JPanel(new GridBagLayout());
        row(form, 0, "Repeat every:", _number);
        row(form, 1, "", _type);
        row(form, 2, "Until (optional):", _endDate);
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
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(form, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(getOwner());
    }

    private static void row(JPanel p, int y, String label, java.awt.Component c) {
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = y;
        g.anchor = GridBagConstraints.WEST;
        g.insets = new Insets(5, 5, 0, 5);
        p.add(new JLabel(label), g);
        g = (GridBagConstraints) g.clone();
        g.gridx = 1;
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        p.add(c, g);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            _canceled = true;
        }
        super.setVisible(visible);
    }

    @Override
    public void clearForm() {
        _type.setSelectedIndex(0);
        _number.setValue(1);
        _endDate.setText("");
    }

    /** Shows the interval (none when null). */
    public void setRepeatInterval(RepeatInterval interval) {
        clearForm();
        if (interval != null) {
            _type.setSelectedIndex(Math.max(0, Math.min(TYPES.length - 1, interval.getRepeatType())));
            _number.setValue(interval.getRepeatNumber());
            HecTime end = interval.getEndDate();
            if (end != null && end.isDefined()) {
                _endDate.setText(end.date(104));
            }
        }
    }

    /** The interval chosen, or null when the event does not repeat. */
    public RepeatInterval getRepeatInterval() {
        if (_type.getSelectedIndex() <= 0) {
            return null;
        }
        HecTime end = null;
        String text = _endDate.getText().trim();
        if (!text.isEmpty()) {
            end = new HecTime();
            if (end.set(text, "2400") != 0) {
                end = null;
            }
        }
        return new RepeatInterval(_type.getSelectedIndex(), ((Number) _number.getValue()).intValue(), end);
    }

    public boolean isCanceled() {
        return _canceled;
    }
}
