/*
 * Edits the reverse reservoir yield analysis of an alternative. A one-row table picks a reservoir,
 * shows its selected operation set and takes a lower-limit zone and a tolerance; a read-only
 * summary shows the adjustment options, which change only through a dialog; a rules table lists
 * the rules for the chosen reservoir. fillPanel builds one row item per reservoir holding that
 * reservoir's zone list, chosen zone and tolerance, so edits survive switching reservoirs and
 * back. Table edits reach per-column handlers through a model listener, and savePanel writes
 * rules, satisfy flags, options and the selected reservoir's zone and tolerance into the analysis.
 * The handlers and the dialog expect fillPanel to have set the alternative and row items first.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.ReverseReservoirYieldAnalysis;
import hec.rss.model.RssAlt;
import hec.rss.model.StorageZone;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;

import rma.services.ServiceLookup;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.table.ToolTipHeader;
import rma.util.RMAConst;
import rma.util.RMAUtil;

public class ReverseYieldDemandRulePanel extends ReservoirYieldDemandPanelBase
{
	private RmaJButton _adjustmentOptionsBtn;
	/**
	 * Working adjustment options: set by fillPanel, replaced when the dialog is accepted, and
	 * written out by savePanel.
	 */
	private AdjustmentOptions _selectedAdjustmentOptions;

	private UneditableTextField _adjustmentLevelField;
	private UneditableTextField _seasonalCurveField;
	private UneditableDecimalField _maxLimitField;
	private UneditableTextField _adjacentZoneField;
	
	private UneditableDecimalField _minLimitField;
	private UneditableTextField _maxLimitZoneField;
	private UneditableTextField _minLimitZoneField;
	/**
	 * Each limit card panel holds a decimal card and a zone-name card; assignMinLimitValue and
	 * assignMaxLimitValue pick which one is shown.
	 */
	private RmaJPanel _minLimitCardPanel;
	private RmaJPanel _maxLimitCardPanel;
	/**
	 * These labels change text between the form with %S and a plain form when a limit switches to
	 * a zone.
	 */
	private RmaJLabel _minAdjLimitLabel;
	private RmaJLabel _maxAdjLimitLabel;

	/**
	 * One item per reservoir whose selected operation set resolves; reservoirs without one have no
	 * item, so lookups for them return null.
	 */
	private List<ReverseReservoirTableRowItem> _resTableRows = new ArrayList<>();
	/**
	 * Every reservoir element of the alternative's system, used as the choice list of the
	 * reservoir column, including reservoirs that have no row item.
	 */
	private Vector<ReservoirElement> _resElems;
		
	/**
	 * buildControls must run before addListeners, since the listeners attach to the options button
	 * and the table model it creates.
	 */
	ReverseYieldDemandRulePanel(AlternativeEditor editor)
	{
		super( editor );
		setBorder( new TitledBorder("Select Reservoir Storage Level to Optimize") );		
		_ruleRefList = new ArrayList<>();
		buildControls();
		addListeners();
	}

	private void buildResTable( )
	{
		int displayUnitsSystem = ClientApp.app().getClientUnitSystem();
		GridBagConstraints gbc = new GridBagConstraints();
		// Only row 0 is ever filled; column 1 shows the operation set and is never editable, while
		// the other columns follow the editor's yield-analysis selection.
		_resZoneTable = new RmaJTable(this,new String[]{ "Reservoir", "Operations Set", "Lower Limit \nof Con Pool", "Tolerance (%S)" })
		{
			@Override
			public Dimension getPreferredScrollableViewportSize()
			{
				Dimension d = super.getPreferredScrollableViewportSize( );
				// Viewport is sized to exactly one row, matching the single row updateResTable
				// builds.
				d.height = getRowHeight( );
				d.width = 200;
				return d;
			}
			@Override
			public boolean isCellEditable( int row, int column )
			{
				if( column == 1 )
					return false;
				return _editor.isYieldAnalysisSelected();
			}
		};
		String[] toolTips = {"Reservoir", "Operations Set", "<html>The top of the conservation pool is the designated guide curve level<br> in the operation set. The lower limit of the conservation to be<br> used in this Yield Analysis is the user specified selection in this field.<html>", "Tolerance (%S)"};
		ToolTipHeader h = new ToolTipHeader(_resZoneTable.getColumnModel());
		h.setToolTipStrings(toolTips);
		_resZoneTable.setTableHeader(h);
		_resZoneTable.setEditable( true );
		_resZoneTable.setAddRemoveEnabled( false );
		_resZoneTable.setRowHeight( _resZoneTable.getRowHeight( ) + 5 );
		_resZoneTable.deleteCells( );
		_resZoneTable.removePopupMenuSumOptions( );
		_resZoneTable.removePopuMenuFillOptions( );
		_resZoneTable.setColumnEnabled(true, 0);
		_resZoneTable.setColumnEnabled(false, 1);		
		_resZoneTable.setUnitsHeaderRenderer();
		// The tolerance editor refuses values below zero and refuses an empty entry.
		RmaJDecimalField tf = _resZoneTable.setDoubleCellEditor( 3, true );
		tf.setMinValue( 0.0 );
		tf.setEmptyOk(false);
		// Only the tolerance column carries a parameter type (storage), so only it is shown and
		// converted in display units.
		int[] columnTypes = {-1, -1, -1, Parameter.PARAMID_STOR};
		_resZoneTable.setColumnParameters(columnTypes);
		_resZoneTable.setDisplayUnitsSystem(displayUnitsSystem);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER ends the grid row, so the table, summary and rules table stack vertically in
		// the order they are added.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 0, 5, 0, 5 );
		add( _resZoneTable.getScrollPane( ), gbc );
	}

	/**
	 * weighty 1.0 with fill BOTH lets the rules table take all vertical space left after the table
	 * and summary.
	 */
	private void buildTheSelectedRulesTable( )
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		add( _selectedRulesTable.getScrollPane( ), gbc );
	}

	/**
	 * Add order fixes the vertical order: reservoir table, summary options, then the rules table.
	 */
	public void buildControls()
	{
		buildResTable( );		

		JPanel summaryOptions = createSummaryOptionsPanel( );
		GridBagConstraints gbc = new GridBagConstraints( );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 0, 5, 0 );	
		add( summaryOptions, gbc );
		
		buildTheSelectedRulesTable( );
	}

	/**
	 * Builds three grid rows of label/field pairs: level and seasonal curve, max limit and
	 * adjacent zone, then min limit and the options button; each row closes with a REMAINDER
	 * component.
	 */
	private JPanel createSummaryOptionsPanel( )
	{
		JPanel summaryOptionsPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();

		RmaJLabel label = new RmaJLabel( "Adjustment Level:" );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( label, gbc );

		_adjustmentLevelField = new UneditableTextField();
		_adjustmentLevelField.setEditable( false );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( _adjustmentLevelField, gbc );

		RmaJLabel scstLabel  = new RmaJLabel( "Seasonal Curve Strategy:" );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( scstLabel, gbc );

		_seasonalCurveField  = new UneditableTextField();
		_seasonalCurveField.setEditable( false );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( _seasonalCurveField, gbc );

		// The label is created before its card panel because createLimitDecimalPanel calls
		// setLabelFor on it.
		_maxAdjLimitLabel = new RmaJLabel( "Max Adjustment Limit (%S):" );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 5, 5, 5 );
		summaryOptionsPanel.add( _maxAdjLimitLabel, gbc );

		// switches between a decimal value field and a zone name field
		_maxLimitCardPanel = new RmaJPanel( new CardLayout() );
		// The card names must match the strings passed to show in assignMaxLimitValue, or the
		// switch fails to find the card.
		_maxLimitCardPanel.add( "maxDecimalField", createMaxLimitDecimalPanel() );
		_maxLimitCardPanel.add("maxZoneField", createMaxLimitZonePanel() );

		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
		summaryOptionsPanel.add( _maxLimitCardPanel, gbc );

		RmaJLabel adjacentZoneLabel = new RmaJLabel( "Adjacent Zone Strategy:" );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( adjacentZoneLabel, gbc );

		_adjacentZoneField  = new UneditableTextField();
		_adjacentZoneField.setEditable( false );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( _adjacentZoneField, gbc );

		_minAdjLimitLabel = new RmaJLabel( "Min Adjustment Limit (%S):" );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.insets( 5, 5, 5, 5 );
		summaryOptionsPanel.add( _minAdjLimitLabel, gbc );
		
		// switches between a decimal value field and a zone name field
		_minLimitCardPanel = new RmaJPanel( new CardLayout() );
		// Same naming rule as the max panel: these names must match the show calls in
		// assignMinLimitValue.
		_minLimitCardPanel.add( "minDecimalField", createMinLimitDecimalPanel() );
		_minLimitCardPanel.add("minZoneField", createMinLimitZonePanel() );
		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 0, 0, 0, 0 );
		summaryOptionsPanel.add( _minLimitCardPanel, gbc );

		// The button takes the rest of the third row.
		_adjustmentOptionsBtn = new RmaJButton("Edit Adjustment Options...");		
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		summaryOptionsPanel.add( _adjustmentOptionsBtn, gbc );
		return( summaryOptionsPanel);
	}

	private RmaJPanel createMinLimitZonePanel()
	{
		RmaJPanel panel = new RmaJPanel( new GridBagLayout( ) );
		GridBagConstraints gbc = new GridBagConstraints( );
		_minLimitZoneField = new UneditableTextField();
		_minLimitZoneField.setEditable( false );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		panel.add( _minLimitZoneField, gbc );
		return( panel );
	}

	private RmaJPanel createMaxLimitZonePanel()
	{
		RmaJPanel panel = new RmaJPanel( new GridBagLayout( ) );
		GridBagConstraints gbc = new GridBagConstraints( );
		_maxLimitZoneField = new UneditableTextField();
		_maxLimitZoneField.setEditable( false );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		panel.add( _maxLimitZoneField, gbc );
		return( panel );
	}

	private RmaJPanel createMinLimitDecimalPanel( )
	{
		_minLimitField = new UneditableDecimalField();
		return( createLimitDecimalPanel( _minLimitField, _minAdjLimitLabel ) );
	}

	private RmaJPanel createMaxLimitDecimalPanel( )
	{
		_maxLimitField = new UneditableDecimalField();
		return createLimitDecimalPanel( _maxLimitField, _maxAdjLimitLabel );
	}

	/**
	 * Shared by both limits: makes the decimal field read-only, ties the label to it and wraps it
	 * in its own panel so it can serve as a card.
	 */
	private RmaJPanel createLimitDecimalPanel( UneditableDecimalField limitField, RmaJLabel label )
	{
		RmaJPanel panel = new RmaJPanel( new GridBagLayout( ) );
		GridBagConstraints gbc = new GridBagConstraints( );
		limitField.setEditable( false );		
		label.setLabelFor( limitField );
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets( 5, 5, 0, 5 );
		panel.add( limitField, gbc);
		return( panel );
	}

	protected void  addListeners( )
	{
		_adjustmentOptionsBtn.addActionListener( ( ActionEvent e ) ->
		{
			launchAdjustmentOptions( );
		});
		
		_resZoneTable.getModel().addTableModelListener( ( TableModelEvent evt ) ->
			{
				// Column 1 has no handler because it is never editable; events for any other
				// column index are ignored.
				int columnChanged = evt.getColumn();
				if( columnChanged == 0)
				{//reservoir selection changed
					reservoirSelectionChanged();
				}
				else if( columnChanged == 2 )
				{
					zoneSelectionChanged();
				}
				else if( columnChanged == 3 )
				{
					toleranceChanged();
				}
			});
	}

	/**
	 * Does nothing until a reservoir is selected, because the dialog needs that reservoir and its
	 * operation-set zones.
	 */
	private void launchAdjustmentOptions( )
	{
		if( _selectedReservoir != null)
		{
			ReverseReservoirYieldAdjustmentOptionsDialog optionsDialog = new ReverseReservoirYieldAdjustmentOptionsDialog( _editor );
			optionsDialog.fill(_selectedAdjustmentOptions, getZonesFromSelectedReservoir(), _selectedReservoir);
			optionsDialog.setVisible( true );
			// On cancel the stored options and the summary text stay as they were; only an
			// accepted dialog marks the parent modified.
			if( ! optionsDialog.wasCanceled())
			{
				RMAUtil.setParentModified( this );			
				_selectedAdjustmentOptions  = optionsDialog.getAdjustmentOptions();
				fillSummaryOptions(_selectedAdjustmentOptions);
			}			
		}
	}

	/**
	 * Walks reservoir, selected operation set index, reservoir op and op set; any missing link
	 * yields an empty vector rather than null.
	 */
	private Vector<StorageZone> getZonesFromSelectedReservoir( )
	{
		if( _selectedReservoir != null )
		{
			int opsetIndex = _alternative.getResOpSetSelection( _selectedReservoir.getIndex() );
			// Integer.MIN_VALUE from getResOpSetSelection is treated as no operation set selected.
			if( opsetIndex != Integer.MIN_VALUE )
			{
				ReservoirOp resOp = _selectedReservoir.getReservoirOp( );
				if( resOp != null )
				{
					OpSet opset = resOp.getOperationSet( opsetIndex );
					if(opset != null )
					{
						return( opset.getZoneVector( ) );
					}
				}
			}
		}
		return( new Vector<StorageZone>() );		
	}

	/**
	 * Matches by element index, not object identity, so a different instance of the same reservoir
	 * still finds its row item; null input or no match returns null.
	 */
	private ReverseReservoirTableRowItem getResTableRowItem( ReservoirElement res )
	{
		if( res == null )
			return( null );
		for( ReverseReservoirTableRowItem rowItem : _resTableRows )
		{
			if( rowItem.getElement( ).getIndex( ) == res.getIndex( ) )
				return( rowItem );
		}
		return( null );
	}

	/**
	 * Rebuilds the single table row from the reservoir's row item, so the zone and tolerance shown
	 * are the ones stored for that reservoir.
	 */
	private void updateResTable( ReservoirElement reservoir )
	{
		ReverseReservoirTableRowItem itemRow;
		if( ( itemRow = getResTableRowItem( reservoir ) ) == null )
			return;
		// Cells are cleared before the op set check, so a missing op set leaves the table empty,
		// whereas a missing row item leaves it untouched.
		_resZoneTable.deleteCells( );
		Vector< Object> columnData = new Vector<>( 4 );
		columnData.add( reservoir );

		int opsetIndex = _alternative.getResOpSetSelection( reservoir.getIndex( ) );
		OpSet selectedOpset;
		if( ( selectedOpset = reservoir.getReservoirOp( ).getOperationSet( opsetIndex ) ) == null )
			return;
		
		columnData.add( selectedOpset );
		columnData.add( itemRow.getZones( ) );
		columnData.add( itemRow.getParam( ) );
		// The zone editor list is reset per reservoir so the combo offers only this reservoir's
		// zones.
		_resZoneTable.setComboBoxEditor( 2, itemRow.getZones( ) );
		_resZoneTable.appendRow( columnData );
		// appendRow puts the whole zone vector in column 2; this then replaces it with the row
		// item's chosen zone.
		_resZoneTable.setValueAt( itemRow.getZone( ), 0, 2 );
	}
	
	/**
	 * Copies the edited tolerance into the selected reservoir's row item; savePanel later reads it
	 * from there.
	 */
	private void toleranceChanged( )
	{
		if( _selectedReservoir == null )
			return;
		
		ReverseReservoirTableRowItem itemRow;
		if( ( itemRow = getResTableRowItem( _selectedReservoir ) ) != null )
		{
			ParamDouble tol = getTolerance( );
			itemRow.setParam( tol );
		}
	}
	
	/**
	 * Stores the chosen zone in the selected reservoir's row item; a null zone or no reservoir
	 * leaves the item unchanged.
	 */
	private void zoneSelectionChanged( )
	{
		StorageZone selectedZone = getSelectedZone( );
		if(_selectedReservoir == null || selectedZone == null )
			return;

		ReverseReservoirTableRowItem itemRow;
		if( ( itemRow = getResTableRowItem( _selectedReservoir ) ) != null )
		{
			itemRow.setZone( selectedZone );
		}
	}

	/**
	 * Makes the table's reservoir the selection, rebuilds its row, then rebuilds the rules table
	 * and rule list from scratch for that reservoir.
	 */
	private void reservoirSelectionChanged( )
	{
		_selectedReservoir = this.getSelectedReservoir( ); // get new selected reservoir
		updateResTable( _selectedReservoir );
		_selectedRulesTable.deleteCells( );
		_ruleRefList.clear();

		ReverseReservoirYieldAnalysis analysis = _alternative.getReverseReservoirYieldAnalysis( );
		List rules;
		if( ( rules = getAllReservoirRules( analysis ) ) == null || rules.isEmpty( ) )
			return;

		YieldAnalysisRuleRef ruleRef;
		int ruleIndex;
		for( Iterator it = rules.iterator( ); it.hasNext( ); )
		{
			ruleRef = ( YieldAnalysisRuleRef ) it.next( );
			ruleIndex = ruleRef.getRule( ).getIndex( );
			// A saved satisfy flag is reused when the rule's index is in the map; otherwise the
			// one-argument overload adds it with true.
			if( _satisfyMap.containsKey( ruleIndex ) )
			{
				addRuleToSelectedRulesTable( ruleRef, _satisfyMap.get(ruleIndex) );
			}
			else
			{
				addRuleToSelectedRulesTable( ruleRef);
			}
		}
	}
	
	private void addRuleToSelectedRulesTable(YieldAnalysisRuleRef rule)
	{
		addRuleToSelectedRulesTable( rule, true);
	}

	/**
	 * Replaces the row item list rather than appending, so refilling with another alternative
	 * drops the old reservoirs' state.
	 */
	private void createResTableRowItems( RssAlt alt )
	{
		_resTableRows = new ArrayList<ReverseReservoirTableRowItem>();
		_resElems = alt.getSystem( ).getElementVectorByClass( ReservoirElement.class );
		for( ReservoirElement res : _resElems )
		{
			createResTableRowItem( res );
		}
	}

	/**
	 * Reads the op set selection from _alternative, not from a parameter, so _alternative must
	 * already be the alternative being filled.
	 */
	private void createResTableRowItem( ReservoirElement res )
	{
		int opsetIndex = _alternative.getResOpSetSelection( res.getIndex( ) );
		ReservoirOp resOp = res.getReservoirOp( );
		if( opsetIndex == Integer.MIN_VALUE || resOp == null )
			return;
		OpSet opset = resOp.getOperationSet( opsetIndex );
		if( opset == null ) 
			return;
		
		Vector<StorageZone> zones = opset.getZoneVector( );
		// Each new row starts with a tolerance of 1000.0 storage in the alternative's unit system
		// until doInitialFillOfResTable or the user overwrites it.
		ParamDouble paramDouble = new ParamDouble( 1000.0, Parameter.PARAMID_STOR, _alternative.getUnitSystem() );
		StorageZone zone = null;
		// A reservoir whose op set has no zones still gets a row item, with a null chosen zone.
		if( !zones.isEmpty())
		{
			zone = zones.get(0);
		}
		_resTableRows.add( new ReverseReservoirTableRowItem( res, zones, zone, paramDouble  ) );		
	}

	/**
	 * A null options object leaves every summary field as it was.
	 */
	private void fillSummaryOptions( AdjustmentOptions options )
	{
		if(options == null )
			return;

		if(options.isAdjustTopOfCon() )
		{
			_adjustmentLevelField.setText("Top of Conservation");			
		}
		else
		{
			_adjustmentLevelField.setText("Bottom of Conservation");			
		}
		_seasonalCurveField.setText(options.getStrategy().toString( ));
		assignMinLimitValue( options );
		assignMaxLimitValue( options );		
		_adjacentZoneField.setText(options.getZoneAdjustments().toString( ));
	}

	/**
	 * Elevation and storage limits are built in the workspace unit system and shown through the
	 * display unit system on the decimal card; a zone limit shows the zone's text on the zone
	 * card.
	 */
	private void assignMinLimitValue( AdjustmentOptions options )
	{
		int displayUnitsSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
		int inputUnitsSystem = ClientApp.Workspace().getUnitSystem();

		AdjustmentOptions.AdjustmentLimitsType type = options.getMinLimitType();
		switch (type)
		{
			case ELEVATION:
				double minElevation = options.getMinElevation();
				ParamDouble minElevationParam = new ParamDouble(minElevation, Parameter.PARAMID_ELEV, inputUnitsSystem);
				_minAdjLimitLabel.setText("Min Adjustment Limit (%S):");
				_minAdjLimitLabel.setDisplayUnitsSystem(displayUnitsSystem);
				_minLimitField.setValue(minElevationParam);
				((CardLayout) _minLimitCardPanel.getLayout()).show(_minLimitCardPanel, "minDecimalField");
				break;
			
			case STORAGE:
				double minStorage = options.getMinStorage();
				ParamDouble minStorageParam = new ParamDouble(minStorage, Parameter.PARAMID_STOR, inputUnitsSystem);
				_minAdjLimitLabel.setText("Min Adjustment Limit (%S):");
				_minAdjLimitLabel.setDisplayUnitsSystem(displayUnitsSystem);
				_minLimitField.setValue(minStorageParam);
				((CardLayout) _minLimitCardPanel.getLayout()).show(_minLimitCardPanel, "minDecimalField");
				break;
				
			// The zone is looked up in the selected reservoir's current op set; if there is no
			// reservoir, op set or matching zone, neither card nor label changes.
			case ZONE:
				if (_selectedReservoir != null)
				{
					int opsetIndex = _alternative.getResOpSetSelection(_selectedReservoir.getIndex());
					ReservoirOp resOp = _selectedReservoir.getReservoirOp();
					OpSet opSet = resOp.getOperationSet(opsetIndex);
					if (opSet != null)
					{
						StorageZone storageZone = opSet.getZone(options.getMinZone());
						if (storageZone != null)
						{
							_minLimitZoneField.setText(storageZone.toString());
							((CardLayout) _minLimitCardPanel.getLayout()).show(_minLimitCardPanel, "minZoneField");
							_minAdjLimitLabel.setText("Min Adjustment Limit:");
						}
					}
				}
				break;
			// Any other limit type leaves the min limit display unchanged.
			default:
				break;
		}
	}

	/**
	 * Mirrors assignMinLimitValue for the upper limit, using the max fields, label and card names.
	 */
	private void assignMaxLimitValue( AdjustmentOptions options )
	{
		int displayUnitsSystem = ServiceLookup.getUnitsDisplayService().getDisplayUnitsSystem();
		int inputUnitsSystem = ClientApp.Workspace().getUnitSystem();

		AdjustmentOptions.AdjustmentLimitsType type = options.getMaxLimitType();
		switch (type)
		{
			case ELEVATION:
				double maxElevation = options.getMaxElevation();
				ParamDouble maxElevationParam = new ParamDouble(maxElevation, Parameter.PARAMID_ELEV, inputUnitsSystem);
				_maxAdjLimitLabel.setText("Max Adjustment Limit (%S):");
				_maxAdjLimitLabel.setDisplayUnitsSystem(displayUnitsSystem);
				_maxLimitField.setValue(maxElevationParam);
				((CardLayout) _maxLimitCardPanel.getLayout()).show(_maxLimitCardPanel, "maxDecimalField");
				break;
			
			case STORAGE:
				double maxStorage = options.getMaxStorage();
				ParamDouble maxStorageParam = new ParamDouble(maxStorage, Parameter.PARAMID_STOR, inputUnitsSystem);
				_maxAdjLimitLabel.setText("Max Adjustment Limit (%S):");
				_maxAdjLimitLabel.setDisplayUnitsSystem(displayUnitsSystem);
				_maxLimitField.setValue(maxStorageParam);
				((CardLayout) _maxLimitCardPanel.getLayout()).show(_maxLimitCardPanel, "maxDecimalField");
				break;
				
			case ZONE:
				if (_selectedReservoir != null)
				{
					int opsetIndex = _alternative.getResOpSetSelection(_selectedReservoir.getIndex());
					ReservoirOp resOp = _selectedReservoir.getReservoirOp();
					OpSet opSet = resOp.getOperationSet(opsetIndex);
					if (opSet != null)
					{
						StorageZone storageZone = opSet.getZone(options.getMaxZone());
						if (storageZone != null)
						{
							_maxLimitZoneField.setText(storageZone.toString());
							((CardLayout) _maxLimitCardPanel.getLayout()).show(_maxLimitCardPanel, "maxZoneField");
							_maxAdjLimitLabel.setText("Max Adjustment Limit:");
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Loads the panel for one alternative; a null alternative leaves everything as it was.
	 */
	public void fillPanel(ReverseReservoirYieldAnalysis resAnalysis, RssAlt selectedAlt)
	{
		if( selectedAlt == null )
			return;
		_alternative = selectedAlt;
		_selectedRulesTable.deleteCells();

		// With no analysis, default options are used and _satisfyMap keeps whatever it held
		// before.
		if( resAnalysis == null )
		{
			_selectedAdjustmentOptions = AdjustmentOptions.createDefault();
		}
		else
		{
			List<YieldAnalysisRuleRef> ruleRefs = resAnalysis.getYieldAnalysisRuleRefs();
			for (YieldAnalysisRuleRef ruleRef : ruleRefs)
			{
				// Rule refs not yet initialized are initialized against the alternative's system
				// before the rules table is built from them.
				if (!ruleRef.isInitialized())
				{
					ruleRef.initializeData(selectedAlt.getSystem());
				}
			}
			_satisfyMap = resAnalysis.getSatisfyMap();
			_selectedAdjustmentOptions = resAnalysis.getAdjustmentOptions();
			if (_selectedAdjustmentOptions == null)
			{
				_selectedAdjustmentOptions = AdjustmentOptions.createDefault();
			}
		}

		// The table is filled before reservoirSelectionChanged because that handler reads the
		// selected reservoir back out of the table.
		doInitialFillOfResTable(resAnalysis);
		fillSummaryOptions(_selectedAdjustmentOptions);
		reservoirSelectionChanged();

		// Queued on the event thread so the call runs after the events raised by the fill above.
		EventQueue.invokeLater( () ->
		{
			_editor.isYieldAnalysisSelected();
		});
	}
	
	/**
	 * Builds the row items, shows the first reservoir's row, then overwrites its cells with the
	 * analysis's saved reservoir, op set, zone and tolerance.
	 */
	private void doInitialFillOfResTable( ReverseReservoirYieldAnalysis resAnalysis )
	{
		createResTableRowItems( _alternative );
		_resZoneTable.setComboBoxEditor(0, _resElems); 
		// Selection is cleared here; reservoirSelectionChanged sets it again from the table
		// afterwards.
		_selectedReservoir = null;
		if( !_resElems.isEmpty() )
		{
			updateResTable( _resElems.get(0) );
		}
		// If no row was shown (no reservoirs, or the first one has no row item or op set), saved
		// values are not applied.
		if( _resZoneTable.getRowCount() == 0 )
			return;
		
		if( resAnalysis != null )
		{
			ReservoirElement res;
			if((res = resAnalysis.getReservoir()) != null )
			{
				int opsetIndex = _alternative.getResOpSetSelection( res.getIndex( ) );
				ReservoirOp resOp = res.getReservoirOp( );
				OpSet opset = resOp.getOperationSet( opsetIndex );
				_resZoneTable.setValueAt(res, 0, 0);
				_resZoneTable.setValueAt(opset, 0, 1);
			}
			StorageZone zone2;
			if( ( zone2 = resAnalysis.getZone2() ) != null )
			{
				_resZoneTable.setValueAt(zone2, 0, 2);
			}

			// The saved tolerance is written even when null, replacing the 1000.0 default shown
			// for the row.
			ParamDouble tol = resAnalysis.getTolerance();
			_resZoneTable.setValueAt(tol, 0, 3);			
		}
	}

	/**
	 * Always returns true; before saving, a pending edit in the tolerance column is resolved so
	 * the row item holds the final value.
	 */
	public boolean savePanel(ReverseReservoirYieldAnalysis resAnalysis)
	{
		int columnSelected = _resZoneTable.getEditingColumn();
		if( columnSelected == getResToleranceColumn())
		{
			// reject a negative tolerance being edited
			TableCellEditor editor = _resZoneTable.getCellEditor();
			if (editor != null)
			{
				ParamDouble toleranceValueFromTable = (ParamDouble) editor.getCellEditorValue();
				// Only a valid value below zero takes the false branch; any other value is
				// committed with true.
				if (RMAConst.isValidValue( toleranceValueFromTable.getValue( )) && toleranceValueFromTable.getValue() < 0.0)
				{
					_resZoneTable.commitEdit(false);
				}
				else
				{
					_resZoneTable.commitEdit(true);
				}
			}
		}
		
		// Rules, satisfy flags and options are written whether or not a reservoir is selected.
		resAnalysis.setRuleRefs(getRuleRefList( getZoneData( ) ));
		resAnalysis.setSatisfyMap(getSatisfyMap());
		resAnalysis.setAdjustmentOptions(_selectedAdjustmentOptions);
		
		// Reservoir, zone and tolerance are written only with a selected reservoir that has a row
		// item; otherwise the analysis keeps its previous values for them.
		if(_selectedReservoir != null )
		{
			ReverseReservoirTableRowItem itemRow;
			if( ( itemRow = getResTableRowItem( _selectedReservoir ) ) != null )
			{
				resAnalysis.setReservoir( _selectedReservoir );
				resAnalysis.setZone( itemRow.getZone());
				resAnalysis.setTolerance(itemRow.getParam());
			}
		}
		return( true );
	}

	/**
	 * Empties both tables, replaces the rule list and summary text, and disables the options
	 * button.
	 */
	@Override
	public void clearPanel()
	{
		_resZoneTable.deleteCells();
		_selectedRulesTable.deleteCells( );
		_ruleRefList = new ArrayList<>();
		clearSummaryPanel( );
		_adjustmentOptionsBtn.setEnabled( false );
		repaint( );
	}

	/**
	 * Clears the level, seasonal curve, max limit decimal and adjacent zone fields.
	 */
	private void clearSummaryPanel( )
	{
		_adjustmentLevelField.setText( "" );
		_seasonalCurveField.setText( "" );
		_maxLimitField.setText( "" );
		_adjacentZoneField.setText( "" );
	}
}
