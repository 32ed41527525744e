/*
 * Lets the user edit a pump belonging to an adjustable flow: the pump count, per-pump operating
 * limits, a capacity that is either a constant or a head-versus-capacity table with a plot, and
 * the water quality intake geometry. The constructor builds all controls once; fillPanel finds the
 * pump through the selected tree node, copies its values into the controls, replots and shows the
 * intake geometry panel only when the remote workspace reports water quality. savePanel copies the
 * controls back into the same pump, held in m_pump between the two calls. Listener classes keep
 * the limits table sized to the pump count, switch capacity cards and replot after table edits.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.ViewportLayout;
import hec.model.PairedValuesTableModel;
import hec.rss.RssRmiWorkspace;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.ControlStructure;
import hec.rss.model.Element;
import hec.rss.model.IntakeGeometry;
import hec.rss.model.Pump;
import hec.rss.model.ReservoirElement;
import hec.rss.server.RssAdvancedOptions;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;
import rma.swing.table.RowHeaderRenderer;

/**
 * A panel for the RSS GUI to set up a Pump.
 */
public class JPumpCardPanel extends PhysicalTreeCardPanel
{
	/**
	 * Set by fillPanel; while still null, savePanel skips saving.
	 */
	Pump m_pump = null;
	IntakeGeometryPanel m_intakeGeometryPanel;
	
	/**
	 * CardLayout panel whose card names must match the combo box items exactly, because the combo
	 * listener passes the selected item straight to show().
	 */
	JPanel m_capacityCardPanel = new JPanel( new CardLayout() );
	/**
	 * Item order mirrors the pump capacity type: "Constant" is type 0, "Function of Operating
	 * Head" type 1, as fillPanel and savePanel map them.
	 */
	RmaJComboBox m_capacityComboBox = new RmaJComboBox(
		new RmaListModel( false, 
		new String[] { "Constant", "Function of Operating Head" } ) );
	RmaJIntegerField m_numPumpsTxt = new RmaJIntegerField();
	RmaJDecimalField m_constantCapacityTxt = new RmaJDecimalField();
	IntakeGeometryPanel intakeGeometryPanel = new IntakeGeometryPanel();
	/**
	 * The panel is passed twice: once as the owner reference, once as the component handed to the
	 * table's superclass constructor.
	 */
	RmaJTable m_operatingLimitsTable = new JPumpCardPanel$1( this, this );
	RmaJTable m_pumpCapacityTable = new JPumpCardPanel$2( this, this );
	G2dPanel m_pumpCapacityPlot = new JPumpCardPanel$3( this );
	/**
	 * Reads its curve from the capacity table's columns; refreshed by plotData.
	 */
	SimpleJTableData m_pumpCapacityPlotData= new SimpleJTableData();

	public JPumpCardPanel() {
		m_intakeGeometryPanel = new IntakeGeometryPanel();
		buildControls();
	}

