// Stand-in for the maker's UI library: list and combo box model over a vector, optionally kept sorted by
// the items' text.
package rma.swing.list;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

public class RmaListModel<E> extends AbstractListModel<E> implements MutableComboBoxModel<E> {
    private final Vector<E> _items = new Vector<>();
    private boolean _sorted;
    private Object _selected;

    public RmaListModel() {
        this(false);
    }

    public RmaListModel(boolean sorted) {
        _sorted = sorted;
    }

    public RmaListModel(boolean sorted, E[] items) {
        this(sorted);
        setAll(items);
    }

    public RmaListModel(boolean sorted, Collection<? extends E> items) {
        this(sorted);
        setAll(items);
    }

    private int sortedIndex(Object item) {
        String s = String.valueOf(item);
        int i = 0;
        while (i < _items.size() && String.valueOf(_items.get(i)).compareToIgnoreCase(s) <= 0) {
            i++;
        }
        return i;
    }

    private void sort() {
        if (_sorted && !_items.isEmpty()) {
            _items.sort((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
            fireContentsChanged(this, 0, _items.size() - 1);
        }
    }

    /** Items added from now on go in their sorted place (or at the end); those held stay where they are. */
    public void setEnableSort(boolean sorted) {
        _sorted = sorted;
    }

    /** Replaces the items. */
    public void setAll(E[] items) {
        setAll(items == null ? null : Arrays.asList(items));
    }

    public void setAll(Collection<? extends E> items) {
        int n = _items.size();
        _items.clear();
        if (n > 0) {
            fireIntervalRemoved(this, 0, n - 1);
        }
        if (items != null && !items.isEmpty()) {
            _items.addAll(items);
            fireIntervalAdded(this, 0, _items.size() - 1);
            sort();
        }
        if (_selected != null && !_items.contains(_selected)) {
            _selected = null;
        }
    }

    @Override
    public int getSize() {
        return _items.size();
    }

    public int size() {
        return _items.size();
    }

    public boolean isEmpty() {
        return _items.isEmpty();
    }

    @Override
    public E getElementAt(int index) {
        return index >= 0 && index < _items.size() ? _items.get(index) : null;
    }

    public E get(int index) {
        return _items.get(index);
    }

    public E elementAt(int index) {
        return _items.get(index);
    }

    public int indexOf(Object item) {
        return _items.indexOf(item);
    }

    public boolean contains(Object item) {
        return _items.contains(item);
    }

    public void copyInto(Object[] array) {
        _items.copyInto(array);
    }

    /** The items themselves. */
    public List<E> getList() {
        return _items;
    }

    public Vector<E> getVector() {
        return new Vector<>(_items);
    }

    /**
     * Adds the item, in its sorted place when the model is sorted; the selection stays as it is,
     * so a caller's later selection of the first item is a change its listeners hear.
     */
    @Override
    public void addElement(E item) {
        int i = _sorted ? sortedIndex(item) : _items.size();
        _items.add(i, item);
        fireIntervalAdded(this, i, i);
    }

    /** Adds the items, each in its sorted place when the model is sorted. */
    public void addAll(Collection<? extends E> items) {
        if (items != null) {
            for (E item : items) {
                addElement(item);
            }
        }
    }

    public void addAll(E[] items) {
        if (items != null) {
            addAll(Arrays.asList(items));
        }
    }

    public int getIndexOf(Object item) {
        return _items.indexOf(item);
    }

    public void add(int index, E item) {
        insertElementAt(item, index);
    }

    @Override
    public void insertElementAt(E item, int index) {
        _items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElement(Object item) {
        int i = _items.indexOf(item);
        if (i >= 0) {
            removeElementAt(i);
        }
    }

    @Override
    public void removeElementAt(int index) {
        Object item = _items.remove(index);
        if (item == _selected) {
            _selected = null;
        }
        fireIntervalRemoved(this, index, index);
    }

    public E remove(int index) {
        E item = _items.get(index);
        removeElementAt(index);
        return item;
    }

    public void clear() {
        int n = _items.size();
        _items.clear();
        _selected = null;
        if (n > 0) {
            fireIntervalRemoved(this, 0, n - 1);
        }
    }

    public void removeAllElements() {
        clear();
    }

    @Override
    public void setSelectedItem(Object item) {
        if (item == null ? _selected != null : !item.equals(_selected)) {
            _selected = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return _selected;
    }
}
