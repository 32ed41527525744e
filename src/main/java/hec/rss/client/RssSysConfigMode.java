/*
 * Lets a user view and edit a reservoir network on the map, along with the input time-series data
 * set attached to it. The constructor builds a menu, a control panel with a system combo box and a
 * data-set combo box, and a palette of map tools. actionPerformed routes menu, button and
 * popup-menu events, and itemStateChanged swaps the loaded system or data set when a combo
 * selection changes. The current managers sit in rssSystem and tsDataSet, and rssSystemIds and
 * tsDataSetIds hold the identifiers behind the combo entries. Editing is gated by the Edit
 * Configuration checkbox: setEditLocked takes file locks and keeps their callbacks for the later
 * unlock, and setEditControls enables or disables the editing widgets to match.
 */
package hec.rss.client;

import hec.client.RenameDlg;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.ManagerChooser;
import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.io.FileLock;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.map.ButtonGifStrings;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapToolPanel;
import hec.map.MousePanAdapter;
import hec.map.WorldPt;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.server.DiversionEditorDlg;
import hec.rss.server.JunctionDialog;
import hec.rss.server.ReachDlg;
import hec.rss.server.TSDataSetDialog;
import hec.server.NameDialog;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.rmi.client.FileLockInfoJDialog;
import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.security.HecSecurityManager;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.RmaJComboBox;

/**
 * Mode class for the map client frame. It listens to its own menu items, buttons and popup items
 * as an ActionListener, and to the two combo boxes as an ItemListener. As a CallBackInterface it
 * receives lock-status strings through notify.
 */
