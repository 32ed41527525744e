/*
 * Provides a Swing dialog for choosing, creating, copying and deleting initial condition sets and
 * for setting how a set interpolates reaches and reservoirs. fillForm(ManagerProxyListContainer)
 * fills the selector with one wrapper per set proxy. fillForm(NamedType) loads the chosen set into
 * _icMgr and pushes its geometry name, constituent set name and interpolation types into the
 * controls. saveForm(NamedType) writes the radio choices back into _icMgr's set and flags the
 * manager as modified, which the save-as path checks before writing. _icMgr and _wksp are shared
 * by these paths, so a set must be shown, and for save-as a container must be supplied, before the
 * menu actions act on them.
 */
package hec.rss.wq.client.initialcondition;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanelEditor;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.initialcondition.actions.DeleteInitialConditionAction;
import hec.rss.wq.client.initialcondition.actions.NewInitialCondionsSetAction;
import hec.rss.wq.client.initialcondition.actions.RenameInitialConditionSetAction;
import hec.rss.wq.client.initialcondition.actions.SaveInitialConditionSetAsAction;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.InitialConditionSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.InterpolationType;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet;
import hec.wqengineimpl.initialCondition.WQInitialConditionSet2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;

/**
 * This class is used to build/edit an initial condition set.
 *
 */
@SuppressWarnings("serial")
public class InitialConditionsEditor extends SelectorPanelEditor {
	
	/**
	 * Used by setErrorMessage and setMessage to log each shown message, at warning or info level.
	 */
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();

	private JTextField _geometryNameTxt;
	/**
	 * The reservoir pair and the river pair each sit in their own ButtonGroup. fillForm sets them
	 * from the loaded set, and setSelectedTypes reads them back when saving.
	 */
	private JRadioButton _reservoirLinearRadio, _reservoirLaplaceRadio, _riverLaplaceRadio, _riverOneWaySimulationRadio;
	private JTextField _wqConstituentNameText;
	private JPanel _riverInterpPanel, _resInterpPanel;

	/**
	 * Added as editor panels in createControls and enabled or disabled together by
	 * setDialogEnabled.
	 */
	private InitialConditionsTabPanel _reservoirPanel, _junctionsPanel, _reservoirOutflowPanel;

	/**
	 * The whole menu is hidden unless fillForm gets a ClientWorkspace. Save As and Delete follow
	 * setDialogEnabled, but New is never disabled, so a set can still be created when the list is
	 * empty.
	 */
	private JMenu _wqSetMenu;
	private JMenuItem _menuItemNew, _menuItemSaveAs, _menuItemDelete;
	
	/**
	 * Stays null until fillForm(ManagerProxyListContainer) runs. The save-as path calls
	 * saveManager on it, so that fillForm must come first.
	 */
	private ManagerProxyListContainer _wksp;
	/**
	 * Base dialog title. setModified rebuilds the shown title from it each time, so the "*" marker
	 * never stacks.
	 */
	private String _title;
	/**
	 * Manager of the set now on screen. fillForm replaces it on each selection, and saveForm and
	 * save-as read it.
	 */
	private InitialConditionSetManager _icMgr;

	/**
	 * Hidden until setErrorMessage or setMessage gets a non-null text.
	 */
	private JPanel _messagesPanel;
	private RmaJTextField _msgText;

	/**
	 * Creates a new initial conditions editor window.
	 *
	 * @param ed Parent frame.
 	 */
	public InitialConditionsEditor(Frame ed) {
		super(ed, false);
		// The controls, including the menu items, must exist before addListeners attaches handlers
		// to them. Swapping these two calls would fail on null menu items.
		createControls();
		addListeners();
		setMinimumSize(new Dimension(700, 700));
	}

