/*
 * Edits one reservoir of an RssSystem at a time in a dialog with a Physical tab and, in full
 * editing mode only, Operations and Observed Data tabs. Choosing a name in the combo box loads
 * that reservoir, clones it into a working copy, and fills only the tab that is showing; a per-tab
 * flag makes each tab fill once per load. saveForm validates the fields, saves only the tabs that
 * were filled, and on success copies the working copy back into the original element and marks the
 * system modified. setSystem and initDlg must run before any reservoir is loaded, because loading
 * reads from the system. Pulse-routing options for every outlet of every reservoir are cached
 * separately, and are written to the system only when they have been set and a save succeeds.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.gui.NameDialog;
import hec.model.RunTimeWindow;
import hec.rss.model.Element;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOutletElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.services.ServiceLookup;
import rma.services.units.UnitsDisplayService;
import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.ClosableDialog;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTabbedPane;
import rma.swing.RmaJTextField;
import rma.swing.RmaNavigationPanel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class ReservoirJFrame extends RmaJDialog implements ActionListener, ItemListener, ChangeListener,
														 ButtonCmdPanelListener, ClosableDialog{
    /**
     * Full mode shows all three tabs; limited mode shows only the Physical tab.
     */
    public static int FULL_EDITING_MODE = 0;
    public static int LIMITED_EDITING_MODE = 1;	
    
    String units = "";
    RssSystem _system = null;
    /**
     * Name of the loaded reservoir. It becomes null when the combo selection is cleared, and it is
     * used to restore the combo when a save fails during a switch.
     */
    String _currentReservoir = "";
    ReservoirElement _originalResElem = null; //ONLY USE fillform() and saveform() TO INTERACT WITH the element!!//
    ReservoirElement _resElem = null; //Working copy of the 'original' element while in use//
    String currentRes;
    /**
     * Nodes downstream of the loaded reservoir, with Tailwater nodes left out. fillForm rebuilds
     * this list on each load and hands it to the Operations tab.
     */
    Vector<RssNode> _downstreamLocationVec = new Vector<>();
    /**
     * Downstream elements of the loaded reservoir, copied from the system on each fillForm for use
     * by the Operations tab.
     */
    Vector _downstreamElementVec = new Vector();
    /**
     * Each tab flag is set once that tab has been filled from the working copy. fillSelectedPanel
     * skips a tab while its flag is set, and saveForm saves only the tabs whose flag is set.
     */
    boolean _physicalPanelFilled = false;
    boolean _obsDataPanelFilled = false;
    boolean _operationsPanelFilled = false;
    /**
     * An editingMode argument that matches neither constant leaves this at the full-mode default.
     */
    int _editingMode = FULL_EDITING_MODE;
    boolean _isRssLp = false;
    /**
     * setPulseRoutingOptions sets this and clearPulseRouting clears it; storePulseRoutingOptions
     * writes nothing while it is false.
     */
    boolean _pulseRoutingModified = false;
    /**
     * Cache of PulseRoutingOptionsRecord objects. getPulseRoutingOptions builds it lazily, and it
     * is null after clearPulseRouting.
     */
    Vector _pulseRoutingData = new Vector();
    /**
     * Null until getDefaultPulseFlow reads it from the system or setDefaultPulseFlow assigns it.
     */
    ParamDouble _defaultPulseFlow;

	/**
	 * The instance most recently shown, set by setVisible(true) and returned by getActiveFrame;
	 * hiding the dialog does not reset it.
	 */
	private static ReservoirJFrame activeFrame;
	RunTimeWindow _runTimeWindow;
	
	//Reservoir Components
	RmaJTabbedPane jResTabbedPane = new RmaJTabbedPane();
	JPhysicalPanel _jPanelPhysical = new JPhysicalPanel();
    JOperationsPanel jPanelOperations = new JOperationsPanel();
    OpSet m_selectedOpSet = null;
    ObsDataPanel jPanelObsData = new ObsDataPanel();
    JPanel jNamePanel = new JPanel();
    RmaJTextField jReservoirTextField = new RmaJTextField();
    RmaJComboBox resNameComboBox = new RmaJComboBox();
    RmaJDescriptionField jDescriptionTextField = new RmaJDescriptionField();
    JLabel jReservoirLabel = new JLabel();
    JLabel jLabelDescription = new JLabel();
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jFileMenu = new JMenu();
    JMenuItem jRenameMenuItem = new JMenuItem();
    JMenuItem jSummaryMenuItem = new JMenuItem();
    JMenuItem jCloseMenuItem = new JMenuItem();
    JMenu jEditMenu = new JMenu();
    JMenuItem jUndoMenuItem = new JMenuItem();
    JMenu jPhysicalMenu = new JMenu();
    JMenu jStorageMenu = new JMenu();
    JMenuItem jImportMenuItem = new JMenuItem();
    JMenuItem jExportMenuItem = new JMenuItem();
    JMenu jCntrlOutletMenu = new JMenu();
    JMenu jUnCntrlOutletMenu = new JMenu();
    JMenuItem jAddControllerMenuItem = new JMenuItem();
    JMenuItem jAddOutletMenuItem = new JMenuItem();
    JMenu jLossesMenu = new JMenu();
    ButtonCmdPanel buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);

    /**
     * Places the name row in grid row 0, the tab pane in row 1 and the button panel in row 2. Tab
     * mnemonics are set by index in the order the tabs are added, so indices 1 and 2 exist only in
     * full mode.
     */
    public ReservoirJFrame(Frame parent, boolean modal, int editingMode) {
        super(parent, modal);
        if (editingMode == FULL_EDITING_MODE) {
            _editingMode = FULL_EDITING_MODE;
        } else if (editingMode == LIMITED_EDITING_MODE) {
            _editingMode = LIMITED_EDITING_MODE;
        }
        getContentPane().setLayout( new GridBagLayout());
        setSize(700, 550);
        setDefaultSize(720, 570);
        setSize( 820, 650);
        setVisible(false);
        
        getContentPane().add(jResTabbedPane, new RmaGridBagConstraints(0, 1, 1, 1, 1, 1,
        						 GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
               
        _jPanelPhysical.setParent(this);
        jResTabbedPane.add(_jPanelPhysical, "Physical");
        jResTabbedPane.setMnemonicAt(0, KeyEvent.VK_P);

        // Limited mode adds no further tabs, so the Physical tab stays the only tab at index 0.
        if (_editingMode == FULL_EDITING_MODE) {
            jResTabbedPane.add(jPanelOperations, "Operations");
            jResTabbedPane.setMnemonicAt(1, KeyEvent.VK_O);
            
            jResTabbedPane.add(jPanelObsData, "Observed Data");
            jResTabbedPane.setMnemonicAt(2, KeyEvent.VK_B);
        } else if (_editingMode == LIMITED_EDITING_MODE) {
        }
        jResTabbedPane.setSelectedIndex(0);        

        // Only full mode gives the Operations panel its parent, which matches the tabs added
        // above.
        if (_editingMode == FULL_EDITING_MODE) {
            jPanelOperations.setParent(this);
        } else if (_editingMode == LIMITED_EDITING_MODE) {
        }
        _jPanelPhysical.createControls();
        
        jNamePanel.setLayout( new GridBagLayout());
        getContentPane().add(jNamePanel, new RmaGridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
    		GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        
        
		// The combo box takes the description field's preferred height but is fixed at 150 pixels
		// for both preferred and minimum width, so the name row cannot squeeze it below that
		// width.
		Dimension dim = jDescriptionTextField.getPreferredSize();
		dim.width = 150; //arbitrary minimum width.
		resNameComboBox.setPreferredSize(dim);
		resNameComboBox.setMinimumSize(dim);

        jNamePanel.add(resNameComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0));
        
        RmaNavigationPanel navPanel = new RmaNavigationPanel();
        navPanel.fillForm(resNameComboBox);
        jNamePanel.add(navPanel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.EAST, GridBagConstraints.NONE, RmaInsets.INSETS5555, 0, 0));

        // This field is in column 3 with weight 2.0, while every other cell in the row has weight
        // 0, so it receives all the spare horizontal space.
        jNamePanel.add(jDescriptionTextField, new GridBagConstraints(3, 0, 1, 1, 2.0,
		0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0));

        jReservoirLabel.setText( "Reservoir" );
        jReservoirLabel.setDisplayedMnemonic( KeyEvent.VK_V );
        jReservoirLabel.setLabelFor( resNameComboBox );
        jNamePanel.add(jReservoirLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
		    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 0 ), 0, 0));
        jReservoirLabel.setForeground( java.awt.Color.black );

        jLabelDescription.setText( "Description" );
        jLabelDescription.setDisplayedMnemonic( KeyEvent.VK_D );
        jLabelDescription.setLabelFor( jDescriptionTextField );
        jNamePanel.add(jLabelDescription, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 0 ), 0, 0));
        jLabelDescription.setForeground( Color.black );

        getContentPane().add(buttonCmdPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets( 5, 5, 5, 5 ), 0, 0));

        // The Reservoir and Edit menus are the first two in the bar. configureDialogItems keeps
        // them and removes every menu from index 2 upward.
        jFileMenu.setText( "Reservoir" );
        jFileMenu.setActionCommand( "File" );
        jFileMenu.setMnemonic( KeyEvent.VK_R );
        jMenuBar1.add( jFileMenu );

        jRenameMenuItem.setText( "Rename" );
        jRenameMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, InputEvent.CTRL_MASK ));
        jRenameMenuItem.setMnemonic( KeyEvent.VK_E );
        jRenameMenuItem.setActionCommand( "Rename" );
        jRenameMenuItem.setEnabled( false );
        jFileMenu.add( jRenameMenuItem );

        jSummaryMenuItem.setText( "Summary Report" );
        jSummaryMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, InputEvent.CTRL_MASK ));
        jSummaryMenuItem.setMnemonic( KeyEvent.VK_S );
        jSummaryMenuItem.setEnabled( false );
        jFileMenu.add( jSummaryMenuItem );

        jFileMenu.addSeparator();

        jCloseMenuItem.setText( "Close" );
        jCloseMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_W, InputEvent.CTRL_MASK ));
        jCloseMenuItem.setMnemonic( KeyEvent.VK_C );
        jCloseMenuItem.setActionCommand( "Close" );
        jFileMenu.add( jCloseMenuItem );

        jEditMenu.setText( "Edit" );
        jEditMenu.setMnemonic( KeyEvent.VK_E );
        jEditMenu.setActionCommand( "Edit" );
        jMenuBar1.add( jEditMenu );

        jUndoMenuItem.setText( "Undo All Edits" );
        jUndoMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_MASK ));
        jUndoMenuItem.setMnemonic( KeyEvent.VK_U );
        jUndoMenuItem.setEnabled( false );
        jEditMenu.add( jUndoMenuItem );

        jStorageMenu.setText( "Storage" );
        jStorageMenu.setMnemonic( KeyEvent.VK_S );
        jStorageMenu.setActionCommand( "Storage" );

        // The Physical menu is added empty; setPhysicalMenu later supplies its label and items.
        jMenuBar1.add(jPhysicalMenu);

        jImportMenuItem.setText("Import from DSS");
        jImportMenuItem.setMnemonic(KeyEvent.VK_I);
        jImportMenuItem.setActionCommand("Import from DSS");
        jImportMenuItem.setEnabled(false);
        jStorageMenu.add(jImportMenuItem);

        jExportMenuItem.setText("Export to DSS");
        jExportMenuItem.setMnemonic(KeyEvent.VK_E);
        jExportMenuItem.setActionCommand("Export to DSS");
        jExportMenuItem.setEnabled(false);
        jStorageMenu.add(jExportMenuItem);

        jLossesMenu.setText("Losses");
        jLossesMenu.setMnemonic(KeyEvent.VK_L);
        jLossesMenu.setActionCommand("Loses");

        //Static menu items.
        jCntrlOutletMenu.setText("Controlled");
        jCntrlOutletMenu.setMnemonic(KeyEvent.VK_C);
        jCntrlOutletMenu.setActionCommand("Controlled");

        jUnCntrlOutletMenu.setText("Uncontrolled");
        jUnCntrlOutletMenu.setMnemonic(KeyEvent.VK_U);
        jUnCntrlOutletMenu.setActionCommand("Uncontrolled");

        jAddControllerMenuItem.setText("Add Controller");
        jAddControllerMenuItem.setMnemonic(KeyEvent.VK_C);
        jAddControllerMenuItem.setActionCommand("Add Controller");
        jAddControllerMenuItem.setEnabled(false);

        jAddOutletMenuItem.setText("Add Outlet");
        jAddOutletMenuItem.setMnemonic(KeyEvent.VK_O);
        jAddOutletMenuItem.setActionCommand("Add Outlet");
        jAddOutletMenuItem.setEnabled(false);
        jUnCntrlOutletMenu.add(jAddOutletMenuItem);

        jResTabbedPane.setSelectedComponent(_jPanelPhysical);
        jResTabbedPane.setSelectedIndex(0);
        setTitle("Reservoir Editor ");

        setJMenuBar(jMenuBar1);
        // Builds the Physical tab's menu for the tab shown at start, because the change listener
        // is not attached yet and stateChanged ignores events while the dialog is hidden.
        _jPanelPhysical.updateDialogMenu();

        // Listeners are attached after the setup above, so the tab and combo changes made during
        // construction reach no handler.
        ReservoirJFrame$SymWindow aSymWindow = new ReservoirJFrame$SymWindow(this);
        this.addWindowListener(aSymWindow);
        jCloseMenuItem.addActionListener(this);
        jRenameMenuItem.addActionListener(this);

        jResTabbedPane.addChangeListener(this);
        resNameComboBox.addItemListener(this);
        jResTabbedPane.addChangeListener(this);
        buttonCmdPanel.addCmdPanelListener(this);
        jResTabbedPane.setSelectedIndex(0);
        setLocationRelativeTo(this.getParent());
        
    }
    
    /**
     * Clears the default button once the native peer exists, so pressing Enter in a field does not
     * trigger a button on the panel.
     */
    public void addNotify() {
		super.addNotify();
		getRootPane().setDefaultButton(null);
		
	}

    /**
     * Same as the main constructor, then sets the given title and centers the dialog on its parent
     * again.
     */
    public ReservoirJFrame(Frame parent, String title, boolean modal, int editingMode) {
        this(parent, modal, editingMode);
        setTitle(title);
        this.setLocationRelativeTo(this.getParent());
    }

    /**
     * Uses full editing mode with the given title.
     */
    public ReservoirJFrame(Frame parent, String title, boolean modal) {
        this(parent, title, modal, FULL_EDITING_MODE);
        this.setLocationRelativeTo(this.getParent());
    }

    /**
     * Uses full editing mode and keeps the title set by the main constructor.
     */
    public ReservoirJFrame(Frame parent, boolean modal) {
        this(parent, modal, FULL_EDITING_MODE);
        this.setLocationRelativeTo(this.getParent());
    }

    /**
     * Shows or hides the component depending on the boolean flag b.
     * @param b  if true, shows the component; otherwise, hides the component.
     */
    public void setVisible(boolean b) {
        // Hiding clears the Operations and Observed Data flags, so those tabs are refilled from
        // the working copy the next time they are shown. The Physical flag is kept.
        if (b) {
            activeFrame = this;
        } else {
            _operationsPanelFilled = false;
            _obsDataPanelFilled = false;
        }

        super.setVisible(b);

        // After the dialog is shown, Enter is unregistered and the default button is cleared
        // again, so Enter does not act as a button press.
        if (b) {
            registerEnterKey(false);
            getRootPane().setDefaultButton(null);
        } else {
        	// On hide, the Physical panel clears its selected sub-panel.
        	_jPanelPhysical.clearSelectedPanel();
        }
    }

    /**
     * Called by the SymWindow adapter. Only Yes or No is offered, and the dialog is hidden and
     * disposed after the prompt whatever the answer.
     */
    void ReservoirJFrame_WindowClosing(WindowEvent event) {    	
    	if(isModified() && RMAIO.postYesNoWarning(this, "Data Has Changed! Save before closing?") ==
				JOptionPane.YES_OPTION) {
			saveForm();
		}
		setVisible(false);
		dispose();
    }

    /**
     * Only the Close and Rename items register this dialog as their action listener.
     */
    public void actionPerformed(ActionEvent event) {
        if( event.getSource() == jCloseMenuItem ) {
            MenuClose_Action();
        } else if( event.getSource() == jRenameMenuItem ) {
            MenuRename_Action();
        }
    }

    /**
     * The button panel reports which button was pressed through the event ID, using the same flags
     * that were passed to its constructor.
     */
    public void buttonCmdActionPerformed(ActionEvent event){
    	if (event.getID() == ButtonCmdPanel.OK_BUTTON) {
			cmdOK_Action();
		} else if (event.getID() == ButtonCmdPanel.CANCEL_BUTTON) {
			cmdCancel_Action();
		} else if (event.getID() == ButtonCmdPanel.APPLY_BUTTON) {
			cmdApply_Action();
		}    	
    }
    
    /**
     * A selection change fires DESELECTED for the old item and SELECTED for the new one. Returning
     * on DESELECTED means each change triggers only one load.
     */
    public void itemStateChanged(ItemEvent event) {
        if ( event.getStateChange() == ItemEvent.DESELECTED ) {
            return;
        }
        Object eventSource = event.getSource();
        if ( eventSource == resNameComboBox ) {
            reservoirCombo_StateChanged();            
        }
    }
    
    /**
     * Tab changes that happen while the dialog is hidden are ignored.
     */
    public void stateChanged(ChangeEvent event) {
        if (!isVisible()) {
            return;
        }

        Object eventSource = event.getSource();
        if ( eventSource == jResTabbedPane ) {
            configureDialogItems();
        }
    }
    
    /**
     * If saveForm fails, the dialog stays open so the input can be corrected. On success, the map
     * is repainted and then the dialog is disposed.
     */
    private void cmdOK_Action() {
        //save the form
        boolean status = saveForm();

        //if the form was saved successfully close the window
        if( !status ) {
            return;
        }
        setVisible(false);
        //repaint the map
        ClientApp.frame().getMapPanel().paintMap();
        dispose();
    }

   	/**
   	 * Prompts only when there are edits and the dialog is editable. Cancel keeps the dialog open,
   	 * No discards the edits, and Yes closes only if saveForm succeeds. The modified state is
   	 * cleared before closing.
   	 */
   	public void cmdCancel_Action() {
		// save changes before closing ?
		boolean doClose = true;
		if (isModified() && isEditable() ) {
			int result = RMAIO.postYesNoCancelWarning(this, "Data Has Changed! Save before closing?");
			if (result == JOptionPane.CANCEL_OPTION) {
				return;
			} else if (result == JOptionPane.YES_OPTION) {
				doClose = saveForm();
			}
			if (doClose) {
				setModified(false);
			}
		}

		if (!doClose) {
			return;
		}
		setVisible(false);
		dispose();
	}
      	
    /**
     * Saves without closing. On the Operations tab with no current sub-tab, the panel is refilled
     * from its current op set and both modified states are reset, so the saved values show as
     * unedited.
     */
    protected void cmdApply_Action() {
        boolean status = saveForm();
        if( !status ) {
            return;
        }
        ClientApp.frame().getMapPanel().paintMap();        
        
        Component selectedComp = jResTabbedPane.getSelectedComponent();
        
        if(selectedComp == jPanelOperations && jPanelOperations._currentTab == null){
        	jPanelOperations.fillPanel(jPanelOperations._currentOpSet);
        	jPanelOperations.setModified(false);
        	setModified(false);
        }
    }
    
    private void MenuSave_Action() {
        boolean status = saveForm();
        if( !status )
            return;
    }

    /**
     * Works like cmdCancel_Action, except that it prompts whenever data is modified, even if the
     * dialog is not editable, and it does not reset the modified state.
     */
    public void MenuClose_Action() {
    	//save changes before closing ?
		boolean doClose = true;
    	if(isModified()) {
			int result = RMAIO.postYesNoCancelWarning(this, "Data Has Changed! Save before closing?");
    		if (result == JOptionPane.CANCEL_OPTION ) {
    			return;
    		} else if (result == JOptionPane.YES_OPTION) {
				doClose = saveForm();
    		}    		
    	}

		if (!doClose) {
			return;
		}
		setVisible(false);
        dispose();
    }

    /**
     * Renames only the working copy; the original element gets the new name and description when
     * saveForm copies the working copy back.
     */
    private void MenuRename_Action() {
        if (_currentReservoir == null)
            return;

        NameDialog dlg = new NameDialog(this);
        dlg.setNameFieldDocument(new DssPathnamePartDocument());
        dlg.setTitle("Rename Reservoir");
        dlg.setName(_resElem.getName());
        dlg.setDescription(_resElem.getDescription());
        dlg.setVisible(true);
        if (dlg.isCanceled())
            return;

        String originalName = _resElem.getName();
        String newName = dlg.getName();
        String newDescription = dlg.getDescription();

        _resElem.setName(newName);
        _resElem.setDescription(newDescription);

        // The listener is detached so the combo changes below do not start a reservoir reload or a
        // save prompt.
        resNameComboBox.removeItemListener(this);
        DefaultComboBoxModel model = (DefaultComboBoxModel)resNameComboBox.getModel();

        // The new name is inserted at the old name's index and selected before the old name is
        // removed, so the selection never passes through another reservoir. For example, renaming
        // B to X in [A, B, C] gives [A, X, B, C], selects index 1, and ends as [A, X, C].
        int index = model.getIndexOf(originalName);

        model.insertElementAt(newName, index);
        resNameComboBox.setSelectedIndex(index);
        model.removeElement(originalName);

        resNameComboBox.addItemListener(this);
    }

    private void MenuRenameReservoir_Action() {
        RMAIO.postWarning(this, "Need to Implement Rename Reservoir");
    }

    private void MenuPrint_Action() {
    }

    /**
     * Replaces the Physical menu's label and items; a null list leaves the menu empty. Each
     * element is cast to JComponent, so any other type throws ClassCastException.
     */
    void setPhysicalMenu(String menuName, Vector panelMenus) {
        jPhysicalMenu.setText(menuName);
        jPhysicalMenu.removeAll();
    	if (panelMenus == null) {
    		return;
    	}

    	for (int i = 0; i < panelMenus.size(); i++) {
    		jPhysicalMenu.add((JComponent) panelMenus.get(i));
    	}
    }

    /**
     * Runs on every tab change while the dialog is visible. Menus from index 2 up are removed from
     * last to first so the remaining indices do not shift. For example, with 4 menus it removes
     * index 3 and then index 2, leaving Reservoir and Edit.
     */
    private void configureDialogItems() {
    	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    	//first remove any menus that aren't defaults. The default menus
    	// are placed first in the menu bar.
    	for (int i = jMenuBar1.getMenuCount()-1; i >= 2; i--) {
    		JMenu m = jMenuBar1.getMenu(i);
    		jMenuBar1.remove(m);
    	}

        Component selectedComp = jResTabbedPane.getSelectedComponent();
        boolean editable = isEditable();       
        if( selectedComp == _jPanelPhysical ) {
            jMenuBar1.add(jPhysicalMenu);
            _jPanelPhysical.updateDialogMenu();
        } else if( selectedComp == jPanelOperations ) {
        	List<JMenu> menus = jPanelOperations.getPanelMenus();
        	for(int i=0;i<menus.size();i++){
	            jMenuBar1.add(menus.get(i));
	        }
        	// The Operations and Observed Data controls are created the first time their tab is
        	// shown. They are then set editable or read-only according to isEditable at that
        	// moment, and later changes to editability do not reach them here.
        	if(!jPanelOperations.areControlsCreated()){
	            jPanelOperations.createControls();
	            setComponentsEditable(jPanelOperations.getComponents(), editable);
	        }
	       
        } else if( selectedComp == jPanelObsData ) {
        	if(!jPanelObsData.areControlsCreated()){
	            jPanelObsData.createControls();
	            setComponentsEditable(jPanelObsData.getComponents(), editable);
	        }
        }
        jMenuBar1.repaint();
        // Fills the newly shown tab only if it has not been filled since the current reservoir was
        // loaded.
        fillSelectedPanel();
        this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * If the user answers Yes and the save fails, the combo is set back to the previous reservoir
     * with the listener detached, so no second load starts. If the user answers No, the new
     * reservoir is loaded over the edits.
     */
    private void reservoirCombo_StateChanged() {
        //If you want to check if the currentRes has modified and need to be saved
        if (isModified()) {
        	int result = RMAIO.postYesNoWarning(this, "Items have changed! Would you like to Save?");
            if (result == JOptionPane.YES_OPTION && !saveForm()) {
            	resNameComboBox.removeItemListener(this);
            	resNameComboBox.setSelectedItem(_currentReservoir);
            	resNameComboBox.addItemListener(this);
            	return;
            }
        }
    	
        // Clearing all three flags forces each tab to refill from the newly selected reservoir.
        _physicalPanelFilled = false;
        _operationsPanelFilled = false;
        _obsDataPanelFilled = false;

        currentRes = (String) resNameComboBox.getSelectedItem();
        // A null selection, for example after initDlg sets the index to -1, clears the current
        // name and leaves the form unchanged.
        if (currentRes == null) {
            _currentReservoir = null;
            return;
        }
        
        _currentReservoir = currentRes;
        fillForm(currentRes);
    }

    @Deprecated
    public void setSelectedOpSet(OpSet opSet){
        //should not be called from externally until the saveForm logic works with RSS OpSet
        m_selectedOpSet = opSet;
        if(_operationsPanelFilled == true){
        }        
    }
    
    public void setRunTimeWindow(RunTimeWindow window){
    	_runTimeWindow = window;
    }

	
	public RunTimeWindow getRunTimeWindow(){
		return _runTimeWindow;
	}
	
	/**
	 * Selects the name with the listener detached so no nested load starts, then looks up the
	 * element and edits a clone, so the original changes only through saveForm. If the system does
	 * not find the name, the method stops after clearing the form.
	 */
	public void fillForm(String resName) {
		if (resName == null) {
			return;
		}
		clearForm();
		
		resNameComboBox.removeItemListener(this);
		resNameComboBox.setSelectedItem(resName);
		resNameComboBox.addItemListener(this);
		
		_originalResElem = _system.findReservoir(resName);
		if (_originalResElem == null) {
			return;
		}
		// Rules are loaded into the original element before it is cloned.
		_originalResElem.getReservoirOp().loadSystemDownstreamRules();
		_originalResElem.getReservoirOp().loadSystemSystemHydropowerRules();
		_resElem = (ReservoirElement) ((Element)_originalResElem).clone();		
		
		jDescriptionTextField.setText(_resElem.getDescription());						
		_downstreamLocationVec.removeAllElements();
		
		
		//Add condition to exclude terminal element from down stream location
		Predicate<RssNode> p = n ->{
			if(n.toString().endsWith("Tailwater")){return false;};
			return true;
		};
		
		
		_system.getDownstreamNodeList(_resElem, _downstreamLocationVec,p);
		
		// The elements are copied into the existing vector rather than assigning a new one, so the
		// field keeps the same Vector object for the life of the dialog.
		Vector tempVec = _system.getDownstreamElements(_resElem);
		_downstreamElementVec.removeAllElements();
		int size = tempVec.size();
		for (int i = 0; i < size; i++) {
			_downstreamElementVec.add(tempVec.get(i));
		}
		// The visible tab is filled only if its flag is clear; callers that switch reservoirs
		// clear the flags first. Calling setModified(false) afterwards marks the newly loaded form
		// as unedited.
		fillSelectedPanel();
		setModified(false);
	}

    /**
     * Does nothing until a reservoir is loaded. Each tab is skipped while its flag is set, so its
     * unsaved edits stay.
     */
    public void fillSelectedPanel(){
        if (_resElem == null) {
	    	return;
	    }

	    Component c = jResTabbedPane.getSelectedComponent();
	    if (c == _jPanelPhysical) {
	        if (_physicalPanelFilled == true) {
	    	    return;
	    	}

		    // After the Physical panel is filled from the system and the working copy, the units
		    // display service updates its unit labels.
		    _jPanelPhysical.fillPanel(_system, _resElem);
		    UnitsDisplayService u = ServiceLookup.getUnitsDisplayService();
            u.updateUnitSystem(_jPanelPhysical);
		    _physicalPanelFilled = true;
		    return;
        } else if (c == jPanelOperations) {
            if (_operationsPanelFilled == true) {
        		return;
        	}
            // The downstream vectors built in fillForm are passed in before the working copy and
            // the fill.
            jPanelOperations.setDownstreamLocationComboModel(_downstreamLocationVec);
            jPanelOperations.setDownstreamElementComboModel(_downstreamElementVec);
            jPanelOperations.setData(_resElem);
        	jPanelOperations.fillPanel();
        	updateUnitSystem(jPanelOperations);
        	_operationsPanelFilled = true;
        	return;
    	} else if (c == jPanelObsData) {
    		if (_obsDataPanelFilled == true) {
    			return;
    		}
    		jPanelObsData.fillPanel(_resElem);
		    updateUnitSystem(jPanelObsData);
		    _obsDataPanelFilled = true;
    	}
	}

    /**
     * Initialize the dialog and set the rss system to be used with this dialog
     * @param network The rss system to use with this dialog.
     * @return true if successful, else false.
     */
    public boolean initDlg(RssSystem network) {
        setSystem(network);
        return initDlg();
    }

    /**
     * Initialize the dialog.
     * @return true if successful, else false.
     */
	public boolean initDlg() {

		// Without a system there are no names to list, so the dialog reports an error and fails.
		if (_system == null) {
			RMAIO.postError(this, "Invalid Reservoir Network");
			return false;
		}

		clearForm();
		clearPulseRouting();
		// Names are added with the listener detached, and then the selection is cleared. No
		// reservoir loads until the user or selectReservoir chooses one.
		resNameComboBox.removeAllItems();		
		String[] resNames = _system.getReservoirNames();
				
        if ((resNames == null) || (resNames.length == 0)) {
            RMAIO.postError(this, "Need to create a Reservoir first");
            return false;
        }
        
        resNameComboBox.removeItemListener(this);        
        for (int i = 0; i < resNames.length; i++) {
            resNameComboBox.addItem(resNames[i]);
        }
        resNameComboBox.setSelectedIndex(-1);
        resNameComboBox.addItemListener(this);

        return true;
    }

    /**This method saves all of the data from inside the dialog.
     * This method performs this by calling the save panel method of each panel that has been filled.
	 * 
	 * @return true if the form is saved, else false.
	 */
	public boolean saveForm() {

		// check for valid components
		boolean status = validateComponents(this.getContentPane());
		// If any field in the content pane fails validation, the save stops before anything is
		// written.
		if (!status) {
			return false;
		}	
		
		// A null selection means no reservoir is loaded, so there is nothing to save.
		String name =	(String)resNameComboBox.getSelectedItem();
		if (name == null) {
			RMAIO.postError(this, "Invalid Reservoir Element Selected");
			return false;
		}
		
		//Save Description
		_resElem.setDescription(jDescriptionTextField.getText());
		
		// Because &= does not short-circuit, every filled panel's save runs even after an earlier
		// one returns false. The result is true only if all of them succeed.
		boolean saved = true;
		
		if (_physicalPanelFilled) {
			saved &= _jPanelPhysical.savePanel();
		}
		
		if (_obsDataPanelFilled) {
			saved &= jPanelObsData.savePanel(_resElem);
		}

		if (_operationsPanelFilled) {
			saved &= jPanelOperations.savePanel();
		}		

		// Only on full success is the working copy copied into the original, any pending
		// pulse-routing changes written, and the system marked modified. On failure the original
		// is left unchanged and the form stays modified.
		if (saved) {
			_originalResElem.copyInto(_resElem);
			if(_pulseRoutingModified){
				storePulseRoutingOptions();
			}
            _system.cleanVectors();
			_system.setModified(true);
			setModified(false);
		}					
		return saved;		 
	}
	
	public void update(Observable o, Object arg) {

	}
		
	/**
	 * Returns the currently selected unit system for this dialog.
	 * 
	 * @return returns the currently selected unit system. 
	 */
	public String getUnits() {
		return units;
	}
	
	/**
	 * Sets the Rss System to be the RssSystem for the component. Any data
	 * displayed on the dialog comes from the RssSystem.
	 * @param rssSystem The rss system to use.
	 */
	public void setSystem(RssSystem rssSystem) {
		if(rssSystem != _system){
			jPanelOperations._selectedOpSets.clear();
		}
		_system = rssSystem;		
		jPanelOperations.setAlternative(_system.getAlternative());
		setTitle("Reservoir Editor - Network: " + rssSystem.getName());		
	}
	
	/**
	 * Selects the name of the requested Reservoir Element and populates the
	 * dialog with the reservoir data.
	 * 
	 * @param name
	 *            name of the reservoir.
	 */
	public void selectReservoir(String name) {
		_physicalPanelFilled = false;
		_operationsPanelFilled = false;
		_obsDataPanelFilled = false;
		if (name == null) {
			return;
		}
		
		resNameComboBox.removeItemListener(this);
		resNameComboBox.setSelectedItem(name);
		resNameComboBox.addItemListener(this);
		
		_currentReservoir = name;		
		fillForm(name);
	}

	/**
	 * Returns the live vector, which fillForm empties and refills on each load.
	 */
	public Vector getDownStreamLocationVec() {
		return _downstreamLocationVec;
	}
	
	/**
	 * Gets the options for use with pulse routing process.
	 * @return A Vector containing PulseRoutingOptionsRecord objects.
	 */
	public Vector getPulseRoutingOptions() {
		// A null cache, for example after clearPulseRouting, becomes an empty vector, which makes
		// the loop below rebuild it.
		if (_pulseRoutingData == null) {
			_pulseRoutingData = new Vector();
		}
		
		String[] resNames = _system.getReservoirNames();
		if (_pulseRoutingData.size() <= 0) {
			for (int i = 0; i < resNames.length; i++) {
				ReservoirElement resElem = null;
				resElem = _system.findReservoir(resNames[i]);
				List reservoirOutletElements = resElem.getReservoirOutletElements(null);
				for (int j = 0; j < reservoirOutletElements.size(); j++) {
					PulseRoutingOptionsRecord pro = new PulseRoutingOptionsRecord();
					ReservoirOutletElement outletElem = (ReservoirOutletElement) reservoirOutletElements.get(j); 
					pro.reservoirName = resElem.getName();
					pro.releaseOutletName = outletElem.getName();
					pro.useDefault = outletElem.getUseDefaultPulseFlow();
					outletElem.getPulseFlow(pro.pulseFlow_pd);
					_pulseRoutingData.add(pro);
				}
			}
		}
		
		return _pulseRoutingData;
	}
		
	/**
	 * Stores the edited records; only the next successful saveForm writes them to the outlets.
	 */
	public void setPulseRoutingOptions(Vector options) {
		_pulseRoutingModified = true;
		_pulseRoutingData = options;
	}
		
	/**
	 * initDlg calls this, so later get calls rebuild the records and read the default pulse flow
	 * from the system again.
	 */
	protected void clearPulseRouting() {
		_pulseRoutingModified = false;
		_pulseRoutingData = null;
		_defaultPulseFlow = null;
	}
	
	/**
	 * Returns early unless options were set and are not empty. Each outlet of each reservoir is
	 * updated from the record whose key matches, and both the outlet and its reservoir are marked
	 * modified. The default pulse flow held here is then written to the system.
	 */
	protected void storePulseRoutingOptions() {
		if (!_pulseRoutingModified) {
			return;
		}
		
		if ((_pulseRoutingData == null) || (_pulseRoutingData.size() <= 0)) {
			return;
		}
		
		// Records are keyed by reservoir name, an underscore and outlet name; for example,
		// reservoir A with outlet Out1 becomes A_Out1. The lookup below builds its key the same
		// way.
		HashMap<String, Object> optionsMap = new HashMap<String, Object>();
		for (int i = 0; i < _pulseRoutingData.size(); i++) {
			PulseRoutingOptionsRecord rec = (PulseRoutingOptionsRecord) _pulseRoutingData.get(i);
			optionsMap.put(rec.reservoirName + "_" + rec.releaseOutletName, rec);
		}
		
		String[] resNames = _system.getReservoirNames();
		for (int i = 0; i < resNames.length; i++) {
			ReservoirElement resElem = _system.findReservoir(resNames[i]);
			
			List reservoirOutletElements = resElem.getReservoirOutletElements(null);
			for(int j=0; j < reservoirOutletElements.size(); j++) {
				ReservoirOutletElement outletElem = 
						(ReservoirOutletElement) reservoirOutletElements.get(j);
				PulseRoutingOptionsRecord rec = (PulseRoutingOptionsRecord) optionsMap.get(resNames[i] + "_" + outletElem.getName());	
				outletElem.setUseDefaultPulseFlow(rec.useDefault);
				outletElem.setPulseFlow(rec.pulseFlow_pd);				
				outletElem.setModified(true);
				resElem.setModified(true);
			}									
		}
		_system.setDefaultPulseFlow(_defaultPulseFlow);
		_system.setModified(true);
	}
	
	/**
	 * Reads the system default once into a new ParamDouble and returns that same object
	 * afterwards, so changes made to it are what storePulseRoutingOptions writes.
	 */
	public ParamDouble getDefaultPulseFlow() {
		if (_defaultPulseFlow == null) {
			_defaultPulseFlow = new ParamDouble();
			_system.getDefaultPulseFlow(_defaultPulseFlow);
		}
		return _defaultPulseFlow;
	}
	
	public void setDefaultPulseFlow(ParamDouble default2) {
		_defaultPulseFlow = default2;
	}

    /**
     * The Operations panel's modified state is checked in addition to the dialog's own.
     */
    @Override
    public boolean isModified() {
        if (jPanelOperations.isModified() || super.isModified()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides the dialog without prompting or disposing, and always reports it as closed.
     */
    @Override
	public boolean closeDialog() {
		setVisible(false);
		return true;
	}

    public JOperationsPanel getOperationsPanel(){
        return jPanelOperations;
    }

    /**
     * Null until some instance has been shown.
     */
    public static ReservoirJFrame getActiveFrame(){
    	return activeFrame;
    }
    
    public ButtonCmdPanel getButtonCmdPanel() {
		return buttonCmdPanel;
	}
    
    /**
     * Only the Physical panel receives this alternative; the Operations panel gets its alternative
     * from the system in setSystem.
     */
    public void setAlternative(RssAlt selectedAlt){
    	_jPanelPhysical.setAlternative(selectedAlt);
    	
    }
    
}
