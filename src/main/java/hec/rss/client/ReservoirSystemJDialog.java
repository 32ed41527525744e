/*
 * Swing dialog for editing the reservoir system operations (ReservoirSysOp) held by an RssSystem.
 * Call setSystem before initDlg: initDlg loads every system op into the combo box and fills the
 * form with the first one. Picking another op runs itemStateChanged, then ResSys_CB_StateChanged,
 * which offers to save pending edits and then calls fillForm. fillForm puts a clone in
 * _currentResSysOp, and the JResSysSysOpsPanel edits that clone's balances and zones. saveForm
 * writes the clone back to the system and links the op to each of its reservoir elements. The
 * shared modified flag enables OK and Apply and makes close, cancel and switching prompt to save
 * or discard.
 */
package hec.rss.client;

import hec.client.RenameDlg;
import hec.rss.client.jfx.ReservoirLayoutPlotDialog;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.RssSystem;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import lombok.SneakyThrows;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaImage;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaNavigationPanel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * Handles the reservoir system menu items, the combo box selection, the OK/Cancel/Apply panel and
 * window closing itself; the balance and zone menu items go straight to the operations panel.
 */
public class ReservoirSystemJDialog 
											extends RmaJDialog
											implements
											ActionListener,
											ItemListener,
											Observer,
											ChangeListener,
											ButtonCmdPanelListener

