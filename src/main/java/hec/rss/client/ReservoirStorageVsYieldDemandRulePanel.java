/*
 * Edits one reservoir's storage-versus-yield settings and the reservoir rules to maximize, on top
 * of the inherited yield-demand panel. fillPanel builds one row item per reservoir from the
 * alternative, shows the chosen reservoir in a single-row table, and overlays any saved analysis
 * values. Table edits flow through resZoneTableChanged into the selected reservoir's row item.
 * Picking another reservoir redraws that one row and rebuilds the rules table from the satisfy
 * map. savePanel copies the adjustment options, rule choices and the selected row item's values
 * back into the analysis.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirStorageVsYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.StorageZone;
import hec.rss.model.YieldAnalysis;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;

import prirovan.rma.swing.table.TwoVariableTableHeaderRender;

import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.util.RMAUtil;

 public class ReservoirStorageVsYieldDemandRulePanel extends ReservoirYieldDemandPanelBase
 {
	 /**
	  * Reservoirs of the alternative's system, offered as the choices in the reservoir column;
	  * replaced on each fill.
	  */
	 private Vector<ReservoirElement> _resElems;
	 /**
	  * One row item per reservoir that has a selected operation set, so edits made for one
	  * reservoir survive switching to another and back.
	  */
	 private List<StorageVsYieldReservoirTableRowItem> _resTableRows = new ArrayList<>();;
	 
	 /**
	  * Options shown in the summary fields and written by savePanel; set to defaults when
	  * fillPanel gets no analysis.
	  */
	 private ReservoirStorageVsYieldAdjustmentOptions _selectedAdjustmentOptions;
	 private RmaJButton _adjustmentButton;
	 private UneditableTextField _seasonalCurveField, _adjacentZoneField;

	 /**
	  * The order matters: buildControls creates the table and installs its grouped header,
	  * createTableHeaders then replaces the model and casts that header, and addListeners runs
	  * last because a listener on the model present before setModel would not see edits.
	  */
	 ReservoirStorageVsYieldDemandRulePanel(AlternativeEditor editor)
	 {
		 super(editor);
		 this.setBorder(new TitledBorder("Select \"Demand\" Rule to Maximize"));
		 buildControls();
		 createTableHeaders();
		 addListeners();
	 }

	public void buildControls()
    {
		buildReservoirTable();
		buildSummaryPanel();
		buildTheSelectedRulesTable();
    }
 
    /**
     * Lays out the two label and field pairs on one row, with the button on the next row because
     * the adjacent-zone field ends its row with REMAINDER.
     */
    private void buildSummaryPanel()
    {
	RmaJPanel panel = new RmaJPanel(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	
	RmaJLabel SeasonalCurveStrategyLabel = new RmaJLabel("Seasonal Curve Strategy:");
	gbc.gridx = GridBagConstraints.RELATIVE; 
	gbc.gridy = GridBagConstraints.RELATIVE; 
	gbc.gridwidth = 1; 
	gbc.weightx = 0; 
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	panel.add(SeasonalCurveStrategyLabel, gbc);
	
	_seasonalCurveField = new UneditableTextField();
	_seasonalCurveField.setEditable(false);
	gbc.gridx = GridBagConstraints.RELATIVE; 
	gbc.gridy = GridBagConstraints.RELATIVE; 
	gbc.gridwidth = 1; 
	gbc.weightx = 1; 
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	panel.add(_seasonalCurveField, gbc);
	
	RmaJLabel AdjacentZoneStrategyLabel = new RmaJLabel("Adjacent Zone Strategy:");
	gbc.gridx = GridBagConstraints.RELATIVE; 
	gbc.gridy = GridBagConstraints.RELATIVE; 
	gbc.gridwidth = 1; 
	gbc.weightx = 0; 
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.insets(5, 5, 0, 5);
	panel.add(AdjacentZoneStrategyLabel, gbc);
	
	_adjacentZoneField = new UneditableTextField();
	_adjacentZoneField.setEditable(false);
	gbc.gridx = GridBagConstraints.RELATIVE; 
	gbc.gridy = GridBagConstraints.RELATIVE; 
	gbc.gridwidth = GridBagConstraints.REMAINDER; 
	gbc.weightx = 1; 
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 5, 0, 0);
	panel.add(_adjacentZoneField, gbc);
	
	_adjustmentButton = new RmaJButton("Edit Adjustment Options...");
	gbc.gridx = GridBagConstraints.RELATIVE; 
	gbc.gridy = GridBagConstraints.RELATIVE; 
	gbc.gridwidth = GridBagConstraints.REMAINDER; 
	gbc.weightx = 0; 
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = RmaInsets.INSETS5505;
	panel.add(_adjustmentButton, gbc);
	
	//put this panel into the editor
	gbc.gridx = GridBagConstraints.RELATIVE; 
	gbc.gridy = GridBagConstraints.RELATIVE; 
	gbc.gridwidth = GridBagConstraints.REMAINDER; 
	gbc.weightx = 1; 
	gbc.weighty = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = RmaInsets.insets(5, 0, 5, 5);
	add(panel, gbc);
    }
	

	/**
	 * Only this table gets vertical weight, so it takes any extra height while the reservoir table
	 * stays one row tall.
	 */
	private void buildTheSelectedRulesTable()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx       = GridBagConstraints.RELATIVE;
		gbc.gridy       = GridBagConstraints.RELATIVE;
		gbc.gridwidth   = GridBagConstraints.REMAINDER;
		gbc.weightx     = 1.;
		gbc.weighty     = 1.;
		gbc.anchor      = GridBagConstraints.NORTHWEST;
		gbc.fill        = GridBagConstraints.BOTH;
		gbc.insets      = RmaInsets.INSETS5505;
		add(_selectedRulesTable.getScrollPane(), gbc);
	}
	
	private void buildReservoirTable()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		int unitSystem = ClientApp.app().getClientUnitSystem();
		
		_resZoneTable = new RmaJTable(this)
		{
			// Columns 1 and 3 are never editable; every other column is editable only while the
			// editor has the yield analysis selected, whatever the model's editable flags say.
			@Override
			public boolean isCellEditable(int row, int column)
			{
				//operations set and base columns are not editable
				if (column == 1 || column == 3)
					return false;
				
				//the other columns are editable only while the yield analysis is selected
				return _editor.isYieldAnalysisSelected();
			}
			
			// Height is one row because the table only ever holds the selected reservoir.
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension theDim = super.getPreferredScrollableViewportSize();
				theDim.height = this.getRowHeight();
				theDim.width = 200;
				return theDim;
			}
		};
		_resZoneTable.setAddRemoveEnabled(false);
		_resZoneTable.setRowHeight(_resZoneTable.getRowHeight() + 5);
		_resZoneTable.deleteCells();//get rid of any old
		_resZoneTable.setDoubleCellEditor(3, true);
		// Columns 3 to 6 are tagged as elevation so their header units follow the client unit
		// system read above.
		int[] params = {0, 0, 0, Parameter.PARAMID_ELEV, Parameter.PARAMID_ELEV, Parameter.PARAMID_ELEV, Parameter.PARAMID_ELEV};
		
		_resZoneTable.setDisplayUnitsSystem(unitSystem);
		GroupableTableHeader theHeader = new GroupableTableHeader(_resZoneTable.getColumnModel());
		_resZoneTable.setTableHeader(theHeader);
		_resZoneTable.setColumnParameters(params); 
		_resZoneTable.setUnitsHeaderRenderer();
		
		gbc.gridx       = GridBagConstraints.RELATIVE;
		gbc.gridy       = GridBagConstraints.RELATIVE;
		gbc.gridwidth   = GridBagConstraints.REMAINDER;
		gbc.weightx     = 1.;
		gbc.weighty     = 0.;
		gbc.anchor      = GridBagConstraints.NORTHWEST;
		gbc.fill        = GridBagConstraints.HORIZONTAL;
		gbc.insets      = RmaInsets.INSETS5505;
		add(_resZoneTable.getScrollPane(), gbc);	
	}
	
	/**
	 * The listener attaches to the model installed by createTableHeaders.
	 */
	protected void addListeners()
	{
		_resZoneTable.getModel().addTableModelListener(this::resZoneTableChanged);
		_adjustmentButton.addActionListener(e->{launchAdjustmentOptions();});
	}
	
	/**
	 * Matches by reservoir index, not by object identity. Returns null for a null reservoir or for
	 * one whose operation set could not be found, since createResTableRowItem skips those.
	 */
	private StorageVsYieldReservoirTableRowItem getResTableRowItem(ReservoirElement theElem)
	{
		if(theElem == null)
			return null;
		
		for(StorageVsYieldReservoirTableRowItem resTableRow : _resTableRows)
		{
			if(resTableRow.getReservoirElement().getIndex() == theElem.getIndex())
				return resTableRow;
		}
		
		return null;
	}

	/**
	 * wasCanceled is read after setVisible returns; the panel is marked modified and the summary
	 * refreshed only when the dialog was not canceled.
	 */
	private void launchAdjustmentOptions()
	{
		ReservoirStorageVsYieldAdjustmentOptionsDialog dlg = new ReservoirStorageVsYieldAdjustmentOptionsDialog(_editor);
		dlg.fillPanel(_selectedAdjustmentOptions);
		dlg.setVisible(true);
		if(!dlg.wasCanceled())
		{
			RMAUtil.setParentModified(this);
			_selectedAdjustmentOptions = dlg.getAdjustmentOptions();
			fillSummaryPanel(_selectedAdjustmentOptions);
		}
	}


	/**
	 * With null options the fields keep their earlier text.
	 */
	private void fillSummaryPanel(ReservoirStorageVsYieldAdjustmentOptions theOptions)
	{
		if(theOptions == null)
			return;
		
		_seasonalCurveField.setText(theOptions.getAdjustmentStrategy().toString());
		_adjacentZoneField.setText(theOptions.getZoneAdjustments().toString());
	}
	
	/**
	 * Rebuilds the single table row from the row item of the given reservoir; with no row item the
	 * table is left as it was.
	 */
	private void updateResTable(ReservoirElement theElem)
	{
		StorageVsYieldReservoirTableRowItem resTableRow = getResTableRowItem(theElem);
		if(resTableRow == null)
			return;
			
		// After this clear, a missing operation set below leaves the table empty, which getMin and
		// getMax then report as null.
		_resZoneTable.deleteCells();
		
		//Build the first row
		Vector newRow = new Vector(7);
		newRow.add(theElem);
		int selectOpsSet = _alternative.getResOpSetSelection(theElem.getIndex());
		OpSet selectedSet = theElem.getReservoirOp().getOperationSet(selectOpsSet);
		if(selectedSet == null)
			return;
		
		newRow.add(selectedSet);
		// Column 2 first gets the whole zone vector; the combo editor takes the same list, and
		// setValueAt below replaces the cell with the zone stored in the row item.
		newRow.add(resTableRow.getStorageZones());
		newRow.add(resTableRow.getCapacityValue());
		newRow.add(resTableRow.getStorageValue());
		newRow.add(resTableRow.getElevationValue());
		newRow.add(resTableRow.getYieldValue());
		
		_resZoneTable.setComboBoxEditor(2, resTableRow.getStorageZones());
		_resZoneTable.appendRow(newRow);
		_resZoneTable.setValueAt(resTableRow.getStorageZone(), 0, 2);
	}
	

	/**
	 * Resets the row items so reservoirs from an earlier alternative cannot be matched.
	 */
	private void createResTableRowItems(RssAlt alt)
	{
		_resTableRows = new ArrayList<>();
		_resElems = alt.getSystem().getElementVectorByClass(ReservoirElement.class);
		for(ReservoirElement theElem : _resElems )
		{
			createResTableRowItem(theElem);
		}
	}
	
	/**
	 * Shows the first reservoir, then overlays the saved analysis. Values for columns 2, 4, 5 and
	 * 6 are written to row 0 whether or not the saved reservoir is the one shown.
	 */
	private void doInitialFillOfResTable(ReservoirStorageVsYieldAnalysis analysis)
	{
		createResTableRowItems(_alternative);
		_resZoneTable.setComboBoxEditor(0, _resElems);
		if(!_resElems.isEmpty())
			updateResTable(_resElems.get(0));
		
		// No row means the first reservoir had no operation set, so there is nothing to overlay.
		if(_resZoneTable.getRowCount() == 0)
			return;
		
		if(analysis == null)
			return;
		
		ReservoirElement reservoir = analysis.getReservoir();
		if(reservoir != null)
		{
			int selectedOpsSet = _alternative.getResOpSetSelection(reservoir.getIndex());
			OpSet aOpSet = reservoir.getReservoirOp().getOperationSet(selectedOpsSet);
			// A saved reservoir without an operation set stops the overlay before zone, min, max
			// and tolerance are written.
			if(aOpSet == null)
				return;
			_resZoneTable.setValueAt(reservoir, 0, 0);//set the selected reservoir
			_resZoneTable.setValueAt(aOpSet, 0, 1);//set the selected operation
			
			//the base value is the annual average of the guide curve
			double annAvg = aOpSet.getGuideCurveZone().getSeasonalRecord().getAnnualAverage();
			ParamDouble base = new ParamDouble(annAvg, Parameter.PARAMID_ELEV);
			_resZoneTable.setValueAt(base, 0, 3);
		}
		
		// The zone kept in the analysis as getZone2 goes into the lower limit column.
		StorageZone selectedZone = analysis.getZone2();
		if(selectedZone != null)
			_resZoneTable.setValueAt(selectedZone, 0, 2);	

		ParamDouble max = analysis.getMaxElevation();
		_resZoneTable.setValueAt(max, 0, 5);
		ParamDouble min = analysis.getMinElevation();
		_resZoneTable.setValueAt(min, 0, 4);
		ParamDouble tolerance = analysis.getTolerance();
		_resZoneTable.setValueAt(tolerance, 0, 6);
	}
	
	/**
	 * Defaults for a new row: capacity 1000 in storage units, the first zone of the operation set,
	 * base at the guide curve's annual average, and min and max at 0.
	 */
	private void createResTableRowItem(ReservoirElement theElem)
	{
		int selectOpsSet = _alternative.getResOpSetSelection(theElem.getIndex());
		int unitSystem = _alternative.getUnitSystem();
		
		OpSet selectedSet = theElem.getReservoirOp().getOperationSet(selectOpsSet);
		if(selectedSet == null)
			return;
		
		Vector zones = selectedSet.getZoneVector();
		
		ParamDouble capacity = new ParamDouble(1000.0, Parameter.PARAMID_STOR, unitSystem);//default capacity value
		StorageZone zone = null;
		// An operation set with no zones leaves the default zone null.
		if(!zones.isEmpty())
		{
			zone = (StorageZone)zones.get(0);//default storage zone
		}
		double annAvg = selectedSet.getGuideCurveZone().getSeasonalRecord().getAnnualAverage();
		ParamDouble base = new ParamDouble(annAvg, Parameter.PARAMID_ELEV, unitSystem);//default elevation value
		ParamDouble max = new ParamDouble(0.0,Parameter.PARAMID_ELEV, unitSystem);
		ParamDouble min = new ParamDouble(0.0,Parameter.PARAMID_ELEV, unitSystem);
		StorageVsYieldReservoirTableRowItem resTableRow = new StorageVsYieldReservoirTableRowItem(theElem,zones,zone,capacity,base,max,min);
		_resTableRows.add(resTableRow);
	}
	
	/**
	 * fills the panels with relevant data for the passed object.
	 * @param analysis
	 * @param alt
	 */
	public void fillPanel(ReservoirStorageVsYieldAnalysis analysis, RssAlt alt)
	{
		// A null alternative leaves the panel unchanged. With a null analysis the satisfy map
		// keeps whatever it held before.
		if(alt == null)
			return;
		
		_alternative = alt;
		
		_selectedRulesTable.deleteCells();
		if(analysis == null)
			_selectedAdjustmentOptions = ReservoirStorageVsYieldAdjustmentOptions.createDefault();
		else
		{
			// Rule references are initialized against the alternative's system before the rules
			// table reads them.
			for(YieldAnalysisRuleRef theRef : analysis.getYieldAnalysisRuleRefs())
			{
				if(!theRef.isInitialized())
					theRef.initializeData(alt.getSystem());
			}			
			_satisfyMap = analysis.getSatisfyMap();
			_selectedAdjustmentOptions = analysis.getAdjustmentOptions();
		}
		
		doInitialFillOfResTable(analysis);
		
		// Tolerance must be present and at least 0; this editor is set after the fill so it
		// applies to the row just built.
		RmaJDecimalField dCell = _resZoneTable.setDoubleCellEditor(6, true);
		dCell.setMinValue(0.);
		dCell.setEmptyOk(false);
		
		fillSummaryPanel(_selectedAdjustmentOptions);
		// Sets the selected reservoir from the table and rebuilds the rules table for it.
		reservoirSelectionChanged();

	}
	
	/**
	 * Dispatches on the event column. Min and max edits only warn about an inverted range and are
	 * stored anyway: min 450 with max 440 shows the warning, then 450 is kept.
	 */
	private void resZoneTableChanged(TableModelEvent theEvent)
	{
		//Reservoir column was changed
		if(theEvent.getColumn() == 0)
		{
			reservoirSelectionChanged();
		}
		//zone column was changed
		else if(theEvent.getColumn() == 2)
		{
			zoneSelectionChanged();
		}
		//min column was changed
		else if(theEvent.getColumn() == 4)
		{
			ParamDouble min = getMin();
			ParamDouble max = getMax();
			if(max != null && min != null)
			{
				if(max.getValue() < min.getValue())
				{
					 JOptionPane.showMessageDialog(this,
							"Min value is greater than the max value.",
							"Min Greater Than Max", JOptionPane.WARNING_MESSAGE);				
				}
			}
			minValueChanged();
		}
		//max column was changed
		else if(theEvent.getColumn() == 5)
		{
			ParamDouble min = getMin();
			ParamDouble max = getMax();
			if(max != null && min != null)
			{
				if(max.getValue() < min.getValue())
				{
					 JOptionPane.showMessageDialog(this,
							"Max value is less than the min value.",
							"Max Less Than Min", JOptionPane.WARNING_MESSAGE);				
				}
			}
			maxValueChanged();
		}
		//tolerance column was changed
		else if(theEvent.getColumn() == 6)
		{
			toleranceChanged();
		}
	}
	
	/**
	 * The row item's elevation slot carries Max; savePanel reads it back as the maximum elevation.
	 */
	private void maxValueChanged()
	{
		StorageVsYieldReservoirTableRowItem theResRow = getResTableRowItem(_selectedReservoir);
		if(theResRow != null)
			theResRow.setElevationValue(getMax());
	}
	
	/**
	 * The row item's storage slot carries Min; savePanel reads it back as the minimum elevation.
	 */
	private void minValueChanged()
	{
		StorageVsYieldReservoirTableRowItem theResRow = getResTableRowItem(_selectedReservoir);
		if(theResRow != null)
			theResRow.setStorageValue(getMin());
	}
	
	/**
	 * The row item's yield slot carries the tolerance.
	 */
	private void toleranceChanged()
	{
		StorageVsYieldReservoirTableRowItem theResRow = getResTableRowItem(_selectedReservoir);
		if(theResRow != null)
			theResRow.setYieldValue(getTolerance());
	}

	/**
	 * A null zone, such as an empty cell, leaves the row item's zone unchanged.
	 */
	private void zoneSelectionChanged()
	{
		StorageZone selectedZone = getSelectedZone();
		if(selectedZone == null)
			return;
		
		StorageVsYieldReservoirTableRowItem theResRow = getResTableRowItem(_selectedReservoir);
		if(theResRow != null)
			theResRow.setStorageZone(selectedZone);
	}

	/**
	 * The rule reference list is cleared before the rules table is rebuilt.
	 */
	private void reservoirSelectionChanged()
	{
		_selectedReservoir = getSelectedReservoir();
		updateResTable(_selectedReservoir);
		_selectedRulesTable.deleteCells();
		_ruleRefList.clear();
	
		List<YieldAnalysisRuleRef> myAllReservoirRules = getAllReservoirRules(_alternative.getReservoirStorageVsYieldAnalysis());
		if(myAllReservoirRules == null || myAllReservoirRules.isEmpty())
			return;
		
		for(YieldAnalysisRuleRef theRef : myAllReservoirRules)
		{
			int ruleIndex = theRef.getRule().getIndex();
			// Rules in the satisfy map keep their stored flag; all others are added with true.
			// With a map of 7 to false, rule 7 is added unchecked and rule 9 checked.
			if(_satisfyMap.containsKey(ruleIndex))
				addRuleToSelectedRulesTable(theRef, _satisfyMap.get(ruleIndex));
			else
				addRuleToSelectedRulesTable(theRef);
		}
	}

	private void addRuleToSelectedRulesTable(YieldAnalysisRuleRef theRef )
	{
		addRuleToSelectedRulesTable(theRef, true);
	}
	
	/**
	 * Null when the table is empty or the cell holds something other than a ParamDouble; getMax
	 * follows the same rule for column 5.
	 */
	private ParamDouble getMin()
	{
		if(_resZoneTable.getRowCount() > 0 && _resZoneTable.getValueAt(0,4) instanceof ParamDouble)
		{
			return (ParamDouble)_resZoneTable.getValueAt(0,4);
		}
		return null;
	}
	
	
	private ParamDouble getMax()
	{
		if(_resZoneTable.getRowCount() > 0 && _resZoneTable.getValueAt(0,5) instanceof ParamDouble)
		{
			return (ParamDouble)_resZoneTable.getValueAt(0,5);
		}
		return null;
	}
		
	
	/**
	 * Fills and returns the same analysis object. Reservoir, zone, tolerance and elevations are
	 * written only when the selected reservoir has a row item; otherwise the analysis keeps its
	 * earlier values for them.
	 */
	public YieldAnalysis savePanel(ReservoirStorageVsYieldAnalysis analysis)
	{
		analysis.setAdjustmentOptions(_selectedAdjustmentOptions);
		analysis.setRuleRefs(getRuleRefList(getZoneData()));
		analysis.setSatisfyMap(getSatisfyMap());
		analysis.setAdjustmentOptions(_selectedAdjustmentOptions);

		StorageVsYieldReservoirTableRowItem theResRow = null;
		if(_selectedReservoir != null)
			theResRow = getResTableRowItem(_selectedReservoir);
		if(theResRow != null)
		{
			analysis.setReservoir(_selectedReservoir);
			analysis.setZone(theResRow.getStorageZone());
			analysis.setTolerance(theResRow.getYieldValue());
			analysis.setMinElevation(theResRow.getStorageValue());
			analysis.setMaxElevation(theResRow.getElevationValue());
		}
		
		return analysis;
	}
	 
	/**
	 * Clears the tables and the rule references; row items and adjustment options stay until the
	 * next fillPanel.
	 */
	@Override
	public void clearPanel()
	{
		_resZoneTable.deleteCells();
		_selectedRulesTable.deleteCells();
		_ruleRefList = new ArrayList<>();
		repaint();
	}
	
	/**
	 * Installs a seven-column model with no rows; columns 2, 4, 5 and 6 are marked editable in the
	 * model.
	 */
	private void createTableHeaders()
	{
		String[] columnNames = {
				"Reservoir", "Operations Set",
				"Lower Limit of \nCon Pool", "Base", "Min", "Max", "Storage Test\nTolerance (%S)"
		};

		String[] columnToolTips = {
				"Reservoir", "Operations Set",
				"<html>The top of the conservation pool is the designated guide curve level<br>"
						+ " in the operation set. The lower limit of the conservation to be<br>"
						+ " used in this Yield Analysis is the user specified selection in this field.<html>",
				"Base", "Min", "Max", "Storage Test\nTolerance (%S)"
		};

		int[] params = {
				-1, -1, -1, -1, -1, -1, -1
		};

		boolean[] editable = new boolean[columnNames.length];
		for (int i = 0; i < columnNames.length; i++)
		{
			editable[i] = (i == 2 || i == 4 || i == 5 || i == 6);
		}

		// This model replaces the one the table held, which is why listeners are added afterwards.
		_resZoneTable.setModel(new RmaTableModel(columnNames, new Object[][] {}, editable));
		((RmaTableModel) _resZoneTable.getModel()).setColumnParameters(params);
		_resZoneTable.setMlHeaderRenderer();
		_resZoneTable.setUnitsHeaderRenderer();
		
		// Add the group headers
		GroupableTableHeader header = (GroupableTableHeader)_resZoneTable.getTableHeader();
		// Groups Base, Min and Max under one peak guide curve header, each shown to two decimals.
		ColumnGroup g_peakGuideCurve = new ColumnGroup(new TwoVariableTableHeaderRender(), "Peak Guide Curve Elev (%S)");
		g_peakGuideCurve.add(_resZoneTable.getColumnModel().getColumn(3));
		g_peakGuideCurve.add(_resZoneTable.getColumnModel().getColumn(4));
		g_peakGuideCurve.add(_resZoneTable.getColumnModel().getColumn(5));
		header.addColumnGroup(g_peakGuideCurve);
		header.setToolTipStrings(columnToolTips);
		_resZoneTable.setColumnPrecision(3, 2);
		_resZoneTable.setColumnPrecision(4, 2);
		_resZoneTable.setColumnPrecision(5, 2);
		
		// Double.MIN_VALUE is the smallest positive double, so the minimum for Min and Max lies
		// just above zero rather than at zero; empty cells are not accepted.
		RmaJDecimalField dCell = _resZoneTable.setDoubleCellEditor(4, true);
		dCell.setMinValue(Double.MIN_VALUE);
		dCell.setEmptyOk(false);
	
		dCell = _resZoneTable.setDoubleCellEditor(5, true);
		dCell.setMinValue(Double.MIN_VALUE);
		dCell.setEmptyOk(false);
	}
	
	/**
	 * Matches the tolerance column used by the table and fillPanel.
	 */
	@Override
	int getResToleranceColumn()
	{
		return 6;
	}

 }
