/*
 * Builds a Swing panel where the user picks a row and a column independent variable, each with a
 * type, a type-specific detail card and an interpolation type, plus optional column values.
 * Choosing an item in a type combo stores its label and flips a CardLayout to the detail panel
 * registered under that label. setNetwork feeds the RssSystem to the detail panels. isValidForm
 * turns the current labels and cards into two IndependentVariable objects and then writes them
 * back into the controls. The edit buttons open TwoVariableColumnValuesDialog, and setColumnValues
 * decides by button visibility which of the two value arrays receives the result.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.TSRecordProxy;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.globalvariable.GlobalVariable;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;

class TwoVariablePanel extends JPanel
{
	/**
	 * Labels for the row type combo; each string is also the key of a card in _tvRowCardPanel and
	 * a label matched in getType, so all three must stay spelled alike. The first two entries get
	 * blank cards and are removed from the combo when dialog._isStage is set.
	 */
	protected final String[] ROW_VARIABLES = 
	{
		"Date",
		"Date and Time",
		"Model Variable",
		"State Variable",
		"Global Variable",
		"External Variable",
	};

	/**
	 * Column labels lack the two date entries, so every column choice has a detail panel behind
	 * it; they key _tvColCardPanel the same way the row labels key the row cards.
	 */
	protected final String[] COL_VARIABLES = 
	{
		"Model Variable",
		"State Variable",
		"Global Variable",
		"External Variable",
	};

	/**
	 * The chosen string is stored unchanged into IndependentVariable through
	 * setRowVariableInterpType or setColVariableInterpType, and is later restored by selecting
	 * that same string in the combo.
	 */
	public final String[] INTERPOLATION_TYPES = 
	{
		"Linear",
		"Cubic",
		"Step"
	};
	
	/**
	 * Row-side detail panels, one for each non-date row type; the TimeSeriesPanel serves the
	 * "External Variable" label. All are built with the owning dialog and become cards of
	 * _tvRowCardPanel.
	 */
	private IndependentVariableDialog$ModelVariablePanel _tvRowModelVariablePanel;
	private IndependentVariableDialog$TimeSeriesPanel _tvRowTimeSeriesPanel;
	private IndependentVariableDialog$StateVariablePanel _tvRowStateVariablePanel;
	private IndependentVariableDialog$GlobalVariablePanel _tvRowGlobalVariablePanel;
	
	/**
	 * Column-side counterparts of the row detail panels, added as cards of _tvColCardPanel under
	 * the COL_VARIABLES labels.
	 */
	private IndependentVariableDialog$ModelVariablePanel _tvColModelVariablePanel ;
	private IndependentVariableDialog$TimeSeriesPanel _tvColTimeSeriesPanel;
	private IndependentVariableDialog$StateVariablePanel _tvColStateVariablePanel;
	private IndependentVariableDialog$GlobalVariablePanel _tvColGlobalVariablePanel;

	/**
	 * CardLayout containers keyed by combo labels, so showing the selected label swaps in the
	 * matching detail panel.
	 */
	private JPanel _tvRowCardPanel;
	private JPanel _tvColCardPanel;
	
	private JLabel _rowVariableTypeLabel;
	private RmaJComboBox _rowVariableCombo;
	private JLabel _rowInterpLabel;
	private RmaJComboBox _rowInterpCombo;

	private JLabel _colVariableTypeLabel;
	private RmaJComboBox _colVariableCombo;
	private JLabel _colInterpLabel;
	private RmaJComboBox _colInterpCombo;

	/**
	 * Both edit buttons start disabled and hidden; their visibility also steers setColumnValues,
	 * so changing when they show changes where edited values are stored.
	 */
	private JButton _editColValuesButton;
	private JButton _editRowValuesButton;

	/**
	 * Labels of the current selections, read by isValidForm; these defaults apply until a combo
	 * handler runs.
	 */
	private String _tvRowItem = "Date";           //Two Var: Row Variable, selected item
	private String _tvColItem = "Model Variable";    //Two Var: Col variable
	private String _tvRowInterpTypeItem = "Linear";    //Two Var: Row interpolation
	private String _tvColInterpTypeItem = "Linear";    //Two Var: Col interpolation

	/**
	 * Built by isValidForm and returned by the two getters; null until isValidForm has run.
	 */
	private IndependentVariable _tvRowVar; //Selected row variable
	private IndependentVariable _tvColVar; //Selected col variable

	/**
	 * Two separate value arrays; getColumnValues returns the column array when it is non-null and
	 * only otherwise the row array.
	 */
	private String[]  _rowColumnValues; //Holds elevations from table
	private String[]  _colColumnValues; //Holds elevations from table

	/**
	 * Owning dialog; its _isStage, _isTimeSeriesChecked, _isTimeSeries and _network fields steer
	 * building, reading and loading.
	 */
	final IndependentVariableDialog dialog;

	/**
	 * The dialog must be assigned before buildControls, because every detail panel is constructed
	 * with it.
	 */
	TwoVariablePanel(IndependentVariableDialog dialog)
	{
		super();
		this.dialog = dialog;		
		setLayout(new GridBagLayout());
		buildControls();

	}
	/**
	 * Lays out the row and column groups, fills both card panels and wires the listeners. The row
	 * type listener is attached only after the stage-mode removals, so those removals never run
	 * rowVariableComboChanged.
	 */
	protected void buildControls() 
	{

		// Swing keeps a component in one parent only, so when the split pane below takes rowPnl
		// and colPnl they leave this panel and sit inside the split pane instead.
		JPanel rowPnl = new JPanel(new GridBagLayout());
		rowPnl.setBorder(BorderFactory.createTitledBorder("Row Variable"));

		GridBagConstraints gbc=null;
		gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(0,0,0,0);
		add(rowPnl,gbc);

		JPanel colPnl = new JPanel(new GridBagLayout());
		colPnl.setBorder(BorderFactory.createTitledBorder("Column Variable"));

		gbc = new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.weightx=1;
		gbc.weighty=1;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(0,0,0,0);
		add(colPnl,gbc);

		_rowVariableTypeLabel = new JLabel("Row Variable: ");
		_rowVariableTypeLabel.setDisplayedMnemonic(KeyEvent.VK_R);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		rowPnl.add(_rowVariableTypeLabel, gbc);

		_rowVariableCombo = new RmaJComboBox(ROW_VARIABLES);
		_rowVariableTypeLabel.setLabelFor(_rowVariableCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		rowPnl.add(_rowVariableCombo, gbc);

		_rowInterpLabel = new JLabel("Row Interpolation: ");
		_rowInterpLabel.setDisplayedMnemonic(KeyEvent.VK_I);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		rowPnl.add(_rowInterpLabel, gbc);

		// The interpolation combo spans two grid columns (3 and 4), which leaves column 5 for the
		// edit button.
		_rowInterpCombo = new RmaJComboBox(INTERPOLATION_TYPES);
		_rowInterpLabel.setLabelFor(_rowInterpCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx=1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		rowPnl.add(_rowInterpCombo, gbc);

		_editRowValuesButton =  new JButton("Edit Row Values");
		_editRowValuesButton.setMnemonic('E');
		_editRowValuesButton.setEnabled(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 5;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		rowPnl.add(_editRowValuesButton, gbc);
		_editRowValuesButton.setVisible(false);

		_tvRowCardPanel = new JPanel(new CardLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		// A width of 6 covers grid columns 0 to 5: label, type combo, interpolation label, the
		// two-column interpolation combo and the edit button.
		gbc.gridwidth = 6;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		rowPnl.add(_tvRowCardPanel, gbc);

		_tvRowModelVariablePanel = new IndependentVariableDialog$ModelVariablePanel(dialog);
		_tvRowModelVariablePanel.setBorder(BorderFactory.createEtchedBorder());
		
		_tvRowTimeSeriesPanel = new IndependentVariableDialog$TimeSeriesPanel(dialog);						
		_tvRowTimeSeriesPanel.setBorder(BorderFactory.createEtchedBorder());
		
		_tvRowStateVariablePanel = new IndependentVariableDialog$StateVariablePanel(dialog);
		_tvRowStateVariablePanel.setBorder(BorderFactory.createEtchedBorder());
		
		_tvRowGlobalVariablePanel = new IndependentVariableDialog$GlobalVariablePanel(dialog);
		
		// Date types need no further input, so their cards are empty panels; CardLayout shows the
		// first card added, so the blank "Date" card shows first.
		_tvRowCardPanel.add(ROW_VARIABLES[0], new JPanel());	// Date
		_tvRowCardPanel.add(ROW_VARIABLES[1], new JPanel());	// Date and Time

		_tvRowCardPanel.add(ROW_VARIABLES[2], _tvRowModelVariablePanel);
		// Index 5, "External Variable", is keyed to the time series panel; the add order doesn't
		// have to match the label order because cards are found by name.
		_tvRowCardPanel.add(ROW_VARIABLES[5], _tvRowTimeSeriesPanel);
		_tvRowCardPanel.add(ROW_VARIABLES[3], _tvRowStateVariablePanel);
		_tvRowCardPanel.add(ROW_VARIABLES[4], _tvRowGlobalVariablePanel);

		// In stage mode only variable-backed row types remain. No listener is attached yet, so
		// _tvRowItem keeps "Date" until setNetwork or a later selection calls
		// rowVariableComboChanged.
		if (dialog._isStage)
		{
			_rowVariableCombo.removeItem(ROW_VARIABLES[0]);
			_rowVariableCombo.removeItem(ROW_VARIABLES[1]);
		}

		// Swing fires itemStateChanged for both the deselected and the selected item, so the
		// handler can run twice per change; it reads only the current selection, so the second run
		// gives the same result.
		_rowVariableCombo.addItemListener(new ItemListener() 
		{ 
			public void itemStateChanged(ItemEvent e) 
			{ 
				rowVariableComboChanged(); 
			}
		});

		_colVariableTypeLabel = new JLabel("Column Variable: ");
		_colVariableTypeLabel.setDisplayedMnemonic(KeyEvent.VK_R);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		colPnl.add(_colVariableTypeLabel, gbc);

		_colVariableCombo = new RmaJComboBox(COL_VARIABLES);
		_colVariableTypeLabel.setLabelFor(_colVariableCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		colPnl.add(_colVariableCombo, gbc);

		_colInterpLabel = new JLabel("Column Interpolation: ");
		_colInterpLabel.setDisplayedMnemonic(KeyEvent.VK_I);
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		colPnl.add(_colInterpLabel, gbc);

		_colInterpCombo = new RmaJComboBox(INTERPOLATION_TYPES);
		_colInterpLabel.setLabelFor(_colInterpCombo);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx=.5;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		colPnl.add(_colInterpCombo, gbc);

		_editColValuesButton =  new JButton("Edit Column Values");
		_editColValuesButton.setMnemonic('E');
		_editColValuesButton.setEnabled(false);
		gbc = new GridBagConstraints();
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(5,5,0,5);
		colPnl.add(_editColValuesButton, gbc);

		_editColValuesButton.setVisible(false);

		_tvColCardPanel = new JPanel(new CardLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		// A width of 5 covers grid columns 0 to 4: label, type combo, interpolation label,
		// interpolation combo and edit button.
		gbc.gridwidth = 5;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.insets(5,5,5,5);
		colPnl.add(_tvColCardPanel, gbc);

		_tvColModelVariablePanel = new IndependentVariableDialog$ModelVariablePanel(dialog);
		_tvColModelVariablePanel.setBorder(BorderFactory.createEtchedBorder());
		
		_tvColTimeSeriesPanel = new IndependentVariableDialog$TimeSeriesPanel(dialog);
		_tvColTimeSeriesPanel.setBorder(BorderFactory.createEtchedBorder());
		
		_tvColStateVariablePanel = new IndependentVariableDialog$StateVariablePanel(dialog);
		_tvColStateVariablePanel.setBorder(BorderFactory.createEtchedBorder());
		
		_tvColGlobalVariablePanel = new IndependentVariableDialog$GlobalVariablePanel(dialog);

		// The model variable card is added first, so it is the card CardLayout shows first,
		// matching the combo's first entry.
		_tvColCardPanel.add(COL_VARIABLES[0], _tvColModelVariablePanel);
		_tvColCardPanel.add(COL_VARIABLES[3], _tvColTimeSeriesPanel);
		_tvColCardPanel.add(COL_VARIABLES[1], _tvColStateVariablePanel);
		_tvColCardPanel.add(COL_VARIABLES[2], _tvColGlobalVariablePanel);

		_colVariableCombo.addItemListener(new ItemListener() 
		{
			public void itemStateChanged(ItemEvent e) 
			{ 
				colVariableComboChanged(); 
			}
		});

		_rowInterpCombo.addItemListener(new ItemListener() 
		{ 
			public void itemStateChanged(ItemEvent e) 
			{ 
				rowInterpTypeComboChanged(); 
			}
		});

		_colInterpCombo.addItemListener(new ItemListener() 
		{ 
			public void itemStateChanged(ItemEvent e) 
			{ 
				colInterpTypeComboChanged(); 
			}
		});

		// The split pane takes both group panels and fills the whole cell, letting the user resize
		// row and column areas against each other.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rowPnl, colPnl);
		splitPane.setContinuousLayout(false);
		gbc = new GridBagConstraints();
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		add(splitPane,gbc);

		// Each edit button opens its own values dialog; the two actions differ in which array they
		// seed the dialog with and in how they title it.
		_editRowValuesButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				editRowColumnValuesAction();
			}
		});

		_editColValuesButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				editColColumnValuesAction();
			}
		});

	}
	
	/**
	 * Only the model, state and global panels receive the network; the time series panels are not
	 * given it. The two combo handlers then run so the shown cards and the stored labels match the
	 * combos, which matters in stage mode, where the row selection moved off "Date" without any
	 * event.
	 */
	public void setNetwork(RssSystem network)
	{
		_tvRowModelVariablePanel.setNetwork(network);
		_tvRowStateVariablePanel.setNetwork(network);
		_tvColModelVariablePanel.setNetwork(network);
		_tvColStateVariablePanel.setNetwork(network);
		_tvRowGlobalVariablePanel.setNetwork(network);
		_tvColGlobalVariablePanel.setNetwork(network);
		
		rowVariableComboChanged();
		colVariableComboChanged();
	}

	/**
	 * Stores the row label and shows its card. A null selection falls back to "Date", the same
	 * label as the first card.
	 */
	protected void rowVariableComboChanged()
	{
		_tvRowItem = (String)_rowVariableCombo.getSelectedItem();
		if (_tvRowItem == null) 
			_tvRowItem=ROW_VARIABLES[0];
		CardLayout cl = (CardLayout)(_tvRowCardPanel.getLayout());
		cl.show(_tvRowCardPanel, _tvRowItem);
	}

	/**
	 * Stores the column label and shows its card; a null selection falls back to "Global
	 * Variable". The label test below compares against the two date labels, none of which
	 * COL_VARIABLES contains, so for any combo entry the edit button ends up visible and enabled.
	 */
	protected void colVariableComboChanged() 
	{
		_tvColItem = (String)_colVariableCombo.getSelectedItem();
		if (_tvColItem == null)
			_tvColItem = COL_VARIABLES[2];
		CardLayout cl = (CardLayout)(_tvColCardPanel.getLayout());
		cl.show(_tvColCardPanel, _tvColItem);

		if (_tvColItem.equalsIgnoreCase("Date") || _tvColItem.equalsIgnoreCase("Date and Time")  ) 
		{
			_editColValuesButton.setVisible(false);
		}
		else
		{  
			_editColValuesButton.setVisible(true) ;
			_editColValuesButton.setEnabled(true) ;
		}              
	}

	/**
	 * Records the row interpolation label that getRowIndependentVariable writes into the built
	 * variable; a null selection falls back to "Linear".
	 */
	protected void rowInterpTypeComboChanged() 
	{
		_tvRowInterpTypeItem = (String)_rowInterpCombo.getSelectedItem();
		if (_tvRowInterpTypeItem == null)
			_tvRowInterpTypeItem = INTERPOLATION_TYPES[0];
		CardLayout cl = (CardLayout)(_tvRowCardPanel.getLayout());
		cl.show(_tvRowCardPanel, _tvRowInterpTypeItem);
	}

	/**
	 * Records the column interpolation label read by getColIndependentVariable; a null selection
	 * falls back to "Linear".
	 */
	protected void colInterpTypeComboChanged()
	{
		_tvColInterpTypeItem = (String)_colInterpCombo.getSelectedItem();
		if (_tvColInterpTypeItem == null)
			_tvColInterpTypeItem = INTERPOLATION_TYPES[0];
		CardLayout cl = (CardLayout)(_tvColCardPanel.getLayout());
		cl.show(_tvColCardPanel, _tvColInterpTypeItem);
	}

	/**
	 * Returns whatever the last isValidForm built; null before the first call.
	 */
	public IndependentVariable getTwoVariableRowItem() {return _tvRowVar;}
	public IndependentVariable getTwoVariableColItem() {return _tvColVar;}
	
	/**
	 * Clears only the eight detail panels; the combos, the stored labels and both column value
	 * arrays keep their values.
	 */
	void clearPanel()
	{
		_tvRowModelVariablePanel.clearPanel();
		_tvRowTimeSeriesPanel.clearPanel();
		_tvRowStateVariablePanel.clearPanel();
		_tvRowGlobalVariablePanel.clearPanel();
		
		_tvColModelVariablePanel.clearPanel();
		_tvColTimeSeriesPanel.clearPanel();
		_tvColStateVariablePanel.clearPanel();
		_tvColGlobalVariablePanel.clearPanel();
	}

	/**
	 * Builds the row variable first, then the column one, from the stored labels and the visible
	 * cards, and loads both back so the controls show exactly what was built. Both objects get the
	 * same array from getColumnValues. The method returns true whatever the panels contain.
	 */
	public boolean isValidForm()
	{
		_tvRowVar = getRowIndependentVariable(_tvRowItem);
		_tvColVar = getColIndependentVariable(_tvColItem);
		setRowIndependentVariable(_tvRowVar);
		setColIndependentVariable(_tvColVar);

		return true;				
	}


	public void setTimeSeriesOptions(String timeSeriesFunction, double timeSeriesLag, double timeSeriesPeriod) 
	{
	}

	/**
	 * Starts from an IndependentVariable of the type getType gives for the label and copies fields
	 * from the matching row card. Date types and unknown labels (-1) fall to the default and carry
	 * only the interpolation type and column values.
	 */
	public IndependentVariable getRowIndependentVariable(String selectedItem) 
	{
		int type = getType(selectedItem );
		IndependentVariable independentVariable = new IndependentVariable(type);
		switch (type)
		{
		case IndependentVariable.MODEL_VARIABLE_TYPE: // Model Variable
			independentVariable.setModalVariableInfo(
					_tvRowModelVariablePanel.getSelectedTSProxy(),
					_tvRowModelVariablePanel.getSelectedElement(),
					_tvRowModelVariablePanel.getSelectedModelVariable());
			independentVariable.setTimeSeriesOptions(_tvRowModelVariablePanel.getTimeSeriesOptionFunction(), 
					_tvRowModelVariablePanel.getTimeSeriesOptionLag(), 
					_tvRowModelVariablePanel.getTimeSeriesOptionPeriod());
			break;
		case IndependentVariable.TIME_SERIES_TYPE: // External Variable
			// When the dialog's time series check is set, only the option flag and the series name
			// are stored; otherwise the name plus function, lag and period from the panel are
			// stored.
			if (dialog._isTimeSeriesChecked)
			{
				independentVariable.setTimeSeriesOptions(true);
				independentVariable.setTimeSeriesName(_tvRowTimeSeriesPanel.getTimeSeriesName());          				          				
			}
			else
			{
				independentVariable.setTimeSeriesName(_tvRowTimeSeriesPanel.getTimeSeriesName());
				independentVariable.setTimeSeriesOptions(_tvRowTimeSeriesPanel.getTimeSeriesOptionFunction(), 
						_tvRowTimeSeriesPanel.getTimeSeriesOptionLag(), 
						_tvRowTimeSeriesPanel.getTimeSeriesOptionPeriod());
			}
			break;
		case IndependentVariable.STATE_VARIABLE_TYPE: // State Variable
			independentVariable.setStateVariable(_tvRowStateVariablePanel.getSelectedStateVariable());
			independentVariable.setTimeSeriesOptions(_tvRowStateVariablePanel.getTimeSeriesOptionFunction(), 
					_tvRowStateVariablePanel.getTimeSeriesOptionLag(), 
					_tvRowStateVariablePanel.getTimeSeriesOptionPeriod());
			break;
		case IndependentVariable.GLOBAL_VARIABLE_TYPE: // Global Variable
			independentVariable.setGlobalVariable(_tvRowGlobalVariablePanel.getSelectedGlobalVariable());
			independentVariable.setTimeSeriesOptions(_tvRowGlobalVariablePanel.getTimeSeriesOptionFunction(), 
					_tvRowGlobalVariablePanel.getTimeSeriesOptionLag(), 
					_tvRowGlobalVariablePanel.getTimeSeriesOptionPeriod());
			break;
		default:
			break;
		}
		// The column values come from getColumnValues, so when the column array is set, the row
		// variable carries the column array too.
		independentVariable.setRowVariableInterpType(_tvRowInterpTypeItem);
        if(getColumnValues() != null && getColumnValues().length > 0)
        	independentVariable.setTwoVariableColumnValues(getColumnValues());    
		return independentVariable;		
	}

	/**
	 * Same steps as getRowIndependentVariable but reads the column cards and stores the column
	 * interpolation type.
	 */
	public IndependentVariable getColIndependentVariable(String selectedItem) 
	{
		int type = getType(selectedItem );
		IndependentVariable independentVariable = new IndependentVariable(type);
		switch (type)
		{
		case IndependentVariable.MODEL_VARIABLE_TYPE: // Model Variable
			independentVariable.setModalVariableInfo(
					_tvColModelVariablePanel.getSelectedTSProxy(),
					_tvColModelVariablePanel.getSelectedElement(),
					_tvColModelVariablePanel.getSelectedModelVariable());
			independentVariable.setTimeSeriesOptions(_tvColModelVariablePanel.getTimeSeriesOptionFunction(), 
					_tvColModelVariablePanel.getTimeSeriesOptionLag(), 
					_tvColModelVariablePanel.getTimeSeriesOptionPeriod());
			break;
		case IndependentVariable.TIME_SERIES_TYPE: // External Variable
			if (dialog._isTimeSeriesChecked)
			{
				independentVariable.setTimeSeriesOptions(true);
				independentVariable.setTimeSeriesName(_tvColTimeSeriesPanel.getTimeSeriesName());          				          				
			}
			else
			{
				independentVariable.setTimeSeriesName(_tvColTimeSeriesPanel.getTimeSeriesName());
				independentVariable.setTimeSeriesOptions(_tvColTimeSeriesPanel.getTimeSeriesOptionFunction(), 
						_tvColTimeSeriesPanel.getTimeSeriesOptionLag(), 
						_tvColTimeSeriesPanel.getTimeSeriesOptionPeriod());
			}			
			break;
		case IndependentVariable.STATE_VARIABLE_TYPE: // State Variable
			independentVariable.setStateVariable(_tvColStateVariablePanel.getSelectedStateVariable());
			independentVariable.setTimeSeriesOptions(_tvColStateVariablePanel.getTimeSeriesOptionFunction(), 
					_tvColStateVariablePanel.getTimeSeriesOptionLag(), 
					_tvColStateVariablePanel.getTimeSeriesOptionPeriod());
			break;
		case IndependentVariable.GLOBAL_VARIABLE_TYPE: // Global Variable
			independentVariable.setGlobalVariable(_tvColGlobalVariablePanel.getSelectedGlobalVariable());
			independentVariable.setTimeSeriesOptions(_tvColGlobalVariablePanel.getTimeSeriesOptionFunction(), 
					_tvColGlobalVariablePanel.getTimeSeriesOptionLag(), 
					_tvColGlobalVariablePanel.getTimeSeriesOptionPeriod());
			break;
		default:
			break;
		}
		// The same shared getColumnValues result is attached here, so row and column variables
		// built in one isValidForm call hold the same array.
		independentVariable.setColVariableInterpType(_tvColInterpTypeItem);
		if(getColumnValues()!=null && getColumnValues().length>0)
			independentVariable.setTwoVariableColumnValues(getColumnValues());
		return independentVariable;
	}

	/**
	 * Maps a combo label to its IndependentVariable type. "Two Variable" appears in neither combo,
	 * and any unknown or null string maps to -1.
	 */
	private int getType(String selectedItem) 
	{
		if ("Date".equals(selectedItem))
		{
			return IndependentVariable.DATE_TYPE;
		}
		else if ("Date and Time".equals(selectedItem))
		{
			return IndependentVariable.DATE_TIME_TYPE;
		}
		else if ("Model Variable".equals(selectedItem))
		{
			return IndependentVariable.MODEL_VARIABLE_TYPE;
		}
		else if ("External Variable".equals(selectedItem))
		{
			return IndependentVariable.TIME_SERIES_TYPE;
		}
		else if ("State Variable".equals(selectedItem))
		{
			return IndependentVariable.STATE_VARIABLE_TYPE;
		}
		else if ("Two Variable".equals(selectedItem))
		{
			return IndependentVariable.TWO_VARIABLE_TYPE;
		}
		else if ("Global Variable".equals(selectedItem))
		{
			return IndependentVariable.GLOBAL_VARIABLE_TYPE;
		}
		// Any unmatched or null label yields -1, which the builders' switches send to their
		// default branch.
		return -1;

	}
	//Set Two Variable Dialog
	public void setRowIndependentVariable(IndependentVariable independentVariable)
	{
				
		if (independentVariable == null )
		{
			_rowVariableCombo.setSelectedItem("Date");
			_rowInterpCombo.setSelectedItem("Linear");				
		}
		else // set combo boxes
		{
			Element elem =null;
			TSRecordProxy  curTSProxy = null;
			switch (independentVariable.getType())
			{
			case IndependentVariable.DATE_TYPE:
				_rowVariableCombo.setSelectedItem("Date");
				break;
			case IndependentVariable.DATE_TIME_TYPE:
				_rowVariableCombo.setSelectedItem("Date and Time");
				break;
			case IndependentVariable.MODEL_VARIABLE_TYPE: //model variable
				_rowVariableCombo.setSelectedItem("Model Variable");
				// Without a network both the proxy and the element stay null, and the model panel
				// is given nulls after a console message.
				if(dialog._network != null)
				{
					curTSProxy = dialog._network.getTSRecordProxy(independentVariable.getTSProxyName(),independentVariable.getModelVariableId());
					elem = dialog._network.getElement(independentVariable.getElementId());					            			
				}
				else
				{
					System.out.print("IndependentVariableDialog.setIndependentVariable: RssSystem not set yet");
				}
				_tvRowModelVariablePanel.setSelectedTSProxy(curTSProxy, elem);
				_tvRowModelVariablePanel.setSelectedModelVariable(
						RssModelVariableSet.getModelVariable(
								independentVariable.getModelVariableId()));
				_tvRowModelVariablePanel.setTimeSeriesOptions(
						independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(),
						independentVariable.getTimeSeriesPeriod());
				_tvRowModelVariablePanel.setSelectedValueTxt();
				break;
			case IndependentVariable.TIME_SERIES_TYPE: //External time series variable
				_rowVariableCombo.setSelectedItem("External Variable");
				_tvRowTimeSeriesPanel.setTimeSeriesName(independentVariable.getTimeSeriesName());
				_tvRowTimeSeriesPanel.setTimeSeriesOptions(independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(), independentVariable.getTimeSeriesPeriod());
				// The zone check box is set only when the dialog's _isTimeSeries flag is on;
				// otherwise its current state stays.
				if(dialog._isTimeSeries){					
					_tvRowTimeSeriesPanel.jDefineZoneWithTimeSeriesCheck.setSelected(independentVariable.isTSOptChecked());					
				}

				break;
			case IndependentVariable.STATE_VARIABLE_TYPE: 
				_rowVariableCombo.setSelectedItem("State Variable");
				StateVariable sv = dialog._network.getStateVariable(independentVariable.getStateVariableId());
				_tvRowStateVariablePanel.setSelectedStateVariable(sv);
				_tvRowStateVariablePanel.setTimeSeriesOptions(
						independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(),
						independentVariable.getTimeSeriesPeriod());
				break;
			case IndependentVariable.GLOBAL_VARIABLE_TYPE:
				_rowVariableCombo.setSelectedItem("Global Variable");
				GlobalVariable gv = dialog._network.getGlobalVariable(independentVariable.getGlobalVariableId());
				_tvRowGlobalVariablePanel.setSelectedGlobalVariable(gv);
				_tvRowGlobalVariablePanel.setTimeSeriesOptions(
						independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(),
						independentVariable.getTimeSeriesPeriod());
				break;
			default:
			}
			// Interpolation is restored from the variable's stored row interpolation string.
			_rowInterpCombo.setSelectedItem(independentVariable.getRowVariableInterpType());
			// setColumnValues stores into the array picked by which edit button is visible, so the
			// same values can land in either array.
			if(independentVariable.getTwoVariableColumnValues() != null && independentVariable.getTwoVariableColumnValues().length > 0)
				setColumnValues(independentVariable.getTwoVariableColumnValues());
			// Selecting an already selected item fires no item event, so calling the handler here
			// keeps _tvRowItem and the shown card in step either way.
			rowVariableComboChanged();
		}
		
	}
	//Set Two Variable Dialog					
	public void setColIndependentVariable(IndependentVariable independentVariable)
	{
		if (independentVariable == null )
		{
			_colVariableCombo.setSelectedItem("Date");
			_colInterpCombo.setSelectedItem("Linear");				
		}
		else // set combo boxes
		{
			Element elem =null;
			TSRecordProxy  curTSRecordProxy = null;
			switch (independentVariable.getType())
			{
			case IndependentVariable.DATE_TYPE:
				_colVariableCombo.setSelectedItem("Date");
				break;
			case IndependentVariable.DATE_TIME_TYPE:
				_colVariableCombo.setSelectedItem("Date and Time");
				break;
			case IndependentVariable.MODEL_VARIABLE_TYPE: //model variable
				_colVariableCombo.setSelectedItem("Model Variable");
				if(dialog._network != null)
				{
					curTSRecordProxy = dialog._network.getTSRecordProxy(independentVariable.getTSProxyName(),independentVariable.getModelVariableId());
					elem = dialog._network.getElement(independentVariable.getElementId());					            			
				}
				else
				{
					System.out.print("IndependentVariableDialog.setIndependentVariable: RssSystem not set yet");
				}
				_tvColModelVariablePanel.setSelectedTSProxy(curTSRecordProxy, elem);
				_tvColModelVariablePanel.setSelectedModelVariable(
						RssModelVariableSet.getModelVariable(
								independentVariable.getModelVariableId()));
				_tvColModelVariablePanel.setTimeSeriesOptions(
						independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(),
						independentVariable.getTimeSeriesPeriod());
				_tvColModelVariablePanel.setSelectedValueTxt();
				break;
			case IndependentVariable.TIME_SERIES_TYPE: //External time series variable
				_colVariableCombo.setSelectedItem("External Variable");
				_tvColTimeSeriesPanel.setTimeSeriesName(independentVariable.getTimeSeriesName());
				_tvColTimeSeriesPanel.setTimeSeriesOptions(independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(), independentVariable.getTimeSeriesPeriod());
				if(dialog._isTimeSeries){					
					_tvColTimeSeriesPanel.jDefineZoneWithTimeSeriesCheck.setSelected(independentVariable.isTSOptChecked());					
				}

				break;
			case IndependentVariable.STATE_VARIABLE_TYPE:
				_colVariableCombo.setSelectedItem("State Variable");
				StateVariable sv = dialog._network.getStateVariable(independentVariable.getStateVariableId());
				_tvColStateVariablePanel.setSelectedStateVariable(sv);
				_tvColStateVariablePanel.setTimeSeriesOptions(
						independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(),
						independentVariable.getTimeSeriesPeriod());
				break;
			case IndependentVariable.GLOBAL_VARIABLE_TYPE:
				_colVariableCombo.setSelectedItem("Global Variable");
				GlobalVariable gv = dialog._network.getGlobalVariable(independentVariable.getGlobalVariableId());
				_tvColGlobalVariablePanel.setSelectedGlobalVariable(gv);
				_tvColGlobalVariablePanel.setTimeSeriesOptions(
						independentVariable.getTimeSeriesFunction(),
						independentVariable.getTimeSeriesLag(),
						independentVariable.getTimeSeriesPeriod());
				break;
			default:
			}
			_colInterpCombo.setSelectedItem(independentVariable.getColVariableInterpType());
			if(independentVariable.getTwoVariableColumnValues() != null && independentVariable.getTwoVariableColumnValues().length > 0)
				setColumnValues(independentVariable.getTwoVariableColumnValues());
		}

	}

	/**
	 * Does nothing unless this panel's window is an IndependentVariableDialog. The values dialog
	 * is seeded with the row array, which may be null, and on OK the returned table values become
	 * the row array and go through setColumnValues.
	 */
	protected void editRowColumnValuesAction()   
	{
		//need the frame here...
		Window parent = SwingUtilities.windowForComponent( this );
		if( !(parent instanceof IndependentVariableDialog) )
		{
			return;
		}

		TwoVariableColumnValuesDialog mvtsDialog = 
			new TwoVariableColumnValuesDialog( (IndependentVariableDialog)parent, true); 
		mvtsDialog.fillForm(_rowColumnValues,ClientApp.app().getClientUnitSystem(), 0);
		
		mvtsDialog.pack();
		mvtsDialog.setVisible(true);
		if( mvtsDialog.isOk() )
		{
			_rowColumnValues = mvtsDialog.getTableValues();
			setColumnValues(_rowColumnValues);
		}
	}

	/**
	 * The title reads "Model Variable" or "External Variable" by label; state and global columns
	 * get the "Time Series Variable" title. If the dialog's current variable is of the
	 * two-variable type, its column values replace _colColumnValues before seeding, so values
	 * stored there win over local edits.
	 */
	protected void editColColumnValuesAction()
	{          
		//need the frame here...	    
		Window parent = SwingUtilities.windowForComponent( this );
		if( !(parent instanceof IndependentVariableDialog) )
		{
			return;
		}
		TwoVariableColumnValuesDialog mvtsDialog = 
			new TwoVariableColumnValuesDialog( (IndependentVariableDialog)parent, true );

		if (_tvColItem.equalsIgnoreCase("Model Variable")) 
			mvtsDialog.setTitle("Specify Elevations for Model Variable");
		else if (_tvColItem.equalsIgnoreCase("External Variable"))
			mvtsDialog.setTitle("Specify Elevations for External Variable");
		else
			mvtsDialog.setTitle("Specify Elevations for Time Series Variable");
		
		if( dialog.getIndependentVariable() != null && dialog.getIndependentVariable().getType() == IndependentVariable.TWO_VARIABLE_TYPE)
			_colColumnValues = dialog.getIndependentVariable().getTwoVariableColumnValues();				
		mvtsDialog.fillForm(_colColumnValues,ClientApp.app().getClientUnitSystem(), 0);
		mvtsDialog.pack();
		mvtsDialog.setVisible(true);
		// On OK the values go to the local array, through setColumnValues, and back into the
		// dialog's two-variable object, so both copies stay equal.
		if( mvtsDialog.isOk() )
		{
			_colColumnValues = mvtsDialog.getTableValues();
			setColumnValues(_colColumnValues);
			if( dialog.getIndependentVariable() != null  && dialog.getIndependentVariable().getType() == IndependentVariable.TWO_VARIABLE_TYPE)
				dialog.getIndependentVariable().setTwoVariableColumnValues(_colColumnValues);
		}             	
	}

	/**
	 * The column button's visibility wins: if it shows, values go to the column array; else if the
	 * row button shows, to the row array; if neither shows, the values are not stored.
	 */
	protected void setColumnValues(String[] values) 
	{
		if(_editColValuesButton.isVisible())
			_colColumnValues = values;
		else
			if(_editRowValuesButton.isVisible())
				_rowColumnValues = values;
	}

	/**
	 * Example: column array null and row array {"100","200"} returns the row array; once the
	 * column array is set, even to an empty array, it is returned instead.
	 */
	protected String[] getColumnValues() 
	{
		if(_colColumnValues != null)
			return _colColumnValues;
		else
			return _rowColumnValues;
	}

	/**
	 * Changes only visibility, not the enabled state, and only when the state differs; hiding the
	 * button sends later setColumnValues calls to the row array or drops them.
	 */
	final void showEditColumn(boolean b) 
	{
		if(_editColValuesButton.isVisible() != b)
			_editColValuesButton.setVisible(b);          
			
	}
}
