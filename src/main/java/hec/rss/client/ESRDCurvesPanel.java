/*
 * Swing panel for editing the ESRD curves of an induced surcharge rule. It shows a table of
 * elevation, an envelope column and one extra column per inflow or rate-of-rise value, next to a
 * plot of elevation against release. The curve values live in the extra column headers as text,
 * and getInflows and savePanel parse them back into numbers. Two table models are kept, one per
 * mode, and the radio buttons swap which one is shown. Finished cell edits trigger a replot.
 * Callers must call setRuleRef and setParent before fillPanel, which loads the rule into the
 * table; savePanel writes both models back to the rule.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PairedValuesExtData;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.rss.model.Element;
import hec.rss.model.InducedSurchargeOpRule;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ReservoirOp;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 * <p> This class provides the visual interface which allows the user to specify ESRD Curves for Min Release
 * per Inflow or per Rate of Rise.
 */
public class ESRDCurvesPanel extends DefaultJPanel {
	//
	// ------------------------- Attributes ------------------------
	//

	private RmaJTable _esrdTable;
	/**
	 * Plot of the envelope curve; its popup-plot request is routed to
	 * plotSurchargeButton_ActionPerformed, which opens the full ESRD plot dialog.
	 */
	private MyG2dPanel _plotPanel;       // batch of controls
	private JButton _editFallingPoolButton;
	/**
	 * Package-private; the radio listeners change its text to match the selected mode.
	 */
	JButton _editEsrdInflowsButton;
	private JButton _inflowTSOptionsButton;
	private JButton _outletUsageOptionsButton;
	private RmaJRadioButton _inflowRadio;
	private RmaJRadioButton _rateOfRiseRadio;

	/**
	 * Header that allows column groups; its groups are removed and rebuilt each time the shown
	 * model changes.
	 */
	private GroupableTableHeader _tableHeader;
	/**
	 * Headers of the first two columns; rebuildTable reuses them as columns 0 and 1 of every model
	 * it creates.
	 */
	private String[] _headers;

	/**
	 * Stays null until setRuleRef is called; most actions return early while it is null.
	 */
	private OpRuleRef _currentRuleRef = null;

	private InflowTimeSeriesVariableOptionsDialog _inflowTimeSeriesVariableOptionDialog;
	private OutletUsageOptionsDialog _outletUsageDialog;
	/**
	 * Read by fillPanel to build the print title; setParent casts its argument, so it must be a
	 * JOperationsPanel.
	 */
	private JOperationsPanel _parent;
	/**
	 * Model currently shown in the table. fillPanel compares it by identity with _inflowModel to
	 * tell which mode is active.
	 */
	private PairedValuesExtTableModel _tableModel;
	/**
	 * One plot data object, reused and refilled on every replot.
	 */
	private PairedValuesExtData _elevReleaseData;
	private ColumnGroup _columnGroup;

	/**
	 * One model per mode, both kept so switching the radio keeps the other mode's edits. savePanel
	 * stores both into the rule.
	 */
	private PairedValuesExtTableModel _rateofRiseModel, _inflowModel;

	/**
	 * Header values that fillPanel reads from the rule for the mode that is not selected.
	 */
	private double[] _rateOfRiseForCurves;
	private double[] _reservoirInflowsForCurves;

	/**
	 * Set true when we're in a fillPanel() call, and suppress replot attempts
	 * while true.
	 */
	private boolean _fillingForm;

	/**
	 * Controls must exist before addListeners runs, because it attaches listeners to the table,
	 * buttons and radios.
	 */
	public ESRDCurvesPanel() {
		super(new GridBagLayout());
		buildControls();
		addListeners();
	}

