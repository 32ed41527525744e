/*
 * Edits a gated intake device as a port table plus a side panel showing the geometry of one
 * selected row. The port-level field sizes the table, and selecting a row shows that row's
 * geometry in the side panel. The side panel's values are written back into a row only when the
 * selection moves away from it or when the panel is saved. _currentRowIndex records which row the
 * side panel shows, and is -1 when it shows none. savePanel copies the count, bed elevation and
 * rows into _device, then checks that the invert elevations increase.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.lang.Statistics;
import hec.rss.model.GatedIntakeControlDevice;
import hec.rss.model.IntakeOpening;
import hec.rss.model.IntakeOpeningType;
import hec.rss.model.WaterControlDeviceType;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.EnabledJPanel;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaSwingUtilities;
import rma.swing.list.RmaListModel;
import rma.util.RMAIO;

/**
 * Represents a panel used to display the port information for a
 * gated intake water control device.
 */
public class WaterControlDeviceGatedIntakePanel extends WaterControlDevicePanel<GatedIntakeControlDevice>
{
	/**
	 * Constructs a water control device gated intake panel.
	 */
	public WaterControlDeviceGatedIntakePanel() {
		// The order matters: the listeners need the components from initComponents, and resetPanel
		// needs both the table model and the geometry fields.
		super(new GridBagLayout());
		initComponents();
		addListeners();
		resetPanel();
	}

	/**
	 * Initializes the components for the panel.
	 */
	private void initComponents() {

		int gridy = 0;	
		
		int gridx = 0;
		
		JLabel numberPortLevelsLabel = new JLabel("Number of Port Levels:");
		add(numberPortLevelsLabel, new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
		
		
		_numberPortLevelsTxt = new RmaJIntegerField();
		_numberPortLevelsTxt.setMinValue(1);
		numberPortLevelsLabel.setLabelFor(_numberPortLevelsTxt);
		gridx++;
		add(_numberPortLevelsTxt, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
		
		// Row 1 of the outer grid is left empty; the port panel spans both columns of row 2 and
		// takes all extra space.
		gridy = 2;
		gridx = 0;
		
		JPanel portPanel = new JPanel(new GridBagLayout());
		add(portPanel, new GridBagConstraints(gridx, gridy, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				
		// The table edits rows of the shared model, and savePanel and the geometry methods read
		// the same row list back through _tableModel.getPortRows().
		_tableModel = new WaterControlDeviceTableModel();		
		_portTable = new RmaJTable(this);
		_portTable.setModel(_tableModel);
		_portTable.setUnitsHeaderRenderer();
		_portTable.setDoubleCellEditor(1, true);
		_portTable.setDoubleCellEditor(2);
		_portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_portTable.removePopupMenuRowEditingOptions();
		// The viewport is sized to about five table rows high by 250 pixels wide, so the table
		// keeps that preferred size whatever the number of ports.
		Dimension dimension = new Dimension();
		dimension.setSize(250, _portTable.getRowHeight() * 5);
		_portTable.setPreferredScrollableViewportSize(dimension);
		gridx=0;
		// The table sits in column 0 and spans the three grid rows that hold, in column 1, the
		// geometry panel, a separator and the bed elevation panel.
		portPanel.add(_portTable.getScrollPane(), new GridBagConstraints(gridx, 0, 1, 3, 1.0, 1.0, 
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10,5,0,0), 0, 0));
		
		_geometryPanel = new EnabledJPanel();
		_geometryPanel.setLayout(new GridBagLayout());
		_geometryPanel.setBorder(BorderFactory.createTitledBorder("Port Geometry"));
		gridx++;
		
		
		portPanel.add(_geometryPanel, new GridBagConstraints(gridx, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
						GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		
		gridx = 1;
		portPanel.add(new JSeparator(), new GridBagConstraints(gridx, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
						GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		
		gridx = 1;
		_bedElevationPanel = new BedElevationPanel(true,Double.NEGATIVE_INFINITY);
		portPanel.add(_bedElevationPanel, new GridBagConstraints(gridx, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
		
		/////////////////////////////////////////////////////////////////////////////////////////////
		//
		// Start of Geometry Panel
		//
		
		gridy = 0;
		gridx=0;
		
		_rectangleRadioButton = new RmaJRadioButton("Rectangular");
		_rectangleRadioButton.setMargin(new Insets(0,0,0,0));
		
		_geometryPanel.add(_rectangleRadioButton, new GridBagConstraints(gridx, gridy, 2, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
		
		gridy++;
		
		JLabel heightLabel = new RmaJLabel("Height (%S):");
		_geometryPanel.add(heightLabel, new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,25,0,0), 0, 0));
		
		_heightTextField = new RmaJDecimalField();
		heightLabel.setLabelFor(_heightTextField);
		gridx = 1;
		_geometryPanel.add(_heightTextField, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
		
		gridy++;
		gridx=0;
		JLabel widthLabel = new RmaJLabel("Width (%S):");
		_geometryPanel.add(widthLabel, new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,25,0,0), 0, 0));

		_widthTextField = new RmaJDecimalField();
		widthLabel.setLabelFor(_widthTextField);
		gridx=1;
		_geometryPanel.add(_widthTextField, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));
		
		gridx=0;
		gridy++;
		_circularRadioButton = new RmaJRadioButton("Circular");
		_circularRadioButton.setMargin(new Insets(0,0,0,0));
		
		_geometryPanel.add(_circularRadioButton, new GridBagConstraints(gridx, gridy, 2, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,0,0), 0, 0));
		
		gridy++;
		
		JLabel diameterLabel = new RmaJLabel("Diameter (%S):");
		_geometryPanel.add(diameterLabel, new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,25,0,0), 0, 0));
		
		_diameterTextField = new RmaJDecimalField();
		diameterLabel.setLabelFor(_diameterTextField);
		gridx = 1;
		_geometryPanel.add(_diameterTextField, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0, 0));

		gridx = 0;
		gridy += 2;
		
		JLabel openingLabel = new RmaJLabel("Opens From:");

		_geometryPanel.add(openingLabel, new GridBagConstraints(gridx, gridy, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,0), 0, 0));
		
		
		// The choices are fixed to these three values, and the list model is built here once.
		_opensFromComboBox = new RmaJComboBox<IntakeOpening>(new RmaListModel(false, new IntakeOpening[] {IntakeOpening.Top, IntakeOpening.Bottom,IntakeOpening.Center}));
		_opensFromComboBox.setModifiable(true);
		openingLabel.setLabelFor(_opensFromComboBox);
		gridx=1;
		_geometryPanel.add(_opensFromComboBox, new GridBagConstraints(gridx, gridy, 1, 1, 1.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));	
		
		// The rectangle button starts selected, so a freshly built panel enables height and width
		// and disables diameter.
		_circularRadioButton.setSelected(false);
		_rectangleRadioButton.setSelected(true);
		
		// Grouping the two buttons makes selecting one deselect the other, so exactly one opening
		// type stays selected.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(_circularRadioButton);
		buttonGroup.add(_rectangleRadioButton);

		// Applies the initial enable state before any row is shown.
		radioSelectionChanged();
	}

	/**
	 * Adds listeners to the components on the panel.
	 */
	private void addListeners() {
		_circularRadioButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent ae) {
				radioSelectionChanged();	
			}});

