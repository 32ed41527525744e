/*
 * Edits a reservoir's controlled-outlet settings held in an AdjustableFlow. It covers the maximum
 * rates of increase and decrease of the flow's "Flow" adjustable parameter, an elevation–flow
 * capacity table drawn beside it as a plot, and a hindcast release condition of either a time
 * series or a constant. Callers supply the system and reservoir through setData, then fillPanel
 * copies the flow into the widgets and savePanel writes them back. The table and plot share
 * _capacityTableData: replot reloads it from the table, and editingStopped calls replot after each
 * committed cell edit.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.AdjustableParameter;
import hec.rss.model.Dam;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.FunctionFactory;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.CellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;

@SuppressWarnings("serial")
@Deprecated
public class JControllerPanel extends DefaultJPanel
	implements CellEditorListener
{
	/**
	 * Each Insets constant is named by its top, left, bottom and right values.
	 */
	Insets INSETS5505 = new Insets(5, 5, 0, 5);
	Insets INSETS5500 = new Insets(5, 5, 0, 0);
	Insets INSETS5550 = new Insets(5, 5, 5, 0);
	Insets INSETS5555 = new Insets(5, 5, 5, 5);
	String units = "%S";
	AdjustableFlow _adjustableFlow = null;
	AdjustableFlow _gatedFlow = null;
	Dam _dam = null;
	RssSystem _system = null;
	ReservoirElement _reservoir = null;
	String[] labels = {"Elevation (%S)", "Flow (%S)"};
	JLabel jMaxIncreaseLabel = new JLabel("Max Rate of Increase");
	JLabel jMaxDecreaseLabel = new JLabel("Max Rate of Decrease");
	JLabel jReleaseLabel = new JLabel("Release");
	JPanel jPanel1 = new JPanel(new GridBagLayout());
	JPanel jConditionPanel = new JPanel(new GridBagLayout());
	RmaJRadioButton jRadioTimeSeries = new RmaJRadioButton("Time Series");
	RmaJRadioButton jRadioConstant = new RmaJRadioButton("Constant");
	RmaJDecimalField jMaxIncreaseTxt = new RmaJDecimalField();
	RmaJDecimalField jMaxDecreaseTxt = new RmaJDecimalField();
	RmaJDecimalField jConstantTxt = new RmaJDecimalField();
	RmaJTable jTableComposite = new RmaJTable(this);
	G2dPanel jCapacityPlot = new G2dPanel();

	/**
	 * Field initializers run in declaration order, so this one comes after units; otherwise
	 * getValuePlotArray would read units as null and label the axes "Capacity (null)".
	 */
	SimpleJTableData _capacityTableData = getValuePlotArray();

	/**
	 * Row 0 and row 1 hold the two rate fields. Row 2 holds the table across columns 0–1 and the
	 * plot in column 2, padded to at least 150 pixels each way. Row 3 holds the hindcast condition
	 * group.
	 */
	public JControllerPanel() {
		setLayout(new GridBagLayout());
		jTableComposite.setModel(new PairedValuesTableModel(labels,
				new boolean[] { true, true }));
		jTableComposite.setUnitsHeaderRenderer();
		jTableComposite.getScrollPane().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jTableComposite.getScrollPane().setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jTableComposite.setDoubleCellEditor();
		jTableComposite.setNumRows(10);
		jTableComposite.setColumnWidth(0, 110);
		jTableComposite.setColumnWidth(1, 110);
		configurePlotPanel(jCapacityPlot);
		// The plot draws from the shared _capacityTableData object, so later setData calls on it
		// change what is plotted without re-registering.
		Vector vecPlot = new Vector();
		vecPlot.addElement(_capacityTableData);
		jCapacityPlot.setPlotObjects(vecPlot);
		jConditionPanel.setBorder(new TitledBorder("HindCast Condition"));
		add(jMaxIncreaseLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 0,
				0));
		add(jMaxDecreaseLabel, new RmaGridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 0,
				0));
		add(jMaxIncreaseTxt, new RmaGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 75), 0, 0));
		add(jMaxDecreaseTxt, new RmaGridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 75), 0, 0));
		add(jCapacityPlot, new RmaGridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5505,
				150, 150));
		add(jConditionPanel, new RmaGridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				INSETS5500, 0, 0));
		add(jTableComposite.getScrollPane(), new RmaGridBagConstraints(0, 2, 2,
				1, 2.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				INSETS5500, 0, 0));

		jConditionPanel.add(jReleaseLabel, new RmaGridBagConstraints(0, 0, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				INSETS5500, 0, 0));
		jConditionPanel.add(jRadioTimeSeries, new RmaGridBagConstraints(1, 0,
				1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, INSETS5500, 0, 0));
		jConditionPanel.add(jRadioConstant, new RmaGridBagConstraints(1, 1, 1,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				INSETS5550, 0, 0));
		jConditionPanel.add(jConstantTxt, new RmaGridBagConstraints(2, 1, 1, 1,
				1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, INSETS5555, 0, 0));
		ButtonGroup bG = new ButtonGroup();
		bG.add(jRadioConstant);
		bG.add(jRadioTimeSeries);
		// Time Series is selected before the item listeners are attached, so no handler runs for
		// it; the constant field is disabled by hand to match.
		jRadioTimeSeries.setSelected(true);
		jConstantTxt.setEnabled(false);
		jRadioTimeSeries.addItemListener(this);
		jRadioConstant.addItemListener(this);
		jTableComposite.addCellEditorListener(this);

		jMaxIncreaseLabel.setDisplayedMnemonic('I');
		jMaxDecreaseLabel.setDisplayedMnemonic('X');
		jMaxIncreaseLabel.setLabelFor(jMaxIncreaseTxt);
		jMaxDecreaseLabel.setLabelFor(jMaxDecreaseTxt);
		jRadioTimeSeries.setMnemonic('T');
		jRadioConstant.setMnemonic('C');
	}

	/**
	 * Switching buttons in a group fires a DESELECTED event for the old button and a SELECTED
	 * event for the new one. Acting only on SELECTED runs exactly one handler per switch.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		Object src = e.getSource();
		if (src == jRadioTimeSeries) {
			releaseTSRadioAction();
		} else if (src == jRadioConstant) {
			releaseConstantAction();
		}
	}

	public void setData(RssSystem s, ReservoirElement r) {
		_system = s;
		_reservoir = r;
	}

	/**
	 * Does nothing until system, reservoir and flow are all set. doClick fires the item listener,
	 * so the constant field's enabled state follows the stored hindcast condition. The rates and
	 * capacity table are loaded only when a "Flow" parameter exists, and the print title and plot
	 * only when capacity values exist.
	 */
	public void fillPanel() {
		if (_reservoir == null || _system == null) {
			return;
		}
		if (_adjustableFlow == null)
			return;
		jRadioConstant.setModifiable(false);
		jRadioTimeSeries.setModifiable(false);
		AdjustableParameter fParam = ((Function)_adjustableFlow).findAdjParam("Flow");
		// hindcast condition 0 is a constant release, otherwise a time series
		if (_adjustableFlow.getHindcastCondition() == 0) {
			jRadioConstant.doClick();
			jConstantTxt.setValue(_adjustableFlow.getInitialRelease());
		} else {
			jConstantTxt.setText("");
			jRadioTimeSeries.doClick();
		}
		jRadioConstant.setModifiable(true);
		jRadioTimeSeries.setModifiable(true);
		if (fParam != null) {
			jMaxIncreaseTxt.setText(RMAIO.toTable(fParam
					.getMaxRateOfIncrease()));
			jMaxDecreaseTxt.setText(RMAIO
					.toTable(fParam.getMaxRateOfDecrease()));
			PairedValues pv = null;
			if ((pv = _adjustableFlow.getCapacityValues()) != null) {
				((PairedValuesTableModel) jTableComposite.getModel())
						.setPairedValues(pv);
				ClientApp app = ClientApp.app();
				// Builds a multi-line print header naming the workspace, the reservoir's system
				// and the reservoir for the capacity table.
				String prtTitle = new String("Workspace: "
						+ app.Workspace().getTitleName());
				prtTitle += "\n PriroVan System: "
						+ ((Element)_reservoir).getSystem().getName();
				prtTitle += "\n Reservoir: " + _reservoir.getName();
				prtTitle += "\n Controlled Outlets \n ";
				PageText pg = new PageText(prtTitle, 0);
				jTableComposite.setPrintTitle(pg);
				replot();
			}
		}
	}

	public void refresh() {

	}

	/**
	 * Creates a new AdjustableFlow through the factory when none is held. Rates are saved only if
	 * it has a "Flow" parameter. A value still in an open cell editor would not be in the model
	 * yet, so editing is stopped before storeData reads the table. With Time Series selected, the
	 * stored initial release is left unchanged. The method always returns true.
	 */
	@Override
	public boolean savePanel() {
		if (_adjustableFlow == null) {
			Element sysObj = new Element(_system, 1);
			_adjustableFlow = (AdjustableFlow)FunctionFactory.create(sysObj, "AdjustableFlow");
		}
		AdjustableParameter fParam = ((Function)_adjustableFlow).findAdjParam("Flow");
		if (fParam != null) {
			fParam.setMaxRateOfIncrease(RMAIO.parseDouble(jMaxIncreaseTxt.getText()));
			fParam.setMaxRateOfDecrease(RMAIO.parseDouble(jMaxDecreaseTxt.getText()));
		}
		PairedValues pv = new PairedValues();
		CellEditor ce = null;
		if ((ce = jTableComposite.getCellEditor()) != null) {
			ce.stopCellEditing();
		}
		((PairedValuesTableModel) jTableComposite.getModel()).storeData(pv);
		_adjustableFlow.setCapacityValues(pv);
		replot();
		// 0 = constant release, 1 = time series
		if (jRadioConstant.isSelected()) {
			_adjustableFlow.setHindcastCondition(0);
			_adjustableFlow.setInitialRelease(jConstantTxt.getValueUndefined());
		} else {
			_adjustableFlow.setHindcastCondition(1);
		}
		return true;

	}

	private void releaseTSRadioAction() {
		jConstantTxt.setEnabled(false);
	}

	private void releaseConstantAction() {
		jConstantTxt.setEnabled(true);
	}

	/**
	 * Starts with no data, shown by the null table and -1 columns, until plotCapacity fills it
	 * from the table.
	 */
	SimpleJTableData getValuePlotArray() {
		SimpleJTableData v = new SimpleJTableData();
		v.xunits = "Capacity (" + units + ")";
		v.yunits = "Elev (" + units + ")";
		v.setXAxisType(0);
		v.setData(null, -1, -1);
		return v;
	}

	/**
	 * Plot defaults are global, so the current defaults are saved, swapped for hot-plot defaults
	 * while this panel is configured, and then put back. This keeps other plots unaffected. The
	 * elevation axis is reversed.
	 */
	void configurePlotPanel(G2dPanel plotPanel) {
		PlotDefaults plotDefaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());

		G2dPanelProp gdPanelProp = new G2dPanelProp();
		gdPanelProp.hasTitle = false;
		gdPanelProp.hasToolbar = false;
		gdPanelProp.hasLegend = false;
		G2dPlotProp prop = new G2dPlotProp();
		prop.hasXScroll = false;
		prop.hasYScroll = false;
		prop.x1AxisProp.name = "Capacity (" + units + ")";
		prop.y1AxisProp.name = "Elev (" + units + ")";
		prop.y1AxisProp.isReversed = true;
		gdPanelProp.addPlotProp(prop);
		plotPanel.configurePanel(gdPanelProp);

		PlotDefaultsManager.setDefaults(plotDefaults);
	}

	@Override
	public void editingCanceled(ChangeEvent p_evenement) {

	}

	@Override
	public void editingStopped(ChangeEvent p_evenement) {
		replot();
	}

	public RmaJTable getCapacityTable() {
		return jTableComposite;
	}

	public void replot() {
		plotCapacity();
	}

	public void clearPanel() {

	}

	/**
	 * Reloads the shared plot data from the table's column 1 (Flow) and column 0 (Elevation).
	 * Because the plot already holds this object, no re-registration is needed.
	 */
	private void plotCapacity() {
		Vector pl = new Vector();
		_capacityTableData.setData(jTableComposite, 1, 0);
	}
}
