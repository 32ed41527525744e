/*
 * Provides a dialog base that owns a RoutingPanel and a menu bar with a Routing menu. The menu's
 * New, Copy and Delete items are built by RoutingMenuFactory and act on that panel. Subclasses can
 * hide or restore the Routing menu and insert further menus at a chosen position.
 */
package hec.rss.server.routing;

import hec.rss.server.RoutingPanel;

import java.awt.Frame;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import rma.swing.RmaJDialog;

public class RoutingDialogParent extends RmaJDialog {
	private JMenu _routingMenu = new JMenu( "Routing" );	
	private JMenuItem _addRoutingMenuItem;
	private JMenuItem _deleteRoutingMenuItem;
	private JMenuItem _copyRoutingMenuItem;	
    protected RoutingPanel _routingPanel = new RoutingPanel();
    private JMenuBar _menuBar = new JMenuBar();

	public RoutingDialogParent(Frame frame, boolean b) {
		super(frame, b);
		buildMenuBar();
	}

	private void buildMenuBar() {
		buildRoutingMenu();
		addRoutingMenu();
		setJMenuBar( _menuBar );
    }

	/**
	 * Checked first so that calling this while the menu is already showing does not add it a
	 * second time.
	 */
	protected void addRoutingMenu(){
		if (!menuBarContains(_routingMenu)) {
			_menuBar.add( _routingMenu );
			repaint();
		}
	}

	/**
	 * Compares by identity, so only this exact menu instance counts as present.
	 */
	private boolean menuBarContains(JMenu menu) {
		boolean ret = false;
		int count = _menuBar.getMenuCount();
		for (int i = 0; i< count; i++) {
			if (_menuBar.getMenu( i ) == menu) {
				ret = true;
				break;
			} 
		}
		return ret;
	}

	protected void removeRoutingMenu(){
		if (menuBarContains( _routingMenu )) {
			_menuBar.remove( _routingMenu );
			repaint();
		}
	}
	
	protected void addMenu(JMenu menu, int position) {
		_menuBar.add( menu , position );
	}
	
	private void buildRoutingMenu() {
		_addRoutingMenuItem = RoutingMenuFactory.createAddRoutingMenuItem(this, _routingPanel);
		_routingMenu.add( _addRoutingMenuItem );
		_copyRoutingMenuItem = RoutingMenuFactory.createCopyRoutingMenuItem(this, _routingPanel);
		_routingMenu.add(_copyRoutingMenuItem);	
		_deleteRoutingMenuItem = RoutingMenuFactory.createDeleteRoutingMenuItem(this, _routingPanel);
		_routingMenu.add( _deleteRoutingMenuItem );	
		// Delete starts disabled and is enabled later by the factory's listener, once the panel
		// reports a selected time step other than the all-steps entry.
		_deleteRoutingMenuItem.setEnabled(false);
		_routingMenu.setMnemonic('O');
	}
	
	
}
