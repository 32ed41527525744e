/*
 * A JTree whose expandAllTreeNodes opens nodes at every depth.
 */
package hec.rss.client.releaseAllocation;

import javax.swing.JTree;

public class ReleaseAllocationJTree extends JTree {

	public ReleaseAllocationJTree() {
		super();
	}

	public void expandAllTreeNodes() {
		// The row count is re-read on each pass, so child rows revealed by expanding a row are
		// expanded too.
		for (int i = 0; i < this.getRowCount(); i++) {
			this.expandRow(i);
		}
	}
}
