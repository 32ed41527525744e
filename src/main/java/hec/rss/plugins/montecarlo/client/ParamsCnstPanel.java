/*
 * Edits the parameters of one continuous distribution class in one of two layouts. For
 * EmpiricalDist it uses an editable two-column table. For any other class it builds one row per
 * parameter, each holding a label, a decimal field and a "..." button that can link the parameter
 * to another input variable. fillPanel loads a distribution into the widgets under the
 * _fillingPanel guard, and getDistributionParams reads the widgets back. A linked parameter is
 * marked only by its hidden field plus the variable name shown on its button, and
 * getDependentVariableNames rebuilds the link map from that. convertLogToLinear and
 * convertLinearToLog rewrite the fields through a fresh MultiParametrizadDist instance.
 */
package hec.rss.plugins.montecarlo.client;

import hec.data.ParamDouble;
import hec.rss.model.RssAlt;
import hec.statistics.AbstractContDist;
import hec.statistics.ClipDist;
import hec.statistics.EmpiricalDist;
import hec.statistics.EmpiricalDist.InterpType;
import hec.statistics.MultiParametrizadDist;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class ParamsCnstPanel extends ParamsPanel {

	/**
	 * Created only in the empirical layout; it stays null for parametric distributions.
	 */
	private RmaJTable _empirTable;
	/**
	 * One row panel per parameter, laid out with the label in column 0, the field in column 1 and
	 * the dependency button in column 2.
	 */
	private RmaJPanel[] _fieldPanel;
	private RmaJLabel[] _paramLabels;
	private RmaJPanel _totalProbPanel = new RmaJPanel(new GridBagLayout());
	/**
	 * Shows the running sum of the probability column, written by getDistributionParams in step
	 * mode.
	 */
	private RmaJDecimalField _totalProb = new RmaJDecimalField();
	/**
	 * True while fillPanel writes into the table, so tableModelChanged does not recompute the
	 * distribution from half-filled rows.
	 */
	private boolean _fillingPanel;
	/**
	 * A button's text is "..." while its parameter is free, or the linked variable's name while
	 * its parameter is linked.
	 */
	RmaJButton[] _dependencyButtons;

	public ParamsCnstPanel(Class<? extends AbstractContDist> distClass, DistributionPanel parent) {
		super(distClass, parent);
		buildPanel();
	}

	public void buildPanel() {
		// With no distribution class nothing is built and every widget array stays null.
		if (super._distClass == null)
			return;

		AbstractContDist distribution = null;
		// The instance is made only to learn the distribution type and its parameter names; if
		// construction fails, distribution stays null and the parametric branch builds zero rows.
		try {
			distribution = super._distClass.newInstance();
		} 
		catch (InstantiationException | IllegalAccessException e) {
			// leave distribution null; no parameter fields are built
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = RmaInsets.INSETS0555; 

		if (distribution instanceof EmpiricalDist) {
			
			_empirTable = new RmaJTable(this);
			_empirTable.setNumRows(8);
			String[] titles = {"Exceed Prob.", "Value (%S)"};	// Default to the linear interpolation table
			boolean[] editable = {true, true};
			RmaTableModel tableModel = new RmaTableModel(titles, 8, editable, null);
			tableModel.setDisplayUnitsSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
			_empirTable.setModel(tableModel);
			_empirTable.setPrecision(2);

			// The probability column's editor is limited to the range 0 to 1.
			RmaJDecimalField doubleEditor = _empirTable.setDoubleCellEditor(0);
			doubleEditor.setMinValue(0);
			doubleEditor.setMaxValue(1);
			doubleEditor.setPrecision(2); // ensure consistency
			doubleEditor = _empirTable.setDoubleCellEditor(1);
			doubleEditor.setPrecision(2); // ensure consistency

			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridwidth = 3;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.fill = GridBagConstraints.BOTH;
			// The table spans three grid columns at row 0 and the total-probability panel sits
			// below it at row 1.
			JScrollPane scrollPane = _empirTable.getScrollPane();
			scrollPane.setPreferredSize(new Dimension(80,120));
			super._paramFieldsPanel.add(scrollPane, gbc);

			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			super._paramFieldsPanel.add(_totalProbPanel, gbc);

			// The same constraints object is reused here to place the label and value inside
			// _totalProbPanel rather than the outer panel.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 0.25;
			gbc.weighty = 1;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			_totalProbPanel.add(new RmaJLabel("Total Probability:"), gbc);

			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.weightx = 0.75;
			gbc.weighty = 1;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			_totalProbPanel.add(_totalProb, gbc);
		}
		else {
			int nParams = 0;
			String[] paramNames = null;

			if (distribution != null) {
				paramNames = distribution.getParamNames();
				nParams = paramNames.length;
			}

			// All four arrays share the parameter count as their length, so an index i refers to
			// the same row in each of them.
			_paramLabels = new RmaJLabel[nParams];
			super._paramFlds = new RmaJDecimalField[nParams];
			_dependencyButtons = new RmaJButton[nParams];
			_fieldPanel = new RmaJPanel[nParams];
			for (int i = 0; i < nParams; i++) {
				_fieldPanel[i] = new RmaJPanel(new GridBagLayout());
				_paramLabels[i] = new RmaJLabel("");
				gbc.gridx = 0;
				gbc.gridy = i;
				gbc.weightx = 1;
				gbc.weighty = 0;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				super._paramFieldsPanel.add(_fieldPanel[i], gbc);
				
				gbc.weightx = 0;
				gbc.gridy = 0;
				_fieldPanel[i].add(_paramLabels[i], gbc);
				
				super._paramFlds[i] = new RmaJDecimalField();
				super._paramFlds[i].setPrecision(2); // ensure consistency
				super._paramFlds[i].setUseDecimalFormatForParameters(true);
				// Any class whose name contains "Log" gets a lower bound of 0.001 on every
				// parameter field.
				if (super._distClass.toString().contains("Log") ) {
					super._paramFlds[i].setMinValue(0.001);
				}
				super._paramFlds[i].setDisplayUnitsSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
				_paramLabels[i].setLabelFor(super._paramFlds[i]);
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.weightx=1;
				gbc.weighty = 0;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				_fieldPanel[i].add(super._paramFlds[i],gbc);
				
				_dependencyButtons[i] = new RmaJButton("...");
				gbc.gridx = 2;
				gbc.gridy = 0;
				gbc.weightx=0;
				gbc.weighty = 0;
				gbc.anchor = GridBagConstraints.NORTHWEST;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				_fieldPanel[i].add(_dependencyButtons[i],gbc);
			}
			// Labels are set only after the loop, because setParamLabels writes into the label
			// array that the loop fills.
			setParamLabels(paramNames);
			addActionListeners();

			// Relative variables get a clip-at-zero panel and absolute ones a clip-by-value panel;
			// removeDependency and addDependency later cast the clip panel based on the same
			// isRelative test.
			if (super._parent.isRelative()) {
				super._clipPanel = new ClipAtZeroPanel(super._parent);
			}
			else {
				super._clipPanel = new ClipByValuePanel();
			}

			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.weightx=1;
			gbc.weighty = 10;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The clip panel goes into this panel at row 1, below the parameter fields, and its
			// large weighty lets it take the extra vertical space.
			add(super._clipPanel, gbc);
		}
	}
	
	/**
	 * Attaches one listener per dependency button, so this must run after the button array is
	 * filled.
	 */
	private void addActionListeners()
	{
		for (int i=0; i<_dependencyButtons.length; i++)
		{
			final int index = i;
			_dependencyButtons[index].addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					// Passes the current variable's short name, or null when there is none, as the
					// previous dependency list handed to the dialog.
					Vector<String> prevDepends = new Vector<String>();
					if (_parent._parent._variable!=null)
						prevDepends.add(_parent._parent._variable.getShortName());
					else
						prevDepends.add(null);
					// True when the field is hidden, that is when this parameter is already
					// linked.
					boolean bParamField = !_paramFlds[index].isVisible();
					// The cast requires this panel to sit inside a Dialog window.
					Window parentDialog = SwingUtilities.windowForComponent(_paramFieldsPanel);
					MCVariableDependencySelectionDialog dlg = new MCVariableDependencySelectionDialog((Dialog)parentDialog, true, 
							_parent._parent.getAvailableInputVariables() , prevDepends, bParamField);
					dlg.setVisible(true);
					
					// Finds the button that fired the event; a cancel leaves everything unchanged,
					// a removal unlinks the parameter, and a non-null name links it.
					for (int i=0; i<_dependencyButtons.length; i++)
					{
						if (e.getSource().equals(_dependencyButtons[i]))
						{
							if (dlg.isCanceled()) { break; }
							
							if (dlg.isRemoved())
							{
								removeDependency(i);
							}
							else if (dlg.getVariableName()!=null)
							{
								addDependency(i, dlg.getVariableName());
							}
							break;
						}
					}
				}
			});
		}
	}
	
	/**
	 * Undoes addDependency by showing the field again and moving the button back to column 2 with
	 * no horizontal weight.
	 */
	final void removeDependency(int i)
	{
		_paramFlds[i].setVisible(true);
		_dependencyButtons[i].setText("...");

		_fieldPanel[i].remove(_dependencyButtons[i]);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_fieldPanel[i].add(_dependencyButtons[i],gbc);
		// Revalidate and repaint are needed after removing and re-adding the button, or the row
		// keeps its old layout.
		_fieldPanel[i].revalidate();
		_fieldPanel[i].repaint();

		_paramFlds[i].requestFocus();
		if (super._parent.isRelative())
		{
			((ClipAtZeroPanel)super._clipPanel).enableReporting();
		}
		
		// The plot is re-enabled and the distribution recomputed only once no parameter remains
		// linked.
		boolean bAllParamFieldsVisible = true;
		for (int j=0; j<_paramFlds.length; j++)
		{
			if (!_paramFlds[j].isVisible())
			{
				bAllParamFieldsVisible = false;
				break;
			}
		}
		
		if (bAllParamFieldsVisible)
		{
			super._parent.setPlotPanelEnabled(true);
			super._parent.updateDistribution();
		}
	}
	
	/**
	 * Hides the field and moves the button into column 1 with weight 1, so the variable name takes
	 * the field's place.
	 */
	final void addDependency(int i, String str)
	{
		_dependencyButtons[i].setText(str);
		_paramFlds[i].setVisible(false);

		_fieldPanel[i].remove(_dependencyButtons[i]);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx=1;
		gbc.weighty=0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_fieldPanel[i].add(_dependencyButtons[i],gbc);
		_fieldPanel[i].revalidate();
		_fieldPanel[i].repaint();

		// Focus goes to the previous field, or to the next one for row 0; a distribution with a
		// single parameter moves no focus.
		if (i>0)
			_paramFlds[i-1].requestFocus();
		else if (i+1 < _paramFlds.length)
			_paramFlds[i+1].requestFocus();
		if (super._parent.isRelative()) {
			((ClipAtZeroPanel)super._clipPanel).disableReporting();
		}
		// The plot stays disabled while any parameter is linked.
		super._parent.setPlotPanelEnabled(false);	
	}

	protected RmaJTable getTable() {
		return _empirTable;
	}

	private void tableModelChanged(TableModelEvent event) {
		// Edits made by fillPanel itself are ignored.
		if(_fillingPanel){
			return;
		}
		super._parent.updateDistribution();
	}

	public void fillPanel(AbstractContDist dist, int precision, Map<Integer, String> dependentVariableNames) {
		// The flag is set before the early return below, which is why that return clears it by
		// hand.
		_fillingPanel = true;
		// The precision is stored so that the conversion methods can later format values the same
		// way.
		super._paramId = precision;
		// Nothing is loaded if the distribution is null or its class differs from the one this
		// panel was built for.
		if (dist == null || super._distClass == null || !super._distClass.equals(dist.getClass())) {
			_fillingPanel = false;
			return;
		}
		try {
			if (dist instanceof EmpiricalDist) {
				
				EmpiricalDist empDist = (EmpiricalDist)dist;
				InterpType interpType = empDist.getInterpType();
				boolean totalVisible = false;
				String[] titles = new String[0];
				
				boolean[] editable = {true, true};
				int[] columnParams = new int[0];
				// In linear mode column 0 is the exceedance probability and column 1 the value.
				// Passing -1 as a column parameter gives the probability column no unit precision.
				if (interpType == InterpType.LINEAR) {
					super._linrInterpRadio.setSelected(true);
					super._stepInterpRadio.setSelected(false);
					titles = new String[] {"Exceed Prob. (decreasing)", "Value (%S)"};
					
					columnParams = new int[] {-1, precision};
				} 
				else if (interpType == InterpType.STEP) {
					titles = new String[] {"Value (%S)", "Probability"};					
					super._linrInterpRadio.setSelected(false);
					super._stepInterpRadio.setSelected(true);
					columnParams = new int[] {precision, -1};	
					totalVisible = true;
				}

				// Each fill installs a fresh model, so the titles and column order follow the
				// current interpolation type.
				RmaTableModel tableModel = new RmaTableModel(titles, 8, editable, null);
				tableModel.setDisplayUnitsSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
				_empirTable.setModel(tableModel);
				_empirTable.setColumnParameters(columnParams);
				_totalProbPanel.setVisible(totalVisible);
				_empirTable.addTableModelListener(this::tableModelChanged);
				_empirTable.setUnitsHeaderRenderer();
				_empirTable.clearCells();
				_empirTable.setPrecision(2);
				double [] exceedProbs = empDist.getExceedProbs();
				double [] cumulativeProbs = empDist.getCumProbs();
				double [] values = empDist.getValues();
				int length = exceedProbs.length;
				// The table always shows at least 8 rows, so short distributions leave blank rows
				// free for editing.
				_empirTable.setNumRows(Math.max(length, 8));
				DecimalFormat df = new DecimalFormat("#.####");
				if (interpType == InterpType.LINEAR) {
					for (int j = 0; j < length; j++) {
						_empirTable.setValueAt(df.format(exceedProbs[j]), j, 0);
						_empirTable.setValueAt(df.format(values[j]), j, 1);
					}
				}
				else if (interpType == InterpType.STEP) {
					// Step mode shows each step's own probability as the difference of
					// neighbouring cumulative probabilities; for example, cumulative 0.2, 0.5 and
					// 1.0 show as 0.2, 0.3 and 0.5.
					for (int j = 0; j < length; j++) {
						if (j > 0) {
							_empirTable.setValueAt(df.format(cumulativeProbs[j] - cumulativeProbs[j-1]), j, 1);
						}
						else {
							_empirTable.setValueAt(df.format(cumulativeProbs[j]), j, 1);
						}
						_empirTable.setValueAt(df.format(values[j]), j, 0);
					}
				}
			}
			else {
				int nParams = 0;
				double[] params = null;
				if (dist != null) {
					params = dist.getParamVals();
					// For the "Linear" parametrization the linear radio is selected and the linear
					// parameters are loaded. The loop below then writes them over whatever
					// convertLogToLinear put in the fields, so the lasting effect of that call is
					// the linear labels.
					if (dist instanceof MultiParametrizadDist) {
						if (((MultiParametrizadDist)dist).getParametrizationName().equals("Linear")) {
							super._parent._linearScaleRadio.setSelected(true);
							params = ((MultiParametrizadDist)dist).getParams2();
							convertLogToLinear();
						}
					}
					nParams = params.length;
				}
				
				for (int j = 0; j < nParams; j++) {
					super._paramFlds[j].setValue(new ParamDouble(params[j],precision,DecimalFormat.FRACTION_FIELD, 2));
					// Map keys are parameter indexes, and each listed index is shown as linked to
					// the named variable.
					if (dependentVariableNames.keySet().contains(j))
					{
						addDependency(j, dependentVariableNames.get(j));
					}
				}
			}
			
			// Dependency buttons exist only in the parametric layout.
			if (_dependencyButtons!=null)
			{
				String currVarName = null;
				if (_parent._parent._variable!=null)
					currVarName = _parent._parent._variable.getShortName();
				List<?> list = MCVariableDependencySelectionDialog.getEffectiveVariables(_parent._parent.getAvailableInputVariables(), currVarName);
				for (int i=0; i<_dependencyButtons.length; i++)
				{
					RmaJButton button = _dependencyButtons[i];
					// A free parameter's button is disabled when no variable can be chosen, while
					// a linked one stays enabled so that its link can still be removed.
					if (list.isEmpty() && _paramFlds[i].isVisible())
					{
						button.setEnabled(false);
						button.setToolTipText("No available variables to select as dependency");
					}
					else
					{
						button.setEnabled(true);
						button.setToolTipText(null);
					}
				}
			}
			
			updateMinMaxActions();
			// The clip panel is filled only when the distribution carries clipping.
			if (dist instanceof ClipDist) {
				super._clipPanel.fillPanel((ClipDist)dist, precision);
			}
		}
		finally{
			// Clears the flag even if loading throws, so later table edits still update the
			// distribution.
			_fillingPanel  = false;
		}
	}

	/**
	 * Returns { interpType, cumulative probabilities, values } for empirical classes, or the field
	 * values as Double[] for parametric ones.
	 */
	public Object[] getDistributionParams() {

		Object[] params;
		if (super._distClass.getSimpleName().contains("Empirical")) {
			InterpType interpType;
			if (super._linrInterpRadio.isSelected()) {
				interpType = InterpType.LINEAR;
			}
			else {
				interpType = InterpType.STEP;
			}

			List<Double> eXceedProbList = new ArrayList<>();
			List<Double> valueList = new ArrayList<>();
			int numRows = _empirTable.getNumRows();
			for (int i = 0; i < numRows; i++) {
				// A cell may hold a ParamDouble or a String, so both are reduced to text before
				// parsing.
				Object tmpStr1 = _empirTable.getValueAt(i, 0);
				if (tmpStr1 instanceof ParamDouble) {
					tmpStr1 = tmpStr1.toString();
				}
				Object tmpStr2 = _empirTable.getValueAt(i, 1);
				if (tmpStr2 instanceof ParamDouble) {
					tmpStr2 = tmpStr2.toString();
				}
				// A row is kept only when both cells hold non-empty text that parses to valid
				// numbers, so blank rows drop out.
				if (tmpStr1 instanceof String && tmpStr1 != null && ! ((String)tmpStr1).isEmpty() && 
					tmpStr2 instanceof String && tmpStr2 != null && ! ((String)tmpStr2).isEmpty()) {
					double eXceedProb  = RMAIO.parseDouble(tmpStr1);
					double valueCol = RMAIO.parseDouble(tmpStr2);
					if (RMAConst.isValidValue(eXceedProb) && RMAConst.isValidValue(valueCol)) {
						eXceedProbList.add(eXceedProb);
						valueList.add(valueCol);
					}
				}
			}
			int numEntries = eXceedProbList.size();
			double[] tempCumProbs = new double[numEntries];
			double[] tempValues = new double[numEntries];

			for (int i = 0; i < numEntries; i++) {
				if (interpType == InterpType.LINEAR) {
					// Linear mode turns exceedance into cumulative probability; for example,
					// exceedance 0.9 becomes 0.1.
					tempCumProbs[i] = (1 - (eXceedProbList.get(i))); // Get the CDF (Cum Prob)
					tempValues[i] = (valueList.get(i));
				}
				else {
					// In step mode column 0 holds the values and column 1 the step probabilities,
					// which are summed; for example, 0.2, 0.3 and 0.5 give cumulative 0.2, 0.5 and
					// 1.0.
					tempValues[i] = (eXceedProbList.get(i));
					if (i > 0) {
						tempCumProbs[i] = tempCumProbs[i-1] + valueList.get(i);
					}
					else {
						tempCumProbs[i] = valueList.get(i);
					}
				}
			}
			if (interpType == InterpType.STEP && tempCumProbs.length > 0) {
				// The last running sum, 1.0 in that example, becomes the displayed total
				// probability.
				_totalProb.setValue(tempCumProbs[tempCumProbs.length-1]);
			}
			// unique[0] holds the cumulative probabilities and unique[1] the values, which sets
			// the order of params[1] and params[2].
			double [][]unique = removeDuplicates(tempValues, tempCumProbs);
			params = new Object[3];
			params[0] = interpType;
			params [1] = unique[0];
			params [2] = unique[1];

		} 
		else  {
			
			int nParams = 0;
			if (super._paramFlds != null) {
				nParams = super._paramFlds.length;
			}
				
			Double[] values = new Double[nParams];
			for (int i = 0; i < nParams; i++) {
				// Each read clears the field's modified flag.
				super._paramFlds[i].setModified(false);
				values[i] = super._paramFlds[i].getValue();
			}
			params = values;
		}

		return params;
	}
	
	/**
	 * Drops every entry whose value or cumulative probability repeats an earlier one.
	 * Returns the cumulative probabilities first, then the values.
	 */
	private double[][] removeDuplicates(double[] tempValues,
			double[] tempCumProbs) {
		// Entry i is dropped when its value or cumulative probability exactly equals that of any
		// earlier entry, whether or not the earlier entry was kept. dupCount counts the kept
		// entries. For example, values {1, 2, 2} with cumulative {0.1, 0.5, 0.9} keep only the
		// first two.
		boolean[] duplicate = new boolean[tempCumProbs.length];
		int dupCount = 0;
		for (int i =0; i<tempValues.length; i++){
			for (int j =0; j<i; j++){
				if(tempValues[i] == tempValues[j] || tempCumProbs[i] == tempCumProbs[j] ){
					duplicate[i]= true;
				}
			}
			if(! duplicate[i])
				dupCount++;
		}
		int count = 0;
		double [] values = new double [dupCount];
		double [] cumProb = new double [dupCount];
		// A second pass copies the kept entries in their original order.
		for(int i = 0; i<duplicate.length; i++){
			if (! duplicate[i]){
				values[count]= tempValues[i];
				cumProb [count]= tempCumProbs[i];
				count++;
			}
		}
		double [][] unique = new double [2][];
		unique [0]= cumProb;
		unique [1]= values;
		return unique;
	}
	
	protected ClipDist getClipDist() {
		return super._clipPanel.getDistribution();
	}
	
	public Map<Integer, String> getDependentVariableNames()
	{
		Map<Integer, String> map = new HashMap<Integer, String>();
		// A hidden field marks a linked parameter, so the map pairs each such index with its
		// button's variable name, the same shape fillPanel accepts.
		for (int i=0; i<_paramFlds.length; i++)
		{
			if (!_paramFlds[i].isVisible()) 
			{
				map.put(i, _dependencyButtons[i].getText());
			}
		}
		
		return map;
	}
	
	
	@Override
	public void convertLogToLinear() {
		// Each element calls getDistributionParams again and casts it to Double, so this works
		// only in the parametric layout.
		double[] params = new double[getDistributionParams().length];
		for (int i = 0; i < params.length; i++) {
			params[i] = (Double)getDistributionParams()[i];
		}
		try {
			// A fresh instance takes the log-form values via setParams1 and returns the linear
			// form via getParams2. If construction fails, the trace is printed and the labels and
			// fields stay unchanged.
			MultiParametrizadDist mpDist = (MultiParametrizadDist) 
					super._distClass.getDeclaredConstructor().newInstance();
			setParamLabels(mpDist.getParamNames2());
			mpDist.setParams1(params);
			double[] paramsLinear = mpDist.getParams2();
			for (int i = 0; i < paramsLinear.length; i++) {
				// Values are formatted with the precision stored by fillPanel.
				super._paramFlds[i].setValue(new ParamDouble(paramsLinear[i],super._paramId,DecimalFormat.FRACTION_FIELD));
			}
		} 
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void convertLinearToLog() {
		double[] params = new double[getDistributionParams().length];
		for (int i = 0; i < params.length; i++) {
			params[i] = (Double)getDistributionParams()[i];
		}
		try {
			// The mirror of convertLogToLinear: the linear values go in via setParams2 and the log
			// form comes out via getParams1, with the log labels applied.
			MultiParametrizadDist mpDist = (MultiParametrizadDist) 
					super._distClass.getDeclaredConstructor().newInstance();
			setParamLabels(mpDist.getParamNames1());
			mpDist.setParams2(params);
			double[] paramLog = mpDist.getParams1();
			for (int i = 0; i < params.length; i++) {
				super._paramFlds[i].setValue(new ParamDouble(paramLog[i],super._paramId,DecimalFormat.FRACTION_FIELD));
			}
		} 
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
	}

	private void setParamLabels(String [] paramLabels) {
		// Inserts a space before "Ln" and "Log" and adds a unit suffix. For example, "MeanLog"
		// becomes "Mean Log (Log(%S))" and a plain "Mean" becomes "Mean (%S)". Shape, skew and
		// freedom names get no units.
		for (int i = 0; i < paramLabels.length; i++) {
			String label = paramLabels[i];
			String units = "";
			if (label.replace("Ln", " Ln").replace("Log", " Log").contains("Shape") || 
				label.replace("Ln", " Ln").replace("Log", " Log").contains("Skew") ||
				label.replace("Ln", " Ln").replace("Log", " Log").contains("Freedom")) {
				units = "";
				label = label.replace("Ln", " Ln").replace("Log", " Log");
			}
			else if (label.contains("Log")) {
				label = label.replace("Ln", " Ln").replace("Log", " Log");
				units = " (Log(%S))";
			}
			else if (label.contains("Ln")) {
				label = label.replace("Ln", " Ln");
				units = " (Ln(%S))";
			}
			else {
				units = " (%S)";
			}
			_paramLabels[i].setText(label + units);
			_paramLabels[i].setDisplayUnitsSystem(ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem());
		}
	}
		
	/**
	 * Converts linear parameters to the log form through a fresh instance. It returns null when
	 * the first converted value is NaN or negative infinity, or when construction fails.
	 */
	protected Object[] getLogParams(Object[] params) {
		double[] linParams = new double[params.length];
		
		for (int i = 0; i < linParams.length; i++) {
			linParams[i] = (Double)params[i];
		}

		try {
			MultiParametrizadDist mpDist = (MultiParametrizadDist) 
					super._distClass.getDeclaredConstructor().newInstance();
			mpDist.setParams2(linParams);
			Double[] logParams = new Double[linParams.length];
			for (int i = 0; i < linParams.length; i++) {
				logParams[i] = mpDist.getParams1()[i];
			}				
			if (Double.isNaN(logParams[0]) || logParams[0] == Double.NEGATIVE_INFINITY) {
				return null;
			}
			return logParams;
		} 
		catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void checkWarning(String[] warningMessages, RssAlt alt) {
		MCScalarDistributionWizardPanel mcScalarDistrPanel = getMCScalarDistributionWizardPanel();
		AbstractContDist distribution = getDistribution();
		if (distribution == null) {
			return;
		}
		// Only the absolute branch tests the CDF against bounds; there, a CDF at the default value
		// of 0.998, for example, adds the warning.
		double networkValue = 999;
		if (super._parent.isRelative()) {
			networkValue = distribution.getCDF(100);
		}
		else {
			double defaultValue = super._parent._parent.getDefaultValue()[0];
			networkValue = distribution.getCDF(defaultValue);
			if (networkValue > 0.995 || networkValue < 0.005) {
				warningMessages[0] = warningMessages[0].concat("WARNING: Network variable value is outside 99% bounds of the sampling distribution specified above. The distribution parameters should be revised for consistency.\n");
			}
		}
		
		// Probability columns, found by "Prob" in their title, are checked for a valid total in
		// discrete mode or for monotonic order in empirical mode. Every other column gets a
		// monotonic order check tagged with the distribution type.
		if (distribution instanceof EmpiricalDist && _empirTable != null) {
			for (int i = 0; i <= _empirTable.getColumnCount() - 1; i++) {
				if (_empirTable.getColumnName(i).contains("Prob")) {
					if (isDiscreteDist(mcScalarDistrPanel)) {
						isTotalProbValid(_empirTable, i, warningMessages);
					}
					else if (isEmpiricalDist(mcScalarDistrPanel)) {
						checkMonotonicOrder(_empirTable, i, warningMessages, true, "Empirical");
					}
				}
				else {
					String distType = "";
					if (distribution instanceof EmpiricalDist) {
						if (isDiscreteDist(mcScalarDistrPanel)) {
							distType = "Discrete";
						}
						else if (isEmpiricalDist(mcScalarDistrPanel)) {
							distType = "Empirical";
						}
						checkMonotonicOrder(_empirTable, i, warningMessages, false, distType); 
					}
				}
				// Runs once per column, inside the loop, with the messages gathered so far.
				MCVariableWizardDialog.setFinalWarningMessages(warningMessages);
			}
		}
	}
}
