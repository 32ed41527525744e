/*
 * Edits met data sets in Swing. The top combo picks a MetData entry, and each selection loads that
 * entry's WQMetStationSet into a station-grouped or variable-grouped tree, depending on the radio
 * buttons. The active TreeView sits in a ViewPanel whose header holds a second combo kept in step
 * with the tree in both directions. Tree selection pushes a name into the combo while a flag
 * suppresses the reverse event, and a combo pick rebuilds a tree path by matching node names. Edit
 * state lives in the Modifiable ancestors of the panel, and an expand or collapse state string is
 * reapplied whenever a view is rebuilt.
 */
package hec.rss.wq.client.metstation;

import hec.gui.SelectorPanel;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.model.MetData;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.SelectionEvent;
import hec.rss.wq.ui.TreeView;
import hec.rss.wq.ui.View;
import hec.rss.wq.ui.ViewDisplayHeader;
import hec.rss.wq.ui.ViewPanel;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetStationSet;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import rma.lang.Modifiable;
import rma.swing.RmaJCheckBox;
import rma.swing.list.RmaListModel;

public class MetDataSetEditorPanel extends JPanel {

    /**
     * Header combo label used while the station filter is active; the variables filter uses
     * VARIABLE_NAMELABEL instead.
     */
    public static final String MET_STATION_NAMELABEL = "Met Station:";
    public static final String VARIABLE_NAMELABEL = "Variable:";
    /**
     * Holds "ExpandAll" or "CollapseAll", written by the popup menu actions and reapplied by
     * updateView and fillPanel(MetData); any other value makes both switches do nothing.
     */
    String _treeState = "CollapseAll";
    final SelectorPanel _metStationSelectorPanel;
    private final ViewPanel _viewPanel;
    TreeView _treeView;
    final SelectorPanel _treeSelectorPanel;
    /**
     * True only while ViewSelectionListener pushes a name into the header combo, so that
     * TreeSelectorPanelActionListener does not answer by changing the tree selection again.
     */
    boolean ignreTreeSectorEvents = false;
    /**
     * Header separator text for the variables filter, where the node at path depth 2 is named as a
     * met station.
     */
    private static final MessageFormat metStationFormat = new MessageFormat("Met Station: {0}");
    /**
     * Header separator text for the station filter, where the node at path depth 2 is named as a
     * time series variable.
     */
    private static final MessageFormat timeSeriesVariableFormat = new MessageFormat("Time Series Variable: {0}");
    /**
     * Whichever of the two formats above matches the current filter; it is swapped each time the
     * filter changes.
     */
    MessageFormat _titledSeperatorFormat;
    JLabel _titledSeperatorLabel;
    JSeparator _titledSeperator;
    /**
     * Both models are shared by the radio button handlers, and fillPanel(MetData) replaces them
     * with fresh instances for each newly selected data set.
     */
    private MetStationSetEditorVariableTreeModel _variablesTreeModel = new MetStationSetEditorVariableTreeModel();
    private MetStationSetEditorStationTreeModel _stationTreeModel = new MetStationSetEditorStationTreeModel();
    /**
     * Cached views, one per filter; null makes the matching radio handler build a new TreeView on
     * the next switch.
     */
    private TreeView _stationTreeView, _variablesTreeView;
    /**
     * The list last passed to fillPanel(List, MetData), which metDataListChanged compares against
     * the next one.
     */
    private List<MetData> _metStationList;
    /**
     * Station set of _metData, or null when nothing is loaded; addToPanel and fillPanel(MetData)
     * both rewrite it.
     */
    WQMetStationSet _stationSet;
    MetData _metData;
    private JPanel _panelEditorContainer;
    private JRadioButton _stationFilterRadioButton;
    private RmaJCheckBox _useMetDataBinding;
    private JRadioButton _variablesFilterRadioButton;
    private JPanel _viewPanelContainer;
    private ButtonGroup buttonGroup1;
    private JPanel jPanel1;

