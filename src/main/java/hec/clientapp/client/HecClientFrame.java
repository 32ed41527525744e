/*
 * Builds the main window and keeps the current mode's pieces in it. Menus built by buildMenus send
 * their action commands to actionPerformed, which hands them to the ClientApp. Modes are tabs in
 * _modeTabs, kept in the same order as _modes. Selecting a tab calls modeSelected, which takes the
 * previous mode's Edit and View items, extra menus, tool bar components and map tools out of the
 * frame and puts the new mode's in, using counters to know how many items to remove.
 * resetWorkspace and addWorkspaceEnabledComponent keep watershed-only controls enabled just while
 * a watershed is open.
 */
package hec.clientapp.client;

import hec.appInterface.ApplicationFrame;
import hec.appInterface.ApplicationModule;
import hec.map.MapPanel;
import hec.map.appInterface.MapApplicationFrame;
import hec.clientapp.tcu.CheckForClientAppInterimTermsAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import rma.swing.DefaultJPanel;
import rma.swing.RmaImage;
import rma.swing.RmaJFrame;

/**
 * The main window: File, Edit, View, Tools and Help menus, a tab per mode (ClientMode) beside the
 * shared map, a tool bar the current mode fills, a message (alert) panel and a status line. The
 * Edit and View menus and the tool bar show the current mode's items.
 */
public class HecClientFrame extends RmaJFrame implements ApplicationFrame, MapApplicationFrame, ActionListener, ItemListener
{
	private static final long serialVersionUID = 1L;

	protected ClientApp _app;
	protected MapPanel _mapPanel;
	protected OptionDialog _optionsDialog;
	protected JMenuBar menuBar;
	protected JMenu menuFile;
	protected JMenu menuEdit;
	protected JMenu menuView;
	protected JMenu menuTools;
	protected JMenu menuHelp;
	protected JMenu iconMenu;
	protected JMenuItem menuItemNew;
	protected JMenuItem menuItemOpen;
	protected JMenuItem menuItemSave;
	protected JMenuItem menuItemSaveAll;
	protected JMenuItem menuItemClose;
	protected JMenuItem menuItemExit;
	protected JMenuItem menuItemOptions;
	protected JMenuItem menuItemAbout;

	private String _appTitle = "";
	private final Vector<ClientMode> _modes = new Vector<>();
	private final JTabbedPane _modeTabs = new JTabbedPane();
	private final JPanel _toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
	/** The current mode's tool bar components, shown below the menus whether the tool panel is or not. */
	private final JPanel _modeToolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
	private final JPanel _mapToolHolder = new JPanel(new BorderLayout());
	private final JTextArea _alertArea = new JTextArea(4, 60);
	private final JScrollPane _alertPanel = new JScrollPane(_alertArea);
	private final JLabel _statusLabel = new JLabel(" ");
	/**
	 * Controls that are enabled only while a watershed is open; resetWorkspace toggles them all
	 * together.
	 */
	private final List<Component> _workspaceEnabledComponents = new ArrayList<>();
	private final List<Component> _modeMenus = new ArrayList<>();
	/**
	 * How many items the current mode put at the top of Edit and at the end of View, so
	 * modeSelected can take exactly those out again.
	 */
	private int _modeEditItems = 0;
	private int _modeViewItems = 0;
	private ClientMode _currentMode;
	private String _dssLogFile;

