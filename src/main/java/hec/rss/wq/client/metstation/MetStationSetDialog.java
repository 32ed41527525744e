/*
 * Dialog around a MetDataSetEditorPanel for editing met datasets. In water quality mode it adds a
 * Met Dataset menu: New, Select Active, Save As and Delete. These actions call callbacks set
 * through the add methods and keep _metDataList and the panel in step. Items whose callback was
 * never set do nothing when chosen. fillForm loads the list and selection; saveDialog validates
 * the panel before saving it. Select Active merges the workspace's met stations into the panel's
 * current station set. It then lets the user move stations between the inactive and active lists.
 */
package hec.rss.wq.client.metstation;

import com.vividsolutions.jts.geom.Geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.gui.MoverDialog;
import hec.io.FilePath;
import hec.io.Identifier;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.model.MetData;
import hec.rss.wq.ui.OkApplyCancelDialog;
import hec.rss.wq.util.WqI18n;
import hec.watershed.model.Station;
import hec.watershed.model.StationSetDataList;
import hec.watershed.model.StationSetDataObject;
import hec.wqenginecore.metstation.MetStation;
import hec.wqengineimpl.metstation.WQMetStation;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.io.HecFileImpl;

public class MetStationSetDialog extends OkApplyCancelDialog {

    /**
     * These four items are package-visible so MenuListenerImpl can enable them. They stay null
     * outside water quality mode.
     */
    JMenuItem newStationSetMenuItem;
    JMenuItem deleteStationSetMenuItem;
    JMenuItem selectActiveStationsMenuItem;
    JMenuItem saveAsStationSetMenuItem;
    private MetStationSetDialog$MetStationSetCreator _metStationCreator;
    private MetStationSetDialog$MetStationSetDeleter _metStationDeleter;
    private MetStationSetDialog$MetStationSetSaveAs _metStationSaveAs;
    @SuppressWarnings("unused")
    private MetStationSetDialog$MetStationSetRename _metStationSetRename;
    /**
     * Replaced by the caller's list in fillForm. After that, New, Save As and Delete add to and
     * remove from the caller's own list.
     */
    List<MetData> _metDataList;

