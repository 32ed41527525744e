/*
 * Shows a modal dialog where the user sets a default pulse flow and, for each reservoir release
 * location, either keeps that default or gives its own pulse flow. A caller builds it with the
 * owner constructor, loads rows with fillForm, then shows it. OK runs isValidData, then saveForm
 * turns the table rows into PulseRoutingOptionsRecord objects kept in _dataRecords. Cancel or
 * closing the window only sets the cancel flag. After the dialog hides, the caller reads
 * isCanceled, getDataRecords and getDefaultPulseFlow.
 */
package hec.rss.client;

import hec.client.LookAndFeel;
import hec.data.ParamDouble;
import hec.data.Parameter;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.MlLabel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDialog;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;
import rma.swing.table.RmaTableModel;
import rma.swing.table.RmaTableModelInterface;
import rma.util.RMAConst;

/**
 *
 * A class that allows the user to see table of the routing exit
 * points of the reservoirs within a watershed and allows the
 * definition of routing parameters.
 */

public class PulseRoutingOptionsDialog extends RmaJDialog
{

    // Color definitions.
	private static final Color _borderColor = new Color(170, 170, 170);
	private static final Color _innerBorderColor = new Color(220, 220, 220);
	private RmaJTable         _table;
	private PulseFlowTableModel _pulseFlowTableModel;
	private ButtonCmdPanel _cmdPanel;
	RmaJDecimalField       _defaultPulseFlow_df;
	/**
	 * OK sets this to false before validation runs. Cancel and the window-close listener set it to
	 * true. Callers read it through isCanceled after the dialog hides.
	 */
	boolean _isCanceled;
	
	/**
	 * Each saveForm call rebuilds this with one PulseRoutingOptionsRecord per table row, in row
	 * order.
	 */
	private Vector _dataRecords = new Vector(0);
	private Vector _listenerList   = new Vector();
	private ReflectMultiListener _listener = new ReflectMultiListener();

	
	/**
	 * Ties the pulse-flow column (3) to the Use Default checkbox column (2) in the same row, so a
	 * row-specific flow can be typed only when the default is not used.
	 */
	private class PulseFlowTableModel extends RmaTableModel implements RmaTableModelInterface
	{
		public PulseFlowTableModel(String[] colHeaders, boolean[] editable) {
				// The model starts with one blank row sized to the headers; fillForm clears it and
				// sets the row count to 0 before loading data.
				super(colHeaders, new Object[1][colHeaders.length], editable);
			}
		public void setValueAt(Object newValue, int row, int col){
			super.setValueAt(newValue, row, col);
			if(col == 2 && newValue instanceof Boolean){
				//The pulse flow cell is editable only when the default is not used
				boolean useDefault = (Boolean)newValue;
				// Checking Use Default (true) disables column 3 in that row, and unchecking it
				// enables the column again. The update event makes the table repaint that cell at
				// once.
				setCellEnabled(!useDefault, row, 3);
				fireTableCellUpdated(row, 3);
				
			}
		}

	}
		
	/**
	 * Default constructor
	 */
	public PulseRoutingOptionsDialog()
	{

	}

	public PulseRoutingOptionsDialog(Dialog owner, boolean modal)
	{
		// Only this constructor calls buildControls, so the table, field and buttons exist only
		// when the dialog is made this way.
		super(owner, modal);
		this.buildControls();
	}
	
