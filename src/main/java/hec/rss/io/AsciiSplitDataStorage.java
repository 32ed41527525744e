/*
 * Keeps a collection of data objects as one metadata file and one ASCII file per object, all
 * opened or created through the workspace's RMI file manager. The metadata file holds the
 * serialized proxy table. The constructor works out the metadata path from the class name, and
 * init reads the proxy table and moves the id counter past the largest loaded id. storeObject and
 * addNewObject write the object's own file at once and only mark the table dirty; save rewrites
 * the metadata file later, and only when it is dirty. Each read or write synchronizes on the
 * Identifier of the file it touches.
 */
package hec.rss.io;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.io.AbstractDataStorage;
import hec.io.AsciiSplitFileNameFactory;
import hec.io.DataStorage;
import hec.io.Identifier;
import hec.model.DataObject;
import hec.model.DataObjectProxy;
import hec.model.DataStruct;

import java.io.BufferedReader;
import java.util.Enumeration;
import java.util.Hashtable;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

import rma.util.RMAIO;

public class AsciiSplitDataStorage extends AbstractDataStorage implements DataStorage {
	/**
	 * Monitor guarding nextObjectId in nextId and addNewObject.
	 */
	private Object idLock;
	/**
	 * Next id to hand out; init sets it one past the largest id found in the loaded table.
	 */
	private long nextObjectId;
	/**
	 * Maps a LongContainer holding an object id to its DataObjectProxy; this whole table is what
	 * save serializes into the metadata file.
	 */
	private Hashtable proxies;
	private String dataClassName;
	/**
	 * Reused key whose _value is overwritten before each lookup in loadObject(long), removeObject
	 * and backupData; entries are put under other LongContainer instances, so lookups depend on
	 * keys matching by value.
	 */
	private hec.lang.LongContainer lookupKey;
	/**
	 * Metadata file path; its directory and base name also build every object file name in
	 * getProxyFilePath.
	 */
	private String filePath;
	private hec.io.Identifier fileIdentifier;
	/**
	 * Set only when init reads and deserializes the metadata file successfully, so later init
	 * calls skip the read.
	 */
	private boolean initialized;
	/**
	 * True after the proxy table changes; save skips writing while it is false.
	 */
	private boolean dirty;
  protected RmiDataList dataList;

	public AsciiSplitDataStorage(RmiDataList dataList, String className) {
		this.idLock = new Object();
		this.nextObjectId = 0;
		this.proxies = new Hashtable();
		this.dataClassName = "";
		this.lookupKey = new hec.lang.LongContainer();
		this.initialized = false;
		this.dirty = false;
		this.dataList = dataList;
		// If no file name is found or the workspace path lookup throws, the constructor returns
		// early with fileIdentifier null, and init and save then return false.
		String fileName = AsciiSplitFileNameFactory.getFileNameforClass(className);
		if(fileName == null) {
			System.out.println("AsciiSplitDataStorage.<init>: failed to get filename for "+className);
			return;
		} 
		String filePath;
		try{
			filePath = dataList.getWorkspace().getWorkspacePath()+"/"+fileName;
		} catch (Exception e) {
			System.out.println("AsciiSplitDataStorage.<init>:failed to get workspace path "+e);
			return;
		}
		this.filePath = filePath;
		this.dataClassName = className;
		fileIdentifier = new Identifier(filePath);
		// openOrCreateFile can return null, which leaves the store just as unusable as the early
		// returns above.
		fileIdentifier = openOrCreateFile(fileIdentifier);
	}
	
