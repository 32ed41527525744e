// Stands in for the maker's metadata parameter ids: the same ids as hec.data.Parameter.
package mil.army.usace.hec.metadata;

public final class Parameter {
    public static final int PARAMID_ELEV = hec.data.Parameter.PARAMID_ELEV;
    public static final int PARAMID_TEMP = hec.data.Parameter.PARAMID_TEMP;
    public static final int PARAMID_CONC = hec.data.Parameter.PARAMID_CONC;

    private Parameter() {
    }
}
