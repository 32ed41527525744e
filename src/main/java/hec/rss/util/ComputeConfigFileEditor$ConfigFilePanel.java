/*
 * One editor tab for a compute-testing configuration file: path fields for the file and a base
 * directory, a tree of watersheds with their simulations and alternatives, action buttons, and a
 * card area that details the selected node. fillForm reads the file into the tree through
 * buildTree; saveForm and saveFormAs write the root's watershed entries back with the base
 * directory. Each tree node wraps the entry it shows, so adds and removes change the entries and
 * the tree together, notify the tree model and mark the tab modified. Buttons and popup items
 * route into addAction, deleteAction and addAllAction, which act on the current selection.
 */
package hec.rss.util;

import hec.client.FileChooserFld;
import hec.clientapp.client.ObjectChooser;
import hec.clientapp.model.SimulationPeriod;
import hec.lang.NamedType;
import hec.util.AlternativeEntry;
import hec.util.SimTestConfigFile;
import hec.util.SimulationEntry;
import hec.util.WatershedEntry;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;

/**
 * ConfigFilePanel shows the contents of a config file to edit.
 */
class ComputeConfigFileEditor$ConfigFilePanel extends DefaultJPanel {

   /**
    * Path of this tab's config file; an empty path means a new file, which saveForm then names
    * through a save dialog.
    */
   private FileChooserFld _configFileFld;
   /**
    * Base directory that is saved into the config file and used as the watershed chooser's
    * starting folder; the first watershed added to an empty tree can reset it.
    */
   private FileChooserFld _baseDirFld;
   /**
    * Package-visible, like the buttons and cards below, so the selection listener can read and
    * change them directly.
    */
   JTree _tree;
   /**
    * Root labelled Watersheds whose children are only watershed nodes; getWatershedList casts each
    * child on that basis.
    */
   private DefaultMutableTreeNode _rootNode; //tree stuff
   /**
    * CardLayout holder with cards named Watershed, Simulation and Alternative plus a blank one;
    * the selection listener switches between them by those names.
    */
   JPanel _cardPanel;
   ComputeConfigFileEditor$WatershedPanel _watershedPanel;
   ComputeConfigFileEditor$SimulationPanel _simulationPanel;
   ComputeConfigFileEditor$AlternativePanel _alternativePanel;
   /**
    * All six buttons start disabled, and the selection listener turns them on once a node is
    * selected.
    */
   JButton _addButton;
   JButton _deleteButton;
   JButton _addAllButton;
   JButton _expandAllButton;
   JButton _collapseAllButton;
   JButton _computeButton;
/**
 * The owning frame, shared by all tabs for the tabbed pane, the last directory and the reload
 * menu.
 */
final ComputeConfigFileEditor editor;
   
    /**
     * Controls must exist before listeners can be attached to them, hence this order.
     */
    public ComputeConfigFileEditor$ConfigFilePanel(final ComputeConfigFileEditor editor) {
        super();
        this.editor = editor;
      buildControls();
      addListeners();
   }

