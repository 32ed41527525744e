// Stand-in for the maker's text library: C printf-style formatting of a number.
package rma.text;

import java.util.Locale;

public class PrintfFormat {
    private final String _format;

    public PrintfFormat(String format) {
        _format = format;
    }

    public String sprintf(double value) {
        return String.format(Locale.US, _format, value);
    }
}
