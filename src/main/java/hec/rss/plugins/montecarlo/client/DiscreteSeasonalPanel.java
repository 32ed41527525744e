/*
 * Swing panel for a discrete seasonal distribution: each table row holds the file and path parts
 * of a DSS time series plus a weight for each season date. A combo box selects the date, and
 * weights typed in column 0 are normalized into probabilities in column 1. Each row's weight and
 * probability per date are kept in two maps of SeasonalRecord keyed by row index. Changing the
 * date reloads column 0 from those maps, and the season editor replaces the date list.
 * setDiscreteDis loads a distribution into the maps and table, and getDistributions exports rows
 * back, adding a year-end point that loading strips again.
 */
package hec.rss.plugins.montecarlo.client;

import hec.clientapp.client.ClientApp;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;
import hec.lang.NamedType;
import hec.model.SeasonalRecord;
import hec.rss.client.AbstractTimeSeriesPanel;
import hec.rss.client.EditTableHeadersJDialog;
import hec.rss.client.SeasonalVariationJDialog;
import hec.rss.io.ParseableDSSIdentifier;
import hec.rss.plugins.montecarlo.model.MCInputTSVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.SeasonalDiscreteDistribution;
import hec.statistics.AbstractContDist;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJComboBox;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class DiscreteSeasonalPanel extends AbstractTimeSeriesPanel {
	
	private RmaJButton _editSeasonsButton;
    /**
     * Season dates in combo box order: the entry at index i is labeled from _dates[i], and only
     * month and day are used when a date becomes minutes.
     */
    HecTime[] _dates;
    private RmaJComboBox _dateComboBox;
    /**
     * Set to the combo selection on each date change.
     */
    private int currentDateIndex = 0;
    /**
     * True while _dateComboBoxAction reloads the weight column; checkForDSSFile skips its error
     * dialog while it is set.
     */
    private boolean _dateChanging;
    /**
     * Keyed by table row index, each record holds that row's weight at each season date, with
     * times in minutes as getTimes computes them; _probabilities holds the normalized values at
     * the same times and is updated in step with it.
     */
    private Map <Integer,SeasonalRecord> _weights = new HashMap<Integer, SeasonalRecord>();
    private Map <Integer,SeasonalRecord> _probabilities = new HashMap<Integer, SeasonalRecord>();
 
    /**
     * Constructor for the DiscreteSeasonalPanel object
     */
    public DiscreteSeasonalPanel() {
        customize();
        addTableListener();
    }
    
    private void addTableListener() {
    	
		getTableModel().addTableModelListener(new DiscreteSeasonalPanel$1());
	}

	/**
	 * Sets up the shared table: column 0 gets a double editor, the probability column shows three
	 * decimals, and finishing any edit reruns computeProbablities through the cell editor
	 * listener. Each call appends ten more blank rows, including the call made from
	 * setDiscreteDis.
	 */
	private void customize() {
        super.timeSeriesTable.setColumnLabels(new String[]{"Weight", "Prob.", "DSS File", "Part A", "Part B", "Part C", "Part E", "Part F", ""});
        super.timeSeriesTable.setColumnBackground(0, Color.WHITE);
		super.timeSeriesTable.setDoubleCellEditor(0);
		super.timeSeriesTable.setColumnPrecision(1, 3);
		super.timeSeriesTable.addCellEditorListener(new DiscreteSeasonalPanel$CellEditorListener2(this));
        super.timeSeriesTable.appendRows(10);
        super.timeSeriesTable.setAddRemoveEnabled(true);
        super.timeSeriesTable.setUnitsHeaderRenderer();
    }
    
    /**
     * Only column 0, the weight, reports itself editable; every other column, including the
     * computed probability, does not.
     */
    public boolean isColumnCellEditable(int row, int column) {
    	if(column == 0)
    		return true;
    	else 
    		return false;
    }

    @Override
    public void buildControls() {

    	// A single default date is set first so that the combo box labels built below have a date
    	// to show.
    	_dates = new HecTime[] {
    		    new HecTime("01/01/1900")
    	};
    	
    	// The parent's layout adds the table scroll pane and the button panel; both are removed
    	// here and re-added below at grid rows 1 and 2, under the new row holding the button and
    	// the combo box.
    	super.buildControls();
    	this.remove(super.timeSeriesTable.getScrollPane());
    	this.remove(super._buttonPanel);
    	
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.insets = RmaInsets.INSETS0555;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        
        _editSeasonsButton = new RmaJButton("Edit Seasons");
        _editSeasonsButton.addActionListener(new DiscreteSeasonalPanel$2(this));
        super.add(_editSeasonsButton, gbc);
        
        gbc.insets = RmaInsets.INSETS0555;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        
        String[] dateLabels = new String[_dates.length];
    	for (int i =0; i <dateLabels.length;i++) {
    		// Each label is the first five characters of the date's style-14 text;
    		// createWeightsRecord later parses these labels back into HecTime values.
    		dateLabels[i] = _dates[i].date(14).substring(0, 5);
    	}
        
        _dateComboBox = new RmaJComboBox(dateLabels);
        _dateComboBox.addActionListener(new DiscreteSeasonalPanel$3(this));
        super.add(_dateComboBox, gbc);

        // The table takes all spare vertical space (weighty 1.0), while the top row and the button
        // row keep their preferred height.
        gbc = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
				RmaInsets.insets(5, 5, 0, 5), 0, 0);
		super.add(super.timeSeriesTable.getScrollPane(), gbc);
		
		gbc = new GridBagConstraints(0, 2, 2, 1, 1.0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, 
				RmaInsets.insets(5, 5, 5, 5), 0, 0);
		super.add(super._buttonPanel, gbc);
		
    }
    
	/**
	 * Returns false and shows an error dialog when there are no rows, when no row is selected (row
	 * < 0), or when the row lacks the file or any of the B, C, E or F parts (columns 2 and 4 to
	 * 7); column 3 is not checked. While _dateChanging is set, it returns true without checking.
	 */
	private boolean checkForDSSFile(int row) {

			if(!isDateChanging() && (super.timeSeriesTable.getModel().getRowCount() == 0 || row < 0 || isCellBlank(row, 2) || isCellBlank(row, 4) || isCellBlank(row, 5) ||
				isCellBlank(row, 6) || isCellBlank(row, 7))) {
				JOptionPane.showMessageDialog(new  JFrame(), "DSS file must be set for each date before the variable may be created." +
		                System.getProperty("line.separator") +
		                " Please check the DSS file names and paths for selected time series"
		                , "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		return true;
	}

	/**
	 * A cell counts as blank only when it is null or holds the empty string, so a string of spaces
	 * counts as filled.
	 */
	private boolean isCellBlank(int row, int col) {
		Object value = super.timeSeriesTable.getModel().getValueAt(row, col);
		return value == null || "".equals(value);
	}

	/**
	 * Normalizes weights in two passes: the first sums every non-empty column-0 cell, and the
	 * second writes weight / sum into column 1 and stores the pair in the row's records at the
	 * current combo date. Example: weights 2, blank and 6 sum to 8, giving probabilities 0.25 and
	 * 0.75 and leaving the blank row untouched. If the weights sum to zero, double division gives
	 * NaN or infinity.
	 */
	public void computeProbablities()	{
		int rows = super.timeSeriesTable.getRowCount();
		// Commits an open editor first, so that a value still being typed is part of the sum.
		super.timeSeriesTable.commitEdit(true);
		double relativeSum = 0;
		//get sum of values
		for (int i =0; i < rows; i++) {
			if(super.timeSeriesTable.getValueAt(i, 0) != null)	{
				Object cell = super.timeSeriesTable.getValueAt(i, 0);
				String cellText;
				if(cell instanceof java.lang.String)	{
					cellText = (String) cell;
					if(!cellText.isEmpty())	{
						// A String weight that is not a number throws NumberFormatException from
						// parseDouble.
						relativeSum = relativeSum + Double.parseDouble(cellText);
					}
				}
				else if(cell instanceof java.lang.Double)	{
					relativeSum = relativeSum + (Double) super.timeSeriesTable.getValueAt(i, 0);
				}
			}
		}
		//compute probabilities
		for(int i = 0; i < rows; i++) {
			double tempNumber = 0;
			if(super.timeSeriesTable.getValueAt(i, 0) != null)	{
				Object cell = super.timeSeriesTable.getValueAt(i, 0);
				String cellText;
				if(cell instanceof java.lang.String)	{
					cellText = (String) cell;
					if(!cellText.isEmpty())	{
						tempNumber = Double.parseDouble(cellText);
						tempNumber = tempNumber / relativeSum ;
						super.timeSeriesTable.setValueAt(tempNumber, i, 1);
					}
					else	{continue;}
				}
				else if(cell instanceof java.lang.Double)	{
					tempNumber = (Double) super.timeSeriesTable.getValueAt(i, 0);
					tempNumber = tempNumber / relativeSum ;
					super.timeSeriesTable.setValueAt(tempNumber, i, 1);
				}
				// Both cells are read back after the write, and each may be a String or a Double,
				// so each is converted according to its type.
				Double weight;
				Double probability;
				if(super.timeSeriesTable.getValueAt(i, 0) instanceof java.lang.String)	{
					weight = Double.valueOf((String)super.timeSeriesTable.getValueAt(i, 0));
				}
				else	{
					weight = (Double)super.timeSeriesTable.getValueAt(i, 0);
				}
				if(super.timeSeriesTable.getValueAt(i, 1) instanceof java.lang.String)	{
					probability = Double.valueOf((String)super.timeSeriesTable.getValueAt(i, 1));
				}
				else	{
					probability = (Double)super.timeSeriesTable.getValueAt(i, 1);
				}
				
				// The record date comes from the combo selection, so the weights in the table must
				// belong to the selected date; _dateComboBoxAction loads them into column 0 before
				// it calls this method.
				this.addWeightToRecord(i,this._dates[this._dateComboBox.getSelectedIndex()],weight,probability);
				
			}

		}
		super.timeSeriesTable.repaint();
	}
	
	/**
	 * Stores one weight and probability pair for a row at one season date. A row seen for the
	 * first time gets new records holding just that point. Otherwise both records are rebuilt with
	 * one point for each entry of _dates: the edited date takes the new values, a date found among
	 * the old times keeps its old values, and a date missing from them gets 0. Example: with dates
	 * 01Jan and 01Jun and an old record holding only 01Jan, an edit at 01Jun gives [01Jan old,
	 * 01Jun new].
	 */
	private void addWeightToRecord(Integer distId, HecTime date, Double weight, Double probability) {
		
		// Only month and day matter: the date is moved to 1900, and its day number times 1440
		// gives the minute key that getTimes and _dateComboBoxAction also compute.
		int dateMinutes = HecTime.iymdjl(1900, date.month(), date.day()) * 1440;

		int[] timeArray;
		double[] weightArray;
		double[] probabilityArray;
		
		if (!_weights.keySet().contains(distId)) {
			_weights.put(distId, new SeasonalRecord());
			_weights.get(distId).setInterpolationType(2);
			_probabilities.put(distId, new SeasonalRecord());
			_probabilities.get(distId).setInterpolationType(2);
			timeArray = new int[] {dateMinutes};
			weightArray = new double[] {weight};
			probabilityArray = new double[] {probability};
		}
		else {
			int[] timesOld = _weights.get(distId).getTimeArray();
			double[] weightsOld = _weights.get(distId).getDataArray();
			double[] probsOld = _probabilities.get(distId).getDataArray();
			// The new arrays follow the current order and length of _dates, so old points for
			// dates no longer in _dates are dropped.
			timeArray = new int[_dates.length];
			weightArray = new double[_dates.length];
			probabilityArray = new double[_dates.length];
			for (int dateIndex = 0;dateIndex < _dates.length; dateIndex++) {
				for (int timeIndex = 0;timeIndex < timesOld.length; timeIndex++) {
					// The edited date is matched before any old time is compared, so the new value
					// replaces whatever was stored for that date.
					if (dateMinutes == HecTime.iymdjl(1900, _dates[dateIndex].month(), _dates[dateIndex].day()) * 1440) {
						timeArray[dateIndex] = dateMinutes;
						weightArray[dateIndex] = weight;
						probabilityArray[dateIndex] = probability;
						break;
					}
					else if(timesOld[timeIndex] != HecTime.iymdjl(1900, _dates[dateIndex].month(), _dates[dateIndex].day()) * 1440) {
						if (timeIndex == timesOld.length-1) {
							timeArray[dateIndex] = HecTime.iymdjl(1900, _dates[dateIndex].month(), _dates[dateIndex].day()) * 1440;
							weightArray[dateIndex] = 0;
							probabilityArray[dateIndex] = 0;
						}
					}
					else {
						timeArray[dateIndex] = timesOld[timeIndex];
						weightArray[dateIndex] = weightsOld[timeIndex];
						probabilityArray[dateIndex] = probsOld[timeIndex];
						break;
					}
				}
			}
		}
        
        _weights.get(distId).setArrays(timeArray, weightArray);
        _probabilities.get(distId).setArrays(timeArray, probabilityArray);
	}

	public void fillPanel(AbstractContDist varible, int varId) {
	}
	    
    /**
     * Does nothing; setDates and editSeasonAction call it after the dates change.
     */
    public void fillPanel() {
		
	}
	
	/**
	 * Opens the season editor modally on the current dates, as minutes from getTimes. Unless the
	 * user cancels, the dates are replaced when more than one date comes back; a result of one
	 * date or none leaves _dates as it was. The parent window is cast to Dialog, so the panel must
	 * sit inside a Dialog.
	 */
	void editSeasonAction() {
		int[] dates = this.getTimes();
		Window parent = SwingUtilities.windowForComponent(this);
		SeasonalVariationJDialog _seasonDialog = new SeasonalVariationJDialog(((Dialog)parent), true);
		_seasonDialog.fillForm(dates, 0);
		((EditTableHeadersJDialog) _seasonDialog).removeInterpPanel();
		// setVisible blocks until the modal dialog closes, so the results below are read after the
		// user finishes.
		_seasonDialog.setVisible(true);
		
		if(((EditTableHeadersJDialog) _seasonDialog).isCanceled())	{
			return;
		}
		
		int[] newDates = _seasonDialog.getDateTimes();
		if (newDates.length > 1) {
			this.resetTimes(_seasonDialog.getDateTimes());
			
		}
		
		// The combo box goes back to the first date whether or not the dates changed.
		_dateComboBox.setSelectedIndex(0);
		this.fillPanel();
		
	}
	
	/**
	 * Shows the weights stored for the newly selected date. For each row with a record, column 0
	 * is first set to 0.0 and then overwritten by the weight stored at this date's minute value,
	 * so a row with no point for the date shows 0. Rows without a record keep whatever is in the
	 * table. computeProbablities then renormalizes the column and writes the shown weights back
	 * into the records at this date.
	 */
	final void _dateComboBoxAction() {
		_dateChanging = true;
		currentDateIndex = _dateComboBox.getSelectedIndex();
		
		int minutes = HecTime.iymdjl(1900, _dates[currentDateIndex].month(), _dates[currentDateIndex].day()) * 1440;
		
		for (int row = 0; row < this.timeSeriesTable.getRowCount(); row++) {
			if (_weights.keySet().contains(row)) {
				timeSeriesTable.getModel().setValueAt(0.0, row, 0);
				for (int timeIndex = 0; timeIndex < _weights.get(row).getDataArray().length;timeIndex++) {
					int min = _weights.get(row).getTimeArray()[timeIndex];
					if (min == minutes) {
						timeSeriesTable.getModel().setValueAt(_weights.get(row).getDataArray()[timeIndex], row, 0);
					}
				}
			}
			
		}
		computeProbablities();
		_dateChanging = false;
		
	}
	
	private boolean isDateChanging() {
		return _dateChanging;
	}

	/**
	 * Replaces _dates from minute values, shifting each value by one day (1440 minutes) before
	 * building the HecTime, and gives the combo box a new model with labels built as in
	 * buildControls. Stored records are not rebuilt here; addWeightToRecord realigns a row's
	 * points to the new dates the next time that row is written.
	 */
	private void resetTimes(int[] dateTimes) {
		//replace the dates and the date combo box labels
		
		int[] oldTimes = getTimes();
		List<Double> weights = new ArrayList<Double>();
		
		_dates = new HecTime[dateTimes.length];
		for (int i =0; i < dateTimes.length; i++) {
			_dates[i] = new HecTime(dateTimes[i] + 1440, 1);
			
		}
			
		String[] dateLabels = new String[_dates.length];
		for (int i =0; i <dateLabels.length;i++) {
			dateLabels[i] = _dates[i].date(14).substring(0, 5);
		}
		_dateComboBox.setModel(new DefaultComboBoxModel<String>(dateLabels));
		timeSeriesTable.setUnitsHeaderRenderer();
		
	}
	
	/**
	 * Turns each season date into minutes by taking its day number in 1900 times 1440, which drops
	 * the year and the time of day. Record times in this panel use this form, apart from the
	 * year-end point.
	 */
	private int[] getTimes() {
		int[] dateTimes = new int[_dates.length];
		for (int i=0; i <_dates.length;i++) {
    		int minutes = HecTime.iymdjl(1900, _dates[i].month(), _dates[i].day()) * 1440;
    		dateTimes[i] = minutes;
    	}
		return dateTimes;
	}

	/**
	 * Exports every row that has a weight record and any cell other than probability filled in. A row whose file cell
	 * is an empty string is skipped.
	 */
	public MCInputVariable getDistributions(MCInputTSVariable returnDis) {
		
		// Commits any open edit so that a value still being typed is exported.
		this.timeSeriesTable.commitEdit(true);
		int rowCount = this.timeSeriesTable.getRowCount();
		for (int row = 0; row < rowCount; row++) {
			ParseableDSSIdentifier dssId = new  ParseableDSSIdentifier();
			DSSPathname pathName = new DSSPathname();
			boolean dataExists = false;
			// Column 1 is skipped because probabilities are computed, so a row whose only filled
			// cell is a probability counts as empty.
			for(int col = 0; col <this.timeSeriesTable.getColumnCount(); col++)	{
				if(col == 1)	continue;
				if(this.timeSeriesTable.getValueAt(row, col) != null)	{
					dataExists = true;
					break;
				}
			}
			if(dataExists)	{
				if(this.timeSeriesTable.getValueAt(row, 2) != null)	{
					Object fileName = this.timeSeriesTable.getValueAt(row, 2);
					// An empty file string skips the whole row; a null or non-String file cell
					// leaves the identifier's file name unset, and the row continues.
					if(fileName instanceof java.lang.String)	{
						String temp = (String) fileName;
						if(!temp.isEmpty())	{
							// The file name is stored as a path relative to the workspace path.
							temp = RMAIO.getRelativePath(ClientApp.Workspace().getWorkspacePath(), temp);
							dssId.setFileName(temp);
						}
						else	{continue;}
					}
				}
				
				if(this.timeSeriesTable.getValueAt(row, 3) != null)	{
					Object apart = this.timeSeriesTable.getValueAt(row, 3);
					if(apart instanceof java.lang.String)	{
						pathName.setAPart((String)apart);
					}
				}
				if(this.timeSeriesTable.getValueAt(row, 4) != null)	{
					Object bpart = this.timeSeriesTable.getValueAt(row, 4);
					if(bpart instanceof java.lang.String)	{
						pathName.setBPart((String)bpart);
					}
				}
				if(this.timeSeriesTable.getValueAt(row, 5) != null)	{
					Object cpart = this.timeSeriesTable.getValueAt(row, 5);
					if(cpart instanceof java.lang.String)	{
						pathName.setCPart((String)cpart);
					}
				}
				if(this.timeSeriesTable.getValueAt(row, 6) != null)	{
					Object epart = this.timeSeriesTable.getValueAt(row, 6);
					if(epart instanceof java.lang.String)	{
						pathName.setEPart((String)epart);
					}
				}
				if(this.timeSeriesTable.getValueAt(row, 7) != null)	{
					Object fpart = this.timeSeriesTable.getValueAt(row, 7);
					if(fpart instanceof java.lang.String)	{
						pathName.setFPart((String)fpart);
					}
				}
				// Parts whose cells are null or not Strings are never set on pathName.
				dssId.setDSSPath(pathName.getPathname());
				
				if (!_weights.containsKey(row))	{continue;}
				// Adds the year-end point to copies of the stored records, so the stored records
				// keep one point per season date. setDiscreteDis removes it again when loading.
				SeasonalRecord storedWeights = _weights.get(row);
				SeasonalRecord storedProbabilities = _probabilities.get(row);
				_weights.put(row, (SeasonalRecord) storedWeights.clone());
				_probabilities.put(row, (SeasonalRecord) storedProbabilities.clone());
				this.addDec31toWeights(row);
				
				// Expects a weight record for this row. A row that never had a weight entered has
				// none and is skipped above.
				returnDis.setDiscreteDssID(_weights.get(row),dssId);
				_weights.put(row, storedWeights);
				_probabilities.put(row, storedProbabilities);
				
				
			}
		}
		return returnDis;
	}

	/**
	 * Appends a point at 365 * 1440 minutes to both records of a row, repeating the last weight
	 * and probability. Example: times [t1, t2] with weights [0.2, 0.5] become [t1, t2, 525600]
	 * with [0.2, 0.5, 0.5]. Each record needs at least one point; with none, the read at index
	 * length - 2 is index -1 and throws.
	 */
	private void addDec31toWeights(int row) {
		
		int[] timeArray = new int[_weights.get(row).getTimeArray().length + 1];
		double[] weightArray = new double[_weights.get(row).getTimeArray().length + 1];
		double[] probabilityArray = new double[_weights.get(row).getTimeArray().length + 1];
		
		for (int i=0; i<weightArray.length - 1;i++) {
			timeArray[i] = _weights.get(row).getTimeArray()[i];
			weightArray[i] = _weights.get(row).getDataArray()[i];
			probabilityArray[i] = _probabilities.get(row).getDataArray()[i];
		}
		
		timeArray[weightArray.length - 1] = 365*1440;
		weightArray[weightArray.length - 1] = _weights.get(row).getDataArray()[weightArray.length - 2];
		probabilityArray[weightArray.length - 1] = _probabilities.get(row).getDataArray()[weightArray.length - 2];
		
		_weights.get(row).setArrays(timeArray, weightArray);
		_probabilities.get(row).setArrays(timeArray, probabilityArray);
		
	}
	

	/**
	 * Goes through the rows in the map's iteration order and drops the last point of each record
	 * that ends at 365 * 1440, which strips what addDec31toWeights appends. The loop ends at the
	 * first record whose last time is any other value. Probabilities are trimmed to the weight
	 * record's length.
	 */
	private void removeDec31fromWeights() {
		for (Integer row : _weights.keySet()) {
			int lastTimeIndex = _weights.get(row).getTimeArray().length;
			if (_weights.get(row).getTimeArray()[lastTimeIndex - 1] != 365*1440) {
				break;
			}
			int[] timeArray = new int[_weights.get(row).getTimeArray().length-1];
			double[] weightArray = new double[_weights.get(row).getTimeArray().length-1];
			double[] probabilityArray = new double[_weights.get(row).getTimeArray().length-1];
			for (int i=0;i<weightArray.length;i++) {
				timeArray[i] = _weights.get(row).getTimeArray()[i];
				weightArray[i] = _weights.get(row).getDataArray()[i];
				probabilityArray[i] = _probabilities.get(row).getDataArray()[i];
			}
			
			_weights.get(row).setArrays(timeArray, weightArray);
			_probabilities.get(row).setArrays(timeArray, probabilityArray);
		}
	}

    
    /**
     * Picks the largest unit that fits and uses integer division: 45 gives 45MINUTE, 90 gives
     * 1HOUR with the extra 30 minutes dropped, and 2880 gives 2DAY.
     */
    private String getIntervalString(int minutes) {
    	String timeStep;
    	if (minutes < 60) {
    		timeStep = Integer.toString(minutes)+"MINUTE";
    	}
    	else if (minutes < 1440){
    		timeStep = Integer.toString(minutes / 60)+"HOUR";
    	}
    	else {
    		timeStep = Integer.toString(minutes / 1440)+"DAY";
    	}
    	return timeStep;
    }
    
    @SuppressWarnings("unused")
	private List<ParseableDSSIdentifier> getPaths(int rowNumber) {

    	List<ParseableDSSIdentifier> paths = new ArrayList<ParseableDSSIdentifier>();
    	for (int i=0;i<_dates.length;i++) {
	    	ParseableDSSIdentifier dssPath = new ParseableDSSIdentifier();
	    	dssPath.setDSSPath(this.getPathName(i,rowNumber).getPathname());
	    	dssPath.setFileName(ClientApp.Workspace().makeAbsolutePath(this.getFileName(i,rowNumber)));
	    	dssPath.setStartTime(new hec.heclib.util.HecTime("01Jan1900 0000"));
	    	HecTime dateTime = new hec.heclib.util.HecTime(); 
	    	dateTime.setCurrent();
	    	dssPath.setEndTime(dateTime);
	    	paths.add(dssPath);
    	}
        return paths;
    }
    
    /**
     * Returns a vector holding the selected row's time series, or an empty vector when
     * checkForDSSFile rejects the row; a failed read adds a null entry.
     */
    protected java.util.Vector<TimeSeriesContainer> getSelectedData() {
        int rowNumber = super.timeSeriesTable.getSelectedRow();
        java.util.Vector<TimeSeriesContainer> timeSeries = new java.util.Vector<TimeSeriesContainer>();
        if (this.checkForDSSFile(rowNumber)) {
            timeSeries.add(getTSDataSet(rowNumber));
        }
        return timeSeries;
    }
    
    /**
     * Reads the row's series through the workspace's remote DSS manager, with the file resolved
     * against the workspace and a window from 01Jan1900 0000 to now. RemoteException,
     * FileNotFoundException and NullPointerException during the read are caught and give null.
     */
    private TimeSeriesContainer getTSDataSet(int row) {
    	String filename = getFileName(0, row);
        DSSPathname DssPath = getPathName(0, row);
        hec.heclib.util.HecTime dateTime = new hec.heclib.util.HecTime(); 
        dateTime.setCurrent();
        RemoteWrapper rw=null;
        try {
            rw = ClientApp.Workspace().getData().getDSSFileManager();

        } catch (RemoteException ex) {
                    System.out.println("RemoteException " + ex);
                    ex.printStackTrace();
        }
        DSSManager dm = (DSSManager)rw.getRemote();
        String workspace = ClientApp.Workspace().makeAbsolutePath(filename);
        DSSIdentifier id = new DSSIdentifier(workspace, DssPath.getPathname());
        id.setStartTime(new hec.heclib.util.HecTime("01Jan1900 0000"));
        id.setEndTime(dateTime);
        System.out.println("plotDssPathAction:plotting " + id.getDSSPath() + " from " + id.getFileName());
        TimeSeriesContainer iTsc = null;
        try {
            iTsc = dm.readTS(id, true);
        } catch (RemoteException ex) {
        } catch (FileNotFoundException fex) {
        } catch (NullPointerException e) {
        }
        return iTsc;
	}
    
    /**
     * For each entry of a padded date list, builds a record that weights one season date at 1 and
     * the others at 0. The list comes from parsing the combo labels, with 31Dec appended and 01Jan
     * prepended when missing; padding entries are marked by null in indexList.
     */
    private void createWeightsRecord() {
    	
    	//time array for month and day from date combo box
    	List<HecTime> monthDayList = new ArrayList<HecTime>();
    	//index of each date in the temp array that is not a zero filler date
    	List<Integer> indexList = new ArrayList<Integer>();
    	//add dates to the monthDayList
    	for (int i=0;i<this._dateComboBox.getModel().getSize();i++) {
    		monthDayList.add(new HecTime((String) this._dateComboBox.getModel().getElementAt(i)));
    		indexList.add(i);
    		// With a single label, index 0 is also the last index, so only the 31Dec branch runs
    		// and 01Jan is not prepended.
    		if (i == this._dateComboBox.getModel().getSize() -1 && !"31Dec".equals(this._dateComboBox.getModel().getElementAt(i)) ) {
    			monthDayList.add(new HecTime("31Dec"));
    			indexList.add(null);	
    		}
    		else if (i == 0 && !"01Jan".equals(this._dateComboBox.getModel().getElementAt(i))) {
    			// Prepending shifts later entries up by one, matching the insert at 0 in indexList
    			// so that both lists stay aligned.
    			monthDayList.add(0, new HecTime("01Jan"));
    			indexList.add(0, null);
    		}
    		
    	}

    	//Creating temp dates in minutes array
    	int[] time = new int[monthDayList.size()];
    	for (int i=0;i<monthDayList.size();i++) {
    		time[i] = HecTime.iymdjl(1900, monthDayList.get(i).month(), monthDayList.get(i).day()) * 1440;
    	}
    	
    	//create all weight records for this variable
    	for (int row = 0; row<monthDayList.size();row++) {
    		
        	SeasonalRecord weightRecord = new SeasonalRecord();
        	double[] weightData = new double[monthDayList.size()];
    		//add zeros and ones to the weight data array for this row
			for (int i=0;i<monthDayList.size();i++) {
				double temp = 0;
				double time1 = 0;
				double time1a = 0;
				// Padding points get weight only in the records for the first and last real dates
				// (rows 1 and size - 2), which split the gap across the year end linearly; 525600
				// is 365 * 1440. Example: a first real date at 100000 minutes and a last at 475600
				// give a gap of 100000 + 50000 = 150000. Row 1 then gets 1 - 100000/150000 = 1/3,
				// and the last real date's row gets 1 - 50000/150000 = 2/3.
				if (indexList.get(i) == null && (row == 1 || row == monthDayList.size()-2)) {
					if (i==0) {
						time1 = time[1];
						if (indexList.get(time.length-1) == null) {
							time1a = time[time.length-2];
						}
						else {
							time1a = time[time.length-1];
						}
						if (row == 1) {
							temp = 1-(time1/(time1+(525600-time1a)));
						}
						else {
							temp = 1-((525600-time1a)/(time1+(525600-time1a)));
						}
						weightData[i] = temp;
					}
					else {
						// Other padding entries copy the value computed at index 0.
						weightData[i] = weightData[0];
					}
				}
				else if (i == row && indexList.get(i) != null) {
					weightData[i] = 1;
				}
			}
			// A record is given arrays and interpolation type 0 only if some weight is positive;
			// for rows of all zeros, weightRecord is left unset.
			for (int i = 0; i < weightData.length;i++) {
				if (weightData[i] > 0) {
		        	weightRecord.setArrays(time, weightData);
		        	weightRecord.setInterpolationType(0);
					break;
				}
			}
    		
    	}
    	
    }

    /**
     * Reads the row's series once per season date, in the same way as getTSDataSet, so the vector
     * has one entry per date, with null where a read failed.
     */
    private Vector<TimeSeriesContainer> getTSDataSets(int row) {
        Vector<TimeSeriesContainer> containers = new Vector<TimeSeriesContainer>();
        for (int i=0;i<_dates.length;i++) {
            String filename = getFileName(i, row);
            DSSPathname DssPath = getPathName(i, row);
            hec.heclib.util.HecTime dateTime = new hec.heclib.util.HecTime(); 
            dateTime.setCurrent();
            RemoteWrapper rw=null;
            try {
                rw = ClientApp.Workspace().getData().getDSSFileManager();

            } catch (RemoteException ex) {
                        System.out.println("RemoteException " + ex);
                        ex.printStackTrace();
            }
            DSSManager dm = (DSSManager)rw.getRemote();
            String workspace = ClientApp.Workspace().makeAbsolutePath(filename);
            DSSIdentifier id = new DSSIdentifier(workspace, DssPath.getPathname());
            id.setStartTime(new hec.heclib.util.HecTime("01Jan1900 0000"));
            id.setEndTime(dateTime);
            System.out.println("plotDssPathAction:plotting " + id.getDSSPath() + " from " + id.getFileName());
            TimeSeriesContainer iTsc = null;
            try {
                iTsc = dm.readTS(id, true);
            } catch (RemoteException ex) {
            } catch (FileNotFoundException fex) {
            } catch (NullPointerException e) {
            }
            containers.add(iTsc);
        }
        return containers;
	}

	/**
	 * Returns the row's column-2 cell cast to String; any other value type there throws
	 * ClassCastException.
	 */
	private String getFileName(int selectedRow, int rowNumber) {
        String fileName = (String)super.timeSeriesTable.getModel().getValueAt(rowNumber, 2);
        return fileName;
    }

    /**
     * Builds a pathname from parts A, B, C, E and F in columns 3 to 7, and no D part is set here.
     * Each cell is cast to String, so a non-String cell throws ClassCastException.
     */
    private DSSPathname getPathName(int selectedRow, int rowNumber)    {
        DSSPathname pathname = new DSSPathname();
        RmaTableModel model = (RmaTableModel) super.timeSeriesTable.getModel();
        String aPart = (String)model.getValueAt(rowNumber, 3);
        String bPart = (String)model.getValueAt(rowNumber, 4);
        String cPart = (String)model.getValueAt(rowNumber, 5);
        String ePart = (String)model.getValueAt(rowNumber, 6);
        String fPart = (String)model.getValueAt(rowNumber, 7);
        pathname.setAPart(aPart);
        pathname.setBPart(bPart);
        pathname.setCPart(cPart);
        pathname.setEPart(ePart);
        pathname.setFPart(fPart);
        return pathname;
    }

    public boolean savePanel() {
        return false;
    }

    public void fillPanel(NamedType variable) {    }

	public boolean savePanel(NamedType variable) {
		return false;
	}
	
	/**
	 * Throws ClassCastException if the table's model is not an RmaTableModel.
	 */
	public RmaTableModel getTableModel()	{
		return (RmaTableModel) super.timeSeriesTable.getModel();
	}
	
	/**
	 * Creates a new model with the same columns, named by the table's column labels, and copies
	 * every cell value column by column.
	 */
	public RmaTableModel copyTableModel()	{
		RmaTableModel newModel = new RmaTableModel();
		Object obj;
		for(int i = 0; i  < this.getTableModel().getColumnCount(); i ++)	{
			newModel.addColumn(this.getTableModel().getColumnName(i));
			// Each column is added before it is renamed, because setColumnName addresses it by
			// index i.
			newModel.setColumnName(i, super.timeSeriesTable.getColumnLabel(i));
			for(int i2 = 0; i2< this.getTableModel().getRowCount(); i2++)	{
				obj = this.getTableModel().getValueAt(i2, i);
				newModel.setValueAt(obj, i2, i);
			}
		}
		return newModel;
	}
	
	/**
	 * Replaces the table's model; the record maps stay keyed by row index and are not changed.
	 */
	public void setTableModel(RmaTableModel newModel)	{
		super.timeSeriesTable.setModel(newModel);
	}

	/**
	 * Loads a distribution. Each entry's weight and probability records are copied into the maps
	 * under the entry's index, and the year-end point is stripped. The season dates are taken from
	 * entry 0's times, and each table row gets its entry's weight, file and pathname parts.
	 * computeProbablities then recomputes column 1 and writes the shown weights back into the
	 * records at the selected date. An empty value list leaves everything but the customize call
	 * untouched.
	 */
	public void setDiscreteDis(SeasonalDiscreteDistribution<hec.rss.io.ParseableDSSIdentifier> dis) {
		//fill parameters
		this.customize();
		
		if (!dis.getValueList().isEmpty()) {
			for(int i =0;i<dis.size();i++) {
	        	try {
	        		_weights.put(i, (SeasonalRecord) dis.getWeightRecord(i).clone());
	        		_probabilities.put(i, (SeasonalRecord) dis.getProbRecord(i).clone()) ;
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        }
			
			//Make sure Dec 31 is removed:
			removeDec31fromWeights();
			
			//set dates
			setDates(_weights.get(0).getTimeArray());
			
			for (int i=0; i<dis.size();i++) {
				ParseableDSSIdentifier dssId = dis.getValue(i);
				DSSPathname pathName = new DSSPathname(dssId.getDSSPath());
		    	super.timeSeriesTable.setValueAt(dis.getWeight(i,0), i, 0);
		    	super.timeSeriesTable.setValueAt(dssId.getFileName(), i, 2);
		    	super.timeSeriesTable.setValueAt(pathName.getAPart(), i, 3);
		    	super.timeSeriesTable.setValueAt(pathName.getBPart(), i, 4);
		    	super.timeSeriesTable.setValueAt(pathName.getCPart(), i, 5);
		    	super.timeSeriesTable.setValueAt(pathName.getEPart(), i, 6);
		    	super.timeSeriesTable.setValueAt(pathName.getFPart(), i, 7);
		    	}
			this.computeProbablities();
	    		
		}
		
	}
	
	/**
	 * Sorts the minute values by day with an insertion pass: a value goes before the first date
	 * with a later day, so equal days keep input order and both are kept. It then rebuilds each
	 * date from its day number times 1440 plus one day, as resetTimes does, and relabels the combo
	 * box. Example: [300000, 100000] gives the date for 100000 first, then the date for 300000.
	 */
	private void setDates(int[] minutes ) {
		List<HecTime> tmpDates =  new ArrayList<HecTime>();
		int[] minutes2 = new int[minutes.length];
		for (int i=0; i <minutes.length;i++) {
			HecTime tmpDate = new HecTime(minutes[i], 11);
			tmpDate.showTimeAsBeginningOfDay(true);
			boolean added = false;
			int y = 0;
			for (HecTime tmp : tmpDates) {
				if (tmpDate.julian() < tmp.julian()) {
					tmpDates.add(y, tmpDate);
					added = true;
					break;
				}
				y++;
			}
			if (!added) {
				tmpDates.add(tmpDate);
			}
		}
		
		_dates = new HecTime[tmpDates.size()];
		for (int i =0; i < _dates.length; i++) {
			_dates[i] = tmpDates.get(i);
			minutes2[i] = _dates[i].julian() * 1440;
		}
		
		for (int i =0; i < minutes2.length; i++) {
			_dates[i] = new HecTime(minutes2[i] + 1440, 1);
			
		}
			
		String[] dateLabels = new String[_dates.length];
		for (int i =0; i <dateLabels.length;i++) {
			dateLabels[i] = _dates[i].date(14).substring(0, 5);
		}
		_dateComboBox.setModel(new DefaultComboBoxModel<String>(dateLabels));
		this.fillPanel();
		
	}

	/**
	 * Returns true unless some weight cell is positive, so blank, null, zero and negative weights
	 * all count as zero and an empty table returns true. A non-numeric String weight throws from
	 * parseDouble.
	 */
	public boolean isWeightZero() {
		for(int row = 0; row<this.timeSeriesTable.getRowCount();row++) {
			if(this.timeSeriesTable.getValueAt(row, 0) != null) {
				
				
				Object cell = this.timeSeriesTable.getValueAt(row, 0);
				if(cell instanceof java.lang.String)	{
					String cellText = (String) cell;
					if(!cellText.isEmpty())	{
						double weight = Double.parseDouble(cellText);
						if (weight > 0) {
							return false;
						}
					}
				}
				else if(cell instanceof java.lang.Double)	{
					double weight = (Double) cell;
					if (weight > 0) {
						return false;
					}
				}
				
			}
		}
		return true;
	}

}
