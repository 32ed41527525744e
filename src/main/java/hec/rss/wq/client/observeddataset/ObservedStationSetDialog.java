/*
 * Edits observed station datasets through an editor panel held in _payload, with a menu and an
 * extra button that act on the panel's selected dataset. Create, delete and save-as run through
 * callbacks that the owning code registers, and their results are mirrored into _obsDataList and
 * the panel. The update button and the select-active item both read the first station set in the
 * workspace and match its observed stations to dataset stations by name, ignoring case. Data is
 * loaded by fillForm or fillFormForSimulation; the simulation variant leaves only select-active
 * visible in the menu.
 */
package hec.rss.wq.client.observeddataset;

import com.google.common.flogger.FluentLogger;
import com.vividsolutions.jts.geom.Geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.gui.MoverDialog;
import hec.io.FilePath;
import hec.io.Identifier;
import hec.model.DataStruct;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.ui.OkApplyCancelDialog;
import hec.rss.wq.util.WqI18n;
import hec.watershed.model.Station;
import hec.watershed.model.StationSet;
import hec.watershed.model.StationSetDataList;
import hec.watershed.model.StationSetDataObject;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqengineimpl.observed.WQObsStation;
import hec.wqengineimpl.observed.WQObsStationSet;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.io.HecFileImpl;

import rma.swing.RmaJButton;

public class ObservedStationSetDialog extends OkApplyCancelDialog {
  private static final FluentLogger logger = FluentLogger.forEnclosingClass();
  /**
   * Package-private so the menu listener can enable these per selection each time the menu opens.
   */
  JMenuItem _deleteStationSetMenuItem;
  JMenuItem _selectActiveStationsMenuItem;
  JMenuItem _saveAsStationSetMenuItem;
  /**
   * Set by the add* methods; while a callback is null, its menu action does nothing.
   */
  private ObservedStationSetDialog$ObsStationSetCreator _obsStationCreator;
  private ObservedStationSetDialog$ObsStationSetDeleter _obsStationDeleter;
  private ObservedStationSetDialog$ObsStationSetSaveAs _obsStationSaveAs;
  private ObservedStationSetDialog$ObsStationSetRename _obsStationSetRename;
  private JMenu _obsStationMenu;
  /**
   * After fillForm this is the very list the caller passed, so additions and removals here also
   * change the caller's list.
   */
  private List<ObsDatasetManager> _obsDataList = new ArrayList<>();
  private RmaJButton _updateFromWSModuleButton;

  public ObservedStationSetDialog(Window owner, Dialog.ModalityType modal) {
    super(owner, new ObsDataSetEditorPanel(), modal);
    // Must run before addListeners, which dereferences the button this creates.
    addComponents();
    JMenuBar jmb = new JMenuBar();
    this.setJMenuBar(jmb);
    _obsStationMenu = new JMenu("Observed Dataset");
    _obsStationMenu.addMenuListener(new ObservedStationSetDialog$MenuListenerImpl(this));

    JMenuItem newObsStationItem = new JMenuItem("New...");
    // A created dataset is appended to the list and added to the panel as the selected entry; a
    // null result adds nothing.
    newObsStationItem.addActionListener(e -> {
      if (_obsStationCreator != null) {
        ObsDatasetManager mgr = _obsStationCreator.createObsStationSet();
        if (mgr == null) return;
        _obsDataList.add(mgr);
        ((ObsDataSetEditorPanel) _payload).addToPanel(Collections.singletonList(mgr), mgr);
      }
    });
    _obsStationMenu.add(newObsStationItem);

    _selectActiveStationsMenuItem = WqI18n.create("ObsData.SelectActive.Menu").createMenuItem();
    _selectActiveStationsMenuItem.addActionListener(e -> selectActiveStations());
    _obsStationMenu.add(_selectActiveStationsMenuItem);

    _saveAsStationSetMenuItem = WqI18n.create("MetData.Menu.SaveAs").createMenuItem();
    _saveAsStationSetMenuItem.addActionListener(e -> saveAs());
    _obsStationMenu.add(_saveAsStationSetMenuItem);

    _deleteStationSetMenuItem = new JMenuItem("Delete...");
    _deleteStationSetMenuItem.addActionListener(e -> delete());
    _obsStationMenu.add(_deleteStationSetMenuItem);

    jmb.add(_obsStationMenu);
    addListeners();
  }

