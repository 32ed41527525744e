// Stand-in for the maker's hec.data.Units: unit names, their aliases, unit systems and conversions.
package hec.data;

import hec.io.TimeSeriesContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A named unit. Each unit has a kind (length, flow, volume, ...), a factor to the kind's SI base
 * (m, m3/s, m3, m2, ...), an offset for temperatures, and the unit system it belongs to: 1 English,
 * 2 SI, 0 both.
 */
public class Units implements Serializable {
    private static final Map<String, Def> UNITS = new LinkedHashMap<>();
    private static final Map<String, String> ALIASES = new LinkedHashMap<>();

    private static final class Def implements Serializable {
        final String name;
        final String kind;
        final double factor;
        final double offset;
        final int system;

        Def(String name, String kind, double factor, double offset, int system) {
            this.name = name;
            this.kind = kind;
            this.factor = factor;
            this.offset = offset;
            this.system = system;
        }
    }

    private static void def(String name, String kind, double factor, int system, String... aliases) {
        defOffset(name, kind, factor, 0.0, system, aliases);
    }

    private static void defOffset(String name, String kind, double factor, double offset, int system,
            String... aliases) {
        UNITS.put(name, new Def(name, kind, factor, offset, system));
        ALIASES.put(key(name), name);
        for (String a : aliases) {
            ALIASES.put(key(a), name);
        }
    }

    static {
        def("ft", "length", 0.3048, 1, "feet", "foot", "ft.");
        def("in", "length", 0.0254, 1, "inch", "inches");
        def("mi", "length", 1609.344, 1, "mile", "miles");
        def("m", "length", 1.0, 2, "meter", "meters", "metre", "metres");
        def("mm", "length", 0.001, 2, "millimeter", "millimeters");
        def("cm", "length", 0.01, 2, "centimeter", "centimeters");
        def("km", "length", 1000.0, 2, "kilometer", "kilometers");
        def("cfs", "flow", 0.028316846592, 1, "ft3/s", "cu ft/s", "ft3/sec");
        def("kcfs", "flow", 28.316846592, 1, "1000 cfs");
        def("gpm", "flow", 6.30901964e-5, 1);
        def("mgd", "flow", 0.0438126363888889, 1, "MGD");
        def("cms", "flow", 1.0, 2, "m3/s", "cu m/s", "m3/sec");
        def("ac-ft", "volume", 1233.48183754752, 1, "acre-ft", "acre-feet", "af", "ac ft");
        def("kaf", "volume", 1233481.83754752, 1, "1000 ac-ft", "taf");
        def("ft3", "volume", 0.028316846592, 1, "cu ft", "cubic feet");
        def("dsf", "volume", 2446.57554555, 1, "cfs-day", "sfd");
        def("gal", "volume", 0.003785411784, 1, "gallons");
        def("m3", "volume", 1.0, 2, "cu m", "cubic meters");
        def("1000 m3", "volume", 1000.0, 2, "tcm", "1000 cu m", "1000m3");
        def("mcm", "volume", 1.0e6, 2, "MCM", "1000000 m3");
        def("cms-day", "volume", 86400.0, 2);
        def("acre", "area", 4046.8564224, 1, "acres", "ac");
        def("sq ft", "area", 0.09290304, 1, "ft2", "sq. ft");
        def("sq mi", "area", 2589988.110336, 1, "mi2", "sq. mi", "sq.mi");
        def("ha", "area", 10000.0, 2, "hectare", "hectares");
        def("m2", "area", 1.0, 2, "sq m", "sq. m");
        def("sq km", "area", 1.0e6, 2, "km2", "sq.km", "sq. km");
        def("ft/s", "velocity", 0.3048, 1, "fps", "ft/sec");
        def("m/s", "velocity", 1.0, 2, "m/sec");
        def("in/hr", "rate", 0.0254 / 3600, 1, "in/hour");
        def("ft/hr", "rate", 0.3048 / 3600, 1);
        def("in/day", "rate", 0.0254 / 86400, 1);
        def("mm/hr", "rate", 0.001 / 3600, 2, "mm/hour");
        def("m/hr", "rate", 1.0 / 3600, 2);
        def("mm/day", "rate", 0.001 / 86400, 2);
        def("MW", "power", 1.0e6, 0, "mw", "megawatts");
        def("kW", "power", 1000.0, 0, "kw");
        def("MWh", "energy", 3.6e9, 0, "MWH", "mwh");
        def("kWh", "energy", 3.6e6, 0, "KWH", "kwh");
        def("GWh", "energy", 3.6e12, 0, "GWH", "gwh");
        defOffset("F", "temperature", 5.0 / 9.0, 255.37222222222223, 1, "deg F", "degF", "°F");
        defOffset("C", "temperature", 1.0, 273.15, 2, "deg C", "degC", "°C");
        def("sec", "time", 1.0, 0, "s", "second", "seconds");
        def("min", "time", 60.0, 0, "minute", "minutes");
        def("hr", "time", 3600.0, 0, "hour", "hours", "hrs");
        def("day", "time", 86400.0, 0, "days");
        def("%", "percent", 1.0, 0, "percent");
        def("deg", "angle", 1.0, 0, "degrees");
        def("unit", "count", 1.0, 0, "count", "n/a", "");
        def("mg/l", "concentration", 1.0, 0, "mg/L", "ppm");
        def("W/m2", "flux", 1.0, 0, "w/m2");
        def("langley/day", "flux", 0.484583333, 0, "ly/day");
        def("langley/min", "flux", 697.3333333, 0, "ly/min");
        def("mph", "velocity", 0.44704, 1, "mi/hr");
        def("kph", "velocity", 1.0 / 3.6, 2, "km/hr", "km/h");
        def("knots", "velocity", 0.514444444, 0, "knot", "kt");
        def("kPa", "pressure", 1000.0, 2, "kpa");
        def("mb", "pressure", 100.0, 2, "mbar", "millibar", "hPa");
        def("bar", "pressure", 1.0e5, 2);
        def("atm", "pressure", 101325.0, 0, "atmosphere");
        def("mm-hg", "pressure", 133.322387, 2, "mmHg", "mm hg");
        def("in-hg", "pressure", 3386.389, 1, "inHg", "in hg");
        def("psi", "pressure", 6894.757293, 1);
    }