    /**
     * Creates a new instance of MetStationSetDialog. The menu bar is only shown in water quality mode.
     *
     * @param _owner
     * @param modalityType
     */
    public MetStationSetDialog(Window _owner, Dialog.ModalityType modalityType) {
        super(_owner, new MetDataSetEditorPanel(), modalityType);
        this._metDataList = new ArrayList<>();
        JMenuBar mnuBar = new JMenuBar();
        // The mode is checked once, at construction; switching modes later does not add or remove
        // the menu.
        boolean isWQmode = ClientApp.frame().getCurrentMode() instanceof WaterQualityMode;
        if (isWQmode) {
            this.setJMenuBar(mnuBar);
            JMenu menu = new JMenu("Met Dataset");
            menu.addMenuListener(new MetStationSetDialog$MenuListenerImpl(this));
            newStationSetMenuItem = new JMenuItem("New...");
            // Adds the created dataset to the list, then shows it in the panel as the selected
            // entry.
            newStationSetMenuItem.addActionListener((ActionEvent e) -> {
                if (_metStationCreator != null) {
                    MetData geomData = _metStationCreator.createMetStationSet();
                    if (geomData == null) {
                        return;
                    }
                    geomData.getMetStationSet();
                    _metDataList.add(geomData);
                    ((MetDataSetEditorPanel) _payload).addToPanel(Collections.singletonList(geomData), geomData);

                }
            });
            selectActiveStationsMenuItem = WqI18n.create("MetData.SelectActive.Menu").createMenuItem();
            selectActiveStationsMenuItem.addActionListener((ActionEvent e) -> selectActiveStations());
            menu.add(newStationSetMenuItem);
            menu.add(selectActiveStationsMenuItem);

            saveAsStationSetMenuItem = WqI18n.create("MetData.Menu.SaveAs").createMenuItem();
            // Save As flow. If the selected dataset is modified, its current state is written to a
            // fresh temporary path. That path is made by creating a temp file and deleting it. If
            // the dialog itself is modified, the user is asked whether to save. The panel is then
            // saved and the callback makes the copy. Unless the user answered Yes, the original
            // dataset is reread from the identifier. That is the temporary copy when it had been
            // modified, and otherwise its own identifier. This way the in-memory original matches
            // that file.
            saveAsStationSetMenuItem.addActionListener((ActionEvent e) -> {
                if (_metStationSaveAs != null) {
                    MetData geomData = ((MetDataSetEditorPanel) _payload).getSelectedMetData();
                    boolean doReload = false;
                    Identifier identifier = geomData.getIdentifier();
                    if (geomData.isModified()) {
                        try {
                            // The current time in the prefix keeps temporary names distinct
                            // between calls.
                            File tempFile = File.createTempFile("MetData" + Long.toString(System.currentTimeMillis()),
                                    null);
                            tempFile.delete();
                            String fileName = tempFile.getAbsolutePath();
                            identifier = new Identifier(fileName, new HecFileImpl(new FilePath(fileName)));
                            geomData.writeFile(identifier);
                        } catch (IOException ex) {
                            System.out.println(ex.getMessage());
                        }
                    }
                    int answer;
                    if (isModified()) {
                        if ((answer = JOptionPane.showConfirmDialog(_payload,
                                ((geomData != null) ? geomData.toString() : "") + " has changed." + "\nWould you like to save?",
                                "Save", JOptionPane.YES_NO_OPTION)) == JOptionPane.YES_OPTION) {
                            doReload = true;
                        }
                    }

                    ((MetDataSetEditorPanel) _payload).savePanel();
                    // Cleared before the callback runs, so the dialog no longer counts as modified
                    // even if Save As is cancelled afterwards.
                    setModified(false);

                    MetData newMetData = _metStationSaveAs.saveAsMetStationSet(geomData, geomData.getName(),
                            ((MetDataSetEditorPanel) _payload).getCurrentDescription());
                    if (!doReload) {
                        geomData.readFile(identifier);
                    }

                    if (newMetData == null) {
                        return;
                    }
                    // After a successful copy, the workspace is saved. The panel is then cleared
                    // and shows only the new dataset, selected.
                    ClientWorkspace clientWorkspace = ClientApp.Workspace();
                    if (clientWorkspace != null) {
                        clientWorkspace.saveWorkspace();
                    }
                    newMetData.getMetStationSet();
                    _metDataList.add(newMetData);
                    ((MetDataSetEditorPanel) _payload).clearPanel();
                    ((MetDataSetEditorPanel) _payload).addToPanel(Collections.singletonList(newMetData), newMetData);

                }
            });
            menu.add(saveAsStationSetMenuItem);

            deleteStationSetMenuItem = new JMenuItem("Delete...");
            deleteStationSetMenuItem.addActionListener((ActionEvent e) -> {

                // The deleter receives the panel's current selection.
                if (_metStationDeleter != null) {
                    List<String> deletedList = _metStationDeleter
                            .deleteMetStationSet(((MetDataSetEditorPanel) _payload).getSelectedMetData());
                    if (deletedList == null || deletedList.isEmpty()) {
                        return;
                    }
                    // Each returned name removes every dataset with that name, ignoring case. The
                    // inner loop runs backwards so removing index j does not shift entries it has
                    // yet to check. For example, removing entry 2 of 4 leaves entries 0 and 1
                    // still to check, and they did not move.
                    for (int i = 0; i < deletedList.size(); i++) {
                        for (int j = _metDataList.size() - 1; j >= 0; j--) {
                            MetData geomictData = _metDataList.get(j);
                            if (geomictData.getName().equalsIgnoreCase(deletedList.get(i))) {
                                _metDataList.remove(j);
                            }
                        }
                    }
                    ((MetDataSetEditorPanel) _payload).removeFromPanel(deletedList);

                }
            });
            menu.add(deleteStationSetMenuItem);
            mnuBar.add(menu);
        }
    }


    public void addNewMetStationCreator(MetStationSetDialog$MetStationSetCreator metStationCreator) {
        this._metStationCreator = metStationCreator;
    }

    public void addMetStationDeleter(MetStationSetDialog$MetStationSetDeleter metStationDeleter) {
        this._metStationDeleter = metStationDeleter;
    }

    public void addMetStationRename(MetStationSetDialog$MetStationSetRename metStationRename) {
        this._metStationSetRename = metStationRename;
    }

    public void addSaveAsMetStation(MetStationSetDialog$MetStationSetSaveAs metStationSaveAs) {
        this._metStationSaveAs = metStationSaveAs;
    }

    /**
     * Keeps the given list itself, not a copy, and passes the selection on to the panel.
     */
    public void fillForm(List<MetData> data, MetData selected) {
        this._metDataList = data;
        ((MetDataSetEditorPanel) _payload).fillPanel(data, selected != null ? selected : null);
    }


    /**
     * Cached panel data is cleared only when the dialog closes with OK.
     */
    @Override
    protected void doClose(int ok) {
        if (ok == JOptionPane.OK_OPTION) {
            ((MetDataSetEditorPanel) _payload).clearCachedData();
        }
        super.doClose(ok);
    }

