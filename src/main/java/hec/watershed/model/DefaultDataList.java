package hec.watershed.model;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.DataListContainer;
import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.event.AbstractDataEvent;
import hec.event.DataChangeEvent;
import hec.event.DataListEvent;
import hec.event.DataListListener;
import hec.event.LockEvent;
import hec.lang.ClientAppCheck;
import hec.lang.DataObjectReference;
import hec.lang.LongContainer;
import hec.lang.NamedType;
import hec.model.AbstractDataObject;
import hec.model.CommonDataListContainer;
import hec.model.DataList;
import hec.model.DataObject;
import hec.model.DataStruct;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.DataCallBack;
import mil.army.usace.hec.rmi.csinterface.RmiDataCallback;
import mil.army.usace.hec.rmi.server.RemoteWrapper;
import mil.army.usace.hec.rmi.server.RmiDataCallbackImpl;

public class DefaultDataList extends NamedType implements DataList, DataCallBack {

  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

  private static boolean DEBUG = Boolean.getBoolean("DEBUG");

  protected RmiDataList _rmiDataList;
  protected DataListContainer _dataListContainer;
  protected String _objClass = null;
  /**
   * Shared probe key for _objects lookups. getObject overwrites its value on every call, and
   * removeMyObj and removeAll remove the entry whose id it holds at that moment. No lookup on this
   * list may run between setting it and that removal.
   */
  LongContainer _longContainer = new LongContainer();

  // Associating DataObject id with objects so we can do a
  // get easily using an id.
  protected Hashtable _objects = new Hashtable();
  // Cached array of the objects; rebuilt when null.
  protected DataObject[] _objectsArray = null;
  protected RmiDataCallbackImpl _callback;
  RemoteWrapper _callbackWrap = null;
  protected boolean _registered = false;
  protected boolean _workspaceClosing = false;
  protected String _modelName = null;
  protected boolean _initd = false;

  protected boolean _shown = true;

  protected transient Vector _listenerList = new Vector(1);

  /** @param rd remote reference to the server datalist */
  public DefaultDataList(RmiDataList rd, DataListContainer parent, String objClass) {
    _rmiDataList = rd;
    _dataListContainer = parent;
    _objClass = objClass;
    _workspaceClosing = false;
    try {
      _callback = new RmiDataCallbackImpl(this);
    } catch (RemoteException e) {
      LOGGER.atFine().log("Exception: %s", e.getMessage());
    }
    _callbackWrap = _callback.getRemoteReference();

    // Construction fails with IllegalStateException when a client app is present and networked.
    if (ClientAppCheck.haveClientApp() && ClientApp.app().networked) {
      throw new IllegalStateException("DefaultDataList cannot be used in a networked environment");
    }
  }

  /** Last modified time * */
  public long getLastModifiedTime() {
    try {
      return _rmiDataList.getLastModifiedTime();
    } catch (RemoteException e) {
      // Long.MIN_VALUE signals a remote failure rather than a time.
      return Long.MIN_VALUE;
    }
  }

  /** Gets the unit system. */
  public int getUnitSystem() {
    return _dataListContainer.getUnitSystem();
  }

  /**
   * Allows clients to get the offset from GMT.
   *
   * @return time offset from GMT.
   */
  public int getGmtOffset() {
    return _dataListContainer.getGmtOffset();
  }

  public boolean hasBeenInitd() {
    return _initd;
  }

  public boolean init() {
    Object[] objs;
    if (_initd) {
      return true;
    }

    try {
      objs = _rmiDataList.getObjects();
      _shown = _rmiDataList.isShown();
    } catch (RemoteException re) {
      LOGGER.atInfo().log(
          "DefaultDataList.init: remoteException getting my list of objects %s", re.getMessage());
      return false;
    }

    // A null list from the server leaves the list empty but still initialised. Entries that fail
    // to convert come back null, and addDataObject skips them along with duplicate ids.
    if (objs != null) {
      // Entries can be DataObjects or DataStructs
      for (int ii = 0; ii < objs.length; ii++) {
        if (objs[ii] instanceof DataObject) {
          addDataObject((DataObject) objs[ii]);
        } else if (objs[ii] instanceof DataStruct) {
          DataObject obj = getDataObject((DataStruct) objs[ii]);
          addDataObject(obj);
        }
      }
    }
    // A registration failure is only logged; the list is still marked initialised.
    register();
    _initd = true;
    setModified(false);
    return true;
  }