	/**
	 * Tries openFile in UNLOCKED mode and falls back to newFile when that returns null; returns
	 * null when the file manager can't be obtained or is null, or when a RemoteException occurs.
	 */
	private Identifier openOrCreateFile(Identifier id) {
		RmiFileManager fileMgr;
		try {
			fileMgr = dataList.getWorkspace().getFileManager();
		} catch (Exception e) {
			System.out.println("AsciiSplitDataStorage.getFileForId: failed to get FileManager "+e);
			return null;
		}
		Identifier fileId = null;
		if (fileMgr != null) {
			// open the file, creating it if it is missing
			try {
				fileId = fileMgr.openFile("UNLOCKED",id);
				if (fileId == null) {
					fileId = fileMgr.newFile("UNLOCKED",id);
				}
			} catch (java.rmi.RemoteException re) {
				System.out.println("AsciiSplitDataStorage.getFileForId: error opening file "+re);
			}
		} else {
			System.out.println("AsciiSplitDataStorage.getFileForId: null FileManager");
		}
		return fileId;
		
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	@Override
	public boolean init() {
		// A successful read is done only once; failed attempts leave initialized false so a later
		// call retries.
		if (initialized == true) {
			return initialized;
		}

		if (fileIdentifier == null) {
			// can't do anything, if don't have identifier
			System.out.println("AsciiSplitDataStorage.init: Error no id. can't init");
			return false;
		}

		// save, called from inside this block, re-enters the same monitor, so the read and any
		// write of the metadata file don't interleave with other threads.
		synchronized(fileIdentifier) {
			hec.io.HecFile hecFile = fileIdentifier.getFile();
			// read in metadata file.
			System.out.println("opening "+hecFile.getPath());
			boolean success = false;
			if(hecFile.canRead()){
				BufferedReader input;
				try {
					input = hecFile.getBufferedReader();
					HecAsciiDeserializer deserializer = new HecAsciiDeserializer(input);
					// The deserializer fills the proxies table directly from the file.
					success = deserializer.deserializeObject(proxies);
					input.close();
				} catch (java.io.FileNotFoundException fnfe) {
					// failed to find file, must not exist yet.
					System.out.println("AsciiSplitDataStorage.init: file not found "+hecFile.getPath()+" creating");
					boolean status = save();
					fileIdentifier.notifyAll();
					return status;
				} catch (java.io.IOException ie) {
					System.out.println("AsciiSplitDataStorage.init: Exception deserializing: "+ie.getMessage());				
					fileIdentifier.notifyAll();
					return success;
				}
				// update next object id based on the loaded proxies.
				Enumeration ids = proxies.elements();
				while (ids.hasMoreElements() == true) {
					DataObjectProxy proxy = (DataObjectProxy)ids.nextElement();
					if (proxy.id > nextObjectId) {
						nextObjectId = proxy.id;
					}
				}
				nextObjectId++;
			} else {
				// nothing readable yet, write a new file
				boolean status = save();
				fileIdentifier.notifyAll();
				return status;
			}
			// initialized follows the deserializer result, so a failed parse lets a later init try
			// again.
			initialized = success;
			fileIdentifier.notifyAll();
			return success;
			}

	}
	
	public Object callNativeMethod(Object obj) {
		return null;
	}

	/**
	 * Linear search for the first proxy whose name and class name both match, in Hashtable
	 * enumeration order; with duplicate names, which one is found is not defined.
	 */
	public Object loadObject(String objectName,String className) {
			Enumeration objects = proxies.elements();
			DataObjectProxy proxy = null;
			boolean found = false;
			while((objects.hasMoreElements() == true) && (found == false)) {
				proxy = (DataObjectProxy)objects.nextElement();
				if ((proxy.name.equals(objectName) == true) && (proxy.className.equals(className) == true)) {
					found = true;
				}
			}
			if (found == false) {
				// no matching object
				return null;
			}

			return readProxyObject(proxy);
	}

	/**
	 * Lookup by id alone; className is not used.
	 */
	public Object loadObject(long objectId,String className) {
		lookupKey._value = objectId;
		DataObjectProxy proxy = (DataObjectProxy)proxies.get(lookupKey);
		return readProxyObject(proxy);
	}

	/**
	 * Opens or creates the proxy's object file, makes a new instance of dataClassName through its
	 * no-argument constructor and fills it from the file; every failure returns null.
	 */
	private Object readProxyObject(DataObjectProxy proxy) {	
		if (proxy == null) {
			return null;
		}
		String filePath = getProxyFilePath(proxy);
		Identifier proxyFileId = openOrCreateFile(new Identifier(filePath));
		if (proxyFileId == null) {
			return null;
		}
		synchronized(proxyFileId) {
			hec.io.HecFile hecFile = proxyFileId.getFile();
			boolean success = false;
			// read in object file.
			System.out.println("opening "+hecFile.getPath());
			Object object = null;
			if(hecFile.canRead()){
				BufferedReader input;
				try {
					input = hecFile.getBufferedReader();
					HecAsciiDeserializer deserializer = new HecAsciiDeserializer(input);
					// The class comes from dataClassName given to the constructor, not from the
					// proxy's className.
					object = Class.forName(dataClassName).newInstance();
					success = deserializer.deserializeObject(object);
					if (success == false) {
						object = null;
					}
					input.close();
				} catch (java.io.FileNotFoundException fnfe) {
					// failed to find file, must not exist yet.
					System.out.println("AsciiSplitDataStorage.loadObject: file not found "+hecFile.getPath()+" creating");
					return null;
				} catch (java.io.IOException ie) {
					System.out.println("AsciiSplitDataStorage.loadObject: Exception deserializing: "+ie.getMessage());				
					return null;
				} catch (Exception e) {
					System.out.println("AsciiSplitDataStorage.loadObject: Exception class instantiation: "+e.getMessage());				
					return null;
				}
				proxyFileId.notifyAll();
				return object;
			} else {
				System.out.println("AsciiSplitDataStorage.loadObject: can't read file "+hecFile.getPath());
				return null;
			}
		}
	}

	/**
	 * Example: filePath "/ws/data.txt", proxy id 4 and name "Res" give "/ws/" plus
	 * RMAIO.userNameToFileName("data_4_Res.txt"). Returns "" when filePath or proxy is null.
	 */
	public String getProxyFilePath(DataObjectProxy proxy) {	
		if ((filePath == null) || (proxy == null)) {
			return "";
		} 
		int setDirSepIndex = filePath.lastIndexOf("/")+1;
		String workspacePath = filePath.substring(0,setDirSepIndex);
		String collectionName = filePath.substring(setDirSepIndex,filePath.lastIndexOf('.'));
		String proxyPath = workspacePath+
												RMAIO.userNameToFileName(collectionName+"_"+Long.toString(proxy.id)+"_"+proxy.name+
												filePath.substring(filePath.lastIndexOf('.')));
		return proxyPath;
	}
	
	@Override
	public boolean storeObject(Object object) {
		if (object instanceof DataObject == false) {
			return false;
		}
		DataObject dataObject = (DataObject)object;

		// A new key is made here because it is stored in the table; putting the shared lookupKey
		// would let later lookups change the stored key's value.
		hec.lang.LongContainer tmpLookupKey = new hec.lang.LongContainer(dataObject.getId());
		DataObjectProxy proxy = (DataObjectProxy)proxies.get(tmpLookupKey);
		if (proxy == null) {
			proxy = new DataObjectProxy(dataObject);
			proxy.id = dataObject.getId();
			proxies.put(tmpLookupKey, proxy);
		}
		// The name is refreshed on every store, so a renamed object is written under a new file
		// name; the file under the old name is not removed here.
		proxy.name = dataObject.getName();
		// Only the metadata is left for save; the object file is written right away, and its
		// result is not reflected in the returned true.
		setDirty(true);

		// write object to file
		writeDataObject(dataObject, getProxyFilePath(proxy));
		return true;
	}

	public void setFileIdentifier(hec.io.Identifier identifier) {
		fileIdentifier = identifier;
		if (fileIdentifier.getFile() == null) {
			// file may not exist yet.
			fileIdentifier = openOrCreateFile(fileIdentifier);
		}
	}
	
	public hec.io.Identifier getFileIdentifier() {
		return fileIdentifier;
	}
	
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean state) {
		dirty = state;	
	}
	
