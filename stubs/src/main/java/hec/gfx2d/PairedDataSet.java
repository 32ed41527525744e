// Stand-in for the maker's plot library: paired data to plot, one curve per y column.
package hec.gfx2d;

import java.util.HashSet;
import java.util.Set;

import hec.io.PairedDataContainer;

public class PairedDataSet extends G2dData {
    public PairedDataContainer _pairedData;
    private final Set<Integer> _hidden = new HashSet<>();
    private boolean _swap;

    public PairedDataSet(PairedDataContainer pdc) {
        _pairedData = pdc;
        if (pdc != null) {
            xunits = pdc.xunits == null ? "" : pdc.xunits;
            yunits = pdc.yunits == null ? "" : pdc.yunits;
            name = pdc.fullName != null ? pdc.fullName : pdc.location != null ? pdc.location : "";
            if (pdc.curveVisible != null) {
                for (int i = 0; i < pdc.curveVisible.length; i++) {
                    if (!pdc.curveVisible[i]) {
                        _hidden.add(i);
                    }
                }
            }
        }
    }

    public PairedDataContainer getData() {
        return _pairedData;
    }

    @Override
    public int getCurveCount() {
        if (_pairedData == null || _pairedData.yOrdinates == null) {
            return 0;
        }
        return _pairedData.numberCurves > 0 ? Math.min(_pairedData.numberCurves, _pairedData.yOrdinates.length)
                : _pairedData.yOrdinates.length;
    }

    @Override
    public String getCurveName(int curve) {
        if (_pairedData != null && _pairedData.labels != null && curve < _pairedData.labels.length
                && _pairedData.labels[curve] != null && !_pairedData.labels[curve].isEmpty()) {
            return _pairedData.labels[curve];
        }
        return getCurveCount() > 1 ? name + " " + (curve + 1) : name;
    }

    public void setCurveDrawn(int curve, boolean drawn) {
        if (drawn) {
            _hidden.remove(curve);
        } else {
            _hidden.add(curve);
        }
        notifyChanged();
    }

    public void setCurveDrawn(Integer curve, boolean drawn) {
        setCurveDrawn(curve.intValue(), drawn);
    }

    @Override
    protected boolean isCurveDrawn(int curve) {
        return !_hidden.contains(curve);
    }

    /** Plots y against x instead of x against y. */
    public void setSwapXYValues(boolean swap) {
        _swap = swap;
        notifyChanged();
    }

    @Override
    public String getXAxisName() {
        return _swap ? yunits : xunits;
    }

    @Override
    public String getYAxisName() {
        return _swap ? xunits : yunits;
    }

    private int count() {
        if (_pairedData == null || _pairedData.xOrdinates == null) {
            return 0;
        }
        return _pairedData.numberOrdinates > 0 ? Math.min(_pairedData.numberOrdinates, _pairedData.xOrdinates.length)
                : _pairedData.xOrdinates.length;
    }

    @Override
    public double[] getXValues() {
        return _pairedData == null || _pairedData.xOrdinates == null ? new double[0]
                : java.util.Arrays.copyOf(_pairedData.xOrdinates, count());
    }

    @Override
    public double[] getYValues(int curve) {
        if (getCurveCount() <= curve || _pairedData.yOrdinates[curve] == null) {
            return new double[0];
        }
        return java.util.Arrays.copyOf(_pairedData.yOrdinates[curve],
                Math.min(count(), _pairedData.yOrdinates[curve].length));
    }

    @Override
    double[][] curveData(int curve) {
        return _swap ? new double[][] {getYValues(curve), getXValues()} : super.curveData(curve);
    }
}