{
	/**
	 * Value returned by getUnits; starts as an empty string.
	 */
	String units = "";
	/**
	 * System being edited; initDlg posts an error and returns false while this is null, so
	 * setSystem must be called first.
	 */
	RssSystem _system = null;
	/**
	 * Working copy of the selected op (fillForm stores a clone), or null when no op is selected,
	 * in which case saveForm has nothing to write and returns true.
	 */
	ReservoirSysOp _currentResSysOp = null;
	/**
	 * Set when a new op has been built but not yet stored; saveForm then adds a clone to the
	 * system instead of updating an existing entry, and clears the flag.
	 */
	boolean _newSysOp = false;
	/**
	 * Reservoirs that undoReservoirChanges removes from the current op; fillForm and saveForm
	 * empty it.
	 */
	Vector _updatedReservoirs = new Vector();
	/**
	 * Set when the edit dialog replaces the op's reservoir list; undoReservoirChanges returns at
	 * once unless it is true.
	 */
	boolean _updatedResvoirsInSystem = false;	
	/**
	 * While true, itemStateChanged returns immediately, so rebuilding the combo box in initDlg and
	 * saveForm does not reload the form for every item added.
	 */
	boolean _ignoreChanges = false;
	//
	JPanel jPanel_Name = new JPanel();
	/**
	 * Edits the system balances and zones of the current op; its modified state is OR'ed into
	 * isModified, and it receives the balance and zone menu actions.
	 */
	JResSysSysOpsPanel _systemOperationsPanel = new JResSysSysOpsPanel();

	/**
	 * Disabled at start and by clearForm; setPlotButtonEnabled turns it back on.
	 */
	RmaJButton _systemBalancePlotButton = new RmaJButton("Show System Balance Plot");

	JLabel _resSystemLabel = new JLabel("Reservoir System");
	JLabel _descLabel = new JLabel("Description");

	/**
	 * Items are the ReservoirSysOp objects themselves, so selection and deletion work on the
	 * system's stored instances, not on the working clone.
	 */
	RmaJComboBox _resSystemComboBox = new RmaJComboBox();
	RmaJDescriptionField _descField = new RmaJDescriptionField();

	// OK, Cancel and Apply buttons
	ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);

	/**
	 * Menus are assembled and given their action commands in initDialogMenus.
	 */
	JMenuBar jMenuBar_ResSys = new JMenuBar();
	JMenu jMenu_ResSystem = new JMenu("Reservoir System");
	JMenuItem jMenuItem_NewResSys = new JMenuItem("New...",'n');
	JMenuItem jMenuItem_EditResSys = new JMenuItem("Edit...",'e');
	JMenuItem jMenuItem_RenameResSys = new JMenuItem("Rename...",'r');
	JMenuItem jMenuItem_DeleteResSys = new JMenuItem("Delete...",'v');
	JMenuItem jMenuItem_Close = new JMenuItem("Close",'c');

	JMenu jMenu_SysOperations = new JMenu("System Balance");
	JMenuItem jMenuItem_NewSysOps = new JMenuItem("New...",'n');
	JMenuItem jMenuItem_RenameSysOps = new JMenuItem("Rename...",'r');
	JMenuItem jMenuItem_DeleteSysOps = new JMenuItem("Delete...",'d');

	JMenu jMenu_Zone = new JMenu("System Zones");
	JMenuItem jMenuItem_NewZone = new JMenuItem("New...",'n');
	JMenuItem jMenuItem_DeleteZone = new JMenuItem("Delete...",'d');

	/**
	 * Lays the content pane out in three rows: the name/description panel, the operations panel
	 * taking all spare space (weights 1.0, 1.0), and the plot button on the left with the command
	 * buttons on the right.
	 */
	public ReservoirSystemJDialog(Frame parent, boolean modal) 
	{
		super(parent, modal);
		setTitle("Reservoir System Editor - watershed");
		initIcon();
		buildActions();
		setSize(800,600);
		setDefaultSize(800,600);
		setMinimumSize(new Dimension(800,600));
		setLocation();
		getContentPane().setLayout(new GridBagLayout());
		setVisible(false);
		// Gives the operations panel a reference to this dialog.
		_systemOperationsPanel.setParent(this);
		jPanel_Name.setLayout(new GridBagLayout());
        // OK and Apply start disabled; setModified switches both together when data changes.
        _buttonCmdPanel.setApplyAlwaysOn(false);
		_buttonCmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, false);

		Insets topTenInsets = new Insets(5,5,0,5);
		Insets buttomTenInsets = new Insets(5,10,10,10);
		getContentPane().add(jPanel_Name, new RmaGridBagConstraints(0,0,2,1,1.0,0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
				,topTenInsets,0,0));

		_systemBalancePlotButton.setEnabled(false);
 	    // The panel's controls are created before it is added to the layout.
 	    _systemOperationsPanel.createControls();

 	    getContentPane().add(_systemOperationsPanel, new RmaGridBagConstraints(0,1,2,1,1.0,1.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
				,topTenInsets,0,0));

		getContentPane().add(_systemBalancePlotButton, new RmaGridBagConstraints(0,2,1,1,1.0,0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE
				,buttomTenInsets,0,0));

		getContentPane().add(_buttonCmdPanel, new RmaGridBagConstraints(1,2,1,1,1.0,0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE
				,buttomTenInsets,0,0));

        RmaNavigationPanel navPanel = new RmaNavigationPanel();
        // Ties the navigation panel to the op combo box.
        navPanel.fillForm(_resSystemComboBox);

		jPanel_Name.add(_resSystemLabel, new RmaGridBagConstraints(0,0,1,1,0.0,0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE
				,topTenInsets,0,0));

		jPanel_Name.add(_descLabel, new RmaGridBagConstraints(0,1,1,1,0.0,0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE
				,topTenInsets,0,0));

		jPanel_Name.add(_resSystemComboBox, new RmaGridBagConstraints(1,0,1,1,1.0,0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
				,new Insets(5,4,0,35),0,0));

        jPanel_Name.add(navPanel, new RmaGridBagConstraints(2,0,1,1,0.0,0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE
				,topTenInsets,0,0));

        //  Filler panel
        jPanel_Name.add(new JPanel(), new RmaGridBagConstraints(2,0,1,1,1.0,0.0
				,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
				,topTenInsets,0,0));

		// The description spans three columns and grows in both directions; the ipady of -3 lowers
		// its preferred height by three pixels.
		jPanel_Name.add(_descField, new RmaGridBagConstraints(1,1,3,1,1.0,1.0
				,GridBagConstraints.WEST, GridBagConstraints.BOTH
				,new Insets(5,4,0,5),0,-3));

		_descLabel.setLabelFor(_descField);
		_descField.setLineWrap(true);
		_descField.setWrapStyleWord(true);

		initDialogMenus();
		addWindowListener(new SymWindow());
		// initDlg, fillForm and saveForm remove this listener temporarily while they change the
		// selection.
		_resSystemComboBox.addItemListener(this);
		_buttonCmdPanel.addCmdPanelListener(this);
		jMenuItem_NewResSys.addActionListener(this);
		jMenuItem_EditResSys.addActionListener(this);
		jMenuItem_RenameResSys.addActionListener(this);
		jMenuItem_DeleteResSys.addActionListener(this);
		jMenuItem_Close.addActionListener(this);
		
		// These items go to the operations panel's actionPerformed, which receives the action
		// commands set in initDialogMenus.
		jMenuItem_NewSysOps.addActionListener(_systemOperationsPanel);
		jMenuItem_RenameSysOps.addActionListener(_systemOperationsPanel);
		jMenuItem_DeleteSysOps.addActionListener(_systemOperationsPanel);

		jMenuItem_NewZone.addActionListener(_systemOperationsPanel);
		jMenuItem_DeleteZone.addActionListener(_systemOperationsPanel);

		_resSystemLabel.setDisplayedMnemonic('y');
		_resSystemLabel.setLabelFor(_resSystemComboBox);
		_descLabel.setDisplayedMnemonic('D');
		_descLabel.setLabelFor(_descField);
		jMenu_ResSystem.setMnemonic('R');
		jMenuItem_EditResSys.setMnemonic('E');
		jMenu_SysOperations.setMnemonic('S');
		jMenu_Zone.setMnemonic('Z');

		// Enter is registered here, but setVisible unregisters it each time the dialog is shown.
		registerEnterKey(true);
		registerEscapeKey(true);
	}
	
	/**
	 * Everything except New and Close starts disabled; initDlg and fillForm enable the system and
	 * balance menus once an op exists, and the zone menu stays off until setZoneMenuEnabled(true)
	 * is called.
	 */
	private void initDialogMenus()
	{
		setSystemActionsEnabled(false);
		setBalanceMenuEnabled(false);
		setZoneMenuEnabled(false);
		
		setBalanceActionsEnabled(false);
		
		//Reservoir System menu
		jMenuBar_ResSys.add(jMenu_ResSystem);
		jMenuBar_ResSys.add(jMenu_SysOperations);
		jMenuBar_ResSys.add(jMenu_Zone);

		jMenu_ResSystem.add( jMenuItem_NewResSys );
		jMenu_ResSystem.add( jMenuItem_EditResSys );
		jMenu_ResSystem.add( jMenuItem_RenameResSys );
		jMenu_ResSystem.add( jMenuItem_DeleteResSys );
		jMenu_ResSystem.addSeparator();
		jMenu_ResSystem.add( jMenuItem_Close );
		
		//System Balance menu
		jMenu_SysOperations.add( jMenuItem_NewSysOps );
		jMenu_SysOperations.add( jMenuItem_RenameSysOps );
		jMenu_SysOperations.add( jMenuItem_DeleteSysOps );
		// These command strings are what the operations panel sees in the ActionEvents of the
		// balance and zone items.
		jMenuItem_NewSysOps.setActionCommand("NewOperationsSet");
		jMenuItem_DeleteSysOps.setActionCommand("DeleteOperationSet");
		jMenuItem_RenameSysOps.setActionCommand("RenameOperationSet");
		
		
		jMenu_Zone.add( jMenuItem_NewZone );
		jMenu_Zone.add( jMenuItem_DeleteZone );
		jMenuItem_NewZone.setActionCommand("NewZone");
		jMenuItem_DeleteZone.setActionCommand("RemoveZone");

		
		//add the menu bar
		this.setJMenuBar(jMenuBar_ResSys);
    }
	
	 /**
	  * When Images/rss.gif loads, it becomes this dialog's icon and the default RmaJFrame icon; if
	  * it is missing, no icon is set.
	  */
	 private void initIcon(){
	        Image icon = null;
	        if( (icon = RmaImage.loadURLImage(this, "Images/rss.gif")) != null){
	            setIconImage(icon);
	            RmaJFrame.setDefaultIconImage(icon);
	        }
	    }
	
	/**
	 * Wires the plot button to displaySystemStoragePlot.
	 */
	private void buildActions()
	{
		AbstractAction action = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				ReservoirSystemJDialog.this.displaySystemStoragePlot();
		     }
		};
		_systemBalancePlotButton.addActionListener(action);
	}
	/**
	 * Replaces the default title set by the two-argument constructor.
	 */
	public ReservoirSystemJDialog(Frame parent, String title, boolean modal) 
	{
		this(parent,modal);
		setTitle(title);
	}

	/**
	 * Each time the dialog is shown, the Enter binding and the root pane's default button are
	 * removed, so Enter does not press a button.
	 */
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if(b == true)
		{
			registerEnterKey(false);
			getRootPane().setDefaultButton(null);
		}
	}

	public void setSystem(RssSystem system)
	{
		_system = system;
	}
	
	public RssSystem getSystem()
	{
		return _system;
	}
	
	public void setZoneMenuEnabled(boolean v)
	{
		jMenu_Zone.setEnabled(v);
	}
	
	public void setZoneActionsEnabled(boolean v)
	{
		jMenuItem_DeleteZone.setEnabled(v);
	}
	
	public void setBalanceActionsEnabled(boolean v)
	{
		jMenuItem_RenameSysOps.setEnabled(v);
		jMenuItem_DeleteSysOps.setEnabled(v);

	}
	
	public void setPlotButtonEnabled(boolean v)
	{
		_systemBalancePlotButton.setEnabled(v);
	}
	public void setBalanceMenuEnabled(boolean v)
	{
		jMenu_SysOperations.setEnabled(v);
	}
	
	/**
	 * Also enables the description field, the op combo box and the operations panel; New and Close
	 * are left alone so a system can be created or the dialog closed when none exists.
	 */
	public void setSystemActionsEnabled(boolean v)
	{
		jMenuItem_DeleteResSys.setEnabled(v);
		jMenuItem_EditResSys.setEnabled(v);
		jMenuItem_RenameResSys.setEnabled(v);
		
		_descField.setEnabled(v);
		_resSystemComboBox.setEnabled(v);
		_systemOperationsPanel.setEnabled(v);
	}
	
	public String getUnits()
	{
		return units;
	}
	
	/**
	 * Reports changes made either in this dialog (description, new op, rename, edit) or inside the
	 * operations panel.
	 */
	public boolean isModified()
	{
		if ((_systemOperationsPanel.isModified() == true)||(super.isModified() == true))
			return true;
		else
			return false;
	}

	/**
	 * Dispatches on source identity and handles only the five reservoir system menu items; any
	 * other source is ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == jMenuItem_NewResSys)
		{
			menuAction_NewResSys();
			return;
		}
		if (e.getSource() == jMenuItem_EditResSys)
		{
			menuAction_EditResSys();
			return;
		}
		if (e.getSource() == jMenuItem_RenameResSys)
		{
			menuAction_RenameResSys();
			return;
		}

		if (e.getSource() == jMenuItem_DeleteResSys)
		{
			menuAction_DeleteResSys();
			return;
		}

		if (e.getSource() == jMenuItem_Close)
		{
			menuAction_Close();
			return;
		}
	}

	/**
	 * Returns whatever balance the operations panel currently has selected, or null from that
	 * panel.
	 */
	private ResSystemOpSet getSelectedSystemBalance()
	{
		ResSystemOpSet op = null;
		op = _systemOperationsPanel.getSelectedSystemBalance();
		return op;
	}
	
	/**
	 * The command panel reports which button was pressed through the event ID, which is compared
	 * with its button constants.
	 */
	public void buttonCmdActionPerformed(ActionEvent e)
	{
		// OK
		if (e.getID() == ButtonCmdPanel.OK_BUTTON)
		{
			cmdOK_Action();
			return;
		}
		// Cancel
		if (e.getID() == ButtonCmdPanel.CANCEL_BUTTON)
		{
			cmdCancel_Action();
			return;
		}
		// Apply
		if (e.getID() == ButtonCmdPanel.APPLY_BUTTON)
		{
			cmdApply_Action();
			return;
		}
	}

	/**
	 * Builds the title from the op's user name and the balance name, so user name "Upper Basin"
	 * with balance "Winter" gives "Reservoir System Plot - Upper Basin: Winter". Both the current
	 * op and a selected balance must be non-null because both names are read.
	 */
	protected void displaySystemStoragePlot()
	{
		ResSystemOpSet sysBalance = getSelectedSystemBalance();
		StringBuilder frameTitle = new StringBuilder();
		frameTitle.append("Reservoir System Plot - ");
		frameTitle.append(_currentResSysOp.getUserName());
		frameTitle.append(": ");
		frameTitle.append(sysBalance.getName());
		
		// The plot dialog is parented to a new JFrame but placed relative to this dialog.
		ReservoirLayoutPlotDialog dlg = new ReservoirLayoutPlotDialog(new JFrame(), frameTitle.toString(), ReservoirLayoutPlotDialog.ResPlotMode.RES_ONLY_1YEAR);
		dlg.setSystemBalance(sysBalance);
		dlg.fillPanel(_currentResSysOp);
		dlg.setSize(1000,600);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		if(_ignoreChanges)
			return;
		
		// Changing the selection from A to B fires a DESELECTED event for A and a SELECTED event
		// for B; skipping the first means the form loads only once.
		if (e.getStateChange() == ItemEvent.DESELECTED) return;

		Object source = e.getSource();

		if (source == _resSystemComboBox)
		{
			ResSys_CB_StateChanged(); 
			return;
		}
	
	
}

	public void stateChanged(ChangeEvent e)
	{
		if (!isVisible())
			return;

	}

	/**
	 * Fills the form with a copy of the given reservoir system operation.
	 */
	@SneakyThrows
	public void fillForm(ReservoirSysOp resSysOp)
	{
		// Editing a clone leaves the system's op untouched until saveForm. The listener is removed
		// around setSelectedItem so selecting the op here does not re-enter itemStateChanged. The
		// method ends unmodified, with the reservoir change tracking reset.
		clearForm();
		if(resSysOp == null)
		{
			setBalanceMenuEnabled(false);
			setSystemActionsEnabled(false);
			_currentResSysOp = null;
			return;
		}
		setBalanceMenuEnabled(true);
		setSystemActionsEnabled(true);
		_currentResSysOp = (ReservoirSysOp)(resSysOp.clone());
		_resSystemComboBox.removeItemListener(this);
		_resSystemComboBox.setSelectedItem(resSysOp);
		_resSystemComboBox.addItemListener(this);
		_descField.setText(_currentResSysOp.getDescription());

		_systemOperationsPanel.setData(_currentResSysOp);
		_systemOperationsPanel.fillPanel();
		_updatedResvoirsInSystem = false;
		_updatedReservoirs.clear();
		setModified(false);
	}

	/**
	 * Empties the description and the operations panel and disables the plot button and balance
	 * rename/delete; the combo box items and _currentResSysOp are left as they are.
	 */
	public void clearForm()
	{
		super.clearForm();
		_descField.setText("");
		
		_systemOperationsPanel.clearBalanceComboBox();
		_systemOperationsPanel.clearPanel();
		setPlotButtonEnabled(false);
		setBalanceActionsEnabled(false);
	}

	public boolean initDlg()
	{
		// Raised before the combo box is emptied and refilled so the item events fired by those
		// changes are ignored.
		_ignoreChanges = true;
		if(_system == null)
		{
			RMAIO.postError(this, "Invalid Reservoir System");
			return false;
		}
		clearForm();

		_resSystemComboBox.removeAllItems();
		
		// Refills the combo box in the system's order and loads the first op. With no ops, the
		// system, balance and zone menus are disabled and the form stays cleared.
		ReservoirSysOp[] resSysOps = _system.getReservoirSysOps();
		_resSystemComboBox.removeItemListener(this);
		for(int i = 0; i < resSysOps.length; ++i)
		{
			_resSystemComboBox.addItem(resSysOps[i]);
		}
		if(resSysOps.length > 0)
		{
			_resSystemComboBox.setSelectedItem(resSysOps[0]);
			setBalanceMenuEnabled(true);
			setSystemActionsEnabled(true);
			fillForm(resSysOps[0]);
		}else
		{
			setSystemActionsEnabled(false);
			setBalanceMenuEnabled(false);
			setZoneMenuEnabled(false);
		}
		_resSystemComboBox.addItemListener(this);
		_ignoreChanges = false;
		return true;
	}

	/**
	 * Validates every component first and stops with an error if any is invalid. The panel's save
	 * result is AND'ed into success, and only on success is the working copy written into the
	 * system.
	 */
	@SneakyThrows
	public boolean saveForm()
	{
		boolean success = true;

		//Validate the form fields on all panels
		if( !validateComponents(getContentPane()) )
		{
			RMAIO.postError(this,"Invalid Data on Form");
			return false;
		}
		//no system operation selected
		if(_currentResSysOp == null)
			return true;
		
		_currentResSysOp.setDescription(_descField.getText());
		success &= _systemOperationsPanel.savePanel();
		if ( success )
		{
			setModified(false);
			if(_newSysOp)
			{
				// A new op is stored as a clone. The combo box is then rebuilt from the system,
				// and fillForm(tmp) clones the stored op again, so the form keeps editing a copy.
				ReservoirSysOp tmp = (ReservoirSysOp)(_currentResSysOp).clone();
		        _system.addReservoirSysOp(tmp);
				_newSysOp = false;
				saveToSystem(tmp);
				_ignoreChanges = true;
				_resSystemComboBox.removeAllItems();
				ReservoirSysOp[] resSysOps = _system.getReservoirSysOps();
				_resSystemComboBox.removeItemListener(this);
				for(int i = 0; i < resSysOps.length; ++i)
				{
					_resSystemComboBox.addItem(resSysOps[i]);
				}
				_resSystemComboBox.setSelectedItem(tmp);
				fillForm(tmp);
				_resSystemComboBox.addItemListener(this);

				_ignoreChanges = false;

			}else
			{
				// An existing op is found by its internal name, synchronized with the working copy
				// through copyInto, and then relinked to its reservoirs; if the system no longer
				// has that name, false is returned.
				ReservoirSysOp tmp = _system.getReservoirSysOp( (_currentResSysOp).getName() );
				if(tmp  == null)
					return false;
				
				tmp.copyInto(_currentResSysOp);
				saveToSystem(tmp);				
			}
			
			
		}
		
		_updatedResvoirsInSystem = false;
		_updatedReservoirs.clear();

		return success;
	}
	
	/**
	 * Points each reservoir element listed by the op's IDs at the op, skipping IDs the system
	 * cannot resolve. The system is marked modified even when the op has no reservoirs.
	 */
	private void saveToSystem(ReservoirSysOp resSysOp)
	{
		if(_system != null)
		{
			int[] resIds = resSysOp.getReservoirIDs();
			ReservoirElement resElm = null;
			for(int i = 0; i < resIds.length; ++i)
			{
				resElm = (ReservoirElement)_system.getElement(resIds[i]);
				if(resElm != null)
					resElm.setReservoirSysOp(resSysOp);
			}
			_system.setModified(true);
		}
	}
	public void update(Observable o, Object arg)
	{

	}

	/**
	 * Reloads the operations panel from the current op; menuAction_EditResSys calls it after
	 * changing the description or the reservoir list.
	 */
	public void reservoirSystemChanged()
	{
		_systemOperationsPanel.fillPanel();
	}
	
	/**
	 * Called when the dialog window is closing.
	 */
	void ReservoirSystemJDialog_WindowClosing()
	{
		// Yes saves and No rolls back reservoir edits; the dialog is hidden either way, whatever
		// the save returns, and it is not disposed.
		if(isModified())
		{
			int answer = RMAIO.postYesNoWarning(this,"Data Has Changed! Save before closing?");
			if ( answer == JOptionPane.YES_OPTION)
			{
				saveForm();
			}else if(answer == JOptionPane.NO_OPTION)
			{
				undoReservoirChanges();
			}
		}
		setVisible(false);		
	}

	/***************************************************************************
	 * Button Panel Event Methods
	 ***************************************************************************/
	private void cmdOK_Action()
	{
		// The dialog stays open when saving fails; otherwise it is hidden and disposed.
		if(!saveForm())
			return;
		setVisible(false);
		dispose();
	}

	/**
	 * Cancel in the prompt keeps the dialog open and Yes closes only if the save succeeds. No
	 * discards the edits and reselects the first combo entry, which goes through the item listener
	 * and reloads that op if it is not the current object.
	 */
	private void cmdCancel_Action()
	{
		boolean answer = true;
		if(isModified())
		{
			int retval = RMAIO.postYesNoCancelWarning(this,"Data Has Changed! Save before closing?");
			if( retval == JOptionPane.CANCEL_OPTION)
				return;
			else if ( retval == JOptionPane.YES_OPTION)
				answer = saveForm();
			else if(retval == JOptionPane.NO_OPTION)
			{
				undoReservoirChanges();
				clearForm();
				setModified(false);
				_resSystemComboBox.setSelectedIndex(0);
			}
		}
		if(!answer)
			return;
		
		setVisible(false);
		dispose();
	}

	/**
	 * Saves without closing; saveForm reports validation errors itself.
	 */
	private void cmdApply_Action()
	{
		saveForm();
	}

	/***************************************************************************
	 *	Methods to Perform the Menu Event Actions
	 ***************************************************************************/

	private void menuAction_NewResSys()
	{
		// Pending edits to the current op are saved or discarded first, because the new op
		// replaces it in the form.
		checkModified();
		boolean canCreate = verifyAvailableReservoirs();
		if(!canCreate)
		{
			JOptionPane.showMessageDialog(this, 
					"At least 2 reservoirs must be available (not assigned to an existing Reservoir System) to establish a new Reservoir System.", 
					"Not Enough Reservoirs Available", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		NewReservoirSystemDialog dlg = new NewReservoirSystemDialog(this, true, _system);
		dlg.setSize(new Dimension(450, 350));
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		if(dlg.isCanceled())
			return ;

		// The new op only exists in the combo box until saveForm adds it to the system; marking
		// the dialog modified enables OK and Apply for that save.
		buildNewResSysOp(dlg.getName(), dlg.getDescription(), dlg.getAssignedReservoirs());

		this.setModified(true);
	}

	/**
	 * The internal name comes from createReservoirSysOpName applied to the user name, and the
	 * index from getNextResSysOpId. The item listener is still attached, so selecting the op in
	 * the combo box loads it through ResSys_CB_StateChanged and fillForm before _newSysOp is set.
	 */
	private void buildNewResSysOp(String name, String description, List<ReservoirElement> assignedReservoirs)
	{
		_system.loadReservoirSysOps(false);
		ReservoirSysOp op = new ReservoirSysOp();
		op.setUserName(name);
		String tmp = _system.createReservoirSysOpName(name);
		op.setName(tmp);
		op.setDescription(description);
		op.setIndex(_system.getNextResSysOpId());
		assignedReservoirs.forEach(elem -> op.addReservoir(elem));
		op.setRssSystem(_system);
		
		_resSystemComboBox.addItem(op);
		_resSystemComboBox.getItemCount();
		clearForm();
		_resSystemComboBox.setSelectedItem(op);
		_newSysOp = true;
	}
	
	/**
	 * Starts from every ReservoirElement in the system and removes the reservoirs of every
	 * existing op. For example, 5 reservoirs with ops using 2 and 1 of them leaves 2, so the
	 * result is true.
	 */
	private boolean verifyAvailableReservoirs()
	{
		Vector RvReservoirs = _system.getElementVectorByClass(ReservoirElement.class);
		List<ReservoirElement> available = new ArrayList<>();
		ReservoirSysOp[] resOps = _system.getReservoirSysOps();
		ReservoirSysOp op = null;
		List<ReservoirElement> list = null;
		for(int i = 0; i < resOps.length; ++i)
		{
			op = resOps[i];
			list = op.getReservoirList();
			list.forEach(res -> RvReservoirs.remove(res));
		}
		available.addAll(RvReservoirs);
		if(RvReservoirs.size() >= 2)
			return true;
		else
			return false;
	}

	/**
	 * The system renames its stored op under the old internal name; the working copy then gets a
	 * fresh internal name from createReservoirSysOpName and the new user name, and the combo box
	 * is repainted to show the change.
	 */
	private void menuAction_RenameResSys()
	{
		if(_currentResSysOp == null)
			return;
		if(_system == null)
			return;
		
		RenameDlg dlg = new RenameDlg(this, "Rename Reservoir System", true);
		dlg.setNameFieldDocument(new DssPathnamePartDocument());
		dlg.removeFileComponents();
		dlg.setName(_currentResSysOp.getUserName());
		dlg.setDescription(_currentResSysOp.getDescription());
		dlg.setVisible(true);

		if(dlg.getCanceled())
			return;
		
		_system.renameReservoirSysOp((_currentResSysOp).getName(), dlg.getName());
		_resSystemComboBox.repaint();

		boolean sameDesc = _descField.getText().equals(dlg.getDescription());
		_descField.setText(dlg.getDescription());
		_currentResSysOp.setDescription(dlg.getDescription());
		String tmp = _system.createReservoirSysOpName(dlg.getName());
		(_currentResSysOp).setName(tmp);
		(_currentResSysOp).setUserName(dlg.getName());
		if(sameDesc)
		{
			setModified(sameDesc);
		}
	}
	
	/**
	 * Opens the same dialog used for New, preloaded with the current op. A changed description or
	 * reservoir list is written into the working copy, the operations panel is refreshed and the
	 * dialog is marked modified.
	 */
	private void menuAction_EditResSys()
	{
		if(_currentResSysOp == null)
			return;
		if(_system == null)
			return;

		NewReservoirSystemDialog dlg = new NewReservoirSystemDialog(this, true, _system);
		dlg.setSize(new Dimension(450, 350));
		dlg.setLocationRelativeTo(this);
		dlg.editReservoir(_currentResSysOp);
		dlg.setVisible(true);
		if(dlg.isCanceled())
			return ;
		boolean changed = false;
		String tmp = dlg.getDescription();
		if(!_currentResSysOp.getDescription().equals(tmp))
		{
			_currentResSysOp.setDescription(tmp);
			changed = true;
		}
		List<ReservoirElement> list = dlg.getAssignedReservoirs();
		if(!compareReservoirLists(_currentResSysOp.getReservoirList(), list))
		{
			_currentResSysOp.clearReservoirs();
			list.forEach(res -> _currentResSysOp.addReservoir(res));
			// Marks the reservoir list as changed so a later undoReservoirChanges acts on it.
			_updatedResvoirsInSystem = true;
			changed = true;
		}
		
		if(changed)
		{
			reservoirSystemChanged();
			setModified(true);
		}

	}
	
	/**
	 * Compares project IDs position by position, so the order matters: IDs [3, 7] and [7, 3] count
	 * as different lists.
	 */
	public boolean compareReservoirLists(List<ReservoirElement> list1, List<ReservoirElement> list2)
	{
		if(list1 == null && list2 != null)
			return false;
		if(list1.size() != list2.size())
			return false;		
		for(int i = 0; i < list1.size(); ++i)
		{
			if(list1.get(i).getReservoirProjectId() != list2.get(i).getReservoirProjectId())
				return false;
		}
		return true;
	}

	/**
	 * Deletes the stored op selected in the combo box, not the working clone, marks the system
	 * modified, and reloads through initDlg, which selects the first remaining op.
	 */
	private void menuAction_DeleteResSys()
	{
		if(_currentResSysOp == null)
		{
			JOptionPane.showMessageDialog(this, "No Reservoir System Operation available to delete", "Delete Reservoir System Operation", JOptionPane.ERROR_MESSAGE);
			return;
		}
		int retVal = JOptionPane.showConfirmDialog(this,
				"Delete Reservoir System Operation - " + _currentResSysOp.getUserName(),
				"Delete Reservoir System Operation",
				JOptionPane.YES_NO_OPTION);
		if(retVal == JOptionPane.YES_OPTION)
		{
			ReservoirSysOp resSysOp = (ReservoirSysOp)_resSystemComboBox.getSelectedItem();
			_system.deleteReservoirSysOp(resSysOp);
			_system.setModified(true);
			_currentResSysOp = null;
			initDlg();
		}

	}
	
	private void menuAction_PrintSummary()
	{
		System.out.println("-- print selected --");
	}

	/**
	 * Works like Cancel, but the dialog is only hidden, not disposed, and No does not clear or
	 * reselect the form.
	 */
	private void menuAction_Close()
	{
		boolean answer = true;
		if(isModified())
		{
			int retval = RMAIO.postYesNoCancelWarning(this,"Data Has Changed! Save before closing?");
			if( retval == JOptionPane.CANCEL_OPTION)
				return;
			else if ( retval == JOptionPane.YES_OPTION)
				answer = saveForm();
			else if(retval == JOptionPane.NO_OPTION)
			{
				undoReservoirChanges();
				answer = true;
			}

		}
		if(!answer)
			return;
		setVisible(false);		
	}

	private void menuAction_Undo()
	{
		System.out.println("-- undo selected --");
	}

	/***************************************************************************
	 *	Methods to Perform the Parameter Event Actions
	 ***************************************************************************/
	private void ResSys_CB_StateChanged()
	{
		// Offers to save the outgoing op before the form is replaced; the identity check skips
		// reloading when the selected object is already the current op.
		checkModified();
		ReservoirSysOp op = (ReservoirSysOp)_resSystemComboBox.getSelectedItem();
		if (op == null)
			return;

		if (op == _currentResSysOp)
			return;

		fillForm(op);
	}

	/**
	 * OK and Apply follow the modified flag together, so both are available exactly while there is
	 * something to save.
	 */
	public void setModified(boolean modified)
	{
		super.setModified(modified);
		// Apply and OK buttons
		_buttonCmdPanel.setButtonEnable(ButtonCmdPanel.APPLY_BUTTON, modified);
		_buttonCmdPanel.setButtonEnable(ButtonCmdPanel.OK_BUTTON, modified);

	}
	
	/**
	 * Yes saves and No rolls back reservoir edits; this prompt has no Cancel, so the caller always
	 * carries on afterwards.
	 */
	public void checkModified()
	{
		if(this.isModified() )
		{
			int retval = RMAIO.postYesNoWarning(this,"Items have changed! Would you like to Save?");
			if (retval == JOptionPane.YES_OPTION)
			{
				saveForm();
			}else if(retval == JOptionPane.NO_OPTION)
			{
				undoReservoirChanges();
			}
		}
	}
	
	/**
	 * Removes each recorded reservoir from the current op, and only after the reservoir list was
	 * edited.
	 */
	private void undoReservoirChanges()
	{
		if(!_updatedResvoirsInSystem)
			return;
		
		ReservoirElement res = null;
		for(int i = 0; i < _updatedReservoirs.size(); ++i)
		{
			res = (ReservoirElement)_updatedReservoirs.get(i);
			(_currentResSysOp).removeReservoir(res);
		}
	}

	/**
	 * Main
	 */
	public static void main(String[] args)
	{
		// Standalone launch with the platform look and feel; no system is set, so the dialog opens
		// empty. A look-and-feel failure is only printed.
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
		ReservoirSystemJDialog dlg = new ReservoirSystemJDialog(null, false);
		dlg.setVisible(true);
	}

	/**
	 * Routes the window's close request to ReservoirSystemJDialog_WindowClosing so unsaved data is
	 * prompted for.
	 */
	class SymWindow extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			if (e.getSource() == ReservoirSystemJDialog.this)
			{
				ReservoirSystemJDialog_WindowClosing();
				return;
			}
		}
	}
	
}