    private final Def _def;

    /** A unit by name or alias. */
    public Units(String name) throws DataSetIllegalArgumentException {
        _def = find(name);
        if (_def == null) {
            throw new DataSetIllegalArgumentException("Unknown units: " + name);
        }
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.US);
    }

    private static Def find(String name) {
        if (name == null) {
            return null;
        }
        String n = ALIASES.get(key(name));
        return n == null ? null : UNITS.get(n);
    }

    private static Def require(String name) throws UnitsConversionException {
        Def d = find(name);
        if (d == null) {
            throw new UnitsConversionException("Unknown units: " + name);
        }
        return d;
    }

    /** The standard name of a unit given by any of its names, or null when unknown. */
    public static String getUnitsForAlias(String alias) {
        Def d = find(alias);
        return d == null ? null : d.name;
    }

    /** 1 for an English unit, 2 for an SI unit, 0 when unknown or in both systems. */
    public static int getUnitSystemForUnits(String units) {
        Def d = find(units);
        return d == null ? 0 : d.system;
    }

    public static boolean isValidUnitsSystem(int unitSystem) {
        return unitSystem == 1 || unitSystem == 2;
    }

    public static boolean canConvertBetweenUnits(String from, String to) {
        Def a = find(from);
        Def b = find(to);
        return a != null && b != null && a.kind.equals(b.kind);
    }

    /** The names of the units of the same kind as the given one. */
    public static String[] getCompatibleUnits(String units) {
        Def d = find(units);
        List<String> names = new ArrayList<>();
        if (d != null) {
            for (Def u : UNITS.values()) {
                if (u.kind.equals(d.kind)) {
                    names.add(u.name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /** The value given in one unit expressed in the other. */
    public static double convertUnits(double value, String from, String to) throws UnitsConversionException {
        Def a = require(from);
        Def b = require(to);
        if (!a.kind.equals(b.kind)) {
            throw new UnitsConversionException("Cannot convert " + from + " to " + to);
        }
        if (a == b) {
            return value;
        }
        double base = value * a.factor + a.offset;
        return (base - b.offset) / b.factor;
    }

    /** Converts the values in place; invalid values are left as they are. */
    public static void convertUnits(double[] values, String from, String to) throws UnitsConversionException {
        if (values == null) {
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (rma.util.RMAConst.isValidValue(values[i])) {
                values[i] = convertUnits(values[i], from, to);
            }
        }
    }

    /** A value of a parameter converted from one unit system to another. */
    public static double convertUnits(double value, int paramId, int fromSystem, int toSystem)
            throws UnitsConversionException {
        if (fromSystem == toSystem || !rma.util.RMAConst.isValidValue(value)) {
            return value;
        }
        return convertUnits(value, Parameter.getUnitsStringForSystem(paramId, fromSystem),
                Parameter.getUnitsStringForSystem(paramId, toSystem));
    }

    /**
     * Converts a time series' values and units to the unit of the same kind in a unit system; a
     * series whose units cannot be converted is left as it is.
     */
    public static void convertUnits(TimeSeriesContainer tsc, int unitSystem) {
        String to = getUnitsInSystem(tsc.units, unitSystem);
        if (to == null || to.equals(getUnitsForAlias(tsc.units))) {
            return;
        }
        double[] values = tsc.values.clone();
        try {
            convertUnits(values, tsc.units, to);
        } catch (UnitsConversionException e) {
            return;
        }
        tsc.values = values;
        tsc.units = to;
    }

    /** The unit of the same kind as the given one in a unit system (the first one listed). */
    private static String getUnitsInSystem(String units, int unitSystem) {
        Def d = find(units);
        if (d == null || d.system == 0 || d.system == unitSystem) {
            return d == null ? null : d.name;
        }
        Parameter p = Parameter.getParameterForUnitsString(units);
        if (p != null) {
            try {
                return p.getUnitsStringForSystem(unitSystem);
            } catch (DataSetIllegalArgumentException e) {
                return null;
            }
        }
        for (Def u : UNITS.values()) {
            if (u.kind.equals(d.kind) && u.system == unitSystem) {
                return u.name;
            }
        }
        return null;
    }

    /** The factor that turns a value in one unit into the other (no offset). */
    public static double getScalarFactor(String from, String to) throws UnitsConversionException {
        Def a = require(from);
        Def b = require(to);
        if (!a.kind.equals(b.kind)) {
            throw new UnitsConversionException("Cannot convert " + from + " to " + to);
        }
        return a.factor / b.factor;
    }

    /**
     * The flow, in flow units, that moves one storage unit in one second: for ac-ft and cfs,
     * 43560.
     */
    public static double getStorageToFlowConversion(String storageUnits, String flowUnits)
            throws UnitsConversionException {
        Def s = require(storageUnits);
        Def f = require(flowUnits);
        if (!s.kind.equals("volume") || !f.kind.equals("flow")) {
            throw new UnitsConversionException("Cannot relate " + storageUnits + " to " + flowUnits);
        }
        return s.factor / f.factor;
    }

    @Override
    public String toString() {
        return _def.name;
    }
}
