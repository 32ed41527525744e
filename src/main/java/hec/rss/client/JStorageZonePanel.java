/*
 * Edits the storage zones of one operation set, one zone at a time, and writes them back into the
 * zones they came from. setData or addData supplies the zones. selectZone saves a modified zone
 * through savePanel and then loads the named one with fillPanel. fillPanel sets the controls with
 * _filling raised, so listeners neither mark the panel modified nor convert values, and ends in
 * setFunctionType, which picks the card table for the zone's independent variable. User edits go
 * through changed, which marks the panel modified and replots. The tables share _colLabels2 and
 * the x and y parameter fields with this panel, and replot reads the shown zone from its table.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.heclib.util.HecTime;
import hec.model.ModelVariable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.model.SeasonalRecordExt;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.IndependentVariable;
import hec.rss.model.StateVariable;
import hec.rss.model.StorageZone;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.TimeSeriesGlobalVariable;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTextField;

/**
 * Editor of a storage zone of an operation set: its description, whether its top is an elevation
 * or a storage, what its top is a function of (date, date and time, a model, state, global or
 * external variable, or two variables), the table of that function, and a plot of the tops of
 * the operation set's zones over the year.
 */
public class JStorageZonePanel extends DefaultJPanel
{
	/**
	 * CardLayout keys of the tables; the two-variable card also uses entries 0 and 2 for its own
	 * seasonal and paired cards.
	 */
	static final String[] CARD_NAMES = {"Date", "Date and Time", "Function of Variable",
			"Seasonal Function of Variable", "Two Variable", "Blank Panel"};
	/**
	 * The index is the interpolation type kept in records. setFunctionType maps an out-of-range
	 * type to 0, and replot clamps it to 0..2 and lowercases it, so type 1 plots as "cubic".
	 */
	public static final String[] INTERPOLATION_TYPES = {"Linear", "Cubic", "Step"};
	/**
	 * Index 1 means a storage zone and 0 an elevation zone, as read by fillPanel, zoneTypeChanged
	 * and savePanel.
	 */
	public static final String[] ZONE_TYPES = {"Elevation", "Storage"};
	/** Column labels of the curves of a multi-curve zone function that has none of its own. */
	public static final String[] DEFAULT_CURVE_LABELS = {"Curve 1"};
	/** Background of a table that cannot be edited. */
	public static final java.awt.Color DISABLED_COLOR = javax.swing.UIManager.getColor("TextField.disabledBackground") != null
			? javax.swing.UIManager.getColor("TextField.disabledBackground") : java.awt.Color.lightGray;

	/**
	 * Holds StorageZone elements; stays null until setData or addData.
	 */
	Vector _zoneData;
	/**
	 * Null after setData until fillPanel or selectZone picks a zone; savePanel refuses to save
	 * while it is null.
	 */
	StorageZone _currentZone;
	JOperationsPanel _parent;
	IndependentVariable _independentVariable;
	/**
	 * -1 means no function is defined, so editSeasonalVariation does nothing and savePanel writes
	 * no table.
	 */
	int _currentFunctionType = -1;
	/**
	 * The table of the card shown; null after clearPanel until setFunctionType runs.
	 */
	JStorageZonePanel$ZoneTablePanel _currentPanel;

	/**
	 * Stays -1 when setXParameter finds no known parameter for the variable.
	 */
	int _xParamId = -1;
	/**
	 * setYParameter switches this, the string below and _colLabels2[1] together when the zone type
	 * changes.
	 */
	int _yParamId = Parameter.PARAMID_ELEV;
	String _xParamString = "undef x";
	String _yParamString = "Top Elevation";
	/** Shared with the date and paired values tables, which overwrite entry 0 in place. */
	String[] _colLabels2 = {"Date", "Top Elevation (%S)"};