    private void createControls() {
    	// Kept in _title so setModified can add or drop the modified marker without reading the
    	// title back.
    	_title = WqI18n.create("IC.InitialConditionsEditor.Title").getText();
    	setTitle(_title);
    	buildMenubar();
		
    	JPanel selectionControlsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();		
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.gridwidth = gbc.REMAINDER; 
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		// REMAINDER width and horizontal fill let this panel take the full row of the selector
		// area.
		getSelectorPanel().add(selectionControlsPanel, gbc);				
   	
    	JPanel modelPanel = new JPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		// Reuses the same constraints object. Every field the next child needs is set again, so no
		// value from the previous add leaks through.
		selectionControlsPanel.add(modelPanel, gbc); 	

		JLabel label = WqI18n.create("IC.InitialConditionsEditor.Label.ConstituentSet").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;		
		// Labels get weightx 0 and fields weightx 1, so extra width goes to the text fields rather
		// than the labels.
		modelPanel.add(label, gbc); 

		_wqConstituentNameText = new RmaJTextField();
		// Read-only. Only fillForm sets it, to the linked constituent set's name or to empty when
		// that set is not found.
		_wqConstituentNameText.setEditable(false);
		label.setLabelFor(_wqConstituentNameText);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;		
		modelPanel.add(_wqConstituentNameText, gbc); 		

		label = WqI18n.create("IC.InitialConditionsEditor.Label.Geometry").createJLabel();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;		
		modelPanel.add(label, gbc); 

		_geometryNameTxt = new RmaJTextField();
		_geometryNameTxt.setEditable(false);
		label.setLabelFor(_geometryNameTxt);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the row, so the constituent and geometry pairs share one line.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;		
		modelPanel.add(_geometryNameTxt, gbc); 		

		// modelPanel took the whole row, so the interpolation panels placed here start on the next
		// row of selectionControlsPanel.
		createRadioPanel(selectionControlsPanel);
    	
        _reservoirPanel = new ReservoirInitialConditionsTabPanel();
        _junctionsPanel = new JunctionsInitialConditionsTabPanel();
        _reservoirOutflowPanel = new ReservoirOutflowInitialConditionsTabPanel();        
    	// The three panels are added in this order: reservoirs, junctions, then reservoir outflow.
    	addPanel(_reservoirPanel);   	
    	addPanel(_junctionsPanel);
    	addPanel(_reservoirOutflowPanel);

		_messagesPanel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 0; 
        gbc.gridy = 0;
        gbc.anchor = gbc.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5,5,5,5);
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        // Sits in the editor's bottom panel, stretched horizontally, with 5-pixel insets.
        getBottomPanel().add(_messagesPanel, gbc);
			
		_msgText = new RmaJTextField();
		_msgText.setEditable(false);
		// Without a border the read-only field reads as a plain status line.
		_msgText.setBorder(null);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS0000;
		_messagesPanel.add(_msgText, gbc);

