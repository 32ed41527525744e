// Stands in for the maker's units utility: unit names, unit systems (1 English, 2 SI) and conversions, handed on to hec.data.Units.
package mil.army.usace.hec.metadata;

import hec.data.Units;

public final class UnitUtil {
    private UnitUtil() {
    }

    /** The standard name of the unit, or the text itself when it names no known unit. */
    public static String getBestMatch(String units) {
        String name = Units.getUnitsForAlias(units);
        return name != null ? name : units;
    }

    public static int getUnitSystemForUnits(String units) {
        return Units.getUnitSystemForUnits(units);
    }

    public static boolean canConvertBetweenUnits(String fromUnits, String toUnits) {
        return Units.canConvertBetweenUnits(fromUnits, toUnits);
    }

    /** The unit of the same kind in the unit system named "English" or "SI". */
    public static String getUnitsInUnitSystem(String unitSystemName, String units) throws UnitsConversionException {
        int system = "English".equalsIgnoreCase(unitSystemName) ? 1 : 2;
        int own = Units.getUnitSystemForUnits(units);
        if (own == 0 || own == system) {
            return getBestMatch(units);
        }
        for (String candidate : Units.getCompatibleUnits(units)) {
            if (Units.getUnitSystemForUnits(candidate) == system) {
                return candidate;
            }
        }
        throw new UnitsConversionException(units, unitSystemName);
    }

    public static double convertUnits(double value, String fromUnits, String toUnits) throws UnitsConversionException {
        try {
            return Units.convertUnits(value, fromUnits, toUnits);
        } catch (hec.data.UnitsConversionException e) {
            throw new UnitsConversionException(e.getMessage());
        }
    }

    /** Converts the values in place. */
    public static void convertUnits(double[] values, String fromUnits, String toUnits) throws UnitsConversionException {
        try {
            Units.convertUnits(values, fromUnits, toUnits);
        } catch (hec.data.UnitsConversionException e) {
            throw new UnitsConversionException(e.getMessage());
        }
    }

    /** A value of a parameter converted from one unit system to another. */
    public static double convertUnits(double value, int parameterId, int fromSystem, int toSystem) throws UnitsConversionException {
        try {
            return Units.convertUnits(value, parameterId, fromSystem, toSystem);
        } catch (hec.data.UnitsConversionException e) {
            throw new UnitsConversionException(e.getMessage());
        }
    }

    /** Converts the values of a parameter in place from one unit system to another. */
    public static void convertUnits(double[] values, int parameterId, int fromSystem, int toSystem) throws UnitsConversionException {
        for (int i = 0; i < values.length; i++) {
            values[i] = convertUnits(values[i], parameterId, fromSystem, toSystem);
        }
    }
}
