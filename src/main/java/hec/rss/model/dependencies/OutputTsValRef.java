/*
 * Time-series value reference typed as an output; the one-argument constructor leaves the time
 * reference null.
 */
package hec.rss.model.dependencies;

public class OutputTsValRef extends TsValRef {

    public OutputTsValRef(TsRef tsref, TimeRef timeRef) {
        super(tsref, timeRef);
    }

    public OutputTsValRef(TsRef tsref) {
        super(tsref, null);
    }
}
