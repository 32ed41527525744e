/*
 * Lets the user check constituents library by library, keeping one ConstituentSelectionModel per
 * water-quality library in a map while the combo box decides which model the table shows. On
 * construction every library from a shared registry gets a model seeded from the parent editor's
 * current constituents for that library's name. Choosing a library swaps the table onto that
 * library's model, so checks made in one library survive switching to another. The parent reads
 * results back through getModifiedLibraries and getSelectedConstituents, can reload state through
 * updateLibraryModels, updateModel or setSelectedConstituents, and hears OK, Cancel and Apply
 * through listeners added with addCmdPanelListener.
 */
package hec.rss.wq.client.constituentSet;

import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.Library;
import hec.wqenginecore.LibraryRegistry;
import hec.wqengineimpl.WQLibraryRegistryImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;

public class ConstituentSelector extends RmaJDialog implements ActionListener
{
	/**
	 * Static, so every dialog instance reads its libraries from the same registry object.
	 */
	private static LibraryRegistry libraryRegistry = new WQLibraryRegistryImpl();
	
    private ConstituentSetEditor _parent;
    private RmaJComboBox<Library> _libraryComboBox;
    private ButtonCmdPanel _cmdButtonPanel;
    private RmaJTable _libraryTable;
    private ConstituentSelectionModel _libraryModel;
    private Runnable _updateModelRunnable;
    private JButton _clearSelectionsBtn;
    
    /**
     * Keyed by the same Library objects that fill the combo box, so the combo's selected item can
     * be used directly as the lookup key.
     */
    private Map<Library, ConstituentSelectionModel> _libraryToModelMap = new HashMap<Library, ConstituentSelectionModel>();
    
    /**
     * Ctor.
     * @param parent Parent frame.
     * @param modal True for modal, otherwise false.
     */
    public ConstituentSelector(ConstituentSetEditor parent, boolean modal)
    {
        super(parent, modal);
        
        _parent = parent;
        		
        buildControls();
        // Listeners are attached only after initControls has filled the combo, so adding items
        // fires nothing; the setSelectedIndex(0) call below is what moves the table from the empty
        // placeholder model onto the first library's model through actionPerformed.
        initControls();
        addListeners();
        
        _libraryComboBox.setSelectedIndex(0);
    }
    
    /**
     * Adds command panel listener.
     * @param listener Command panel listener.
     */
    public void addCmdPanelListener(ButtonCmdPanelListener listener)
    {
        _cmdButtonPanel.addCmdPanelListener(listener);
    }
    
    /**
     * Adds listeners to UI components.
     */
    private void addListeners()
    {
        _libraryComboBox.addActionListener(this);
        
        _clearSelectionsBtn.addActionListener(e ->
        {
        	clearSelections();
        });
    }
    
    /**
     * Builds and initializes controls.
     */
    private void buildControls()
    {
        getContentPane().setLayout(new GridBagLayout());
        setSize(350, 350);
        setLocationRelativeTo(getParent());
        
        setTitle(WqI18n.create("ConstituentSelector.Title").getText());

        final JPanel controlPanel = new JPanel(new GridBagLayout());
        getContentPane().add(controlPanel, new RmaGridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS0000, 0, 0));
        
        final JPanel libraryPanel = new JPanel(new GridBagLayout());
        
