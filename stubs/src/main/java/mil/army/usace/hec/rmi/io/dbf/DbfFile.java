// Stand-in for the maker's mil.army.usace.hec.rmi.io.dbf.DbfFile: a file of records laid out as an AsciiSerializableDbfHeader says (id, name, description, data).
package mil.army.usace.hec.rmi.io.dbf;

import codebase.Error4usage;
import codebase.Tag4info;

import hec.io.dbf.AsciiSerializableDbfHeader;
import hec.io.dbf.DbfQueryResultSet;
import hec.io.dbf.DbfRecordQuery;
import hec.io.dbf.DbfRecordSet;
import hec.io.dbf.DbfResultSet;

import java.io.IOException;

/**
 * A DBF file (the file manager opens the file of a DbfIdentifier as one): its records are read by
 * query, written and deleted.
 */
public interface DbfFile
{
	/** What the file holds. */
	interface Header
	{
		int getNumRecords();
	}

	String getPath();

	String getAbsolutePath();

	boolean exists();

	Header getHeader();

	/** Writes an empty file of the layout. */
	void createDbfFile(AsciiSerializableDbfHeader header, Tag4info tags) throws Error4usage;

	/** The records the query chooses. */
	DbfQueryResultSet queryRecords(DbfRecordQuery query);

	/**
	 * Writes the records (replacing those of the same ids).
	 *
	 * @return the ids written, or null when the file could not be written
	 */
	DbfResultSet writeRecords(DbfRecordSet records);

	/** Deletes the records the query chooses; the result holds their ids. */
	DbfResultSet deleteRecords(DbfRecordQuery query);

	void close() throws IOException;
}
