// Stand-in for the maker's mil.army.usace.hec.rmi.io.dbf.DbfFile (class of its client/server library).
package mil.army.usace.hec.rmi.io.dbf;

public class DbfFile
{
}