	/**
	 * Ids below 1 get a fresh id from nextId; a supplied id pushes the counter past it, e.g.
	 * counter 5 and id 9 make the counter 10. Returns the id, or -1 for a non-DataObject.
	 */
	public long addNewObject(Object obj) {
		if (obj instanceof DataObject) {
			DataObject dataObject = (DataObject)obj;
			if (dataObject.getId() < 1) {
				dataObject.setId(nextId());
			} else {
				synchronized(idLock) {
					if (dataObject.getId() >= nextObjectId) {
						nextObjectId = dataObject.getId() + 1;
					}
				}
			}
			hec.lang.LongContainer tmpLookupKey = new hec.lang.LongContainer(dataObject.getId());
			// Any proxy already stored under this id is replaced.
			DataObjectProxy proxy = new DataObjectProxy(dataObject);
			proxies.put(tmpLookupKey, proxy);
			writeDataObject(dataObject, getProxyFilePath(proxy));
			setDirty(true);
			return dataObject.getId();
		} else {
			System.out.println("AsciiSplitDataStorage.addNewObject: Error don't know how to deal with "+obj.getClass());
		}
		return -1L;
	}
	
	@Override
	public Object[] getDataObjectIdList(String className) {
		try {
			// check for className
			Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			System.out.println("AsciiSplitDataStorage.getDataObjectIdList: can't find class "+className+" "+e);
			return null;
		}
		return (Object[])getObjectList(className);
	}

