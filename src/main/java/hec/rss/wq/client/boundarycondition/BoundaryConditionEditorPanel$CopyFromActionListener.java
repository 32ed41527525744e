package hec.rss.wq.client.boundarycondition;

import hec.rss.model.JunctionElement;
import hec.rss.wq.ui.OkCancelDialog;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.excel.ExcelData;
import hec.wqenginecore.dataSource.table.TableData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.WQConstituentSet;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * When this copy from menu item is clicked it brings up a dialog with all the junctions that we wish to copy boundary condition information from.
 */
class BoundaryConditionEditorPanel$CopyFromActionListener implements ActionListener {

    private javax.swing.JTree tree;
    private BoundaryConditionEditorPanel editorPanel;

    public BoundaryConditionEditorPanel$CopyFromActionListener(BoundaryConditionEditorPanel panel, JTree tree) {
        this.editorPanel = panel;
        this.tree = tree;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Needs a loaded set and a selected junction node. Otherwise nothing happens.
        if (editorPanel._selectedBCSetManager == null) {
            return;
        }

        // only junction nodes can be copied to
        Object obj = tree.getLastSelectedPathComponent();
        if (!(obj instanceof JunctionDataSource)) {
            return;
        }

        // get the boundary we are pasting to
        SubDomainBoundary boundary2CopyTo = ((JunctionDataSource) obj).getBoundary();
        // Candidates are, for each junction, the single network inflow (when one is found) plus
        // all local inflows.
        Map<JunctionElement, List<SubDomainBoundary>> junctionBoundaryMap = editorPanel._selectedBCJunctionMap;
        // collect the boundaries that can be copied from
        List<SubDomainBoundary> boundaries2CopyFrom = new ArrayList<>();
        for (Map.Entry<JunctionElement, List<SubDomainBoundary>> entry : junctionBoundaryMap.entrySet()) {
            List<SubDomainBoundary> subDomainBoundaries = entry.getValue();
            SubDomainBoundary networkInflow = BoundaryConditionUtilities.findNetworkInflowBoundary(subDomainBoundaries);
            // add network boundary if we found a single boundary
            if (networkInflow != null) {
                boundaries2CopyFrom.add(networkInflow);
            }
            // add all local inflows
            boundaries2CopyFrom.addAll(BoundaryConditionUtilities.filterLocalInflows(subDomainBoundaries));
        }
        List<SubDomainBoundary> sortedList = new ArrayList<>();
        for (SubDomainBoundary bc : boundaries2CopyFrom) {
            sortedList.add(bc);
        }
        // Sorted by name for the dialog list, so every candidate needs a non-null name.
        Collections.sort(sortedList, Comparator.comparing(SubDomainBoundary::getName));

        final CopyJunctionConstituentsFromPanel cjcfPanel = new CopyJunctionConstituentsFromPanel(boundary2CopyTo, sortedList);
        Container parent = tree.getParent();
        // Modeless, so setVisible returns at once. Copying happens in the listener below when
        // ReturnStatus becomes 1.
        OkCancelDialog dlg = new OkCancelDialog(SwingUtilities.windowForComponent(tree), cjcfPanel, Dialog.ModalityType.MODELESS);
        dlg.setTitle(WqI18n.create("BC.BoundaryConditionsEditor.CopyFrom.Title").getText());
        dlg.setMinimumSize(new Dimension(350, 100));
        dlg.setLocationRelativeTo(tree);
        dlg.pack();
        // if junction panel to copy from field is not filled in we don't want user to apply their action
        dlg.addValidator(() -> {
            if (cjcfPanel.getSelectedJunctionToCopyFrom() == null) {
                throw new IOException(WqI18n.create("BC.BoundaryConditionsEditor.CopyFrom.Error.Msg").getText());
            }
        });
        dlg.addPropertyChangeListener((PropertyChangeEvent pcev2) -> {
            // Any other return status leaves everything unchanged.
            if (pcev2.getPropertyName().equals("ReturnStatus") && pcev2.getNewValue().equals(1)) {

                // get data from junction
                SubDomainBoundary boundary2CopyFrom = cjcfPanel.getSelectedJunctionToCopyFrom();
                Container c = parent;
                boolean add = true;
                Collection<BoundaryCondition> boundaryConditions2CopyFrom = editorPanel._selectedBCSetManager.getSet().getBoundaryConditions(boundary2CopyFrom);
                // A source with no conditions shows an error, and nothing is copied.
                if (boundaryConditions2CopyFrom.isEmpty()) {
                    JOptionPane.showMessageDialog(c, "No data to copy",
                            "Failed to Copy Data", JOptionPane.ERROR_MESSAGE);
                    add = false;
                }

                if (!add) {
                    return;
                }
                // for each boundary condition to copy from
                // parse boundary conditions and give to selected boundary condition tree
                {
                    SubDomainBoundary boundary2CopyTo2 = cjcfPanel.getJunctionThatWasClicked();
                    SubDomainBoundary boundary2CopyFrom2 = cjcfPanel.getSelectedJunctionToCopyFrom();

                    Collection<BoundaryCondition> bcList = editorPanel._selectedBCSetManager.getSet().getBoundaryConditions(boundary2CopyFrom2);
                    boolean foundData = false;
                    // Each source condition is matched by constituent to the target's condition.
                    // The first constituent missing from the set, or missing on the target, ends
                    // the loop. Copies made before that point remain.
                    for (BoundaryCondition fromBoundary : bcList) {
                        Constituent fromConst = ((WQConstituentSet)(editorPanel._selectedBCSetManager.getConstituentSet().getSet())).getConstituent(fromBoundary.getConstituentId());
                        if (boundary2CopyTo2 == null || fromConst == null) {
                            add = false;
                            break;
                        }
                        BoundaryCondition toBoundary = editorPanel._selectedBCSetManager.getSet().getBoundaryCondition(fromConst, boundary2CopyTo2);
                        if (toBoundary == null) {
                            add = false;
                            break;
                        }

                        // create holder for our data sources
                        List<Data> dataSources2Add = new ArrayList<>();
                        // get instance of data source list
                        List<Data> dataSources = fromBoundary.getDataSources();
                        // Each data source is copied through its type's copy constructor so the
                        // target does not share it with the source. Types other than these four
                        // are dropped. A condition whose copies all hold no data is left
                        // unchanged.
                        Data selectedFrom = fromBoundary.getSelectedDataSource();
                        Data selectedCopy = null;
                        for (Data ds : dataSources) {
                            int before = dataSources2Add.size();
                            // clone each data source by its type
                            if (ds instanceof TableData) {
                                dataSources2Add.add(new TableData((TableData) ds));
                            } else if (ds instanceof DssData) {
                                dataSources2Add.add(new DssData((DssData) ds));
                            } else if (ds instanceof ConstantData) {
                                dataSources2Add.add(new ConstantData((ConstantData) ds));
                            } else if (ds instanceof ExcelData) {
                                dataSources2Add.add(new ExcelData((ExcelData) ds));
                            }
                            // matched by name, as a set read from its file holds the selection
                            // apart from its list
                            if (selectedCopy == null && selectedFrom != null && dataSources2Add.size() > before
                                    && Objects.equals(ds.getName(), selectedFrom.getName())) {
                                selectedCopy = dataSources2Add.get(before);
                            }
                        }
                        // only copy when at least one of the cloned data sources holds data
                        if (editorPanel.validateDataNotEmpty(dataSources2Add)) {
                            foundData = true; // let editor know we copied valid data
                            toBoundary.setDataSources(dataSources2Add);

                            // the copy of the source's selected data source is selected on the target;
                            // a selection of a type that is not copied is taken over as it is
                            toBoundary.setSelectedDataSource(selectedCopy != null ? selectedCopy : selectedFrom);

                            // refresh the data panels showing the changed boundary condition
                            if (editorPanel._locationTreeModel != null) {
                                editorPanel.updateJunctionPanel(editorPanel._locationTreeModel.getChildrenMap(), toBoundary);
                            }
                            if (editorPanel._constituentTreeModel != null) {
                                editorPanel.updateJunctionPanel(editorPanel._constituentTreeModel.getChildMap(), toBoundary);
                            }
                        }
                    }
                    // alert the user that we did not find data for the boundary we were copying from (only when all boundary conditions were visited)
                    if (!foundData && add) {
                        // Shown only when nothing was copied and the loop was not broken off
                        // early.
                        JOptionPane.showMessageDialog(editorPanel._viewPanel, WqI18n.create("BC.BoundaryConditionEditor.Error.EmptyData.Msg").getText() + " " + boundary2CopyFrom2.getName(),
                                WqI18n.create("BC.BoundaryConditionEditor.Error.EmptyData.Title").getText(),
                                JOptionPane.ERROR_MESSAGE);
                    }

                    // get instance of junction panel, trigger new refresh.
                    ((JunctionDataSource) obj).getComponent();

                    // recreate the tree and expand the junction from and display it
                    editorPanel.updateTreeView();
                    // obj is the junction node that was selected when the menu item was used.
                    editorPanel._treeSelectorPanel.setSelectedItem(obj);
                }
            }
        });
        dlg.setVisible(true);
    }

}
