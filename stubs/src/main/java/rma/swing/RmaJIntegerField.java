// Stand-in for the maker's UI library: integer field checked against a minimum and maximum when focus leaves.
package rma.swing;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class RmaJIntegerField extends RmaJTextField {
    private int _minValue = Integer.MIN_VALUE;
    private int _maxValue = Integer.MAX_VALUE;
    private String _previousText = "";

    public RmaJIntegerField() {
        super(0);
        init();
    }

    public RmaJIntegerField(int value, int columns) {
        super(columns);
        init();
        setValue(value);
    }

    @Override
    protected javax.swing.text.Document createDefaultModel() {
        return new rma.swing.text.IntegerDocument();
    }

    private void init() {
        setHorizontalAlignment(RIGHT);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                _previousText = getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                commit();
            }
        });
        addActionListener(e -> commit());
    }

    private void commit() {
        String text = getText().trim();
        if (text.isEmpty() ? !isEmptyOk() : !valid(text)) {
            Toolkit.getDefaultToolkit().beep();
            setText(_previousText);
        }
        _previousText = getText();
    }

    private boolean valid(String text) {
        try {
            long v = Long.parseLong(text);
            return v >= _minValue && v <= _maxValue;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The value, 0 when the field is empty or not an integer. */
    public int getValue() {
        Integer v = parsed();
        return v == null ? 0 : v;
    }

    /** The value, Integer.MIN_VALUE when the field is empty or not an integer. */
    public int getValueUndefined() {
        Integer v = parsed();
        return v == null ? Integer.MIN_VALUE : v;
    }

    /** The value of the text, 0 when the field is empty or not an integer (as getValue). */
    public int getTextAsInteger() {
        return getValue();
    }

    /** The value, or null when the field is empty or not an integer. */
    private Integer parsed() {
        try {
            return Integer.valueOf(getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setValue(int value) {
        setText(value == Integer.MIN_VALUE ? "" : String.valueOf(value));
        _previousText = getText();
    }

    public void setMinValue(int min) {
        _minValue = min;
    }

    public void setMaxValue(int max) {
        _maxValue = max;
    }
}