   /**
    * Lays the tab out on a grid: the file field, the base directory field, the tree taking all
    * extra height, the button row, then the card area; it also registers the popup listener on the
    * tree.
    */
   protected void buildControls() {
      setLayout(new GridBagLayout());
      JLabel jLabel1 = new JLabel("File:");

      // One constraints object is reused for every cell, so each field set here stays in force
      // until it is set again.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      add(jLabel1, gbc);

      _configFileFld = new FileChooserFld();
      _configFileFld.setColumns(40);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      add(_configFileFld, gbc);

      JLabel jLabel2 = new JLabel("Base Dir:");
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      add(jLabel2, gbc);

      _baseDirFld = new FileChooserFld();
      _baseDirFld.setOpenDirectory();
      gbc.gridx = 1;
      gbc.gridy = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      add(_baseDirFld, gbc);

      // The popup listener recognises this root by its label, so changing the text changes which
      // menu the root gets.
      _rootNode = new DefaultMutableTreeNode("Watersheds");
      _tree = new ComputeConfigFileEditor$ConfigFilePanel$1(this, _rootNode);
      _tree.setCellRenderer(new ComputeConfigFileEditor$TreeRenderer(editor));
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      // gridwidth stays 2 for the button row added next, so that row also spans both columns; the
      // Add button sets it back to 1 inside the control panel.
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = RmaInsets.INSETS5505;
      add(new JScrollPane(_tree), gbc);

      JPanel controlPanel = new JPanel(new GridBagLayout());
      gbc.gridx = 0;
      gbc.gridy = 4;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      add(controlPanel, gbc);

      _addButton = new ComputeConfigFileEditor$ConfigFilePanel$2(this, "Add") ;
      // The empty text registers the button with Swing's tooltip manager, so hovering asks the
      // overridden getToolTipText for the real text.
      _addButton.setToolTipText("");
      _addButton.setEnabled(false);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      controlPanel.add(_addButton, gbc);

      _deleteButton = new ComputeConfigFileEditor$ConfigFilePanel$3(this, "Remove") ;
      _deleteButton.setToolTipText("");
      _deleteButton.setEnabled(false);
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      controlPanel.add(_deleteButton, gbc);

      _addAllButton = new ComputeConfigFileEditor$ConfigFilePanel$4(this, "Add All") ;
      _addAllButton.setToolTipText("");
      _addAllButton.setEnabled(false);
      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      controlPanel.add(_addAllButton, gbc);

      _expandAllButton = new ComputeConfigFileEditor$ConfigFilePanel$5(this, "Expand All") ;
      _expandAllButton.setToolTipText("");
      _expandAllButton.setEnabled(false);
      gbc.gridx = 3;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.gridwidth = 1;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      controlPanel.add(_expandAllButton, gbc);

      _collapseAllButton = new ComputeConfigFileEditor$ConfigFilePanel$6(this, "Collapse All") ;
      _collapseAllButton.setToolTipText("");
      _collapseAllButton.setEnabled(false);
      gbc.gridx = 4;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      controlPanel.add(_collapseAllButton, gbc);

      _computeButton = new ComputeConfigFileEditor$ConfigFilePanel$7(this, "Compute") ;
      _computeButton.setToolTipText("");
      _computeButton.setEnabled(false);
      gbc.gridx = 5;
      gbc.gridy = 0;
      gbc.weightx = 0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.INSETS5505;
      controlPanel.add(_computeButton, gbc);

      _cardPanel = new JPanel(new CardLayout());
      gbc.gridx = 0;
      gbc.gridy = 6;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.gridwidth = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = RmaInsets.INSETS5505;
      add(_cardPanel, gbc);

      JPanel blankPanel = new JPanel();
      // The blank card is added first, so CardLayout shows it until a node is selected.
      _cardPanel.add(blankPanel, "");
      _watershedPanel = new ComputeConfigFileEditor$WatershedPanel(editor);
      _simulationPanel = new ComputeConfigFileEditor$SimulationPanel(editor);
      _alternativePanel = new ComputeConfigFileEditor$AlternativePanel(editor);
      _cardPanel.add(_watershedPanel, "Watershed");
      _cardPanel.add(_simulationPanel, "Simulation");
      _cardPanel.add(_alternativePanel, "Alternative");
      // Right-click popups on tree nodes come from this mouse listener, which selects the clicked
      // node before it shows the menu.
      ComputeConfigFileEditor$ConfigFilePanel$8 mouseListener = new ComputeConfigFileEditor$ConfigFilePanel$8(this);
      _tree.addMouseListener(mouseListener);

   }

   /**
    * Hover text for the five tree-action buttons, built from the selected node and the hovered
    * button; e.g. with simulation S selected, Add shows Add an Alternative and Remove shows Remove
    * the Simulation S. Null, meaning no tooltip, comes with no selection, with the root selected,
    * or for Add over an alternative.
    */
   protected String getButtonToolTip(JButton button) {
      TreePath p = _tree.getSelectionPath();
      if (p == null) {
         return null;
      }
      Object objectPath = p.getLastPathComponent();
      if (objectPath instanceof ComputeConfigFileEditor$AlternativeNode) {
         if (button == _addButton) {
            return null;
         } else {
            // The button's own text starts the message, e.g. Remove the Alternative Base.
            return button.getText() + " the Alternative " + objectPath.toString();
         }
      }
      if (objectPath instanceof ComputeConfigFileEditor$SimulationNode) {
         if (button == _addButton) {
            return "Add an Alternative";
         } else {
            return "Remove the Simulation " + objectPath.toString();
         }
      }
      if (objectPath instanceof ComputeConfigFileEditor$WatershedNode) {
         if (button == _addButton) {
            return "Add a Simulation";
         } else {
            return "Remove the Watershed " + objectPath.toString();
         }
      }
      return null;
   }


   /**
    * Opens a file into this tab: pending changes in any tab are offered for saving first, then the
    * path goes into the field and fillForm reloads the tree.
    */
   protected void loadFile(String filename) {
      if (isModified()) {
         editor.askToSave();
      }
      _configFileFld.setText(filename);
      fillForm();
   }

