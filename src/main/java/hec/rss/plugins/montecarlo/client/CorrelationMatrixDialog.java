package hec.rss.plugins.montecarlo.client;

import hec.gui.MoverDialog;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCAltPluginData;
import hec.rss.plugins.montecarlo.model.MCInputVariableImpl;
import hec.statistics.CorrelationMatrix;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextArea;
import rma.swing.table.RmaTableModel;

/**
 * Dialog for specifying matrix and correlation sets from the input panel
 */
public class CorrelationMatrixDialog extends RmaJDialog
{

	private RssAlt _alt;
    private RmaJTable _corJTbl;
    private List<String> _selectedSiteList;
    
    //use a map to store multiple correlation matrices created by the user
    Map<String, CorrelationMatrix> _corrMatrix = new HashMap<String, CorrelationMatrix>();
    
    private RmaJButton _newSetButton;
    private RmaJButton _editSetButton;
    private RmaJButton _deleteSetButton;
    private RmaJTextArea _warningText;
    private ButtonCmdPanel _buttonCmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

	RmaJComboBox _setComboBox;
	private RmaJLabel _setLabel;
	MCInputPanel _parent;
	
	//flag to prevent the jtable listener from being called while loading
	boolean _loadingTable;
	
	boolean _addingMatrix;
	
	MoverDialog _correlatedVariableSelectionDialog;
	
	//keeps track of which correlationSet the user is currently modifying
	String _currSetName; 
	
	//names of the variables selected in the mover dialog
	private List<String> _dialogSelectedNames = new ArrayList<String>();
	
	//this monitors if the dialog has been disposed or canceled
	boolean _disposed = false;

    /**
     * Constructor
     * @param parent Parent dialog calling this dialog
     * @param title Title of the Dialog
     */
    public CorrelationMatrixDialog(Dialog parent, MCInputPanel mcIPanel, String title, RssAlt alt)
    {
        // The stored map is copied so edits here leave the alternative untouched until OK, and
        // Cancel just drops the copies. This must run before buildControls, which fills the combo
        // box from _corrMatrix.
        super(parent, title);
        _parent = mcIPanel;
        _alt = alt;
        if(_alt.getAltPluginData("Monte Carlo") != null && ((MCAltPluginData)_alt.getAltPluginData("Monte Carlo")).getCorrelationMap() != null)
        _corrMatrix = copyCorrelationMap(((MCAltPluginData)_alt.getAltPluginData("Monte Carlo")).getCorrelationMap());
        buildControls();
        addListeners();
    }
    
	/**
     * Copies correlation matrices in the map
     * @param corMap map of correlation matrices to copy
     * @return map containing copy of correlation map
     */
    private Map<String, CorrelationMatrix> copyCorrelationMap(
			Map<String, CorrelationMatrix> corMap) {
    	Map<String, CorrelationMatrix> copy = new HashMap<String, CorrelationMatrix>();
    	for(String key: corMap.keySet()) {
    		// Each matrix is cloned, not just the map, because table edits change matrices in
    		// place. Every value in the map must be non-null.
    		copy.put(key, corMap.get(key).clone());
    	}
    	return copy;
    }

