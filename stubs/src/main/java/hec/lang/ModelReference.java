// Stand-in for the maker's hec.lang.ModelReference: a reference to a model alternative by id, class and workspace.
package hec.lang;

import java.io.Serializable;

public class ModelReference implements Serializable {
    public long id;
    public long newId;
    public String className;
    public String wkspName;

    public ModelReference(long id, String className, String wkspName) {
        this.id = id;
        this.newId = id;
        this.className = className;
        this.wkspName = wkspName;
    }

    @Override
    public String toString() {
        return wkspName + ":" + className + ":" + id;
    }
}
