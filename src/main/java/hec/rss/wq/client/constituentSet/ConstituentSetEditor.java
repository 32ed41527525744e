/*
 * Manages constituent sets in a window where a selector combo lists the workspace's constituent
 * set managers as ManagerProxyWrapper items, a ConstituentSetPanel edits the chosen one, and a
 * menu offers New, Save As and Delete. The create, delete, save-as and rename operations come from
 * outside through the setters and must be set before the matching menu item is used. fillForm must
 * be called with a workspace before the combo can be filled; it also decides whether the menu is
 * shown. The panel and the ConstituentSelector dialog read per-library constituent lists back
 * through getConstituents, and setModified shows unsaved changes as an asterisk after the title.
 */
package hec.rss.wq.client.constituentSet;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanelEditor;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.WaterQualityMode$Creator;
import hec.rss.wq.client.WaterQualityMode$Deleter;
import hec.rss.wq.client.WaterQualityMode$Rename;
import hec.rss.wq.client.WaterQualityMode$SaveAs;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;

import java.awt.EventQueue;
import java.awt.Frame;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ConstituentSetEditor extends SelectorPanelEditor 
{
	/**
	 * 
	 * Logger
	 * 
	 */
    private static final Logger LOGGER = Logger.getLogger(ConstituentSetEditor.class.getName()) ;
    
    /**
     * Menu item 
     */
    private JMenuItem _menuItemNew;
    
    /**
     * Menu item
     */
    private JMenuItem _menuItemDelete;
    
    /**
     * Menu item
     */
    private JMenuItem _menuItemSaveAs;
    
    /**
     * Manager proxy container
     */
    private ManagerProxyListContainer _wksp;
    
    /**
     * New manager object creator
     */
    private WaterQualityMode$Creator<ConstituentSetManager> _creator;
    
    /**
     * Manager for deleting manager object
     */
    private WaterQualityMode$Deleter<ConstituentSetManager> _deleter;
    
    /**
     * Manager for save as manager object
     */
    private WaterQualityMode$SaveAs<ConstituentSetManager> _saveAs;
    
    /**
     * Manager for rename object
     */
    private WaterQualityMode$Rename<ConstituentSetManager> _rename;
    
    /**
     * Title
     */
    private String _title;
    
    /**
     * Holds the set being edited; getConstituents and the Delete and Save As actions all go
     * through its selected manager.
     */
    private ConstituentSetPanel _constituentPanel;
 
    private JMenu _wqSetMenu;
    
    /**
     * Ctor.
     * @param parent Parent frame.
     */
    public ConstituentSetEditor(Frame parent) 
    {
    	super(parent, false);
	
        createControls();
        buildMenuBar();
        addListeners();
    }
    
    /**
     * Creates and configures controls.
     */
    private void createControls()
    {
    	_constituentPanel = new ConstituentSetPanel(this);
    			
    	addPanel(_constituentPanel);
        pack();
        setSize(700, 400);
        setMinimumSize(getSize());
        setLocationRelativeTo(getParent());  
        // The base title is kept apart from the window title so setModified can add or drop the
        // asterisk without it building up.
        _title = WqI18n.create("Constituent.Editor.Title").getText();
        setTitle(_title);
        
    }
    
    /**
     * Builds the menu bar.
     */
    private void buildMenuBar()
    {
        JMenuBar mb = new JMenuBar();
        _wqSetMenu = WqI18n.create("Constituent.Menu.Set").createMenu();
        
        _menuItemNew = WqI18n.create("Constituent.Menu.New").createMenuItem();
        _wqSetMenu.add(_menuItemNew);
        
        _menuItemSaveAs = WqI18n.create("Constituent.Menu.SaveAs").createMenuItem();
        _wqSetMenu.add(_menuItemSaveAs);
        
        _menuItemDelete = WqI18n.create("Constituent.Menu.Delete").createMenuItem();
        _wqSetMenu.add(_menuItemDelete);
        
        mb.add(_wqSetMenu);
        setJMenuBar(mb);
    }
    
    /**
     * Adds listeners to UI components.
     */
    private void addListeners()
    {
    	_menuItemNew.addActionListener(e -> 
    	{
    		// A null result means nothing was created, and the selector is then left unchanged.
    		final ConstituentSetManager constituentSetManager = _creator.create();
    	
    		if(constituentSetManager != null)
    		{
	    		final ClientWorkspace workspace = ClientApp.Workspace();
	            // The new manager's proxy is found by class name and index in the application
	            // workspace's "rss" list, not in the container passed to fillForm.
	            final ManagerProxyList proxies = workspace.getManagerProxyList("rss");
	            final ManagerProxy managerProxy = proxies.getManagerProxy(ConstituentSetManager.class.getName(), constituentSetManager.getIndex());
	    		getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(managerProxy), true);
    		}
    	});
    	
    	_menuItemDelete.addActionListener(e ->
    	{
    		final ConstituentSetManager selectedManager = _constituentPanel.getSelectedManager();
    		// The deleter returns the identifiers of what it removed, and every combo entry whose
    		// proxy id is among them is dropped.
    		removeProxiesMatching(_deleter.delete(selectedManager)); 
    	});
    	
    	_menuItemSaveAs.addActionListener(e ->
    	{
    		saveConstituentSetAs();    		
    		
    	});
    }
    
    
    private void renameConstituentSet()
    {
    	final ConstituentSetManager selectedManager = _constituentPanel.getSelectedManager();
    	// A null result means no rename took place; otherwise the combo is repainted so its
    	// existing item shows the new name, and the description field is refreshed.
    	final ConstituentSetManager renamedManager = _rename.rename(selectedManager);
    	
    	if(renamedManager != null)
    	{
    		getSelectorPanel().getComboBox().repaint();
    		getSelectorPanel().setDescription(renamedManager.getDescription());
    	}
    }
    
    /**
     * Saves as selected object.
     */
    private void saveConstituentSetAs()
    {
    	final ConstituentSetManager selectedManager = _constituentPanel.getSelectedManager();
   	
    	// With unsaved edits on a selected set the user chooses: Yes saves the form first, No goes
    	// on without saving, and Cancel stops the Save As. Closing the prompt returns
    	// CLOSED_OPTION, which goes on the same way as No.
    	if(isModified() && selectedManager != null)
    	{
            int result = JOptionPane.showConfirmDialog(this, WqI18n.create("Constituent.Editor.Msg.SaveMgr").format(selectedManager), 
            		WqI18n.create("Constituent.Editor.Msg.SaveMgr.Title").getText(), JOptionPane.YES_NO_CANCEL_OPTION);
            
            if(JOptionPane.YES_OPTION == result)
            {
                saveForm();
            }
            else if(JOptionPane.CANCEL_OPTION == result)
            {
                return;
            }
    	}
    	
    	// A null result means the save-as produced no new manager, and nothing further happens.
    	final ConstituentSetManager manager = _saveAs.saveAs(selectedManager);
    	
    	if(manager != null)
    	{
    		// The description set by saveAs is captured before savePanel writes the panel's
    		// contents into the new manager and is put back afterwards, so the copy keeps it.
    		final String description = manager.getDescription();
    		_constituentPanel.savePanel(manager);
    		manager.setDescription(description);
    		
            final ClientWorkspace workspace = ClientApp.Workspace();
            final ManagerProxy managerProxy = workspace.getManagerProxy("rss", ConstituentSetManager.class.getName(), manager.getIndex());
            setModified(false);
            getSelectorPanel().addSelectionItem(new ManagerProxyWrapper(managerProxy), true);
    	}
    }
   
    /**
     * Updates the panel based on the state of the selector panel.
     */
    private void updateEditEnable()
    {
        // Only clears the selection when the combo is empty; it changes no enabled state itself.
        boolean noItems = getSelectorPanel().getSelectorItems().isEmpty();
        
        if (noItems)
        {
            getSelectorPanel().setSelectedIndex(-1);
        }
    }
    
    /**
     * Removes any manager proxies with identifiers that match the specified list.
     * @param identifiers List of identifiers to match.
     */
    private void removeProxiesMatching(List<Identifier> identifiers)
    {
        boolean removedCurrent = false;
        int selIndex = getSelectorPanel().getSelectedIndex();
        
        final List<?> items = getSelectorPanel().getSelectorItems();
        // Iterates from the end so that a removal does not shift the indexes still to be visited,
        // and comparing with the index captured beforehand stays valid. Example: items A, B, C
        // with B selected at index 1 and identifiers for B and C: C goes at i=2, B goes at i=1 and
        // marks the current item removed, and later index 0 (A) is selected.
        for (int i = items.size()-1; i >=0; --i)
        {
            ManagerProxyWrapper wrapper = (ManagerProxyWrapper)items.get(i);
            ManagerProxy proxy = wrapper.getManagerProxy();
            if (identifiers.contains(proxy.getId()))
            {
                getSelectorPanel().getComboBox().removeItem(wrapper);
                if (i == selIndex)
                {
                    removedCurrent = true;
                }
            }
        }

        if (removedCurrent)
        {                
            setModified(false);
            // The follow-up is deferred to the event queue so it runs after the events raised by
            // the removals have been handled. An empty list clears the panel and the form;
            // otherwise the first remaining set is selected.
            EventQueue.invokeLater(() ->
            {		
                if(getSelectorPanel().getSelectorItems().isEmpty())
                {
                	updateEditEnable();
                	_constituentPanel.fillPanel(null);
                	clearForm();	
                }
                else
                {
                	getSelectorPanel().setSelectedIndex(0);	
                }
            });
        }
    }
    
    public void fillForm(ManagerProxyListContainer container)
    {
        _wksp = container;
        // The Set menu is shown only for a ClientWorkspace container, so other containers get no
        // New, Save As or Delete.
        _wqSetMenu.setVisible(_wksp instanceof ClientWorkspace);
        _constituentPanel.setWorkspace(container);
        fillCombo();
        updateEditEnable();
    }
    
    /**
     * Fills the combo box with available constituent sets managers.
     */
    private void fillCombo()
    {
    	// Uses _wksp, so fillForm must have stored the container first.
    	final List<ManagerProxy> proxies = _wksp.getManagerProxyList("rss", ConstituentSetManager.class.getName());
        final List<ManagerProxyWrapper> items = proxies.stream().map(p -> new ManagerProxyWrapper(p)).collect(Collectors.toList());
        getSelectorPanel().setSelectionList(items);
        
        // With no sets the panel is disabled and nothing is selected; otherwise the first set is
        // selected.
        if(proxies.isEmpty())
        {
        	getSelectorPanel().setSelectedIndex(-1);
        	_constituentPanel.setEnabled(false);
        }
        else
        {
        	 getSelectorPanel().setSelectedIndex(0);
        }
    }
    
    /**
     * Sets the ConstituentSetManager creator.
     * @param creator Manager object creator.
     */
    public void setCreator(WaterQualityMode$Creator<ConstituentSetManager> creator)
    {
    	_creator = creator;
    }
    
    /**
     * Sets the ConstituentSetManager deleter.
     * @param deleter Manager object deleter.
     */
    public void setDeleter(WaterQualityMode$Deleter<ConstituentSetManager> deleter)
    {
    	_deleter = deleter;
    }
    
    /**
     * Sets the ConstituentSetManager renamer.
     * @param rename Manager object renamer.
     */
    public void setRename(WaterQualityMode$Rename<ConstituentSetManager> rename)
    {
    	_rename = rename;
    }
    
    
    /**
     * Sets the save as manager.
     * @param saveAs Save as manager.
     */
    public void setSaveAs(WaterQualityMode$SaveAs<ConstituentSetManager> saveAs)
    {
    	_saveAs = saveAs;
    }
    
    @Override
    public void setModified(boolean modified)
    {
    	super.setModified(modified);
    	// Example: with a base title "Sets", setModified(true) shows "Sets*" and
    	// setModified(false) shows "Sets" again. Because each call starts from _title, repeated
    	// true calls never stack asterisks.
    	String title = _title;
    	
    	if(modified)
    	{
    		title += "*";
    	}
    	
    	setTitle(title);
    }
    
    /**
     * Gets the constituents selected for the specified library.
     * @param component Library name.
     * @return List of constituents.
     */
    public List<Constituent> getConstituents(String component)
    {
    	// ConstituentSelector calls this with a library name to decide which of that library's
    	// rows start checked.
    	return _constituentPanel.getConstituents(component);
    	
    }
    
    /**
     * Sets the selected constituent set.
     * @param selected Selected constituent set manager.
     */
    public void setSelectedConstituentSetManager(ConstituentSetManager selected)
    {
    	// The proxy is resolved from the manager's own proxy list by its identifier. Selection
    	// goes through a freshly built wrapper rather than an existing combo item, so it depends
    	// on how the selector panel matches that wrapper to the listed items.
    	final ManagerProxy managerProxy = selected.getProxyList().getManagerProxy(selected.getIdentifier());
    	final ManagerProxyWrapper newItem = new ManagerProxyWrapper(managerProxy);
    	selectorPanel.setSelectedItem(newItem);
    }
}