  public boolean unregister() {
    if (_registered) {
      try {
        _rmiDataList.removeListener((RmiDataCallback) _callbackWrap.getRemote());
        _registered = false;
      } catch (RemoteException re) {
        LOGGER.atInfo().log(
            "DefaultDataList.unregister: error unregistering my listener %s", re.getMessage());
      }
    }
    return !_registered;
  }

  public boolean register() {
    if (!_registered) {
      try {
        _rmiDataList.addListener((RmiDataCallback) _callbackWrap.getRemote());
        _registered = true;
      } catch (RemoteException re) {
        LOGGER.atInfo().log(
            "DefaultDataList.register: error registering my listener %s", re.getMessage());
      }
    }
    return _registered;
  }

  public DataListContainer getDataListContainer() {
    return _dataListContainer;
  }

  public CommonDataListContainer getCommonDataListContainer() {
    return _dataListContainer;
  }

  public DataObject findObjectById(long objId, String objClass) {
    // Objects of this list's class are served locally; other classes go through the container.
    if (objClass.equals(_objClass)) {
      return getObject(objId);
    }
    return _dataListContainer.findObjectById(objId, objClass);
  }

  public long findObjectIdByName(String name) {
    // Case-sensitive. With duplicate names, whichever comes first in Hashtable order wins.
    // Long.MIN_VALUE when none matches.
    for (Enumeration e = _objects.elements(); e.hasMoreElements(); ) {
      DataObject dObj = (DataObject) e.nextElement();
      if (dObj.getName().equals(name)) {
        return dObj.getId();
      }
    }
    return Long.MIN_VALUE;
  }

  /** @param objId the id of the object to get from the datalist */
  public DataObject getObject(long objId) {
    DataObject dataObj = null;
    _longContainer._value = objId;
    dataObj = (DataObject) _objects.get(_longContainer);

    if (dataObj != null) {
      // Each hit rebinds the object to this list.
      dataObj.setDataList(this);
      // Data is loaded only when the object is neither modified nor loaded, so unsaved local edits
      // are kept.
      if (!dataObj.isModified() && !dataObj.isLoaded()) {
        dataObj.loadData();
      }
    } else {
      // A missing id returns null after the warning.
      LOGGER.atWarning().log(_objClass + ".getObject: failed to find obj for id %d", objId);
    }

    return dataObj;
  }

  /** Retrieve DataObject from DataList based on it's name */
  public DataObject getObject(String name) {
    // Returns the first name match in Hashtable order. The comparison is case-sensitive, unlike
    // doesExist; null if nothing matches.
    for (Enumeration e = _objects.elements(); e.hasMoreElements(); ) {
      DataObject dObj = (DataObject) e.nextElement();
      if (dObj.getName().equals(name)) {
        if (!dObj.isModified() && !dObj.isLoaded()) {
          dObj.loadData();
        }

        return dObj;
      }
    }
    return null;
  }

  /** Save a single object. */
  public boolean saveObject(Object obj) {
    Object fromArray = getObject(((AbstractDataObject) obj).getId());
    // When the caller holds a different instance with the same id, the list's instance gets the
    // caller's fields copied in. That keeps the cached entry matching what is saved.
    if (fromArray != null && fromArray != obj) {
      ((AbstractDataObject) fromArray).copyInto((DataStruct) obj);
    }

    boolean success = false;
    String user = ClientApp.app().getUser();
    if (_rmiDataList != null) {
      try {
        success = _rmiDataList.saveObject(obj, user);
        if (obj instanceof AbstractDataObject && success) {
          ((AbstractDataObject) obj).setModified(false);
          DataObject[] objs = getObjects();
          // The list flag is cleared only when no object in the list is still modified.
          boolean modified = false;
          for (int d = 0; d < objs.length; d++) {
            if (objs[d].isModified()) {
              modified = true;
              break;
            }
          }
          if (!modified) {
            setModified(false);
          }
        }

        // A rejected save reloads the object from the server, discarding its local changes.
        if (!success && obj instanceof DataObject) {
          ((DataObject) obj).loadData();
        }
      } catch (RemoteException re) {
        LOGGER.atInfo().log("Failed to save object. Exception: %s", re.getMessage());
        // A remote error returns false without reloading the object or notifying listeners.
        return success;
      }
    }

    // No save notification while the workspace is closing.
    if (success && !_workspaceClosing) {
      // 3: object saved
      if (obj instanceof DataObject) {
        notifyListeners(3, ((DataObject) obj).getId());
      } else {
        notifyListeners(3);
      }
    }

    return success;
  }

