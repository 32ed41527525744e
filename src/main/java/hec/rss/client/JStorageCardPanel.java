/*
 * Edits a reservoir's storage curve as an elevation/storage/area table beside two stacked plots,
 * with either linear or conic interpolation. fillPanel builds a linear and a conic
 * StorageTableModel over the same Storage, and the radio buttons swap which one the table shows.
 * Cell edits, radio changes and focus leaving the conic depth field all end in plotCapacity, which
 * refills the two plot data arrays from the current table model. In conic mode, storage below the
 * first row is computed rather than typed, by updateStorageColumn. savePanel writes the table back
 * into the Storage and validates it, returning false so the caller can keep the user on the panel.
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
import hec.gfx2d.SimplePairedValuesData;
import hec.model.PairedValues;
import hec.rss.model.CapacityRecord;
import hec.rss.model.Element;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Storage;
import hec.rss.model.StorageTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.print.PageText;
import rma.util.RMAIO;

/**
 * A capacity panel for reservoirs, using Y-axis for elevation.
 */
public class JStorageCardPanel extends PhysicalTreeCardPanel
  implements ItemListener, CellEditorListener
{

  MyG2dPanel _g2dpanel;
  /**
   * Created once in createControls and refilled in place by plotCapacity, so refresh can hand the
   * same objects back to a reconfigured plot panel.
   */
  SimplePairedValuesData _storagePlotArray;
  SimplePairedValuesData _areaPlotArray;
  /**
   * Set by refresh from the enclosing ReservoirJFrame.
   */
  String units = "";
  /**
   * The storage function of the node last loaded by fillPanel; savePanel writes into it directly.
   */
  Storage _storage;
  JPanel _jPanelPlot = new JPanel();
  RmaJRadioButton _jRadio_conicInterp = new RmaJRadioButton("Conic Interpolation");
  RmaJRadioButton _jRadio_linearInterp = new RmaJRadioButton("Linear Interpolation");
  /**
   * Depth used together with the first storage value to derive conic storages; enabled only while
   * conic interpolation is selected.
   */
  RmaJDecimalField _jTxt_initialConicDepth = new RmaJDecimalField();
  RmaJLabel _jLabel_initialConicDepth = new RmaJLabel("Initial Conic Depth (%S)");

  RmaJTable _elevationTable;
  /**
   * Both models wrap the same Storage; fillPanel creates them and the interpolation radios swap
   * which one the table shows.
   */
  StorageTableModel _linearTableModel;
  StorageTableModel _conicTableModel;

  public JStorageCardPanel()
  {
  }

  @Override
  public void createControls()
  {
    // Guard so repeated calls from fillPanel do not add the components twice.
    if (areControlsCreated())
    {
      return;
    }
    this.setLayout(new GridBagLayout());

    //elevation table
    String[] headers = new String[]
    {
      "Elevation","Storage","Area"
    };
    // Placeholder table with 20 rows so the panel has a shape before any storage is loaded;
    // fillPanel replaces the model.
    _elevationTable = new RmaJTable(this, headers);
    _elevationTable.setNumRows(20);
    // Elevation gets no minimum, while storage and area columns are clamped at zero.
    RmaJDecimalField cellEditor = _elevationTable.setDoubleCellEditor(0);
    _elevationTable.setMlHeaderRenderer();
    for (int i=1; i<3; i++)
    {
      cellEditor = _elevationTable.setDoubleCellEditor(i);
      if (cellEditor != null)
      {
        cellEditor.setMinValue(0.0);
      }
    }
    this.add(_elevationTable.getScrollPane(),
      new RmaGridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                                INSETS5500, 0, 0));

    //plot panel
    _jPanelPlot.setLayout(new GridBagLayout());
    // The plot sits in column 1 and spans three grid rows, stretching only vertically next to the
    // table.
    this.add(_jPanelPlot,
             new RmaGridBagConstraints(1, 1, 1, 3, 0.0, 1.0,
                                       GridBagConstraints.NORTHEAST, GridBagConstraints.VERTICAL,
                                       new Insets(5, 5, 5, 5), 0, 0));
    _g2dpanel = new MyG2dPanel(this);
    configurePlotPanel(_g2dpanel);
    Vector plotVector = new Vector();
    _storagePlotArray = getStoragePlotArray();
    _areaPlotArray = getAreaPlotArray();
    plotVector.addElement(_storagePlotArray);
    plotVector.addElement(_areaPlotArray);
    _g2dpanel.setPlotObjects(plotVector);
    // The internal padding of 100 by 180 gives the plot a minimum size even though it does not
    // fill its cell.
    _jPanelPlot.add(_g2dpanel,
                    new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                                              INSETS5555, 100, 180));

    //  Create buttons:
    JPanel conical_panel = new JPanel();
    conical_panel.setLayout(new GridBagLayout());
    conical_panel.add(_jRadio_linearInterp,
        new RmaGridBagConstraints(0, 0, 1, 1, 0, 0,
                                  GridBagConstraints.EAST, GridBagConstraints.NONE,
                                  new Insets(0, 5, 0, 5), 0, 0));
    conical_panel.add(_jRadio_conicInterp,
                new RmaGridBagConstraints(1, 0, 1, 1, 0, 0,
                                          GridBagConstraints.EAST, GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 5), 0, 0));

    conical_panel.add(_jLabel_initialConicDepth,
                                      new RmaGridBagConstraints(2, 0, 1, 1, 0, 0,
                                                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                                new Insets(0, 5, 0, 5), 0, 0));
    conical_panel.add(_jTxt_initialConicDepth,
                                          new RmaGridBagConstraints(3, 0, 1, 1, 1.0, 0,
                                                                    GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                                                                    new Insets(0, 5, 0, 5), 20, 0));
    // The interpolation controls form a strip in grid row 0 across both columns, above the table
    // and plot.
    this.add(conical_panel,
             new RmaGridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                                       GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 5, 5), 0, 0));
    _jLabel_initialConicDepth.setLabelFor(_jTxt_initialConicDepth);
    ButtonGroup buttonGroup = new ButtonGroup();        // To make it so can't hit 2 at once
    buttonGroup.add(_jRadio_linearInterp);
    buttonGroup.add(_jRadio_conicInterp);
    // Linear is the default, so the depth field starts disabled until conic is chosen.
    _jRadio_linearInterp.setSelected(true);
    _jLabel_initialConicDepth.setEnabled(false);
    _jTxt_initialConicDepth.setEnabled(false);
    // Listeners are added after the initial selection so building the controls does not trigger
    // interpolation switching or replotting.
    _elevationTable.addCellEditorListener(this);
    _jRadio_linearInterp.addItemListener(this);
    _jRadio_conicInterp.addItemListener(this);
    _jTxt_initialConicDepth.addFocusListener(new StorageFocusListener(this));
    _controlsCreated = true;
    setModified(false);
  }
  /**
   * Loads the storage function of the given node into the table and the plot.
   */
  @Override
  public void fillPanel(ReservoirElement res, RSimTreeNode currentNode)
  {
    // The superclass call runs first so _currentReservoir and _currentNode are set before the
    // guards below read them.
    super.fillPanel(res, currentNode);
    if (!_controlsCreated)
    {
      createControls();
    }
    // Each early return leaves the table and plot showing whatever was loaded before.
    if (currentNode == null)
    {
      return;
    }
    Element element = currentNode.getElement();
    if (element == null)
    {
      return;
    }
    if (!(element.getFunction() instanceof Storage))
    {
      return;
    }
    _storage = (Storage)element.getFunction();
    if (_currentReservoir == null)
    {
      return;
    }
    new ParamDouble();
    _storage.getCapacityVector();

    String[] headers = new String[]
    {
      "Elevation\n(%S)","Storage\n(%S)","Area\n(%S)"
    };
    boolean[] editable = new boolean[]
    {
      true,
      true,
      true
    };

    // The last constructor argument selects the conic form of the model.
    _linearTableModel =  new StorageTableModel(headers, _storage, editable, false);
    _conicTableModel =  new StorageTableModel(headers, _storage, editable, true);

    // The table starts on the model matching the stored interpolation mode.
    if (_storage.useConicInterpolation())
    {
      _elevationTable.setModel(_conicTableModel);
    }
    else
    {
      _elevationTable.setModel(_linearTableModel);
    }

    // Cell editors and header renderer are reinstalled after the model swap, in the same way as in
    // setTableModel.
    _elevationTable.setDoubleCellEditor(0);
    _elevationTable.setUnitsHeaderRenderer();
    for (int i=1; i<3; i++)
    {
      RmaJDecimalField cellEditor = _elevationTable.setDoubleCellEditor(i);
      if (cellEditor != null)
      {
        cellEditor.setMinValue(0.0);
      }
    }

    Element rs = (Element)_currentReservoir;
    ClientApp.app();

    // Builds the title printed above the table from the workspace, system and reservoir names.
    String reportStr = new String("Workspace: " + ClientApp.Workspace().getTitleName());
    reportStr += "\n PriroVan System: " + rs.getSystem().getName();
    reportStr += "\n Reservoir: " + _currentReservoir.getName();
    reportStr += "\n Storage \n ";
    PageText pageText = new PageText(reportStr, 0);
    _elevationTable.setPrintTitle(pageText);

    ParamDouble depth = new ParamDouble();
    _storage.getInitialConicDepth(depth);
    _jTxt_initialConicDepth.setValue(depth);

    // The item listener is detached while selecting so itemStateChanged does not run; the matching
    // set method is then called directly, once, after the depth field has been filled.
    if (_storage.useConicInterpolation())
    {
      _jRadio_conicInterp.removeItemListener(this);
      _jRadio_conicInterp.setSelected(true);
      _jRadio_conicInterp.addItemListener(this);
      setConicInterpolation();
    }
    else
    {
      _jRadio_linearInterp.removeItemListener(this);
      _jRadio_linearInterp.setSelected(true);
      _jRadio_linearInterp.addItemListener(this);
      setLinearInterpolation();
    }
    // Draws the freshly loaded data.
    plotCapacity();
    if (_parent != null)
    {
      _parent.updateUnitSystem(this);
    }
    // Marks the panel unmodified so loading alone does not count as an edit.
    setModified(false);
  }

  public void clearPanel()
  {
  }

  public void refresh()
  {
    if (!areControlsCreated())
    {
      return;
    }
    Window w = SwingUtilities.windowForComponent(this);
    // Outside a ReservoirJFrame the refresh is skipped entirely.
    if ( (w instanceof ReservoirJFrame))
    {
      ReservoirJFrame rjf = (ReservoirJFrame) w;
      units = rjf.getUnits();
    }
    else
    {
      return;
    }
    // The panel is reconfigured and given back the existing data arrays, so the plotted values do
    // not change.
    configurePlotPanel(_g2dpanel);
    Vector plotVector = new Vector();
    plotVector.addElement(_storagePlotArray);
    plotVector.addElement(_areaPlotArray);
    _g2dpanel.setPlotObjects(plotVector);
  }

  @Override
  public boolean savePanel()
  {
    if (!areControlsCreated()) return true;

    // Commits any cell still being edited so its value is included in what is saved.
    _elevationTable.commitEdit(true);

    boolean is_conical = _jRadio_conicInterp.isSelected();

    // The Storage is updated before the checks below, so a false return still leaves these new
    // values in it.
    _storage.setUseConicInterpolation(is_conical);
    if (is_conical)
    {
      _storage.clearConicElevationAreaValues();
      PairedValues pv = new PairedValues();
      PairedValues capacityPV = new PairedValues();

      StorageTableModel modell = (StorageTableModel)(_elevationTable.getModel());
      modell.storeData(pv, capacityPV);
      _storage.setConicElevationAreaValues(capacityPV);

      // Negative infinity marks an empty table; it is not greater than zero, so the zero-area
      // check is skipped.
      double current_starting_val = Double.NEGATIVE_INFINITY;
      if (pv.size() > 0)
      {
        current_starting_val = pv.getYValue(0);
      }
      _storage.setFirstStorageValue(current_starting_val);

      double current_depth = _jTxt_initialConicDepth.getValue();
      _storage.setInitialConicDepth(current_depth);

      PairedValues f = _storage.getConicElevationAreaValues();
      // Both elevation and area must be interpolable in each direction, otherwise the save is
      // refused with a warning.
      if (!(f.canInterpX()) || !(f.canInterpY()))
      {
        JOptionPane.showMessageDialog(this,
                                      "Elevation and Area values of your function must be a continuously increasing sequence.",
                                      "Capacity Curve Error", JOptionPane.WARNING_MESSAGE);
        return false;
      }

      // Example: a first storage of 50 with a first area of 0.0 is rejected.
      if (current_starting_val > 0)
      {
        if (f.getValuePair(0).yval == 0.0)
        {
          JOptionPane.showMessageDialog(this,
                                        "First Area value must be non-zero for a non-zero Storage value.",
                                        "Storage Curve Error", JOptionPane.WARNING_MESSAGE);
          return false;
        }

      }
    }
    else
    {

      Vector newCapacityVector = new Vector();
      // The capacity records are rebuilt from scratch from the table cells.
      _storage.emptyCapacityVector();
      Vector cells = _elevationTable.getCells();

      for (int i=0; i<cells.size(); i++)
      {
        if (cells.elementAt(i) != null)
        {
          if (((Vector)cells.elementAt(i)).size() >= 3)
          {
            Object elevVal = ( (Vector) cells.elementAt(i)).elementAt(0);
            Object storageVal = ( (Vector) cells.elementAt(i)).elementAt(1);
            Object areaVal = ( (Vector) cells.elementAt(i)).elementAt(2);
            double elevation = RMAIO.parseDouble(elevVal);
            double storage = RMAIO.parseDouble(storageVal);
            double area = RMAIO.parseDouble(areaVal);
            // A row is kept if any of its three cells parses to a value other than negative
            // infinity.
            if (elevation != Double.NEGATIVE_INFINITY || area != Double.NEGATIVE_INFINITY || storage != Double.NEGATIVE_INFINITY)
            {
              CapacityRecord rec = new CapacityRecord(elevation, storage, area);
              _storage.addCapacityRecord(rec);
            }
          }
        }
      }
      // Validation is done on the rebuilt Storage, not on the table.
      PairedValues f = _storage.getElevationStorageValues();
      if (!(f.canInterpX()) || !(f.canInterpY()))
      {
        JOptionPane.showMessageDialog(this,
                                      "Elevation and Storage values of your function must be a continuously increasing sequence.",
                                      "Storage Curve Error", JOptionPane.WARNING_MESSAGE);
        return false;
      }
      // Area only has to be interpolable when the reservoir has evaporation.
      if (_storage.hasEvap())
      {
        PairedValues f_evap = _storage.getElevationAreaValues();
        if (!(f_evap.canInterpX()) || !(f_evap.canInterpY()))
        {
          JOptionPane.showMessageDialog(this,
                                        "Reservoir has Evaporation.\n"
              + "Elevation and Area values of your function must be a continuously increasing sequence.",
              "Storage Curve Error", JOptionPane.WARNING_MESSAGE);
          return false;
        }
      }
    }
    // Redraws so the plot matches what was saved.
    plotCapacity();
    return true;
  }

  /**
   * Both plot arrays use the same axis settings and plot X against Y; they differ only in the X
   * units label.
   */
  SimplePairedValuesData getStoragePlotArray()
  {
    SimplePairedValuesData spa = new SimplePairedValuesData();
    spa.xunits = "Stor (%S)";
    spa.yunits = "Elev (%S)";
    spa.setXAxisType(0);
    spa.resetData();
    spa.setPlotXvsY(true);
    return spa;
  }

  SimplePairedValuesData getAreaPlotArray()
  {
    SimplePairedValuesData spa = new SimplePairedValuesData();
    spa.xunits = "Area (%S)";
    spa.yunits = "Elev (%S)";
    spa.setXAxisType(0);
    spa.resetData();
    spa.setPlotXvsY(true);
    return spa;
  }

  void configurePlotPanel(G2dPanel g2dpanel)
  {
    // The global plot defaults are swapped for HotPlotDefaults only while this panel is
    // configured, then restored at the end so other plots are not affected.
    PlotDefaults defaults = PlotDefaultsManager.getDefaults();
    PlotDefaultsManager.setDefaults(new HotPlotDefaults());
    G2dPanelProp panProp;
    panProp = new G2dPanelProp();
    panProp.hasTitle = false;
    panProp.hasToolbar = false;
    panProp.hasLegend = false;
    G2dPlotProp pprop = new G2dPlotProp();
    pprop.hasXScroll = false;
    pprop.hasYScroll = false;
    pprop.x1AxisProp.name = "Stor (%S)";
    pprop.y1AxisProp.name = "Elev (%S)";
    // Storage and area plots share the elevation axis label and both reverse it; the area plot is
    // placed in row 1 below.
    pprop.y1AxisProp.isReversed = true;
    panProp.addPlotProp(pprop);
    pprop = new G2dPlotProp();
    pprop.row = 1;
    pprop.hasXScroll = false;
    pprop.hasYScroll = false;
    pprop.x1AxisProp.name = "Area (%S)";
    pprop.y1AxisProp.name = "Elev (%S)";
    pprop.y1AxisProp.isReversed = true;
    panProp.addPlotProp(pprop);
    g2dpanel.configurePanel(panProp);
    PlotDefaultsManager.setDefaults(defaults);
  }

  @Override
  public void editingCanceled(ChangeEvent e)
  {
  }

  @Override
  public void editingStopped(ChangeEvent e)
  {
    // In conic mode the storage column depends on every elevation and area, so it is recomputed
    // before redrawing.
    if (_jRadio_conicInterp.isSelected())
    {
      updateStorageColumn();
    }
    replot();
  }

  final void updateStorageColumn()
  {
    // Does nothing unless the conic model is the one displayed.
    if (_conicTableModel != _elevationTable.getModel())
      return;
    double initialDepth = _jTxt_initialConicDepth.getValue();
    // Row 0, column 1 holds the only user-entered storage; without a ParamDouble there the column
    // is left alone.
    Object obj = _conicTableModel.getValueAt(0, 1);
    if (!(obj instanceof ParamDouble)) return;
    ParamDouble initialStorageParam = (ParamDouble)obj;
    double initialStorage = initialStorageParam.getValue();
    Vector rows = _conicTableModel.getDataVector();
    PairedValues storageVals = new PairedValues();
    PairedValues areaVals = new PairedValues();
    // Here the first argument receives the area pairs and the second the storage pairs, whose X
    // values give the elevations matched below.
    _conicTableModel.storeData(areaVals, storageVals);
    double[] storageArray = Storage.getConicStorageArray(storageVals,
      initialStorage, initialDepth);
    double[] elevArray = storageVals.getXArray();

    // The cursor only moves forward, so table rows must be in ascending elevation to be matched.
    // Example: elevArray {100, 110, 120} and a row at 110 advances the cursor to index 1, matches,
    // and writes storageArray[1]; a row at 105 stops at 110, does not match, and is blanked.
    int startLookIndeX = 0;
    for (int row = 1; row < rows.size(); row++)
    {
      Vector rv = (Vector)rows.elementAt(row);
      boolean set = false;
      if (rv.size() >= 3)
      {
        obj = rv.elementAt(0);
        if (obj instanceof ParamDouble)
        {
          ParamDouble rowElevParam = (ParamDouble)obj;
          double elev;
          if ( (elev = rowElevParam.getValue()) != Double.NEGATIVE_INFINITY)
          {
            for (; startLookIndeX < elevArray.length && elev > elevArray[startLookIndeX];
                 startLookIndeX++)
              ;
            if (startLookIndeX < elevArray.length && elev == elevArray[startLookIndeX])
            {
              ParamDouble pd = null;
              try
              {
                // Cloning the initial storage keeps its units and type, and only the value is
                // replaced; if cloning fails, the row is left unchanged.
                pd = (ParamDouble)initialStorageParam.clone();
              }
              catch (Exception e)
              {
                continue;
              }
              if (pd != null)
              {
                pd.setValue(storageArray[startLookIndeX]);
                pd.setPrecision(initialStorageParam.getPrecision());
                _conicTableModel.setValueAt(pd, row, 1);
                set = true;
              }
            }
          }
        }
        // Rows with no matching elevation get an empty storage cell rather than a stale value.
        if (!set)
          _conicTableModel.setValueAt("", row, 1);
      }
    }

  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    // Switching radios fires a deselect on one button and a select on the other; only the select
    // is handled so the switch runs once.
    if (e.getStateChange() == ItemEvent.DESELECTED)
    {
      return;
    }
    Object source = e.getSource();
    if (source == _jRadio_linearInterp || source == _jRadio_conicInterp)
    {
      if (_jRadio_conicInterp.isSelected())
      {
        setConicInterpolation();
      }
      else
      {
        setLinearInterpolation();
      }
    }
  }

  private void setConicInterpolation()
  {
    // The first switch to conic seeds the empty conic model from the linear rows using the current
    // depth.
    if (_conicTableModel.isEmpty())
    {
      double initialDepth = _jTxt_initialConicDepth.getValue();
      _conicTableModel.copyConicFromLinear(
        _linearTableModel, initialDepth);
    }
    setTableModel(_conicTableModel);
    _parent.updateUnitSystem(this);

    _jLabel_initialConicDepth.setEnabled(true);
    _jTxt_initialConicDepth.setEnabled(true);
    // Storage becomes read-only except the first row, whose value seeds the computed storages.
    _elevationTable.setColumnEnabled(false, 1);
    _elevationTable.setCellEnabled(true, 0, 1);
    replot();

  }

  private void setLinearInterpolation()
  {
    // Likewise, an empty linear model is seeded from the conic rows on the first switch.
    if (_linearTableModel.isEmpty())
    {
      _linearTableModel.copyLinearFromConic( _conicTableModel);
    }
    setTableModel(_linearTableModel);
    _parent.updateUnitSystem(this);
    _jLabel_initialConicDepth.setEnabled(false);
    _jTxt_initialConicDepth.setEnabled(false);
    _elevationTable.setColumnEnabled(true, 1);
    replot();
  }

  private void setTableModel(StorageTableModel tableModel)
  {
    // The row count is recorded before the model swap so it can be restored afterwards.
    int origRows = _elevationTable.getNumRows();

    _elevationTable.setModel(tableModel);
    _elevationTable.setDoubleCellEditor(0);

    _elevationTable.setUnitsHeaderRenderer();

    for (int i = 1; i < 3; i++)
    {
      RmaJDecimalField cellEditor = _elevationTable.setDoubleCellEditor(i);
      if (cellEditor != null)
      {
        cellEditor.setMinValue(0.0);
      }
    }

    // don't reduce number of rows
    if (_elevationTable.getNumRows() < origRows)
    {
      _elevationTable.setNumRows(origRows);
    }
  }

  public RmaJTable getCapacityTable()
  {
    return _elevationTable;
  }

  /**
   * Public entry for redrawing.
   */
  public void replot()
  {
    plotCapacity();
  }

  private void plotCapacity()
  {
    PairedValues pv = new PairedValues();
    PairedValues capacityPV = new PairedValues();

    // Assumes the table currently holds a StorageTableModel, as set by fillPanel or setTableModel.
    StorageTableModel modell = (StorageTableModel)_elevationTable.getModel();

    modell.storeData(pv, capacityPV);

    _storagePlotArray.resetData();
    _areaPlotArray.resetData();
    // In conic mode the storage curve is replaced by a sampled conic curve.
    if (_jRadio_conicInterp.isSelected())
    {
      ParamDouble depth = _jTxt_initialConicDepth.getParamValue();
      double currentdepth = depth.getValue();
      ParamDouble starting_param = new ParamDouble();
      double current_starting_val;
      pv.getYValue(0, starting_param);
      // Without a first storage value nothing is drawn, and both arrays stay empty after the
      // reset.
      if ( (current_starting_val = starting_param.getValue()) == Double.NEGATIVE_INFINITY)
      {
        return;
      }
      // These conic storages at the table elevations are then used to sample the curve between
      // them.
      double[] containerArray = Storage.getConicStorageArray(capacityPV,
        current_starting_val, currentdepth);

      double[] xarray = capacityPV.getXArray();
      if (xarray != null && xarray.length > 1)
      {
        // Samples 101 steps of range/100 starting at the first X value. Example: X values 100 to
        // 200 give steps of 1.0, so points at 101, 102 and so on follow the starting point at 100.
        double range = xarray[xarray.length - 1] - xarray[0];
        double interval = range / 100.;

        pv.clearValues();
        double area = capacityPV.getXValue(0);
        pv.addPair(area, current_starting_val);
        for (int i = 0; i < 101; i++)
        {
          area += interval;
          double conical_storage = Storage.getConicStorageForElevation(area, capacityPV,
            containerArray, current_starting_val, currentdepth);
          pv.addPair(area, conical_storage);
        }
      }
    }
    _storagePlotArray.name = "Storage Capacity";
    _storagePlotArray.lineStyleName = "STORAGE";
    _areaPlotArray.name = "Area";
    _areaPlotArray.lineStyleName = "AREA";

    // Linear mode plots the table's storage pairs directly, while conic mode plots the sampled
    // curve.
    _storagePlotArray.setData(pv);
    _areaPlotArray.setData(capacityPV);
  }
}
