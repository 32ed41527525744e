package hec.rss.plugins.opsupport.client;

import hec.clientapp.client.ClientApp;
import hec.rss.plugins.opsupport.client.treenodes.AbstractNode;
import hec.rss.plugins.opsupport.client.treenodes.ActionNode;
import hec.rss.plugins.opsupport.client.treenodes.ActionsFolder;
import hec.rss.plugins.opsupport.client.treenodes.ColumnFolder;
import hec.rss.plugins.opsupport.client.treenodes.OSIFolder;
import hec.rss.plugins.opsupport.client.treenodes.OSITreeNode;
import hec.rss.plugins.opsupport.client.treenodes.ScriptNode;
import hec.rss.plugins.opsupport.client.treenodes.ScriptsFolder;
import hec.rss.plugins.opsupport.client.treenodes.TabFolder;
import hec.rss.plugins.opsupport.model.AbstractType;
import hec.rss.plugins.opsupport.model.OpSupportActionsScripts;
import hec.rss.plugins.opsupport.model.OpSupportConfig;
import hec.rss.plugins.opsupport.model.OpSupportModelVariable;
import hec.rss.plugins.opsupport.model.OpSupportObject;
import hec.rss.plugins.opsupport.model.OpSupportTabConfig;
import hec.script.ScriptIdentifier;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJButton;
import rma.swing.RmaJDialog;
import rma.util.RMAIO;

/**
 * A dialog that displays the action buttons available to be added to the Ops Support screen
 *
 * @see hec.rss.plugins.opsupport.client.treenodes.OSIFolder
 */

public class OsiActionButtonSelector extends RmaJDialog {

  private JMenuBar _jMenuBar;
  private JMenu _menuEdit;
  private ButtonCmdPanel _cmdPanel;
  JTree _selectedJTree;
  JTree _availableJTree;

  private RmaJButton _addButton;
  private RmaJButton _removeButton;
  private RmaJButton _upButton;
  private RmaJButton _downButton;
  protected boolean _isAvailableClicked;
  private boolean _isSelectedClicked;
  final boolean _MOVEUP = true;
  final boolean _MOVEDOWN = false;
  private OSIFolder _selectedRoot;
  private OSIFolder _availableRoot;
  private ActionsFolder _availableRootActions;
  private ScriptsFolder _availableRootScripts;
  private OpSupportConfig _originalOpSupportConfig;

  private Action _upAction, _downAction, _addAction, _removeAction, _resetAction, _clearAction,
          _disableAction, _enableAction;
  private Vector _scripts;
  /**
   * The actions folder label switches between these two values whenever the owner's no-action
   * value changes.
   */
  public static final String ACTIONSFOLDER_LABEL = "Actions";
  public static final String NOACTIONSFOLDER_LABEL = "Actions (Disabled)";

  /**
   * Creates new form OsiActionButtonSelector
   */
  public OsiActionButtonSelector(Frame parent) {
    super(parent, true);
    // The controls must exist before initDialog, because addListeners attaches to the trees and
    // the command panel.
    buildControls();
    initDialog();
  }

  private void initDialog() {
    intializeBooleans();
    addListeners();
    pack();
    // This size replaces the size that pack computed.
    setSize(750, 550);
    setTitle("Action Button Selector");
    setLocationRelativeTo(getParent());
  }

  private void intializeBooleans() {
    _isAvailableClicked = false;
    _isSelectedClicked = false;
  }

  private void buildControls() {
    // The actions have to be created first, because the buttons built from them are placed into
    // the layout below.
    createActions();
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    JLabel availLabel = new JLabel("Available Actions");
    availLabel.setHorizontalAlignment(JLabel.CENTER);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(availLabel, gbc);
    getContentPane().add(new JLabel(""), gbc);

    JLabel selectedLabel = new JLabel("Selected Actions");
    selectedLabel.setHorizontalAlignment(JLabel.CENTER);
    getContentPane().add(selectedLabel, gbc);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(new JLabel(""), gbc);

    _availableRoot = new OSIFolder("OSI", null);
    _availableRootActions = new ActionsFolder("OSI Actions", _availableRoot);
    _availableRoot.add(_availableRootActions);
    _availableRootScripts = new ScriptsFolder("User Defined Scripts", _availableRoot);
    _availableRoot.add(_availableRootScripts);

    _availableJTree = new JTree(_availableRoot);
    // The root is hidden so that the actions folder and the scripts folder appear as the top level
    // of the available tree.
    _availableJTree.setRootVisible(false);
    _availableJTree.setCellRenderer(new hec.rss.plugins.opsupport.client.OsiActionButtonSelector.OsiTreeCellRenderer());
    TreeSelectionModel availableTreeSelectionModel = _availableJTree.getSelectionModel();
    // Several items may be selected here, and Add loops over all of them.
    availableTreeSelectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION); //this now allows for multi selection
    //but still a check to see if it is the same
    JScrollPane availablePane = new JScrollPane(_availableJTree);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(availablePane, gbc);

    JPanel bpanel = new JPanel(new GridBagLayout());
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    bpanel.add(_addButton, gbc);
    bpanel.add(_removeButton, gbc);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(bpanel);
    getContentPane().add(bpanel, gbc);