  public boolean saveAll(String user) {
    Enumeration enumeration = _objects.elements();
    // True if the list's own flag or any object's flag is set (see isModified).
    boolean needToWrite = isModified();
    boolean abortWrite = false;

    // A read-only datalist is not saved.
    if (_dataListContainer.isReadOnly()) {
      // Read-only lists report success without saving anything.
      return true;
    }

    while (enumeration.hasMoreElements()) {
      DataObject doObj = (DataObject) enumeration.nextElement();
      if (doObj.isModified()) {
        // One failed object save skips the list-level save below, but the objects that did save
        // stay saved.
        if (!saveObject(doObj)) {
          abortWrite = true;
        } else {
          needToWrite = true;
        }
      }
    }

    boolean success = false; // we abort the write if we could not
    // save one or more objects.
    if (!abortWrite && needToWrite) {
      try {
        success = _rmiDataList.save(user);
        if (success) {
          setModified(false);
        }
      } catch (RemoteException re) {
        LOGGER.atInfo().log(
            getClass() + ".saveAll: save failed %s", re.getMessage());
        return false;
      }
    }
    // With nothing to write, success stays false, so an unmodified list reports false.
    // workspaceClosing passes that result on.
    return success;
  }

  public DataObject newDataObject(String name, String description) {
    try {
      // _objClass must name a DataObject class with a public no-argument constructor; any failure
      // returns null. The object is neither added to the list nor given an id here.
      DataObject obj = (DataObject) Class.forName(getObjectClass()).newInstance();
      obj.setDataList(this);
      obj.setName(name);
      obj.setDescription(description);
      return obj;
    } catch (Exception e) {
      LOGGER.atInfo().log("newDataObject: failed to create new object %s", e.getMessage());
    }
    return null;
  }

  /**
   * Creates a new DataObject of this list's object class and populates its fields from the given
   * DataStruct.
   */
  public DataObject newDataObject(DataStruct dstruct) {
    try {
      DataObject obj = (DataObject) Class.forName(getObjectClass()).newInstance();
      obj.setDataList(this);
      obj.copyInto(dstruct);
      return obj;
    } catch (Exception e) {
      LOGGER.atInfo().log("newDataObject: failed to create new object %s", e.getMessage());
    }
    return null;
  }

  /** @param dataObj a populated DataObject */
  public boolean addDataObject(DataObject dataObj) {
    if (dataObj == null) {
      return false;
    }

    // Any add attempt, even a rejected one, drops the cached array.
    _objectsArray = null;
    long id = dataObj.getId();
    // A fresh key is stored rather than _longContainer. The shared key's value changes with every
    // later lookup, so the stored entry's key would move with it.
    LongContainer lc = new LongContainer(id);
    dataObj.setDataList(this);

    // Check for duplicate id's
    if (_objects.get(lc) != null) {
      LOGGER.atInfo().log(
          "addDataObject(): error duplicate id %d object name=%s", lc._value,
          dataObj.getName());
      // On a duplicate id the existing entry is kept and the new object is not stored.
      return false;
    } else {
      _objects.put(lc, dataObj);
      return true;
    }
  }

