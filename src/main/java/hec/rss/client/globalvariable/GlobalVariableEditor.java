/*
 * Edits a network's global variables. The tree has a hidden root, one folder for each variable
 * type, and one node for each variable. Each type has a single editor panel, shown as a card and
 * reused for every variable of that type; _selectedNode says which variable that panel is editing.
 * Leaving a variable with unsaved edits asks whether to save it, and Cancel or a failed save puts
 * the old selection back. Variables created but never saved are tracked, and closing deletes them
 * from the network. Call fillForm before showing the editor.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.RssSystem;
import hec.rss.model.globalvariable.GlobalVariable;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.globalvariable.ScalarDataType;
import hec.rss.model.globalvariable.ScalarGlobalVariable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTextField;

/**
 * Edits the global variables of a network: a tree of the variables by type on the left, the
 * editor of the selected variable on the right. Saving writes the editor into its variable and
 * marks the network modified; variables created and not saved are removed again on close.
 */
public class GlobalVariableEditor extends RmaJDialog {

    private static final String TITLE = "Global Variable Editor";
    /**
     * Name of the blank card shown when no variable is selected. The other cards are named by the
     * type's enum name.
     */
    private static final String EMPTY_CARD = "Empty";

    /**
     * The network set by fillForm. It receives deletions and is marked modified when a variable is
     * saved.
     */
    private RssSystem _network;
    private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode("Global Variables");
    private final JTree _tree = new JTree(_root);
    /**
     * Filled again on each fillForm, with one folder for every type.
     */
    private final Map<GlobalVariableType, GlobalVarTreeFolder> _folders = new EnumMap<>(GlobalVariableType.class);
    /**
     * One panel for each type, created once and reused for every variable of that type.
     */
    private final Map<GlobalVariableType, BaseGlobalVarPanel> _panels = new EnumMap<>(GlobalVariableType.class);
    private final JPanel _cardPanel = new JPanel(new CardLayout());
    /**
     * Variables passed to addToCreatedVarList and not yet saved. Saving or deleting one removes it
     * from this list, and closeEditor deletes the rest from the network.
     */
    private final List<GlobalVariable> _createdVars = new ArrayList<>();
    private final JButton _saveButton = new JButton("Save");
    /**
     * The node whose variable the shown card edits. It is null while the blank card shows.
     */
    private GlobalVariableTreeNode _selectedNode;
    /**
     * When false, popup menus, the Save button and the panels are disabled.
     */
    private boolean _editable = true;
    /**
     * True while the listener puts back the old selection, so that doing so does not prompt again.
     */
    private boolean _changingSelection;

