/*
 * Base for data stores kept in one DBF file per class through the codebase JNI classes. The
 * constructor works out the file path from the workspace and builds the layout: a numeric FD_ID
 * field and a tag that indexes it over records that are not deleted. init() must be called before
 * use: it creates the engine, opens the file or creates it with that layout, then maps idField.
 * Subclasses build the add, load, store and remove methods on dataFile and idField, and codebase
 * serves as the lock around engine calls.
 */
package hec.rss.io;

import codebase.Code4jni;
import codebase.Data4jni;
import codebase.Error4file;
import codebase.Error4message;
import codebase.Error4unexpected;
import codebase.Error4usage;
import codebase.Field4double;
import codebase.Field4info;
import codebase.Tag4info;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.io.AbstractDataStorage;
import hec.io.DBFFileNameFactory;
import hec.io.Identifier;
import hec.model.DataObject;
import hec.model.DataStruct;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.util.RMAIO;

public abstract class AbstractDBFDataStorage extends AbstractDataStorage {

    /**
     * Created lazily in init; open and create calls and the field mapping are synchronized on this
     * object.
     */
    protected Code4jni codebase = null;
    protected Data4jni dataFile = null;
    protected Field4info fieldInfo = null;
    protected Tag4info tagInfo = null;
    /**
     * Workspace path plus the class's DBF file name; stays null when the constructor returns
     * early.
     */
    protected Identifier fileId = null;
    /**
     * Numeric handle to the FD_ID column of dataFile, set by mapIdField after init opens the file.
     */
    protected Field4double idField = null;

    /**
     * Set only after the file is opened or created, so a failed init can be called again.
     */
    protected boolean initialized = false;
    protected RmiDataList dataList; 

    /**
     * @param dataList RmiDataList
     * @param classname String
     */
    public AbstractDBFDataStorage(RmiDataList dataList, String classname) {
        this.dataList = dataList;
        // A null name means no DBF file is mapped to the class, so fileId and the field layout are
        // left unset.
        String fname = DBFFileNameFactory.getFileNameforClass(classname);
        if (fname == null){
            System.out.println("AbstractDBFDataStorage.<init>: failed to get filename for " + classname);
            return;
        }
        String path;
        try{
            // Joined with a forward slash here; init switches to backslashes on OS types 0 and 1.
            path = dataList.getWorkspace().getWorkspacePath() + "/" + fname;
        }
        catch(Exception e){
            System.out.println("AbstractDBFDataStorage.<init>:failed to get workspace path " + e);
            return;
        }    
        fileId = new Identifier(path);
        try {
            synchronized (this) {
                fieldInfo = new Field4info();
                // One numeric field, six characters wide with no decimals, holding each record's
                // id.
                fieldInfo.add("FD_ID", 'N', 6, 0);
                tagInfo = new Tag4info();
                // The tag TAG_ID is keyed on FD_ID, and its filter expression keeps deleted
                // records out of the index.
                tagInfo.add("TAG_ID", "FD_ID", ".NOT. DELETED()", (byte)0x14, false);
            }
        }
        catch (Error4usage error) {
            System.out.println("Fatal Error creating fields and TAGS for DBF file in " +
                            "DBFDataStorage constructor");
            System.out.println(error.getMessage());
        }
    }

    protected void mapIdField(){
       try{
          // Holding the engine lock keeps this mapping from interleaving with other codebase calls
          // made under the same lock.
          synchronized (codebase) {
              idField = new Field4double(dataFile, "FD_ID");
          }
       }catch(Exception e){
            System.out.println("Error Mapping ID field in AbstractDBFDataStorage");
            System.out.println(e.getMessage());
       }
    }

    public abstract long addNewObject(Object obj);
    public abstract DataObject addNewObject2(Object obj);

    public abstract boolean backupData(String id, DataObject ref);

    public Object callNativeMethod(Object args){
        return null;
    }

    /**
     * Returns an array of Objects built from the data retrieved from the Data
     * Storage Implementation.
     *
     * @param listId String
     * @return Object[] an array of Objects built from the data retrieved from
     * the Data Storage Implementation.
     */
    public abstract Object[] getDataObjectIdList(String listId);

    // Java Reflection API Retrieval Method
    public Method[] getMethodsByName(String methodName){
        return null;
    }

    public abstract DataStruct[] getObjectList(String classname);

    public synchronized boolean init() {
        // The Codebase object should be opened only once
        if (initialized){
           return initialized;
        }
        if (codebase == null) {
            try {
                codebase = new Code4jni();
            }
            catch (java.io.IOException ce) {
                System.out.println("Critical Error trying to open the database");
                System.out.println(ce.getMessage());
            }
        }

       RmiFileManager pfm;
        try {
            // The file manager is needed to test whether the DBF file already exists in the
            // workspace.
            pfm = dataList.getWorkspace().getFileManager();
        } catch (Exception e) {
            System.out.println("AsciiDataStorage.getFileForId: failed to get FileManager " + e);
            return false;
        }
        try {
           // For OS types 1 and 0 every slash becomes a backslash, and the result is written back
           // into fileId so later calls use it too.
           if(RMAIO.getOSType() == 1 ||
                   RMAIO.getOSType() == 0){
                   fileId.setPath(fileId.getPath().replace('/','\\'));
           }

           synchronized (codebase) {
               // An existing file is opened as is; otherwise an empty handle is created and the
               // file is built with the field and tag layout from the constructor.
               if(pfm.fileExists(fileId)){
                   dataFile = new Data4jni(codebase, fileId.getPath());
               }else{
                   dataFile = new Data4jni(codebase);
                   dataFile.create(fileId.getPath(), fieldInfo, tagInfo);
               }
           }
        }
        catch (Error4file ff) {
            System.out.println("Error trying to create DBF file in " +
                               "AbstractDataStorage.init()-> " +
                               fileId.getPath());
            System.out.println(ff.getMessage());
            return false;
        }
        catch (Error4usage error) {
            System.out.println("Incorrect Codebase Method called in " +
                               "AbstractDataStorage.init()");
            System.out.println(error.getMessage());
            return false;
        }
        catch (RemoteException e2) {
            System.out.println("Remote Excetion in AbstractDataStorage.init()");
            System.out.println(e2.getMessage());
            return false;
        }
        catch (Error4unexpected e3) {
            System.out.println("Unexpected Error in AbstractDataStorage.init() " +
                               "- Error code-> " + e3.getCode());
            System.out.println(e3.getMessage());
            return false;
        }
        catch (Error4message e4) {
            System.out.println("Misunderstood or incorrect Message passed in " +
                               "AbstractDataStorage.init()");
            System.out.println(e4.getMessage());
            return false;
        }
        catch (java.io.IOException e5) {
            System.out.println("IO Excetion in AbstractDataStorage.init()");
            System.out.println(e5.getMessage());
            return false;
        }
        // The flag is set before mapIdField, and a mapping error is only printed, so init still
        // returns true in that case.
        initialized = true;
        mapIdField();
        return true;
    }

    /**
     * Builds a Object from the stored data for the Object reference id and
     * returns the instance as an arbitrary Object.
     *
     * @param id long
     * @param classname String
     * @return Object
     */
    public abstract Object loadObject(long id, String classname);

    public abstract Object loadObject(String id, String classname);

    public abstract boolean removeObject(long id, String classname);

    public abstract boolean save();

    public abstract boolean storeObject(Object obj);

    /**
     * Empty hook for when the workspace closes; dataFile is left as it is.
     */
    public void workspaceClosing(){
    	//do nothing
    }

}
