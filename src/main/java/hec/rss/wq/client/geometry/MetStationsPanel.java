/*
 * The panel lets the user pick a met data set in a combo box and, in a two-column table, assign
 * one of that set's active met stations to each sub domain in the loaded geometry's extent.
 * fillPanel loads the geometry, refills the combo and builds the table. Each combo selection
 * change first writes the table's choices into the geometry's met assignment set under the
 * outgoing station set's id, then loads the new set and rebuilds the table from the stored
 * assignments. savePanel replaces the stored map for the current station set with the table's
 * non-null choices. Selecting a row zooms the map to that sub domain, and F5 or a right-click menu
 * on the combo refresh or edit the data sets.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.gui.AbstractEditorPanel;
import hec.lang.NamedType;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.client.geometry.actions.FillNearestElementByMet;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.MetData;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.metstation.MetStation;
import hec.wqengineimpl.geometry.WQMetAssignmentSet;
import hec.wqengineimpl.geometry.WQSubDomainRef;
import hec.wqengineimpl.metstation.WQMetStationSet;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJTable;
import rma.swing.list.RmaListModel;

/**
 * Panel for assigning met stations to sub domains.
 * 
 */
public class MetStationsPanel
    extends AbstractEditorPanel
    implements GeometryEditorTab
{
  private String _tabName;
  private RmaJTable _reachResTable;

  private GeometryEditor _editor;
  private RmaJComboBox<ManagerProxy> _metCombo;
  private JButton _fillNearestBtn;
  private FillNearestElementByMet _fillNearestAction;
  /**
   * Geometry loaded by fillPanel; null until a ManagerProxyWrapper has been passed in, and every
   * table and save path checks it before use.
   */
  WqGeometry _currentGeo;
  /**
   * Station set of the selected met data set, or null when none is selected or it fails to load.
   * Its id keys the assignment map, and saveSelections reads it before metDataSetComboChanged
   * replaces it, so it also serves as the outgoing set on a switch.
   */
  private WQMetStationSet _currentMetStationSet;

  public MetStationsPanel(GeometryEditor editor)
  {
    super(new GridBagLayout());
    _editor = editor;
    // buildControls must run first because addListeners attaches to the combo and table created
    // there.
    buildControls();
    addListeners();
  }

  private void buildControls()
  {
    _tabName = WqI18n.create("Geo.MetStation.TabName").getText();

    JLabel label = WqI18n.create("Geo.MetStation.Label.MetDataSet")
                         .createJLabel();
    GridBagConstraints c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                                                  GridBagConstraints.RELATIVE, 1,
                                                  1, 0.0, 0.0,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE,
                                                  RmaInsets.INSETS5505, 0, 0);
    add(label, c);
    _metCombo = new RmaJComboBox<ManagerProxy>();
    _metCombo.setModifiable(true);
    label.setLabelFor(_metCombo);

    c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                               GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.HORIZONTAL,
                               RmaInsets.INSETS5505, 0, 0);
    add(_metCombo, c);

    // Empty spacer that shares spare width with the combo in a 1.0 to 0.4 ratio, pushing the
    // button east; for example 140 spare pixels give 100 to the combo and 40 to the spacer.
    JLabel expansion = new JLabel();
    c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                               GridBagConstraints.RELATIVE, 1, 1, 0.4, 0.0,
                               GridBagConstraints.WEST,
                               GridBagConstraints.NONE, RmaInsets.INSETS5505,
                               0, 0);
    add(expansion, c);

    _fillNearestBtn = WqI18n.create("Geo.MetStation.Button.FillNearest")
                            .createJButton();
    // The action receives this panel itself, so it can reach the public getters and
    // setMetStationFor below.
    _fillNearestAction = new FillNearestElementByMet(this);
    _fillNearestBtn.setAction(_fillNearestAction);
    c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                               GridBagConstraints.RELATIVE,
                               GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                               GridBagConstraints.EAST, GridBagConstraints.NONE,
                               RmaInsets.INSETS5505, 0, 0);

    add(_fillNearestBtn, c);

    // Table -- assign station to result
    String col1 = WqI18n.create("Geo.MetStation.Table.ReachRes").getText();
    String col2 = WqI18n.create("Geo.MetStation.Table.MetStation").getText();
    String[] columnNames = new String[]{col1, col2};
    _reachResTable = new RmaJTable(this, columnNames)
    {
      @Override
      public boolean isCellEditable(int rowIndex, int vColIndex)
      {
        // can't edit first column, cell editor is the combo box editor.
        if (vColIndex > 0)
          return true;

        return false;
      }

      @Override
      public String getToolTipText(MouseEvent event)
      {
        int row = rowAtPoint(event.getPoint());
        int col = columnAtPoint(event.getPoint());
        if (row >= 0 && col == 0)
        {
          Object selectedSubDomain = getValueAt(row, 0);
          if (selectedSubDomain instanceof SubDomain)
          {
            SubDomain subDomain = (SubDomain) selectedSubDomain;
            // Tooltip reads as the sub domain's type, " : ", then the sub domain's string form.
            return String.valueOf(subDomain.getType()) + " : " + subDomain;
          }
        }
        return super.getToolTipText(event);
      }

    };
    _reachResTable.removePopuMenuFillOptions();
    _reachResTable.removePopupMenuInsertAppendOnly();
    _reachResTable.removePopupMenuSumOptions();

    _reachResTable.setRowHeight(_reachResTable.getRowHeight() + 5);
    // The station column starts with no choices; metDataSetComboChanged swaps in the active
    // stations once a data set is selected.
    _reachResTable.setComboBoxEditor(1, new Object[0]);
    c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                               GridBagConstraints.RELATIVE,
                               GridBagConstraints.REMAINDER,
                               1, 1.0, 1.0,
                               GridBagConstraints.NORTHWEST,
                               GridBagConstraints.BOTH,
                               RmaInsets.INSETS5505, 0, 0);

    add(_reachResTable.getScrollPane(), c);

  }

  private void addListeners()
  {
    _metCombo.addItemListener((ItemEvent e) ->
    {
      // ignore the deselection event.
      if (ItemEvent.DESELECTED == e.getStateChange())
        return;
      metDataSetComboChanged();
    });

    _metCombo.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseReleased(MouseEvent e)
      {
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
          displayMetComboPopup(e.getPoint());
      }
    });

    _reachResTable.getSelectionModel()
                  .addListSelectionListener((ListSelectionEvent e) ->
                  {
                    reachResTableSelected();
                  });

    // F5 while the combo has focus rereads the workspace's data sets and reselects the prior item.
    _metCombo.getActionMap().put("refresh", new AbstractAction()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        refreshMetCombo();
      }
    });
    _metCombo.getInputMap(JComponent.WHEN_FOCUSED)
             .put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "refresh");
  }

  protected void refreshMetCombo()
  {
    Object obj = _metCombo.getSelectedItem();
    // fillMetCombo resets the selection and reloads; restoring the old item afterwards fires the
    // item listener again when it differs from what fillMetCombo chose.
    fillMetCombo();
    _metCombo.setSelectedItem(obj);
  }

  private void reachResTableSelected()
  {
    int selRow = _reachResTable.getSelectedRow();
    // -1 when the selection has been cleared, as happens when rows are deleted.
    if (selRow == -1)
      return;

    final Object selectedSubDomainOrObject = _reachResTable.getValueAt(selRow, 0);
    if (selectedSubDomainOrObject instanceof SubDomain)
    {

      // The zoom runs on a new thread, so the selection listener returns without waiting on the
      // map.
      new Thread("Select element in map")
      {
        @Override
        public void run()
        {
          WqUiUtils.zoomToSubDomain((SubDomain) selectedSubDomainOrObject,
                                    _currentGeo);
        }
      }.start();
    }
  }

  protected void displayMetComboPopup(Point p)
  {
    JPopupMenu menu = new JPopupMenu();
    JMenuItem item = WqI18n.create("WqModule.Menu.Edit").createMenuItem();
    menu.add(item);
    item.addActionListener((ActionEvent e) ->
    {
      displayMetStationEditor();
    });
    menu.show(_metCombo, (int) p.getX(), (int) p.getY());
  }

  private void displayMetStationEditor()
  {
    // The cast assumes the frame has a WaterQualityMode registered; its data set editor is opened
    // from there.
    WaterQualityMode wqMode = (WaterQualityMode) ClientApp.frame()
                                                          .getModeByClass(WaterQualityMode.class);
    wqMode.displayMetDataSetEditor();
    _metCombo.repaint();
  }

  /**
   * update current work items for met combo
   */
  private void metDataSetComboChanged()
  {
    // Must run before the fields change: it stores the table's choices under the outgoing station
    // set's id, so choices made for the previous data set survive the switch.
    saveSelections();

    ManagerProxy managerProxy = (ManagerProxy) _metCombo.getSelectedItem();
    // no met data set selected
    if (managerProxy == null)
    {
      Vector<?> vec = new Vector<Object>();
      _reachResTable.setComboBoxEditor(1, vec);
      _currentMetStationSet = null;
      _fillNearestBtn.setEnabled(false);
      return;
    }

    MetData metData = (MetData) managerProxy.loadManager(null, null);
    if (metData == null)
    {
      Vector<?> vec = new Vector<Object>();
      _reachResTable.setComboBoxEditor(1, vec);
      _currentMetStationSet = null;
      _fillNearestBtn.setEnabled(false);
      return;
    }

    WQMetStationSet meterStationSet = metData.getMetStationSet();
    _currentMetStationSet = meterStationSet;

    // Only active stations are offered, and fill-nearest is enabled only when at least one exists.
    List<MetStation> metStations = meterStationSet.getActiveStations();
    Vector<MetStation> stations = new Vector<MetStation>(metStations);

    _reachResTable.setComboBoxEditor(1, stations);
    _fillNearestBtn.setEnabled(!stations.isEmpty());

    // Rebuilds the rows so column 1 shows the stored assignments for the newly loaded set.
    fillTable();
  }

  private void saveSelections()
  {
    // Rows with no station leave any stored assignment in place; unlike savePanel, the map is not
    // cleared first.
    if (_currentMetStationSet == null)
      return;

    int numRows = _reachResTable.getRowCount();

    if (_currentGeo != null)
    {
      RssWQGeometry geo = _currentGeo.getRssWqGeometry();
      WQMetAssignmentSet assignmentSet = geo.getMetAssignmentSet();

      for (int curRow = 0; curRow < numRows; curRow++)
      {
        // Column 0 always holds a SubDomain because fillTable puts one there.
        SubDomain subDomain = (SubDomain) _reachResTable.getValueAt(curRow, 0);
        MetStation station = (MetStation) _reachResTable.getValueAt(curRow, 1);
        if (station != null)
        {
          assignmentSet.setMetStationId(_currentMetStationSet.getId(),
                                        (WQSubDomainRef) subDomain.getRef(),
                                        station.getId());
        }
      }
    }

  }

  @Override
  public String getTabname()
  {
    return _tabName;
  }

  public void fillPanel(NamedType file)
  {

    // Modified events stay suppressed until queued events run: the reset is posted with
    // invokeLater, and setModified(false) is posted after it, so changes fired during loading
    // never mark the panel dirty.
    setIgnoreModifiedEvents(true);
    // Clearing rows first makes the saveSelections triggered inside fillMetCombo loop over zero
    // rows, so nothing is written into the previous geometry.
    _reachResTable.deleteCells();
    try
    {
      fillMetCombo();
      // Any other argument leaves _currentGeo at its earlier value.
      if (file instanceof ManagerProxyWrapper)
        _currentGeo = (WqGeometry) ((ManagerProxyWrapper) file).getManagerProxy().loadManager(null, null);
      fillTable();
      // fillMetCombo ran before the new geometry was set, so a selected data set is reloaded here
      // against it.
      if (_metCombo.getSelectedIndex() != -1)
      {
        metDataSetComboChanged();
      }
    }
    finally
    {
      EventQueue.invokeLater(() -> setIgnoreModifiedEvents(false));
    }
    EventQueue.invokeLater(() -> setModified(false));
  }

  /**
   * Scans the combo for the first proxy whose getIndex equals stationId, selects it and returns
   * true; returns false when none matches.
   */
  private boolean selectMetStation(Integer stationId)
  {
    int itemCount = _metCombo.getItemCount();
    for (int i = 0; i < itemCount; i++)
    {
      ManagerProxy proxyAt = _metCombo.getItemAt(i);
      int idx = proxyAt.getIndex();
      if (stationId.intValue() == idx)
      {
        _metCombo.setSelectedIndex(i);
        return true;
      }
    }
    return false;
  }

  private void fillTable()
  {
    setIgnoreModifiedEvents(true);
    try
    {
      // The sorter is detached while rows are rebuilt, and a fresh one over the refilled model is
      // installed afterwards, so sorting resets on each fill.
      _reachResTable.setRowSorter(null);
      _reachResTable.deleteCells();

      if (_currentGeo != null)
      {
        RssSystem network = _currentGeo.getNetwork();
        RssWQGeometry geo = _currentGeo.getRssWqGeometry();
        if (geo != null)
        {
          // One row per sub domain in extent, in list order; the station cell is null when nothing
          // is assigned.
          List<SubDomain> subDomains = geo.getSubDomainsInExtent();
          for (int i = 0; i < subDomains.size(); i++)
          {
            SubDomain subDomain = subDomains.get(i);

            Vector<Object> row = new Vector<Object>(2);
            row.add(subDomain);
            MetStation station = getMetStationSelection(subDomain, network);
            row.add(station);
            _reachResTable.appendRow(row);

          }
        }
      }

      _reachResTable.setRowSorter(new TableRowSorter<TableModel>(_reachResTable.getModel()));
    }
    finally
    {
      setIgnoreModifiedEvents(false);
    }

  }

  /**
   * Looks up the stored id under the current set's id and the sub domain's ref, then filters the
   * set's stations by that id and returns the first match. For example, a stored id of 7 in a set
   * holding stations 3 and 7 yields station 7. It returns null when the geometry, set, id or match
   * is missing.
   */
  private MetStation getMetStationSelection(final SubDomain elem,
                                            RssSystem network)
  {
    if (_currentGeo == null)
      return null;

    if (_currentMetStationSet == null)
      return null;

    WQMetAssignmentSet assignmentSet = _currentGeo.getRssWqGeometry().getMetAssignmentSet();
    Integer id = assignmentSet.getMetStationId(_currentMetStationSet.getId(),
                                               elem.getRef());
    if (id == null)
      return null;

    List<MetStation> stations = _currentMetStationSet.getStations(object ->
    {
      if (object.getId() == id.intValue())
        return true;

      return false;
    });

    if (stations == null || stations.size() <= 0)
      return null;

    else
      return stations.get(0);

  }

  private void fillMetCombo()
  {
    // get all the met data sets.
    Vector<ManagerProxy> allMetStations = _editor.getWorkSpace()
                                                 .getManagerProxyList("rss",
                                                                      MetData.class.getName());
    RmaListModel listModel = new RmaListModel(true, allMetStations);

    _metCombo.setModel(listModel);

    // select the item if it is the only one
    if (listModel.getSize() == 1)
      _metCombo.setSelectedIndex(0);
    else
      _metCombo.setSelectedIndex(-1);

    // Called directly so the station set and table update even when the selection did not change
    // and no item event fires.
    metDataSetComboChanged();
  }

  @Override
  public boolean savePanel(NamedType o)
  {
    // An explicit WqGeometry argument wins over the loaded one; with neither there is nothing to
    // save and the result is still true.
    WqGeometry geo = _currentGeo;
    if (o instanceof WqGeometry)
      geo = (WqGeometry) o;
    if (geo == null)
      return true;

    // Commits the cell being edited so its value is in the model before rows are read.
    _reachResTable.commitEdit(true);
    int numRows = _reachResTable.getRowCount();
    RssWQGeometry wqGeom = geo.getRssWqGeometry();

    WQMetAssignmentSet assignmentSet = wqGeom.getMetAssignmentSet();

    if (_currentMetStationSet != null)
    {
      // The current set's map is replaced with an empty one, so sub domains whose station cell is
      // null lose old assignments; other station sets' maps are untouched.
      assignmentSet.setMetStationMap(_currentMetStationSet.getId(),
                                     new HashMap<WQSubDomainRef, Integer>() );

      for (int curRow = 0; curRow < numRows; curRow++)
      {
        SubDomain subDomain = (SubDomain) _reachResTable.getValueAt(curRow, 0);
        MetStation station = (MetStation) _reachResTable.getValueAt(curRow, 1);
        if (station != null)
        {
          WQSubDomainRef subDomainRef = (WQSubDomainRef) subDomain.getRef();
          assignmentSet.setMetStationId(_currentMetStationSet.getId(),
                                        subDomainRef,
                                        station.getId());
        }
      }
    }

    return true;
  }

  public int getTabMnemonic()
  {
    return WqI18n.create("Geo.MetStation.TabName").getMnemonic();
  }

  public List<SubDomain> getSubdomainElements()
  {

    if (_currentGeo != null)
    {
      RssWQGeometry wqGeom = _currentGeo.getRssWqGeometry();
      if (wqGeom != null)
      {
        return wqGeom.getSubDomainsInExtent();
      }
    }
    // A new empty list, never null, when no geometry or WQ geometry is loaded.
    return new ArrayList<SubDomain>();
  }

  public WQMetStationSet getSelectedMetStationSet()
  {
    return _currentMetStationSet;
  }

  public WqGeometry getGeometry()
  {
    return _currentGeo;
  }

  public void setMetStationFor(SubDomain subDomain, MetStation selMetStation)
  {
    int numRows = _reachResTable.getRowCount();
    for (int curRow = 0; curRow < numRows; curRow++)
    {
      SubDomain domain = (SubDomain) _reachResTable.getValueAt(curRow, 0);
      // Matches by identity, so the argument must be the very instance in column 0; every matching
      // row is set.
      if (domain == subDomain)
      {
        _reachResTable.setValueAt(selMetStation, curRow, 1);
      }
    }

  }

  @Override
  public void setEnabled(boolean enable)
  {
    super.setEnabled(enable);
    if (enable)
      metDataSetComboChanged();
  }

  @Override
  public void setModified(boolean modified)
  {
    super.setModified(modified);
  }

  void selectMetStationSet(ManagerProxy proxy)
  {
    if (proxy == null)
    {
      // Null clears the selection; otherwise setSelectedItem fires the item listener when the
      // selection changes.
      _metCombo.setSelectedIndex(-1);
      return;
    }

    _metCombo.setSelectedItem(proxy);
  }

}
