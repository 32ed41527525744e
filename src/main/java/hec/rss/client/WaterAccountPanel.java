/*
 * Edits the water accounts of one water account set. A tree on the left lists the accounts. The
 * right side shows the chosen account's description, a table of candidate rules from which one is
 * made active, and how the account's storage is determined. Loading a set through
 * fillWaterSetPanel rebuilds the tree and selects its first account, which fires valueChanged;
 * that handler writes the outgoing account back with saveWaterAccount and then loads the new one
 * with fillPanel. _currentWaterAccount is the state every action reads, and the table model tracks
 * the active rule that Select and Deselect change.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssSystem;
import hec.rss.model.SystemHydropowerRule;
import hec.rss.model.WaterAccount;
import hec.rss.model.WaterAccountSet;
import hec.rss.model.YieldAnalysisRuleRef;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import rma.swing.DefaultJPanel;
import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;

/**
 * The panel is a split pane that also listens to its own tree, so each change of selected account
 * saves the form and then reloads it.
 */
public class WaterAccountPanel extends DefaultJPanel
    implements TreeSelectionListener {
    /**
     * Left-hand account tree. Its root is hidden, so its visible rows are the root's first-level
     * nodes, which valueChanged treats as water accounts.
     */
    public WaterAccountTree _tree;
    private JSplitPane _splitter;
    private EnabledJPanel _rightPanel;
    private RmaJTextField _nameField;
    private RmaJTextField _descField;
    private RmaJRadioButton _percentConRadio;
    private RmaJDecimalField _percentConField;
    private RmaJRadioButton _specifyTotalRadio;
    private RmaJLabel _maxStorlabel;
    private RmaJDecimalField _maxStorageField;
    private RmaJTable _ruleTable;
    /**
     * Holds the candidate rules and the active rule; saveWaterAccount stores whatever
     * getActiveRule returns.
     */
    public WaterAccountTableModel _waTableModel;
    private JButton _selectButton;
    private JButton _deselectButton;
    private RmaJTextField _selectedValueTxt;
    private WaterAccountSetRootNode _root;
    /**
     * In this class this is only assigned inside checkSelectedRuleInUse, from the editor, so it
     * stays null until a rule has first been picked.
     */
    private WaterAccountSet _currentWaterSet;
    /**
     * Account being edited, or null when none is loaded; saving, the duplicate check and the
     * Select button state all depend on it.
     */
    private WaterAccount _currentWaterAccount;
    /**
     * Owning editor: used as the parent of one dialog and as the source of the current water
     * account set.
     */
    private WaterAccountSetEditor _editor;
    private RssSystem _system;

    public WaterAccountPanel(WaterAccountSetEditor editor, RssSystem system) {
        super(new GridBagLayout());
        _editor = editor;
        // _system must be set before buildPanel runs, because building the maximum storage field
        // reads its unit system.
        _system = system;
        buildPanel();
    }

    public WaterAccount getCurrentWaterAccount() {
        return _currentWaterAccount;
    }

    // ///////////////////////
    // ** Create UI **//
    // ///////////////////////
    private void buildPanel() {
        GridBagConstraints c;
        _splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        // // setup main panel
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(0, 0, 0, 0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        this.add(_splitter, c);

        // // setup tree panel
        JPanel treePanel = new EnabledJPanel(new GridBagLayout());

        // Single selection means valueChanged sees at most one new lead path per event.
        _tree = new WaterAccountTree(_editor);
        _tree.setRootVisible(false);
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Keeps the tree side at least 150 by 50 pixels when the divider is dragged.
        treePanel.setMinimumSize(new Dimension(150, 50));

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        c.weightx = 1.0;
        c.weighty = 1.0;
        treePanel.add(new JScrollPane(_tree), c);

        _splitter.setLeftComponent(treePanel);
        // The panel handles its own tree's selection events in valueChanged.
        _tree.addTreeSelectionListener(this);

        // // Setup info panel
        _rightPanel = new EnabledJPanel(new GridBagLayout());

        // // header panel
        JPanel headerPanel = new JPanel(new GridBagLayout());

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        _rightPanel.add(headerPanel, c);

        JLabel nameLabel = new JLabel("Account:");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        headerPanel.add(nameLabel, c);

        // Preferred width follows the text: the string's pixel width plus 8, so a name 120 pixels
        // wide asks for 128, while the height keeps the default. The field is read-only; the name
        // is only displayed here.
        _nameField = new RmaJTextField() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                String text = getText();
                FontMetrics fm = getFontMetrics(getFont());
                int width = (int) fm.getStringBounds(text, getGraphics()).getWidth() + 8;
                dim.width = width;
                return dim;
            }
        };
        _nameField.setEditable(false);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        c.weightx = 1.0;
        headerPanel.add(_nameField, c);

        JLabel descLabel = new JLabel("Description:");
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        headerPanel.add(descLabel, c);

        // Unlike the name, the description is editable, and saveWaterAccount writes its text back
        // to the account.
        _descField = new RmaJTextField();

        c = new GridBagConstraints();
        c.gridx = 3;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        c.weightx = 1.0;
        headerPanel.add(_descField, c);

        // // Add table here
        _waTableModel = new WaterAccountTableModel();
        _ruleTable = new RmaJTable(_waTableModel);
        // Cells are never edited here; a row is only chosen, one at a time, and the Select button
        // acts on that row.
        _ruleTable.setIsEditable(false);
        _ruleTable.setAddRemoveEnabled(false);
        _ruleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _ruleTable.setColumnSelectionAllowed(false);
        _ruleTable.setCellSelectionEnabled(false);
        _ruleTable.setRowSelectionAllowed(true);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        _rightPanel.add(_ruleTable.getScrollPane(), c);

        // Each change of row selection re-evaluates whether Select can be used.
        _ruleTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateSelectButtonStateAction();
            }
        });

        // // Select buttons
        JPanel selectPanel = new JPanel(new GridBagLayout());

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 0, 0, 0);
        _rightPanel.add(selectPanel, c);

        _deselectButton = new JButton("Deselect");
        _deselectButton.setMnemonic('D');
        // Deselect starts disabled and is enabled by updateDeselectButtonStateAction once the
        // model has an active rule.
        _deselectButton.setEnabled(false);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        selectPanel.add(_deselectButton, c);

        _deselectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deselectLocationAction();
            }
        });

        _selectButton = new JButton("Select");
        _selectButton.setMnemonic('S');
        // Select starts disabled; updateSelectButtonStateAction enables it after a row is picked
        // while an account is loaded.
        _selectButton.setEnabled(false);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        selectPanel.add(_selectButton, c);

        _selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectLocationAction();
            }
        });

        // /selected panel
        JPanel selectedPanel = new JPanel(new GridBagLayout());

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 5, 0, 0);
        _rightPanel.add(selectedPanel, c);

        JLabel selectedStrLabel = new JLabel("Selected Rule:");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        selectedPanel.add(selectedStrLabel, c);

        _selectedValueTxt = new RmaJTextField() {
            private static final long serialVersionUID = 1L;

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                String text = getText();
                FontMetrics fm = getFontMetrics(getFont());
                int width = (int) fm.getStringBounds(text, getGraphics()).getWidth() + 8;
                dim.width = width;
                return dim;
            }
        };
        // Same text-sized width as the name field; it shows the active rule's name and is cleared
        // whenever no rule is active.
        _selectedValueTxt.setEditable(false);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 0, 5);
        selectedPanel.add(_selectedValueTxt, c);

        // /Storage panel
        JPanel storagePanel = new JPanel(new GridBagLayout());
        storagePanel.setBorder(new TitledBorder("Determine Storage By"));

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 4;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        _rightPanel.add(storagePanel, c);

        // //// percent of con row
        _percentConRadio = new RmaJRadioButton("Percent of Conservation Storage");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        storagePanel.add(_percentConRadio, c);
        // Percent of conservation is the default method, matching the storage field starting
        // disabled below.
        _percentConRadio.setSelected(true);

        JLabel percentConLabel = new JLabel("% of Conservation:");
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        storagePanel.add(percentConLabel, c);

        _percentConField = new RmaJDecimalField();
        // The percent input is limited to the range 0 to 100.
        _percentConField.setMaxValue(100.0);
        _percentConField.setMinValue(0.0);
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        storagePanel.add(_percentConField, c);

        // //// specify total row
        _specifyTotalRadio = new RmaJRadioButton("Specify Total Storage");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        storagePanel.add(_specifyTotalRadio, c);

        // Grouping makes the radios exclusive. A switch deselects one button and selects the
        // other, so radioAction runs on both events and must give the same result each time.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_specifyTotalRadio);
        bg.add(_percentConRadio);

        _specifyTotalRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
                radioAction();
            }
        });

        _percentConRadio.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent ie) {
                radioAction();
            }
        });

        _maxStorlabel = new RmaJLabel("Maximum Storage (%S):");

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        storagePanel.add(_maxStorlabel, c);

        _maxStorageField = new RmaJDecimalField();
        _maxStorlabel.setLabelFor(_maxStorageField);
        // Starts disabled because the percent radio starts selected.
        _maxStorageField.setEnabled(false);
        // Display units come from the client's unit system, while the value is a storage
        // ParamDouble tagged with the system's unit system.
        _maxStorageField.setDisplayUnitsSystem(ClientApp.app().getClientUnitSystem());
        _maxStorageField.setValue(new ParamDouble(0.0, Parameter.PARAMID_STOR, _system
            .getUnitSystem()));
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        storagePanel.add(_maxStorageField, c);

        _splitter.setRightComponent(_rightPanel);

        // A root with no set gives the tree a model root before any set is loaded;
        // fillWaterSetPanel later replaces it.
        _root = new WaterAccountSetRootNode(null);
        ((DefaultTreeModel) (_tree.getModel())).setRoot(_root);
        ((DefaultTreeModel) (_tree.getModel())).nodeStructureChanged(_root);
    }

    protected void updateSelectButtonStateAction() {
        int selectedRow = 0;

        // -1 if none are selected
        selectedRow = _ruleTable.getSelectedRow();
        // With no row selected the method returns early and leaves Select in whatever state it
        // already had.
        if (selectedRow < 0)
            return;

        // A row was picked while a set is known but no account is loaded. Select is disabled and
        // the user is asked to create an account. The dialog appears only while the panel is on
        // screen.
        if (_currentWaterAccount == null && _currentWaterSet != null && isShowing()) {
            _selectButton.setEnabled(false);

            JOptionPane.showMessageDialog(_editor, "Please create a Water Account.",
                "No Water Account Available", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // selectedRow is at least 0 here, so this enables Select.
        _selectButton.setEnabled(selectedRow < 0 ? false : true);
    }

    protected void updateDeselectButtonStateAction() {
        // Deselect is usable exactly when the model holds an active rule.
        if (_waTableModel.getActiveRule() != null) {
            _deselectButton.setEnabled(true);
        } else {
            _deselectButton.setEnabled(false);
        }
    }

    /**
     * Title used for this panel's tab.
     */
    public String getTabname() {
        return "Water Accounts";
    }

    // action that controls the selection in the radio buttons
    final void radioAction() {
        if (_percentConRadio.isSelected()) {
            _percentConField.setEnabled(true);
            _maxStorageField.setEnabled(false);
        } else {
            _percentConField.setEnabled(false);
            _maxStorageField.setEnabled(true);
        }
    }

    // //////////////////
    // ** Actions **//
    // //////////////////

    protected void selectLocationAction() {
        // Does nothing when no row is selected.
        int selectedRow = _ruleTable.getSelectedRow();
        if (selectedRow < 0)
            return;
        // Only rows whose first cell the table reports as editable can be picked; other rows fall
        // through with no effect.
        if (_ruleTable.isCellEditable(selectedRow, 0)) {
            Object pathObj = _waTableModel.getValueAt(selectedRow, 0);
            if (pathObj == null)
                return;
            // The first column holds the rule reference for the row.
            YieldAnalysisRuleRef rule = (YieldAnalysisRuleRef) pathObj;

            // System hydropower rules are refused before the duplicate check, and nothing in the
            // form changes.
            if (rule.getRule() instanceof SystemHydropowerRule) {
                JOptionPane
                    .showMessageDialog(
                        this,
                        "System Hydropower rules cannot be used in a Water Account at this time.  Please select another rule type.",
                        "Unsupported Rule", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Besides answering, this call refreshes _currentWaterSet from the editor.
            boolean inUse = checkSelectedRuleInUse(rule);
            if (inUse) {

                JOptionPane
                    .showMessageDialog(
                        this,
                        rule.getRuleName()
                            + " is already associated with another Water Account in this set.  Please select another rule.",
                        "Duplicate Rule", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // update textfield and table model
            _selectedValueTxt.setText(rule.getRuleName());
            // The model's active rule becomes this one, which is what saveWaterAccount later
            // stores, and Deselect is re-evaluated against it.
            _waTableModel.activateRuleRow(rule);
            updateDeselectButtonStateAction();

            // The change is only in the form until saveWaterAccount copies it into the account.
            setModified(true);
            return;
        }
    }

    /**
     * Returns true when any other account in the editor's current set already references the same
     * underlying rule, compared with equals on getRule(). The open account is skipped, so it can
     * pick its own rule again. Example: accounts A (open) and B, with B holding rule R; picking R
     * in A returns true, while picking a rule only A holds returns false. The scan continues after
     * a match, and a null set gives false.
     */
    private boolean checkSelectedRuleInUse(YieldAnalysisRuleRef rule) {
        boolean bRuleInUse = false;
        _currentWaterSet = _editor._currentWaterSet;
        if (_currentWaterSet == null)
            return bRuleInUse;

        // get list of existing water accounts
        List<WaterAccount> waterAccouns = _currentWaterSet.getWaterAccounts();
        for (WaterAccount wa : waterAccouns) {
            // dont count currently opened water account
            if (wa.equals(_currentWaterAccount))
                continue;

            List<YieldAnalysisRuleRef> ruleRefs = wa.getRuleRefs();
            for (YieldAnalysisRuleRef existingRule : ruleRefs) {
                if (existingRule.getRule().equals(rule.getRule()))
                    bRuleInUse = true;
            }
        }
        return bRuleInUse;
    }

    protected void deselectLocationAction() {
        // delete from tablemodel
        _selectedValueTxt.setText("");
        // Clears the model's active rule; the account's own rule list only changes on the next
        // saveWaterAccount.
        _waTableModel.activateRuleRow(null);
        setModified(true);
    }

    // ///////////////////////
    // ** others **//
    // ///////////////////////
    public void clearTable() {
        // Empties the rule table without touching the loaded account or the other fields.
        _waTableModel.clearAll();
    }

    public void updateZoneRulesTable(ReservoirElement selectedReservoir, OpSet opset) {
        // Refreshes the candidate rules for a reservoir and operation set, passing the current
        // account, which may be null, to the model.
        _waTableModel.updateZoneRules(selectedReservoir, opset, _currentWaterAccount);
    }

    public void removeZoneRulesTable(ReservoirElement currentReservoir, OpSet remSet) {
        // The model reports whether removing the set's rules dropped the active rule; only then is
        // the shown rule name cleared.
        boolean unselectedRule = _waTableModel.removeZoneRulesTable(currentReservoir, remSet,
            _currentWaterAccount);
        if (unselectedRule)
            _selectedValueTxt.setText("");

    }

    /**
     * Copies the form into the current account and returns whether that succeeded. It returns
     * false with no account loaded, or after a warning when no rule is active; in that second case
     * the description has already been written. The account's rule list is replaced by a new list
     * holding just the active rule. Both storage values are saved whichever radio is chosen, with
     * the choice recorded by setUsePercentOfCon.
     */
    public boolean saveWaterAccount() {
        if (_currentWaterAccount == null)
            return false;

        _currentWaterAccount.setDescription(_descField.getText());

        // verify one rule was selected
        List<YieldAnalysisRuleRef> ruleRefs = new ArrayList<YieldAnalysisRuleRef>();
        if (_waTableModel.getActiveRule() != null) {
            ruleRefs.add(_waTableModel.getActiveRule());
            _currentWaterAccount.setRuleRefs(ruleRefs);
        } else {
            JOptionPane.showMessageDialog(this, "A Rule must be selected for the Water Account.",
                "Select Rule", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // storage methods
        _currentWaterAccount.setUsePercentOfCon(_percentConRadio.isSelected());
        _currentWaterAccount.setPercentOfCon(_percentConField.getValue());
        _currentWaterAccount.setMaxStorage(_maxStorageField.getValue());
        return true;
    }

    /**
     * Resets the form to its empty state: no account, blank texts, the percent radio chosen with 0
     * percent, zero storage and an empty table. The right side and both radios stay disabled until
     * fillPanel loads an account.
     */
    public void clearPanel() {
        _currentWaterAccount = null;
        _nameField.setText("");
        _descField.setText("");
        _percentConRadio.setSelected(true);

        _percentConField.setValue(0);

        _rightPanel.setEnabled(false);
        _percentConRadio.setEnabled(false);
        _specifyTotalRadio.setEnabled(false);

        _selectedValueTxt.setText("");
        _maxStorageField.setValue(new ParamDouble(0.0, Parameter.PARAMID_STOR, _system
            .getUnitSystem()));

        _waTableModel.clearAll();
    }

    /**
     * Shows a set by replacing the tree root and signalling the structure change. A null set, or
     * one with no accounts, leaves nothing selected. Otherwise row 0 is selected; with the root
     * hidden, that is the first account. The selection fires valueChanged, which fills the form.
     */
    public void fillWaterSetPanel(WaterAccountSet wset) {
        _root = new WaterAccountSetRootNode(wset);
        ((DefaultTreeModel) (_tree.getModel())).setRoot(_root);
        ((DefaultTreeModel) (_tree.getModel())).nodeStructureChanged(_root);

        // select first node if there is one
        if (wset != null && wset.getWaterAccounts().size() > 0)
            _tree.setSelectionRow(0);
    }

    public void setDescription(String desc) {
        _descField.setText(desc);
    }

    /**
     * Loads an account into the form. A null account clears the panel, sets storage to zero again
     * and runs radioAction, so the percent field ends enabled and the storage field disabled.
     */
    public void fillPanel(WaterAccount wa) {
        _currentWaterAccount = wa;
        if (_currentWaterAccount == null) {
            clearPanel();
            // still need to fill storage...
            _maxStorageField.setValue(new ParamDouble(0.0, Parameter.PARAMID_STOR, _system
                .getUnitSystem()));
            radioAction();
            return;
        }
        // enable components
        _rightPanel.setEnabled(true);
        _percentConRadio.setEnabled(true);
        _specifyTotalRadio.setEnabled(true);

        _nameField.setText(_currentWaterAccount.getName());
        _descField.setText(_currentWaterAccount.getDescription());
        // The stored method picks the radio. Here the percent field's editability is set, and the
        // storage field's enabled state follows the same choice.
        if (_currentWaterAccount.usePercentOfCon()) {
            _percentConRadio.setSelected(true);
            _percentConField.setEditable(true);
            _maxStorageField.setEnabled(false);
        } else {
            _specifyTotalRadio.setSelected(true);
            _percentConField.setEditable(false);
            _maxStorageField.setEnabled(true);
        }
        _percentConField.setValue(_currentWaterAccount.getPercentOfCon());
        // The account's maximum storage is wrapped as a storage value in the system unit system,
        // as in buildPanel.
        _maxStorageField.setValue(new ParamDouble(_currentWaterAccount.getMaxStorage(),
            Parameter.PARAMID_STOR, _system.getUnitSystem()));

        List<YieldAnalysisRuleRef> ruleRefs = _currentWaterAccount.getRuleRefs();
        _waTableModel.setWaterAccount(_currentWaterAccount);
        // Only the first rule reference becomes active. An empty or null list, or a null first
        // entry, leaves no active rule and a blank rule name.
        if (ruleRefs != null && ruleRefs.size() > 0 && ruleRefs.get(0) != null) {
            YieldAnalysisRuleRef ref = ruleRefs.get(0);
            _waTableModel.activateRuleRow(ref);
            _selectedValueTxt.setText(ruleRefs.get(0).getRuleName());
        } else {
            _waTableModel.activateRuleRow(null);
            _selectedValueTxt.setText("");
        }
        // Deselect follows whether the loaded account brought an active rule.
        updateDeselectButtonStateAction();
    }

    /**
     * Tree selection listener
     * 
     */
    @Override
    public void valueChanged(TreeSelectionEvent treeevent) {
        // A cleared selection has no new lead path and changes nothing.
        if (treeevent.getNewLeadSelectionPath() == null)
            return;

        DefaultMutableTreeNode node = null;

        // get node
        TreePath newPath = treeevent.getNewLeadSelectionPath();
        node = (DefaultMutableTreeNode) newPath.getLastPathComponent();
        // Only level 1 nodes, the children of the hidden root, are accounts; the root and any
        // deeper nodes are ignored.
        if (node == null || node.getLevel() != 1)
            return;

        // fill panel with selected water account
        WaterAccount selectedWa = (WaterAccount) node.getUserObject();
        // The outgoing account is saved first. Its result is not used, so the switch goes ahead
        // even after the no-rule warning.
        if (_currentWaterAccount != null)
            saveWaterAccount();

        // fillPanel assigns the same account again and then refreshes every field and button from
        // it.
        _currentWaterAccount = selectedWa;
        fillPanel(_currentWaterAccount);
    }

}
