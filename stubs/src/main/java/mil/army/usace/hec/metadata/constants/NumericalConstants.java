// Stands in for the maker's numerical constants: the test of whether a value is defined, the same as rma.util.RMAConst's.
package mil.army.usace.hec.metadata.constants;

import rma.util.RMAConst;

public final class NumericalConstants {
    private NumericalConstants() {
    }

    public static boolean isValidValue(double value) {
        return RMAConst.isValidValue(value);
    }

    public static boolean isValidValue(int value) {
        return RMAConst.isValidValue(value);
    }

    public static boolean isNotValidValue(double value) {
        return !isValidValue(value);
    }
}
