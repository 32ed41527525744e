/*
 * Base data object for reservoir operations that supplies default behaviour. It provides cloning
 * that yields null on failure and reports that no id is loaded. Copying takes only the description
 * from a data object, or the name and id from a proxy. The change and lock listeners are empty.
 */
package hec.rss.model;

import hec.event.DataChangeEvent;
import hec.event.LockEvent;
import hec.model.AbstractDataObject;
import hec.model.DataList;
import hec.model.DataObject;
import hec.model.DataObjectProxy;
import hec.model.DataStruct;

public class AbstractReservoirOp extends AbstractDataObject {

    public AbstractReservoirOp() {
        super();
    }

    public AbstractReservoirOp(long key, DataList dList) {
        super(key, dList);
    }

    public synchronized Object clone() throws CloneNotSupportedException {
        AbstractReservoirOp clonedObj = null;
        try {
            clonedObj = (AbstractReservoirOp) super.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone returns null instead of propagating the exception, even though the
            // method declares it.
            return null;
        }
        return clonedObj;
    }

    public boolean loadId() {
        return false;
    }

    /**
     * copy into this object
     * 
     * @param dob
     *            data object
     */
    public void copyInto(DataObject dob) {
        setDescription(dob.getDescription());
    }

    /**
     * copy into this object
     * 
     * @param ds
     *            data structure
     */
    public void copyInto(DataStruct ds) {
        // The casts through Object let the instanceof check compile. A structure that is not a
        // proxy leaves this object unchanged.
        if ((Object) ds instanceof DataObjectProxy) {
            DataObjectProxy proxy = (DataObjectProxy) (Object) ds;
            setName(proxy.name);
            setId(proxy.id);
        }
    }

    /** data has changed listener */
    public void DataChanged(DataChangeEvent ce) {
    }

    /** lock listener */
    public void locked(LockEvent le) {
    }

}
