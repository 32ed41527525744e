/*
 * Dialog for editing boundary condition sets, with a menu to create, save-as and delete them.
 * fillForm must be called before any menu action, because the actions look up proxies through the
 * container it stores. fillForm wraps each BoundaryConditionSetManager proxy for the payload
 * panel's selector. Menu actions delegate to the action classes, then update the selector's items
 * and the enabled state of Save As and Delete. Save As copies the form's data into the new set
 * through a temporary remote file.
 */
package hec.rss.wq.client.boundarycondition;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanel;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.wq.client.boundarycondition.actions.DeleteBoundaryConditionSetAction;
import hec.rss.wq.client.boundarycondition.actions.NewBoundaryConditionSetAction;
import hec.rss.wq.client.boundarycondition.actions.RenameBoundaryConditionSetAction;
import hec.rss.wq.client.boundarycondition.actions.SaveAsBoundaryConditionSetAction;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.ui.OkApplyCancelDialog;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

public class BoundaryConditionEditorDialog extends OkApplyCancelDialog {

	private JMenuItem _newBCMenuItem;
	private JMenuItem _saveAsMenuItem;
	private JMenuItem _deleteBCMenuItem;
	/**
	 * Proxy source given to fillForm; the Boundary menu is shown only when this is a
	 * ClientWorkspace.
	 */
	private ManagerProxyListContainer _wksp;
	private JMenu _boundaryMenu;

	public BoundaryConditionEditorDialog(Window parent, Dialog.ModalityType modality) {
		super(parent, new BoundaryConditionEditorPanel(), modality);
		JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);
		
		_boundaryMenu = new JMenu(WqI18n.create("BC.BoundaryConditionsEditor.Menu.Title").getText());
		
		_newBCMenuItem = new JMenuItem(WqI18n.create("BC.BoundaryConditionsEditor.Menu.New").getText());
		_boundaryMenu.add(_newBCMenuItem);
		
		_saveAsMenuItem = new JMenuItem(WqI18n.create("BC.BoundaryConditionsEditor.Menu.SaveAs").getText());
		_boundaryMenu.add(_saveAsMenuItem);

		_deleteBCMenuItem = new JMenuItem(WqI18n.create("BC.BoundaryConditionsEditor.Menu.Delete").getText());
		_boundaryMenu.add(_deleteBCMenuItem);

