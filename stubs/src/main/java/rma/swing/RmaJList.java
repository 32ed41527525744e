// Stand-in for the maker's UI library: list.
package rma.swing;

import javax.swing.JList;
import javax.swing.ListModel;

public class RmaJList<E> extends JList<E> {
    public RmaJList() {
    }

    public RmaJList(ListModel<E> model) {
        super(model);
    }

    public RmaJList(E[] items) {
        super(items);
    }
}
