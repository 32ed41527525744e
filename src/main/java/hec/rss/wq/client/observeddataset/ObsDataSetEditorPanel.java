/*
 * Editor for observed datasets: a combo box of ObsDatasetManager objects above a tree of the
 * selected dataset's stations. Every selection change runs the private fillPanel, which replaces
 * the tree model and tree view and shows the dataset's description. The modified flag is not kept
 * here: it is read from the nearest Modifiable ancestor and cleared on all of them. The combo's
 * item listener offers savePanel when a modified dataset is deselected. savePanel pushes the
 * view's edits and the description into the selected dataset and clears that flag. The public list
 * methods change the combo's model and rely on its selection events, or a direct fillPanel call,
 * to keep the tree in step.
 */
package hec.rss.wq.client.observeddataset;

import hec.gui.SelectorPanel;
import hec.rss.wq.model.ObsDatasetManager;
import hec.rss.wq.ui.PreventRootNodeFromCollapseListener;
import hec.rss.wq.ui.TreeView;
import hec.rss.wq.ui.ViewPanel;
import hec.wqenginecore.observed.ObsStationSet;
import hec.wqengineimpl.observed.WQObsStation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import rma.lang.Modifiable;
import rma.swing.list.RmaListModel;

/**
 * Editor of the observed datasets: a selector of the datasets with the selected one's
 * description, and the tree of its active stations and their variables beside the editor of the
 * selected node.
 */
public class ObsDataSetEditorPanel extends JPanel {

    /**
     * The selected dataset's station set, or null when nothing is selected.
     */
    ObsStationSet _stationSet;
    private ObsDatasetManager _obsData;
    private final SelectorPanel _selectorPanel = new SelectorPanel();
    private final ViewPanel _viewPanel = new ViewPanel();
    /**
     * Replaced on every fillPanel; updateView and setSelectedStation act on whichever model is
     * current.
     */
    private ObsStationSetEditorStationTreeModel _treeModel = new ObsStationSetEditorStationTreeModel();
    private TreeView _treeView;