    public GlobalVariableEditor(Frame parent) {
        super(parent, false);
        setTitle(TITLE);
        // Closing is routed through closeEditor by the window listener, so the save prompt can
        // keep the dialog open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        _panels.put(GlobalVariableType.TIME_SERIES, new TimeSeriesVariablePanel(this));
        _panels.put(GlobalVariableType.SCALAR, new ScalarVariablePanel(this));
        _panels.put(GlobalVariableType.STRING, new StringVariablePanel(this));
        _panels.put(GlobalVariableType.TABLE, new TableVariablePanel(this));
        _panels.put(GlobalVariableType.EXTERNAL, new ExternalGlobalVariablePanel(this));
        _cardPanel.add(new JPanel(), EMPTY_CARD);
        for (Map.Entry<GlobalVariableType, BaseGlobalVarPanel> e : _panels.entrySet()) {
            // Each card is keyed by its type's enum name, which is the name showCard receives.
            _cardPanel.add(e.getValue(), e.getKey().name());
        }

        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        // Both paths are passed along so that a refused move can restore the old one.
        _tree.addTreeSelectionListener(e -> treeSelectionChanged(e.getOldLeadSelectionPath(), e.getNewLeadSelectionPath()));
        // Both press and release are checked, since platforms differ on which one is the popup
        // trigger.
        _tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }
        });

        JButton closeButton = new JButton("Close");
        _saveButton.addActionListener(e -> saveCurrentPanel());
        closeButton.addActionListener(e -> closeEditor());
        JPanel buttons = new JPanel(new GridLayout(1, 2, 5, 5));
        buttons.add(_saveButton);
        buttons.add(closeButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(buttons, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(_tree), _cardPanel);
        // the editors are wider than the dialog, which would squeeze the tree to its minimum
        split.setDividerLocation(200);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeEditor();
            }
        });
        setSize(750, 500);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger() || !_editable) {
            return;
        }
        TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
        // Only nodes that implement the interface have menus. The node is selected first, so the
        // menu acts on the node the editor shows; this may prompt to save the previous one.
        if (path != null && path.getLastPathComponent() instanceof GlobalVariableTreeNodeInterface) {
            _tree.setSelectionPath(path);
            ((GlobalVariableTreeNodeInterface) path.getLastPathComponent()).displayPopupMenu(e);
        }
    }

    /** Shows the network's global variables, by type. */
    public void fillForm(RssSystem network) {
        _network = network;
        // Starts a new session: the created list, the selection and the folders are reset.
        _createdVars.clear();
        _selectedNode = null;
        _root.removeAllChildren();
        _folders.clear();
        for (GlobalVariableType type : GlobalVariableType.values()) {
            GlobalVarTreeFolder folder = new GlobalVarTreeFolder(this, type);
            _folders.put(type, folder);
            _root.add(folder);
        }
        if (network != null) {
            for (GlobalVariable gv : network.getGlobalVariableList()) {
                // Every type already has a folder, so each variable finds one.
                _folders.get(gv.getType()).add(new GlobalVariableTreeNode(this, gv.getType(), gv));
            }
            setTitle(TITLE + " - " + network.getName());
        }
        ((DefaultTreeModel) _tree.getModel()).reload();
        for (int row = 0; row < _tree.getRowCount(); row++) {
            _tree.expandRow(row);
        }
        showCard(EMPTY_CARD);
        // Clears the flag and any trailing "*" in the title.
        setModified(false);
    }

    public void setEditable(boolean editable) {
        _editable = editable;
        _saveButton.setEnabled(editable);
        for (BaseGlobalVarPanel panel : _panels.values()) {
            panel.setEnabled(editable);
        }
    }

    public RssSystem getNetwork() {
        return _network;
    }

    private void showCard(String name) {
        ((CardLayout) _cardPanel.getLayout()).show(_cardPanel, name);
    }

    private void treeSelectionChanged(TreePath oldPath, TreePath newPath) {
        if (_changingSelection) {
            return;
        }
        Object selected = newPath == null ? null : newPath.getLastPathComponent();
        RmaJPanel panel = getSelectedPanel();
        // Asks only when the shown editor has edits and the selection moves to another node;
        // selecting the same node again does not prompt.
        if (panel != null && panel.isModified() && selected != _selectedNode) {
            int answer = JOptionPane.showConfirmDialog(this, "Save Global Variable " + _selectedNode.getName() + "?",
                    "Save Global Variable", JOptionPane.YES_NO_CANCEL_OPTION);
            // Cancel, closing the prompt, or Yes with a failed save all keep the old selection. No
            // drops the edits and moves on.
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION
                    || (answer == JOptionPane.YES_OPTION && !saveCurrentPanel())) {
                // setSelectionPath fires this listener again, and the flag stops it from prompting
                // a second time.
                _changingSelection = true;
                _tree.setSelectionPath(oldPath);
                _changingSelection = false;
                return;
            }
        }
        if (selected instanceof GlobalVariableTreeNode) {
            displayVariablePanel((GlobalVariableTreeNode) selected);
        } else {
            // Selecting a folder, or clearing the selection, shows the blank card.
            _selectedNode = null;
            showCard(EMPTY_CARD);
        }
    }

    /** Shows the editor of the node's variable. */
    public void displayVariablePanel(GlobalVariableTreeNode node) {
        _selectedNode = node;
        BaseGlobalVarPanel panel = _panels.get(node.getType());
        panel.fillPanel(node.getVariable());
        // Cleared after filling, so loading a variable does not count as an edit.
        panel.setModified(false);
        showCard(node.getType().name());
    }

    /** The editor of the selected variable, or null. */
    public RmaJPanel getSelectedPanel() {
        return _selectedNode == null ? null : _panels.get(_selectedNode.getType());
    }

    public GlobalVariable getSelectedGlobalVariable() {
        return _selectedNode == null ? null : _selectedNode.getVariable();
    }

    /**
     * Writes the shown editor into its variable; false, with nothing written, when the editor's
     * entries are not valid.
     */
    public boolean saveCurrentPanel() {
        BaseGlobalVarPanel panel = (BaseGlobalVarPanel) getSelectedPanel();
        // With no variable shown there is nothing to save, and callers go ahead.
        if (panel == null) {
            return true;
        }
        if (!panel.isValidPanel()) {
            return false;
        }
        panel.savePanel();
        // A saved variable is no longer deleted on close.
        _createdVars.remove(_selectedNode.getVariable());
        ((DefaultTreeModel) _tree.getModel()).nodeChanged(_selectedNode);
        _network.setModified(true);
        // Clears the editor's own flag and the title's "*".
        setModified(false);
        return true;
    }

    public void addToCreatedVarList(GlobalVariable gv) {
        _createdVars.add(gv);
    }

    /** Adds the node under its type's folder, selecting it when asked. */
    public void addGlobalVariableNode(GlobalVariableTreeNode node, boolean select) {
        GlobalVarTreeFolder folder = _folders.get(node.getType());
        ((DefaultTreeModel) _tree.getModel()).insertNodeInto(node, folder, folder.getChildCount());
        if (select) {
            TreePath path = new TreePath(node.getPath());
            _tree.scrollPathToVisible(path);
            // Selecting fires treeSelectionChanged, which may ask to save the shown editor and may
            // refuse the move.
            _tree.setSelectionPath(path);
        }
    }

    /** A new scalar variable starts with no limits. */
    public void resetMinMax(GlobalVariableTreeNode node) {
        // The scalar panel is shared by all scalar variables, so it is cleared only when this node
        // is the one it shows.
        if (node.getVariable() instanceof ScalarGlobalVariable && node == _selectedNode) {
            ((ScalarVariablePanel) _panels.get(GlobalVariableType.SCALAR)).clearLimits();
        }
    }

    /** Removes the node's variable from the network and the tree. */
    public void deleteNode(GlobalVariableTreeNode node) {
        // Deleted from the network at once, not when saved.
        _network.deleteGlobalVariable(node.getVariable());
        _createdVars.remove(node.getVariable());
        if (node == _selectedNode) {
            _selectedNode = null;
            // Cleared so closing does not prompt to save a deleted variable.
            _panels.get(node.getType()).setModified(false);
            showCard(EMPTY_CARD);
        }
        ((DefaultTreeModel) _tree.getModel()).removeNodeFromParent(node);
    }

    /** The names of every variable in the tree. */
    public List<String> getVariableNamesList() {
        List<String> names = new ArrayList<>();
        // Walks every node. The root and the folders are skipped by the type check.
        Enumeration<?> nodes = _root.depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            Object node = nodes.nextElement();
            if (node instanceof GlobalVariableTreeNode) {
                names.add(((GlobalVariableTreeNode) node).getName());
            }
        }
        return names;
    }

    /** Whether a variable already has the name, ignoring case. */
    public boolean nameInUse(String name) {
        for (String used : getVariableNamesList()) {
            // For example, "Flow" and "flow" count as the same name.
            if (used.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void updateNameInTree(GlobalVariableTreeNode node, String name) {
        ((DefaultTreeModel) _tree.getModel()).nodeChanged(node);
    }

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        String title = getTitle();
        if (title != null) {
            // Adds one "*" when modified, without doubling it, and strips one trailing "*" when
            // not. For example, "Global Variable Editor - Net" becomes "Global Variable Editor -
            // Net*", and setting true again leaves it as is.
            setTitle(modified ? (title.endsWith("*") ? title : title + "*") : (title.endsWith("*") ? title.substring(0, title.length() - 1) : title));
        }
    }

    /**
     * Asks to save unsaved edits; declining removes the variables created and not saved.
     */
    public void closeEditor() {
        RmaJPanel panel = getSelectedPanel();
        if (panel != null && panel.isModified()) {
            int answer = JOptionPane.showConfirmDialog(this, "Save Changes?", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
            // Offers the same choices as leaving a variable in the tree.
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION
                    || (answer == JOptionPane.YES_OPTION && !saveCurrentPanel())) {
                return;
            }
        }
        // Reached when there were no edits, or after No or a successful Yes: every created
        // variable still unsaved is deleted from the network.
        for (GlobalVariable gv : _createdVars) {
            _network.deleteGlobalVariable(gv);
        }
        _createdVars.clear();
        setModified(false);
        // Only hidden, so fillForm can load the editor again.
        setVisible(false);
    }

    /**
     * Edits a scalar variable: its data type, its limits and whether its value is picked from a
     * selection list.
     */
    static class ScalarVariablePanel extends BaseGlobalVarPanel {
        private RmaJComboBox<ScalarDataType> _dataTypeCombo;
        private RmaJCheckBox _minCheck;
        private RmaJTextField _minTxt;
        private RmaJCheckBox _maxCheck;
        private RmaJTextField _maxTxt;
        private RmaJCheckBox _selectionCheck;
        private RmaJTextField _selectionTxt;
        private ScalarGlobalVariable _scalar;

        ScalarVariablePanel(GlobalVariableEditor editor) {
            super(editor);
        }

        @Override
        protected int usageTypeRemainder() {
            return GridBagConstraints.REMAINDER;
        }

        @Override
        protected void addTopPanelComponents() {
            _dataTypeCombo = new RmaJComboBox<>(ScalarDataType.values());
            _minCheck = new RmaJCheckBox("Minimum:");
            _minTxt = new RmaJTextField();
            _maxCheck = new RmaJCheckBox("Maximum:");
            _maxTxt = new RmaJTextField();
            _selectionCheck = new RmaJCheckBox("Selection List (comma separated):");
            _selectionTxt = new RmaJTextField();
            addRow(new JLabel("Data Type:"), _dataTypeCombo);
            addRow(_minCheck, _minTxt);
            addRow(_maxCheck, _maxTxt);
            addRow(_selectionCheck, _selectionTxt);
            // An empty filler with weight 1 in both directions takes up the spare space, keeping
            // the rows at the top.
            getPanel().add(new JPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 1, 1,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.INSETS0000, 0, 0));
        }

        /**
         * The label goes in column 0 and the field in column 1, stretched. A RELATIVE gridy puts
         * each row below the last.
         */
        private void addRow(java.awt.Component label, java.awt.Component field) {
            getPanel().add(label, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, RmaInsets.INSETS5550, 0, 0));
            getPanel().add(field, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0));
        }

        void clearLimits() {
            _minCheck.setSelected(false);
            _minTxt.setText("");
            _maxCheck.setSelected(false);
            _maxTxt.setText("");
        }

        @Override
        protected void fillPanel(GlobalVariable v) {
            // A variable of another kind leaves the fields as they were, but modified is still
            // cleared.
            if (v instanceof ScalarGlobalVariable) {
                _scalar = (ScalarGlobalVariable) v;
                setInput(_scalar.isInput());
                setDescriptionPanel(v.getName(), v.getDescription());
                _dataTypeCombo.setSelectedItem(_scalar.getDataType());
                _minCheck.setSelected(_scalar.isMinSelected());
                // A null limit shows as an empty field.
                _minTxt.setText(_scalar.getMinLimit() == null ? "" : _scalar.getMinLimit().toString());
                _maxCheck.setSelected(_scalar.isMaxSelected());
                _maxTxt.setText(_scalar.getMaxLimit() == null ? "" : _scalar.getMaxLimit().toString());
                _selectionCheck.setSelected(_scalar.isSelectionList());
                // Joined with commas; savePanel splits them back apart.
                _selectionTxt.setText(_scalar.getSelectionList() == null ? "" : String.join(",", _scalar.getSelectionList()));
            }
            setModified(false);
        }

        @Override
        protected void savePanel() {
            if (_scalar != null) {
                _scalar.setName(getDescriptionPanel().getName());
                _scalar.setDescription(getDescriptionPanel().getDescription());
                _scalar.setInput(isInput());
                _scalar.setDataType((ScalarDataType) _dataTypeCombo.getSelectedItem());
                _scalar.setIsMinSelected(_minCheck.isSelected());
                // Limits are stored as trimmed text.
                _scalar.setMinLimit(_minTxt.getText().trim());
                _scalar.setIsMaxSelected(_maxCheck.isSelected());
                _scalar.setMaxLimit(_maxTxt.getText().trim());
                _scalar.setIsSelectionList(_selectionCheck.isSelected());
                List<String> selections = new ArrayList<>();
                // Entries are trimmed and blanks dropped, so "a, ,b ," saves as a and b.
                for (String s : _selectionTxt.getText().split(",")) {
                    if (!s.trim().isEmpty()) {
                        selections.add(s.trim());
                    }
                }
                _scalar.setSelectionList(selections);
            }
            setModified(false);
        }

        @Override
        protected boolean isValidPanel() {
            // A ticked list with only spaces counts as empty and is refused.
            if (_selectionCheck.isSelected() && _selectionTxt.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please enter the selection list", "Missing Data",
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            return true;
        }

        @Override
        protected String getTypeString() {
            return GlobalVariableType.SCALAR.toString();
        }
    }
}
