package hec.clientapp.client;

import hec.client.RunObserver;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ModelAlt;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.clientapp.model.SimulationTrialRun;
import hec.clientapp.model.StreamAlignment;
import hec.event.ActiveRunChangeListener;
import hec.heclib.util.HecTime;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.lang.NamedType;
import hec.map.ButtonGifStrings;
import hec.map.LocalPt;
import hec.map.MapMouseAdapter;
import hec.map.MapToolPanel;
import hec.map.MousePanAdapter;
import hec.map.MouseZoomAdapter;
import hec.map.PointerMouseAdapter;
import hec.model.AltItem;
import hec.model.RunInfo;
import hec.model.RunTimeWindow;
import hec.properties.HECProperties;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;

import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.DefaultJPanel;
import rma.swing.event.ReflectMultiListener;
import rma.util.RMAIO;

/**
 * The simulation mode of a client program: makes, opens, edits and deletes the watershed's
 * simulations (SimulationPeriod managers of the program's model), shows the open one's runs and
 * trials in a tree, and computes its active run (then extracts its results). Subclasses give the
 * simulation dialog, the nodes, the details panel and what the map shows.
 */
public abstract class AbstractSimulationMode extends ClientMode implements RunObserver, ActiveRunChangeListener
{
	private static final long serialVersionUID = 1L;
	/** The extension of simulation files. */
	public static final String SIMULATION_EXTENSION = ".simperiod";

	protected ReflectMultiListener _listener = new ReflectMultiListener();
	protected SimulationPeriod _simulation;
	protected SimulationTree _simulationTree;
	protected StreamAlignment _alignment;
	protected JMenu _simMenu = new JMenu("Simulation");
	protected JMenu _alternativeMenu = new JMenu("Alternative");
	protected JMenu _reportsMenu = new JMenu("Reports");

	private boolean _opened;
	private boolean _hasWriteLock;
	private final RmiFileCallBackImpl[] _simCallback = new RmiFileCallBackImpl[1];
	private final Vector<RunObserver> _runObservers = new Vector<>();
	private final Vector<ActiveRunChangeListener> _activeRunListeners = new Vector<>();
	private final Map<Class<?>, PopupMenuHandler> _popupMenuHandlers = new HashMap<>();
	private SimulationRunDetailsPanel _detailsPanel;
	private final JPanel _treePanel = new JPanel(new BorderLayout());
	private final JButton _computeButton = new JButton("Compute");
	private JMenuItem _computeMenuItem;

	protected AbstractSimulationMode(HecClientFrame frame)
	{
		super(frame);
	}

	// ---- building the mode ---------------------------------------------------------------------

	/** Builds the menus and the tree panel, once, when the mode is put in the frame. */
	@Override
	public void modeOpening()
	{
		if (_opened)
		{
			return;
		}
		_opened = true;
		createModeMenu();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		addControlPanelComponent(_treePanel, gbc);
		gbc.gridy = 1;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		addControlPanelComponent(getSimRunDetailsPanel(), gbc);
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.NONE;
		_computeButton.addActionListener(_listener.add(this, _computeButton, "computeActiveRun"));
		addControlPanelComponent(_computeButton, gbc);
		setSimulationTree(null);
		updateComputeButton();
		createMapTools();
	}

	/** The map tools: the pointer (getPointerMouseToolClass), zoom and, where there is one, pan. */
	protected void createMapTools()
	{
		setMapTools(new MapToolPanel(_frame.getMapPanel()));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTH;
		_mapTools.addToolButton(new JToggleButton(), tool("Images/Point.gif", "Images/Point.gif", "Pointer Tool", getPointerMouseToolClass()), gbc);
		ButtonGifStrings zoom = tool("Images/ZoomUp.gif", "Images/ZoomDown.gif", "Zoom Tool", MouseZoomAdapter.class);
		zoom.cursorType = Cursor.CROSSHAIR_CURSOR;
		_mapTools.addToolButton(new JToggleButton(), zoom, gbc);
		if (hasPanMouseAdapter())
		{
			_mapTools.addToolButton(new JToggleButton(), MousePanAdapter.buildDefaultButtonGifStrings(), gbc);
		}
	}

