// Stand-in for the maker's hec.server.NameDialog (class of its client/server library).
package hec.server;

public class NameDialog extends rma.swing.RmaJDialog
{
}