        JLabel label = WqI18n.create("ConstituentSelector.Label.Library").createJLabel();
        libraryPanel.add(label, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5500, 0, 0));
        
        _libraryComboBox = new RmaJComboBox<Library>();
        libraryPanel.add(_libraryComboBox, new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5500, 0, 0));
        
        _libraryTable = new RmaJTable(this);
        _libraryTable.setRowHeight(_libraryTable.getRowHeight() + 5);
        _libraryTable.removePopuMenuFillOptions();
        _libraryTable.removePopupMenuRowEditingOptions();
        _libraryTable.removePopupMenuSumOptions();
        
        // Empty placeholder model so the checkbox editor and hidden object column can be
        // configured before any library is chosen.
        _libraryTable.setModel(new ConstituentSelectionModel());
        
        _libraryTable.setCheckBoxCellEditor(ConstituentSelectionModel.SEL_COL);
        _libraryTable.setColumnVisible(ConstituentSelectionModel.OBJECT_COL, false, 0);

        libraryPanel.add(_libraryTable.getScrollPane(), new RmaGridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
        		GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS5500, 0, 0));
        
        _clearSelectionsBtn = WqI18n.create("ConstituentSelector.Button.ClearSelections").createJButton();
        controlPanel.add(_clearSelectionsBtn, new RmaGridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));
        
        controlPanel.add(libraryPanel, new RmaGridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
              GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS5505, 0, 0));
        
        JSeparator separator = new JSeparator();
        controlPanel.add(separator, new RmaGridBagConstraints(0, 3, 5, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5500, 0, 0));
        
        _cmdButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
        getContentPane().add(_cmdButtonPanel, new RmaGridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    }
    
    /**
     * Initializes table model and library combo box.
     */
    private void initControls()
    {
    	_libraryToModelMap.clear();
    	
    	final Collection<Library> libraries = (Collection<Library>) (Collection) libraryRegistry.getLibraries();
    	
    	for(final Library library : libraries)
    	{ 
    		// Each library gets its own fresh model, so selections are tracked separately per
    		// library.
    		ConstituentSelectionModel newModel = new ConstituentSelectionModel();
    		
    		// The parent's current constituents for this library name become the initially checked
    		// rows.
    		final List<Constituent> selected = _parent.getConstituents(library.getName());
    		
    		newModel.setData(library.listConstituents(), selected);
    		_libraryToModelMap.put(library, newModel);
    		_libraryComboBox.addItem(library);
    	}
    }

	@Override
    public void actionPerformed(ActionEvent event)
    {
        Object eventSrc = event.getSource();

        if (eventSrc == _libraryComboBox)
        {
            if (_updateModelRunnable == null)
            {
                final Library selected = (Library) _libraryComboBox.getSelectedItem();
                
                _libraryModel = _libraryToModelMap.get(selected);
                // The checkbox editor and hidden object column are set again after every setModel,
                // as in buildControls, so each library's model gets the same column setup.
                _libraryTable.setModel(_libraryModel);
                _libraryTable.setCheckBoxCellEditor(ConstituentSelectionModel.SEL_COL);
                
                if (_libraryTable.getColumnCount() > ConstituentSelectionModel.OBJECT_COL)
                {
                    _libraryTable.setColumnVisible(ConstituentSelectionModel.OBJECT_COL, false, 0);
                }
            }
        }
    }
    
    /**
     * Clears selections.
     */
    private void clearSelections()
    {
    	// Clears only the library currently shown; the model's own modified flag is set as well,
    	// so getModifiedLibraries then reports that library.
    	_libraryModel.clearSelections();
    	setModified(true);
    }
    
    public void updateLibraryModels()
    {
    	// Replaces every library's model with a new one built from the parent's current state,
    	// which discards unchecked edits and resets each modified flag to false because new models
    	// start unmodified. The combo box items are left as they are.
    	final Collection<Library> libraries = (Collection<Library>) (Collection) libraryRegistry.getLibraries();
    	
    	for(final Library library : libraries)
    	{ 
    		ConstituentSelectionModel newModel = new ConstituentSelectionModel();
    		
    		final List<Constituent> selected = _parent.getConstituents(library.getName());
    		
    		newModel.setData(library.listConstituents(), selected);
    		_libraryToModelMap.put(library, newModel);
    	}
    	
        final Library selected = (Library) _libraryComboBox.getSelectedItem();
        
        // The table must be re-pointed here, since it still holds the model that was just replaced
        // in the map.
        _libraryModel = _libraryToModelMap.get(selected);
        _libraryTable.setModel(_libraryModel);
        _libraryTable.setCheckBoxCellEditor(ConstituentSelectionModel.SEL_COL);
        _libraryTable.setColumnVisible(ConstituentSelectionModel.OBJECT_COL, false, 0);
    }
    
    /**
     * Updates the model
     */
    public void updateModel()
    {
        // Unlike updateLibraryModels, this reloads the shown library's existing model in place, so
        // that model's modified flag is kept.
        final Object selected = _libraryComboBox.getSelectedItem();
        
        if (selected instanceof Library)
        {
        	final Library selectedLibrary = (Library)selected;
        	final List<Constituent> selectedConstituents = _parent.getConstituents(selectedLibrary.getName());
        	final Set<Constituent> allConstituents = selectedLibrary.listConstituents();
            _libraryModel.setData(allConstituents, selectedConstituents);
        }
    }
    
    /**
     * Sets selected constituents for a library.
     * @param library Library
     * @param constituents Constituents to select.
     */
    public void setSelectedConstituents(final Library library, final Collection<Constituent> constituents)
    {
    	// A null library is ignored; any other library must already have a model in the map.
    	if(library == null)
    	{
    		return;
    	}
    	
    	// The rows become the library's full constituent set, checked where they appear in
    	// constituents, which is copied to a list because setData takes a List.
    	_libraryToModelMap.get(library).setData(library.listConstituents(), constituents.stream().collect(Collectors.toList()));
    	// Only the dialog is marked modified; setData leaves the model's own flag unchanged, so
    	// getModifiedLibraries includes this library only if its model was already flagged.
    	setModified(true);
    }
    
    /**
     * Gets the selected library.
     * @return Library.
     */
    public Library getSelectedLibrary()
    {
    	// Returns null when nothing is selected or the selected item is not a Library.
    	final Object selected = _libraryComboBox.getSelectedItem();
    	Library library = null;
    	
    	if(selected instanceof Library)
    	{
    		library = (Library)selected;
    	}
    	
    	return library;
    }
    
    public List<Library> getModifiedLibraries()
    {
    	final List<Library> modified = new ArrayList<Library>();
    	
    	// The result follows HashMap iteration order, not the order of the combo box.
    	for(final Map.Entry<Library, ConstituentSelectionModel> entry : _libraryToModelMap.entrySet())
    	{
    		if(entry.getValue().isModified())
    		{
    			modified.add(entry.getKey());
    		}
    	}
    	
    	return modified;
    }
    
    public List<Constituent> getSelectedConstituents(final Library library)
    {
        // Returns the checked constituents in table order; the library must be a key in the map.
        final ConstituentSelectionModel model = _libraryToModelMap.get(library);
        final List<Constituent> selected = model.getSelected();
        return selected;
    }
}
