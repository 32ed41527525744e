/*
 * An immutable key made of river, reach and river station strings. equals and hashCode use the
 * same three fields, so equal locations work as one hash map key. Any field may be null, and a
 * null matches only another null.
 */
package hec.wqenginecore.flowtable;

import java.util.Objects;

/**
 * The river, reach and river station a flow table's rows belong to; equal locations are one key.
 */
public class FlowTableLocationTemplate {
    private final String _river;
    private final String _reach;
    private final String _riverStation;

    public FlowTableLocationTemplate(String river, String reach, String riverStation) {
        _river = river;
        _reach = reach;
        _riverStation = riverStation;
    }

    public String getRiver() {
        return _river;
    }

    public String getReach() {
        return _reach;
    }

    public String getRiverStation() {
        return _riverStation;
    }

    @Override
    public boolean equals(Object o) {
        // A subclass instance also passes this test, so equality depends only on the three field
        // values.
        if (!(o instanceof FlowTableLocationTemplate)) {
            return false;
        }
        FlowTableLocationTemplate that = (FlowTableLocationTemplate) o;
        return Objects.equals(_river, that._river) && Objects.equals(_reach, that._reach)
                && Objects.equals(_riverStation, that._riverStation);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal locations always produce the
        // same hash.
        return Objects.hash(_river, _reach, _riverStation);
    }
}
