/*
 * Shows a reservoir's physical components as a tree and gives each kind of node its own
 * right-click menu of editing actions. Each menu item is bound by name through a shared
 * ReflectMultiListener to a public no-argument method of this class. Those methods act on the
 * current selection: they ask the ResPhysicalTreeModel to add, rename or remove nodes, and then
 * tell the ReservoirJFrame to apply or save. setResPhysicalModel must be called before any action
 * does something, because every action returns early while the model field is null. Popup menus
 * are built on first use and then kept for later clicks.
 */
package hec.rss.client;

import hec.client.MoverDialog;
import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.lang.NamedType;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.Element;
import hec.rss.model.OpRule;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Spillway;
import hec.rss.server.RssAdvancedOptions;
import hec.server.NameDialog;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import rma.swing.event.ReflectMultiListener;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAUtil;

/**
 * JTree for one reservoir's component hierarchy. Tooltips, popup menus and edit actions all depend
 * on the node classes of the attached model.
 */
public class ResPhysicalJTree extends JTree {

	/**
	 * Owning frame; actions call cmdApply_Action, saveForm, setModified and the pulse-flow
	 * accessors on it, and deletion gets the operations panel from it.
	 */
	ReservoirJFrame _parentFrame;

	/**
	 * Typed reference to the model also passed to JTree.setModel; only setResPhysicalModel assigns
	 * it.
	 */
	ResPhysicalTreeModel _resPhysicalModel;

	/**
	 * This and the popup fields below stay null until getPopupMenu first needs that kind of menu,
	 * and are reused afterwards.
	 */
	JPopupMenu _reservoirDamPopup;

	JPopupMenu _outletPopup;

	JPopupMenu _pumpPopup;

	JPopupMenu _outletGroupPopup;

	JPopupMenu _divertedOutletPopup;

	JPopupMenu _poolPopup;

	JPopupMenu _elementPopup;

	JPopupMenu _functionPopup;

	JPopupMenu _waterControlDevicePopup;

	Vector _poolMenus;

	Vector _functionMenus;

	/**
	 * Routes each menu item's action to the method of this tree whose name is passed with it, so
	 * the strings in the menu builders must match method names here.
	 */
	ReflectMultiListener _listener;
	/**
	 * Cache for getMenusFor, keyed by node class; a value may be a vector of menu components or
	 * null.
	 */
	HashMap _menuCache;
	/**
	 * The WQ control device items are kept in fields as well as being added to their menus.
	 */
	JMenuItem _damAddWQMenuItem;
	JMenuItem _outletGroupAddWQMenuItem;
	JMenuItem _outletAddWQMenuItem;
	JMenuItem _divertedOutletAddWQMenuItem;

	/**
	 * Registers the click listener and turns on tooltips; the model is attached later through
	 * setResPhysicalModel.
	 */
	public ResPhysicalJTree(ReservoirJFrame parent) {
		super();
		_listener = new ReflectMultiListener();
		_menuCache = new HashMap();
		_parentFrame = parent;
		// get mouse events when a node is clicked
		addMouseListener(new NodeSelectionListener(this));

		// register with the ToolTipManager
		this.setToolTipText("");
	}

	/**
	 * Use this rather than setModel directly, so the action methods see a non-null model and can
	 * call its reservoir-specific methods.
	 */
	public void setResPhysicalModel(ResPhysicalTreeModel resPhysicalModel) {
		_resPhysicalModel = resPhysicalModel;
		this.setModel(resPhysicalModel);
	}

	@Override
	public void setModel(TreeModel newModel) {
		// Each call adds a fresh TreeModelHandler to the new model, so setting the same model
		// twice attaches two handlers; the old model keeps the handler it was given.
		super.setModel(newModel);
		// listen for changes to the tree model
		newModel.addTreeModelListener(new hec.rss.client.TreeModelHandler(this));
	}

	/**
	 * Reads the advanced options of the "rss" child workspace over RMI and reports whether they
	 * enable water quality. A RemoteException is printed and treated as "no water quality", and so
	 * is a null options object.
	 */
	boolean hasWatershedWq(){
		//get wq data on server and determine if watershed water quality is present
		RssRmiWorkspace workspace = (RssRmiWorkspace)ClientApp.Workspace().getChildWorkspace("rss");
		RssAdvancedOptions options = null;
		try{
			options = workspace.getRssAdvancedOptions();
		}
		catch (RemoteException e)
		{
			System.out.println("resetWorkspace:error getting PriroVan Options " + e);
		}
		if (options != null){
			return options.hasWaterQuality();
		}
		return false;		
	}
	
	/**
	 * Shows the menu for the selected node rather than for the node under the pointer, placed at
	 * the mouse coordinates. No menu appears for the root, for routing nodes or for node types
	 * without a menu.
	 */
	protected void displayPopup(MouseEvent e) {
		if (e == null)
			return;
		TreePath path = this.getSelectionPath();
		Object lastComp = path.getLastPathComponent();
		if (lastComp == null)
			return;
		JPopupMenu menu = getPopupMenu(lastComp);
		if (menu == null)
			return;
		menu.show(this, e.getX(), e.getY());
	}

