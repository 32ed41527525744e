/*
 * Swing editor for a single script operation rule. fillPanel copies the rule's name, description,
 * optional Java-class settings and script text into the form, and savePanel writes them back into
 * the same rule. setRuleRef switches to another rule and first saves any pending edits into the
 * one being left. The inner ScriptPanel adds a live character counter, maximize/restore of the
 * script area, display of the signature chosen in the function tree, and a dependency scan that
 * runs off the event thread and can rewrite the script through a dialog. Nothing is loaded or
 * saved until setRuleRef has been given a non-null rule.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.rss.RssRmiWorkspace;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.RssSystem;
import hec.rss.model.ScriptOpRule;
import hec.rss.model.StateVariable;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.model.dependencies.DependencySet;
import hec.rss.server.RssAdvancedOptions;
import hec.script.gui.ScriptTreeNode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreePath;

import mil.army.usace.hec.rmi.model.PreferencesManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.DefaultJPanel;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJDssPathPartField;
import rma.swing.RmaJIntegerField;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

/**
 * Every fill and save goes through _currentRuleRef, and both return without touching the form or
 * the rule while it is null.
 */
public class ScriptOpRulePanel extends DefaultJPanel
{
    /**
     * Resource path handed to loadTree at the end of fillPanel to build the function tree.
     */
    public static final String XML_FILE_NAME = "hec/rss/client/ScriptRuleTree.xml";
    /**
     * Template name looked up under "rss/" through PreferencesManager when the rule has no script
     * text yet.
     */
    public static final String TEMPLATE_FILE_NAME = "ScriptOpRule.template";
    /**
     * Classpath location of the bundled template, tried only when the preferences lookup returns
     * no reader.
     */
    public static final String JAR_TEMPLATE_FILE = "hec/rss/client/ScriptOpRule.template";
    /**
     * Rule reference being edited; stays null until setRuleRef receives a non-null argument.
     */
    private OpRuleRef _currentRuleRef;
    /**
     * Name last loaded by fillPanel or stored by savePanel.
     */
    private String _oldRuleName = "";
    private DefaultJPanel _parent = null;
    JLabel _ruleNameLabel;
    RmaJTextField _ruleNameTxt;
    RmaJTextField _funcDescTxt;
    JLabel _descriptionLabel;
    RmaJDescriptionField _descriptionTxt;
    ScriptPanel _scriptPanel;
    /**
     * Java-class controls are shown only when the server's advanced options allow scripted rules
     * as Java classes; see fillPanel.
     */
    private RmaJCheckBox _useJavaClass;
    private RmaJTextField _javaClassPathField;
    /**
     * Refreshed on each fillPanel, but it keeps its previous value when there is no workspace or
     * the remote call fails.
     */
    private RssAdvancedOptions _opt = null;

    public ScriptOpRulePanel()
    {
        buildControls();
    }

    /**
     * Grid rows: 0 is the name label and field plus an empty filler label in column 3, 1 is the
     * description, 2 is the Java-class checkbox and path, 4 is the script panel, 5 is the
     * read-only function signature.
     */
    protected void buildControls()
    {
        setLayout(new GridBagLayout());
        _ruleNameLabel = new JLabel("Script Operation Rule");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_ruleNameLabel, gridBagConstraints);