	public HecClientFrame()
	{
		super();
		_app = ClientApp.app();
		// The window's close button does nothing by itself; the listener routes it through
		// menuItemExit_Action, so any mode can refuse to close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				menuItemExit_Action(null);
			}
		});
		_mapPanel = new MapPanel();
		// map tools a mode hands the map anew (Watershed Setup's station tool once a watershed has water quality) show at once
		_mapPanel.addPropertyChangeListener("mapTools", e -> {
			_mapToolHolder.removeAll();
			if (e.getNewValue() != null)
			{
				_mapToolHolder.add((Component) e.getNewValue(), BorderLayout.NORTH);
			}
			_mapToolHolder.revalidate();
			_mapToolHolder.repaint();
		});
		_alertArea.setEditable(false);
		buildMenus();
		setJMenuBar(menuBar);

		// the map with the map tools of the current mode in a column at its left
		JPanel mapArea = new JPanel(new BorderLayout());
		mapArea.add(_mapToolHolder, BorderLayout.WEST);
		mapArea.add(_mapPanel, BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _modeTabs, mapArea);
		split.setResizeWeight(0.25);
		_modeTabs.setMinimumSize(new Dimension(200, 100));
		JSplitPane vertical = new JSplitPane(JSplitPane.VERTICAL_SPLIT, split, _alertPanel);
		vertical.setResizeWeight(0.85);
		getContentPane().setLayout(new BorderLayout());
		JPanel north = new JPanel(new BorderLayout());
		north.add(_toolPanel, BorderLayout.NORTH);
		north.add(_modeToolBar, BorderLayout.SOUTH);
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(vertical, BorderLayout.CENTER);
		getContentPane().add(_statusLabel, BorderLayout.SOUTH);
		// Every tab change, by the user or by code, goes through modeSelected.
		_modeTabs.addChangeListener(e -> modeSelected((ClientMode) _modeTabs.getSelectedComponent()));
	}

	// ---- menus ------------------------------------------------------------------------------

	private JMenuItem item(JMenu menu, String text, int mnemonic, String command)
	{
		// The action command is what actionPerformed switches on, so the strings here and there
		// must match.
		JMenuItem item = new JMenuItem(text, mnemonic);
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	/** Builds the menus; subclasses add their items after calling this. */
	protected void buildMenus()
	{
		menuBar = new JMenuBar();
		menuFile = new JMenu("File");
		menuFile.setMnemonic(KeyEvent.VK_F);
		menuItemNew = item(menuFile, "New Watershed...", KeyEvent.VK_N, "newWorkspace");
		menuItemOpen = item(menuFile, "Open Watershed...", KeyEvent.VK_O, "openWorkspace");
		menuItemSave = item(menuFile, "Save Watershed", KeyEvent.VK_S, "saveWorkspace");
		menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK));
		menuItemClose = item(menuFile, "Close Watershed", KeyEvent.VK_C, "closeWorkspace");
		menuItemSaveAll = item(menuFile, "Save All", KeyEvent.VK_A, "saveAll");
		menuFile.addSeparator();
		menuItemExit = item(menuFile, "Exit", KeyEvent.VK_X, "exit");
		addWorkspaceEnabledComponent(menuItemSave);
		addWorkspaceEnabledComponent(menuItemClose);
		addWorkspaceEnabledComponent(menuItemSaveAll);

		menuEdit = new JMenu("Edit");
		menuEdit.setMnemonic(KeyEvent.VK_E);

		menuView = new JMenu("View");
		menuView.setMnemonic(KeyEvent.VK_V);
		iconMenu = new JMenu("Icons");
		menuView.add(iconMenu);

		menuTools = new JMenu("Tools");
		menuTools.setMnemonic(KeyEvent.VK_T);
		menuItemOptions = item(menuTools, "Options...", KeyEvent.VK_O, "options");

		menuHelp = new JMenu("Help");
		menuHelp.setMnemonic(KeyEvent.VK_H);
		JMenuItem terms = new JMenuItem(new CheckForClientAppInterimTermsAction(this));
		menuHelp.add(terms);
		menuHelp.addSeparator();
		menuItemAbout = item(menuHelp, "About...", KeyEvent.VK_A, "about");

		menuBar.add(menuFile);
		menuBar.add(menuEdit);
		menuBar.add(menuView);
		menuBar.add(menuTools);
		menuBar.add(menuHelp);
	}

	/** A component that is enabled only while a watershed is open. */
	public Component addWorkspaceEnabledComponent(Component c)
	{
		_workspaceEnabledComponents.add(c);
		// Set at once from the current state, so a control added after a watershed opened is not
		// left disabled.
		c.setEnabled(ClientApp.Workspace() != null);
		return c;
	}

	public void setIconMenuEnabled(boolean enabled)
	{
		iconMenu.setEnabled(enabled);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// Events without a command, such as those from action-backed items, are ignored here.
		if (cmd == null)
		{
			return;
		}
		switch (cmd)
		{
			case "newWorkspace":
				menuItemNew_Action(e);
				break;
			case "openWorkspace":
				menuItemOpen_Action(e);
				break;
			case "saveWorkspace":
				menuItemSave_Action(e);
				break;
			case "saveAll":
				if (ClientApp.Workspace() != null)
				{
					ClientApp.Workspace().saveAllManagers();
				}
				break;
			case "closeWorkspace":
				_app.closeWorkspace();
				break;
			case "exit":
				menuItemExit_Action(e);
				break;
			case "options":
				menuItemOptions_Action(null);
				break;
			case "about":
				helpAbout();
				break;
			default:
				break;
		}
	}

	/** Mode changes made through check box items come here; nothing is done by default. */
	public void itemStateChanged(ItemEvent e)
	{
	}

	protected void menuItemNew_Action(ActionEvent e)
	{
		if (_app.newWorkspace())
		{
			updateTitle();
		}
	}

	protected void menuItemOpen_Action(ActionEvent e)
	{
		if (_app.openWorkspace())
		{
			updateTitle();
		}
	}

	protected void menuItemSave_Action(ActionEvent e)
	{
		if (!_app.saveWorkspace())
		{
			_app.postError("The watershed could not be saved.", "Save Failed");
		}
	}

	protected void menuItemExit_Action(ActionEvent e)
	{
		// A first pass asks every mode; if one refuses, nothing is closed and the program keeps
		// running.
		for (ClientMode m : _modes)
		{
			if (!m.workspaceClosing())
			{
				return;
			}
		}
		// Only when all modes agreed are they told to close, and then the program exits.
		for (ClientMode m : _modes)
		{
			m.modeClosing();
		}
		_app.exit();
	}

	/** Shows the options, on the page of the panel class given (null for the first). */
	public void menuItemOptions_Action(Class clazz)
	{
		// Created once and reused; fillForm refreshes it with the modes' pages each time it is
		// shown.
		if (_optionsDialog == null)
		{
			_optionsDialog = new OptionDialog(this, true, false);
		}
		_optionsDialog.fillForm(_modes, clazz);
		_optionsDialog.setLocationRelativeTo(this);
		_optionsDialog.setVisible(true);
	}

	/** Shows the map's coordinate extents. */
	public void menuItemGeoDialog_Action(ActionEvent e)
	{
		// Converts the map's view rectangle from screen units to world coordinates before showing
		// its four edges.
		hec.map.WorldRect r = _mapPanel.scale().lr2wr(_mapPanel.scale().getViewRect());
		JOptionPane.showMessageDialog(this, String.format("Map extents: west %.1f, north %.1f, east %.1f, south %.1f", r.w, r.n, r.e, r.s),
				getAppTitle() + " Map", JOptionPane.INFORMATION_MESSAGE);
	}

	public void helpAbout()
	{
		helpAbout(getAppTitle());
	}

	/** Shows the About box of the program, with its version. */
	public void helpAbout(String title)
	{
		java.util.Properties props = rma.util.RMAIO.getAppVersionProperties(_app == null ? getClass() : _app.getClass());
		// Falls back to "unknown" when the version properties or their fullVersion key are
		// missing.
		String version = props == null ? "unknown" : props.getProperty("fullVersion", "unknown");
		java.awt.Image image = RmaImage.loadURLImage(this, getHelpAboutImageFilename());
		// A missing image gives no icon rather than an error.
		JOptionPane.showMessageDialog(this, title + "\nVersion " + version, "About " + title, JOptionPane.INFORMATION_MESSAGE,
				image == null ? null : new ImageIcon(image));
	}

	protected String getHelpAboutImageFilename()
	{
		return null;
	}

	// ---- the application and title --------------------------------------------------------------

	public void setApp(ClientApp app)
	{
		_app = app;
	}

	public ClientApp getApp()
	{
		return _app;
	}

	public String getAppTitle()
	{
		return _appTitle;
	}

	public void setAppTitle(String title)
	{
		// Null is kept as an empty title, so updateTitle never shows "null".
		_appTitle = title == null ? "" : title;
	}

	/** The title: the program's, then the open watershed's name. */
	public void updateTitle()
	{
		String title = getAppTitle();
		if (ClientApp.Workspace() != null)
		{
			// With a watershed named Basin and a program title T, the frame reads "T - Basin".
			title += " - " + ClientApp.Workspace().getTitleName();
		}
		setTitle(title);
	}

	/** The unit system data are shown in (1 English, 2 SI). */
	public int getDisplayUnitSystem()
	{
		// With no application yet, English units (1) are reported.
		return _app == null ? 1 : _app.getClientUnitSystem();
	}

	public void setDssLogFile(String dssLogFile)
	{
		_dssLogFile = dssLogFile;
	}

	public String getDssLogFile()
	{
		return _dssLogFile;
	}

	/** A panel with more settings for a new watershed; none by default. */
	public DefaultJPanel getWatershedDataAccessoryPanel()
	{
		return null;
	}

	/** Brings the frame up to date after a watershed was opened or closed. */
	public void resetWorkspace()
	{
		boolean open = ClientApp.Workspace() != null;
		for (Component c : _workspaceEnabledComponents)
		{
			c.setEnabled(open);
		}
		// Iterates over a copy, so a mode that adds or removes modes while resetting does not
		// disturb the loop.
		for (ClientMode m : new Vector<>(_modes))
		{
			m.resetWorkspace();
		}
		if (open && getCurrentMode() != null)
		{
			getCurrentMode().updateManagerMaps(); // the current mode's map of the watershed now open
		}
		else if (!open)
		{
			getMapPanel().resetManagerMaps(new Vector<>()); // nothing of the one closed
		}
		// The status shows the watershed's path while open and a blank otherwise.
		setStatus(open ? ClientApp.Workspace().getWorkspacePath() : " ");
	}

	// ---- messages and cursor ------------------------------------------------------------------

	public void printMessage(String message)
	{
		_alertArea.append(message);
		_alertArea.append("\n");
		// Moving the caret to the end scrolls the alert panel to the newest message.
		_alertArea.setCaretPosition(_alertArea.getDocument().getLength());
	}

	public void setStatus(String status)
	{
		// A single space keeps the status label's height when there is nothing to show.
		_statusLabel.setText(status == null || status.isEmpty() ? " " : status);
	}

	public void setAlertPanel(boolean shown)
	{
		_alertPanel.setVisible(shown);
	}

	public void setToolPanel(boolean shown)
	{
		_toolPanel.setVisible(shown);
	}

	public void setWaitCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}

	// ---- the map ---------------------------------------------------------------------------

	public MapPanel getMapPanel()
	{
		return _mapPanel;
	}

	/** Redraws the map after tool bar choices changed what the glyphs show. */
	public void setGlyphStateFromToolbar()
	{
		_mapPanel.repaint();
	}

	// ---- modes -----------------------------------------------------------------------------

	public void addMode(ClientMode mode)
	{
		addMode(mode, true);
	}

	/** Adds a mode as the last tab. */
	public void addMode(ClientMode mode, boolean enabled)
	{
		addMode(mode, enabled, _modes.size());
	}

	/** Adds a mode as tab number index. */
	public void addMode(ClientMode mode, boolean enabled, int index)
	{
		if (mode == null || _modes.contains(mode))
		{
			return;
		}
		// The index is clamped into 0..size, so index 10 with three modes adds the tab at 3 and a
		// negative index adds it first.
		int i = Math.max(0, Math.min(index, _modes.size()));
		// The mode is told it opens before it enters the list and its tab is inserted.
		mode.modeOpening();
		_modes.add(i, mode);
		_modeTabs.insertTab(mode.menuName(), null, mode, null, i);
		_modeTabs.setEnabledAt(i, enabled);
		// The first mode added becomes current, if inserting its tab did not already make it so.
		if (_currentMode == null)
		{
			modeSelected(mode);
		}
	}

	public void removeMode(ClientMode mode)
	{
		int i = _modes.indexOf(mode);
		if (i < 0)
		{
			return;
		}
		_modes.remove(i);
		_modeTabs.removeTabAt(i);
		// The tab change may already have moved away from the removed mode; this catches the case
		// where it did not, and clears the current mode when no modes remain.
		if (_currentMode == mode)
		{
			modeSelected(_modes.isEmpty() ? null : (ClientMode) _modeTabs.getSelectedComponent());
		}
	}

	public ClientMode[] getModes()
	{
		return _modes.toArray(new ClientMode[0]);
	}

	public ClientMode getModeByName(String name)
	{
		for (ClientMode m : _modes)
		{
			if (m.menuName().equals(name))
			{
				return m;
			}
		}
		return null;
	}

	public ClientMode getModeByClass(Class modeClass)
	{
		for (ClientMode m : _modes)
		{
			if (modeClass.isInstance(m))
			{
				return m;
			}
		}
		return null;
	}

	public ClientMode getCurrentMode()
	{
		return _currentMode;
	}

	public ApplicationModule getCurrentModule()
	{
		return _currentMode;
	}

	public boolean selectMode(String name)
	{
		ClientMode m = getModeByName(name);
		if (m == null)
		{
			return false;
		}
		_modeTabs.setSelectedComponent(m);
		// True only when the switch happened; the current mode's switchModeOk can keep it
		// selected.
		return _currentMode == m;
	}

	public void selectMode(int index)
	{
		if (index >= 0 && index < _modes.size())
		{
			_modeTabs.setSelectedIndex(index);
		}
	}

	/** Puts the menus and tool bar items of the newly selected mode in place. */
	protected void modeSelected(ClientMode mode)
	{
		// Returning here also ends the second call that the re-selection below causes.
		if (mode == _currentMode)
		{
			return;
		}
		if (_currentMode != null)
		{
			// The veto is only asked of a mode still in the list, so a removed mode is replaced
			// without being asked; a null mode is never refused.
			if (mode != null && _modes.contains(_currentMode) && !_currentMode.switchModeOk())
			{
				// Re-selecting the old tab fires the change listener again with the current mode,
				// which returns at once.
				_modeTabs.setSelectedComponent(_currentMode); // the current mode stays
				return;
			}
			_currentMode.modeDeselected();
		}
		for (int i = 0; i < _modeEditItems; i++)
		{
			// The mode's Edit items sit at the start of the menu, so removing index 0 that many
			// times removes them and keeps the frame's own items.
			menuEdit.remove(0);
		}
		for (int i = 0; i < _modeViewItems; i++)
		{
			// The mode's View items were appended after Icons, so they are removed from the end.
			menuView.remove(menuView.getMenuComponentCount() - 1);
		}
		for (Component c : _modeMenus)
		{
			menuBar.remove(c);
		}
		_modeMenus.clear();
		_modeToolBar.removeAll();
		_mapToolHolder.removeAll();
		_currentMode = mode;
		_modeEditItems = 0;
		_modeViewItems = 0;
		if (mode != null)
		{
			for (Component c : mode.getEditMenuComponents())
			{
				// Inserting at the running count keeps the mode's items in their order ahead of
				// any items the frame put in Edit.
				menuEdit.add(c, _modeEditItems++);
			}
			for (Component c : mode.getViewMenuComponents())
			{
				menuView.add(c);
				_modeViewItems++;
			}
			// The mode's menus go just before Tools, in order, so Tools and Help stay last.
			int at = menuBar.getComponentIndex(menuTools);
			for (JMenu m : mode.getMenus())
			{
				menuBar.add(m, at++);
				_modeMenus.add(m);
			}
			for (Component c : mode.getToolBarComponents())
			{
				_modeToolBar.add(c);
			}
			_mapPanel.setMapTools(mode.mapTools()); // its selected tool becomes the map's; the "mapTools" listener shows them
			mode.modeSelected();
		}
		// Edit is disabled when neither the frame nor the mode put anything in it.
		menuEdit.setEnabled(menuEdit.getMenuComponentCount() > 0);
		menuBar.revalidate();
		menuBar.repaint();
		_modeToolBar.revalidate();
		_modeToolBar.repaint();
		_mapToolHolder.revalidate();
		_mapToolHolder.repaint();
	}
}
