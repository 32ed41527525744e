// Stand-in for the maker's mil.army.usace.hec.rmi.io.dbf.DbfIdentifier (class of its client/server library).
package mil.army.usace.hec.rmi.io.dbf;

public class DbfIdentifier
{
}
