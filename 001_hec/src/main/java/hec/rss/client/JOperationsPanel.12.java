package hec.rss.client;

import hec.model.ConditionalBlock;
import hec.rss.model.ConditionalBlockRef;
import hec.rss.model.Element;
import hec.rss.model.ElementOp;
import hec.rss.model.OpRule;
import hec.rss.model.OpRuleRef;
import hec.rss.model.OpSet;
import hec.rss.model.ReservoirElement;
import hec.rss.model.ReservoirOp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssConditional;
import hec.rss.model.RssSystem;
import hec.rss.model.StorageZone;
import java.awt.EventQueue;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.event.ReflectMultiListener;

public class JOperationsPanel extends DefaultJPanel implements ElementOpsEditorPanel, ClipboardOwner,
                                                                      ActionListener, ItemListener,
                                                                      ChangeListener, TreeSelectionListener, FindListener {

    JDialog                _parent = null;
    ReservoirElement       _reservoir = null;
    ReservoirOp            _resOp = null;
    OpSet                  _currentOpSet = null;
    ConditionalBlock       _currentIfBlock = null;
    OpRuleRef              _currentRuleRef = null;
    OpRule                 _currentRule = null;
    IfBlockPanel           ifBlockPanel;
    JTree                  jZoneTree;
    JMenuItem              _pasteConditionalMenu;
    JMenuItem              jRemoveIfBlockAllZonesMenuItem;
    JMenu                  jConditionalBlockMenu;
    JMenuItem              jNewConditionalBlockMenuItem;
    JMenuItem              jDeleteConditionalBlockMenuItem;
    JMenuItem              jDuplicateConditionalBlockMenuItem;
    JMenuItem              jRenameConditionBlockMenuItem;
    JMenuItem              jRemoveConditionBlockMenuItem;
    JMenuItem              jUseExistingConditionBlockMenuItem;
    JMenuItem              jAppendElseIfConditionalBlockMenuItem;
    JMenuItem              jAppendElseConditionalBlockMenuItem;
    JMenuItem              jDisableIfConditionalBlockMenuItem;
    JMenuItem              jDisableIfAllZonesConditionalBlockMenuItem;
    JMenuItem              jEnableIfConditionalBlockMenuItem;
    JMenuItem              jEnableIfAllZonesConditionalBlockMenuItem;
    JMenuItem              jIncreasePriorityConditionalBlockMenuItem;
    JMenuItem              jDecreasePriorityConditionalBlockMenuItem;
    JMenuItem              jMoveTopConditionalBlockMenuItem;
    JMenuItem              jMoveBottomConditionalBlockMenuItem;
    JMenuItem              jAddIfBlockToAllZonesMenuItem;

    private ReflectMultiListener _listener = new ReflectMultiListener();

    private RssAlt _rssAlt;

    private JMenu makeIfBlockMenus()
    {
        jConditionalBlockMenu = new JMenu("IF_Block");
        jConditionalBlockMenu.addMenuListener(new MenuListener(){
            @Override
            public void menuCanceled(MenuEvent e) {
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuSelected(MenuEvent e) {
                // The menu's enabled items are rebuilt from the current tree selection every time
                // it opens. An empty selection passes nulls so every item can be reset.
                TreePath pth = jZoneTree.getSelectionPath();
                if (pth == null)
                    populateConditionalMenu(null, null, false);
                else
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
                    if (node == null)
                        populateConditionalMenu(null, null, false);
                    else
                    {
                        Object o = node.getUserObject();
                        populateConditionalMenu(o, node, false);
                    }
                }
            }
        });

        jNewConditionalBlockMenuItem = new JMenuItem("New...");
        jNewConditionalBlockMenuItem.setToolTipText("Create a New IF Block and add it to the selected Zone");
        jNewConditionalBlockMenuItem.setEnabled(false);
        // The third argument names the handler method on this class, for example addIfCondition.
        // Renaming a handler means updating its string here as well.
        jNewConditionalBlockMenuItem.addActionListener(_listener.add(this,jNewConditionalBlockMenuItem,"addIfCondition"));
        jConditionalBlockMenu.add(jNewConditionalBlockMenuItem);

        jUseExistingConditionBlockMenuItem = new JMenuItem("Use Existing...");
        jUseExistingConditionBlockMenuItem.setToolTipText("Select an Existing IF Block to add to the selected Zone");
        jUseExistingConditionBlockMenuItem.setEnabled(false);
        jUseExistingConditionBlockMenuItem.addActionListener(_listener.add(this,jUseExistingConditionBlockMenuItem,"mUseExistingIF_ActionPerformed"));
        jConditionalBlockMenu.add(jUseExistingConditionBlockMenuItem);

        jAddIfBlockToAllZonesMenuItem = new JMenuItem("Add IF Block to all Zones");
        jAddIfBlockToAllZonesMenuItem.setToolTipText("Add the selected IF Block to all Zones");
        jAddIfBlockToAllZonesMenuItem.setEnabled(false);
        jAddIfBlockToAllZonesMenuItem.addActionListener(_listener.add(this,jAddIfBlockToAllZonesMenuItem,"mAddIfBlockAllZones_ActionPerformed"));
        jConditionalBlockMenu.add(jAddIfBlockToAllZonesMenuItem);

        jDuplicateConditionalBlockMenuItem = new JMenuItem("Duplicate...");
        jDuplicateConditionalBlockMenuItem.setToolTipText("Create a copy of an If Block");
        jDuplicateConditionalBlockMenuItem.setEnabled(false);
        jDuplicateConditionalBlockMenuItem.addActionListener(_listener.add(this,jDuplicateConditionalBlockMenuItem,"mDuplicateConditionalBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jDuplicateConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jRenameConditionBlockMenuItem = new JMenuItem("Rename...");
        jRenameConditionBlockMenuItem.setToolTipText("Rename IF Block");
        jRenameConditionBlockMenuItem.setEnabled(false);
        jRenameConditionBlockMenuItem.addActionListener(_listener.add(this,jRenameConditionBlockMenuItem,"mRenameConditionBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jRenameConditionBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jRemoveConditionBlockMenuItem = new JMenuItem("Remove");
        jRemoveConditionBlockMenuItem.setToolTipText("Remove the selected IF Block from the Zone");
        jRemoveConditionBlockMenuItem.setEnabled(false);
        jRemoveConditionBlockMenuItem.addActionListener(_listener.add(this,jRemoveConditionBlockMenuItem,"mRemoveConditionalBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jRemoveConditionBlockMenuItem);

        jRemoveIfBlockAllZonesMenuItem = new JMenuItem("Remove If Block from All Zones", 102);
        jRemoveIfBlockAllZonesMenuItem.setToolTipText("Remove the selected IF Block from All Zones");
        jRemoveIfBlockAllZonesMenuItem.setEnabled(false);
        jRemoveIfBlockAllZonesMenuItem.setActionCommand("RemoveIfBlockAllZones");
        jConditionalBlockMenu.add(jRemoveIfBlockAllZonesMenuItem);
        jRemoveIfBlockAllZonesMenuItem.addActionListener(_listener.add(this,jRemoveIfBlockAllZonesMenuItem,"mRemoveIfBlockInAllZone_ActionPerformed"));

        jDeleteConditionalBlockMenuItem = new JMenuItem("Delete...");
        jDeleteConditionalBlockMenuItem.setToolTipText("Delete IF Block from all Zones and from the Network");
        jDeleteConditionalBlockMenuItem.addActionListener(_listener.add(this,jDeleteConditionalBlockMenuItem,"mDeleteConditionalBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jDeleteConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jAppendElseIfConditionalBlockMenuItem = new JMenuItem("Append ELSE IF");
        jAppendElseIfConditionalBlockMenuItem.setToolTipText("Append an ELSE IF block to the selected IF Block");
        jAppendElseIfConditionalBlockMenuItem.setEnabled(false);
        jAppendElseIfConditionalBlockMenuItem.addActionListener(_listener.add(this,jAppendElseIfConditionalBlockMenuItem,"addElseIfCondition"));
        jConditionalBlockMenu.add(jAppendElseIfConditionalBlockMenuItem);

        jAppendElseConditionalBlockMenuItem = new JMenuItem("Append ELSE");
        jAppendElseConditionalBlockMenuItem.setToolTipText("Append an ELSE block to the selected IF Block");
        jAppendElseConditionalBlockMenuItem.setEnabled(false);
        jAppendElseConditionalBlockMenuItem.addActionListener(_listener.add(this,jAppendElseConditionalBlockMenuItem,"addElseCondition"));
        jConditionalBlockMenu.add(jAppendElseConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jDisableIfConditionalBlockMenuItem = new JMenuItem("Disable IF Block");
        jDisableIfConditionalBlockMenuItem.setToolTipText("Disable the selected IF Block in the Zone it's in");
        jDisableIfConditionalBlockMenuItem.setEnabled(false);
        jDisableIfConditionalBlockMenuItem.addActionListener(_listener.add(this,jDisableIfConditionalBlockMenuItem,"mDisableIfBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jDisableIfConditionalBlockMenuItem);

        jDisableIfAllZonesConditionalBlockMenuItem = new JMenuItem("Disable IF Block In All Zones");
        jDisableIfAllZonesConditionalBlockMenuItem.setToolTipText("Disable the IF Block in all the Zones that it's in");
        jDisableIfAllZonesConditionalBlockMenuItem.setEnabled(false);
        jDisableIfAllZonesConditionalBlockMenuItem.addActionListener(_listener.add(this,jDisableIfAllZonesConditionalBlockMenuItem,"mDisableIfBlockInAllZones_ActionPerformed"));
        jConditionalBlockMenu.add(jDisableIfAllZonesConditionalBlockMenuItem);

        jEnableIfConditionalBlockMenuItem = new JMenuItem("Enable IF Block");
        // The Enable items start hidden, not disabled. Only the Disable pair is visible until
        // populateConditionalMenu changes it.
        jEnableIfConditionalBlockMenuItem.setVisible(false);
        jEnableIfConditionalBlockMenuItem.setToolTipText("Enable the selected IF Block in the Zone it's in");
        jEnableIfConditionalBlockMenuItem.addActionListener(_listener.add(this,jEnableIfConditionalBlockMenuItem,"mEnableIfBlock_ActionPerformed"));
        jConditionalBlockMenu.add(jEnableIfConditionalBlockMenuItem);

        jEnableIfAllZonesConditionalBlockMenuItem = new JMenuItem("Enable IF Block In All Zones");
        jEnableIfAllZonesConditionalBlockMenuItem.setVisible(false);
        jEnableIfAllZonesConditionalBlockMenuItem.setToolTipText("Enable the IF Block in all the Zones that it's in");
        jEnableIfAllZonesConditionalBlockMenuItem.addActionListener(_listener.add(this,jEnableIfAllZonesConditionalBlockMenuItem,"mEnableIfBlockInAllZones_ActionPerformed"));
        jConditionalBlockMenu.add(jEnableIfAllZonesConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jIncreasePriorityConditionalBlockMenuItem = new JMenuItem("Increase Priority");
        jIncreasePriorityConditionalBlockMenuItem.setToolTipText("Move the IF Block up in priority in the Zone");
        jIncreasePriorityConditionalBlockMenuItem.setEnabled(false);
        jIncreasePriorityConditionalBlockMenuItem.addActionListener(_listener.add(this,jIncreasePriorityConditionalBlockMenuItem,"mIncreaseConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jIncreasePriorityConditionalBlockMenuItem);

        jDecreasePriorityConditionalBlockMenuItem = new JMenuItem("Decrease  Priority");
        jDecreasePriorityConditionalBlockMenuItem.setToolTipText("Move the IF Block down in priority in the Zone");
        jDecreasePriorityConditionalBlockMenuItem.setEnabled(false);
        jDecreasePriorityConditionalBlockMenuItem.addActionListener(_listener.add(this,jDecreasePriorityConditionalBlockMenuItem,"mDecreaseConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jDecreasePriorityConditionalBlockMenuItem);

        jConditionalBlockMenu.addSeparator();

        jMoveTopConditionalBlockMenuItem = new JMenuItem("Move To Top");
        jMoveTopConditionalBlockMenuItem.setToolTipText("Move the IF Block to the top of the Zone");
        jMoveTopConditionalBlockMenuItem.setEnabled(false);
        jMoveTopConditionalBlockMenuItem.addActionListener(_listener.add(this,jMoveTopConditionalBlockMenuItem,"mToTopConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jMoveTopConditionalBlockMenuItem);

        jMoveBottomConditionalBlockMenuItem = new JMenuItem("Move To Bottom");
        jMoveBottomConditionalBlockMenuItem.setToolTipText("Move the IF Block to the bottom of the Zone");
        jMoveBottomConditionalBlockMenuItem.setEnabled(false);
        jMoveBottomConditionalBlockMenuItem.addActionListener(_listener.add(this,jMoveBottomConditionalBlockMenuItem,"mToBottomConditionalChildPriority_ActionPerformed"));
        jConditionalBlockMenu.add(jMoveBottomConditionalBlockMenuItem);

        return jConditionalBlockMenu;
    }

    @Override
    public void lostOwnership(Clipboard clip, Transferable contents)
    {
        _pasteConditionalMenu.setEnabled(false);
    }

    // determine if the selected node is disabled
    // finds it's parent to determine disable state of IF block with conditonals (ELSE IF/IF)
    final boolean isDisabled(DefaultMutableTreeNode node)
    {
    	// Walks from the node toward the root and stops at the first disabled OpRuleRef or
    	// ConditionalBlockRef, so a rule counts as disabled when any enclosing IF block is. The
    	// walk ends with false at the root or at any node whose user object is none of the three
    	// handled types.
    	while(node != null)
    	{
	        Object o = node.getUserObject();
	        if (o instanceof OpRuleRef) {
	        	boolean bDisabled = ((OpRuleRef)o).isDisabled();
	        	if (bDisabled)
	        		return bDisabled;
	        	else
	        		node = (DefaultMutableTreeNode)node.getParent();
	        }
	        else if (o instanceof RssConditional)
	        {
	        	// A conditional node has no disabled flag of its own; its state comes from the
	        	// block above it.
	        	node = (DefaultMutableTreeNode)node.getParent();
	        }
	        else if (o instanceof ConditionalBlockRef)
	        {
	        	boolean bDisabled = ((ConditionalBlockRef)o).isDisabled();
	        	if (bDisabled)
	        		return bDisabled;
	        	else 
	        	{
	        		// An ELSE IF or ELSE block ref sits under a ConditionalTreeNode and inherits
	        		// its state. Any other parent means this is the top-level IF block, so the
	        		// walk stops there.
	        		TreeNode parent = node.getParent();
	        		if (parent instanceof ConditionalTreeNode)
	        			node = (ConditionalTreeNode)node.getParent();
	        		else 
	        			break;
	        	}
	        }
	        else 
	        	break;
    	}
    	return false;
    }

    public void setAlternative(RssAlt parent){
        _rssAlt = parent;
}

    public List<OpRule> findRulesFor(Element element){
        // Always returns a new list, and an empty one when no reservoir operation is loaded.
        List<OpRule> _jCodeList = new ArrayList<OpRule>();
        if (_resOp == null) return _jCodeList;

        Vector controllers = _resOp.getRules();

        for (int i=0;i<controllers.size();i++)
        {
            OpRule c_code = (OpRule) controllers.get(i);
            Element release_elem = c_code.getController().getReleaseElement();
            // Release elements are matched by identity, not equals. contains() keeps a rule from
            // being listed twice when getRules() holds it more than once.
            if (release_elem == element && !_jCodeList.contains(c_code))
                _jCodeList.add(c_code);
        }
        return _jCodeList;
    }


    // Implementation of ElementOpsEditorPanel

    public JDialog getParentDialog() { return _parent; }

    /**
     * These accessors need _reservoir to be set first; with it null they throw
     * NullPointerException.
     */
    public RssSystem getSystem() {return _reservoir.getSystem();}

    public Element getElement() {return (Element)_reservoir;}

    public ElementOp getElementOp() {return (ElementOp)_reservoir.getElementOp();}

    public OpSet getCurrentOpSet() {return _currentOpSet;}


    public void mDisableRule_ActionPerformed()
    {
        setSelectedOpRuleRefDisabled(true);
    }

    public void mEnableRule_ActionPerformed()
    {
        setSelectedOpRuleRefDisabled(false);
    }

    /**
     * Affects only the selected rule reference, so the same rule in other zones keeps its state.
     */
    private void setSelectedOpRuleRefDisabled(boolean disabled){
        TreePath pth = jZoneTree.getSelectionPath();

        // Does nothing when no tree node is selected or the selection is not a rule reference.
        if (pth == null) return;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
        Object o = node.getUserObject();
        if (o instanceof OpRuleRef)
        {
            OpRuleRef ref = (OpRuleRef)o;
            ref.setDisabled(disabled);
            ref.setModified(true);
            setModified(true);
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(node);
            updateControllerLabel(ref); // updates the rule label.
        }
    }

    public void mDisableRuleInAllZones_ActionPerformed()
    {
        setRuleDisabled(true);
    }

    public void mEnableRuleInAllZones_ActionPerformed()
    {
        setRuleDisabled(false);
    }

    /**
     * Prefers _currentRule when set and otherwise disables by _currentRuleRef. _currentOpSet must
     * be non-null.
     */
    private void setRuleDisabled(boolean disabled){
        Vector zones = _currentOpSet.getZoneVector();

        for (int i = 0; i < zones.size(); i++)
        {
            StorageZone zone = (StorageZone) zones.get(i);
            if (_currentRule != null)
                zone.setRuleDisabled(_currentRule, disabled);
            else
                zone.setRuleDisabled(_currentRuleRef, disabled);
        }

        TreePath pth = jZoneTree.getSelectionPath();

        if (pth != null)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
            Object o = node.getUserObject();
            if (o instanceof OpRuleRef)
            {
                OpRuleRef ref = (OpRuleRef)o;
                updateControllerLabel(ref); // updates the rule label.
            }
        }

        setModified(true);
        // The repaint is queued until the current event finishes, so it picks up every zone change
        // made above.
        EventQueue.invokeLater(() -> updateZoneTree());
    }

    public void mDisableIfBlock_ActionPerformed()
    {
        setSelectedIfBlockDisabled(true);
    }

    public void mEnableIfBlock_ActionPerformed()
    {
        setSelectedIfBlockDisabled(false);
    }

    /**
     * Unlike the rule version, this propagates the flag through every ELSE IF, ELSE and rule below
     * the selected IF block. Each of those nodes then shows the same state.
     */
    private void setSelectedIfBlockDisabled(boolean disabled)
    {
        TreePath pth = jZoneTree.getSelectionPath();

        if (pth == null) return;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
        Object o = node.getUserObject();
        if (o instanceof ConditionalBlockRef)
        {
            ConditionalBlockRef ref = (ConditionalBlockRef)o;
            ref.setDisabled(disabled);

            Enumeration children = node.children();
            while (children.hasMoreElements())
            {
                TreeNode kid = (TreeNode)children.nextElement();

                // Only conditional children carry the nested blocks; other direct children are
                // skipped here.
                if (kid instanceof ConditionalTreeNode)
                    setChildConditionalNodesDisabled((ConditionalTreeNode)kid, disabled);
            }

            ref.setModified(true);
            setModified(true);
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(node);
            // The editor panel shows the disabled state only if it is showing this very block,
            // compared by identity.
            if (ifBlockPanel.getConditionalBlock() == ref.getConditionalBlock())
                ifBlockPanel.setConditionalDisabled(disabled);
        }
        // Runs even when the selection is not an IF block, since it only repaints the existing
        // child labels.
        refreshKids(node);
    }

    // sets all the children of an if block disabled
    private void setChildConditionalNodesDisabled(TreeNode parent, boolean disabled){
        // Recurses through ConditionalRefTreeNode children, then their ConditionalTreeNode
        // children, down the whole IF / ELSE IF / ELSE chain. It sets the flag on each block ref
        // and rule ref it reaches.
        Enumeration children = parent.children();

        while (children.hasMoreElements())
        {
            TreeNode kid = (TreeNode)children.nextElement();

            // This test must stay ahead of the DefaultMutableTreeNode branch, which would
            // otherwise catch any subclass of it first.
            if (kid instanceof ConditionalRefTreeNode)
            {
                // else / else if blocks
                ConditionalRefTreeNode r_child = (ConditionalRefTreeNode)kid;
                Object oi = r_child.getUserObject();
                if (oi instanceof ConditionalBlockRef)
                {
                    ConditionalBlockRef child_ref = (ConditionalBlockRef)oi;
                    child_ref.setDisabled(disabled);
                }


                Enumeration grand_children = r_child.children();
                while (grand_children.hasMoreElements())
                {
                    TreeNode another_kid = (TreeNode)grand_children.nextElement();

                    // if this is a conditional node
                    if (another_kid instanceof ConditionalTreeNode)
                        setChildConditionalNodesDisabled((ConditionalTreeNode)another_kid, disabled);
                }
            }
            else if (kid instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode d_kid = (DefaultMutableTreeNode)kid;
                Object o = d_kid.getUserObject();
                if (o instanceof OpRuleRef)
                {
                    OpRuleRef ref = (OpRuleRef)o;
                    ref.setDisabled(disabled);
                }
            }
        }
    }

    /**
     * Depth-first; fires nodeChanged for every descendant but not for the node passed in, which
     * the caller refreshes itself.
     */
    private void refreshKids(DefaultMutableTreeNode node)
    {
        if (node == null)
            return;

        Enumeration children = node.children();

        while (children.hasMoreElements())
        {
            DefaultMutableTreeNode kid = (DefaultMutableTreeNode)children.nextElement();
            ((DefaultTreeModel)jZoneTree.getModel()).nodeChanged(kid);
            if (kid.getChildCount() > 0)
                refreshKids(kid);
        }
    }

    public void mDisableIfBlockInAllZones_ActionPerformed()
    {
        disableIfBlockInALlZones(true);
    }

    public void mEnableIfBlockInAllZones_ActionPerformed()
    {
        disableIfBlockInALlZones(false);
    }

    private void disableIfBlockInALlZones(boolean disabled){
        // Uses the sorted zone list and skips null entries. _currentIfBlock and _currentOpSet must
        // be set by the time the menu item fires.
        Vector zones = _currentOpSet.getSortedZoneVector();

        for (int i = 0; i < zones.size(); i++)
        {
            StorageZone zone = (StorageZone)zones.get(i);
            if (zone != null)
                zone.setIfBlockDisabled(_currentIfBlock, disabled);
        }

        setModified(true);
        // Queued like the rule case so the tree repaints only after all zones have been updated.
        EventQueue.invokeLater(() -> updateZoneTree());
    }

    private void updateZoneTree(){
        jZoneTree.revalidate();
        jZoneTree.repaint();

    }

}