		_rectangleRadioButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent ae) {
				radioSelectionChanged();
			}});
		
		_portTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			@Override
			public void valueChanged(ListSelectionEvent listSelectionEvent) {
				// Skipping adjusting events means the store-then-display step below runs once per
				// settled selection, not once for each intermediate event during a drag.
				if(listSelectionEvent.getValueIsAdjusting()) {
					return;
				}
				
				// With no device loaded there are no rows to edit, so selection changes are
				// ignored.
				if(_device == null) {
					return;
				}
				
				int index = _portTable.getSelectedRow();
				
				// Saves the side panel into the row it was showing before showing the new one.
				// displayPortGeometry overwrites _currentRowIndex, so reversing these two calls
				// would write the old fields into the newly selected row.
				storeCurrentGeometrySettings(_currentRowIndex);
				
				displayPortGeometry(index);
				
				
			}});


		_numberPortLevelsTxt.addFocusListener(new FocusAdapter(){

			@Override
			public void focusLost(FocusEvent fe)
			{
				// Temporary focus loss, such as focus moving to another window, does not resize
				// the table.
				if(fe.isTemporary()) {
					return;
				}
				
				// Text that cannot be parsed becomes -1, so blank or invalid input leaves the
				// table unchanged. For example, "6" gives 6 rows, while "abc" gives -1 and
				// returns.
				int number = RMAIO.parseInt(_numberPortLevelsTxt.getText(), -1);
				
				if(number < 0) {
					return;
				}
				
				_portTable.setNumRows(number);
				

			}});
		
	}

	/**
	 * Stores the geometry settings for the port row at the particular index
	 * @param index the index of the geometry port
	 */
	private void storeCurrentGeometrySettings(int index) {

		// An index of -1 (nothing shown) or one past the end of the row list stores nothing.
		if (index < 0 || index >= _tableModel.getPortRows().size()){
			return;
		}

		WaterControlPortRowItem portRowItem = _tableModel.getPortRows().get(index);
		if (portRowItem == null) {
			return;
		}
		// Height, width and diameter are all written whatever the opening type, so values for the
		// unselected shape are kept too.
		portRowItem.getGeometry().setHeight(_heightTextField.getValue());
		portRowItem.getGeometry().setWidth(_widthTextField.getValue());
		if(_rectangleRadioButton.isSelected()) {
			portRowItem.getGeometry().setOpeningType(IntakeOpeningType.Rectangular);
		} else {
			portRowItem.getGeometry().setOpeningType(IntakeOpeningType.Circular);
		}
		portRowItem.getGeometry().setDiameter(_diameterTextField.getValue());
		portRowItem.getGeometry().setIntakeOpening((IntakeOpening) _opensFromComboBox.getSelectedItem());

	}

	/**
	 * Displays the port geometry for the specified row.
	 * @param index the index of the row.
	 */
	private void displayPortGeometry(int index) {

		// The stored geometry values are wrapped as length parameters in the workspace unit system
		// before they are shown.
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		_currentRowIndex  = index;

		List<WaterControlPortRowItem> list = _tableModel.getPortRows();

		// An out-of-range index, such as the -1 passed after filling or resetting, disables and
		// clears the side panel. _currentRowIndex still takes that value, so the next store does
		// nothing.
		if(index < 0 || index >= list.size()) {

			_geometryPanel.setEnabled(false );

			RmaSwingUtilities.clearForm(_geometryPanel);
			return;
		}

		
		_geometryPanel.setEnabled(true);

		WaterControlPortRowItem portRowItem = list.get(index);

		// A null row is shown as a default item, but that item is not put into the list.
		if (portRowItem == null){

			portRowItem = new WaterControlPortRowItem();
		}

		WaterControlPortGeometry waterControlPortGeometry = portRowItem.getGeometry();
	
		_heightTextField.setValue(new ParamDouble(waterControlPortGeometry.getHeight(), Parameter.PARAMID_LENGTH, unitSystem));
		_widthTextField.setValue(new ParamDouble(waterControlPortGeometry.getWidth(), Parameter.PARAMID_LENGTH, unitSystem));
		_diameterTextField.setValue(new ParamDouble(waterControlPortGeometry.getDiameter(), Parameter.PARAMID_LENGTH, unitSystem));
		_opensFromComboBox.setSelectedItem(waterControlPortGeometry.getIntakeOpening());


		IntakeOpeningType openingType = waterControlPortGeometry.getOpeningType();

		// The opening type is compared with equals, so it must be non-null for every row that is
		// displayed.
		_rectangleRadioButton.setSelected(openingType.equals(IntakeOpeningType.Rectangular));
		_circularRadioButton.setSelected(openingType.equals(IntakeOpeningType.Circular));
		

		// Setting the buttons programmatically fires no action events, so the enable state is
		// refreshed here.
		radioSelectionChanged();
	}

	/**
	 * Enables / disables the UI components based on which radio button has been selected.
	 */
	private void radioSelectionChanged() {

		// Rectangular enables height and width and disables diameter; circular does the reverse.
		_heightTextField.setEnabled(_rectangleRadioButton.isSelected());
		_widthTextField.setEnabled(_rectangleRadioButton.isSelected());
		_diameterTextField.setEnabled(!_rectangleRadioButton.isSelected());


	}

	@Override
	public void fillPanel(GatedIntakeControlDevice device) {	
		
		// Cleared first so that no selection change triggered while the new rows load can store
		// the previous device's geometry into them.
		_currentRowIndex = -1;
		
		List<WaterControlPortRowItem> portRows = device.getPortRows();
		
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		
		int numberOfPortLevels = portRows.size();	
		_numberPortLevelsTxt.setValue(numberOfPortLevels);		
		_tableModel.setData(portRows, unitSystem);
		// Bed elevation is read from _device, which the base class's fillPanel(Element) assigns
		// before it calls this method.
		_bedElevationPanel.fillPanel(_device.getUsePoolElevation(), _device.getBedElevation());

		_portTable.setNumRows(numberOfPortLevels);
		

		// No row is shown after filling; the side panel stays disabled until the user selects a
		// row.
		displayPortGeometry(-1);

	}

	/**
	 * Retrieves the gated intake water control device.
	 * @return the water control device.
	 */
	@Override
	public GatedIntakeControlDevice getWaterControlDevice() {
		return _device;
	}

	/**
	 * Retrieves the water control device type.
	 * @return the gated intake device type.
	 */
	@Override
	WaterControlDeviceType getWaterControlDeviceType() {
		// Returns a constant, so it works when the base constructor calls it before this class's
		// fields are assigned.
		return WaterControlDeviceType.GATED_INTAKE;
	}
	
	/**
	 * initializes the water control device.
	 */
	@Override
	void initializeWaterControlDevice() {
		// The container calls this before saving when the panel has no device, so savePanel always
		// has a device to write to.
		_device = new GatedIntakeControlDevice();
		
	}
	
	/**
	 * Saves the panel.
	 */
	@Override
	public boolean savePanel() {
		
		// make sure being up on the last edited row
		// commits the current data.
		storeCurrentGeometrySettings(_portTable.getSelectedRow());
		// Commits any cell edit still in progress so the row list read below holds it.
		_portTable.commitEdit(true);
				
		// The device gets the field's value, which may be undefined, rather than the row count.
		_device.setNumberOfPortLevels(_numberPortLevelsTxt.getValueUndefined());
		_device.setUsePoolElevation(_bedElevationPanel.getUsePoolElevation());
		_device.setBedElevation(_bedElevationPanel.getElevation());
		_device.setPortRows(_tableModel.getPortRows());
		// The device is updated before this check, so a false return leaves the new values in
		// _device while the panel stays marked modified.
		if(!checkForMonotonicity(_tableModel.getPortRows()))
		{
			return false;
		}
		// Only a save that passes the invert check clears the modified flag.
		setModified(false);
		return true;
	}


	/**
	 * Tests whether a list of port rows are monotonic.
	 * @param list the list to be tested.
	 * @return true if monotonic; otherwise false.
	 */
	@SuppressWarnings({ "static-access" })
	private boolean checkForMonotonicity(List<WaterControlPortRowItem> list){

		// Copies each row's invert elevation in table order. For example, rows with inverts 100,
		// 110 and 120 give the array {100, 110, 120}.
		int numberofIntervals = list.size();
		double[] inverts = new double[numberofIntervals];
		for(int i=0; i < numberofIntervals;++i)
			inverts[i] = list.get(i).getInvertElevation();
		// Statistics decides whether the sequence increases; any other result shows the error
		// dialog and makes savePanel return false.
		if(Statistics.isMonotonicallyIncreasing(numberofIntervals, inverts))
			return true;
		JOptionPane.showMessageDialog(this,
				"WARNING: Data is not valid.  Invert Elevations values must be strictly monotonically increasing.\n",
				"Error",
				JOptionPane.ERROR_MESSAGE);
		return false;
	}
	
	
	@Override
	void resetPanel() {

		// Clears the table cells before four default rows replace the model data.
		_portTable.deleteCells();


		List<WaterControlPortRowItem> list = new ArrayList<WaterControlPortRowItem>();
		for(int i = 0; i < 4; ++i)
		{
				list.add(new WaterControlPortRowItem());
		}
		int unitSystem = ClientApp.Workspace().getUnitSystem();
		int numberOfPortLevels = list.size();	
		_numberPortLevelsTxt.setValue(numberOfPortLevels);		
		_tableModel.setData(list, unitSystem);
		_portTable.setNumRows(numberOfPortLevels);
		// The bed elevation panel is reset to use pool elevation, with an elevation of negative
		// infinity.
		_bedElevationPanel.fillPanel(true,Double.NEGATIVE_INFINITY);
		

		// The base reset() sets _device to null before calling here, so a reset always starts with
		// a fresh device.
		if (_device == null) {
			initializeWaterControlDevice();
		}
		// As after filling, no row is shown and the geometry fields are cleared and disabled.
		displayPortGeometry(-1);
	}

	/////////////////////////////////////////////////////////////////////////
	// START OF VARIABLE DECLARATIONS AND DELCARATION INITIALIZATION
	/////////////////////////////////////////////////////////////////////////
	/**
	 * Text field for the number of port levels.
	 */
	RmaJIntegerField _numberPortLevelsTxt;

	/**
	 * The table for the port rows.
	 */
	RmaJTable _portTable;

	/**
	 * Bed elevation panel.
	 */
	private BedElevationPanel _bedElevationPanel;

	/**
	 * A rectangle opening selection.
	 */
	private RmaJRadioButton _rectangleRadioButton;

	/**
	 * Height text field.
	 */
	private RmaJDecimalField _heightTextField;

	/**
	 * Width text field.
	 */
	private RmaJDecimalField _widthTextField;

	/**
	 * A circular opening selection.
	 */
	private RmaJRadioButton _circularRadioButton;

	/**
	 * Diameter text field.
	 */
	private RmaJDecimalField _diameterTextField;

	/**
	 * Opens from combo-box.
	 */
	private RmaJComboBox<IntakeOpening>  _opensFromComboBox;
	
	/**
	 * The model for the table.
	 */
	private WaterControlDeviceTableModel _tableModel;
	
	/**
	 * the panel for the geometry information.
	 */
	private EnabledJPanel _geometryPanel;
	
	/**
	 * Stores the current row displayed in the geometry panel.
	 */
	private int _currentRowIndex;

	////////////////////////////////////////////////////////////////////////
	// END OF COMPONENT DECLARATIONS
	////////////////////////////////////////////////////////////////////////




}
