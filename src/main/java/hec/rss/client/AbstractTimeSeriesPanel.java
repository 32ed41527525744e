package hec.rss.client;

import hec.gui.AbstractEditorPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.util.RMAIO;

/**
 * Table of the input time series of an alternative: one row per location and variable, with the
 * input position, the DSS file and the parts of the DSS pathname (the D part is not shown).
 * Subclasses fill the rows and decide which cells may be edited.
 */
public abstract class AbstractTimeSeriesPanel extends AbstractEditorPanel implements AlternativePanel
{
	/** The input position shown for observed data (-1). */
	public static final String OBS_INPUT = "OBS";
	/** The input position shown for the default data (0). */
	public static final String DEFAULT_INPUT = "Default";

	private static final String[] COLUMNS = {"Location", "Variable", "Input", "DSS File", "Part A",
			"Part B", "Part C", "Part E", "Part F"};

	/** The required time-series proxies of the rows. */
	protected Vector _reqTSProxyVec;
	/**
	 * The choices of the input column: index 0 is observed data (-1), index 1 the default data (0),
	 * and the entries from index 2 on start with their position number.
	 */
	protected Vector<String> _inputVec = new Vector<>();
	protected boolean _inputColVisible = true;
	protected JPanel _buttonPanel;

	protected RmaJTable timeSeriesTable = new RmaJTable(this, COLUMNS)
	{
		/** A cell never filled in (a row appended with only its location and variable) is empty text. */
		@Override
		public Object getValueAt(int row, int col)
		{
			Object v = super.getValueAt(row, col);
			return v == null ? "" : v;
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			if (col == getLocationCol() || col == getVariableCol())
				return false;
			return isTableCellEditable(row, col);
		}
	};

	protected AbstractTimeSeriesPanel()
	{
		super(new GridBagLayout());
		_inputVec.add(OBS_INPUT);
		_inputVec.add(DEFAULT_INPUT);
		buildControls();
	}

	/**
	 * Lays out the table over the button panel.
	 */
	protected void buildControls()
	{
		timeSeriesTable.setColumnBackground(getLocationCol(), Color.lightGray);
		timeSeriesTable.setColumnBackground(getVariableCol(), Color.lightGray);
		timeSeriesTable.setNumRows(0);
		timeSeriesTable.setRowSelectionAllowed(true);
		timeSeriesTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		timeSeriesTable.setAddRemoveEnabled(false);
		timeSeriesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		timeSeriesTable.getColumnModel().getColumn(getInputCol()).setCellEditor(
				new DefaultCellEditor(new JComboBox<>(_inputVec)));
		timeSeriesTable.setColumnVisible(getInputCol(), false, 50);
		_inputColVisible = false;

		add(timeSeriesTable.getScrollPane(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.insets(5, 5, 0, 5), 0, 0));

		_buttonPanel = new JPanel(new GridBagLayout());
		add(_buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 5, 5), 0, 0));
	}

	protected int getLocationCol()
	{
		return 0;
	}

	protected int getVariableCol()
	{
		return 1;
	}

	protected int getInputCol()
	{
		return 2;
	}

	protected int getDssFileCol()
	{
		return 3;
	}

	protected int getAPartCol()
	{
		return 4;
	}

	protected int getBPartCol()
	{
		return 5;
	}

	protected int getCPartCol()
	{
		return 6;
	}

	protected int getEPartCol()
	{
		return 7;
	}

	protected int getFPartCol()
	{
		return 8;
	}

	public boolean isInputColVisible()
	{
		return _inputColVisible;
	}

	/**
	 * The input position of an input column entry: -1 for observed data, 0 for the default data,
	 * else the number the entry starts with.
	 */
	protected int getInputPos(String inputName)
	{
		if (inputName == null || inputName.trim().isEmpty() || DEFAULT_INPUT.equals(inputName)
				|| inputName.equals(_inputVec.get(1)))
			return 0;
		if (OBS_INPUT.equals(inputName))
			return -1;
		return RMAIO.parseInt(RMAIO.getType(inputName.trim(), " "), 0);
	}

	/**
	 * Shows the input position of a row in the input column.
	 */
	protected void setInputPos(int pos, int row)
	{
		timeSeriesTable.setValueAt(pos < 0 ? OBS_INPUT : pos == 0 ? _inputVec.get(1) : String.valueOf(pos), row,
				getInputCol());
	}

	protected boolean isTableCellEditable(int row, int col)
	{
		return true;
	}

	protected boolean isDefaultVariant()
	{
		return true;
	}

	/**
	 * Called when the editor window closes; subclasses close the windows they opened.
	 */
	public void windowClosing()
	{
	}

	/**
	 * Enables or disables editing: the table and the buttons under it.
	 */
	public void setPanelEnabled(boolean enabled)
	{
		timeSeriesTable.setEnabled(enabled);
		for (java.awt.Component c : _buttonPanel.getComponents())
			c.setEnabled(enabled);
	}

	/**
	 * Sets the programs that can supply input: each program listed before startName in the
	 * program order becomes an input choice "position name" (positions count from 1). With any
	 * such program, the input column is shown. A null or empty order leaves only the observed and
	 * default choices and hides the column.
	 */
	public void setProgramOrder(Vector<String> programNames, String startName)
	{
		while (_inputVec.size() > 2)
			_inputVec.remove(_inputVec.size() - 1);
		if (programNames != null)
		{
			for (int i = 0; i < programNames.size(); i++)
			{
				String name = programNames.get(i);
				if (name == null)
					continue;
				if (startName != null && name.equals(startName))
					break;
				_inputVec.add((i + 1) + " " + name);
			}
		}
		boolean show = _inputVec.size() > 2;
		timeSeriesTable.getColumnModel().getColumn(getInputCol()).setCellEditor(
				new DefaultCellEditor(new JComboBox<>(_inputVec)));
		timeSeriesTable.setColumnVisible(getInputCol(), show, 50);
		_inputColVisible = show;
	}

	public RmaJTable getTimeSeriesTable()
	{
		return timeSeriesTable;
	}

	@Override
	/** Saves the alternative as any named type is saved. */
	public boolean savePanel(hec.rss.model.RssAlt alternative)
	{
		return savePanel((hec.lang.NamedType) alternative);
	}

	/** A panel that shows the network's records overrides this. */
	public void setSystem(hec.rss.model.RssSystem system)
	{
	}

	/** Clears the table. */
	public void clearPanel()
	{
		timeSeriesTable.clearSelection();
		timeSeriesTable.deleteCells();
	}

	public String getTabname()
	{
		return "Time-Series";
	}
}
