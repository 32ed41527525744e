// Stand-in for the maker's rma.util.FixedWidthFileReader: splits a line into fixed-width columns.
package rma.util;

public class FixedWidthFileReader {
    private final int[] _widths;

    public FixedWidthFileReader(int[] widths) {
        _widths = widths.clone();
    }

    /** The trimmed text of each column, the last one holding the rest of the line; columns past the end of the line are "". */
    public String[] parseLine(String line) {
        String[] out = new String[_widths.length];
        int pos = 0;
        for (int i = 0; i < _widths.length; i++) {
            int end = i == _widths.length - 1 ? line.length() : Math.min(line.length(), pos + _widths[i]);
            out[i] = pos < line.length() ? line.substring(pos, end).trim() : "";
            pos += _widths[i];
        }
        return out;
    }
}
