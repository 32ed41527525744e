/*
 * Rules for choosing a paired-data record; each one carries the display label that toString
 * returns.
 */
package hec.wqenginecore.dataSource.pairedData;

public enum SelectionType {
    UseSelectedRecord("Specified"),
    UseClosestToStart("Closest to Start Time");

    private final String _name;

    SelectionType(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
