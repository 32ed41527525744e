// Stand-in for the maker's UI library: date field in a given pattern (D day, M month, Y year, e.g.
// "DDMMMYYYY"); text that is no date in the pattern is put back when focus leaves.
package rma.swing;

import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RmaJCalendarField extends RmaJTextField {
    private final SimpleDateFormat _format;
    private String _previousText;

    public RmaJCalendarField(String pattern, String text) {
        super(text, Math.max(pattern.length(), 5));
        _format = new SimpleDateFormat(pattern.replace('D', 'd').replace('Y', 'y').replace('m', 'M'), Locale.US);
        _format.setLenient(false);
        _previousText = getText();
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                _previousText = getText();
            }

            @Override
            public void focusLost(FocusEvent e) {
                check();
            }
        });
    }

    private void check() {
        String text = getText().trim();
        if (text.isEmpty()) {
            return;
        }
        try {
            setText(_format.format(_format.parse(text)).toUpperCase());
            _previousText = getText();
        } catch (ParseException e) {
            Toolkit.getDefaultToolkit().beep();
            setText(_previousText);
        }
    }
}
