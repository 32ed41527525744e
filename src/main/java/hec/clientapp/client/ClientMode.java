package hec.clientapp.client;

import hec.appInterface.ApplicationModule;
import hec.io.FileLock;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.map.ButtonGifStrings;
import hec.map.LocalPt;
import hec.map.MapToolPanel;
import hec.map.appInterface.MapApplicationModule;
import hec.server.NameDialog;
import hec.clientapp.model.Manager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.DefaultJPanel;
import rma.swing.RmaImage;

/**
 * A mode (tab) of the main window: its control panel, the items it puts in the Edit and View menus,
 * its own menus, tool bar components and map tools, and the handling common to the modes of the
 * managers they edit (asking to save, choosing, creating, locking).
 */
public class ClientMode extends JPanel implements ApplicationModule, MapApplicationModule, ActionListener, ItemListener,
		CallBackInterface
{
	private static final long serialVersionUID = 1L;
	/** FileLock types of a lock and an unlock request. */
	public static final int LOCK_REQUEST = 6;
	public static final int UNLOCK_REQUEST = 7;

	public HecClientFrame _frame;
	protected MapToolPanel _mapTools;
	protected Vector _selectedObjects = new Vector();
	protected ImageIcon _lockIcon = RmaImage.getImageIcon("Images/smallLock.gif");
	protected ImageIcon _unlockIcon = RmaImage.getImageIcon("Images/smallUnLock.gif");

	private String _menuName = "";
	private final JPanel _controlPanel = new JPanel(new GridBagLayout());
	private final List<Component> _editItems = new ArrayList<>();
	private final List<Component> _viewItems = new ArrayList<>();
	private final List<JMenu> _menus = new ArrayList<>();
	private final List<Component> _toolBarComponents = new ArrayList<>();

	public ClientMode(HecClientFrame frame)
	{
		super(new java.awt.BorderLayout());
		_frame = frame;
		add(_controlPanel, java.awt.BorderLayout.NORTH);
	}

	public HecClientFrame getFrame()
	{
		return _frame;
	}

	public String menuName()
	{
		return _menuName;
	}

	public void setMenuName(String name)
	{
		_menuName = name == null ? "" : name;
		setName(_menuName);
	}

	public String toString()
	{
		return _menuName;
	}

	// ---- what the mode shows ------------------------------------------------------------------

	public void addControlPanelComponent(Component c, GridBagConstraints constraints)
	{
		_controlPanel.add(c, constraints);
	}

	public JPanel getControlPanel()
	{
		return _controlPanel;
	}

	public void addEditMenuItem(JMenuItem item)
	{
		_editItems.add(item);
	}

	public void addEditMenuSeparator()
	{
		_editItems.add(new JPopupMenu.Separator());
	}

	public void addViewMenuItem(JMenuItem item)
	{
		_viewItems.add(item);
	}

	/** Adds a menu of its own to the menu bar while the mode is shown. */
	public void addMenu(JMenu menu)
	{
		_menus.add(menu);
	}

	/** Makes menu the mode's own menu, named after the mode unless it has a name. */
	public void setMenu(JMenu menu)
	{
		if (menu.getText() == null || menu.getText().isEmpty())
		{
			menu.setText(_menuName);
		}
		_menus.add(0, menu);
	}

	public void addToolBarComponent(Component c)
	{
		_toolBarComponents.add(c);
	}

	public List<Component> getEditMenuComponents()
	{
		return _editItems;
	}

	public List<Component> getViewMenuComponents()
	{
		return _viewItems;
	}

	public List<JMenu> getMenus()
	{
		return _menus;
	}

	public List<Component> getToolBarComponents()
	{
		return _toolBarComponents;
	}

	public void setMapTools(MapToolPanel tools)
	{
		_mapTools = tools;
	}

	public MapToolPanel mapTools()
	{
		return _mapTools;
	}

	// ---- what the frame tells the mode ---------------------------------------------------------

	/** The mode is put in the frame (once, before it is first shown). */
	public void modeOpening()
	{
	}

	/** The mode became the current one. */
	public void modeSelected()
	{
	}

	/** Asked before another mode becomes the current one; false keeps this one current. */
	public boolean switchModeOk()
	{
		return true;
	}

	/** Another mode became the current one. */
	public void modeDeselected()
	{
	}

	/** A watershed was opened or closed. */
	public void resetWorkspace()
	{
	}

	/** The watershed changed; bring the mode's view up to date. */
	public void updateWorkspace()
	{
	}

	/** The managers of the watershed changed. */
	public void updateManagerMaps()
	{
	}

	/**
	 * The watershed or program is about to close.
	 *
	 * @return false to keep it open
	 */
	public boolean workspaceClosing()
	{
		return true;
	}

	/** The mode is being closed. */
	public void modeClosing()
	{
	}

	/** A map object was right-clicked; true when the mode showed a menu for it. */
	public boolean objectPopupMenu(NamedType object, LocalPt point)
	{
		return false;
	}

	/** A map object was double-clicked; true when the mode handled it. */
	public boolean objectDoubleClick(NamedType object, LocalPt point)
	{
		return false;
	}

	/** The pages the mode adds to the Options dialog; none by default. */
	public DefaultJPanel[] getModuleOptionsPanels()
	{
		return null;
	}

	/**
	 * True when the user holds the permission level (see HecSecurityManager) for this mode.
	 */
	public boolean checkModePermission(int level)
	{
		return mil.army.usace.hec.rmi.security.HecSecurityManager.getSecurityManager()
				.checkPermission(ClientApp.app().getAppPermissionString() + "." + _menuName, "configure") >= level;
	}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void itemStateChanged(ItemEvent e)
	{
	}

	/** A watched manager file changed on the server. */
	public void notify(String message)
	{
		_frame.printMessage(message);
	}

	/** A map tool button's images (up and over, down and on) and tool tip. */
	protected static ButtonGifStrings images(String up, String down, String tip)
	{
		ButtonGifStrings bgs = new ButtonGifStrings();
		bgs.up = up;
		bgs.over = up;
		bgs.down = down;
		bgs.on = down;
		bgs.toolTipText = tip;
		bgs.borderPainted = true;
		return bgs;
	}

	// ---- managers ---------------------------------------------------------------------------

	/**
	 * Asks whether to save a manager with unsaved changes.
	 *
	 * @return 1 when there was nothing to save or it was saved, 2 when the changes were dropped,
	 *         0 when the user canceled, -1 when saving failed
	 */
	public int checkAndSaveManagerChanges(String model, Manager manager, String className, String typeName)
	{
		return checkAndSaveManagerChanges(model, manager, className, typeName, true);
	}

	public int checkAndSaveManagerChanges(String model, Manager manager, String className, String typeName, boolean ask)
	{
		if (manager == null || !manager.isModified())
		{
			return 1;
		}
		if (ask)
		{
			int opt = JOptionPane.showConfirmDialog(_frame, "Save the changes to " + typeName + " " + manager.getName() + "?",
					"Save " + typeName, JOptionPane.YES_NO_CANCEL_OPTION);
			if (opt == JOptionPane.CANCEL_OPTION || opt == JOptionPane.CLOSED_OPTION)
			{
				return 0;
			}
			if (opt == JOptionPane.NO_OPTION)
			{
				manager.reLoadFile();
				return 2;
			}
		}
		return ClientApp.Workspace().saveManager(model, manager) ? 1 : -1;
	}

	/**
	 * Lets the user choose a manager of className and opens it.
	 *
	 * @return the chosen manager, or null when canceled
	 */
	public Manager chooseManager(String model, Manager current, String className, String typeName)
	{
		ManagerChooser chooser = new ManagerChooser(_frame, true);
		chooser.setTitle("Select " + typeName);
		chooser.setManagerType(model, className, typeName);
		chooser.setLocationRelativeTo(_frame);
		chooser.setVisible(true);
		if (!chooser.ok() || chooser.getIdentifier() == null)
		{
			return null;
		}
		if (current != null && chooser.getIdentifier().getPath() != null
				&& chooser.getIdentifier().getPath().equals(current.getPath()))
		{
			return current;
		}
		return ClientApp.Workspace().openManager(model, chooser.getIdentifier());
	}

	/**
	 * Asks for the name of a new manager of className, creates it in the model's folder with the
	 * file extension and saves it.
	 *
	 * @param existing the identifiers of the managers there are, whose names may not be reused
	 * @return the new manager, or null when canceled or it could not be created
	 */
	public Manager createNewManager(String model, Manager current, String className, String extension, String typeName,
			Vector existing)
	{
		NameDialog dlg = new NameDialog(_frame, true);
		dlg.setTitle("New " + typeName);
		dlg.setLocationRelativeTo(_frame);
		dlg.setVisible(true);
		if (dlg.isCanceled())
		{
			return null;
		}
		String name = dlg.getName();
		if (name == null || name.trim().isEmpty())
		{
			return null;
		}
		if (existing != null)
		{
			for (Object o : existing)
			{
				if (o instanceof Identifier && name.equalsIgnoreCase(((Identifier) o).getName()))
				{
					ClientApp.app().postError(typeName + " " + name + " already exists.", "New " + typeName);
					return null;
				}
			}
		}
		ClientWorkspace wksp = ClientApp.Workspace();
		Manager m = wksp.newManager(model, className);
		if (m == null)
		{
			return null;
		}
		Identifier id = wksp.getManagerIdentifier(model, className, name, extension);
		id.setDescription(dlg.getDescription());
		m.setIdentifier(id);
		m.setName(name);
		m.setDescription(dlg.getDescription());
		m.setModified(true);
		return wksp.saveManager(model, m) ? m : null;
	}

	/**
	 * Locks the manager's file for this user, so no one else edits it; the callback told of
	 * changes to the file is put in callbacks[0].
	 *
	 * @param parent a manager the lock is taken with; null for none
	 * @param item   the menu item showing the lock, selected when locked
	 */
	public boolean lockManager(Manager manager, String failMessage, Manager parent, JCheckBoxMenuItem item,
			RmiFileCallBackImpl[] callbacks)
	{
		if (manager == null || manager.getIdentifier() == null)
		{
			return false;
		}
		RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		try
		{
			if (!fm.lockFile(manager.getIdentifier(), new FileLock(ClientApp.app().getUser(), LOCK_REQUEST)))
			{
				ClientApp.app().postWarning(failMessage + manager.getName(), "Lock Failed");
				if (item != null)
				{
					item.setSelected(false);
				}
				return false;
			}
		}
		catch (RemoteException e)
		{
			ClientApp.app().postWarning(failMessage + manager.getName() + ": " + e, "Lock Failed");
			return false;
		}
		if (callbacks != null && callbacks.length > 0)
		{
			HecFile file = manager.getIdentifier().getFile();
			try
			{
				callbacks[0] = new RmiFileCallBackImpl(this);
				if (file instanceof HecFileImpl)
				{
					((HecFileImpl) file).setCallBack(callbacks[0].getRemoteReference());
				}
			}
			catch (RemoteException e)
			{
				callbacks[0] = null;
			}
		}
		if (item != null)
		{
			item.setSelected(true);
		}
		return true;
	}

	/** Stops telling the callback of changes to the file of the identifier. */
	public void removeCallback(RmiFileCallBackImpl callback, Identifier id)
	{
		HecFile file = id == null ? null : id.getFile();
		if (callback != null && file instanceof HecFileImpl)
		{
			((HecFileImpl) file).removeCallBack(callback.getRemoteReference());
		}
	}

	/** Releases this user's lock of the manager's file and drops its callback; nothing to unlock succeeds. */
	public boolean unlockManager(Manager manager, String failMessage, RmiFileCallBackImpl callback, JCheckBoxMenuItem item)
	{
		if (manager == null || manager.getIdentifier() == null)
		{
			return true;
		}
		RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
		try
		{
			if (!fm.unlockFile(manager.getIdentifier(), new FileLock(ClientApp.app().getUser(), UNLOCK_REQUEST)))
			{
				System.out.println(failMessage + manager.getName());
				return false;
			}
		}
		catch (RemoteException e)
		{
			System.out.println(failMessage + manager.getName() + ": " + e);
			return false;
		}
		HecFile file = manager.getIdentifier().getFile();
		if (callback != null && file instanceof HecFileImpl)
		{
			((HecFileImpl) file).removeCallBack(callback.getRemoteReference());
		}
		if (item != null)
		{
			item.setSelected(false);
		}
		return true;
	}
}
