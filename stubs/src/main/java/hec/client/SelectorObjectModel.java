// Stand-in for the maker's UI library: a table model of objects to pick from.
package hec.client;

import java.util.List;

import javax.swing.table.TableModel;

public interface SelectorObjectModel<T> extends TableModel {
    void setSelectableObjects(List<T> objects);

    /** The object of the row, or null. */
    T getSelectableObject(int row);
}
