// Stand-in for the maker's hec.data.Parameter: the named data parameters and their units in each unit system.
package hec.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A data parameter (Flow, Elev, Stor, ...) by id, with its English (unit system 1) and SI (unit
 * system 2) units.
 */
public class Parameter implements Serializable {
    public static final int PARAMID_FLOW = 0;
    public static final int PARAMID_ELEV = 1;
    public static final int PARAMID_STOR = 2;
    public static final int PARAMID_STAGE = 3;
    public static final int PARAMID_LENGTH = 4;
    public static final int PARAMID_WIDTH = 5;
    public static final int PARAMID_DEPTH = 6;
    public static final int PARAMID_AREA = 7;
    public static final int PARAMID_AREARESERVOIR = 8;
    public static final int PARAMID_POWER = 9;
    public static final int PARAMID_ENERGY = 10;
    public static final int PARAMID_PERCENT = 11;
    public static final int PARAMID_COUNT = 12;
    public static final int PARAMID_EVAP = 13;
    public static final int PARAMID_PERCRATE = 14;
    public static final int PARAMID_TRAVEL = 15;
    public static final int PARAMID_TEMP = 16;
    public static final int PARAMID_CONC = 17;
    public static final int PARAMID_RATE_OF_RISE = 18;
    public static final int PARAMID_PENALTY = 19;
    public static final int PARAMID_TIME = 20;
    public static final int PARAMID_DATE_AND_TIME = 21;
    public static final int PARAMID_TIMING = 22;
    public static final int PARAMID_TIMING_OFFSET = 23;
    public static final int PARAMID_TIMING_PERIOD = 24;

    /** name, English units, SI units; indexed by id. */
    private static final String[][] TABLE = {
        {"Flow", "cfs", "cms"},
        {"Elev", "ft", "m"},
        {"Stor", "ac-ft", "m3"},
        {"Stage", "ft", "m"},
        {"Length", "ft", "m"},
        {"Width", "ft", "m"},
        {"Depth", "ft", "m"},
        {"Area", "acre", "ha"},
        {"Area-Reservoir", "acre", "ha"},
        {"Power", "MW", "MW"},
        {"Energy", "MWh", "MWh"},
        {"Percent", "%", "%"},
        {"Count", "unit", "unit"},
        {"Evap", "in", "mm"},
        {"Perc Rate", "in/hr", "mm/hr"},
        {"Travel", "hr", "hr"},
        {"Temp", "F", "C"},
        {"Conc", "mg/l", "mg/l"},
        {"Rate of Rise", "ft/hr", "m/hr"},
        {"Penalty", "unit", "unit"},
        {"Time", "min", "min"},
        {"Date and Time", "min", "min"},
        {"Timing", "day", "day"},
        {"Timing Offset", "day", "day"},
        {"Timing Period", "day", "day"},
        {"Coeff", "unit", "unit"},
        {"Angle", "deg", "deg"},
    };

    private final int _id;

    /** The parameter of a name, matched without regard to case. */
    public Parameter(String name) throws DataSetIllegalArgumentException {
        int id = idOf(name);
        if (id < 0) {
            throw new DataSetIllegalArgumentException("Unknown parameter: " + name);
        }
        _id = id;
    }

    private Parameter(int id) {
        _id = id;
    }

    private static int idOf(String name) {
        if (name != null) {
            for (int i = 0; i < TABLE.length; i++) {
                if (TABLE[i][0].equalsIgnoreCase(name.trim())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static boolean validId(int id) {
        return id >= 0 && id < TABLE.length;
    }

    /** The parameter of an id, or null when there is none. */
    public static Parameter getParameter(int id) {
        return validId(id) ? new Parameter(id) : null;
    }

    /** The parameter whose units (in either system) match, or null. */
    public static Parameter getParameterForUnitsString(String units) {
        String name = Units.getUnitsForAlias(units);
        if (name == null) {
            return null;
        }
        for (int i = 0; i < TABLE.length; i++) {
            if (TABLE[i][1].equals(name) || TABLE[i][2].equals(name)) {
                return new Parameter(i);
            }
        }
        return null;
    }

    public static String[] getAvailableParameters() {
        List<String> names = new ArrayList<>();
        for (String[] row : TABLE) {
            names.add(row[0]);
        }
        return names.toArray(new String[0]);
    }

    public static boolean isValid(String name) {
        return idOf(name) >= 0;
    }

    /** The name of a parameter id, or "" when there is none. */
    public static String getParamString(int id) {
        return validId(id) ? TABLE[id][0] : "";
    }

    /** The English units of a parameter id. */
    public static String getDefaultUnits(int id) {
        return getUnitsStringForSystem(id, 1);
    }

    /** The units of a parameter id in unit system 1 (English) or 2 (SI); "" when unknown. */
    public static String getUnitsStringForSystem(int id, int unitSystem) {
        if (!validId(id)) {
            return "";
        }
        return TABLE[id][unitSystem == 2 ? 2 : 1];
    }

    public static String getUnitsStringForSystem(String name, int unitSystem) {
        return getUnitsStringForSystem(idOf(name), unitSystem);
    }

    public String getUnitsStringForSystem(int unitSystem) throws DataSetIllegalArgumentException {
        return getUnitsStringForSystem(_id, unitSystem);
    }

    public int getParameterId() {
        return _id;
    }

    /** The parameter's name. */
    public String getParameter() {
        return TABLE[_id][0];
    }

    @Override
    public String toString() {
        return getParameter();
    }
}
