// Stand-in for the maker's rma.util.DSSPathPartGenerator: builds a DSS pathname part from a list of parts.
package rma.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSSPathPartGenerator {
    /** Parts already handed out, for subclasses that must keep shortened parts distinct. */
    protected Map<String, String> _pathPartsMap = new HashMap<>();

    /** Forgets the parts handed out. */
    public void clearPartsMap() {
        _pathPartsMap.clear();
    }

    /** The parts' text joined by the separator; "" for no parts. */
    public String generatePathnamePart(List pathnamePartDataContainersList, String separator) {
        if (pathnamePartDataContainersList == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : pathnamePartDataContainersList) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
