/*
 * Holds one class's data objects in memory and reads them from the workspace text file the first
 * time init runs; every reader and writer calls init first. Each add, store and remove changes the
 * list and then rewrites the whole file through save. _nextId is raised past each id that is read
 * or added, and fresh ids are given from it. workspaceClosing drops the list, so the next call
 * reads the file again.
 */
package hec.clientapp.io;

import hec.clientapp.rmi.csinterface.RmiDataList;
import hec.io.AbstractDataStorage;
import hec.io.DBFFileNameFactory;
import hec.model.DataObject;
import hec.model.DataStruct;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecAsciiSerializer;

/**
 * The data objects of one class kept, in the text the ascii serializer writes, in one file of the
 * workspace: the class's DBF file name with the extension ".txt". The file is read once (init) and
 * written again on every change.
 */
public class AsciiDBFDataStorage extends AbstractDataStorage
{
	/**
	 * Null when there is no workspace path or no file name for the class; init, save and
	 * backupData then return false.
	 */
	private File _file;
	private String _workspacePath;
	private final String _className;
	private final Vector<DataObject> _objects = new Vector<>();
	private boolean _initialized;
	/**
	 * Raised past each id read in init or taken in by an add or store, and never lowered on
	 * remove.
	 */
	private long _nextId = 1;

	public AsciiDBFDataStorage(String workspacePath, String className)
	{
		_className = className;
		setWorkspacePath(workspacePath);
	}

	/** Storage in the workspace of the data list; with no workspace there is no file. */
	public AsciiDBFDataStorage(RmiDataList dataList, String className)
	{
		_className = className;
		try
		{
			setWorkspacePath(dataList.getWorkspace().getWorkspacePath());
		}
		catch (Exception e)
		{
			// The path stays unset, so _file is null and this storage cannot read or write.
			System.out.println("AsciiDBFDataStorage: failed to get workspace path " + e);
		}
	}

	private void setWorkspacePath(String workspacePath)
	{
		String name = DBFFileNameFactory.getFileNameforClass(_className);
		if (workspacePath == null || name == null)
		{
			return;
		}
		_workspacePath = workspacePath;
		// The extension of the DBF name is swapped. For example, "runs.dbf" gives the file
		// "runs.txt" in the workspace folder.
		_file = new File(workspacePath, name.substring(0, name.lastIndexOf('.')) + ".txt");
	}

	public File getFile()
	{
		return _file;
	}

	@Override
	public synchronized boolean init()
	{
		// Once the file has been read, later calls return at once; reload clears the flag to force
		// a new read.
		if (_initialized)
		{
			return true;
		}
		if (_file == null)
		{
			return false;
		}
		// Cleared so that a reread does not add the file's objects a second time.
		_objects.clear();
		// With no file yet, the storage starts empty and still counts as initialized.
		if (_file.isFile())
		{
			try (BufferedReader reader = Files.newBufferedReader(_file.toPath(), StandardCharsets.UTF_8))
			{
				HecAsciiDeserializer deserializer = new HecAsciiDeserializer(reader);
				deserializer.setWorkspacePath(_workspacePath);
				if (!deserializer.deserializeObject(_objects))
				{
					// _initialized stays false, so the next call tries the read again.
					return false;
				}
			}
			catch (IOException e)
			{
				System.out.println("AsciiDBFDataStorage.init: failed to read " + _file + " " + e);
				return false;
			}
		}
		for (DataObject obj : _objects)
		{
			// For example, stored ids 3 and 7 give a _nextId of 8.
			_nextId = Math.max(_nextId, obj.getId() + 1);
		}
		_initialized = true;
		return true;
	}

	@Override
	public boolean reload()
	{
		_initialized = false;
		return init();
	}

	@Override
	public synchronized boolean save()
	{
		// The file is read before it is written; saving an unread, empty list would otherwise
		// overwrite the file's objects.
		if (_file == null || !init())
		{
			return false;
		}
		_file.getParentFile().mkdirs();
		try (BufferedWriter writer = Files.newBufferedWriter(_file.toPath(), StandardCharsets.UTF_8))
		{
			HecAsciiSerializer serializer = new HecAsciiSerializer(writer);
			serializer.setWorkspacePath(_workspacePath);
			// The whole list is written each time, not just the changed object.
			return serializer.serializeObject(_objects);
		}
		catch (IOException e)
		{
			System.out.println("AsciiDBFDataStorage.save: failed to write " + _file + " " + e);
			return false;
		}
	}