  private void addListeners() {
    _updateFromWSModuleButton.addActionListener(e -> updateFromWSModule());
  }

  /**
   * Refreshes the selected dataset from the watershed. Only active stations whose names match an
   * observed watershed station, ignoring case, are kept, and each is overwritten with that
   * station's attributes. Example: active stations "a" and "x" with watershed stations "A" and "D"
   * leave only "a", which is renamed "A". The set's station list is then replaced by the kept
   * stations.
   */
  private void updateFromWSModule() {
    final ObsStationSet obsData = ((ObsDataSetEditorPanel) _payload)._stationSet;

    if (obsData == null) return;

    final String msg = WqI18n.create("ObsData.UpdateFromWatershed.Confirm.msg").format(obsData.getName());
    final String title = WqI18n.create("ObsData.UpdateFromWatershed.Confirm.title").getText();

    // Anything but Yes, including closing the prompt, leaves the dataset untouched.
    final int choice = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
    if (choice != JOptionPane.YES_OPTION) {
      return;
    }

    //Get Station Set from Graphical workspace.
    StationSetDataList graphicalStationSetList = (StationSetDataList) ClientApp.Workspace().getDataListContainer().getDataList(StationSet.class.getName());
    DataStruct[] stationSetDataStructs = graphicalStationSetList.getObjectArray();
    // Only the first station set in the workspace is used; with none, nothing changes.
    if (stationSetDataStructs == null || stationSetDataStructs.length <= 0) return;
    List<ObsStation> stations = new ArrayList<>();
    StationSet stationSet = ((StationSetDataObject) stationSetDataStructs[0]).getStationSet();
    if (stationSet == null) return;
    if (stationSet != null) {
      ArrayList<Station> observedStations = new ArrayList<>(stationSet.getFeatures(Station::isObservedStation));
      stations = obsData.getActiveStations();
      stations.removeIf(obsStation -> observedStations.stream().noneMatch(s -> s.getName().equalsIgnoreCase(obsStation.getName())));
      for (ObsStation obsStation : stations) {
        // Stations that are not WQObsStation stay in the list but are not updated.
        if (!(obsStation instanceof WQObsStation)) continue;

        final WQObsStation wqObsStation = (WQObsStation) obsStation;
        observedStations
                .stream()
                .filter(s -> s.getName().equalsIgnoreCase(wqObsStation.getName()))
                .findFirst()
                .ifPresent(s -> updatedWqStationFromWatershed(wqObsStation, s));
        // For each variable, only the first DSS source gets the profile flag, and it reads the
        // flag after the station was refreshed above.
        wqObsStation.getVariables().forEach(v -> v.getDataSources().stream().filter(d -> d instanceof DssData)
                .findFirst()
                .ifPresent(dssData -> ((DssData) dssData).setIsProfile(wqObsStation.isProfileStation())));
      }
    }

    ((ObsDataSetEditorPanel) _payload).getSelectedObsData().getObsStationSet().setObsStations(stations);
    ((ObsDataSetEditorPanel) _payload).updateView();
    ClientApp.app().getFrame().getMapPanel().paintMap();

    // Reloads the panel with the same list and selection so the refreshed stations are shown.
    fillForm(_obsDataList, ((ObsDataSetEditorPanel) _payload).getSelectedObsData());
    super.setModified(true);
  }

