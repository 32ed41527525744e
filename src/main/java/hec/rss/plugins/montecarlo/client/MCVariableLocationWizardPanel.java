/*
 * Wizard panel that lists each distinct location and variable pair among the system's active time
 * series. Selecting a row writes "Time Series - location : variable" into a disabled name field.
 * fillPanel must be called with an alternative before the table has rows. getSelectedTimeSeries
 * then reads the two cells of the selected row. fillEditPanel writes a discrete variable's
 * parameter-equal string into the same field.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.model.TSRecordProxy;
import hec.gui.WizardPanel;
import hec.rss.model.RssAlt;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.model.MCInputStochasticVariableImpl;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

public class MCVariableLocationWizardPanel extends WizardPanel
{
	/**
	 * Returned by getPanelName as this panel's wizard title.
	 */
	public static final String PANEL_NAME = "TS Multiplier Location and Parameter";

	/**
	 * Disabled below, so only the selection listener, setVariableName and fillEditPanel change its
	 * text.
	 */
	RmaJTextField _variableNameField;
	RmaJTable _tsTable;

	/**
	 * Constructor
	 */
	public MCVariableLocationWizardPanel(MCInputPanel panelListener)
	{
		super(new GridBagLayout());
		
		buildPanel();
	}
	
	/**
	 * Build the variable name and time series selection table portion of the panel
	 */
	private void buildPanel()
	{
		// Define and place a label
		JLabel label = new JLabel("Select Location and Parameter");

		// Set the font to bold
		Font font = label.getFont();
		// BOLD is the static Font.BOLD constant reached through the instance. The new font keeps
		// the label's family and size.
		int style = font.BOLD;
		font = new Font(font.getName(), style, font.getSize());
		label.setFont(font);

		GridBagConstraints constraints = new GridBagConstraints();

		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(5, 5, 0, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		add(label, constraints);

		// Define and place a panel for the variable name
		JPanel panel = new JPanel(new GridBagLayout());

		// The name row spans both columns with weightx 1, so the text field can widen with the
		// panel.
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		add(panel, constraints);

		// Label the text field
		JLabel tLabel = new JLabel("Variable");


		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 5, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		panel.add(tLabel, c);


		// Define and place a text field
		_variableNameField = new RmaJTextField();

		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.gridy = 0;
		cc.weightx = 1;
		cc.insets = new Insets(5, 5, 0, 5);
		cc.fill = GridBagConstraints.HORIZONTAL;
		cc.anchor = GridBagConstraints.NORTHWEST;
		panel.add(_variableNameField, cc);
		_variableNameField.setEnabled(false);

		// Define and place a table of values
		JLabel label2 = new JLabel("Input Time Series");
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridx = 0;
		c2.gridy = 2;
		c2.anchor = GridBagConstraints.NORTHWEST;
		c2.fill = GridBagConstraints.NONE;
		c2.insets = RmaInsets.INSETS5500;
		add(label2, c2);

		_tsTable = new RmaJTable(
				this,
				new String[] { "Location", "Variable" });

		_tsTable.setColumnSelectionAllowed(false);
		_tsTable.setCellSelectionEnabled(false);
		_tsTable.setRowSelectionAllowed(true);
		// Multiple rows may be selected, but the listener and getSelectedTimeSeries read only
		// getSelectedRow, which is the lowest selected index.
		_tsTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_tsTable.setAddRemoveEnabled(false);
		
		GridBagConstraints c3 = new GridBagConstraints();
		c3.gridx = 0;
		c3.gridy = 3;
		c3.gridwidth = 2;
		c3.weighty = 1;
		c3.weightx = 1;
		c3.anchor = GridBagConstraints.NORTHWEST;
		c3.fill = GridBagConstraints.BOTH;
		c3.insets = RmaInsets.INSETS5500;
		add(_tsTable.getScrollPane(), c3);

		// Sets the table selection listener
		_tsTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
			{

				public void valueChanged(ListSelectionEvent e)
				{
					int row = _tsTable.getSelectedRow();
					// The row is -1 when the selection is cleared, for example by fillPanel's
					// clearSelection. In that case the field keeps its text.
					if (row < 0)
					{
						return;
					}
					// A non-String cell leaves its entry null, which the concatenation prints as
					// "null". A row ("Dam A", "Flow") gives "Time Series - Dam A : Flow".
					String[] tsInfo = new String[2];
					Object o = _tsTable.getValueAt(row, 0);
					if (o instanceof String)
					{
						tsInfo[0] = (String)o;
					}
					o = _tsTable.getValueAt(row, 1);
					if (o instanceof String)
					{
						tsInfo[1] = (String)o;
					}
					_variableNameField.setText("Time Series - " + tsInfo[0] + " : " + tsInfo[1]);
				}
			});
	}
	
	public void setVariableName(String variableName)
	{
		_variableNameField.setText(variableName);
	}
	
	public String getVariableName()
	{
		return _variableNameField.getText();
	}	
	
	/**
	 * Returns column 0 and column 1 of the first selected row. selectedRows[1] holds column index
	 * 1, so subtracting one addresses column 0. An entry stays null when its cell is not a String.
	 */
	public String[] getSelectedTimeSeries()
	{
		String[] tsName = new String[2];
		int[] selectedRows = new int[2];
		selectedRows[0] = _tsTable.getSelectedRow();
		selectedRows[1] = 1;
		if (_tsTable.getValueAt(selectedRows[0], selectedRows[1] - 1) != null)
		{
			if (_tsTable.getValueAt(selectedRows[0], selectedRows[1] - 1) instanceof String)
			{
				tsName[0] = (String) _tsTable.getValueAt(
						selectedRows[0], selectedRows[1] - 1);
			}
		}
		if (_tsTable.getValueAt(selectedRows[0], selectedRows[1]) != null)
		{			
			if (_tsTable.getValueAt(selectedRows[0], selectedRows[1]) instanceof String)
			{
				tsName[1] = (String) _tsTable.getValueAt(
						selectedRows[0], selectedRows[1]);
			}
		}
		return tsName;
	}
	
	public String getPanelName()
	{
		return PANEL_NAME;
	}

	public boolean isValidPanel()
	{
		// Always valid, so this panel never blocks the wizard from advancing.
		return true;
	}
	
	/**
	 * Fills the time series table
	 * 
	 * @param alt
	 */
	public void fillPanel(RssAlt alt)
	{
		RssSystem rssSystem = alt.getSystem();
		// If the system or the input time-series data set is null, the method returns before the
		// table is touched, so existing rows remain.
		if (rssSystem == null) return;
		if (alt.getInputTSDataSet() == null) return;
		alt.getInputTSDataSet();
		// Clears the selection first, then empties the table, so stale rows are removed before
		// refilling.
		_tsTable.clearSelection();
		_tsTable.setNumRows(0);
		_tsTable.deleteCells();
		if (rssSystem == null)
		{
			_tsTable.setNumRows(0);
			return;
		}
		Vector tsProxies = rssSystem.getActiveTSProxies(null, 1);
		if (tsProxies == null)
		{
			return;
		}
		Vector addedTimeSeriesNames = new Vector();
		for (int i = 0; i < tsProxies.size(); i++)
		{
			TSRecordProxy tp = (TSRecordProxy) tsProxies.elementAt(i);
			if (tp == null)
			{
				continue;
			}
			Vector newCol = new Vector();
			// Proxies that map to the same location and variable are merged. Two proxies both
			// resolving to "Dam A" and "Flow" share the key "Dam A-Flow", and only the first adds
			// a row.
			String locationKey = rssSystem.getNameForKeyString(tp.getName());
			String variableName = RssModelVariableSet.getVariableName(tp.getVariableId());
			String locationAndVariable = locationKey + "-" + variableName;
			if (!addedTimeSeriesNames.contains(locationAndVariable))
			{
				newCol.addElement(locationKey);
				newCol.addElement(variableName);
				addedTimeSeriesNames.addElement(locationAndVariable);
				_tsTable.appendRow(newCol);
				// Passes false for the row just appended, which is at row count minus one.
				_tsTable.setRowEnabled(false, _tsTable.getRowCount() - 1);
			}
		}
	}

	public void fillEditPanel(MCInputStochasticVariableImpl variable)
	{
		// Only the discrete distribution type copies the parameter-equal string into the field.
		// Other types leave the field unchanged.
		if (variable.getDistributionType() == MCInputStochasticVariableImpl.DISCRETE)
		{
			_variableNameField.setText(variable.getParameterEqualString());
		}
	}
}
