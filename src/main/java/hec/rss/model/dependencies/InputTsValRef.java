/*
 * Time-series value reference typed as an input; it adds nothing to TsValRef.
 */
package hec.rss.model.dependencies;

public class InputTsValRef extends TsValRef {

    public InputTsValRef(TsRef tsref, TimeRef timeRef) {
        super(tsref, timeRef);
    }
}
