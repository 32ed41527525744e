// Stand-in for the maker's plot library: one time step of profile data as a plot curve (a vertical profile plots the values across, the positions up).
package hec.gfx2d.profilePlot;

import java.util.Collections;
import java.util.List;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;

public class ProfileDataG2dObject extends G2dData {
    protected ProfileDataRecords _rec;
    protected String _parameter;
    protected float[] _profx;
    protected float[] _profy;
    protected WorldRect _bounds;
    private int _timeStep;

    public ProfileDataG2dObject(ProfileDataRecords rec, String parameter) {
        _rec = rec;
        _parameter = parameter;
        name = rec == null ? "" : rec.getName();
    }

    public ProfileDataG2dObject(ProfileDataRecords rec, String parameter, int unitSystem) {
        this(rec, parameter);
        setUnitSystem(unitSystem);
    }

    public List getParameterNames() {
        List l = _rec == null ? null : _rec.getParameterNames();
        return l == null ? Collections.emptyList() : l;
    }

    /** Loads the parameter's profile at the time step and returns its values. */
    public float[] getYData(int timeStepPosition, String parameter) {
        _parameter = parameter;
        load(timeStepPosition);
        return _profy;
    }

    /** Shows the profile at the time step (of the parameter last asked for, else the first). */
    public void setTimeStep(int timeStepPosition) {
        load(timeStepPosition);
    }

    public int getTimeStep() {
        return _timeStep;
    }

    public int getRecordCount() {
        return _rec == null ? 0 : _rec.getRecordCount();
    }

    public ProfileDataRecords getRecords() {
        return _rec;
    }

    private void load(int timeStepPosition) {
        if (_rec == null) {
            return;
        }
        _timeStep = timeStepPosition;
        List names = getParameterNames();
        if ((_parameter == null || _parameter.isEmpty() || !names.contains(_parameter)) && !names.isEmpty()
                && names.get(0) != null) {
            _parameter = names.get(0).toString();
        }
        _profx = _rec.getXData(timeStepPosition);
        _profy = _parameter == null ? _rec.getYData(timeStepPosition) : _rec.getYData(timeStepPosition, _parameter);
        _bounds = null;
        notifyChanged();
    }

    private boolean vertical() {
        return _rec != null && _rec.getType() == 1;
    }

    private static double[] toDouble(float[] f) {
        double[] d = new double[f == null ? 0 : f.length];
        for (int i = 0; i < d.length; i++) {
            d[i] = f[i];
        }
        return d;
    }

    @Override
    public double[] getXValues() {
        return toDouble(vertical() ? _profy : _profx);
    }

    @Override
    public double[] getYValues(int curve) {
        return toDouble(vertical() ? _profx : _profy);
    }

    @Override
    public String getYAxisName() {
        return vertical() ? "Elevation" : _parameter;
    }

    @Override
    public String getXAxisName() {
        return vertical() ? _parameter : "Station";
    }
}