    /**
     * Shows the MetData name in the top combo rather than its toString; a null entry renders as an
     * empty string.
     */
    private static class MetStationSetCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list,
                Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            return super.getListCellRendererComponent(list, value != null ? ((MetData) value).getName() : "", index, isSelected, cellHasFocus);

        }
    }

    /**
     * Keeps the header in step with the tree. Path depth 0 is the root, 1 the top-level source, 2
     * a source below it. For example, root→StationA→Temp has three components, so the separator
     * shows "Time Series Variable: Temp" and the combo selects "StationA".
     */
    private class ViewSelectionListener implements View.SelectionListener {

        @Override
        public void valueChanged(SelectionEvent e) {
            TreePath selectionPath = _treeView.getTree().getSelectionPath();
            // The separator row is shown only when the selection reaches depth 2 or deeper.
            boolean isTimeSeries = selectionPath != null && selectionPath.getPathCount() > 2;
            _titledSeperator.setVisible(isTimeSeries);
            _titledSeperatorLabel.setVisible(isTimeSeries);
            // No selection, or the root alone, clears the map highlight and leaves the header
            // combo unchanged.
            if (selectionPath == null || selectionPath.getPathCount() < 2) {
                WqUiUtils.highlightMetStation((WQMetStation) null);
                return;
            }
            DataSource source = (DataSource) selectionPath.getPathComponent(1);
            String str = source.getName();
            // Only a station node under a WQMetStation is highlighted; other sources leave the
            // previous highlight in place.
            if (source instanceof MetStationDataSource) {
                MetStation metStation = ((MetStationDataSource) source).getMetStation();
                if (metStation instanceof WQMetStation) {
                    WqUiUtils.highlightMetStation((WQMetStation) metStation);
                }
            }
            // The finally block resets the flag even if the combo throws, so later user picks are
            // never silently ignored.
            ignreTreeSectorEvents = true;
            try {
                _treeSelectorPanel.getComboBox().setSelectedItem(str);
            } finally {
                ignreTreeSectorEvents = false;
            }
            if (isTimeSeries) {
                DataSource timeSeriesDS = (DataSource) selectionPath.getPathComponent(2);
                _titledSeperatorLabel.setText(_titledSeperatorFormat.format(new Object[]{timeSeriesDS.getName()}));
            }
        }
    };

    /**
     * Moves the tree selection to the node named in the header combo, keeping the deeper names
     * where they still exist. For example, with root→A→Temp selected and "B" picked, the names
     * become [root, B, Temp]; the result is B/Temp if B has a Temp child, otherwise just B.
     */
    private class TreeSelectorPanelActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            if (ignreTreeSectorEvents) {
                return;
            }
            Object item = _treeSelectorPanel.getComboBox().getSelectedItem();
            if (item == null) {
                return;
            }
            _treeView.getSelectedObject();
            TreePath path = _treeView.getTree().getSelectionPath();
            // Collects the node names of the current selection so they can be matched again under
            // the newly picked parent.
            List<String> strPath = new ArrayList<>();
            for (Object o : path.getPath()) {
                strPath.add(((DataSource) o).getName());
            }
            // With only the root selected the list has one name, so nothing is replaced and the
            // new path stays at the root.
            if (strPath.size() >= 2) {
                strPath.set(1, item.toString());
            }
            JTree tree = _treeView.getTree();
            List<Object> newPath = new ArrayList<>();
            Object node = tree.getModel().getRoot();
            newPath.add(node);
            buildMatchingPath(newPath, tree.getModel(), node, strPath, 1);
            TreePath p = new TreePath(newPath.toArray());
            tree.setSelectionPath(p);
            // If the target node is expanded, scrolling to its last child brings the whole block
            // of children into view and not only the node itself.
            Object parentLeaf = newPath.get(newPath.size() - 1);
            int nc = tree.getModel().getChildCount(parentLeaf);
            tree.scrollPathToVisible(p);
            if (nc > 0 && tree.isExpanded(p)) {
                Object lastChild = tree.getModel().getChild(parentLeaf, nc - 1);
                if (lastChild != null) {
                    p = p.pathByAddingChild(lastChild);
                }
            }
            tree.scrollPathToVisible(p);
        }

        /**
         * Descends one level per loop, taking the first child whose name equals the wanted name,
         * so among duplicate names the earliest child wins. It stops at the first level without a
         * match, leaving newPath as the longest prefix that matched.
         */
        private void buildMatchingPath(List<Object> newPath, TreeModel model, Object parent, List<String> strPath, int level) {
            while (level < strPath.size()) {
                boolean matched = false;
                int nc = model.getChildCount(parent);
                for (int i = 0; i < nc; i++) {
                    DataSource ds = (DataSource) model.getChild(parent, i);
                    if (ds.getName().equals(strPath.get(level))) {
                        matched = true;
                        parent = ds;
                        level++;
                        newPath.add(ds);
                        break;
                    }
                }
                if (!matched) {
                    break;
                }
            }
        }
    }

    /**
     * Shows a Collapse All / Expand All popup. The popup trigger is checked on both press and
     * release because platforms differ on which event carries it.
     */
    private class TreeMouseListener implements MouseListener {

        private JPopupMenu popupMenu;

        public TreeMouseListener() {
        }

        @Override
        public void mouseClicked(MouseEvent evt) {
        }

        @Override
        public void mousePressed(MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                mouseReleased(evt);
            }
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                // The menu is built once per listener, and its actions stay bound to whichever
                // tree _treeView held at that moment.
                if (popupMenu == null) {
                    JMenuItem collapseAll = new JMenuItem("Collapse All");
                    collapseAll.addActionListener(new CollapseAllActionListener(_treeView.getTree()));

                    JMenuItem expandAll = new JMenuItem("Expand All");
                    expandAll.addActionListener(new ExpandAllActionListener(_treeView.getTree()));

                    popupMenu = new JPopupMenu();
                    popupMenu.add(collapseAll);
                    popupMenu.add(expandAll);
                }

                popupMenu.show((Component) evt.getSource(), evt.getX(), evt.getY());
            }
        }

        @Override
        public void mouseEntered(MouseEvent evt) {
        }

        @Override
        public void mouseExited(MouseEvent evt) {
        }

    }

    /**
     * Expands every node, each parent before its children, then records the state so rebuilt views
     * open the same way.
     */
    private class ExpandAllActionListener implements ActionListener {

        private JTree tree;

        public ExpandAllActionListener(JTree tree) {
            this.tree = tree;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object root = tree.getModel().getRoot();

            if (root == null) {
                return;
            }

            expandRecursively(new TreePath(root));
            _treeState = "ExpandAll";
        }

        /**
         * Builds each child path as the parent path plus one child and recurses, so the whole
         * subtree under the parent ends up expanded.
         */
        public void expandRecursively(TreePath parent) {
            tree.expandPath(parent);

            TreeModel model = tree.getModel();
            int count = model.getChildCount(parent.getLastPathComponent());
            Object[] parentNodes = parent.getPath();
            Object[] childNodes = new Object[parentNodes.length + 1];
            System.arraycopy(parentNodes, 0, childNodes, 0, parentNodes.length);

            for (int i = 0; i < count; i++) {
                childNodes[childNodes.length - 1] = model.getChild(parent.getLastPathComponent(), i);
                expandRecursively(new TreePath(childNodes));
            }
        }
    }

    /**
     * Collapses every node below the root, children before parents, then records the state.
     */
    private class CollapseAllActionListener implements ActionListener {

        private JTree tree;

        public CollapseAllActionListener(JTree tree) {
            this.tree = tree;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object root = tree.getModel().getRoot();

            if (root == null) {
                return;
            }

            // Post-order collapse closes inner nodes first, so reopening a parent later shows its
            // children closed.
            collapseRecursively(new TreePath(root));

            // The root is reopened so the top-level nodes stay visible; the veto listener also
            // blocks any attempt to collapse the root itself.
            tree.expandPath(new TreePath(root));
            _treeState = "CollapseAll";
        }

        public void collapseRecursively(TreePath parent) {
            TreeModel model = tree.getModel();
            int count = model.getChildCount(parent.getLastPathComponent());
            Object[] parentNodes = parent.getPath();
            Object[] childNodes = new Object[parentNodes.length + 1];
            System.arraycopy(parentNodes, 0, childNodes, 0, parentNodes.length);

            for (int i = 0; i < count; i++) {
                childNodes[childNodes.length - 1] = model.getChild(parent.getLastPathComponent(), i);
                collapseRecursively(new TreePath(childNodes));
            }

            tree.collapsePath(parent);
        }
    }

    /**
     * Vetoes collapsing the root, recognised as the only path without a parent path; every
     * expansion is allowed.
     */
    private static class PreventRootNodeFromCollapseListener implements TreeWillExpandListener {

        @Override
        public void treeWillExpand(TreeExpansionEvent event)
                throws ExpandVetoException {
        }

        @Override
        public void treeWillCollapse(TreeExpansionEvent event)
                throws ExpandVetoException {
            TreePath p = event.getPath();
            if (p.getParentPath() == null) {
                throw new ExpandVetoException(event);
            }
        }
    }

    /**
     * initComponents has to run first because it creates the containers filled below. The tree
     * starts with an empty model until a MetData entry is selected.
     */
    public MetDataSetEditorPanel() {
        initComponents();
        _metStationSelectorPanel = new SelectorPanel();
        _metStationSelectorPanel.getComboBox().setRenderer(new MetStationSetCellRenderer());
        _panelEditorContainer.add(_metStationSelectorPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // initComponents gives this container a placeholder preferred size of 0 by 50; here it
        // takes the selector's own height so the vertical layout reserves room for it.
        _panelEditorContainer.setPreferredSize(_metStationSelectorPanel.getPreferredSize());
        _viewPanel = new ViewPanel();
        TreeView treeView = new TreeView(new DefaultTreeModel(null));
        configureTreeView(treeView);
        _viewPanel.setView(treeView);
        _treeView = treeView;
        _treeView.addMouseListener(new TreeMouseListener());
        _viewPanelContainer.add(_viewPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        JPanel headerPanel = new JPanel();
        _treeSelectorPanel = new SelectorPanel();
        _treeSelectorPanel.setNameLabel(MET_STATION_NAMELABEL);
        _treeSelectorPanel.setDescriptionPanelVisible(false);
        headerPanel.setLayout(new java.awt.GridBagLayout());
        // Header grid: row 0 holds the tree selector combo across two columns; row 1 holds the
        // separator label and a separator that stretches horizontally.
        headerPanel.add(_treeSelectorPanel, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        _titledSeperator = new JSeparator();
        _titledSeperatorLabel = new JLabel("");
        headerPanel.add(_titledSeperatorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
        headerPanel.add(_titledSeperator, new GridBagConstraints(1, 1, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // The header is returned through ViewDisplayHeader together with a visibility rule that
        // reads this panel's current station set.
        _viewPanel.setDisplayHeader(new ViewDisplayHeader() {
            private MetDataSetEditorPanel editorPanel = MetDataSetEditorPanel.this;

            @Override
            public JComponent getComponent() {
                return headerPanel;
            }

            @Override
            public List<ViewDisplayHeader.VisibleRule> getVisibleRules() {
                return java.util.Collections.singletonList(new MetDataSetEditorPanel.HeaderPanelVisibleRule(editorPanel));
            }
        });
        _metStationSelectorPanel.getComboBox().addItemListener(new java.awt.event.ItemListener() {
            private MetDataSetEditorPanel editorPanel = MetDataSetEditorPanel.this;

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo fires DESELECTED for the old item before it fires SELECTED for the new
                // one, so the save prompt applies to the station being left.
                // The modified flag is cleared whether or not the user saves, so answering No
                // drops the edits.
                if (e.getStateChange() == ItemEvent.DESELECTED && editorPanel.isModified()) {
                    Object deselItem = e.getItem();
                    if (deselItem == null) {
                        return;
                    }
                    int result = JOptionPane.showConfirmDialog(editorPanel, (deselItem != null ? deselItem.toString() : "") + " has changed.\nWould you like to save?", "Save", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        editorPanel.savePanel();
                    }
                    editorPanel.setParentModified(false);
                }
                // Every combo selection, including those made by fillPanel(List, MetData) and
                // removeFromPanel, reloads the panel through here.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    MetData selectedStation = (MetData) editorPanel._metStationSelectorPanel.getComboBox().getSelectedItem();
                    editorPanel.fillPanel(selectedStation);
                }
            }
        });
        // Combo picks made by the user move the tree selection; picks pushed from the tree are
        // screened out by ignreTreeSectorEvents.
        _treeSelectorPanel.getComboBox().addActionListener(new MetDataSetEditorPanel.TreeSelectorPanelActionListener());
        setParentModified(false);
    }

    /**
     * Repaints so the renderers read the current names again after a rename, and reloads the
     * description from _stationSet, which must therefore be non-null here.
     */
    public void updateCurrentRenamed() {
        _metStationSelectorPanel.getComboBox().repaint();
        _metStationSelectorPanel.setDescription(_stationSet.getDescription());
        _treeView.getTree().repaint();
    }

    /**
     * Returns the text currently in the selector, which may hold edits that savePanel has not yet
     * written back.
     */
    public String getCurrentDescription() {
        return _metStationSelectorPanel.getDescription();
    }

    /**
     * Sets the flag on every Modifiable ancestor up to the top of the hierarchy, not only the
     * nearest one.
     */
    final void setParentModified(boolean b) {
        Component p = this.getParent();
        while (p != null) {
            if (p instanceof Modifiable) {
                ((Modifiable) p).setModified(b);
            }
            p = p.getParent();
        }
    }

    /**
     * Reads only the nearest Modifiable ancestor; with none it returns false, and savePanel then
     * returns without writing anything.
     */
    final boolean isModified() {
        Component p = this.getParent();
        while (p != null) {
            if (p instanceof Modifiable) {
                return ((Modifiable) p).isModified();
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Gives a TreeView the root-collapse veto, header syncing, popup menu and name-and-icon
     * renderer; it is called for every view set into the ViewPanel.
     */
    private void configureTreeView(TreeView treeView) {
        treeView.getTree().addTreeWillExpandListener(new PreventRootNodeFromCollapseListener());
        treeView.addSelectionListener(new ViewSelectionListener());
        treeView.addMouseListener(new TreeMouseListener());
        treeView.setCellRenderer(new MetStationTreeCellRenderer());
    }

    /**
     * Reloads the current model, refreshes the station names in the header combo when the station
     * filter is active, and reapplies the expand state. It then selects the root so
     * ViewSelectionListener hides the separator and clears the highlight.
     */
    void updateView() {

        TreeModel model = _treeView.getTree().getModel();
        if (model instanceof MetStationSetEditorStationTreeModel) {
            ((MetStationSetEditorStationTreeModel) model).reload();

            // Only active stations are listed, sorted without regard to case, so "b", "A", "c"
            // become "A", "b", "c".
            List<String> items = _stationSet != null ? _stationSet.getStations().stream()
                    .filter(MetStation::isActive).map(s -> s.getName()).collect(Collectors.toList()) : Collections.EMPTY_LIST;
            Collections.sort(items, new CaseInsenstiveStringCompare());
            _treeSelectorPanel.getComboBox().setModel(new DefaultComboBoxModel(items.toArray()));
        } else if (model instanceof MetStationSetEditorVariableTreeModel) {
            ((MetStationSetEditorVariableTreeModel) model).reload();
        }
        switch (_treeState) {
            case "ExpandAll":
                new ExpandAllActionListener(_treeView.getTree()).actionPerformed(null);
                break;
            case "CollapseAll":
                new CollapseAllActionListener(_treeView.getTree()).actionPerformed(null);
                break;
        }
        Object root = model.getRoot();
        if (root != null) {
            _treeView.getTree().setSelectionPath(new TreePath(root));
        }
    }

    /**
     * If the current entry is still in the new list and selstation is null or has the same name
     * (ignoring case), entries not yet in the combo are appended and nothing is reloaded.
     * Otherwise the panel is reset and rebuilt from the list.
     */
    public void fillPanel(List<MetData> list, MetData selstation) {
        if (_metData != null && (selstation == null || selstation.getName().equalsIgnoreCase(_metData.getName())) && list.contains(_metData)) {
            if (metDataListChanged(list)) {
                RmaListModel lm = (RmaListModel) _metStationSelectorPanel.getComboBox().getModel();
                for (MetData s : list) {
                    if (!lm.contains(s)) {
                        lm.addElement(s);
                    }
                }
            }
        } else {
            clearPanel();
            _stationSet = null;
            _metData = null;
            // The station filter is selected before the combo selection below, because that
            // selection fires the item listener, which calls fillPanel(MetData) and builds the
            // view for whichever filter is selected.
            _stationFilterRadioButton.setSelected(true);

            _metStationSelectorPanel.getComboBox().setModel(new RmaListModel(true, list));
            _metStationList = list;
            if (selstation != null) {
                _metStationSelectorPanel.getComboBox().setSelectedItem(selstation);
            } else {
                // An empty list gives index -1, so nothing is selected and no station is loaded.
                int idx = list.isEmpty() ? -1 : 0;
                _metStationSelectorPanel.getComboBox().setSelectedIndex(idx);
            }
        }
        // Recorded on both branches so the next call compares against this list.
        _metStationList = list;
    }

    /**
     * Reports whether the new list holds different entries while ignoring order, so [A, B] against
     * a stored [B, A] gives false. Differing sizes, or either list being null while the other is
     * not, give true.
     */
    private boolean metDataListChanged(List<MetData> list) {
        if (Objects.equals(_metStationList, list)) {
            return false;
        }
        if (_metStationList == null || list == null) {
            return true;
        }
        if (_metStationList.size() != list.size()) {
            return true;
        }
        for (Object sel : list) {
            if (!_metStationList.contains(sel)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For each name, at most one combo entry is removed, the one nearest the end, because the
     * inner loop breaks after its first match.
     */
    public void removeFromPanel(List<String> toRemove) {
        RmaListModel lm = (RmaListModel) _metStationSelectorPanel.getComboBox().getModel();
        Object selStation = lm.getSelectedItem();
        boolean removedSelStation = false;
        for (String n : toRemove) {
            for (int i = lm.getSize() - 1; i >= 0; --i) {
                MetData s = (MetData) lm.get(i);
                if (s.getName().equals(n)) {
                    lm.removeElement(s);
                    // Compared by identity with the entry that was selected when the method
                    // started.
                    if (s == selStation) {
                        removedSelStation = true;
                    }
                    break;
                }
            }
        }

        // if removed sel element select another
        if (removedSelStation) {
            if (isModified()) {
                // we removed the selected station so just clear the isModified flag 
                // so change listeners are not called.
                setParentModified(false);
            }
            // Selecting the first remaining entry fires the item listener, which reloads the
            // panel; with nothing left the panel is cleared by hand, since no selection event
            // follows.
            int idx = lm.size() > 0 ? 0 : -1;
            _metStationSelectorPanel.getComboBox().setSelectedIndex(idx);
            if (idx == -1) {
                _metData = null;
                clearPanel();
            }
        }
    }

    /**
     * Appends entries to the combo. A non-null selStation is selected, which reloads through the
     * item listener; otherwise the current selection stays and _stationSet is taken again from it.
     */
    public void addToPanel(List<MetData> toAdd, MetData selStation) {
        _stationSet = null;
        RmaListModel lm = (RmaListModel) _metStationSelectorPanel.getComboBox().getModel();
        lm.addAll(toAdd.toArray());
        if (selStation != null) {
            _metStationSelectorPanel.getComboBox().setSelectedItem(selStation);
        } else {
            MetData selected = (MetData) _metStationSelectorPanel.getComboBox().getSelectedItem();
            _stationSet = selected != null ? selected.getMetStationSet() : null;
        }
    }

    public MetData getSelectedMetData() {
        return _metData;
    }

    /**
     * Loads one entry: it creates fresh models for the entry's station set and drops both cached
     * views, so the radio handler called further down builds a new view on the new model. The
     * description and the blending box come from the entry, and blending is false when there is no
     * set.
     */
    final void fillPanel(MetData metData) {
        _stationSet = metData != null ? metData.getMetStationSet() : null;
        _stationTreeView = null;
        _variablesTreeView = null;
        _stationTreeModel = new MetStationSetEditorStationTreeModel();
        _variablesTreeModel = new MetStationSetEditorVariableTreeModel();
        _stationTreeModel.setMetStationSet(_stationSet);
        _variablesTreeModel.setMetStationSet(_stationSet);
        _metData = metData;
        _metStationSelectorPanel.setDescription(metData != null ? metData.getDescription() : "");
        boolean dataBlending = _stationSet != null && _stationSet.getDataBlending();
        _useMetDataBinding.setSelected(dataBlending);
        List<String> items = new ArrayList<>();

        TreeModel treeModel;
        TreeView treeView;
        // The station filter lists active station names sorted without case; the variables filter
        // lists every MetVariableTypes name in declaration order.
        if (_stationFilterRadioButton.isSelected()) {
            treeModel = new MetStationSetEditorStationTreeModel();
            ((MetStationSetEditorStationTreeModel) treeModel).setMetStationSet(_stationSet);

            _treeSelectorPanel.setNameLabel(MET_STATION_NAMELABEL);
            _titledSeperatorFormat = timeSeriesVariableFormat;
            items = _stationSet != null ? _stationSet.getStations().stream()
                    .filter(MetStation::isActive).map(s -> s.getName()).collect(Collectors.toList()) : Collections.EMPTY_LIST;
            items.sort(new CaseInsenstiveStringCompare());
        } else {
            treeModel = new MetStationSetEditorVariableTreeModel();
            ((MetStationSetEditorVariableTreeModel) treeModel).setMetStationSet(_stationSet);

            _treeSelectorPanel.setNameLabel(VARIABLE_NAMELABEL);
            _titledSeperatorFormat = metStationFormat;
            for (MetVariableTypes mvt : MetVariableTypes.values()) {
                items.add(mvt.getName());
            }
        }
        treeView = new TreeView(treeModel);
        configureTreeView(treeView);
        _treeView = treeView;
        _viewPanel.setView(treeView);
        _treeSelectorPanel.getComboBox().setModel(new DefaultComboBoxModel(items.toArray()));
        // The view of the selected filter is shown and the header combo is refilled for the new
        // set, then the recorded expand or collapse state is applied to it.
        if (_stationFilterRadioButton.isSelected()) {
            _stationFilterRadioButtonActionPerformed(null);
        } else {
            _variablesFilterRadioButtonActionPerformed(null);
        }
        // Applied after the radio handler so the expand or collapse state lands on the view that
        // ends up shown.
        switch (_treeState) {
            case "ExpandAll":
                new ExpandAllActionListener(_treeView.getTree()).actionPerformed(null);
                break;
            case "CollapseAll":
                new CollapseAllActionListener(_treeView.getTree()).actionPerformed(null);
                break;
        }

    }

    /**
     * Any IOException raised by the ViewPanel's validation reaches the caller unchanged.
     */
    public void validatePanel() throws IOException {
        _viewPanel.validateData();
    }

    /**
     * Does nothing unless the nearest Modifiable ancestor reports a change. The ViewPanel is saved
     * first, then the description and blending flag go to the station set and the description to
     * the MetData, which is marked modified; finally every ancestor's flag is cleared.
     */
    public void savePanel() {
        if (!isModified()) {
            return;
        }
        _viewPanel.save();
        if (_stationSet != null) {
            _stationSet.setDescription(_metStationSelectorPanel.getDescription());
            _stationSet.setDataBlending(_useMetDataBinding.isSelected());
        }
        if (_metData != null) {
            _metData.setDescription(_metStationSelectorPanel.getDescription());
            _metData.setModified(true);
        }
        setParentModified(false);
    }

    /**
     * Builds the fixed layout: the top editor container, a row with the two filter radios and the
     * blending box pushed to the right edge, and below them a view container that takes all extra
     * height.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        _stationFilterRadioButton = new JRadioButton();
        _variablesFilterRadioButton = new JRadioButton();
        _useMetDataBinding = new RmaJCheckBox();
        _panelEditorContainer = new JPanel();
        _viewPanelContainer = new JPanel();

        buttonGroup1.add(_stationFilterRadioButton);
        _stationFilterRadioButton.setText("Station");
        _stationFilterRadioButton.addActionListener(new ActionListener() {
            private MetDataSetEditorPanel editorPanel = MetDataSetEditorPanel.this;

            @Override
            public void actionPerformed(ActionEvent e) {
                editorPanel._stationFilterRadioButtonActionPerformed(e);
            }
        });

        buttonGroup1.add(_variablesFilterRadioButton);
        _variablesFilterRadioButton.setText("Variables");
        _variablesFilterRadioButton.addActionListener(new ActionListener() {
            private MetDataSetEditorPanel editorPanel = MetDataSetEditorPanel.this;

            @Override
            public void actionPerformed(ActionEvent e) {
                editorPanel._variablesFilterRadioButtonActionPerformed(e);
            }
        });

        _useMetDataBinding.setText("Use Met Data Blending");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(_stationFilterRadioButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_variablesFilterRadioButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 524, Short.MAX_VALUE)
                        .addComponent(_useMetDataBinding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(_stationFilterRadioButton)
                        .addComponent(_variablesFilterRadioButton)
                        .addComponent(_useMetDataBinding, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // Placeholder size; the constructor replaces it with the selector panel's preferred size.
        _panelEditorContainer.setPreferredSize(new Dimension(0, 50));
        _panelEditorContainer.setLayout(new GridBagLayout());

        _viewPanelContainer.setLayout(new GridBagLayout());

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(_panelEditorContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(_viewPanelContainer, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically only the view container grows, from a preferred 207 pixels up to any height;
        // the other two rows keep their preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                        .addComponent(_panelEditorContainer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_viewPanelContainer, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE))
        );
    }

    /**
     * Shows the station view, building one on the shared station model only when none is cached,
     * and refills the header combo with the active station names, sorted without case.
     */
    final void _stationFilterRadioButtonActionPerformed(ActionEvent evt) {
        _stationTreeModel.setMetStationSet(_stationSet);
        if (_stationTreeView == null) {
            _stationTreeView = new TreeView(_stationTreeModel);
        }
        _treeView = _stationTreeView;
        _viewPanel.setView(_treeView);
        configureTreeView(_treeView);
        List<String> items = _stationSet != null ? _stationSet.getStations().stream()
                .filter(MetStation::isActive).map(s -> s.getName()).collect(Collectors.toList()) : Collections.EMPTY_LIST;
        Collections.sort(items, new CaseInsenstiveStringCompare());
        _treeSelectorPanel.getComboBox().setModel(new DefaultComboBoxModel(items.toArray()));
        _treeSelectorPanel.setNameLabel(MET_STATION_NAMELABEL);
        _titledSeperatorFormat = timeSeriesVariableFormat;

    }

    /**
     * Shows the variable view, building one on the shared variable model only when none is cached;
     * the header combo lists every MetVariableTypes name in declaration order.
     */
    final void _variablesFilterRadioButtonActionPerformed(ActionEvent evt) {
        _variablesTreeModel.setMetStationSet(_stationSet);
        if (_variablesTreeView == null) {
            _variablesTreeView = new TreeView(_variablesTreeModel);
        }
        _treeView = _variablesTreeView;
        _viewPanel.setView(_treeView);
        configureTreeView(_treeView);
        MetVariableTypes[] types = MetVariableTypes.values();
        List<String> items = new ArrayList<>();
        for (MetVariableTypes mvt : types) {
            items.add(mvt.getName());
        }
        _treeSelectorPanel.getComboBox().setModel(new DefaultComboBoxModel(items.toArray()));
        _treeSelectorPanel.setNameLabel(VARIABLE_NAMELABEL);
        _titledSeperatorFormat = metStationFormat;
    }

    /**
     * Shows an empty tree, clears the ViewPanel, empties the header combo and blanks the
     * description. _metData and _stationSet are left as they are; callers such as removeFromPanel
     * reset them.
     */
    public void clearPanel() {
        TreeView treeView = new TreeView(new DefaultTreeModel(null));
        configureTreeView(treeView);
        _viewPanel.setView(treeView);
        _treeView = treeView;
        _viewPanel.clearPanel();
        _treeSelectorPanel.getComboBox().setModel(new DefaultComboBoxModel());
        _metStationSelectorPanel.setDescription("");
    }

    /**
     * Passes straight to the ViewPanel's cache clear; the trees and combos are not touched.
     */
    public void clearCachedData() {
        _viewPanel.clearCache();
    }

    /**
     * Shows the header for any source whose name differs from the current station set's name; null
     * and a source named like the set hide it.
     */
    private static class HeaderPanelVisibleRule implements ViewDisplayHeader.VisibleRule<DataSource> {

        private MetDataSetEditorPanel editorPanel;

        HeaderPanelVisibleRule(MetDataSetEditorPanel editorPanel) {
            this.editorPanel = editorPanel;
        }

        @Override
        public boolean isVisible(DataSource object) {
            if (object != null) {
                DataSource ds = object;
                if (!ds.getName().equals(editorPanel._stationSet.getName())) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * A single DefaultTreeCellRenderer draws every cell, showing the DataSource name and, when it
     * has one, its icon for the open, closed and leaf states alike.
     */
    private static class MetStationTreeCellRenderer implements TreeCellRenderer {

        private DefaultTreeCellRenderer defaultRenderer;

        public MetStationTreeCellRenderer() {
            this.defaultRenderer = new DefaultTreeCellRenderer();
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                boolean selected, boolean expanded, boolean leaf, int row,
                boolean hasFocus) {
            if (value instanceof hec.rss.wq.ui.DataSource) {
                Icon icon = ((hec.rss.wq.ui.DataSource) value).getIcon();
                if (icon != null) {
                    defaultRenderer.setOpenIcon(icon);
                    defaultRenderer.setClosedIcon(icon);
                    defaultRenderer.setLeafIcon(icon);
                }
                return defaultRenderer.getTreeCellRendererComponent(tree, ((hec.rss.wq.ui.DataSource) value).getName(), selected, expanded, leaf, row, hasFocus);
            } else {
                return defaultRenderer.getTreeCellRendererComponent(tree, value != null ? value.toString() : "", selected, expanded, leaf, row, hasFocus);
            }
        }
    }

    /**
     * Raw comparator that casts both arguments to String, so it is applied only to the lists of
     * station names built in this class.
     */
    private static class CaseInsenstiveStringCompare implements Comparator {

        public int compareIgnoreCase(String o1, String o2) {
            return o1.compareToIgnoreCase(o2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareIgnoreCase((String) o1, (String) o2);
        }
    }

}