		menuBar.add(_boundaryMenu);
		addActionListeners();
		// Deferred to a later event so the size read reflects the layout done by then; that size
		// becomes the smallest the dialog can shrink to.
		EventQueue.invokeLater(() -> this.setMinimumSize(this.getSize()));
	}

	@Override
	public void saveForm(){
		((BoundaryConditionEditorPanel) _payload).savePanel();
	}

	/**
	 * Save As and Delete need a selected set, so they follow this flag while New stays enabled.
	 */
	private void setMenuItemsEnabled(boolean enabled){
		_saveAsMenuItem.setEnabled(enabled);
		_deleteBCMenuItem.setEnabled(enabled);
	}
	
	public void fillForm(ManagerProxyListContainer _wksp1) {
		_wksp = _wksp1;
		_boundaryMenu.setVisible(_wksp instanceof ClientWorkspace);
		List<ManagerProxy> proxies =_wksp.getManagerProxyList("rss", BoundaryConditionSetManager.class.getName());
		List<ManagerProxyWrapper> managerProxyWrappers = proxies.stream().map(ManagerProxyWrapper::new)
				.collect(Collectors.toList());

		// The ignore-model-reset flag is on only while the panel is filled, so it applies just to
		// this load.
		setMenuItemsEnabled(!managerProxyWrappers.isEmpty());
		((BoundaryConditionEditorPanel)_payload).setIgnoreModelReset(true);
		((BoundaryConditionEditorPanel)_payload).fillPanel(managerProxyWrappers, _wksp);
		((BoundaryConditionEditorPanel)_payload).setIgnoreModelReset(false);
	}
	
	private void addActionListeners() {
		_newBCMenuItem.addActionListener((ActionEvent evt)->{
			launchCreateNewBoundaryCondition();
		});
		
		_saveAsMenuItem.addActionListener((ActionEvent evt)->{
			launchSaveAs();
		});
		
		_deleteBCMenuItem.addActionListener((ActionEvent evt)->{
			launchDelete();
		});
	}
	
	/**
	 * After a confirmed delete, the selection moves to a neighbouring item, or the form is cleared
	 * and the menus disabled when nothing is left.
	 */
	private void launchDelete() {
		ManagerProxyWrapper selectedManger = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
		if (selectedManger == null)
			return;
		ManagerProxy proxy = selectedManger.getManagerProxy();
		Identifier delId = proxy.getId();
		
		DeleteBoundaryConditionSetAction deleteAction = new DeleteBoundaryConditionSetAction(this);
		Identifier ret = deleteAction.confirmDelete(delId);
		if (ret != null) {
			setModified(false);
			// The index is read before removal so a neighbour can be chosen afterwards.
			int index = getSelectorPanel().getComboBox().getSelectedIndex();
			getSelectorPanel().getComboBox().removeItem(selectedManger);
			List<ManagerProxyWrapper> selectorItems = getSelectorPanel().getSelectorItems();
			// Trace: deleting index 2 of 4 selects index 1; deleting index 0 with items left
			// selects the item that moved into index 0; deleting the only item clears the form.
			if (index == 0 && selectorItems.isEmpty()) {
				clearForm();
				setModified(false);
				setMenuItemsEnabled(false);
				getSelectorPanel().setSelectedIndex(-1);
			} else if (index > 0){
				getSelectorPanel().setSelectedIndex(index - 1);
			}else if (index == 0){
				getSelectorPanel().setSelectedIndex(index);
			}
		}
	}
	
	/**
	 * Renames the selected set through the rename action. On success the combo box is repainted to
	 * show the new name and the description field is refreshed.
	 */
	private void launchRename() {
		ManagerProxyWrapper selectedManger = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
		if (selectedManger == null)
			return;
		ManagerProxy proxy = selectedManger.getManagerProxy();
		
		BoundaryConditionSetManager toRename = (BoundaryConditionSetManager) proxy.loadManager(null, null);
		RenameBoundaryConditionSetAction renameAction = new RenameBoundaryConditionSetAction(this);
		JsonManager rmgr = (JsonManager) renameAction.renameBoundaryConditionSet(toRename, getSelectorPanel().getDescription());
		if (rmgr != null) {
			getSelectorPanel().getComboBox().repaint();
			getSelectorPanel().setDescription(rmgr.getDescription());
		}
	}

	/**
	 * Saves the selected set under a new name. If the form has edits, Yes saves them first, No
	 * copies them without marking them saved, and Cancel stops.
	 */
	private void launchSaveAs() {
		ManagerProxyWrapper selectedManger = (ManagerProxyWrapper) getSelectorPanel().getSelectedItem();
		if (selectedManger == null)
			return;
		ManagerProxy proxy = selectedManger.getManagerProxy();
		BoundaryConditionSetManager toSaveAs = (BoundaryConditionSetManager) proxy.loadManager(null, null);
		boolean dataSaved = false;
		// The prompt appears only when the form is modified and the manager loaded; otherwise the
		// copy goes on with dataSaved false.
		if (isModified() && toSaveAs != null) {
			int response = JOptionPane.showConfirmDialog(this,
					WqI18n.create("BC.BoundaryConditionsEditor.Msg.SaveMgr").format(toSaveAs),
					WqI18n.create("BC.BoundaryConditionsEditor.Msg.SaveMgr.Title").getText(),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (JOptionPane.YES_OPTION == response) {
				saveForm();
				dataSaved = true;
			} else if (JOptionPane.NO_OPTION == response) {
				dataSaved = false;
			} else if (JOptionPane.CANCEL_OPTION == response) {
				return;
			}
		}

	
		SaveAsBoundaryConditionSetAction saveAsAction = new SaveAsBoundaryConditionSetAction(this);
		// toSaveAs now holds the new manager from the save-as action, or null if that action
		// stopped.
		toSaveAs = saveAsAction.saveAs(toSaveAs, getSelectorPanel().getDescription());
		
		if (toSaveAs != null) {
			// The data for the copy is taken from the set that the payload panel has selected.
			BoundaryConditionSetManager bcSetMgr = ((BoundaryConditionEditorPanel)_payload).getSelectedBoundaryConditionSet();
			Identifier id = bcSetMgr.getIdentifier();
			String savePath = id.getPath();

			// If the user chose to not save data then we have to write out the
			// data to a temp file, copy the file path to a new identifier then
			// copy the temp file to the new file path of the id

			// If the user chose to save data then we have the data in the opened
			// data manager, just save it to the new id and save that dataManager

			// Delete temp file after
			String modelName = savePath.concat(".temp");
			RmiFileManager fileManager = null;
			fileManager = (RmiFileManager) ClientApp.app().getFileManager().getRemote();

			

			// The temp file sits beside the selected set's file, named as its path plus ".temp".
			Identifier tempBcSetId = new Identifier(modelName);
			Identifier tempFileId = null;
			if (dataSaved == false) {
				// need to save file
				saveForm();
				dataSaved = false;
			}

			try {
				// newFile is tried first, and an existing file is opened if it returns null. A
				// RemoteException is printed and leaves tempFileId null, which skips the copy
				// without telling the user.
				tempFileId = fileManager.newFile(UserId.getUserId(), tempBcSetId);
				if (tempFileId == null) {
					tempFileId = fileManager.openFile(UserId.getUserId(), tempBcSetId);
				}
			} catch (RemoteException rex) {
				rex.printStackTrace();
			}

			if (tempFileId != null) {
				// write to temp
				((JsonManager)bcSetMgr).writeFile(tempFileId);
				
				// reload the current bcset from its own file
				if (dataSaved == false) {
					((JsonManager)bcSetMgr).readFile(bcSetMgr.getIdentifier());
				}
				
				// The new manager's name, description and index are kept before readFile and
				// restored after it, since reading the temp file may bring in the source set's
				// values.
				String name = (((JsonManager)toSaveAs).getName());
				String desc = (((JsonManager)toSaveAs).getDescription());
				int index = ((JsonManager) toSaveAs).getIndex();
				// copy all data in saveAsManager using temp file
				((JsonManager)toSaveAs).readFile(tempFileId);			
				toSaveAs.setName(name);
				toSaveAs.setDescription(desc);
				toSaveAs.setIndex(index);
				
				// delete temp
				try {
					// A failed delete is only printed, because the copy is already complete.
					fileManager.deleteFile(tempFileId.getPath());
				} catch (RemoteException rex) {
					System.out.println(
							"SaveAsBoundaryConditionSetAction: exception deleting file " + tempFileId.getPath() + " error:" + rex);
				}
				setModified(false);
				// add to the selector
				ManagerProxy saveAsproxy = this._wksp.getManagerProxy("rss", toSaveAs.getIdentifier());
				// The proxy is looked up by the new identifier, and its wrapper is added to the
				// selector with the flag true.
				ManagerProxyWrapper mp = new ManagerProxyWrapper(saveAsproxy);
				getSelectorPanel().addSelectionItem(mp, true);
			}
		}
	}

	/**
	 * Creates a set through the new-set action and adds it to the selector; Save As and Delete are
	 * enabled afterwards even when creation returned null.
	 */
	private void launchCreateNewBoundaryCondition() {
		NewBoundaryConditionSetAction action = new NewBoundaryConditionSetAction(this);
		BoundaryConditionSetManager bcSetMgr = action.createManager();
		if (bcSetMgr != null) {
			ManagerProxy proxy = _wksp.getManagerProxy("rss", bcSetMgr.getIdentifier());
			ManagerProxyWrapper mp = new ManagerProxyWrapper(proxy);

			((BoundaryConditionEditorPanel)_payload).getSelectorPanel().addSelectionItem(mp, true);
		}
		setMenuItemsEnabled(true);
	}

	private SelectorPanel getSelectorPanel() {
		return ((BoundaryConditionEditorPanel) _payload).getSelectorPanel();
	}

	/**
	 * A null argument is ignored. Otherwise a new wrapper is built from the manager's own proxy
	 * list, so whether anything is selected depends on how the selector matches it against its
	 * items.
	 */
	public void setSelectedBoundaryConditionSet(BoundaryConditionSetManager bcSetMgr) {
		if (bcSetMgr != null) {
			ManagerProxy bcSetProxy = bcSetMgr.getProxyList().getManagerProxy(bcSetMgr.getIdentifier());
			ManagerProxyWrapper bcSetProxyWrapper = new ManagerProxyWrapper(bcSetProxy);		
			((BoundaryConditionEditorPanel) _payload).getSelectorPanel().setSelectedItem(bcSetProxyWrapper);
		}
	}
}