  /**
   * Adds a new object to the server-side list, then to this list, and notifies the listeners.
   */
  public boolean addNewObject(DataObject dObj) {
    if (dObj == null) {
      return false;
    }
    long id;
    try {
      // The server assigns the id; a negative id means it refused the object.
      id = _rmiDataList.addNewObject(dObj, ClientApp.app().getUser());
      if (id < 0) {
        return false; // failed to add
      }
    } catch (RemoteException re) {
      LOGGER.atInfo().log("addNewObject(): error adding " + dObj.getName() + " error " + re);
      return false;
    }

    dObj.setId(id);
    dObj.setDataList(this);

    // The server add has already happened. A local duplicate-id rejection therefore returns false
    // while the server keeps the object, and no listener is notified.
    boolean b = addDataObject(dObj);
    if (b) {
      // 1: object added
      notifyListeners(1, dObj.getId());
    }

    return b;
  }

  public DataObject addNewObject2(DataObject dObj) {
    if (dObj == null) {
      return null;
    }
    DataObject retObj;
    try {
      retObj = _rmiDataList.addNewObject2(dObj, ClientApp.app().getUser());
    } catch (RemoteException re) {
      LOGGER.atInfo().log(
          "addNewObject2(): error adding %s error %s", dObj.getName(), re.getMessage());
      return null;
    }
    if (retObj == null) {
      return null;
    }
    retObj.setDataList(this);

    boolean b = addDataObject(retObj);
    if (b) {
      notifyListeners(1, retObj.getId());
    }
    return b ? retObj : null;
  }

  /** Adds a fully populated DataObject & our parent's reference. */
  public boolean addNewObjectReference(long ownerId, String newObjClass, DataObject dObj) {
    DataList dList = null;
    DataObject myObj = getObject(ownerId);

    if (myObj == null) {
      LOGGER.atInfo().log(
          "addNewObjectReference: failed to find my object with id %d", ownerId);
      return false;
    }

    dList = _dataListContainer.getDataList(newObjClass);
    if (dList == null) {
      LOGGER.atInfo().log(
          "addNewObjectReference: failed to find datalist for class %s",
          newObjClass);
      return false;
    }

    // If the reference cannot be loaded afterwards, the new object and the reference are kept and
    // only false is returned.
    if (dList.addNewObject(dObj)) {
      long newObjId = dObj.getId();
      DataObjectReference dor = new DataObjectReference(newObjId, newObjClass);
      myObj.addObjectReference(dor);
      return dor.loadObjectRef(myObj);
    } else {
      return false;
    }
  }

  public boolean addNewObjectReference(
      long ownerId, String newObjClass, String name, String description) {
    DataList dList = null;
    DataObject dObj = null;
    DataObject myObj = getObject(ownerId);

    if (myObj == null) {
      LOGGER.atInfo().log(
          "addNewObjectReference: failed to find my object with id %d", ownerId);
      return false;
    }

    dList = _dataListContainer.getDataList(newObjClass);
    if (dList == null) {
      LOGGER.atInfo().log(
          "addNewObjectReference: failed to find datalist for class %s",
          newObjClass);
      return false;
    }

    dObj = dList.newDataObject(name, description);

    if (dObj == null) {
      LOGGER.atInfo().log(
          "addNewObjectReference: failed to create a new object for class %s",
          newObjClass);
      return false;
    }

    if (dList.addNewObject(dObj)) {
      long newObjId = dObj.getId();
      DataObjectReference dor = new DataObjectReference(newObjId, newObjClass);
      myObj.addObjectReference(dor);
      return dor.loadObjectRef(myObj);
    } else {
      return false;
    }
  }

  public boolean workspaceClosing() {
    // stop listening for events..
    _workspaceClosing = true;
    // Unregistering first stops server callbacks. The closing flag set above suppresses save
    // notifications during saveAll.
    unregister();

    // attempt to save our objects.
    if (saveAll(ClientApp.app().getUser())) {
      return true;
    }
    return false;
  }

  public void notify(AbstractDataEvent ade) {
    // Events raised by the current user are dropped; changes made through this list are already
    // applied locally.
    if (ade.getEventGenerator().equals(ClientApp.app().getUser())) {
      return;
    }

    if (ade instanceof DataChangeEvent) {
      notify((DataChangeEvent) ade);
    } else if (ade instanceof LockEvent) {
      notify((LockEvent) ade);
    }
  }

