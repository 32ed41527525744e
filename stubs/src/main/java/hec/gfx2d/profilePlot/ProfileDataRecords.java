// Stand-in for the maker's plot library: profile data over time (for each time step, x values and the y values of each parameter).
package hec.gfx2d.profilePlot;

import java.util.List;

import hec.data.Parameter;
import hec.heclib.util.HecTime;

public abstract class ProfileDataRecords {
    protected String _name = "";
    /** 1 vertical profile (values against elevation), 2 and 3 longitudinal profiles. */
    protected int type = 1;

    public String getName() {
        return _name;
    }

    public abstract int getType();

    public abstract int getRecordCount();

    public abstract HecTime getTime(int timeStepPosition);

    public abstract float[] getXData(int timeStepPosition);

    public abstract float[] getYData(int timeStepPosition);

    public abstract float[] getYData(int timeStepPosition, String parameterName);

    public abstract List getParameterNames();

    /** The parameter's fixed plot range {min, max}, or null for the data's range. */
    public abstract float[] getParameterBounds(String parameter);

    public abstract int getTimeStepPosition(int timeStep);

    public abstract int getTimeStepPosition(HecTime time);

    public abstract String getTimeStep();

    /** The parameter of the profile's position axis: depth. */
    public int getYParameterId() {
        return Parameter.PARAMID_DEPTH;
    }
}
