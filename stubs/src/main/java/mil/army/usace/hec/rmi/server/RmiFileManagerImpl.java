// Stand-in for the maker's file manager server (implementation of mil.army.usace.hec.rmi.csinterface.RmiFileManager) over the files of this machine.
package mil.army.usace.hec.rmi.server;

import hec.io.FileLock;
import hec.io.FilePath;
import hec.io.Identifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.PathMatcher;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.io.dbf.DbfFileImpl;
import mil.army.usace.hec.rmi.io.dbf.DbfIdentifier;

public class RmiFileManagerImpl extends PortableRmiObject implements RmiFileManager
{
	private final Map<String, Vector<FileLock>> _locks = new HashMap<>();

	public RmiFileManagerImpl() throws RemoteException
	{
		super();
	}

	private static Identifier attach(Identifier id)
	{
		FilePath path = new FilePath(id.getPath());
		Identifier opened = new Identifier(id.getPath(), id instanceof DbfIdentifier ? new DbfFileImpl(path) : new HecFileImpl(path));
		opened.setName(id.getName());
		opened.setDescription(id.getDescription());
		return opened;
	}

	public Identifier openFile(String user, Identifier id)
	{
		if (id == null || id.getPath() == null || !new File(id.getPath()).isFile())
		{
			return null;
		}
		return attach(id);
	}

	public Identifier newFile(String user, Identifier id)
	{
		if (id == null || id.getPath() == null)
		{
			return null;
		}
		// the folder is made; the file itself is made by its first write, so an unsaved new file
		// does not exist
		File parent = new File(id.getPath()).getAbsoluteFile().getParentFile();
		if (parent != null)
		{
			parent.mkdirs();
		}
		return attach(id);
	}

	public boolean fileExists(String path)
	{
		return path != null && new File(path).exists();
	}

	public boolean fileExists(Identifier id)
	{
		return id != null && fileExists(id.getPath());
	}

	public boolean deleteFile(String path)
	{
		return path != null && new File(path).delete();
	}

	public boolean deleteDirectory(String path)
	{
		if (path == null || !new File(path).isDirectory())
		{
			return false;
		}
		try (Stream<java.nio.file.Path> walk = Files.walk(new File(path).toPath()))
		{
			walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		catch (IOException e)
		{
			return false;
		}
		return !new File(path).exists();
	}

	public boolean copyFile(Identifier from, Identifier to)
	{
		if (from == null || to == null || from.getPath() == null || to.getPath() == null)
		{
			return false;
		}
		try
		{
			File dest = new File(to.getPath());
			File parent = dest.getAbsoluteFile().getParentFile();
			if (parent != null)
			{
				parent.mkdirs();
			}
			Files.copy(new File(from.getPath()).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("RmiFileManager.copyFile: " + e);
			return false;
		}
	}

	public boolean copyDirectory(Identifier from, Identifier to)
	{
		if (from == null || to == null || from.getPath() == null || to.getPath() == null)
		{
			return false;
		}
		java.nio.file.Path source = new File(from.getPath()).toPath();
		java.nio.file.Path target = new File(to.getPath()).toPath();
		try (Stream<java.nio.file.Path> walk = Files.walk(source))
		{
			for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) walk::iterator)
			{
				java.nio.file.Path dest = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p))
				{
					Files.createDirectories(dest);
				}
				else
				{
					Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		}
		catch (IOException e)
		{
			System.out.println("RmiFileManager.copyDirectory: " + e);
			return false;
		}
	}

	public String[] list(String dir, String pattern)
	{
		List<String> names = new ArrayList<>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files != null)
		{
			PathMatcher m = FileSystems.getDefault().getPathMatcher("glob:" + (pattern == null || pattern.isEmpty() ? "*" : pattern));
			for (File f : files)
			{
				if (f.isFile() && m.matches(f.toPath().getFileName()))
				{
					names.add(f.getName());
				}
			}
		}
		names.sort(null);
		return names.toArray(new String[0]);
	}

	public Vector getRemoteFileIDList(String user, String dir, String pattern)
	{
		Vector<Identifier> ids = new Vector<>();
		for (String name : list(dir, pattern))
		{
			Identifier id = attach(new Identifier(new File(dir, name).getPath().replace('\\', '/')));
			id.setName(name);
			ids.add(id);
		}
		return ids;
	}

	public Vector getRemoteFileIDList(String user, String dir, Vector patterns)
	{
		Vector<Identifier> ids = new Vector<>();
		java.util.Set<String> seen = new java.util.HashSet<>();
		if (patterns != null)
		{
			for (Object p : patterns)
			{
				for (Object o : getRemoteFileIDList(user, dir, String.valueOf(p)))
				{
					Identifier id = (Identifier) o;
					if (seen.add(id.getPath()))
					{
						ids.add(id);
					}
				}
			}
		}
		return ids;
	}

	/** Grants the lock unless another user holds the file locked. */
	public synchronized boolean lockFile(Identifier id, FileLock lock)
	{
		if (id == null || id.getPath() == null || lock == null)
		{
			return false;
		}
		Vector<FileLock> v = _locks.computeIfAbsent(new File(id.getPath()).getAbsolutePath(), k -> new Vector<>());
		for (FileLock held : v)
		{
			if (!held.getUser().equals(lock.getUser()))
			{
				return false;
			}
		}
		if (v.isEmpty())
		{
			v.add(lock);
		}
		return true;
	}

	/** Releases the locks the lock's user holds on the file. */
	public synchronized boolean unlockFile(Identifier id, FileLock lock)
	{
		Vector<FileLock> v = id == null || lock == null ? null : _locks.get(new File(id.getPath()).getAbsolutePath());
		if (v != null)
		{
			v.removeIf(held -> held.getUser().equals(lock.getUser()));
		}
		return true;
	}

	public synchronized Vector getLockers(Identifier id)
	{
		Vector<FileLock> v = id == null ? null : _locks.get(new File(id.getPath()).getAbsolutePath());
		return v == null ? new Vector<>() : new Vector<>(v);
	}
}
