// Stand-in for the maker's mil.army.usace.hec.rmi.io.dbf.DbfFileImpl: a DbfFile of this machine.
package mil.army.usace.hec.rmi.io.dbf;

import codebase.Error4usage;
import codebase.Tag4info;

import hec.io.FilePath;
import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfQueryResultSet;
import hec.io.dbf.DbfRecord;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;
import hec.io.dbf.DbfWriteResultSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import mil.army.usace.hec.rmi.io.HecFileImpl;

/**
 * The records are kept in the file as a serialized list (an empty file has none). As from a DBF
 * file, an id is read back as a Double and the other fields as Strings. Writing a record whose id
 * is in the file replaces that record; a record without an id (or a negative one) gets the next.
 */
public class DbfFileImpl extends HecFileImpl implements DbfFile
{
	private static final long serialVersionUID = 1L;

	private class FileHeader implements Header, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public int getNumRecords()
		{
			return read().size();
		}
	}

	public DbfFileImpl(FilePath path)
	{
		super(path);
	}

	/** Writes an empty file of the layout. */
	@Override
	public void createDbfFile(AsciiSerializableDbfHeader header, Tag4info tags) throws Error4usage
	{
		try
		{
			write(new ArrayList<>());
		}
		catch (IOException e)
		{
			throw new Error4usage("Cannot create " + getPath() + ": " + e.getMessage());
		}
	}

	@Override
	public Header getHeader()
	{
		return new FileHeader();
	}

	@SuppressWarnings("unchecked")
	private synchronized List<Vector> read()
	{
		File f = new File(getPath());
		if (!f.isFile() || f.length() == 0)
		{
			return new ArrayList<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f)))
		{
			return (List<Vector>) in.readObject();
		}
		catch (IOException | ClassNotFoundException | ClassCastException e)
		{
			System.out.println("DbfFile: can't read " + getPath() + " " + e);
			return new ArrayList<>();
		}
	}

	private synchronized void write(List<Vector> records) throws IOException
	{
		File f = new File(getPath());
		if (f.getAbsoluteFile().getParentFile() != null)
		{
			f.getAbsoluteFile().getParentFile().mkdirs();
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f)))
		{
			out.writeObject(new ArrayList<>(records));
		}
	}

	/** The record's values as the file keeps them: the id a Double, the rest Strings. */
	private static Vector stored(Vector data, int id)
	{
		Vector v = new Vector();
		v.add(Double.valueOf(id));
		for (int i = 1; i < data.size(); i++)
		{
			v.add(data.get(i) == null ? null : data.get(i).toString());
		}
		return v;
	}

	/** The records the query chooses. */
	@Override
	public DbfQueryResultSet queryRecords(DbfRecordQuery query)
	{
		DbfQueryResultSet result = new DbfQueryResultSet(new AsciiSerializableDbfHeader());
		for (Vector v : read())
		{
			DbfRecord r = new DbfRecord(new Vector(v));
			if (query == null || query.matches(r))
			{
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * Writes the records.
	 *
	 * @return the ids written, or null when the file could not be written
	 */
	@Override
	public DbfResultSet writeRecords(DbfRecordSet records)
	{
		List<Vector> all = read();
		int next = 0;
		for (Vector v : all)
		{
			next = Math.max(next, ((Number) v.get(0)).intValue() + 1);
		}
		List<Serializable> keys = new ArrayList<>();
		List<String> errors = new ArrayList<>();
		for (int i = 0; i < records.size(); i++)
		{
			Vector data = records.get(i).getData();
			Object given = data.isEmpty() ? null : data.get(0);
			int id = given instanceof Number && ((Number) given).intValue() >= 0 ? ((Number) given).intValue() : next;
			next = Math.max(next, id + 1);
			all.removeIf(v -> ((Number) v.get(0)).intValue() == id);
			all.add(stored(data, id));
			keys.add(Integer.valueOf(id));
		}
		try
		{
			write(all);
		}
		catch (IOException e)
		{
			System.out.println("DbfFile: can't write " + getPath() + " " + e);
			return null;
		}
		return new DbfWriteResultSet(keys.toArray(new Serializable[0]), errors);
	}

	/** Deletes the records the query chooses; the result holds their ids. */
	@Override
	public DbfResultSet deleteRecords(DbfRecordQuery query)
	{
		List<Vector> all = read();
		List<Serializable> keys = new ArrayList<>();
		List<String> errors = new ArrayList<>();
		all.removeIf(v ->
		{
			boolean match = query.matches(new DbfRecord(v));
			if (match)
			{
				keys.add(Integer.valueOf(((Number) v.get(0)).intValue()));
			}
			return match;
		});
		try
		{
			write(all);
		}
		catch (IOException e)
		{
			errors.add("Can't write " + getPath() + ": " + e.getMessage());
		}
		return new DbfResultSet(keys.toArray(new Serializable[0]), errors);
	}

	/** Nothing stays open between calls. */
	@Override
	public void close()
	{
	}
}
