// Stand-in for the maker's UI library: an object of a data list was changed (added, changed, removed) by a user.
package hec.event;

public class DataChangeEvent extends AbstractDataEvent {
    private final int _changeType;
    private final long _id;

    /** @param objectClass the class of the list's objects */
    public DataChangeEvent(String objectClass, String user, int changeType, long id) {
        super(objectClass, user);
        _changeType = changeType;
        _id = id;
    }

    public int getChangeType() {
        return _changeType;
    }

    /** The changed object's id. */
    public long getId() {
        return _id;
    }
}