	/**
	 * Lays out an upper panel (pump count, operating limits, intake geometry, capacity type) with
	 * weighty 0, and a lower panel holding the capacity cards that takes all extra height.
	 */
	private void buildControls() {
		this.setLayout( new GridBagLayout() );
		JPanel p = new JPanel( new GridBagLayout() );
		RmaGridBagConstraints rgbc = new RmaGridBagConstraints();
		rgbc.set(
			 0, 0, 1, 1, 1, 0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
			, RmaInsets.INSETS5505, 0, 100 );
		this.add( p, rgbc );

		JLabel lbl = new JLabel( "Number of Pumps" );
		rgbc.set(
			 0, 0, 1, 1, 0, 0
			, GridBagConstraints.WEST, GridBagConstraints.NONE
			, RmaInsets.INSETS5500, 0, 0 );
		p.add( lbl, rgbc );

		rgbc.set(
			 1, 0, 1, 1, 1, 0
			, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
			, new Insets( 5, 5, 0, 5 ), 0, 0 );
		p.add( m_numPumpsTxt, rgbc );
		// Negative counts are refused here; the focus listener then resizes the limits table from
		// the typed value.
		m_numPumpsTxt.setMinValue( 0 );
		m_numPumpsTxt.addFocusListener( new JPumpCardPanel$4( this ) );

		lbl = new JLabel( "Operating Limits" );
		rgbc.set(
			 0, 1, 1, 1, 0, 0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
			, RmaInsets.INSETS5505, 0, 0 );
		p.add( lbl, rgbc );

		// Column 0 of this model is the derived pump number, so only columns 1 and 2 get decimal
		// editors below.
		m_operatingLimitsTable.setModel( new JPumpCardPanel$OperatingLimitTableModel( this ) );
		m_operatingLimitsTable.setUnitsHeaderRenderer();
		m_operatingLimitsTable.setPrecision( 2 );
		m_operatingLimitsTable.setAddRemoveEnabled( false );
		RowHeaderRenderer rhr = new RowHeaderRenderer();
		rhr.setHorizontalAlignment( SwingConstants.CENTER );
		// A narrow, centered row-header renderer makes the pump number column look like row labels
		// rather than data.
		m_operatingLimitsTable.setColumnWidth( 0, 50 );
		m_operatingLimitsTable.getColumnModel().getColumn( 0 )
			.setCellRenderer( rhr );
		m_operatingLimitsTable.setDoubleCellEditor( 1, 2, true );

		JScrollPane sp = new JScrollPane( m_operatingLimitsTable );
		rgbc.set(
			 1, 1, 1, 1, 1, 1
			, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
			, RmaInsets.INSETS5505, 0, 0 );
		p.add( sp, rgbc );

		// Spans rows 0 and 1 in column 2 so the intake geometry sits to the right of the count
		// field and limits table.
		rgbc.set(
			 2, 0, 1, 2, 0, 0
			, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE
			, RmaInsets.INSETS5505, 0, 0 );
		p.add( m_intakeGeometryPanel, rgbc );

		lbl = new JLabel( "Pump Capacity" );
		rgbc.set(
			 0, 2, 1, 1, 0, 0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
			, RmaInsets.INSETS5500, 0, 0 );
		p.add( lbl, rgbc );

		rgbc.set(
			 1, 2, 1, 1, 1, 0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
			, RmaInsets.INSETS5505, 0, 0 );
		p.add( m_capacityComboBox, rgbc );
		// Choosing an item fires the listener that flips m_capacityCardPanel to the matching card.
		m_capacityComboBox.setModifiable( true );
		m_capacityComboBox.addActionListener( new JPumpCardPanel$5( this ) );

		// p now refers to the lower panel; weights of 1 and BOTH fill let it absorb the space the
		// upper panel leaves.
		p = new JPanel( new GridBagLayout() );
		rgbc.set(
			 0, 3, 1, 1, 1, 1
			, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
			, RmaInsets.INSETS0000, 0, 0 );
		this.add( p, rgbc );

		// The separator sits in grid row 1 and the cards in row 2; row 0 stays empty.
		JSeparator sep = new JSeparator();
		rgbc.set(
			 0, 1, 2, 1, 1, 0
			, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
			, RmaInsets.INSETS5505, 0, 0 );
		p.add( sep, rgbc );

		rgbc.set(
			 0, 2, 2, 1, 1, 1
			, GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH
			, RmaInsets.INSETS0000, 0, 0 );
		p.add( m_capacityCardPanel, rgbc );
		{
			JPanel tp = new JPanel( new GridBagLayout() );
			m_capacityCardPanel.add( "Constant", tp );
			lbl = new RmaJLabel( "Capacity (%S)" );
			lbl.setLabelFor( m_constantCapacityTxt );
			rgbc.set(
				 0, 0, 1, 1, 0, 1
				, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE
				, RmaInsets.INSETS5550, 0, 0 );
			tp.add( lbl, rgbc );

			// The 300-pixel right inset keeps the capacity field from stretching across the whole
			// card.
			rgbc.set(
				 1, 0, 1, 1, 1, 0
				, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL
				, new Insets( 5, 5, 5, 300 ), 0, 0 );
			tp.add( m_constantCapacityTxt, rgbc );
		}
		{
			JPanel tp = new JPanel( new GridBagLayout() );
			m_capacityCardPanel.add( "Function of Operating Head", tp );
			rgbc.set(
				 0, 0, 1, 1, 1, 1
				, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH
				, RmaInsets.INSETS5550, 0, 0 );
			// Two editable columns: column 0 holds operating head, column 1 pump capacity, which
			// is the order plotData reads them in.
			m_pumpCapacityTable.setModel( new PairedValuesTableModel(
				new String[] { "Operating Head (%S)"
				, "Pump Capacity (%S)" }
				, new boolean[] { true, true } ) );
			m_pumpCapacityTable.setUnitsHeaderRenderer();
			((PairedValuesTableModel)m_pumpCapacityTable.getModel())
				.setShouldAddBlankRows( true );
			m_pumpCapacityTable.setDoubleCellEditor( true );
			m_pumpCapacityTable.setPrecision( 2 );
			tp.add( new JScrollPane( m_pumpCapacityTable ), rgbc );
			// Replots after each finished cell edit so the curve tracks the table.
			m_pumpCapacityTable.addCellEditorListener( new JPumpCardPanel$6( this ) );

			m_pumpCapacityTable.getRowCount();

			// Plot defaults are set through PlotDefaultsManager, so the current defaults are saved
			// and HotPlotDefaults used only while this plot is built, then restored below;
			// skipping the restore would leave later plots with these defaults.
			PlotDefaults defaults = PlotDefaultsManager.getDefaults();
			PlotDefaultsManager.setDefaults( new HotPlotDefaults() );
			PlotLayout plotLayout = new PlotLayout();
			plotLayout.setHasLegend( false );
			plotLayout.setHasToolbar( false );

			ViewportLayout vl = plotLayout.addViewport();
			vl.addCurve( "Y1", m_pumpCapacityPlotData );
			m_pumpCapacityPlotData.setYAxisType( 0 );
			m_pumpCapacityPlotData.setXAxisType( 0 );
			m_pumpCapacityPlotData.xunits = "Capacity (%S)";
			m_pumpCapacityPlotData.yunits = "Head (%S)";
			// Column 1 (capacity) feeds the x axis and column 0 (head) the y axis, matching the
			// unit labels just set.
			m_pumpCapacityPlotData.setData( m_pumpCapacityTable, 1, 0 );
			m_pumpCapacityPlot.buildComponents( plotLayout );

			rgbc.set(
				 1, 0, 1, 1, 0, 1
				, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE
				, RmaInsets.INSETS5505, 0, 0 );
			tp.add( m_pumpCapacityPlot, rgbc );

			PlotDefaultsManager.setDefaults( defaults );
		}
	}

