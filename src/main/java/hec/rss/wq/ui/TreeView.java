/*
 * Wraps a ToolTipTree over a given TreeModel and exposes it as a View. Selection changes flow
 * through TreeSelectionHandler, which writes selectedObject and calls every entry in
 * selectionListeners; both are package fields shared with that handler. Cells show DataSource
 * names, and getComponent returns the tree itself.
 */
package hec.rss.wq.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeView implements View {
	private ToolTipTree tree;
	private final TreeModel model;

	DataSource selectedObject = null;
	List<View.SelectionListener> selectionListeners = new ArrayList<View.SelectionListener>();

	public TreeView(TreeModel model) {
		this.model = model;
		this.tree = new ToolTipTree(this);
		this.tree.setModel(this.model);
		// A non-null tooltip text registers the tree with Swing's tooltip manager; without it,
		// getToolTipText(MouseEvent) and so describeNodeAt would never be called.
		this.tree.setToolTipText("");
		this.tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionHandler(this));
		this.tree.setCellRenderer(new DataSourceTreeCellRenderer());

		if (model.getRoot() != null) {
			// Selecting the root runs through the handler attached above, so a DataSource root is
			// already selectedObject before any caller asks for it.
			this.tree.setSelectionPath(new TreePath(model.getRoot()));
		}

		this.tree.setSize(tree.getPreferredSize());
	}

	// Shows the node's class as tooltip only while Ctrl, Alt and Shift are held
	protected String describeNodeAt(MouseEvent e) {
		TreePath path;
		// Returns null, meaning no tooltip, when the mouse is not over a row.
		if ((path = this.tree.getPathForLocation(e.getX(), e.getY())) == null)
			return null;

		if (e.isControlDown() && e.isAltDown() && e.isShiftDown())
			return "TreeNode " + path.getLastPathComponent().getClass();

		return null;
	}

	public void addMouseListener(MouseListener listener) {
		tree.addMouseListener(listener);
	}

	public void removeMouseListener(MouseListener listener){
		tree.removeMouseListener(listener);
	}

	public void setCellRenderer(TreeCellRenderer renderer) {
		tree.setCellRenderer(renderer);
	}

	public JTree getTree() {
		return tree;
	}

	@Override
	public void addSelectionListener(View.SelectionListener listener) {
		// Null listeners are dropped; duplicates are kept and each copy is called.
		if (listener != null)
			selectionListeners.add(listener);
	}

	@Override
	public DataSource getSelectedObject() {
		return this.selectedObject;
	}

	@Override
	public void addExpansionListener(TreeExpansionListener listener) {
		this.tree.addTreeExpansionListener(listener);
	}

	public TreeModel getModel() {
		return model;
	}

	@Override
	public JComponent getComponent() {
		return getTree();
	}

	/**
	 * Shows DataSource nodes by getName() and any other node by toString(), with a null node shown
	 * as empty text. One DefaultTreeCellRenderer is reused for every cell.
	 */
	static class DataSourceTreeCellRenderer implements TreeCellRenderer {
		private DefaultTreeCellRenderer delegate;

		DataSourceTreeCellRenderer() {
			delegate = new DefaultTreeCellRenderer();
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			if (value instanceof DataSource)
				return delegate.getTreeCellRendererComponent(tree, ((DataSource) value).getName(), selected, expanded, leaf, row, hasFocus);
			else
				return delegate.getTreeCellRendererComponent(tree, value != null ? value.toString() : "", selected, expanded, leaf, row, hasFocus);
		}
	}
}