    public ObsDataSetEditorPanel() {
        super(new BorderLayout());
        // Shows each dataset by name; a null entry renders as an empty string.
        _selectorPanel.getComboBox().setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value != null ? ((ObsDatasetManager) value).getName() : "", index,
                    isSelected, cellHasFocus);
            }
        });
        add(_selectorPanel, BorderLayout.NORTH);
        add(_viewPanel, BorderLayout.CENTER);
        _selectorPanel.getComboBox().addItemListener(e -> {
            // Leaving a changed dataset offers to save it first.
            if (e.getStateChange() == ItemEvent.DESELECTED && isModified() && e.getItem() != null) {
                // Uses the old item's string form in the prompt, not the renderer's name.
                int result = JOptionPane.showConfirmDialog(this, e.getItem() + " has changed.\nWould you like to save?", "Save",
                    JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    savePanel();
                }
                // Cleared whether the answer is Yes or No, so a No leaves the old dataset unsaved
                // without a second prompt.
                setParentModified(false);
            }
            // A JComboBox fires DESELECTED for the old item before SELECTED for the new one, so
            // any save above runs before the tree is rebuilt.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                fillPanel((ObsDatasetManager) _selectorPanel.getComboBox().getSelectedItem());
            }
        });
        // Starts with an empty tree and description until datasets are given.
        fillPanel((ObsDatasetManager) null);
    }

    private void setParentModified(boolean modified) {
        // Sets every Modifiable ancestor up the chain, while isModified reads only the nearest
        // one.
        for (Component p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof Modifiable) {
                ((Modifiable) p).setModified(modified);
            }
        }
    }

    private boolean isModified() {
        for (Component p = getParent(); p != null; p = p.getParent()) {
            if (p instanceof Modifiable) {
                return ((Modifiable) p).isModified();
            }
        }
        // With no Modifiable ancestor the panel never counts as modified, so no save prompt
        // appears.
        return false;
    }

    /**
     * Lists the datasets and selects the given one, or the first.
     */
    public void fillPanel(List<ObsDatasetManager> list, ObsDatasetManager selected) {
        _selectorPanel.getComboBox().setModel(new RmaListModel(true, list));
        if (selected != null) {
            _selectorPanel.getComboBox().setSelectedItem(selected);
        } else {
            // An empty list gives index -1, meaning no selection, so fillPanel below gets null and
            // shows an empty tree.
            _selectorPanel.getComboBox().setSelectedIndex(list.isEmpty() ? -1 : 0);
        }
        // Called directly because the selection calls above may fire no SELECTED event, for
        // example when the item is already selected; when one does fire, the tree is simply built
        // twice.
        fillPanel((ObsDatasetManager) _selectorPanel.getComboBox().getSelectedItem());
    }

    private void fillPanel(ObsDatasetManager obsData) {
        _obsData = obsData;
        _stationSet = obsData != null ? obsData.getObsStationSet() : null;
        // A new model and view each time, so the root-collapse listener is attached to the new
        // tree.
        _treeModel = new ObsStationSetEditorStationTreeModel();
        _treeModel.setStationSet(_stationSet);
        _treeView = new TreeView(_treeModel);
        _treeView.getTree().addTreeWillExpandListener(new PreventRootNodeFromCollapseListener());
        _viewPanel.clearPanel();
        _viewPanel.setView(_treeView);
        _selectorPanel.setDescription(obsData != null ? obsData.getDescription() : "");
    }

    public void addToPanel(List<ObsDatasetManager> toAdd, ObsDatasetManager selected) {
        RmaListModel model = (RmaListModel) _selectorPanel.getComboBox().getModel();
        // Selecting the given dataset fires SELECTED when it differs from the current one, which
        // rebuilds the tree.
        model.addAll(toAdd.toArray());
        _selectorPanel.getComboBox().setSelectedItem(selected);
    }

    /**
     * Removes the named datasets; when the selected one goes, the first left is selected.
     */
    public void removeFromPanel(List<String> names) {
        RmaListModel model = (RmaListModel) _selectorPanel.getComboBox().getModel();
        boolean removedSelected = false;
        for (String name : names) {
            // Walks backwards so removals do not shift unvisited indexes; every dataset with a
            // matching name goes, duplicates included.
            for (int i = model.getSize() - 1; i >= 0; --i) {
                ObsDatasetManager obsData = (ObsDatasetManager) model.getElementAt(i);
                if (obsData.getName().equals(name)) {
                    // Identity comparison: only removal of the exact dataset being edited counts.
                    removedSelected |= obsData == _obsData;
                    model.removeElement(obsData);
                }
            }
        }
        if (removedSelected) {
            // The edited dataset is gone, so its pending changes no longer count.
            setParentModified(false);
            _selectorPanel.getComboBox().setSelectedIndex(model.getSize() > 0 ? 0 : -1);
            // When none remain, the tree and description are cleared explicitly.
            if (model.getSize() == 0) {
                fillPanel((ObsDatasetManager) null);
            }
        }
    }

    public void clearPanel() {
        // An empty model and an empty tree, with no dataset selected.
        _selectorPanel.getComboBox().setModel(new RmaListModel(true, new java.util.ArrayList<>()));
        fillPanel((ObsDatasetManager) null);
    }

    public ObsDatasetManager getSelectedObsData() {
        return _obsData;
    }

    public String getCurrentDescription() {
        return _selectorPanel.getDescription();
    }

    public void updateCurrentRenamed() {
        _selectorPanel.getComboBox().repaint();
        // Reloads the description from the dataset, replacing any text typed but not saved.
        _selectorPanel.setDescription(_obsData != null ? _obsData.getDescription() : "");
        _treeView.getTree().repaint();
    }

    /**
     * Shows the dataset's stations again after they changed, with the root selected.
     */
    public void updateView() {
        // Rebuilds the current model's stations; the root is then selected so the editor shows a
        // node that still exists.
        _treeModel.reloadStations();
        Object root = _treeModel.getRoot();
        if (root != null) {
            _treeView.getTree().setSelectionPath(new TreePath(root));
        }
    }

    /**
     * Selects the station's node in the tree.
     */
    public void setSelectedStation(WQObsStation station) {
        Object root = _treeModel.getRoot();
        // Only direct children of the root are searched, matched by identity; without a match the
        // selection is unchanged.
        for (int i = 0; root != null && i < _treeModel.getChildCount(root); i++) {
            Object node = _treeModel.getChild(root, i);
            if (node instanceof ObsStationDataSource && ((ObsStationDataSource) node).getStation() == station) {
                TreePath path = new TreePath(new Object[] {root, node});
                _treeView.getTree().setSelectionPath(path);
                _treeView.getTree().scrollPathToVisible(path);
            }
        }
    }

    public void savePanel() {
        // The view's edits are saved before the description.
        _viewPanel.save();
        if (_obsData != null) {
            _obsData.setDescription(_selectorPanel.getDescription());
            // The dataset itself is marked modified while the panel's flag is cleared, so the
            // edits now wait in the dataset.
            _obsData.setModified(true);
        }
        setParentModified(false);
    }
}