	/**
	 * Chooses and lazily builds a popup by node class. The checks run top to bottom and the first
	 * match wins, so a node class that is also an ElementTreeNode reaches its specific menu only
	 * if its branch comes before the ElementTreeNode branch. The root and routing nodes get null,
	 * which means no popup.
	 */
	JPopupMenu getPopupMenu(Object comp) {
		JPopupMenu popupMenu = null;
		if (_resPhysicalModel.getRoot() == comp) {
			popupMenu = null;
		} else if (comp instanceof ReservoirDamElementTreeNode) {
			if (_reservoirDamPopup == null) {
				buildReservoirDamPopupMenu();
			}
			popupMenu = _reservoirDamPopup;
		} else if (comp instanceof PumpTreeNode) {
			if (_pumpPopup == null) {
				buildPumpPopupMenu();
			}
			popupMenu = _pumpPopup;
		} else if (comp instanceof OutletElementTreeNode
				|| comp instanceof ReversiblePumpTreeNode
				|| comp instanceof PowerPlantTreeNode) {
			if (_outletPopup == null) {
				// The built menu becomes _outletPopup for all three outlet-like node types, so
				// later clicks on any of them reuse it.
				buildOutletPopupMenu(comp);
			}
			popupMenu = _outletPopup;
		} else if (comp instanceof OutletGroupElementTreeNode) {
			if (_outletGroupPopup == null) {
				buildOutletGroupPopupMenu();
			}
			popupMenu = _outletGroupPopup;
		} else if (comp instanceof DivertedOutletTreeNode) {
			if (_divertedOutletPopup == null) {
				buildDivertedOutletPopupMenu();
			}
			popupMenu = _divertedOutletPopup;
		} else if (comp instanceof PoolElementTreeNode) {
			if (_poolPopup == null) {
				buildPoolPopupMenu();
			}
			popupMenu = _poolPopup;
		} else if (comp instanceof RoutingTreeNode) {
			popupMenu = null;
		} else if (comp instanceof FunctionTreeNode) {
			if (_functionPopup == null) {
				buildFunctionPopupMenu();
			}
			popupMenu = _functionPopup;
		} else if (comp instanceof ElementTreeNode) {
			if (_elementPopup == null) {
				buildElementPopupMenu();
			}
			popupMenu = _elementPopup;
		} else if (comp instanceof WaterControlDeviceTreeNode) {
			if (_waterControlDevicePopup == null) {
				buildWaterControlPopupMenu();
			}
			popupMenu = _waterControlDevicePopup;
		}
		return popupMenu;
	}

	/**
	 * Returns a vector of menu components for a node, building it on the first request for that
	 * node class and caching it by class. Its items are separate instances from the ones in the
	 * popups, because each builder creates new components on every call. The class cache is
	 * checked before the root test. A routing node or an unmatched class stores null, so the next
	 * lookup misses the cache and tries again.
	 */
	Vector getMenusFor(RSimTreeNode node) {
		if (node == null)
			return null;
		Vector vector = (Vector) _menuCache.get(node.getClass());
		if (vector != null) {
			return vector;
		} else if (_resPhysicalModel.getRoot() == node) {
			return null;
		} else if (node instanceof ReservoirDamElementTreeNode) {
			vector = getReservoirDamMenuItems();
		} else if (node instanceof PumpTreeNode) {
			vector = getPumpMenuItems();
		} else if (node instanceof OutletElementTreeNode) {
			vector = getOutletMenuItems(node);
		} else if (node instanceof OutletGroupElementTreeNode) {
			vector = getOutletGroupMenuItems();
		} else if (node instanceof DivertedOutletTreeNode) {
			vector = getDivertedOutletMenuItems();
		} else if (node instanceof PoolElementTreeNode) {
			vector = getPoolMenuItems();
		} else if (node instanceof RoutingTreeNode) {
			vector = null;
		} else if (node instanceof FunctionTreeNode) {
			vector = getFunctionMenuItems();
		} else if (node instanceof ElementTreeNode) {
			vector = getElementMenuItems();
		} else if (node instanceof WaterControlDeviceTreeNode) {
			vector = getWaterControlDeviceMenuItems();
		}
		// Caching by class means every node of the same class shares one vector of components.
		_menuCache.put(node.getClass(), vector);
		return vector;
	}

	/**
	 * Copies the item list into a new popup in order; separators pass through the JComponent cast
	 * like the menu items.
	 */
	void buildReservoirDamPopupMenu() {
		_reservoirDamPopup = new JPopupMenu();
		Vector menus = getReservoirDamMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_reservoirDamPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * The dam menu offers the hydraulic additions, the WQ device, pulse-flow options and rename,
	 * with no delete entry. The initial capacity of 5 is only a sizing hint; the vector grows to
	 * 13 entries, separators included.
	 */
	Vector getReservoirDamMenuItems() {
		ResTreeCellRenderer renderer;
		Vector items = new Vector(5);
		JMenuItem menuItem;
		renderer = (ResTreeCellRenderer) this.getCellRenderer();

		Icon icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Tailwater Elevation", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addTailElev"));
		items.add(menuItem);

