/*
 * Hosts the release allocation editor: a tree of allocation sets, conditional blocks, conditionals
 * and controller nodes on the left, and on the right a card panel showing the editor for the
 * selected node. The data provider supplies the top-level nodes, and updateTree rebuilds the tree
 * from them and selects the first row. treeSelectionChanged sends each selection to the
 * allocation, if-block or conditional editor, and swaps the context menu items published through
 * the panel's lookup. savePanel writes the shown editor back into the selected node, then
 * validates the op set's allocation object and asks the user whether to continue if validation
 * fails.
 */
package hec.rss.client;

import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.client.releaseAllocation.ReleaseAllocationJTree;
import hec.rss.model.OpController;
import hec.rss.model.OpSet;
import hec.rss.model.ReleaseAllocation;
import hec.rss.model.ReleaseAllocationObject;
import hec.rss.model.ReleaseAllocationSet;
import hec.rss.model.ReservoirOp;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

import rma.swing.AbstractJPanel;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;

@SuppressWarnings("serial")
public class ReleaseAllocationPanel extends DefaultJPanel
    implements
      LookupProvider,
      OperationsTab {
  /**
   * This HTML tooltip is shared by the renderers and the stepped editor to mark the default set as
   * not editable.
   */
  static String defaultSetMessage = "<HTML>The <B>Default Allocation Set</B> is not editable.<br>Please create a new Release Allocation Set in order to customize.</HTML>";
  /**
   * createControls sets this flag, and setReleaseAllctionDataProvider and savePanel check it
   * before building controls.
   */
  private boolean       _controlsCreated;
  ReleaseAllocationJTree        _tree;
  private JSplitPane    _splitPane;
  /**
   * Only the if-block and conditional editors are stored here to be told on deselection. The
   * allocation editor saves through its own setSelectedNode instead.
   */
  private AbstractJPanel         _currentEditorPanel = null;
  ReleaseAllocationPanel$AllocationPanel       _allocationPanel;
  ConditionalPanel              _conditionalPanel;
  IfBlockPanel                  _ifBlockPanel;

  private JPanel                _cardPanel;

  private TreeSelectionListener _treeSelectionListener;

  private JOperationsPanel      _operationsPanel;

  /**
   * This lookup is backed by _instanceContent and holds one MenuItemProvider at a time, replaced
   * when a node with its own provider is selected.
   */
  private Lookup                _lookup;
  private InstanceContent       _instanceContent;
  private MenuItemProvider      _menuItemProvider;
  ReleaseAllocationPanelDataProvider _provider;

  /**
   * A single listener is created and moved between providers, so a replaced provider no longer
   * triggers tree rebuilds.
   */
  ReleaseAllocationPanel$ReleaseAllocationSetProviderPropertyChangeListener _listener =
    new ReleaseAllocationPanel$ReleaseAllocationSetProviderPropertyChangeListener(this);

  /**
   *  Returns an instance of ReleaseAllocationPanel
   */
  public ReleaseAllocationPanel() {
    _instanceContent = new InstanceContent();
    _lookup = new AbstractLookup(_instanceContent);

    // The panel starts with an empty menu, so the lookup already holds a provider before any node
    // is selected.
    _menuItemProvider =
      new ReleaseAllocationPanel$MenuItemProviderImpl(this, Collections.EMPTY_LIST);

    _instanceContent.add(_menuItemProvider);

    createControls();
  }

  /**
   * Controls the visibility of this panel
   *
   * @param b
   *          if the panel should be visible or not
   */
  public void setVisible(boolean b) {
    super.setVisible(b);
    // The divider is reset each time the panel is shown, giving the tree 25% of the width and the
    // editor 75%.
    if (b) _splitPane.setDividerLocation(0.25);
  }

  /**
   * Returns true if control is currently created in this panel, false otherwise
   *
   * @return true if controls are created, false otherwise
   */
  public boolean areControlsCreated() {
    return _controlsCreated;
  }

  /**
   * Creates controls for all objects in panel, sets layout
   */
  public void createControls() {
    _controlsCreated = true;

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    _tree = new ReleaseAllocationJTree() {
      // Conditional-block nodes and set-container nodes refuse to collapse. Expanding them, and
      // every change to any other node, goes through as usual.
      protected void setExpandedState(TreePath path, boolean state) {
        Object node = path.getLastPathComponent();
        if (!state && (node instanceof ReleaseAllocationConditionalBlockTreeNode
            || node instanceof ReleaseAllocationConditionalBlockTreeNode.ReleaseAllocationSetContainerTreeNode)) {
          return; // can't close these
        }
        else {
          super.setExpandedState(path, state);
        }
      }

      public Dimension getPreferredScrollableViewportSize() {
        Dimension size = super.getPreferredScrollableViewportSize();
        size.width = 300;

        return size;
      }

      // Hovering with Ctrl, Alt and Shift held shows a diagnostic tooltip with the node's class
      // and, for controller nodes, the release element's name and class. Otherwise the normal
      // tooltip is shown.
      public String getToolTipText(MouseEvent evt) {
        int row = getRowForLocation(evt.getX(), evt.getY());
        if (row >= 0 && evt.isAltDown() && evt.isControlDown() && evt.isShiftDown()) {
          TreePath path = getPathForRow(row);
          if (path == null) return super.getToolTipText(evt);

          Object node = path.getLastPathComponent();
          StringBuilder buf = new StringBuilder();
          buf.append("<html>Tree Node " + node.getClass());
          if (node instanceof OpControllerTreeNode) {
            OpControllerTreeNode opNode = (OpControllerTreeNode)node;
            OpController controller = opNode.getController();
            buf.append("<br>Release Element is " + controller.getReleaseElement().getName());
            buf.append("<br>Release Element " + controller.getReleaseElement().getClass());
          }

          buf.append("</html>");
          return buf.toString();
        }
        return super.getToolTipText(evt);
      }
    };

    // enable tooltips for tree components
    ToolTipManager.sharedInstance().registerComponent(_tree);

    _tree.addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent evt) {
        // The context menu is built fresh for each click from the clicked node's own
        // MenuItemProvider. Clicks off any node, on a node that is not a LookupProvider, or on a
        // node without a provider show nothing.
        if (evt.isPopupTrigger()) {
          TreePath clickedPath = _tree.getPathForLocation(evt.getX(), evt.getY());
          if (clickedPath == null) return;

          Object node = clickedPath.getLastPathComponent();
          if (!(node instanceof LookupProvider)) return;

          LookupProvider lookupProvider = (LookupProvider)node;
          Lookup nodeLookup = lookupProvider.getLookup();
          MenuItemProvider provider = nodeLookup.lookup(MenuItemProvider.class);
          if (provider == null) return;

          List menuItems = provider.getMenuItems();
          JPopupMenu popup = new JPopupMenu();
          for (Iterator iter = menuItems.iterator(); iter.hasNext();) {
            Action action = (Action)iter.next();
            // A null entry becomes a separator, so the list (a, null, b) gives a, a divider, then
            // b.
            if (action != null) {
              popup.add(action);
            }
            else {
              popup.addSeparator();
            }
          }

          popup.show(_tree, evt.getX(), evt.getY());
        }
      }
    });

    _cardPanel = new JPanel(new CardLayout());
    // This blank card is shown whenever no editor applies to the selected node.
    _cardPanel.add(new JPanel(), "NULLPANEL");

    _allocationPanel = new ReleaseAllocationPanel$AllocationPanel(this);
    _cardPanel.add(_allocationPanel, "ALLOCATIONPANEL");

    _ifBlockPanel = new IfBlockPanel();
    _cardPanel.add(_ifBlockPanel, "IFBLOCKPANEL");

    _conditionalPanel = new ConditionalPanel();
    // _operationsPanel is still null here, because the field is only assigned in
    // setOperationsPanel, which passes the real panel on later.
    _conditionalPanel.setParent(_operationsPanel);
    _cardPanel.add(_conditionalPanel, "CONDITIONALPANEL");
    CardLayout cl = (CardLayout)_cardPanel.getLayout();
    cl.show(_cardPanel, "ALLOCATIONPANEL");

    JScrollPane scrollPane = new JScrollPane(_tree);
    // With continuous layout off, the split pane resizes its children only when the divider is
    // released.
    _splitPane =
      new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, scrollPane, _cardPanel);

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.insets = RmaInsets.insets(5, 5, 0, 5);
    add(_splitPane, gbc);

    _treeSelectionListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent evt) {
        treeSelectionChanged(evt);
      }
    };
    _tree.addTreeSelectionListener(_treeSelectionListener);
  }

  public void setReservoirOp(ReservoirOp op) {}

  void setOperationsPanel(JOperationsPanel panel) {
    _operationsPanel = panel;
    _conditionalPanel.setParent(_operationsPanel);
  }

  public Lookup getLookup() {
    return _lookup;
  }

  /**
   * Sets the data provider for this panel.  Creates the controls first if
   * they have not been created yet.
   *
   * @param provider
   *                the ReleaseAllocationPanelDataProvider that will supply data
   *                for this panel.
   */
  public void setReleaseAllctionDataProvider(ReleaseAllocationPanelDataProvider provider) {
    if (!areControlsCreated()) {
      createControls();
    }

    // Clearing _currentNode stops the next setSelectedNode from writing the editor's data into a
    // node belonging to the previous provider.
    _allocationPanel._currentNode = null;
    // The listener is moved from the old provider to the new one, so only the current provider
    // triggers rebuilds.
    if (_provider != null) _provider.removePropertyChangeListener(_listener);
    _provider = provider;
    _provider.addPropertyChangeListener(_listener);

    updateTree();
    // Loading a provider does not count as a user edit, so the modified flag is cleared after the
    // rebuild.
    setModified(false);
  }

  void updateTree() {
    List nodes = _provider.getReleaseAllocationNodes(_tree);

    // build up our tree model
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    MutableTreeNode node;
    // The allocation editor is made editable with TRUE, then switched to FALSE as soon as a node
    // named "Default Allocation Set" is found. One default set among the nodes therefore makes the
    // editor read-only for every node.
    _allocationPanel.setDisabled(Boolean.TRUE);
    for (Iterator iter = nodes.iterator(); iter.hasNext();) {
      node = (MutableTreeNode)iter.next();
      rootNode.add(node);
      if ("Default Allocation Set".equals(node.toString())) {
        _allocationPanel.setDisabled(Boolean.FALSE);
      }
    }

    // A new hidden root is made on each rebuild, so the provider's nodes appear as the top-level
    // entries.
    _tree.setModel(new DefaultTreeModel(rootNode));
    _tree.setCellRenderer(new ReleaseAllocationPanel$DisabledTreeDefaultAllocationToolTipRenderer(this, new ResTreeCellRenderer()));
    _tree.setRootVisible(false);
    expandAllTreeNodes();
    // Selecting row 0 fires treeSelectionChanged, which loads the first node into its editor; an
    // empty tree selects nothing.
    _tree.setSelectionRow(0);
  }

  public void fillPanel() {}

  public void clearForm() {
  }

  /**
   * Expands the whole tree of ops and their allocation tables
   */
  public void expandAllTreeNodes() {
    // Rows are expanded one at a time. getRowCount grows as rows expand, so the loop also reaches
    // nested nodes.
    for (int i = 0; i < _tree.getRowCount(); i++) {
      _tree.expandRow(i);
    }
  }

  void treeSelectionChanged(TreeSelectionEvent evt) {
    // Deselection events carry no new lead path and change nothing.
    if (evt.getNewLeadSelectionPath() == null) return;

    TreePath selPath = evt.getNewLeadSelectionPath();
    Object node = selPath.getLastPathComponent();
    OpControllerTreeNode opNode =
      node instanceof OpControllerTreeNode ? (OpControllerTreeNode)selPath.getLastPathComponent()
                                          : null;
    ConditionalBlockTreeNode blockNode =
      node instanceof ConditionalBlockTreeNode ? (ConditionalBlockTreeNode)node
                                              : null;
    ConditionalTreeNode conditionalNode =
      node instanceof ConditionalTreeNode ? (ConditionalTreeNode)node
                                         : null;

    // The previous if-block or conditional editor saves its edits before the cards change.
    if (_currentEditorPanel != null) {
      _currentEditorPanel.deselectPanel();
    }
    _currentEditorPanel = null;

    if (node instanceof LookupProvider) {
      LookupProvider lookupProvider = (LookupProvider)node;
      Lookup nodeLookup = lookupProvider.getLookup();
      MenuItemProvider provider = nodeLookup.lookup(MenuItemProvider.class);
      if (provider != null) {
        List menuItems = provider.getMenuItems();

        // The old provider is removed before the new one is added, so the lookup never holds two
        // MenuItemProviders. A node without a provider leaves the previous menu in place.
        _instanceContent.remove(_menuItemProvider);

        _menuItemProvider = new ReleaseAllocationPanel$MenuItemProviderImpl(this, menuItems);
        _instanceContent.add(_menuItemProvider);
      }
    }

    CardLayout cl = (CardLayout)_cardPanel.getLayout();
    // The blank card is shown first, and each matching branch below replaces it. A node that
    // matches none of the three types leaves the blank card.
    cl.show(_cardPanel, "NULLPANEL");
    if (opNode != null) {
      // Modified events are ignored while the allocation editor loads, so filling its controls,
      // and saving the previous node inside that call, does not mark the panel as edited.
      setIgnoreModifiedEvents(true);
      _allocationPanel.setSelectedNode(opNode);
      setIgnoreModifiedEvents(false);
      cl.show(_cardPanel, "ALLOCATIONPANEL");
    }

    if (blockNode != null) {
      ConditionalBlock block = blockNode.getConditionalBlock();
      _ifBlockPanel.setConditionalBlock(block);
      cl.show(_cardPanel, "IFBLOCKPANEL");
      _currentEditorPanel = _ifBlockPanel;
    }

    if (conditionalNode != null) {
      Conditional conditional = conditionalNode.getConditional();
      _conditionalPanel.setConditional(conditional);
      cl.show(_cardPanel, "CONDITIONALPANEL");
      _currentEditorPanel = _conditionalPanel;
    }
  }

  /**
   * Saves the data in this panel to the appropriate place.  Returns false if
   * the release allocation data fails validation and the user chooses not to
   * continue, true otherwise.
   *
   * @return false if the user cancels after a validation error, true otherwise
   */
  public boolean savePanel() {
    if (!_controlsCreated) createControls();
    TreePath selPath = _tree.getSelectionPath();
    if (selPath == null) return true;

    Object node = selPath.getLastPathComponent();
    if (node == null) return true;

    // Only the editor for the selected node's type is asked for data, and with else-if the first
    // matching type wins.
    if (node instanceof ConditionalTreeNode)
      _conditionalPanel.savePanel();
    else if (node instanceof ConditionalBlockTreeNode)
      _ifBlockPanel.savePanel();
    else if (node instanceof OpControllerTreeNode) {
      ReleaseAllocation releaseAllocation = _allocationPanel.getReleaseAllocation();
      // A null result, such as the one from a balanced table containing a row that is not a
      // controller, leaves the node's stored allocation unchanged.
      if (releaseAllocation != null) {
        OpControllerTreeNode opNode = (OpControllerTreeNode)node;
        opNode.setReleaseAllocation(releaseAllocation);
      }
    }
    else if (node instanceof LookupProvider) {
      LookupProvider lp = (LookupProvider)node;
      Lookup l = lp.getLookup();
      ReleaseAllocationSet set = l.lookup(ReleaseAllocationSet.class);
      if (set != null)
        _allocationPanel.getReleaseAllocation();
    }

    OpSet provider = _provider.getOpSet();

    // make sure there are no problems with release allocation data
    ReleaseAllocationObject obj = provider.getReleaseAllocationObject();
    // Validation runs after any node type is saved. A VerifyError's message is shown in a yes/no
    // prompt, and only Yes lets the save succeed.
    try {
      obj.validate();
    }
    catch (VerifyError ve) {
      int answer =
        JOptionPane.showConfirmDialog(this, ve.getMessage() + "\nContinue?", "Error",
                                      JOptionPane.YES_NO_OPTION,
                                      JOptionPane.ERROR_MESSAGE);

      // Any answer other than Yes, including closing the dialog, makes the save return false.
      if (answer != JOptionPane.YES_OPTION) {
        return false;
      }
    }

    return true;
  }
}
