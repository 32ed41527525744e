/*
 * Lets the user edit the state variables of one network in a Swing dialog: a selector picks a
 * variable, a parameter panel sets its name, type, post-process flag and kind (Jython script,
 * scriptless or Java class), and tabs hold its initialization, main and cleanup scripts plus a
 * dependencies view. fillForm(RssSystem) loads a network, fillForm(StateVariable) copies one
 * variable into the controls, and saveForm copies them back and marks the network modified.
 * _stateVariable holds the variable on screen, and askToSave guards each switch, creation and
 * close. Menu actions work on the selected script tab.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.data.Parameter;
import hec.gui.NameDialog;
import hec.gui.SelectorPanel;
import hec.rss.RssRmiWorkspace;
import hec.rss.client.scriptsSearch.ScriptSearchOptions;
import hec.rss.client.scriptsSearch.ScriptsSearchListener;
import hec.rss.client.scriptsSearch.StateVariableScriptSearchOptions;
import hec.rss.client.scriptsSearch.StateVariableScriptSearchResult;
import hec.rss.client.scriptsSearch.StateVariableScriptSearchResultsDlg;
import hec.rss.client.scriptsSearch.StateVariableScriptType;
import hec.rss.client.scriptsSearch.StateVariableSearchScriptsDialog;
import hec.rss.model.RssSystem;
import hec.rss.model.StateVariable;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.server.RssAdvancedOptions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mil.army.usace.hec.rmi.model.PreferencesManager;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RecordableTextAction;

import rma.swing.EnabledJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTextField;
import rma.swing.event.ReflectMultiListener;
import rma.swing.text.JythonNameDocument;

/**
 * Provides a GUI for editing the state variables of a network.
 */