	private static ButtonGifStrings tool(String up, String down, String tip, Class<?> adapter)
	{
		ButtonGifStrings bgs = images(up, down, tip);
		bgs.adapter = adapter.getName();
		return bgs;
	}

	/** The mouse tool of the pointer button. */
	protected Class<? extends MapMouseAdapter> getPointerMouseToolClass()
	{
		return PointerMouseAdapter.class;
	}

	protected boolean hasPanMouseAdapter()
	{
		return true;
	}

	/** The Simulation and Alternative menus. */
	protected void createModeMenu()
	{
		_simMenu.setMnemonic(KeyEvent.VK_S);
		addItem(_simMenu, "New...", KeyEvent.VK_N, "newSimulation");
		addItem(_simMenu, "Open...", KeyEvent.VK_O, "openSimulation");
		addItem(_simMenu, "Save", KeyEvent.VK_S, "saveSimulation");
		addItem(_simMenu, "Edit...", KeyEvent.VK_E, "editSimulation");
		addItem(_simMenu, "Delete...", KeyEvent.VK_D, "deleteSimulation");
		addItem(_simMenu, "Close", KeyEvent.VK_C, "closeSimulation");
		addMenu(_simMenu);
		_alternativeMenu.setMnemonic(KeyEvent.VK_A);
		_computeMenuItem = addItem(_alternativeMenu, "Compute Active Run", KeyEvent.VK_C, "computeActiveRun");
		_alternativeMenu.addSeparator();
		addMenu(_alternativeMenu);
		_reportsMenu.setMnemonic(KeyEvent.VK_R);
	}

	private JMenuItem addItem(JMenu menu, String text, int mnemonic, String method)
	{
		JMenuItem item = new JMenuItem(text, mnemonic);
		item.addActionListener(_listener.add(this, item, method));
		menu.add(item);
		return item;
	}

	/** Adds a menu (e.g. a plug-in's) to the Reports menu. */
	public void addMenuToReports(JMenu menu)
	{
		_reportsMenu.add(menu);
	}

	/** Adds an item (e.g. a plug-in's) to the Simulation menu. */
	public void addMenuToSimulation(JMenuItem item)
	{
		_simMenu.add(item);
	}

	@Override
	public DefaultJPanel[] getModuleOptionsPanels()
	{
		return new DefaultJPanel[] {new SimModeOptionsPanel()};
	}

	/** The tree of a simulation, rooted at rootNode. */
	protected SimulationTree createSimulationTree(SimulationTreeNode rootNode)
	{
		SimulationTree tree = new SimulationTree(rootNode);
		tree.setCellRenderer(new SimulationTreeCellRenderer());
		return tree;
	}

	/** The node of a run (a trial node for a trial). */
	public SimulationRunTreeNode newSimulationRunTreeNode(SimulationRun run, JTree tree)
	{
		if (run instanceof SimulationTrialRun)
		{
			return new SimTrialRunTreeNode((SimulationTrialRun) run, tree);
		}
		return new SimulationRunTreeNode(run, tree);
	}

	protected SimulationRunDetailsPanel createSimulationRunDetailsPanel()
	{
		return new SimulationRunDetailsPanel();
	}

	public SimulationRunDetailsPanel getSimRunDetailsPanel()
	{
		if (_detailsPanel == null)
		{
			_detailsPanel = createSimulationRunDetailsPanel();
		}
		return _detailsPanel;
	}

	/** The dialog that makes and edits simulations. */
	protected abstract CreateSimulationDialog getSimulationDialog(Frame parent, boolean modal);

	/** The title of the dialog's table of alternatives. */
	protected String getTablePanelBorder()
	{
		return "Alternatives";
	}

	/** The class of the map glyph of the active run; none here. */
	public String getGlyphClassName()
	{
		return null;
	}

	// ---- the simulation ----------------------------------------------------------------------------

	public SimulationPeriod getSimulation()
	{
		return _simulation;
	}

	public SimulationTree getSimulationTree()
	{
		return _simulationTree;
	}

