/*
 * Edits boundary condition sets. A choice in the top combo box loads the set manager through
 * topSelectionChanged, which looks up the junction-to-boundary map from the RSS network (cached
 * per manager) and passes it to fillPanel. fillPanel fills the constituent and geometry fields,
 * brings the set's boundary conditions in line with its constituent set, and shows a location or
 * constituent tree in updateTreeView, chosen by the radio buttons. Each tree is cached and reused
 * while the same manager stays selected. Listener classes in this package read and write the
 * package-private fields, so the second selector combo and the tree selection follow each other.
 * Changing the top selection while the nearest Modifiable ancestor reports edits asks the user
 * whether to save.
 */
package hec.rss.wq.client.boundarycondition;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.gui.SelectorPanel;
import hec.rss.client.RssSystemGlyph;
import hec.rss.model.JunctionElement;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.model.ConstituentSetManager;
import hec.rss.wq.model.JsonManager;
import hec.rss.wq.model.ManagerProxyWrapper;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.OkApplyCancelDialog;
import hec.rss.wq.ui.PreventRootNodeFromCollapseListener;
import hec.rss.wq.ui.TreeView;
import hec.rss.wq.ui.ViewDisplayHeader;
import hec.rss.wq.ui.ViewPanel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.BoundaryCondition;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.ConstituentSet;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqengineimpl.geometry.WQSubDomainBoundaryRef;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import rma.lang.Modifiable;
import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

public class BoundaryConditionEditorPanel extends javax.swing.JPanel {

    /**
     * Index of the tree selector combo at the last synchronization.
     * TreeSelectorPanelActionListener compares the new index with it to tell whether the user
     * moved down or up the list; for example, a move from 3 to 4 searches downward for a junction
     * that has a boundary.
     */
    int _treeSelectorIndex = 0;
    /** set to true during auto fill of the location or constituent combo box so that we don't trigger an action event in the combo box  */
    boolean _ignoreTreeSelectorEvents = false;
    /**
     * Tree currently set on the view panel. It is the cached location or constituent tree, or the
     * blank tree that clearForm installs.
     */
    TreeView _treeView;
    /**
     * Lists junctions in the location view and constituents in the constituent view.
     * updateTreeView replaces its model on every call.
     */
    final SelectorPanel _treeSelectorPanel;
    javax.swing.JLabel _titledSeperatorLabel;
    javax.swing.JSeparator _titledSeperator;

    static {
        // Runs once when the class loads, before any instance builds its trees.
        RssSystemGlyph.initIcons();
    }

    // cache of boundary condition set managers to their junction maps
    private Map<BoundaryConditionSetManager, Map<JunctionElement, List<SubDomainBoundary>>> _boundaryConditionSetsToJunctionMaps = new HashMap<>();

    ViewPanel<DataSource> _viewPanel; // view panel that the tree is placed on
    private SelectorPanel _topSelectorPanel; // the combo box that allows for selecting another bc set
    private javax.swing.JTextField _constituentField; // the text field that displays the constituent set
    private javax.swing.JTextField _geometryField; // the text field that displays the geometry
    javax.swing.JRadioButton _locationViewRadio; // button to draw the location view
    private javax.swing.JPanel _viewPanelContainer; // hold the view panel
    javax.swing.JMenuItem _copyFromMI; // copy boundary condition from another junction, only offered in the location view
    private ManagerProxyListContainer _wksp; // holder of rss and waq manager proxies, used here only for rss plugin
    /**
     * A null model makes updateTreeView build a new one. fillPanel(List, ...) and
     * updateSelectedJunction set both models to null to force a rebuild.
     */
    ConstituentViewTreeModel _constituentTreeModel;
    LocationViewTreeModel _locationTreeModel;
    private TreeView _locationTreeView; // store the fully built location view tree so we can pick up where we left off
    private TreeView _constituentTreeView; // store the fully built constituent tree, faster loading when switching between constituent and location view
    private BoundaryConditionSetManager _prevBcSetManager; // last displayed set manager, so the cached trees can be reused

    /** keep track of boundary condition set manager and junction map for form filling */
    BoundaryConditionSetManager _selectedBCSetManager;
    /** keep track of boundary condition set manager and junction map for form filling */
    Map<JunctionElement, List<SubDomainBoundary>> _selectedBCJunctionMap;