  public void notify(DataChangeEvent dce) {
    // change type 2 with id -99 means reload all data
    if (dce.getChangeType() == 2
        && dce.getId() == -99L) {
      // The list is only emptied and marked uninitialised here; the next getObjects re-fetches
      // from the server. _registered stays true, so that init does not register again.
      LOGGER.atInfo().log("notify: got reload event for %s", _objClass);

      // need to re-init with server
      _objects.clear();
      _objectsArray = null;
      _initd = false;
      notifyListeners(4);
      return;
    }

    long id = dce.getId();
    // getObject logs a warning for an id not held here; that is the expected path for objects
    // added elsewhere.
    DataObject dObj = getObject(id);

    if (dObj != null) {
      // Known objects reload in place. Unknown ones are fetched and added, and a null from the
      // server adds nothing.
      dObj.reload();
    } else {
      Object obj;
      // not already here
      try {
        obj = _rmiDataList.getObject(id);
      } catch (RemoteException re) {
        LOGGER.atInfo().log(
            "notify(dce): failed to get object for id %d from RmiDataList %s", id,
            re.getMessage());
        return;
      }
      if (obj != null) {
        if (obj instanceof DataObject) {
          addDataObject((DataObject) obj);
        } else if (obj instanceof DataStruct) {
          dObj = newDataObject((DataStruct) obj);
          dObj.setId(id);
          addDataObject(dObj);
        }
      }
    }
  }

  public void notify(LockEvent le) {
    // Repeats the own-user check for callers that reach this overload directly.
    if (le.getEventGenerator().equals(ClientApp.app().getUser())) {
      return;
    }

    long id = le.getId();
    DataObject dObj = getObject(id);
    if (dObj != null) {
      dObj.locked(le.isLocked(), le.getEventGenerator());
    }
  }

  /** Returns the class name of the objects in this list. */
  public String getObjectClass() {
    return _objClass;
  }

  /**
   * For existing DataObjects that have been added to the datalist, it is appropriate to allow them
   * to update their contents from the permanent data.
   *
   * @param dObj must have a valid id. The data will be loaded from the server and replace
   *     information in the DataObject.
   */
  public Object loadObject(DataObject dObj) {
    if (dObj == null) {
      return null;
    }
    long id = dObj.getId();
    return loadObject(id);
  }

  public Object loadObject(long id) {
    try {
      // Returns the server's copy only; neither the argument nor the entry in _objects is changed
      // here.
      Object obj = _rmiDataList.getObject(id);
      if (obj instanceof DataObject) {
        ((DataObject) obj).setDataList(this);
      }
      return obj;
    } catch (RemoteException re) {
      LOGGER.atInfo().log(
          "DefaultDataList.loadObjectData: remote exception loading data for id %d", id);
      LOGGER.atInfo().log("DefaultDataList.loadObjectData: error %s", re.getMessage());
    }
    return null;
  }

  public boolean removeObject(long objId) {
    // Negative ids are rejected before any lookup.
    if (objId < 0) {
      return false;
    }
    _longContainer._value = objId;
    boolean success = true;
    DataObject obj = getObject(objId);
    if (obj != null) {

      DataObjectReference[] refs = obj.getObjectReferences();
      if (refs == null || refs.length == 0) {
        return removeMyObj(objId);
      }

      // Referenced objects are removed first, through their own lists. A reference that fails to
      // load stops the removal and returns false, and referenced objects removed before it stay
      // removed.
      for (int i = 0; i < refs.length; i++) {
        if (!refs[i].loadObjectRef(obj)) {
          LOGGER.atInfo().log("removeObject:Failed to load object ref");
          return false;
        }
        DataObject dObj = (DataObject) refs[i].getObject();
        if (dObj != null) {
          if (!dObj.getDataList().removeObject(dObj.getId())) {
            success = false;
          }
        } else {
          LOGGER.atInfo().log("removeObject:ObjRef is null");
        }
      }
      // If any referenced object could not be removed, this object is kept.
      if (success) {
        return removeMyObj(objId);
      }
    }
    return false;
  }

