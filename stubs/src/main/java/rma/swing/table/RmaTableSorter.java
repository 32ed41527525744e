// Stand-in for the maker's UI library: sorting table model.
package rma.swing.table;

import javax.swing.table.TableModel;

import rma.swing.RmaJTableSorter;

public class RmaTableSorter extends RmaJTableSorter {
    public RmaTableSorter(TableModel model) {
        super(model);
    }
}
