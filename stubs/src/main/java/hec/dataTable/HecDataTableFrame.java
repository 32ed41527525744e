// Stand-in for the maker's data table window: the values of plotted data in a table (curves on a time axis
// side by side by time; other curves as x and y columns).
package hec.dataTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import hec.gfx2d.G2dObject;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.util.HecTime;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;

public class HecDataTableFrame extends RmaJFrame {
    private RmaJTable _table;

    public HecDataTableFrame(String title, List<?> objects) {
        super(title == null || title.isEmpty() ? "Tabulate" : "Tabulate - " + title);
        setObjects(objects);
    }

    /** Shows the objects' values (plot data sets, or time-series containers) in place of what was shown. */
    protected void setObjects(List<?> objects) {
        List<String> seriesNames = new ArrayList<>();
        List<double[][]> series = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<double[][]> curves = new ArrayList<>();
        for (Object o : objects == null ? new ArrayList<>() : objects) {
            if (o instanceof hec.io.TimeSeriesContainer) {
                o = new TimeSeriesDataSet((hec.io.TimeSeriesContainer) o);
            }
            if (o instanceof hec.gfx2d.G2dData && ((hec.gfx2d.G2dData) o).getXAxisType() == 1) {
                // data on a time axis (time series, DSS records): each curve a column by time
                hec.gfx2d.G2dData d = (hec.gfx2d.G2dData) o;
                for (int c = 0; c < d.getCurveCount(); c++) {
                    seriesNames.add(d.getCurveName(c));
                    series.add(new double[][] {d.getXValues(), d.getYValues(c)});
                }
            } else if (o instanceof PairedDataSet) {
                PairedDataSet p = (PairedDataSet) o;
                for (int c = 0; c < p.getCurveCount(); c++) {
                    names.add(p.getCurveName(c));
                    curves.add(new double[][] {p.getXValues(), p.getYValues(c)});
                }
            } else if (o instanceof hec.gfx2d.G2dData) {
                hec.gfx2d.G2dData d = (hec.gfx2d.G2dData) o;
                for (int c = 0; c < d.getCurveCount(); c++) {
                    names.add(d.getCurveName(c));
                    curves.add(new double[][] {d.getXValues(), d.getYValues(c)});
                }
            } else if (o instanceof G2dObject) {
                names.add(((G2dObject) o).getName());
                curves.add(new double[][] {new double[0], new double[0]});
            }
        }
        Vector<String> cols = new Vector<>();
        Vector<Vector<Object>> rows = new Vector<>();
        if (!series.isEmpty()) {
            cols.add("Date / Time");
            TreeMap<Integer, Object[]> byTime = new TreeMap<>();
            for (int s = 0; s < series.size(); s++) {
                double[][] t = series.get(s);
                cols.add(seriesNames.get(s));
                for (int i = 0; i < Math.min(t[0].length, t[1].length); i++) {
                    byTime.computeIfAbsent((int) Math.round(t[0][i]), k -> new Object[series.size()])[s] = t[1][i];
                }
            }
            for (var e : byTime.entrySet()) {
                Vector<Object> r = new Vector<>();
                r.add(new HecTime(e.getKey(), 1).dateAndTime(4));
                for (Object v : e.getValue()) {
                    r.add(v);
                }
                rows.add(r);
            }
        } else {
            int n = 0;
            for (int c = 0; c < curves.size(); c++) {
                cols.add(names.get(c) + " X");
                cols.add(names.get(c) + " Y");
                n = Math.max(n, Math.min(curves.get(c)[0].length, curves.get(c)[1].length));
            }
            for (int i = 0; i < n; i++) {
                Vector<Object> r = new Vector<>();
                for (double[][] xy : curves) {
                    boolean has = i < xy[0].length && i < xy[1].length;
                    r.add(has ? xy[0][i] : null);
                    r.add(has ? xy[1][i] : null);
                }
                rows.add(r);
            }
        }
        Object[][] data = new Object[rows.size()][];
        for (int i = 0; i < data.length; i++) {
            data[i] = rows.get(i).toArray();
        }
        if (_table != null) {
            getContentPane().remove(_table.getScrollPane());
        }
        _table = new RmaJTable(this, data, cols.toArray());
        _table.setEditable(false);
        getContentPane().add(_table.getScrollPane());
        getContentPane().revalidate();
        setSize(Math.min(1000, 150 * Math.max(2, cols.size())), 500);
    }
}