		// The forebay head loss item reuses the tailwater elevation icon.
		icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Forebay Head Loss", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addForebayHeadLoss"));
		items.add(menuItem);

		icon = renderer.getIcon(DamLeakageTreeNode.class);
		menuItem = new JMenuItem("Add Leakage", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addDamLeakage"));
		items.add(menuItem);

		icon = renderer.getIcon(OutletElementTreeNode.class);
		menuItem = new JMenuItem("Add Controlled Outlet", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addControlledOutlet"));
		items.add(menuItem);

		// The uncontrolled-outlet item is wired to addSpillway.
		icon = renderer.getIcon(ElementTreeNode.class);
		menuItem = new JMenuItem("Add Uncontrolled Outlet", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addSpillway"));
		items.add(menuItem);

		icon = renderer.getIcon(OutletGroupElementTreeNode.class);
		menuItem = new JMenuItem("Add Outlet Group", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addOutletGroup"));
		items.add(menuItem);

		icon = renderer.getIcon(PowerPlantTreeNode.class);
		menuItem = new JMenuItem("Add Power Plant", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPowerPlant"));
		items.add(menuItem);

		icon = renderer.getIcon(PumpTreeNode.class);
		menuItem = new JMenuItem("Add Pump", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPump"));
		items.add(menuItem);
		
		icon = renderer.getIcon(WaterControlDeviceTreeNode.class);
		// Stored in a field as well as added to the list; a later call to this builder replaces
		// the field with the newer item.
		_damAddWQMenuItem = new JMenuItem("Add WQ Control Device", icon);
		_damAddWQMenuItem.addActionListener(_listener.add(this, _damAddWQMenuItem, "addWaterControlDevice"));
		items.add(_damAddWQMenuItem);
	
		items.add(new JSeparator());

		// Opens the pulse routing dialog, which edits data held by the parent frame rather than by
		// the selected node.
		menuItem = new JMenuItem("Pulse Flow Options");
		menuItem.addActionListener(_listener.add(this, menuItem, "pulseFlowOptions"));
		items.add(menuItem);

		items.add(new JSeparator());

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameTreeNode"));
		items.add(menuItem);

		return items;
	}

	void buildPumpPopupMenu() {
		_pumpPopup = new JPopupMenu();
		Vector menus = getPumpMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_pumpPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * The clicked node is passed on to the item builder, but the resulting popup serves every
	 * outlet-like node afterwards.
	 */
	void buildOutletPopupMenu(Object comp) {
		_outletPopup = new JPopupMenu();
		Vector menus = getOutletMenuItems(comp);
		for (int i = 0; i < menus.size(); i++) {
			_outletPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * Pump nodes may only gain tailwater and forebay items, and can be renamed or deleted.
	 */
	Vector getPumpMenuItems() {
		ResTreeCellRenderer renderer;
		Vector items = new Vector(4);
		JMenuItem menuItem;
		renderer = (ResTreeCellRenderer) this.getCellRenderer();

		Icon icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Tailwater Elevation", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addTailElev"));
		items.add(menuItem);

		icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Forebay Head Loss", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addForebayHeadLoss"));
		items.add(menuItem);

		items.add(new JSeparator());

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameTreeNode"));
		items.add(menuItem);

		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	/**
	 * Same as the pump menu plus an "Add WQ Control Device" entry, which is also stored in
	 * _outletAddWQMenuItem.
	 */
	Vector getOutletMenuItems(Object comp) {
		ResTreeCellRenderer renderer;
		Vector items = new Vector(4);
		JMenuItem menuItem;
		renderer = (ResTreeCellRenderer) this.getCellRenderer();

		Icon icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Tailwater Elevation", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addTailElev"));
		items.add(menuItem);

		icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Forebay Head Loss", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addForebayHeadLoss"));
		items.add(menuItem);

		icon = renderer.getIcon(WaterControlDeviceTreeNode.class);
		_outletAddWQMenuItem = new JMenuItem("Add WQ Control Device", icon);
		_outletAddWQMenuItem.addActionListener(_listener.add(this, _outletAddWQMenuItem, "addWaterControlDevice"));
		items.add(_outletAddWQMenuItem);
		
		
		items.add(new JSeparator());

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameTreeNode"));
		items.add(menuItem);

		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	void buildOutletGroupPopupMenu() {
		_outletGroupPopup = new JPopupMenu();
		Vector menus = getOutletGroupMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_outletGroupPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * Outlet groups can nest further components of every outlet kind, a WQ device and other outlet
	 * groups, and can be renamed or deleted.
	 */
	Vector getOutletGroupMenuItems() {
		ResTreeCellRenderer renderer;
		Vector items = new Vector(6);
		JMenuItem menuItem;
		renderer = (ResTreeCellRenderer) this.getCellRenderer();

		Icon icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Tailwater Elevation", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addTailElev"));
		items.add(menuItem);

		icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Forebay Head Loss", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addForebayHeadLoss"));
		items.add(menuItem);

		icon = renderer.getIcon(OutletElementTreeNode.class);
		menuItem = new JMenuItem("Add Controlled Outlet", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addControlledOutlet"));
		items.add(menuItem);

		icon = renderer.getIcon(ElementTreeNode.class);
		menuItem = new JMenuItem("Add Uncontrolled Outlet", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addSpillway"));
		items.add(menuItem);

		icon = renderer.getIcon(OutletGroupElementTreeNode.class);
		menuItem = new JMenuItem("Add Outlet Group", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addOutletGroup"));
		items.add(menuItem);

		icon = renderer.getIcon(PowerPlantTreeNode.class);
		menuItem = new JMenuItem("Add Power Plant", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPowerPlant"));
		items.add(menuItem);

		icon = renderer.getIcon(PumpTreeNode.class);
		menuItem = new JMenuItem("Add Pump", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPump"));
		items.add(menuItem);
		icon = renderer.getIcon(WaterControlDeviceTreeNode.class);
		_outletGroupAddWQMenuItem = new JMenuItem("Add WQ Control Device", icon);
		_outletGroupAddWQMenuItem.addActionListener(_listener.add(this, _outletGroupAddWQMenuItem, "addWaterControlDevice"));
		items.add(_outletGroupAddWQMenuItem);


		items.add(new JSeparator());

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameTreeNode"));
		items.add(menuItem);

		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	void buildDivertedOutletPopupMenu() {
		_divertedOutletPopup = new JPopupMenu();
		Vector menus = getDivertedOutletMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_divertedOutletPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * Same entries and order as the outlet group menu; only the field that keeps the WQ item
	 * differs.
	 */
	Vector getDivertedOutletMenuItems() {
		ResTreeCellRenderer renderer;
		Vector items = new Vector(6);
		JMenuItem menuItem;
		renderer = (ResTreeCellRenderer) this.getCellRenderer();

		Icon icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Tailwater Elevation", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addTailElev"));
		items.add(menuItem);

		icon = renderer.getIcon(TailElevTreeNode.class);
		menuItem = new JMenuItem("Add Forebay Head Loss", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addForebayHeadLoss"));
		items.add(menuItem);

		icon = renderer.getIcon(OutletElementTreeNode.class);
		menuItem = new JMenuItem("Add Controlled Outlet", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addControlledOutlet"));
		items.add(menuItem);

		icon = renderer.getIcon(ElementTreeNode.class);
		menuItem = new JMenuItem("Add Uncontrolled Outlet", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addSpillway"));
		items.add(menuItem);

		icon = renderer.getIcon(OutletGroupElementTreeNode.class);
		menuItem = new JMenuItem("Add Outlet Group", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addOutletGroup"));
		items.add(menuItem);

		icon = renderer.getIcon(PowerPlantTreeNode.class);
		menuItem = new JMenuItem("Add Power Plant", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPowerPlant"));
		items.add(menuItem);

		icon = renderer.getIcon(PumpTreeNode.class);
		menuItem = new JMenuItem("Add Pump", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPump"));
		items.add(menuItem);
		
		icon = renderer.getIcon(WaterControlDeviceTreeNode.class);
		_divertedOutletAddWQMenuItem = new JMenuItem("Add WQ Control Device", icon);
		_divertedOutletAddWQMenuItem.addActionListener(_listener.add(this, _divertedOutletAddWQMenuItem, "addWaterControlDevice"));
		items.add(_divertedOutletAddWQMenuItem);

		items.add(new JSeparator());

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameTreeNode"));
		items.add(menuItem);

		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	void buildPoolPopupMenu() {
		_poolPopup = new JPopupMenu();
		Vector menus = getPoolMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_poolPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * Pool nodes only gain evaporation and seepage children; they have no rename or delete entry.
	 */
	Vector getPoolMenuItems() {
		ResTreeCellRenderer renderer;
		Vector items = new Vector(2);
		JMenuItem menuItem;
		renderer = (ResTreeCellRenderer) this.getCellRenderer();

		Icon icon = renderer.getIcon(PoolEvapTreeNode.class);
		menuItem = new JMenuItem("Add Pool Evaporation", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPoolEvap"));
		items.add(menuItem);

		icon = renderer.getIcon(PoolSeepageTreeNode.class);
		menuItem = new JMenuItem("Add Pool Seepage", icon);
		menuItem.addActionListener(_listener.add(this, menuItem, "addPoolSeep"));
		items.add(menuItem);

		return items;
	}

	void buildElementPopupMenu() {
		_elementPopup = new JPopupMenu();
		Vector menus = getElementMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_elementPopup.add((JComponent) menus.get(i));
		}
	}

	void buildWaterControlPopupMenu() {
		_waterControlDevicePopup = new JPopupMenu();
		Vector menus = getWaterControlDeviceMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_waterControlDevicePopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * Water control devices use their own rename routine, which checks name uniqueness among
	 * devices rather than among elements; delete is shared with the other nodes.
	 */
	Vector getWaterControlDeviceMenuItems() {
		Vector items = new Vector(2);
		JMenuItem menuItem;

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameWaterControlDeviceNode"));
		items.add(menuItem);

		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	/**
	 * Fallback for any other ElementTreeNode, offering only rename and delete.
	 */
	Vector getElementMenuItems() {
		Vector items = new Vector(2);
		JMenuItem menuItem;

		menuItem = new JMenuItem("Rename");
		menuItem.addActionListener(_listener.add(this, menuItem, "renameTreeNode"));
		items.add(menuItem);

		menuItem = new JMenuItem("Delete");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	void buildFunctionPopupMenu() {
		_functionPopup = new JPopupMenu();
		Vector menus = getFunctionMenuItems();
		for (int i = 0; i < menus.size(); i++) {
			_functionPopup.add((JComponent) menus.get(i));
		}
	}

	/**
	 * Function nodes get a single item labelled "Remove", which runs the same deleteTreeNode as
	 * the other delete entries.
	 */
	Vector getFunctionMenuItems() {
		Vector items = new Vector(1);
		JMenuItem menuItem;

		menuItem = new JMenuItem("Remove");
		menuItem.addActionListener(_listener.add(this, menuItem, "deleteTreeNode"));
		items.add(menuItem);

		return items;
	}

	/**
	 * Joins the toString of every path component with "-", root first. For example, a path
	 * Reservoir, Dam, Gate1 gives "Reservoir-Dam-Gate1", and a one-component path gives just that
	 * component's name.
	 */
	public String getFullNameForPath(TreePath path) {
		String name = "";
		int nComponents = path.getPathCount();
		for (int i = 0; i < nComponents; i++) {
			if (i > 0) {
				name += "-";
				name += path.getPathComponent(i).toString();
			} else {
				name = path.getPathComponent(i).toString();
			}
		}
		return name;
	}

	/**
	 * Returns the element description of an ElementTreeNode at the end of the path, and a
	 * two-space string for any other node.
	 */
	public String getDescriptionForPath(TreePath path) {
		String description = "  ";
		int nComponents = path.getPathCount();
		Object last = path.getLastPathComponent();
		if (last instanceof ElementTreeNode) {
			ElementTreeNode node = (ElementTreeNode) last;
			Element element = node.getElement();
			description = element.getDescription();
		}
		return description;
	}

	/**
	 * renames the currently selected node by letting user enter new name. The name must be
	 * unique among the reservoir's elements, otherwise the user is asked again.
	 */
	public void renameTreeNode() {
		// With no model attached the action does nothing; the same guard opens most actions below.
		if (_resPhysicalModel == null){
			return;
		}
		TreePath path = this.getSelectionPath();
		RSimTreeNode node = (RSimTreeNode) path.getLastPathComponent();
		// open a NameDialog to rename the node
		NameDialog nameDialog = new NameDialog(ClientApp.frame(), true);
		// The name field uses a DSS pathname-part document, which governs what text can be typed
		// as a name.
		nameDialog.setNameFieldDocument(new DssPathnamePartDocument());
		nameDialog.setName(node.toString());
		nameDialog.setDescription(node.getElement() != null ? node.getElement().getDescription() : "");
		nameDialog.setTitle("Rename Reservoir Component");
		nameDialog.setVisible(true);
		if (nameDialog.isCanceled())
			return;

		String nodeName = nameDialog.getName();
		// Names are checked against the whole reservoir through the root element, not only among
		// the node's siblings.
		ReservoirElement rootElem = (ReservoirElement) ((ElementTreeNode) _resPhysicalModel.getRoot()).getElement();
		// the name is taken only if another element already owns it
		Element existingElement = rootElem.getElementByName(nodeName);
		// Keeping the node's current name passes, because the lookup then returns the node's own
		// element.
		if (existingElement != null && existingElement != node.getElement()) {
			int selectedOption = JOptionPane.showConfirmDialog(this, "The component name must be unique.\nPlease enter a new name.",
					"", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

			if (selectedOption == JOptionPane.OK_OPTION) {
				// Reopens the dialog, which starts again from the node's current name and not from
				// the rejected one. OK repeats this until the name is unique or the user cancels.
				renameTreeNode();
			}
			return;

		}

		// The model writes both name and description to the node at the selected path. The form is
		// then marked modified and applied right away.
		_resPhysicalModel.updateNodeAttribute(path, nameDialog.getName(), nameDialog.getDescription());
		RMAUtil.setParentModified(this);
		_parentFrame.cmdApply_Action();
		
		
	}

	/**
	 * renames the currently selected water control device by letting user enter new name. The name
	 * must be unique among all water control devices, otherwise the user is asked again.
	 */
	public void renameWaterControlDeviceNode() {
		if (_resPhysicalModel == null){
			return;
		}
		TreePath path = this.getSelectionPath();
		RSimTreeNode node = (RSimTreeNode) path.getLastPathComponent();
		// open a NameDialog to rename the node
		NameDialog nameDialog = new NameDialog(ClientApp.app().frame(), true);
		nameDialog.setNameFieldDocument(new DssPathnamePartDocument());
		nameDialog.setName(node.toString());
		nameDialog.setDescription(node.getElement() != null ? node.getElement().getDescription() : "");
		nameDialog.setTitle("Rename Reservoir Component");
		nameDialog.setVisible(true);
		if (nameDialog.isCanceled())
			return;

		String nodeName = nameDialog.getName();
		// Starts from the root's direct children, so the root element's own device is not among
		// those compared.
		ReservoirElement rootElem = (ReservoirElement) ((ElementTreeNode) _resPhysicalModel.getRoot()).getElement();
		List<Element> elements = rootElem.getElementVector();
		List<Element> children = new ArrayList<Element>();
		for (Element child : elements) {
			children.add(child);
		}
		Collection<Element> heirarchy = new LinkedList<Element>();

		// collect all elements level by level
		List<Element> currentList = elements;
		// Breadth-first walk over the element hierarchy, one level per pass. For example, with
		// root children A and B, and C under A: the first pass adds A and B and makes C the next
		// level; the second pass adds C and finds an empty next level, ending the loop. The filter
		// skips elements already collected.
		while (!currentList.isEmpty()) {
		    List<Element> nextList = (List) currentList.stream()
		        .map(Element::getElementVector)
		        .flatMap(Collection::stream)
		        .filter(o -> {
					if (!heirarchy.contains(o)) {
						return true;
					}
					return false;
				})
				.collect(Collectors.toList());
			// Adds the current level after the next level is computed, so the filter only excludes
			// elements from earlier levels.
			heirarchy.addAll(currentList);
			currentList = nextList;
		}
		// check whether another water control device already has the entered name
		boolean exists = false;
		
		for (Object object : heirarchy) {
			Element element = (Element)object;
			if (element.hasWaterControlDevice() && element.getWaterControlDevice() != null) {
				// A clash needs a case-insensitive match with the entered name and a device name
				// that differs exactly from the node's current label. Renaming "Gate1" to "GATE1"
				// passes, because the device called "Gate1" is the node's own; a different device
				// named "gate1" would still clash.
				if (element.getWaterControlDevice().getName().equalsIgnoreCase(nodeName)
						&& !element.getWaterControlDevice().getName().equals(node.toString())) {
					exists = true;
					break;
				}
			}
		}

		if (exists) {
			int selectedOption = JOptionPane.showConfirmDialog(this, "The water control device name must be unique.\nPlease enter a new name.",
					"", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);

			if (selectedOption == JOptionPane.OK_OPTION) {
				renameWaterControlDeviceNode();
			}
			return;

		}

		// Only reached when no clash was found; the result is applied the same way as an element
		// rename.
		_resPhysicalModel.updateNodeAttribute(path, nameDialog.getName(), nameDialog.getDescription());
		RMAUtil.setParentModified(this);
		_parentFrame.cmdApply_Action();
	}

	/**
	 * deletes the currently selected node from this Element's children.
	 */
	public void deleteTreeNode() {
		if (_resPhysicalModel == null)
			return;
		// The full dash-joined path is used in the confirmation text so the user can see where the
		// node sits.
		TreePath treePath = this.getSelectionPath();
		String nodeName = getFullNameForPath(treePath);
		Object node = treePath.getLastPathComponent();
		Element elem = null;
		String message = "Delete Reservoir Component " + nodeName + "?";
		JOperationsPanel opsPanel = _parentFrame.getOperationsPanel();
		List<OpRule> rules = new ArrayList<OpRule>();

		// Only outlet, diverted outlet, outlet group and pump nodes look up operating rules that
		// mention the element or any element below it; other nodes are deleted with a plain
		// prompt.
		if (node instanceof OutletElementTreeNode || node instanceof DivertedOutletTreeNode
				|| node instanceof OutletGroupElementTreeNode || node instanceof PumpTreeNode) {
			ElementTreeNode elemTreeNode = (ElementTreeNode) node;
			elem = elemTreeNode.getElement();
			elem.getSystem();
			ReservoirElement rootElem = _resPhysicalModel.getElement();
			int ndblElems = elem.getChildElementCount();

			getRulesForElement(rootElem, elem, rules);
			StringBuilder sb = new StringBuilder();
			int nRules;
			// Each rule name goes on its own HTML line. With two rules the prompt reads "...The
			// following rules will also be deleted:" followed by both names, and with one rule it
			// uses the singular.
			if ((nRules = rules.size()) > 0) {
				System.out.println("deleteTreeNode:rules=" + null);
				for (int i = 0; i < nRules; i++) {
					OpRule nextItem = rules.get(i);
					sb.append("<br>");
					sb.append(nextItem.getName());
				}
				sb.append("</html>");
			}

			// The rule list is non-empty only when rules were found, so the plain-text prompt
			// stays in place otherwise.
			if (sb.length() > 0) {
				message = "<html>Delete Reservoir Component " + nodeName + "?<br><br>The following rule" + (nRules > 1 ? "s" : "")
						+ " will also be deleted:" + sb;
			}
		}
		int result = 0;
		result = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(this), message, "Confirm Delete",
				JOptionPane.YES_NO_OPTION, 3);
		// A confirmed delete marks the form modified before the model is asked to remove anything.
		if (result == JOptionPane.YES_OPTION) {
			RMAUtil.setParentModified(this);
			TreePath newTreePath = null;
			// The model returns a path to move the selection to; null means the node was not
			// removed, and the collected rules are then kept.
			if ((newTreePath = _resPhysicalModel.removeNode(treePath)) != null) {

				for (int i = 0; i < rules.size(); i++) {

					OpRule rule = rules.get(i);
					// Delete Rule from Operations Ctr
					boolean refreshTree = (i == rules.size() - 1);
					opsPanel.mDeleteRule(rule.getController().getElementOp(), rule, refreshTree);

				}
			}
			// The selection moves only when removal succeeded. saveForm runs after any confirmed
			// delete, whether or not the node was removed.
			TreePath paths[] = { newTreePath };
			if (newTreePath != null)
				this.setSelectionPaths(paths);
			if (_parentFrame != null) {
				_parentFrame.saveForm();
			}
		}
	}

	/**
	 * Appends the rules that refer to the element, then recurses depth-first through its children,
	 * parent before children, with no duplicate check. Once the operations panel has built its
	 * controls it is asked for the rules; before that, the root reservoir element is searched.
	 */
	private void getRulesForElement(ReservoirElement rootElem, Element element, List<OpRule> rules) {
		JOperationsPanel opsPanel = _parentFrame.getOperationsPanel();
		List<OpRule> list;

		if (opsPanel.areControlsCreated()) {
			list = opsPanel.findRulesFor(element);
		} else {
			list = rootElem.findRulesFor(element);
		}
		rules.addAll(list);

		int n = element.getChildElementCount();
		for (int i = 0; i < n; i++) {
			getRulesForElement(rootElem, element.getChildElementAt(i), rules);
		}

	}

	/**
	 * The add methods differ mainly in the fixed component code passed to addComponent with the
	 * current selection path. When the model returns a path, the new node is expanded, selected
	 * and marked modified through selectAndShowPath.
	 */
	public void addTailElev() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 7);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
	}

	public void addWaterControlDevice() {
		if (_resPhysicalModel == null)
			return;
		// Water control devices go through a dedicated model method instead of a component code.
		TreePath newTreePath = _resPhysicalModel.addWaterControlDevice(this.getSelectionPath());
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
	}
	
	public void addForebayHeadLoss() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 10);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
	}

	public void addDamLeakage() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 5);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
	}

	public void addControlledOutlet() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 0);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
		// Applies the form even when the model returned no new path; addPowerPlant, addPump and
		// addReversiblePump do the same, while the other add methods never apply.
		this._parentFrame.cmdApply_Action();
	}

	public void addSpillway() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 1);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
	}

	/**
	 * Lets the user pick outlet and spillway nodes from the whole tree and adds copies of them as
	 * children of the selected node, with names made unique among that node's elements.
	 */
	public void duplicateOutlet() {
		TreeNode root;
		if ((root = (TreeNode) _resPhysicalModel.getRoot()) == null)
			return;
		List mObj2Move = new Vector();
		MoverDialog dialog;
		// The root is offered only if it is itself an outlet node; the recursive helper then
		// collects its descendants.
		if (root instanceof OutletElementTreeNode)
			mObj2Move.add(root);
		duplicateOutlet(mObj2Move, root);
		Window component = SwingUtilities.windowForComponent(this);
		// The dialog owner is cast to Frame or JDialog depending on the window that holds the
		// tree.
		if (component instanceof JFrame) {
			dialog = new MoverDialog((Frame) component, true, "Select Outlets to duplicate");
		} else {
			dialog = new MoverDialog((JDialog) component, true, "Select Outlets to duplicate");
		}
		dialog.setLocationRelativeTo(component);
		dialog.setData(mObj2Move, new Vector());
		dialog.setVisible(true);
		Object results[];
		// A closed dialog or an empty pick returns before anything is created.
		if ((results = dialog.getSelectedObjects()) == null || results.length == 0)
			return;
		TreePath path;
		ElementTreeNode node = (ElementTreeNode) (path = getSelectionPath()).getLastPathComponent();
		for (int i = 0; i < results.length; i++) {
			ElementTreeNode nextNode = (ElementTreeNode) results[i];
			Element element = nextNode.getElement();
			// The owning system creates the new element; its index is saved before copyInto and
			// restored afterwards, so the copy keeps the index it was given.
			Element newElem = element.getSystem().newElement(false);
			int index = newElem.getIndex();
			newElem.copyInto(element);
			newElem.setIndex(index);
			String name = newElem.getName();
			// Drops everything from the first " Copy" so copies of copies don't stack suffixes.
			// For example, "Gate Copy 2" gives base "Gate", then "Gate Copy" is tried, then "Gate
			// Copy 1", "Gate Copy 2" and so on until findElement under the selected node returns
			// null.
			int k = name.indexOf(" Copy");
			if (k >= 0)
				name = name.substring(0, k);
			String newName = name + " Copy";
			int i2 = 1;
			// find a name not yet used below the selected node
			while (node.getElement().findElement(newName) != null) {
				newName = name + " Copy " + i2++;
			}
			newElem.setName(newName);
			newElem.setParentElement(node.getElement());
			node.getElement().addChildElement(newElem);

		}
		// The tree nodes are rebuilt from the element's children and a structure change is fired
		// so the view shows the copies; the form is then applied.
		node.refreshChildNodes();
		_resPhysicalModel.fireNodeStructureChanged(node);
		this._parentFrame.cmdApply_Action();
	}

	/**
	 * collects the outlet and spillway nodes below the given node
	 */
	private void duplicateOutlet(List mObj2Move, TreeNode root) {
		// Preorder walk that skips children which are not ElementTreeNodes together with their
		// subtrees. It adds a node when it is an outlet node or its element's function is a
		// Spillway, and recurses into every ElementTreeNode child whether or not it was added.
		if (mObj2Move == null || root == null)
			return;
		for (int i = 0; i < root.getChildCount(); i++) {
			if (!(root.getChildAt(i) instanceof ElementTreeNode))
				continue;
			RSimTreeNode treeNode = null;
			if ((treeNode = (ElementTreeNode) root.getChildAt(i)) instanceof OutletElementTreeNode
					|| ((ElementTreeNode) treeNode).getElement().getFunction() instanceof Spillway)
				mObj2Move.add(treeNode);
			duplicateOutlet(mObj2Move, treeNode);
		}

	}

	public void addOutletGroup() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = null;
		if ((newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 2)) != null)
			selectAndShowPath(newTreePath);
	}

	public void addPoolEvap() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = null;
		if ((newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 3)) != null)
			selectAndShowPath(newTreePath);
	}

	public void addPoolSeep() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 4);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
	}

	public void addPowerPlant() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 6);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
		this._parentFrame.cmdApply_Action();
	}

	public void addPump() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 8);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
		_parentFrame.cmdApply_Action();
	}

	public void addReversiblePump() {
		if (_resPhysicalModel == null)
			return;
		TreePath newTreePath = _resPhysicalModel.addComponent(this.getSelectionPath(), 9);
		if (newTreePath != null)
			selectAndShowPath(newTreePath);
		_parentFrame.cmdApply_Action();
	}

	/**
	 * Edits pulse routing options held by the parent frame in a modal dialog filled with the
	 * current values. A cancel or an unmodified dialog leaves the frame untouched; otherwise the
	 * default flow and the option records are both written back and the frame is marked modified.
	 */
	public void pulseFlowOptions() {
		Vector oldPulseRoutingOptions = _parentFrame.getPulseRoutingOptions();
		ParamDouble oldDefaultPulseFlow = _parentFrame.getDefaultPulseFlow();
		PulseRoutingOptionsDialog pulseRoutingOptionsDialog = new PulseRoutingOptionsDialog(_parentFrame, true);
		pulseRoutingOptionsDialog.fillForm(oldPulseRoutingOptions, oldDefaultPulseFlow);
		pulseRoutingOptionsDialog.setVisible(true);

		if (pulseRoutingOptionsDialog.isCanceled())
			return;

		if (pulseRoutingOptionsDialog.isModified()) {
			ParamDouble newDefaultPulseFlow = pulseRoutingOptionsDialog.getDefaultPulseFlow();
			_parentFrame.setDefaultPulseFlow(newDefaultPulseFlow);

			Vector newPulseRoutingOptions = pulseRoutingOptionsDialog.getDataRecords();
			_parentFrame.setPulseRoutingOptions(newPulseRoutingOptions);
			_parentFrame.setModified(true);
		}

	}

	/**
	 * getRowCount is read again on each pass, so rows revealed by expanding a node are visited
	 * later and the whole tree ends up expanded. For example, expanding row 0 of a 1-row tree may
	 * raise the count to 4, and rows 1 to 3 are then expanded in turn.
	 */
	public void expandAllTreeNodes() {
		int row = 0;
		while (row < this.getRowCount()) {
			this.expandRow(row);
			row++;
		}
	}

	/**
	 * selects and expands the path containing the last component
	 * 
	 * @param treePath
	 */
	public void selectAndShowPath(TreePath treePath) {
		TreePath paths[] = new TreePath[1];
		paths[0] = treePath;
		// Expanding first makes the new node visible before it is selected; setParentModified then
		// flags the enclosing form, so every successful add counts as an edit.
		this.expandPath(treePath);
		this.setSelectionPaths(paths);
		RMAUtil.setParentModified(this);
	}

	/**
	 * Method getToolTipText gets JTree tooltips for whole tree
	 * 
	 * @param event
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent event) {

		TreePath treePath;
		if ((treePath = getPathForLocation(event.getX(), event.getY())) == null)
			return null;
		Object node = treePath.getLastPathComponent();
		// Holding Ctrl, Alt and Shift shows diagnostic text instead: the mouse position, the node
		// class and the element class when there is an element.
		if (event.isControlDown() && event.isAltDown() && event.isShiftDown()) {
			Element elem = null;
			if (node instanceof RSimTreeNode)
				elem = ((RSimTreeNode) node).getElement();
			String tip = "<html>x=" + event.getX() + " y=" + event.getY() + "<br>Node:" + node.getClass().getName();
			if (elem != null)
				tip = tip.concat("<br>Element:" + elem.getClass().getName());
			tip = tip.concat("</html>");
			return tip;
		}

		// Normal tooltips show the element's description only when the element is a NamedType;
		// null means no tooltip is shown for that spot.
		if (node instanceof RSimTreeNode) {
			Element elem;
			if ((elem = ((RSimTreeNode) node).getElement()) instanceof NamedType) {
				NamedType nt = (NamedType) elem;

				return nt.getDescription();
			}

		}
		return null;
	}

}