	/**
	 * The array is sized to the whole table, so non-matching proxies leave trailing nulls: 5
	 * proxies with 2 matches give length 5 with 3 nulls. A null className returns an all-null
	 * array.
	 */
	public DataStruct[] getObjectList(String className) {
		DataStruct[] listOfObjects = new DataStruct[proxies.size()];
		if (className == null) {
			return listOfObjects;
		}
		int count = 0;
		Enumeration objects = proxies.elements();
		while(objects.hasMoreElements() == true) {
			DataObjectProxy proxy = (DataObjectProxy)objects.nextElement();
			if ((className.equals(proxy.className)) == true) {
				// use the loaded data if present, else the proxy itself
				DataStruct object = proxy.getData();
				if (object != null) {
					listOfObjects[count++] = object;
				} else {
					((Object[])listOfObjects)[count++] = proxy;
				}
			}
		}
		return listOfObjects;
	}

	/**
	 * Returns true with no write when clean; otherwise serializes the whole proxy table over the
	 * metadata file, and clears dirty only after the write succeeds.
	 */
	public boolean save() {
		if(fileIdentifier == null) {
			System.out.println("AsciiSplitDataStorage.save: Error no identifier to save to");
			return false;
		}
		if (isDirty() == false) {
			return true;
		}

		synchronized(fileIdentifier) {
			String collectionName = new String();
			hec.io.HecFile cachedFile = fileIdentifier.getFile();
			System.out.println("writing "+cachedFile.getPath());
			try {
				java.io.BufferedWriter output = cachedFile.getBufferedWriter();
				HecAsciiSerializer writer = new HecAsciiSerializer(output);
				writer.serializeObject(proxies);
				output.flush();
				output.close();
				cachedFile.save();
			} catch(java.io.IOException e) {
				System.out.println("AsciiSplitDataStorage.save:Error failed to open file "+fileIdentifier.getPath()+" "+e);
				fileIdentifier.notifyAll();
				return false;
			}
			setDirty(false);
			fileIdentifier.notifyAll();
			return true;
		}
	}

	/**
	 * Opens or creates the object file at collectionPath and overwrites it with the one serialized
	 * object, holding that file's Identifier monitor while writing.
	 */
	public boolean writeDataObject(hec.model.DataObject obj, String collectionPath) {
		hec.io.Identifier thisCollectionFileIdentifier = openOrCreateFile(new Identifier(collectionPath));
		if(thisCollectionFileIdentifier == null) {
			System.out.println("AsciiSplitDataStorage.writeDataObject: Error no identifier to save to");
			return false;
		}

		synchronized(thisCollectionFileIdentifier) {
			String collectionName = new String();
			hec.io.HecFile cachedFile = thisCollectionFileIdentifier.getFile();
			System.out.println("writing "+cachedFile.getPath());
			try {
				java.io.BufferedWriter output = cachedFile.getBufferedWriter();
				HecAsciiSerializer writer = new HecAsciiSerializer(output);
				writer.serializeObject(obj);
				output.flush();
				output.close();
				cachedFile.save();
			} catch(java.io.IOException e) {
				System.out.println("AsciiSplitDataStorage.writeDataObject:Error failed to open file "+fileIdentifier.getPath()+" "+e);
				thisCollectionFileIdentifier.notifyAll();
				return false;
			}
			thisCollectionFileIdentifier.notifyAll();
			return true;
		}
	}

