package hec.rss.wq.ui;

import java.util.EventObject;

/**
 * Tells a View.SelectionListener which data source was selected.
 */
public class SelectionEvent<T extends DataSource> extends EventObject {

    public SelectionEvent(T selection) {
        super(selection);
    }

    public T getSelectionSource() {
        return (T) getSource();
    }
}