	/**
	 * Lays the content pane out as one GridBag column: instructions in row 0, separator in row 1,
	 * default-flow field in row 2, table in row 3 and buttons in row 4. Only the table row has
	 * weighty 1, so it takes all extra height when the dialog is resized.
	 */
	void buildControls()
	{
		this.setTitle("Pulse Routing Options");
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Closing the window counts as Cancel, so the unvalidated table is not taken.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_isCanceled = true;
			}
		});

		this.getContentPane().setLayout(new GridBagLayout());

		int w = 360;
		int h = 380;
		this.setSize(w, h);
		this.setLocation();
		
		//instructions
		
		JPanel messagePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
			
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10,10,10,10);

		this.getContentPane().add(messagePanel, gbc);

		MlLabel instructionLbl = new MlLabel();
		instructionLbl.setHorizontalAlignment(SwingConstants.LEFT);

		instructionLbl.setText(
				"PriroVan uses a pulse flow from each reservoir\n"
				+ "release point to evalulate lag and attenuation\n"
				+ "associated with channel routing.  Set the pulse\n"
				+ "flow to value(s)  representative of the river system.\n");

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		messagePanel.add(instructionLbl, gbc);

		JSeparator journalNotesMinorSeparator = new JSeparator();
		journalNotesMinorSeparator.setOrientation(SwingConstants.HORIZONTAL);

		// Add to components
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		this.getContentPane().add(journalNotesMinorSeparator, gbc);

		//Default pulse Flow

		JPanel defaultPulseFlowPanel = new JPanel(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(10,5,5,5);

		this.getContentPane().add(defaultPulseFlowPanel, gbc);
		
		RmaJLabel defaultPulseFlowLabel = new RmaJLabel("Default Pulse Flow (%S)");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets(0, 0, 0, 0);
		defaultPulseFlowPanel.add(defaultPulseFlowLabel, gbc);

		_defaultPulseFlow_df = new RmaJDecimalField();
		_defaultPulseFlow_df.setEditable(true);
		_defaultPulseFlow_df.setModifiable(true);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(0,10,0,10);
		defaultPulseFlowPanel.add(_defaultPulseFlow_df, gbc);
		defaultPulseFlowLabel.setLabelFor(_defaultPulseFlow_df);

		// Only columns 2 and 3 are editable here. Whether a column-3 cell is enabled is then
		// decided per row by fillForm and by the model's setValueAt.
		_pulseFlowTableModel = new PulseFlowTableModel
		(new String[] {"Reservoir", "Release\nLocation", "Use\nDefault", "Pulse Flow\n(%S)"},   
				new boolean[] {false,false,true,       true   });
	
		
		//Table
		_table = new RmaJTable(this);
		 _table.setModel(_pulseFlowTableModel );
		_table.setMlHeaderRenderer();
		_table.setUnitsHeaderRenderer();
		_table.setColumnSelectionAllowed(false);
		_table.setRowSelectionAllowed(false);
		_table.setAddRemoveEnabled(false);
		// These editors match the cell types fillForm loads: a Boolean in column 2 and a
		// ParamDouble in column 3.
		_table.setCheckBoxCellEditor(2);
		_table.setDoubleCellEditor(3);
		
		int[] colWidths = {120,120,60,80};
		_table.setColumnWidths(colWidths);
		gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,5,5,5);
		getContentPane().add(_table.getScrollPane(), gbc);
	
		// Dialog button panel
		_cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbc.insets = RmaInsets.insets(5, 5, 5, 5);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_cmdPanel, gbc);

		_cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
			public void buttonCmdActionPerformed(ActionEvent e) {
				switch(e.getID()) {
				case ButtonCmdPanel.OK_BUTTON:
					// If validation fails, the dialog stays open; isValidData has already shown
					// the user a message.
					_isCanceled = false;
					if (isValidData() == false) {
						return;
					}
					// saveForm runs here only when the form was modified. getDataRecords runs
					// saveForm again anyway, so callers still get the current rows.
					if (isModified() == true)
					{
						saveForm();	
					}

          setVisible(false);
					break;

				case ButtonCmdPanel.CANCEL_BUTTON:
					_isCanceled = true;
					setVisible(false);
					break;
				}
			}
		});
	}
	
	/**
	 * Commits any pending cell edit, then clears the table and reloads it. Each list element must
	 * be a PulseRoutingOptionsRecord, and its fields fill the columns in header order. Enabling
	 * column 3 by each row's useDefault must follow the load, and setModified(false) at the end
	 * makes an unchanged form skip saveForm on OK.
	 */
	public void fillForm(List summaryOutletResvrList, ParamDouble defaultPulseFlow){
		 _table.commitEdit(true);
		 _table.clearCells();
		_table.setNumRows(0);
		
		// Only column 3 is given a parameter id (flow); the other columns get -1.
		int[] colParamIds = {-1,-1,-1,Parameter.PARAMID_FLOW};
		_pulseFlowTableModel.setColumnParameters(colParamIds);
		ParamDouble emptyPd = new ParamDouble();
		_defaultPulseFlow_df.setValue(defaultPulseFlow);
		for(int i = 0; i<summaryOutletResvrList.size(); i++){
			Vector row = new Vector(4);
			PulseRoutingOptionsRecord pr = (PulseRoutingOptionsRecord)summaryOutletResvrList.get(i);
			row.add(pr.reservoirName);
			row.add(pr.releaseOutletName);
			row.add(pr.useDefault);
			row.add(pr.pulseFlow_pd);
			_table.appendRow(row);
		}
		int nRows = _table.getRowCount();
		for (int r = 0; r< nRows; r++){
			// This cast expects column 2 of every row to hold a Boolean, which the load above
			// provides from the record's useDefault.
			boolean enabled = !(Boolean)_table.getValueAt(r, 2);
			_pulseFlowTableModel.setCellEnabled(enabled, r, 3);
		}
		setModified(false);
		
	}
	
	/**
	 * Commits any pending edit and builds a new record from each model row. Columns 0 and 1 are
	 * stored through toString. If column 2 is not a Boolean or column 3 is not a ParamDouble, the
	 * record keeps its defaults (useDefault true, a new ParamDouble). It always returns true.
	 */
	public boolean saveForm()
	{
		_table.commitEdit(true);
		RmaTableModel dataModel = (RmaTableModel) _table.getModel();
		Vector data = dataModel.getDataVector();
		int recordsCount = data.size();
		_dataRecords = new Vector(recordsCount);
		for (int r = 0; r < recordsCount; r++){
			PulseRoutingOptionsRecord pr = new PulseRoutingOptionsRecord();
			Vector row = (Vector)data.get(r);
			for(int i=0; i<4; i++){
				pr.reservoirName = row.get(0).toString();
				pr.releaseOutletName = row.get(1).toString();
				Object obj = row.get(2);
				if(obj instanceof Boolean){
					pr.useDefault = (Boolean) obj;
				}
				obj = row.get(3);
				if(obj instanceof ParamDouble){
					pr.pulseFlow_pd = (ParamDouble)obj;
				}
			}
			_dataRecords.add(pr);
		}
		return true;
	}
	
	/**
	 * Validate the entered data. Return true if valid.
	 * Return false and notify the user if any part of the
	 * data is bad.
	 */
	protected boolean isValidData()
	{
		// First checks the default-flow field. A null value, an invalid value, or a value at or
		// below 0.001 shows a message and returns false; for example, 0.0005 or 0 is rejected.
		ParamDouble pd = _defaultPulseFlow_df.getParamValue();
		if(pd == null || !RMAConst.isValidValue(pd.getValue()) || pd.getValue() <= 0.001){
			JOptionPane.showMessageDialog(this,
		    		"Default pulse flow value missing, or less than or equal to zero", "Incomplete Form",
		    		JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		_table.commitEdit(true);
		RmaTableModel dataModel = (RmaTableModel) _table.getModel();
		Vector data = dataModel.getDataVector();
		boolean isGoodData = true;
		int recordsCount = data.size();
		// A row whose flow fails the check stops validation at once with a message naming its
		// reservoir and location. A row whose cells have the wrong types only clears isGoodData,
		// so the loop goes on and one general message is shown at the end.
		for (int r = 0; r < recordsCount; r++){
			Vector row = (Vector)data.get(r);
			Object obj = row.get(2);
			if(obj instanceof Boolean){
				boolean useDefault = (Boolean) obj;
				obj = row.get(3);
				if(obj instanceof ParamDouble){
					pd = (ParamDouble)obj;
					double pulseFlow = pd.getValue();
					// Rows with Use Default checked pass whatever their own pulse flow holds.
					if(!useDefault && (!RMAConst.isValidValue(pulseFlow) || pulseFlow < 0.001)){					
						JOptionPane.showMessageDialog(this,
								"Incomplete Pulse Flow Options Data for: "
								+ row.get(0) + "-" + row.get(1) + ".\n"
								+ "No pulse flow value specified and \"Use Default\" is not checked",
								"Incomplete Form",
								JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				}
				else{
					isGoodData = false;
				}
			}
			else{
				isGoodData = false;
			}


		}
		if(!isGoodData)
			JOptionPane.showMessageDialog(this,
					"Incomplete Pulse Flow Data",
					"Incomplete Form",
					JOptionPane.INFORMATION_MESSAGE);
		return isGoodData;
	}
	/**
	 * Saves the table data and returns the records.
	 * @return Vector
	 */
	public Vector getDataRecords(){
		// Because this always calls saveForm first, the result matches the current table even when
		// OK skipped saving an unmodified form.
		saveForm(); //updates _dataRecords
		return _dataRecords;
	}
	
	public ParamDouble getDefaultPulseFlow(){
		// Returns the field's current value as typed, whether or not it has passed validation.
		return _defaultPulseFlow_df.getParamValue();
	}
	
	void exportTable()
	{
		_table.exportData();
	}

	void printTable()
	{
		_table.printData();
	}

	void closeDialog()
	{
		setVisible(false);
	}
	
	public boolean isCanceled(){
		return _isCanceled;
	}
 

	/**
	 * Shows the dialog on its own with an empty reservoir list and no default flow. The dialog is
	 * modal, so setVisible blocks until it hides, and then the process exits.
	 */
	public static void main(String[] args)
	{
		try
		{
		  LookAndFeel.setLookAndFeel();
		}
		catch (Exception e) {	}

		PulseRoutingOptionsDialog dlg = new	PulseRoutingOptionsDialog(null,	true);
		dlg.fillForm(new Vector(), null);
		dlg.setVisible(true);
		System.exit(0);
	}
}