	/**
	 * Title used when this panel is placed on a tab.
	 */
	public String getTabname() {
		return "Pump";
	}

	/**
	 * This is the call that init the form when the whole panel is created.
	 * @param rootElem The current element.
	 */
	@Override
	public void fillPanel(ReservoirElement rootElem, RSimTreeNode parentNode)
	{
		// The node's element function must be an AdjustableFlow; any other type makes this cast
		// throw ClassCastException.
		Element elem = parentNode.getElement();
		AdjustableFlow aflow = (AdjustableFlow)elem.getFunction();
		Pump pump = aflow.getPump();

		fillPanel( pump, rootElem );
	}


	/**
	 * Loads the given pump into every control; it must run before savePanel can store anything.
	 */
	public void fillPanel( Pump pump, ReservoirElement rootElem )
	{
		m_pump = pump;

		// initialize the controls
		((PairedValuesTableModel)m_pumpCapacityTable.getModel()).setPairedValues( m_pump.getPumpCapacityFunction() );
		((JPumpCardPanel$OperatingLimitTableModel)m_operatingLimitsTable.getModel()).setPairedValues( m_pump.getOperatingLimitFunction() );

		int num = m_pump.getNumberOfPumps();
		m_numPumpsTxt.setValue( num );
		// Sizes the limits table to one row per pump after its values are loaded, e.g. 3 pumps
		// give rows labelled 1 to 3.
		m_operatingLimitsTable.setNumRows( num );

		// A type other than 0 or 1 leaves the combo box, and so the visible card, on its previous
		// selection.
		switch( m_pump.getPumpCapacityType() )
		{
		case 0:
			m_capacityComboBox.setSelectedItem( "Constant" );
			break;
		case 1:
			m_capacityComboBox.setSelectedItem( "Function of Operating Head" );
			break;
		}

		// Wraps the stored constant as a flow value in the root element's unit system so the field
		// shows it in those units.
		m_constantCapacityTxt.setValue( new ParamDouble( m_pump.getPumpCapacityConstant()
			, Parameter.PARAMID_FLOW, rootElem.getUnitSystem()) );

		// draw the plot
		plotData();

		// is water quality present in this simulation?
		ClientApp.app();
		// The water quality option lives in the remote "rss" workspace; on a RemoteException the
		// trace is printed and the panel keeps its previous visibility.
		RssRmiWorkspace rss = (RssRmiWorkspace)ClientApp.Workspace().getChildWorkspace( "rss" );
		try
		{
			RssAdvancedOptions options = rss.getRssAdvancedOptions();
			m_intakeGeometryPanel.setVisible( options.hasWaterQuality() );
		}
		catch( RemoteException re )
		{
			re.printStackTrace();
		}

		// get the water quality intake geometry model
		ControlStructure cs = (ControlStructure)m_pump.getAdjustableFlow();
		IntakeGeometry geom = cs.getIntakeGeometry();

		// fill the panel
		m_intakeGeometryPanel.fillForm( geom );
	}

