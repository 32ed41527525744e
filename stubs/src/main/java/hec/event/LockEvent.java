// Stand-in for the maker's UI library: an object of a data list was locked or unlocked by a user.
package hec.event;

public class LockEvent extends AbstractDataEvent {
    private final long _id;
    private final boolean _locked;

    public LockEvent(String objectClass, String user, long id, boolean locked) {
        super(objectClass, user);
        _id = id;
        _locked = locked;
    }

    public long getId() {
        return _id;
    }

    public boolean isLocked() {
        return _locked;
    }
}
