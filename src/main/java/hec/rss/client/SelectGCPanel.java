/*
 * Edits the storage credit settings of one reservoir's operation set. There are two parts: a table
 * of other reservoirs in the same system that supply credit, each with a maximum credit pool
 * storage, a maximum credit and a negative-credit flag; and a storage credit curve, held either as
 * plain paired values or as seasonal paired values in two interchangeable cards. createControls
 * must run once before anything else; setReservoir then supplies the reservoir, the other
 * reservoirs of its system and the OpSet, and fillForm copies the OpSet's data into the table and
 * cards. Every accepted cell edit, card switch or season edit replots two graphs: the credit curve
 * itself, and the zone's guide curve converted from elevation to storage with the credit added on
 * top. savePanel writes the table rows and the active card back into the OpSet, while the shared
 * _timeInterp, _currentPanel and _selectedZone fields tie loading, plotting and saving together.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.client.MoverDialog;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.G2dPlotProp;
import hec.gfx2d.HotPlotDefaults;
import hec.gfx2d.PairedValuesExtData;
import hec.gfx2d.PlotDefaults;
import hec.gfx2d.PlotDefaultsManager;
import hec.gfx2d.SimplePairedValuesData;
import hec.gfx2d.SimpleSeasonalData;
import hec.model.PairedValues;
import hec.model.PairedValuesTableModel;
import hec.model.SeasonalPairedValues;
import hec.model.SeasonalRecord;
import hec.rss.model.CreditReservoirRef;
import hec.rss.model.Element;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJList;
import rma.swing.RmaJTable;
import rma.swing.table.ColumnGroup;
import rma.swing.table.GroupableTableHeader;
import rma.swing.table.RmaTableModel;
import rma.swing.table.UnitsHeaderRenderer;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class SelectGCPanel extends DefaultJPanel implements OperationsTab
{
  /**
   * Container that is told it has been modified after a save; it may stay null, in which case only
   * the OpSet is marked.
   */
  private DefaultJPanel _parentPanel=null;
  public void setParentPanel(DefaultJPanel parentPanel)
  {
    _parentPanel = parentPanel;
  }

  Vector _creditReservoirRefVec;
  /**
   * Other reservoirs of the current system, excluding the current one. The mover dialog offers
   * these, and fillForm puts these very objects into the table so the identity comparisons in the
   * mover listener can match them.
   */
  Vector _reservoirVector =new Vector();
  private hec.rss.model.RssSystem currentSystem =null;
  OpSet _currentOpSet =null;
  /**
   * Scratch list of reservoir objects used by the Edit Reservoir Set button to hand the current
   * selection to the mover dialog and to reconcile the table against the selection it returns.
   */
  Vector _model = new Vector();
  private RmaJList _resList;
  RmaJTable _creditPoolTable;

  /**
   * Headers for the credit table. The column order is fixed, and fillForm, savePanel and the mover
   * listener address the cells as 0 reservoir, 1 maximum credit pool, 2 maximum credit, 3 allow
   * negative credit.
   */
  private String[] _creditPoolTabelLabels={"Reservoir","Max Credit Pool\n Storage(%S)","Max Credit (%S)","Allow Neg Credit"};
  CreditReservoirRef _creditReservoirRef;

  private Vector _comboLabelVector=null;
  private RmaJList _comboLabelList=null;

  /**
   * Guide curve zone of the OpSet, whose seasonal record holds elevations over time; without it
   * both derived storage curves are null.
   */
  private StorageZone _selectedZone=null;

  ReservoirElement _currentReservoir=null;
  private Vector _newItems2=null;

  G2dPanelStorage jPlotPanelStorage;
  G2dPanelCredit jPlotPanelCredit;

  /**
   * CardLayout keys: index 0 names the seasonal card and index 1 the plain paired-values card.
   */
  protected final static String []cardNames={"Seasonal Variation","Paired Values"};

  protected RssCheckBoxEditPanel _seasonalVariationCB;
  /**
   * The card currently in use; saving, plotting and the check box listener choose between the two
   * curve forms by testing its runtime type. It stays null until fillForm or the check box
   * listener sets it.
   */
  RuleTablePanel _currentPanel;
  SelectGCPanel.SeasonalPairedValuesPanel _seasonalVariablePanel;
  SelectGCPanel.PairedValuesPanel _pairedValuesPanel;
  JPanel _cardPanel;
  /**
   * Set at the end of createControls; clearForm and savePanel do nothing until it is true.
   */
  private boolean _controlsCreated;
  /**
   * Time interpolation type shared by the seasonal card's saveTable, the season dialog and
   * getStorageCreditCurves. It is loaded from the OpSet curve in fillForm and replaced by the
   * dialog's choice.
   */
  int _timeInterp=0;

  Frame _frame;

  public SelectGCPanel()
  {
  }

  public boolean areControlsCreated()
  {
    return _controlsCreated;
  }

  public void setReservoirOp(ReservoirOp op)
  {

  }
 /*
  * sets the current reservoir and collects the other reservoirs of its system
  */
  public void setReservoir(ReservoirElement element,OpSet opSet)
  {
    // A null reservoir leaves all state as it was.
    if(element==null)
    {
      System.out.println("null ReservoirElement in SelectGCPanel.setReservoir");
      return;
    }
    _currentReservoir =element;
    // A null OpSet returns after the reservoir has already been replaced, so the system, the
    // reservoir list and the OpSet remain those of the previous call.
    if(opSet ==null)
    {
      System.out.println("null OpSet in SelectGCPanel.setReservoir");
      return;
    }
    currentSystem = ((Element)element).getSystem();
    _reservoirVector.clear();
    // Gathers the system's elements of the same class as this reservoir and keeps every one whose
    // index differs from the current reservoir's, in the order of the system's vector.
    Vector reservoirs = currentSystem.getElementVectorByClass(element.getClass());
    _reservoirVector.ensureCapacity(reservoirs.size());
    for(int i=0; i < reservoirs.size(); i++)
    {
      ReservoirElement newElement;
      newElement = (ReservoirElement)reservoirs.get(i);
      if(newElement.getIndex() != element.getIndex())
        _reservoirVector.add(newElement);
    }
    _currentOpSet =opSet;
  }

  /**
   * fillForm
   *
   * @param res_set Vector
   */
  public void fillForm(Vector res_set)
  {
    // A null list leaves the table and curves untouched. Relies on createControls having built the
    // table and on setReservoir having stored a non-null OpSet.
    if(res_set==null)
      return;
    _newItems2 = (Vector) res_set.clone();
    _newItems2.add("None");
    // The table is emptied first so rows from a previous reservoir do not remain; with no credit
    // references it stays empty.
    _creditPoolTable.deleteCells();
    if (_currentOpSet.getCreditResRefVec() != null)
    {
      Vector creditVec = new Vector(_currentOpSet.getCreditResRefVec());
      Vector modelVector = new Vector(creditVec.size());
      // Row h mirrors the h-th CreditReservoirRef. The reservoir cell is filled only when the
      // reference's index matches one of the reservoirs in _reservoirVector, and it receives that
      // very object.
      for (int h = 0; h < creditVec.size(); h++)
      {
        _creditReservoirRef = (CreditReservoirRef) creditVec.get(h);
        String tempString = String.valueOf(_creditReservoirRef.getReservoirIndex());
        for (int j = 0; j < _reservoirVector.size(); j++)
        {
          ReservoirElement element;
          element = (ReservoirElement) _reservoirVector.get(j);
          if (element.getIndex() == _creditReservoirRef.getReservoirIndex()) {
            _creditPoolTable.setValueAt(_reservoirVector.get(j), h, 0);
          }
        }
        // Pool and credit values are tagged as storage in the OpSet's unit system, matching the
        // storage parameter that the table model reports for columns 1 and 2.
        ParamDouble paramDouble =new ParamDouble(_creditReservoirRef.getMaxCreditPool(),
              Parameter.PARAMID_STOR,_currentOpSet.getUnitSystem());
        _creditPoolTable.setValueAt(paramDouble,h, 1);
        paramDouble =new ParamDouble(_creditReservoirRef.getMaxCredit(),
              Parameter.PARAMID_STOR,_currentOpSet.getUnitSystem());
        _creditPoolTable.setValueAt(paramDouble,h, 2);
        _creditPoolTable.setValueAt(new Boolean(_creditReservoirRef.getAllowNegCredit()), h, 3);
      }
      _model.clear();
      _model.addAll(modelVector);
    }
    _selectedZone = _currentOpSet.getGuideCurveZone();
    // A missing curve resets the interpolation type to 0, so a previous reservoir's choice does
    // not carry over.
    SeasonalPairedValues curve = _currentOpSet.getStorageCredit();
    if(curve!=null)
      _timeInterp = curve.getTimeInterpolationType();
    else
      _timeInterp=0;

    fillStorageCreditTable(curve);
    // Freshly loaded data counts as unmodified, so savePanel skips writing until something
    // changes.
    setModified(false);
}

  private void fillStorageCreditTable(SeasonalPairedValues curve)
  {
    // With no stored curve, an empty, non-seasonal storage-versus-storage curve in the OpSet's
    // units is used instead, so both cards still get a table model and the plain card is shown.
    if(curve==null)
    {
      curve = new SeasonalPairedValues();
      curve.setHasSeasonalVariation(false);
      curve.setParamXId(Parameter.PARAMID_STOR);
      curve.setParamYId(Parameter.PARAMID_STOR);
      curve.setUnitSystem(_currentOpSet.getUnitSystem());
    }
    _seasonalVariationCB.setSelected(curve.hasSeasonalVariation());
    // Both cards receive the same curve so that switching later has data to convert; the check box
    // and the visible card follow the curve's seasonal flag.
    _seasonalVariablePanel.setData(curve);
    _pairedValuesPanel.setData(curve);
    if(curve.hasSeasonalVariation())
    {
      _currentPanel = _seasonalVariablePanel;
      CardLayout cl = (CardLayout)_cardPanel.getLayout();
      cl.show(_cardPanel,cardNames[0]);
    }
    else
    {
      _currentPanel = _pairedValuesPanel;
      CardLayout cl = (CardLayout)_cardPanel.getLayout();
      cl.show(_cardPanel,cardNames[1]);
    }
    plotTable();
  }

  /**
   * Returns the zone's guide curve with each elevation converted to storage through the
   * reservoir's storage function, or null when the zone, its record or its time array is missing.
   * Times map one to one onto values, so the elevation array must be at least as long as the time
   * array.
   */
  private SeasonalRecord getGuideCurveStorage()
  {
    if(_selectedZone==null || _selectedZone.getSeasonalRecord()==null)
      return null;
    SeasonalRecord cr, newCurve=null;
    cr=_selectedZone.getSeasonalRecord();  // a curve with Y axis as ELEV; define Y axis to be STOR
    if(cr==null || cr.getTimeArray()==null)
      return null;
    Storage storFunct = _currentReservoir.getStorageFunction();
    double[] elevs = cr.getDataArray();
    // Cloned so the returned record does not share its time array with the zone's record.
    int[] times = cr.getTimeArray().clone();
    double[] stors= new double[times.length];
    for(int i=0; i<times.length; i++)
    {
      stors[i] = storFunct.elevationToStorage(elevs[i]);
    }
    newCurve = new SeasonalRecord();
    newCurve.setParameterId(Parameter.PARAMID_STOR);
    newCurve.setUnitSystem(cr.getUnitSystem());
    newCurve.setArrays(times,stors);
    return newCurve;
  }

  /**
   * Builds the curves plotted as the guide curve with storage credit. For every x value of the
   * active credit curve and every combined time, the result is the guide-curve storage at that
   * time plus the credit interpolated at that time and x value. Returns null when the zone, the
   * guide curve or the credit data is missing or empty.
   */
  private SeasonalPairedValues getStorageCreditCurves()
  {
    if(_selectedZone==null || _selectedZone.getSeasonalRecord()==null)
      return null;
    SeasonalPairedValues sv=null,svPV=null, newCurve=null;
    if(_currentPanel instanceof PairedValuesPanel)
    {
      if(!_pairedValuesPanel.isEmpty())
      {
        svPV=new SeasonalPairedValues();
        // Plain paired values become a single season starting on 01JAN with interpolation type 0.
        svPV.setData((PairedValues)_pairedValuesPanel.saveTable(),"01JAN");
        svPV.setHasSeasonalVariation(false);
        svPV.setTimeInterpolationType(0);
      }
      sv = svPV;
    }
    else  // Seasonal Variable paired values
    {
      sv=(SeasonalPairedValues)_seasonalVariablePanel.saveTable();
    }

    if(sv==null || sv.getXArray()==null || sv.getXArray().length<=0
                || sv.getTimeArray()==null || sv.getTimeArray().length<=0)
      return null;
    // credit Y values are added to the guide curve storage
    Storage storFunct = _currentReservoir.getStorageFunction();

    SeasonalRecord guideCurve = _selectedZone.getSeasonalRecord();
    if(guideCurve==null || guideCurve.getTimeArray()==null)
      return null;

// Y values in storage guid curve are elevations!
    int[] gcTimes = guideCurve.getTimeArray();
    int[] pvTimes= sv.getTimeArray();
    // Times of both curves are pooled, so the result has a point at every time that either curve
    // defines.
    int[] allTimes=new int[gcTimes.length+pvTimes.length];
    System.arraycopy(gcTimes,0,allTimes,0,gcTimes.length);
    System.arraycopy(pvTimes,0,allTimes,gcTimes.length,pvTimes.length);
    // Combine all times in both curves to be the new times for the result curves
    Arrays.sort(allTimes);
    // Counts distinct times in the sorted array; a time present in both curves counts once.
    int num=1;
    for(int i=1; i<allTimes.length; i++)
    {
      if(allTimes[i]>allTimes[i-1])
        num++;
    }
    // Example: guide times {1,3} and credit times {1,2} sort to {1,1,2,3}, giving num 3. The
    // branch below then yields {1,2,3,3,4}: each distinct time after the first is followed by that
    // time plus one, so the length is 2*num-1.
    int[] sumTimes;
    if(_timeInterp != 1)
    {
      sumTimes= new int[2*num-1]; // like (1 2 3)=> (1 2 3 3 4)
      sumTimes[0]=allTimes[0];
      int ii=1;
      for(int i=1; i<allTimes.length; i++)
      {
        if(allTimes[i]>allTimes[i-1])
        {
          sumTimes[ii++]=allTimes[i];
          sumTimes[ii++]=allTimes[i]+1;
        }
      }
    }
    else
    {
      // Interpolation type 1 instead samples 101 evenly spaced times from the first pooled time to
      // the last.
      int tnum=101;
      sumTimes= new int[tnum];
      // Integer division: a span of 365 gives a step of 3, so index 100 would land on first+300.
      // The last entry is therefore reset to the exact last time.
      int diff=(allTimes[allTimes.length-1]-allTimes[0])/(tnum-1);
      sumTimes[0]=allTimes[0];
      for(int i=1; i<tnum; i++)
      {
        sumTimes[i]=allTimes[0]+i*diff;
      }
      sumTimes[tnum-1]=allTimes[allTimes.length-1];
    }
    newCurve = new SeasonalPairedValues();
    newCurve.setParamXId(Parameter.PARAMID_STOR);
    newCurve.setParamYId(Parameter.PARAMID_STOR);
    newCurve.setUnitSystem(sv.getUnitSystem());
    newCurve.setHasSeasonalVariation(sv.hasSeasonalVariation());

    int tn = sumTimes.length;
    int xn = sv.getXArray().length;
    // Indexed [time][x value]: one row per result time and one column per x value of the credit
    // curve.
    double [][]sumData=new double[tn][xn];
                                            // paired values time column defined as STOR
    for(int i=0; i<sv.getXArray().length; i++)
    {
      for(int j=0; j<tn; j++)
      {
        // The guide curve is interpolated at the result time and converted from elevation to
        // storage before the credit is added.
        double guideCurveStor=
          storFunct.elevationToStorage(guideCurve.interpolateValue(sumTimes[j]));
        sumData[j][i]=guideCurveStor + sv.interpolate(sumTimes[j],sv.getXArray()[i]);
      }
    }
    // The result keeps the credit curve's x values, units and seasonal flag, with the summed
    // storages as its y values.
    newCurve.setArrays(sv.getXArray(),sumData,sumTimes);
    return newCurve;
  }

  /**
   * Drops the reservoir, system and OpSet references and empties the credit table; the curve cards
   * and plots keep their contents until the next fillForm.
   */
  public void clearForm()
  {
    if(!_controlsCreated)
      return;
    _currentOpSet = null;
    _currentReservoir = null;
    currentSystem = null;
    _creditPoolTable.deleteCells();
  }