	/**
     * Builds the dialog components for the empty table
     */
    private void buildControls()
    {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc1 = new GridBagConstraints();

        RmaJPanel buttonPanel = new RmaJPanel(new GridBagLayout());
        gbc1.insets = RmaInsets.INSETS5505;
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.weightx = 1;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        add(buttonPanel, gbc1);
        
        _newSetButton = new RmaJButton("New Set");
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.weightx = 0;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.NONE;
        buttonPanel.add(_newSetButton, gbc1);
        
        _editSetButton = new RmaJButton("Edit Set");
        gbc1.gridx = 1;
        gbc1.gridy = 0;
        gbc1.weightx = 1;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.NONE;
        buttonPanel.add(_editSetButton, gbc1);
        
        _deleteSetButton = new RmaJButton("Delete Set");
        gbc1.gridx = 2;
        gbc1.gridy = 0;
        gbc1.weightx = 1;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHEAST;
        gbc1.fill = GridBagConstraints.NONE;
        buttonPanel.add(_deleteSetButton, gbc1);
        
        RmaJPanel selectPanel = new RmaJPanel(new GridBagLayout());
        gbc1.gridx = 0;
        gbc1.gridy = 1;
        gbc1.weightx = 1;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        add(selectPanel, gbc1);
        
        _setLabel = new RmaJLabel("Correlation Set Name:");
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.weightx = 0;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.NONE;
        selectPanel.add(_setLabel, gbc1);

        _setComboBox = new AlphabeticalComboBox();
        gbc1.gridx = 1;
        gbc1.gridy = 0;
        gbc1.weightx = 1;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        selectPanel.add(_setComboBox, gbc1);
        
        //
        // JTable for Correlation Matrix Main Dialog
        //
        gbc1.gridheight = 1;
        gbc1.insets = RmaInsets.INSETS5505;

        _corJTbl = new RmaJTable(this);
        gbc1.gridx = 0;
        gbc1.gridy = 2;
        gbc1.weightx = 1;
        gbc1.weighty = 1;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.BOTH;
        add(_corJTbl.getScrollPane(), gbc1);
        
        //
        // Warning text box to display information about each variable set
        //
        _warningText = new RmaJTextArea("No warnings to report");
        _warningText.setEditable(false);
        _warningText.setEnabled(false);
        _warningText.setForeground(Color.red);
        JScrollPane pane = new JScrollPane(_warningText, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A tiny preferred size keeps long warning text from widening the dialog. The pane's real
        // size comes from fill BOTH, and its weighty of .5 against the table's 1 gives it about a
        // third of the extra height.
        pane.setPreferredSize(new Dimension(10, 10));
        pane.setBorder(BorderFactory.createTitledBorder("Correlated Variable Information"));
        gbc1.gridx = 0;
        gbc1.gridy = 3;
        gbc1.weightx = 0;
        gbc1.weighty = .5;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHWEST;
        gbc1.fill = GridBagConstraints.BOTH;
        gbc1.insets = RmaInsets.INSETS5505;
        add(pane, gbc1); 
        
        //
        // Button Command Panel
        //
        gbc1.gridx = 0;
        gbc1.gridy = 4;
        gbc1.weightx = 0;
        gbc1.weighty = 0;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.NORTHEAST;
        gbc1.fill = GridBagConstraints.NONE;
        add(_buttonCmdPanel, gbc1);

        //if there are correlation matrices stored, add them to the combo box
        if(_corrMatrix != null && !_corrMatrix.keySet().isEmpty()) {
	        // Listeners are not attached yet, so selecting each key here fires no updateTable, and
	        // loadFromMatrix is called by hand instead. The set left showing is the last key in
	        // HashMap iteration order, which is not fixed.
	        for(String key: _corrMatrix.keySet()) {
	        	_setComboBox.addItem(key);
	        	_setComboBox.setSelectedItem(key);
	        	loadFromMatrix();
	        }
        }
        else{
        	//disable the Edit Set button if there are no sets
        	_editSetButton.setEnabled(false);
        }
        
        if(_setComboBox.getItemCount() > 0) {
        	getWarningText();
        }
        
    	
    }
    
	/**
	 * Set the site list: List of site (String) objects that will be passed to the correlation JTable.
	 * @param sites List of String objects containing the site names
	 */
	public void setSiteList(List<String> sites)
	{
		// The current set must be saved from the table before the table is rebuilt, or cell values
		// not yet saved are lost.
		saveToMatrix();
		_selectedSiteList = sites;

		// convert the list to a string array
		int numberSites = _selectedSiteList.size();
		// Column 0 holds row labels, so the data column for key j is j + 1. With sites A, B and C
		// the labels are [null, A, B, C].
		String[] columnLabels = new String[numberSites + 1];
		String[] siteArray = _selectedSiteList.toArray(new String[0]);
		System.arraycopy(siteArray, 0, columnLabels, 1, numberSites);
		boolean[] enabled = new boolean[numberSites + 1];
		int[] columnSizes = new int[numberSites + 1];

		/* Enable all data columns except the label column. */
		enabled[0] = false;
		columnSizes[0] = 200;
		for(int i = 0; i < numberSites; i++)
		{
			enabled[i + 1] = true;
			columnSizes[i + 1] = 200;
		}

		_corJTbl.setNumColumns(numberSites + 1);
		CorTableModel model = new CorTableModel(columnLabels, numberSites, enabled, null);

		_corJTbl.setModel(model);
		_corJTbl.setColumnWidths(columnSizes);

		_corJTbl.setAddRemoveEnabled(false);
		_corJTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		RmaJDecimalField cellEdit;
		for (int i = 0; i < numberSites; i++)
		{
			cellEdit = _corJTbl.setDoubleCellEditor(i + 1);
			// Typed correlations are limited to the range -1 to 1.
			cellEdit.setMinValue(-1.0);
			cellEdit.setMaxValue(1.0);
		}
		
		//initialize the table with 1s along main diag
		for(int i = 0; i < numberSites; i++) {
			// Cells hold strings, and saveToMatrix casts them back to String and parses them.
			model.setValueAt("1.0", i, i + 1);
			model.setValueAt(columnLabels[i + 1], i, 0);
		}
		// This rebuilds the table again from the selected set's keys, replacing the site columns
		// built above.
		loadFromMatrix();
	}

	/**
	 * Adds the listeners to the UI elements
	 */
	private void addListeners()
	{		
		_corJTbl.addCellEditorListener(new javax.swing.event.CellEditorListener() {
			public void editingStopped(ChangeEvent evt) 
			{}
			public void editingCanceled(ChangeEvent evt) 
			{}
		});
		
		//listen for the new matrix button
		_newSetButton.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent evt)
    		{
    			newSetAction();
    		}
        });
		
		//listen for the edit matrix button
		_editSetButton.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent evt)
    		{
    			editSetAction();
    		}
        });
		
		//listen for the delete matrix button
		_deleteSetButton.addActionListener(new java.awt.event.ActionListener() {
    		public void actionPerformed(java.awt.event.ActionEvent evt)
    		{	
    			// No (options[1]) is the default. Yes is index 0, which equals YES_OPTION, so only
    			// choosing Yes deletes.
    			Object[] options = {"Yes", "No"};
    		    int answer = JOptionPane.showOptionDialog(new RmaJDialog(),
    			    "Confirm delete of set : " + _setComboBox.getSelectedItem(),
    			    "Warning!",
    			    JOptionPane.YES_NO_OPTION,
    			    JOptionPane.WARNING_MESSAGE,
    			    null,
    			    options,
    				options[1]);
    		  
    			if(answer==JOptionPane.YES_OPTION)
    			{
    				deleteSetAction();
    			}
    			
    		}
        });
		
		//listen for event where combo box selection changes to update the table
		_setComboBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt)
    		{	
				updateTable();
    		}
        });
		
		// listener to process events of the buttonCmdPanel.
		_buttonCmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
		{
            // After OK or Cancel, and after any other panel button too, the parent's warnings are
            // rechecked and _disposed is set. That flag stops a mover box closed later from
            // updating this dialog.
            public void buttonCmdActionPerformed(ActionEvent event)
            {
                if (event.getID() == ButtonCmdPanel.OK_BUTTON)
                {
                    cmdOK_Action();
                }
                else if (event.getID() == ButtonCmdPanel.CANCEL_BUTTON)
                {
                    cmdCancel_Action();
                }
                //check the input tables for correlation warnings
                _parent.checkAllWarnings();
                //signal that the dialog has been disposed/ok'ed/canceled
                _disposed = true;
            }
        });
		
		//listens for when the data in the input variable table changes
		_parent.getTableModel().addTableModelListener(new javax.swing.event.TableModelListener() {
            // Fires on every change to the parent's input variables, so deleted or deactivated
            // variables show in the warnings at once.
            public void tableChanged(final TableModelEvent e) {
                //warnings need to be updated when changes made or variables deleted
    			getWarningText();
            }
        });
	}

    /**
     * Updates the table when the combo box item changes
     */
    protected void updateTable() {
		if(_setComboBox.getItemCount() > 0) {
			_editSetButton.setEnabled(true);
		}
    	else{
    		_editSetButton.setEnabled(false);
    	}
		
    	//don't reload table if adding/deleting a correlation matrix
		if(!_addingMatrix) {
			_loadingTable = true;
			loadFromMatrix();
			_loadingTable = false;
			getWarningText();
		}
    }

    /**
     * Closes the dialog without saving
     */
	final void cmdCancel_Action()
	{
		dispose();
	}

	/**
     * Saves the correlation sets to the alternative and closes the dialog
     */
	final void cmdOK_Action()
	{
		//stop the editing in the table before saving
		_corJTbl.commitEdit(true);
		// commitEdit must come first so that a cell still being edited is in the model before
		// saveToMatrix reads it.
		saveToMatrix();
		((MCAltPluginData)_alt.getAltPluginData("Monte Carlo")).setCorrelationMap(_corrMatrix);
		dispose();
	}
	
	/**
	 * Creates a new matrix set in the current Monte Carlo Alt Plugin Data
	 * Will also handle the creation of the MoverDialog box
	 */
	protected void newSetAction() {
		// Held true for the whole action so that combo box events raised along the way neither
		// reload nor save the table.
		_addingMatrix = true;
		
		//get the available inputVariableList
		List<MCInputVariableImpl> inputVariableList = getAvailableVariables();
		
		//generate a new default relation set name and make sure the name does not exist already
		String defaultSetName = "Set 1";
		// Bumps the number after "Set " (substring from index 4) until the name is free. With Set
		// 1 and Set 2 present the result is Set 3; with Set 1 and Set 3 it is Set 2.
		while(setNameExists(defaultSetName)) {
			String numSuffix = defaultSetName.substring(4, defaultSetName.length());
			int newAppendedNum = Integer.valueOf(numSuffix) + 1;
			defaultSetName = "Set " + newAppendedNum;
		}
		
		//create the dialog asking for new correlation set name
		final newSetDialog nsd = new newSetDialog(this, defaultSetName);
		
		//set size of dialog
		nsd.setSize(300, 75);
		nsd.setVisible(true);

		// A null name means the name dialog was cancelled, and no set is created.
		String correlationSetName = nsd.getCorrelationSetName();
		
		//if the name dialog is cancelled, do not create the variable selection dialog
		if(correlationSetName == null) {
			nsd.dispose();
			_addingMatrix = false;
			return;
		}
		
		//open mover box if the correlation set name is not null
		if(correlationSetName != null) {
			// A new set starts with nothing preselected in the mover box.
			_dialogSelectedNames.clear();
			openMoverBox(correlationSetName, inputVariableList, _dialogSelectedNames);
		}
		_addingMatrix = false;
	}

	/**
	 * Checks to see if the correlation set name already exists
	 */
	private boolean setNameExists(String defaultSetName) {
		boolean nameExists = false;
		for(int i = 0;i< _setComboBox.getItemCount();i++) {
			if(_setComboBox.getItemAt(i) != null && _setComboBox.getItemAt(i).equals(defaultSetName)) {
				nameExists = true;
			}
		}
		return nameExists;
	}

	/**
	 * Edits the existing set in the current Monte Carlo Alt Plugin Data
	 * Also handles the creation of the MoverDialog box
	 */
	protected void editSetAction() {
		_addingMatrix = true;
		//get the available inputVariableList
		List<MCInputVariableImpl> inputVariableList = getAvailableVariables();

		//preselect the variables already in the set
		_dialogSelectedNames = getShortNames(getSelectedVariables());

		// Preselected names carry a leading "*" for inactive variables, matching the mover lists.
		openMoverBox((String)_setComboBox.getSelectedItem(), inputVariableList, _dialogSelectedNames);
		_addingMatrix = false;
	}
	
	/**
	 * Deletes the selected set in the combo box
	 */
	protected void deleteSetAction() {
		_addingMatrix = true;
		// The map entry goes first. Removing the selected combo item changes the selection and
		// fires updateTable, and _addingMatrix keeps that call from loading the removed set.
		_corrMatrix.remove(_setComboBox.getSelectedItem());
		_setComboBox.removeItem(_setComboBox.getSelectedItem());
		if(_setComboBox.getItemCount() > 0) {
    		_setComboBox.setSelectedIndex(0);
    	}
		else{
			//set table to empty 
	        _corJTbl.setModel(new CorTableModel(new String[0], 0,
	                new boolean[0], null));
		}
		_addingMatrix = false;
		
		if(_setComboBox.getSelectedItem() != null) {
			// With the flag cleared, this reloads the table for the newly selected set.
			updateTable();
		}
		getWarningText();
	}

	/**
	 * Sets up the RMA JTable when its selection has changed
	 */
	private void initializeJTable() {
    	
		_loadingTable = true;
		if(_setComboBox.getSelectedItem() == null) {
			return;
		}
		
		// convert the list to a string array
		List<String> moverBoxSelectedVariables = _corrMatrix.get(_setComboBox.getSelectedItem()).getKeys();
		int numberSites = moverBoxSelectedVariables.size();
		String[] columnLabels = new String[numberSites + 1];
		String[] siteArray = moverBoxSelectedVariables.toArray(new String[0]);
		System.arraycopy(siteArray, 0, columnLabels, 1, numberSites);
		boolean[] enabled = new boolean[numberSites + 1];
		int[] columnSizes = new int[numberSites + 1];

		/* Enable all data columns except the label column. */
		enabled[0] = false;
		columnSizes[0] = 200;
		for(int i = 0; i < numberSites; i++)
		{
			enabled[i + 1] = true;
			columnSizes[i + 1] = 200;
		}

		_corJTbl.setNumColumns(numberSites + 1);
		CorTableModel model = new CorTableModel(columnLabels, numberSites, enabled, null);

		_corJTbl.setModel(model);
		_corJTbl.setColumnWidths(columnSizes);

		_corJTbl.setAddRemoveEnabled(false);
		_corJTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		RmaJDecimalField cellEdit;
		for (int i = 0; i < numberSites; i++)
		{
			cellEdit = _corJTbl.setDoubleCellEditor(i + 1);
			cellEdit.setMinValue(-1.0);
			cellEdit.setMaxValue(1.0);
		}
		
		//initialize the table with 1s along main diag
		for(int i = 0; i < numberSites; i++) {
			model.setValueAt("1.0", i, i + 1);
			model.setValueAt(columnLabels[i + 1], i, 0);
		}
		
		// add listener onto model
		model.addTableModelListener(new TableModelListener(){
            // Only user edits save back, because loads and set changes run with _loadingTable or
            // _addingMatrix set. The diagonal writes above happen before this listener is added,
            // so they never trigger it.
            public void tableChanged(final TableModelEvent e) {
            	//if editing the table, save to matrix
            	if(!_loadingTable && !_addingMatrix) {
            		saveToMatrix();
            		getWarningText();
            	}
            }
        });
		_loadingTable = false;
	}

	/**
	 * Dialog boxes for creating or editing a matrix set 
	 * @param newMatrixSetName Name of new matrix set in combo box
	 * @param inputVariableList List of all available input variables
	 */
	private void openMoverBox(String newMatrixSetName, 
			List<MCInputVariableImpl> inputVariableList, List<String> _selectedNames) {
		
		_correlatedVariableSelectionDialog = new MoverDialog(this, false);
		_correlatedVariableSelectionDialog.setSize(1000, 400);

		//open the mover box to make additions/deletions to a variable set 
		_correlatedVariableSelectionDialog.setEditable(true);
		_correlatedVariableSelectionDialog.setMoveUpDownVisible(true);
		_correlatedVariableSelectionDialog.setAvailableListLabel("Available Variables (* indicates inactive variables)");
		_correlatedVariableSelectionDialog.setSelectedListLabel("Selected Variables (* indicates inactive variables)");
		_correlatedVariableSelectionDialog.setDesc("Correlated Variable Selection: " + newMatrixSetName);
		_correlatedVariableSelectionDialog.setData(getShortNames(inputVariableList), _selectedNames);
		
		_correlatedVariableSelectionDialog.setVisible(true);
		// windowClosed reads _currSetName to name the stored set.
		_currSetName = newMatrixSetName;
        
        //add listener for when the MoverBox is closed
        addMoverListener();
	}

    /**
     * Adds the listening for the mover box
     */
    private void addMoverListener() {
    	_correlatedVariableSelectionDialog.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent e) {}
			public void windowIconified(WindowEvent e){}
			public void windowDeiconified(WindowEvent e){}
			public void windowDeactivated(WindowEvent e){}
			public void windowClosing(WindowEvent e){}
			public void windowClosed(WindowEvent e)
			{
				// Set for the whole handler so the combo box changes below neither reload the
				// table early nor save it into the new matrix.
				_addingMatrix = true;
				//only update if the mover box wasn't canceled and this dialog hasn't been closed
				if(!_correlatedVariableSelectionDialog.isCanceled() && !disposed()) {

					//get the current selected variables
					List<MCInputVariableImpl> selectedVariables = getSelectedVariablesFromMoverDialog();
					
					List<MCInputVariableImpl> availableVariables = getAvailableVariables();
					// Reorders the selection to the mover box's final order, which may differ
					// after move up/down.
					syncSelectedVariables(selectedVariables, 
							_correlatedVariableSelectionDialog.getSelectedObjects(), availableVariables);
					
					// A correlation set needs at least two variables; with fewer, nothing is
					// stored.
					if(selectedVariables.size() <= 1) {
		            	JOptionPane.showMessageDialog(new RmaJDialog(),
			     			    "Must select at least two variables to make correlation set.",
			     			    "Error!",
			     			    JOptionPane.ERROR_MESSAGE);
		            	_addingMatrix = false;
	            		return;
	            	}
					
					//get the correlation matrix name
					String corrName = _currSetName;
					// Keeps only the text after the first ":". With no colon, indexOf gives -1 and
					// the whole name is kept, so "Set 2" stays "Set 2".
					corrName = corrName.substring(corrName.indexOf(":") + 1, corrName.length());
					
					//save new variable set in the current alternative
					CorrelationMatrix tempMatrix = null; 
					if(_corrMatrix.keySet().contains(corrName)) {
						// The old matrix is cloned before it is replaced so its entries can be
						// carried into the new one, whose key list may have gained, lost or
						// reordered variables.
						tempMatrix = (_corrMatrix.get(corrName)).clone();
					}
					
	            	_corrMatrix.put(corrName, new CorrelationMatrix(getVariableNameList(selectedVariables), corrName));
	            	if(tempMatrix != null) {
	            		_corrMatrix.get(corrName).fillInCorrelations(tempMatrix);
	            	}
	            	_setComboBox.setSelectedItem(corrName);
	            	
	            	//add the user selected name to the combo box if it is not a duplicate
	            	boolean newSetExists = false;
	            	// Set names stay unique in the combo box, and an edited set keeps its existing
	            	// entry.
	            	for(int i = 0;i< _setComboBox.getItemCount();i++) {
	        			if(_setComboBox.getItemAt(i).equals(corrName)) {
	        				newSetExists = true;
	        			}
	        		}
	            	if(!newSetExists){
	            		_setComboBox.addItem(corrName);
	            		_setComboBox.setSelectedItem(corrName);
	            	}
	            	// Explicit load, since combo box events are ignored while _addingMatrix is
	            	// true.
	            	loadFromMatrix();
	            	
	            	getWarningText();
				}
				
				_correlatedVariableSelectionDialog.setVisible(false);
				_addingMatrix = false;
			}
			public void windowActivated(WindowEvent e) {}
		});
	}

	/**
     *  Returns whether the dialog has been closed
     *
     *  @return _disposed status of dialog (true if dialog disposed, false if not)
     */
    final boolean disposed() {
		return _disposed;
	}

	/**
	 * Returns the short names of a list of input variables
	 * @param selectedVariables List of selected input variables
	 * @return List of the shortname variables
	 */
    final List<String> getVariableNameList(List<MCInputVariableImpl> selectedVariables) {
		List<String> shortNames = new ArrayList<String>();
		for(MCInputVariableImpl v: selectedVariables){
			// Duplicate short names are dropped and the first is kept. syncSelectedVariables can
			// add the same variable twice when it matches in both of its lists.
			if(!shortNames.contains(v.getShortName())) {
				shortNames.add(v.getShortName());
			}
		}
		return shortNames;
	}

	/**
	 * Gets a list of shortnames from a selected input variables
	 * @param selectedVariables List of selected input variables
	 * @return List of the shortname for each variable
	 */
	private List<String> getShortNames(List<MCInputVariableImpl> selectedVariables) {
		List<String> shortNames = new ArrayList<String>();
		for(MCInputVariableImpl v: selectedVariables){
			shortNames.add(v.getShortName());
			if(!v.isActive()) {
				// Inactive variables get a "*" prefix to match the mover box labels, which is why
				// names are later matched with and without it.
				shortNames.set(shortNames.size() - 1, "*" + shortNames.get(shortNames.size() - 1));
			}
		}
		return shortNames;
	}

	/**
	 * Uses the returned shortnames from the MoverDialog to get the input variables
	 * that were selected
	 * @param selectedVariables List of input variables to return that were chosen in the MoverDialog
	 * @param objects Array of shortnames chosen in the MoverDialog
	 * @param moverBoxSelectedVariables List of objects that were available to choose from in the MoverDialog
	 */
	final void syncSelectedVariables(List<MCInputVariableImpl> selectedVariables,
			Object[] objects, List<MCInputVariableImpl> moverBoxSelectedVariables) {
		//copy the list, then empty it
		List<MCInputVariableImpl> temp = new ArrayList<MCInputVariableImpl>();
		for(MCInputVariableImpl var: selectedVariables) {
			// Previous selections are cloned, so the result can mix clones of earlier selections
			// with the available variables themselves.
			temp.add(var.clone());
		}
		selectedVariables.clear();
		//match the shortnames with the variables in the Arraylist
		//order may have changed from using move up/down buttons
		for(int i = 0; i < objects.length; i++){

			// Each mover label is checked against the previous selections and then against the
			// available ones. The output order follows the labels.
			for(MCInputVariableImpl tempvar: temp) {
				if(objects[i].toString().equals(tempvar.getShortName())
						|| objects[i].toString().equals("*" + tempvar.getShortName())) {
					selectedVariables.add(tempvar);
					break;
				}
			}

			for(MCInputVariableImpl moverVar: moverBoxSelectedVariables){
				if(objects[i].toString().equals(moverVar.getShortName())
						|| objects[i].toString().equals("*" + moverVar.getShortName())) {
					selectedVariables.add(moverVar);
					break;
				}

			}
		}

	}

	/**
	 * Gets the input variables that belong to the currently selected correlation set.
	 * @return list of MCInputVariableImpl to use in the selected list of the MoverDialog
	 */
	private List<MCInputVariableImpl> getSelectedVariables() {
		
		//get the current list of inputVariables
		List<MCInputVariableImpl> inputVariableList = _parent.getInputVariableList();
		List<MCInputVariableImpl> selectedVariables = new ArrayList<MCInputVariableImpl>();
		//get the selectedvariables to show in the mover dialog
		if(!_corrMatrix.isEmpty()) {
			// Returns variables in the set's key order, and only those still in the parent's list;
			// keys of deleted variables are skipped.
			for(String thisKey: _corrMatrix.get((String)_setComboBox.getSelectedItem()).getKeys()){
				for(MCInputVariableImpl inVar: inputVariableList){
					if(inVar.getShortName().equals(thisKey)) {
						selectedVariables.add(inVar);
					}
				}
			}
		}
		return selectedVariables;
	}
	
	final List<MCInputVariableImpl> getSelectedVariablesFromMoverDialog() {
		
		//get the current list of inputVariables
		List<MCInputVariableImpl> inputVariableList = _parent.getInputVariableList();
		List<MCInputVariableImpl> selectedVariables = new ArrayList<MCInputVariableImpl>();

		//match the names selected in the mover dialog to the input variables
		for(MCInputVariableImpl v: inputVariableList){
			for(String s: _dialogSelectedNames) {
				if(s.equals(v.getShortName()) || s.equals("*" + v.getShortName())) {
					selectedVariables.add(v);
					break;
				}
			}

		}
		// Cleared so names from this mover session do not carry into the next.
		_dialogSelectedNames.clear();
		return selectedVariables;
	}
	
	/**
	 * Adds input variables to the available table if they are not used in existing
	 *  correlation sets.
	 * @return list of MCInputVariableImpl to use in the available list of the MoverDialog
	 */
	final List<MCInputVariableImpl> getAvailableVariables() {
		//get the current list of inputVariables
		List<MCInputVariableImpl> inputVariableList = _parent.getInputVariableList();
		List<MCInputVariableImpl> availableVariables = new ArrayList<MCInputVariableImpl>();
		
		//keep the variables that are not assigned to a correlation set
		for(MCInputVariableImpl var: inputVariableList) {
			// A variable counts as unassigned when its set name is null or the string "null".
			if(var.getCorrelationSetName() == null || var.getCorrelationSetName().equals("null")){
				availableVariables.add(var);
			}
		}

		//remove variables in correlation sets to get variables to show in the mover dialog
		//if a variable is used in a correlation set, that set name is taken into account
		//in getSelectedVariables()
		for(String setName: _corrMatrix.keySet()) {
			// Variables already in any set in this dialog are removed, even if their stored set
			// name is null.
			for(String thisKey: _corrMatrix.get(setName).getKeys()){
				for(MCInputVariableImpl inVar: inputVariableList){
					if(inVar.getShortName().equals(thisKey)) {
						availableVariables.remove(inVar);
					}
				}
			}
		}
		return availableVariables;
	}
	
	/**
     * Saves to the matrix variable
     */
    protected void saveToMatrix() {
    		
    	if(_setComboBox.getSelectedItem() != null){
    		//get currently selected sites from the table and save them to the current matrix
    		List<String> tempKeys = _corrMatrix.get((String)_setComboBox.getSelectedItem()).getKeys();
    		
    		_corrMatrix.get((String)_setComboBox.getSelectedItem()).setCorrelationSetName((String) _setComboBox.getSelectedItem());
   		
    		// Reads the lower triangle including the diagonal: row i, column j + 1 holds the entry
    		// for keys i and j. The table must show the selected set's keys in the same order.
    		// Blank cells store NaN, and text that is not a number throws NumberFormatException.
    		for(int i = 0; i < tempKeys.size(); i++){
    			for(int j = 0; j <= i; j++){
    				String s = (String)_corJTbl.getValueAt(i, j+1);
    				_corrMatrix.get((String)_setComboBox.getSelectedItem())
    				.setCorEntry(tempKeys.get(i), tempKeys.get(j), (s != null && !s.isEmpty()) ? Double.valueOf(s): Double.NaN);
    			}
    		}
    	}
    }
    
    //load the matrix once a table is created for the correlation vars
	protected void loadFromMatrix() {
		
		// initializeJTable rebuilds the table with 1.0 on the diagonal and ends with _loadingTable
		// false, so the flag is set again before filling.
		initializeJTable();
		_loadingTable = true;
		if(_corrMatrix != null){
			List<String> tempKeys = _corrMatrix.get((String)_setComboBox.getSelectedItem()).getKeys();
			for(int i = 0;i<tempKeys.size();i++){
				// Only entries below the diagonal are written, and CorTableModel mirrors each one
				// above it. Null, NaN and infinite entries leave the cell as the new table made
				// it.
				for(int j = 0; j < i; j++){
					Double d = _corrMatrix.get((String)_setComboBox.getSelectedItem()).getCorEntry(tempKeys.get(i), tempKeys.get(j));
					if(d != null && !d.isInfinite() && !d.isNaN()){
						_corJTbl.setValueAt(d.toString(), i, j+1);
					}
				}
			}
		}
		_loadingTable = false;
	}

	/**
	 * Updates the text area with warnings about the correlation sets and variables
	 */
	final void getWarningText() {
		if(_setComboBox.getSelectedItem() == null) {
			_warningText.setText("No correlation set available. Please create a new correlation set.");
			_warningText.revalidate();
			_warningText.repaint();
			return;
		}
		double eigenValues[] = _corrMatrix.get((String)_setComboBox.getSelectedItem()).calculateEigenvalues();
		
		// Show eigen values to a rounding precision of 3 decimals
	    DecimalFormat df = new DecimalFormat("#.###");
	    String text = "Eigen Values are [";
	    // Index 0 is read unguarded, so calculateEigenvalues must return at least one value.
	    text = text.concat(df.format(eigenValues[0]));
	    for (int i = 1; i < eigenValues.length; i++) {
	    	text = text.concat(", " + df.format(eigenValues[i]));
	    }
	    text = text.concat("]");
	    text = text.concat(System.getProperty("line.separator"));
	    text = text.concat("Positive or zero eigenvalues are required for the matrix to be a correlation matrix.");
	    
	    //get warning if matrix is not valid
	    if(_corrMatrix.get((String)_setComboBox.getSelectedItem()).cholesky(null)){
	    	text = text.concat(System.getProperty("line.separator"));
	    }
	    else{
	    	// Reached when cholesky(null) returns false.
	    	text = text.concat(System.getProperty("line.separator"));
	    	text = text.concat(System.getProperty("line.separator"));
	    	text = text.concat("Error: The current matrix is not positive semi-definite.");
	    	text = text.concat(System.getProperty("line.separator"));
	    	text = text.concat("Correlation matrix is required to be positive semi-definite for " +
			"generating correlated random variables.");
	    	text = text.concat(System.getProperty("line.separator"));
	    }
		text = text.concat(System.getProperty("line.separator"));
		//get warnings based on the variables included in correlation matrix
		text = text.concat(getVariableWarnings());
		_warningText.setText(text);
		_warningText.revalidate();
		_warningText.repaint();
	}

	/**
	 * Gets the text about warnings for the variables in the correlation sets.
	 * Warnings can be that a variable has been deleted(thrown out) or inactive.
	 * @return String argument with concatenated warnings for each variable
	 */
	private String getVariableWarnings() {
		String warningText = "";
		//loop through all variables and get the text for the individual variable
		for( String s: _corrMatrix.get((String)_setComboBox.getSelectedItem()).getKeys()) {
			// A key with no exact short-name match in the parent's list is reported as deleted.
			MCInputVariableImpl varToCheck = getVariableByName(s);
			//current variable has been deleted
			if(varToCheck == null){
				warningText = warningText.
						concat("WARNING: Variable " + s + " has been " +
								"deleted from the variable list." + System.getProperty("line.separator"));
			}
			//the currently active variable check if active
			else if(!varToCheck.isActive()){
				warningText = warningText.
						concat("WARNING: Variable " + s + " is " +
								"inactive. This variable will be ignored when performing Monte Carlo compute." +
								System.getProperty("line.separator"));
			}
		}
		return warningText;
	}

	/**
	 * Gets the variable based on its name
	 * @param name String argument of the shortname of the inputvariable
	 * @return MCInputVariableImpl with the matching shortname
	 */
	private MCInputVariableImpl getVariableByName(String name) {
		///get the current list of inputVariables
		List<MCInputVariableImpl> inputVariableList = _parent.getInputVariableList();

		for(MCInputVariableImpl var: inputVariableList){
			if(var.getShortName().equals(name)) {
				return var;
			}
		}
		return null;
	}

    //JTable model to have cells editable
	class CorTableModel extends RmaTableModel {

		/**
		 * Constructor
		 */
		public CorTableModel(String[] labels, int numRows,
				boolean[] tableColumnsEnabled, String compType) {
			super(labels, numRows, tableColumnsEnabled, compType);
		}


		/**
		 * Make it so that only the lower left half of the jtable is editable. Each cell is
		 * editable if you are in the lower left half of the jtable. The diagonal
		 * cells are automatically set to 1.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int colIndex)
		{
			//no editable in first column and upper right side of table
			if(colIndex > 0 && colIndex <=rowIndex) {
					// colIndex <= rowIndex means key colIndex - 1 comes before key rowIndex, so
					// only cells strictly below the diagonal are editable. The diagonal cell of
					// row i is column i + 1.
					return true;
			}
			return false;

		}


		@Override
		public void setValueAt(Object valueToSet, int rowNum, int colNum)
		{
			// Correlation Matrix must be symmetric so set the value in both appropriate cells in 
			// the jtable.
				if(valueToSet.equals("")){
					// A cleared cell is stored as 0.0, so saveToMatrix sees blanks only in cells
					// never written through this model.
					valueToSet = "0.0";
				}
				super.setValueAt(valueToSet, rowNum, colNum);
		
				if (colNum>0 && colNum <= rowNum) {
					// Mirrors (row r, column c) to (row c - 1, column r + 1), so the entry for
					// keys 2 and 0 at (2, 1) also lands at (0, 3). The target lies above the
					// diagonal and the write goes to super, so it is not mirrored again.
					super.setValueAt(valueToSet, colNum - 1, rowNum + 1);
				}
		}
	}
}
