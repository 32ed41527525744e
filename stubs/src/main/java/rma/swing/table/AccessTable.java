// Stand-in for the maker's UI library: table for entering data by hand.
package rma.swing.table;

import rma.swing.RmaJTable;

public class AccessTable extends RmaJTable {
}
