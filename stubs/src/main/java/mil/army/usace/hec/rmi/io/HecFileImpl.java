// Stand-in for the maker's mil.army.usace.hec.rmi.io.HecFileImpl: an HecFile over a file of this machine.
package mil.army.usace.hec.rmi.io;

import hec.io.FilePath;
import hec.io.HecFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * A local file read and written through buffered readers and writers. Callbacks set on it are told
 * when the file is saved. Serializable, so it can be handed to a client on the same machine.
 */
public class HecFileImpl extends HecFile implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final File _file;
	private transient Vector<RemoteWrapper> _callBacks;

	public HecFileImpl(FilePath path)
	{
		_file = new File(path.getPath());
	}

	public File getFile()
	{
		return _file;
	}

	public String getPath()
	{
		return _file.getPath().replace('\\', '/');
	}

	public String getAbsolutePath()
	{
		return _file.getAbsolutePath().replace('\\', '/');
	}

	public String getName()
	{
		return _file.getName();
	}

	public String getParent()
	{
		return _file.getParent();
	}

	public boolean exists()
	{
		return _file.exists();
	}

	public boolean canRead()
	{
		return _file.canRead();
	}

	public boolean canWrite()
	{
		return _file.exists() ? _file.canWrite() : _file.getAbsoluteFile().getParentFile() != null;
	}

	public long length()
	{
		return _file.length();
	}

	public long lastModified()
	{
		return _file.lastModified();
	}

	public boolean delete()
	{
		return _file.delete();
	}

	public boolean renameTo(File dest)
	{
		return _file.renameTo(dest);
	}

	/** A reader of the file, or null when it can't be read. */
	public BufferedReader getBufferedReader()
	{
		try
		{
			return new BufferedReader(new FileReader(_file));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** A writer that replaces the file's content; folders are made as needed. */
	public BufferedWriter getBufferedWriter()
	{
		return writer(false);
	}

	/** A writer that adds to the end of the file. */
	public BufferedWriter getAppendedBufferedWriter()
	{
		return writer(true);
	}

	private BufferedWriter writer(boolean append)
	{
		try
		{
			File parent = _file.getAbsoluteFile().getParentFile();
			if (parent != null)
			{
				parent.mkdirs();
			}
			return new BufferedWriter(new FileWriter(_file, append));
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** The content is on disk once its writer is closed; save tells the callbacks. */
	public boolean save()
	{
		notifyCallBacks("saved " + getPath());
		return true;
	}

	public void setCallBack(RemoteWrapper callBack)
	{
		if (_callBacks == null)
		{
			_callBacks = new Vector<>();
		}
		if (callBack != null)
		{
			_callBacks.add(callBack);
		}
	}

	public void removeCallBack(RemoteWrapper callBack)
	{
		if (_callBacks == null || callBack == null)
		{
			return;
		}
		_callBacks.removeIf(w -> w.getRemote() == callBack.getRemote());
	}

	private void notifyCallBacks(String message)
	{
		if (_callBacks == null)
		{
			return;
		}
		for (RemoteWrapper w : new Vector<>(_callBacks))
		{
			if (w.getRemote() instanceof CallBackInterface)
			{
				((CallBackInterface) w.getRemote()).notify(message);
			}
		}
	}

	public String toString()
	{
		return getPath();
	}
}
