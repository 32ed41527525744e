/*
 * Editor card for a controlled outlet whose function is an AdjustableFlow: rate-of-change limits,
 * gate count, a capacity table with plot, and intake geometry. fillPanel loads the element, and
 * fillCompositeTable installs one of two table models depending on whether capacity varies by gate
 * setting. Both models and the header renderer read _adjustableFlow and _jNumGatesTxt from this
 * panel, so the gate field drives the computed total column. Table edits, finished cell edits and
 * gate-count keystrokes all replot. savePanel writes the fields back after checking the elevation
 * column.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.PairedValuesExtTableModel;
import hec.model.PairedValuesTableModel;
import hec.rss.RssRmiWorkspace;
import hec.rss.gfx2d.SimpleJTableData;
import hec.rss.model.AdjustableFlow;
import hec.rss.model.AdjustableParameter;
import hec.rss.model.ControlStructure;
import hec.rss.model.Dam;
import hec.rss.model.Element;
import hec.rss.model.Function;
import hec.rss.model.IntakeGeometry;
import hec.rss.model.ReservoirElement;
import hec.rss.server.RssAdvancedOptions;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumnModel;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJTable;
import rma.swing.event.ReflectMultiListener;
import rma.swing.event.TableChangeListener;
import rma.swing.event.TableUpdateEvent;
import rma.swing.print.PageText;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.util.RMAIO;

public class JControllerCardPanel extends PhysicalTreeCardPanel implements CellEditorListener
{
	/**
	 * The %S markers are unit templates that the units header renderer fills per column; the third
	 * label has none.
	 */
	String[] _labels = {"Elevation\n(%S)", "Max Capacity\n(%S)", "Total Max\nCapacity"};
	String _units = "%S";
	/**
	 * Stays null until fillPanel meets an element whose function is an AdjustableFlow; savePanel
	 * and editGateOpenings return early while it is null.
	 */
	AdjustableFlow _adjustableFlow = null;
	Dam _dam = null;

	RmaJLabel _jRatePanelLabel = new RmaJLabel("Physical Limitations:");
	RmaJLabel _jMaxIncreaseLabel = new RmaJLabel("Max Rate of Increase (%S/hr)");
	RmaJDecimalField _jMaxIncreaseTxt = new RmaJDecimalField(){
                                    public void setModified(boolean b){
                                        super.setModified(b);
                                        }
                                    public void setValue(ParamDouble pd){ super.setValue(pd); }
                                    public void setValue(int value){ super.setValue(value);}
                                    public void setText(String str){super.setText(str);}
                                    public void setValue(double value){super.setValue(value);}}
                                    ;
	RmaJLabel _jMaxDecreaseLabel = new RmaJLabel("Max Rate of Decrease (%S/hr)");
	RmaJDecimalField _jMaxDecreaseTxt = new RmaJDecimalField();

	RmaJLabel _jNumGatesLabel = new RmaJLabel("Number of Gates of this type");
	/**
	 * Both table models parse this field's text on every read of their total column, so its
	 * contents decide the displayed totals.
	 */
	RmaJIntegerField _jNumGatesTxt = new RmaJIntegerField();

	RmaJTable _jTableComposite = new RmaJTable(this);

	PhysicalG2dPanel _jCapacityPlot = new PhysicalG2dPanel("Release Capacity: ");

	/**
	 * Runs during field initialisation, before the constructor body; _units is declared above, so
	 * its value is already set here.
	 */
	SimpleJTableData _capacityTableData = getValuePlotArray();
        IntakeGeometryPanel _intakeGeometryPanel;

	JButton _gateSpecButton  = new JButton("Edit Gate Settings");

	/**
	 * Created once in the constructor and refilled for single-curve elements.
	 */
	CapacityPairedValuesTableModel _capacityTableModel;
	/**
	 * Null until an element with multiple gate settings is loaded; rebuilt from scratch on each
	 * such load, so its per-row cache starts empty.
	 */
	CapacityExtTableModel _capacityExtTableModel;

        protected ReflectMultiListener _listener;

	public JControllerCardPanel() {
		super();
                JPanel northPanel = new JPanel();
		this.setLayout(new GridBagLayout());
                northPanel.setLayout(new GridBagLayout());

		// The composite model is installed first, so the table has a model before any element is
		// loaded.
		_capacityTableModel = new CapacityPairedValuesTableModel(this, _labels, new boolean[] {true, true});
		_capacityTableModel.setShouldAddBlankRows(true);

		_jTableComposite.setModel( _capacityTableModel);
		_jTableComposite.setUnitsHeaderRenderer();
                _jTableComposite.setTableHeader( new GroupableTableHeader(_jTableComposite.getColumnModel()));
		_jTableComposite.addTableChangeListener(
				new TableChangeListener() {
					public void tableDataChanged(TableUpdateEvent e) {
						plotCapacity();
						// Without a running ClientApp, unit system 1 is used so the plot can still
						// be drawn.
						int unitSystem = ClientApp.app() != null ? ClientApp.app().getClientUnitSystem() : 1;
						_jCapacityPlot.setDisplayUnitsSystem(unitSystem);
					}
				}
			);

		_jTableComposite.setDoubleCellEditor();
		_jTableComposite.setNumRows(20);

	    // Configures the plot and gives it an empty series until real data is plotted.
	    configurePlotPanel(_jCapacityPlot);
	  	Vector vs = new Vector();
		vs.addElement(_capacityTableData);
		_jCapacityPlot.setPlotObjects(vs);

                JScrollPane tableScroll = _jTableComposite.getScrollPane();
                _intakeGeometryPanel = new IntakeGeometryPanel();
        // Add the components to the main panel
        int index = 0;
        Insets insets = new Insets(0,0,0,0);
        Insets insets5 = new Insets(0,0,5,0);

        // In northPanel, column 0 holds the heading and the two rate labels on rows 0–2, and the
        // rate fields sit in column 1 on rows 1 and 2.
        northPanel.add(_jRatePanelLabel, new RmaGridBagConstraints(0,   index, 1,1,0.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 0, 0));
        index++;

        northPanel.add(_jMaxIncreaseLabel, new RmaGridBagConstraints(0, index, 1,1,0.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 0, 0));
        index++;

        northPanel.add(_jMaxDecreaseLabel, new RmaGridBagConstraints(0, index, 1,1,0.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 0, 0));

        northPanel.add(_jMaxIncreaseTxt, new RmaGridBagConstraints(1, 1,    1,1,1.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        northPanel.add(_jMaxDecreaseTxt, new RmaGridBagConstraints(1, 2,    1,1,1.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));


        // Outer grid: gate count on row 0; the table spans two columns and rows 1–2; northPanel
        // sits on row 3; plot, intake panel and button stack in column 2 on rows 1–3.
        this.add(_jNumGatesLabel, new RmaGridBagConstraints(0, 0, 1,1,0.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 0, 0));

        this.add(_jNumGatesTxt, new RmaGridBagConstraints(1, 0, 1,1,1.0, 0.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));

        this.add(tableScroll, new RmaGridBagConstraints(0, 1, 2,2,1.0, 1.0
                                            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, INSETS5500, 0, 0));

        this.add(northPanel, new RmaGridBagConstraints(0, 3,    2,1,1.0, 0.0
                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets5, 0, 0));

        this.add(_jCapacityPlot, new RmaGridBagConstraints(2,  1,    1, 1,    0.0, 0.0
                                            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, INSETS5505, 120, 120));

        this.add(_intakeGeometryPanel, new RmaGridBagConstraints(2,  2,    1, 1,    0.0,     0.0
                                            , GridBagConstraints.NORTH, GridBagConstraints.NONE, INSETS5505, 0, 0));

        this.add(_gateSpecButton, new RmaGridBagConstraints(2,  3,    1, 1, 0.0,  0.0
                                            , GridBagConstraints.SOUTH, GridBagConstraints.NONE, INSETS5555, 0, 0));

		// Lets editingStopped replot after each committed cell edit.
		_jTableComposite.addCellEditorListener(this);
        _listener = new ReflectMultiListener();
        // The string names the handler method on this panel, so renaming editGateOpenings must
        // also change this argument.
        _gateSpecButton.addActionListener(_listener.add(this, _gateSpecButton, "editGateOpenings"));
        _jMaxIncreaseLabel.setDisplayedMnemonic('I');
        _jMaxDecreaseLabel.setDisplayedMnemonic('D');
        _jMaxIncreaseLabel.setLabelFor(_jMaxIncreaseTxt);
        _jMaxDecreaseLabel.setLabelFor(_jMaxDecreaseTxt);
        _jNumGatesLabel.setLabelFor(_jNumGatesTxt);
		// Each inserted or removed character in the gate field marks the total column changed in
		// whichever models exist, then redraws the plot.
		_jNumGatesTxt.getDocument().addDocumentListener(
				new DocumentListener() {
					public void changedUpdate(DocumentEvent e) {}

					public void insertUpdate(DocumentEvent e) {
						if(_capacityExtTableModel!=null)
							_capacityExtTableModel.setNumberOfGatesChanged();
						if(_capacityTableModel!=null)
							_capacityTableModel.setNumberOfGatesChanged();
						replot();
                        int unitSys = ClientApp.app().getClientUnitSystem();
                        _jCapacityPlot.setDisplayUnitsSystem(unitSys);

					}

					public void removeUpdate(DocumentEvent e) {
						if(_capacityExtTableModel!=null)
							_capacityExtTableModel.setNumberOfGatesChanged();
						if(_capacityTableModel!=null)
							_capacityTableModel.setNumberOfGatesChanged();
						replot();
                        int unitSys = ClientApp.app().getClientUnitSystem();
                        _jCapacityPlot.setDisplayUnitsSystem(unitSys);
					}
				}
			);
	}

	public String getTabname() {
		return "Outlet";
	}

  	/**
  	 * Leaves the previous _adjustableFlow and table in place when the node, its element or a
  	 * non-AdjustableFlow function ends loading early.
  	 */
  	public void fillPanel(ReservoirElement reservoir, RSimTreeNode node) {
		super.fillPanel(reservoir, node);
		if(node==null) return;

		String reservoirLine;
		String systemLine;
		String workspaceLine;
		String printText;
		PageText headerText;

		Element elem = node.getElement();
        if( elem == null )
            return;

		if( elem.getFunction() instanceof AdjustableFlow ) {
			_adjustableFlow = (AdjustableFlow)elem.getFunction();
            if( _adjustableFlow == null )
                return;
			// Rates, gate count, table, print header and intake geometry are loaded only when a
			// "Flow" adjustable parameter exists.
			AdjustableParameter adjParam = ((Function)_adjustableFlow).findAdjParam("Flow");
			if( adjParam != null ) {
				// One ParamDouble is filled with the increase limit and shown, then refilled with
				// the decrease limit.
				ParamDouble pd = new ParamDouble();
				adjParam.getMaxRateOfIncrease(pd);
				_jMaxIncreaseTxt.setValue(pd);
				adjParam.getMaxRateOfDecrease(pd);
				_jMaxDecreaseTxt.setValue(pd);

				_jNumGatesTxt.setValue(_adjustableFlow.getGateCount());


				// Runs after the gate count is shown, so calcMaxValues computes totals with the
				// new count.
				fillCompositeTable();
				// The print header nests workspace, system, reservoir and outlet name on
				// successive lines.
				workspaceLine = new String("Workspace: " + (ClientApp.app()).Workspace().getTitleName());
				systemLine = workspaceLine + "\n PriroVan System: " + ((Element)super._currentReservoir).getSystem().getName();
				reservoirLine = systemLine + "\n Reservoir: " + super._currentReservoir.getName();
				printText = reservoirLine + "\n Controlled Outlets: " + (elem.getName()) + " \n ";
				headerText = new PageText(printText, 0);
				_jTableComposite.setPrintTitle(headerText);

                ClientApp.app();
                RssRmiWorkspace rssWorkspace = (RssRmiWorkspace)ClientApp.Workspace().getChildWorkspace("rss");

                // If the remote call fails, the trace is printed and the intake panel keeps its
                // previous visibility.
                try
                {
                    RssAdvancedOptions rssAdvancedOptions = rssWorkspace.getRssAdvancedOptions();
                    _intakeGeometryPanel.setVisible(rssAdvancedOptions.hasWaterQuality());
                }
                catch(RemoteException e)
                {
                    e.printStackTrace();
                }

                // The function must also be a ControlStructure here, or the cast throws
                // ClassCastException.
                ControlStructure cs = (ControlStructure)_adjustableFlow;
                IntakeGeometry geometry = cs.getIntakeGeometry();
                _intakeGeometryPanel.fillForm(geometry);

			}
		}
	}

	/**
	 * Chooses the table layout from hasMultipleGateSettings; a null curve from either getter
	 * returns at once and leaves the current table and plot unchanged.
	 */
	private void fillCompositeTable() {
		if ( ! _adjustableFlow.hasMultipleGateSettings()) {
			PairedValues pairedValues = _adjustableFlow.getCapacityValues();	// Load composite capacity structure
			if ( pairedValues == null )
				return;
			_capacityTableModel.setPairedValues(pairedValues);
			_jTableComposite.setModel(_capacityTableModel);
			_jTableComposite.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			_jTableComposite.setUnitsHeaderRenderer();
			_jTableComposite.setDoubleCellEditor();
			// Drops any column group left over from a previously shown multi-setting layout.
			GroupableTableHeader header = (GroupableTableHeader) _jTableComposite.getTableHeader();
			header.removeAllColumnGroups();

			replot();
		} else {
			PairedValuesExt pairedValuesExt = _adjustableFlow.getCapacityValuesBySetting();	// Load a capacity structure that varies by gate settings
			if ( pairedValuesExt == null )
				return;
			// Columns are Elevation, one per gate setting, then a read-only total; e.g. three
			// settings give five names and five editable flags but four column parameters, so the
			// loop fills indexes 0–3 and the last slot is set after it.
			double[] gateSettings = _adjustableFlow.getGateSettings();
			String[] columnNames = new String[gateSettings.length + 2];
			boolean[] columnEditable = new boolean[gateSettings.length + 2];

			int paramID = _adjustableFlow.getGateSettingsParamId();
			int[] columnParameters = new int[gateSettings.length + 1];

			for(int i=0; i<gateSettings.length+1; i++) {
				if ( i == 0 ) {
					columnNames[i] = "Elevation\n(%S)";
				} else {
					// Gate-setting headers are the setting values formatted by setPrecision2 with
					// 2 as its second argument.
					columnNames[i] = RMAIO.setPrecision2(gateSettings[ i-1 ], 2);
				}
				columnEditable[i] = true;

				// Set the parameter to be used for each column
				if ( i == 0 ) {
					columnParameters[i] = Parameter.PARAMID_ELEV;
				} else {
					columnParameters[i] = paramID;
				}
			}
			columnNames[columnNames.length - 1] = "Total\nMax Capacity";
			columnEditable[columnEditable.length - 1] = false;

			_capacityExtTableModel = new CapacityExtTableModel(this, columnNames, pairedValuesExt, columnEditable);
			_capacityExtTableModel.setColumnParameters(columnParameters);
			_jTableComposite.setModel(_capacityExtTableModel);
			// More than three columns means at least two gate settings; auto-resize is turned off
			// so the columns keep their widths.
			if(columnNames.length > 3) {
			    _jTableComposite.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
			} else {
    			_jTableComposite.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			}
			GroupableTableHeader header = (GroupableTableHeader) _jTableComposite.getTableHeader();

			TableColumnModel cm = _jTableComposite.getColumnModel();
			// The group header spans every column after Elevation, including the total, and uses a
			// renderer that fills the gate-setting units.
			ColumnGroup cg = new ColumnGroup(new OutletTableHeaderRender(this), "Max Capacity (%S)\n For Gate Setting (%S)");
			for(int i=1; i<cm.getColumnCount(); i++) {
				cg.add(cm.getColumn(i));
			}
			header.addColumnGroup(cg);
			_jTableComposite.setUnitsHeaderRenderer();
			_jTableComposite.setDoubleCellEditor();

			// The ext model builds its per-row total objects only on read, so reading the last
			// column now creates them for every row.
			calcMaxValues();	// Must set up product parameters after table model has been installed

			replot();
		}

    }

	/**
	 * Reads each row's last cell only for the side effect of filling the installed model's cache;
	 * the returned values are discarded.
	 */
	private void calcMaxValues() {
		int c = _jTableComposite.getColumnCount();
		int r = _jTableComposite.getRowCount();
		for(int i=0; i<r; i++) {
			_jTableComposite.getValueAt(i, c-1);
		}
	}

	public void refresh() {
	}

 	/**
 	 * Returns false without an element, or when the elevation check fails; rate limits and gate
 	 * count are written before that check, so they are stored even when it fails.
 	 */
 	public boolean savePanel() {
		if ( _adjustableFlow == null ) {
			return false;
		}
		AdjustableParameter adjParam = ((Function)_adjustableFlow).findAdjParam("Flow");
		if ( adjParam != null ) {
			adjParam.setMaxRateOfIncrease( _jMaxIncreaseTxt.getParamValue() );
			adjParam.setMaxRateOfDecrease( _jMaxDecreaseTxt.getParamValue() );
		}
		_adjustableFlow.setGateCount(_jNumGatesTxt.getTextAsInteger());

		CellEditor ce;
		// Ending any active edit first commits the value being typed before the model is copied
		// out.
		if((ce = _jTableComposite.getCellEditor())!=null) {
			ce.stopCellEditing();
		}
		// The branch must match the model installed by fillCompositeTable, since the cast below
		// depends on it.
		if ( ! _adjustableFlow.hasMultipleGateSettings()) {
			PairedValues pairedValues = new PairedValues();
			PairedValuesTableModel model = (PairedValuesTableModel)_jTableComposite.getModel();
			model.storeData(pairedValues);
			// A single row is accepted; with two or more rows, canInterpX must accept them or the
			// save is refused with a warning.
			if(pairedValues.size()>1 && pairedValues.canInterpX()==false) {
				JOptionPane.showMessageDialog(this, "Elevation values must be a continuously increasing sequence.",
											"Elevation Curve Error", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			_adjustableFlow.setCapacityValues(pairedValues);			// Load stage, flow pairs into composite capacity structure
		} else {
			PairedValuesExt pairedValuesExt = new PairedValuesExt();
			((PairedValuesExtTableModel)_jTableComposite.getModel()).storeData(pairedValuesExt);
			if(pairedValuesExt.size()>1 && pairedValuesExt.canInterpX()==false) {
				JOptionPane.showMessageDialog(this, "Elevation values must be a continuously increasing sequence.",
										  "Elevation Curve Error", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// Labels cover every column but the last, so the computed total column is not stored
			// with the curves.
			int colCount = _jTableComposite.getColumnCount();
			String[] curveLabels = new String[colCount - 1];
			for(int i=0; i<colCount-1; i++) {
				curveLabels[i] = _jTableComposite.getColumnName(i);
			}
			pairedValuesExt.setCurveLabels(curveLabels);
			_adjustableFlow.setCapacityValuesBySetting(pairedValuesExt); 			// Load stage, pairedValues pairs into composite capacity structure
		}
        // Intake geometry is saved only once the capacity data has passed its check.
        _intakeGeometryPanel.saveForm(((ControlStructure)_adjustableFlow).getIntakeGeometry());
		refresh();
		return true;
	}

	/**
	 * Builds an empty plot series whose axis titles keep the %S unit template.
	 */
	SimpleJTableData getValuePlotArray() {
		SimpleJTableData mcpd = new SimpleJTableData();
		mcpd.xunits = "Capacity (" + _units + ")";
		mcpd.yunits = "Elev (" + _units + ")";
		mcpd.setXAxisType(0);
		mcpd.setData(null, -1, -1);
		return mcpd;
	}

	/**
	 * Swaps in the HotPlotDefaults defaults while configuring and puts the user defaults back
	 * after, so other plots are not affected.
	 */
	void configurePlotPanel(G2dPanel panel) {
		//picks up defaults
	      PlotDefaults savedPlotDefaults = PlotDefaultsManager.getDefaults(); // user defaults
	      PlotDefaultsManager.setDefaults(new HotPlotDefaults());
	      G2dPanelProp gpProp = new G2dPanelProp();

	      // panel wide options
	      gpProp.hasTitle = false;
	      gpProp.hasToolbar = false;
	      gpProp.hasLegend = false;

	      // remember plot properties
	      G2dPlotProp totalPlotProp = new G2dPlotProp();

	      // plot 1 g2dSwtPanel properties
	      totalPlotProp.hasXScroll = false;
	      totalPlotProp.hasYScroll = false;
	      totalPlotProp.x1AxisProp.name = "Capacity (" + _units + ")";
	      totalPlotProp.y1AxisProp.name = "Elev (" + _units + ")";
	      // Elevation runs along the reversed y axis and capacity along x.
	      totalPlotProp.y1AxisProp.isReversed = true;

	      gpProp.addPlotProp(totalPlotProp);
	      // Hiding the panel during configuration avoids a double draw; the finally block shows it
	      // again even if configurePanel throws.
	      panel.setVisible(false); // prevents double draw on configuration
	      try
	      {
	         panel.configurePanel(gpProp);
	      }
	      finally
	      {
		 	panel.setVisible(true);
	      }
	      // reset user defaults
	      PlotDefaultsManager.setDefaults(savedPlotDefaults);
	}

	public void editingCanceled(ChangeEvent e) {
	}

	/**
	 * Replots after each committed edit so the curve follows the table without waiting for a
	 * data-change event.
	 */
	public void editingStopped(ChangeEvent e) {
		replot();
        int unitSys = ClientApp.app().getClientUnitSystem();
        _jCapacityPlot.setDisplayUnitsSystem(unitSys);

	}


	public RmaJTable getCapacityTable() {
		return _jTableComposite;
	}

	public void replot() {
		plotCapacity();
	}

	public void clearPanel() {
		return ;
	}

	/**
	 * Rebuilds the plot from scratch: clears it, reconfigures it and plots each column after the
	 * first against Elevation.
	 */
	final void plotCapacity() {
		_jCapacityPlot.clearPanel();
	    configurePlotPanel(_jCapacityPlot);
    	Vector vs = new Vector();
    	SimpleJTableData mcpd = getValuePlotArray();
    	// Example: five columns give xCols {1, 2, 3, 4}, so each gate setting and the total form
    	// separate curves; the three-column layout gives {1, 2}.
    	int[] xCols = new int[_jTableComposite.getColumnModel().getColumnCount()-1];
    	for(int i=1; i<_jTableComposite.getColumnModel().getColumnCount(); i++) {
    		xCols[i-1] = i;
    	}

    	mcpd.setMultipleColumnData(_jTableComposite, xCols, new int[] {0});
		vs.addElement(mcpd);
		_jCapacityPlot.setPlotObjects(vs);
	}

    /**
     * The table is rebuilt and the card marked modified only when the dialog returns OK and its
     * saveForm succeeds.
     */
    public void editGateOpenings() {
        if (_adjustableFlow == null)
            return;
        GateOpeningsDialog dialog = new GateOpeningsDialog(super._parent, true);
        dialog.fillForm(_adjustableFlow);
        dialog.setVisible(true);
        if(dialog.isOk() && dialog.saveForm())
        {
        	fillCompositeTable();
        	setModified(true);
        }

    }

}
