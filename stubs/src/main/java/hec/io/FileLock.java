// Stand-in for the maker's hec.io.FileLock: who locks a workspace file and the kind of lock.
package hec.io;

import java.io.Serializable;

public class FileLock implements Serializable {
    private final String _user;
    private final int _type;

    public FileLock(String user, int type) {
        _user = user;
        _type = type;
    }

    public String getUser() {
        return _user;
    }

    public int getType() {
        return _type;
    }

    @Override
    public String toString() {
        return _user + " (" + _type + ")";
    }
}