	private int indexOf(long id)
	{
		for (int i = 0; i < _objects.size(); i++)
		{
			if (_objects.get(i).getId() == id)
			{
				return i;
			}
		}
		return -1;
	}

	/** Stores the object under a new id (it keeps an id of 1 or more) and returns the id, or -1. */
	@Override
	public synchronized long addNewObject(Object obj)
	{
		if (!(obj instanceof DataObject) || !init())
		{
			return -1L;
		}
		DataObject dataObject = (DataObject) obj;
		// An id below 1, or one another object already has, is replaced. For example, with _nextId
		// at 8, an object with the taken id 3 gets 8 and _nextId becomes 9. An object with the
		// free id 12 keeps it, and _nextId becomes 13.
		if (dataObject.getId() < 1 || indexOf(dataObject.getId()) >= 0)
		{
			dataObject.setId(_nextId);
		}
		_nextId = Math.max(_nextId, dataObject.getId() + 1);
		_objects.add(dataObject);
		// Returns -1 when the file cannot be written, even though the object is already in the
		// list.
		return save() ? dataObject.getId() : -1L;
	}

	/** Stores the object in place of the one with its id, or as a new one. */
	@Override
	public synchronized boolean storeObject(Object obj)
	{
		if (!(obj instanceof DataObject) || !init())
		{
			return false;
		}
		DataObject dataObject = (DataObject) obj;
		// A stored object whose id no object holds is added with the id it already has, unlike
		// addNewObject.
		int i = indexOf(dataObject.getId());
		if (i >= 0)
		{
			_objects.set(i, dataObject);
		}
		else
		{
			_objects.add(dataObject);
			_nextId = Math.max(_nextId, dataObject.getId() + 1);
		}
		return save();
	}

	@Override
	public synchronized Object loadObject(long id, String className)
	{
		// The result of init is not checked; the lookup searches whatever the list holds.
		init();
		int i = indexOf(id);
		return i < 0 ? null : _objects.get(i);
	}

	@Override
	public synchronized Object loadObject(String name, String className)
	{
		init();
		for (DataObject obj : _objects)
		{
			// Objects with a null name are skipped, and the first match wins.
			if (obj.getName() != null && obj.getName().equals(name))
			{
				return obj;
			}
		}
		return null;
	}

	@Override
	public synchronized boolean removeObject(long id, String className)
	{
		init();
		int i = indexOf(id);
		if (i < 0)
		{
			return false;
		}
		_objects.remove(i);
		return save();
	}

	@Override
	public Object[] getDataObjectIdList(String className)
	{
		// Returns the objects themselves, not their ids.
		return getObjectList(className);
	}

	/** The stored objects (all of the storage's class). */
	@Override
	public synchronized DataStruct[] getObjectList(String className)
	{
		init();
		// The array is a snapshot: later adds or removes do not show in it, though the objects in
		// it are the stored ones.
		List<DataStruct> list = new ArrayList<>(_objects);
		return list.toArray(new DataStruct[0]);
	}

	@Override
	public synchronized int getObjectCount()
	{
		init();
		return _objects.size();
	}

	/** Copies the storage's file into the backup folder; the file holds every object. */
	@Override
	public boolean backupData(String backupDir, DataObject obj)
	{
		// The obj argument is not used; the whole file is copied, and an existing copy is
		// replaced.
		if (backupDir == null || backupDir.isEmpty() || _file == null || !_file.isFile())
		{
			return false;
		}
		try
		{
			File dest = new File(backupDir, _file.getName());
			dest.getParentFile().mkdirs();
			Files.copy(_file.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("AsciiDBFDataStorage.backupData: failed to copy " + _file + " " + e);
			return false;
		}
	}

	@Override
	public synchronized void workspaceClosing()
	{
		_objects.clear();
		_initialized = false;
	}
}