	/**
	 * Drops only the proxy entry and marks the table dirty; the object file is left on disk and
	 * className is not used.
	 */
	public boolean removeObject(long objectId, String className) {
		lookupKey._value = objectId;
		Object removed = proxies.remove(lookupKey);
		if (removed != null) {
			setDirty(true);
		}
		if (removed != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the current counter value and increments it in one step under idLock, so two callers
	 * never receive the same id.
	 */
	private long nextId() {
		synchronized(idLock) {
			long newId = nextObjectId;
			nextObjectId++;
			idLock.notifyAll();
			return newId;
		}
	}

	/**
	 * Copies the metadata file into backupDir, then either every object file or only
	 * backupObject's file, keeping the same file names. Stops and returns false at the first
	 * failed copy; a null or empty backupDir returns false at once.
	 */
	public boolean backupData(String backupDir, DataObject backupObject) {
		if (backupDir == null || backupDir.length() <= 0) {
			return false;
		}
		// get filemanager
		RmiFileManager fm;
		try {
			fm = dataList.getWorkspace().getFileManager();
		} catch (Exception e) {
			System.out.println("AsciiSplitDataStorage.backupData: failed to get FileManager "+e);
			return false;
		}

		boolean success;

		// backup metadata
		Identifier sourceFileId = fileIdentifier;
		Identifier backupFileId = new Identifier(backupDir+"/"+RMAIO.getFileFromPath(fileIdentifier.getPath()));
		success = copyBackupFile(sourceFileId, backupFileId,fm);
		if (success == false) {
			return false;
		}
		if (backupObject == null) {
			// backup all objects
			// copy the data objects
			Enumeration objects = proxies.elements();
			DataObjectProxy proxy;
			while(objects.hasMoreElements() == true) {
				proxy = (DataObjectProxy)objects.nextElement();
				if (proxy != null) {
					sourceFileId = new Identifier(getProxyFilePath(proxy));
					// set destination name
					backupFileId = new Identifier(backupDir+"/"+RMAIO.getFileFromPath(sourceFileId.getPath()));
					// copy
					success = copyBackupFile(sourceFileId, backupFileId,fm);
					if (success == false) {
						return false;
					}
				}
			}
		} else {
			// backup only the given data object.
			lookupKey._value = backupObject.getId();
			DataObjectProxy proxy = (DataObjectProxy)proxies.get(lookupKey);
			if (proxy != null) {
				sourceFileId = new Identifier(getProxyFilePath(proxy));
				// set destination name
				backupFileId = new Identifier(backupDir+"/"+RMAIO.getFileFromPath(sourceFileId.getPath()));
				// copy
				success = copyBackupFile(sourceFileId, backupFileId,fm);
				if (success == false) {
					return false;
				}
			} else {
				System.out.println("AsciiSplitDataStorage.backupObject: failed to backup object "+backupObject.getName());
				return false;
			}
		}
		return true;
	}

	public int getObjectCount() {
		if (proxies != null) {
			return proxies.size();
		}
		return 0;
	}

	/**
	 * Builds the object file path for every proxy in the table, in enumeration order.
	 */
	public String[] getProxyFilePaths() {
		String[] proxyFilePaths = new String[proxies.size()];
		DataObjectProxy proxy;
		Enumeration objects = proxies.elements();
		int count = 0;
		// collect the data object file paths
		while(objects.hasMoreElements() == true) {
			proxy = (DataObjectProxy)objects.nextElement();
			if (proxy != null) {
				proxyFilePaths[count++] = getProxyFilePath(proxy);
			}
		}
		return proxyFilePaths;
	}

	/**
	 * Returns the file manager's copy result, and turns a RemoteException into false after logging
	 * it.
	 */
	static private boolean copyBackupFile(Identifier sourceFileId, Identifier backupFileId, RmiFileManager fm) {
			try {
				// do backup
				boolean success = fm.copyFile(sourceFileId,backupFileId);
				if (success) {
					return true;
				} else {
					System.out.println("AsciiSplitDataStorage.backupData: backup from "+sourceFileId.getPath()+" to "+backupFileId.getPath()+" failed");
					return false;
				}
			} catch (java.rmi.RemoteException re) {
				System.out.println("AsciiSplitDataStorage.backupData:Error backing up "+sourceFileId.getPath()+" Error "+re);
				return false;
			}
	}
}