   /**
    * Each control gets a small listener class that only calls back into this panel; the config
    * field has two, one for a file pick and one for an action event.
    */
   protected void addListeners() {
      _tree.addTreeSelectionListener(new ComputeConfigFileEditor$ConfigFilePanel$9(this));
      _addButton.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$10(this));
      _deleteButton.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$11(this));
      _addAllButton.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$12(this));
      _expandAllButton.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$13(this));
      _collapseAllButton.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$14(this));
      _computeButton.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$15(this));
      _configFileFld.addFileSelectedListener(new ComputeConfigFileEditor$ConfigFilePanel$16(this));
      _configFileFld.addActionListener(new ComputeConfigFileEditor$ConfigFilePanel$17(this));

   }

   /**
    * getRowCount is read again on every pass, so rows revealed by expanding an earlier row are
    * expanded later in the same loop, which opens the whole tree.
    */
   protected void expandAllAction() {
      if (_tree != null) {
         for (int i = 0; i < _tree.getRowCount(); i++) {
            _tree.expandRow(i);
         }
      }
   }

   /**
    * Works from the bottom up, so collapsing a row never shifts the indices still to be visited;
    * stopping before row 0 leaves the root open with its watersheds visible.
    */
   protected void collapseAllAction() {
      if (_tree != null) {
         for (int i = _tree.getRowCount() - 1; i > 0; i--) {
            _tree.collapseRow(i);
         }
      }
   }

   /**
    * Hands the config field to restartApplication, which exits the JVM and starts the server
    * command from a shutdown hook; an IOException from building the command is only printed.
    */
   protected void computeAction() {
      try {
         ComputeConfigFileEditor.restartApplication(new ComputeConfigFileEditor$ConfigFilePanel$18(), _configFileFld);
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Chooses what to add from the selection: a selected watershed gets a simulation, and a
    * selected simulation gets an alternative.
    */
   protected void addAction() {
      TreePath path = _tree.getSelectionPath();
      if (path != null) {
         Object selection = path.getLastPathComponent();
         if (selection instanceof ComputeConfigFileEditor$WatershedNode) {
            addSimulationAction((ComputeConfigFileEditor$WatershedNode) selection);
            return;
         } else if (selection instanceof ComputeConfigFileEditor$SimulationNode) {
            addAlternativeAction((ComputeConfigFileEditor$SimulationNode) selection);
            return;
         }
      }
      // No selection, the root, or any other node falls through to adding a new watershed.
      addWatershedAction();
   }

   /**
    * Removes the selected node after a confirmation for its type; with no selection or the root
    * selected, nothing happens.
    */
   protected void deleteAction() {
      TreePath path = _tree.getSelectionPath();
      if (path == null) {
         return;
      }
      Object selection = path.getLastPathComponent();
      if (selection instanceof ComputeConfigFileEditor$WatershedNode) {
         deleteWatershedAction((ComputeConfigFileEditor$WatershedNode) selection);
      } else if (selection instanceof ComputeConfigFileEditor$SimulationNode) {
         deleteSimulationAction((ComputeConfigFileEditor$SimulationNode) selection);
      } else if (selection instanceof ComputeConfigFileEditor$AlternativeNode) {
         deleteAlternativeAction((ComputeConfigFileEditor$AlternativeNode) selection);
      }
   }

   /**
    * Adds every watershed file found under the base directory when nothing, the root or an
    * alternative is selected.
    */
   protected void addAllAction() {
      TreePath path = _tree.getSelectionPath();
      if (path != null) {
         Object selection = path.getLastPathComponent();
         if (selection instanceof ComputeConfigFileEditor$WatershedNode
                 || selection instanceof ComputeConfigFileEditor$SimulationNode) {
            // Add All only applies at the watershed level
            return;
         }
      }
      addAllWatershedsAction();
      
   }

   /**
    * Confirms, then removes the alternative node and its entry, and marks the tab modified only if
    * deleteNode reports success.
    */
   private void deleteAlternativeAction(ComputeConfigFileEditor$AlternativeNode node) {
      int result = JOptionPane.showConfirmDialog(this,
              "OK to delete Alternative "
              + node.toString() + "?", "Confirm Remove", JOptionPane.YES_NO_OPTION);
      // 0 is YES_OPTION; No, or closing the dialog, returns without any change.
      if (result != 0) {
         return;
      }
      boolean deleted = deleteNode(node);
      if (deleted) {
         setModified(true);
      }
   }

   /**
    * Detaches a node and tells the tree model which index went, so the view redraws without a full
    * rebuild.
    */
   private boolean deleteNode(DefaultMutableTreeNode node) {

      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
      int idx = parent.getIndex(node);
      if (idx != -1) {// node found in parent
         // The parent's remove override handles the entries: a simulation parent drops the
         // alternative entry and a watershed parent drops the simulation entry. The root is a
         // plain node, so a removed watershed disappears only from the tree, which is what
         // getWatershedList saves.
         parent.remove(node);
         //Let the tree model know the node was removed
         int indices[] = {idx};
         Object children[] = {node};
         ((DefaultTreeModel) _tree.getModel()).nodesWereRemoved(parent, indices, children);
         return true;
      }
      return false;
   }

   /**
    * Same confirm-then-remove flow for a simulation; the watershed node's remove override also
    * drops the SimulationEntry.
    */
   private void deleteSimulationAction(ComputeConfigFileEditor$SimulationNode node) {
      int result = JOptionPane.showConfirmDialog(this,
              "OK to delete Simulation "
              + node.toString() + "?", "Confirm Remove", JOptionPane.YES_NO_OPTION);
      if (result != 0) {
         return;
      }
      boolean deleted = deleteNode(node);
      if (deleted) {
         setModified(true);
      }
   }

   /**
    * Same flow for a watershed; the root keeps no entry list, so removing the node from the tree
    * is all that saving needs.
    */
   private void deleteWatershedAction(ComputeConfigFileEditor$WatershedNode node) {
      int result = JOptionPane.showConfirmDialog(this,
              "OK to delete Watershed "
              + node.toString() + "?", "Confirm Remove", JOptionPane.YES_NO_OPTION);
      if (result != 0) {
         return;
      }
      boolean deleted = deleteNode(node);
      if (deleted) {
         setModified(true);
      }
   }

   /**
    * Lets the user pick one or more simulation files from the rss folder of the watershed's
    * project and adds each new one under the watershed node.
    */
   protected void addSimulationAction(ComputeConfigFileEditor$WatershedNode node) {

      WatershedEntry watershedEntry = (WatershedEntry) node.getUserObject();
      // The project directory is the folder that holds the watershed file; simulation paths are
      // stored relative to it.
      String project = RMAIO.getDirectoryFromPath(watershedEntry.getPath());

      JFileChooser chooser = new JFileChooser(project + File.separator + "rss");
      chooser.setMultiSelectionEnabled(true);
      chooser.setFileFilter(new RMAFilenameFilter(
              "simperiod", "Simulation files"));

      int value = chooser.showOpenDialog(this);
      if (value != JFileChooser.APPROVE_OPTION) {
         return;
      }
      File[] files = chooser.getSelectedFiles();
      if (files == null || files.length == 0) {
         return;
      }
      for (int i = 0; i < files.length; i++) {

         //associate the new simulation with this watershed entry
         List<String> simNames = node.getSimulations();
         String project2 = RMAIO.getDirectoryFromPath(watershedEntry.getPath());
         // Stored relative to the project folder, the same form that addAlternativeAction later
         // resolves with new File(project, path).
         String fileFromProjectDir = RMAIO.getRelativePath(project2, files[i].getAbsolutePath());

         // simNames is read again on each pass, so a file already under the node gets a message
         // and is skipped while the others still go in.
         if (simNames.contains(fileFromProjectDir)) {
            JOptionPane.showMessageDialog(this, "Simulation " + fileFromProjectDir + " is already selected for watershed " + watershedEntry.toString());
         } else {
            //add the simulation entry to the list
            SimulationEntry simulationEntry = new SimulationEntry(watershedEntry);
            watershedEntry.addSimulation(simulationEntry);
            simulationEntry.setPath(fileFromProjectDir);
            ComputeConfigFileEditor$SimulationNode newSimNode = new ComputeConfigFileEditor$SimulationNode(editor, simulationEntry);
            node.add(newSimNode);
            updateTree(node, newSimNode);
            setModified(true);
         }
      }
      // The next chooser that starts from the last directory opens where this pick was made.
      editor._lastDir = files[0].getParent();
   }

   /**
    * Reads the simulation file, offers its alternative and trial run names that are not yet under
    * the node, and adds the chosen one as a new alternative.
    */
   protected void addAlternativeAction(ComputeConfigFileEditor$SimulationNode node) {

      SimulationEntry simEntry = (SimulationEntry) node.getUserObject();
      WatershedEntry watershedEntry = simEntry.getWatershed();
      String project = RMAIO.getDirectoryFromPath(watershedEntry.getPath());
      String simName = simEntry.getPath();
      // The stored relative path is resolved against the watershed's project folder.
      File simFile = new File(project, simName);

      System.out.println("addAlternativeAction:reading file " + simFile.getAbsolutePath());

      BufferedReader reader = null;
      SimulationPeriod simulationPeriod = new SimulationPeriod();
      boolean readOK = false;
      try {
         reader = new BufferedReader(new FileReader(simFile));
         HecAsciiDeserializer deserializer = new HecAsciiDeserializer(reader);
         // The || tries the ASCII deserializer first and calls readFile on the path only when that
         // returns false; readOK is true if either read succeeds.
         readOK = deserializer.deserializeObject(simulationPeriod) || simulationPeriod.readFile(new hec.io.Identifier(simFile.getAbsolutePath())); // the simulation's own file form

      } catch (FileNotFoundException ex) {
         // A missing file leaves readOK false, so no chooser appears; the finally block closes the
         // reader whenever it was opened.
         System.out.println("FileNotFoundException " + ex);
         ex.printStackTrace();
      } finally {
         try {
            if (reader != null) {
               reader.close();
            }
         } catch (IOException ex) {
            ;
         }
      }
      if (readOK) {
         // Names already present as children are left out of the choices, so an alternative cannot
         // be added twice.
         List<String> altNames = node.getAlternativeNames();
         String[] simulations = simulationPeriod.getAlternatives();
         ObjectChooser chooser = new ObjectChooser(editor, true);
         Vector<NamedType> items = new Vector<NamedType>(simulations.length);
         for (int i = 0; i < simulations.length; i++) {
            String alt = simulations[i];
            String altname = RMAIO.trim(alt, '-');
            if (!altNames.contains(altname)) {
               NamedType nt = new ComputeConfigFileEditor$ConfigFilePanel$19(this, altname, "Simulation Run");
               items.add(nt);
            }
         }
         Vector<String> trialRuns = simulationPeriod.getTrialRunNames();
         for (int i = 0; i < trialRuns.size(); i++) {
            String trial = trialRuns.get(i);
            String trialname = RMAIO.trim(trial, '-');
            if (!altNames.contains(trialname)) {
               NamedType nt = new ComputeConfigFileEditor$ConfigFilePanel$20(this, trialname, "Trial Run");
               items.add(nt);
            }
         }

         chooser.setObjectList(items);
         chooser.setMode(4);
         chooser.setTitle("Select Alternative");
         chooser.setVisible(true);
         // Cancelling the chooser adds nothing and leaves the tab unmodified.
         if (!chooser.ok()) {
            return;
         }
         // Only the single selected object is used, and its name becomes the new alternative's
         // name.
         NamedType namedType = (NamedType) chooser.getSelectedObject();
         String panameName = namedType.getName();

         //alternative entry, so it can be associated with the simulation entry
         AlternativeEntry alternativeEntry = new AlternativeEntry(simEntry);
         alternativeEntry.setName(panameName);
         //make a node for the tree
         ComputeConfigFileEditor$AlternativeNode newAltNode = new ComputeConfigFileEditor$AlternativeNode(editor, alternativeEntry);
         node.add(newAltNode);
         //add the alternative to the simulation entry
         simEntry.addAlternative(alternativeEntry);
         //update the tree
         updateTree(node, newAltNode);
         setModified(true);
      }
   }

   /**
    * Shows a newly added child: it tells the model of the insertion, expands the parent so the
    * child is visible, then selects the child unless it is an alternative.
    */
   private void updateTree(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
      int idx = parent.getIndex(child);
      // idx is -1 when the child is not actually attached to this parent, and then the view is
      // left alone.
      if (idx != -1) {
         //tell model to refresh display by inserting new node
         int indices[] = {idx};
         ((DefaultTreeModel) _tree.getModel()).nodesWereInserted(parent, indices);
         //expand the tree so we can see the new node
         TreeNode nodes[] = ((DefaultTreeModel) _tree.getModel()).getPathToRoot(parent);
         // The path comes from the model's path to the root, e.g. Watersheds then W1 for a new
         // simulation under watershed W1.
         TreePath path = new TreePath(nodes);
         _tree.expandPath(path);
         //select the newly added node
         TreeNode newNode[] = ((DefaultTreeModel) _tree.getModel()).getPathToRoot(child);
         if (!(child instanceof ComputeConfigFileEditor$AlternativeNode)) { //don't select for alternative
            path = new TreePath(newNode);
            _tree.setSelectionPath(path);
         }
      }
   }

   /**
    * Adds one watershed file, chosen starting from the base directory, as a new node under the
    * root.
    */
   protected void addWatershedAction() {

      JFileChooser chooser = new JFileChooser(_baseDirFld.getPath());
      chooser.setFileFilter(new RMAFilenameFilter(
              "wksp", "Watershed files"));

      int value = chooser.showOpenDialog(this);
      if (value != JFileChooser.APPROVE_OPTION) {
         return;
      }
      File file = chooser.getSelectedFile();
      if (file == null) {
         return;
      }
      String filename = file.getAbsolutePath();
      //update the base directory
      if (_rootNode.getChildCount() == 0) {
         // Only for the first watershed does the base directory become the path up to the base
         // folder: e.g. C:\proj\base\ws\a.wksp has \base\ at index 7, so substring(0, 12) gives
         // C:\proj\base. Paths without \base\ leave it as it is.
         int idx = filename.indexOf("\\base\\");
         if (idx != -1) {
            String dir = filename.substring(0, idx + 5);
            _baseDirFld.setText(dir);
         }
      }
      // The entry is built with the base directory as it stands after that update.
      WatershedEntry watershedEntry = new WatershedEntry(_baseDirFld.getPath());
      watershedEntry.setPath(filename);
      editor._lastDir = file.getParent();
      ComputeConfigFileEditor$WatershedNode watershedNode = new ComputeConfigFileEditor$WatershedNode(editor, watershedEntry);
      _rootNode.add(watershedNode);
      updateTree(_rootNode, watershedNode);
      setModified(true);
   }

   /**
    * Collects the files under dirToSearch whose file name, not full path, matches the glob, e.g.
    * *.wksp; an IOException during the walk is printed and the files found so far are returned.
    */
   public List<Path> searchForFiles(Path dirToSearch,
           final String globPattern, 
           final boolean recursive) {
         
         final PathMatcher matcher
                 = FileSystems.getDefault().getPathMatcher("glob:" + globPattern);
         final List files = new ArrayList<Path>();
         ComputeConfigFileEditor$ConfigFilePanel$21 fileVisitor = new ComputeConfigFileEditor$ConfigFilePanel$21(recursive, matcher, files);
         try {
            Files.walkFileTree(dirToSearch, fileVisitor);
         } catch (IOException ex) {
            ex.printStackTrace();
         }
         return files;

      }

   /**
    * Adds a watershed node for every .wksp file under the base directory, in walk order, skipping
    * paths that pass through an rss folder.
    */
   protected void addAllWatershedsAction() {
      String searchDir = _baseDirFld.getPath();
      Path searchDirPath = FileSystems.getDefault().getPath(searchDir);
      List<Path> files = searchForFiles(searchDirPath, "*.wksp", true);
      File file;
      String filename;
      for (Path p : files) {
         file = new File(p.toString());
         filename = file.getAbsolutePath();
         //update the base directory
         if (_rootNode.getChildCount() == 0) {
            // As in addWatershedAction, only the first file added to an empty root can reset the
            // base directory.
            int idx = filename.indexOf("\\base\\");
            if (idx != -1) {
               String dir = filename.substring(0, idx + 5);
               _baseDirFld.setText(dir);
            }
         }
         WatershedEntry watershedEntry = new WatershedEntry(_baseDirFld.getPath());
         watershedEntry.setPath(filename);
         editor._lastDir = file.getParent();
         ComputeConfigFileEditor$WatershedNode watershedNode = new ComputeConfigFileEditor$WatershedNode(editor, watershedEntry);
         _rootNode.add(watershedNode);
         updateTree(_rootNode, watershedNode);
      }
      // The tab is marked modified once, after the loop, whether or not any file was found.
      setModified(true);
   }

   /**
    * Adds a simulation node for each .simperiod file found under the rss folder of the watershed's
    * project; here the stored path is the absolute one.
    */
   protected void addAllSimulationsAction(ComputeConfigFileEditor$WatershedNode node) {   
      WatershedEntry watershedEntry = (WatershedEntry) node.getUserObject();
      String project = RMAIO.getDirectoryFromPath(watershedEntry.getPath());
      String searchDir = project + File.separator + "rss";
      Path searchDirPath = FileSystems.getDefault().getPath(searchDir);
      List<Path> files = searchForFiles(searchDirPath, "*.simperiod", false);
      File file;
      String filename;
      for (Path p : files) {
         System.out.println(String.format("Found matched file: '%s", p));
         file = new File(p.toString());
         filename = file.getAbsolutePath();
 
         //associate the new simulation with this watershed entry
         List<String> simNames = node.getSimulations();

         // Duplicates are checked against the node's stored simulation paths, compared as whole
         // strings.
         if (simNames.contains(filename)) {
            JOptionPane.showMessageDialog(this, "Simulation " + filename + " is already selected for watershed " + watershedEntry.toString());
         } else {
            //add the simulation entry to the list
            SimulationEntry simulationEntry = new SimulationEntry(watershedEntry);
            watershedEntry.addSimulation(simulationEntry);
            simulationEntry.setPath(filename);
            ComputeConfigFileEditor$SimulationNode newSimNode = new ComputeConfigFileEditor$SimulationNode(editor, simulationEntry);
            node.add(newSimNode);
            updateTree(node, newSimNode);
            setModified(true);
         }
      }
      
   }

   /**
    * Same steps and result as addAlternativeAction: the one alternative or trial run chosen is
    * added under the simulation node.
    */
   protected void addAllAlternativesAction(ComputeConfigFileEditor$SimulationNode node) {
      
      
      SimulationEntry simEntry = (SimulationEntry) node.getUserObject();
       WatershedEntry watershedEntry = simEntry.getWatershed();
       String project = RMAIO.getDirectoryFromPath(watershedEntry.getPath());
       String simName = simEntry.getPath();
       File simFile = new File(project, simName);

       System.out.println("addAlternativeAction:reading file " + simFile.getAbsolutePath());

       BufferedReader reader = null;
       SimulationPeriod simulationPeriod = new SimulationPeriod();
       boolean readOK = false;
       try {
          reader = new BufferedReader(new FileReader(simFile));
          HecAsciiDeserializer deserializer = new HecAsciiDeserializer(reader);
          readOK = deserializer.deserializeObject(simulationPeriod) || simulationPeriod.readFile(new hec.io.Identifier(simFile.getAbsolutePath())); // the simulation's own file form

       } catch (FileNotFoundException ex) {
          System.out.println("FileNotFoundException " + ex);
          ex.printStackTrace();
       } finally {
          try {
             if (reader != null) {
                reader.close();
             }
          } catch (IOException ex) {
             ;
          }
       }
       if (readOK) {
          List<String> altNames = node.getAlternativeNames();
          String[] simulations = simulationPeriod.getAlternatives();
          ObjectChooser chooser = new ObjectChooser(editor, true);
          Vector<NamedType> items = new Vector<NamedType>(simulations.length);
          for (int i = 0; i < simulations.length; i++) {
             String alt = simulations[i];
             String altname = RMAIO.trim(alt, '-');
             if (!altNames.contains(altname)) {
                NamedType nt = new ComputeConfigFileEditor$ConfigFilePanel$22(this, altname, "Simulation Run");
                items.add(nt);
             }
          }
          Vector<String> trialRuns = simulationPeriod.getTrialRunNames();
          for (int i = 0; i < trialRuns.size(); i++) {
             String trial = trialRuns.get(i);
             String trialname = RMAIO.trim(trial, '-');
             if (!altNames.contains(trialname)) {
                NamedType nt = new ComputeConfigFileEditor$ConfigFilePanel$23(this, trialname, "Trial Run");
                items.add(nt);
             }
          }

          chooser.setObjectList(items);
          chooser.setMode(4);
          chooser.setTitle("Select Alternative");
          chooser.setVisible(true);
          if (!chooser.ok()) {
             return;
          }
          NamedType namedType = (NamedType) chooser.getSelectedObject();
          String panameName = namedType.getName();

          //alternative entry, so it can be associated with the simulation entry
          AlternativeEntry alternativeEntry = new AlternativeEntry(simEntry);
          alternativeEntry.setName(panameName);
          //make a node for the tree
          ComputeConfigFileEditor$AlternativeNode newAltNode = new ComputeConfigFileEditor$AlternativeNode(editor, alternativeEntry);
          node.add(newAltNode);
          //add the alternative to the simulation entry
          simEntry.addAlternative(alternativeEntry);
          //update the tree
          updateTree(node, newAltNode);
          setModified(true);
       }
      
   }

   /**
    * Saves this tab, first naming the file through a save dialog when the config path is empty;
    * the tab loses its modified mark only if saveFile reports success.
    */
   protected void saveForm() {
      
      String configFileName = _configFileFld.getPath();
      if (configFileName.length() == 0) {//this is a new file
         //select the panel
         int i = editor._tabbedPane.indexOfComponent(this);
         // This tab is brought to the front so the user can see which file the dialog is naming,
         // since Save runs over every tab.
         editor._tabbedPane.setSelectedIndex(i);
         
         JFileChooser fc = new JFileChooser(editor._lastDir);
         int returnVal = fc.showSaveDialog(this);
         if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
         }
         File file = fc.getSelectedFile();
         configFileName = file.getAbsolutePath();
         // The field is set before saving because setModified builds the tab title from it.
         _configFileFld.setText(configFileName);
         updateTitle(configFileName);
         
         editor.addReloadMenuItem(configFileName);
         editor._tabbedPane.setTitleAt(i, RMAIO.getFileFromPath(configFileName));
      }
      SimTestConfigFile simTestConfigFile = new SimTestConfigFile(configFileName);
      List<WatershedEntry> watersheds = getWatershedList();
      simTestConfigFile.setBaseDirectory(_baseDirFld.getPath());
      simTestConfigFile.setWatersheds(watersheds);
      // On failure the modified mark stays, so the tab title keeps its asterisk.
      if (simTestConfigFile.saveFile(null)) {
         setModified(false);
      }
   }

   /**
    * Always asks for a new name and saves there; the tab title switches to the new name when
    * setModified(false) runs after a successful save.
    */
   protected void saveFormAs() {
      JFileChooser fc = new JFileChooser(editor._lastDir);
      int returnVal = fc.showSaveDialog(this);
      if (returnVal != JFileChooser.APPROVE_OPTION) {
         return;
      }
      File file = fc.getSelectedFile();
      String configFileName = file.getAbsolutePath();
      _configFileFld.setText(configFileName);
      updateTitle(configFileName);
      editor.addReloadMenuItem(configFileName);
      SimTestConfigFile simTestConfigFile = new SimTestConfigFile(configFileName);
      List<WatershedEntry> watersheds = getWatershedList();
      simTestConfigFile.setBaseDirectory(_baseDirFld.getPath());
      simTestConfigFile.setWatersheds(watersheds);
      if (simTestConfigFile.saveFile(null)) {
         setModified(false);
      }
      
   }

   // now get the list of Watersheds defined with tree
   private List<WatershedEntry> getWatershedList() {
      int count = _rootNode.getChildCount();
      List<WatershedEntry> watersheds = new ArrayList<WatershedEntry>(count);
      for (int i = 0; i < count; i++) {
         // Every root child is taken as a watershed node, and each entry carries the simulations
         // and alternatives added under it.
         ComputeConfigFileEditor$WatershedNode node = (ComputeConfigFileEditor$WatershedNode) _rootNode.getChildAt(i);
         WatershedEntry watershedEntry = (WatershedEntry) node.getUserObject();
         watersheds.add(watershedEntry);
      }
      return watersheds;
   }

   /**
    * Runs when the config field picks or enters a path: any pending changes are offered for
    * saving, then the tree reloads from the new path.
    */
   protected void configFilePathChanged() {
      if (isModified()) {
         editor.askToSave();
      }
      fillForm();
   }

   /**
    * Besides setting the flag, rebuilds the tab title from RMAIO.getFileFromPath of the config
    * path, with an asterisk appended while modified and dropped once saved.
    */
   @Override
   public void setModified(boolean modified) {
      super.setModified(modified);
      int i = editor._tabbedPane.indexOfComponent(this);
      String configFileName = _configFileFld.getPath();
      if(modified){
         editor._tabbedPane.setTitleAt(i, RMAIO.getFileFromPath(configFileName)+ "*");
      } else {
         editor._tabbedPane.setTitleAt(i, RMAIO.getFileFromPath(configFileName));
      }      
   }


   /**
    * Loads the config file named in the field into this tab, setting the base directory, the tree
    * and the last directory, then clears the modified mark.
    */
   protected void fillForm() {
      String filename = _configFileFld.getPath();
      int i = editor._tabbedPane.indexOfComponent(this);
      // A blank tab, such as the frame's initial one, takes its title from the file being loaded.
      if("".equals(editor._tabbedPane.getTitleAt(i))){
         String title = RMAIO.getFileFromPath(filename);
         editor._tabbedPane.setTitleAt(i, title);
      }
      File file = new File(filename);
      // A missing file is reported and the current tree is kept, with the modified state
      // unchanged.
      if (!file.exists()) {
         JOptionPane.showMessageDialog(this,
                 file.getAbsolutePath() + " doesn't exist.");
         return;
      }
      // Only files that exist reach the Reload menu.
      editor.addReloadMenuItem(file.getAbsolutePath());
      SimTestConfigFile simTestConfigFile = new SimTestConfigFile(filename);
      simTestConfigFile.loadFile();
      updateTitle(filename);
      String baseDir = simTestConfigFile.getBaseDirectory();
      _baseDirFld.setText(baseDir);
      List<WatershedEntry> watersheds = simTestConfigFile.getWatersheds();
      buildTree(watersheds);
      // Choosers that start from the last directory then open in the base directory.
      editor._lastDir = _baseDirFld.getText();
      // Cleared last, because buildTree and the field updates are a load, not an edit.
      setModified(false);

   }

   private void updateTitle(String filename) {
   }

   /**
    * Rebuilds the whole tree from the entries, nesting simulation nodes under watershed nodes and
    * alternative nodes under simulations, then one nodeStructureChanged call refreshes the view;
    * the root is a plain node, so clearing it changes no entries.
    */
   private void buildTree(List<WatershedEntry> watersheds) {
      _rootNode.removeAllChildren();
      for (int i = 0; i < watersheds.size(); i++) {
         WatershedEntry watershedEntry = watersheds.get(i);
         ComputeConfigFileEditor$WatershedNode watershedNode = new ComputeConfigFileEditor$WatershedNode(editor, watershedEntry);
         List<SimulationEntry> simulations = watershedEntry.getSimulations();
         for (int j = 0; j < simulations.size(); j++) {
            SimulationEntry simulationEntry = simulations.get(j);
            ComputeConfigFileEditor$SimulationNode simNode = new ComputeConfigFileEditor$SimulationNode(editor, simulationEntry);
            watershedNode.add(simNode);
            List<AlternativeEntry> alternatives = simulationEntry.getAlternatives();
            for (int k = 0; k < alternatives.size(); k++) {
               AlternativeEntry alternativeEntry = alternatives.get(k);
               ComputeConfigFileEditor$AlternativeNode altNode = new ComputeConfigFileEditor$AlternativeNode(editor, alternativeEntry);
               simNode.add(altNode);
            }
         }
         _rootNode.add(watershedNode);
      }
      ((DefaultTreeModel) _tree.getModel()).nodeStructureChanged(_rootNode);
   }

}
