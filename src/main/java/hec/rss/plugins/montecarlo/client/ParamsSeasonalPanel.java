/*
 * Edits a seasonally varying continuous distribution as a table with one value column per season
 * start date. Its rows are either one per distribution parameter or, for empirical distributions,
 * probability/value pairs. fillPanel loads a SeasonalContinuousDistribution into the table through
 * buildTable or buildEmpiricalTable. getDistribution reads the table back column by column, builds
 * each season's distribution through the inherited buildDistribution, and wraps the list with
 * cloned dates and a one-year RunTimeStep. The _dates array ties columns to seasons; resetTimes
 * replaces it and rebuilds the table, keeping columns whose month and day survive. Table edits
 * reach the parent through tableModelChanged unless _updatingTable is set while the panel writes
 * cells itself.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.ParamDouble;
import hec.heclib.util.HecTime;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.client.SeasonalVariationJDialog;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.SeasonalClipData;
import hec.rss.plugins.montecarlo.model.SeasonalContinuousDistribution;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.MultiParametrizadDist;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class ParamsSeasonalPanel extends ParamsPanel
{

	/**
	 * Column 0 holds row labels (parameter names or probabilities) and column c holds the season
	 * at _dates[c-1]; the table is rebuilt in place by buildTable, buildEmpiricalTable and
	 * resetTimes.
	 */
	private ExtendedRmaTable _paramTable;
	private RmaJButton _editSeasonsButton;
	/**
	 * One label per parameter row, created in buildTable; fillPanel() and setParamLabels index it
	 * by row, so it must be at least as long as the parameter arrays they loop over.
	 */
	private RmaJLabel[] _label;
	/**
	 * Season start dates in column order; getTimes, getDistributionParams and checkWarning index
	 * it by value column minus one.
	 */
	HecTime[] _dates;
	/**
	 * Distributions the grandparent panel supplies for the starting dates; they serve as templates
	 * in getDistList and fillPanel(), and their class is instantiated in the log/linear
	 * conversions.
	 */
	private AbstractContDist[] _defaultDist;
	/**
	 * Shown only when an empirical table uses step interpolation; _totalProb displays the
	 * cumulative probability summed in getDistributionParams.
	 */
	private RmaJPanel _totalProbPanel = new RmaJPanel(new GridBagLayout());
	private RmaJDecimalField _totalProb = new RmaJDecimalField();
	/**
	 * Set by fillPanel and carried into every ParamDouble this panel creates.
	 */
	private int _paramId;
    /**
     * Rounds displayed values to at most four decimals before they are parsed back to Double, e.g.
     * 3.14159265 becomes 3.1416 and 2.5 stays 2.5.
     */
    private DecimalFormat _format = new DecimalFormat("#.####");
	/**
	 * True while the panel itself writes table cells, so tableModelChanged does not ask the parent
	 * to rebuild the distribution on every cell.
	 */
	private boolean _updatingTable;
		
	/**
	 * Empirical defaults copy the interpolation type of the given dist, so every season starts
	 * with the same interpolation; the cast assumes dist is empirical whenever the defaults are.
	 */
	public ParamsSeasonalPanel(AbstractContDist dist, DistributionPanel parent)
	{
		super(dist.getClass(), parent);
		this._dates = _parent._parent.getDates();
		_defaultDist = _parent._parent.getDists(_distClass, _dates);
		if(_defaultDist[0] instanceof EmpiricalDist)
		{
			for(int i = 0; i < _defaultDist.length; i++)
				((EmpiricalDist)_defaultDist[i]).setInterpType(((EmpiricalDist)dist).getInterpType());
		}
		buildPanel();
	}
	
	
	public void buildPanel()
	{
		// With no distribution class there is nothing to lay out.
		if(_distClass == null)
			return;
		AbstractContDist dist;
		// A throwaway instance only decides which layout to build; if it cannot be created, dist
		// stays null, instanceof fails and the parametric layout is used.
		try
		{
			dist = _distClass.newInstance();
		}
		catch (InstantiationException | IllegalAccessException e)
		{
			dist=null;
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = RmaInsets.INSETS0555;	
		gbc.gridx = 0;  
		gbc.gridy = 0;	
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		// The button is added first, which puts the table's scroll pane at component index 1;
		// resetTimes relies on that position when it swaps the table.
		_editSeasonsButton = new RmaJButton("Edit Seasons");
		_editSeasonsButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				editSeasonAction();
				
			}});
		_paramFieldsPanel.add(_editSeasonsButton);
		if(dist instanceof EmpiricalDist)
		{
			// Empirical layout: a taller table at grid row 1 and the total-probability line below
			// it.
			_paramTable = new ExtendedRmaTable(this, this);
			gbc.gridx = 0;  
			gbc.gridy = 1;	
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane pane = _paramTable.getScrollPane();
			pane.setPreferredSize(new Dimension(80, 120));
			_paramFieldsPanel.add(pane, gbc);
			
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The total-probability panel spans two grid columns at row 2 so the label and field
			// sit side by side under the table.
			_paramFieldsPanel.add(_totalProbPanel, gbc);
			
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.25;
			gbc.weighty = 1.0;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			_totalProbPanel.add(new RmaJLabel("Total Probability:"), gbc);
			
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 0.75;
			gbc.weighty = 1.0;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			_totalProbPanel.add(_totalProb, gbc);
		}
		else
		{	
			// not empirical
			_paramTable = new ExtendedRmaTable(this, this);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane pane = _paramTable.getScrollPane();
			pane.setPreferredSize(new Dimension(80, 80));
			_paramFieldsPanel.add(pane, gbc);
			// Relative variables clip at zero; absolute ones clip by per-season values.
			if(_parent.isRelative())
				_clipPanel = new ClipAtZeroSeasonalPanel(_parent);
			else
				_clipPanel = new ClipBySeasonalValuePanel();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The clip panel goes into this panel itself, not into _paramFieldsPanel beside the
			// table.
			add(_clipPanel, gbc);
		}
	}
	
	/**
	 * Builds the parametric table: parameter names come from dist[0] and one column per date; the
	 * try/finally keeps _updatingTable set for every write below, even if one fails.
	 */
	private void buildTable(HecTime[] dates, AbstractContDist[] dist)
	{
		_updatingTable = true;
		try
		{
			_dates = dates;
			int numParams = 0;
			String[] params = null;
			if(dist != null)
			{
				params = dist[0].getParamNames();
				numParams = params.length;
			}
			// A multi-parametrized distribution shows only its active parameter names; numParams
			// still comes from getParamNames.
			if(dist[0] instanceof MultiParametrizadDist)
				params = ((MultiParametrizadDist)dist[0]).getActiveParamNames();
			_label = new RmaJLabel[numParams];	// store for later
			String[] columnNames = new String[dates.length + 1];
			columnNames[0] = "Parameter";
	        boolean[] editableColumns = new boolean[columnNames.length];
	        editableColumns[0] = false;
			for(int i = 1; i < columnNames.length; i++)
			{
		        // Each header is the first five characters of the date's format 14 text.
		        columnNames[i] = _dates[i-1].date(14).substring(0, 5);
		        editableColumns[i] = true;
			}

	        // The model starts with one row fewer than dist[0] has parameter values; further rows
	        // are appended in the loop below.
	        RmaTableModel tableModel = new RmaTableModel(columnNames, dist[0].getParamVals().length - 1, editableColumns, null);
			tableModel.setDisplayUnitsSystem( ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
	        _paramTable.setModel(tableModel);
			_paramTable.addTableModelListener(this::tableModelChanged);
			_paramTable.setCellSelectionEnabled(true);
			_paramTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			_paramTable.setColumnEnabled(false, 0);
			_paramTable.setUnitsHeaderRenderer();
			RmaJTextField ljtf = new RmaJTextField();
			_paramTable.setColumnEditor(0,new RmaCellEditor(ljtf));
			_paramTable.setColumnWidth(0, 100);
			// Each parameter cell gets its own decimal editor in the ExtendedRmaTable grid, so
			// setMinValueAction and setMaxValueAction can bound cells individually.
			for(int i = 1; i < _paramTable.getColumnCount(); i++)
			{
		        for(int j = 0; j <numParams; j++)
				{
					RmaJDecimalField rjdf = new RmaJDecimalField();
					RmaCellEditor rce = new RmaCellEditor(rjdf);
					rce.setUnitSystem(1);
					_paramTable.setCellEditor(j, i, rce);
				}
			}
			for(int i = 0; i < numParams; i++)
			{
				// Rows are appended only for i from 1 to numParams-2, on top of the rows the model
				// was created with.
				if( i> 0)
				{
					if(i < numParams - 1)
						_paramTable.appendRow();
				}
				String parName = params[i];
				// Spaces are inserted before Ln and Log and a suffix is chosen, e.g. MeanLog
				// becomes "Mean Log (Log(%S))", while names with Shape, Skew or Freedom get no
				// suffix.
				String parName2 = parName.replace("Ln", " Ln");
				String parName3 = parName2.replace("Log", " Log");
				String ex = "";
				if(parName3.contains("Shape") || parName3.contains("Skew") || parName3.contains("Freedom"))
					ex = "";
				else if(parName3.contains("Log"))
					ex = " (Log(%S))";
				else if(parName3.contains("Ln"))
					ex = " (Ln(%S))";
				else
					ex = " (%S)";	
				_label[i] = new RmaJLabel(parName3.concat(ex));
				for(int j = 1;j < _paramTable.getColumnCount(); j++)
				{
					if(j == 1)
					{	
						RmaJDecimalField tf = new RmaJDecimalField();
						_label[i].setLabelFor( tf );
						if(dist[0] instanceof MultiParametrizadDist)
							tf.setValue(new ParamDouble(Double.valueOf(_format.format(((MultiParametrizadDist)dist[0]).getActiveParams()[i])), _paramId, 1, 2 ));
						else
							tf.setValue(new ParamDouble(Double.valueOf(_format.format(dist[0].getParamVals()[i])), _paramId, 1, 2 ));		
						_paramTable.getModel().setValueAt(_label[i].getText(), i, 0);
					}

					// When the number of distributions differs from the number of date columns,
					// every column repeats dist[0]; e.g. one distribution and three dates fill all
					// three columns with the same values.
					if(dist.length != (_paramTable.getColumnCount() - 1))
					{
						if(dist[0]  instanceof MultiParametrizadDist)
							_paramTable.getModel().setValueAt(Double.valueOf(_format.format(((MultiParametrizadDist)dist[0]).getActiveParams()[i])), i, j);
						else
							_paramTable.getModel().setValueAt(Double.valueOf(_format.format(dist[0].getParamVals()[i])), i, j);
					}
					else
					{
						if(dist[j-1]  instanceof MultiParametrizadDist)
							_paramTable.getModel().setValueAt(Double.valueOf(_format.format(((MultiParametrizadDist)dist[j-1]).getActiveParams()[i])), i, j);
						else
							_paramTable.getModel().setValueAt(Double.valueOf(_format.format(dist[j-1].getParamVals()[i])), i, j);
					}

				}
			}
			
			// Selecting the first value column makes getDistributionParams build its step from
			// season 0.
			_paramTable.setColumnSelectionInterval(1, 1);
		}
		finally
		{
			_updatingTable = false;
		}
	}
	
	/**
	 * For Uniform and Triangular distributions, row 0 acts as each column's lower bound: every
	 * lower row is raised to at least that value and its editor gets it as minimum, e.g. a row 0
	 * value of 5 turns a 3 below it into 5.
	 */
	@Override
	void setMinValueAction()
	{
		if(_distClass == null)
			return;
		if(_distClass.getSimpleName().contains("Unif") || _distClass.getSimpleName().contains("Triang"))
		{
		for(int c = 1; c < _paramTable.getColumnCount(); c++)
		{
			// This is the row count, not the last index; rows 1 to count-1 are checked.
			int lastRowIndex = _paramTable.getRowCount();
			double val1 = 0;
			Object o = _paramTable.getValueAt(0, c);
			// Cells hold either String (typed text) or Double (written by code), so both forms are
			// read.
			if(o instanceof String)
				val1 = Double.valueOf((String)_paramTable.getValueAt(0, c));
			else
				val1 = (Double)_paramTable.getValueAt(0, c);
			for(int r=1; r<lastRowIndex; r++)
			{
				double val2 = 0;
				Object o2 = _paramTable.getValueAt(r, c);
				if(o2 instanceof String)
					val2 = Double.valueOf((String)o2);
				else
					val2 = (Double)o2;
				_paramTable.setValueAt(Math.max(val1, val2), r, c);
				RmaJDecimalField f = (RmaJDecimalField) ((RmaCellEditor)_paramTable.getCellEditor(r, c)).getComponent();
				f.setMinValue(val1);
			}
		}
		}
	}
	
	/**
	 * Mirror of setMinValueAction: the last row is each column's upper bound, rows above it are
	 * lowered to at most that value, and their editors get it as maximum, e.g. a last row value of
	 * 10 turns a 12 above it into 10.
	 */
	@Override
	void setMaxValueAction()
	{
		if(_distClass == null)
			return;
		if(_distClass.getSimpleName().contains("Unif") || _distClass.getSimpleName().contains("Triang"))		
		{
		for(int c = 1; c < _paramTable.getColumnCount(); c++)
		{
			int lastRowIndex = _paramTable.getRowCount();
			double val1 = 0;
			Object o = _paramTable.getValueAt(lastRowIndex - 1, c);
			if(o instanceof String)
				val1 = Double.valueOf((String)o);
			else
				val1 = (Double)o;
			for(int r=0; r<lastRowIndex-1; r++)
			{
				double val2 = 0;
				Object o2 = _paramTable.getValueAt(r, c);
				if(o2 instanceof String)
					val2 = Double.valueOf((String)o2);
				else
					val2 = (Double)o2;
				_paramTable.setValueAt(Math.min(val1, val2), r, c);
				RmaJDecimalField f = (RmaJDecimalField) ((RmaCellEditor)_paramTable.getCellEditor(r, c)).getComponent();
				f.setMaxValue(val1);
			}
		}
		}
	}
	/**
	 * Builds the empirical table: eight rows of probability in column 0 and one value column per
	 * date; the interpolation of dist[0] decides what column 0 shows and sets the radio buttons.
	 */
	private void buildEmpiricalTable(HecTime[] dates, AbstractContDist[] dist)
	{
		_dates = dates;
		_paramTable.setNumRows(8);
		
		EmpiricalDist.InterpType it = ((EmpiricalDist)dist[0]).getInterpType();
		boolean prob = false;
		String[] columnNames = new String[dates.length + 1];
        boolean[] editableColumns = new boolean[columnNames.length];
		if(it == EmpiricalDist.InterpType.LINEAR)
		{
			_linrInterpRadio.setSelected(true);
			_stepInterpRadio.setSelected(false);
			// Linear interpolation shows exceedance probabilities, expected to decrease down the
			// rows.
			columnNames[0] = "Exceed Prob. (decreasing)";
		}	
		else if(it == EmpiricalDist.InterpType.STEP)
		{
			_linrInterpRadio.setSelected(false);
			_stepInterpRadio.setSelected(true);
			// Step interpolation shows each step's own probability, and the total-probability line
			// is made visible.
			columnNames[0] = "Probability";
			prob = true;
		}
		// Unlike the parametric table, the label column here is editable because it holds
		// probabilities.
		editableColumns[0] = true;
		for(int i = 1; i < columnNames.length; i++)
		{
	        columnNames[i] = _dates[i-1].date(14).substring(0, 5);
	        editableColumns[i] = true;
		}
        RmaTableModel tableModel = new RmaTableModel(columnNames, 8, editableColumns, null);
		tableModel.setDisplayUnitsSystem( ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
        _paramTable.setModel(tableModel);
		_paramTable.setUnitsHeaderRenderer();
		_totalProbPanel.setVisible(prob);
		_paramTable.addTableModelListener(this::tableModelChanged);
		_paramTable.setPrecision(2);
		// Probability entries are restricted to 0..1 with two decimals.
		RmaJDecimalField cf = _paramTable.setDoubleCellEditor(0);
		cf.setMinValue(0);
		cf.setMaxValue(1);
		cf.setPrecision(2);
		for(int i = 1;i < columnNames.length; i++)
		{
			RmaJDecimalField f = _paramTable.setDoubleCellEditor(i);
			f.setPrecision(2);
		}
		for(int i = 0; i < columnNames.length; i++)
		{
			// The number of filled rows comes from dist[0]; every season column is assumed to have
			// as many points.
			for(int j = 0; j < ((EmpiricalDist)dist[0]).getExceedProbs().length; j++)
			{	
				if(i == 0)
				{
					if(it == EmpiricalDist.InterpType.LINEAR)
						_paramTable.setValueAt(_format.format(((EmpiricalDist)dist[0]).getExceedProbs()[j]), j, i);
					else
					{
						// Step probabilities are differences of consecutive cumulative
						// probabilities, e.g. 0.2, 0.5, 1.0 shows as 0.2, 0.3, 0.5.
						if(j == 0)
							_paramTable.setValueAt(_format.format(((EmpiricalDist)dist[0]).getCumProb(j)), j, i);
						else
							_paramTable.setValueAt(_format.format(((EmpiricalDist)dist[0]).getCumProb(j) - ((EmpiricalDist)dist[0]).getCumProb(j-1)), j, i);
					}
				}
				else _paramTable.setValueAt(_format.format(((EmpiricalDist)dist[i-1]).getValue(j)), j, i);
			}
		}
		_paramTable.setColumnSelectionInterval(1, 1);
	}
	
	protected RmaJTable getTable() {return _paramTable;}
	
	/**
	 * Any user edit makes the parent rebuild its distribution from this panel; writes made while
	 * _updatingTable is set are ignored.
	 */
	private void tableModelChanged(TableModelEvent e)
	{
		if(this._updatingTable)
			return;
		this._parent.updateDistribution();
	}
	
	/**
	 * Loads a distribution into the table: a seasonal one is shown as is, anything else is
	 * replaced by one built from the default distributions, the dates and a one-year step.
	 */
	@Override
	public void fillPanel(AbstractContDist dist, int paramId, Map<Integer, String> map)
	{
		_updatingTable = true;
		try
		{
			_paramId = paramId;
			SeasonalContinuousDistribution scd;
			if(dist instanceof SeasonalContinuousDistribution)
			{
				scd = (SeasonalContinuousDistribution) dist;
				// Parametrization 2 selects the parent's linear-scale radio so later conversions
				// start from the matching state.
				if(scd.getDist() instanceof MultiParametrizadDist)
					if(((MultiParametrizadDist)scd.getDist()).getParametrizationNumber() == 2)
						_parent._linearScaleRadio.setSelected(true);
				// The Dec 31 flag is set only when the distribution at index equal to the number
				// of dates differs from the first one in any parameter value.
				scd.setDoesDec31Exist(false);
				for(int i = 0; i< scd.getDist(scd.getHecTimes().size()).getParamVals().length; i++)
				{
					if(scd.getDist(scd.getHecTimes().size()).getParamVals()[i] != scd.getDist(0).getParamVals()[i])
					{
						scd.setDoesDec31Exist(true);
						break;
					}
				}
			}	
			else
			{
				scd = new SeasonalContinuousDistribution(this.getHecTimes(), this.getDistList(), this.getRts());
			}
			buildTable(scd);
			// The clip panel is filled only for ClipDist input and only when this layout created
			// one.
			if(dist instanceof ClipDist)	
				if(_clipPanel != null)
					_clipPanel.fillPanel(scd, paramId);
		}
		finally
		{
			_updatingTable = false;
		}
	}
	
	/**
	 * Unpacks the seasonal distribution into parallel date and distribution arrays and picks the
	 * table layout from the type of the first distribution.
	 */
	private void buildTable(SeasonalContinuousDistribution scd)
	{	
		HecTime[] hts = new HecTime[scd.getHecTimes().size()];
		AbstractContDist[] dist = new AbstractContDist[scd.getHecTimes().size()];
		for(int i = 0; i < hts.length; i++)
		{
			hts[i] = scd.getHecTimes().get(i);
			dist[i] = scd.getDist(i);
		}
		if(dist[0] instanceof EmpiricalDist)
			buildEmpiricalTable(hts, dist);
		else
			buildTable(hts, dist);
	}
	
	/**
	 * A fixed one-year window starting in January; it gives seasonal distributions built here a
	 * step when none is selected.
	 */
	private RunTimeStep getRts()
	{
		HecTime start = new HecTime("01/01/00", "00:00:01");
		HecTime end = new HecTime("12/31/00", "00:00:01");
		HecTime currentTime = new HecTime("01/02/00", "00:00:01");
		RunTimeWindow rtw = new RunTimeWindow(start,end,currentTime);
		rtw.setTimeStep(1, 3);	
		RunTimeStep rts = new RunTimeStep(rtw);
		return rts;
	}
	
	/**
	 * One clone per date; when fewer defaults exist than dates, the extra dates reuse a clone of
	 * the first default.
	 */
	private List<AbstractContDist> getDistList()
	{	
		List<AbstractContDist> dists = new ArrayList<AbstractContDist>();
		for(int i = 0; i < _dates.length; i++)
		{
			if(_defaultDist.length <= i)
				dists.add((AbstractContDist) _defaultDist[0].clone());
			else dists.add((AbstractContDist) _defaultDist[i].clone());
		}
		return dists;
	}
	
	/**
	 * Clones the dates so the returned list does not share HecTime objects with _dates.
	 */
	private List<HecTime> getHecTimes()
	{	
		List<HecTime> times = new ArrayList<HecTime>();
		for(int i = 0; i < _dates.length; i++)
			times.add((HecTime) _dates[i]. clone());
		return times;
	}

	/**
	 * Refreshes the parameter labels in column 0 from the first default distribution after the
	 * seasons change; empirical tables keep their probability column untouched.
	 */
	public void fillPanel()
	{
		_updatingTable = true;
		try {
		if(_defaultDist[0] instanceof EmpiricalDist)
		{
			//This is the fillPanel used when a new time is edited in the edit time dialog.
			//It does nothing for empirical.
		}
		else
		{	
			double[] val = _defaultDist[0].getParamVals();
			int numParams = val.length;
			for(int i = 0; i<numParams; i++)
			{
				RmaJDecimalField tf = new RmaJDecimalField();
				_label[i].setLabelFor( tf );
				tf.setValue(new ParamDouble(Double.valueOf(_format.format(val[i])), _paramId, 1, 2 ));
				_paramTable.getModel().setValueAt(_label[i].getText(), i, 0);
			}
		}
		// Parent listeners are re-registered in both branches.
		_parent.addListeners();
		} finally {
		_updatingTable = false;
		}
	}
	
	/**
	 * Valid only in the parametric layout, where _clipPanel exists.
	 */
	@Override
	protected ClipDist getClipDist()
	{
		return _clipPanel.getDistribution();
	}
	
	/**
	 * Builds the seasonal distribution from the table, then copies the clip panel's minimum and
	 * maximum records and flags into its SeasonalClipData.
	 */
	public AbstractContDist getDistribution()
	{
		SeasonalContinuousDistribution sDist = (SeasonalContinuousDistribution) buildDistribution(this.getDistributionParams());
		if(_clipPanel != null && sDist != null)
		{
			SeasonalClipData scd = (SeasonalClipData) sDist.getClipData();
			scd.setMaxVal(((SeasonalClipData)this.getClipDist().getClipData()).getMaxValRecord());
			scd.setMaxClip(this.getClipDist().getClipData().hasMaxClip());
			scd.setMinVal(((SeasonalClipData)this.getClipDist().getClipData()).getMinValRecord());
			scd.setMinClip(this.getClipDist().getClipData().hasMinClip());
		}
		return sDist;
	}
	
	
	/**
	 * Returns the triple the override of buildDistribution expects: a list of cloned dates, a list
	 * of per-season distributions and a RunTimeStep, one season per value column.
	 */
	@Override
	public Object[] getDistributionParams()
	{
		HecTime start = new HecTime("01/01/00", "00:00:01");
		HecTime end = new HecTime("12/31/00", "00:00:01");
		HecTime currentTime = new HecTime("01/02/00", "00:00:01");
		RunTimeWindow rtw = new RunTimeWindow(start,end,currentTime);
		// Column 0 and no selection both map to season 0, and value column c maps to season c-1,
		// e.g. column 3 gives index 2.
		int selectedIndex = _paramTable.getSelectedColumn();
		if(selectedIndex > 0)
			selectedIndex--;
		else if(selectedIndex < 0)
			selectedIndex = 0;
		rtw.setTimeStep(1, 3);	
		RunTimeStep rts = new RunTimeStep(rtw);
		// The step is derived from the selected season's day number, getTimes divided back from
		// minutes to days.
		rts.setStep(getTimes()[selectedIndex]/1440 + 364);	// make a runtimestep from selected column field field
		
		if(_distClass.getSimpleName().contains("Empirical"))
		{
			//Add row checking and filling empty cells with 0
			EmpiricalDist.InterpType it = null;
			if(_linrInterpRadio.isSelected())
				it = EmpiricalDist.InterpType.LINEAR;
			else it = EmpiricalDist.InterpType.STEP;
			List<AbstractContDist> dists = new ArrayList<AbstractContDist>();
			for (int j = 0; j < _paramTable.getColumnCount() - 1; j++)
			{
				List<Double> prob = new ArrayList<Double>();
				List<Double> val = new ArrayList<Double>();
				int rows = _paramTable.getNumRows();
				for(int i = 0; i < rows; i++)
				{
					Object rowZero = _paramTable.getValueAt(i, 0);
					if(rowZero instanceof ParamDouble || rowZero instanceof Double)
							rowZero = rowZero.toString();
					Object value = _paramTable.getValueAt(i, j + 1);
					if(value instanceof ParamDouble || value instanceof Double)
							value = value.toString();
					
					if(rowZero == null)
						rowZero = "";
					if(value == null)
						value = "";
					// A value left blank next to a filled probability is written back as "0.0", so
					// the row counts as value 0.
					if(!((String)rowZero).isEmpty() && ((String)value).isEmpty())
					{
						_paramTable.setValueAt(Double.toString(0), i, j + 1);
						value = _paramTable.getValueAt(i, j + 1);
					}
					if(rowZero instanceof String)
					{
						if(rowZero != null)
						{
							String s = (String)rowZero;
							if(!s.isEmpty() && value instanceof String)
							{
								if(value != null)
								{
									String sv = (String)value;
									if(!sv.isEmpty())
									{
										double p = RMAIO.parseDouble(s);
										double v = RMAIO.parseDouble(sv);
										// Rows whose probability or value does not parse to a
										// valid number are dropped.
										if(RMAConst.isValidValue(p) && RMAConst.isValidValue(v))	//this is to eliminate empty rows in the for loop
										{
											prob.add(p);
											val.add(v);
										}
									}
								}
							}
						}
					}
				}
				double[] ep = new double[prob.size()];
				double[] ev = new double[prob.size()];
				for(int i = 0; i < ep.length; i++)
				{
					if(it == EmpiricalDist.InterpType.LINEAR)
					{
						// Linear tables store exceedance, so it is turned into non-exceedance,
						// e.g. 0.9 becomes 0.1.
						ep[i] = 1 - prob.get(i);
						ev[i] = val.get(i);
					}
					else 
					{
						// Step tables store per-step probabilities, so they are accumulated, e.g.
						// 0.2, 0.3, 0.5 gives 0.2, 0.5, 1.0.
						ev[i] = val.get(i);
						if(i > 0)
						ep[i] = prob.get(i) + ep[i-1];
						else ep[i] = prob.get(i);
					}
				}
				if(it == EmpiricalDist.InterpType.STEP)
				{
					if(ep.length > 0)
					{
						// The field is set for each column in turn, so it ends showing the last
						// column's total.
						_totalProb.setValue(ep[ep.length -1]);
						double threshold = 0.01;
						// A total further than 0.01 from 1 empties both arrays to zeros of the
						// same length, e.g. 0.2+0.3+0.4 = 0.9 misses by 0.1.
						if(Math.abs(ep[ep.length - 1] - 1) > threshold)	//not accurate, return empty distribution
						{
							ep = new double[ep.length];
							ev = new double[ev.length];
						}
					}
				}
				Object[] val2 = new Object[3];
				val2[0] = it;
				val2[1] = ep;
				val2[2] = ev;
				// Each column goes through the superclass's buildDistribution as an interpolation,
				// probability and value triple.
				dists.add(super.buildDistribution(val2));
			}
			Object[] val = new Object[3];
			List<HecTime> times = new ArrayList<HecTime>();
			for(int i = 0; i < _paramTable.getColumnCount() - 1; i++)
				times.add((HecTime) _dates[i]. clone());
			val[0] = times;
			val[1] = dists;
			val[2] = rts;
			return val;
		}
		else
		{
			Object[] val = new Object[3];
			List<HecTime> times = new ArrayList<HecTime>();
			List<AbstractContDist> dists = new ArrayList<AbstractContDist>();
			// Parametric columns are read row by row as Doubles, parsing text cells, and built
			// into one distribution per season.
			for (int j = 0; j < _paramTable.getColumnCount() - 1; j++)
			{
				Object[] val2 = new Object[_paramTable.getRowCount()];
				for(int i = 0; i < val2.length; i++)
				{
					Object o = _paramTable.getValueAt(i, j + 1);
					if(o instanceof Double)
						val2[i] = _paramTable.getValueAt(i, j + 1);
						else val2[i] = Double.valueOf((String) _paramTable.getValueAt(i, j + 1));
				}
				times.add((HecTime) _dates[j]. clone());
				dists.add(super.buildDistribution(val2));
			}
			val[0] = times;
			val[1] = dists;
			rts.setStep(getTimes()[selectedIndex]/1440 + 364);	// make a runtimestep from selected column field field
			val[2] = rts;
			
			return val;
		}
	}

	/**
	 * Expects exactly the triple produced by getDistributionParams, in that order, and wraps it in
	 * a SeasonalContinuousDistribution.
	 */
	@Override
	public AbstractContDist buildDistribution(Object[] distParams)
	{
		Class[] paramTypes = new Class[distParams.length];	
		for(int i = 0; i < distParams.length; i++)
		{
			Class c = distParams[i].getClass();
			if(c.equals(Double.class))
				paramTypes[i] = double.class;
			else paramTypes[i] = c;
		}
		SeasonalContinuousDistribution scd = new SeasonalContinuousDistribution((List<HecTime>)distParams[0], (List<AbstractContDist>)distParams[1], (RunTimeStep)distParams[2]);
			
		return scd;
	}
	
	/**
	 * Opens a modal season editor on the current month/day times; cancelling leaves everything
	 * unchanged, otherwise the parent resets all seasons to the chosen dates.
	 */
	void editSeasonAction()
	{
		int[] times = getTimes();
		Window window = SwingUtilities.windowForComponent(_paramFieldsPanel);
		// The cast requires this panel to sit inside a Dialog window.
		SeasonalVariationJDialog dialog = new SeasonalVariationJDialog((Dialog)window, true);

		dialog.fillForm(times, 0);
		dialog.removeInterpPanel();
		dialog.setVisible(true);
		if( dialog.isCanceled())
			return;
		_parent.resetAllSeasons(dialog.getDateTimes());
	}
	
	/**
	 * Rebuilds the table for new season times, keeping each season whose month and day already had
	 * a column and taking defaults for the rest.
	 */
	void resetTimes(int[] times)
	{
		
		int[] t = getTimes();
		AbstractContDist[] dist = new AbstractContDist[times.length];
		_dates = new HecTime[times.length];
		for (int i = 0; i < times.length; i++)
		{
			_dates[i] = new HecTime(times[i], 1);
			_dates[i].showTimeAsBeginningOfDay(true);
			for (int j = 0; j < t.length; j++)
			{
				// Matching ignores the year, e.g. old seasons 1 Jan and 1 Jun and new seasons 1
				// Jan, 1 Mar, 1 Jun reuse columns 0 and 1 and default only 1 Mar.
				if (t[j] == HecTime.iymdjl(1900, _dates[i].month(), _dates[i].day()) * 1440)	// * 1440 for minutes
				{
					// The matched old column is read from the table before the table is replaced
					// below.
					_paramTable.setSelectedIndices(new int[] {j});
					dist[i] = getDistribution(j);
					break;
				}
				else
				{
					if (j == t.length - 1)
					{
						dist[i] = _parent._parent.getDists(_distClass, new HecTime[] {new HecTime(times[i], 1)})[0];
						// A new default follows the linear-scale radio by switching to
						// parametrization 2.
						if (dist[i] instanceof MultiParametrizadDist && _parent._linearScaleRadio.isSelected())
							((MultiParametrizadDist)dist[i]).setParametrizationNumber(2);
					}
				}
			}
		}
		if(dist[0] instanceof EmpiricalDist)
		{
			// Component 1 is the old table's scroll pane; the rebuilt one goes back into the same
			// slot.
			_paramFieldsPanel.remove(_paramFieldsPanel.getComponents()[1]);
			buildEmpiricalTable(_dates, dist);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.BOTH;
			JScrollPane pane = _paramTable.getScrollPane();
			pane.setPreferredSize(new Dimension(80, 120));
			_paramFieldsPanel.add(pane, gbc, 1);
		}
		else
		{
			_paramFieldsPanel.remove(_paramFieldsPanel.getComponents()[1]);
			buildTable(_dates, dist);
			// Only the by-value clip panel is refilled, from the default distributions for the new
			// dates; the clip-at-zero panel is left as is.
			if(!_parent.isRelative())
			((ClipBySeasonalValuePanel)_clipPanel).fillPanel(new SeasonalContinuousDistribution(this.getHecTimes(), this.getDistList(), this.getRts()), _paramId);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = RmaInsets.INSETS5505;	
			JScrollPane pane = _paramTable.getScrollPane();
			pane.setPreferredSize(new Dimension(80, 80));
			_paramFieldsPanel.add(pane, gbc);
		}
		_paramFieldsPanel.setModified(true);
		_paramFieldsPanel.validate();
		_paramFieldsPanel.repaint();
		
		// Refreshes column 0 labels and re-registers the parent listeners after the rebuild.
		fillPanel();
	}
	
	/**
	 * Reads one season column back into a single distribution, the same way getDistributionParams
	 * does, but converts step probabilities into exceedance first.
	 */
	private AbstractContDist getDistribution(int index)
	{
		AbstractContDist dist;
		if(_distClass.getSimpleName().contains("Empirical"))
		{
			EmpiricalDist.InterpType it = null;
			if(_linrInterpRadio.isSelected())
				it = EmpiricalDist.InterpType.LINEAR;
			else it = EmpiricalDist.InterpType.STEP;
			List<Double> prob = new ArrayList<Double>();
			List<Double> val = new ArrayList<Double>();
			int rows = _paramTable.getNumRows();
			for(int i = 0; i < rows; i++)
			{
				Object rowZero = _paramTable.getValueAt(i, 0);
				if(rowZero instanceof ParamDouble || rowZero instanceof Double)
					rowZero = rowZero.toString();
				Object value = _paramTable.getValueAt(i, index + 1);
				if(value instanceof ParamDouble || value instanceof Double)
					value = value.toString();
				if(rowZero == null)
					rowZero = "";
				if(value == null)
					value = "";
				if(!((String)rowZero).isEmpty() && ((String)value).isEmpty())
				{
					_paramTable.setValueAt(Double.toString(0), i, index + 1);
					value = _paramTable.getValueAt(i, index + 1);
				}
				if(rowZero instanceof String)
				{
					if(rowZero != null)
					{
						String s = (String)rowZero;
						if(!s.isEmpty() && value instanceof String)
						{
							if(value != null)
							{
								String sv = (String)value;
								if(!sv.isEmpty())
								{
									double p = RMAIO.parseDouble(s);
									// Step probabilities become running exceedance, e.g. 0.2, 0.3,
									// 0.5 give 0.8, 0.5, 0.0, which the loop below turns into 0.2,
									// 0.5, 1.0.
									if(it == EmpiricalDist.InterpType.STEP)
									{
										if(i==0)
											p = 1.0 - p;	
										else p = prob.get(i-1) - p;
									}
									double v = RMAIO.parseDouble(sv);
									if(RMAConst.isValidValue(p) && RMAConst.isValidValue(v))	//this is to eliminate empty rows in the for loop
									{
										prob.add(p);
										val.add(v);
									}
								}
							}
						}
					}
				}
			}
			double[] ep = new double[prob.size()];
			double[] ev = new double[prob.size()];			
			for(int i = 0; i < ep.length; i++)
			{
				ep[i] = 1 - prob.get(i);
				ev[i] = val.get(i);
			}
			Object[] val2 = new Object[3];
			val2[0] = it;
			val2[1] = ep;
			val2[2] = ev;
			dist = super.buildDistribution(val2);
			return dist;
		}
		else
		{
				Object[] val2 = new Object[_paramTable.getRowCount()];
				for(int i = 0; i < val2.length; i++)
				{
					Object o = _paramTable.getValueAt(i, index + 1);
					if(o instanceof Double)
						val2[i] = _paramTable.getValueAt(i, index + 1);
						else val2[i] = Double.valueOf((String) _paramTable.getValueAt(i, index + 1));
				
				}
				dist = super.buildDistribution(val2);
				return dist;
		}
	}
	
	/**
	 * Maps each date to minutes at its month and day in year 1900, so seasons compare by calendar
	 * day alone.
	 */
	private int[] getTimes()
	{
		int[] times = new int[_dates.length];
		for(int i = 0; i < _dates.length; i++)
		{
			times[i] = HecTime.iymdjl(1900, _dates[i].month(), _dates[i].day()) * 1440;	// * 1440 for minutes
		}
		return times;
	}
	
	/*Static Class ExtendedRmaTable*/
	public static class ExtendedRmaTable extends RmaJTable
	{
		private TableCellEditor [][] _editorModel = null;
		final ParamsSeasonalPanel owner;
		
		public ExtendedRmaTable(ParamsSeasonalPanel owner, Component c)
		{
			super(c);
			this.owner = owner;
			// Pasting cannot add rows and the popup offers no row editing, which keeps rows tied
			// to parameters or probability points.
			this.setPasteAddsRows(false);
			this.removePopupMenuRowEditingOptions();
		}
		
	   /**
	    * Before any per-cell editor is set, normal column editors apply; once the grid exists it
	    * alone answers, so every cell's editor must be stored in it.
	    */
	   @Override	
		public TableCellEditor getCellEditor(int r, int c) 
		{
			if(_editorModel == null)
				return super.getCellEditor(r, c);
			return _editorModel[r][c];
		}
		

		/**
		 * The grid starts at the table's current size and grows to include row r and column c
		 * before the editor is stored.
		 */
		public void setCellEditor(int r, int c, TableCellEditor te)
		{
			if(_editorModel == null)
				buildModel();
			if(_editorModel.length <= r)
			{
				appendEditorRow(r);
			}
			if(_editorModel[0].length <= c)
				appendEditorCol(c);
			_editorModel[r][c] = te;
		}

		/**
		 * Grows the grid to row+1 rows at the current width, copying the existing editors.
		 */
		private void appendEditorRow(int row)
		{
			TableCellEditor [][] editorModel2 = new TableCellEditor[row+1][_editorModel[0].length];
			for(int i = 0; i < _editorModel.length; i++)
			{	
				for(int j = 0; j < _editorModel[i].length; j++)
				{
					editorModel2[i][j] = _editorModel[i][j];
				}
			}
			_editorModel = editorModel2;
		}

		
		/**
		 * Grows the grid to col+1 columns for every existing row, copying the existing editors.
		 */
		private void appendEditorCol(int col)
		{
			TableCellEditor [][] editorModel2 = new TableCellEditor[_editorModel.length][col+1];
			for(int i = 0; i < _editorModel.length; i++)
			{	
				for(int j = 0; j < _editorModel[i].length; j++)
				{
					editorModel2[i][j] = _editorModel[i][j];
				}
			}
			_editorModel = editorModel2;
		}

		
		private void buildModel() {
			_editorModel = new TableCellEditor[this.getRowCount()][this.getColumnCount()];
		}


	
	}


	/**
	 * Forwards the update only when this layout has a clip panel.
	 */
	@Override
	public void updateDistParams(ClipDist dist)
	{
		if(_clipPanel != null)
			_clipPanel.updateDistParams(dist);
	}

	/**
	 * Converts every season column from parameter set 1 to set 2 with a fresh instance of the
	 * default distribution's class, and relabels rows from the first column's names; a failed
	 * instantiation leaves that column unchanged.
	 */
	@Override
	public void convertLogToLinear()
	{
		for(int c = 0; c < _paramTable.getColumnCount()-1; c++)
		{
			double[] d = getParamVals(c);
			try
			{
				MultiParametrizadDist dist = (MultiParametrizadDist) _defaultDist[0].getClass().getDeclaredConstructor().newInstance();
				dist.setParams1(d);
				double[] params = dist.getParams2();
				if(c == 0)
					setParamLabels(dist.getParamNames2());
				for(int i = 0; i < params.length; i++)
					_paramTable.setValueAt(Double.valueOf(_format.format(params[i])), i, c+1);
			} 
			catch (InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reverse of convertLogToLinear: each column is read as set 2 and rewritten as set 1, rounded
	 * through _format.
	 */
	@Override
	public void convertLinearToLog()
	{
		for(int c = 0; c < _paramTable.getColumnCount()-1; c++)
		{
			double[] d = getParamVals(c);
			try
			{
				MultiParametrizadDist dist = (MultiParametrizadDist) _defaultDist[0].getClass().getDeclaredConstructor().newInstance();
				dist.setParams2(d);
				if(c == 0)
					setParamLabels(dist.getParamNames1());
				double[] params = dist.getParams1();
				for(int i = 0; i < params.length; i++)
					_paramTable.setValueAt(Double.valueOf(_format.format(params[i])), i, c+1);
			} 
			catch (InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Relabels the parameter rows using the same spacing and suffix rules as buildTable.
	 */
	private void setParamLabels(String[] params)
	{
		for(int i=0; i<params.length; i++)
		{
			String parName = params[i];
			String parName2 = parName.replace("Ln", " Ln");
			String parName3 = parName2.replace("Log", " Log");
			String ex = "";
			if(parName3.contains("Shape") || parName3.contains("Skew") || parName3.contains("Freedom"))
				ex = "";
			else if(parName3.contains("Log"))
				ex = " (Log(%S))";
			else if(parName3.contains("Ln"))
				ex = " (Ln(%S))";
			else
				ex = " (%S)";	
			RmaJDecimalField tf = new RmaJDecimalField();
			_label[i].setText(parName3.concat(ex));
			_label[i].setLabelFor( tf );
			tf.setValue(new ParamDouble(0.0, _paramId, 1, 2 ));
			_paramTable.getModel().setValueAt(_label[i].getText(), i, 0);
		}
	}

	/**
	 * Converts a parameter array from set 2 to set 1 through a fresh _distClass instance; returns
	 * null if that instance cannot be created.
	 */
	@Override
	protected Object[] getLogParams(Object[] distParams)
	{
		Double[] d;
		double[] params = new double[distParams.length];
		
		for(int i=0; i<params.length; i++)
			params[i] = (double)distParams[i];
		try
		{
			MultiParametrizadDist dist = (MultiParametrizadDist) _distClass.getDeclaredConstructor().newInstance();
			dist.setParams2(params);
			d = new Double[params.length];
			for(int i=0; i<params.length; i++)
				d[i] = dist.getParams1()[i];
		} 
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException e) 
		{
			d = null;
			e.printStackTrace();
		}
		
		return d;
	}

	/**
	 * Appends warnings to announcement[0], a one-element array used as an output string, and hands
	 * it to the wizard dialog at the end.
	 */
	@Override
	public void checkWarning(String[] announcement, RssAlt alt)
	{		
		Double[] defaultValues = _parent._parent.getDefaultValues(this._dates);	
		MCScalarDistributionWizardPanel mcSDWP = getMCScalarDistributionWizardPanel();
		double cdf = 0;		
		
		if(_paramTable != null)
		{
			// Only tables whose first header mentions Prob, the empirical layouts, get the
			// probability-column check: discrete types check the total, empirical types check
			// ordering.
			if(this._paramTable.getColumnCount() > 0)
				if(this._paramTable.getColumnName(0).contains("Prob"))
				{
					AbstractContDist dist = getDistribution(0);
					if(dist == null)
						return;
					if(dist instanceof EmpiricalDist && (isDiscreteDist(mcSDWP) || isEmpiricalDist(mcSDWP)))
					{
						if(isDiscreteDist(mcSDWP))
							isTotalProbValid(_paramTable, 0, announcement);

						else if(isEmpiricalDist(mcSDWP))
							checkMonotonicOrder(_paramTable, 0, announcement, true, "Empirical");	
					}
					
				}
			
			for(int i = 1; i < _paramTable.getColumnCount(); i++)
			{
				AbstractContDist dist = getDistribution(i-1);
				if(dist == null)
					return;
				// Relative variables are tested at 100; otherwise each column uses its own default
				// value when there is one per column, or looks it up by date.
				if(_parent.isRelative())
					cdf = dist.getCDF(100);
				else
				{	
					if(defaultValues.length == _paramTable.getColumnCount()-1)
						cdf = dist.getCDF(defaultValues[i-1]);
					else
						cdf = dist.getCDF(_parent._parent.getDefaultValue(_dates[i-1])[0]);
				}
								
				// A CDF below 0.005 or above 0.995 means the network value lies outside the
				// central 99% of the sampling distribution.
				if(cdf > 0.995 || cdf < 0.005)
				{
					if(dist instanceof EmpiricalDist)
					{
						// An empirical distribution with no cumulative probabilities gets no
						// bounds warning.
						if(((EmpiricalDist)dist).getCumProbs().length == 0)
						{}
						else
							announcement[0] = announcement[0].concat("WARNING: Network variable value is outside 99% bounds of the sampling distribution specified above. The distribution parameters should be revised for consistency.\n");
					}
					else
						announcement[0] = announcement[0].concat("WARNING: Network variable value is outside 99% bounds of the sampling distribution specified above. The distribution parameters should be revised for consistency.\n");
				}			
				
				if(dist instanceof EmpiricalDist)
				{
					String type = "";
					if(isDiscreteDist(mcSDWP))
						type = "Discrete";

					else if(isEmpiricalDist(mcSDWP))
						type = "Empirical";	
					
					checkMonotonicOrder(_paramTable, i, announcement, false, type);
				}
			}
			MCVariableWizardDialog.setFinalWarningMessages(announcement);
		}
	}
		
	/**
	 * Reads the parameter values of season c (table column c+1) as doubles, parsing text cells.
	 */
	private double[] getParamVals(int c)
	{
		double[] d = new double[_paramTable.getRowCount()];
		for(int i = 0; i < d.length; i++)
		{
			if(_paramTable.getValueAt(i, c+1) instanceof Double)
				d[i] = (Double)_paramTable.getValueAt(i, c+1);
			else
				d[i] = Double.valueOf((String)_paramTable.getValueAt(i, c+1)); 
		}
		return d;
	}
	
}