	/**
	 * This is the call that saves the form.
	 * @return A boolean.
	 */
	@Override
	public boolean savePanel()
	{
		// Before any fillPanel there is no pump to write to, so saving counts as a success.
		if( m_pump == null )
			return true;

		// store the number of pumps
		int num = m_numPumpsTxt.getValue();

		m_pump.setNumberOfPumps( num );

		// "Constant" is stored as capacity type 0 and any other selection as type 1, the reverse
		// of the switch in fillPanel.
		if( m_capacityComboBox.getSelectedItem() == "Constant" )
			m_pump.setPumpCapacityType( 0 );
		else
			m_pump.setPumpCapacityType( 1 );

		double num2 = m_constantCapacityTxt.getValue();
		m_pump.setPumpCapacityConstant( num2 );

		// Pending cell edits are committed first so the value still being typed is included in
		// what storeData writes.
		m_pumpCapacityTable.commitEdit(true);
		m_operatingLimitsTable.commitEdit(true);
		((PairedValuesTableModel)m_pumpCapacityTable.getModel()).storeData( m_pump.getPumpCapacityFunction() );
		((JPumpCardPanel$OperatingLimitTableModel)m_operatingLimitsTable.getModel()).storeData( m_pump.getOperatingLimitFunction() );

		// update the plot
		plotData();

		// save the water quality intake geometry data
		ControlStructure cs = (ControlStructure)m_pump.getAdjustableFlow();
		IntakeGeometry geom = cs.getIntakeGeometry();

		m_intakeGeometryPanel.saveForm( geom );

		return true;
	}

	/**
	 * Refreshes the plot data from the capacity table's current columns and repaints; called by
	 * fillPanel, savePanel and the cell editor listener.
	 */
	final void plotData()
	{
		m_pumpCapacityPlotData.setData( m_pumpCapacityTable, 1, 0 );
		m_pumpCapacityPlot.repaint();
	}
}
