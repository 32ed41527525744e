// Stand-in for the maker's UI library: how a table is written to a file (delimiter, column headers).
package rma.swing.table;

public class TableExportOptions {
    private String _delimiter = "\t";
    private boolean _includeColumnHeaders = true;

    public String getDelimiter() {
        return _delimiter;
    }

    void setDelimiter(String delimiter) {
        _delimiter = delimiter;
    }

    public boolean isIncludeColumnHeaders() {
        return _includeColumnHeaders;
    }

    void setIncludeColumnHeaders(boolean include) {
        _includeColumnHeaders = include;
    }
}
