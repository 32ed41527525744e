// Stand-in for the maker's UI library: wildcard row filter.
package rma.swing.table;

public class WildcardRowFilter extends javax.swing.RowFilter<Object,Object> {
}