  protected boolean removeMyObj(long objId) {

    DataObject obj;
    try {
      // Server removal comes first; the local entry is dropped only after it succeeds.
      if (!_rmiDataList.removeObject(objId, ClientApp.app().getUser())) {
        LOGGER.atInfo().log(
            "removeObject: failed to remove object for id %d", objId);
        return false;
      }
    } catch (RemoteException re) {
      LOGGER.atInfo().log(
          "removeObject: Error removing object %s", re.getMessage());
      return false;
    }

    // remove from my list.
    obj = (DataObject) _objects.remove(_longContainer);
    if (obj != null) {
      obj.delete();
    }
    _objectsArray = null;

    // 2: object deleted
    if (obj != null) {
      notifyListeners(2, obj.getId());
    } else {
      notifyListeners(2);
    }
    // Marks the list modified even when the object was not found locally.
    setModified(true);

    return true;
  }

  public int removeAll() {
    // Iterates a snapshot of the values because entries are removed from _objects inside the loop.
    Object[] dobjs = _objects.values().toArray();
    DataObject obj;
    long objId;

    for (int ii = 0; ii < dobjs.length; ii++) {
      objId = ((DataObject) dobjs[ii]).getId();

      if ((obj = getObject(objId)) == null) {
        continue;
      }

      DataObjectReference[] refs = obj.getObjectReferences();
      if (refs != null) {
        for (int i = 0; i < refs.length; i++) {
          if (refs[i].loadObjectRef(obj)) {
            DataObject dObj = (DataObject) refs[i].getObject();
            if (dObj != null) {
              dObj.getDataList().removeObject(dObj.getId());
            }
          }
        }
      }

      // cleanup my local list
      obj = (DataObject) _objects.remove(_longContainer);
      if (obj != null) {
        obj.delete();
      }
      _objectsArray = null;
    }

    // Every local entry is already gone before the server call, so if it throws, this returns 0
    // with the local list empty. Failures removing referenced objects are ignored above. No
    // listeners are notified.
    try {
      int num = _rmiDataList.removeAll();
      if (num > 0) {
        setModified(true);
      }

      return num;
    } catch (Exception e) {
      LOGGER.atInfo().log("Error removing all objects. %s", e.getMessage());
    }
    return 0;
  }

  /**
   * Calls a native method on the remote data list with the given argument.
   *
   * @param obj argument passed to the remote method
   * @return the remote method's result, or null on a remote error.
   */
  public Object callNativeMethod(Object obj) {
    try {
      obj = _rmiDataList.callRemoteNativeMethod(obj);
      return obj;
    } catch (RemoteException re) {
      LOGGER.atInfo().log(
          "DefaultDataList.callNativeMethod: remote exception calling on RmiDataList %s",
          re.getMessage());
      return null;
    }
  }

  public void setModelName(String model) {
    _modelName = model;
  }

  public String getModelName() {
    return _modelName;
  }

  public int getObjectCount() {
    return _objects.size();
  }

  /** This DataList as a DataStruct array. */
  public DataStruct[] getObjectArray() {
    // The cast succeeds only if DataObject is a subtype of DataStruct. The cached array itself is
    // returned, so changes to it show in later calls.
    return (DataStruct[]) (Object) getObjects();
  }

  /** Return an iterator over these DataObjects */
  public Iterator iterator() {
    return new Itr();
  }

  private class Itr implements Iterator {
    int cursor; // this is actually the record number, not
    // really the cursor.

    public Itr() {
      // Builds the cached array so next can index it.
      cursor =
          0; // starting at the top, and will have to make the
      // call to get the record.
      getObjectArray();
    }

    public boolean hasNext() {
      // Compares with the live count. After objects are added or removed during iteration, next
      // throws NoSuchElementException.
      return cursor != getObjectCount();
    }

    public Object next() {
      if (_objectsArray == null) {
        throw new NoSuchElementException();
      }
      try {
        Object next = _objectsArray[cursor];
        cursor++;
        return next;
      } catch (IndexOutOfBoundsException e) {
        throw new NoSuchElementException();
      }
    }

