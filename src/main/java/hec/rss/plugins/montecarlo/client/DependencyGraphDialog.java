/*
 * Shows a DependencyMatrix taken from an MCInputPanel as a graph of vertices and edges, and can
 * save the view as a PNG. The constructor stores the input panel, builds the graph component and
 * model, and adds a File menu with a Save item. Only after that does it wire the Save listener,
 * which needs that menu item. Vertices are laid out in columns by each entry's order and in rows
 * by their arrival within that order. Edges follow each entry's dependencies, and those inside the
 * circular group are drawn in red.
 */
package hec.rss.plugins.montecarlo.client;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.view.mxGraph;

import hec.rss.plugins.montecarlo.model.DependencyMatrix;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import rma.swing.RmaJDialog;

/**
 * The Dependency Diagram dialog implementation.
 *
 */
public class DependencyGraphDialog extends RmaJDialog {
	
	private MCInputPanel _inputPanel;
	private DependencyMatrix _dependMatrix;

	/**
	 * Edges cannot be selected or dragged; vertices can be both.
	 */
	private mxGraph _graph = new mxGraph() {
		public boolean isCellSelectable(Object cell) {
		    if (getModel().isEdge(cell)) {
		        return false;
		    }
		    return true;
		}
		public boolean isCellMovable(Object cell) {
		    if (getModel().isEdge(cell)) {
		        return false;
		    }
		    return true;
		}
	};
	
	mxGraphComponent _graphComp;
	private JMenuBar _menuBar;
	private JMenu _menuFile;
	private JMenuItem _saveItem;

	public DependencyGraphDialog( Dialog dlg, MCInputPanel inputPanel) {
		super(dlg, "Dependency Diagram");
		// Must be set before buildPanel, which reads the dependency matrix from it.
		_inputPanel = inputPanel;
		buildPanel();
		addListeners();
	}
	
	private void addListeners()
	{
		_saveItem.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					FileDialog fd = new FileDialog( getActiveDialog(), "Save", FileDialog.SAVE );
					fd.setVisible( true);
					// FileDialog returns a null directory or file when the user cancels, and in
					// that case nothing is saved.
					if ( fd.getDirectory() == null || fd.getFile() == null )
					{
						return;
					}
					String fullName = fd.getDirectory()	+ fd.getFile();
					saveFile(fullName);
				}
			}
		);
	}

	/**
	 * Builds the dialog panel
	 */
	private void buildPanel()
	{
		_graphComp = new mxGraphComponent(_graph);
		
		add(_graphComp);
		buildGraphModel();

		createFileMenu();
	}

	/**
	 * Sets up the File menu and its Save item.
	 */
	private void createFileMenu()
	{
		_menuBar = new JMenuBar();
		_menuFile = new JMenu("File");
		_saveItem = new JMenuItem("Save", KeyEvent.VK_S);
		_menuFile.add(_saveItem);
		_menuBar.add(_menuFile);
		setJMenuBar(_menuBar);
	}
	
	/**
	 * Sets up graph model and draws the graph components 
	 */
	private void buildGraphModel() {

		_dependMatrix = _inputPanel.getDepencyMatrix();
		List variables = _dependMatrix.getAllEntries();
		Map nodesMap = new HashMap();
		// Counts the vertices already placed for each order, which gives each new vertex its row;
		// an order must stay below 100 to index this array.
		int[] orderCount = new int[100];

		Map orderMap = _dependMatrix.getOrders();
		// Collections.max and min throw on an empty collection, so the matrix must report at least
		// one order.
		int maxOrder = (Integer) Collections.max(orderMap.values());
		int minOrder = (Integer) Collections.min(orderMap.values());
        // get next order up from max, if it exists
		if (orderMap.values().size() > 1)
		{
			for (int i = orderMap.values().size() - 1; i > maxOrder; i--)
			{
				if (orderMap.values().contains(i))
				{
					maxOrder = i + 1;
					break;
				}
		    }
	    }

		double yWidth = 1000.0;
		double xWidth = 2500.0;
		// Spacing divides fixed widths by the entry count plus one; with 4 entries, rows are 200
		// apart and columns 500 apart.
		double yTest = yWidth / ((double) variables.size() + 1);
		double xTest = xWidth / ((double) variables.size() + 1);

		for (Object var : _dependMatrix.getAllEntries())
		{
			Integer order = _dependMatrix.getOrder(var, 0);
			if (order > maxOrder)
			{
				order = maxOrder;
			}

			// Entries in a circular group go into an extra column right after maxOrder, overriding
			// their own order.
			if (_dependMatrix.isInCircularGroup(var))
			{
				order = maxOrder + 1;
			}
			
			double yTest1 = 10.0 + yTest * orderCount[order];
			// Columns are counted from minOrder, so entries of the lowest order sit at x = 10.
			double xTest1 = 10.0 + xTest * (order - minOrder);
			orderCount[order]++;
			// Vertex width is 5 per character of the entry's text plus 20, so a four-character
			// name gives 40; nodesMap keeps each cell for the edge pass below.
			Object graph = _graph.insertVertex(_graph.getDefaultParent(), null, var, xTest1, yTest1, var.toString().length() * 5 + 20, 50);
			nodesMap.put(var, graph);
		}

		for (Object vertex : _dependMatrix.getAllEntries())
		{
			for (Object vertex2 : _dependMatrix.getDependencies(vertex))
			{
				// Only edges with both ends in the circular group are drawn red and thicker.
				if (_dependMatrix.getCircularGroup().contains(vertex) && _dependMatrix.getCircularGroup().contains(vertex2))
				{
					_graph.insertEdge(_graph.getDefaultParent(), null, "", nodesMap.get(vertex), nodesMap.get(vertex2), "strokeWidth=3;strokeColor=red");
				}
				else
				{
					_graph.insertEdge(_graph.getDefaultParent(), null, "", nodesMap.get(vertex), nodesMap.get(vertex2), "strokeWidth=2");
				}
			}
		}

		// Users cannot draw new edges in the component.
		_graphComp.setConnectable(false);
	}

	/**
	 * Takes a full file name, including the file path, adds the ".png" extension if missing and saves the image.
	 * @param fullName the file name and path
	 */
	public void saveFile(String fullName)
	{
		// The image takes the component's current size, so it captures what the dialog shows at
		// the moment of saving.
		BufferedImage image = new BufferedImage(_graphComp.getWidth(), _graphComp.getHeight(), BufferedImage.TYPE_INT_RGB);
		_graphComp.paintComponents(image.createGraphics());
		try
		{
			String ext = "";
			if (fullName.length() >= 4)
			{
				ext = fullName.substring(fullName.length() - 4, fullName.length());
			}
			// The check is case-sensitive, so a name ending in .PNG also gets .png appended.
			if (ext.equals(".png") == false)		//if the extension isn't typed, add it
			{
				fullName += ".png";
			}
			ImageIO.write(image, "png", new File(fullName));
		}
		catch (IOException io)
		{
			// Write failures are only printed, and the caller receives no exception.
			io.printStackTrace();
		}
	}
	

}