    /**
     * Validates and saves the editor panel; shows an error message if validation fails.
     *
     * @return true if the panel was saved
     */
    @Override
    public boolean saveDialog() {
        // On a validation IOException, its message is shown and nothing is saved. The false return
        // tells the caller the dialog did not save.
        try {
            ((MetDataSetEditorPanel) _payload).validatePanel();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        ((MetDataSetEditorPanel) _payload).savePanel();
        return true;
    }

    /*
     * Returns the met data selected in the editor panel.
     */
    public MetData getSelectedMetData() {
        return ((MetDataSetEditorPanel) _payload).getSelectedMetData();
    }

    /**
     * Does nothing when the panel has no station set loaded.
     */
    private void selectActiveStations() {

        if (((MetDataSetEditorPanel) _payload)._stationSet == null) {
            return;
        }
        // Takes met stations from the first StationSet in the workspace list. Any later sets are
        // ignored.
        StationSetDataList dataList = (StationSetDataList) ClientApp.Workspace().getDataListContainer()
                .getDataList("hec.watershed.model.StationSet");
        // Uses the first station set in the workspace list; does nothing if the list is empty.
        if (dataList.getObjectArray().length == 0) {
            return;
        }
        StationSetDataObject obj = (StationSetDataObject) dataList.getObjectArray()[0];

        List<Station> obsWatershedStations = obj.getStationSet().getFeatures((station) -> station.isMetStation())
                .stream().collect(Collectors.toList());
        MoverDialog dialog = new MoverDialog(this, true, "Set Active Met Stations");
        dialog.setAvailableListLabel("Inactive Met Stations");
        dialog.setSelectedListLabel("Active Met Stations");
        dialog.setSelectionType(100);
        dialog.setDescVisible(false);

        List<MetStation> inactiveObs;
        List<MetStation> activeObs;

        // partitioningBy always yields both the true and false keys, so both lists exist even when
        // one is empty.
        Map<Boolean, List<MetStation>> partionedMap = ((MetDataSetEditorPanel) _payload)._stationSet.getStations()
                .stream().collect(Collectors.partitioningBy(MetStation::isActive));
        inactiveObs = partionedMap.get(false);
        activeObs = partionedMap.get(true);

        // Add watershed met stations missing from the set as inactive stations
        for (Station watershedStation : obsWatershedStations) {

            // Matching is by exact, case-sensitive name. A watershed station counts as missing
            // when no station in the set has its name; for example "Gage1" and "gage1" count as
            // different stations.
            if (((MetDataSetEditorPanel) _payload)._stationSet.getStations().stream()
                    .filter(station -> station.getName().equals(watershedStation.getName())).count() <= 0) {
                // The new station copies the watershed station's fields and starts inactive. It
                // goes into both the inactive list and the station set, so it stays in the set
                // whatever the user chooses.
                WQMetStation newMetStation = new WQMetStation();
                newMetStation.setActive(false);
                newMetStation.setName(watershedStation.getName());
                newMetStation.setDescription(watershedStation.getDescription());
                // The geometry is cloned so the new station does not share a geometry object with
                // the watershed station.
                newMetStation.setGeometry((Geometry) watershedStation.getGeometry().clone());
                newMetStation.setNearestMeridian(watershedStation.getNearestMeridian());
                newMetStation.setLatitude(watershedStation.getLatitude());
                newMetStation.setLongitude(watershedStation.getLongitude());
                newMetStation.setReferenceElevation(watershedStation.getElevation());
                newMetStation.setIsMetStation(watershedStation.isMetStation());
                newMetStation.setIsObserved(watershedStation.isObservedStation());
                inactiveObs.add(newMetStation);
                ((MetDataSetEditorPanel) _payload)._stationSet.getStations().add(newMetStation);
            }
        }

        dialog.setSelectedCellRenderer(new MetStationSetDialog$MetStationListCellRenderer());
        dialog.setAvailableCellRenderer(new MetStationSetDialog$MetStationListCellRenderer());

        // Inactive stations fill the available list and active ones the selected list.
        dialog.setData(inactiveObs, activeObs);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        // After a cancel, stations added above stay in the set as inactive, but no active flags
        // change.
        if (dialog.isCanceled()) {
            return;
        }
        Object[] selectedObjects = dialog.getSelectedObjects();
        Object[] availabeObjects = dialog.getAvailableObjects();

        // Stations the user left in the selected list become active, and those in the available
        // list become inactive. Only WQMetStation instances are updated.
        for (Object observedStation : selectedObjects) {
            if (observedStation instanceof WQMetStation) {
                WQMetStation waterstation = (WQMetStation) observedStation;
                waterstation.setActive(true);
            }
        }

        for (Object observedStation : availabeObjects) {
            if (observedStation instanceof WQMetStation) {
                WQMetStation waterstation = (WQMetStation) observedStation;
                waterstation.setActive(false);
            }
        }

        ((MetDataSetEditorPanel) _payload).updateView();
        ClientApp.app().getFrame().getMapPanel().paintMap();
        setModified(true);
    }

}