	/**
	 * Made visible only while the two-variable card is shown.
	 */
	JButton _editColumnValuesButton = new JButton("Edit Column Values...");
	private RmaJTextField _nameTxt = new RmaJTextField();
	private RmaJDescriptionField _descriptionTxt = new RmaJDescriptionField();
	private RmaJTextField _functionOfTxt = new RmaJTextField();
	private JButton _defineFunctionBtn = new JButton("Define...");
	private RmaJComboBox _interpolationCombo = new RmaJComboBox(INTERPOLATION_TYPES);
	private RmaJComboBox _zoneTypeCombo = new RmaJComboBox(ZONE_TYPES);
	private RssCheckBoxEditPanel _seasonalVariationCB = new RssCheckBoxEditPanel("Seasonal Variation");
	private JPanel _cardPanel = new JPanel(new CardLayout());
	private JStorageZonePanel$ZoneTablePanel _blankPanel;
	private JStorageZonePanel$DateTablePanel _datePanel;
	private JStorageZonePanel$DateTimeTablePanel _dateTimePanel;
	private JStorageZonePanel$PairedValuesPanel _pairedValuesPanel;
	private JStorageZonePanel$SeasonalPairedValuesPanel _seasonalPairedValuesPanel;
	private JStorageZonePanel$TwoVariableRuleCurvesPanel _twoVariablePanel;
	private JStorageZonePanel$MyG2dPanel _plotPanel = new JStorageZonePanel$MyG2dPanel(this);
	private IndependentVariableDialog _independentVariableDialog;
	/**
	 * True while fillPanel loads a zone and while setFunctionType sets the interpolation combo, so
	 * the item listeners treat the change as loading rather than an edit.
	 */
	private boolean _filling;

	public JStorageZonePanel()
	{
		setLayout(new GridBagLayout());
		buildControls();
	}

