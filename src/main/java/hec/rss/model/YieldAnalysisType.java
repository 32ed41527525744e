/*
 * Lists the kinds of yield analysis, each carrying a display name that toString returns;
 * fromString maps a display name back to its constant.
 */
package hec.rss.model;

public enum YieldAnalysisType {
    RESERVOIR("Reservoir Yield"), REVERSE_RESERVOIR("Reverse Reservoir Yield"), WATER_ACCOUNT(
            "Water Account Yield"), REVERSE_WATER_ACCOUNT("Reverse Water Account Yield"), RESERVOIR_STORAGE_VS_YIELD_ANALYSIS(
            "Reservoir Storage vs. Yield Analysis");

    private String _name;


    private YieldAnalysisType(String name) {
        this._name = name;
    }

    /**
     * Parses from a string that holds the display name of the type, not the
     * constant name. A null value gives RESERVOIR; an unmatched value gives
     * RESERVOIR_STORAGE_VS_YIELD_ANALYSIS.
     */
    public static YieldAnalysisType fromString(String value) {
        if (value == null) {
            return RESERVOIR;
        }
        // The comparison ignores case but covers the whole display name. So "reservoir yield"
        // gives RESERVOIR, while "Reservoir" or a constant name such as "WATER_ACCOUNT" falls
        // through to the last return.
        if (value.equalsIgnoreCase(RESERVOIR.toString())) {
            return RESERVOIR;
        }
        if (value.equalsIgnoreCase(REVERSE_RESERVOIR.toString())) {
            return REVERSE_RESERVOIR;
        }
        if (value.equalsIgnoreCase(WATER_ACCOUNT.toString())) {
            return WATER_ACCOUNT;
        }
        if (value.equalsIgnoreCase(REVERSE_WATER_ACCOUNT.toString())) {
            return REVERSE_WATER_ACCOUNT;
        }
        if (value.equalsIgnoreCase(RESERVOIR_STORAGE_VS_YIELD_ANALYSIS.toString())) {
            return RESERVOIR_STORAGE_VS_YIELD_ANALYSIS;
        }

        return RESERVOIR_STORAGE_VS_YIELD_ANALYSIS;
    }

    /**
     * fromString compares against this value, so the display names must stay distinct for a name
     * to map back to its own constant.
     */
    @Override
    public final String toString() {
        return _name;
    }
}
