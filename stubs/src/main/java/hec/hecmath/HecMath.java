// Stand-in for the maker's hec.hecmath.HecMath: math on a data container (here unit-system conversion).
package hec.hecmath;

import hec.data.Units;
import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;

public abstract class HecMath {
    protected DataContainer _data;

    /** Takes a copy of the container to work on. */
    public void setData(DataContainer data) throws HecMathException {
        if (data == null) {
            throw new HecMathException("HecMath.setData: no data");
        }
        _data = (DataContainer) data.clone();
    }

    /** A copy of the data worked on. */
    public DataContainer getData() {
        return _data == null ? null : (DataContainer) _data.clone();
    }

    /** A new math object holding a copy of this one's data. */
    public abstract HecMath copy();

    /** This data with its values and units converted to English units. */
    public HecMath convertToEnglishUnits() throws HecMathException {
        return convertToUnitSystem(1);
    }

    /** This data with its values and units converted to SI units. */
    public HecMath convertToMetricUnits() throws HecMathException {
        return convertToUnitSystem(2);
    }

    private HecMath convertToUnitSystem(int unitSystem) throws HecMathException {
        if (!(_data instanceof TimeSeriesContainer)) {
            throw new HecMathException("HecMath: only time series can be converted");
        }
        HecMath out = copy();
        Units.convertUnits((TimeSeriesContainer) out._data, unitSystem);
        return out;
    }
}
