/*
 * Shows one kind of element from an RSS system (reservoirs, reaches, junctions or diversions) as a
 * sortable, read-only table in its own window. fillForm must run first: it stores the system and
 * element type, fills the rows and sets up the table, and the edit, delete and map actions all
 * depend on that state. Each row keeps the Element object itself in a hidden column 0, which later
 * actions read back to find the element. Selecting rows highlights the elements on the map. Delete
 * removes the chosen elements from the system and then calls fillForm again to rebuild the table.
 * A double-click or the Edit menu passes the selected element's text to the registered listeners.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.StreamAlignment;
import hec.map.MapGlyph;
import hec.rss.client.reports.PrintableReport;
import hec.rss.model.Controller;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.JunctionElement;
import hec.rss.model.OpSet;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Routing;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.model.Rule;
import hec.rss.model.TimeStepRoutingElement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.RmaJTableSorter;
import rma.swing.event.ReflectMultiListener;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAConst;
import rma.util.RMASort;

/**
 * This class displays a list of elements (reservoirs, reaches, junctions or diversions)
 * of an RSS system.
 *
 */
public class ElementListReport extends RmaJFrame implements PrintableReport
{
	/** reservoir list report type */
	public static final int RESERVOIR_LIST=0;
	/** reach   list report type */
	public static final int REACH_LIST=1;
	/** junction list report type */
	public static final int JUNCTION_LIST=2;
	/** diversion list report type */
	public static final int DIVERSION_LIST=3;
	/** highest report type */
	public static final int MAX_ELEMENT_TYPE=DIVERSION_LIST;

	/**
	 * Indexed by the list type constants, so the order must match RESERVOIR_LIST through
	 * DIVERSION_LIST; fillForm uses it to choose which class of elements to request from the
	 * system.
	 */
	private static final String[] elementClassNames =
		{ReservoirElement.class.getName(), ReachElement.class.getName(), JunctionElement.class.getName(),
	   DiversionElement.class.getName()};

	/**
	 * Also indexed by list type; used for the window title and the count label, so it must stay
	 * the same length and order as elementClassNames.
	 */
	private static final String[] elementTypeLabels =
		{"Reservoir", "Reach", "Junction", "Diversion"};


	RmaJTable cpTable;

	JMenuItem _deleteMenuItem;
	JMenuItem _editMenuItem;

	/**
	 * Filled only by setAlignment; nothing else in this class reads it.
	 */
	private Vector _streamList =new Vector();
	private StreamAlignment _alignment;
	/**
	 * Set by fillForm and then used by the delete methods and buildRow, so deleting before the
	 * first fillForm would have no system to act on.
	 */
	private RssSystem _system;
	private List<RssReportsTableListener>_listenerList = new ArrayList<>();

	/**
	 * Stays -1 until fillForm accepts a type; with -1, deleteElement does nothing and the
	 * selection listener never enables Delete.
	 */
	int _type = -1;

	/**
	 * Routes each menu item's action to a method of this object chosen by name, so renaming
	 * exportReport, printReport, printPreviewReport, closeDialog, editElement or deleteElement
	 * breaks the menus without a compile error.
	 */
	private ReflectMultiListener _listener = new ReflectMultiListener();


	private JLabel _elementCntLbl;

	/**
	 * Guards the Routing and Losses columns so that refilling a reach list does not add them
	 * again.
	 */
	private boolean _columnsAdded;

	/**
	 * Guards the Operations column for reservoir lists in the same way.
	 */
	private boolean _opsColumnAdded;

	/**
	 * constructor
	 */
	public ElementListReport()
	{
		super();
		buildControls();
		pack();
		// Runs after pack, so this fixed size replaces the packed size.
		setSize(350, 150);
		setLocation();
	}

