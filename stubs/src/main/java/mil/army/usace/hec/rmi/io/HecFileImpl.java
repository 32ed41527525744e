// Stand-in for the maker's mil.army.usace.hec.rmi.io.HecFileImpl: an HecFile over a file of this machine.
package mil.army.usace.hec.rmi.io;

import hec.io.FilePath;
import hec.io.HecFile;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * A local file. Callbacks set on it are told when it is saved. Serializable, so it can be handed
 * to a client on the same machine.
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

	public String getPath()
	{
		return _file.getPath().replace('\\', '/');
	}

	public String getAbsolutePath()
	{
		return _file.getAbsolutePath().replace('\\', '/');
	}

	public boolean delete()
	{
		return _file.delete();
	}

	public boolean renameTo(File dest)
	{
		return _file.renameTo(dest);
	}

	/** The content is on disk once its writer is closed; save tells the callbacks. */
	@Override
	public boolean save()
	{
		if (_callBacks != null)
		{
			for (RemoteWrapper w : new Vector<>(_callBacks))
			{
				if (w.getRemote() instanceof CallBackInterface)
				{
					((CallBackInterface) w.getRemote()).notify("saved|" + getPath());
				}
			}
		}
		return exists();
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
		if (_callBacks != null && callBack != null)
		{
			_callBacks.removeIf(w -> w.getRemote() == callBack.getRemote());
		}
	}

	public String toString()
	{
		return getPath();
	}
}