    _selectedRoot = new OSIFolder("OSI", null);
    _selectedJTree = new JTree(_selectedRoot);
    _selectedJTree.setCellRenderer(new hec.rss.plugins.opsupport.client.OsiActionButtonSelector.OsiTreeCellRenderer());
    JScrollPane selectedPane = new JScrollPane(_selectedJTree);
    TreeSelectionModel selectedTreeSelectionModel = _selectedJTree.getSelectionModel();
    // Add, remove and move each work on exactly one target node.
    selectedTreeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); //only one item can be selected in this tree

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(selectedPane, gbc);

    bpanel = new JPanel(new GridBagLayout());

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    bpanel.add(_upButton, gbc);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    bpanel.add(_downButton, gbc);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(bpanel, gbc);

    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);

    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1;
    gbc.weighty = 0.01;
    gbc.anchor = GridBagConstraints.PAGE_END;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5555;
    getContentPane().add(_cmdPanel, gbc);
    buildMenus();
  }

  private void buildMenus() {

    // construct menu bar and menu
    _jMenuBar = new JMenuBar();
    _menuEdit = new JMenu("Edit");
    _menuEdit.setMnemonic('E');

    _menuEdit.add(_clearAction);
    _menuEdit.add(_resetAction);

    _jMenuBar.add(_menuEdit);
    setJMenuBar(_jMenuBar);

  }

  private void createActions() {
    //MOVE UP ACTION
    _upAction = new AbstractAction("Move Up") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        setModified(true);
        moveNode(_MOVEUP);
      }

    };
    _upAction.putValue(Action.SMALL_ICON, RmaImage.getImageIcon("Images/spinUp.gif"));
    _upButton = new RmaJButton(getUpAction());
    _upButton.setText(null);

    //MOVE DOWN ACTION
    _downAction = new AbstractAction("Move Down") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        setModified(true);
        moveNode(_MOVEDOWN);
      }
    };
    _downAction.putValue(Action.SMALL_ICON, RmaImage.getImageIcon("Images/spinDown.gif"));
    _downButton = new RmaJButton(_downAction);
    _downButton.setText(null);
    _downButton.setIcon(RmaImage.getImageIcon("Images/spinDown.gif"));

    //ADD ACTION
    _addAction = new AbstractAction("Add") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        setModified(true);
        TreePath[] selections = _availableJTree.getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected. This loop relies on Add being
        // enabled only after a selection in the available tree.
        for (TreePath selection : selections) {
          Object availableNode = selection.getLastPathComponent();
          // The target is read again on every pass. transferNode moves the selection to the node
          // it just inserted, so several available items added after an action land one after
          // another in the order they were selected. For example, items X and Y added after A give
          // A, X, Y.
          Object selectedNode = _selectedJTree.getLastSelectedPathComponent();
          addButtonAction(availableNode, selectedNode);
        }
      }
    };
    _addAction.putValue(Action.SMALL_ICON, RmaImage.getImageIcon("Images/forwardbutton.gif"));
    _addButton = new RmaJButton(_addAction);
    _addAction.setEnabled(false);

    //REMOVE ACTION
    _removeAction = new AbstractAction("Remove") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        setModified(true);
        removeButtonAction();
      }
    };
    _removeAction.putValue(Action.SMALL_ICON, RmaImage.getImageIcon("Images/backbutton.gif"));
    _removeButton = new RmaJButton(_removeAction);

    //RESET ACTION
    _resetAction = new AbstractAction("Reset Default Actions") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        resetAction();
      }
    };

    //CLEAR ACTION
    _clearAction = new AbstractAction("Clear Actions") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        clearAction();
      }
    };

    //DISABLE ACTION
    _disableAction = new AbstractAction("Disable Actions") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        disableActions();
      }

    };

    //ENABLE ACTION
    _enableAction = new AbstractAction("Enable Actions") {
      @Override
      public void actionPerformed(ActionEvent evt) {
        enableActions();
      }
    };
  }

  /**
   * Add listeners to this dialog
   */
  private void addListeners() {
    _availableJTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        availableTreeAction();
      }
    });

    _selectedJTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        selectedTreeAction();
      }
    });
    _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
      @Override
      public void buttonCmdActionPerformed(ActionEvent evt) {
        switch (evt.getID()) {
          // There is no break after saveForm on purpose: the save-then-close command falls through
          // into the close case, so it saves and then hides the dialog. Adding a break here would
          // leave the dialog open after saving.
          case ButtonCmdPanel.OK_BUTTON: // save, then close
            saveForm();
          case ButtonCmdPanel.CANCEL_BUTTON:
            setVisible(false);
            break;
          case ButtonCmdPanel.APPLY_BUTTON: // save only
            saveForm();
            break;

          default:
            break;
        }
      }
    });
    _selectedJTree.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event)) {
          int row = _selectedJTree.getRowForLocation(event.getX(), event.getY());
          if (row != -1) {
            // The row is selected first so that the popup's commands act on the clicked node.
            _selectedJTree.setSelectionRow(row);
            TreePath path = _selectedJTree.getPathForRow(row);
            Object o = path.getLastPathComponent();
            if (o instanceof OSITreeNode) {
              OSITreeNode node = (OSITreeNode) o;
              // Each node builds its own menu and may return null, in which case nothing is shown.
              JPopupMenu contextMenu = node.getPopupMenu(OsiActionButtonSelector.this);
              if (contextMenu != null) {
                contextMenu.show(event.getComponent(), event.getX(), event.getY());
              }
            }
          }

        }
      }
    });
  }

  /**
   * Gets "set" data from the selected tree and saves it to the _originalOpSupportConfig object.
   */
  public void saveForm() {
    setModified(false);
    // This needs fillForm to have run with non-null arguments first; otherwise there is no
    // original config or owner to read from.
    _originalOpSupportConfig.setActionsScriptsList(_selectedRoot.getOwner().getActionsScriptsList());
    _originalOpSupportConfig.setNoActionValue(_selectedRoot.getOwner().getNoActionValue());
    // Tabs and model variables are matched by index. This requires the clone to keep the
    // original's tabs and model variables, in the same order.
    for (int tabIndex = 0;
         tabIndex < _originalOpSupportConfig.getTabConfigList().size();
         tabIndex++) {
      //set tab configs actions.
      _originalOpSupportConfig.getTabConfigList().get(tabIndex).setList(
          _selectedRoot.getOwner().getTabConfigList().get(tabIndex).getListNoHierarchy());
      _originalOpSupportConfig.getTabConfigList().get(tabIndex).setNoActionValue(
          _selectedRoot.getOwner().getTabConfigList().get(tabIndex).getNoActionValue());

      //set modelvariables actions.
      for (int modelIndex = 0;
           modelIndex < _originalOpSupportConfig.getTabConfig(tabIndex).getModelVariableList().size();
           modelIndex++) {
        _originalOpSupportConfig.getTabConfig(tabIndex).getModelVariable(modelIndex).setList(
            _selectedRoot.getOwner().getTabConfig(tabIndex).getModelVariable(modelIndex).getListNoHierarchy());
        _originalOpSupportConfig.getTabConfig(tabIndex).getModelVariable(modelIndex).setNoActionValue(
            _selectedRoot.getOwner().getTabConfig(tabIndex).getModelVariable(modelIndex).getNoActionValue());
      }
    }
  }

  /**
   * Fills the dialog with the _availableRoot from default actions and with _selectedRoot from the
   * opSupportConfig actions.
   *
   * @param opSupportConfig the configuration to edit
   * @param scripts the available scripts
   */
  public void fillForm(OpSupportConfig opSupportConfig, Vector scripts) {
    // If either argument is null, nothing happens and both trees keep whatever they already show.
    if (opSupportConfig != null && scripts != null) {
      _scripts = scripts;
      _originalOpSupportConfig = opSupportConfig;
      // The tree nodes use the clone as their owner, not the config that was passed in. Edits
      // change only the clone until saveForm writes its lists back to _originalOpSupportConfig.
      OpSupportConfig opSupportConfigCopy = opSupportConfig.clone();
      OpSupportActionsScripts emptyDefaultActionsScripts = new OpSupportActionsScripts(true);
      emptyDefaultActionsScripts.initialize();
      List actionsScriptsList = emptyDefaultActionsScripts.getList();
      for (ActionOrScript actionOrScriptObject : (List<ActionOrScript>) actionsScriptsList) {
        ActionNode actionNode = new ActionNode(actionOrScriptObject.getKey(),
                                               actionOrScriptObject.getValue(),
                                               null);//since this is an "available" action, has no owner
        _availableRootActions.add(actionNode);
      }
      for (Object scriptIdentifierO : scripts) {
        ScriptIdentifier scriptIdentifier = (ScriptIdentifier) scriptIdentifierO;
        ScriptNode node = new ScriptNode(scriptIdentifier.getUserDisplayedName(),
                                         ClientApp.Workspace().makeAbsolutePath(scriptIdentifier.getFileName()), null);
        _availableRootScripts.add(node);
      }
      List selectedActionsScriptsList = opSupportConfigCopy.getActionsScriptsList();
      _selectedRoot.setOwner(opSupportConfigCopy);
      ActionsFolder rootActionsFolder;
      // The label shows whether actions are disabled at the top level.
      if (opSupportConfigCopy.getNoActionValue()) {
        rootActionsFolder = new ActionsFolder(NOACTIONSFOLDER_LABEL, opSupportConfigCopy);//since this actionsfolder holds the rootlevel owner, certain actions will update the top level
      }
      else {
        rootActionsFolder = new ActionsFolder(ACTIONSFOLDER_LABEL, opSupportConfigCopy);//since this actionsfolder holds the rootlevel owner, certain actions will update the top level
      }
      if (selectedActionsScriptsList.size() > 0) {
        _selectedRoot.setOwner(opSupportConfigCopy);
        for (ActionOrScript selectedActionOrScriptObject : (List<ActionOrScript>) selectedActionsScriptsList) {
          if (selectedActionOrScriptObject.getType() == AbstractType.ACTION) {
            rootActionsFolder.add(new ActionNode(selectedActionOrScriptObject.getKey(), selectedActionOrScriptObject.getValue(), opSupportConfigCopy));
          }
          else if (selectedActionOrScriptObject.getType() == AbstractType.SCRIPT) {
            for (Object scriptIdentifierO : scripts) {
              ScriptIdentifier scriptIdentifier = (ScriptIdentifier) scriptIdentifierO;
              String absPath = ClientApp.Workspace().makeAbsolutePath(scriptIdentifier.getFileName());
              // A saved script whose path matches no known script identifier gets no node. A path
              // shared by several identifiers gets one node for each of them.
              if (absPath.equals(selectedActionOrScriptObject.getValue())) {
                rootActionsFolder.add(new ScriptNode(scriptIdentifier.getUserDisplayedName(),
                                                     selectedActionOrScriptObject.getValue(),
                                                     opSupportConfigCopy));
              }
            }
          }
        }
      }
      // An empty actions folder is left out of the tree. A disabled one is kept so its "Disabled"
      // label stays visible.
      if (rootActionsFolder.getChildCount() > 0 || opSupportConfigCopy.getNoActionValue()) {//only add this folder if it has children or actions are disabled
        _selectedRoot.add(rootActionsFolder);
      }
      List<OpSupportTabConfig> tabs = opSupportConfigCopy.getTabConfigList();
      for (OpSupportTabConfig tabConfig : tabs) {
        TabFolder tabFolder = new TabFolder(tabConfig.getName(), tabConfig);//this folder is the owner of everything that it holds.
        _selectedRoot.add(tabFolder);

        addActionsAndScripts(tabFolder, tabConfig, scripts);//add the action or scripts if any for the tab

        List<OpSupportModelVariable> modelVariables = tabConfig.getModelVariableList();
        for (OpSupportModelVariable modelVariable : modelVariables) {
          ColumnFolder colFolder = new ColumnFolder(modelVariable.getName(), modelVariable);
          tabFolder.add(colFolder);
          addActionsAndScripts(colFolder, modelVariable, scripts);//add the action or scripts if any that is in the column
        }
      }
      // The nodes above were attached directly with DefaultMutableTreeNode.add, which sends no
      // model events. Both trees therefore have to be told that their whole structure changed.
      DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();
      model.nodeStructureChanged(_selectedRoot);
      model = (DefaultTreeModel) _availableJTree.getModel();
      model.nodeStructureChanged(_availableRoot);
      expandAll(_availableRoot, _availableJTree, true);
      expandAll(_selectedRoot, _selectedJTree, true);
      // This sets the initial enabled state of the buttons and menu items for the freshly filled
      // trees.
      selectedTreeAction();
    }
  }

  /**
   * Rebuilds the actions folder of a tree node from its user object. An existing actions folder
   * (the first child) is reused and emptied, otherwise a new one is created. The folder is only
   * kept in the tree if it has children or the actions are disabled.
   *
   * @param plotsTableNode the node within the tree that will get the actions
   * @param plotsTableConfig the user object (can be an OpSupportTabConfig or a
   * OpSupportModelVariable)
   * @param scripts the available scripts
   */
  private void addActionsAndScripts(DefaultMutableTreeNode plotsTableNode, OpSupportObject plotsTableConfig, Vector scripts) {
    if (plotsTableNode == null || plotsTableConfig == null) {  //can be null if you select available root (which has nullowner)
      return;
    }

    ActionsFolder actionsFolder = null;
    TreeNode childf = null;
    if (plotsTableNode.getChildCount() > 0) {//if there are "actions" or a disabled actionsfolder
      // When an actions folder exists, it is always the first child. The insert at index 0 below
      // keeps that true, and the clear, reset and enable/disable code looks only at child 0.
      if ((childf = plotsTableNode.getChildAt(0)) instanceof ActionsFolder) {
        actionsFolder = (ActionsFolder) childf;
      }
    }
    String actionsFolderLabel;//this is the default label for this itemset.
    if (plotsTableConfig.getNoActionValue()) {
      actionsFolderLabel = NOACTIONSFOLDER_LABEL;
    }
    else {
      actionsFolderLabel = ACTIONSFOLDER_LABEL;
    }
    if (actionsFolder != null) {
      actionsFolder.setUserObject(actionsFolderLabel);//reset the label in case the noaction value has changed.
      actionsFolder.removeAllChildren();//clean out and recreate the children
    }
    else {
      actionsFolder = new ActionsFolder(actionsFolderLabel, plotsTableConfig);//set its owner as needed (a plotstabconfig or modelvariable)
    }

    List plotsTableConfigList = plotsTableConfig.getListNoHierarchy();
    // If there is no list, a reused folder stays in place but empty, and a new folder is never
    // attached.
    if (plotsTableConfigList == null) {
      return;
    }
    if (plotsTableConfigList.size() > 0) {
      for (ActionOrScript actionOrScriptObject : (List<ActionOrScript>) plotsTableConfigList) {
        if (AbstractType.ACTION.equals(actionOrScriptObject.getType())) {
          actionsFolder.add(new ActionNode(actionOrScriptObject.getKey(), actionOrScriptObject.getValue(), plotsTableConfig));
        }
        else if (AbstractType.SCRIPT.equals(actionOrScriptObject.getType())) {
          for (Object scriptIdentifierO : scripts) {
            ScriptIdentifier scriptIdentifier = (ScriptIdentifier) scriptIdentifierO;
            String absPath = ClientApp.Workspace().makeAbsolutePath(scriptIdentifier.getFileName());
            if (RMAIO.pathsEqual(absPath, actionOrScriptObject.getValue())) {
              actionsFolder.add(new ScriptNode(scriptIdentifier.getUserDisplayedName(), actionOrScriptObject.getValue(), plotsTableConfig));
            }
          }
        }
      }
    }
    if (actionsFolder.getChildCount() > 0 || plotsTableConfig.getNoActionValue()) {
      if (actionsFolder.getParent() == null) {
        if (plotsTableNode.getChildCount() > 0) {
          // The folder is put first so it stays ahead of any column folders under a tab.
          plotsTableNode.insert(actionsFolder, 0);
        }
        else {
          plotsTableNode.add(actionsFolder);
        }
      }
    }
    else if (actionsFolder.getChildCount() == 0 && actionsFolder.getParent() == plotsTableNode) {
      plotsTableNode.remove(actionsFolder);
    }
  }

  /**
   * THE AVAILABLE TREE WAS CLICKED<br> THE ADD BUTTON IS ENABLED UNLESS THE SINGLE SELECTED ITEM
   * ALREADY EXISTS UNDER THE CORRESPONDING SELECTED PANE PARENT, THEN SELECTEDTREEACTION IS CALLED
   * TO UPDATE THE REMAINING ACTIONS
   */
  protected void availableTreeAction() {
    DefaultMutableTreeNode corespondingSelectedParent = null;
    DefaultMutableTreeNode availableNode = (DefaultMutableTreeNode) _availableJTree.getLastSelectedPathComponent();
    TreePath[] selectedNodes = _availableJTree.getSelectionPaths();
    boolean exists = false;

    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent();
    if (selectedNode instanceof AbstractNode && _isSelectedClicked) {
      corespondingSelectedParent = (DefaultMutableTreeNode) selectedNode.getParent();
      exists = checkIfExists(availableNode, corespondingSelectedParent);
    }
    else {
      if (selectedNode instanceof ActionsFolder && _isSelectedClicked) { //the selected actions folder itself is the folder to have actions added to
        corespondingSelectedParent = selectedNode;
        exists = checkIfExists(availableNode, corespondingSelectedParent);
      }
      else if (_isSelectedClicked) { //if the parent doesnt have any child actions yet or has "yet to be" selected in the select tree
        corespondingSelectedParent = null;
        DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();
        if (selectedNode != null) {
          int numSelectedFolder = model.getChildCount(selectedNode);
          for (int idx = 0; idx < numSelectedFolder; idx++) {
            OSITreeNode node = (OSITreeNode) model.getChild(selectedNode, idx);
            if (node instanceof ActionsFolder) {
              corespondingSelectedParent = (DefaultMutableTreeNode) node;
              exists = checkIfExists(availableNode, corespondingSelectedParent);
            }
          }
        }
      }
    }

    // With several items selected in the available tree, the duplicate check is left to
    // addButtonAction, which checks each item separately.
    if (availableNode == null || (exists && selectedNodes.length == 1)) {
      _isAvailableClicked = false;
      _addAction.setEnabled(false);//don't let it be added
    }
    else {
      _isAvailableClicked = true;
      // Add is enabled only when something has been chosen in both trees.
      if (_isSelectedClicked) {//enable the add button only if something was clicked in both trees
        _addAction.setEnabled(true);//allow the add button to work if it exists in other location(s)
      }
    }
    // The selected-tree state is recomputed because whether Add applies depends on both
    // selections.
    selectedTreeAction();
  }

  /**
   * THE SELECTED TREE WAS CLICKED
   */
  protected void selectedTreeAction() {
    boolean isAction = false;
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent();
    DefaultMutableTreeNode availableNode = (DefaultMutableTreeNode) _availableJTree.getLastSelectedPathComponent();
    TreePath[] selectedAvailableNodes = _availableJTree.getSelectionPaths();
    DefaultMutableTreeNode corespondingSelectedParent = null;

    if (selectedNode instanceof OSITreeNode) {
      _resetAction.setEnabled(true);
      if (selectedNode.getChildCount() > 0) {
        _clearAction.setEnabled(true);
      }
      if (((OSITreeNode) selectedNode).getType() == AbstractType.ACTION ||//set true if it is an actual action
          ((OSITreeNode) selectedNode).getType() == AbstractType.SCRIPT) {//set true if it is an actual script
        isAction = true;
      }
    }
    else {
      _clearAction.setEnabled(false);//allow only nodes under root to do clear actions
      _resetAction.setEnabled(false);
      _upAction.setEnabled(false);
      _downAction.setEnabled(false);
    }

    //Clear and Reset Actions
    if (selectedNode instanceof ColumnFolder || selectedNode instanceof TabFolder) {//should contain one actions node but needs to be at that level in order for (clear/reset) actions to be allowed
      if (selectedNode.getChildCount() > 0 && selectedNode.getChildAt(0) instanceof ActionsFolder) {
        _clearAction.setEnabled(true);
        _resetAction.setEnabled(true);
      }
      else {
        _clearAction.setEnabled(false);//disable the clear actions on a column
      }
    }

    //Remove Action
    if (selectedNode == null || isAction == false) {
      _removeAction.setEnabled(false);
    }
    else {
      _removeAction.setEnabled(true);
    }

    //Add Action
    //when the same item under the available pane is also under the same item under the selected pane
    //prevent adding anything
    boolean exists = false;
    if (selectedNode instanceof AbstractNode && _isAvailableClicked) {
      corespondingSelectedParent = (DefaultMutableTreeNode) selectedNode.getParent();
      exists = checkIfExists(availableNode, corespondingSelectedParent);
    }
    else if (selectedNode instanceof ActionsFolder) {
      _clearAction.setEnabled(true);
      _resetAction.setEnabled(true);
      if (_isAvailableClicked) {
        corespondingSelectedParent = selectedNode;
        exists = checkIfExists(availableNode, corespondingSelectedParent);
      }
    }
    else { //selected value is "OSI" or a col/tab --when a parent is selected and children already exist
      if (_isAvailableClicked && selectedNode != null) {
        corespondingSelectedParent = null;
        DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();
        int numSelectedFolder = model.getChildCount(selectedNode);
        for (int idx = 0; idx < numSelectedFolder; idx++) {
          OSITreeNode node = (OSITreeNode) model.getChild(selectedNode, idx);
          if (node instanceof ActionsFolder) {
            corespondingSelectedParent = (DefaultMutableTreeNode) node;
            exists = checkIfExists(availableNode, corespondingSelectedParent);
          }
        }
      }
    }
    if (selectedNode == null || (exists && selectedAvailableNodes.length == 1)) {
      _addAction.setEnabled(false);
    }
    else {
      if (_isAvailableClicked) {
        _addAction.setEnabled(true);
      }
    }

    //Move actions only can only be applied to a node type ACTION
    //cannot move a root and cannot move first items in levels
    if (selectedNode == null || selectedNode.isRoot()) {
      if (selectedNode != null && selectedNode.getLevel() == 0) {  //the "OSI" root
        _upAction.setEnabled(false);
        _downAction.setEnabled(false);
      }
    }
    else {
      int nodePosition = selectedNode.getParent().getIndex(selectedNode);
      // Only actions and scripts move. Folders, the first child and an only child cannot move up.
      if (nodePosition == 0 || selectedNode.getParent().getChildCount() == 1 || !isAction) { //+ not allowed with the "actions" folder (isAction is false)
        _upAction.setEnabled(false);
      }
      else {
        _upAction.setEnabled(true);
      }
      // The last child, an only child and folders cannot move down.
      if (nodePosition == selectedNode.getParent().getChildCount() - 1 || selectedNode.getParent().getChildCount() == 1 || !isAction) {
        _downAction.setEnabled(false);
      }
      else {
        _downAction.setEnabled(true);
      }
    }

    // This flag is written last, so the checks above still see the previous selection state.
    // availableTreeAction reads the flag later to learn whether a target has been chosen.
    if (selectedNode == null) {
      _isSelectedClicked = false;
      return;
    }
    _isSelectedClicked = true;
  }

  /**
   * Set the actions back to initialized state.
   */
  protected void resetAction() {
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent();
    if (selectedNode instanceof AbstractNode) { //an action or script belongs to the actions folder above it
      selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
    }
    // When the actions folder is selected, its parent is reset. The parent's owner holds the list,
    // and addActionsAndScripts rebuilds the folder at child 0.
    if (selectedNode instanceof ActionsFolder) { //the owner for the children of the actions folder is its parent
      ActionsFolder actionsFolder = (ActionsFolder) selectedNode;
      selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
    }
    DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();

    if (selectedNode == null) { //this preventing no selected item causing nullpointer
      return;
    }
    if (selectedNode instanceof OSITreeNode) {
      Object o = ((OSITreeNode) selectedNode).getOwner();
      if (o instanceof OpSupportObject) {
        OpSupportObject osiObject = (OpSupportObject) o;
        osiObject.resetActions();
        osiObject.getActionsScripts(); //where default actions gets set and sent out
        // The existing actions folder is reused and refilled. If the reset leaves the list empty
        // and actions enabled, the folder is removed.
        addActionsAndScripts(selectedNode, osiObject, _scripts);
        model.nodeStructureChanged(selectedNode);
      }
      expandAll(_selectedRoot, _selectedJTree, true);
    }
  }

  /**
   * Clear the selected actions folder
   */
  protected void clearAction() {
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent();
    OpSupportObject parent = null;
    if (selectedNode instanceof ActionsFolder) { //the owner for the children of the actions folder is its parent
      ActionsFolder actionsFolder = (ActionsFolder) selectedNode;
      selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
    }

    if (selectedNode == null) {//this preventing no selected item causing nullpointer
      return;
    }
    Object owner;
    if (selectedNode instanceof OSITreeNode && (owner = ((OSITreeNode) selectedNode).getOwner()) instanceof OpSupportObject) {
      parent = (OpSupportObject) owner;
      parent.clearActions();
    }
    if (parent == null) {//this preventing no selected item causing nullpointer
      return;
    }
    // The selection is read again because selectedNode may have been replaced by the folder's
    // parent. If the folder itself was selected, the whole folder is removed.
    OSITreeNode node = (OSITreeNode) _selectedJTree.getLastSelectedPathComponent();
    if (node instanceof AbstractNode) { //an action or script clears its whole actions folder
      node = (OSITreeNode) ((DefaultMutableTreeNode) node).getParent();
    }
    DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();
    if (node instanceof ActionsFolder) {
      model.removeNodeFromParent((DefaultMutableTreeNode) node);
    }
    else {
      int numItems;
      if ((numItems = node.getChildCount()) > 0) {
        Object o;
        if ((o = node.getChildAt(0)) instanceof ActionsFolder) {
          DefaultMutableTreeNode folder = (DefaultMutableTreeNode) node;
          // The node is removed without a model event, so reload below refreshes the whole tree.
          // Reloading collapses the tree, which is why expandAll follows.
          folder.remove(0);
        }
      }
    }
    model.reload();
    expandAll(_selectedRoot, _selectedJTree, true);
    setModified(true);
  }

  /**
   * Set all available options to not be added
   */
  protected void disableActions() {
    setActionsEnabled(false);
  }

  /**
   * Set all available options to be able to be added
   */
  final void enableActions() {
    setActionsEnabled(true);
  }

  /**
   * Enables or disables the selected <code>OsiTreeNode</code>. If this enables or disables the
   * selected node will be determined by <code>enabled</code>.
   *
   * @param enabled if true enables the currently selected <code>OsiTreeNode</code>, else disables
   * it.
   */
  private void setActionsEnabled(boolean enabled) {
    setModified(true);
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent();
    OpSupportObject parent = null;

    if (selectedNode == null) {//this preventing no selected item causing nullpointer
      return;
    }
    Object owner;
    if (selectedNode instanceof OSITreeNode && (owner = ((OSITreeNode) selectedNode).getOwner()) instanceof OpSupportObject) {
      parent = (OpSupportObject) owner;
      parent.setActionsEnabled(enabled);
    }
    if (parent == null) {//this preventing no selected item causing nullpointer
      return;
    }
    OSITreeNode node = (OSITreeNode) _selectedJTree.getLastSelectedPathComponent();
    DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();

    // The old actions folder at index 0 is dropped, and a new one labelled for the new state takes
    // its place at index 0.
    if (node.getChildCount() > 0) {
      Object o;
      if ((o = node.getChildAt(0)) instanceof ActionsFolder) {
        DefaultMutableTreeNode folder = (DefaultMutableTreeNode) node;
        folder.remove(0);
        model.reload();
      }
    }
    String nodeName;
    if (enabled) {
      nodeName = ACTIONSFOLDER_LABEL;
    }
    else {
      nodeName = NOACTIONSFOLDER_LABEL;
    }
    ActionsFolder foldr = new ActionsFolder(nodeName, node.getOwner());
    model.insertNodeInto(foldr, (DefaultMutableTreeNode) node, 0);

    // The new folder is filled from the owner's list in list order, with no script lookup. Each
    // script node shows the key stored in the list.
    List<ActionOrScript> act = parent.getActionsScripts().getList();
    int numActions = 0;
    DefaultMutableTreeNode child = null;
    for (ActionOrScript ao : act) {
      if (AbstractType.ACTION == ao.getType()) {
        child = new ActionNode(ao.getKey(), ao.getValue(), node.getOwner());
      }
      else if (AbstractType.SCRIPT == ao.getType()) {
        child = new ScriptNode(ao.getKey(), ao.getValue(), node.getOwner());
      }
      model.insertNodeInto(child, foldr, numActions);
      numActions++;
    }
    expandAll(_selectedRoot, _selectedJTree, true);
  }

  /**
   * Remove an action or script from the Selected tree
   */
  protected void removeButtonAction() {
    DefaultMutableTreeNode child = null;
    DefaultMutableTreeNode node = null;
    if ((node = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent()) == null) {//this preventing no selected item causing nullpointer
      return;
    }
    if (node instanceof AbstractNode) {
      AbstractNode treeNode = (AbstractNode) node;
      Object parent = treeNode.getOwner();
      AbstractType type = AbstractType.ACTION;
      if (treeNode instanceof ScriptNode) {
        type = AbstractType.SCRIPT;
      }
      if (parent instanceof OpSupportObject) {
        // The entry is looked up in the owner's list by type, name and path. A ScriptNode removes
        // a script entry, and any other node removes an action entry.
        ActionOrScript actionOrScript = new ActionOrScript(type, treeNode.getName(), treeNode.getPathOrAction());
        ((OpSupportObject) parent).removeObject(actionOrScript);
      }
    }
    setModified(true);
    child = (DefaultMutableTreeNode) node.getParent();
    // The position and the sibling count are taken before the removal, while the indexes still
    // hold.
    int position = node.getParent().getIndex(node);
    int numChildren = node.getParent().getChildCount();
    DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();
    // Removing the only child also removes its folder, and the selection moves up to the folder's
    // parent.
    if (numChildren == 1) {//if the page has no more childern, remove the page from the tree
      TreePath path = new TreePath(((DefaultMutableTreeNode) child.getParent()).getPath());
      model.removeNodeFromParent(child);
      _selectedJTree.setSelectionPath(path);
    }
    else {
      // For example, with three children, removing index 2 selects index 1, and removing index 0
      // selects the sibling at index 1, which becomes index 0 once the removal is done.
      if (numChildren == position + 1) {//ensure the focus goes back to the new last child
        child = (DefaultMutableTreeNode) node.getParent().getChildAt(position - 1);
      }
      else { //otherwise shift focus to the next sibling
        child = (DefaultMutableTreeNode) node.getParent().getChildAt(position + 1);
      }
      model.removeNodeFromParent(node);
      TreePath path = new TreePath(child.getPath());
      _selectedJTree.setSelectionPath(path);
      expandAll(_selectedRoot, _selectedJTree, true);
    }
  }

  /**
   * Insert the node for each available item after the selected item on the Selected Tree
   */
  protected void addButtonAction(Object availableNode, Object selectedNode) {
    if (availableNode == null || selectedNode == null) {
      return;
    }
    boolean isAction = false;
    if (availableNode instanceof OSITreeNode) {
      OSITreeNode foldr = (OSITreeNode) availableNode;//contains all available actions or scripts
      // A whole folder picked in the available tree means that every child in it is added. Each
      // child is checked on its own, so children that are already present are skipped.
      if (AbstractType.ACTIONS == foldr.getType() || AbstractType.SCRIPTS == foldr.getType()) {//set true if available node contains more than actual action
        isAction = true;
      }
    }
    boolean exists = false;
    if (isAction == false) {  //if a singular item is selected from "available actions" pane
      exists = checkIfExists(availableNode, selectedNode);
      // When the target is an action or script, duplicates are looked for among its siblings. This
      // replaces the check made directly on the target.
      if (selectedNode instanceof AbstractNode) {
        Object parentAction = ((DefaultMutableTreeNode) selectedNode).getParent();
        exists = checkIfExists(availableNode, parentAction);
      }
      if (!exists) {  //if it doesn't exists under the parent
        setModified(true);
        transferNode(_availableJTree, _selectedJTree, availableNode, selectedNode);
      }
    }
    else {  //if the entire group of actions is selected from "available actions" pane
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) availableNode;
      Object checkTarget = selectedNode;
      if (selectedNode instanceof AbstractNode) {
        checkTarget = ((DefaultMutableTreeNode) selectedNode).getParent();
      }
      for (Enumeration e = parent.children(); e.hasMoreElements();) { //this adds all the available items of the group
        DefaultMutableTreeNode item = (DefaultMutableTreeNode) e.nextElement();
        exists = checkIfExists(item, checkTarget);
        if (!exists) {  //if it doesn't exists under the parent
          setModified(true);
          transferNode(_availableJTree, _selectedJTree, item, selectedNode);
        }
      }
    }
    expandAll(_selectedRoot, _selectedJTree, true);
  }

  private void transferNode(JTree available, JTree selectedTree, Object item, Object selectedNode) {
    if (item == null || selectedNode == null || available == null || selectedTree == null) {
      return;
    }
    DefaultMutableTreeNode nodeToInsert = null;
    if ((selectedNode instanceof OSITreeNode) && item instanceof AbstractNode) {
      OSITreeNode node = (OSITreeNode) selectedNode; //part of the tree structure to show internally
      AbstractNode higherNode = (AbstractNode) item;
      Object parent;
      AbstractType type = AbstractType.ACTION;
      if (AbstractType.SCRIPT == higherNode.getType()) {
        type = AbstractType.SCRIPT;
      }
      // The owner's list is updated together with the tree node. This keeps the list that saveForm
      // reads in the same state the user sees.
      if ((parent = node.getOwner()) instanceof OpSupportObject) {//add to "hidden" internal tree structure, parent should ALWAYS be correct
        ActionOrScript actionOrScript = new ActionOrScript(type, higherNode.getName(), higherNode.getPathOrAction());
        ((OpSupportObject) parent).addObject(actionOrScript);
      }
      //in this case the "node" owner is always the hierarchal parent
      if (((AbstractNode) item).getType() == AbstractType.ACTION) {
        nodeToInsert = new ActionNode(higherNode.getName(), higherNode.getPathOrAction(), parent);
      }
      else if (((AbstractNode) item).getType() == AbstractType.SCRIPT) {
        nodeToInsert = new ScriptNode(higherNode.getName(), higherNode.getPathOrAction(), parent);
      }
    }

    // Add is disabled before the selection is changed below. The selection listener then runs
    // selectedTreeAction, which can enable Add again for the new target, so the final state
    // follows the new selection.
    _addAction.setEnabled(false);
    DefaultMutableTreeNode nodeSelected = (DefaultMutableTreeNode) selectedNode;
    DefaultTreeModel model = (DefaultTreeModel) selectedTree.getModel();

    // The new node is inserted just after the selected action or script. For example, if the
    // selected node is at index 2, the new node goes in at index 3.
    if (nodeSelected instanceof AbstractNode) {
      int siblings = nodeSelected.getParent().getIndex(nodeSelected);
      model.insertNodeInto(nodeToInsert, (DefaultMutableTreeNode) nodeSelected.getParent(), siblings + 1);
      TreePath path = new TreePath(nodeToInsert.getPath());
      _selectedJTree.setSelectionPath(path);//set selection to the node where it got added
    }
    else if (nodeSelected instanceof ActionsFolder) {
      model.insertNodeInto(nodeToInsert, nodeSelected, nodeSelected.getChildCount());
      TreePath path = new TreePath(nodeSelected.getPath());
      _selectedJTree.setSelectionPath(path);
    }
    else {
      // A tab, column or root is the target. The node is appended to the end of that node's
      // actions folder if it has one.
      int numActions = 0;
      OSITreeNode t = null;
      for (int i = 0; i < model.getChildCount(nodeSelected); i++) {
        t = (OSITreeNode) model.getChild(nodeSelected, i);
        if (t instanceof ActionsFolder) {
          model.insertNodeInto(nodeToInsert, (DefaultMutableTreeNode) t, t.getChildCount());
          TreePath path = new TreePath(nodeSelected.getPath());
          _selectedJTree.setSelectionPath(path);
          return;
        }
      }
      // There is no actions folder yet, so one is created. numActions is 0, so the new folder goes
      // in at index 0, where the other code looks for the actions folder. The new node becomes the
      // folder's first child.
      ActionsFolder foldr = new ActionsFolder(ACTIONSFOLDER_LABEL, ((OSITreeNode) selectedNode).getOwner());//no actions folder yet, create one
      model.insertNodeInto(foldr, nodeSelected, numActions);
      model.insertNodeInto(nodeToInsert, foldr, numActions);
      TreePath path = new TreePath(nodeSelected.getPath());
      _selectedJTree.setSelectionPath(path);
    }
  }

  /**
   * Move nodes up and down the list.
   *
   * @param up - true for up and down if false
   */
  final void moveNode(boolean up) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) _selectedJTree.getLastSelectedPathComponent();
    DefaultTreeModel model = (DefaultTreeModel) _selectedJTree.getModel();
    // The owner's list is reordered first, so the saved order matches the tree order.
    if (node instanceof AbstractNode) { //an action or script is moved in its owner as well
      AbstractNode n = (AbstractNode) node;
      AbstractType type = AbstractType.ACTION;
      if (n instanceof ScriptNode) {
        type = AbstractType.SCRIPT;
      }
      ActionOrScript action = new ActionOrScript(type, n.getName(), n.getPathOrAction());
      Object parent;
      if ((parent = n.getOwner()) instanceof OpSupportObject) {
        //get the OsiConfig and "move up" in the array the selected action (which corresponds the selected tree node)
        ((OpSupportObject) parent).moveObject(action, up);
      }
    }

    //move the tree node
    int siblings = node.getParent().getIndex(node);
    int position;
    if (up) {
      // This relies on selectedTreeAction disabling Move Up on the first child. Index 0 would give
      // -1 here, which insertNodeInto rejects.
      position = siblings - 1;
    }
    else {
      position = siblings + 1;
    }
    // The node is removed before it is reinserted, so the index is counted without it. For
    // example, with [A, B, C], moving B down removes it to give [A, C] and inserts it at 2 to give
    // [A, C, B]. Moving B up inserts it at 0 to give [B, A, C].
    DefaultMutableTreeNode temp = (DefaultMutableTreeNode) node.getParent();
    model.removeNodeFromParent(node);
    model.insertNodeInto(node, temp, position);
    TreePath path = new TreePath(node.getPath());
    _selectedJTree.setSelectionPath(path);//set selection to the node where it got added
    expandAll(_selectedRoot, _selectedJTree, true);
  }

  private boolean checkIfExists(Object upRightNode, Object selectedItem) {
    if (upRightNode == null || selectedItem == null) {
      return false;
    }
    DefaultMutableTreeNode parentItem = (DefaultMutableTreeNode) selectedItem;
    if (parentItem.getChildCount() == 0) { //if they current have no children, it can't exist
      return false;
    }
    // Labels are compared at the level of the first child of selectedItem, or one level below it.
    // For example, when a tab at level 1 is passed, its actions folder is at level 2 and its
    // actions at level 3, so matches at both of those levels count. The start node itself is also
    // enumerated, but it is excluded because its level is lower.
    int level = ((DefaultMutableTreeNode) parentItem.getFirstChild()).getLevel();
    Enumeration en = parentItem.breadthFirstEnumeration();
    while (en.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
      // Items are matched by their displayed text. Two entries with the same label count as a
      // duplicate even if their paths differ.
      if (node.toString().equals(upRightNode.toString())) {
        if (level == node.getLevel() || level + 1 == node.getLevel()) {
          return true;
        }
      }
    }
    return false;
  }

  public void expandAll(TreeNode root, JTree tree, boolean expand) {
    expandAll(tree, new TreePath(root), expand);
  }

  private void expandAll(JTree tree, TreePath parent, boolean expand) {
    // Traverse children
    TreeNode node = (TreeNode) parent.getLastPathComponent();
    if (node.getChildCount() >= 0) {
      for (Enumeration e = node.children(); e.hasMoreElements();) {
        TreeNode n = (TreeNode) e.nextElement();
        TreePath path = parent.pathByAddingChild(n);
        expandAll(tree, path, expand);
      }
    }

    // Expansion or collapse must be done bottom-up
    if (expand) {
      // Children are expanded first, then this path.
      tree.expandPath(parent);
    }
    else {
      tree.collapsePath(parent);
    }
  }

  public Action getUpAction() {
    return _upAction;
  }

  public Action getDownAction() {
    return _downAction;
  }

  public Action getRemoveAction() {
    return _removeAction;
  }

  public Action getAddAction() {
    return _addAction;
  }

  public Action getResetAction() {
    return _resetAction;
  }

  public Action getClearAction() {
    return _clearAction;
  }

  public Action getDisableAction() {
    return _disableAction;
  }

  public Action getEnableAction() {
    return _enableAction;
  }

  /**
   * For testing only
   */
  public static void main(String args[]) {
    OsiActionButtonSelector dialog = new OsiActionButtonSelector(new JFrame());
    dialog.setVisible(true);
  }

  /**
   * Renderer for TreeNodes
   */
  public class OsiTreeCellRenderer extends DefaultTreeCellRenderer {

    public OsiTreeCellRenderer() {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

      if (value instanceof OSITreeNode) {
        OSITreeNode node = (OSITreeNode) value;
        Icon icon = node.getIcon();
        // If a node has no icon of its own, the default leaf or folder icon is kept.
        if (icon != null) {
          setIcon(icon);
        }
      }
      return component;
    }
  }

}
