/*
 * Edits how a reservoir spillway releases water: by a free-flow weir equation (crest elevation,
 * weir coefficient and length) or by an elevation vs. outflow table drawn beside it as a plot. The
 * constructor lays out both input sets, a radio group that picks between them, the plot and an
 * intake geometry panel. Radio changes run through itemStateChanged, which enables one input set
 * and disables the other. fillPanel loads the Spillway from a tree node into the controls,
 * savePanel writes the controls back into that same object, and each finished table edit redraws
 * the plot through replot.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.geometry.WorldRect;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.RssRmiWorkspace;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.ControlStructure;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Spillway;
import hec.rss.server.RssAdvancedOptions;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;
import rma.util.RMAUtil;

/**
 *
 *  JSpillwayCardPanel extends the Physical Tree Card Panel which
 *  defines the viewing and modifying options for Spillway objects.
 */
public class JSpillwayCardPanel
	extends PhysicalTreeCardPanel
	implements
		ItemListener,
		CellEditorListener
	{

	/**
	 * Set only by fillPanel; savePanel writes into this object and returns false while it is still
	 * null.
	 */
	Spillway _spillway;
	/**
	 * Instance initializers run in textual order, so the labels and column headers below read
	 * these values at construction, before either units setter can run; only strings built later,
	 * such as those in getElevationPlotArray, pick up units set afterwards.
	 */
	String _lengthUnits = "%S";
	String _flowUnits = "%S";
	SimpleJTableData _elevationPlotArray;

	// Instantiate all the swing components
	RmaJLabel jLabelLength = new RmaJLabel("Length (" + _lengthUnits + ")");
	JLabel jLabelWeir = new JLabel("Weir Coef.");
	RmaJLabel jLabelSpillwayElev = new RmaJLabel("Outlet Crest Elevation ("+_lengthUnits+")");
	JLabel jLabelSpill = new JLabel("Spill");
	RmaJDecimalField jLengthTxt = new RmaJDecimalField();
	RmaJDecimalField jSpillwayTxt = new RmaJDecimalField();
	RmaJDecimalField jWeirTxt = new RmaJDecimalField();
	RmaJDecimalField jConstantTxt = new RmaJDecimalField();
	RmaJRadioButton jRadioWeirCoef = new RmaJRadioButton(
		"Free Flow Weir Equation");
	RmaJRadioButton jRadioElev = new RmaJRadioButton("Elevation vs. Outflow");
	PhysicalTreeCardPanel.PhysicalG2dPanel jElevationPlot = new PhysicalTreeCardPanel.PhysicalG2dPanel(
		this, "Release Capacity: ");

	/**
	 * Read from the look-and-feel once, when the class loads, and shared by every panel to paint
	 * the table grey while the weir equation is selected.
	 */
	private static Color disabledBackground = UIManager
		.getColor("TextField.disabledBackground");

	/**
	 * Column 0 holds elevation and column 1 holds outflow; replot passes columns 1 and 0 to
	 * setData, and the plot's x axis is named Outflow.
	 */
	String[] colLabels = new String[] 	{ 
		"Elevation (" + _lengthUnits + ")",
		"Outflow (" + _flowUnits + ")"	};

	RmaJTable jTableElevation = new RmaJTable(this);
	IntakeGeometryPanel jIntakeGeometryPanel;

	/**
	 * Builds a grid with the weir inputs and the table in columns 0 and 1, and the plot and intake
	 * geometry panel in column 2.
	 */
	public JSpillwayCardPanel() {
		super();
		setLayout(new GridBagLayout());
		Insets in = new Insets(5, 22, 0, 0);
		int col;
		int row;

		// ROW 1
		col = 0;
		row = 0;
		add(jRadioWeirCoef, new rma.swing.RmaGridBagConstraints(col++, row, 1,
			1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			INSETS5500, 0, 0));

		// ROW 2
		row++;
		col = 0;
		add(jLabelSpillwayElev, new rma.swing.RmaGridBagConstraints(0, row, 1,
			1, 0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			in, 0, 0));
		add(jSpillwayTxt, new rma.swing.RmaGridBagConstraints(1, row, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));

		// row 3
		++row;
		col = 0;
		add(jLabelWeir, new rma.swing.RmaGridBagConstraints(col++, row, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			in, 0, 0));
		add(jWeirTxt, new rma.swing.RmaGridBagConstraints(col++, row, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));

		// Row 4
		++row;
		col = 0;
		add(jLabelLength, new rma.swing.RmaGridBagConstraints(col, row, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			in, 0, 0));
		add(jLengthTxt, new rma.swing.RmaGridBagConstraints(col + 1, row, 1, 1,
			1.0, 0.0,
			GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, INSETS5500, 0, 0));

		// Row 5
		++row;
		col = 0;
		add(jRadioElev, new rma.swing.RmaGridBagConstraints(col, row, 1, 1,
			0.0, 0.0,
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
			INSETS5500, 0, 0));

		// The model gets the two column labels and a flag array with one true entry for each
		// column.
		jTableElevation
			.setModel(new PairedValuesTableModel(colLabels, new boolean[] {
				true, true }));

		jTableElevation.setUnitsHeaderRenderer();
		jTableElevation.setDoubleCellEditor();

		// Row 6: resizable elevation vs. outflow table
		add(jTableElevation.getScrollPane(),
			new rma.swing.RmaGridBagConstraints(col, ++row, 2, 2, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5500, 0,
				0));
		ButtonGroup bg;
		bg = new ButtonGroup();
		bg.add(jRadioWeirCoef);
		bg.add(jRadioElev);

		// the weir equation is the default selection
		jRadioWeirCoef.setSelected(true);
		// The table starts disabled to match the weir selection; fillPanel later selects whichever
		// type the loaded spillway uses.
		jTableElevation.setEnabled(false);
		jTableElevation.setBackground(disabledBackground);

//-Elevation vs. Outflow plot
		configurePlotPanel(jElevationPlot);

		// Starts the plot with an empty series, which getElevationPlotArray bounds to a fixed 0 to
		// 10 range.
		Vector vector = new Vector();

		// Retrieve the table data and set the labels and other properites
		_elevationPlotArray = getElevationPlotArray();
		vector.addElement(_elevationPlotArray);

		jElevationPlot.setPlotObjects(vector);

		// Row 5 Column 2
		add(jElevationPlot, new RmaGridBagConstraints(2, row, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, INSETS5500,
				100, 100));

		// Row 6 Column 2
		jIntakeGeometryPanel = new IntakeGeometryPanel();
		jIntakeGeometryPanel.setOpensFromComboBoxEnabled(false);
		add(jIntakeGeometryPanel,
			new rma.swing.RmaGridBagConstraints(2, ++row, 1, 1, 0, 0,
				GridBagConstraints.NORTHEAST,
				GridBagConstraints.NONE, INSETS5555, 0, 0));

		jIntakeGeometryPanel.setOpensFromComboBoxEnabled(false);

		// Listeners are added only after the initial setSelected(true), so that call does not run
		// Coeficient_StateChange.
		jRadioWeirCoef.addItemListener(this);
		jRadioElev.addItemListener(this);
		jTableElevation.addCellEditorListener(this);
		jRadioWeirCoef.setMnemonic('W');
		jRadioElev.setMnemonic('O');
		jLabelLength.setDisplayedMnemonic('L');
		jLabelSpillwayElev.setDisplayedMnemonic('O');
		jLabelLength.setLabelFor(jLengthTxt);
		jLabelSpillwayElev.setLabelFor(jSpillwayTxt);
	}

	/**
	 * Both radios share one ButtonGroup, so a switch fires a DESELECTED event for one button and a
	 * SELECTED event for the other; returning on DESELECTED runs the update once per switch.
	 */
	public void itemStateChanged(ItemEvent e) {

		if (e.getStateChange() == ItemEvent.DESELECTED)
			return;

		Object obj = e.getSource();

		if (obj == jRadioWeirCoef) {
			Coeficient_StateChange(e);
		} else if (obj == jRadioElev) {
			Coeficient_StateChange(e);
		}
	}

	/**
	 * Enables the crest elevation, weir coefficient and length fields when the weir equation is
	 * selected and the table otherwise; commitEdit applies any cell still being edited before the
	 * table's enabled state changes.
	 */
	private void Coeficient_StateChange(ItemEvent e) {
		jSpillwayTxt.setEnabled(jRadioWeirCoef.isSelected());
		jWeirTxt.setEnabled(jRadioWeirCoef.isSelected());
		jTableElevation.setEnabled(!jRadioWeirCoef.isSelected());
		jTableElevation.commitEdit(true);
		// the table looks disabled while the weir equation is selected
		jTableElevation
			.setBackground(
				jRadioWeirCoef.isSelected() ? disabledBackground
					: Color.white);
		jLengthTxt.setEnabled(jRadioWeirCoef.isSelected());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.CellEditorListener#editingCanceled(javax.swing.event.ChangeEvent)
	 */
	public void editingCanceled(ChangeEvent e) {

	}

	/* (non-Javadoc)
	 * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
	 */
	public void editingStopped(ChangeEvent e) {
		// Redraws the plot from the table after each completed cell edit; canceled edits leave the
		// plot as it was.
		replot();
	}

	/**
	 * Fills the panel from the spillway of the given tree node.
	 *
	 * @param parentReservoir the reservoir that owns this object
	 * @param rsimCollection the selected tree node
	 */
	public void fillPanel(ReservoirElement parentReservoir,
		RSimTreeNode rsimCollection) {
		// The superclass runs first and the controls are created on the first call; a null node,
		// or an element whose function is not a Spillway, returns quietly and leaves the previous
		// _spillway in place.
		super.fillPanel(parentReservoir, rsimCollection);

		Element element;
		if (!_controlsCreated)
			createControls();

		if (rsimCollection == null)
			return;
		element = rsimCollection.getElement();
		if (element == null || !(element.getFunction() instanceof Spillway)) {
			return;
		} else {

			_spillway = (Spillway) element.getFunction();
			if (_spillway == null) {
				RMAIO.postError(this, "Null Spillway Object");
				return;
			}
			// The radios stay non-modifiable for the whole load, including the doClick calls
			// below, and are set modifiable again only after setChildrenUnmodified.
			jRadioWeirCoef.setModifiable(false);
			jRadioElev.setModifiable(false);

			int type;
			// One ParamDouble is filled by getWidthOfDam and then reused for getTopOfDam.
			ParamDouble pen = new ParamDouble();
			_spillway.getWidthOfDam(pen);
			jLengthTxt.setValue(pen);

			_spillway.getTopOfDam(pen);
			jSpillwayTxt.setValue(pen);

			jWeirTxt.setText(RMAIO.toTable(_spillway.getWeirCoef()));

			// Builds a multi-line print title for the table; _currentReservoir is cast to Element
			// to reach its system name.
			String title = "Workspace: " + ClientApp.Workspace().getTitleName();
			title += "\n PriroVan System: "
				+ ((Element) _currentReservoir).getSystem().getName();
			title += "\n Reservoir: " + _currentReservoir.getName();
			title += "\n Uncontrolled Outlet: " + element.getName() + " \n ";

			PageText printTitle = new PageText(title, 0);
			jTableElevation.setPrintTitle(printTitle);
			type = _spillway.getSpillFunctionType();

			// WEIR_COEF is the weir equation, anything else the elevation vs. outflow table
			if (type == Spillway.WEIR_COEF) {
				// doClick fires itemStateChanged, which sets the enabled states of all inputs; the
				// lines that follow repeat part of that.
				jRadioWeirCoef.doClick();
				jTableElevation.setEnabled(false);
				jTableElevation.setBackground(disabledBackground);
			} else {
				jRadioElev.doClick();
				jWeirTxt.setEnabled(false);
				jLengthTxt.setEnabled(false);
			}

			PairedValues pairedValues = _spillway.getElevOutflowValues();
			if (pairedValues != null) {
				((PairedValuesTableModel) jTableElevation.getModel())
					.setPairedValues(pairedValues);
				replot();
			}
			// Pads a short table to 20 rows, e.g. 7 stored pairs give setNumRows(7 + 13) = 20; a
			// table with 20 or more pairs keeps its size.
			if (pairedValues != null && pairedValues.size() < 20)
				jTableElevation.setNumRows(pairedValues.size()
					+ (20 - pairedValues.size()));
			RMAUtil.setChildrenUnmodified(this);
			jRadioWeirCoef.setModifiable(true);
			jRadioElev.setModifiable(true);

			// The intake geometry panel is shown only when the rss child workspace's advanced
			// options include water quality; on a RemoteException the trace is printed, visibility
			// stays as it was, and fillForm below still runs.
			RssRmiWorkspace rssWspaceChild = (RssRmiWorkspace) ClientApp
				.Workspace().getChildWorkspace("rss");
			RssAdvancedOptions advOpt;
			try {
				advOpt = rssWspaceChild.getRssAdvancedOptions();
				jIntakeGeometryPanel.setVisible(advOpt.hasWaterQuality());
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			jIntakeGeometryPanel.fillForm(((ControlStructure)_spillway).getIntakeGeometry());
		}
	}

	/**
	 * Replaces the plot contents with an empty list and repaints.
	 */
	public void clearPlot(){
		java.util.Vector vector = new java.util.Vector();
		jElevationPlot.setPlotObjects(vector);
		// And repaint
		jElevationPlot.paintGfx();
	}
	

	/**
	 * Intentionally empty; this panel has nothing to refresh.
	 */
	public void refresh() {
	}

	// -----------------------------------------------------------------------
	public boolean savePanel() {
		// Returns false when no spillway has been loaded.
		if (_spillway == null)
			return false;

		if (jRadioWeirCoef.isSelected())
			_spillway.setSpillFunctionType(Spillway.WEIR_COEF);
		else
			_spillway.setSpillFunctionType(Spillway.ELEV_VS_OUTFLOW);
		double dtemp = jWeirTxt.getValue();
		_spillway.setWeirCoef(dtemp);
		// The table is stored whichever type is selected, so elevation vs. outflow values survive
		// while the weir equation is chosen.
		_spillway.setElevOutflowValues(new PairedValues());

		PairedValues pairedValues = new PairedValues();

		// commitEdit makes sure a cell still being edited reaches the model before storeData
		// copies it.
		jTableElevation.commitEdit(true);
		((PairedValuesTableModel) jTableElevation.getModel())
			.storeData(pairedValues);
		_spillway.setElevOutflowValues(pairedValues);
		_spillway.setWidthOfDam(jLengthTxt.getParamValue());
		_spillway.setTopOfDam(jSpillwayTxt.getParamValue());
		jIntakeGeometryPanel.saveForm(((ControlStructure)_spillway).getIntakeGeometry());
		return true;

	}

	//-----------------------------------------------------------------------
	private void replot() {
		java.util.Vector vector = new java.util.Vector();
		_elevationPlotArray = getElevationPlotArray();
		_elevationPlotArray.setData(jTableElevation, 1, 0);
		_elevationPlotArray.name = "Release Capacity";
		vector.addElement(_elevationPlotArray);
		jElevationPlot.setVisible(false);
		jElevationPlot.setPlotObjects(vector);
		jElevationPlot.setVisible(true);
		// And repaint
		jElevationPlot.paintGfx();
	}

	/**
	 * Swaps the global PlotDefaults for HotPlotDefaults while the panel is configured and restores
	 * the saved defaults at the end, so other plots keep their settings.
	 */
	void configurePlotPanel(G2dPanel panel) {
		PlotDefaults save = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());

		G2dPanelProp panelProp = new G2dPanelProp();
		panelProp.hasTitle = false;
		panelProp.hasToolbar = false;
		panelProp.hasLegend = false;
		G2dPlotProp X1Y1PlotProp = new G2dPlotProp();
		X1Y1PlotProp.hasXScroll = false;
		X1Y1PlotProp.hasYScroll = false;
		X1Y1PlotProp.x1AxisProp.name = "Outflow (" + _flowUnits + ")";
		X1Y1PlotProp.y1AxisProp.name = "Elevation (" + _lengthUnits + ")";
		X1Y1PlotProp.x1AxisProp.type = 0;
		// Sets the y (elevation) axis to reversed.
		X1Y1PlotProp.y1AxisProp.isReversed = true;

		// Add X1Y1 plot properties to panel lists
		panelProp.addPlotProp(X1Y1PlotProp);
		panel.configurePanel(panelProp);
		PlotDefaultsManager.setDefaults(save);
	}

	/**
	 * Returns an empty series whose axis units use the current units strings; callers fill it with
	 * setData.
	 */
	SimpleJTableData getElevationPlotArray() {
		SimpleJTableData sj = new SimpleJTableData() {

			// falls back to a fixed range while there is no data
			public WorldRect getBounds() {
				// Fallback bounds for when xdata is null or empty, or its first row is null or
				// empty; otherwise the superclass computes the bounds from the data.
				WorldRect rect = new WorldRect(0.0, 10.0, 0.0, 10.0);
				boolean flag = true;
				if (super.xdata == null || super.xdata.length == 0) {
					flag = false;
				} else if (super.xdata.length > 0
					&& (super.xdata[0] == null || super.xdata[0].length == 0)) {
					flag = false;
				}
				if (flag == true)
					return super.getBounds();
				else
					return rect;
			}
		};

		sj.xunits = "Outflow (" + _flowUnits + ")";
		sj.yunits = "Elevation (" + _lengthUnits + ")";
		sj.setXAxisType(0);
		sj.setData(null, -1, -1);
		return sj;
	}

	/**
	 * A null value is ignored; the new units reach only strings built after this call.
	 */
	public void setFlowUnits(String flowUnits) {
		if (flowUnits == null)
			return;
		_flowUnits = flowUnits;
	}

	/**
	 * A null value is ignored; as with flow units, the labels made at construction keep the old
	 * text.
	 */
	public void setLenghtUnits(String lengthUnits) {
		if (lengthUnits == null)
			return;
		_lengthUnits = lengthUnits;
	}

}