    /** don't rebuild the tree model when we click back to it */
    private boolean _ignoreTreeModelReset;

    /**
     * Creates new form BoundaryConditionEditorPanel
     */
    public BoundaryConditionEditorPanel() {
        // Must run first: it creates _viewPanelContainer, _topSelectorPanel and
        // _locationViewRadio, which the rest of the constructor uses.
        initComponents();

        _viewPanelContainer.setLayout(new java.awt.GridBagLayout());
        _viewPanel = new ViewPanel<>();
        // A model with a null root shows an empty tree until a set is loaded. The expand-all and
        // collapse-all listeners return early on a null root.
        TreeView view = new TreeView(new DefaultTreeModel(null));
        view.getTree().addTreeWillExpandListener(new PreventRootNodeFromCollapseListener());
        _viewPanel.setView(view);
        _viewPanelContainer.add(_viewPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        _treeSelectorPanel = new SelectorPanel();
        _treeSelectorPanel.setNameLabel(WqI18n.create("BC.BoundaryConditionsEditor.Label.Constituent").getText());
        _treeSelectorPanel.setDescriptionPanelVisible(false);
        // Reacts to picks in this combo by selecting the matching tree node. It returns at once
        // while _ignoreTreeSelectorEvents is true, which is how the panel fills the combo without
        // feeding the change back into the tree.
        _treeSelectorPanel.getComboBox().addActionListener(new BoundaryConditionEditorPanel$TreeSelectorPanelActionListener(this));
        JPanel panel = new JPanel();
        panel.setLayout(new java.awt.GridBagLayout());
        panel.add(_treeSelectorPanel, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

        _titledSeperator = new javax.swing.JSeparator();
        _titledSeperatorLabel = new javax.swing.JLabel("");

        panel.add(_titledSeperatorLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 5), 0, 0));
        panel.add(_titledSeperator, new GridBagConstraints(1, 1, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
        // The header holds the tree selector and the titled separator. HeaderPanelVisibleRule
        // shows it only for junction and constituent nodes.
        _viewPanel.setDisplayHeader(new ViewDisplayHeader() {
            private JPanel headerPanel = panel;

            @Override
            public JComponent getComponent() {
                return headerPanel;
            }

            @Override
            public List<ViewDisplayHeader.VisibleRule> getVisibleRules() {
                return Collections.singletonList(new BoundaryConditionEditorPanel$HeaderPanelVisibleRule());
            }
        });

        _topSelectorPanel.getComboBox().addActionListener(ev -> topSelectionChanged());
        // Swing sends DESELECTED for the old item before the new selection's action event. The
        // prompt therefore names the set being left, and savePanel still writes to that set's
        // manager, because topSelectionChanged has not yet replaced _selectedBCSetManager.
        _topSelectorPanel.getComboBox().addItemListener(ev -> {
            if (ev.getStateChange() == java.awt.event.ItemEvent.DESELECTED && isModified()) {
                Object obj = ev.getItem();
                if (obj == null) {
                    return;
                }
                int rslt = JOptionPane.showConfirmDialog(this, obj.toString() + " has changed.\nWould you like to save?", "Save", JOptionPane.YES_NO_OPTION);
                if (rslt == JOptionPane.YES_OPTION) {
                    savePanel();
                }
                // The flag is cleared whether the answer is yes or no, so the next switch does not
                // ask again about the same edits.
                setParentModified(false);
            }
        });

        // setSelected fires no ActionEvent, so no tree is built here. It only makes the location
        // view the default for the first updateTreeView.
        _locationViewRadio.setSelected(true);
    }

    /**
     * Sets the flag on every Modifiable ancestor up to the top container, while isModified reads
     * only the nearest one.
     */
    private void setParentModified(boolean modified) {
        Component comp = this.getParent();
        while (comp != null) {
            if (comp instanceof Modifiable) {
                ((Modifiable) comp).setModified(modified);
            }
            comp = comp.getParent();
        }
    }

    /**
     * Returns the flag of the nearest Modifiable ancestor. It returns false when there is none,
     * for example before the panel is added to a window.
     */
    private boolean isModified() {
        Component comp = this.getParent();
        while (comp != null) {
            if (comp instanceof Modifiable) {
                Modifiable modifiable = (Modifiable) comp;
                return modifiable.isModified();
            }
            comp = comp.getParent();
        }
        return false;
    }

    // reload the form for the boundary condition set selected in the top selector
    private void topSelectionChanged() {
        clearErrorMsg();

        // 1. get selected boundary condition set manager
        BoundaryConditionSetManager bcSetManager = getSelectedBoundaryConditionSet();
        // The selection is null when the top combo has nothing chosen, for example after fillPanel
        // is given an empty list and selects index -1.
        if (bcSetManager == null) {
            clearForm();
            return;
        }

        // 2. re-fill panel with the selected boundary condition set manager
        if (!_boundaryConditionSetsToJunctionMaps.containsKey(bcSetManager)) {

            // The map is computed only the first time a manager is chosen, and the cache is keyed
            // by the manager object. An empty map from a failed lookup is cached as well and
            // reused on later selections.
            Map<JunctionElement, List<SubDomainBoundary>> junctionMap = getJunctionMap(bcSetManager.getGeometry());
            _boundaryConditionSetsToJunctionMaps.put(bcSetManager, junctionMap);
        }

        // The header is shown before filling. fillPanel can hide it again through clearForm when
        // the constituent set or the geometry is missing.
        setViewPanelHeaderPanelVisible(true);
        // we have a cached map of boundary condition set managers to their junction maps so we fill instead with this method
        fillPanel(bcSetManager, _boundaryConditionSetsToJunctionMaps.get(bcSetManager));
    }

    private void clearForm() {
        // With no manager, updateTreeView, savePanel, updateBoundaryConditions and the copy-from
        // listener all do nothing.
        _selectedBCSetManager = null;
        // set a new blank (disabled) tree
        TreeView viewPanel = new TreeView(new DefaultTreeModel(null));
        viewPanel.getTree().addTreeWillExpandListener(new PreventRootNodeFromCollapseListener());
        _viewPanel.setView(viewPanel);
        // _treeView points at the blank tree. The cached models and _prevBcSetManager are left as
        // they are, so updateTreeView decides on a rebuild later.
        _treeView = viewPanel;
        setViewPanelHeaderPanelVisible(false);
        _constituentField.setText("");
        _geometryField.setText("");
    }

    private void clearErrorMsg() {
        Window window = SwingUtilities.windowForComponent(this);
        // The error line exists only when the panel sits in an OkApplyCancelDialog. In any other
        // window this method does nothing.
        if (window instanceof OkApplyCancelDialog) {
            ((OkApplyCancelDialog) window).setErrorMessage(null);
        }
    }

    private void setViewPanelHeaderPanelVisible(boolean visible) {
        _treeSelectorPanel.setVisible(visible);
        _titledSeperator.setVisible(visible);
        _titledSeperatorLabel.setVisible(visible);
    }

    public SelectorPanel getSelectorPanel() {
        return _topSelectorPanel;
    }

    /**
     * Shows the tree for the view chosen by the radio buttons and fills the tree selector combo to
     * match. With no set manager selected it does nothing.
     */
    final void updateTreeView() {
        if (_selectedBCSetManager != null) {
            boolean builtNewTree = false;
            if (_locationViewRadio.isSelected()) {
                // A new model is built when none exists, when the manager changed since the last
                // call, or when the cached model belongs to another manager. Otherwise the cached
                // TreeView is reused, keeping its expansion and selection.
                if (_locationTreeModel == null || _selectedBCSetManager != _prevBcSetManager || _locationTreeModel.getSetManager() != _selectedBCSetManager) {
                    _locationTreeModel = new LocationViewTreeModel(_selectedBCSetManager, _selectedBCJunctionMap);
                    _locationTreeView = new TreeView(_locationTreeModel);
                    builtNewTree = true;
                }
                _treeView = _locationTreeView;

                // The combo model is rebuilt on every call, including when the tree itself is
                // reused.
                RmaListModel listModel = new RmaListModel();
                List<JunctionDataSource> junctionDataSources = _locationTreeModel.getJunctionDataSources();
                listModel.addAll(junctionDataSources);
                _treeSelectorPanel.getComboBox().setModel(listModel);
                _treeSelectorPanel.setNameLabel(WqI18n.create("BC.BoundaryConditionsEditor.Label.Junction").getText());
            } else {
                // The constituent view is also rebuilt when its cached TreeView no longer shows
                // the cached model.
                if (_constituentTreeModel == null || _selectedBCSetManager != _prevBcSetManager || _constituentTreeModel.getSetManager() != _selectedBCSetManager || _constituentTreeView.getTree().getModel() != _constituentTreeModel) {
                    _constituentTreeModel = new ConstituentViewTreeModel(_selectedBCSetManager, _selectedBCJunctionMap);
                    _constituentTreeView = new TreeView(_constituentTreeModel);
                    builtNewTree = true;
                }
                _treeView = _constituentTreeView;

                _treeSelectorPanel.setNameLabel(WqI18n.create("BC.BoundaryConditionsEditor.Label.Constituent").getText());
                // Without a constituent set the combo keeps whatever model it had before.
                ConstituentSet constituentSet = _selectedBCSetManager.getConstituentSet().getSet();
                if (constituentSet != null) {
                    RmaListModel listModel = new RmaListModel();
                    List<ConstituentDataSource> constituentDataSources = _constituentTreeModel.getRootChildren();
                    listModel.addAll(constituentDataSources);
                    _treeSelectorPanel.getComboBox().setModel(listModel);
                }
            }

            // Recording the manager lets the next call reuse the cached trees of this set.
            _prevBcSetManager = _selectedBCSetManager;
            _treeView.setCellRenderer(new BoundaryConditionEditorPanel$BoundaryConditionsTreeCellRenderer());
            // Listeners are attached only to newly built trees. A reused tree already has them,
            // and adding them again would stack duplicate popups and selection handlers. Building
            // the mouse listener also replaces _copyFromMI with a menu item tied to this tree.
            if (builtNewTree) {
                _treeView.addMouseListener(new BoundaryConditionEditorPanel$TreeMouseListener(this));
                _treeView.addSelectionListener(new BoundaryConditionEditorPanel$ViewSelectionListener(this));

                _treeView.getTree().addTreeWillExpandListener(new PreventRootNodeFromCollapseListener());
            }

            _viewPanel.setView(_treeView);
        }
    }

    private void fillPanel(BoundaryConditionSetManager manager, Map<JunctionElement, List<SubDomainBoundary>> junctionMap) {
        // clear any earlier error message
        clearErrorMsg();

        if (manager == null) {
            return;
        }

        // The manager must be a JsonManager. One without a name is ignored, and the form keeps its
        // previous contents.
        if (((JsonManager) manager).getName() == null) {
            return;
        }

        // The map and manager are stored before the checks below. This lets
        // updateBoundaryConditions and the tree models use them, even when the geometry turns out
        // to be missing.
        _selectedBCJunctionMap = junctionMap;

        _topSelectorPanel.getDescriptionField().setText(((JsonManager) manager).getDescription());

        WqGeometry wqGeometry = manager.getGeometry();
        _selectedBCSetManager = manager;

        // fill constituent field
        _constituentField.setText("");
        ConstituentSetManager constituentSetManager = manager.getConstituentSet();
        ConstituentSet constSet = null;
        if (constituentSetManager != null) {
            constSet = constituentSetManager.getSet();
            if (constSet != null) {
                _constituentField.setText(constSet.getName());
            }
        }
        // fill geometry field
        _geometryField.setText("");
        // A geometry whose network is missing still gets its name shown and a tree built. Only the
        // error line reports the problem.
        if (wqGeometry != null) {
            _geometryField.setText(((JsonManager) wqGeometry).getName());

            // generate error message
            if (wqGeometry.getNetwork() == null) {
                Window window = SwingUtilities.windowForComponent(this);
                if (window instanceof OkApplyCancelDialog) {
                    String msg = WqI18n.create("BC.BoundaryConditionsEditor.Msg.FailedToFindNetwork").format(((JsonManager) wqGeometry).getName());
                    ((OkApplyCancelDialog) window).setErrorMessage(msg);
                }
            }
        } else {
            // A missing geometry reports the set's own name, because there is no geometry name to
            // show.
            Window window = SwingUtilities.windowForComponent(this);
            if (window instanceof OkApplyCancelDialog) {
                String msg = WqI18n.create("BC.BoundaryConditionsEditor.Msg.FailedToFindGeometry").format(((JsonManager) manager).getName());
                ((OkApplyCancelDialog) window).setErrorMessage(msg);
            }
        }
        // Both the constituent set and the geometry are required. If either is missing, the form
        // is blanked, but any error message set above stays visible.
        if (constSet == null || wqGeometry == null) {
            clearForm();
        } else {
            updateBoundaryConditions();
            updateTreeView();
        }
    }

    /** Removes boundary conditions whose constituent is no longer in the constituent set and adds boundary conditions for advected constituents that have none. */
    private void updateBoundaryConditions() {
        // Precondition: fillPanel calls this only once the constituent set is known to be
        // non-null, which the dereference below relies on.
        if (_selectedBCSetManager == null) {
            return;
        }

        // Example: constituents 1 and 2, where only 2 is advected, and conditions for ids 1 and 3.
        // The condition for 3 is removed, the condition for 1 is kept even though 1 is not
        // advected, and new conditions are created for 2.
        Collection<Constituent> constituents = _selectedBCSetManager.getConstituentSet().getSet().getConstituentList();
        Collection<BoundaryCondition> conditionSet = _selectedBCSetManager.getSet().getBoundaryConditions();

        // find boundary conditions that need to be removed
        List<BoundaryCondition> conditions2Remove = new ArrayList<>();
        List<Constituent> constituent2Add = new ArrayList<>();
        // The lookup compares every condition with every constituent, so the cost grows with the
        // product of the two counts.
        for (BoundaryCondition condition : conditionSet) {
            boolean found = false;
            for (Constituent constituent : constituents) {
                if (condition.getConstituentId() == constituent.getId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                conditions2Remove.add(condition);
            }
        }

        // Only advected constituents get new conditions. Non-advected constituents keep any
        // conditions they already have but never gain one here.
        for (Constituent constituent : constituents) {
            if (!constituent.getIsAdvected()) {
                continue;
            }
            boolean found = false;
            for (BoundaryCondition condition : conditionSet) {
                if (condition.getConstituentId() == constituent.getId()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                constituent2Add.add(constituent);
            }
        }

        // add any new boundary conditions to the set
        List<BoundaryCondition> newBoundaries = BoundaryConditionUtilities.createBoundaryConditions(constituent2Add, _selectedBCJunctionMap);
        BoundaryConditionSet set = _selectedBCSetManager.getSet();
        // The two lists never overlap: removals are for ids missing from the constituent set, and
        // additions are for constituents with no condition at all.
        set.removeBoundaryConditions(conditions2Remove);
        set.addBoundaryConditions(newBoundaries);
    }

    // we need to update this selector whenever objects are changed
    public void fillPanel(List<ManagerProxyWrapper> bcList, ManagerProxyListContainer wksp) {
        // populate the combo box with boundary condition set managers (and keep a reference to the workspace)
        _wksp = wksp;
        // Must be called before a set is loaded, because getJunctionMap looks up the RSS network
        // through _wksp.
        _topSelectorPanel.setSelectionList(bcList);

        // select the first boundary condition set, if there is one
        if (bcList.isEmpty()) {
            // Index -1 leaves nothing selected, so getSelectedBoundaryConditionSet returns null.
            getSelectorPanel().setSelectedIndex(-1);
        } else {
            getSelectorPanel().setSelectedIndex(0);
        }

        // we need to reset these models
        if (!_ignoreTreeModelReset) {
            // Nulling both models forces the next updateTreeView to rebuild, even for the same
            // manager. setIgnoreModelReset(true) skips this and keeps the user's place in the
            // trees.
            _locationTreeModel = null;
            _constituentTreeModel = null;
        }

        // set combo box to show the selected node
        if (_treeView != null) {
            // There is nothing to synchronize until a tree has been shown at least once.
            updateSelectedJunction();
        }
    }

    private void updateSelectedJunction() {
        RmaJComboBox jcomboBox = _treeSelectorPanel.getComboBox();
        // nothing selected in the tree, so reset the tree models
        if (_treeView.getSelectedObject() == null) {
            _locationTreeModel = null;
            _constituentTreeModel = null;
            return;
        }
        // could be null tree view object
        jcomboBox.setSelectedItem(_treeView.getSelectedObject());

        // Only junction-constituent and constituent-junction nodes set a junction id. For other
        // nodes it stays -1, and the loop changes the selection only if a boundary reports that
        // id.
        int junctionId = -1;
        if (_treeView.getSelectedObject() instanceof JunctionConstituentDataSource) {
            BoundaryCondition boundaryCondition = ((JunctionConstituentDataSource) _treeView.getSelectedObject()).getBoundaryCondition();
            junctionId = boundaryCondition.getBoundaryRef().getJnctId();
        } else if (_treeView.getSelectedObject() instanceof ConstituentJunctionDataSource) {
            ConstituentJunctionDataSource cjds = (ConstituentJunctionDataSource) _treeView.getSelectedObject();
            junctionId = cjds.getBoundary().getJnctId();
        }
        // Selects the first junction whose boundary has the same junction id. For example, a
        // selected node on junction 7 selects the first combo entry whose boundary id is 7.
        // Junctions without a boundary are skipped.
        for (int i = 0; i < jcomboBox.getItemCount(); i++) {
            if (jcomboBox.getItemAt(i) instanceof JunctionDataSource) {
                JunctionDataSource jds = (JunctionDataSource) jcomboBox.getItemAt(i);
                SubDomainBoundary boundary = jds.getBoundary();
                if (boundary == null) {
                    continue;
                }
                int id = boundary.getJnctId();
                if (junctionId == id) {
                    jcomboBox.setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    public BoundaryConditionSetManager getSelectedBoundaryConditionSet() {
        // Every combo item must be a ManagerProxyWrapper. The manager is loaded through its proxy
        // on every call.
        ManagerProxyWrapper selection = (ManagerProxyWrapper) _topSelectorPanel.getComboBox().getSelectedItem();
        if (selection != null) {
            return (BoundaryConditionSetManager) selection.getManagerProxy().loadManager(null, null);
        }
        return null;
    }

    /**
     * Saves the description and the contents of the view panel into the selected boundary condition set.
     */
    public void savePanel() {
        if (_selectedBCSetManager != null) {
            // The description is written before and after the view panel saves. The value from the
            // selector's getDescription is the one that remains.
            _selectedBCSetManager.setDescription(_topSelectorPanel.getDescriptionField().getText());
            _viewPanel.save();
            _selectedBCSetManager.setDescription(_topSelectorPanel.getDescription());
            // the workspace writes the edited set when it saves
            _selectedBCSetManager.setModified(true);
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        javax.swing.ButtonGroup viewButtonGroup = new javax.swing.ButtonGroup();
        javax.swing.JMenu menu = new javax.swing.JMenu();
        javax.swing.JPanel topPanel = new javax.swing.JPanel();
        _topSelectorPanel = new SelectorPanel();
        javax.swing.JPanel treePanel = new javax.swing.JPanel();
        _viewPanelContainer = new javax.swing.JPanel();
        javax.swing.JPanel radioPanel = new javax.swing.JPanel();
        _locationViewRadio = new javax.swing.JRadioButton();
        javax.swing.JRadioButton constituentViewRadio = new javax.swing.JRadioButton();
        javax.swing.JLabel constituentLabel = new javax.swing.JLabel();
        javax.swing.JLabel geometryLabel = new javax.swing.JLabel();
        _geometryField = new javax.swing.JTextField();
        _constituentField = new javax.swing.JTextField();

        menu.setText("jMenu1");

        javax.swing.GroupLayout topPanelLayout = new javax.swing.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_topSelectorPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
                .addComponent(_topSelectorPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Both radios share one ButtonGroup, so exactly one view is active. Each button's handler
        // calls updateTreeView.
        viewButtonGroup.add(_locationViewRadio);
        _locationViewRadio.setText("Location");
        _locationViewRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                locationViewRadioActionPerformed();
            }
        });

        viewButtonGroup.add(constituentViewRadio);
        constituentViewRadio.setText("WQ Constituent");
        constituentViewRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                constituentViewRadioActionPerformed();
            }
        });

        javax.swing.GroupLayout radioPanelLayout = new javax.swing.GroupLayout(radioPanel);
        radioPanel.setLayout(radioPanelLayout);
        radioPanelLayout.setHorizontalGroup(
            radioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(radioPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(_locationViewRadio)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(constituentViewRadio)
                .addContainerGap(549, Short.MAX_VALUE))
        );
        radioPanelLayout.setVerticalGroup(
            radioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(radioPanelLayout.createSequentialGroup()
                .addGap(0, 4, Short.MAX_VALUE)
                .addGroup(radioPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(_locationViewRadio)
                    .addComponent(constituentViewRadio)))
        );

        javax.swing.GroupLayout treePanelLayout = new javax.swing.GroupLayout(treePanel);
        treePanel.setLayout(treePanelLayout);
        treePanelLayout.setHorizontalGroup(
            treePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(radioPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(_viewPanelContainer, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        treePanelLayout.setVerticalGroup(
            treePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, treePanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(radioPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_viewPanelContainer, javax.swing.GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE))
        );

        constituentLabel.setText("WQ Constituent:");

        geometryLabel.setText("Geometry:");

        // Read-only: fillPanel sets these from the loaded set's constituent set and geometry.
        _geometryField.setEditable(false);

        _constituentField.setEditable(false);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(topPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(treePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(constituentLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_constituentField, javax.swing.GroupLayout.PREFERRED_SIZE, 206, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(geometryLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(_geometryField, javax.swing.GroupLayout.PREFERRED_SIZE, 206, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(topPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(constituentLabel)
                    .addComponent(geometryLabel)
                    .addComponent(_geometryField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(_constituentField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(13, 13, 13)
                .addComponent(treePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Builds the map of junctions to their boundaries that the trees are built from. Every failure
     * path returns an empty map and, inside an OkApplyCancelDialog, shows an error message.
     */
    private Map<JunctionElement, List<SubDomainBoundary>> getJunctionMap(WqGeometry wqGeom) {
        Window window = SwingUtilities.windowForComponent(this);
        OkApplyCancelDialog okApply = null;
        if (window instanceof OkApplyCancelDialog) {
            okApply = (OkApplyCancelDialog) window;
        }

        // A missing geometry gives an empty map, so the trees are built without junction
        // boundaries.
        if (wqGeom == null) {
            if (okApply != null) {
                String msg = WqI18n.create("BC.BoundaryConditionsEditor.Msg.FailedToFindGeometry").getText();
                okApply.setErrorMessage(msg);
            }
            return new HashMap<>();
        } else if (okApply != null) {
            // Clears an earlier message before the network lookup, which may set a new one.
            okApply.setErrorMessage(null);
        }

        // Only geometries with an RSS part are looked up. Without one, an empty map is returned
        // and no message is shown.
        RssWQGeometry rssGeom = wqGeom.getRssWqGeometry();
        if (rssGeom != null) {
            int rssNetworkId = wqGeom.getNetworkId();
            // The network is found among the "rss" plugin proxies by the RssSystem class name and
            // the geometry's network id. _wksp must already have been set by fillPanel(List, ...).
            ManagerProxy rssNetworkProxy = _wksp.getManagerProxy("rss", RssSystem.class.getName(), rssNetworkId);
            if (rssNetworkProxy != null) {
                // The manager is loaded first so that getManager returns the system.
                rssNetworkProxy.loadManager(rssNetworkProxy.getClassName(), rssNetworkProxy.getId());
                RssSystem rssSys = (RssSystem) rssNetworkProxy.getManager();

                return rssGeom.getBoundariesForBCEd(rssSys);
            } else {
                if (okApply != null) {
                    String msg = WqI18n.create("BC.BoundaryConditionsEditor.Msg.FailedToFindNetwork").format(((JsonManager) wqGeom).getName());
                    okApply.setErrorMessage(msg);
                }
            }
        }
        // Also reached when the network proxy was not found, after that error has been shown.
        return new HashMap<>();
    }

    /**
     * Switches to the location tree. When the combo has no selection after the rebuild, it takes
     * the node already selected in the cached location tree.
     */
    private void locationViewRadioActionPerformed() {
        updateTreeView();
        if (_treeSelectorPanel.getSelectedItem() == null && _locationTreeView != null) {
            DataSource ds = _locationTreeView.getSelectedObject();
            _treeSelectorPanel.setSelectedItem(ds);

            if (ds instanceof JunctionConstituentDataSource) {
                JunctionConstituentDataSource jds = (JunctionConstituentDataSource) ds;
                WQSubDomainBoundaryRef boundary = (WQSubDomainBoundaryRef) jds.getBoundaryCondition().getBoundaryRef();
                if (boundary == null) {
                    return;
                }
                // For a junction-constituent node, the combo selects the junction whose boundary
                // name matches, ignoring case. The first match wins, and junctions without a
                // boundary are skipped.
                _treeSelectorPanel.getSelectorItems().stream().filter(item -> {
                    if (item instanceof JunctionDataSource) {
                        JunctionDataSource jds2 = (JunctionDataSource) item;
                        SubDomainBoundary boundary2 = jds2.getBoundary();

                        if (boundary2 == null) {
                            return false;
                        } else if (boundary2.getName().equalsIgnoreCase(boundary.getName())) {
                            return true;
                        }
                    }
                    return false;
                }).findFirst().ifPresent(item -> _treeSelectorPanel.setSelectedItem(item));
            }
        }
    }

    /**
     * Switches to the constituent tree. When the combo has no selection, it takes the node already
     * selected in the cached constituent tree.
     */
    private void constituentViewRadioActionPerformed() {
        updateTreeView();
        if (_treeSelectorPanel.getSelectedItem() == null && _constituentTreeView != null) {
            DataSource ds = _constituentTreeView.getSelectedObject();
            _treeSelectorPanel.setSelectedItem(ds);
            if (ds instanceof ConstituentJunctionDataSource) {
                ConstituentJunctionDataSource cjds = (ConstituentJunctionDataSource) ds;
                _treeSelectorPanel.getSelectorItems().stream().filter(item -> {
                    if (item instanceof ConstituentDataSource) {
                        ConstituentDataSource cds2 = (ConstituentDataSource) item;
                        // Matching uses object identity of the constituent, not equals or name.
                        if (cds2.getConstituent() == cjds.getConstituent()) {
                            return true;
                        }
                    }
                    return false;
                }).findFirst().ifPresent(_treeSelectorPanel::setSelectedItem);
            }
        }
    }

    void setIgnoreModelReset(boolean b) {
        // use this so if we update the tree based on what's in the selectorPanelComboBox we don't reset the location/constituent tree model
        _ignoreTreeModelReset = b;
    }

    // cycle through all the boundary conditions with a constituent that we are currently visiting and update the data source panel so people
    //     can tell we have a new boundary condition selected, use the children map and instance of.
    final void updateJunctionPanel(Map<DataSource, List<? extends DataSource>> childrenMap, BoundaryCondition bc) {
        // Scans every child list of the model, so a node listed under several parents is refreshed
        // once for each appearance. The copy-from listener calls this for both models after
        // copying data into bc.
        for (Map.Entry<DataSource, List<? extends DataSource>> entry : childrenMap.entrySet()) {
            for (DataSource ds : entry.getValue()) {
                if (ds instanceof JunctionConstituentDataSource) {
                    JunctionConstituentDataSource jcds = (JunctionConstituentDataSource) ds;
                    // Matching uses identity, so only nodes holding this exact BoundaryCondition
                    // instance are refreshed.
                    if (jcds.getBoundaryCondition() == bc) {
                        jcds.refresh();
                    }
                }
            }
        }
    }

    /**
     * Checks whether at least one of the data objects holds data.
     *
     * @param dataList this is a list of data objects, usually one per data source type
     * @return false if the list is null, empty or all of its data are empty
     */
    final boolean validateDataNotEmpty(List<Data> dataList) {
        // Example: an empty table and a non-empty constant give true. Null, an empty list, or a
        // list where every item is empty gives false. The loop stops at the first non-empty item.
        boolean isEmpty;
        if (dataList == null || dataList.isEmpty()) {
            isEmpty = true;
        } else {
            isEmpty = true;
            for (Data data : dataList) {
                if (!data.isEmpty()) {
                    isEmpty = false;
                    break;
                }
            }
        }
        return !isEmpty;
    }

}
