/*
 * Abstract Swing dialog that plots time-series results from the selected runs for chosen model
 * variables, adds a Plot menu for selecting variables and for opening or saving plot types, and
 * notifies PlotTypeListeners after a save. Data flows through getG2dObjects: it asks each
 * PlottableObject for record proxies, matches them against the data sets from the subclass's
 * getTSDataList, wraps each DSS file and pathname in a ModelVariableDataReference, and loads them
 * through getDssList into SimpleDSSData. Opening a plot type first reconfigures the panel and then
 * adds each saved variable to its viewport and scale. Saving walks every scale's model variables
 * back into a PlotType file. _plotObjs, _resRuns and _timewindow must be set before any variable
 * is fetched, and _plotMenu exists only once makeMenus has run.
 */
package hec.res.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.HecG2dDialog;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.event.PlotTypeChangedEvent;
import hec.event.PlotTypeListener;
import hec.geometry.Scale;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.G2dPanelProp;
import hec.gfx2d.PlotType;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DataReference;
import hec.heclib.dss.Group;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.model.ModelVariable;
import hec.model.TSRecord;
import hec.watershed.res.model.Element;
import hec.watershed.res.model.PlottableObject;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import mil.army.usace.hec.rmi.client.OpenPlotTypeDialog;
import hec.rss.client.SelectPlotVariablesJDialog;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.csinterface.RmiFileManager;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSData;
import mil.army.usace.hec.rmi.gfx2d.SimpleDSSDataFactory;

import rma.util.RMAIO;