	private void buildControls()
	{
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = null;

		buildMenus();
		setTitle("Reservoir List");

		// Starts with three columns; column 0 will hold the Element object, and configureTable
		// later hides it.
		cpTable = new RmaJTable(this,new String[]{" \nID"," \nName"," \nDescription"});


		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 2.0;
		getContentPane().add(cpTable.getScrollPane(),gbc);


		JPanel mainPnl = new JPanel(new GridBagLayout());

		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(mainPnl,gbc);


		_elementCntLbl = new JLabel("");


		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		mainPnl.add(_elementCntLbl,gbc);


		cpTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{

				// Only a double-click on a selected row opens the editor; single clicks only
				// change the selection.
				int row = cpTable.getSelectedRow();
				if( evt.getClickCount()==2 && row >=0)
				{
					editElement();
				}
			}
		});

		cpTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips the events fired while a drag selection is still in progress, so the map
				// updates only once per finished selection.
				if (e.getValueIsAdjusting())
				{
					return;
				}

				// Clear if the map is on.
				MapGlyph mapGlyph = ClientApp.frame().getMapPanel().findGlyphOfClass(RssSystemGlyph.class.getName());

				// Edit is enabled first and then turned off below if no row is selected; this
				// ordering lets one check cover both menu items.
				_editMenuItem.setEnabled(true);

				// Diversions can never be deleted from here, and the other types only while the
				// network module is the current module.
				if ((_type == JUNCTION_LIST || _type == REACH_LIST || _type == RESERVOIR_LIST) &&
				    ClientApp.frame().getCurrentModule() instanceof RSimNetworkMode)
				{
					_deleteMenuItem.setEnabled(true);
				}

				if (cpTable.getSelectedRow() == -1)
				{
					_deleteMenuItem.setEnabled(false);
					_editMenuItem.setEnabled(false);
				}

				if (mapGlyph == null)
				{
					// Falls back to the simulation-run glyph when there is no system glyph, so map
					// selection works in either mode.
					mapGlyph = ClientApp.frame().getMapPanel().
					    findGlyphOfClass(SimulationRunGlyph.class.getName());
				}

				if (mapGlyph != null)
				{
					// Clears the old map selection before updateMap zooms to each selected row, so
					// the map shows only the current selection.
					mapGlyph.clearSelection();
					updateMap(mapGlyph);
				}
			}
		});

		pack();
	}


	private void buildMenus()
	{
		JMenuBar bar = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		bar.add(fileMenu);

		JMenuItem item;

		item = new JMenuItem("Export",KeyEvent.VK_E);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
		    InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(_listener.add(this, item, "exportReport"));
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem("Print", KeyEvent.VK_P);
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(_listener.add(this, item, "printReport"));
		fileMenu.add(item);

		item = new JMenuItem("Print Preview", 'v');
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.SHIFT_DOWN_MASK |
		    InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(_listener.add(this, item, "printPreviewReport"));
		fileMenu.add(item);

		fileMenu.addSeparator();

		item = new JMenuItem("Close", KeyEvent.VK_C);

		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		item.addActionListener(_listener.add(this, item, "closeDialog"));
		fileMenu.add(item);

		JMenu editMenu = new JMenu("Edit");
		editMenu.setMnemonic('E');

		_editMenuItem = new JMenuItem("Edit", 'i');
		_editMenuItem.addActionListener(_listener.add(this, _editMenuItem, "editElement"));
		_editMenuItem.setEnabled(false);
		editMenu.add(_editMenuItem);

		_deleteMenuItem = new JMenuItem("Delete", 'd');
		_deleteMenuItem.addActionListener(_listener.add(this, _deleteMenuItem, "deleteElement"));
		_deleteMenuItem.setEnabled(false);
		editMenu.add(_deleteMenuItem);

		bar.add(editMenu);

		setJMenuBar(bar);
	}

	/**
	 * set the StreamAlignment
	 */
	public void setAlignment(StreamAlignment sa)
	{
		_alignment = sa;
		_streamList.removeAllElements();
		//fill with the elementVector into streamList
		if (_alignment != null)
		{
			// Replaces the old contents; a null alignment leaves the list empty.
			_streamList.addAll(_alignment.getElementVector());
		}

	}

	/**
	 * edit the element selected in the table.
	 */
	protected void editElement()
	{
		int row = cpTable.getSelectedRow();
		// Takes the Element from hidden column 0 of the selected row and passes its string form as
		// the id. Nothing here checks that a row is selected; the mouse handler and the Edit
		// menu's enabled state enforce that.
		fireTableDoubleClicked(((Element)cpTable.getCell(row, 0)).toString());
	}

	protected void deleteElement()
	{
		switch (_type)
		{
		case REACH_LIST:
			// Edit is turned off because the selection is about to be rebuilt; each delete method
			// refills the table through fillForm.
			_editMenuItem.setEnabled(false);
			deleteReaches();
			break;
		case JUNCTION_LIST:
			_editMenuItem.setEnabled(false);
			deleteJunctions();
			break;
		case RESERVOIR_LIST:
			_editMenuItem.setEnabled(false);
			deleteReservoirs();
			break;
		default:
		}
	}

	private void deleteReservoirs()
	{
		// Each entry is one selected row as a list of cells; only column 0, the Element, is used.
		Vector v = cpTable.getSelectedRowsVector();

		List<Element> eList = new ArrayList<Element>();
		for (int i = 0; i < v.size(); i++)
		{
			List rowVector = (List)v.get(i);
			Object obj = rowVector.get(0);
			if (obj instanceof ReservoirElement)
			{
				eList.add((ReservoirElement)obj);
			}
		}

		// The dialog lists the filtered reservoir names; if the user answers anything other than
		// Yes, nothing is deleted.
		if (!confirmDelete(eList, "Reservoirs"))
		{
			return;
		}

		for (int i = 0; i < eList.size(); i++)
		{
			// Deletes by name, so the system looks up each reservoir again rather than using the
			// row object.
			_system.deleteReservoir(eList.get(i).getName());
		}

		// Repaints the map before refilling the table so the map no longer shows the deleted
		// elements.
		ClientApp.frame().getMapPanel().paintMap();
		fillForm(_system, RESERVOIR_LIST);

	}

	protected void deleteReaches()
	{
		Vector v = cpTable.getSelectedRowsVector(); // get the rows selected..
		List<Element> eList = new ArrayList<>();
		for (int i = 0; i < v.size(); i++)
		{
			List rowVector = (List)v.get(i);
			Object obj = rowVector.get(0);
			if (obj instanceof ReachElement)
			{
				eList.add((ReachElement) obj);
			}
		}
		if (!confirmDelete(eList, "Reaches"))
		{
			return;
		}

		for (int i=0; i<eList.size(); i++)
		{
			_system.deleteReach(eList.get(i).getName());
		}

		ClientApp.frame().getMapPanel().paintMap();

		fillForm(_system, REACH_LIST);

	}

	private boolean confirmDelete(List<Element> list, String name)
	{
		StringBuilder msg = new StringBuilder();
		for (int i=0; i<list.size(); i++)
		{
			// Builds one name per line; for reaches R1 and R2 the dialog reads "The following
			// Reaches will be deleted:" followed by R1 and R2 on separate lines.
			msg.append(list.get(i).getName()+"\n");
		}

		int rvalue = JOptionPane.showConfirmDialog(this,
		    "The following " + name + " will be deleted: \n\n" + msg.toString()+ "\n"
		   	+ "Would you like to delete the selected " + name + "?",
		   "Confirm Delete", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Closing the dialog counts as No.
		if (rvalue != JOptionPane.YES_OPTION)
		{
			return false;
		}
		return true;
	}

	protected void deleteJunctions()
	{
		Vector v = cpTable.getSelectedRowsVector();

		Vector elementsToDelete = new Vector(); // Elements that are selected for deletion
		Vector connectedElements = new Vector(); // Elements that are connect and can no be deleted
		Vector unconnectedElements = new Vector(); // Elements that are NOT connected and can be deleted.

		// Build-up a list of elements to delete.
		for (int i=0; i<v.size(); i++)
		{
			// Unlike the reservoir and reach methods, this casts each row to Vector.
			Vector rowVector = (Vector)v.get(i);
			Object obj = rowVector.get(0);
			if (obj instanceof JunctionElement)
			{
				JunctionElement junction = (JunctionElement)obj;

				// Junctions that still connect to other elements are kept out of the deletion and
				// only listed as not deleted.
				if (junction.hasConnectedElements())
				{
					connectedElements.add(junction);
				}
				else
				{
					unconnectedElements.add(junction);
				}
			}
		}

		// List of elements that can be deleted.
		StringBuilder elementsNotToDelete = new StringBuilder();
		for (int i=0; i<unconnectedElements.size(); i++)
		{
			// Despite its name, this builder collects the unconnected junctions, which are the
			// ones that will be deleted.
			elementsNotToDelete.append(((JunctionElement)unconnectedElements.get(i)).getName()+"\n");
		}

		// List of elements that can NOT be deleted.
		StringBuilder elementsToNotDelete = new StringBuilder();
		for (int i=0; i<connectedElements.size(); i++)
		{
			// Despite its name, this builder collects the connected junctions, which are the ones
			// that will be kept.
			elementsToNotDelete.append(((JunctionElement)connectedElements.get(i)).getName()+"\n");
		}

		int rvalue; // User selection
		String msg; // Message to be displayed

		// Show the list of elements that are connected and WILL NOT be deleted and ask for confirmation.
		if(connectedElements.isEmpty())
		{
			msg = "The Following Junctions will be deleted: \n" + elementsNotToDelete.toString() + "\n" +
			      			"Would you still like to delete the selected junctions?";
		}
		else if(unconnectedElements.isEmpty()) // It means that all elements selected according to class are connected to other classes
		{
			// Every selected junction is connected, so the method ends with a notice and does not
			// ask for confirmation.
			JOptionPane.showMessageDialog(this, "There are no eligible junctions selected that may be deleted.");
			return;
		}
		else // Some of the selected elements have connected elements and will not be deleted,
		     //     ask for confirmation.
		{
			msg = "The Following junctions will NOT be deleted\nbecause of connectivity with other elements:\n"+
			      		elementsToNotDelete.toString() + "\n"+
			      		"The Following junctions will be deleted:\n" +
			      		elementsNotToDelete.toString() + "\n" +
			      		"Would you still like to delete the selected junctions?";
		}


		rvalue = JOptionPane.showConfirmDialog(this, msg, "Confirm Delete",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (rvalue != JOptionPane.YES_OPTION)
		{
			return;
		}

		// Only unconnected junctions are deleted, even if the user selected connected ones too.
		for (int i = 0; i < unconnectedElements.size(); i++)
		{
			_system.deleteJunction(((JunctionElement) unconnectedElements.get(i)).getName());
		}

		ClientApp.frame().getMapPanel().paintMap();
		fillForm(_system, JUNCTION_LIST);

	}

	/**
	 * add the given ReportsTableListener to the listener list.
	 * @param crSet ReportsTableListener to add
	 * @see #removeReportsTableListener
	 */
	public void addReportsTableListener(RssReportsTableListener crSet)
	{
		if (crSet == null)
		{
			return;
		}
		// The same listener can be added twice; it would then be notified twice per double-click.
		_listenerList.add(crSet);
	}

	/**
	 * Remove the given ReportsTableListener from the listener list.
	 * @param crSet ReportsTableListener set to be removed
	 * @see #addReportsTableListener
	 */
	public void removeReportsTableListener(RssReportsTableListener crSet)
	{
		if (crSet == null)
		{
			return;
		}
		_listenerList.remove(crSet);
	}

	/**
	 * fill the table with the elements of the given type from the system
	 */
	public void fillForm(RssSystem rssSys, int type)
	{
		// A null system leaves the current table and state unchanged.
		if(rssSys == null)
		{
			return;
		}
		_system = rssSys;

		// An out-of-range type returns after _system has already been replaced, so the old rows
		// stay on screen but refer to the new system.
		if (type < RESERVOIR_LIST || type > MAX_ELEMENT_TYPE)
		{
			return;
		}
		_type = type;

		// Delete stays off until the selection listener turns it on for a new selection.
		_deleteMenuItem.setEnabled(false);
		setTitle(elementTypeLabels[type] + " List");

		//clear the table
		cpTable.deleteCells();
		Vector elementVector = rssSys.getElementVectorByClass(elementClassNames[type]);

		if(elementVector == null)
		{
			return;
		}

		int size = elementVector.size();

		// The Operations column is added only when the system has an alternative, because buildRow
		// reads each reservoir's operation-set choice from that alternative.
		if (type == RESERVOIR_LIST && _system.getAlternative() != null)
		{
			TableModel tableModel = cpTable.getModel();
			RmaTableModel model;
			// After the first configureTable the table model is a sorter, so the underlying model
			// must be unwrapped before columns can be added.
			if (tableModel instanceof RmaJTableSorter)
			{
				model = (RmaTableModel) ((RmaJTableSorter) tableModel).getModel();
			}
			else
			{
				model = (RmaTableModel) tableModel;
			}
			if (!_opsColumnAdded)
			{
				model.addColumn(" \nOperations");
				_opsColumnAdded = true;
			}

			// Rebuilds the sorter's row index after the change to the model.
			if (tableModel instanceof RmaJTableSorter)
			{
				((RmaJTableSorter)tableModel).reallocateIndexes();

			}

		}
		else if (type == REACH_LIST )
		{
			TableModel tableModel = cpTable.getModel();
			RmaTableModel model;
			if (tableModel instanceof RmaJTableSorter)
			{
				model = (RmaTableModel) ((RmaJTableSorter) tableModel).getModel();
			}
			else
			{
				model = (RmaTableModel) tableModel;
			}

			if(!_columnsAdded)
			{
				model.addColumn(" \nRouting");
				model.addColumn(" \nLosses");
				_columnsAdded = true;
			}

			if (tableModel instanceof RmaJTableSorter)
			{
				((RmaJTableSorter)tableModel).reallocateIndexes();
			}
		}
		else if (type == DIVERSION_LIST)
		{
			TableModel tableModel = cpTable.getModel();
			RmaTableModel model;
			if(tableModel instanceof RmaJTableSorter)
			{
				model = (RmaTableModel)((RmaJTableSorter)tableModel).getModel();
			}
			else
			{
				model = (RmaTableModel)tableModel;
			}
			// No flag guards this column, unlike the reservoir and reach columns.
			model.addColumn(" \nMethod");

			if (tableModel instanceof RmaJTableSorter)
			{
				((RmaJTableSorter)tableModel).reallocateIndexes();
			}
		}

		for (int i =0; i<size;i++)
		{
			Element element = (Element)elementVector.elementAt(i);
			// Null entries in the system's vector are skipped, so the row count can be lower than
			// size.
			if(element != null)
			{
				Vector row = buildRow(element);
				cpTable.appendRow(row);
			}
		}
		Vector dataVector = ((RmaTableModelInterface)cpTable.getModel()).getDataVector();


		int [] sortCols = new int[1];
		sortCols[0]=0;
		// Sorts the model's data rows on column 0, the Element objects, in ascending order.
		RMASort.multipleColumnSort(sortCols, dataVector, true);

		setSize(400,300);
		int sz = dataVector.size();
		// The count comes from the table data, not from elementVector, so skipped null elements
		// are not counted.
		if(sz==0)
		{
			_elementCntLbl.setText("No "+elementTypeLabels[type]+"s");
		}
		else
		{
			// Reach takes the "es" plural: 3 reaches gives "3 Reaches", and 1 gives "1 Reach"; 2
			// junctions gives "2 Junctions".
			if (elementTypeLabels[type].equals("Reach"))
			{
				_elementCntLbl.setText(String.valueOf(sz)+" "+elementTypeLabels[type]+(sz>1?"es":""));
			}
			else
			{
				_elementCntLbl.setText(String.valueOf(sz)+" "+elementTypeLabels[type]+(sz>1?"s":""));
			}
		}

		// Runs on every fill; on the first call it wraps the model in a sorter, and later calls
		// reuse that sorter.
		configureTable();
    }

	/**
	 * Wraps the model in a sorter on the first fill and reuses it afterwards. The table is
	 * read-only, column 0 is hidden, and multiple row intervals may be selected.
	 */
	protected void configureTable()
	{
		TableModel tableModel = cpTable.getModel();
		if (tableModel instanceof RmaJTableSorter)
		{
			((RmaJTableSorter)tableModel).reallocateIndexes();
		}
		else
		{
			RmaJTableSorter sorter = new RmaJTableSorter((RmaTableModelInterface)tableModel);
			cpTable.setModel(sorter);
			sorter.addMouseListenerToHeaderInTable(cpTable);
		}
		cpTable.setMlHeaderRenderer();

		// Disabling the table makes cells non-editable, but row selection still works through the
		// selection model.
		cpTable.setEnabled(false);
		cpTable.setColumnEnabled(false, 0);
		cpTable.setColumnVisible(0, false,0);
		cpTable.setCellSelectionEnabled(false);
		cpTable.setColumnSelectionAllowed(false);
		cpTable.setRowSelectionAllowed(true);
		cpTable.setAddRemoveEnabled(false);
		cpTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	}

	private Vector<Object> buildRow(Element element)
	{
		Vector<Object> row = new Vector<Object>();
		// Column 0 holds the element itself; the edit, delete and map code cast it back from this
		// column.
		row.addElement(element);
		row.addElement(element.getName());
		row.addElement(element.getDescription());

		if (element instanceof ReservoirElement)
		{
			ReservoirElement re = (ReservoirElement)element;
			RssAlt alt = _system.getAlternative();
			if(alt == null)
			{
				// Without an alternative the row has only three cells, which matches fillForm not
				// adding the Operations column.
				return row;
			}

			// The alternative stores the chosen operation set for each reservoir index; a null set
			// leaves the Operations cell empty.
			int opIdx = alt.getResOpSetSelection(re.getIndex());
			OpSet os = re.getReservoirOp().getOperationSet(opIdx);
			if(os != null)
			{
				row.add(os.getName());
			}

			return row;
		}
		else if (element instanceof ReachElement)
		{
 			// First, check the time steps for a RoutingFunction
			ReachElement reach = (ReachElement)element;
			// Assumes every reach is also a TimeStepRoutingElement; any other reach class would
			// throw ClassCastException here.
			TimeStepRoutingElement tsElement = (TimeStepRoutingElement) reach;
			Duration[] timeSteps = tsElement.getDefinedTimeStepDurations();

			Routing routingFunction = null;
			boolean foundTimeStepRouting = false;
			// Uses the first defined time step whose function is a Routing; the loop stops there.
			for(Duration timeStep: timeSteps)
			{
				Function f = tsElement.getFunction(timeStep, null);
				if (f instanceof Routing)
				{
					routingFunction = (Routing) f;
					foundTimeStepRouting = true;
					break;
				}
			}

			if (!foundTimeStepRouting)
			{
				// With no time-step routing, the reach's single function is used, and it must be a
				// Routing for this cast to work.
				routingFunction = (Routing) ((Element) reach).getFunction();
			}
			int seepageTypeSelection = reach.getSeepageType();
			String seepage = "None";
			// Type 0 is a constant seepage, shown only when its value is valid; for example, 2.5
			// becomes "Constant-2.5". Any type other than 0 or 1 is shown as "None".
			if (seepageTypeSelection == 0) //constant
			{
				double constSeep = reach.getConstSeepage();
				if(RMAConst.isValidValue(constSeep))
				{
					seepage = "Constant-" + constSeep;
				}
			}
			else if (seepageTypeSelection == 1) //function of flow
			{
				seepage = "Function of Flow";
			}

			// If the reach has no routing function at all, this call throws NullPointerException.
			row.add(routingFunction.toString());
			row.add(seepage);
			return row;
		}
		else if (element instanceof DiversionElement)
		{
			DiversionElement de = (DiversionElement)element;
			Controller ctrl = de.getController();
			String methodName = "";

			// use the name of the first rule as the diversion method
			if(ctrl != null)
			{
				// Only the first rule's name is shown; a controller with no rules, or a null first
				// rule, leaves the Method cell empty.
				Vector rules = ctrl.getRuleVector();
				if( rules.size() >0)
				{
					Rule rule = (Rule)rules.get(0);
					if(rule!=null)
					{
						methodName = methodName+ rule.getName();
					}
				}
			}

			row.add(methodName);
			return row;
		}
		return row;
	}

	/**
	 * update the map by selecting the elements that are selected from the list.
	 * @param elementGlyph MapGlyph to show elements in
	 */
	final void updateMap(MapGlyph elementGlyph)
	{
		// Reads each Element from column 0 of the selected rows and zooms the glyph to it; an
		// empty selection does nothing.
		int[] rows = cpTable.getSelectedRows();
		if (rows.length == 0)
		{
			return;
		}

		int row;

		for (int i=0; i<rows.length; i++)
		{
			row = rows[i];
			if (row >= 0)
			{
				Element element = (Element)cpTable.getCell(row,0);

				PriroVanElementMapSelector.zoomToElement(element,elementGlyph);
			}
		}
	}

	private void fireTableDoubleClicked(String id)
	{
		int size = _listenerList.size();

		// Notifies listeners from newest to oldest and passes the current list type so each
		// listener knows which editor to open.
		for(int i=size-1;i>=0;i--)
		{
			RssReportsTableListener listener = _listenerList.get(i);
			listener.reportDoubleClicked(_type, id);
		}
	}

	@Override
	public void exportReport()
	{
		cpTable.exportData();
	}

	public void printReport()
	{
		cpTable.printData();
	}

	@Override
	public void printPreviewReport()
	{
		cpTable.printPreview();
	}

	/**
	 * Called only through the Close menu item's reflective listener, which the compiler cannot
	 * see.
	 */
	@SuppressWarnings("unused") //called via reflection
	protected void closeDialog()
	{
		setVisible(false);
	}
	
}