public class StateVariableDialog extends RmaJDialog
    implements ScriptsSearchListener {
    private static final FluentLogger logger = FluentLogger.forEnclosingClass();
    // state variable scripts
    public static final String TEMPLATE_FILE_NAME = "StateVariable.template";
    public static final String INIT_TEMPLATE_FILE_NAME = "StateVariableInit.template";
    public static final String CLEANUP_TEMPLATE_FILE_NAME = "StateVariableCleanup.template";
    /**
     * Classpath location of the main-script template; fillForm and importForm pass this same path
     * as a string literal rather than through this constant.
     */
    public static final String JAR_TEMPLATE_FILE = "hec/rss/client/StateVariable.template";

    /**
     * Combo-based chooser of the network's state variables; its item listener in addListeners
     * drives fillForm, and its items are cast to StateVariable throughout the class.
     */
    SelectorPanel _selectorPanel;
    private JPanel _paramPanel;
    private RmaJTextField _paramNameTxt;
    private RmaJComboBox<String> _paramTypeCombo;
    private RmaJCheckBox _alwaysComputeCheck;
    private RmaJRadioButton _useScriptRadio;
    private RmaJRadioButton _useJavaClassRadio;
    private RmaJRadioButton _slaveSVRadio;
    private RmaJTextField _javaClassField;
    private JMenuItem _newMenuItem;
    private JMenuItem _saveMenuItem;
    private JMenuItem _renameMenuItem;
    private JMenuItem _deleteMenuItem;
    private JMenuItem _undoMenuItem;
    private JMenuItem _cutMenuItem;
    private JMenuItem _copyMenuItem;
    private JMenuItem _pasteMenuItem;
    private JMenuItem _importMenuItem;
    private JMenuItem _exportMenuItem;
    /**
     * Set at the end of buildControls so that a second call returns at once instead of adding a
     * second set of controls to the content pane.
     */
    private boolean _controlsBuilt = false;
    private ReflectMultiListener _listener;
    private RssSystem _network;
    /**
     * Variable whose values are on screen; null when the network has none or right after a
     * deletion, and then save, import and export return true without doing anything.
     */
    StateVariable _stateVariable;
    /**
     * True while the on-screen variable was made by newStateVariable and not yet saved;
     * closeEditor deletes such a variable from the network when the user declines to save, and
     * fillForm and saveForm reset it.
     */
    private boolean _createdStateVariable;
    private JTabbedPane _tabbedPane;
    private ScriptPanel _initScriptPanel;
    private ScriptPanel _mainScriptPanel;
    private ScriptPanel _cleanupScriptPanel;
    /**
     * Last file chosen for import or export, offered as the preselected file the next time either
     * chooser opens.
     */
    private String _externalFileName = null;
    /**
     * Server-side options fetched through the client workspace; null when no workspace, no rss
     * child or no remote answer is available, and then the Java Class controls keep their default
     * visibility.
     */
    private RssAdvancedOptions _opt = null;
    /**
     * Base title without the asterisk that setModified appends, so the modified mark can be
     * toggled without marks piling up.
     */
    private String _title;
    private JMenuItem _findMenu;
    private JMenuItem _searchAllScriptsMenu;
    private JMenuItem _replaceMenu;
    /**
     * Created on first use by searchAllScriptsAction and reused afterwards, with this dialog
     * registered once as its search listener.
     */
    private StateVariableSearchScriptsDialog _svSearchDlg;

    /**
     * buildControls must run before addListeners, because the listeners are attached to menu
     * items, radio buttons and the tabbed pane that buildControls creates.
     */
    public StateVariableDialog(Frame parent, boolean modal) {
        super(parent, modal);
        _opt = getAdvancedOptions();
        buildControls();
        addListeners();
    }

    /**
     * Same setup as the Frame constructor, for a dialog owned by another dialog.
     */
    public StateVariableDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        _opt = getAdvancedOptions();
        buildControls();
        addListeners();
    }

    /**
     * Looks up the child workspace named rss and asks it for its advanced options, caching them in
     * _opt; returns null when there is no client workspace, no such child, or the remote call
     * throws.
     */
    private RssAdvancedOptions getAdvancedOptions() {
        ClientWorkspace ws = ClientApp.Workspace();
        if (ws != null) {
            RssRmiWorkspace rws =
                (RssRmiWorkspace) ws.getChildWorkspace("rss");
            if (rws != null) {
                try {
                    _opt = rws.getRssAdvancedOptions();
                    return _opt;
                } catch (RemoteException re) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Builds the dialog's controls; called from the constructor.
     */
    protected void buildControls() {
        if (_controlsBuilt) {
            return;
        }
        // Closing the window has to go through closeEditor, which can cancel; with any other close
        // operation the dialog would hide before the user is asked to save.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        _listener = new ReflectMultiListener();

        // Placeholder title; fillForm(RssSystem) appends the network name once a network is
        // loaded.
        _title = "State Variable Editor - Network: ";
        setTitle(_title);
        getContentPane().setLayout(new GridBagLayout());

        // The content pane uses four GridBag rows: selector (0), separator (1), parameter panel
        // (2) and the script tabs (3); only the tabs row has vertical weight, so extra height goes
        // to the script editors.
        _selectorPanel = new SelectorPanel(1);
        _selectorPanel.setNameLabel("Name:");
        _selectorPanel.setNameLabelMnemonic('N');
        Dimension dim = _selectorPanel.getComboBox().getPreferredSize();
        // Fixing the preferred width at 200 keeps the combo the same width whatever the longest
        // variable name is.
        dim.width = 200;
        _selectorPanel.getComboBox().setPreferredSize(dim);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(_selectorPanel, gridBagConstraints);

        JSeparator sep = new JSeparator();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(sep, gridBagConstraints);

        _paramPanel = new EnabledJPanel(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(_paramPanel, gridBagConstraints);

        JLabel lbl = new JLabel("Parameter Name:");
        lbl.setDisplayedMnemonic('P');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 0.0;
        _paramPanel.add(lbl, gridBagConstraints);

        _paramNameTxt = new RmaJTextField();
        lbl.setLabelFor(_paramNameTxt);
        _paramNameTxt.setToolTipText(
            "This becomes the DSS C Part when the Time Series is written to disk");
        lbl.setLabelFor(_paramNameTxt);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        _paramPanel.add(_paramNameTxt, gridBagConstraints);

        lbl = new JLabel("Parameter Type:");
        lbl.setDisplayedMnemonic('T');
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 0.0;
        _paramPanel.add(lbl, gridBagConstraints);

        // Editable combo seeded with the available parameter names, so a typed value can also be
        // saved; saveForm casts the selection to String.
        _paramTypeCombo = new RmaJComboBox<>(Parameter.getAvailableParameters());
        _paramTypeCombo.setModifiable(true);
        lbl.setLabelFor(_paramTypeCombo);
        _paramTypeCombo.setToolTipText("This is the units used for this State Variable");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 1.0;
        _paramPanel.add(_paramTypeCombo, gridBagConstraints);

        _alwaysComputeCheck = new RmaJCheckBox("Compute As Post Process");
        _alwaysComputeCheck.setToolTipText(
            """
            <html>The State Variable will be computed even if<br>\
            it is not referenced by an active rule</html>""");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        gridBagConstraints.weightx = 0.0;
        _paramPanel.add(_alwaysComputeCheck, gridBagConstraints);

        // Bordered sub-panel holding the three kind radios in one ButtonGroup, so selecting any
        // one clears the other two, with the Java class field beside them.
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder(""));
        lbl = new JLabel("State Variable Type:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        p.add(lbl, gridBagConstraints);

        _useScriptRadio = new RmaJRadioButton("Jython Script");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 5);
        gridBagConstraints.weightx = 0.0;
        p.add(_useScriptRadio, gridBagConstraints);
        _useScriptRadio.setSelected(true);

        _slaveSVRadio = new RmaJRadioButton("Scriptless");
        _slaveSVRadio.setToolTipText(
                """
                <html>For compute-time efficiency, use a scriptless state variable when another state<br>\
                variable or scripted rule calculates the values stored to this state variable's time series. <br>\
                NOTE: This state variable type will be deprecated in, and eventually removed from, future <br> \
                versions of PriroVan. Consider replacing this state variable with a Global Time Series Variable.</html>""");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 0);
        p.add(_slaveSVRadio, gridBagConstraints);

        _useJavaClassRadio = new RmaJRadioButton("Java Class");
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 5);
        gridBagConstraints.weightx = 0.0;
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(_useScriptRadio);
        radioGroup.add(_slaveSVRadio);
        p.add(_useJavaClassRadio, gridBagConstraints);
        radioGroup.add(_useJavaClassRadio);
        // The Java Class choice is shown only when the server options allow it; with no options
        // fetched it keeps its default visibility.
        if (_opt != null) {
            _useJavaClassRadio.setVisible(_opt._allowStateVarAsJavaClass);
        }

        _javaClassField = new RmaJTextField(10);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        gridBagConstraints.weightx = 0.5;
        p.add(_javaClassField, gridBagConstraints);
        gridBagConstraints.gridwidth = 4;
        if (_opt != null) {
            _javaClassField.setVisible(_opt._allowStateVarAsJavaClass);
        }

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        _paramPanel.add(p, gridBagConstraints);

        // Tab indices are fixed by insertion order: 0 Initialization, 1 Main, 2 CleanUp, 3
        // Dependencies; useScriptRadioAction, setFormEnabled and the select tab methods address
        // tabs by these numbers.
        _tabbedPane = new JTabbedPane();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.INSETS5505;
        getContentPane().add(_tabbedPane, gridBagConstraints);

        _initScriptPanel = new ScriptPanel();
        _tabbedPane.addTab("Initialization", _initScriptPanel);
        _mainScriptPanel = new ScriptPanel();
        _tabbedPane.addTab("Main", _mainScriptPanel);
        _cleanupScriptPanel = new ScriptPanel();
        _tabbedPane.addTab("CleanUp", _cleanupScriptPanel);
        _tabbedPane.setToolTipTextAt(0,
            "The script that is run during compute initialzation.");
        _tabbedPane.setToolTipTextAt(1,
            "The script that is run during compute.");
        _tabbedPane.setToolTipTextAt(2,
            "The script that is run during compute cleanup.");

        _dependenciesTabPane = new DependenciesPanel();
        _tabbedPane.addTab("Dependencies", _dependenciesTabPane);
        // This listener and the one added in addListeners both run on every tab change.
        _tabbedPane.addChangeListener(e -> refreshDependencyTab());

        buildMenus();

        pack();
        _controlsBuilt = true;
        setLocationRelativeTo(getParent());
        // The Main tab is shown first; setVisible repeats this each time the dialog is shown.
        _tabbedPane.setSelectedIndex(1);
    }

    private DependenciesPanel _dependenciesTabPane;

    /**
     * Keeps the dependencies tab and the main script in step on each tab change: on entering the
     * dependencies tab it receives the current, possibly unsaved, text of the three script panels;
     * on leaving it, any pending dependency edits are written into the main script through
     * saveScriptText and shown in the Main panel.
     */
    public void refreshDependencyTab() {
        Component c = _tabbedPane.getSelectedComponent();
        if (Objects.equals(c, _dependenciesTabPane)) {
            _dependenciesTabPane.fillScriptText(_initScriptPanel.getScriptPanel().getScriptText(),
                _mainScriptPanel.getScriptPanel().getScriptText(),
                _cleanupScriptPanel.getScriptPanel().getScriptText());
            return;
        }
        ScriptPanel dependenciesPanel = (ScriptPanel)_dependenciesTabPane; /// hokey way to check this
        if (dependenciesPanel.shouldSaveScript()) {
            String script = _mainScriptPanel.getScriptPanel().getScriptText();
            script = _dependenciesTabPane.saveScriptText(script);
            _mainScriptPanel.getScriptPanel().setScriptText(script);
        }
    }

    /**
     * Selector item events come in pairs, DESELECTED for the old variable and then SELECTED for
     * the new one, and only the second fills the form.
     */
    protected void addListeners() {
        _selectorPanel.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                if (evt.getStateChange() == ItemEvent.DESELECTED) {
                    // if it has been modified, save change and continue.
                    if (isModified() && !askToSave()) {
                        // The user cancelled the save prompt or the save failed, so the previous
                        // variable is selected again after this event finishes; reselecting it
                        // runs fillForm, which clears the modified flag, so the flag is set again
                        // afterwards.
                        final StateVariable sv = _stateVariable;
                        final boolean modified = isModified();
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                _selectorPanel.setSelectedItem(sv);
                                if (modified) {
                                    setModified(true);
                                }
                            }
                        });
                    }
                    return;
                }
                fillForm((StateVariable)_selectorPanel.getSelectedItem());
            }
        });
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeEditor();
            }
        });
        _tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabChangedAction();
            }
        });
        // All three kind radios share one handler that reads which radio is now selected.
        _useScriptRadio.addActionListener(e -> useScriptRadioAction());
        _useJavaClassRadio.addActionListener(e -> useScriptRadioAction());
        _slaveSVRadio.addActionListener(e -> useScriptRadioAction());

        // Search menu items get their listeners here, while buildMenus binds the StateVariable and
        // Edit items through ReflectMultiListener.
        _searchAllScriptsMenu.addActionListener(this::searchAllScriptsAction);

        _findMenu.addActionListener(e -> _searchAction());
        _replaceMenu.addActionListener(e -> replaceAction());
        _gotoLineMenu.addActionListener(e -> gotoLineAction());
        _alwaysComputeCheck.addActionListener(e -> alwaysComputeCheckAction());
    }

    /**
     * Computing as a post process cannot be combined with a scriptless variable: checking the box
     * moves a Scriptless selection to Jython Script, with doClick firing that radio's action
     * listener so useScriptRadioAction runs, and disables Scriptless until the box is cleared.
     */
    private void alwaysComputeCheckAction() {
        if (_alwaysComputeCheck.isSelected()) {
            if (_slaveSVRadio.isSelected()) {
                _useScriptRadio.doClick(0);
            }
            _slaveSVRadio.setEnabled(false);
        }
        else {
            _slaveSVRadio.setEnabled(true);
        }
    }

    /**
     * Go to line, replace and find act on the selected tab; each tab holds a ScriptPanel,
     * including the dependencies tab, so the cast holds.
     */
    private void gotoLineAction() {
        ScriptPanel sp = (ScriptPanel) _tabbedPane.getSelectedComponent();
        sp.getScriptPanel().gotoLineAction();
    }

    private void replaceAction() {
        ScriptPanel sp = (ScriptPanel) _tabbedPane.getSelectedComponent();
        sp.getScriptPanel().replaceAction();
    }

    public void _searchAction() {
        ScriptPanel sp = (ScriptPanel) _tabbedPane.getSelectedComponent();
        sp.getScriptPanel().findAction();
    }

    /**
     * The search dialog hands its options back through search, which this class implements as its
     * ScriptsSearchListener.
     */
    private void searchAllScriptsAction(ActionEvent e) {
        if (_svSearchDlg == null) {
            _svSearchDlg = new StateVariableSearchScriptsDialog(this);
            _svSearchDlg.setTitle("Search All State Variables");
            _svSearchDlg.addSearchListener(this);
        }
        _svSearchDlg.setVisible(true);
    }

    protected Point _lastResultsPos;
    private StateVariableScriptSearchResultsDlg _resultsDlg;

    /**
     * Scans every variable in the selector, in combo order, and for each requested section
     * collects the lines containing the search text. For the variable on screen it reads the
     * editor panels, so unsaved edits are searched; for the others it reads the stored scripts.
     * Options of any other ScriptSearchOptions type are ignored.
     */
    @Override
    public void search(ScriptSearchOptions options) {
        if (options instanceof StateVariableScriptSearchOptions option) {
            int n = _selectorPanel.getComboBox().getItemCount();
            List<StateVariableScriptSearchResult> results = new ArrayList<>();
            boolean match = option.getMatchCase();
            String text = options.getSearchText();
            for (int i = 0; i < n; i++) {
                StateVariable sv = (StateVariable) _selectorPanel.getComboBox().getItemAt(i);
                if (option.getSearchInit()) {
                    String script;
                    if (sv == _stateVariable) {
                        script = _initScriptPanel.getScriptPanel().getScriptText();
                    } else {
                        script = sv.getInitScript();
                    }
                    List<StateVariableScriptSearchResult> matches = findMatches(sv, StateVariableScriptType.Init, script, text, match);
                    results.addAll(matches);
                    logger.atFine().log("searchAllScriptsAction:found [" + text + "] in " + sv.getName() + " init script on lines " + matches);
                }
                if (option.getSearchMain()) {
                    String script;
                    if (sv == _stateVariable) {
                        script = _mainScriptPanel.getScriptPanel().getScriptText();
                    } else {
                        script = sv.getScript();
                    }
                    List<StateVariableScriptSearchResult> matches = findMatches(sv, StateVariableScriptType.Main, script, text, match);
                    results.addAll(matches);
                    logger.atFine().log("searchAllScriptsAction:found [" + text + "] in " + sv.getName() + " main script on lines " + matches);
                }
                if (option.getSearchCleanup()) {
                    String script;
                    if (sv == _stateVariable) {
                        script = _cleanupScriptPanel.getScriptPanel().getScriptText();
                    } else {
                        script = sv.getCleanupScript();
                    }

                    List<StateVariableScriptSearchResult> matches = findMatches(sv,
                            StateVariableScriptType.Cleanup, script, text, match);
                    results.addAll(matches);
                    logger.atFine().log("searchAllScriptsAction:found [" + text + "] in " + sv.getName() + " cleanup script on lines " + matches);
                }
            }
            // The results dialog is shown when there are matches or when it is already open, so an
            // open one is refreshed even with an empty list; otherwise a message box reports that
            // nothing matched.
            if ((_resultsDlg != null && _resultsDlg.isVisible()) || !results.isEmpty()) {
                if (_resultsDlg == null) {
                    // The first search with results creates the dialog; its setVisible override
                    // records where it stood when hidden, and a newly created dialog is placed at
                    // a recorded position when one exists.
                    _resultsDlg = new StateVariableScriptSearchResultsDlg(this, results, text) {
                        @Override
                        public void setVisible(boolean v) {
                            if (!v) {
                                _lastResultsPos = getLocation();
                            }
                            super.setVisible(v);
                        }
                    };
                    if (_lastResultsPos != null) {
                        _resultsDlg.setLocation(_lastResultsPos);
                    }
                }
                else {
                    _resultsDlg.fillForm(results, text);
                }
                _resultsDlg.setVisible(true);
            }
            else {
                JOptionPane.showMessageDialog(this, "<html>String <b>" + text +
                        "</b> not found", "No Matches", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Returns one result per script line that contains text, numbered by LineNumberReader from 1,
     * so a hit on the third line gives 3. Without case matching both sides are lowercased and the
     * stored line is the lowercased copy. An empty search text matches every line, because indexOf
     * of an empty string returns 0.
     */
    private static List<StateVariableScriptSearchResult> findMatches(StateVariable sv,
                                                                     StateVariableScriptType type,
                                                                     String script,
                                                                     String text,
                                                                     boolean match) {
        List<StateVariableScriptSearchResult> results = new ArrayList<>();
        LineNumberReader reader = new LineNumberReader(new StringReader(script));
        String s;
        if (!match) {
            text = text.toLowerCase();
        }
        try {
            while ((s = reader.readLine()) != null) {
                String str = s;
                if (!match) {
                    str = s.toLowerCase();
                }
                int i = str.indexOf(text);
                if (i >= 0) {
                    results.add(new StateVariableScriptSearchResult(sv, type, str, reader.getLineNumber()));
                }
            }
        } catch (IOException e) {
           logger.atInfo().withCause(e).log("Error reading script during search");
        }
        return results;
    }

    /**
     * Brings tabs and fields in line with the kind radios. Jython Script enables the three script
     * tabs and the compute check; Java Class enables the class field and disables the script tabs;
     * Scriptless keeps initialization and cleanup, disables Main and moves off it if it is
     * showing, and clears and disables Compute As Post Process. The Dependencies tab is never
     * touched here.
     */
    private void useScriptRadioAction() {
        if (_useScriptRadio.isSelected()) {
            _javaClassField.setEnabled(false);
            _tabbedPane.setEnabledAt(0, true);
            _tabbedPane.setEnabledAt(1, true);
            _tabbedPane.setEnabledAt(2, true);
            _initScriptPanel.getScriptPanel().setEnabled(true);
            _mainScriptPanel.getScriptPanel().setEnabled(true);
            _cleanupScriptPanel.getScriptPanel().setEnabled(true);
            _alwaysComputeCheck.setEnabled(true);
        } else if (_useJavaClassRadio.isSelected()) {
            _javaClassField.setEnabled(true);
            _javaClassField.setEditable(true);
            _tabbedPane.setEnabledAt(0, false);
            _tabbedPane.setEnabledAt(1, false);
            _tabbedPane.setEnabledAt(2, false);
            _initScriptPanel.getScriptPanel().setEnabled(false);
            _mainScriptPanel.getScriptPanel().setEnabled(false);
            _cleanupScriptPanel.getScriptPanel().setEnabled(false);
            _alwaysComputeCheck.setEnabled(true);
        }
        else {
            // Scriptless case, reached when neither of the other two radios is selected.
            _javaClassField.setEnabled(false);
            _tabbedPane.setEnabledAt(0, true);
            _tabbedPane.setEnabledAt(1, false);
            if (_tabbedPane.getSelectedComponent() == _mainScriptPanel) {
                _tabbedPane.setSelectedIndex(0);
            }
            _tabbedPane.setEnabledAt(2, true);
            _initScriptPanel.getScriptPanel().setEnabled(true);
            _mainScriptPanel.getScriptPanel().setEnabled(false);
            _cleanupScriptPanel.getScriptPanel().setEnabled(true);
            _alwaysComputeCheck.setSelected(false);
            _alwaysComputeCheck.setEnabled(false);
        }
    }

    /**
     * Undo, cut, copy and paste follow the newly selected script panel, so each tab change
     * refreshes the Edit menu.
     */
    protected void tabChangedAction() {
        // Update edit menu
        updateEditMenu();
    }

    /**
     * Builds the StateVariable, Edit and Search menus. Each string passed to ReflectMultiListener
     * matches a public method of this dialog, such as newStateVariable or closeEditor, so renaming
     * one of those methods means changing its string here too.
     */
    protected void buildMenus() {
        JMenuBar mb = new JMenuBar();

        JMenu m = new JMenu("StateVariable");
        m.setMnemonic('S');
        mb.add(m);

        _newMenuItem = new JMenuItem("New", KeyEvent.VK_N);
        // Modifier 2 is the Ctrl mask of InputEvent, so this is Ctrl+N; the same value gives the
        // other Ctrl shortcuts below.
        _newMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_N, 2));
        _newMenuItem.addActionListener(_listener.add(this, _newMenuItem, "newStateVariable"));
        m.add(_newMenuItem);

        _saveMenuItem = new JMenuItem("Save", KeyEvent.VK_S);
        _saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 2));
        _saveMenuItem.addActionListener(_listener.add(this, _saveMenuItem, "saveStateVariable"));
        m.add(_saveMenuItem);

        _renameMenuItem = new JMenuItem("Rename", KeyEvent.VK_R);
        _renameMenuItem.addActionListener(_listener.add(this, _renameMenuItem, "renameStateVariable"));
        m.add(_renameMenuItem);

        _deleteMenuItem = new JMenuItem("Delete", KeyEvent.VK_D);
        _deleteMenuItem.
        addActionListener(_listener.add(this, _deleteMenuItem, "deleteStateVariable"));
        m.add(_deleteMenuItem);
        m.addSeparator();

        _importMenuItem = new JMenuItem("Import", KeyEvent.VK_M);
        _importMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_M, 2));
        _importMenuItem.addActionListener(_listener.add(this, _importMenuItem, "importStateVariable"));
        m.add(_importMenuItem);

        _exportMenuItem = new JMenuItem("Export", KeyEvent.VK_E);
        _exportMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_E, 2));
        _exportMenuItem.addActionListener(_listener.add(this, _exportMenuItem, "exportStateVariable"));
        m.add(_exportMenuItem);
        m.addSeparator();

        JMenuItem mi = new JMenuItem("Close", KeyEvent.VK_C);
        mi.addActionListener(_listener.add(this, mi, "closeEditor"));
        m.add(mi);

        m = new JMenu("Edit");
        m.setMnemonic('E');
        mb.add(m);
        // When the menu is displayed, check to see what is selected.
        m.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent evt) {
            }

            public void menuDeselected(MenuEvent evt) {
            }

            public void menuSelected(MenuEvent evt) {
                updateEditMenu();
            }
        });

        _undoMenuItem = new JMenuItem("Undo", KeyEvent.VK_U);
        _undoMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_Z, 2));
        _undoMenuItem.addActionListener(_listener.add(this, _undoMenuItem, "undoStateVariable"));
        m.add(_undoMenuItem);
        m.addSeparator();

        _cutMenuItem = new JMenuItem("Cut", 't');
        _cutMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_X, 2));
        _cutMenuItem.addActionListener(_listener.add(this, _cutMenuItem, "cutText"));
        m.add(_cutMenuItem);

        _copyMenuItem = new JMenuItem("Copy", KeyEvent.VK_C);
        _copyMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_C, 2));
        _copyMenuItem.addActionListener(_listener.add(this, _copyMenuItem, "copyText"));
        m.add(_copyMenuItem);

        _pasteMenuItem = new JMenuItem("Paste", KeyEvent.VK_P);
        _pasteMenuItem.setAccelerator(
            KeyStroke.getKeyStroke(KeyEvent.VK_V, 2));
        _pasteMenuItem.addActionListener(_listener.add(this, _pasteMenuItem, "pasteText"));
        m.add(_pasteMenuItem);

        m = new JMenu("Search");
        // Find, Replace, Go to Line and Search All get their action listeners in addListeners,
        // which runs after this method.
        m.setMnemonic('S');
        mb.add(m);

        _findMenu = new JMenuItem("Find...", KeyEvent.VK_F);
        _findMenu.setAccelerator(KeyStroke.getKeyStroke("control F"));
        m.add(_findMenu);

        _replaceMenu = new JMenuItem("Replace...", KeyEvent.VK_R);
        _replaceMenu.setAccelerator(KeyStroke.getKeyStroke("control R"));
        m.add(_replaceMenu);
        _gotoLineMenu = new JMenuItem("Go to Line...", KeyEvent.VK_G);
        _gotoLineMenu.setAccelerator(KeyStroke.getKeyStroke("control L"));
        m.add(_gotoLineMenu);

        _searchAllScriptsMenu = new JMenuItem("Search All State Variables...",
            KeyEvent.VK_S);
        m.add(_searchAllScriptsMenu);

        this.setJMenuBar(mb);

        _mainScriptPanel.getScriptPanel().updateMenus();
    }

    private JMenuItem _gotoLineMenu;

    /**
     * Syncs the Edit menu with the selected script tab: undo takes the RSyntaxTextArea undo
     * action, cut and copy are enabled only while text is selected, and paste only while the
     * system clipboard holds contents. Nothing changes when the selected tab is not a ScriptPanel.
     */
    protected void updateEditMenu() {
        Component c = _tabbedPane.getSelectedComponent();
        if (c instanceof ScriptPanel) {
            ScriptPanel sp = (ScriptPanel) c;
            ScriptBuilderPanel scriptPanel = sp.getScriptPanel();

            RecordableTextAction action = null;
            if (scriptPanel != null) {
                scriptPanel.getScriptTextArea();
                action = RSyntaxTextArea.getAction(RSyntaxTextArea.UNDO_ACTION);
            }
            _undoMenuItem.setAction(action);

            boolean hasSelection = false;
            if (scriptPanel != null) {
                hasSelection = scriptPanel.getScriptTextArea().getSelectedText() != null;
            }
            _cutMenuItem.setEnabled(hasSelection);
            _copyMenuItem.setEnabled(hasSelection);

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            hasSelection = clipboard.getContents(null) != null;
            _pasteMenuItem.setEnabled(hasSelection);

            if (scriptPanel != null) {
                scriptPanel.updateMenus();
            }
        }
    }

    /**
     * Cut, copy, paste and undo are forwarded to the script panel of the selected tab and ignored
     * for any other component.
     */
    public void cutText() {
        Component c = _tabbedPane.getSelectedComponent();
        if (c instanceof ScriptPanel) {
            ScriptPanel sp = (ScriptPanel) c;
            ScriptBuilderPanel scriptPanel = sp.getScriptPanel();
            scriptPanel.cut();
        }
    }

    public void copyText() {
        Component c = _tabbedPane.getSelectedComponent();
        if (c instanceof ScriptPanel) {
            ScriptPanel sp = (ScriptPanel) c;
            ScriptBuilderPanel scriptPanel = sp.getScriptPanel();
            scriptPanel.copy();
        }
    }

    public void pasteText() {
        Component c = _tabbedPane.getSelectedComponent();
        if (c instanceof ScriptPanel) {
            ScriptPanel sp = (ScriptPanel) c;
            ScriptBuilderPanel scriptPanel = sp.getScriptPanel();
            scriptPanel.paste();
        }
    }

    /**
     * The StateVariable menu handlers act on the variable on screen and return the form method's
     * result; with no variable they return true.
     */
    public boolean saveStateVariable() {
        return saveForm(_stateVariable);
    }

    public boolean importStateVariable() {
        return importForm(_stateVariable);
    }

    public boolean exportStateVariable() {
        return exportForm(_stateVariable);
    }

    /**
     * Renames the variable on screen through a NameDialog given its current name, description and
     * all existing names. The old name is kept because the tree nodes in all four tabs are found
     * by name, and those nodes are renamed before the model is. A cancelled dialog changes
     * nothing.
     */
    public void renameStateVariable() {
        if (_stateVariable == null) {
            return;
        }
        NameDialog dlg = new NameDialog(this, "Rename State Variable", true);
        dlg.setNameFieldDocument(new JythonNameDocument());

        // save the old name
        String oldName = _stateVariable.getName();

        // set existing name
        dlg.setName(_stateVariable.getName());
        dlg.setDescription(_stateVariable.getDescription());

        // Set all existing names
        List<?> l = _selectorPanel.getSelectorItems();
        List<String> names = new ArrayList<>(l.size());
        for (int i = 0; i < l.size(); i++) {
            names.add(((StateVariable) l.get(i)).getName());
        }
        dlg.setExistingNames(names);

        dlg.setVisible(true);
        if (dlg.isCanceled()) {
            return;
        }

        // now rename the node in the tree
        String newName = dlg.getName();
        renameStateVariableNode(_initScriptPanel, oldName, newName);
        renameStateVariableNode(_mainScriptPanel, oldName, newName);
        renameStateVariableNode(_cleanupScriptPanel, oldName, newName);
        renameStateVariableNode(_dependenciesTabPane, oldName, newName);

        _stateVariable.setName(dlg.getName());
        _stateVariable.setDescription(dlg.getDescription());

        // Resetting the list with its own items makes the combo show the new name.
        _selectorPanel.setSelectionList(_selectorPanel.getSelectorItems());
    }

    /**
     * Finds the first child of the panel's State Variables folder whose user object equals the old
     * name, replaces it with the new name and notifies the panel so the tree redraws; a missing
     * folder or name leaves the tree unchanged.
     */
    private static void renameStateVariableNode(ScriptPanel sp, String name, String newName) {
        DefaultMutableTreeNode node = ((AbstractScriptBuilderPanel)sp.getScriptPanel()).findNode("State Variables");
        if (node != null) {
            DefaultMutableTreeNode svNode;
            int n = node.getChildCount();
            for (int i = 0; i < n; i++) {
                svNode = (DefaultMutableTreeNode) node.getChildAt(i);
                if (name.equals(svNode.getUserObject())) {
                    svNode.setUserObject(newName);
                    ((AbstractScriptBuilderPanel)sp.getScriptPanel()).nodeChanged(svNode);
                    return;
                }
            }
        }
    }

    /**
     * Deletes the variable on screen after confirmation. _stateVariable is cleared before removal
     * from the selector, so any deselection event the removal raises finds no current variable and
     * askToSave asks nothing. Nodes are removed from the three script tabs, and if the network has
     * no variables left the form is cleared and disabled.
     */
    public void deleteStateVariable() {
        if (_stateVariable == null) {
            return;
        }
        int ok = JOptionPane.showConfirmDialog(this, "<html>Ok to delete State Variable <b>" + _stateVariable.getName() + "</b><br>from Network " + _network.getName() + "?", "Confirm Delete", JOptionPane.YES_NO_OPTION);
        if (ok == JOptionPane.YES_OPTION) {
            if (_network.deleteStateVariable(_stateVariable)) {
                StateVariable selectedSV = _stateVariable;
                _stateVariable = null;
                _selectorPanel.removeSelectionItem(selectedSV);
                String name = selectedSV.getName();
                removeStateVariableNode(_initScriptPanel, name);
                removeStateVariableNode(_mainScriptPanel, name);
                removeStateVariableNode(_cleanupScriptPanel, name);
                if (_network.getStateVariableList().isEmpty()) {
                    setFormEnabled(false);
                    clearForm();
                }
            }
            else {
                JOptionPane.showMessageDialog(this, "Failed to delete " +
                        _stateVariable.getName() + " from Network",
                        "Delete Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Removes the first child of the State Variables folder whose user object equals name, telling
     * the panel of the removal before detaching the node from its parent; a missing folder or name
     * changes nothing.
     */
    private static void removeStateVariableNode(ScriptPanel sp, String name) {
        // now remove name from the tree
        DefaultMutableTreeNode node = ((AbstractScriptBuilderPanel)sp.getScriptPanel()).findNode("State Variables");
        if (node != null) {
            DefaultMutableTreeNode svNode;
            int n = node.getChildCount();
            for (int i = 0; i < n; i++) {
                svNode = (DefaultMutableTreeNode) node.getChildAt(i);
                if (name.equals(svNode.getUserObject())) {
                    ((AbstractScriptBuilderPanel)sp.getScriptPanel()).nodeRemoved(node, svNode);
                    node.remove(svNode);
                    return;
                }
            }
        }
    }

    /**
     * Creates a variable under a name checked against existing ones, after unsaved edits have been
     * saved or discarded. The created and modified flags are set last because fillForm, which a
     * selection change runs, resets both; the variable stays unsaved until saveForm, so
     * closeEditor can still remove it.
     */
    public void newStateVariable() {
        if (!askToSave()) {
            return;
        }
        NameDialog dlg = new NameDialog(this, "New State Variable", true);
        dlg.setNameFieldDocument(new JythonNameDocument());

        // Set all existing names
        List<?> l = _selectorPanel.getSelectorItems();
        List<String> names = new ArrayList<>(l.size());
        for (int i = 0; i < l.size(); i++) {
            names.add(((StateVariable) l.get(i)).getName());
        }
        dlg.setExistingNames(names);
        dlg.setVisible(true);

        if (dlg.isCanceled()) {
            return;
        }

        StateVariable stateVariable = _network.newStateVariable(dlg.getName());
        stateVariable.setDescription(dlg.getDescription());
        _selectorPanel.addSelectionItem(stateVariable, true);
        _createdStateVariable = true;

        insertStateVariableNode(_initScriptPanel, stateVariable);
        insertStateVariableNode(_mainScriptPanel, stateVariable);
        insertStateVariableNode(_cleanupScriptPanel, stateVariable);
        insertStateVariableNode(_dependenciesTabPane, stateVariable);

        setModified(true);
    }

    /**
     * Adds a node for the variable under the panel's State Variables folder, expands the folder so
     * the node shows, and clears the panel's undo history; without the folder only the history is
     * cleared.
     */
    private static void insertStateVariableNode(ScriptPanel sp, StateVariable stateVariable) {
        // now add the state variable to the tree
        DefaultMutableTreeNode node = ((AbstractScriptBuilderPanel)sp.getScriptPanel()).findNode("State Variables");
        if (node != null) {
            JTree tree = sp.getScriptPanel().getTree();
            sp.getScriptPanel().addStateVariableNode(stateVariable, node, true);

            TreeNode[] pn = ((DefaultTreeModel) tree.getModel()).getPathToRoot(node);
            if (pn != null) {
                TreePath path = new TreePath(pn);
                tree.expandPath(path);
            }
        }
        sp.getScriptPanel().discardAllEdits();
    }

    /**
     * Returns whether the calling action may go on. With nothing modified or no variable it
     * returns true. Otherwise the user is asked: Yes returns the result of saveForm, so a failed
     * validation stops the action; No continues without saving; Cancel or closing the question
     * returns false.
     */
    protected boolean askToSave() {
        if (isModified() && _stateVariable != null) {
            int ok = JOptionPane.showConfirmDialog(this, _stateVariable.getName() + " has changed. Save Changes?", "Save", JOptionPane.YES_NO_CANCEL_OPTION);
            if (ok == JOptionPane.YES_OPTION) {
                return saveForm(_stateVariable);
            }
            else if (ok == JOptionPane.NO_OPTION) {
                return true; // to continue the action canceled
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the editor after settling unsaved changes: Cancel keeps it open, Yes hides it only if
     * the save succeeds, and No drops the changes, removing a newly created, never saved variable
     * from the network and the selector. Dismissing the question without a choice matches none of
     * these branches, so the editor hides with the modified flag left set.
     */
    public void closeEditor() {
        if (isModified()) {
            int ok = JOptionPane.showConfirmDialog(this, "Save Changes?", "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION);
            if (ok == JOptionPane.CANCEL_OPTION) {
                return;
            } else if (ok == JOptionPane.YES_OPTION) {
                // A failed save, such as one with an empty parameter name, keeps the editor open.
                if (!saveStateVariable()) {
                    return;
                }
            } else if (ok == JOptionPane.NO_OPTION) {
                // they don't wish to save any changes, if the item had
                // been created, then delete it from the system
                if (_createdStateVariable) {
                    _network.deleteStateVariable(_stateVariable);
                    StateVariable selectedSV = _stateVariable;
                    _stateVariable = null;
                    _selectorPanel.removeSelectionItem(selectedSV);
                }
                setModified(false);
            }
        }
        this.setVisible(false);
    }

    /**
     * The title is the base title followed by an asterisk while modified and the bare base title
     * otherwise.
     */
    @Override
    public void setModified(boolean modify) {
        if (modify) {
            setTitle(_title + "*");
        } else {
            setTitle(_title);
        }
        super.setModified(modify);
    }

    /**
     * Loads a network: advanced options are fetched again, every panel is cleared and refilled
     * from the network, and the selector gets the network's list. Reloading the same network keeps
     * the earlier selection when that variable is still listed; otherwise the first variable is
     * selected. An empty list disables the form on a later event.
     */
    public void fillForm(RssSystem network) {
        // advancedOptions might have changed.
        _opt = getAdvancedOptions();
        if (_opt != null) {
            _javaClassField.setVisible(_opt._allowStateVarAsJavaClass);
            _useJavaClassRadio.setVisible(_opt._allowStateVarAsJavaClass);
        }

        StateVariable stateVariable = null;
        // Only the same network object keeps its selection, and the selection has to be read
        // before clearForm and the new list replace it.
        if (network == _network) {
            stateVariable = (StateVariable) _selectorPanel.getSelectedItem();
        }
        clearForm();
        _initScriptPanel.clearPanel();
        _mainScriptPanel.clearPanel();
        _cleanupScriptPanel.clearPanel();
        _dependenciesTabPane.clearPanel();
        _network = network;
        _initScriptPanel.fillPanel(network);
        _mainScriptPanel.fillPanel(network);
        _cleanupScriptPanel.fillPanel(network);
        _dependenciesTabPane.fillPanel(network);
        List<StateVariable> stateVariableList = network.getStateVariableList();
        _selectorPanel.setSelectionList(stateVariableList);
        if (stateVariableList.isEmpty()) {
            // stop any update in progress when we click on this select panel
            // and THEN disable all controls. Do this later, when the
            // system isn't quite so busy.
            EventQueue.invokeLater(() -> {
                setFormEnabled(false);
            });
        }
        else if (stateVariable == null || !stateVariableList.contains(stateVariable)) {
            // Selecting index 0 relies on the selector's item listener to fill the form.
            _selectorPanel.setSelectedIndex(0);
        }
        else {
            // fillForm is called directly so the form is filled even when selecting the item
            // raises no selection event.
            _selectorPanel.setSelectedItem(stateVariable);
            fillForm(stateVariable);
        }
        _title = "State Variable Editor - Network: " + network.getName();
        setTitle(_title);
    }

    /**
     * Copies one variable into the controls. A null variable clears the script panels, drops their
     * undo histories and disables the form. Otherwise each empty script is replaced by its
     * template, the parameter fields and kind radios are set, and useScriptRadioAction brings the
     * tabs in line. setModified(false) comes last so the loading itself does not count as an edit.
     */
    protected void fillForm(StateVariable stateVariable) {
        _createdStateVariable = false;
        _initScriptPanel.clearPanel();
        _mainScriptPanel.clearPanel();
        _cleanupScriptPanel.clearPanel();
        _dependenciesTabPane.clearPanel();
        _javaClassField.setText("");
        _stateVariable = stateVariable;
        if (stateVariable == null) {
            _initScriptPanel.getScriptPanel().discardAllEdits();
            _mainScriptPanel.getScriptPanel().discardAllEdits();
            _cleanupScriptPanel.getScriptPanel().discardAllEdits();
            _dependenciesTabPane.getScriptPanel().discardAllEdits();
            setFormEnabled(false);
            return;
        }
        setFormEnabled(true);

        String script = stateVariable.getScript();
        String initScript = stateVariable.getInitScript();
        String cleanupScript = stateVariable.getCleanupScript();
        fillScriptText(_initScriptPanel, initScript, "hec/rss/client/StateVariableInit.template");
        fillScriptText(_mainScriptPanel, script, "hec/rss/client/StateVariable.template");
        fillScriptText(_cleanupScriptPanel, cleanupScript, "hec/rss/client/StateVariableCleanup.template");
        // The dependency finder binds currentVariable to this variable and is fed the stored
        // scripts, not the template text shown for empty sections.
        DependencyFinder finder = _dependenciesTabPane.getDependencyFinder();
        finder.setBinding("currentVariable", stateVariable);
        _dependenciesTabPane.fillScriptText(stateVariable.getInitScript(),
            stateVariable.getScript(),
            stateVariable.getCleanupScript());

        _paramNameTxt.setText(stateVariable.getParamName());
        _paramTypeCombo.setSelectedItem(stateVariable.getParamType());
        _alwaysComputeCheck.setSelected(stateVariable.getAlwaysCompute());
        // Radios are set in turn and the ButtonGroup keeps only the last one selected: for a
        // scriptless variable that is not a Java class, Jython Script is selected first and then
        // replaced by Scriptless.
        _useScriptRadio.setSelected(!stateVariable.useJavaClass());
        _slaveSVRadio.setSelected(stateVariable.isSlave());
        if (stateVariable.isSlave()) {
            _javaClassField.setEnabled(false);
            _useJavaClassRadio.setEnabled(false);
            _alwaysComputeCheck.setEnabled(false);
        }
        // A variable stored as a Java class is shown as one only when the options allow it;
        // otherwise, or when no options were fetched, Jython Script is selected, so a later save
        // stores it as a script.
        if (_opt != null) {
            if (_opt.allowStateVarsAsJavaClasses() && stateVariable.useJavaClass()) {
                _useJavaClassRadio.setSelected(stateVariable.useJavaClass());
                _javaClassField.setText(stateVariable.getJavaClasspath());
            }
            else if (!_opt.allowStateVarsAsJavaClasses() && stateVariable.useJavaClass()) {
                // Reset the stateVariable back to script.
                _useScriptRadio.setSelected(true);
            }
        }
        else if (_opt == null) {
            if (stateVariable.useJavaClass()) {
                _useScriptRadio.setSelected(true);
            }
        }
        useScriptRadioAction();
        // Deferred to run after pending events, so it works on the compute check and radios as
        // just set.
        EventQueue.invokeLater(() -> alwaysComputeCheckAction());
        setModified(false);
    }

    /**
     * Loads text into a script panel, or a template when text is null or empty. A reader for
     * rss/StateVariable.template from PreferencesManager is tried first; failing that, file is
     * looked up through the class and then its class loader, since Class resolves a name without a
     * leading slash relative to this package and the class loader from the root. Only a classpath
     * template is recorded as the panel's initial script. The undo history is cleared in every
     * case.
     */
    private void fillScriptText(ScriptPanel scriptPanel, String text, String file) {
        BufferedReader r = null;
        InputStream is;
        if (text == null || text.length() == 0) {
            r = PreferencesManager.getBufferedReader("rss/StateVariable.template");
            if (r == null) {
                is = getClass().getResourceAsStream(file);
                if (is == null) {
                    is = getClass().getClassLoader().getResourceAsStream(file);
                }
                if (is == null) {
                    logger.atInfo().log("fillScriptText: failed to find file " + file);
                } else {
                    r = new BufferedReader(new InputStreamReader(is));
                    scriptPanel.getScriptPanel().setScriptTextReader(r);
                    scriptPanel.setInitialScript(scriptPanel.getScriptPanel().getScriptText());
                    scriptPanel.getScriptPanel().updateLengthField();
                }
            } else {
                scriptPanel.getScriptPanel().setScriptTextReader(r);
            }
            // The reader is closed after the panel has read it; a failure to close is ignored.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        } else {
            // we have some text
            scriptPanel.getScriptPanel().setScriptText(text);
        }

        scriptPanel.getScriptPanel().discardAllEdits();
    }

    /**
     * Another user released the network while editing is on in this client: the form becomes
     * editable again.
     */
    public void editModeStateChange(EditModeEvent event) {
        // Only editing is switched on; the event itself is not read.
        setEditable(true);
    }

    /**
     * Going read-only disables New, Save, Rename and Delete; going editable enables the script
     * panels for the Jython Script kind or the class field for the Java Class kind, and leaves the
     * panels of a scriptless variable as they are.
     */
    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // if they pick Edit read only, disable the buttons.
        if (!editable) {
            _newMenuItem.setEnabled(editable);
            _saveMenuItem.setEnabled(editable);
            _renameMenuItem.setEnabled(editable);
            _deleteMenuItem.setEnabled(editable);
        }
        if (editable) {
            if (_useJavaClassRadio.isSelected()) {
                _javaClassField.setEditable(true);
                _mainScriptPanel.getScriptPanel().setEnabled(false);
                _cleanupScriptPanel.getScriptPanel().setEnabled(false);
                _dependenciesTabPane.getScriptPanel().setEnabled(false);
                _initScriptPanel.getScriptPanel().setEnabled(false);
            }
            else if (_useScriptRadio.isSelected()) {
                _javaClassField.setEditable(false);
                _mainScriptPanel.getScriptPanel().setEnabled(true);
                _cleanupScriptPanel.getScriptPanel().setEnabled(true);
                _dependenciesTabPane.getScriptPanel().setEnabled(true);
                _initScriptPanel.getScriptPanel().setEnabled(true);
            }
        }
    }

    /**
     * Enables or disables the selector, parameter panel, the Save, Rename and Delete items and the
     * first three tabs' components. When enabling with a variable on screen, the variable's stored
     * kind, not the radios, decides whether the class field or the script panels are usable.
     */
    protected void setFormEnabled(boolean enabled) {
        _selectorPanel.setEnabled(enabled);
        _paramPanel.setEnabled(enabled);
        _saveMenuItem.setEnabled(enabled);
        _renameMenuItem.setEnabled(enabled);
        _deleteMenuItem.setEnabled(enabled);
        _tabbedPane.getComponent(0).setEnabled(enabled);
        _tabbedPane.getComponent(1).setEnabled(enabled);
        _tabbedPane.getComponent(2).setEnabled(enabled);
        if (_stateVariable != null && enabled) {
            if (_stateVariable.useJavaClass()) {
                _javaClassField.setEditable(true);
                _mainScriptPanel.getScriptPanel().setEnabled(false);
                _cleanupScriptPanel.getScriptPanel().setEnabled(false);
                _dependenciesTabPane.getScriptPanel().setEnabled(false);
                _initScriptPanel.getScriptPanel().setEnabled(false);
            }
            else {
                _javaClassField.setEditable(false);
                _mainScriptPanel.getScriptPanel().setEnabled(true);
                _cleanupScriptPanel.getScriptPanel().setEnabled(true);
                _dependenciesTabPane.getScriptPanel().setEnabled(true);
                _initScriptPanel.getScriptPanel().setEnabled(true);
            }
        }
    }

    /**
     * Copies the form into stateVariable and returns whether it did. Oversized scripts only raise
     * a warning, while a missing parameter name or type stops the save with a message. A script
     * panel with nothing to save stores an empty string, which fillForm later turns back into the
     * template. A null variable returns true so callers carry on.
     */
    protected boolean saveForm(StateVariable stateVariable) {
        if (stateVariable == null) {
            return true;
        }
        checkScriptLength();
        if (_paramNameTxt.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please enter a Parameter Name for StateVariable " + stateVariable.getName(), "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (_paramTypeCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Please select a Parameter Type for StateVariable " + stateVariable.getName(), "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (_mainScriptPanel.shouldSaveScript()) {
            String text = _mainScriptPanel.getScriptPanel().getScriptText();
            stateVariable.setScript(text);
        }
        else {
            stateVariable.setScript("");
        }
        if (_initScriptPanel.shouldSaveScript()) {
            String text = _initScriptPanel.getScriptPanel().getScriptText();
            stateVariable.setInitScript(text);
        }
        else {
            stateVariable.setInitScript("");
        }
        if (_cleanupScriptPanel.shouldSaveScript()) {
            String text = _cleanupScriptPanel.getScriptPanel().getScriptText();
            stateVariable.setCleanupScript(text);
        }
        else {
            stateVariable.setCleanupScript("");
        }
        // Pending dependency edits are applied to the main script just stored, and the result is
        // put back into the Main panel so screen and model agree.
        if (_dependenciesTabPane.shouldSaveScript()) {
            String text = stateVariable.getScript();
            text = _dependenciesTabPane.saveScriptText(text);
            stateVariable.setScript(text);
            _mainScriptPanel.getScriptPanel().setScriptText(text);
        }
        stateVariable.setDescription(_selectorPanel.getDescription());
        stateVariable.setParamName(_paramNameTxt.getText());
        stateVariable.setParamType((String) _paramTypeCombo.getSelectedItem());
        stateVariable.setAlwaysCompute(_alwaysComputeCheck.isSelected());
        stateVariable.setUseJavaClass(_useJavaClassRadio.isSelected());
        stateVariable.setAsSlave(_slaveSVRadio.isSelected());

        stateVariable.setJavaClasspath(_javaClassField.getText());
        // Clearing the created flag stops closeEditor from deleting a variable once it has been
        // saved.
        setModified(false);
        _network.setModified(true);
        _createdStateVariable = false;
        return true;
    }

    /**
     * Warns, without blocking, about each script panel whose text is longer than
     * StateVariable.getMaxScriptLength(); for example, if only the main script exceeds the limit,
     * the message lists just Main together with the limit.
     */
    private void checkScriptLength() {
        List<String> problem = new ArrayList<>(3);
        int len = StateVariable.getMaxScriptLength();

        String script = _initScriptPanel.getScriptPanel().getScriptText();
        if (script.length() > len) {
            problem.add("<li>Initialization</li>");
        }
        script = _mainScriptPanel.getScriptPanel().getScriptText();
        if (script.length() > len) {
            problem.add("<li>Main</li>");
        }
        script = _cleanupScriptPanel.getScriptPanel().getScriptText();
        if (script.length() > len) {
            problem.add("<li>CleanUp</li>");
        }
        if (problem.isEmpty()) {
            return;
        }
        StringBuilder buf = new StringBuilder();
        buf.append("<html>The following scripts have more characters than Jython may be able to parse (");
        buf.append(len);
        buf.append("):<ul>");
        for (int i = 0; i < problem.size(); i++) {
            buf.append(problem.get(i));
        }
        buf.append("</ul>Please reduce the number of characters.");
        JOptionPane.showMessageDialog(this, buf, "Warning", JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Replaces the three script panels with sections of a text file in the layout exportForm
     * writes and marks the form modified; the model changes only on a later save. The same
     * parameter checks as saveForm must pass first, and a cancelled chooser or a read error
     * returns false.
     */
    protected boolean importForm(StateVariable stateVariable) {
        if (stateVariable == null) {
            return true;
        }

        if (_paramNameTxt.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please enter a Parameter Name for StateVariable " + stateVariable.getName(), "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (_paramTypeCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Please select a Parameter Type for StateVariable " + stateVariable.getName(), "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jFileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter("Python Scripts", "py"));
        jFileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter("Text Files", "txt"));
        jFileChooser.setAcceptAllFileFilterUsed(true);
        jFileChooser.setDialogTitle("Import State Variable Script");
        if (_externalFileName != null) {
            jFileChooser.setSelectedFile(new File(_externalFileName));
        }
        int ans = jFileChooser.showDialog(this, "Import");
        if (ans != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        String fileName;
        try {
            // The canonical path is both read from and remembered for the next chooser; a failure
            // to resolve it is reported and ends the import.
            fileName = jFileChooser.getSelectedFile().getCanonicalPath();
            _externalFileName = fileName;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error Importing Script", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // Each line is appended with a single newline, since readLine strips any line ending, so
        // the markers below also match files saved with other line endings; the last section
        // always ends in a newline.
        StringBuilder text = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new FileReader(fileName))) {
            String line = r.readLine();
            while (line != null) {
                text.append(line).append("\n");
                line = r.readLine();
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error Importing Script", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String str = text.toString();
        // Split at most once on the initialization header. For an exported file this gives an
        // empty prefix and the rest, and the initialization text is the rest up to the computation
        // header; without the header there is one element and the panel gets its template.
        String[] scripts = str.split("#####\n##### STATE VARIABLE SCRIPT INITIALIZATION SECTION\n#####\n\n", 2);
        int ind = scripts[scripts.length - 1].indexOf("\n\n#####\n##### STATE VARIABLE SCRIPT COMPUTATION SECTION\n#####\n\n");
        if (ind == -1) {
            ind = scripts[scripts.length - 1].length(); //just grab rest of script
        }
        String script = scripts.length == 1 ? null : scripts[1].substring(0, ind);
        fillScriptText(_initScriptPanel, script, "hec/rss/client/StateVariableInit.template");

        // now split on main
        scripts = scripts[scripts.length - 1].split("\n\n#####\n##### STATE VARIABLE SCRIPT COMPUTATION SECTION\n#####\n\n", 2);
        ind = scripts[scripts.length - 1].indexOf("\n\n#####\n##### STATE VARIABLE SCRIPT CLEANUP SECTION\n#####\n\n");
        if (ind == -1) {
            ind = scripts[scripts.length - 1].length(); //just grab rest of script
        }
        // Without a computation header the whole remaining text becomes the main script; for a
        // file with no markers at all that is the entire file, while initialization and cleanup
        // fall back to their templates.
        script = scripts.length == 1 ? scripts[0] : scripts[1].substring(0, ind);
        fillScriptText(_mainScriptPanel, script, "hec/rss/client/StateVariable.template");

        // now split on Cleanup
        scripts = scripts[scripts.length - 1].split("\n\n#####\n##### STATE VARIABLE SCRIPT CLEANUP SECTION\n#####\n\n", 2);
        // Cleanup is everything after its header, or the template when that header is absent.
        script = scripts.length == 1 ? null : scripts[1];
        fillScriptText(_cleanupScriptPanel, script, CLEANUP_TEMPLATE_FILE_NAME);

        // The dependencies tab is refilled from the panels so it reflects the imported scripts.
        _dependenciesTabPane.fillScriptText(_initScriptPanel.getScriptPanel().getScriptText(),
            _mainScriptPanel.getScriptPanel().getScriptText(),
            _cleanupScriptPanel.getScriptPanel().getScriptText());
        setModified(true);
        return true;
    }

    /**
     * Writes the three panel texts to a chosen file, each after a three-line header, asking before
     * overwriting an existing file. importForm splits on these exact headers with their
     * surrounding blank lines, so the two methods must change together. A cancelled chooser, a
     * declined overwrite or a write error returns false.
     */
    protected boolean exportForm(StateVariable stateVariable) {
        if (stateVariable == null) {
            return true;
        }
        if (_paramNameTxt.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please enter a Parameter Name for StateVariable " + stateVariable.getName(), "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        if (_paramTypeCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "Please select a Parameter Type for StateVariable " + stateVariable.getName(), "Incomplete Form", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        JFileChooser jFileChooser = new JFileChooser();
        jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        jFileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter("Python Scripts", "py"));
        jFileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter("Text Files", "txt"));
        jFileChooser.setAcceptAllFileFilterUsed(true);
        jFileChooser.setDialogTitle("Export State Variable Script");
        if (_externalFileName != null) {
            jFileChooser.setSelectedFile(new File(_externalFileName));
        }
        int ans = jFileChooser.showDialog(this, "Export");
        if (ans != JFileChooser.APPROVE_OPTION) {
            return false;
        }

        String fileName;
        try {
            fileName = jFileChooser.getSelectedFile().getCanonicalPath();
            _externalFileName = fileName;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error Exporting Script", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        File file = new File(fileName);
        if (file.exists()) {
            ans = JOptionPane.showConfirmDialog(this,
                "Do you wish to overwrite the existing file?" + '\n' +
                    fileName, "File Exists", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
            if (ans != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        // Layout: three header lines and a blank line before each section, with two newlines
        // ending the initialization and main sections, so each later header is preceded by the
        // blank line that importForm's markers include.
        StringBuilder buf = new StringBuilder();
        buf.append("#####").append("\n");
        buf.append("##### STATE VARIABLE SCRIPT INITIALIZATION SECTION").append("\n");
        buf.append("#####").append("\n\n");
        buf.append(_initScriptPanel.getScriptPanel().getScriptText());

        buf.append("\n\n");
        buf.append("#####").append("\n");
        buf.append("##### STATE VARIABLE SCRIPT COMPUTATION SECTION").append("\n");
        buf.append("#####").append("\n\n");
        buf.append(_mainScriptPanel.getScriptPanel().getScriptText());

        buf.append("\n\n");
        buf.append("#####").append("\n");
        buf.append("##### STATE VARIABLE SCRIPT CLEANUP SECTION").append("\n");
        buf.append("#####").append("\n\n");
        buf.append(_cleanupScriptPanel.getScriptPanel().getScriptText());

        // FileWriter here and FileReader in importForm both use the platform default charset.
        try (FileWriter w = new FileWriter(fileName)) {
            w.write(buf.toString());
            w.flush();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Error Exporting Script", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void undoStateVariable() {
        Component c = _tabbedPane.getSelectedComponent();
        if (c instanceof ScriptPanel) {
            ScriptPanel sp = (ScriptPanel) c;
            ScriptBuilderPanel scriptPanel = sp.getScriptPanel();
            scriptPanel.undo();
        }
    }

    /**
     * Every show brings the Main tab to the front.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            _tabbedPane.setSelectedIndex(1);
        }
    }

    /**
     * Null is ignored; selecting a variable fills the form through the selector's item listener,
     * after any save prompt for the previous one.
     */
    public void setSelectedStateVariable(StateVariable sv) {
        if (sv != null) {
            _selectorPanel.setSelectedItem(sv);
        }
    }

    /**
     * These tab selectors rely on the fixed indices 0, 1 and 2 for Initialization, Main and
     * CleanUp.
     */
    public void selectInitTab() {
        _tabbedPane.setSelectedIndex(0);
    }

    public void selectMainTab() {
        _tabbedPane.setSelectedIndex(1);
    }

    public void selectCleanupTab() {
        _tabbedPane.setSelectedIndex(2);
    }

    /**
     * Moves the selected tab's script editor to the given line; the cast holds because every tab
     * is a ScriptPanel.
     */
    public void gotoLineNumber(int lineNumber) {
        ScriptPanel sp = (ScriptPanel) _tabbedPane.getSelectedComponent();
        sp.getScriptPanel().gotoLine(lineNumber);
    }
}