	protected void buildControls() {
		_elevReleaseData = getElevReleaseData();

		// Begin controls
		_headers = new String[]{
				"Elevation\n(%S)",
				"Envelope"
		};

		boolean[] columnEditable = new boolean[]{true, true};
		_tableModel = new PairedValuesExtTableModel(_headers, columnEditable);
		// The inflow model starts as the shown model, matching the inflow radio, which is selected
		// by default.
		_inflowModel = _tableModel;
		_rateofRiseModel = new PairedValuesExtTableModel(_headers, columnEditable);
		_esrdTable = new RmaJTable(this, _headers);

		// Give table model
		_esrdTable.setModel(_tableModel);

		_esrdTable.setMlHeaderRenderer();
		_esrdTable.setUnitsHeaderRenderer();
		// Column 0 is elevation and column 1 is flow. Both models and the table get the same
		// parameter ids.
		int[] paramIds = new int[]{Parameter.PARAMID_ELEV, Parameter.PARAMID_FLOW};
		_inflowModel.setColumnParameters(paramIds);
		_rateofRiseModel.setColumnParameters(paramIds);
		_esrdTable.setColumnParameters(paramIds);

		_esrdTable.setDoubleCellEditor();

		// One constraints object is reused, so gridwidth/gridheight carry over between components
		GridBagConstraints gridBagConstraints;

		// Add table to panel
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.INSETS5505;
		add(_esrdTable.getScrollPane(), gridBagConstraints);

		// Force grouping
		TableColumnModel cm = _esrdTable.getColumnModel();
		// The header is replaced with a groupable one so a labelled group can span the envelope
		// column.
		_tableHeader = new GroupableTableHeader(cm);
		_esrdTable.setTableHeader(_tableHeader);
		_columnGroup = new ColumnGroup("Min Release per Inflow");
		_columnGroup.add(cm.getColumn(1));
		_tableHeader.addColumnGroup(_columnGroup);
		// Gives the new table five blank rows for entry.
		_esrdTable.appendRows(5);

		// Manufacture Panel
		JPanel BottomLeftPanel = new JPanel(new GridBagLayout());

		// The same constraints object is reused here, now for the second row of the main panel.
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		add(BottomLeftPanel, gridBagConstraints);

		// back to controls
		JPanel radioPanel = new JPanel(new GridBagLayout());
		radioPanel.setBorder(BorderFactory.createTitledBorder("Specify Releases with Respect to:"));

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 0.0D;
		// This gridwidth of 2 carries over to later components until it is reset.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.INSETS0000;

		BottomLeftPanel.add(radioPanel, gridBagConstraints);

		// Created selected so the initial state agrees with _tableModel being the inflow model.
		_inflowRadio = new RmaJRadioButton("Reservoir Inflow", true);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		radioPanel.add(_inflowRadio, gridBagConstraints);

		_rateOfRiseRadio = new RmaJRadioButton("Rate of Rise");

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		radioPanel.add(_rateOfRiseRadio, gridBagConstraints);

		_editFallingPoolButton = new JButton("Edit Falling Pool Options...");

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = RmaInsets.INSETS0555;

		BottomLeftPanel.add(_editFallingPoolButton, gridBagConstraints);

		JPanel plotControlsPanel = new JPanel(new GridBagLayout());

		// A gridheight of 2 makes the plot column span both rows of the main panel.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = .5D;
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		add(plotControlsPanel, gridBagConstraints);

		//Manufacture G2dPlot Panel
		_plotPanel = new MyG2dPanel(this);

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		// Reset to 1, because the reused constraints still hold the gridheight of 2 set above.
		gridBagConstraints.gridheight = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		plotControlsPanel.add(_plotPanel, gridBagConstraints);

		_editEsrdInflowsButton = new JButton("Edit Inflows for ESRD Curves...");

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		plotControlsPanel.add(_editEsrdInflowsButton, gridBagConstraints);

		_inflowTSOptionsButton = new JButton("Inflow Time Series Options...");

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		plotControlsPanel.add(_inflowTSOptionsButton, gridBagConstraints);

		_outletUsageOptionsButton = new JButton("Outlet Usage Options...");

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.weightx = 0.0D;
		gridBagConstraints.weighty = 0.0D;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = RmaInsets.INSETS5505;

		// End controls
		setName("SpecifyEsrdCurves");

		configureFlowPlot(_plotPanel);
		// The button group makes the two radios mutually exclusive.
		ButtonGroup panelGroup = new ButtonGroup();
		panelGroup.add(_inflowRadio);
		panelGroup.add(_rateOfRiseRadio);
	}