		// Kept hidden until a message is set, so an empty strip does not take space.
		_messagesPanel.setVisible(false);
    }
    
    private void createRadioPanel(JPanel parent) {
		GridBagConstraints gbc;

		// Put the reservoir buttons in their own panel.
		// Reach initialization buttons should be on the same row (river row)
		_resInterpPanel = new EnabledJPanel(new GridBagLayout());
		String s = WqI18n.create("IC.InitialConditionsEditor.Title.ResInterpType").getText();
		_resInterpPanel.setBorder(BorderFactory.createTitledBorder(s));

		// Add the reservoir panel to the parent and put the linear button in it.
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		// gridwidth 1 leaves room on the same row, so the river panel added below sits beside this
		// one.
		parent.add(_resInterpPanel, gbc);

		_reservoirLinearRadio = WqI18n.create("IC.InitialConditionsEditor.Radio.ResLinearInterp").createJRadioButton();
		_reservoirLinearRadio.setSelected(true);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_resInterpPanel.add(_reservoirLinearRadio, gbc);

		_reservoirLaplaceRadio = WqI18n.create("IC.InitialConditionsEditor.Radio.ResLaplace").createJRadioButton();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;

		// Panel for the river interpolation type
		_riverInterpPanel = new EnabledJPanel(new GridBagLayout());
		s = WqI18n.create("IC.InitialConditionsEditor.Title.RiverInterpType").getText();
		_riverInterpPanel.setBorder(BorderFactory.createTitledBorder(s));

		// Add the river panel to the parent and put the one way button in it.
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		// Also gridwidth 1, placed after the reservoir panel on the same row.
		parent.add(_riverInterpPanel, gbc);

		_riverLaplaceRadio = WqI18n.create("IC.InitialConditionsEditor.Radio.RiverLaplace").createJRadioButton();
		_riverLaplaceRadio.setSelected(true);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;

		_riverOneWaySimulationRadio = WqI18n.create("IC.InitialConditionsEditor.Radio.OneWayFlow").createJRadioButton();
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.001;
		gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5505;
		_riverInterpPanel.add(_riverOneWaySimulationRadio, gbc);

		// Two separate groups make each pair exclusive on its own. One reservoir choice and one
		// river choice are always held together, and the local variable is reused for the second
		// group.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_reservoirLinearRadio);
		bg.add(_reservoirLaplaceRadio);
		bg = new ButtonGroup();
		bg.add(_riverLaplaceRadio);
		bg.add(_riverOneWaySimulationRadio);

		// Make all the panels the same width as the widest panel.
		Dimension rpd = _riverInterpPanel.getPreferredSize();
		Dimension spd = _resInterpPanel.getPreferredSize();
		// Takes the wider preferred width and gives it to both panels. For example, river 180 and
		// reservoir 220 become 220 each. The sizes are fixed here, after the buttons are added.
		int w = Math.max(rpd.width, spd.width);
		rpd.width = w;
		spd.width = w;
		_riverInterpPanel.setPreferredSize(rpd);
		_resInterpPanel.setPreferredSize(spd);

        // Defaults are one-way for rivers and linear for reservoirs. fillForm only overrides them
        // when a loaded set holds a type it maps.
        _riverOneWaySimulationRadio.setSelected(true);
		_reservoirLinearRadio.setSelected(true);
	}

	/**
	 * builds the menu bar
	 */
	private void buildMenubar() {
		JMenuBar menubar = new JMenuBar();
		// Build the menu
		_wqSetMenu = WqI18n.create("IC.InitialConditionsEditor.Menu.InitialConditions").createMenu();
		
		// The item texts come from the Dispersion.Editor resource keys.
		_menuItemNew = WqI18n.create("Dispersion.Editor.Menu.New").createMenuItem();
		_wqSetMenu.add(_menuItemNew);
		
		_menuItemSaveAs = WqI18n.create("Dispersion.Editor.Menu.SaveAs").createMenuItem();
		_wqSetMenu.add(_menuItemSaveAs);
		
		_menuItemDelete = WqI18n.create("Dispersion.Editor.Menu.Delete").createMenuItem();
		_wqSetMenu.add(_menuItemDelete);
 		
		menubar.add(_wqSetMenu);

		// Set it to the Frame
		setJMenuBar(menubar);
	}
	
	private void addListeners() {
		// Each item runs its action method on the event thread. Rename has no item here.
		_menuItemNew.addActionListener(e -> newInitialConditionsSetAction() );
		_menuItemSaveAs.addActionListener(e -> saveInitialConditionsSetAsAction() );
		_menuItemDelete.addActionListener(e -> deleteInitialConditionsSetAction() );
	}

	private void deleteInitialConditionsSetAction() {
		// The cast relies on the selector holding only ManagerProxyWrapper items, which is how
		// fillForm(ManagerProxyListContainer) fills it.
		ManagerProxyWrapper mgrProxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
		if (mgrProxyWrapper == null) {
			return;
		}
		ManagerProxy managerProxy = mgrProxyWrapper.getManagerProxy();
		Identifier mgrId = managerProxy.getId();
		DeleteInitialConditionAction action = new DeleteInitialConditionAction(this);
		// A null result means the delete did not happen, and then the list and form are left
		// untouched.
		if (action.confirmDelete(mgrId) != null) {
			// The modified flag is cleared before the item goes, since the edited set no longer
			// exists.
			setModified(false);
			getSelectorPanel().getComboBox().removeItem(mgrProxyWrapper);
			// When the removal leaves no selection but items remain, the first one is shown; when
			// nothing is selected and no items remain, the form is cleared and disabled.
			if (getSelectorPanel().getSelectedItem() == null && !getSelectorPanel().getSelectorItems().isEmpty()) {
				getSelectorPanel().setSelectedIndex(0);
			} else if (getSelectorPanel().getSelectedItem() == null) {
				clearForm();
				setDialogEnabled(false);
				setModified(false);
			}
		}
	}
	
	private void renameInitialConditionsSetAction() {
		ManagerProxyWrapper mgrProxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
		if (mgrProxyWrapper == null) {
			return;
		}
		ManagerProxy managerProxy = mgrProxyWrapper.getManagerProxy();
		// Loads the full manager behind the selected proxy so the rename action can change it.
		InitialConditionSetManager editManager = (InitialConditionSetManager) managerProxy.loadManager(null, null);
		RenameInitialConditionSetAction action = new RenameInitialConditionSetAction(this);
		// rename returns the renamed manager, or null when nothing changed. The combo box is
		// repainted because the same wrapper now shows the new name.
		JsonManager renamedSet = action.rename(editManager, getSelectorPanel().getDescription());
		if (renamedSet != null) {
			getSelectorPanel().getComboBox().repaint();
			getSelectorPanel().setDescription(renamedSet.getDescription());
		}
	}
	
	private void saveInitialConditionsSetAsAction() {
		ManagerProxyWrapper mgrProxyWrapper = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
		if (mgrProxyWrapper == null) {
			return;
		}

		ManagerProxy managerProxy = mgrProxyWrapper.getManagerProxy();
		InitialConditionSetManager editManager = (InitialConditionSetManager) managerProxy.loadManager(null, null);
		// Set when the prompt below has already saved the form, so the later block does not save
		// the form a second time.
		boolean isCurrentFormSaved = false;
		if (isModified() && editManager != null) {
			// Yes saves first and stops if that fails. Cancel stops. No goes on with
			// isCurrentFormSaved still false, so the block below saves _icMgr to the workspace and
			// calls super.saveForm().
			int m = JOptionPane.showConfirmDialog(this, WqI18n.create("IC.Save.Msg").format(editManager),
			        WqI18n.create("IC.Save.Msg.Title").getText(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (m == JOptionPane.YES_OPTION) {
			    if (!saveForm()) {
			        return;
				}
                isCurrentFormSaved = true;
			} else if (JOptionPane.CANCEL_OPTION == m) {
				return;
			}
		}
		SaveInitialConditionSetAsAction action = new SaveInitialConditionSetAsAction(this);
		// Returns the new set's manager, or null when the user cancels, in which case nothing else
		// happens.
		InitialConditionSetManager saveSetManager = action.saveAs(editManager, getSelectorPanel().getDescription());
		Identifier setId;
		String saveToPath;
		if (saveSetManager != null) {
			// perform a save as on the currently selected to a file
			// with the appended name
			setId = _icMgr.getIdentifier();
			saveToPath = setId.getPath();
			saveToPath = saveToPath.concat(".temp");
			
			// do a save file to the set id
			RmiFileManager frMgr = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
			Identifier id = new Identifier(saveToPath);
			Identifier fid = null;
			if (!isCurrentFormSaved) {
				// save the current manager in form to the general workspace
				if (_icMgr.isModified()) {
					// Writes the pending manager changes to _wksp only when saveForm has flagged
					// the manager as modified. _wksp must already be set here.
					_wksp.saveManager("rss", _icMgr);
				}
				if (!super.saveForm()) {
				    return;
                }
			}
			try {
				// When newFile yields null, the same path is opened instead. A RemoteException is
				// only printed; fid then stays null and the copy below is skipped.
				fid = frMgr.newFile(UserId.getUserId(), id);
				if (fid == null) {
					fid = frMgr.openFile(UserId.getUserId(), id);
				}
			} catch (RemoteException e) {
			    e.printStackTrace();
			}
			
			// perform a save as on file to file, but only if our file is valid
			if (fid != null) {
				((JsonManager)_icMgr).writeFile(fid);
                // update editor form if needed.
                if (!isCurrentFormSaved) {
                    ((JsonManager) _icMgr).readFile(_icMgr.getIdentifier());
                }

				// make a copy of save as set info
				String name = ((JsonManager) saveSetManager).getName();
				// readFile below replaces the whole manager from the copy, so the new set's name,
				// description and index are saved first and put back after it.
				String description = ((JsonManager) saveSetManager).getDescription();
				int index = ((JsonManager) saveSetManager).getIndex();
				
				// read in the file to the new set manager
				// then set back the manager information
				((JsonManager) saveSetManager).readFile(fid);			
				saveSetManager.setName(name);
				saveSetManager.setDescription(description);
				saveSetManager.setIndex(index);

				// delete the temp file.
			    try {
					// A failed delete is only printed. The new set is still registered and shown.
					frMgr.deleteFile(fid.getPath());
				} catch (RemoteException e) {
					System.out.println("saveInitialConditionsSetAsAction: exception deleting file " +
							fid.getPath() + " error:" + e);
				}
				// Clears the editor's modified flag before the new set is added to the selector.
				setModified(false);					
				
				// Looks the new set up in the client workspace by its identifier and adds a
				// wrapper for it to the selector.
				ManagerProxy newManagerProxy = ClientApp.Workspace().getManagerProxy("rss", saveSetManager.getIdentifier());
				getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(newManagerProxy), true);
				
			}
	}
	}
	private void newInitialConditionsSetAction() {
		NewInitialCondionsSetAction action = new NewInitialCondionsSetAction(this);
		// Returns null when the user cancels, so nothing is added.
		InitialConditionSetManager newInitCondSetMgr = action.newManager();
		if (newInitCondSetMgr != null) {
			ManagerProxy newManagerProxy = ClientApp.Workspace().getManagerProxy("rss", 
					newInitCondSetMgr.getIdentifier());
			getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(newManagerProxy), true);
		} 
	}
	
    @Override
    public void fillForm(NamedType obj) {    	
    	// Calls super.fillForm first, then clears any earlier message, so errors from the last set
    	// do not linger.
    	super.fillForm(obj);
		setErrorMessage(null);

    	// Only wrappers are handled; any other object leaves the controls as super.fillForm left
    	// them.
    	if (obj instanceof ManagerProxyWrapper) {
	    	ManagerProxyWrapper mgrProxyWrapper = (ManagerProxyWrapper)obj;
	    	ManagerProxy managerProxy = mgrProxyWrapper.getManagerProxy();
	    	// Replaces _icMgr on every selection. saveForm and save-as then act on this manager.
	    	_icMgr = (InitialConditionSetManager) managerProxy.loadManager(null, null);
	    	InitialConditionSet initCondSet = _icMgr.getSet();
        	int geometryId = _icMgr.getGeometryId();
			// Finds the geometry by its numeric id among the "rss" proxies of the set's own proxy
			// list.
			ManagerProxy geoManagerProxy = _icMgr.getProxyList().getManagerProxy(
	        		"rss", WqGeometry.class.getName(), geometryId);
        	if (geoManagerProxy != null) {
        		_geometryNameTxt.setText(geoManagerProxy.getName());
				WqGeometry wqGeometry = (WqGeometry) geoManagerProxy.loadManager(null, null);		
				if (wqGeometry != null) {
					// try to load network and validate
					RssSystem wqNetwork = wqGeometry.getNetwork();
					// A geometry without a network still shows its name; only the red message
					// marks the problem.
					if (wqNetwork == null) {
						setErrorMessage(WqI18n.create("IC.InitialConditionsEditor.Msg.FailedToFindNetwork").format(((JsonManager)wqGeometry).getName()));
					} 
				}
        	} else {
        		// A missing geometry blanks the name and reports the set's name in the error.
        		_geometryNameTxt.setText("");
				setErrorMessage(WqI18n.create("IC.InitialConditionsEditor.Msg.FailedToFindGeometry").format(((JsonManager)_icMgr).getName()));
        	}
        	
        	// load constituent
    		int wqConstSetManagerId = _icMgr.getConstituentSetId();
    		// Same lookup for the constituent set. A missing one just blanks the field and shows
    		// no error.
    		ManagerProxy wqConstSetManagerProxy = _icMgr.getProxyList().getManagerProxy(
    				"rss", ConstituentSetManager.class.getName(), wqConstSetManagerId);
        	if (wqConstSetManagerProxy != null) {
        		_wqConstituentNameText.setText(wqConstSetManagerProxy.getName());
        	} else {
        		_wqConstituentNameText.setText("");
        	}

        	if (initCondSet != null) {
        		// A null set or any other stored type leaves the buttons as they were, showing the
        		// previous selection or the defaults.
        		InterpolationType riverInterpolationType = initCondSet.getReachInterpolationType();
        		InterpolationType reservoirInterpolationType = initCondSet.getReservoirInterpolationType();
        		// ONEWAYFORWARD, LINEAR and LAPLACE are pushed to the buttons. doClick(0) selects the
        		// button with no press delay and fires its listeners like a user click.
        		if (riverInterpolationType == InterpolationType.ONEWAYFORWARD) {
        			_riverOneWaySimulationRadio.doClick(0);
        		} else if (riverInterpolationType == InterpolationType.LAPLACE) {
        			_riverLaplaceRadio.doClick(0);
        		}
        		if (reservoirInterpolationType == InterpolationType.LINEAR) {
        			_reservoirLinearRadio.doClick(0);
        		} else if (reservoirInterpolationType == InterpolationType.LAPLACE) {
        			_reservoirLaplaceRadio.doClick(0);
        		}        		
        	} 
			// Enables the panels and the Save As and Delete items once a manager is loaded.
			setDialogEnabled(_icMgr != null);
	    	// Clears the modified flag last, after all the programmatic changes above.
	    	setModified(false);
		} 			
    }
    
    /**
     * @see hec.gui.SelectorPanelEditor#saveForm(hec.lang.NamedType)
     */
    @Override
    public boolean saveForm(NamedType obj) {
            boolean success = false;
            // Falls back to the shown set when obj is not an initial condition set manager.
            InitialConditionSetManager initialConditionsSetMgr = _icMgr;
            if (obj instanceof InitialConditionSetManager) {
                    initialConditionsSetMgr = (InitialConditionSetManager)obj;                         
            }
            
            if(initialConditionsSetMgr == null) {
                    // Nothing is loaded, so there is nothing to save and the call counts as
                    // success.
                    return true;
            } else if (success = super.saveForm(obj)) {
            	setSelectedTypes(_icMgr.getSet());
            	
            	setModified(false);
            	// The editor shows as saved while the manager is flagged modified. Save-as checks
            	// that flag before writing the manager to the workspace.
            	_icMgr.setModified(true);
            }
            return success;
   }
    
    
	/**
	 * sets the selected types
	 */
	private void setSelectedTypes(InitialConditionSet initCondSet) {
		// Both concrete set classes get the same mapping. Any other set type is left unchanged.
		if (initCondSet instanceof WQInitialConditionSet) {
			WQInitialConditionSet initialCondSet1 = (WQInitialConditionSet)initCondSet;
			// The reach gets ONEWAYFORWARD when one-way is chosen and LAPLACE otherwise. The
			// reservoir gets LAPLACE when that button is chosen and LINEAR otherwise. For example,
			// one-way with linear gives ONEWAYFORWARD and LINEAR.
			if (_riverOneWaySimulationRadio.isSelected()) {
                initialCondSet1.setReachInterpolationType(InterpolationType.ONEWAYFORWARD);
			} else {
                initialCondSet1.setReachInterpolationType(InterpolationType.LAPLACE);
			}
            if (_reservoirLaplaceRadio.isSelected()) {
                initialCondSet1.setReservoirInterpolationType(InterpolationType.LAPLACE);
            } else {
                initialCondSet1.setReservoirInterpolationType(InterpolationType.LINEAR);
            }
		} else 	if (initCondSet instanceof WQInitialConditionSet2) {
			WQInitialConditionSet2 initialCondSet2 = (WQInitialConditionSet2)initCondSet;
			if (_riverOneWaySimulationRadio.isSelected()) {
                initialCondSet2.setReachInterpolationType(InterpolationType.ONEWAYFORWARD);
			} else {
                initialCondSet2.setReachInterpolationType(InterpolationType.LAPLACE);
			}
			if (_reservoirLaplaceRadio.isSelected()) {
                initialCondSet2.setReservoirInterpolationType(InterpolationType.LAPLACE);
            } else {
            	initialCondSet2.setReservoirInterpolationType(InterpolationType.LINEAR);
            }
		}

	}
    
    /** Place a collection of ManagerProxy's in the display list.
    * @param wksp container of ManagerProxy's
    */
   public void fillForm(ManagerProxyListContainer wksp) {
	   _wksp = wksp;
	   
	   boolean isFromClientWorkspace = _wksp instanceof ClientWorkspace;
	   // The New, Save As and Delete menu appears only when the container is a ClientWorkspace.
	   _wqSetMenu.setVisible(isFromClientWorkspace);

	   // Wraps each "rss" proxy of the initial condition set type. The selector then holds
	   // wrappers, which the menu actions cast back.
	   List<ManagerProxy> managerProxies = _wksp.getManagerProxyList("rss", InitialConditionSetManager.class.getName());
	   List<ManagerProxyWrapper> mgrProxyWrappers = managerProxies.stream().map(m -> new ManagerProxyWrapper(m)).collect(Collectors.toList());
		getSelectorPanel().setSelectionList(mgrProxyWrappers);

		if (managerProxies.isEmpty()) {
			// With no sets, nothing is selected and the panels and Save As and Delete are
			// disabled. Otherwise the first set is selected.
			getSelectorPanel().setSelectedIndex(-1);
			setDialogEnabled(false);
		} else {
			getSelectorPanel().setSelectedIndex(0);
		}
    }
   
   private void setDialogEnabled(boolean doEnable) {
	    // New is left out, so a set can still be created when the others are disabled.
	    _menuItemDelete.setEnabled(doEnable);
	    _menuItemSaveAs.setEnabled(doEnable);
		_reservoirPanel.setEnabled(doEnable);
    	_reservoirOutflowPanel.setEnabled(doEnable);
		_junctionsPanel.setEnabled(doEnable);
		_resInterpPanel.setEnabled(doEnable);
		_riverInterpPanel.setEnabled(doEnable);
   }

   @Override
   public void setModified(boolean modified) {
       super.setModified(modified);
       // Built from _title each time. For example, with a title "T", setModified(true) shows "T*"
       // and setModified(false) shows "T".
       String title = _title;
       if (modified) {
           title = title.concat("*");
       }
       setTitle(title);
   }
   
	public void setSelectedInitialConditionsSetMgr(InitialConditionSetManager initialConditionSetMgr) {
		// Looks up the proxy by the manager's identifier and selects a new wrapper for it through
		// the selector panel.
		ManagerProxy proxy = initialConditionSetMgr.getProxyList().getManagerProxy(initialConditionSetMgr.getIdentifier());
		ManagerProxyWrapper wrapper = new ManagerProxyWrapper(proxy);
		selectorPanel.setSelectedItem(wrapper);
	}
	
	public void setErrorMessage(String message) {
		// Null hides the strip and clears its text. Any other text is shown in red and logged as a
		// warning.
		this._messagesPanel.setVisible(message != null);
		if (message != null) {
			this._msgText.setText(message);
			logger.atWarning().log(message);
			_msgText.setForeground(Color.RED);
		} else {
			this._msgText.setText("");
		}		
	}
	
	public void setMessage(String message) {
		this._messagesPanel.setVisible(message != null);
		if (message != null) {
			this._msgText.setText(message);
			logger.atInfo().log(message);
			// Resets the text color to the look-and-feel field color, undoing the red an error may
			// have left, and logs at info level.
			_msgText.setForeground(UIManager.getColor("TextField.foreground"));
		} else {
			this._msgText.setText("");
		}		
	}
}