	private void buildControls()
	{
		Insets insets = RmaInsets.insets(5, 5, 0, 5);
		JPanel top = new JPanel(new GridBagLayout());
		top.add(new JLabel("Storage Zone:"), new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		// The name is read-only here and is set only by fillPanel, setZoneName or clearPanel.
		_nameTxt.setEditable(false);
		_nameTxt.setModifiable(false);
		top.add(_nameTxt, new RmaGridBagConstraints(1, 0, 3, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		top.add(new JLabel("Description:"), new RmaGridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		top.add(_descriptionTxt, new RmaGridBagConstraints(1, 1, 3, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		top.add(new JLabel("Top of Zone is an:"), new RmaGridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		top.add(_zoneTypeCombo, new RmaGridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		top.add(new JLabel("Interp.:"), new RmaGridBagConstraints(2, 2, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
		top.add(_interpolationCombo, new RmaGridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		top.add(new JLabel("Function of:"), new RmaGridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
		_functionOfTxt.setEditable(false);
		_functionOfTxt.setModifiable(false);
		top.add(_functionOfTxt, new RmaGridBagConstraints(1, 3, 2, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, insets, 0, 0));
		top.add(_defineFunctionBtn, new RmaGridBagConstraints(3, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, insets, 0, 0));
		add(top, new RmaGridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0));

		// Shown when the zone has no independent variable or its type matches no other card.
		_blankPanel = new JStorageZonePanel$ZoneTablePanel(this, new GridBagLayout());
		_blankPanel.add(new JLabel("Zone Function Not Defined"));
		_datePanel = new JStorageZonePanel$DateTablePanel(this);
		_dateTimePanel = new JStorageZonePanel$DateTimeTablePanel(this);
		_pairedValuesPanel = new JStorageZonePanel$PairedValuesPanel(this);
		_seasonalPairedValuesPanel = new JStorageZonePanel$SeasonalPairedValuesPanel(this);
		_twoVariablePanel = new JStorageZonePanel$TwoVariableRuleCurvesPanel(this);
		// setFunctionType shows CARD_NAMES[type] for date and date-and-time variables, so these
		// first two cards must sit at the indices of those type values.
		_cardPanel.add(CARD_NAMES[0], _datePanel);
		_cardPanel.add(CARD_NAMES[1], _dateTimePanel);
		_cardPanel.add(CARD_NAMES[2], _pairedValuesPanel);
		_cardPanel.add(CARD_NAMES[3], _seasonalPairedValuesPanel);
		_cardPanel.add(CARD_NAMES[4], _twoVariablePanel);
		_cardPanel.add(CARD_NAMES[5], _blankPanel);
		// The tables and the plot column each take half of any extra width.
		add(_cardPanel, new RmaGridBagConstraints(0, 1, 1, 1, 0.5, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));

		JPanel right = new JPanel(new GridBagLayout());
		right.add(_seasonalVariationCB, new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		right.add(_editColumnValuesButton, new RmaGridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		right.add(_plotPanel, new RmaGridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		add(right, new RmaGridBagConstraints(1, 1, 1, 1, 0.5, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, insets, 0, 0));
		// Hidden until setFunctionType shows a two-variable table.
		_editColumnValuesButton.setVisible(false);
		// Configures the plot once so the panel draws before any zone is loaded.
		configurePlot();

		_defineFunctionBtn.addActionListener(e -> displayDefineFunctionDialog());
		_interpolationCombo.addItemListener(e -> changed());
		// Only the SELECTED event of a user change reaches zoneTypeChanged, so the table values
		// are converted once per change and never during loading.
		_zoneTypeCombo.addItemListener(e ->
		{
			if (!_filling && e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
				zoneTypeChanged();
		});
		_seasonalVariationCB.addActionListener(e -> editSeasonalVariation());
	}

	/**
	 * Ignored while _filling is set, so loading a zone leaves it unmodified and does not trigger a
	 * replot.
	 */
	private void changed()
	{
		if (!_filling)
		{
			setModified(true);
			replot();
		}
	}

	public void setParent(JPanel parent)
	{
		// The parent must be a JOperationsPanel, or the cast throws ClassCastException.
		_parent = (JOperationsPanel) parent;
	}

	/** The zones of the operation set; the first is shown until another is selected. */
	public void setData(Vector zones)
	{
		_zoneData = zones;
		// Clearing the current zone makes the next fillPanel show the first zone of the new list.
		_currentZone = null;
	}

	public void addData(StorageZone zone)
	{
		// The vector is created on first use; the zone shown does not change.
		if (_zoneData == null)
			_zoneData = new Vector();
		_zoneData.addElement(zone);
	}

	/**
	 * Saves the zone shown, then shows the named zone. False when the save is refused, leaving the
	 * panel on the zone it showed.
	 */
	public boolean selectZone(String zoneName)
	{
		if (zoneName == null)
			return false;
		// savePanel returns false when no zone is shown, so a modified panel without a zone
		// refuses every selection.
		if (isModified() && !savePanel())
			return false;
		for (int i = 0; _zoneData != null && i < _zoneData.size(); i++)
		{
			StorageZone zone = (StorageZone) _zoneData.elementAt(i);
			if (zoneName.equalsIgnoreCase(zone.getName()))
			{
				_currentZone = zone;
				fillPanel();
				return true;
			}
		}
		// An unknown name still returns true; the panel keeps the zone it showed, saved if it was
		// modified.
		return true;
	}

	public void setZoneName(String name)
	{
		_nameTxt.setText(name);
		replot();
	}

	public void fillPanel()
	{
		// With no zones the controls are left as they are.
		if (_zoneData == null || _zoneData.isEmpty())
			return;
		if (_currentZone == null)
			_currentZone = (StorageZone) _zoneData.elementAt(0);
		// The finally block lowers _filling even if loading throws, so later edits are still
		// noticed.
		_filling = true;
		try
		{
			// Emptying every table keeps setFunctionType from reusing the previous zone's rows,
			// because it takes a date table's contents when it gets no record.
			clearPanel();
			StorageZone zone = _currentZone;
			_nameTxt.setText(zone.getName());
			_descriptionTxt.setText(zone.getDescription());
			_zoneTypeCombo.setSelectedIndex(zone.getZoneTypeID() == StorageZone.ZONETYPEID_STOR ? 1 : 0);
			// Set before setFunctionType so a newly built record or paired table gets the zone's y
			// parameter.
			setYParameter(zone.getZoneTypeID());
			_independentVariable = zone.getIndependentVariable();
			// -1 when there is no variable; that case reads the seasonal record here, but
			// setFunctionType then shows the blank card.
			int type = _independentVariable == null ? -1 : _independentVariable.getType();
			Object data;
			// The checkbox has to be set before setFunctionType, because its state decides between
			// the seasonal and the plain paired card.
			if (type == IndependentVariable.DATE_TYPE || type == IndependentVariable.DATE_TIME_TYPE || type == -1)
			{
				_seasonalVariationCB.setSelected(false);
				data = zone.getSeasonalRecord();
			}
			else
			{
				data = zone.getFunctionElevation();
				_seasonalVariationCB.setSelected(data instanceof SeasonalPairedValues && zone.hasSeasonalVariation());
			}
			setFunctionType(type, data);
		}
		finally
		{
			_filling = false;
		}
		// Loading ends with replots through setFunctionType, and the loaded zone counts as
		// unmodified.
		setModified(false);
	}

	/**
	 * A storage zone gives the y column label "Top Storage (%S)", and an elevation zone gives "Top
	 * Elevation (%S)".
	 */
	private void setYParameter(int zoneTypeId)
	{
		boolean storage = zoneTypeId == StorageZone.ZONETYPEID_STOR;
		_yParamId = storage ? Parameter.PARAMID_STOR : Parameter.PARAMID_ELEV;
		_yParamString = storage ? "Top Storage" : "Top Elevation";
		_colLabels2[1] = _yParamString + " (%S)";
	}

	/**
	 * Switching between elevation and storage converts the values of the table through the
	 * reservoir's storage function.
	 */
	private void zoneTypeChanged()
	{
		int zoneType = _zoneTypeCombo.getSelectedIndex() == 1 ? StorageZone.ZONETYPEID_STOR : StorageZone.ZONETYPEID_ELEV;
		setYParameter(zoneType);
		// Without a shown table or reservoir element, only the y parameter fields change and the
		// table values and column labels stay as they were.
		if (_currentPanel != null && _currentZone != null && _currentZone.getReservoirElement() != null)
		{
			_currentPanel.convertTableValues(_yParamId);
			String label = _yParamString + " (%S)";
			if (_currentPanel instanceof JStorageZonePanel$DateTablePanel)
				((JStorageZonePanel$DateTablePanel) _currentPanel).updateParameterColumnLabel(label, _yParamId);
			else if (_currentPanel instanceof JStorageZonePanel$DateTimeTablePanel)
				((JStorageZonePanel$DateTimeTablePanel) _currentPanel).updateParameterColumnLabel(label, _yParamId);
			else if (_currentPanel instanceof JStorageZonePanel$PairedValuesPanel)
				((JStorageZonePanel$PairedValuesPanel) _currentPanel).updateParameterColumnLabel(label, _yParamId);
			else if (_currentPanel instanceof JStorageZonePanel$SeasonalPairedValuesPanel)
				((JStorageZonePanel$SeasonalPairedValuesPanel) _currentPanel).updateParameterColumnLabel(label, _yParamId);
			else if (_currentPanel instanceof JStorageZonePanel$TwoVariableRuleCurvesPanel)
				((JStorageZonePanel$TwoVariableRuleCurvesPanel) _currentPanel).updateParameterColumnLabel(label, _yParamId);
		}
		// The replot rebuilds the y axis label from the new _yParamString.
		changed();
	}

	/**
	 * Shows the table of the function type with the given data, or with what the table holds, or
	 * empty.
	 */
	public void setFunctionType(int type, Object data)
	{
		_currentFunctionType = type;
		_functionOfTxt.setText(_independentVariable == null ? "Function Not Defined"
				: _independentVariable.buildFunctionOfString(_currentZone));
		// The checkbox is off except for variable-based functions, which enable it further down.
		_seasonalVariationCB.setEnabled(false);
		_editColumnValuesButton.setVisible(false);
		// Two-variable and blank cards leave the interpolation combo on Linear.
		int interpType = 0;
		String card;
		// A date table takes the given record first, then what the target table already holds, and
		// otherwise a new record with the y parameter and the zone's unit system (0 when there is
		// no zone).
		if (type == IndependentVariable.DATE_TYPE || type == IndependentVariable.DATE_TIME_TYPE)
		{
			JStorageZonePanel$ZoneTablePanel panel = type == IndependentVariable.DATE_TYPE ? _datePanel : _dateTimePanel;
			SeasonalRecord record;
			if (data instanceof SeasonalRecord)
				record = (SeasonalRecord) data;
			else if (!panel.isEmpty())
				record = (SeasonalRecord) panel.saveTable();
			else
			{
				record = new SeasonalRecord();
				record.setParameterId(_yParamId);
				record.setUnitSystem(_currentZone == null ? 0 : _currentZone.getUnitSystem());
			}
			panel.setData(record);
			_currentPanel = panel;
			card = CARD_NAMES[type];
			interpType = record.getInterpolationType();
			_seasonalVariationCB.setSelected(false);
		}
		else if (type == IndependentVariable.TWO_VARIABLE_TYPE)
		{
			// A row variable by date calls for a SeasonalRecordExt and any other for a
			// PairedValuesExt. Data of the other class is replaced by the zone's user-defined
			// table, and a null result by an empty one.
			IndependentVariable row = _independentVariable.getRowVariable();
			boolean byDate = row != null && (row.getType() == IndependentVariable.DATE_TYPE
					|| row.getType() == IndependentVariable.DATE_TIME_TYPE);
			Object table = data;
			if (byDate && !(table instanceof SeasonalRecordExt))
				table = _currentZone == null ? new SeasonalRecordExt() : _currentZone.getUserDefinedSeasonalRecordExt();
			else if (!byDate && !(table instanceof PairedValuesExt))
				table = _currentZone == null ? new PairedValuesExt() : _currentZone.getUserDefinedPairedValuesExt();
			_twoVariablePanel.rebuildTableFirstColumnLabel();
			_twoVariablePanel.setData(table == null ? (byDate ? new SeasonalRecordExt() : new PairedValuesExt()) : table);
			_currentPanel = _twoVariablePanel;
			card = CARD_NAMES[4];
			_editColumnValuesButton.setVisible(true);
		}
		else if (type == IndependentVariable.MODEL_VARIABLE_TYPE || type == IndependentVariable.TIME_SERIES_TYPE
				|| type == IndependentVariable.STATE_VARIABLE_TYPE || type == IndependentVariable.GLOBAL_VARIABLE_TYPE)
		{
			// Sets _xParamId and _colLabels2[0] before the paired tables are built from them.
			setXParameter(type);
			// A SeasonalPairedValues passed in is reused, with its x and y parameters overwritten;
			// any other data starts an empty seasonal table.
			if (_seasonalVariationCB.isSelected())
			{
				SeasonalPairedValues spv = data instanceof SeasonalPairedValues ? (SeasonalPairedValues) data
						: new SeasonalPairedValues();
				spv.setParamXId(_xParamId);
				spv.setParamYId(_yParamId);
				_seasonalPairedValuesPanel.setData(spv);
				_currentPanel = _seasonalPairedValuesPanel;
				card = CARD_NAMES[3];
				interpType = spv.getInterpolationType();
			}
			else
			{
				// Given seasonal data, the plain table takes its getPairedValues; this is how
				// unchecking seasonal variation keeps a table.
				PairedValues pv = data instanceof SeasonalPairedValues ? ((SeasonalPairedValues) data).getPairedValues()
						: data instanceof PairedValues ? (PairedValues) data : null;
				if (pv == null)
				{
					pv = new PairedValues();
					pv.setUnitSystem(_currentZone == null ? 0 : _currentZone.getUnitSystem());
				}
				pv.setParamXId(_xParamId);
				pv.setParamYId(_yParamId);
				_pairedValuesPanel.setData(pv);
				_currentPanel = _pairedValuesPanel;
				card = CARD_NAMES[2];
				interpType = pv.getInterpolationType();
			}
			// The checkbox is enabled only for model, time-series, state and global variables.
			_seasonalVariationCB.setEnabled(true);
		}
		else
		{
			_currentPanel = _blankPanel;
			card = CARD_NAMES[5];
		}
		((CardLayout) _cardPanel.getLayout()).show(_cardPanel, card);
		// Saves the caller's flag and restores it afterwards, so the combo change is not seen as
		// an edit and fillPanel stays in filling mode.
		boolean filling = _filling;
		_filling = true;
		_interpolationCombo.setSelectedIndex(interpType >= 0 && interpType < INTERPOLATION_TYPES.length ? interpType : 0);
		_filling = filling;
		replot();
	}

	/** The x parameter of a zone that is a function of a variable. */
	private void setXParameter(int type)
	{
		// When no parameter is found, _xParamString keeps its previous text and _xParamId stays
		// -1.
		_xParamId = -1;
		if (type == IndependentVariable.MODEL_VARIABLE_TYPE)
		{
			ModelVariable mv = _independentVariable.getModelVariable();
			if (mv != null)
			{
				_xParamId = mv.getParamId();
				_xParamString = Parameter.getParamString(_xParamId);
			}
		}
		else if (type == IndependentVariable.STATE_VARIABLE_TYPE)
		{
			// State and global variables read the zone's system, so a zone must be shown.
			StateVariable sv = _currentZone.getSystem().getStateVariable(_independentVariable.getStateVariableId());
			if (sv != null)
			{
				_xParamString = sv.getParamName();
				// parameterId gives -1 when the name is not a known parameter.
				_xParamId = parameterId(sv.getParamType());
			}
		}
		else if (type == IndependentVariable.GLOBAL_VARIABLE_TYPE)
		{
			GlobalVariable gv = _currentZone.getSystem().getGlobalVariable(_independentVariable.getGlobalVariableId());
			if (gv instanceof TimeSeriesGlobalVariable)
			{
				_xParamString = ((TimeSeriesGlobalVariable) gv).getParameterType();
				_xParamId = parameterId(_xParamString);
			}
		}
		else
		{
			// Time-series variables label the x column with the series name and leave _xParamId at
			// -1.
			_xParamString = _independentVariable.getTimeSeriesName();
		}
		// The x column label shared with the paired tables.
		_colLabels2[0] = _xParamString;
	}

	/**
	 * Maps a parameter name to its id, or to -1 when the Parameter constructor throws
	 * DataSetIllegalArgumentException.
	 */
	private static int parameterId(String paramType)
	{
		try
		{
			return new Parameter(paramType).getParameterId();
		}
		catch (DataSetIllegalArgumentException ex)
		{
			return -1;
		}
	}

	/**
	 * Opens the independent variable dialog of zones; an accepted variable of another kind starts
	 * an empty table of that kind, while date and date and time keep the dates entered.
	 */
	protected void displayDefineFunctionDialog()
	{
		// The dialog needs the zone's system and reservoir element.
		if (_currentZone == null)
			return;
		// Created once and reused; its owner is the window holding this panel, cast to Frame or to
		// Dialog.
		if (_independentVariableDialog == null)
		{
			Window w = SwingUtilities.windowForComponent(this);
			_independentVariableDialog = w instanceof Frame
					? new IndependentVariableDialog((Frame) w, true, IndependentVariableDialog.DIALOG_TYPE_ZONE, "Storage Zone")
					: new IndependentVariableDialog((Dialog) w, true, IndependentVariableDialog.DIALOG_TYPE_ZONE, "Storage Zone");
		}
		_independentVariableDialog.setNetwork(_currentZone.getSystem());
		_independentVariableDialog.setElement(_currentZone.getReservoirElement());
		if (_independentVariable != null)
			_independentVariableDialog.setIndependentVariable(_independentVariable);
		_independentVariableDialog.setVisible(true);
		// A canceled dialog leaves the variable, table and modified state unchanged.
		if (_independentVariableDialog.isCanceled())
			return;
		IndependentVariable old = _independentVariable;
		_independentVariable = _independentVariableDialog.getIndependentVariable();
		int newType = _independentVariable.getType();
		Object data = null;
		// The old table is kept for a switch between date and date and time, for example DATE to
		// DATE_TIME, or between time series, when the table is not empty. It is also kept when the
		// new variable is the same as the old. Otherwise setFunctionType gets null and starts from
		// empty data.
		if (old != null)
		{
			int oldType = old.getType();
			boolean dates = (oldType == IndependentVariable.DATE_TYPE || oldType == IndependentVariable.DATE_TIME_TYPE) && (newType == IndependentVariable.DATE_TYPE || newType == IndependentVariable.DATE_TIME_TYPE);
			if ((dates || (newType == oldType && newType == IndependentVariable.TIME_SERIES_TYPE))
					&& _currentPanel != null && !_currentPanel.isEmpty())
				data = _currentPanel.saveTable();
			else if (_independentVariable.areTheSame(old))
				data = _currentPanel == null ? null : _currentPanel.saveTable();
		}
		setFunctionType(newType, data);
		setModified(true);
	}

	/**
	 * Checking seasonal variation asks for the season start dates; the plain table becomes the
	 * first season. Unchecking keeps the first season as the plain table.
	 */
	void editSeasonalVariation()
	{
		// Works only while a function is defined and the checkbox is enabled.
		if (_currentFunctionType < 0 || !_seasonalVariationCB.isEnabled())
			return;
		if (!_seasonalVariationCB.isSelected())
		{
			// When unchecking, the seasonal table is passed on, and setFunctionType's plain branch
			// takes its getPairedValues.
			Object spv = _currentPanel == _seasonalPairedValuesPanel ? _seasonalPairedValuesPanel.saveTable() : null;
			setFunctionType(_currentFunctionType, spv);
			setModified(true);
			return;
		}
		int[] times = _currentPanel == _seasonalPairedValuesPanel ? _seasonalPairedValuesPanel.getTimes() : null;
		// With no season times yet, the dialog opens with a single default time.
		if (times == null || times.length == 0)
			times = new int[] {1440};
		SeasonalVariationJDialog dlg = new SeasonalVariationJDialog(SwingUtilities.windowForComponent(this), true);
		dlg.fillForm(times, _seasonalPairedValuesPanel.getTimeInterpolation());
		dlg.setVisible(true);
		// A canceled dialog, or one with fewer than two dates, puts the checkbox back to whether
		// the seasonal card is shown.
		if (dlg.isCanceled() || dlg.getDateTimes().length <= 1)
		{
			_seasonalVariationCB.setSelected(_currentPanel == _seasonalPairedValuesPanel);
			return;
		}
		if (_currentPanel == _pairedValuesPanel)
		{
			// The plain table becomes the season starting "01Jan". An empty table gives an empty
			// seasonal table, and with the checkbox selected setFunctionType shows the seasonal
			// card.
			SeasonalPairedValues spv = new SeasonalPairedValues();
			PairedValues pv = (PairedValues) _pairedValuesPanel.saveTable();
			if (pv != null && pv.size() > 0)
				spv.setData(pv, "01Jan");
			setFunctionType(_currentFunctionType, spv);
		}
		// The season times from the dialog replace the seasons of the table now shown.
		_seasonalPairedValuesPanel.resetTimes(dlg.getDateTimes(), dlg.getIndices());
		_seasonalPairedValuesPanel.setTimeInterpolation(dlg.getInterpolationType());
		setModified(true);
		replot();
	}

	/**
	 * Writes the panel into the zone shown; false when there is none.
	 */
	@Override
	public boolean savePanel()
	{
		if (_currentZone == null)
			return false;
		StorageZone zone = _currentZone;
		zone.setDescription(_descriptionTxt.getText());
		zone.setZoneTypeID(_zoneTypeCombo.getSelectedIndex() == 1 ? StorageZone.ZONETYPEID_STOR : StorageZone.ZONETYPEID_ELEV);
		// A combo with no selection (-1) saves as interpolation 0.
		int interpolation = Math.max(0, _interpolationCombo.getSelectedIndex());
		// Without a variable or function type, only the description and zone type are written.
		if (_independentVariable != null && _currentFunctionType >= 0)
		{
			zone.setIndependentVariable(_independentVariable);
			Object table = _currentPanel.saveTable();
			if (table instanceof SeasonalRecord)
			{
				((SeasonalRecord) table).setInterpolationType(interpolation);
				zone.setSeasonalRecord((SeasonalRecord) table);
			}
			else if (table instanceof SeasonalPairedValues)
			{
				((SeasonalPairedValues) table).setInterpolationType(interpolation);
				((SeasonalPairedValues) table).setHasSeasonalVariation(true);
				zone.setFunctionElevation((SeasonalPairedValues) table);
			}
			else if (table instanceof PairedValues)
			{
				((PairedValues) table).setInterpolationType(interpolation);
				// A plain table is stored as a seasonal table starting "01Jan" with seasonal
				// variation off, so fillPanel reloads it with the checkbox unchecked.
				SeasonalPairedValues spv = new SeasonalPairedValues();
				spv.setData((PairedValues) table, "01Jan");
				spv.setHasSeasonalVariation(false);
				zone.setFunctionElevation(spv);
			}
			else if (table instanceof SeasonalRecordExt)
			{
				zone.setUseTwoVariableIndependentVariable(true);
				zone.setFunctionElevation((SeasonalRecordExt) table);
			}
			else if (table instanceof PairedValuesExt)
			{
				zone.setUseTwoVariableIndependentVariable(true);
				zone.setFunctionElevation((PairedValuesExt) table);
			}
		}
		// The saved zone is now unmodified, and the plot redraws from it.
		setModified(false);
		replot();
		return true;
	}

	public void clearPanel()
	{
		// The zone type, interpolation combo and seasonal checkbox are left as they are; fillPanel
		// sets them afterwards.
		_currentFunctionType = -1;
		_currentPanel = null;
		_independentVariable = null;
		_nameTxt.setText("");
		_descriptionTxt.setText("");
		_functionOfTxt.setText("");
		_datePanel.clearPanel();
		_dateTimePanel.clearPanel();
		_pairedValuesPanel.clearPanel();
		_seasonalPairedValuesPanel.clearPanel();
		_twoVariablePanel.clearPanel();
	}

	/**
	 * Plots the top of every zone of the operation set defined by date over the year; the zone
	 * shown is drawn from its table, so unsaved edits show.
	 */
	public void replot()
	{
		Vector plotObjects = new Vector();
		for (int i = 0; _zoneData != null && i < _zoneData.size(); i++)
		{
			StorageZone zone = (StorageZone) _zoneData.elementAt(i);
			SeasonalRecord record = null;
			// The shown zone plots only while a date or date-and-time table is shown. Other zones
			// plot only when their stored variable is by date.
			if (zone == _currentZone && (_currentPanel == _datePanel || _currentPanel == _dateTimePanel))
				record = (SeasonalRecord) _currentPanel.saveTable();
			else if (zone != _currentZone)
			{
				IndependentVariable var = zone.getIndependentVariable();
				if (var != null && (var.getType() == IndependentVariable.DATE_TYPE || var.getType() == IndependentVariable.DATE_TIME_TYPE))
					record = zone.getSeasonalRecord();
			}
			// Zones with no record or an empty record are left off the plot.
			if (record == null || record.size() == 0)
				continue;
			JStorageZonePanel$SimpleSeasonData2 data = new JStorageZonePanel$SimpleSeasonData2(this);
			data.setData(record);
			// The type is clamped to 0..2 before lookup, so a stored type of 5 plots as "step".
			data.setInterpolationType(INTERPOLATION_TYPES[Math.max(0, Math.min(2, record.getInterpolationType()))].toLowerCase());
			data.calcPlotArrays();
			data.name = zone.getName();
			plotObjects.add(data);
		}
		// The plot is reconfigured on every replot so the y axis label follows the current zone
		// type.
		_plotPanel.clearPanel();
		configurePlot();
		_plotPanel.setPlotObjects(plotObjects);
		_plotPanel.setDisplayUnitsSystem(ClientApp.app().getClientUnitSystem());
		_plotPanel.paintGfx();
		_plotPanel.revalidate();
	}

	private void configurePlot()
	{
		// HotPlotDefaults apply only while the panel is configured; the previous defaults are put
		// back afterwards.
		PlotDefaults defaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp panelProps = new G2dPanelProp();
		panelProps.hasTitle = false;
		panelProps.hasToolbar = false;
		panelProps.hasLegend = false;
		G2dPlotProp plotProps = new G2dPlotProp();
		plotProps.hasXScroll = false;
		plotProps.hasYScroll = false;
		plotProps.x1AxisProp.name = "Minutes";
		plotProps.x1AxisProp.type = 2;
		plotProps.x1AxisProp.numTicLabelLayers = 1;
		plotProps.hasX1Label = false;
		plotProps.y1AxisProp.name = _yParamString + " (%S)";
		panelProps.addPlotProp(plotProps);
		_plotPanel.configurePanel(panelProps);
		PlotDefaultsManager.setDefaults(defaults);
	}

	/** The start of the water year as day and month, at midnight ("01Oct 0000"). */
	final String getDefaultTime()
	{
		try
		{
			RssRmiWorkspace rws = (RssRmiWorkspace) ClientApp.Workspace().getChildWorkspace("rss");
			HecTime start = rws.getStartOfWaterYear();
			// Keeps the first five characters of the formatted water year start and appends "
			// 0000".
			return start.date(104).substring(0, 5) + " 0000";
		}
		catch (RemoteException e)
		{
			System.out.println("Error Setting water year start - " + e.getMessage());
			// A RemoteException is printed, and the start falls back to "01Jan 0000".
			return "01Jan 0000";
		}
	}

	String getAdditionalYParamString()
	{
		return "";
	}

	String getAdditionalYUnitsString()
	{
		return "";
	}
}
