/*
 * Runnable that, when run, selects only the last row of the owning panel's _controlFileTable, so a
 * table with 4 rows selects index 3.
 */
package hec.rss.plugins.w2.client;

class AltW2Panel$40 implements Runnable {
    private AltW2Panel this$0;

    AltW2Panel$40(AltW2Panel panel) {
        this.this$0 = panel;
    }

    @Override
    public void run() {
        int row = this.this$0._controlFileTable.getRowCount();
        this.this$0._controlFileTable.setRowSelectionInterval(row - 1, row - 1);
    }
}
