/*
 * Table model listener that passes the first changed row to saveModelCheckState when an update
 * event names column 1.
 */
package hec.rss.plugins.w2.client;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class AltW2Panel$23 implements TableModelListener {
    private AltW2Panel this$0;

    AltW2Panel$23(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        // Type 0 is TableModelEvent.UPDATE, so inserts and deletes are ignored. An update covering
        // all columns reports column -1 and is skipped too, and a multi-row update saves only its
        // first row.
        if(event.getType() == 0) {
            int col = event.getColumn();
            int row = event.getFirstRow();
            if(col == 1) {
                this.this$0.saveModelCheckState(row);
            }
        }
    }
}
