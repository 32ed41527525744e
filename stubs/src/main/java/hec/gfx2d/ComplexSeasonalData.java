// Stand-in for the maker's plot library: several seasonal curves plotted as one data set.
package hec.gfx2d;

import java.util.ArrayList;
import java.util.List;

public class ComplexSeasonalData extends SimpleSeasonalData {
    private final List<SimpleSeasonalData> _curves = new ArrayList<>();
    private String _yAxisName = "";

    public void addData(SimpleSeasonalData data) {
        _curves.add(data);
    }

    public void setYAxisName(String name) {
        _yAxisName = name == null ? "" : name;
    }

    @Override
    public String getYAxisName() {
        return _yAxisName;
    }

    @Override
    public boolean calcPlotArrays() {
        for (SimpleSeasonalData d : _curves) {
            d.calcPlotArrays();
        }
        notifyChanged();
        return true;
    }

    @Override
    public int getCurveCount() {
        return _curves.size();
    }

    @Override
    public String getCurveName(int curve) {
        return _curves.get(curve).getName();
    }

    @Override
    double[][] curveData(int curve) {
        SimpleSeasonalData d = _curves.get(curve);
        return new double[][] {d.getXValues(), d.getYValues(0)};
    }

    @Override
    public double[] getYValues(int curve) {
        return _curves.get(curve).getYValues(0);
    }
}