        // Read-only, so the name only changes through fillPanel; savePanel still copies it back
        // into the rule and the reference.
        _ruleNameTxt = new RmaJDssPathPartField();
        _ruleNameTxt.setModifiable(false);
        _ruleNameTxt.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_ruleNameTxt, gridBagConstraints);
        // GridBagLayout copies the constraints when a component is added, so reusing the object
        // for the empty filler label does not change the name field's placement; its weightx of 1
        // splits spare width with the name field.
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(new JLabel(), gridBagConstraints);

        _descriptionLabel = new JLabel("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_descriptionLabel, gridBagConstraints);

        _descriptionTxt = new RmaJDescriptionField();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_descriptionTxt, gridBagConstraints);


        _useJavaClass = new RmaJCheckBox("Use Java Class");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_useJavaClass, gridBagConstraints);
        // The listener fires only when the selection really changes. A box that never changes
        // state therefore leaves both the path field and the script panel enabled, as they were
        // when created.
        _useJavaClass.addItemListener(e -> useJavaClassAction());

        _javaClassPathField = new RmaJTextField();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_javaClassPathField, gridBagConstraints);

        // weighty 1.0 makes the script panel take all extra vertical space when the panel is
        // resized.
        _scriptPanel = new ScriptPanel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = RmaInsets.insets(0, 0, 0, 0);
        add(_scriptPanel, gridBagConstraints);

        // Shows the signature of the function selected in the script tree; the tree listener in
        // ScriptPanel fills it.
        _funcDescTxt = new RmaJTextField();
        _funcDescTxt.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_funcDescTxt, gridBagConstraints);

    }

    /**
     * Keeps the two sources of rule logic exclusive: checked enables only the class path,
     * unchecked enables only the script editor.
     */
    private void useJavaClassAction()
    {
        if(_useJavaClass.isSelected())
        {
            _javaClassPathField.setEnabled(true);
            _scriptPanel.setEnabled(false);
        }
        else
        {
            _javaClassPathField.setEnabled(false);
            _scriptPanel.setEnabled(true);
        }
    }

    /**
     * Returns false without changing the rule when there is no current rule or the name is empty,
     * posting an error in the latter case. An over-long script only raises a warning, and the save
     * still goes ahead. The rule must be a ScriptOpRule, or the cast throws. Clearing the modified
     * flag at the end stops setRuleRef from saving the same edits again.
     */
    @Override
    public boolean savePanel()
    {
        if(_currentRuleRef == null)
        {
            return false;
        }

        if(_ruleNameTxt.getText().length() == 0)
        {
            RMAIO.postError(this, "Cannot have an empty rule name!");
            return false;
        }
        // Warning only; the result is ignored, so a script over the limit is still stored.
        checkScriptLength();

        ScriptOpRule rule = (ScriptOpRule)_currentRuleRef.getRule();
        // Rule and reference get the same name so the two stay in agreement.
        _currentRuleRef.getRule().setName(_ruleNameTxt.getText());
        _currentRuleRef.setName(_ruleNameTxt.getText());
        _oldRuleName = _ruleNameTxt.getText();
        rule.setDescription(_descriptionTxt.getText());
        rule.setUseJavaClass(_useJavaClass.isSelected());
        rule.setJavaClassPath(_javaClassPathField.getText());
        rule.setScriptText(_scriptPanel.getScriptText());
        setModified(false);
        return true;
    }
    /**
     * The check is strictly greater-than. With a limit of 1000, a 1000-character script passes and
     * a 1001-character script shows the dialog. It reads _currentRuleRef's name, which savePanel
     * has already checked for null.
     */
    private void checkScriptLength()
    {
        int maxNumberOfChars = getMaxScriptLength();
        int numChars = _scriptPanel.getScriptText().length();
        if(numChars > maxNumberOfChars)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>The script for "+_currentRuleRef.getName()+" has more characters than Jython may be able to parse (");
            sb.append(maxNumberOfChars);
            sb.append(")<br>Please reduce the number of characters.");
            JOptionPane.showMessageDialog(this,
                    sb,
                    "Warning",
                    JOptionPane.PLAIN_MESSAGE);
        }
    }
    /**
     * Shared with ScriptPanel.updateLineColTxt, so the save warning and the red counter use the
     * same threshold from StateVariable.
     */
    static int getMaxScriptLength()
    {
        return StateVariable.getMaxScriptLength();
    }
    /**
     * The cast throws ClassCastException if the panel passed in is not a DefaultJPanel.
     */
    public void setParent(JPanel parent)
    {
        _parent = (DefaultJPanel)parent;
    }
    /**
     * Resets field contents only. Visibility and the modified flag are left as they are; fillPanel
     * resets the flag after refilling.
     */
    public void clearPanel()
    {
        _ruleNameTxt.setText("");
        _descriptionTxt.setText("");
        _scriptPanel.setScriptText("");
        _useJavaClass.setSelected(false);
        _javaClassPathField.setText("");
    }

    /**
     * A null argument is ignored and the current rule stays in place. Pending edits are saved into
     * the previous rule before switching. savePanel's result is not checked, so the switch happens
     * even when that save returns false.
     */
    public void setRuleRef(OpRuleRef currentRule)
    {
        if(currentRule == null)
        {
            return;
        }

        if(isModified())
        {
            savePanel();
        }
        _currentRuleRef = currentRule;
        fillPanel();
    }

    /**
     * Clears the form, reads the advanced options to decide whether the Java-class row is shown,
     * then loads the name, the description and either the stored script or a template. Last, it
     * binds the rule's system to the script panel, loads the function tree and clears the modified
     * flag so loading does not count as an edit.
     */
    public void fillPanel()
    {
        BufferedReader reader;
        if(_currentRuleRef == null)
        {
            return;
        }
        ScriptOpRule rule = (ScriptOpRule) _currentRuleRef.getRule();
        clearPanel();
        // The options come from the "rss" child workspace. A RemoteException is swallowed, leaving
        // _opt at whatever the previous fill left.
        ClientWorkspace workspace = ClientApp.Workspace();
        if(workspace != null)
        {
            RssRmiWorkspace rssWorkspace = (RssRmiWorkspace)workspace.getChildWorkspace("rss");
            if(rssWorkspace != null)
            {
                try
                {
                    _opt = rssWorkspace.getRssAdvancedOptions();
                }
                catch (RemoteException ex)
                {

                }
            }
        }
        // When the option is off, the row is hidden and the checkbox stays cleared by clearPanel.
        // A later savePanel then stores false and an empty class path into the rule.
        if(_opt != null && _opt._allowScriptedRuleAsJavaClass)
        {
            _useJavaClass.setVisible(true);
            _javaClassPathField.setVisible(true);
            _useJavaClass.setSelected(rule.useJavaClass());
            _javaClassPathField.setText(rule.getJavaClassPath());
        }
        else
        {
            _useJavaClass.setVisible(false);
            _javaClassPathField.setVisible(false);
        }
        _ruleNameTxt.setText(rule.getName());
        _descriptionTxt.setText(rule.getDescription());
        _oldRuleName = rule.getName();
        String tmpScriptText = rule.getScriptText();
        // A null or empty script is replaced by a template. The lookup order is the preferences
        // file "rss/ScriptOpRule.template", then the bundled resource.
        if(tmpScriptText != null && tmpScriptText.length() != 0)
        {
            _scriptPanel.setScriptText(tmpScriptText);
        }
        else
        {
            reader = PreferencesManager.getBufferedReader("rss/"+TEMPLATE_FILE_NAME);
            if(reader == null)
            {
                // fall back to the template bundled with the application
                String fullFileTemplate = JAR_TEMPLATE_FILE;
                // Class.getResourceAsStream resolves a path without a leading slash relative to
                // this class's package, so this looks for
                // hec/rss/client/hec/rss/client/ScriptOpRule.template. The class-loader call below
                // treats the same path as absolute.
                InputStream is = this.getClass().getResourceAsStream(fullFileTemplate);
                if(is == null)
                {
                    is = this.getClass().getClassLoader().getResourceAsStream(fullFileTemplate);
                }
                if(is == null)
                {
                    // With no template found, the script area stays empty from clearPanel.
                    System.out.println("fillPanel: failed to find file "+fullFileTemplate);
                }
                else
                {
                    reader = new BufferedReader(new InputStreamReader(is));
                    _scriptPanel.setScriptTextReader(reader);
                }
            }
            else
            {
                _scriptPanel.setScriptTextReader(reader);
            }
            // Refreshes the character counter for the text just loaded.
            _scriptPanel.updateLineColTxt();
            // The reader has already been passed to setScriptTextReader and is closed here; a
            // close failure is ignored.
            if (reader != null)
            {
                try
                {
                    // make sure the file is closed.
                    reader.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
        _funcDescTxt.setEditable(false);
        // Binds the rule's system to the script panel and its dependency finder before the tree is
        // loaded.
        _scriptPanel.setNetwork(((OpRule)rule).getRssSystem());
        _scriptPanel.loadTree(XML_FILE_NAME);
        setModified(false);
    }
    /**
     * Inner, non-static class because it writes the outer panel's signature field and hides or
     * shows the outer header fields when maximized.
     */
    class ScriptPanel extends AbstractScriptBuilderPanel
    {
        private ImageIcon _maxImage;
        private JButton _maxRestoreBtn;
        private ImageIcon _restoreImage;
        private JButton _compileBtn;
        private RmaJIntegerField _charCntFld;
        protected JButton _dependenciesBtn;
        /**
         * Gets the "network" binding in setNetwork; dependenciesScript parses the script with it.
         */
        transient DependencyFinder dependencyFinder = new DependencyFinder();
        /**
         * Created on the first dependency run and reused for every later run.
         */
        DependencyTableDialog _depDialog = null;

        ScriptPanel()
        {
            super();
            // The hidden function field still holds the rule signature from
            // ScriptOpRule.getRuleSignature.
            _functionText.setVisible(false);
            _functionText.setText(ScriptOpRule.getRuleSignature());

            JTree tree = getTree();
            // Each tree selection writes the chosen function's signature into the outer panel, or
            // an empty string when nothing usable is selected.
            tree.addTreeSelectionListener(e ->
            {
                String signature = getFunctionStringFromSelectedPath(tree);
                _funcDescTxt.setText(signature);
            });
            _maxImage = RmaImage.getImageIcon("Images/Maximize.gif");
            _restoreImage = RmaImage.getImageIcon("Images/restoreDown.gif");
            _maxRestoreBtn = new JButton(_maxImage);
            _maxRestoreBtn.setToolTipText("Maximize");
            // The maximize/restore button sits in the lower-right corner of the script scroll
            // pane; maxRestoreAction swaps its icon and tooltip.
            _scriptTextScrollPane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, _maxRestoreBtn);
            _maxRestoreBtn.addActionListener(e -> maxRestoreAction());

            ImageIcon compileIcon = RmaImage.getImageIcon("Images/C.gif");
            // This icon-only compile button appears only while maximized, in the lower-left
            // corner, standing in for the hidden "Compile Script" button.
            _compileBtn = new JButton(compileIcon);
            _compileBtn.setToolTipText("Compile Script");
            _compileBtn.addActionListener(e -> compileScript());

            _dependenciesBtn = new JButton("Dependencies...");
            _dependenciesBtn.setMnemonic('D');

            // Insertions and removals change the document length, so both refresh the counter.
            // changedUpdate reports attribute changes, which leave the length as it is.
            getScriptTextArea().getDocument().addDocumentListener(new DocumentListener()
            {
                private ScriptOpRulePanel ownerPanel = ScriptOpRulePanel.this;
                private ScriptPanel scriptPanel = ScriptPanel.this;
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    scriptPanel.updateLineColTxt();
                }

                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    scriptPanel.updateLineColTxt();
                }

                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    ;
                }
            });
            // Text composed through an input method also refreshes the counter, but only for
            // events that carry a caret.
            getScriptTextArea().addInputMethodListener(new InputMethodListener()
            {
                private ScriptOpRulePanel ownerPanel = ScriptOpRulePanel.this;
                private ScriptPanel scriptPanel = ScriptPanel.this;
                @Override
                public void inputMethodTextChanged(InputMethodEvent event)
                {
                    if(event.getCaret() != null)
                    {
                        scriptPanel.updateLineColTxt();
                    }
                }

                @Override
                public void caretPositionChanged(InputMethodEvent event)
                {
                    ;
                }
            });
        }

        /**
         * Shows the document length and turns red only above the limit. With a limit of 1000, 1000
         * characters keep the default colour and 1001 turn red. It needs buildButtons to have run
         * first, because that is where the counter field is created.
         */
        void updateLineColTxt()
        {
            int cnt = _scriptText.getDocument().getLength();
            _charCntFld.setText(String.valueOf(cnt));
            if(cnt > getMaxScriptLength())
            {
                _charCntFld.setForeground(Color.RED);
            }
            else
            {
                _charCntFld.setForeground(UIManager.getColor("TextField.foreground"));
            }
        }

        /**
         * Returns an empty string when nothing is selected or the selected node is not a
         * ScriptTreeNode, so the signature field is cleared rather than left stale.
         */
        protected String getFunctionStringFromSelectedPath(JTree tree)
        {
            String signature = "";
            TreePath selectedPath = tree.getSelectionPath();
            if (selectedPath != null)
            {
                Object lastPathComponent = selectedPath.getLastPathComponent();
                if (lastPathComponent instanceof ScriptTreeNode)
                {
                    ScriptTreeNode node = (ScriptTreeNode) lastPathComponent;
                    signature = node.getFunctionString();
                }
            }
            return signature;
        }

        /**
         * Passes the system to the base panel and binds it as "network" for dependency parsing.
         */
        @Override
        public void setNetwork(RssSystem network)
        {
            super.setNetwork(network);
            dependencyFinder.setBinding("network", network);
        }

        /**
         * Starts the scan and returns true at once; the outcome arrives later in done. The script
         * is parsed on a worker thread. On the event thread, done creates the dialog if needed,
         * fills it with the result and the tree model, and shows it. If parsing failed, the error
         * is logged and the dialog is not shown. An interruption restores the thread's interrupt
         * flag.
         */
        public boolean dependenciesScript()
        {
            Window window = SwingUtilities.windowForComponent(ScriptPanel.this);

            // The text is captured here on the event thread so the worker never reads the Swing
            // text area.
            final String text = _scriptText.getText();

            SwingWorker<DependencySet, Void> worker = new SwingWorker<DependencySet, Void>()
            {
                private String scriptText = text;
                private Window owner = window;
                private ScriptPanel scriptPanel = ScriptPanel.this;
                protected DependencySet computeDependencies() throws Exception
                {
                    return DependencySet.parseAll(new String[] {scriptText}, scriptPanel.dependencyFinder);
                }
                @Override
                protected void done()
                {
                    if (scriptPanel._depDialog == null)
                    {
                        // The OK listener is registered only when the dialog is created, so
                        // reusing the dialog never stacks duplicate listeners.
                        scriptPanel._depDialog = new DependencyTableDialog(owner, _network);
                        scriptPanel._depDialog.addCmdPanelListener(e ->
                        {
                            if (e.getID() == ButtonCmdPanel.OK_BUTTON)
                            {
                                DependencySet dependencies = scriptPanel._depDialog.saveDialog();
                                if (dependencies != null)
                                {
                                    // Renders the dialog's dependencies into the text as it is
                                    // when OK is pressed, not the snapshot that was parsed, and
                                    // replaces the whole script with the result.
                                    String tmp = dependencies.render(scriptPanel._scriptText.getText());
                                    scriptPanel._scriptText.setText(tmp);
                                }
                            }
                        });
                    }
                    try
                    {
                        DependencySet dependencies = get();
                        scriptPanel._depDialog.fillDialog(dependencies, ScriptOpRulePanel.this._scriptPanel.getTree().getModel());
                        scriptPanel._depDialog.setVisible(true);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                    catch (ExecutionException e)
                    {
                        Logger.getLogger(ScriptOpRulePanel.class.getName()).log(Level.SEVERE, null, e);
                    }
                }
                @Override
                protected DependencySet doInBackground() throws Exception
                {
                    return computeDependencies();
                }
            };
            worker.execute();

            return true;

        }

        /**
         * Builds a single row: compile, dependencies, an optional editor button, an optional run
         * button, then the character counter. The counter has weightx 1 and ipadx 60, so it takes
         * the leftover width.
         */
        protected JPanel buildButtons()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            _compileScriptBtn = new JButton("Compile Script");
            _compileScriptBtn.setMnemonic('C');
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.weighty = 0;
            gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
            panel.add(_compileScriptBtn, gridBagConstraints);

            _dependenciesBtn = new JButton("Dependencies...");
            _dependenciesBtn.setMnemonic('D');
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.weighty = 0;
            gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
            panel.add(_dependenciesBtn, gridBagConstraints);

            _externalEditorBtn = new JButton("Launch Editor");
            _externalEditorBtn.setMnemonic('E');
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.weighty = 0;
            gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
            // The editor button is created in every case but added only when the ScriptEditorExe
            // system property is set, whatever its value; the run button below works the same way
            // with RunScriptBtn.
            if (System.getProperty("ScriptEditorExe") != null)
            {
                panel.add(_externalEditorBtn, gridBagConstraints);
            }

            _runScriptBtn = new JButton("Run Script");
            _runScriptBtn.setMnemonic('R');
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.weightx = 0;
            gridBagConstraints.weighty = 0;
            gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
            if (System.getProperty("RunScriptBtn") != null)
            {
                panel.add(_runScriptBtn, gridBagConstraints);
            }

            _charCntFld = new RmaJIntegerField();
            _charCntFld.setColumns(10);
            _charCntFld.setToolTipText("The character count in the script");
            _charCntFld.setEditable(false);
            _charCntFld.setModifiable(false);
            gridBagConstraints.gridx = 4;
            gridBagConstraints.gridy = 2;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.ipadx = 60;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 0;
            panel.add(_charCntFld, gridBagConstraints);
            return panel;
        }
        /**
         * Adds the dependency action after the base class's listeners, wired to the button
         * _dependenciesBtn refers to when this runs.
         */
        @Override
        protected void addListeners()
        {
            super.addListeners();
            _dependenciesBtn.addActionListener(e -> dependenciesScript());
        }

        /**
         * The current icon, compared by identity, decides the direction. Maximizing hides the
         * outer name, description and signature fields plus the compile and editor buttons, and
         * puts the compact compile button in the lower-left corner. Restoring shows them again and
         * empties that corner.
         */
        protected void maxRestoreAction()
        {
            if (_maxRestoreBtn.getIcon() == _maxImage)
            {
                _maxRestoreBtn.setIcon(_restoreImage);
                ScriptOpRulePanel.this._ruleNameLabel.setVisible(false);
                ScriptOpRulePanel.this._ruleNameTxt.setVisible(false);
                ScriptOpRulePanel.this._funcDescTxt.setVisible(false);
                ScriptOpRulePanel.this._descriptionLabel.setVisible(false);
                ScriptOpRulePanel.this._descriptionTxt.setVisible(false);
                _compileScriptBtn.setVisible(false);
                if (_externalEditorBtn != null)
                {
                    _externalEditorBtn.setVisible(false);
                }
                _maxRestoreBtn.setToolTipText("Restore");
                _scriptTextScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, _compileBtn);
            }
            else
            {
                _maxRestoreBtn.setIcon(_maxImage);
                ScriptOpRulePanel.this._ruleNameLabel.setVisible(true);
                ScriptOpRulePanel.this._ruleNameTxt.setVisible(true);
                ScriptOpRulePanel.this._funcDescTxt.setVisible(true);
                ScriptOpRulePanel.this._descriptionLabel.setVisible(true);
                ScriptOpRulePanel.this._descriptionTxt.setVisible(true);
                _compileScriptBtn.setVisible(true);
                if (_externalEditorBtn != null)
                {
                    _externalEditorBtn.setVisible(true);
                }
                _maxRestoreBtn.setToolTipText("Maximize");
                _scriptTextScrollPane.setCorner(JScrollPane.LOWER_LEFT_CORNER, null);
            }
        }
    }
}