/**
 * Stores the credit reservoirs and the storage credit curve in the current OpSet.
 *
 */
  public boolean savePanel()
  {
    // Always reports success. Nothing is written before the controls exist, without a reservoir
    // and OpSet, or when nothing was modified.
    if(!_controlsCreated)
      return true;
    if (_currentReservoir == null || _currentOpSet == null)
      return true;
    if (isModified() == false)
      return true;
    Vector creditReservoirVector = new Vector(_creditPoolTable.getRowCount());
    creditReservoirVector = new Vector();
    int reservoirIndex;
    if (_creditPoolTable.getRowCount() != 0) {
      // Commits any cell still being edited so its value is read below.
      _creditPoolTable.commitEdit(true);
      for (int h = 0; h < _creditPoolTable.getRowCount(); h++) {

        // Rows whose reservoir cell does not hold a ReservoirElement are skipped and so drop out
        // of the saved list.
        if (_creditPoolTable.getValueAt(h, 0) instanceof ReservoirElement)
        {
          _creditReservoirRef = new CreditReservoirRef();
          ReservoirElement res;
          res = (ReservoirElement) _creditPoolTable.getValueAt(h, 0);
          reservoirIndex = res.getIndex();
          _creditReservoirRef.setReservoirIndex(reservoirIndex);
          Double doubleObj;
          // The storage cells are read through RMAIO.parseDouble and stored as plain doubles; the
          // flag cell must hold a Boolean for the cast below.
          doubleObj =RMAIO.parseDouble(_creditPoolTable.getValueAt(h,1));
          double maxCredPoolVal = doubleObj.doubleValue();
          _creditReservoirRef.setMaxCreditPool(maxCredPoolVal);
          doubleObj = RMAIO.parseDouble(_creditPoolTable.getValueAt(h, 2));
          double maxCreditVal = doubleObj.doubleValue();
          _creditReservoirRef.setMaxCredit(maxCreditVal);
          Boolean booleanObj = (Boolean) _creditPoolTable.getValueAt(h, 3);
          boolean allowNeg = booleanObj.booleanValue();
          _creditReservoirRef.setAllowNegCredit(allowNeg);
          creditReservoirVector.add(_creditReservoirRef);
        }
      }
    }
    // The OpSet's credit list is replaced wholesale by the rows just read, in table order.
    _currentOpSet.setCreditResRefVec(creditReservoirVector);
    SeasonalPairedValues curve=null;
    // The curve comes only from the active card. A plain table becomes a single 01JAN season with
    // interpolation type 0, an empty plain table saves a null curve, and the seasonal card stores
    // its whole table.
    if(_currentPanel instanceof PairedValuesPanel)
    {
      if(!_pairedValuesPanel.isEmpty())
      {
        curve=new SeasonalPairedValues();
        curve.setData((PairedValues)_pairedValuesPanel.saveTable(),"01JAN");
        curve.setTimeInterpolationType(0);
      }
    }
    else  // Seasonal Variable paired values
    {
      curve=(SeasonalPairedValues)_seasonalVariablePanel.saveTable();
    }
    // The saved seasonal flag follows the check box, not the number of seasons.
    if(curve!=null)
      curve.setHasSeasonalVariation(_seasonalVariationCB.isSelected());
    _currentOpSet.setStorageCredit(curve);
    // Marks both the OpSet and the parent panel as changed, then clears this panel's flag so a
    // second save without edits is skipped.
    _currentOpSet.setModified(true);
    if(_parentPanel != null)
    {
      _parentPanel.setModified(true);
    }
    setModified(false);
    return true;
  }

  /**
   * Returns true only when there were changes and the user chose to save them; unchanged data and
   * a No answer both return false. Needs _currentPanel, so fillForm must have run first.
   */
  public boolean checkSaveBeforeClose()
  {
    int ans;
    // Both tables commit pending edits first so that a value still being typed is included in the
    // modified check and in any save.
    _creditPoolTable.commitEdit(true);
    _currentPanel.commitEdit();

    if (isModified())
    {
      ans = RMAIO.postYesNoWarning(this,"Guide Curve Data Has Changed! \nSave Guide Curve Data before closing?");
      if(ans==JOptionPane.YES_OPTION)
      {
        savePanel();
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Runs when the seasonal check box fires an action. Opens the season dialog on the seasonal
   * card's current times and interpolation type, and on OK rebuilds the seasonal table's columns
   * for the chosen dates.
   */
  public void edit_Action()
  {
    int[] times =_seasonalVariablePanel.getTimes();
    Window parent = SwingUtilities.windowForComponent(_cardPanel);

    // The cast assumes this panel sits inside a Dialog window.
    SeasonalVariationJDialog dialog = new SeasonalVariationJDialog((Dialog) parent,true);
    dialog.fillForm(times,_timeInterp);
    dialog.setVisible(true);
    if(dialog.isCanceled())
      return;

    times =dialog.getDateTimes();
    // More than one chosen date means the curve varies by season.
    boolean hasSeasonalVariation=times.length>1;
    // The dialog's indices map each new date to its old season, or are negative for a new date;
    // resetTimes uses them to keep, rename, insert or delete columns.
    _seasonalVariablePanel.resetTimes(times,dialog.getIndices());
    _timeInterp=dialog.getInterpolationType();
    if(_seasonalVariationCB.isSelected()!=hasSeasonalVariation)
      // toggling the check box lets its item listener switch the table
      _seasonalVariationCB.doClick(0);
    plotTable();
    int unitSystemId=ClientApp.app().getClientUnitSystem();
    // Both plots are set to the client's unit system after replotting.
    jPlotPanelStorage.setDisplayUnitsSystem(unitSystemId);
    jPlotPanelCredit.setDisplayUnitsSystem(unitSystemId);
  }



  /**
   * Builds the storage plot layout: time in minutes on an x axis with non-default limits, storage
   * on a reversed y axis, and no title, toolbar, legend or scroll bars.
   */
  private void configureStoragePlot(G2dPanel panel, String yAxisLabel)
  {
    // The global plot defaults are swapped for HotPlotDefaults only while configuring and are
    // restored at the end, so other plots keep their defaults.
    PlotDefaults defaults=PlotDefaultsManager.getDefaults();
    PlotDefaultsManager.setDefaults(new HotPlotDefaults());
    G2dPanelProp g2dPanelProp = new G2dPanelProp();
    g2dPanelProp.hasTitle = false;
    g2dPanelProp.hasToolbar = false; // no data editing here
    g2dPanelProp.hasLegend = false;
    G2dPlotProp g2dPlotProp = new G2dPlotProp();
    g2dPlotProp.hasXScroll = false;
    g2dPlotProp.hasYScroll = false;
    g2dPlotProp.x1AxisProp.name="Minutes";
    g2dPlotProp.x1AxisProp.type = 2;
    g2dPlotProp.y1AxisProp.name=yAxisLabel;
    g2dPlotProp.x1AxisProp.numTicLabelLayers=1;
    g2dPlotProp.hasX1Label = false;
    g2dPlotProp.y1AxisProp.isReversed=true;
    g2dPlotProp.x1AxisProp.isDefaultLimits =false;
    g2dPanelProp.addPlotProp(g2dPlotProp);
    panel.configurePanel(g2dPanelProp);
    PlotDefaultsManager.setDefaults(defaults);
  }

  /**
   * Same layout for the credit plot, but with caller-supplied axis names and without the x-axis
   * type, tick-layer and limit settings of the storage plot.
   */
  private void configureCreditPlot(G2dPanel panel, String xAxis, String yAxisLabel)
  {
    PlotDefaults defaults=PlotDefaultsManager.getDefaults();
    PlotDefaultsManager.setDefaults(new HotPlotDefaults());
    G2dPanelProp g2dPanelProp = new G2dPanelProp();
    g2dPanelProp.hasTitle = false;
    g2dPanelProp.hasToolbar = false; // no data editing here
    g2dPanelProp.hasLegend = false;
    G2dPlotProp g2dPlotProp = new G2dPlotProp();
    g2dPlotProp.hasXScroll = false;
    g2dPlotProp.hasYScroll = false;
    g2dPlotProp.x1AxisProp.name=xAxis;
    g2dPlotProp.y1AxisProp.name=yAxisLabel;
    g2dPlotProp.y1AxisProp.isReversed=true;
    g2dPanelProp.addPlotProp(g2dPlotProp);
    panel.configurePanel(g2dPanelProp);
    PlotDefaultsManager.setDefaults(defaults);
  }

  /**
   * Redraws both plots from the current card contents; the storage plot also depends on the credit
   * curve, so the two are refreshed together.
   */
  void plotTable()
  {
    plotCreditTable();
    plotStorage();
  }

  void plotCreditTable()
  {  // this is a call-off procedure every time we modify/accept edit
    G2dData g2data=null;
    // Chooses the plot adapter by the active card: plain paired values, or the seasonal family of
    // curves.
    if(_currentPanel instanceof PairedValuesPanel)
    {
      PairedValues paired=(PairedValues)_pairedValuesPanel.saveTable();
      SimplePairedValuesData paired2Data = new SimplePairedValuesData(false);
      paired2Data.setData(paired);
      g2data= paired2Data;
    }
    else  // Seasonal Variable paired values
    {
      SeasonalPairedValues spv=(SeasonalPairedValues)_seasonalVariablePanel.saveTable();
      PairedValuesExtData paired2Data = new PairedValuesExtData(false);
      paired2Data.setData(spv);
      g2data= paired2Data;
    }
    // These unit strings also become the axis names passed to configureCreditPlot below.
    g2data.xunits="Available Credit (%S)";
    g2data.yunits="Credit (%S)";
    // this is a displayed name only
    g2data.name="Storage Credit";

    // The panel is cleared and reconfigured before the new object is set, so each call replaces
    // the previous curve.
    jPlotPanelCredit.clearPanel();
    configureCreditPlot(jPlotPanelCredit, g2data.xunits, g2data.yunits);
    Vector objects = new Vector();
    objects.addElement(g2data); // curves & points
    jPlotPanelCredit.setPlotObjects(objects); // curves & points

  }

  void plotStorage()
  {
    // this is a call-off procedure every time we modify/accept edit
    Vector vc=new Vector();
    SeasonalPairedValuesData spvdata=null;
    // The guide curve object is added even when getGuideCurveStorage returns null, for example
    // when no zone is set.
    SeasonalRecord guideCurve=getGuideCurveStorage();
    SimpleSeasonalData guideData = new SimpleSeasonalData();
    guideData.setData(guideCurve);
    guideData.xunits="Minutes";
    guideData.yunits="Storage (%S)";
    guideData.name="Regular Guide Curve";  // this is a displayed name only

    SeasonalPairedValues guideSPV=getStorageCreditCurves();
    // Present only when a zone and non-empty credit data exist; it goes into the vector ahead of
    // the plain guide curve.
    if(guideSPV!=null)
    {
      spvdata = new SeasonalPairedValuesData(false);
      spvdata.setData(guideSPV);
      spvdata.xunits=guideData.xunits;
      spvdata.yunits=guideData.yunits;
      spvdata.name="Guide Curve with Storage Credit";
      vc.addElement(spvdata);
    }

    vc.addElement(guideData);
    jPlotPanelStorage.clearPanel();
    configureStoragePlot(jPlotPanelStorage, guideData.yunits);
    jPlotPanelStorage.setPlotObjects(vc); // curves & points

  }

  /**
   * Builds the layout once. On the left, the credit table (row 3) sits above the card panel (row
   * 4); on the right, a column holds the Edit Reservoir Set button, the credit plot, the storage
   * plot and the seasonal check box. Later calls return at once.
   */
  public void createControls()
  {
    if(_controlsCreated)
      return;
    setLayout(new GridBagLayout());
    JPanel labelPanel = new JPanel(new GridBagLayout());

/////////////////////////Credit Reservoirs table//////////////////////////////////////////
    RmaTableModel model = new RmaTableModel()
    {
      // Columns 1 and 2 are tagged as storage so their values carry storage units; the reservoir
      // and flag columns report -1.
      public int getColumnParameter(int column)
      {
        switch (column)
        {
          case 0:
            return -1;
          case 1:
            return Parameter.PARAMID_STOR;
          case 2:
            return Parameter.PARAMID_STOR;
          case 3:
            return -1;
          default:
            return -1;
        }
      }

      // Reservoir cells cannot be typed into; rows change only through the Edit Reservoir Set
      // button.
      public boolean isCellEditable(int rowIndex, int colIndex)
      {
        if (colIndex != 0) //allows you to edit all of the cells except for the first ones
          return true;
        return false;
      }

      public void setValueAt(Object value, int row, int column)
      {
        super.setValueAt(value, row, column);
      }
    };

    model.setColumnNames(_creditPoolTabelLabels); //sets column names - no need to save that information

    _creditPoolTable = new RmaJTable();
    _creditPoolTable.setModel(model); //set up the TableModel

    _creditPoolTable.setMlHeaderRenderer();
    _creditPoolTable.setUnitsHeaderRenderer();
   _creditPoolTable.setDoubleCellEditor(1,true);
   _creditPoolTable.setDoubleCellEditor(2,true);

    // Initial display units come from RmaJDialog; the tables in the cards use the client's unit
    // system instead.
    _creditPoolTable.setDisplayUnitsSystem(RmaJDialog.getUnitSystem());

    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = RmaInsets.insets(3,5,0,5);
    add(_creditPoolTable.getScrollPane(),constraints);
    _creditPoolTable.getScrollPane().setPreferredSize(new Dimension(400,150));
    // Column 3 holds Booleans and is edited with a check box.
    _creditPoolTable.setCheckBoxCellEditor(3);

    _seasonalVariablePanel = new SeasonalPairedValuesPanel();
    _pairedValuesPanel = new PairedValuesPanel();
    // put the table into cardPanel so that we can switch between SeasonalPairedValues and PairedValuesPanel
    _cardPanel = new JPanel(new CardLayout());
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 4;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = RmaInsets.insets(3,5,0,5);
    _cardPanel.setPreferredSize(new Dimension(400,150));
    add(_cardPanel,constraints);
    // Create the "cards"
    final int SEASONALPRIC_CARD=0;
    final int PROTAB_CARD=1;
    // Both cards are registered under cardNames; the seasonal card is shown until fillForm picks
    // the one matching the loaded curve.
    CardLayout cl = (CardLayout)_cardPanel.getLayout();
    _cardPanel.add(cardNames[SEASONALPRIC_CARD], _seasonalVariablePanel);
    _cardPanel.add(cardNames[PROTAB_CARD], _pairedValuesPanel);
    // default to show seasonal variation opening panel
    cl = (CardLayout)_cardPanel.getLayout();
    cl.show(_cardPanel,cardNames[SEASONALPRIC_CARD]);


    JPanel buttonPanel = new JPanel(new GridBagLayout());
//////////////////Edit Reservoir List button - activates Mover Dialog Box
    final JButton button;
    button = new JButton("Edit Reservoir Set");
    button.setMnemonic('E');

    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = RmaInsets.insets(3,5,0,5);
    buttonPanel.add(button, constraints);

    // Lets the user pick which other reservoirs give credit, then adds and removes table rows to
    // match, keeping the values already entered for reservoirs that stay.
    button.addActionListener
        (
            new java.awt.event.ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                // Snapshot of the reservoirs currently in the table, passed to the dialog as the
                // initial selection.
                _model.clear();
                for (int i=0; i < _creditPoolTable.getRowCount(); i++)
                  _model.add(_creditPoolTable.getValueAt(i,0));

                Object parent = SwingUtilities.windowForComponent(SelectGCPanel.this);
                MoverDialog moverDial;

                // The owner window is expected to be a JFrame or a JDialog.
                if (parent instanceof JFrame)
                  moverDial = new MoverDialog((JFrame) parent,true,"Reservoirs");
                else
                  moverDial = new MoverDialog((JDialog) parent,true,"Reservoirs");
                moverDial.setData(_reservoirVector,_model);
                _model.clear();
                // The dialog is modal, so the code after setVisible runs only once it has closed.
                moverDial.setModal(true);
                moverDial.setDescVisible(false);
                moverDial.setVisible(true);
                // get the selected reservoirs back from the mover dialog and
                // remove any from the mover dialog that have been removed
                _model.addAll(moverDial.getSelectedObjectsVector());
                // get the Credit Reservoir References (Vector of CreditReservoirRef's)
                // if this is null we just need to overwrite it
                if (_currentOpSet.getCreditResRefVec() != null)
                  _creditReservoirRefVec = new Vector(_currentOpSet.getCreditResRefVec());
                else
                  _creditReservoirRef = null;

                //removes reservoirs from table that have been removed from moverdialog
                int rowValue;
                // Example: rows [A,B] and a returned selection [B,C]. Row B is found and removed
                // from _model, leaving [C]; row A is not found and is deleted; the loop below then
                // appends C. Matching uses object identity, so it relies on the table and the
                // dialog holding the same objects from _reservoirVector.
                rowValue = _creditPoolTable.getRowCount();
                // walk from the last row so deleting a row does not shift the rows still to check
                for(int k=rowValue-1; k >= 0; k--)
                {
                  boolean endCorrectly = false;
                  for(int m=0; m < _model.size(); m++)
                  {
                    if(_model.get(m) == _creditPoolTable.getValueAt(k,0))
                    {
                      endCorrectly = true;
                      _model.remove(m);
                      break;
                    }
                  }
                  if(endCorrectly == false)
                  {
                    RmaTableModel mod = (RmaTableModel) _creditPoolTable.getModel();
                    mod.deleteRow(k);
                  }
                }
                // adds reservoirs to table that have been added to mover dialog
                if (_model.size() != 0)
                {
                  // Whatever remains in _model matched no row; each such reservoir not already in
                  // the table gets a new row.
                  for(int k=0; k < _model.size(); k++)
                  {
                    boolean endCorrectly = false;
                    for (int j = 0; j < _creditPoolTable.getRowCount(); j++)
                    {
                      if (_model.get(k) == _creditPoolTable.getValueAt(j,0))
                      {
                        endCorrectly = true;
                        break;
                      }
                    }
                    if(endCorrectly==false)
                    {
                      // New rows start with negative infinity for both storages in the OpSet's
                      // unit system, and with negative credit not allowed.
                      Vector v = new Vector(4);
                      v.add(_model.get(k));
                      double neginf = Double.NEGATIVE_INFINITY;
                      ParamDouble paramDouble =new ParamDouble(neginf,
                          Parameter.PARAMID_STOR, _currentOpSet.getUnitSystem());
                      v.add(paramDouble);
                      paramDouble =new ParamDouble(neginf,
                          Parameter.PARAMID_STOR, _currentOpSet.getUnitSystem());
                      v.add(paramDouble);
                      v.add(new Boolean(false));
                      _creditPoolTable.appendRow(v);
                    }
                  }
                }
              }
            }
        );

///////////////////////////////////////////Credit plot//////////////////////////////////////////

    jPlotPanelCredit = new G2dPanelCredit();
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 2.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = RmaInsets.insets(0,5,0,5);
    buttonPanel.add(jPlotPanelCredit,constraints);
    // Both plots start empty until fillForm supplies data.
    configureCreditPlot(jPlotPanelCredit,"Available Credit", "Credit");
    Vector modVector = new Vector();
    jPlotPanelCredit.setPlotObjects(modVector);

////////////////////////Storage Plot//////////////////////////////////////////////////////////////
    jPlotPanelStorage = new G2dPanelStorage();
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 2;
    constraints.weightx = 1.0;
    constraints.weighty = 2.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = RmaInsets.insets(0,5,0,5);
    buttonPanel.add(jPlotPanelStorage,constraints);
    configureStoragePlot(jPlotPanelStorage,"Storage");
    Vector storageVector = new Vector();
    jPlotPanelStorage.setPlotObjects(storageVector);

////////////////////////Plot panel///////////////////////////////////////////////////////////////
    JPanel controlPanel = new JPanel(new GridBagLayout());

    // The check box switches cards through its item listener and opens the season dialog through
    // its action listener.
    _seasonalVariationCB=new RssCheckBoxEditPanel("Seasonal Variation");
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 3;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets = RmaInsets.insets(0,5,3,5);
    constraints.anchor = GridBagConstraints.NORTHWEST;
    buttonPanel.add(_seasonalVariationCB, constraints);
    _seasonalVariationCB.addActionListener(new java.awt.event.ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          edit_Action();
        }
      }
    );
    // Converts the curve when switching cards so that entered data carries over.
    _seasonalVariationCB.addItemListener(new ItemListener(){
      public void itemStateChanged(ItemEvent e)
      {
        boolean checked=_seasonalVariationCB.isSelected();
        if(checked)
        {
          CardLayout cl = (CardLayout)_cardPanel.getLayout();
          cl.show(_cardPanel,cardNames[0]);
          // check for seasonal paire values, add a time stamp of "01JAN"
          if(_currentPanel instanceof SelectGCPanel.PairedValuesPanel)
          {
            SeasonalPairedValues curve=null;
            // Moving to the seasonal card: if that card is empty, the plain table's rows become
            // one 01JAN season; otherwise the seasonal table keeps its own data. An empty plain
            // table gives a null curve, which setData ignores.
            if(_seasonalVariablePanel.isEmpty())
            {
              PairedValues pdv=(PairedValues)((PairedValuesPanel)_currentPanel).saveTable();
              if(pdv!=null && pdv.size()>0)
              {
                curve=new SeasonalPairedValues();
                curve.setData(pdv,"01JAN");
              }
            }
            else
              curve=(SeasonalPairedValues)_seasonalVariablePanel.saveTable();
            _seasonalVariablePanel.setData(curve);
            _currentPanel=_seasonalVariablePanel;
            cl = (CardLayout)_cardPanel.getLayout();
            cl.show(_cardPanel,cardNames[0]);
          }
        }
        else
        {
          CardLayout cl = (CardLayout)_cardPanel.getLayout();
          cl.show(_cardPanel,cardNames[1]);
          // check for normal paired values, take first column
          if(_currentPanel instanceof SelectGCPanel.SeasonalPairedValuesPanel)
          {
            // Moving to the plain card: if the plain table is empty, the seasonal data is handed
            // over when there is any; otherwise the plain table keeps its rows, rewrapped as a
            // 01JAN season for setData.
            SeasonalPairedValues spv=null;
            PairedValues curve=null;
            if(_pairedValuesPanel.isEmpty())
            {
              if(!_seasonalVariablePanel.isEmpty())
                  spv=(SeasonalPairedValues)((SeasonalPairedValuesPanel)_currentPanel).saveTable();
            }
            else
            {
              curve=(PairedValues)_pairedValuesPanel.saveTable();
              spv=new SeasonalPairedValues();
              spv.setData(curve,"01JAN");
            }
            // setData ignores a null curve, so when both tables are empty the plain card keeps its
            // old model.
            _pairedValuesPanel.setData(spv);
            _currentPanel=_pairedValuesPanel;
            cl = (CardLayout)_cardPanel.getLayout();
            cl.show(_cardPanel,cardNames[1]);
          }
        }
        // Replots from the newly active card and reapplies the client's units to both plots.
        plotTable();
        int unitSystemId=ClientApp.app().getClientUnitSystem();
        jPlotPanelStorage.setDisplayUnitsSystem(unitSystemId);
        jPlotPanelCredit.setDisplayUnitsSystem(unitSystemId);
      }
    });

    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    add(labelPanel,constraints);

    constraints = new GridBagConstraints();
    constraints.gridx = 1;
    constraints.gridy = 3;
    constraints.gridheight=2;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.VERTICAL;
    constraints.anchor = GridBagConstraints.NORTHEAST;
    // The right-hand column spans the rows of both the credit table and the card panel.
    add(buttonPanel,constraints);
    _controlsCreated = true;
  }

  /**
   * Card for a curve without seasons: a two-column table of available credit against storage
   * credit. As its own cell editor listener, it replots after every accepted edit.
   */
  private class PairedValuesPanel extends RuleTablePanel
  {
    RmaJTable _pvTable;
    String[] colLabels={"Available Credit (%S)","Storage Credit (%S)"};

    PairedValuesPanel()
    {
      super(new GridBagLayout());

      _pvTable=new RmaJTable(this);
      this.add(_pvTable.getScrollPane(),
               new rma.swing.RmaGridBagConstraints(0,0,1,1,1.0,1.0,
                                                   GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 0, 0), 0, 0));
      _pvTable.addCellEditorListener(this);
    }

    void setData(Object data)
    {
      // Accepts either curve form and ignores anything else, including null; a seasonal curve is
      // reduced to its PairedValues. A new table model is built on each call.
      if(!(data instanceof SeasonalPairedValues) && !(data instanceof PairedValues))
        return;
      PairedValues curve=null;
      if ( data instanceof SeasonalPairedValues)
        curve=((SeasonalPairedValues)data).getPairedValues();
      else
        curve=(PairedValues)data;
      // set data based on curve
      TableModel model=new PairedValuesTableModel(colLabels, curve,new boolean[] { true, true});
      int unitSystem=ClientApp.app().getClientUnitSystem();
      _pvTable.setDisplayUnitsSystem(unitSystem);
      _pvTable.setModel(model);
      // set up the Y axis column header as "units"
      _pvTable.setUnitsHeaderRenderer();
      _pvTable.setDoubleCellEditor();
      _pvTable.setEditable(true);
    }

    /**
     * Keeps the table editable and enables or disables all columns together.
     */
    public void setTableEditable(boolean enable)
    {  // assume that the table is editable but some columns are not
      _pvTable.setEditable(true);
      _pvTable.setAllColumnsEnabled(enable);
      _pvTable.repaint();
    }

    /**
     * Commits the open edit, then copies the table into a new PairedValues. It never returns null,
     * but it expects setData to have installed a PairedValuesTableModel.
     */
    Object saveTable()
    {  // save and return a PairedValues
      _pvTable.commitEdit(true);
      PairedValues curve=new PairedValues();
      ((PairedValuesTableModel)_pvTable.getModel()).storeData(curve);
      return curve;
    }
    /**
     * Empty before any setData, while no PairedValuesTableModel is installed, or when the table
     * holds no rows. Through saveTable it also commits any open edit.
     */
    boolean isEmpty()
    {
      if(!(_pvTable.getModel() instanceof PairedValuesTableModel))
        return true;
      PairedValues spv=(PairedValues)saveTable();
      if(spv==null || spv.size()<=0)
        return true;
      return false;
    }

    void commitEdit()
    {
      _pvTable.commitEdit(true);
    }

  }

  /**
   * Card for a curve that varies by season: column 0 holds available credit, and each further
   * column holds the storage credit for one season, named by its start date.
   */
  private class SeasonalPairedValuesPanel extends RuleTablePanel
      implements CellEditorListener
  {
    RmaJTable _spvTable;
    String[] colLabels={"Available\nCredit (%S)","Storage Credit (%S)"};
    SeasonalPairedValuesPanel()
    {
      super(new GridBagLayout());
      _spvTable=new RmaJTable(this,colLabels);
      _spvTable.setTableHeader(new GroupableTableHeader(_spvTable.getColumnModel()));
      this.add(_spvTable.getScrollPane(),
               new rma.swing.RmaGridBagConstraints(0,0,1,1,1.0,1.0,
                                                   GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(0, 0, 0, 0), 0, 0));
      _spvTable.getScrollPane().setPreferredSize(new Dimension(400,150));
      _spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      _spvTable.addCellEditorListener(this);
    }

    public void setTableEditable(boolean enable)
    {  // assume that the table is editable but some columns are not
      _spvTable.setEditable(true);
      _spvTable.setAllColumnsEnabled(enable);
      _spvTable.repaint();
    }

    /**
     * Groups every season column, from column 1 on, under one Storage Credit header. With two
     * columns (credit plus one season) the table stretches to its width; with three or more each
     * column is fixed at 100 pixels and the table scrolls sideways.
     */
    void buildTableColumnHeader()
    {
      _spvTable.setUnitsHeaderRenderer();

      GroupableTableHeader header = (GroupableTableHeader)_spvTable.getTableHeader();
      header.removeAllColumnGroups();
      int numColumns=_spvTable.getColumnCount();
      TableColumnModel tcm=_spvTable.getColumnModel();
      ColumnGroup g_roseName= new ColumnGroup(new UnitsHeaderRenderer(),"Storage Credit (%S)");
      for(int i=1; i<numColumns; i++)
      {
        g_roseName.add(tcm.getColumn(i));
      }
      header.addColumnGroup(g_roseName);
      // few columns fill the table width; otherwise each column gets 100 pixels
      if(numColumns<3)
        _spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      else
      {
        _spvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        for(int i=0; i<numColumns; i++)
          _spvTable.setColumnWidth(i,100);
      }
    }

    /**
     * Only a seasonal curve is accepted; anything else, including null, leaves the table as it
     * was. Otherwise the model, header, editors and units are all rebuilt.
     */
    void setData(Object data)
    {
      if(!(data instanceof SeasonalPairedValues))
        return;
      SeasonalPairedValues curve=(SeasonalPairedValues)data;
      // set data based on curve
      SeasonalPairedValuesTableModel model=new SeasonalPairedValuesTableModel(colLabels[0], curve,"01JAN");
      _spvTable.setModel(model);
      buildTableColumnHeader();
      _spvTable.setDoubleCellEditor();
      _spvTable.setEditable(true);
      int unitSystem=ClientApp.app().getClientUnitSystem();
      _spvTable.setDisplayUnitsSystem(unitSystem);
    }

    /**
     * Reports empty only when no curve can be read or the curve has no rows; any row counts as
     * data, even one whose values are all invalid.
     */
    boolean isEmpty()
    {
      SeasonalPairedValues spv=(SeasonalPairedValues)saveTable();
      if(spv==null || spv.size()<=0)
        return true;
      if(spv.size()==1)
      {
        int num=spv.getNumberCurves();
        for(int i=0; i<num; i++)
        {
          if(RMAConst.isValidValue(spv.getYValue(0,i)))
            return false;
        }
        return false;
      }
      else
      {
        // multiple definitions of variation in Y. The table is not empty!
        return false;
      }
    }

    /**
     * Rearranges season columns after the dialog closes. indices[i] is the old season index of new
     * date i, or negative for a new date; column i+1 holds date i because column 0 is credit. A
     * jump of more than one between old indices means seasons were removed.
     */
    void resetTimes(int[] newTimes,int[] indices)
    {
      if(newTimes==null || indices==null)
        return;
      SeasonalPairedValuesTableModel model;
      String label;

      // Commits the open edit so the column changes work on current values; requires setData to
      // have installed the seasonal model.
      _spvTable.commitEdit(true);
      model=(SeasonalPairedValuesTableModel)_spvTable.getModel();
      int oldIndex=-1;
      // Example: old seasons 0, 1 and 2 in columns 1 to 3, with indices {0,2}. At i=0 column 1 is
      // renamed and oldIndex becomes 0. At i=1, 2-0>1, so column 2 is deleted, oldIndex becomes 1
      // and i repeats; i=1 then renames column 2, the former season 2. With {0,-1,1}, a column is
      // inserted at 2 and old season 1 is renamed in column 3.
      for(int i=0; i<indices.length; i++)
      {
        if(indices[i]<0)
        {
          label =SeasonalPairedValues.getDateString(newTimes[i]);
          model.insertColumn(label,i+1);
        }
        else if((indices[i]-oldIndex)>1)
        {
          // drop one removed season, then look at this time again
          model.deleteColumn(i+1);
          oldIndex++;
          // Stepping i back re-examines the same new date against the shifted columns.
          i--;
        }
        else
        {
          label =SeasonalPairedValues.getDateString(newTimes[i]);
          model.setColumnName(label,i+1);
          oldIndex=indices[i];
        }
      }
      // Drops trailing old seasons beyond the last one kept, leaving one credit column plus one
      // column per new date.
      while(model.getColumnCount()>indices.length+1)
      {
        model.deleteColumn(model.getColumnCount()-1);
      }
      buildTableColumnHeader();
      _spvTable.setDoubleCellEditor();
      _spvTable.setEditable(true);
      int unitSystem=ClientApp.app().getClientUnitSystem();
      _spvTable.setDisplayUnitsSystem(unitSystem);

    }

    /**
     * Returns null before any seasonal model is installed.
     */
    int[] getTimes()
    {
      int[] times = null;
      SeasonalPairedValues spv=(SeasonalPairedValues)saveTable(); // commits edit
      if(spv==null)
        return times;
      times=spv.getTimeArray();
      return times;
    }

    /**
     * Null until setData has installed a seasonal model; otherwise returns a fresh curve carrying
     * the shared _timeInterp.
     */
    Object saveTable()
    {
      if(!(_spvTable.getModel() instanceof SeasonalPairedValuesTableModel))
        return null;
      SeasonalPairedValues curve=new SeasonalPairedValues();
      _spvTable.commitEdit(true);
      ((SeasonalPairedValuesTableModel)_spvTable.getModel()).storeData(curve);
      curve.setTimeInterpolationType(_timeInterp);
      return curve;
    }

    void commitEdit()
    {
      _spvTable.commitEdit(true);
    }
  }

  /**
   * Common base for the two cards, so _currentPanel can hold either one. Its default methods do
   * nothing, return a null table and report non-empty.
   */
  private class RuleTablePanel extends JPanel implements CellEditorListener
  {
    RuleTablePanel(LayoutManager layout)
    {
      super(layout);
    }

    public void editingCanceled(ChangeEvent e)
    {
    }

    public void editingStopped(ChangeEvent e)
    {
      // replot after each accepted edit
      plotTable();
      // The client's unit system is reapplied to both plots after each replot.
      int unitSystemId=ClientApp.app().getClientUnitSystem();
      jPlotPanelStorage.setDisplayUnitsSystem(unitSystemId);
      jPlotPanelCredit.setDisplayUnitsSystem(unitSystemId);
    }

    void setData(Object data){}
    Object saveTable(){return null;}
    public void setTableEditable(boolean enable){}
    boolean isEmpty(){return false;}
    void rebuildTableColumnLabels(){}
    void commitEdit(){ }
  }

  /**
   * Storage plot whose popup view is titled with the current reservoir's name when one is set.
   */
  class G2dPanelStorage extends G2dPanel
  {
    // construct as an empty panel
    G2dPanelStorage()
    {
      super();
    }

    public void showPopupPlot()
    {
      G2dDialog g2dDialog = createPopupPlot();
      String title = "Storage Guide Curve: ";
      if (_currentReservoir != null)
        title += _currentReservoir.getName();
      g2dDialog.setTitle(title);
      g2dDialog.setVisible(true);
    }
  }

  /**
   * Credit plot with its own popup title, which also names the current reservoir when one is set.
   */
  class G2dPanelCredit extends G2dPanel
  {
    G2dPanelCredit()
    {
      super();
    }

    public void showPopupPlot()
    {
      G2dDialog g2dDialog = createPopupPlot();
      String title = "Storage Credit: ";
      if (_currentReservoir != null)
        title += _currentReservoir.getName();
      g2dDialog.setTitle(title);
      g2dDialog.setVisible(true);
    }
  }

  static
  {
    // Registers the glyph that draws SeasonalPairedValuesData, which plotStorage hands to the plot
    // panel; this happens once when the class loads, before any panel can plot.
    G2dGlyphFactory.addMapping(SeasonalPairedValuesData.class.getName(),SeasonalPairedValuesGlyph.class.getName());
    UIManager.getColor("TextField.disabledBackground");
  }

}
