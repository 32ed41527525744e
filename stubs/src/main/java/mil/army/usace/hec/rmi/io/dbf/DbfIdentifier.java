// Stand-in for the maker's mil.army.usace.hec.rmi.io.dbf.DbfIdentifier: the identifier of a DBF file, whose file the file manager opens as a DbfFile.
package mil.army.usace.hec.rmi.io.dbf;

import hec.io.Identifier;

public class DbfIdentifier extends Identifier
{
	public DbfIdentifier(String path)
	{
		super(path);
	}
}
