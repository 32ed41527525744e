// Stand-in for the maker's hec.util.StringComparator: orders strings alphabetically, ignoring case.
package hec.util;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return String.CASE_INSENSITIVE_ORDER.compare(a, b);
    }
}