    /** @throws UnsupportedOperationException */
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /** @return the DataObjects for this datalist. */
  public DataObject[] getObjects() {
    // A failed init leaves _initd false, so every call retries it. Whatever is already in _objects
    // is still returned.
    if (!hasBeenInitd()) {
      init();
    }

    if (_objectsArray != null) {
      return _objectsArray;
    }

    // Save modified state since we are about to manipulate the objects
    boolean modifiedState = super.isModified();

    // The array is rebuilt only when the cache is null; add, remove, reload events and reload all
    // reset it.
    _objectsArray = new DataObject[_objects.size()];

    Enumeration enumeration = _objects.elements();
    int idx = 0;
    while (enumeration.hasMoreElements()) {
      DataObject dobj = (DataObject) enumeration.nextElement();
      // update our datalist reference
      dobj.setDataList(this);
      // Only objects neither modified nor loaded are loaded, so unsaved local edits are not
      // overwritten.
      if (!dobj.isModified() && !dobj.isLoaded()) {
        dobj.loadData();
      }
      _objectsArray[idx++] = dobj;
    }

    // Set modified state
    setModified(modifiedState);

    return _objectsArray;
  }

  public boolean doesExist(String name) {
    if (name == null) {
      return false;
    }

    DataObject[] objects = getObjects();
    for (int i = 0; i < objects.length; i++) {
      if (objects[i].getName().equalsIgnoreCase(name)) {
        return true;
      }
    }

    return false;
  }

  protected DataObject getDataObject(DataStruct obj) {
    try {
      Class cls = Class.forName(_objClass);
      DataObject dObj = (DataObject) cls.newInstance();
      dObj.setDataList(this);
      dObj.copyInto(obj);
      return dObj;
    } catch (Exception e) {
      LOGGER.atInfo().log(
          "DefaultDataList.getDataObject: error getting data Object for %s DataStruct=%s Error=%s",
          _objClass, obj, e);
      return null;
    }
  }