	private void addListeners() {

		// Each button listener only forwards to its action method.
		_editFallingPoolButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				fallingPoolOptionsButtonAction();
			}
		});

		_editEsrdInflowsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				editEsrdInflowAction();
			}
		});

		_inflowTSOptionsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				inflowTimeSeriesOptionAction();
			}
		});

		_outletUsageOptionsButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				outletUsageOptionsAction();
			}
		});

		// A finished cell edit replots the envelope from the table; a cancelled edit leaves the
		// plot as it is.
		_esrdTable.addCellEditorListener(new javax.swing.event.CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
			}

			public void editingStopped(ChangeEvent e) {
				elevReleaseReplot();
			}
		});

		// The model swap runs before the button label changes, for both radios.
		_inflowRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				tableParameterTypeAction();
				_editEsrdInflowsButton.setText("Edit Inflows for ESRD Curves...");
			}
		});

		_rateOfRiseRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				tableParameterTypeAction();
				_editEsrdInflowsButton.setText("Edit Rate of Rise for ESRD Curves...");
			}
		});
	}

	/**
	 * Shows the model for the selected mode and keeps _tableModel pointing at it. It rebuilds the
	 * column group over every column except elevation and picks a resize mode. It replots unless
	 * fillPanel is running.
	 */
	final void tableParameterTypeAction() {

		_tableHeader.removeAllColumnGroups();
		ColumnGroup columnGroup;
		if (_inflowRadio.isSelected()) {
			columnGroup = new ColumnGroup("Min Release per Inflow");
			_esrdTable.setModel(_inflowModel);
			_tableModel = _inflowModel;

		} else {
			columnGroup = new ColumnGroup("Min Release per Rate of Rise");
			_esrdTable.setModel(_rateofRiseModel);
			_tableModel = _rateofRiseModel;
		}

		TableColumnModel cm = _esrdTable.getColumnModel();
		for (int i = 1; i < cm.getColumnCount(); i++) {
			columnGroup.add(cm.getColumn(i));
		}
		_tableHeader.addColumnGroup(columnGroup);
		_esrdTable.setUnitsHeaderRenderer();
		// For example, an envelope plus two curve columns makes four columns, so auto-resize is
		// turned off and the table scrolls sideways; three or fewer columns are stretched to fit.
		if (cm.getColumnCount() > 3) {
			_esrdTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			_esrdTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		if (!_fillingForm) {
			elevReleaseReplot();
		}
	}

	/**
	 * Builds the plot data with release on the x axis and elevation on the y axis, using
	 * plot-X-versus-Y mode. The %S placeholders in the axis labels stand for the units.
	 */
	private PairedValuesExtData getElevReleaseData() {
		PairedValuesExtData elevReleaseData;
		elevReleaseData = new PairedValuesExtData();
		elevReleaseData.xunits = "Release (%S)";
		elevReleaseData.yunits = "Elevation (%S)";
		PairedValuesExt pv = new PairedValuesExt();
		pv.setInterpolationType(0);
		elevReleaseData.setPlotXvsY(true);
		elevReleaseData.resetData();
		return elevReleaseData;
	}

	/**
	 * Reads the shown table into a new PairedValuesExt, loads it into the shared _elevReleaseData
	 * and replaces all plot objects with that single series. It returns silently if the table
	 * model is not a PairedValuesExtTableModel.
	 */
	final void elevReleaseReplot() {
		Vector v = new Vector();
		PairedValuesExt thePV = new PairedValuesExt();
		final RmaTableModel tableModel = (RmaTableModel) _esrdTable.getModel();
		if (!(tableModel instanceof PairedValuesExtTableModel)) {
			return;
		}

		PairedValuesExtTableModel tableModelPve = (PairedValuesExtTableModel) tableModel;
		// Asks the model to store empty Y cells as undefined before storeData copies the table.
		tableModelPve.setSaveEmptyYAsUndefined(true);
		tableModelPve.storeData(thePV);
		PairedValuesExt theElevReleases = thePV;
		_elevReleaseData.setPlotXvsY(true);
		_elevReleaseData.setData(theElevReleases);
		_elevReleaseData.calcPlotArrays();
		_elevReleaseData.name = "Induced Surcharge Envelope";
		v.addElement(_elevReleaseData);
		_plotPanel.setPlotObjects(v);
		_plotPanel.paintGfx();
	}

	/**
	 * Opens the modal falling pool dialog on the current rule. The panel is marked modified only
	 * when the dialog reports OK. It needs the host window to be a ReservoirJFrame and the rule to
	 * be an InducedSurchargeOpRule.
	 */
	public void fallingPoolOptionsButtonAction() {
		final Window sourceFrame = SwingUtilities.windowForComponent(this);
		if (!(sourceFrame instanceof ReservoirJFrame)) {
			return;
		}
		if (_currentRuleRef == null) {
			return;
		}

		// The host window is passed as the owner through a cast to Dialog.
		ISFallingPoolDialog dlg = new ISFallingPoolDialog((Dialog) sourceFrame, true);
		hec.rss.model.InducedSurchargeOpRule isRule = (hec.rss.model.InducedSurchargeOpRule) _currentRuleRef.getRule();
		dlg.setData(isRule);
		dlg.setVisible(true);
		if (!dlg.isOk()) {
			return;
		}
		setModified(true);
	}

	/**
	 * Opens the inflow time series options dialog for the rule. Unlike the falling pool action,
	 * the modified flag follows the dialog's isModified, not an OK result.
	 */
	final void inflowTimeSeriesOptionAction() {
		final Window sourceFrame = SwingUtilities.windowForComponent(this);
		if (!(sourceFrame instanceof ReservoirJFrame)) {
			return;
		}
		if (_currentRuleRef == null) {
			return;
		}
		_inflowTimeSeriesVariableOptionDialog = new InflowTimeSeriesVariableOptionsDialog((Dialog) sourceFrame, true, IndependentVariableDialog.DIALOG_TYPE_INDUCEDSURCHARGE);
		hec.rss.model.InducedSurchargeOpRule isRule = (hec.rss.model.InducedSurchargeOpRule) _currentRuleRef.getRule();
		_inflowTimeSeriesVariableOptionDialog.fillForm(isRule);
		_inflowTimeSeriesVariableOptionDialog.setVisible(true);
		if (_inflowTimeSeriesVariableOptionDialog.isModified()) {
			setModified(true);
		}
	}

	/**
	 * Opens the outlet usage dialog with the rule's reservoir operation and the rule itself. This
	 * action never sets the modified flag.
	 */
	final void outletUsageOptionsAction() {
		final Window sourceFrame = SwingUtilities.windowForComponent(this);
		if (!(sourceFrame instanceof ReservoirJFrame)) {
			return;
		}
		if (_currentRuleRef == null) {
			return;
		}
		_outletUsageDialog = new OutletUsageOptionsDialog((Dialog) sourceFrame, true);
		_outletUsageDialog.setReservoirOp((ReservoirOp) _currentRuleRef.getRule().getOperationsElement().getElementOp());
		hec.rss.model.InducedSurchargeOpRule isRule = (hec.rss.model.InducedSurchargeOpRule) _currentRuleRef.getRule();
		_outletUsageDialog.fillForm(isRule);
		_outletUsageDialog.setVisible(true);
	}

	/**
	 * Collects the current curve header values, commits any open cell edit and opens the inflow or
	 * rate-of-rise dialog prefilled with them. On OK it rebuilds the table with the returned
	 * values.
	 */
	protected void editEsrdInflowAction() {

		final Window sourceFrame = SwingUtilities.windowForComponent(this);
		if (!(sourceFrame instanceof ReservoirJFrame)) {
			return;
		}

		TableColumnModel cm = _esrdTable.getColumnModel();
		double[] tableValues = new double[0];
		// For example, headers Elevation, Envelope, "100.0" and "200.0" give {100.0, 200.0}; a
		// table with only two columns gives an empty array.
		if (cm.getColumnCount() > 2) {
			tableValues = new double[cm.getColumnCount() - 2];
			for (int i = 2; i < cm.getColumnCount(); i++) {
				TableColumn col = cm.getColumn(i);
				tableValues[i - 2] = RMAIO.parseDouble(col.getHeaderValue());
			}
		}

		// Commits the edit so an unfinished cell value reaches the model before rebuildTable
		// copies from it.
		_esrdTable.commitEdit(true);

		InducedSurchargeInflowsDialog d = new InducedSurchargeInflowsDialog((ReservoirJFrame) sourceFrame, true);
		boolean isRateOfRise = false;
		if (_rateOfRiseRadio.isSelected()) {
			d.setTitle("Specify Rate of Rise for ESRD Curves");
			isRateOfRise = true;
		} else {
			d.setTitle("Specify Inflows for ESRD Curves");
		}

		d.fillForm(tableValues, _currentRuleRef.getRule().getUnitSystem(), isRateOfRise, 0.0, 0.0);
		d.pack();
		d.setVisible(true);

		if (d.isOk()) {
			rebuildTable(d.getTableValues());
		}
	}

	/**
	 * Builds a new model with one header per value and copies the elevation and envelope for each
	 * row. Curve columns whose header text matches an old header, ignoring case, keep their data;
	 * new values get empty columns. For example, old headers 100.0 and 200.0 with new values 200.0
	 * and 300.0 keep the 200.0 column, leave 300.0 empty and drop 100.0. The result becomes the
	 * selected mode's model.
	 */
	private void rebuildTable(double[] newInflowTable) {
		String[] colHeaders = new String[newInflowTable.length + 2];
		colHeaders[0] = _headers[0];
		colHeaders[1] = _headers[1];
		for (int i = 0; i < newInflowTable.length; i++) {
			// String.valueOf turns 100 into "100.0". The header matching below compares these
			// strings, so a value keeps its data only if it formats exactly the same.
			colHeaders[i + 2] = String.valueOf(newInflowTable[i]);
		}

		boolean[] columnEditable = new boolean[colHeaders.length];
		Arrays.fill(columnEditable, true);
		PairedValuesExtTableModel model = new PairedValuesExtTableModel(colHeaders, columnEditable);
		PairedValuesExt pv = new PairedValuesExt();
		pv.setUnitSystem(_currentRuleRef.getRule().getUnitSystem());
		pv.setParamXId(Parameter.PARAMID_ELEV);
		pv.setParamYId(Parameter.PARAMID_FLOW);
		// One Y series per curve value plus one for the envelope.
		pv.setNumY(newInflowTable.length + 1);
		model.setPairedValues(pv);

		// Copy the elevation and envelope columns from the old model
		for (int row = 0; row < _tableModel.getRowCount(); row++) {
			model.setValueAt(_tableModel.getValueAt(row, 0), row, 0);
			model.setValueAt(_tableModel.getValueAt(row, 1), row, 1);
		}

		if (model.getColumnCount() > 2 && _tableModel.getColumnCount() > 2) {
			for (int col = 2; col < model.getColumnCount(); col++) {
				String headerInflow = model.getColumnName(col);
				for (int oldCol = 2; oldCol < _tableModel.getColumnCount(); oldCol++) {
					String oldHeaderInflow = _tableModel.getColumnName(oldCol);
					if (headerInflow.equalsIgnoreCase(oldHeaderInflow)) {
						for (int row = 0; row < _tableModel.getRowCount(); row++) {
							model.setValueAt(_tableModel.getValueAt(row, oldCol), row, col);
						}
						break;
					}
				}
			}
		}
		_esrdTable.setModel(model);

		// Every column is flow except column 0, which is elevation.
		int[] paramIds = new int[model.getColumnCount()];
		Arrays.fill(paramIds, Parameter.PARAMID_FLOW);
		paramIds[0] = Parameter.PARAMID_ELEV;
		_esrdTable.setColumnParameters(paramIds);

		TableColumnModel cm = _esrdTable.getColumnModel();
		// Force grouping
		_tableHeader.removeAllColumnGroups();
		// The new model replaces the stored model of the mode chosen by the radio.
		if (_inflowRadio.isSelected()) {
			_columnGroup = new ColumnGroup("Min Release per Inflow");
			_inflowModel = model;
		} else {
			_columnGroup = new ColumnGroup("Min Release Rate of Rise");
			_rateofRiseModel = model;
		}
		for (int i = 1; i < cm.getColumnCount(); i++) {
			_columnGroup.add(cm.getColumn(i));
		}
		_tableHeader.addColumnGroup(_columnGroup);
		_esrdTable.setDoubleCellEditor();
		// Five blank rows are appended after the copied data.
		_esrdTable.appendRows(5);
		_esrdTable.setMlHeaderRenderer();
		_esrdTable.setUnitsHeaderRenderer();

		if (cm.getColumnCount() > 3) {
			_esrdTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		} else {
			_esrdTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}

		// Updated last, because the copy steps above read the old model through this field.
		_tableModel = model;
	}

	/**
	 * Builds a model for the mode that is not shown, straight from stored paired values with no
	 * copying. Its headers follow the same rule as in rebuildTable.
	 */
	private PairedValuesExtTableModel rebuildTableModel(final PairedValuesExt pv, double[] newInflowTable) {
		String[] colHeaders = new String[newInflowTable.length + 2];
		colHeaders[0] = _headers[0];
		colHeaders[1] = _headers[1];
		for (int i = 0; i < newInflowTable.length; i++) {
			colHeaders[i + 2] = String.valueOf(newInflowTable[i]);
		}

		boolean[] columnEditable = new boolean[colHeaders.length];
		Arrays.fill(columnEditable, true);
		PairedValuesExtTableModel model = new PairedValuesExtTableModel(colHeaders, columnEditable);
		model.setPairedValues(pv);
		return model;
	}

	/**
	 * Parses the headers of columns 2 and up of the shown table into the curve values; with only
	 * elevation and envelope it returns an empty array.
	 */
	private double[] getInflows() {
		final int cols = _esrdTable.getColumnCount();
		if (cols == 2) {
			return new double[]{};
		}
		final double[] tableInflows = new double[cols - 2];
		TableColumnModel cm = _esrdTable.getColumnModel();
		for (int i = 2; i < cols; i++) {
			TableColumn col = cm.getColumn(i);
			tableInflows[i - 2] = RMAIO.parseDouble(col.getHeaderValue());
		}
		return tableInflows;
	}

	/**
	 * Attach an OpRuleRef to this panel.
	 *
	 * @param ruleRef the OpRuleRef chosen
	 */
	public void setRuleRef(OpRuleRef ruleRef) {
		_currentRuleRef = ruleRef;
	}

	public void setParent(JPanel parent) {
		_parent = (JOperationsPanel) parent;
	}

	/**
	 * Temporarily installs HotPlotDefaults as the global defaults while configuring the panel,
	 * with no title, toolbar, legend or scrollbars and a reversed elevation axis.
	 */
	private void configureFlowPlot(G2dPanel g2DPanel) {
		// Configure the plot with HotPlotDefaults, then restore the previous defaults
		PlotDefaults currentDefaults = PlotDefaultsManager.getDefaults();
		PlotDefaultsManager.setDefaults(new HotPlotDefaults());
		G2dPanelProp panelProp = new G2dPanelProp();
		panelProp.hasTitle = false;
		panelProp.hasToolbar = false;
		panelProp.hasLegend = false;
		G2dPlotProp plotProp = new G2dPlotProp();
		plotProp.hasXScroll = false;
		plotProp.hasYScroll = false;
		plotProp.x1AxisProp.name = "Release (%S)";
		plotProp.y1AxisProp.name = "Elevation (%S)";
		plotProp.y1AxisProp.isReversed = true;
		panelProp.addPlotProp(plotProp);
		g2DPanel.configurePanel(panelProp);
		// Puts the previous global defaults back so later plots are not configured with
		// HotPlotDefaults.
		PlotDefaultsManager.setDefaults(currentDefaults);
	}

	/**
	 * Fills the panel and configures the dynamic controls using data from the
	 * <i> Op Rule </i> we are editing.
	 */
	public void fillPanel() {
		if (_currentRuleRef == null) {
			return;
		}

		// Set before the doClick calls so tableParameterTypeAction skips its replot. The finally
		// block clears it even if loading throws, and a single replot follows.
		_fillingForm = true;
		try {
			InducedSurchargeOpRule iRule = (InducedSurchargeOpRule) _currentRuleRef.getRule();
			// doClick fires the radio's action listener at once, so the shown model switches to
			// the rule's stored mode before loading.
			if (iRule.getUserCurvesAreRateOfRise()) {
				_rateOfRiseRadio.doClick(0);
			} else {
				_inflowRadio.doClick(0);
			}

			final PairedValuesExt userDefinedIsCurves = iRule.getUserDefinedIsCurves();
			userDefinedIsCurves.setUnitSystem(_currentRuleRef.getRule().getUnitSystem());
			userDefinedIsCurves.setParamXId(Parameter.PARAMID_ELEV);
			userDefinedIsCurves.setParamYId(Parameter.PARAMID_FLOW);
			final double[] userDefinedIsTableFlows = iRule.getUserDefinedIsInflows();
			// A null or empty inflow array yields a table with only the elevation and envelope
			// columns.
			if (userDefinedIsTableFlows != null && userDefinedIsTableFlows.length > 0) {
				//Reinitialize the table to have the right columns.
				rebuildTable(userDefinedIsTableFlows);
			} else {
				rebuildTable(new double[0]);
			}

			// After rebuildTable, _tableModel is the selected mode's new model, and it receives
			// the rule's stored curves.
			_tableModel.setPairedValues(userDefinedIsCurves);

			PairedValuesExt prototype = new PairedValuesExt();
			prototype.setUnitSystem(_currentRuleRef.getRule().getUnitSystem());
			prototype.setParamXId(Parameter.PARAMID_ELEV);
			prototype.setParamYId(Parameter.PARAMID_FLOW);

			// The other mode's model gets an empty prototype with the same unit system and
			// parameters; the block below may replace that model with the rule's stored curves for
			// that mode.
			if (_tableModel == _inflowModel) {
				_rateofRiseModel.setPairedValues(prototype);
			} else {
				_inflowModel.setPairedValues(prototype);
			}

			// Builds the multi-line print title from the workspace, system, reservoir, operation
			// set and rule names; this needs _parent to be set.
			String titleStr = new String("Workspace: " + ClientApp.Workspace().getTitleName());
			titleStr += "\n PriroVan System: " + ((Element) _parent._reservoir).getSystem().getName();
			titleStr += "\n Reservoir: " + _parent._reservoir.getName();
			titleStr += "\n Operation Set: " + _parent._currentOpSet.getName();
			titleStr += "\n Induced Surcharge Rule: " + _currentRuleRef.getName() + " \n ";
			PageText pageTxt = new PageText(titleStr, 0);
			_esrdTable.setPrintTitle(pageTxt);

			// For the mode that is not selected, a new model is built from the rule's stored
			// curves only when they are non-empty and have header values.
			PairedValuesExt unDefinedCurves = null;
			if (iRule.getUserCurvesAreRateOfRise()) {
				unDefinedCurves = iRule.getUserDefinedIsCurvesForFunctionOfInflow();
				if (unDefinedCurves != null && unDefinedCurves.size() > 0) {
					_reservoirInflowsForCurves = iRule.getUserDefinedIsReservoirInflow();
					if (_reservoirInflowsForCurves != null) {
						_inflowModel = rebuildTableModel(unDefinedCurves, _reservoirInflowsForCurves);
					}
				}
			} else {
				unDefinedCurves = iRule.getUserDefinedIsCurvesForRateOfRise();
				if (unDefinedCurves != null && unDefinedCurves.size() > 0) {
					_rateOfRiseForCurves = iRule.getUserDefinedRateOfRise();
					if (_rateOfRiseForCurves != null) {
						_rateofRiseModel = rebuildTableModel(unDefinedCurves, _rateOfRiseForCurves);
					}
				}
			}
		} finally {
			_fillingForm = false;
		}
		// Runs once, after the flag is cleared.
		elevReleaseReplot();
	}

	/**
	 * Gathers the data from the user controls and stores it into the
	 * <i> Op Rule </i> being edited.
	 *
	 * @return true if saved successfully, false if not valid data.
	 */
	@Override
	public boolean savePanel() {
		// With no rule attached there is nothing to save, and this counts as success.
		if (_currentRuleRef == null) {
			return true;
		}
		// Commits any open cell edit so it is included in what is saved.
		_esrdTable.commitEdit(true);
		final InducedSurchargeOpRule iRule = (InducedSurchargeOpRule) _currentRuleRef.getRule();
		if (_rateOfRiseRadio.isSelected()) {
			iRule.setUserCurvesAreRateOfRise(true);
		} else {
			iRule.setUserCurvesAreRateOfRise(false);
		}
		// The shown table is saved as the rule's user curves, with its header values.
		// setUserDefinedIsCurves runs before the check, so when false is returned the rule already
		// holds the table data. The check only fails when the panel is visible, there are at least
		// two points and the elevations cannot be interpolated.
		RmaTableModel tableModel = (RmaTableModel) _esrdTable.getModel();
		if (tableModel instanceof PairedValuesExtTableModel) {
			PairedValuesExt thePV = new PairedValuesExt();
			PairedValuesExtTableModel tableModelPve = (PairedValuesExtTableModel) tableModel;
			tableModelPve.setSaveEmptyYAsUndefined(true);
			tableModelPve.storeData(thePV);
			iRule.setUserDefinedIsCurves(thePV, getInflows());
			if (isVisible() && thePV.size() > 1 && !thePV.canInterpX()) {
				JOptionPane.showMessageDialog(this,
						"The ESRD Elevation values of your function must be a continuously increasing sequence.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Each mode's model is also saved into that mode's own slot, but only if it has at least
		// one curve column. A model with just elevation and envelope leaves its slot unchanged.
		if (_rateofRiseModel != null) {
			PairedValuesExt tempPairedValues = new PairedValuesExt();
			_rateofRiseModel.storeData(tempPairedValues);
			final int cols = _rateofRiseModel.getColumnCount();
			if (cols > 2) {
				final double[] tableInflows = new double[cols - 2];
				for (int i = 2; i < cols; i++) {
					String inflow = _rateofRiseModel.getColumnName(i);
					tableInflows[i - 2] = RMAIO.parseDouble(inflow);
				}
				iRule.setUserDefinedIsCurvesForRateOfRise(tempPairedValues, tableInflows);
			}
		}
		if (_inflowModel != null) {
			PairedValuesExt tempPairedValues = new PairedValuesExt();
			_inflowModel.storeData(tempPairedValues);
			final int cols = _inflowModel.getColumnCount();
			if (cols > 2) {
				final double[] tableInflows = new double[cols - 2];
				for (int i = 2; i < cols; i++) {
					String inflow = _inflowModel.getColumnName(i);
					tableInflows[i - 2] = RMAIO.parseDouble(inflow);
				}
				iRule.setUserDefinedIsCurvesForFunctionOfInflow(tempPairedValues, tableInflows);
			}
		}

		// Invalid falling pool options block the save only while the panel is showing; a hidden
		// panel still returns true.
		if (!iRule.fallingPoolOptionsValid()) {
			// Check falling pool options
			if (isShowing()) {
				JOptionPane.showMessageDialog(this,
						"Induced Surcharge rule, " + iRule.getName() + "'s Falling Pool Options are not defined.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private PairedValuesExt saveTableModelData(RmaTableModel tableModel) {
		if (tableModel instanceof PairedValuesExtTableModel) {
			PairedValuesExt thePV = new PairedValuesExt();
			PairedValuesExtTableModel tableModelPve = (PairedValuesExtTableModel) tableModel;
			tableModelPve.storeData(thePV);
			final double[] tableInflows = getInflows();
			if (isVisible() && thePV.size() > 1 && !thePV.canInterpX()) {
				JOptionPane.showMessageDialog(this,
						"The ESRD Elevation values of your function must be a continuously increasing sequence.",
						"Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		return null;
	}

	/**
	 * Builds the curves from the shown table, labels them, builds a title from the system key name
	 * and rule name, and opens the modal ESRD plot dialog in the current mode. The owner is the
	 * host window's parent, cast to Frame.
	 */
	final void plotSurchargeButton_ActionPerformed() {
		final Window sourceFrame = SwingUtilities.windowForComponent(this);
		if (!(sourceFrame instanceof ReservoirJFrame)) {
			return;
		}
		if (_currentRuleRef == null || _currentRuleRef.getRule() == null) {
			return;
		}

		PairedValuesExt thePV = new PairedValuesExt();
		final RmaTableModel tableModel = (RmaTableModel) _esrdTable.getModel();
		if (!(tableModel instanceof PairedValuesExtTableModel)) {
			return;
		}

		PairedValuesExtTableModel tableModelPve = (PairedValuesExtTableModel) tableModel;
		tableModelPve.storeData(thePV);
		PairedValuesExt releaseCurve = thePV;
		String[] curveLabels = getInflowLabels();
		releaseCurve.setCurveLabels(curveLabels);
		OpRule or = _currentRuleRef.getRule();
		String systemName = or.getOperationsElement().getSystem().getNameForKeyString(or.getController().getName());
		String title = "ESRD Curves for: " + systemName + "   " + or.getName();

		ESRDPlotDialog d = new ESRDPlotDialog((Frame) sourceFrame.getParent(), this, title, true);
		d.setESRDCurves(releaseCurve, _rateOfRiseRadio.isSelected());
		d.setVisible(true);
		return;
	}

	/**
	 * Returns one label per curve. Label 0 is the envelope, and each other label is a header value
	 * followed by a units string: elevation units plus "/hr" in rate-of-rise mode, flow units
	 * otherwise. For example, header value 500.0 with units string U gives "500.0 U".
	 */
	String[] getInflowLabels() {
		final int unitSystem = _currentRuleRef.getRule().getUnitSystem();
		final double[] array = getInflows();
		final String[] curveLabels = new String[array.length + 1];
		curveLabels[0] = "Surcharge Envelope";

		String unitsStr = "";
		final boolean usesRateOfRise = _rateOfRiseRadio.isSelected();
		try {
			if (usesRateOfRise) {
				unitsStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_ELEV, unitSystem);
				unitsStr += "/hr";
			} else {
				unitsStr = Parameter.getUnitsStringForSystem(Parameter.PARAMID_FLOW, unitSystem);
			}
		} catch (Exception e) {
			// units unavailable; labels go without them
		}

		NumberFormat nf = NumberFormat.getInstance();
		if (usesRateOfRise) {
			nf.setMaximumFractionDigits(3);
		} else {
			nf.setMaximumFractionDigits(0);
			if (unitSystem == 2) {
				nf.setMaximumFractionDigits(1);
			}
		}

		for (int i = 1; i < array.length + 1; i++) {
			Double d = new Double(array[i - 1]);
			curveLabels[i] = String.valueOf(d) + " " + unitsStr;
		}
		return curveLabels;
	}

	/**
	 * Plot panel whose popup plot opens the ESRD plot dialog.
	 */
	static class MyG2dPanel extends G2dPanel {
		private final ESRDCurvesPanel panel;

		MyG2dPanel(ESRDCurvesPanel panel) {
			super();
			this.panel = panel;
		}

		public void showPopupPlot() {
			panel.plotSurchargeButton_ActionPerformed();
		}
	}
}