	/** True while this user holds the lock of the open simulation. */
	public boolean hasWriteLock()
	{
		return _simulation != null && _hasWriteLock;
	}

	/** The simulation's results file. */
	public String getDSSFilename()
	{
		return _simulation == null ? null : _simulation.getOutputDSSFilePath();
	}

	/** True when computes are to be made even of unchanged alternatives (the mode's option). */
	public boolean getForceRecompute()
	{
		HECProperties props = ClientApp.app().getProperties();
		return props != null && "true".equalsIgnoreCase(props.getProp("SimulationModule.forceRecompute"));
	}

	private static String model()
	{
		return ClientApp.app().getAppType();
	}

	/** Makes a simulation from what the user gives in the simulation dialog, and opens it. */
	public void newSimulation()
	{
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null || !closeSimulation())
		{
			return;
		}
		CreateSimulationDialog dlg = getSimulationDialog(_frame, true);
		dlg.setEditMode(CreateSimulationDialog.NEW_SIMULATION);
		dlg.fillForm();
		dlg.setVisible(true);
		if (dlg.isCanceled())
		{
			return;
		}
		String name = dlg.getName().trim();
		SimulationPeriod sim = (SimulationPeriod) wk.newManager(model(), SimulationPeriod.class.getName());
		String fileName = RMAIO.userNameToFileName(name);
		Identifier id = new Identifier(wk.getWorkspacePath() + "/" + model() + "/" + fileName + "/" + fileName + SIMULATION_EXTENSION);
		id.setName(name);
		sim.setIdentifier(id);
		sim.setName(name);
		takeForm(sim, dlg);
		if (!wk.saveManager(model(), sim))
		{
			ClientApp.app().postError("Failed to save simulation " + name, "New Simulation");
			return;
		}
		copyRuns(sim, dlg.getSelectedRuns());
		sim.runExtract(sim.getSimulationExtract(wk));
		wk.saveManager(model(), sim);
		setSimulation(sim);
	}

	/** Takes the time window and alternatives of the dialog. */
	private static void takeForm(SimulationPeriod sim, CreateSimulationDialog dlg)
	{
		sim.setRunTimeWindow(new RunTimeWindow(new HecTime(dlg.getStartDate()), new HecTime(dlg.getEndDate()),
				new HecTime(dlg.getLookbackDate())));
		sim.setTimestep(dlg.getTimestep(), dlg.getTimeStepType());
		sim.setAlternatives(dlg.getSelectedRuns());
	}

	/**
	 * Copies the watershed's runs of those names into the simulation, with their model
	 * alternatives and the program managers these refer to (which copy what they use).
	 */
	protected void copyRuns(SimulationPeriod sim, String[] names)
	{
		ClientWorkspace wk = ClientApp.Workspace();
		for (String name : names)
		{
			SimulationRun base = null;
			for (ManagerProxy mp : wk.getManagerProxyList(model()))
			{
				if (name.equals(mp.getName()) && isRun(mp.getClassName()))
				{
					base = (SimulationRun) mp.getManager();
					break;
				}
			}
			if (base == null)
			{
				continue;
			}
			// its name in the simulation: its alternatives' names, each padded with '-' to the model
			// name length
			String runName = "";
			for (Object o : base.getAltList())
			{
				String altName = ((AltItem) o).getAltName();
				runName += altName + "-".repeat(Math.max(0, base.getModelNameLength() - altName.length()));
			}
			if (sim.getSimulationRun(runName) != null)
			{
				continue;
			}
			String folder = sim.getSimulationPath() + "/" + model();
			Vector<AltItem> items = new Vector<>();
			for (Object o : base.getAltList())
			{
				AltItem item = (AltItem) o;
				ModelAlt alt = base.getModelAlt(item);
				ModelReference ref = alt == null ? null : alt.getModelRef();
				Manager program = alt == null ? null : alt.getManager();
				if (program == null)
				{
					printError("No " + item.getProgram() + " alternative " + item.getAltName() + " for " + name);
					continue;
				}
				// the copies in the simulation are named after the run: "run:alternative"
				Manager programCopy = program.saveManagerAs(sim.getSimulationPath() + "/" + ref.wkspName, runName, sim);
				ModelAlt altCopy = (ModelAlt) alt.saveManagerAs(folder, runName, sim);
				if (programCopy == null || altCopy == null)
				{
					printError("Failed to copy " + item.getAltName() + " into " + sim.getName());
					continue;
				}
				ModelReference copyRef = new ModelReference(ref.id, ref.className, ref.wkspName);
				copyRef.newId = programCopy.getIndex();
				altCopy.setModelRef(copyRef);
				sim.saveManager(model(), altCopy);
				// its position in the run (from 1) says which part of the run's name is its own
				items.add(new AltItem(item.getProgram(), item.getAltName(), items.size() + 1, altCopy.getIndex()));
			}
			SimulationRun run = (SimulationRun) base.saveManagerAs(folder, null, sim);
			if (run != null)
			{
				run.setAltList(items);
				run.setName(runName);
				sim.saveManager(model(), run);
			}
		}
		// the models' workspaces list the copies made in them
		wk.saveWorkspace();
	}

	private static boolean isRun(String className)
	{
		try
		{
			return SimulationRun.class.isAssignableFrom(Class.forName(className))
					&& !SimulationTrialRun.class.isAssignableFrom(Class.forName(className));
		}
		catch (ClassNotFoundException | LinkageError | NullPointerException e)
		{
			return false;
		}
	}

	/** Opens a simulation the user picks. */
	public void openSimulation()
	{
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null || !closeSimulation())
		{
			return;
		}
		ManagerChooser chooser = new ManagerChooser(_frame, true, ObjectChooser.OPEN, 0L);
		chooser.setTitle("Open Simulation");
		chooser.setManagerType(model(), SimulationPeriod.class.getName(), "Simulation");
		chooser.setVisible(true);
		Identifier id = chooser.ok() ? chooser.getIdentifier() : null;
		Manager m = id == null ? null : wk.openManager(model(), id);
		if (m instanceof SimulationPeriod)
		{
			setSimulation((SimulationPeriod) m);
		}
	}

	/** Saves the open simulation and its managers. */
	public boolean saveSimulation()
	{
		if (_simulation == null)
		{
			return false;
		}
		boolean ok = true;
		for (Object o : _simulation.getSimulationRuns())
		{
			SimulationRun run = (SimulationRun) o;
			if (run.isModified())
			{
				ok &= run.saveManager();
			}
		}
		// the simulation's networks and alternatives its editors changed
		for (ManagerProxy mp : _simulation.getManagerProxyList(model()))
		{
			if (mp.isLoaded() && mp.getManager().isModified() && !(mp.getManager() instanceof SimulationRun))
			{
				ok &= _simulation.saveManager(model(), mp.getManager());
			}
		}
		ok &= ClientApp.Workspace().saveManager(model(), _simulation);
		if (!ok)
		{
			ClientApp.app().postWarning("Failed to save Simulation " + _simulation.getName(), "Save Failed");
		}
		return ok;
	}

	/** Edits the open simulation's time window and alternatives in the simulation dialog. */
	public void editSimulation()
	{
		if (_simulation == null)
		{
			return;
		}
		CreateSimulationDialog dlg = getSimulationDialog(_frame, true);
		dlg.setEditMode(CreateSimulationDialog.EDIT_SIMULATION);
		dlg.fillForm(_simulation);
		dlg.setVisible(true);
		if (dlg.isCanceled())
		{
			return;
		}
		takeForm(_simulation, dlg);
		copyRuns(_simulation, dlg.getSelectedRuns());
		saveSimulation();
		simulationEditComplete();
		setSimulation(_simulation);
	}

	/** Told after the open simulation was edited. */
	protected void simulationEditComplete()
	{
	}

	/** Deletes a simulation the user picks, with its folder. */
	public void deleteSimulation()
	{
		ClientWorkspace wk = ClientApp.Workspace();
		if (wk == null)
		{
			return;
		}
		ManagerChooser chooser = new ManagerChooser(_frame, true, ObjectChooser.DELETE, 0L);
		chooser.setTitle("Delete Simulation");
		chooser.setManagerType(model(), SimulationPeriod.class.getName(), "Simulation");
		chooser.setVisible(true);
		Identifier id = chooser.ok() ? chooser.getIdentifier() : null;
		if (id == null || JOptionPane.showConfirmDialog(_frame, "Delete simulation " + id.getName() + "?", "Delete Simulation",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}
		if (_simulation != null && id.getPath().equals(_simulation.getPath()) && !closeSimulation())
		{
			return;
		}
		wk.deleteManager(model(), id);
	}

	/** For the open simulation, a network or alternative edited in it is a change of it, saved with it (saveSimulation). */
	@Override
	public int checkAndSaveManagerChanges(String model, Manager manager, String className, String typeName, boolean ask)
	{
		if (manager == null || manager != _simulation)
		{
			return super.checkAndSaveManagerChanges(model, manager, className, typeName, ask);
		}
		boolean changed = _simulation.isModified();
		for (ManagerProxy mp : _simulation.getManagerProxyList(model()))
		{
			changed |= mp.isLoaded() && mp.getManager().isModified();
		}
		int opt = !changed ? JOptionPane.NO_OPTION : !ask ? JOptionPane.YES_OPTION : JOptionPane.showConfirmDialog(_frame,
				"Save the changes to " + typeName + " " + _simulation.getName() + "?", "Save " + typeName, JOptionPane.YES_NO_CANCEL_OPTION);
		if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
		{
			return 0;
		}
		return opt == JOptionPane.YES_OPTION && !saveSimulation() ? -1 : 1;
	}

	/**
	 * Closes the open simulation, asking to save its changes.
	 *
	 * @return false when the user canceled
	 */
	public boolean closeSimulation()
	{
		if (_simulation == null)
		{
			return true;
		}
		if (checkAndSaveManagerChanges(model(), _simulation, _simulation.getClass().getName(), "Simulation") <= 0)
		{
			return false;
		}
		if (_hasWriteLock)
		{
			unlockManager(_simulation, "Failed to unlock ", _simCallback[0], null);
		}
		_hasWriteLock = false;
		ClientApp.Workspace().unloadManager(model(), _simulation.getIdentifier());
		setSimulation(null);
		return true;
	}

	/**
	 * Shows the simulation (null for none): locks it for this user, builds its tree with the run
	 * that was active set active, and shows its maps.
	 *
	 * @return false when there is no simulation to show
	 */
	public boolean setSimulation(SimulationPeriod simulation)
	{
		_simulation = simulation;
		_alignment = simulation == null ? null : simulation.getStreamAlignment();
		_hasWriteLock = simulation != null && lockManager(simulation, "Failed to lock simulation ", null, null, _simCallback);
		SimulationTreeNode root = new SimulationTreeNode(simulation);
		setSimulationTree(root);
		if (simulation != null)
		{
			for (Object o : simulation.getSimulationRuns())
			{
				SimulationRun run = (SimulationRun) o;
				SimulationRunTreeNode node = newSimulationRunTreeNode(run, _simulationTree);
				root.add(node);
				for (Object t : run.getTrials())
				{
					node.add(newSimulationRunTreeNode((SimulationRun) t, _simulationTree));
				}
			}
			((javax.swing.tree.DefaultTreeModel) _simulationTree.getModel()).reload();
			for (int i = 0; i < _simulationTree.getRowCount(); i++)
			{
				_simulationTree.expandRow(i);
			}
		}
		setSimulationTree(root);
		activeRunChanged(new ChangeEvent(this));
		return simulation != null;
	}

	private void setSimulationTree(SimulationTreeNode root)
	{
		if (root == null)
		{
			root = new SimulationTreeNode(null);
		}
		if (_simulationTree == null || _simulationTree.getModel().getRoot() != root)
		{
			_simulationTree = createSimulationTree(root);
			_simulationTree.addActiveRunChangeListener(this);
			_simulationTree.addTreeSelectionListener(e -> updateComputeButton());
			_simulationTree.addTreeSelectionListener(e -> {
				// the details of the run selected
				if (e.getPath().getLastPathComponent() instanceof SimulationRunTreeNode n)
				{
					getSimRunDetailsPanel().fillPanel(_simulation, n.getSimulationRun());
				}
			});
			getSimRunDetailsPanel().fillPanel(null, null); // no run of the new tree selected yet
			_treePanel.removeAll();
			_treePanel.add(new JScrollPane(_simulationTree), BorderLayout.CENTER);
			_treePanel.revalidate();
		}
	}

	// ---- runs --------------------------------------------------------------------------------

	/** The active run of the simulation, null when none is. */
	public SimulationRun getActiveRun()
	{
		return _simulationTree == null ? null : _simulationTree.getActiveRun();
	}

	/** Told the run that is now active (null for none). */
	public void setActiveSimRun(SimulationRun run)
	{
	}

	@Override
	public void activeRunChanged(ChangeEvent e)
	{
		setActiveSimRun(_simulationTree == null ? null : _simulationTree.getActiveRun());
		updateManagerMaps();
		updateComputeButton();
		for (ActiveRunChangeListener l : new Vector<>(_activeRunListeners))
		{
			l.activeRunChanged(e);
		}
	}

	public void addActiveRunChangedListener(ActiveRunChangeListener l)
	{
		if (!_activeRunListeners.contains(l))
		{
			_activeRunListeners.add(l);
		}
	}

	/**
	 * The model's runs (their names and the simulation run's) of the active run (includeAll false)
	 * or of all the simulation's runs.
	 */
	public Vector<RunInfo> getRunNames(boolean includeAll, String model)
	{
		Vector<RunInfo> names = new Vector<>();
		Vector<SimulationRun> runs = new Vector<>();
		if (includeAll && _simulation != null)
		{
			for (Object o : _simulation.getSimulationRuns())
			{
				runs.add((SimulationRun) o);
				runs.addAll(((SimulationRun) o).getTrials());
			}
		}
		else if (getActiveRun() != null)
		{
			runs.add(getActiveRun());
		}
		for (SimulationRun run : runs)
		{
			for (Object n : run.getModelNames(model))
			{
				if (names.stream().noneMatch(r -> r.runName.equals(n)))
				{
					names.add(new RunInfo((String) n, run.toString()));
				}
			}
		}
		return names;
	}

	/** Enables computing while a run is active. */
	protected void updateComputeButton()
	{
		boolean active = getActiveRun() != null;
		_computeButton.setEnabled(active);
		if (_computeMenuItem != null)
		{
			_computeMenuItem.setEnabled(active);
		}
	}

	/** Shows the watershed's streams and the active run on the map. */
	@Override
	public void updateManagerMaps()
	{
		// only the current mode draws on the shared map, and only of an open watershed: resetting the
		// modes of one closed, the frame empties the map itself (HecClientFrame.resetWorkspace)
		if (_frame.getCurrentMode() == this && ClientApp.Workspace() != null)
		{
			addManagerMaps();
		}
	}

	@Override
	public void modeSelected()
	{
		updateManagerMaps();
	}

	public void addManagerMaps()
	{
		Vector<Object> maps = new Vector<>();
		if (_alignment != null)
		{
			maps.add(_alignment);
		}
		if (getActiveRun() != null)
		{
			maps.add(getActiveRun());
		}
		_frame.getMapPanel().resetManagerMaps(maps);
	}

	@Override
	public void resetWorkspace()
	{
		_hasWriteLock = false;
		setSimulation(null);
	}

	@Override
	public boolean workspaceClosing()
	{
		return closeSimulation();
	}

	// ---- computing -------------------------------------------------------------------------

	/** Computes the active run. */
	public void computeActiveRun()
	{
		if (getActiveRun() != null)
		{
			computeRun(getActiveRun(), -1, false, true);
		}
	}

	public boolean computeRun(SimulationRun run, int cpuCount, boolean waitForComplete)
	{
		return computeRun(run, cpuCount, waitForComplete, true);
	}

	/**
	 * Saves the simulation, extracts the alternatives' inputs into it and computes the run,
	 * reporting to a progress display. Without waiting, the compute runs beside the display and
	 * true is returned at once.
	 *
	 * @param overwriteLog start the compute log anew
	 * @return whether the compute succeeded (true when not waited for)
	 */
	public boolean computeRun(SimulationRun run, int cpuCount, boolean waitForComplete, boolean overwriteLog)
	{
		if (_simulation == null || run == null)
		{
			return false;
		}
		saveSimulation();
		// a compute waited for was asked for as it is (the mode asks first about an unchanged run)
		_simulation.setComputeAll(waitForComplete || getForceRecompute());
		RmiProgressImpl progress = createComputeProgress(run, _frame);
		boolean[] ok = new boolean[1];
		Runnable compute = () ->
		{
			_simulation.runExtract(_simulation.getSimulationExtract(ClientApp.Workspace()));
			ok[0] = _simulation.computeRun(run, cpuCount);
			String message = ok[0] ? "Compute Complete" : "Compute Failed";
			try
			{
				if (progress != null)
				{
					progress.runComplete(message);
				}
				else
				{
					runComplete(message);
				}
			}
			catch (RemoteException e)
			{
				runComplete(message);
			}
		};
		if (progress != null)
		{
			progress.addRunObserver(this);
			try
			{
				// a networked server reaches the display through java.rmi, as RssAltConfigMode's does
				if (ClientApp.app().networked)
				{
					progress.exportServer();
				}
			}
			catch (RemoteException e)
			{
				System.out.println("computeRun: can't export the progress display " + e);
			}
			run.setUserInterface(progress.getRemoteReference());
		}
		if (progress == null || waitForComplete || !_frame.isVisible())
		{
			if (progress != null && progress.getDialog() != null && _frame.isVisible()) // its messages shown, waited for too
			{
				progress.getDialog().setTitle("Compute " + run.getUserName());
				progress.getDialog().startRun(true);
			}
			compute.run();
			return ok[0];
		}
		progress.setCompute(compute, "Compute " + run.getUserName());
		progress.makeCall(false);
		return true;
	}

	/** The display a compute of the run reports to. */
	protected RmiProgressImpl createComputeProgress(SimulationRun run, Frame frame)
	{
		try
		{
			return new RmiProgressImpl(frame);
		}
		catch (RemoteException e)
		{
			return null;
		}
	}

	/** Told that a compute ended; the observers are told too. */
	@Override
	public void runComplete(Object message)
	{
		getSimRunDetailsPanel().fillPanel(_simulation, getActiveRun());
		if (_simulationTree != null)
		{
			_simulationTree.repaint();
		}
		for (RunObserver o : new Vector<>(_runObservers))
		{
			o.runComplete(message);
		}
	}

	public void addRunObserver(RunObserver o)
	{
		if (!_runObservers.contains(o))
		{
			_runObservers.add(o);
		}
	}

	public void removeRunObserver(RunObserver o)
	{
		_runObservers.remove(o);
	}

	// ---- the map's menus ---------------------------------------------------------------------

	/** Shows, for objects of that class selected on the map, the handler's menu. */
	public void addPopupMenuHandler(Class<?> objectClass, PopupMenuHandler handler)
	{
		_popupMenuHandlers.put(objectClass, handler);
	}

	/** The handler of the menus of other objects; none here. */
	public PopupMenuHandler getPopupMenuHandler()
	{
		return null;
	}

	@Override
	public boolean objectPopupMenu(NamedType object, LocalPt point)
	{
		if (object == null)
		{
			return false;
		}
		PopupMenuHandler handler = null;
		for (Class<?> c = object.getClass(); c != null && handler == null; c = c.getSuperclass())
		{
			handler = _popupMenuHandlers.get(c);
		}
		if (handler == null)
		{
			handler = getPopupMenuHandler();
		}
		return handler != null && handler.objectPopupMenu(new NamedType[] {object}, point);
	}

	private void printError(String message)
	{
		System.out.println(getClass().getSimpleName() + ": " + message);
	}
}
