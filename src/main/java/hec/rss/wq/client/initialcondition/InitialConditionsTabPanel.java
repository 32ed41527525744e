/*
 * Shows initial-condition data as a tree inside a view panel, with a selector panel header that
 * stays in step with the tree selection in both directions. Choosing an item in the selector
 * selects the root child at the same index. Selecting a reservoir or junction node pushes its
 * reservoir or junction back into the selector. The _updatingTreeSelection flag stops the two
 * listeners from echoing each other. Save, validate and clear go to the view panel, and static
 * helpers walk the client's current mode to reach the active alternative, system, boundary
 * condition set and run-time window used to interpolate an initial condition set.
 */
package hec.rss.wq.client.initialcondition;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.gui.AbstractEditorPanel;
import hec.gui.SelectorPanel;
import hec.model.RunTimeWindow;
import hec.rss.client.RSimSimulationMode;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSimulationRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WqUiUtils;
import hec.rss.wq.model.AltWaterQualityOptions;
import hec.rss.wq.model.BoundaryConditionSetManager;
import hec.rss.wq.ui.DataSource;
import hec.rss.wq.ui.PreventRootNodeFromCollapseListener;
import hec.rss.wq.ui.SelectionEvent;
import hec.rss.wq.ui.TreeView;
import hec.rss.wq.ui.View;
import hec.rss.wq.ui.ViewDisplayHeader;
import hec.rss.wq.ui.ViewPanel;
import hec.wqenginecore.BoundaryConditionSet;
import hec.wqenginecore.InitialConditionSet;
import hec.wqenginecore.geometry.BoundaryType;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.WQConstituentSet;
import hec.wqengineimpl.geometry.WQGeoSubDomainBoundary;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import rma.services.units.UnitsComponent;
import rma.swing.RmaJTable;

/**
 * Provides a tab panel / selector panel combo to display and edit initial
 * conditions.
 */