  /**
   * Copies every station attribute, including the name's letter case, from the watershed station
   * onto the observed one. The watershed elevation goes into the reference elevation, and the
   * geometry is passed through clone() instead of being assigned directly.
   */
  private void updatedWqStationFromWatershed(WQObsStation wqObsStation, Station matchingStation) {
    wqObsStation.setName(matchingStation.getName());
    wqObsStation.setDescription(matchingStation.getDescription());
    wqObsStation.setGeometry((Geometry) matchingStation.getGeometry().clone());
    wqObsStation.setStationIconLocation(matchingStation.getStationIconLocation());
    wqObsStation.setIsProfileStation(matchingStation.isProfileStation());
    wqObsStation.setStreamStation(matchingStation.getStreamStation());
    wqObsStation.setNearestMeridian(matchingStation.getNearestMeridian());
    wqObsStation.setLatitude(matchingStation.getLatitude());
    wqObsStation.setLongitude(matchingStation.getLongitude());
    wqObsStation.setReferenceElevation(matchingStation.getElevation());
    wqObsStation.setIsMetStation(matchingStation.isMetStation());
    wqObsStation.setIsObserved(matchingStation.isObservedStation());
    wqObsStation.setStreamName(matchingStation.getStreamName());
  }

  private void addComponents() {
    _updateFromWSModuleButton = new RmaJButton(WqI18n.create("ObsData.Button.UpdateFromWatershed").getText());
    // Places the button in the first cell of the command panel's row, anchored lower-left, without
    // stretching it horizontally.
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.SOUTHWEST;
    constraints.weightx = 0.0;
    constraints.weighty = 0.001;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    _buttonCmdPanel.add(_updateFromWSModuleButton, constraints);
  }

  /**
   * Forces select-active visible and enabled and hides every other item; the menu listener still
   * resets its enabled state from the selection whenever the menu opens.
   */
  private void updateToSimulationMenu() {
    _selectActiveStationsMenuItem.setVisible(true);
    _selectActiveStationsMenuItem.setEnabled(true);
    for (int index = 0; index < _obsStationMenu.getMenuComponentCount(); index++) {
      Component component = _obsStationMenu.getItem(index);
      if (component != _selectActiveStationsMenuItem) _obsStationMenu.getItem(index).setVisible(false);
    }
  }

  /**
   * Every list entry whose name matches any returned name, ignoring case, is removed. Iterating
   * backwards keeps unvisited indices stable: [A, b, C] with names ["B"] checks C, removes b, then
   * checks A, giving [A, C].
   */
  private void delete() {
    if (_obsStationDeleter != null) {
      ObsDatasetManager current = ((ObsDataSetEditorPanel) _payload).getSelectedObsData();
      List<String> names = _obsStationDeleter.deleteObsStationSet(current);
      if (names == null || names.isEmpty()) return;
      for (String name : names) {
        for (int i = _obsDataList.size() - 1; i >= 0; --i) {
          if (_obsDataList.get(i)
                  .getName()
                  .equalsIgnoreCase(name)) {
            _obsDataList.remove(i);
          }
        }
      }
      ((ObsDataSetEditorPanel) _payload).removeFromPanel(names);
    }
  }

  /**
   * Keeps the current name and sends only the panel's description; the panel refreshes its entry
   * just when the callback returns non-null.
   */
  private void rename() {
    if (_obsStationSetRename != null) {
      ObsDatasetManager current = ((ObsDataSetEditorPanel) _payload).getSelectedObsData();
      ObsDatasetManager newObsList = _obsStationSetRename.renameObsStationSet(current, current.getName(), ((ObsDataSetEditorPanel) _payload).getCurrentDescription());
      if (newObsList == null) return;
      ((ObsDataSetEditorPanel) _payload).updateCurrentRenamed();
    }
  }

