// Stand-in for the maker's hec.io.TimeSeriesContainerVertDatum: a time series of elevations that carries its vertical datum.
package hec.io;

import hec.data.IVerticalDatum;
import hec.data.Units;
import hec.data.UnitsConversionException;

import mil.army.usace.hec.metadata.VerticalDatum;
import mil.army.usace.hec.metadata.VerticalDatumException;

import rma.util.RMAConst;

/**
 * The values are in the current datum: the native one of the datum information until they are
 * shifted to NAVD88 or NGVD29.
 */
public class TimeSeriesContainerVertDatum extends TimeSeriesContainer implements IVerticalDatum, VerticalDatum {
    private String _verticalDatumInfo;
    private VerticalDatumContainer _verticalDatumContainer;
    private String _currentDatum;

    @Override
    public String getVerticalDatumInfo() throws VerticalDatumException {
        if (_verticalDatumInfo == null || _verticalDatumInfo.isEmpty()) {
            throw new VerticalDatumException("No vertical datum for " + fullName);
        }
        return _verticalDatumInfo;
    }

    @Override
    public void setVerticalDatumInfo(String info) {
        _verticalDatumInfo = info;
        _verticalDatumContainer = info == null ? null : new VerticalDatumContainer(info);
        _currentDatum = null;
    }

    @Override
    public VerticalDatumContainer getVerticalDatumContainer() {
        return _verticalDatumContainer;
    }

    @Override
    public void setVerticalDatumContainer(VerticalDatumContainer container) {
        _verticalDatumContainer = container;
        _verticalDatumInfo = container == null ? null : container.toString();
    }

    @Override
    public void toNAVD88() throws VerticalDatumException {
        toVerticalDatum("NAVD88");
    }

    @Override
    public void toNGVD29() throws VerticalDatumException {
        toVerticalDatum("NGVD29");
    }

    /** Shifts the values from the current datum to NAVD88, NGVD29 or the native datum. */
    @Override
    public void toVerticalDatum(String datum) throws VerticalDatumException {
        VerticalDatumContainer vc = _verticalDatumContainer;
        if (vc == null) {
            throw new VerticalDatumException("No vertical datum for " + fullName);
        }
        String current = _currentDatum != null ? _currentDatum : vc.getNativeVerticalDatum();
        shift(values, offsetTo(vc, datum) - offsetTo(vc, current), vc);
        _currentDatum = datum;
    }

    /**
     * A plain time series of the values in the native datum, as they are stored; the datum
     * information is left behind.
     */
    public TimeSeriesContainer collapseVerticalDatum() {
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fullName = fullName;
        tsc.fileName = fileName;
        tsc.watershed = watershed;
        tsc.location = location;
        tsc.parameter = parameter;
        tsc.version = version;
        tsc.set(values == null ? null : values.clone(), times == null ? null : times.clone());
        tsc.quality = quality == null ? null : quality.clone();
        tsc.interval = interval;
        tsc.startTime = startTime;
        tsc.endTime = endTime;
        tsc.units = units;
        tsc.type = type;
        tsc.timeZoneID = timeZoneID;
        tsc.timeZoneRawOffset = timeZoneRawOffset;
        tsc.storedAsdoubles = storedAsdoubles;
        tsc.compressData = compressData;
        VerticalDatumContainer vc = _verticalDatumContainer;
        if (vc != null && _currentDatum != null) {
            try {
                shift(tsc.values, -offsetTo(vc, _currentDatum), vc);
            } catch (VerticalDatumException e) {
                // a datum the container doesn't know: the values are left as they are
            }
        }
        return tsc;
    }

    private void shift(double[] v, double amount, VerticalDatumContainer vc) throws VerticalDatumException {
        double s = amount;
        if (vc.unit != null && !vc.unit.isEmpty() && units != null && !units.isEmpty()) {
            try {
                s = Units.convertUnits(s, vc.unit, units);
            } catch (UnitsConversionException e) {
                throw new VerticalDatumException(e.getMessage());
            }
        }
        if (v == null || s == 0.0) {
            return;
        }
        for (int i = 0; i < v.length; i++) {
            if (RMAConst.isValidValue(v[i])) {
                v[i] += s;
            }
        }
    }

    private static double offsetTo(VerticalDatumContainer vc, String datum) throws VerticalDatumException {
        String d = datum == null ? "" : datum.replace("-", "").toUpperCase();
        if (d.equals("NAVD88")) {
            return vc.getNAVD88Offset();
        }
        if (d.equals("NGVD29")) {
            return vc.getNGVD29Offset();
        }
        return 0.0;
    }
}