public abstract class InitialConditionsTabPanel extends AbstractEditorPanel
        implements UnitsComponent
{
    /**
     * Created in initComponents, which the constructor calls before setting the display header, so
     * it is non-null by the time the header is installed.
     */
    private ViewPanel _viewPanel;
    protected final SelectorPanel _treeSelectorPanel;
    /**
     * Stays null until setData runs; the empty tree built in initComponents is held only by the
     * view panel, so updateTreeWithSelection and getTreeView depend on setData having been called.
     */
    private TreeView _treeView;
    /**
     * True only while a selector-driven tree selection is in progress; the selection listener
     * added in setData returns early while it is set, so the programmatic selection is not fed
     * back into the selector.
     */
    protected boolean _updatingTreeSelection;

    /**
     * Create a new panel with data displayed in a tree view.
     */
    public InitialConditionsTabPanel()
    {
        super(new GridBagLayout());

        // Must run before the header is attached, because it creates _viewPanel.
        initComponents();

        //create the header panel to be displayed above the selected items component
        JPanel headerPanel = new JPanel();
        _treeSelectorPanel = new SelectorPanel();
        _treeSelectorPanel.setDescriptionPanelVisible(false);
        headerPanel.setLayout(new GridBagLayout());
        // The selector spans two grid columns and stretches horizontally, but has no vertical
        // weight, so the header keeps its preferred height.
        headerPanel.add(_treeSelectorPanel, new
                GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.HORIZONTAL,
                                   new Insets(5, 5, 0, 5), 0, 0));

        _viewPanel.setDisplayHeader(new ViewDisplayHeader()
        {

            @Override
            public JComponent getComponent()
            {
                return headerPanel;
            }

            @Override
            public List<ViewDisplayHeader.VisibleRule> getVisibleRules()
            {
                // The rule comes from the overridable getHeaderVisibleRule, so subclasses can
                // change when the header is shown without rebuilding it.
                return Collections.singletonList(getHeaderVisibleRule());
            }
        });

        // Runs last, after the selector panel exists.
        addListeners();
    }

    /**
     * Hook for subclasses; the default shows the header only for reservoir and junction data
     * sources.
     */
    protected ViewDisplayHeader.VisibleRule getHeaderVisibleRule()
    {
        return new HeaderPanelVisibleRule();
    }

    private void initComponents()
    {

        // A single cell with full weights and BOTH fill, so the view panel takes all the space
        // this panel gets.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1,
                                                        1.0, 1.0,
                                                        GridBagConstraints.NORTHWEST,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 5, 5, 5),
                                                        0, 0);

        // Setup the tree with an empty model until data is set
        _viewPanel = new ViewPanel<>();
        // A model with a null root shows an empty tree until setData supplies real data.
        TreeView treeView = new TreeView(new DefaultTreeModel(null));

        //prevents users from fully collapsing the root node
        treeView.getTree().addTreeWillExpandListener(new PreventRootNodeFromCollapseListener());
        _viewPanel.setView(treeView);
        add(_viewPanel, gbc);
    }

    /**
     * Listen to the selector panel and select the matching tree node when the
     * selection changes.
     */
    protected void addListeners()
    {
        _treeSelectorPanel.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // A change of selection can report the old item as DESELECTED and the new one as
                // SELECTED; ignoring deselection means the tree is updated once, for the new item.
                if (ItemEvent.DESELECTED == e.getStateChange())
                {
                    return;
                }

                // The flag is cleared in finally, so it is reset even if updateTreeWithSelection
                // throws.
                _updatingTreeSelection = true;

                try
                {
                    if (updateTreeFromSelection())
                    {
                        updateTreeWithSelection();
                    }
                }
                finally
                {
                    _updatingTreeSelection = false;
                }
            }
        });
    }

    /**
     * Tree selection can be updated by events in the associated table or
     * externally (like node duplication/deletion).
     *
     * @return true if tree selection can be updated to match table selection
     * else false
     */
    protected boolean updateTreeFromSelection()
    {
        // Default hook allows every sync; subclasses return false to stop the selector from moving
        // the tree.
        return true;
    }

    /**
     * Select the tree node that matches the table selection.
     * <p>
     * The table model this tree view uses should match the ordering of the first level of tree nodes resulting in simple 1-1 mapping of tree node to model row.
     */
    protected void updateTreeWithSelection()
    {
        // The selector index maps straight to a root child; for example, index 2 selects the
        // root's third child. Precondition: the index is in range of the root's children, because
        // getChildAt throws for -1 or an index past the end.
        int selIndex = _treeSelectorPanel.getSelectedIndex();

        JTree tree = _treeView.getTree();
        // The model root must be a DefaultMutableTreeNode for this cast to succeed.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) root.getChildAt(selIndex);

        TreePath treePath = new TreePath(treeNode.getPath());

        // When called from the selector listener, _updatingTreeSelection is true here, so the tree
        // selection listener ignores any resulting selection event.
        tree.setSelectionPath(treePath);
    }

    /**
     * Each call builds a new TreeView with its own renderer and listener and replaces the view
     * shown by the view panel.
     */
    public void setData(TreeModel model)
    {
        _treeView = new TreeView(model);

        _viewPanel.setView(_treeView);

        _treeView.setCellRenderer(new IconTreeCellRenderer());

        _treeView.addSelectionListener(new View.SelectionListener()
        {
            @Override
            public void valueChanged(SelectionEvent e)
            {
                // Skips selections made by updateTreeWithSelection, preventing a
                // selector-to-tree-to-selector loop.
                if (_updatingTreeSelection)
                {
                    return;
                }

                DataSource source = e.getSelectionSource();

                updateSelectorPanel(source);
            }
        });

        // Deferred to the event queue so the first row is selected after the new view is
        // installed. That selection goes through the listener above with the flag false, so the
        // selector follows it when the row is a reservoir or junction.
        EventQueue.invokeLater(() -> _treeView.getTree().setSelectionRow(0));
    }

    /**
     * Select the reservoir or junction of the selected tree node in the
     * selector panel.
     */
    protected void updateSelectorPanel(DataSource user)
    {
        // Data sources of any other type leave the selector unchanged.
        if (user instanceof ReservoirTreeNode)
        {
            ReservoirTreeNode resTreeNode = (ReservoirTreeNode) user;
            SubDomain reservoir = resTreeNode.getReservoir();

            _treeSelectorPanel.setSelectedItem(reservoir);
        }
        else if (user instanceof JunctionDataSource)
        {
            JunctionDataSource icPanel = (JunctionDataSource) user;
            WQGeoSubDomainBoundary juntion = icPanel.getJunction();

            _treeSelectorPanel.setSelectedItem(juntion);
        }
    }

    /**
     * Saves the initial conditions data entred in the different panels.
     */
    @Override
    public boolean savePanel()
    {
        // Always reports success; checking input is done separately through validatePanel.
        _viewPanel.save();
        return true;
    }

    /**
     * Make sure that the data entered by the user is valid. Throw an
     * IOException if it is not valid.
     */
    public void validatePanel() throws IOException
    {
        _viewPanel.validateData();
    }

    public TreeView getTreeView()
    {
        return _treeView;
    }

    /**
     * Clears all data
     */
    public void clearPanel()
    {
        _viewPanel.clearPanel();
    }

    /**
     * Delegates to WqUiUtils for the given table.
     *
     * @param table the table to work on
     * @return the value computed by WqUiUtils
     */
    static int getTableLayoutValue(RmaJTable table)
    {
        // Returns whatever WqUiUtils.autoSizeColumns computes for the table.
        return WqUiUtils.autoSizeColumns(table);
    }

    /**
     * Display scale factors are ignored, and no units label is given.
     */
    public void setDisplayScaleFactor(int type, double factor)
    {
    }

    public String getDisplayUnitsString(int type)
    {
        return "";
    }

    /**
     * fill initial condition set interploted using rss initial condition
     * interpolator.
     */
    protected void interpolateInitialConditions(final RssWQGeometry wqGeo,
                                                final InitialConditionSet icSet,
                                                final WQConstituentSet constituentSet)
    {
        // Boundary types passed to the geometry: river inflow and outflow, river-to-river,
        // in-network river inflow, and both river-reservoir directions.
        List<BoundaryType> bTypes = new ArrayList<BoundaryType>();
        bTypes.add(BoundaryType.RIVER_INFLOW);
        bTypes.add(BoundaryType.RIVER_2_RIVER);
        bTypes.add(BoundaryType.RIVER_2_RESERVOIR);
        bTypes.add(BoundaryType.RIVER_OUTFLOW);
        bTypes.add(BoundaryType.RIVER_INFLOW_IN_NETWORK);
        bTypes.add(BoundaryType.RESERVOIR_2_RIVER);
        List boundaries = wqGeo.getBoundariesUnique(bTypes);
        // Either value can be null when there is no simulation mode, active alternative, period or
        // water quality options; both are passed on unchanged.
        BoundaryConditionSet bcSet = getBoundaryConditionSet();
        RunTimeWindow window = getRunTimeWindow();
        wqGeo.interpolateICSet(
                getSystem(),
                boundaries,
                icSet,
                constituentSet,
                bcSet,
                window
        );
    }

    /**
     * Null unless the application frame's current mode is an RSim simulation mode.
     */
    private static RSimSimulationMode getSimulationMode()
    {
        RSimSimulationMode simMode = null;
        ClientMode clientMode = ClientApp.frame().getCurrentMode();
        if (clientMode instanceof RSimSimulationMode)
        {
            simMode = (RSimSimulationMode) clientMode;
        }
        return simMode;
    }

    private static SimulationPeriod getSimulationPeriod()
    {
        RSimSimulationMode simMode = getSimulationMode();
        if (simMode != null)
        {
            return simMode.getSimulation();
        }
        return null;
    }

    /**
     * Null when there is no simulation mode or the active run is not an RssSimulationRun.
     */
    private static RssAlt getActiveAlt()
    {
        RssAlt alt = null;
        RSimSimulationMode simulationMode = getSimulationMode();
        if (simulationMode != null)
        {
            SimulationRun activeRun = simulationMode.getActiveRun();
            if (activeRun instanceof RssSimulationRun)
            {
                RssSimulationRun run = (RssSimulationRun) activeRun;
                alt = run.getRssAlt();
            }
        }
        return alt;
    }

    /**
     * Yields a set only when a simulation mode, a period, an active alternative and its water
     * quality options are all present. The period is only null-checked here and is not otherwise
     * read.
     */
    protected static BoundaryConditionSet getBoundaryConditionSet()
    {
        BoundaryConditionSet bcs = null;
        SimulationPeriod period = getSimulationPeriod();
        RssAlt alt = getActiveAlt();
        BoundaryConditionSetManager bcsMgr = null;
        if (alt != null && period != null)
        {
            if (alt.hasWaterQualityOptions())
            {
                AltWaterQualityOptions options = alt.getWaterQualityOptions();
                bcsMgr = options.getBcManager(alt);
            }
        }
        if (bcsMgr != null)
        {
            bcs = bcsMgr.getSet();
        }
        return bcs;
    }

    /**
     * Requires a simulation period as well as an active alternative, although only the alternative
     * supplies the system.
     */
    protected static RssSystem getSystem()
    {
        SimulationPeriod period = getSimulationPeriod();
        RssAlt alt = getActiveAlt();
        RssSystem sys = null;
        if (alt != null && period != null)
        {
            sys = alt.getSystem();
        }
        return sys;
    }

    /**
     * Null when no simulation period is available.
     */
    protected static RunTimeWindow getRunTimeWindow()
    {
        RunTimeWindow window = null;
        SimulationPeriod period = getSimulationPeriod();
        if (period != null)
        {
            window = period.getRunTimeWindow();
        }
        return window;
    }

    /**
     * Header visible rule only shows the header if this tab panel contains a
     * ReservoirTreeNode or JunctionDataSource
     */
    static class HeaderPanelVisibleRule implements
            ViewDisplayHeader.VisibleRule<DataSource>
    {

        @Override
        public boolean isVisible(DataSource data)
        {
            // Any other data source, and null, hides the header.
            boolean b = data instanceof ReservoirTreeNode ||
                    data instanceof JunctionDataSource;
            return b;
        }

    }

    /**
     * Keeps the default label text and colours, and swaps in the node's own icon when the node is
     * a DataSource; other nodes keep the default icons.
     */
    public class IconTreeCellRenderer extends DefaultTreeCellRenderer
            implements TreeCellRenderer
    {

        public IconTreeCellRenderer()
        {
            super();
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean isSelected,
                                                      boolean isExpanded,
                                                      boolean isLeaf, int row,
                                                      boolean hasFocus)
        {
            Component c = super
                    .getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row,
                                                  hasFocus);
            if (c instanceof JLabel)
            {
                if (value instanceof DataSource)
                {
                    DataSource data = (DataSource) value;
                    ((JLabel) c).setIcon(data.getIcon());
                }
            }
            return c;
        }

    }
}
