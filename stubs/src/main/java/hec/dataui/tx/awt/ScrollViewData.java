// Stand-in for the maker's data editing library: the time span of the rows a table shows, for marking it on a plot.
package hec.dataui.tx.awt;

import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;

public class ScrollViewData extends G2dData {
    static {
        hec.gfx2d.G2dGlyphFactory.addMapping(ScrollViewData.class.getName(), ScrollViewGlyph.class.getName());
    }

    private JTable _table;
    private VerifyTimeSeriesDataSet _data;
    private int _firstRow = -1;
    private int _lastRow = -1;

    public ScrollViewData() {
        name = "Visible Table Range";
        _xAxisType = 1;
    }

    /**
     * Follows the rows the table shows in the scroll pane; rows are the data's times (from row offset
     * firstDataRow).
     */
    public void setData(JTable table, JScrollPane scrollPane, int firstDataRow, VerifyTimeSeriesDataSet data) {
        _table = table;
        _data = data;
        if (scrollPane != null) {
            scrollPane.getViewport().addChangeListener(e -> update(firstDataRow));
        }
        update(firstDataRow);
    }

    private void update(int offset) {
        if (_table == null) {
            return;
        }
        Rectangle r = _table.getVisibleRect();
        int first = _table.rowAtPoint(r.getLocation());
        int last = _table.rowAtPoint(new java.awt.Point(r.x, r.y + r.height - 1));
        if (last < 0) {
            last = _table.getRowCount() - 1;
        }
        first = first < 0 ? -1 : first - offset;
        last = last < 0 ? -1 : last - offset;
        if (first != _firstRow || last != _lastRow) {
            _firstRow = first;
            _lastRow = last;
            notifyChanged();
        }
    }

    /** {start, end} times shown in the table, or null. */
    double[] span() {
        if (_data == null || _firstRow < 0 || _lastRow < 0) {
            return null;
        }
        int[] t = _data.getTimes();
        if (t.length == 0) {
            return null;
        }
        int a = Math.max(0, Math.min(_firstRow, t.length - 1));
        int b = Math.max(0, Math.min(_lastRow, t.length - 1));
        return new double[] {t[a], t[b]};
    }

    /** The band does not change the plot's extent. */
    @Override
    public WorldRect getBounds() {
        return null;
    }
}
