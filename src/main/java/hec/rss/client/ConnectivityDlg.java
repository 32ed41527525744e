/*
 * Shows the Connectivity Table, a read-only list of network elements with the names of the
 * elements directly upstream and downstream of each. fillForm(RssSystem) sets the title and passes
 * the element list to fillForm(List), which rebuilds every row. For each element, connectedNames
 * walks the element's node vector and direction vector in step. The File menu exports, prints,
 * previews or hides the table.
 */
package hec.rss.client;

import hec.rss.client.reports.PrintableReport;
import hec.rss.model.Element;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;

/**
 * Connectivity Table: one row per network element with the elements directly upstream and
 * downstream of it, read through the element's nodes.
 */
public class ConnectivityDlg extends RmaJFrame implements PrintableReport
{
	private RmaJTable _table;
	/**
	 * Each menu item registers a method name as a string, so renaming exportReport, printReport,
	 * printPreviewReport or closeDialog means updating the strings in buildMenus.
	 */
	private ReflectMultiListener _listener = new ReflectMultiListener();

	public ConnectivityDlg()
	{
		getContentPane().setLayout(new GridBagLayout());
		setSize(640, 450);
		buildMenus();

		// The newline in a header splits it over two lines; this relies on the multi-line renderer
		// set on the next line.
		_table = new RmaJTable(this, new String[] {"Element", "Type", "Upstream\nElements", "Downstream\nElements"});
		_table.setMlHeaderRenderer();
		// The table is disabled, so rows are read-only.
		_table.setEnabled(false);
		_table.setAddRemoveEnabled(false);

		GridBagConstraints all = new GridBagConstraints();
		all.gridx = 0;
		all.gridy = 0;
		all.weightx = 1.0;
		all.weighty = 1.0;
		all.fill = GridBagConstraints.BOTH;
		all.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(_table.getScrollPane(), all);
	}

	private void buildMenus()
	{
		JMenuBar jmb = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');
		jmb.add(fileMenu);

		JMenuItem exportMenu = new JMenuItem("Export", KeyEvent.VK_E);
		exportMenu.addActionListener(_listener.add(this, exportMenu, "exportReport"));
		fileMenu.add(exportMenu);
		fileMenu.addSeparator();
		JMenuItem printMenu = new JMenuItem("Print", KeyEvent.VK_P);
		printMenu.addActionListener(_listener.add(this, printMenu, "printReport"));
		fileMenu.add(printMenu);
		JMenuItem printPreviewMenu = new JMenuItem("Print Preview", 'v');
		printPreviewMenu.addActionListener(_listener.add(this, printPreviewMenu, "printPreviewReport"));
		fileMenu.add(printPreviewMenu);
		fileMenu.addSeparator();
		JMenuItem exitMenu = new JMenuItem("Close", KeyEvent.VK_C);
		// Ctrl+W also closes the frame.
		exitMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
		exitMenu.addActionListener(_listener.add(this, exitMenu, "closeDialog"));
		fileMenu.add(exitMenu);
		setJMenuBar(jmb);
	}

	/**
	 * Lists every element of the network.
	 */
	public void fillForm(RssSystem network)
	{
		// A null network leaves both the title and the rows as they were.
		if (network == null)
			return;
		setTitle("PriroVan Connectivity Table - " + network.getName());
		fillForm(network.getElementVector());
	}

	/**
	 * Lists the given elements; entries that are not elements are skipped.
	 */
	public void fillForm(List elements)
	{
		// Old rows are removed first, so a refill replaces the rows rather than adding to them; a
		// null list leaves the table empty.
		_table.deleteCells();
		_table.setNumRows(0);
		if (elements == null)
			return;
		for (Object o : elements)
		{
			if (!(o instanceof Element))
				continue;
			Element elem = (Element) o;
			Vector<Object> row = new Vector<>(4);
			row.add(elem.getDisplayName());
			row.add(elem.getElementType());
			row.add(connectedNames(elem, RssNode.UPSTREAM));
			row.add(connectedNames(elem, RssNode.DOWNSTREAM));
			_table.appendRow(row);
		}
	}

	/**
	 * The names of the elements on the other side of the element's nodes that lie in the given
	 * direction, comma separated.
	 */
	private static String connectedNames(Element elem, int direction)
	{
		StringBuilder names = new StringBuilder();
		// The two vectors run in parallel: entry i of dirs gives the direction of node i, so dirs
		// must hold an Integer at every index of nodes.
		Vector nodes = elem.getNodeVector();
		Vector dirs = elem.getNodeDirVector();
		// A null node vector gives empty text.
		for (int i = 0; nodes != null && i < nodes.size(); i++)
		{
			if (((Integer) dirs.get(i)).intValue() != direction)
				continue;
			RssNode node = (RssNode) nodes.get(i);
			// Upstream nodes give their upstream element and downstream nodes their downstream
			// one; for example, a reservoir with one upstream node whose upstream element is a
			// junction lists that junction.
			Element other = direction == RssNode.UPSTREAM ? node.getUpstreamElement() : node.getDownstreamElement();
			// A missing element, or the element itself, is skipped.
			if (other == null || other == elem)
				continue;
			// Names are joined as "A, B", with no separator before the first.
			if (names.length() > 0)
				names.append(", ");
			names.append(other.getDisplayName());
		}
		return names.toString();
	}

	public void exportReport()
	{
		_table.exportData();
	}

	public void printReport()
	{
		_table.printData();
	}

	public void printPreviewReport()
	{
		_table.printPreview();
	}

	void closeDialog()
	{
		// Hides the frame without disposing of it, so it can be refilled and shown again.
		setVisible(false);
	}
}
