/*
 * Enumerates the vertical datum choices; toString shows each one's display label, e.g. LOCAL
 * prints "Local".
 */
package hec.rss.model;

public enum VerticalDatumType {

    NGVD29(
    "NGVD29"), NAVD88("NAVD88"), LOCAL("Local"), UNSPECIFIED(
    "Unspecified"), OTHER("Other");
    String name;

    VerticalDatumType(String n) {
        name = n;
    }

    @Override
    public final String toString() {
        return name;
    }
}