  /**
   * Copies the panel's edits into a new dataset and can leave the original as it was. If the
   * original has unsaved model changes, it is first written to a fresh temp path, created and
   * deleted only to get a unique name, and that path becomes the restore point. Otherwise the
   * restore point is its own identifier. After the panel is saved and the copy is made, unless the
   * user chose Yes, the original is reread from the restore point, so only the copy keeps the
   * edits.
   */
  private void saveAs() {
    if (_obsStationSaveAs != null) {
      ObsDatasetManager current = ((ObsDataSetEditorPanel) _payload).getSelectedObsData();
      // Defaults to No, so when the dialog is unmodified and no prompt appears, the original is
      // always reverted.
      int answer = JOptionPane.NO_OPTION;
      Identifier originalId = current.getIdentifier();
      if (current.isModified()) {
        String file = "";
        try {
          File temp = File.createTempFile("ObsData" + Long.toString(System.currentTimeMillis()), null);
          temp.delete();
          file = temp.getAbsolutePath();
          originalId = new Identifier(file, new HecFileImpl(new FilePath(file)));
          current.writeFile(originalId);
        } catch (IOException e) {
          System.out.println(e.getMessage());
        }
      }
      if (isModified()) {
        answer = JOptionPane.showConfirmDialog(
                this._payload,
                current.toString() + " has changed.\nWould you like to save?",
                "Save",
                JOptionPane.YES_NO_OPTION
        );
      }
      ((ObsDataSetEditorPanel) _payload).savePanel();
      setModified(false);
      ObsDatasetManager newObsList = _obsStationSaveAs.saveAsObsStationSet(current, current.getName(), ((ObsDataSetEditorPanel) _payload).getCurrentDescription());

      if (answer != JOptionPane.YES_OPTION) {
        current.readFile(originalId);
      }
      // By this point the revert has already happened, even when no copy was made.
      if (newObsList == null) return;

      ClientWorkspace workspace = ClientApp.Workspace();
      if (workspace != null) {
        workspace.saveWorkspace();
      }
      // The workspace is saved before the new copy joins the list and becomes the only dataset
      // shown in the panel after clearing.
      _obsDataList.add(newObsList);
      ((ObsDataSetEditorPanel) _payload).clearPanel();
      ((ObsDataSetEditorPanel) _payload).addToPanel(Collections.singletonList(newObsList), newObsList);
    }
  }

  /**
   * Each of these setters replaces any earlier callback; only one of each kind is kept.
   */
  public void addNewObsStationCreator(ObservedStationSetDialog$ObsStationSetCreator callback) {
    _obsStationCreator = callback;
  }

  public void addObsStationDeleter(ObservedStationSetDialog$ObsStationSetDeleter callback) {
    _obsStationDeleter = callback;
  }

  public void addObsStationRename(ObservedStationSetDialog$ObsStationSetRename callback) {
    _obsStationSetRename = callback;
  }

  public void addSaveAsObsStation(ObservedStationSetDialog$ObsStationSetSaveAs callback) {
    _obsStationSaveAs = callback;
  }

  /**
   * A null or empty list disables the update button, since updateFromWSModule needs a dataset to
   * act on.
   */
  public void fillForm(List<ObsDatasetManager> obsData, ObsDatasetManager selectedObsData) {
    _obsDataList = obsData;
    ((ObsDataSetEditorPanel) _payload).fillPanel(obsData, selectedObsData);
    _updateFromWSModuleButton.setEnabled(obsData != null && !obsData.isEmpty());
  }

  /**
   * The menu is reduced before loading, so later menu opens only show select-active.
   */
  public void fillFormForSimulation(List<ObsDatasetManager> obsData, ObsDatasetManager selectedObsData) {
    updateToSimulationMenu();
    _obsDataList = obsData;
    ((ObsDataSetEditorPanel) _payload).fillPanel(obsData, selectedObsData);
    _updateFromWSModuleButton.setEnabled(obsData != null && !obsData.isEmpty());
  }

  /**
   * Pushes the panel's current edits into the model objects.
   */
  public void saveForm() {
    ((ObsDataSetEditorPanel) _payload).savePanel();
  }

  public void setSelectedStation(WQObsStation station) {
    ((ObsDataSetEditorPanel) _payload).setSelectedStation(station);
  }

  /**
   * Read by the menu listener to decide which items are enabled.
   */
  public ObsDatasetManager getSelectedObsData() {
    return ((ObsDataSetEditorPanel) _payload).getSelectedObsData();
  }

