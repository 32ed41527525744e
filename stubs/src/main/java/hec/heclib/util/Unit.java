// Stand-in for the maker's hec.heclib.util.Unit: the units a unit can be converted to.
package hec.heclib.util;

import hec.data.Units;

public final class Unit {
    private Unit() {
    }

    /** The units of the same kind as fromUnits; the system name is not used to narrow them. */
    public static String[] getUnitsToConvertTo(String unitSystem, String fromUnits) {
        return Units.getCompatibleUnits(fromUnits);
    }
}