  public boolean isModified() {
    if (super.isModified()) {
      return true;
    }

    Enumeration enumeration = _objects.elements();
    while (enumeration.hasMoreElements()) {
      DataObject dobj = (DataObject) enumeration.nextElement();
      if (dobj.isModified()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Synchronizes this data list with the data list for the given object class and model: objects
   * whose references cannot be resolved get a new object in their list, and their objects not
   * referenced from here get a new object in this list.
   *
   * @param objClass
   * @param model
   */
  protected void syncDataLists(String objClass, String model) {
    if (objClass == null || objClass.length() < 1) {
      return;
    }
    DataList thierDl = _dataListContainer.getDataList(objClass, model);

    if (thierDl == null) {
      return;
    }

    DataObject[] thierObjs = thierDl.getObjects();
    DataObject[] myObjs = getObjects();

    // Equal lengths are treated as synced without comparing contents.
    if (thierObjs.length == myObjs.length) {
      // must already be synced, end of story.
      return;
    }

    // Check for missing objects.
    DataObjectReference[] refs = null;

    // ids of their objects referenced from my objects
    Vector objIds = new Vector(myObjs.length);

    for (int i = 0; i < myObjs.length; i++) {
      refs = myObjs[i].getObjectReferences();
      // Only the first reference's load is checked. If it fails, that reference is dropped, and a
      // new object is created in their list and referenced instead.
      if (refs != null && refs.length >= 1 && refs[0].loadObjectRef(myObjs[i])) {
        for (int r = 0; r < refs.length; r++) {
          DataObject theRef = (DataObject) refs[r].getObject();
          if (theRef != null) {
            objIds.addElement(new LongContainer(theRef.getId()));
          }
        }
      } else {
        // we are missing the object pointed to by the
        // object reference.
        myObjs[i].removeObjectReference(0);
        LOGGER.atInfo().log(
            "syncDataLists: missing thier object for mine %s", myObjs[i].getName());
        // Get a dataobject from thier list by creating a data object
        // with the same name and description, addNewObject2 on thier
        // list.
        DataObject newObj = thierDl.newDataObject(myObjs[i].getName(), myObjs[i].getDescription());
        newObj = thierDl.addNewObject2(newObj);
        if (newObj != null) {
          // bond my dataobject to the thier list dataobject.
          DataObjectReference dor =
              new DataObjectReference(newObj.getId(), thierDl.getObjectClass());
          myObjs[i].addObjectReference(dor);
        }
      }
    }

    // now make sure that we can find each of thier objects in our
    // list from the refs...
    LongContainer lc = new LongContainer();
    for (int i = 0; i < thierObjs.length; i++) {
      lc._value = thierObjs[i].getId();
      // contains matches by LongContainer.equals. Example: theirs hold ids 5 and 7 and mine
      // reference only 5, so a new object named after 7 is added here, referring to 7.
      if (objIds.contains(lc)) {
        // found, next object
        continue;
      } else {
        // not found, we must be missing a corresponding object.
        // create one, with the new names and descriptions.
        // add it to the model and bond the two objects.
        LOGGER.atInfo().log(
            "syncDataLists: missing my object for theirs %s", thierObjs[i].getName());

        DataObject myNewObj = newDataObject(thierObjs[i].getName(), thierObjs[i].getDescription());
        DataObjectReference dor =
            new DataObjectReference(thierObjs[i].getId(), thierDl.getObjectClass());
        myNewObj.addObjectReference(dor);
        addNewObject(myNewObj); // add me to my list.
      }
    }
  }

  public Vector getNamesVector() {
    Vector v = new Vector(_objects.size());
    for (Enumeration e = _objects.elements(); e.hasMoreElements(); ) {
      v.addElement(((DataObject) e.nextElement()).getName());
    }
    return v;
  }

  // ************DataList Listener support***************
  public void addDataListListener(DataListListener listener) {
    // A listener already registered is not added again.
    if (_listenerList.contains(listener)) {
      return;
    }
    _listenerList.addElement(listener);
  }

  public void removeDataListListener(DataListListener listener) {
    _listenerList.removeElement(listener);
  }

  /**
   * Listeners are called synchronously in registration order. Types used here: 1 added, 2 deleted,
   * 3 saved, 4 reload.
   */
  protected void notifyListeners(int notifyType) {
    DataListEvent event = new DataListEvent(this, notifyType);
    for (int i = 0; i < _listenerList.size(); i++) {
      Object obj = _listenerList.elementAt(i);
      if (obj instanceof DataListListener) {
        ((DataListListener) obj).dataListChanged(event);
      }
    }
  }

  protected void notifyListeners(int notifyType, long objId) {
    DataListEvent event = new DataListEvent(this, notifyType, objId);
    for (int i = 0; i < _listenerList.size(); i++) {
      Object obj = _listenerList.elementAt(i);
      if (obj instanceof DataListListener) {
        ((DataListListener) obj).dataListChanged(event);
      }
    }
  }

  /**
   * Backs up a single object to a given directory. If the object is null, backs up the whole list.
   *
   * @return true if successful
   */
  public boolean backupObjectData(String backupDir, DataObject dObj) {
    // A null object backs up the whole list, and the directory check then happens in backupData.
    if (dObj == null) {
      return backupData(backupDir);
    }

    if (backupDir == null || backupDir.length() < 1) {
      return false;
    }

    try {
      return _rmiDataList.backupObjectData(backupDir, dObj, ClientApp.app().getUser());
    } catch (RemoteException re) {
      LOGGER.atInfo().log(
          "backupData: failed to back up data for %s", dObj.getName());
      return false;
    }
  }

  /**
   * Backs up all objects for this list to a given directory.
   *
   * @return true if successful
   */
  public boolean backupData(String backupDir) {
    if (backupDir == null || backupDir.length() < 1) {
      return false;
    }

    try {
      return _rmiDataList.backupData(backupDir, ClientApp.app().getUser());
    } catch (RemoteException re) {
      LOGGER.atInfo().log("backupData: failed to back up my data");
      return false;
    }
  }

  /** Reloads the data on the server and resets the local list of objects. */
  public boolean reload(String user) {
    try {
      // Local state is reset only after the server reload succeeds, and the next getObjects
      // re-initialises. Listeners are not notified.
      if (!_rmiDataList.reload(user)) {
        return false;
      }

      // reset my list of objects.
      _objectsArray = null;
      _objects.clear();
      _initd = false;
      return true;
    } catch (RemoteException re) {
      LOGGER.atInfo().log("reload: failed to reload data");
    }
    return false;
  }
}