public abstract class PlotDialog 
  extends HecG2dDialog
{
  /**
   * Vector of runs to plot
   */
  protected Vector _resRuns;
  /**
   * Created in makeMenus; setPlotObjects changes its visibility, so makeMenus must run before
   * setPlotObjects is called.
   */
  private JMenu _plotMenu;
  /**
   * Time-series data sets stored by setTSDataList.
   */
  protected Vector _tsDataVec;

  /**
   * Holds the PlotTypeListener registrations that firePlotTypesChanged walks.
   */
  private EventListenerList _listenerList = new EventListenerList();
  
  public PlotDialog(Frame owner, String title, boolean modal)
  {
    super(owner, title, modal);
  }

  public PlotDialog(Frame owner, String title, boolean modal, Group g)
  {
    super(owner, title, modal, g);
  }

  public PlotDialog(Frame owner, String title, boolean modal, Vector plotObjects, 
                    Vector resRuns, String timewindow) {
    super(owner, title, modal);
    // Runs and the time window are set first because getG2dObjects reads _resRuns and _timewindow
    // when it loads each variable's data.
    setRuns(resRuns);
    setTimeWindow(timewindow);
    Vector g2dObjects = new Vector(); // will fill with list of all graphic primitive objects
    Vector modelVariables = new Vector();
    Object plotObj;
    // Entries that are not PlottableObject contribute no default variables.
    for (int i = 0; i < plotObjects.size(); i++) {
      if ((plotObj = plotObjects.get(i)) instanceof PlottableObject)
        modelVariables.addAll(((PlottableObject)plotObj).getDefaultModelVariables());
    }
    // Sorting requires the variables to be mutually comparable; the sorted order is the order in
    // which their data reach buildComponents.
    Collections.sort(modelVariables);
    // This must come before the loop below, because getG2dObjects returns an empty list while
    // _plotObjs is null.
    setPlotObjects(plotObjects);
    for (int i = 0; i < modelVariables.size(); i++) {
      g2dObjects.addAll(getG2dObjects((ModelVariable)modelVariables.get(i)));
    }
    // The shared factory is reset before line properties are requested for this new set of
    // objects.
    DataTypeFactory.getFactory().reset();
    _gfxPanel.buildComponents(g2dObjects, // the variables
                               DataTypeFactory.getFactory().getLineProperties(g2dObjects));
    // Find all model variable used so far in order to get parametr for legend
    for (int i = 0; i < _gfxPanel.getViewportVector().size(); i++) {
      // Each glyph backed by SimpleDSSData registers its model variable on its scale, once per
      // scale, so that savePlotType can later recover the variables by walking the scales.
      Viewport vp = (Viewport)_gfxPanel.getViewportVector().get(i);
      for (int j = 0; j < vp.getGlyphVector().size(); j++) {
        G2dGlyph glyph = (G2dGlyph)vp.getGlyphVector().get(j);
        Scale sc = glyph.getScale();
        G2dObject g2dObj = (G2dObject)glyph.getG2dObject();
        if (g2dObj instanceof SimpleDSSData) {
          ModelVariable mv = ((SimpleDSSData)g2dObj).getModelVariable();
          if (mv != null && !sc.getModelVariables().contains(mv))
            sc.getModelVariables().add(mv);
        }
      }
    }
  }

  public void makeMenus()
  {
    super.makeMenus();

    // configure the stuff inherited from the HecG2dDialog
    jConfigurePlotLayout.setVisible(false);

    // add our new plot menu before the scale & legend menu
    _plotMenu = new JMenu("Plot");
    _plotMenu.setMnemonic('P');

    JMenuItem menuItem;

    // The labels of these three items are the exact strings that actionPerformed compares against,
    // so renaming a label needs the same change there.
    menuItem = new JMenuItem("Select Variables ...",'S');
    menuItem.addActionListener(this);
    _plotMenu.add(menuItem);
    _plotMenu.addSeparator();
    menuItem = new JMenuItem("Open Plot Type ...",'O');
    menuItem.addActionListener(this);
    _plotMenu.add(menuItem);
    menuItem = new JMenuItem("Save Plot Type ...",'P');
    menuItem.addActionListener(this);
    _plotMenu.add(menuItem);

    // remove the menus after "Edit" so they can be put back after the plot menu
    Vector jMenusToKeep = new Vector();
    JMenu jm;
    // Menus are removed from the right end until "Edit" is reached, so they are re-added in
    // reverse order. For example, Edit, Scale, Legend becomes Edit, Plot, Legend, Scale. Without
    // an "Edit" menu, every menu is moved.
    for (int i = jmb.getMenuCount()-1; i >= 0; --i) {
      jm = jmb.getMenu(i);
      if (jm.getText().equals("Edit"))
        break;
      jmb.remove(jm);
      jMenusToKeep.add(jm);
    }
    jmb.add(_plotMenu);
    // and repopulate with the standard menu stuff
    for (int i = 0; i < jMenusToKeep.size(); i++)
      jmb.add((JMenu)jMenusToKeep.get(i));
  }

  public void setRuns(Vector resRuns)
  {
    _resRuns = resRuns;
  }

  public void actionPerformed(ActionEvent e)
  {
    // A source that is not a JMenuItem throws ClassCastException here.
    JMenuItem mnuItem = (JMenuItem)e.getSource();
    String cmd = mnuItem.getText();
    if ("Select Variables ...".equals(cmd)) {
      selectModelVariables();
      return;
    }
    if ("Save Plot Type ...".equals(cmd)) {
      savePlotType();
      return;
    }
    if ("Open Plot Type ...".equals(cmd)) {
      openPlotType();
      return;
    }
   
    // Any command not handled above falls through to the inherited handler.
    super.actionPerformed(e);
  }

  public void setPlotObjects(Vector plotObjects)
  {
    // A null or empty list hides the Plot menu.
    if (plotObjects == null || plotObjects.size() == 0)
      _plotMenu.setVisible(false);
    else
      _plotMenu.setVisible(true);

    _plotObjs = plotObjects;
  }

  void selectModelVariables()
  {
    // Without plot objects there is nothing to choose from, so no dialog is shown.
    if (_plotObjs == null) return;
    SelectPlotVariablesJDialog dlg = new SelectPlotVariablesJDialog(this);
    dlg.setAvailablePlotObjects(_plotObjs);
    dlg.setSelectedViewports(_gfxPanel.getViewportVector());
    dlg.setVisible(true);
  }

  void openPlotType()
  {
    OpenPlotTypeDialog dialog = new OpenPlotTypeDialog(this, true, 0);
    dialog.setTitle("Open Plot Type ..."); 
    dialog.setFileManager((RmiFileManager)ClientApp.app().getFileManager().getRemote());
    dialog.setElementTypes(getElementTypes());
    dialog.setSubDirectory(ClientApp.app().getAppType());
    Vector filter = new Vector();
    filter.add("*.plotType");
    dialog.setFileFilters(filter);
    dialog.setShowFileExtensions(false);
    dialog.setVisible(true);
    if (dialog.isCanceled())
      return;
    Identifier identifier = dialog.getIdentifier();
    if (identifier == null)
      return;
    // The extension is appended only when it is missing, so "flows" becomes "flows.plotType".
    if (!identifier.getPath().endsWith(".plotType"))
      identifier.setPath(identifier.getPath() + ".plotType");
    openPlotType(identifier);
  }

  public void openPlotType(Identifier identifier)
  {
    // Passes a null extension, unlike the save path, which passes ".plotType".
    Identifier openIdentifier = getOpenIdentifier(identifier, null, false); // Use null extension
    if (openIdentifier == null)
      return;
    HecFile file = openIdentifier.getFile();
    if (file == null)
      return;
    PlotType plotType = new PlotType();
    try {
      boolean ok = plotType.readFile(openIdentifier);
      // A false result or missing panel properties leaves the current plot unchanged.
      if (!ok || plotType.getPanelProperties() == null) {
        System.out.println("openPlotType: failed to read " + identifier.getPath() + " correctly");
        return;
      }
    }
    catch (Exception e) {
      System.out.println("openPlotType: error reading " + identifier.getPath() + " Error " + e);
      e.printStackTrace();
      return;
    }
    configurePlot(plotType);    
  }

  public boolean openPlotType(BufferedReader br)
  {
    // Same as the Identifier version, but reads from a stream and reports success to the caller.
    if (br == null)
      return false;
    PlotType plotType = new PlotType();
    try {
      boolean ok = plotType.readFile(br);
      if (!ok || plotType.getPanelProperties() == null) {
        System.out.println("openPlotType: failed to read plot type correctly");
        return false;
      }
    }
    catch (Exception e) {
      System.out.println("openPlotType: error reading plot type Error " + e);
      e.printStackTrace();
      return false;
    }
    configurePlot(plotType);
    return true;
  }

  void configurePlot(PlotType type)
  {
     // update the panel properties and base models
    _gfxPanel.configurePanel(type.getPanelProperties());
    // Runs after configurePanel because it looks up viewports and scales by index in the panel
    // that configurePanel leaves behind.
    configurePlotVariables(type.getPlotVariables());
    updateUnitSystem(_gfxPanel);
    // update the gui
    _gfxPanel.revalidate();
    repaint();
  }

  void configurePlotVariables(Vector plotVariables)
  {
    // setup the viewports and glyphs for each model var
    // Use the factory to get line properties like color etc.
    DataTypeFactory.getFactory().reset();
    for (int index = 0; index < plotVariables.size(); index++) {
      ModelVariable mv = (ModelVariable)plotVariables.get(index);
      // The run check is inside the loop, but it breaks on the first variable, so the message
      // appears at most once and no variable is added.
      if (_resRuns == null) {
        noRunsSelectedMessage("Res");
        break;
      }
      Vector resRuns = _resRuns;
      int numRuns = resRuns.size();
      System.out.println("getTSDataList: plotting " + numRuns + " runs");
      if (numRuns <= 0) {
        noRunsSelectedMessage("Res");
        break;
      }
      Vector g2dObjects = getG2dObjects(mv); // get the g2dObjects for this var
      // if there is a valid scale for this model variable get it
      Viewport vp;
      Scale sc = null;
      // add this model variable to the scale
      int vpIndex = mv.getViewportIndex();
      // A stored viewport index outside the current panel skips the variable; for example, index 2
      // with two viewports.
      if (vpIndex < 0 || vpIndex >= _gfxPanel.getViewportVector().size())
        continue;
      vp = (Viewport)_gfxPanel.getViewportVector().get(vpIndex);
      if (vp == null)
        continue;
      // A scale index of -1 means no scale, and the objects are then added to the viewport without
      // one.
      if (mv.getScaleIndex() != -1) {
        sc = (Scale)vp.getScaleVector().get(mv.getScaleIndex());
        // The variable is recorded on its scale before its data are checked, so a variable with no
        // data still stays on the scale for later saves.
        if (sc != null)
          sc.getModelVariables().add(mv);
      }
      if (g2dObjects.size() == 0)
        continue;
      // Returns one line property per object, matched to g2dObjects by index.
      List lineProperties = DataTypeFactory.getFactory().getLineProperties(g2dObjects, getParamFromModelVariable(mv));
      for (int i = 0; i < g2dObjects.size(); i++) {
        if (sc != null)
          vp.addG2dObject((G2dObject)g2dObjects.get(i),
                          (G2dLineProperties)lineProperties.get(i), sc);
        else
          vp.addG2dObject((G2dObject)g2dObjects.get(i),
                          (G2dLineProperties)lineProperties.get(i));
      }
    }
    // The legend is rebuilt once, after every variable has been added.
    _gfxPanel.getLegendPanel().refreshLegendItems();
  }

  /**
   * Builds the parameter string used for line properties. A parameter id of -1 returns just the
   * qualifier, which may be null; otherwise a parameter string P and qualifier Q give "P-Q".
   */
  public String getParamFromModelVariable(ModelVariable mv) {
    if (mv.getParamId() == -1)
      return mv.getNameQualifier();
    String paramString = Parameter.getParamString(mv.getParamId());
    if (mv.getNameQualifier() != null)
      paramString += "-" + mv.getNameQualifier();
    return paramString;
  }

  /*
   * Save the plot type currently shown in the G2dPanel
   */
  void savePlotType()
  {
    // Saving needs plot objects; the same null check guards selectModelVariables.
    if (_plotObjs == null) return;
    OpenPlotTypeDialog dialog = new OpenPlotTypeDialog(this, true, 1);
    dialog.setTitle("Save Plot Type ..."); 
    dialog.setFileManager((RmiFileManager)ClientApp.app().getFileManager().getRemote());
    dialog.setSubDirectory(ClientApp.app().getAppType());
    dialog.setElementTypes(getElementTypes());
    Vector filter = new Vector();
    filter.add("*.plottype");
    dialog.setFileFilters(filter);
    dialog.setVisible(true);
    if (dialog.isCanceled())
      return;
    Identifier identifier = dialog.getIdentifier();
    if (identifier == null)
      return;
    savePlotType(identifier);
  }

  /*
   * Save the plot type currently shown in the G2dPanel
   */
  private void savePlotType(Identifier identifier)
  {
    // get the model variables from each plot variable
    Vector plotVariables = new Vector();
    // objectTypes accumulates the bitwise OR of every saved variable's object type id.
    int objectTypeId, objectTypes = 0;
    for (int k = 0; k < _gfxPanel.getViewportVector().size(); k++) {
      Viewport vp = (Viewport)_gfxPanel.getViewportVector().get(k);
      for (int i = 0; i < vp.getScaleVector().size(); i++) {
        Scale sc = (Scale)vp.getScaleVector().get(i);
        sc.getAxis(1);
        Vector modelVariables = sc.getModelVariables();
        if (modelVariables == null || modelVariables.size() <= 0)
          continue;
        ModelVariable mv;
        for (int j = 0; j < modelVariables.size(); j++) {
          mv = (ModelVariable)modelVariables.get(j);
          // Records the current viewport on each variable, so reopening places it back in viewport
          // k.
          mv.setViewportIndex(k);
          objectTypeId = Element.getObjectTypeId(mv);
          objectTypes |= objectTypeId;
        }
        plotVariables.addAll(modelVariables);
      }
    }
    // prefix the file name with the combined object types
    String filename = RMAIO.getFileFromPath(identifier.getPath());
    String directory = RMAIO.getDirectoryFromPath(identifier.getPath());
    StringBuilder sb = new StringBuilder(String.valueOf(objectTypes));
    sb.append("-").append(filename);
    identifier.setPath(directory + "/" + sb.toString());

    Identifier openIdentifier = getOpenIdentifier(identifier, ".plotType", true);
    if (openIdentifier == null) return;
    HecFile file = openIdentifier.getFile();
    if (file == null)
      return;
    // A null writer ends the save before anything is written.
    BufferedWriter bw = file.getBufferedWriter();
    if (bw == null)
      return;
    // Save panel layout
    G2dPanelProp panelProp = _gfxPanel.getProperties();
    PlotType simpleType = new PlotType();
    simpleType.setName(identifier.getName());
    simpleType.setPlotVariables(plotVariables);
    simpleType.setPanelProperties(panelProp);
    try {
      simpleType.writeFile(openIdentifier);
    }
    catch (Exception e) {
      System.out.println("Error writing PlotType " + e.getMessage());
    }
    // Listeners are notified after every write attempt, even one where writeFile threw, since that
    // exception is only printed.
    firePlotTypesChanged(0);
  }

  // these are the DSS pathname parameter data references for a given model variable
  Vector getG2dObjects(ModelVariable mv)
  {
    Vector refs = new Vector();
    // A null variable or no plot objects both give an empty list.
    if (mv == null) return refs;
    if (_plotObjs == null) return refs;
    Object plotObj;
    PlottableObject po;
    for (int i = 0; i < _plotObjs.size(); i++) {
      if ((plotObj = _plotObjs.get(i)) instanceof PlottableObject) {
        po = (PlottableObject)plotObj;
        if (po == null) continue;
        // getTSRecords appends this variable's record proxies to refs, given the current runs.
        po.getTSRecords(mv, refs, _resRuns);
      }
    }
    Vector g2dObjs = new Vector();
    TSRecordProxy tsr;
    TSRecord rec;
    ModelVariableDataReference ref;
    Vector dataList;
    TSDataSet modelData;
    String filename, path;
    int gmtOffset = 0;
    // Converts the watershed time zone's raw offset from milliseconds to whole hours, truncating;
    // for example, -18000000 gives -5 and 19800000 gives 5.
    if (ClientApp.app() != null && ClientApp.app().Workspace() != null)
      gmtOffset = ClientApp.app().Workspace().getWatershedTimeZone().getRawOffset() / 3600000;
    for (int i = 0; i < refs.size(); i++) {
      if ((tsr = (TSRecordProxy)refs.get(i)) == null) 
        continue;
      // Each record proxy is matched against every data set, so one proxy can yield one reference
      // per data set.
      dataList = getTSDataList(mv);
      for (int j = 0; j < dataList.size(); j++) {
        modelData = (TSDataSet)dataList.get(j);
        // Data sets that do not hold this record by name and variable id are skipped.
        if ((rec = modelData.getTSRecord(tsr.getName(), tsr.getVariableId())) == null)
          continue;
        filename = rec.getDSSFilename();
        path = rec.getDSSPathname();
        System.out.println("getG2dObject: file=" + filename + "\n path=" + path);
        ref = new ModelVariableDataReference(this, path, filename, mv);
        ref.setGmtOffset(gmtOffset);
        g2dObjs.add(ref);
      }
    }
    // Each reference is loaded with the dialog's time window; references that fail to load are
    // dropped.
    return getDssList(g2dObjs, _timewindow);
  }

  public void setTSDataList(Vector tsDataVec)
  {
    _tsDataVec = tsDataVec;
  }

  public G2dPanel getG2dPanel()
  {
    return _gfxPanel;
  }

  /**
   * Add the given <code>PlotTypeListener</code> to the list of listeners.
   */
  public void addPlotTypeListener(PlotTypeListener listener) {
    _listenerList.add(PlotTypeListener.class, listener);
  }

  /**
   * Remove the given <code>PlotTypeListener</code> from the list of listeners.
   */
  public void removePlotTypeListener(PlotTypeListener listener) {
    _listenerList.remove(PlotTypeListener.class, listener);
  }

  /**
   * Tell all listeners that a set of <code>PlotType</code>s has changed.
   */
  protected void firePlotTypesChanged(int how) {
    // Lazily create the event:
    PlotTypeChangedEvent event = null;
    Object listeners[] = _listenerList.getListeners(PlotTypeListener.class);
    // Listeners are called from the most recently added to the first. A single event is shared
    // among them, and none is created when there are no listeners.
    for (int i = listeners.length - 1; i >= 0; --i) {
      if (event == null)
        event = new PlotTypeChangedEvent(this, how);
      ((PlotTypeListener)listeners[i]).plotTypesChanged(event);
    }
  }

  /**
   * Supplies the TSDataSet list that getG2dObjects searches for each record of the given variable.
   */
  protected abstract Vector getTSDataList(ModelVariable mv);

  private void noRunsSelectedMessage(String modelType)
  {
    // A modal message whose text includes the model type; for example, "Res" gives "...contain Res
    // models".
    JOptionPane.showMessageDialog(ClientApp.app().frame(),
                                  "No Runs Selected or no selected Runs contain " + modelType + " models",
                                  "No Runs Found",
                                  JOptionPane.INFORMATION_MESSAGE);
  }
  public Vector getDssList(Vector refs, String timeWindow)
  {
    Vector dataList = new Vector();
    if (refs == null) return dataList;
    DSSManager dssMgr = null;
    try { 
      // Any failure to reach the DSS manager is printed, and an empty list is returned.
      dssMgr = (DSSManager)ClientApp.app().Workspace().getData().getDSSFileManager().getRemote(); 
    } 
    catch (Exception ex) { 
      System.out.println("getDssList: failed to get dssfilemanager " + ex); 
    }
    if (dssMgr == null) return dataList;
    SimpleDSSDataFactory factory = new SimpleDSSDataFactory(dssMgr);
    SimpleDSSData tsData;
    DataReference ref;
    for (int i = 0; i < refs.size(); i++) {
      // Every element must be a DataReference, or this cast throws.
      ref = (DataReference)refs.get(i);
System.out.println("ref.getFilename = " + ref.getFilename()
                   + " ref.getPath = " + ref.getPath());
      try {
        // Only ModelVariableDataReference entries get a variable and a fallback parameter; plain
        // references are loaded as they are.
        tsData = factory.newSimpleDSSData(ref.getFilename(), ref.getPath(), timeWindow);
        if (ref instanceof ModelVariableDataReference) {
          ModelVariable mv = ((ModelVariableDataReference)ref).getModelVariable();
          tsData.setModelVariable(mv);
          // fall back to the model variable's parameter when the data has none
          if (tsData.getYParameterId() == -1 && mv != null 
                    && mv.getParamId() != -1)
            tsData.setYParameterId(mv.getParamId());
        }
      }
      catch (Exception ex) {
        // An exception skips only this reference; the loop continues with the rest.
        System.out.println("getDssList: error getting data for " + ref.getFilename()
                           + ":" + ref.getPath());
        tsData = null;
        continue;
      }
      // Null or empty data are dropped, so the result can be shorter than refs.
      if (tsData == null || tsData.size() <= 0) {
        System.out.println("failed to get data for " + ref.getFilename() + ":" + ref.getPath());
        continue;
      }
      // The GMT offset set in getG2dObjects is carried over onto the loaded data.
      tsData.setGmtOffset(ref.getGmtOffset());
      dataList.addElement(tsData);
    }
    return dataList;
  }

  private int[] getElementTypes()
  {
    if (_plotObjs == null)
      return new int[0];
    // Collects the distinct element type ids in first-seen order; for example, types 2, 5, 2 give
    // [2, 5]. Non-Element objects are ignored.
    Vector elementTypes = new Vector(_plotObjs.size());

    Object plotObj;
    Integer intObj;
    for (int i = 0; i < _plotObjs.size(); i++) {
      if ((plotObj = _plotObjs.get(i)) instanceof Element) {
        intObj = new Integer(((Element)plotObj).getElementTypeId());
        if (!elementTypes.contains(intObj)) elementTypes.add(intObj);
      }
    }

    int[] eTypes = new int[elementTypes.size()];
    for (int i = 0; i < elementTypes.size(); i++)
      eTypes[i] = ((Integer)elementTypes.get(i)).intValue();

    return eTypes;
  }
}
