/*
 * Edits the system balance operation sets of one ReservoirSysOp. A combo box lists the sets. A
 * hidden-root tree shows the storage zones of the selected set, with each zone's sorted rule refs
 * as children. A card panel on the right shows either the zone editor or an empty card. The usual
 * order is setData, then fillPanel(). After that, choosing a set in the combo saves the previous
 * set if it was modified and reloads the tree and zone editor, and selecting a tree zone shows it
 * in the editor. Menu commands arrive through actionPerformed. Listeners are detached during
 * programmatic changes so the handlers do not re-enter, and _parent is cast to
 * ReservoirSystemJDialog to toggle its menus and buttons.
 */
package hec.rss.client;

import hec.client.RenameDlg;
import hec.rss.model.OpRuleRef;
import hec.rss.model.ResSystemOpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirSysOp;
import hec.rss.model.SystemStorageZone;
import hec.server.NameDialog;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import rma.swing.DefaultJPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;
import rma.util.RMAUtil;

/**
 * Acts as its own listener for combo item changes, menu actions and tree selection, so every
 * handler reads the shared fields below rather than event-specific state.
 */
public class JResSysSysOpsPanel extends DefaultJPanel
        implements ActionListener, ItemListener, TreeSelectionListener {
    /**
     * The digits in each name give the top, left, bottom and right inset values in that order.
     */
    Insets INSETS5505 = new Insets(5, 5, 0, 5);
    Insets INSETS5500 = new Insets(5, 5, 0, 0);
    Insets INSETS5550 = new Insets(5, 5, 5, 0);
    Insets INSETS5555 = new Insets(5, 5, 5, 5);
    /**
     * Divider position in pixels; createControls applies it, and setVisible(true) applies it again
     * on every show.
     */
    private int DEFAULT_ZONE_TREE_WIDTH = 175;
    /**
     * Minimum number of storage zones in the current set before validateAvailableActions enables
     * the parent's plot button.
     */
    private int MIN_PLOT_ZONES = 2;
    JDialog _parent = null;
    boolean _controlsCreated = false;
    ReservoirElement _reservoir = null;
    Vector _opSetList = null;
    DefaultJPanel _currentPanel = null;
    /**
     * Hidden root of the zone tree: its children are zone nodes at level 1, and their children are
     * rule ref nodes at level 2.
     */
    ResSystemStorageZoneRootNode _root = new ResSystemStorageZoneRootNode();

    // Data Sources
    ReservoirSysOp _resSysOp = null;

    /**
     * The set currently loaded into the tree and editor; valueChanged also overwrites it from the
     * combo's selection.
     */
    public ResSystemOpSet _currentSysOpSet = null;
    /**
     * The zone last shown in the editor; fillPanel(set) and zone removal reset it to null, and
     * mRemoveZone then falls back to the tree selection.
     */
    SystemStorageZone _currentZone = null;
    
    /**
     * Rebuilt by fillSystemZones in the same order as the tree's zone nodes and handed to the
     * storage zone panel.
     */
    private Vector<SystemStorageZone> _zoneVec = null;


    //--------------------------------------------------------------------------

    public final static String NEW_OPERATION_SET = "NewOperationsSet";
    /**
     * Action command strings that actionPerformed compares against the source JMenuItem's command
     * to pick a handler.
     */
    public final static String RENAME_OPERATION_SET = "RenameOperationSet";
    public final static String DELETE_OPERATION_SET = "DeleteOperationSet";
    public final static String DUPLICATE_OPERATION_SET = "DuplicateOperationSet";

    public final static String NEW_ZONE = "NewZone";
    public final static String REMOVE_ZONE = "RemoveZone";
    public final static String COPY_ZONE = "CopyZone";

    /**
     * commandType values for treeDataChanged: a name change renames matching rule refs, and any
     * other value rebuilds the rule refs under the selected level-2 node's zone.
     */
    public final static int NODE_NAME_CHANGE = 0;
    public final static int NODE_ORDER_CHANGE = 1;
    public final static String SELECT_GUIDE_CURVE = "SelectGuideCurve";

    //--------------------------------------------------------------------------
    JResSysStorageZonePanel jStorageZonePanel;

    //--------------------------------------------------------------------------
    JPanel panel1;
    JPanel emptyPanel;
    JPanel cardPanel;

    JSplitPane jSplitPane;
    JTree jZoneTree ;
    JLabel systemBalanceLabel ;

    JLabel jDescriptionLabel;

    RmaJComboBox jOpsComboBox;
    RmaJDescriptionField jDescriptionTxt;

    //--------------------------------------------------------------------------
    /** Returns a flag set to true if the controls have been created */
    public boolean areControlsCreated() {
        return _controlsCreated;
    }

    //--------------------------------------------------------------------------
    public void createControls() {
        // Makes the method idempotent; setVisible(true) calls it every time, so controls are built
        // only on the first show.
        if (areControlsCreated())
            return;
        

        jStorageZonePanel = new JResSysStorageZonePanel();

        emptyPanel = new JPanel();
        panel1 = new JPanel();
        cardPanel = new JPanel();

        // A false second argument turns off continuous layout, so the panes are resized only when
        // the divider is released.
        jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,false);
        jZoneTree = new JTree();
        systemBalanceLabel = new JLabel("System Balance    ");

        jDescriptionLabel = new JLabel("Description");
        jOpsComboBox = new RmaJComboBox();
        jDescriptionTxt = new RmaJDescriptionField();
        

        // top panel
        this.setLayout(new GridBagLayout());
        panel1.setLayout(new GridBagLayout());
        Insets fieldLeftInset = new Insets(0,5,0,0);
        Insets topInset = new Insets(0,0,5,5);

        panel1.add(systemBalanceLabel, new RmaGridBagConstraints(0,0,1,1,0,0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, fieldLeftInset, 0,0));
        panel1.add(jOpsComboBox, new RmaGridBagConstraints(1,0,1,1,1.0,0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, fieldLeftInset, 0,0));
        panel1.add(jDescriptionLabel, new RmaGridBagConstraints(2,0,1,1,0,0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, fieldLeftInset, 0,0));
        panel1.add(jDescriptionTxt, new RmaGridBagConstraints(3,0,1,1,1.0,0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, fieldLeftInset, 0,-3));
        // The top row spans both grid columns and stretches horizontally.
        add(panel1, new RmaGridBagConstraints(0,0,2,1,1.0,0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, topInset, 0,0));

        jDescriptionLabel.setLabelFor(jDescriptionTxt);
        jDescriptionTxt.setLineWrap(true);
        jDescriptionTxt.setWrapStyleWord(true);
        // The combo only selects among existing sets; new sets come from the menu commands.
        jOpsComboBox.setModifiable(false);

        // The card names "StorageZone" and "EMPTY" registered here are the keys every show() call
        // in this class uses.
        cardPanel.setLayout(new CardLayout());

        cardPanel.add("StorageZone", jStorageZonePanel);
        cardPanel.add("EMPTY", emptyPanel);
        jStorageZonePanel.setParent(this);

        JScrollPane pane = new JScrollPane(jZoneTree);
        pane.setBorder(new TitledBorder("System Zones"));

        // A small preferred and minimum size lets the divider be dragged far to the left without
        // the scroll pane resisting.
        pane.setPreferredSize(new Dimension(100,100));
        pane.setMinimumSize(new Dimension(100,100));
        pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        jSplitPane.setLeftComponent(pane);
        jSplitPane.setRightComponent(cardPanel);

        ((DefaultTreeModel)jZoneTree.getModel()).setRoot(_root);
        jZoneTree.setRootVisible(false);
        // Single selection means valueChanged only ever deals with one zone node.
        jZoneTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        jSplitPane.setDividerLocation(DEFAULT_ZONE_TREE_WIDTH);

        add(jSplitPane, new RmaGridBagConstraints(0,1,1,1,2,1,
                GridBagConstraints.SOUTHWEST, GridBagConstraints.BOTH, INSETS5555, 0,0));


        systemBalanceLabel.setDisplayedMnemonic('O');
        systemBalanceLabel.setLabelFor(jOpsComboBox);
        jDescriptionLabel.setDisplayedMnemonic('p');
        jDescriptionLabel.setLabelFor(jDescriptionTxt);

        // Listeners are attached only after all controls are built, so the setup above fires no
        // handlers.
        jOpsComboBox.addItemListener(this);
        jZoneTree.addTreeSelectionListener(this);

        _controlsCreated = true;
        // Resets this panel's flag and, through setModified(false), every child's flag.
        setModified(false);
    }

    //--------------------------------------------------------------------------
    /** Set Controls visible or invisible */
    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);

        if (value) {
            if (!areControlsCreated())
                createControls();
            // Re-applying the divider on each show restores the tree's width after the dialog has
            // been resized.
            jSplitPane.setDividerLocation(DEFAULT_ZONE_TREE_WIDTH);
        }
    }

    //--------------------------------------------------------------------------
    /** Handles selection changes in the operation set combo box */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // A combo selection change fires DESELECTED for the old item and SELECTED for the new one;
        // ignoring the first means the set is reloaded only once.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        Object source;
        if ((source = e.getSource()) == jOpsComboBox) {
            OperationsCombo_StateChanged();
        }
    }

    //--------------------------------------------------------------------------
    /** Handles Action performed on Context Menu */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object obj;
        if ((obj = e.getSource()) instanceof JMenuItem) {
            JMenuItem item;

            if ((item = (JMenuItem)obj).getActionCommand().equals(NEW_OPERATION_SET)) {
                mNewOperationSet_ActionPerformed();
            } else if (item.getActionCommand().equals(DELETE_OPERATION_SET)) {
                mRemoveOperationSet_ActionPerformed();
            } else if (item.getActionCommand().equals(RENAME_OPERATION_SET)) {
                mRenameOperationSet_ActionPerformed();
            } else if (item.getActionCommand().equals(DUPLICATE_OPERATION_SET)) {
                mDuplicateOperationsSet_ActionCommand();
            } else if (item.getActionCommand().equals(NEW_ZONE)) {
                mNewZone_ActionPerformed();
            } else if (item.getActionCommand().equals(REMOVE_ZONE)) {
                mRemoveZone_ActionPerformed();
            }
        }
    }

    //--------------------------------------------------------------------------
    /** Handles the value changed events generated for zoneTree */
    @Override
    public void valueChanged(TreeSelectionEvent e){

        TreePath path;
        DefaultMutableTreeNode zoneNode;

        
        // Re-reads the set from the combo on every tree selection so the zone handling below works
        // on the set that is visible.
        _currentSysOpSet = (ResSystemOpSet)jOpsComboBox.getSelectedItem();
        
        // The lead path is null when the selection is cleared, for example after the tree's
        // children are removed.
        if ( e.getNewLeadSelectionPath() == null) return;
       
        if ((zoneNode = (DefaultMutableTreeNode)(path = e.getNewLeadSelectionPath()).getLastPathComponent())
            == null)
            return;
        
        // Before switching zones, the previously shown panel is deselected, and the node is then
        // taken from the tree's current selection rather than from the event.
        if (_currentPanel != null) {
            _currentPanel.deselectPanel();
            zoneNode = (DefaultMutableTreeNode)jZoneTree.getSelectionPath().getLastPathComponent();
        }
        
        

        // Only zone nodes at level 1 change the editor; selecting a rule ref node at level 2
        // leaves the right card as it is.
        if( zoneNode.getLevel() == 1){
            SystemStorageZone zone = (SystemStorageZone)zoneNode.getUserObject();
           
            // If the zone panel cannot select the zone by name, nothing in this panel changes.
            if (!jStorageZonePanel.selectZone(zone.getName())) return;
            _currentZone = zone;
            ((CardLayout)cardPanel.getLayout()).show(cardPanel,"StorageZone");
            _currentPanel = jStorageZonePanel;
            // If merely switching zones leaves the zone panel unmodified, this panel's flag is
            // cleared as well.
            if ( !jStorageZonePanel.isModified())
                setModified(false);
        }
    }

    public ResSystemOpSet getSelectedSystemBalance() {
        return (ResSystemOpSet)jOpsComboBox.getSelectedItem();
    }

    //--------------------------------------------------------------------------
    /** Handles selection changes in the operation set combo box.  This loads the
     * newly selected operation set into the form. */
    private void OperationsCombo_StateChanged() {
        // Loads the combo's newly selected set; a null selection or missing data source leaves the
        // form untouched.
        ResSystemOpSet oms = (ResSystemOpSet)jOpsComboBox.getSelectedItem();
        if (oms == null)
            return;

        if (_resSysOp == null)
            return;

        System.out.println("Saving old opset");
        boolean ok = true;
        // The outgoing set is saved only when there are unsaved edits.
        if (isModified())
            ok = saveOpSet();
        // If saving fails, the combo is pointed back at the previous set with the listener
        // detached, so the revert does not trigger another reload.
        if (!ok) {
            System.out.println("Error Saving old opset");
            jOpsComboBox.removeItemListener(this);
            jOpsComboBox.setSelectedItem(_currentSysOpSet);
            return;
        }
        
        fillPanel(oms);

    }

    //--------------------------------------------------------------------------
    private void mNewOperationSet_ActionPerformed() {
        // The dialog is modal; setVisible(true) below blocks until the user closes it.
        NewSystemOpSetJDialog nosd = new NewSystemOpSetJDialog(_parent, "New System Balance", true);

        if (_resSysOp == null)
            return;

        // Get all reservoirs in the model
        int[] resIDs =   _resSysOp.getReservoirIDs();
        // Builds an array index-aligned with resIDs, so res[ii] is the reservoir with id
        // resIDs[ii].
        ReservoirElement res[] = new ReservoirElement[resIDs.length];
        for (int ii = 0; ii < resIDs.length; ii++) {
            res[ii] = _resSysOp.getReservoirById(resIDs[ii]);
        }
        nosd.setData(res, _resSysOp);
        nosd.setVisible(true);

        // A cancelled dialog or a null result leaves the combo and form unchanged.
        if (nosd.isCanceled())
            return;

        ResSystemOpSet opSet;
        if ((opSet = nosd.getNewOperationSet()) == null)
           return;

        // Add data to panel
        setEnabled(true);
        jOpsComboBox.addItem(opSet);
        // The item listener stays attached, so this selection goes through itemStateChanged: the
        // old set is saved if modified, and fillPanel loads the new one.
        jOpsComboBox.setSelectedItem(opSet);
        _currentSysOpSet = opSet;
        ((ReservoirSystemJDialog)_parent).setZoneMenuEnabled(true);
        setModified(true);
    }

    // set Available actions on toolbar
    private void validateAvailableActions() {
        // For example, with one zone the plot button is disabled because 1 is less than
        // MIN_PLOT_ZONES, while zone actions are enabled because 1 is greater than 0.
        int numZones = _currentSysOpSet.getStorageZoneIDs().length;
        // plotting needs at least MIN_PLOT_ZONES zones
        if (_currentSysOpSet != null && numZones >= MIN_PLOT_ZONES )
            ((ReservoirSystemJDialog)_parent).setPlotButtonEnabled(true);
        else
            ((ReservoirSystemJDialog)_parent).setPlotButtonEnabled(false);

        // Zone actions available
        if (numZones > 0)
            ((ReservoirSystemJDialog)_parent).setZoneActionsEnabled(true);
        else
            ((ReservoirSystemJDialog)_parent).setZoneActionsEnabled(false);
    }


    //--------------------------------------------------------------------------
    private void mRemoveOperationSet_ActionPerformed() {
        int[] opIDs;
        // A null or empty id list means there is nothing to delete, so the user is warned instead.
        if ((opIDs = _resSysOp.getSystemOpSetIDs()) == null || opIDs.length == 0) {
            RMAIO.postWarning(this, "No Operation Sets Exist");
            return;
        }

        ResSystemOpSet[] opSet = new ResSystemOpSet[opIDs.length];
        for (int ii = 0; ii < opIDs.length; ii++) {
            opSet[ii] = _resSysOp.getSystemOpSet(opIDs[ii]);
        }

        // A modal picker listing every set the data source holds; the user chooses which one to
        // delete.
        JNameSelectDialog<ResSystemOpSet> selectGUI =  new JNameSelectDialog<ResSystemOpSet>(_parent, true);
        selectGUI.setData(opSet);
        selectGUI.setTitle("Delete Operation Set");
        selectGUI.setVisible(true);

        if (selectGUI.isCanceled()) return;

        ResSystemOpSet delOpSet = null;
        delOpSet = selectGUI.getSelectedName();

        // A return value of 1 from the yes/no prompt is treated as a refusal and nothing is
        // deleted.
        int ret = RMAIO.postYesNoWarning(this,  "Do you really want to delete " +
              delOpSet.getName());
        if (ret == 1) return;

        // Remove from UI
        jOpsComboBox.removeItemListener(this);

        // Indexes are captured before removal to learn whether the deleted set was the shown one.
        // For example, with A, B, C and B selected, deleting B gives delIndex 1 == selectedIndex
        // 1, so the first remaining set is loaded; deleting C keeps B shown.
        int delIndex = ((DefaultComboBoxModel)jOpsComboBox.getModel()).getIndexOf(delOpSet);
        int selectedIndex = jOpsComboBox.getSelectedIndex();
        jOpsComboBox.removeItem(delOpSet);
        // The set is removed both from the combo and from the data source.
        _resSysOp.removeSystemOpSet(delOpSet);

        // With no sets left, the editor, tree and parent menus are all cleared or disabled.
        if ( jOpsComboBox.getItemCount() <= 0) {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel,"EMPTY");
            jStorageZonePanel.clearPanel();
            _root.removeAllChildren();
            ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
            ((ReservoirSystemJDialog)_parent).setZoneMenuEnabled(false);
            ((ReservoirSystemJDialog)_parent).setBalanceActionsEnabled(false);
            setEnabled(false);
        } else if (delIndex == selectedIndex) {
            jDescriptionTxt.setText("");
            _root.removeAllChildren();
            ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
            expandAllTreeNodes();
            // The listener is detached at this point, so the selection change does not load the
            // set and fillPanel is called directly.
            jOpsComboBox.setSelectedIndex(0);
            fillPanel((ResSystemOpSet)jOpsComboBox.getSelectedItem());
        }
        // The listener is re-attached only after all combo changes are done, so none of them
        // triggered a reload.
        jOpsComboBox.addItemListener(this);
        setModified(true);
    }

    //--------------------------------------------------------------------------
    private void mRenameOperationSet_ActionPerformed() {
        RenameDlg naming= new RenameDlg(_parent, "Rename Operation Set", true);

        ResSystemOpSet opSet;
        if ((opSet = (ResSystemOpSet)jOpsComboBox.getSelectedItem()) == null) {
            RMAIO.postError(this, "Must select a valid operation set!");
            return;
        }

        // The rename dialog is reused with its file fields removed and is pre-filled with the
        // set's current name and description.
        naming.removeFileComponents();
        naming.setName(opSet.getName());
        naming.setDescription(opSet.getDescription());
        naming.setVisible(true);

        if (naming.getCanceled()) return;

        // Removing and re-adding the set refreshes the text the combo displays after the name
        // changes; this moves the set to the end of the list. The listener is detached so the set
        // is not reloaded.
        jOpsComboBox.removeItemListener(this);
        jOpsComboBox.removeItem(opSet);
        opSet.setName(naming.getName());
        opSet.setDescription(naming.getDescription());

        jOpsComboBox.addItem(opSet);
        jOpsComboBox.setSelectedItem(opSet);
        jOpsComboBox.addItemListener(this);
        jDescriptionTxt.setText(naming.getDescription());
        setModified(true);
    }

    //--------------------------------------------------------------------------
    private void mDuplicateOperationsSet_ActionCommand() {
    }

    //--------------------------------------------------------------------------
    private void mNewZone_ActionPerformed() {

        String name, desc;
        // Loops to prompt again while the entered name duplicates an existing zone in the set; a
        // cancel or a blank name ends the method without creating anything.
        while(true) {
            if(_currentSysOpSet == null) {
                RMAIO.postError(this, "Create an Operation Set first");
                return;
            }

            NameDialog ruleName = new NameDialog(_parent,"New Zone",true);
            // The name field accepts only the text that the DSS pathname-part document allows.
            ruleName.setNameFieldDocument(new DssPathnamePartDocument());
            ruleName.setVisible(true);

            if(ruleName.isCanceled()) return;
             ((CardLayout)cardPanel.getLayout()).show(cardPanel,"StorageZone");

            name = ruleName.getName();
            desc = ruleName.getDescription();


            // A blank name ends the action with an error rather than prompting again.
            if (name.equals("")) {
                RMAIO.postError(this, "Cannot have blank name");
                return;
            }
            if (!_currentSysOpSet.doesStorageZoneNameExist(name)) {
                break;
            } else {
                RMAIO.postError(this, "Storage Zone " + name + " already exits! Please use another name.");
            }
        }

        // The zone is created inside the current set; a null result means nothing was added to the
        // panel or tree.
        SystemStorageZone nszZone = _currentSysOpSet.addNewSystemStorageZone(name, desc);
        if(nszZone == null) {
            RMAIO.postError(this, "Unable to create a new System Operation Set!");
            return;
        }

        // The zone panel gets the new zone before the tree, so the tree selection below can find
        // it there.
        jStorageZonePanel.addData(nszZone);
        jStorageZonePanel.selectZone(nszZone.getName());

        //add to tree
        jZoneTree.removeTreeSelectionListener(this);
        // Selection events are suspended so that the programmatic selection of the new node does
        // not run valueChanged.
        DefaultMutableTreeNode zoneNode = _root.add(nszZone);
        // Sorting reorders the children, but zoneNode remains the same object, so the path built
        // below still finds it.
        _root.sortChildrenTreeNodes();
        ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
        expandAllTreeNodes();

        TreePath parentPath = new TreePath(_root);
        TreePath childPath = parentPath.pathByAddingChild(zoneNode);
        jZoneTree.setSelectionPath(childPath);
        _currentZone = nszZone;
        jZoneTree.addTreeSelectionListener(this);
        validateAvailableActions();
        setModified(true);
    }

    private void mRemoveZone_ActionPerformed() {
        // When no zone is current, for example right after a reload, the selected tree node is
        // used; a rule ref node at level 2 is rejected.
        if (_currentZone == null) {
            TreePath path;
            if ((path = jZoneTree.getSelectionPath()) == null) {
                RMAIO.postWarning(this, "Need to select a Zone First");
                return;
            }
            DefaultMutableTreeNode node;
            if ((node = (DefaultMutableTreeNode)path.getLastPathComponent()) == null)
                return;
            int level;
            if ((level = node.getLevel()) > 1) {
                RMAIO.postWarning(this, "Need to select a Zone First");
                return;
            } else {
                _currentZone = (SystemStorageZone)node.getUserObject();
            }
        }
        int confirm = JOptionPane.showConfirmDialog(this,
            "Delete System Storage Zone \"" + _currentZone.getName() + "\"",
            "RSS - Delete System Storage Zone", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (confirm != JOptionPane.OK_OPTION)
            return;

        // The zone is deleted by its own index within the set.
        _currentSysOpSet.deleteSystemStorageZone(_currentZone.getIndex());
        _currentZone = null;

        // Reloading rebuilds the tree and zone panel from the set, so the deleted zone disappears
        // from both.
        fillPanel(_currentSysOpSet);

        // if no zones remain, clear the tree
        int[] zoneIDs = _currentSysOpSet.getStorageZoneIDs();
        // When the last zone is gone, the tree is emptied with selection events suspended and the
        // empty card is shown.
        if (zoneIDs.length == 0) {
            jZoneTree.removeTreeSelectionListener(this);
            _root.removeAllChildren();
            ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
            jZoneTree.addTreeSelectionListener(this);
            ((CardLayout)cardPanel.getLayout()).show(cardPanel,"EMPTY");
        }

        validateAvailableActions();
        setModified(true);
        return;

    }

    //--------------------------------------------------------------------------
    public void refresh() {
    }

    //--------------------------------------------------------------------------
    public void fillPanel() {
        // Public entry point that reloads every set from the data source and selects the first
        // one; it does nothing before the controls exist.
        if (!_controlsCreated)
            return;

        jOpsComboBox.removeAllItems();
        clearPanel();

        if (_resSysOp == null)
            return;

        // Load saved system operation sets
        int[]    opIDs;
        opIDs = _resSysOp.getSystemOpSetIDs();

        // Detached so that adding items does not load each set as it is selected in turn.
        jOpsComboBox.removeItemListener(this);
        for (int ii = 0; ii < opIDs.length; ii++) {
            jOpsComboBox.addItem(_resSysOp.getSystemOpSet(opIDs[ii]));
        }

        // The first set is shown when one exists; otherwise the panel is disabled and the empty
        // card is shown.
        if (opIDs.length > 0) {
            setEnabled(true);
            jOpsComboBox.setSelectedIndex(0);
            fillPanel((ResSystemOpSet)jOpsComboBox.getSelectedItem());
            ((ReservoirSystemJDialog)_parent).setZoneMenuEnabled(true);
        } else {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel, "EMPTY");
            setEnabled(false);
        }
        jOpsComboBox.addItemListener(this);
        // A fresh load counts as unmodified.
        setModified(false);
    }

    //----------------------------------------------------------------------
    private void fillPanel(ResSystemOpSet tbsos) {
        // Loads one set into the tree, description and zone panel, and makes it the current set.
        if (!_controlsCreated)
            return;

        if(tbsos == null) return;

        // _currentZone is reset because the tree is rebuilt and the old zone node no longer
        // exists.
        _currentSysOpSet = tbsos;
        _currentZone = null;

        // get root node info
        _root.setSystem(_resSysOp.getSystem());

        jDescriptionTxt.setText(tbsos.getDescription());

        // Tree selection events are suspended while zones are rebuilt, so the selections made
        // while filling do not reach valueChanged.
        jZoneTree.removeTreeSelectionListener(this);
        fillSystemZones();

        // The zone panel receives the zones in tree order, together with the set and the data
        // source.
        jStorageZonePanel.setData(_zoneVec,tbsos, _resSysOp);
        jStorageZonePanel.fillPanel();
        // Show first storage zone info
        if (_root.getChildCount() > 0) {
            DefaultMutableTreeNode stor1Node = (DefaultMutableTreeNode)_root.getChildAt(0);
            if (stor1Node != null) {
                SystemStorageZone ssz = (SystemStorageZone)stor1Node.getUserObject();
                jStorageZonePanel.selectZone(ssz.getName());
            }
        }

        ((ReservoirSystemJDialog)_parent).setBalanceActionsEnabled(true);
        // The combo is re-enabled explicitly, since the panel may have been disabled when no sets
        // existed.
        jOpsComboBox.setEnabled(true);
        setModified(false);
    }

    //----------------------------------------------------------------------
    private void fillSystemZones() {
        // Clears the tree, then rebuilds one level-1 node per zone of the current set, each with
        // its sorted rule refs as level-2 children.
        int[] zoneIDs = _currentSysOpSet.getStorageZoneIDs();
        _root.removeAllChildren();
        ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
        // A new vector is built on every call, so the zone panel never sees zones from an earlier
        // set.
        _zoneVec = new Vector<SystemStorageZone>();

        if (zoneIDs != null && zoneIDs.length > 0) {
            jStorageZonePanel.clearPanel();

            ((CardLayout)cardPanel.getLayout()).show(cardPanel,"StorageZone");
            for (int ii = 0; ii < zoneIDs.length; ii++) {
                TreePath parentPath = new TreePath(_root);
                SystemStorageZone zone = _currentSysOpSet.getStorageZone(zoneIDs[ii]);
                
                _zoneVec.addElement(zone);
                DefaultMutableTreeNode zoneNode = _root.add(zone);

                TreePath childPath = parentPath.pathByAddingChild(zoneNode);
                // Add the zone's sorted rule refs as child nodes
                Vector tmpVec = zone.getSortedZoneRuleRefs(true);
                Enumeration e = tmpVec.elements();

                while (e.hasMoreElements()) {
                    DefaultMutableTreeNode opNode = new DefaultMutableTreeNode(e.nextElement());
                    zoneNode.add(opNode);
                }
                // Each newly added zone is selected as it is added; the selection of the first
                // zone below replaces this.
                jZoneTree.setSelectionPath(childPath);
            }
            
            ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
            expandAllTreeNodes();

            // The first zone is selected so the editor and tree start on the same zone.
            TreeNode child = _root.getChildAt(0);

            if (child != null) {
                TreePath childPath = new TreePath(new Object[] {_root, child});
                jZoneTree.setSelectionPath(childPath);
            }
            jZoneTree.addTreeSelectionListener(this);
        } else {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel,"EMPTY");
        }
        // Runs whether or not zones exist, so the plot and zone actions always match the current
        // zone count.
        validateAvailableActions();
    }

    /**
     * Stores the description and, if the zone card is showing, the zone panel's edits, without
     * re-sorting the tree; used before switching sets.
     */
    private boolean saveOpSet() {
        if (!areControlsCreated()) return true;
        if (_currentSysOpSet == null) return true;

        _currentSysOpSet.setDescription(jDescriptionTxt.getText());

        // Zone edits are saved only while the zone panel is visible, that is, when its card is
        // showing.
        if (jStorageZonePanel.isVisible()){
            jStorageZonePanel.savePanel();
        }
        return true;
    }

    //------------------------------------------------------------------------------
    /** Saves changes to the form.
     * Returns a boolean showing whether the save was successful. */
    @Override
    public boolean savePanel() {
        if (!areControlsCreated()) return true;
        if (_currentSysOpSet == null) return true;

        _currentSysOpSet.setDescription(jDescriptionTxt.getText());

        boolean ok = true;
        if (jStorageZonePanel.isVisible()){
            // A failed zone save makes the whole save fail before the tree is re-sorted.
            ok &= jStorageZonePanel.savePanel();
        }
        if (!ok) return false;
        ReservoirSysOp rso = _resSysOp;
        // Sorting again picks up any zone name changes the save just committed.
        resortTreeNodes();
        return true;
    }
    
    
    public void resortTreeNodes(){
    	 // The selection is captured first because nodeStructureChanged can clear it; the nodes
    	 // are reused, so the old path is still valid to restore.
    	 TreePath selectrdPath = jZoneTree.getSelectionPath();
    	_root.sortChildrenTreeNodes();
        ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);
        jZoneTree.setSelectionPath(selectrdPath);
    }

    //--------------------------------------------------------------------------
    public void clearPanel() {
        // Empties the description, tree and zone panel, and disables the parent's zone menu only
        // when the combo is also empty.
        jDescriptionTxt.setText("");
        _root.removeAllChildren();

        jStorageZonePanel.clearPanel();
        ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(_root);

        if ( jOpsComboBox.getItemCount() <= 0) {
            ((CardLayout)cardPanel.getLayout()).show(cardPanel,"EMPTY");
            ((ReservoirSystemJDialog)_parent).setZoneMenuEnabled(false);
        }
    }

    //--------------------------------------------------------------------------
    public void clearBalanceComboBox(){
        // Empties the combo only; the tree and zone panel keep their contents.
        jOpsComboBox.removeAllItems(); 
    }

    //--------------------------------------------------------------------------
    public void setParent(JDialog value) {
        _parent = value;
    }

    //--------------------------------------------------------------------------
    public void setData(ReservoirSysOp value) {
        // Only stores the source; the form is not reloaded until fillPanel() is called.
        _resSysOp = value;
    }

    public ReservoirElement getData() {
        return _reservoir;
    }

    //--------------------------------------------------------------------------
    public void treeDataChanged(int commandType, String oldName, String newName) {

        // Suspend selection events while the tree is updated
        jZoneTree.removeTreeSelectionListener(this);

        // The current tree selection decides which node the update starts from.
        TreePath path = jZoneTree.getSelectionPath();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (node == null)
            return;
        // A name change walks the whole tree breadth-first and renames every OpRuleRef whose text
        // equals oldName, then refreshes only the selected node.
        if (commandType == NODE_NAME_CHANGE) {
            Enumeration e = _root.breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode tmpNode = null;
                Object obj;
                if ((obj = (tmpNode = (DefaultMutableTreeNode)e.nextElement()).getUserObject()) instanceof OpRuleRef) {
                    if (obj.toString().equals(oldName))
                        ((OpRuleRef)obj).setName(newName);
                }
            }
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(node);
            expandAllTreeNodes();
        } else if (node.getLevel() == 2) {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
            SystemStorageZone szUserObject = (SystemStorageZone)parent.getUserObject();
            parent.removeAllChildren();

            // get Zone info
            Vector tmpVec = szUserObject.getSortedZoneRuleRefs(true);
            Enumeration e = tmpVec.elements();

            while (e.hasMoreElements()) {
                DefaultMutableTreeNode opNode = new DefaultMutableTreeNode(e.nextElement());
                parent.add(opNode);
            }
            ((DefaultTreeModel)jZoneTree.getModel()).nodeStructureChanged(parent);

            TreePath parentPath = new TreePath(_root);
            TreePath childPath = parentPath.pathByAddingChild(parent);
            jZoneTree.setSelectionPath(childPath);
            expandAllTreeNodes();
        }
        // Tree selection events are restored once the update is done.
        jZoneTree.addTreeSelectionListener(this);
    }

    //----------------------------------------------------------------------
    /** Sets this panel enabled or disabled. */
    @Override
    public void setEnabled(boolean value) {
        // Also enables or disables the combo and description, which sit inside panel1 and do not
        // follow this panel's flag on their own.
        super.setEnabled(value);
        jOpsComboBox.setEnabled(value);
        jDescriptionTxt.setEnabled(value);
        
        if(!value){
        	// Disabling also clears the description, so no stale text is left showing.
        	jDescriptionTxt.setText("");
        	
        }
    }

    @Override
    public boolean isModified() {
        // Reads the local _modified flag that setModified keeps in step with the superclass.
        return _modified;
    }

    @Override
    public void setModified(boolean value) {
        super.setModified(value);
        _modified = value;
        // Clearing the flag also clears it on all child components; setting it to true touches
        // only this panel.
        if(!value)
            RMAUtil.setChildrenUnmodified(this) ;
    }

    //------------------------------------------------------------------------------
    /** Expands all tree nodes */
    private void expandAllTreeNodes() {
        // getRowCount is re-evaluated each pass, so rows added by expansion are visited as well.
        // For example, with zones Z1 and Z2 each holding one ref, there are 2 rows; expanding row
        // 0 makes 3 rows (Z1, R1, Z2); row 1 is a leaf; expanding row 2 makes 4 rows.
        for (int ii = 0; ii < jZoneTree.getRowCount(); ii++) {
            jZoneTree.expandRow(ii);
        }
    }

} //end class
