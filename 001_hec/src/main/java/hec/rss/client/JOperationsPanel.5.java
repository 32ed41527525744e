package hec.rss.client;

import hec.gui.NameDialog;
import hec.model.Conditional;
import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.Element;
import hec.rss.model.OpController;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssConditional;
import hec.rss.model.RssNode;
import hec.rss.model.StorageZone;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.RmaJComboBox;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * This panel edits one reservoir's operation sets, whose zones, rules and if blocks appear as a
 * tree rooted at _root. Commands act on whichever tree node is currently selected.
 */
public class JOperationsPanel extends DefaultJPanel
  implements ElementOpsEditorPanel, ClipboardOwner, ActionListener, ItemListener,
    ChangeListener, TreeSelectionListener, FindListener {

  JDialog _parent = null;
  ReservoirElement _reservoir = null;
  ReservoirOp _resOp = null;
  OpSet _currentOpSet = null;

  Conditional _currentConditional = null;

  //Stuff used to describe the current selected object.
  ConditionalBlock _currentIfBlock = null;
  StorageZone _currentZone = null;
  OpRuleRef _currentRuleRef = null;
  OpRule _currentRule = null;

  DefaultMutableTreeNode _root = new DefaultMutableTreeNode("root");
  RuleDlg _ruleDlg;

  JStorageZonePanel jStorageZonePanel;
  ConditionalPanel conditionalPanel;
  JTree jZoneTree;

  RmaJComboBox jOpsComboBox;
  JMenuItem _pasteConditionalMenu;
  JMenuItem jNewConditionalBlockMenuItem;
  /**
   * This single-slot buffer is reused for the child index passed to nodesWereRemoved.
   */
  int intarray[] = new int[1];

  public void mDecisionIntervalSet_ActionCommand() {

    if (_currentOpSet == null) {
      RMAIO.postError(this, "No Operation set to decide intervals");
      return;
    }

    // _parent must be a ReservoirJFrame here, or this cast throws ClassCastException.
    ResDecisionIntervalEditor editor = new ResDecisionIntervalEditor( (ReservoirJFrame)
                                                                      _parent, true,
        _reservoir.getName(), _currentOpSet.getDisplayName(), _currentOpSet.getDecisionSchedule());
    editor.setVisible(true);
    // The op set and the panel are marked modified only when the editor is confirmed.
    if (editor.isOK() ) {
      _currentOpSet.setModified(true);
      setModified(true);
    }

  }

  /**
 * This function is called when new zone is added to existing operation set
 */
  public void mNewZone_ActionPerformed() {

    if (_currentOpSet == null) {
      RMAIO.postError(this, "Create a Operation Set first");
      return;
    }
    NameDialog nd = new NameDialog(_parent, "New Zone", true);
    nd.setNameFieldDocument(new DssPathnamePartDocument());
    nd.setVisible(true);
    if (nd.isCanceled())
      return;

    String zoneName = nd.getName();
    String zoneDesc = nd.getDescription();

    if (zoneName.equals("")) {
      RMAIO.postError(this, "Cannot have blank name");
      return;
    }

    if (_resOp == null) {
      RMAIO.postError(this, "Unable to create new zone. NULL Reservoir Op Object");
      return;
    }
    // Duplicate names are found by exact, case-sensitive comparison with each zone's toString.
    Vector vec = _currentOpSet.getSortedZoneVector();
    for (int i = 0; i < vec.size(); i++) {
      String name = vec.get(i).toString();
      if (zoneName.equals(name)) {
        RMAIO.postError(this, name + " Zone already exists");
        return;
      }
    }

    StorageZone newZone = _currentOpSet.addNewStorageZone(zoneName);
    if (newZone == null)
      return;
    newZone.setDescription(zoneDesc);
    jStorageZonePanel.addData(newZone);

    // The listener is detached while the tree is rebuilt and expanded, so those changes do not
    // reach this panel's selection handling. It is reattached before setSelectionPath, so
    // selecting the new zone does notify the panel.
    jZoneTree.removeTreeSelectionListener(this);
    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newZone);
    // Zone nodes are always direct children of the root, which getNodeForZone relies on.
    _root.add(newNode);
    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    model.nodeStructureChanged(_root);
    expandAllTreeNodes();
    jZoneTree.addTreeSelectionListener(this);
    TreePath rootPath = new TreePath(_root);
    TreePath tpath = rootPath.pathByAddingChild(newNode);
    jZoneTree.setSelectionPath(tpath);

    setModified(true);
  }

  /**
   * This function is invoked when a zone is to be removed from an existing zone
   * collection
   */
  public void mRemoveZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone Selected.", "PriroVan - Delete Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    int option = JOptionPane.showConfirmDialog( this,
        "Delete Storage Zone \"" + _currentZone.getName() + "\"",
        "PriroVan - Delete Storage Zone", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);

    if (option != JOptionPane.OK_OPTION)
      return;

    // Zones are deleted by index. The tree is then rebuilt by fillPanel rather than by removing
    // the node.
    _currentOpSet.deleteZone(_currentZone.getIndex());
    _currentZone = null;
    // With no zone selected, a new if block has nowhere to go, so its menu item is disabled.
    jNewConditionalBlockMenuItem.setEnabled(false);
    _currentRule = null;

    //remove nodes too
    fillPanel(_currentOpSet);
    setModified(true);
  }

  /**
   * This function is invoked when a zone is to be renamed from an existing zone
   * collection
   */
  public void mRenameZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone Selected.", "PriroVan - Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    NameDialog fnDlg = new NameDialog(_parent, "Rename Zone", true);
    fnDlg.setNameFieldDocument(new DssPathnamePartDocument());
    fnDlg.setName(_currentZone.getName());
    fnDlg.setDescription(_currentZone.getDescription());

    // The names of every zone in the set, including the one being renamed, are handed to the
    // dialog.
    Vector vec = _currentOpSet.getSortedZoneVector();
    int size = vec.size();
    Vector existingNames = new Vector(size);
    for (int i = 0; i < size; i++) {
      StorageZone zone = (StorageZone) vec.get(i);
      existingNames.add(zone.getName());
    }
    fnDlg.setExistingNames(existingNames);

    fnDlg.setVisible(true);
    if (fnDlg.isCanceled())
      return;
    _currentZone.setName(fnDlg.getName());
    _currentZone.setDescription(fnDlg.getDescription());

    TreePath tpath = jZoneTree.getSelectionPath();
    jStorageZonePanel.setZoneName(_currentZone.getName());

    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    // Only the label changed, so nodeChanged is enough to repaint the selected node without
    // rebuilding the tree.
    model.nodeChanged( (TreeNode) tpath.getLastPathComponent());

    setModified(true);
  }

  public void mRenameRule_ActionPerformed() {
    if (_currentRule == null) {
      JOptionPane.showMessageDialog(this, "No Rule Selected.", "PriroVan - Rule Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    NameDialog fnDlg = new NameDialog(_parent, "Rename Rule", true);
    fnDlg.setNameFieldDocument(new DssPathnamePartDocument());
    fnDlg.setName(_currentRule.getName());
    fnDlg.setDescription(_currentRule.getDescription());

    // For rules, the set of names handed to the dialog covers local and downstream rules.
    Vector vec = getLocalAndDownstreamRules();
    int size = vec.size();
    Vector existingNames = new Vector(size);
    for (int i = 0; i < size; i++) {
      OpRule rule = (OpRule) vec.get(i);
      existingNames.add(rule.getName());
    }
    fnDlg.setExistingNames(existingNames);

    fnDlg.setVisible(true);
    if (fnDlg.isCanceled())
      return;
    _currentRule.setName(fnDlg.getName());
    _currentRule.setDescription(fnDlg.getDescription());

    // nodeStructureChanged drops the selection under the root, so the path saved before the
    // rebuild is restored afterwards.
    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    model.nodeStructureChanged(_root);
    expandAllTreeNodes();
    setModified(true);
    jZoneTree.setSelectionPath(tpath);
  }

  public void mNewRule_ActionPerformed() {

    // The op set is reread from the combo box, so the rule goes into whichever set is shown now.
    _currentOpSet = (OpSet) jOpsComboBox.getSelectedItem();
    if (_currentOpSet == null) {
      JOptionPane.showMessageDialog(this, "Create Operation Set before creating rules.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    TreePath tpath = jZoneTree.getSelectionPath();
    if (tpath == null) {
      RMAIO.postWarning(this, "Need to select a Zone First");
      return;
    }
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getLastPathComponent();
    if (selectedNode == null)
      return;
    _currentZone = getZoneForNode(selectedNode);
    tpath = new TreePath(selectedNode.getPath());

    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "Create Zones before creating rules.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // The inactive zone never holds rules. This method rejects it, and the all-zones actions skip
    // it.
    if (_currentZone.getIndex() == _currentOpSet.getInactiveZoneIndex()) {
      JOptionPane.showMessageDialog(this, "Cannot create rules for Inactive Zone.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (_ruleDlg == null) {
      // The dialog is built once and reused, but its rule list is refreshed from _resOp on every
      // call.
      _ruleDlg = new RuleDlg(_parent, true, _resOp);
    }
    _ruleDlg.setResOpSetRules(_resOp);
    if (_parent instanceof ReservoirJFrame) {
      Vector dnstrm = ( (ReservoirJFrame) _parent).getDownStreamLocationVec();
      _ruleDlg.setDownstreamLocationVec(dnstrm);

      //find downstream Nodes that match water quality sites
      ArrayList wqSitesList = new ArrayList();
      // A water quality site is a downstream node whose name ends in "Tailwater" and whose
      // upstream element's top parent is this reservoir.
      Predicate<RssNode> wqSiteTest = node -> {
        if (node.toString().endsWith("Tailwater") && node.getUpstreamElement() != null)
          if (node.getUpstreamElement().getTopParent().equals(_reservoir))
            return true;
        return false;
      };
      ( (Element) _reservoir).getSystem().getDownstreamNodeList(_reservoir, wqSitesList, wqSiteTest);

      _ruleDlg.setDownstreamWQLocations(wqSitesList);
    }

    _ruleDlg.setVisible(true);
    String name = _ruleDlg.getName().trim();
    if (_ruleDlg.isCanceled())
      return;

    OpController opc = _ruleDlg.getSelectedController();
    if (opc == null) {
      JOptionPane.showMessageDialog(this, "No Release Location selected for Rule.",
                                    "PriroVan - New Rule Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The parent window is brought back to front after the modal dialog closes.
    _parent.toFront();

    // Rule names must be unique within the chosen controller. OK restarts the whole new-rule flow,
    // reusing the same dialog; Cancel abandons it.
    OpRule ruleCheck = opc.getRule(name);
    if (ruleCheck != null) {
      int option = JOptionPane.showConfirmDialog(this,
                                                 "The rule name has to be unique.\nPlease enter a new name.",
                                                 "", JOptionPane.OK_CANCEL_OPTION,
                                                 JOptionPane.INFORMATION_MESSAGE);
      if (option == JOptionPane.OK_OPTION)
        mNewRule_ActionPerformed();
      return;
    }

    OpRule newRule = opc.newRule(_ruleDlg.getRuleType(), name, _ruleDlg.getDnstrmNodeIndex());
    if (newRule != null) {
      //adjust selected node to be parent node (the node that needs to be updated)
      if (selectedNode.getUserObject() instanceof ConditionalBlock) {
        selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
      }
      if (selectedNode.getUserObject() instanceof OpRuleRef) {
        selectedNode = (DefaultMutableTreeNode) selectedNode.getParent();
      }
      OpRuleRef newRuleRef = null;
      Object nodeObject = selectedNode.getUserObject();
      if (nodeObject instanceof StorageZone)
        newRuleRef = _currentZone.addRule(newRule);
      else if (nodeObject instanceof RssConditional)
        newRuleRef = ( (RssConditional) nodeObject).addRule(newRule);

      if (newRuleRef == null)
        return;

      // The listener is detached during the rebuild and reattached before the new rule is
      // selected, so only that final selection reaches the panel.
      jZoneTree.removeTreeSelectionListener(this);
      DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
      ruleChangedUpdateParent(model, _root, selectedNode.getUserObject(), newRuleRef);
      expandAllTreeNodes();
      jZoneTree.addTreeSelectionListener(this);

      // The new rule's node is taken to be the last child of the container. If the container has
      // no children, nothing is selected.
      int childCount = selectedNode.getChildCount() - 1;
      if (childCount >= 0) {
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selectedNode.getChildAt(childCount);
        TreePath tpathnew = new TreePath(childNode.getPath());
        jZoneTree.setSelectionPath(tpathnew);
      }
      setModified(true);
    }
    else {
      JOptionPane.showMessageDialog(this, "Failed to create rule.", "PriroVan - New Rule Error",
                                    JOptionPane.ERROR_MESSAGE);
    }

  }

  /**
   * add the current rule with respect to operational controller to all zones.
   */
  public void mAddRuleToAllZones_ActionPerformed() {

    if (_currentRule == null) {
      JOptionPane.showMessageDialog(this, "No Rule is Selected.",
                                    "PriroVan - Add Rule to All Zones Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    Vector zoneVec = _currentOpSet.getZoneVector();
    StorageZone zone = new StorageZone();
    for (int i = 0; i < zoneVec.size(); i++) {
      zone = (StorageZone) zoneVec.get(i);
      // The same rule object is added to every zone except the inactive one.
      if (_currentOpSet.getInactiveZoneIndex() != zone.getIndex()) {
        zone.addRule(_currentRule);
      }
    }

    // fillPanel rebuilds the tree, so the rule selection is cleared first to avoid pointing at a
    // node that no longer exists.
    _currentRuleRef = null;
    _currentRule = null;
    fillPanel(_currentOpSet);
    setModified(true);
  }

  /**
   * Function removes all the rules in the currently selected zone
   */
  public void mRemoveAllRulesInZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone is Selected.",
                                    "PriroVan - Remove Rules from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getParentPath().
        getLastPathComponent();

    int option = JOptionPane.showConfirmDialog( this,
                                               "Remove All Rules from the Selected Zone?",
        "PriroVan - Remove All Rules", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.OK_OPTION)
      return;

    _currentZone.removeAllRules();
    _currentRuleRef = null;
    _currentRule = null;

    fillPanel(_currentOpSet);
    setModified(true);
  }

  /**
  * Function removes all the if blocks in the currently selected zone
  */
  public void mRemoveAllIfBlocksInZone_ActionPerformed() {
    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone is Selected.",
                                    "PriroVan - Remove If Blocks from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getParentPath().
        getLastPathComponent();

    int option = JOptionPane.showConfirmDialog( this,
                                                   "Remove All If Blocks from the Selected Zone?",
        "PriroVan - Remove All If Blocks", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.OK_OPTION)
      return;

    _currentZone.removeAllIfBlocks();
    _currentConditional = null;
    _currentIfBlock = null;
    fillPanel(_currentOpSet);
    setModified(true);
  }

  public void mRemoveIfBlockInAllZone_ActionPerformed() {
    if (_currentIfBlock == null)
      return;

    int option = JOptionPane.showConfirmDialog( this,
        "<html>Remove If Block <b>"+_currentIfBlock.getName()+"</b> from All Zones?</html>",
        "PriroVan - Remove All If Blocks", JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);

    if (option != JOptionPane.YES_OPTION)
      return;
    Vector vec = _currentOpSet.getSortedZoneVector();
    StorageZone zone;
    for (int i = 0; i < vec.size(); i++) {
      zone = (StorageZone) vec.get(i);
      // Null entries in the zone vector are skipped.
      if (zone == null)
        continue;
      zone.removeIfBlock(_currentIfBlock);
    }
    _currentConditional = null;
    _currentIfBlock = null;
    fillPanel(_currentOpSet);
    setModified(true);
  }

  public void mAddIfBlockAllZones_ActionPerformed() {
    if (_currentIfBlock == null) {
      JOptionPane.showMessageDialog(this, "No If Block is Selected.",
                                    "PriroVan - Remove If Blocks from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (_currentZone == null) {
      JOptionPane.showMessageDialog(this, "No Zone is Selected.",
                                    "PriroVan - Remove If Blocks from Zone Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    addIfBlockAllZones(_currentIfBlock);
  }

  /**
   * add conditional to all zones
   * @param newCondBlock ConditionalBlock
   */
  public void addIfBlockAllZones(ConditionalBlock newCondBlock) {
    Vector vec = _currentOpSet.getSortedZoneVector();
    StorageZone zone = null;
    for (int i = 0; i < vec.size(); i++) {
      zone = (StorageZone) vec.get(i);
      if (zone == null || zone.getIndex() == _currentOpSet.getInactiveZoneIndex())
        continue;

      List vec2 = zone.getConditionalBlockRefs(null);
      if (vec2 == null)
        continue;

      boolean ifBlockNotAdded = true;
      for (int j = 0; j < vec2.size(); j++) {
        ConditionalBlockRef ref = (ConditionalBlockRef) vec2.get(j);
        // A zone that already holds a reference whose id equals the current if block's index is
        // skipped, so no zone gets the block twice.
        if (ref.getConditionalBlockId() == _currentIfBlock.getIndex()) {
          ifBlockNotAdded = false;
          break;
        }
      }
      if (!ifBlockNotAdded)
        continue;

      //getting the Tree node for the zones
      DefaultMutableTreeNode zoneNode = getNodeForZone(zone);
      // A reference is added only when the root child found for the zone wraps this exact zone
      // object.
      if (!(zoneNode.getUserObject() == zone))
        continue;

      ConditionalBlockRef ref = zone.addConditionalBlock(newCondBlock);
      // Each new reference node is selected as it is added, so the selection ends on the last zone
      // that received the block.
      ConditionalRefTreeNode newRoleNode = new ConditionalRefTreeNode(jZoneTree, ref);
      zoneNode.add(newRoleNode);
      DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
      model.nodeStructureChanged(zoneNode);
      expandAllTreeNodes();
      TreePath tpathnew = new TreePath(newRoleNode.getPath());
      jZoneTree.setSelectionPath(tpathnew);
    }

  }

  private DefaultMutableTreeNode getNodeForZone(StorageZone zone) {
    // Only direct children of the root are searched, and matching is by identity. The method
    // returns null when no node wraps the zone.
    Enumeration e = _root.children();
    TreeNode child = null;
    DefaultMutableTreeNode childNode;
    while (e.hasMoreElements()) {
      child = (TreeNode) e.nextElement();
      if (! (child instanceof DefaultMutableTreeNode))
        continue;
      childNode = (DefaultMutableTreeNode) child;
      if (childNode.getUserObject() == zone)
        return childNode;
    }
    System.out.println("getNodeForZone:no Zone node found for "+zone);
    return null;
  }

  public void mCopyConditional_ActionPerformed() {
    if (_currentConditional == null) {
      JOptionPane.showMessageDialog(this, "No Conditional Selected.",
                                    "PriroVan - Copy Conditional Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    Clipboard clipBoard = getToolkit().getSystemClipboard();
    if (clipBoard == null)
      return;
    Transferable cliptran = clipBoard.getContents(this);
    if (cliptran == null)
      return;

    // This panel is registered as the clipboard owner. The paste item is enabled only once a copy
    // has been made.
    clipBoard.setContents(new NodeInfo(_currentConditional), this);
    _pasteConditionalMenu.setEnabled(true);
  }

  public void mPasteConditional_ActionPerformed() {

    if (_currentConditional == null) {
      JOptionPane.showMessageDialog(this, "No Conditional Selected.",
                                    "PriroVan - Paste Conditional Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    Clipboard clipBoard = getToolkit().getSystemClipboard();
    if (clipBoard == null)
      return;

    Transferable cliptran = clipBoard.getContents(this);
    if (cliptran == null)
      return;
    try {
      // Pasting does not change the tree. It only loads the copied conditional into the
      // conditional panel's table.
      Object obj = cliptran.getTransferData(NodeInfo.INFO_FLAVOR);
      if (obj instanceof NodeInfo) {
        Conditional cond = (Conditional) ( (NodeInfo) obj)._draggable;
        conditionalPanel.fillTable(cond);
      }
    }
    catch (IOException ioe) {
      System.out.println("IOException retrieving contents of clipboard " + ioe);
    }
    catch (UnsupportedFlavorException ufe) {
      // A clipboard holding some other data type disables paste until the next copy.
      System.out.println("Unsupported flavor in clipboard");
      _pasteConditionalMenu.setEnabled(false);
    }
  }

  public void mDeleteConditional_ActionPerformed() {
    if (_currentConditional == null) {
      JOptionPane.showMessageDialog(this, "No Conditional Selected.",
                                    "PriroVan - Remove Conditional Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    TreePath tpath = jZoneTree.getSelectionPath();
    DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tpath.getLastPathComponent();
    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectedNode.getParent();

    int option = JOptionPane.showConfirmDialog( this,
                                                   "<html>Ok to remove Conditional <b>"+
                                                   selectedNode.getUserObject().toString()+
                                                   "</b> from  <b>"+parentNode.getUserObject().toString()+"</b>?",
        "PriroVan - Remove Rule", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (option != JOptionPane.OK_OPTION)
      return;
    // The index must be read before the node is removed, because the parent no longer reports it
    // afterwards. The one-slot intarray is reused as the index array for the removal event.
    intarray[0] = parentNode.getIndex(selectedNode);
    parentNode.remove(selectedNode);
    // A selected conditional's parent node is taken to be an if block node. Any other parent type
    // throws ClassCastException here.
    ConditionalBlockTreeNode blockNode = (ConditionalBlockTreeNode) parentNode;

    ConditionalBlock cb = blockNode.getConditionalBlock();
    cb.remove(_currentConditional);

    DefaultTreeModel model = (DefaultTreeModel) jZoneTree.getModel();
    // This event fires only after both the tree node and the model's conditional are gone. It
    // passes the old index and the removed node, as DefaultTreeModel requires.
    model.nodesWereRemoved(parentNode, intarray, new Object[] {selectedNode});
    _currentConditional = null;
    // After deletion, the selection moves up to the if block that held the conditional.
    jZoneTree.setSelectionPath(tpath.getParentPath());
    setModified(true);
  }

}