@Deprecated
public class RssSysConfigMode extends ClientMode
	implements ActionListener, ItemListener, CallBackInterface 
{
   /**
    * Editor dialogs are created lazily on first use and then reused; keeping them in fields lets
    * setEditControls switch the visible ones between edit and view when the lock state changes.
    */
   private ReservoirJFrame reservoirFrame = null;
   private ReachDlg reachDlg = null;
   private DiversionEditorDlg diversionDlg = null;
   private ReservoirSystemJDialog reservoirSystemDlg=null;
   private TSDataSetDialog tsDataSetDlg = null;
   private JunctionDialog junctionDlg = null;
   private RssSystemDrawPropDlg drawPropDlg = null;
   /**
    * Set by resetWorkspace, passed first to the map in updateManagerMaps, and locked and released
    * through setLocked in canOpen and modeClosing.
    */
   private StreamAlignment streamAlignment = null;
    
   /**
    * Currently open reservoir system, or null when none is loaded; several handlers dereference it
    * once they have checked tsDataSet or the menu state, so it must be loaded before data-set
    * commands run.
    */
   RssSystem   			rssSystem 		= null;
   /**
    * Currently open input data set; fillTimeSeriesChoice always resets it to null and it is
    * reloaded when the resulting combo selection fires itemStateChanged.
    */
   TSDataSet			tsDataSet		= null;

   /**
    * itemStateChanged reads this vector at the combo's selected index, so its order must follow
    * the entries in systemChoice; fillManagerChoice rebuilds both together.
    */
   private Vector	rssSystemIds	= new Vector();
   /**
    * Identifiers behind tsChoice, built by fillTimeSeriesChoice in the order of the system's input
    * data-set names and indexed by the tsChoice selection in itemStateChanged.
    */
   private Vector	tsDataSetIds	= new Vector();
   RmaJComboBox	systemChoice	= new RmaJComboBox();
   /**
    * Enabled only while editing is on, through setEditControls.
    */
   private javax.swing.JButton inputTimeEditButton;
   RmaJComboBox	tsChoice		= new RmaJComboBox();

   /**
    * Its selected state is the single edit flag read by the dialogs, the popup menus, hasWriteLock
    * and notify; buildMenu adds it to the menu only when the permission check passes, so otherwise
    * it stays unselected.
    */
   JCheckBoxMenuItem	editConfigItem;
   /**
    * Shows the lock or unlock icon; setEditLocked swaps the icon after locking or unlocking
    * succeeds.
    */
   JLabel		lockStatusLabel;
   
      
   /**
    * These file commands, together with the matching time-series items and Save All, are enabled
    * and disabled as a group by setEditControls.
    */
   private javax.swing.JMenuItem reservoirNewItem;
   private javax.swing.JMenuItem reservoirSaveItem;
   private javax.swing.JMenuItem reservoirSaveAsItem;
   private javax.swing.JMenuItem reservoirDeleteItem;
   private javax.swing.JMenuItem reservoirRenameItem;

   private javax.swing.JMenuItem tsNewItem;
   private javax.swing.JMenuItem tsSaveItem;
   private javax.swing.JMenuItem tsSaveAsItem;
   private javax.swing.JMenuItem tsDeleteItem;
   private javax.swing.JMenuItem tsRenameItem;
      
   private javax.swing.JMenuItem	saveAllItem;
   
   /**
    * Pick point of the last reach popup; only reachPopupMenu sets it and only breakReach reads it.
    */
   private LocalPt  lastPoint=null;

   /**
    * Lock callbacks that lockManager returns through a one-element array; they are handed back to
    * unlockManager so the matching lock can be released.
    */
   RmiFileCallBackImpl tsLockCallback;
   RmiFileCallBackImpl systemLockCallback;
   
   
   
   /** Creates the system configuration mode
   * @param frame ClientFrame
   */
  public RssSysConfigMode(HecClientFrame frame) 
  {
	// The build steps run before any workspace reset, because resetWorkspace calls
	// setEditControls, which touches the menu items and the Edit button created here.
	super(frame);
	buildMenu();
	buildControlPanel();
	buildMapTools();
  }

	/**
	 * actionPerformed identifies each menu item by the name set through setName, not by its label,
	 * so the names here must match the string comparisons there.
	 */
	protected void buildMenu()
	{
		setMenuName("System Configuration");
		JMenu smenu = new JMenu("System");
		smenu.setMnemonic('S');
		JMenu reservoirMenu = new JMenu("Reservoir System");
		reservoirMenu.setMnemonic('R');
		reservoirNewItem = new JMenuItem("New",'N');
		reservoirNewItem.setName("irNew");
		reservoirNewItem.addActionListener(this);
		reservoirMenu.add(reservoirNewItem);
		
		javax.swing.JMenuItem irOpenItem = new JMenuItem("Open",'O');
		irOpenItem.setName("irOpen");
		irOpenItem.addActionListener(this);
		reservoirMenu.add(irOpenItem);
		
		reservoirSaveItem = new JMenuItem("Save",'S');
		reservoirSaveItem.setName("irSave");
		reservoirSaveItem.addActionListener(this);
		reservoirMenu.add(reservoirSaveItem);
		
		reservoirSaveAsItem = new JMenuItem("Save As",'A');
		reservoirSaveAsItem.setName("irSaveAs");
	  reservoirSaveAsItem.addActionListener(this);
		reservoirMenu.add(reservoirSaveAsItem);
		
		reservoirDeleteItem = new JMenuItem("Delete",'D');
		reservoirDeleteItem.setName("irDelete");
		reservoirDeleteItem.addActionListener(this);
		reservoirMenu.add(reservoirDeleteItem);
		
		reservoirRenameItem = new JMenuItem("Rename",'R');
		reservoirRenameItem.setName("irRename");
		// Rename starts disabled and is enabled only when setEditControls turns editing on.
		reservoirRenameItem.setEnabled(false);
	  reservoirRenameItem.addActionListener(this);
		reservoirMenu.add(reservoirRenameItem);
		smenu.add(reservoirMenu);
		
		JMenu timeSeriesMenu = new JMenu("Input Time Series");
		timeSeriesMenu.setMnemonic('I');
		tsNewItem = new JMenuItem("New",'N');
		tsNewItem.setName("tsNew");
		tsNewItem.addActionListener(this);
		timeSeriesMenu.add(tsNewItem);
		
		javax.swing.JMenuItem tsOpenItem = new JMenuItem("Open",'O');
		tsOpenItem.setName("tsOpen");
		tsOpenItem.addActionListener(this);
		timeSeriesMenu.add(tsOpenItem);
		
		tsSaveItem = new JMenuItem("Save",'S');
		tsSaveItem.setName("tsSave");
		tsSaveItem.addActionListener(this);
		timeSeriesMenu.add(tsSaveItem);
		
		tsSaveAsItem = new JMenuItem("Save As",'A');
		tsSaveAsItem.setName("tsSaveAs");
	  tsSaveAsItem.addActionListener(this);
		timeSeriesMenu.add(tsSaveAsItem);
		
		tsDeleteItem = new JMenuItem("Delete",'D');
		tsDeleteItem.setName("tsDelete");
		tsDeleteItem.addActionListener(this);
		timeSeriesMenu.add(tsDeleteItem);
		
		tsRenameItem = new JMenuItem("Rename",'R');
		tsRenameItem.setName("tsRename");
		tsRenameItem.setEnabled(false);
	  	tsRenameItem.addActionListener(this);
		timeSeriesMenu.add(tsRenameItem);
		smenu.add(timeSeriesMenu);
		
		smenu.addSeparator();
		javax.swing.JMenuItem resSysOpsItem = new JMenuItem("Reservoir System Operations",'O');
		resSysOpsItem.setName("resSysOps");
		resSysOpsItem.addActionListener(this);
		smenu.add(resSysOpsItem);
		smenu.addSeparator();
		
		saveAllItem = new JMenuItem("Save All",'L');
		saveAllItem.setName("saveAll");
	  saveAllItem.addActionListener(this);
		smenu.add(saveAllItem);
		
		editConfigItem = new JCheckBoxMenuItem("Edit Configuration");
		// The checkbox is added only when the security manager's permission result equals 4; when
		// it is left out, nothing can select it, so every edit check reads false.
		if (HecSecurityManager.getSecurityManager().checkPermission("Res.SystemConfigurationModule", "configure") == 4)	
		{
			editConfigItem.setMnemonic('E');
			editConfigItem.setName("editConfiguration");
			editConfigItem.addActionListener(this);
			smenu.add(editConfigItem);
		}

		// The assembled System menu is handed to the superclass, which shows it while this mode is
		// active.
		setMenu(smenu);
	}
	
  
  /**
   * Components are stacked vertically in a two-column GridBag: with gridy RELATIVE each one goes
   * below the last component in its column. Full-width rows use gridwidth 2, while the combo boxes
   * take column 0 with width 1 so the Edit button can sit beside tsChoice in column 1.
   */
  protected void buildControlPanel() {
    lockStatusLabel = new JLabel("System Configuraton");
    
    lockStatusLabel.setToolTipText("System Configuration Locked Status");
	lockStatusLabel.setIcon(_unlockIcon);
	lockStatusLabel.setOpaque(true);
	lockStatusLabel.setBackground(new Color(0,128,128));
	lockStatusLabel.setForeground(Color.white);
	lockStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
	
	GridBagConstraints gridButtonBagConstraints;
    gridButtonBagConstraints = new GridBagConstraints();
   
   
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.NORTH;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.weighty = 0;
	gridButtonBagConstraints.insets = new Insets(5,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.gridheight=1;
	gridButtonBagConstraints.gridwidth=2;

	// The lock-status banner spans both columns at the top, and its icon is the one setEditLocked
	// later swaps.
	addControlPanelComponent(lockStatusLabel,gridButtonBagConstraints);    

    JSeparator sep = new javax.swing.JSeparator();

	gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.NORTH;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.weighty = 0;
	gridButtonBagConstraints.insets = new Insets(5,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.gridheight=1;
	gridButtonBagConstraints.gridwidth=2;

	addControlPanelComponent(sep,gridButtonBagConstraints);    
 
    //begin Reservoir System
    JLabel systemChoiceLabel = new JLabel("Reservoir System");
    systemChoiceLabel.setDisplayedMnemonic('R');
	systemChoiceLabel.setLabelFor(systemChoice);
    gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.WEST;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.insets = new Insets(2,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.gridheight=1;
	gridButtonBagConstraints.gridwidth=2;
	addControlPanelComponent(systemChoiceLabel,gridButtonBagConstraints);    
	// The combo's component name is set, but itemStateChanged tells the two combos apart by object
	// identity, not by name.
	systemChoice.setName("impactRegionChoice");
	systemChoice.addItemListener(this);

	gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.CENTER;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.insets = new Insets(2,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.gridwidth=1;
	gridButtonBagConstraints.gridheight=1;
	addControlPanelComponent(systemChoice,gridButtonBagConstraints);
    
    JLabel operationsLabel = new JLabel("Operations");
    gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.WEST;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.insets = new Insets(2,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.gridwidth=2;
	gridButtonBagConstraints.gridheight=1;
	
    //begin Time Series
    JLabel inputTimeLabel = new JLabel("Input Time Series");
    inputTimeLabel.setDisplayedMnemonic('I');
	inputTimeLabel.setLabelFor(tsChoice);
    gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.WEST;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.insets = new Insets(2,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.gridwidth=2;
	gridButtonBagConstraints.gridheight=1;
	addControlPanelComponent(inputTimeLabel, gridButtonBagConstraints);

	tsChoice.setName("timeSeriesChoice");
	tsChoice.addItemListener(this);
	
	gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.CENTER;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.weighty = 0;
	gridButtonBagConstraints.insets = new Insets(2,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.gridwidth=1;
	gridButtonBagConstraints.gridheight=1;
	addControlPanelComponent(tsChoice,gridButtonBagConstraints);
    
    
	// Its component name "InputTimeEdit" is the key that actionPerformed matches to open the
	// data-set editor.
	inputTimeEditButton = new javax.swing.JButton();
	inputTimeEditButton.setText("Edit");
	inputTimeEditButton.setMnemonic('E');
	inputTimeEditButton.addActionListener(this);
	inputTimeEditButton.setName("InputTimeEdit");

	gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.CENTER;
	gridButtonBagConstraints.gridx = 1;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.weighty = 0;
	// A left inset of 5 separates the Edit button from tsChoice, and weightx 0 keeps the button at
	// its preferred width while the combo stretches.
	gridButtonBagConstraints.insets = new Insets(2,5,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.weightx=0;
	gridButtonBagConstraints.gridheight=1;
	addControlPanelComponent(inputTimeEditButton,gridButtonBagConstraints);
	
	//separator line
	sep = new javax.swing.JSeparator();

	gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.NORTH;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.weighty = 0;
	gridButtonBagConstraints.insets = new Insets(5,0,0,0);
	gridButtonBagConstraints.weighty=0;
	gridButtonBagConstraints.gridheight=1;
	gridButtonBagConstraints.gridwidth=2;
	addControlPanelComponent(sep,gridButtonBagConstraints);
    
	
	JButton drawPropsButton = new JButton();
	drawPropsButton.setMnemonic('D');
	drawPropsButton.setText("Drawing Properties");
	drawPropsButton.setName("DrawingProperties");
    drawPropsButton.addActionListener(this);
	gridButtonBagConstraints = new GridBagConstraints();
	gridButtonBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	gridButtonBagConstraints.anchor = GridBagConstraints.NORTH;
	gridButtonBagConstraints.gridx = 0;
	gridButtonBagConstraints.gridy = GridBagConstraints.RELATIVE;
	gridButtonBagConstraints.gridwidth = 1;
	gridButtonBagConstraints.weightx=1;
	gridButtonBagConstraints.weighty=1;
	// A gridheight of 0 equals GridBagConstraints.REMAINDER and weighty is 1, so this last button
	// takes the leftover vertical space and keeps the stack pinned to the top.
	gridButtonBagConstraints.gridheight=0;
	gridButtonBagConstraints.insets = new Insets(5,0,0,0);
	addControlPanelComponent(drawPropsButton, gridButtonBagConstraints);

    }

  
  /**
   * Each tool pairs a toggle button with four image paths and the class name of the mouse adapter
   * that handles map clicks while it is active. The order of addToolButton calls fixes each tool's
   * index.
   */
  protected void buildMapTools()
  {
	MapToolPanel mtp = new MapToolPanel(_frame.getMapPanel());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = GridBagConstraints.RELATIVE;
	gbc.weightx = 0.0; //reset to the default
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.NORTH;
	gbc.fill = GridBagConstraints.NONE;
	ButtonGifStrings gifStrings;
	JToggleButton button;
	
	button = new JToggleButton();
	gifStrings = new ButtonGifStrings();
	gifStrings.up = "Images/Point.gif";
	gifStrings.down = "Images/Point.gif";
	gifStrings.over = "Images/Point.gif";
	gifStrings.on = "Images/Point.gif";
	gifStrings.borderPainted = true;
	gifStrings.adapter = "hec.map.PointerMouseAdapter";
	mtp.addToolButton(button, gifStrings, gbc);
	
	button = new JToggleButton();
	gifStrings = new ButtonGifStrings();
	gifStrings.up = "Images/ZoomUp.gif";
	gifStrings.down = "Images/ZoomDown.gif";
	gifStrings.over = "Images/ZoomUp.gif";
	gifStrings.on = "Images/ZoomDown.gif";
	gifStrings.borderPainted = true;
	gifStrings.adapter = "hec.map.MouseZoomAdapter";
	gifStrings.cursorType=java.awt.Cursor.CROSSHAIR_CURSOR;
	mtp.addToolButton(button, gifStrings, gbc);

	
	button = new JToggleButton();
	// The pan tool takes its default images and adapter from MousePanAdapter instead of listing
	// them here.
	gifStrings = MousePanAdapter.buildDefaultButtonGifStrings();
	mtp.addToolButton(button, gifStrings, gbc);

	//begin reservoir specific tools
	
	button = new JToggleButton();
	gifStrings = new ButtonGifStrings();
	gifStrings.up = "Images/Icons/rss/reservoir.gif";
	gifStrings.down = "Images/Icons/rss/reservoirSel.gif";
	gifStrings.over = "Images/Icons/rss/reservoir.gif";
	gifStrings.on = "Images/Icons/rss/reservoirSel.gif";
	gifStrings.borderPainted = true;
	gifStrings.adapter = "hec.rss.client.RssResMouseAdapter";
	// A top inset of 10 sets the network-element tools apart from the navigation tools; it is
	// reset to 0 for the buttons that follow.
	gbc.insets = new java.awt.Insets(10,0,0,0);
	mtp.addToolButton(button, gifStrings, gbc);
	
	button = new JToggleButton();
	gifStrings = new ButtonGifStrings();
	gifStrings.up = "Images/Icons/rss/reach.gif";
	gifStrings.down = "Images/Icons/rss/reachSel.gif";
	gifStrings.over = "Images/Icons/rss/reach.gif";
	gifStrings.on = "Images/Icons/rss/reachSel.gif";
	gifStrings.borderPainted = true;
	gifStrings.adapter = "hec.rss.client.RssRchMouseAdapter";
	gbc.insets = new java.awt.Insets(0,0,0,0);
	mtp.addToolButton(button, gifStrings, gbc);
	

	button = new JToggleButton();
	gifStrings = new ButtonGifStrings();
	gifStrings.up = "Images/Icons/rss/junction.gif";
	gifStrings.down = "Images/Icons/rss/junctionSel.gif";
	gifStrings.over = "Images/Icons/rss/junction.gif";
	gifStrings.on = "Images/Icons/rss/junctionSel.gif";
	gifStrings.borderPainted = true;
	gifStrings.adapter = "hec.rss.client.RssJuncMouseAdapter";
	mtp.addToolButton(button, gifStrings, gbc);
	
	button = new JToggleButton();
	gifStrings = new ButtonGifStrings();
	gifStrings.up = "Images/Icons/rss/diversion.gif";
	gifStrings.down = "Images/Icons/rss/diversion.gif";
	gifStrings.over = "Images/Icons/rss/diversion.gif";
	gifStrings.on = "Images/Icons/rss/diversion.gif";
	gifStrings.borderPainted = true;
	gifStrings.adapter = "hec.rss.client.RssDiversionMouseAdapter";
	// weighty 1 on the last button takes up the spare vertical space, so the tool column stays at
	// the top.
	gbc.weighty = 1;
	mtp.addToolButton(button, gifStrings, gbc);
	
	setMapTools(mtp);
	// Index 0 is the pointer tool added first, so the map starts in pointer mode.
	mtp.selectButton(0);
  }
  


    /**
     * Events are split by source type. Buttons are matched by component name. Menu items are
     * matched first by their fixed component name and then by label text, because popup items
     * carry the element's name as their component name and the action in their text.
     */
    @Override
    public void actionPerformed(ActionEvent evt) 
    {
		Object evtObj=evt.getSource();
		if(evtObj instanceof javax.swing.JButton)
		{
			JButton btn =(JButton)evtObj;
			if(btn.getName().compareTo("ImpactRegionEdit")==0)
			{
				showReservoirDialog(null);
			}
			else if(btn.getName().compareTo("ImpactRegionSave")==0)
			{
				saveSystem(evt);
			}
			else if(btn.getName().compareTo("InputTimeEdit")==0)
			{
				if(tsDataSet!=null)
				{
					//Edit button for TSDataSet
					if(tsDataSetDlg == null)
					{
				
						//only create if have valid server to connect to
						if (RSS.app().getAppServer() != null)
							tsDataSetDlg=new TSDataSetDialog();
					}

					if(tsDataSetDlg != null)
					{
						// Each time the dialog opens it is cleared, and the data set's record
						// vector is refreshed against the current system before the system's
						// record proxies are used as the filter list.
						tsDataSetDlg.clearForm();
						if(tsDataSet != null) tsDataSet.updateTSRecordVector(rssSystem);
						Vector v = rssSystem.getTSRecordProxies();
						tsDataSetDlg.setTSProxyFilterList(v);
						tsDataSetDlg.setTSDataSet(tsDataSet);
					
						tsDataSetDlg.setDefaultDir(ClientApp.app().Workspace().getWorkspacePath() + "/rss");
						tsDataSetDlg.setVisible(true);
					}
				}
				else
				{
					// A warning is shown when no data set is loaded, because the dialog needs both
					// tsDataSet and rssSystem.
					JOptionPane.showMessageDialog(this._frame, "No Input TS Data Set Available", "PriroVan Message", JOptionPane.WARNING_MESSAGE);		
				}
			}
			else if(btn.getName().compareTo("InputTimeSave")==0)
			{
				saveTimeSeries(evt);
			}
			else if(btn.getName().compareTo("ViewOutput")==0)
			{
				// no action
			}
			else if( btn.getName().compareTo("DrawingProperties") == 0 )
			{
				showDrawingProperties();
			}
		}
		else if(evtObj instanceof javax.swing.JMenuItem)
		{
				JMenuItem mi =(JMenuItem)evtObj;
				String name=mi.getName();
				String text=mi.getText();
				if(name.compareTo("resSysOps")==0)
				{
					// Without a loaded system the operations dialog has nothing to show, so the
					// handler returns before the map repaint at the end.
					if(rssSystem==null) return;
					// The wait cursor goes on the application frame while the dialog initializes,
					// and it is restored on every path below.
					ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					if(reservoirSystemDlg==null)
					{
						reservoirSystemDlg=new ReservoirSystemJDialog(_frame, "Reservoir System Editor - Network: " +
																	 rssSystem.getName(), false);
						reservoirSystemDlg.setSystem(rssSystem); //need to set rss object!
						// When initDlg returns false the dialog is not shown, but it stays cached
						// and will be reused on the next request.
						if(!reservoirSystemDlg.initDlg())
						{
							ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						else
						{
							reservoirSystemDlg.setVisible(true);
							ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
					else
					{
						// check to see if different configuration is selected in dialog
						if(reservoirSystemDlg.getSystem()!=rssSystem) //sys changed - update dialog
						{
							reservoirSystemDlg.clearForm();
							reservoirSystemDlg.setSystem(rssSystem); //need to set rss object!
							reservoirSystemDlg.initDlg();
						}

						reservoirSystemDlg.setVisible(true);
						ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
				else if(name.compareTo("irNew")==0)
				{
					// The existing system identifiers are passed along so the new name can be
					// checked against them; a non-null result replaces the current system, which
					// is unloaded first.
					RssSystem newSys = (RssSystem)createNewManager("rss", rssSystem, "hec.rss.model.RssSystem", "rsys", "Reservoir System",rssSystemIds);
					if(newSys != null)
					{
						if (rssSystem != null) {
							RSS.app().Workspace().unloadManager("rss",rssSystem.getIdentifier());						
						}
						rssSystem = newSys;
						Identifier findId = rssSystem.getIdentifier();
						// The combo is refilled with the new system selected; the time-series
						// combo is refilled with nothing selected, because the new system lists no
						// data sets yet.
						rssSystemIds = fillManagerChoice("hec.rss.model.RssSystem", systemChoice, findId);
						// also new ressys has no tsDataSet
						fillTimeSeriesChoice(null);
						updateManagerMaps();
					}
				}
				else if(name.compareTo("irOpen")==0)
				{
					Manager mngr;
					if ((mngr = chooseManager("rss", rssSystem, "hec.rss.model.RssSystem", "Reservoir System")) != null)
					{
						if (rssSystem != null) {
							RSS.app().Workspace().unloadManager("rss", rssSystem.getIdentifier());
						}
						rssSystem = (RssSystem) mngr;
						Identifier findId = rssSystem.getIdentifier();
						// The opened system is selected by path or by name; selectManagerInBox
						// leaves this mode's item listener attached, so a changed selection can
						// also run itemStateChanged.
						selectManagerInBox(systemChoice, findId, rssSystemIds);
						updateManagerMaps();
						}
				}
				else if(name.compareTo("irSave")==0)
				{
					saveSystem(evt);
				}
				else if(name.compareTo("irSaveAs")==0)
				{
					saveSystemAs();
				}
				else if(name.compareTo("irDelete")==0)
				{
					// The chooser is modal, so getIdentifier is read only after the user has
					// closed it; a null identifier means nothing was picked.
					ManagerChooser chooser = new ManagerChooser(_frame, true);
					chooser.setMode(2);
					chooser.setTitle(_frame.getAppTitle() + " - Delete Impact Region System");
					chooser.setManagerType("rss", "hec.rss.model.RssSystem", "Reservoir System");
				    chooser.setVisible(true);
					boolean selectFlag=false;
				    Identifier sId = chooser.getIdentifier();
					if (sId == null) System.out.println("Unable to delete specified system");
					else
					{									
						// see if the chosen system is the current one
						if(sId.getName().compareTo((String)systemChoice.getSelectedItem())==0) selectFlag=true;
					
						//remove from combo
						systemChoice.removeItem(sId.getName());

						// Delete from i/o.
						boolean status = RSS.app().Workspace().deleteManager("rss", sId);
						// The combo entry is removed before the workspace delete is attempted; on
						// success the workspace is reset, and the first remaining system is
						// selected if the deleted one was current.
						if (!status) System.out.println("Unable to delete specified system");
						else
						{
							resetWorkspace();
							updateManagerMaps();
							// select the first remaining system if the current one was deleted
							if(selectFlag)
							{
								if(systemChoice.getItemCount()!=0)
								{
									systemChoice.setSelectedIndex(0);
									updateManagerMaps();
								}
							}
							// After the deleted system is unloaded, the workspace registry is
							// saved so the deletion persists; a failure only brings up a warning.
							ClientApp.app().Workspace().unloadManager("rss", sId);
							try
							{
								ClientApp.app().Workspace().getData().saveWorkspace(ClientApp.app().getUser());
							}
							catch(Exception e)
							{
								JOptionPane.showConfirmDialog(_frame,"Unable to Save RSSS configuration","Warning!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
							}
						}
					}
				}
				else if(name.compareTo("irRename")==0)
				{
					String curSel = (String)systemChoice.getSelectedItem();
					// The current combo text is matched to the first identifier with the same name
					// in the workspace list.
					Vector ids = (Vector)ClientApp.app().Workspace().getManagerIDList("rss", "hec.rss.model.RssSystem");

					Identifier sId = null;
					boolean findFlag = false;
					int i;
					for (i = 0; i < ids.size(); i++)
					{
						sId = (Identifier) ids.elementAt(i);
						if (curSel.compareTo(sId.getName()) == 0)
						{
							findFlag = true;
							break;
						}
					}

					// sId is null when the list is empty, and findFlag is false when no name
					// matched; either way nothing is renamed.
					if ((sId == null) || (!findFlag))
					{
						System.out.println("Unable to rename non-existent system");
					}
					else
					{
							RenameDlg dlg = new RenameDlg(_frame, "Rename Reservoir System", true);
								dlg.setName(sId.getName());
								dlg.setDescription(sId.getDescription());
								if (sId.getFile() != null) dlg.setFileName(sId.getFile().getName());

								dlg.setVisible(true);
								if (!dlg.getCanceled())
								{
									// Both the identifier and the loaded manager are renamed, and
									// the manager is marked modified so the new name is written on
									// the next save.
									sId.setName(dlg.getName());
									sId.setDescription(dlg.getDescription());

									//Note: want to update both the identifier and managerproxy
									ManagerProxy mproxy = ClientApp.app().Workspace().getManager("rss", sId);
									Manager mngr = mproxy.getManager();
									mngr.setName(dlg.getName());
									mngr.setModified(true);
									
									// The combo is rebuilt so the renamed entry shows and stays
									// selected.
									fillManagerChoice("hec.rss.model.RssSystem", systemChoice, sId);
								}
					}
				}
				
				else if(name.compareTo("tsNew")==0)
				{
					// A data set must belong to a system, so without rssSystem the user is told to
					// create a system first.
					if(rssSystem==null) JOptionPane.showMessageDialog(_frame, "You must create system before creating an input time series data set.", "", JOptionPane.INFORMATION_MESSAGE);
					else {
						TSDataSet newTsDataSet = (TSDataSet) createNewManager(
							"rss", tsDataSet, "hec.model.TSDataSet", "fits",
							"Hydrograph Time Series Set", tsDataSetIds);
						if (newTsDataSet != null) {
							if (tsDataSet != null)
							{
								RSS.app().Workspace().unloadManager("rss", tsDataSet.getIdentifier());
							}
							tsDataSet = newTsDataSet;
							// The parent path records the system's path and class name; tsOpen
							// later reads it to reopen the owning system.
							tsDataSet.setParentPath(rssSystem.getIdentifier()
									.getPath(), rssSystem.getClass().getName());
							
							if(tsDataSet != null) tsDataSet.updateTSRecordVector(rssSystem);
							Identifier newId = tsDataSet.getIdentifier();
							// Adding the name to the system's input list is what makes it appear
							// in tsChoice; fillTimeSeriesChoice clears tsDataSet and then selects
							// the new name, which reloads it through itemStateChanged.
							rssSystem.addInputTSData(newId.getName());
							tsDataSetIds = fillTimeSeriesChoice(newId);
						}
					}
				}
				else if(name.compareTo("tsOpen")==0)
				{
					Manager mngr;
					if ((mngr = chooseManager("rss", tsDataSet, "hec.model.TSDataSet", "Hydrograph Time Series Set")) != null)
					{
						if (tsDataSet != null)
						{
							RSS.app().Workspace().unloadManager("rss", tsDataSet.getIdentifier());
						}
						tsDataSet = (TSDataSet) mngr;
						Identifier findId = tsDataSet.getIdentifier();

						// open the parent system of the data set and select it
						String parentPath = tsDataSet.getParentPath();
						// The data set's stored parent path is turned into an identifier to open
						// its owning system; if that fails, the system combo is left as it was.
						Identifier id = new Identifier(parentPath);
						RssSystem rsys = (RssSystem)ClientApp.app().Workspace().openManager("rss", id);
						if(rsys != null)
						{
							selectManagerInBox(systemChoice, rsys.getIdentifier(), rssSystemIds);
						}

						// The record vector is refreshed against whatever rssSystem holds at this
						// point, and the data set is then selected in tsChoice.
						if(tsDataSet != null) tsDataSet.updateTSRecordVector(rssSystem);
						selectManagerInBox(tsChoice, findId, tsDataSetIds);
					}
				}
				else if(name.compareTo("tsSave")==0)
				{
					saveTimeSeries(evt);
				}
				else if(name.compareTo("tsSaveAs")==0)
				{
					saveTimeSeriesAs();
				}
				else if(name.compareTo("tsDelete")==0)
				{
					// Deletion only works on the loaded data set; on success its name is removed
					// from the system's list and the combo is refilled, which selects the first
					// remaining data set.
					if(tsDataSet!= null)
					{
						Identifier id = tsDataSet.getIdentifier();
						String tsName = id.getName();
						
						// Delete from i/o.
						boolean status = ClientApp.app().Workspace().deleteManager("rss", id);
						if (!status)
							System.out.println("Unable to delete specified manager");
						else
						{
							//remove from tsDataList for the rssSys and refill the choice
							rssSystem.deleteInputTSData(tsName);
									
							tsDataSetIds = fillTimeSeriesChoice(null);
							
							updateManagerMaps();
						}
						
					}
				}
				else if(name.compareTo("tsRename")==0)
				{
					String curSel = (String)tsChoice.getSelectedItem();
					Identifier sId = null;
					boolean match = false;
					int idx;
					// As with system rename, the identifier is found by matching the current combo
					// text against the names in the workspace list.
					Vector ids = ClientApp.app().Workspace().getManagerIDList("rss", "hec.model.TSDataSet");
					for (idx = 0; idx < ids.size(); idx++)
					{
						sId = (Identifier) ids.elementAt(idx);
						if (curSel.compareTo(sId.getName()) == 0)
						{
							match = true;
							break;
						}
					}

					if ((sId == null) || (!match))
					{
						System.out.println("Unable to rename non-existent time series");
					}
					else
					{
							RenameDlg dlg = new RenameDlg(_frame, "Rename Time Series Manager", true);
								dlg.setName(sId.getName());
								dlg.setDescription(sId.getDescription());
								if (sId.getFile() != null) dlg.setFileName(sId.getFile().getName());

								dlg.setVisible(true);
								if (!dlg.getCanceled())
								{
									sId.setName(dlg.getName());
									sId.setDescription(dlg.getDescription());

									//Note: want to update both the identifier and managerproxy
									ManagerProxy mproxy = ClientApp.app().Workspace().getManager("rss", sId);
									Manager mngr = mproxy.getManager();
									mngr.setName(dlg.getName());
									mngr.setModified(true);

									//rssSystem Handling - need to replace tsDataSet name with new one
									rssSystem.renameInputTSData(curSel, sId.getName());
									tsDataSetIds = fillTimeSeriesChoice(sId);
								}
					}
				}
				
				else if(name.compareTo("saveAll")==0)
				{
					RSS.app().Workspace().saveAllManagers();
				}
				else if(name.equals("editConfiguration")){
					// By the time the action fires, the checkbox has already flipped, so
					// onEditToggled reads the new state.
					onEditToggled();
				}
					
				else if (text.equals("Edit Reservoir Properties") || text.equals("View Reservoir Properties"))
					showReservoirDialog(name);
				else if (text.equals("Rename Reservoir"))
				{
					// If the named element is gone the handler returns at once, which also skips
					// the repaint below.
					ReservoirElement res = rssSystem.findReservoir(name);
					if (res == null)
						return;
					renameElement(res, "Rename Reservoir");
				}
				else if (text.equals("Delete Reservoir"))
					deleteReservoir(name);
					
				else if (text.equals("Edit Reach Properties") ||
						text.equals("View Reach Properties"))
					showReachDialog(name);
				else if (text.equals("Rename Reach"))
				{
					ReachElement reach = rssSystem.findReach(name);
					if (reach == null)
						return;
					renameElement(reach, "Rename Reach");
				}
				else if (text.equals("Break Reach"))
				{
					breakReach(name);
				}
				else if (text.equals("Delete Reach"))
					deleteReach(name);
									
				else if (name.compareTo("editJunction")==0)
						showJunctionDialog(null);
				else if (text.equals("Edit Junction Properties") || text.equals("View Junction Properties"))
					showJunctionDialog(name);
				else if (text.equals("Rename Junction"))
				{
					JunctionElement jct = rssSystem.findJunction(name);
					if (jct == null)
						return;
					renameElement(jct, "Rename Junction");
				}
				else if (text.equals("Delete Junction"))
					deleteJunction(name);

				else if (text.equals("Plot Flow"))
				    onManagerEvent(name, "Flow");

				else if (name.compareTo("editDiversion")==0)
					showDiversionDialog(null);
				else if (text.equals("Edit Diversion Properties") ||
							text.equals("View Diversion Properties"))
						showDiversionDialog(name);
				else if (text.equals("Rename Diversion"))
				{
					DiversionElement div = rssSystem.findDiversion(name);
					if (div == null)
						return;
					renameElement(div, "Rename Diversion");
				}
				else if (text.equals("Delete Diversion"))
					deleteDiversion(name);
				else if (text.equals("Disconnect Outflow"))
					disconnectDiversionOutflow(name);

			// Every menu item that reaches this point repaints the map and frame, so changes made
			// by the dialogs and deletes become visible.
			_frame.getMapPanel().paintMap();
			_frame.repaint();
		}
    }

	/**
	 * A combo fires DESELECTED for the old entry and then SELECTED for the new one, and only
	 * SELECTED does the loading work. When the system combo is deselected while editing is on, a
	 * click on the checkbox turns editing off and releases the locks before another system is
	 * loaded.
	 */
	@Override
	public void itemStateChanged(ItemEvent itemEvent)
	{
	    if (itemEvent.getStateChange() == ItemEvent.DESELECTED)
	    {
	    	if (itemEvent.getSource() == systemChoice)
	    	{
	    		if (editConfigItem.isSelected())
	    		{
	    			editConfigItem.doClick();
	    		}
	    	}
	    	return;
	    	
	    }

		try
		{
		    // The wait cursor is always restored in the finally block, including after early
		    // returns and exceptions swallowed by the catch.
		    _frame.setWaitCursor();

			//JComboBox can generate event even if no item is selected!
			if (!(itemEvent.getSource() instanceof RmaJComboBox))
				return;
			RmaJComboBox sourceBox =
				(RmaJComboBox) itemEvent.getSource();
			// An index below zero means the selection was cleared, for example by
			// setSelectedIndex(-1), and there is nothing to load.
			int idx = sourceBox.getSelectedIndex();
			if (idx < 0)
				return;
			Identifier sId;
			if (sourceBox == systemChoice)
			{
		    		//check for changes
		    		int checkRes=checkAndSaveManagerChanges("rss", 
		    							rssSystem, 
		    							"hec.rss.model.RssSystem", 
		    							"RSS System");
		    		if(checkRes<=0) //abort
		    			{
		    			//show orig choice in box
		    			sourceBox.setSelectedItem(rssSystem.getIdentifier().getName());
		    			return;
		    			}
				// The selected index is used directly in rssSystemIds, which depends on the combo
				// and the vector being filled in the same order.
				sId = (Identifier) rssSystemIds.elementAt(idx);
				
				// The old system is unloaded before the new one is opened, so the workspace holds
				// only one system at a time.
				if (rssSystem != null) {
					RSS.app().Workspace().unloadManager("rss", rssSystem.getIdentifier());
				}
				rssSystem = (RssSystem)RSS.app().Workspace().openManager("rss", sId);
				if (rssSystem==null) {
					JOptionPane.showMessageDialog(_frame, "Failed to load RSS System " + systemChoice.getSelectedItem());
					// Clearing the combos is deferred until this event has finished; the item
					// events it causes see index -1 and return.
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							systemChoice.setSelectedIndex(-1);
							tsChoice.setSelectedIndex(-1);
						}
					});

				}
				// Refilling the data-set combo clears tsDataSet and selects the new system's first
				// data set, which runs this handler again for tsChoice.
				tsDataSetIds = fillTimeSeriesChoice(null);
				updateManagerMaps();
			}
			else if (sourceBox == tsChoice)
			{
				// While editing is on, the new data set has to be locked before the old one is
				// released, so a failed lock can roll back.
				boolean isLocked = editConfigItem.isSelected();

	    		//check for changes
    			int checkRes=checkAndSaveManagerChanges("rss", 
    					tsDataSet, 
		    			"hec.model.TSDataSet", 
		    			"Hydrograph Time Series Set");
    			if(checkRes<=0) //abort
    			{
    				//show orig choice in box
    				sourceBox.setSelectedItem(tsDataSet.getIdentifier().getName());
    				return;
    			}
				sId = (Identifier) tsDataSetIds.elementAt(idx);

				TSDataSet oldManager = tsDataSet;
				tsDataSet = (TSDataSet)RSS.app().Workspace().openManager("rss", sId);

				// A one-element array works as an out-parameter: lockManager puts the new lock's
				// callback in slot 0.
				RmiFileCallBackImpl[] callBacks = new RmiFileCallBackImpl[1];
				
				// add check for set locks
				if(isLocked)
				{
					// If the lock fails, the old name is shown again, the new manager is unloaded,
					// its callback is removed, and tsDataSet still refers to the new object.
					if(!lockManager(tsDataSet, "Failed to lock Input Time Series", null, null, callBacks))
					{
						sourceBox.setSelectedItem(oldManager.getIdentifier().getName());
						RSS.app().Workspace().unloadManager("rss", tsDataSet.getIdentifier());
						removeCallback(callBacks[0], tsDataSet.getIdentifier());
						return;
					}
				}
				
				// unload the previous manager
				if(oldManager != null) RSS.app().Workspace().unloadManager("rss", oldManager.getIdentifier());
				
				//add unlock to old manager
				if(isLocked)
				{
					// The old lock is released with the callback stored when it was taken, and the
					// new callback is then kept for the next unlock.
					unlockManager(oldManager, "Failed to unlock Input TimeSeries", tsLockCallback, null);
					tsLockCallback = callBacks[0];
				}
				//update new manager reference to stat in rssSystem
				if(tsDataSet != null) tsDataSet.updateTSRecordVector(rssSystem);
			}
		}
		catch (Exception evt)
		{
		}
		finally
		{
			_frame.setDefaultCursor();
		}
	}



	/**
	 * Uses a modal NameDialog; on OK the name and description are applied and the system is marked
	 * modified so the change is offered for saving.
	 */
	public void renameElement(Element elem, String title)
	{
		if ((rssSystem == null) || (elem == null))
			return;

		NameDialog dlg = new NameDialog(ClientApp.app().frame(),true);
		dlg.setName(elem.getName());
		dlg.setDescription(elem.getDescription());
		dlg.setTitle(title);

		dlg.setVisible(true);
		if (dlg.isCanceled())
			return;

		elem.setName(dlg.getName());
		elem.setDescription(dlg.getDescription());
		rssSystem.setModified(true);

			_frame.getMapPanel().paintMap();
	}



	/**
	 * The reused dialog receives the current system and is reinitialized on every call, so it
	 * always reflects the loaded network; editability follows the checkbox, and a named reach is
	 * selected when given.
	 */
	public void showReachDialog(String rchName)
	{
	    _frame.setWaitCursor();
	    try
	    {
			if (reachDlg == null)
				reachDlg = new ReachDlg(_frame, false);
			reachDlg.setSystem(rssSystem);
			reachDlg.initForm();
			reachDlg.setEditable( editConfigItem.isSelected() );
	
			if (rchName != null)
				reachDlg.selectReach(rchName);
	
			reachDlg.setVisible(true);
			if (reachDlg.isCanceled())
				return;
				
		}
		finally
		{
	    	_frame.setDefaultCursor();
		}
	}

	/**
	 * Needs the pick point saved by reachPopupMenu; without an earlier reach popup lastPoint is
	 * null and nothing happens.
	 */
	public void breakReach(String rchName)
	{
		if ((rssSystem == null) || (lastPoint == null))
			return;

		ReachElement reach = rssSystem.findReach(rchName);
		if (reach == null)
			return;

		int ans = JOptionPane.showConfirmDialog(
				_frame, "Break Reach " + rchName + "?",
				"Confirm break", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (ans != JOptionPane.YES_OPTION)
			return;

		// After the user confirms, the saved local pick point is converted to world coordinates
		// through the map scale.
		_frame.getMapPanel().scale().lp2wp(lastPoint);
	}

	/**
	 * Asks for confirmation, then clears the map glyph's selection for that name before removing
	 * the reach from the system and repainting.
	 */
	public void deleteReach(String rchName)
	{
		if (rssSystem == null)
			return;

		int ans = JOptionPane.showConfirmDialog(
				_frame, "Delete Reach " + rchName + "?",
				"Confirm Delete", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (ans != JOptionPane.YES_OPTION)
			return;

		RssSystemGlyph g = (RssSystemGlyph)
			_frame.getMapPanel().findGlyphOfClass("hec.rss.client.RssSystemGlyph");
		if (g != null)
			g.clearSelection(rchName);

		rssSystem.deleteReach(rchName);

		_frame.getMapPanel().paintMap();
	}



	/**
	 * The dialog is resized to 650 by 700 after setVisible, and that size is also set as its
	 * preferred and minimum size before it is centered on its parent.
	 */
	public void showJunctionDialog(String jctName)
	{
	    _frame.setWaitCursor();
	    try
	    {
			if (junctionDlg == null)
				junctionDlg = new JunctionDialog(_frame, false);

			junctionDlg.setRssSystem(rssSystem);
			junctionDlg.setEditable(editConfigItem.isSelected());
			if (jctName != null)
				junctionDlg.selectJunction(jctName);
			junctionDlg.setVisible(true);
			Dimension size = new Dimension(650,700);	//assign min size - hardcoded
			junctionDlg.setSize(size);
			junctionDlg.setPreferredSize(size);
			junctionDlg.setMinimumSize(size);
			
			junctionDlg.setLocationRelativeTo(junctionDlg.getParent());
			junctionDlg.setAlwaysOnTop(false);
		}
		finally
		{
			_frame.setDefaultCursor();
		}
	}

	public void deleteJunction(String jctName)
	{
		if (rssSystem == null)
			return;
		JunctionElement jct = rssSystem.findJunction(jctName);
		if (jct == null)
			return;

		// A junction still attached to other elements is refused, and the user is told to delete
		// those elements first.
		if (jct.hasConnectedElements())
		{
			JOptionPane.showMessageDialog(_frame,
				"Cannot delete Junction " + jctName +
				" because it is connected to other elements." +
				"\nDelete connected elements first.",
				"", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int ans = JOptionPane.showConfirmDialog(
				_frame, "Delete Junction " + jctName + "?",
				"Confirm Delete", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (ans != JOptionPane.YES_OPTION)
			return;
			
		// The glyph's selection for the junction is cleared before the junction is removed from
		// the system.
		RssSystemGlyph g = (RssSystemGlyph)
			_frame.getMapPanel().findGlyphOfClass("hec.rss.client.RssSystemGlyph");
		if (g != null)
			g.clearSelection(jctName);
			
		rssSystem.deleteJunction(jctName);

		_frame.getMapPanel().paintMap();
	}



	 /**
	  * The reservoir editor is a frame owned by the application frame; the finally block restores
	  * the cursor and repaints even when initDlg fails and the method returns early.
	  */
	 public void showReservoirDialog(String resName)
	 {
	    _frame.setWaitCursor();
	    
	    try
	    {
			if (reservoirFrame == null)
				reservoirFrame = new ReservoirJFrame(ClientApp.app().frame(), false);
				
			reservoirFrame.setSystem(rssSystem);
			
			// When initDlg returns false the frame is not shown or made editable.
			if(!reservoirFrame.initDlg())
				return;
				
			reservoirFrame.setEditable( editConfigItem.isSelected() );
			
			if (resName != null)
				reservoirFrame.selectReservoir(resName);
				
			reservoirFrame.setVisible(true);
    	        	
			// The size the frame opens with becomes its minimum, so it cannot be shrunk below its
			// first layout.
			Dimension d = reservoirFrame.getSize();
			reservoirFrame.setMinimumSize(d);
			reservoirFrame.setSize(d);
		}  
		finally
		{
			_frame.setDefaultCursor();
		    _frame.repaint();
		}
	 }

	/**
	 * Unlike deleteJunction there is no lookup or connection check here; the name goes straight to
	 * the glyph and then to the system.
	 */
	public void deleteReservoir(String resName)
	{
		if (rssSystem == null)
			return;

		int ans = JOptionPane.showConfirmDialog(
				_frame, "Delete Reservoir " + resName + "?",
				"Confirm Delete", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (ans != JOptionPane.YES_OPTION)
			return;

		RssSystemGlyph g = (RssSystemGlyph)
			_frame.getMapPanel().findGlyphOfClass("hec.rss.client.RssSystemGlyph");
		if (g != null)
			g.clearSelection(resName);

		rssSystem.deleteReservoir(resName);

		_frame.getMapPanel().paintMap();
	}



    public void showDiversionDialog(String divName)
    {
    	_frame.setWaitCursor();
    	try
    	{
			if (diversionDlg == null)
			{
    			// The application frame also shows a wait cursor while the dialog is first
    			// constructed, and it is reset right after.
    			ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				diversionDlg =
					new DiversionEditorDlg(_frame, false);
					
    			ClientApp.app().frame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			diversionDlg.setRssSystem(rssSystem);
			if (divName != null)
				diversionDlg.selectDiversion(divName);
			diversionDlg.setEditable(
					editConfigItem.isSelected());
			// An open dialog only gets the new system, selection and edit state; setVisible is
			// called only when it is hidden.
			if (!diversionDlg.isVisible())
				diversionDlg.setVisible(true);
		}
		finally
		{
			_frame.setDefaultCursor();
		}
    }

	/**
	 * Detaches the diversion's downstream node from the diversion and from any junction found
	 * within 1.0 of the node's location, then moves the end of the diversion line away from the
	 * node so the loose node shows up separately on the map.
	 */
	public void disconnectDiversionOutflow(String divName)
	{
		if (rssSystem == null)
			return;

		DiversionElement div = rssSystem.findDiversion(divName);
		if (div == null)
			return;

		RssNode node = ((Element) div).getDownstreamNode();
		if (node == null)
			return;

		((Element) div).removeNode(node);
		Element jct = rssSystem.findJunction(node.getLocation(), 1.0);
		if (jct != null)
			jct.removeNode(node);
		// Let user see and delete node:
		WorldPt wp = new WorldPt(node.getLocation());
		// The end point is moved 10 north and 10 east; a node at n=100, e=200 leaves the line
		// ending at n=110, e=210.
		wp.n += 10.0;
		wp.e += 10.0;
		div.getLine().getLastPt().init(wp);

		_frame.getMapPanel().paintMap();
	}


	/**
	 * Returns silently when there is no system or no diversion with that name; otherwise it
	 * confirms, clears the glyph selection and deletes.
	 */
	public void deleteDiversion(String divName)
	{
		  if (rssSystem == null)
			  return;

		  DiversionElement div = rssSystem.findDiversion(divName);
		  if (div == null)
			  return;

		  int ans = JOptionPane.showConfirmDialog(
				  _frame, "Delete Diversion " + divName + "?",
				  "Confirm Delete", JOptionPane.YES_NO_OPTION,
				  JOptionPane.QUESTION_MESSAGE);
		  if (ans != JOptionPane.YES_OPTION)
			  return;

		  RssSystemGlyph g = (RssSystemGlyph)
			  _frame.getMapPanel().findGlyphOfClass("hec.rss.client.RssSystemGlyph");
		  if (g != null)
			  g.clearSelection(divName);

		  rssSystem.deleteDiversion(divName);

		  _frame.getMapPanel().paintMap();
	}
  
	/**
	 * When saveManager returns false the user is sent to Save As, and the combo is then rebuilt
	 * from whatever rssSystem holds afterwards so the saved entry stays selected.
	 */
	private void saveSystem(ActionEvent evt)
	{

		boolean s = RSS.app().Workspace().saveManager("rss",rssSystem);
		if(!s)
			saveSystemAs(); //just save as if not name set

		Identifier findId = rssSystem.getIdentifier();
		rssSystemIds = fillManagerChoice("hec.rss.model.RssSystem", systemChoice, findId);

	}

  /**
   * Writes the current system to an identifier chosen in the chooser, then makes the target the
   * current system, refreshes both combos and the map, and saves the workspace registry.
   */
  private void saveSystemAs()
  {
		ManagerChooser chooser = new ManagerChooser(_frame, true);
		chooser.setMode(1);
	    chooser.setTitle(_frame.getAppTitle() + " - Save Reservoir System");
	    chooser.setManagerType("rss", "hec.rss.model.RssSystem", "Reservoir System", "rsys");
		chooser.setVisible(true);
		Identifier sId = chooser.getIdentifier();
		if (sId == null)
			return;

		// If the target identifier opens, the system already exists and the user must agree to
		// overwrite it; if it does not, a new manager is created and given the identifier.
		RssSystem newSystem = (RssSystem)ClientApp.app().Workspace().openManager("rss", sId);

		if(newSystem==null)
		{
			// create a new manager
			newSystem = (RssSystem)ClientApp.app().Workspace().newManager("rss", "hec.rss.model.RssSystem");
			if (newSystem==null) { //unable to create new ressys
				JOptionPane.showConfirmDialog(_frame, "Unabable to create a new System!","Warning!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
				return;
			}
			newSystem.setIdentifier(sId);
		}
		else
		{
		     // tried to open and found that the file already exists warn user
		     int ans = JOptionPane.showConfirmDialog(_frame, "System Already Exists! Overwrite? \nThis may affect other users accessing this manager","Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		     // Only an explicit No stops the save; closing the prompt goes on with the overwrite.
		     if(ans==JOptionPane.NO_OPTION)
		      return; //abort this save as
		}

		// save the new system
		boolean status = ClientApp.app().Workspace().saveManagerAs("rss", rssSystem, newSystem);

		ClientApp.app().Workspace().getManager("rss", sId);
		
		//close ressys once have saved it as
		if(rssSystem != null) RSS.app().Workspace().unloadManager("rss", rssSystem.getIdentifier());
		
		// The source system is unloaded and the target becomes current, even if the save reported
		// failure.
		rssSystem = newSystem;
		
		if (!status) System.out.println("Unable to save system");
		rssSystemIds = fillManagerChoice("hec.rss.model.RssSystem", systemChoice, sId);
		
		// tsDataSet set to null by fillChoice
		fillTimeSeriesChoice(null);
		
		updateManagerMaps();
	
		try
		{  //save registry
			ClientApp.app().Workspace().getData().saveWorkspace(ClientApp.app().getUser());
		}
		catch(Exception e)
		{
			JOptionPane.showConfirmDialog(_frame,"Unable to Save RSS configuration","Warning!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
		}

  }

	/**
	 * Same flow as saveSystem; the combo refill clears tsDataSet and reselects it by name, which
	 * reloads it through itemStateChanged.
	 */
	private void saveTimeSeries(ActionEvent evt)
	{

		boolean s = RSS.app().Workspace().saveManager("rss",tsDataSet);
		if(!s)
			saveTimeSeriesAs(); //just save as if not name set

		tsDataSetIds = fillTimeSeriesChoice(tsDataSet.getIdentifier());

	}

	  /**
	   * Time-series counterpart of saveSystemAs; in addition, it links a newly created data set to
	   * the current system by name.
	   */
	  private void saveTimeSeriesAs()
	  {
			ManagerChooser chooser = new ManagerChooser(_frame, true);
			chooser.setMode(1);
		    chooser.setTitle(_frame.getAppTitle() + " - Save Time Series Data Set");
		    chooser.setManagerType("rss", "hec.model.TSDataSet", "Time Series Data Set", "fits");
			chooser.setVisible(true);
			Identifier dId = chooser.getIdentifier();
			if (dId == null)
				return;

			boolean reuseTsDataSet = false;
			TSDataSet newTsDataSet = (TSDataSet)ClientApp.app().Workspace().openManager("rss", dId);
			if(newTsDataSet==null)
			{
				// create a new manager
				newTsDataSet = (TSDataSet)ClientApp.app().Workspace().newManager("rss", "hec.model.TSDataSet");
				if (newTsDataSet==null) { //unable to create new data set
					JOptionPane.showConfirmDialog(_frame, "Unabable to create a new Time Series Data Set!","Warning!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
					return;
				}
				newTsDataSet.setIdentifier(dId);
			}
			else
			{
			     // tried to open and found that the file already exists warn user
			     int ans = JOptionPane.showConfirmDialog(_frame, "Time Series Data Set Already Exists! Overwrite? \nThis may affect other users accessing this manager","Warning!", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			     // An existing target is flagged before the overwrite prompt so its name is not
			     // added a second time to the system's list.
			     reuseTsDataSet = true; 
			     if(ans==JOptionPane.NO_OPTION)
			      	return; //abort this save as
			}

			// save the new data set
			boolean status = ClientApp.app().Workspace().saveManagerAs("rss", tsDataSet, newTsDataSet);

			// The source data set is unloaded through both workspace accessors before the target
			// replaces it.
			if(tsDataSet != null) ClientApp.app().Workspace().unloadManager("rss", tsDataSet.getIdentifier());
			if(tsDataSet != null) RSS.app().Workspace().unloadManager("rss", tsDataSet.getIdentifier());
			tsDataSet = newTsDataSet;

			if (!status) System.out.println("Unable to save time series data set");
			
			// add to rssSystem if needed
			if(reuseTsDataSet == false) 
			{
				rssSystem.addInputTSData(dId.getName());
			}
			
			// The combo is refilled with the target selected, which reopens it through
			// itemStateChanged.
			tsDataSetIds = fillTimeSeriesChoice(dId);
		
			try
			{  //save registry
				ClientApp.app().Workspace().getData().saveWorkspace(ClientApp.app().getUser());
			}
			catch(Exception e)
			{
				JOptionPane.showConfirmDialog(_frame,"Unable to Save RSS configuration","Warning!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE);
			}

	  }

    /**
     * Fills the combo with the names of all workspace managers of the given type and returns the
     * full identifier list, or null when there is no workspace.
     */
    public Vector fillManagerChoice(String type, RmaJComboBox choice, Identifier currentId)
    {
		if (ClientApp.app().Workspace() == null) return null;

		Vector mands = (Vector) ClientApp.app().Workspace().getManagerIDList("rss", type);
		// The listener is detached while entries are cleared and added, so rebuilding the combo
		// does not trigger loads in itemStateChanged; it is attached again before returning.
		choice.removeItemListener(this);

		// Loop through all the managers, storing the selected one if
		// it is in the list.
		int chosenIndex = -1;
		choice.removeAllItems();
		for (int idx = 0; idx < mands.size(); idx++)
		{
			Identifier anId = (Identifier) mands.elementAt(idx);
			if (anId != null && anId.getName() != null)
			{
				choice.addItem(anId.getName());
				if (currentId != null)
				{
					// Identifiers with a path are matched by path, and the others by name; when
					// several match, the last one wins.
					if (anId.getPath() != null)
					{
						if (anId.getPath().equals(currentId.getPath()))
						{
							chosenIndex = idx;
						}
					}
					else
					{
						if (anId.getName().equals(currentId.getName()))
						{
							chosenIndex = idx;
						}
					}
				}
			}
		}

		// chosenIndex counts positions in mands, so it lines up with the combo position only while
		// every earlier identifier had a name and was added.
		if (chosenIndex >= 0)
			choice.setSelectedIndex(chosenIndex);

		choice.addItemListener(this);
		return mands;
	}

	//handle TSDataSet - rssSystem match up

	public Vector fillTimeSeriesChoice(Identifier currentId)
	{
		//need to clear tsDataSet and tsDataSetId
		tsDataSet = null;

		Vector allTsDataSets = (Vector) ClientApp.app().Workspace().getManagerIDList("rss", "hec.model.TSDataSet");
		Vector v = new Vector();

		// Without a system the combo is emptied and an empty vector is returned.
		if(rssSystem==null)
		{
			// clear Choice and return
			if(tsChoice.getItemCount() > 0) tsChoice.removeAllItems();
			return v;
		}
		Vector curNames= rssSystem.getInputTSDataList();
		tsChoice.removeItemListener(this);
		
		//remove all from box
		if(tsChoice.getItemCount() > 0) tsChoice.removeAllItems();

		// When the system has no name list, every data-set identifier in the workspace is
		// returned.
		if(curNames== null) 
		{
			return allTsDataSets;
		}
		
		// add to combo
		for(int i=0;i<curNames.size(); i++)
		{
			String name = (String) curNames.elementAt(i);
			tsChoice.addItem( name);

			// For each listed name, every workspace identifier with that name is collected. For
			// example, names A and B against workspace ids A, C and B give combo entries A and B
			// and the vector [A, B].
			for (int idx = 0; idx < allTsDataSets.size(); idx++)
			{
				Identifier anId = (Identifier) allTsDataSets.elementAt(idx);
				if(anId.getName().equals(name)) {
					v.addElement(anId);
				}
			}
		}
		// The field is assigned before the selection below because the item event it fires reads
		// tsDataSetIds at the selected index.
		tsDataSetIds = v;
		tsChoice.setSelectedIndex(-1);
		tsChoice.addItemListener(this);
		
		// The requested identifier is selected by name; with none given, the first listed name is
		// selected, so after a refill the first data set is loaded.
		if (currentId != null)
		{
			//	Select currentId.
			tsChoice.setSelectedItem( currentId.getName() );
		}
		else if (curNames.size() > 0)
		{	//set first item selected
			tsChoice.setSelectedItem( (String)curNames.elementAt(0) );
		}
		return v;
	}
	
    /**
     * Uses the same path-or-name rule as fillManagerChoice and leaves the box unchanged when
     * nothing matches; the item listener stays attached, so a changed selection is reported.
     */
    public void selectManagerInBox(RmaJComboBox box, Identifier sid, Vector ids)
    {
		int preselect = -1;
		for (int i = 0; i < ids.size(); i++)
		{
			Identifier curId = (Identifier) ids.elementAt(i);
			if ((curId != null) && (curId.getName() != null) && (sid != null))
			{
				//match by path when the identifier has one
				if (curId.getPath() != null)
				{
					if (curId.getPath().equals(sid.getPath()))
						preselect = i;
				}
				//otherwise match by name
				else
				{
					if (curId.getName().equals(sid.getName()))
						preselect = i;
				}
			}
		}
		if (preselect >= 0)
			box.setSelectedIndex(preselect);
	}

	/**
	 * Shows the modal dialog again until the name is unique; cancel or a blank name returns null.
	 * The returned Identifier carries only the trimmed name and description.
	 */
	protected Identifier getUserSpecifiedName(String mandName, Vector ids)
	{
		NameDialog dlg = new NameDialog(_frame, true);
		String newName;
		String newDesc;
		dlg.setTitle("Create a New " + mandName);
		dlg.setNameLabel("Name");
		dlg.setLocation(100,100);

		boolean hasName=false;
		newName="";
		newDesc="";		
		while(!hasName)
		{
			dlg.setVisible(true);
			if (dlg.isCanceled()) return null;
			
			newName = dlg.getName().trim();
			newDesc = dlg.getDescription().trim();
			if (newName.length() == 0)
			{
				return null;
			} 
			
			//need to make sure names are unique
			hasName=true;
			//check against all the id's in system
			for (int n = 0; n < ids.size(); n++)
			{
				Identifier tmpId =(Identifier)ids.elementAt(n);
				// Names are compared without regard to case: "main" is rejected when "Main"
				// exists, and the dialog comes back up.
				if (newName.equalsIgnoreCase(tmpId.getName()) ) {
					JOptionPane.showMessageDialog(_frame, newName + " is used by another " + mandName + ", enter a unique name.","Duplicate Name", JOptionPane.ERROR_MESSAGE);
					hasName=false;
					break;
				}
			}
		}
		dlg.dispose();
	
		Identifier id = new Identifier();
		id.setName(newName);
		id.setDescription(newDesc);
		return id;
	}

    /**
     * Empty handler; the "Plot Flow" popup command ends here without doing anything.
     */
    public void onManagerEvent(String event, String data)
    {
    }


    /**
     * update the workspace.
     */
    @Override
    public void updateWorkspace()
	{
		// Keeps the current selections by identifier: both combos are refilled with the current
		// system and data set reselected, then the map is refreshed.
		super.updateWorkspace();
		if (ClientApp.app().Workspace()==null) return;

		Identifier currentRssId = null;
		if (rssSystem != null)
			currentRssId = rssSystem.getIdentifier();
		rssSystemIds =
			fillManagerChoice("hec.rss.model.RssSystem", systemChoice, currentRssId);
		
		Identifier currentId = null;
		if (tsDataSet != null)
			currentId = tsDataSet.getIdentifier();
		tsDataSetIds = fillTimeSeriesChoice(currentId);
	
		updateManagerMaps();
	}
	
	/*
	  Implements ClientModeIfc. reset the workspace
	*/
	@Override
	public void resetWorkspace()
	{
		// Returns the mode to its starting state: it syncs the edit controls to the checkbox,
		// makes sure a stream alignment exists, and then loads the first system and its first data
		// set.
		super.resetWorkspace();
		if (ClientApp.app().Workspace()==null) return;
		setEditControls(editConfigItem.isSelected());
		
		streamAlignment = null;

		Vector mands = (Vector)ClientApp.app().Workspace().getManagerIDList("hec.model.StreamAlignment");
		// With no stream alignment in the workspace a new one is created with the path
		// "stream.align"; otherwise the first listed one is opened.
		if (mands.size() <= 0)
		{
			streamAlignment =
				(StreamAlignment)ClientApp.app().Workspace().newManager("hec.model.StreamAlignment");
			Identifier id = streamAlignment.getIdentifier();
			id.setPath("stream.align");
		}
		else
		{
			Identifier id =
				(Identifier)mands.elementAt(0);
			if (id != null)
				streamAlignment =
					(StreamAlignment)ClientApp.app().Workspace().openManager(id);
		}
		// Without a stream alignment the method stops here, before the current managers are
		// cleared.
		if (streamAlignment==null)
			return;
		
		//get previous loaded systems
		rssSystem = null;
		tsDataSet = null;
		// No identifier is passed, so nothing is preselected, and the first system is opened
		// explicitly below.
		rssSystemIds = fillManagerChoice("hec.rss.model.RssSystem", systemChoice, null);

		if((rssSystemIds != null)&&(rssSystemIds.size() > 0))
		{
		
			//default to the first one
			Identifier sId = (Identifier)rssSystemIds.elementAt(0);
			rssSystem = (RssSystem)RSS.app().Workspace().openManager("rss", sId);        
			if (rssSystem==null) {
				// If the first system fails to load, the user is told and both combos are cleared;
				// the data-set combo is then not refilled.
				JOptionPane.showMessageDialog(_frame, "Failed to load RSS System " + systemChoice.getItemAt(0));
				systemChoice.setSelectedIndex(-1);
				tsChoice.setSelectedIndex(-1);
				return;
			}
			selectManagerInBox(systemChoice, sId ,rssSystemIds);
		}
		tsDataSetIds = fillTimeSeriesChoice(null);
	}
	
	
    /**
     * updates the manager maps with current managers
     */
    @Override
    public void updateManagerMaps()
    {
		// The map receives the stream alignment, system and data set in that order, skipping any
		// that are null. The panel is updated only while this mode is the frame's current mode.
		Vector mngrs = new Vector();
		
		if (streamAlignment != null)
			mngrs.addElement(streamAlignment);
		if (rssSystem != null)
			mngrs.addElement(rssSystem);
		if (tsDataSet != null)
			mngrs.addElement(tsDataSet);
		if (_frame.getCurrentMode() == this)
		{
			_frame.getMapPanel().resetManagerMaps(mngrs);
			_frame.getMapPanel().paintMap();
		}
	}
	
/**
     * checks the system and the input time series data set for unsaved changes.
     */
	public boolean validateManagers()
	{
		// A result of 0 from either check returns false. A result of 2 from the system check saves
		// the data set directly and returns true without the second prompt.
		int checkRes=checkAndSaveManagerChanges("rss", 
					rssSystem, 
					"hec.rss.model.RssSystem", 
					"RSS System");
		if(checkRes==2)
		{
			ClientApp.app().Workspace().saveManager("rss", tsDataSet);
			return true;
		}
		if(checkRes==0)return false;
		checkRes=checkAndSaveManagerChanges("rss", 
					tsDataSet, 
					"hec.model.TSDataSet", 
					"Hydrograph Time Series Set");
		if(checkRes==0) return false;
					
		return true;
	}


   /**
    * The dialog is modal and reused. Without a system glyph on the map it is not shown, and the
    * map is repainted only when the user confirms with OK.
    */
   public void showDrawingProperties()
   {
   		if( drawPropDlg == null )
				drawPropDlg = new RssSystemDrawPropDlg(_frame, true);

		RssSystemGlyph g = (RssSystemGlyph)
			_frame.getMapPanel().findGlyphOfClass("hec.rss.client.RssSystemGlyph");
		if(g == null)
			return;

		drawPropDlg.setGlyph(g);

		drawPropDlg.setVisible(true);

		if( drawPropDlg.isOK() )
		{
			_frame.getMapPanel().paintMap();
		}
	}
	
	/**
	 * Shows the popup menu that matches the element type and returns true; any other object
	 * returns false.
	 */
	@Override
	public boolean objectPopupMenu(NamedType curObj, LocalPt lp)
	{
		if (curObj instanceof JunctionElement)
			return junctionPopupMenu((JunctionElement)curObj, lp);
		if (curObj instanceof ReachElement)
			return reachPopupMenu((ReachElement)curObj, lp);
		if (curObj instanceof ReservoirElement)
			return reservoirPopupMenu((ReservoirElement)curObj, lp);
		if (curObj instanceof DiversionElement)
			return diversionPopupMenu((DiversionElement)curObj, lp);

		return false;
	}
	

	/**
	 * Makes the junction the only selected object. Each actionable item carries the element's name
	 * as its component name, which actionPerformed uses to find the element. The title item has no
	 * listener, and rename and delete are enabled only while editing.
	 */
	public boolean junctionPopupMenu(JunctionElement curJunction, LocalPt lp)
	{
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(curJunction);
		String objName = "Junction";
		JPopupMenu p = new JPopupMenu(curJunction.getName());
		boolean editable = editConfigItem.isSelected();

		JMenuItem miJunction = new JMenuItem(curJunction.getName());
		p.add(miJunction);
		p.addSeparator();
		JMenuItem prop = new JMenuItem((editable ? "Edit " : "View ") + objName + " Properties");
		prop.setName(curJunction.getName());
		prop.addActionListener(this);
		p.add(prop);
		p.addSeparator();
		JMenuItem miRename = new JMenuItem("Rename " + objName);
		miRename.setEnabled(editable);
		miRename.setName(curJunction.getName());
		miRename.addActionListener(this);
		p.add(miRename);
		JMenuItem miDelete = new JMenuItem("Delete " + objName);
		miDelete.setEnabled(editable);
		miDelete.setName(curJunction.getName());
		miDelete.addActionListener(this);
		p.add(miDelete);

		
		p.show(_frame.getMapPanel().viewport(), lp.x, lp.y);
		return true;
	}


	public boolean reachPopupMenu(ReachElement curReach, LocalPt lp)
	{
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(curReach);
		// The pick point is saved so that a later Break command knows where the user clicked.
		lastPoint=lp;
		boolean editable = editConfigItem.isSelected();
		String objName = "Reach";

		JPopupMenu p = new JPopupMenu(curReach.getName());
		JMenuItem miReach = new JMenuItem(curReach.getName());
		p.add(miReach);
		p.addSeparator();
		JMenuItem prop = new JMenuItem((editable ? "Edit " : "View ") + objName + " Properties");
		prop.setName(curReach.getName());
		prop.addActionListener(this);
		p.add(prop);
		p.addSeparator();
		JMenuItem miRename = new JMenuItem("Rename " + objName);
		miRename.setEnabled(editable);
		miRename.setName(curReach.getName());
		miRename.addActionListener(this);
		p.add(miRename);
		JMenuItem miBreak = new JMenuItem("Break " + objName);
		miBreak.setEnabled(editable);
		miBreak.setName(curReach.getName());
		miBreak.addActionListener(this);
		// This call comes after the edit-state call, so Break ends up disabled whether or not
		// editing is on.
		miBreak.setEnabled(false);
		p.add(miBreak);
		JMenuItem miDelete = new JMenuItem("Delete " + objName);
		miDelete.setEnabled(editable);
		miDelete.setName(curReach.getName());
		miDelete.addActionListener(this);
		p.add(miDelete);

		p.show(_frame.getMapPanel().viewport(), lp.x, lp.y);
		return true;
	}


	public boolean reservoirPopupMenu(ReservoirElement curRes, LocalPt lp)
	{
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(curRes);

		String objName = "Reservoir";
		boolean editable = editConfigItem.isSelected();
		
		JPopupMenu p = new JPopupMenu(curRes.getName());
		
		JMenuItem miReservoir = new JMenuItem(curRes.getName());
		p.add(miReservoir);
		p.addSeparator();

		JMenuItem miChange = new JMenuItem((editable ? "Edit " : "View ") + objName + " Properties");
		miChange.setName(curRes.getName());
		miChange.addActionListener(this);
		p.add(miChange);
		p.addSeparator();
		
		JMenuItem miRename = new JMenuItem("Rename " + objName);
		miRename.setName(curRes.getName());
		miRename.addActionListener(this);
		// Rename is always disabled for reservoirs, whatever the edit state.
		miRename.setEnabled(false);
		p.add(miRename);
		JMenuItem miDelete = new JMenuItem("Delete " + objName);
		miDelete.setEnabled(editable);
		miDelete.setName(curRes.getName());
		miDelete.addActionListener(this);
		p.add(miDelete);

		p.show(_frame.getMapPanel().viewport(), lp.x, lp.y);
		return true;
	}


	public boolean diversionPopupMenu(DiversionElement curDiv, LocalPt pickPt)
	{
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(curDiv);
		boolean editable = editConfigItem.isSelected();

		String objName = "Diversion";

		JPopupMenu p = new JPopupMenu(curDiv.getName());
		JMenuItem miDiv = new JMenuItem(curDiv.getName());
		p.add(miDiv);
		p.addSeparator();
		JMenuItem miChange = new JMenuItem((editable ? "Edit " : "View ") + objName + " Properties");
		miChange.setName(curDiv.getName());
		miChange.addActionListener(this);
		p.add(miChange);
		p.addSeparator();
		JMenuItem miRename = new JMenuItem("Rename " + objName);
		miRename.setEnabled(editable);
		miRename.setName(curDiv.getName());
		miRename.addActionListener(this);
		p.add(miRename);
		JMenuItem miDelete = new JMenuItem("Delete " + objName);
		miDelete.setEnabled(editable);
		miDelete.setName(curDiv.getName());
		miDelete.addActionListener(this);
		p.add(miDelete);
		
		// Disconnect Outflow is offered only when the diversion has a downstream node to detach.
		if (((Element) curDiv).getDownstreamNode() != null)
		{
			JMenuItem item = new JMenuItem("Disconnect Outflow");
			item.setName(curDiv.getName());
			item.setEnabled(editable);
			item.addActionListener(this);
			p.add(item);
		}

		p.show(_frame.getMapPanel().viewport(), pickPt.x, pickPt.y);
		return true;
	}
	
	
		/**
		 * Opens the property dialog that matches the element type for the double-clicked object,
		 * which becomes the only selection, and returns false.
		 */
		@Override
		public boolean objectDoubleClick(NamedType curObj, LocalPt lp)
	{
		_selectedObjects.removeAllElements();
		_selectedObjects.addElement(curObj);

		if (curObj instanceof JunctionElement)
			showJunctionDialog(curObj.getName());
		if (curObj instanceof ReachElement)
			showReachDialog(curObj.getName());
		if (curObj instanceof ReservoirElement)
			showReservoirDialog(curObj.getName());
		if (curObj instanceof DiversionElement)
		    showDiversionDialog(curObj.getName());
			
		return false;
	}
	
	
	/**
	 * Reads the checkbox after it has toggled and applies that state.
	 */
	public void onEditToggled()
	{
		setEditLocked(editConfigItem.isSelected());
	}
	
	/**
	 * Turning editing on needs the remote file manager: without it the checkbox is cleared and
	 * nothing is locked. The system is locked before the data set, and the data-set lock is given
	 * the system; a failed lock returns before the icon and controls change.
	 */
	public void setEditLocked(boolean isLocked)
	{
		RmiFileManager manager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();

		if(isLocked) {
			if(manager == null)
			{
				editConfigItem.setSelected(false);
				return;
			}

			new FileLock(ClientApp.app().getUser(), 4);
			RmiFileCallBackImpl[] callBacks = new RmiFileCallBackImpl[1];
								
		    if(rssSystem != null)
		    {
				if(!lockManager(rssSystem, "Failed to lock Res System", null, editConfigItem, callBacks))
					return;
				// Each callback is kept so unlockManager can later release the same lock.
				systemLockCallback = callBacks[0];
		    }
			// tsDataSet lock
		    if(tsDataSet != null)
			{			
				if(!lockManager(tsDataSet, "Failed to lock Input Time Series ", rssSystem, editConfigItem, callBacks))
					return;
				tsLockCallback = callBacks[0];
			}
		    
		    lockStatusLabel.setIcon(_lockIcon);
		}
		else {
			// offer to save pending changes before unlocking
			if(((rssSystem != null)&&(rssSystem.isModified())) || 
			   ((tsDataSet != null)&&(tsDataSet.isModified())) )
			{
				// OK_OPTION and YES_OPTION share the same value, so answering Yes saves each
				// modified manager before the locks are released.
				int result = JOptionPane.showConfirmDialog(_frame, "Configuration has changed. Save Changes?","Save", JOptionPane.YES_NO_OPTION);
				if(result==JOptionPane.OK_OPTION)
				{
					// save tsDataSet and rssSystem
					if((rssSystem!=null)&&(rssSystem.isModified()))
					{
						saveSystem(null);
					}
					if((tsDataSet!=null)&&(tsDataSet.isModified()))
					{
						saveTimeSeries(null);
					}
				}
			}
			
			// If either unlock fails the method returns, and the icon and edit controls stay as
			// they were.
			if(!unlockManager(rssSystem, "failed to unlock ResSystem ", systemLockCallback, editConfigItem)) return;
			if(!unlockManager(tsDataSet, "failed to Unlock InputTimeSeries ", tsLockCallback, editConfigItem)) return;
		
		
			lockStatusLabel.setIcon(_unlockIcon);
		}
		
		setEditControls(isLocked);
		
	}

	/**
	 * Only dialogs that are currently visible are updated; hidden ones get their editability from
	 * the checkbox the next time a show method opens them.
	 */
	private void setEditControls(boolean isLocked)
	{
		if(reservoirFrame != null)
		{
			if(reservoirFrame.isVisible())
			{
				reservoirFrame.setEditable(isLocked);
			}
		}
		if(reachDlg != null)
		{
			if(reachDlg.isVisible())
			{
				reachDlg.setEditable(isLocked);
			}
		}
		if(diversionDlg != null)
		{
			if(diversionDlg.isVisible())
			{
				diversionDlg.setEditable(isLocked);
			}
		}
		if(junctionDlg != null)
		{
			if(junctionDlg.isVisible())
			{
				junctionDlg.setEditable(isLocked);
			}

		}
		
		inputTimeEditButton.setEnabled(isLocked);
		reservoirNewItem.setEnabled(isLocked);
		reservoirSaveItem.setEnabled(isLocked);
		reservoirSaveAsItem.setEnabled(isLocked);
		reservoirDeleteItem.setEnabled(isLocked);
		reservoirRenameItem.setEnabled(isLocked);

		tsNewItem.setEnabled(isLocked);
		tsSaveItem.setEnabled(isLocked);
		tsSaveAsItem.setEnabled(isLocked);
		tsDeleteItem.setEnabled(isLocked);
		tsRenameItem.setEnabled(isLocked);

		saveAllItem.setEnabled(isLocked);
	}
	
    // handle Locking Events
	public void notify(String event)
	{
		if(!editConfigItem.isSelected()) return;
		System.out.println(event);
		StringTokenizer tok = new StringTokenizer(event, "|");
		if (tok.countTokens() < 3)
			return;
			
		String name = tok.nextToken();
		String status = tok.nextToken();
		String user = tok.nextToken();
		// An "unlocked" status from a different user, for example "sys1|unlocked|user2", brings up
		// a notice; an unlock by the current user is ignored.
		if(status.equalsIgnoreCase("unlocked") && !user.equals(ClientApp.app().getUser()))
		{
			//if not unlocked by us or our session
			// prompt user
			Runnable t = new Runnable() {
				// The anonymous Runnable stores its arguments through set; the user value goes
				// into status, and run uses only managerName.
				String managerName, status;
				public void run() {
					JOptionPane.showMessageDialog(_frame, managerName + 
							  " was unlocked by another user." +
							  "\nYou can not unlock or save while " + 
							  "WriteLock Status is false.", "" , JOptionPane.INFORMATION_MESSAGE);
				}
			public Runnable set(String value,String val)
			{
				managerName = value;
				status = val;
				return this;
			}
			}.set(name,user);
			// The message is queued on the Swing event thread, because lock callbacks can arrive
			// on another thread.
			SwingUtilities.invokeLater(t);
		}
	}
	

    @Override
    public boolean workspaceClosing()
	{
		// Closing the workspace also closes the mode, which turns editing off and releases the
		// locks; the method always returns true.
		super.workspaceClosing();  
		modeClosing();            
		return true;
	}

	@Override
	public void modeClosing() 
	{		
		// Clicking the checkbox runs the same action path as a user click, so an active edit
		// session is unlocked, with the offer to save, before the stream alignment's lock state is
		// changed.
		if(editConfigItem.isSelected())editConfigItem.doClick(); 
		if (streamAlignment != null)
			streamAlignment.setLocked(1);
	}

	/**
	 * Only the system glyph can be written to, and only while editing is on.
	 */
	public boolean hasWriteLock(MapGlyph obj)  {
		if(obj instanceof RssSystemGlyph) return editConfigItem.isSelected();
		else {return false;}
	}

    /**
     * Decides whether the mode may open by trying to lock the stream alignment; with no workspace
     * it answers true, and with no stream alignment it answers false.
     */
    public boolean canOpen() {
		 ClientWorkspace workspace = ClientApp.app().Workspace();

		// If the workspace is null then user is trying 
		// to open something and we have to return true.
		if (workspace == null)
		{
			return true;
		}

		// If the stream alignment is null then the mode is
		// coming up without a selection and we have to
		// return false.
		if (streamAlignment == null)
		{
			return false;
		}

		// Try to lock the stream alignment.
		if (!streamAlignment.setLocked(3))
		{
			System.out.println("Unable to display Stream Alignment. Currently " + "being edited.");
			int ans = JOptionPane.showOptionDialog(_frame,
					"Unable to display Stream Alignment." + "\nCurrently being edited.", "Lock Failed",
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					new Object[] { "OK", "More Info" }, "OK");
			// showOptionDialog returns the index of the chosen button, so "OK" at index 0 equals
			// OK_OPTION; "More Info", or closing the dialog, goes on to the lock details.
			if (ans == JOptionPane.OK_OPTION)
			{
				return false;
			}
			FileLockInfoJDialog dlg = new FileLockInfoJDialog(_frame);
			RmiFileManager manager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			dlg.setFileManager(manager);
			dlg.setUserId(ClientApp.app().getUser());
			Vector vlocks = null;
			try
			{
				// A remote failure while fetching lockers is only logged, and the dialog is then
				// filled with a null list.
				vlocks = manager.getLockers(streamAlignment.getIdentifier());
			}
			catch (RemoteException e1)
			{
				System.out.println("Failed to get Lock info for Stream Alignment " + e1);
			}
			dlg.fillForm(streamAlignment.getIdentifier(), vlocks);
			dlg.pack();
			dlg.setVisible(true);
			// The alignment is unloaded from the workspace after the lock details are shown, and
			// opening is refused.
			workspace.unloadManager("main", streamAlignment.getIdentifier());
			return false;
		}
		// It is locked!
		return true;
    }
}