  /**
   * Lets the user choose active stations with a mover dialog. First, every observed watershed
   * station that the selected dataset lacks, compared by name ignoring case, is added as a new
   * inactive station. After OK, stations in the selected column become active and those in the
   * available column inactive. Cancelling leaves the flags unchanged, but the stations added
   * earlier stay in the set.
   */
  private void selectActiveStations() {
    if (((ObsDataSetEditorPanel) _payload)._stationSet == null) return;

    StationSetDataList graphicalStationSetList = (StationSetDataList) ClientApp.Workspace().getDataListContainer().getDataList(StationSet.class.getName());
    DataStruct[] stationSetDataStructs = graphicalStationSetList.getObjectArray();
    if (stationSetDataStructs == null || stationSetDataStructs.length <= 0) return;
    StationSet stationSet = ((StationSetDataObject) stationSetDataStructs[0]).getStationSet();
    ArrayList<Station> stationArrayList = new ArrayList<>(stationSet.getFeatures(Station::isObservedStation));

    final MoverDialog dlg = new MoverDialog(this, true, "Set Active Observed Stations");
    dlg.setAvailableListLabel("Inactive Obs Stations");
    dlg.setSelectedListLabel("Active Obs Stations");
    dlg.setSelectionType(100);
    dlg.setDescVisible(false);

    List<? extends ObsStation> modStations = ((ObsDataSetEditorPanel) _payload)._stationSet.getStations();

    for (Station station : stationArrayList) {
      // Fetched again for each watershed station, so stations added in earlier iterations count in
      // the duplicate check.
      WQObsStationSet oldObsStation = ((ObsDataSetEditorPanel) _payload).getSelectedObsData().getObsStationSet();
      final boolean isNotExists = oldObsStation.getStations().stream().noneMatch(m -> m.getName().equalsIgnoreCase(station.getName()));
      if (isNotExists) oldObsStation.addStation(createWQObsStation(station));
    }

    // Collected into sets, so each station appears once, and the lists follow set iteration order
    // rather than the stations' order.
    Set<WQObsStation> allStations = modStations.stream().filter(WQObsStation.class::isInstance).map(WQObsStation.class::cast).collect(Collectors.toSet());
    Set<WQObsStation> activeStations = allStations.stream().filter(WQObsStation::isActive).collect(Collectors.toSet());
    // Both columns show station names rather than object text.
    dlg.setSelectedCellRenderer(new ObservedStationSetDialog$ObsStationListCellRenderer());
    dlg.setAvailableCellRenderer(new ObservedStationSetDialog$ObsStationListCellRenderer());
    dlg.clearForm();
    dlg.setData(Arrays.asList(allStations.toArray()), Arrays.asList(activeStations.toArray()));
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
    if (dlg.isCanceled()) return;

    Object[] selectedObjs = dlg.getSelectedObjects();
    Object[] availableObjects = dlg.getAvailableObjects();
    ObsDatasetManager selectedObsData = ((ObsDataSetEditorPanel) _payload).getSelectedObsData();

    for (Object selectedObj : selectedObjs) {
      if (selectedObj instanceof WQObsStation) {
        WQObsStation obsStation = (WQObsStation) selectedObj;
        final boolean isActiveNotExists = selectedObsData.getObsStationSet().getActiveStations().stream().noneMatch(o -> o.getName().equalsIgnoreCase(obsStation.getName()));
        if (isActiveNotExists) {
          selectedObsData.getObsStationSet().getStations().stream().filter(s -> s.getName().equalsIgnoreCase(obsStation.getName())).findFirst()
                  .ifPresent(station -> station.isActive());
        }
        obsStation.setActive(true);
      }
    }

    // Anything left in the available column is explicitly deactivated, even if it was active
    // before.
    for (Object available : availableObjects) {
      if (available instanceof WQObsStation) {
        final WQObsStation wqObsStation = (WQObsStation) available;
        wqObsStation.setActive(false);
      }
    }

    ((ObsDataSetEditorPanel) _payload).updateView();
    ClientApp.app().getFrame().getMapPanel().paintMap();
    // Reloads the panel so the new active flags appear, then marks the dialog modified.
    fillForm(_obsDataList, ((ObsDataSetEditorPanel) _payload).getSelectedObsData());
    super.setModified(true);
  }

  /**
   * New stations start inactive, then take every attribute from the watershed station.
   */
  private WQObsStation createWQObsStation(Station station) {
    WQObsStation newStation = new WQObsStation();
    newStation.setActive(false);
    updatedWqStationFromWatershed(newStation, station);
    return newStation;
  }
}
