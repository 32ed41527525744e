// Stand-in for the maker's hec.lang.Statistics: tests on arrays of values.
package hec.lang;

public final class Statistics {
    private Statistics() {
    }

    /** Whether the first count values rise strictly. */
    public static boolean isMonotonicallyIncreasing(int count, double[] values) {
        for (int i = 1; i < count; i++) {
            if (!(values[i] > values[i - 1])) {
                return false;
            }
        }
        return true;
    }
}
