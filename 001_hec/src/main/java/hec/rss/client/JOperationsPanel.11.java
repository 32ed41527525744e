package hec.rss.client;
import hec.model.Conditional;
import hec.rss.model.StorageZone;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import rma.swing.DefaultJPanel;
import rma.swing.FindListener;
import rma.swing.event.ReflectMultiListener;

@SuppressWarnings({"rawtypes", "unchecked"})
public class JOperationsPanel extends DefaultJPanel
    implements ElementOpsEditorPanel, ClipboardOwner, ActionListener, ItemListener, ChangeListener, TreeSelectionListener, FindListener
{
    // Stays empty until the first getPanelMenus call. Its emptiness is the only sign that the
    // menus still need building.
    Vector _menus = new Vector( 3 );

    ///////////////////
    // menu items
    ///////////////////
    JMenu jOperationsMenu;
    JMenuItem jNewOpsSetMenuItem;
    JMenuItem jRenameOpsSetMenuItem;
    JMenuItem jRemoveOpsSetMenuItem;
    JMenuItem jDuplicateOpsSetMenuItem;  
    JMenuItem jDecisionIntervalOpSetMenuItem;
    JCheckBoxMenuItem jUseCapacitySchedule;
    JCheckBoxMenuItem jUseDecisionInterval;
    JCheckBoxMenuItem jUseStorageCredit;
    JCheckBoxMenuItem jComputeProjectElevation;
    
    JMenu jZoneMenu;
    JMenuItem jNewZoneMenuItem;
    JMenuItem jRemoveZoneMenuItem;
    JMenuItem jRenameZoneMenuItem;
    JMenuItem jRemoveAllRulesMenuItem;
    JMenuItem jRemoveAllIfBlocksMenuItem;
    JMenuItem jCopyZonesMenuItem;
    
    JMenu jReleaseAllocationsMenu;  
    
    JMenu jRuleMenu;
    JMenu jConditionalBlockMenu;
    JMenuItem jNewRuleMenuItem;
    JMenuItem jRemoveRuleMenuItem;
    JMenuItem jRemoveRuleFromAllZonesMenuItem;
    JMenuItem jRenameRuleMenuItem;
    JMenuItem jDeleteRuleMenuItem;
    JMenuItem jUseExistingRuleMeunItem;
    JMenuItem jIncreasePriorityRuleMenuItem;
    JMenuItem jDecreasePriorityRuleMenuItem;
    
    // One shared instance serves every menu item that calls a named handler method in
    // getPanelMenus.
    private ReflectMultiListener _listener = new ReflectMultiListener();
    
    // Returns the conditional siblings that follow an if node, in tree order. A null node, a node
    // that is not a Conditional, or a Conditional of a type other than 0 gives an empty list,
    // never null.
    List getElseNodesFor(javax.swing.tree.DefaultMutableTreeNode node) {
        DefaultMutableTreeNode sibling;
        List elseNodes = new ArrayList();
        if (node == null)
            return elseNodes;
        
        Object obj = node.getUserObject();
        if (obj instanceof Conditional) {
            // only an "if" node (type 0) collects the following non-if conditionals
            if (((Conditional) obj).getConditionalType() == 0) {
                sibling = node;
                // The walk ends at the last sibling or at the first following sibling that does
                // not hold a Conditional. Type 0 siblings met on the way are not added.
                do {
                    sibling = sibling.getNextSibling();
                    if (sibling != null) {
                        if (sibling.getUserObject() instanceof Conditional) {
                            System.out.println("sibling " + sibling + " is a conditional ");
                            if (((Conditional) sibling.getUserObject()).getConditionalType() != 0)
                                elseNodes.add(sibling);
                        } else
                            break;
                    }
                } while (sibling != null);
            }
        }
        
        return elseNodes;

    }

    // Returns the node itself if it holds a StorageZone. Otherwise it returns the nearest ancestor
    // that does, or null once the walk passes the root.
    protected DefaultMutableTreeNode getZoneNodeForNode(DefaultMutableTreeNode node) {
        if (node == null)
            return null;
        
        if (node.getUserObject() instanceof StorageZone)
            return node;
        
        return getZoneNodeForNode((DefaultMutableTreeNode)node.getParent());
    }
    
    // Builds the menus only on the first call. Later calls return the same Vector and the same
    // menu items, so changes to an item are seen by every caller.
    public Vector getPanelMenus()
    {
        if( _menus.size() == 0 )
        {
        	jOperationsMenu=new JMenu("Operations");
        	jOperationsMenu.setMnemonic('O');
        	jOperationsMenu.setActionCommand("Operations");

        	jNewOpsSetMenuItem=new JMenuItem("New...");
        	jNewOpsSetMenuItem.setMnemonic('N');
        	jNewOpsSetMenuItem.setActionCommand("NewOperationsSet");
        	jOperationsMenu.add(jNewOpsSetMenuItem);

        	jRenameOpsSetMenuItem=new JMenuItem("Rename...");
        	jRenameOpsSetMenuItem.setMnemonic('R');
        	jRenameOpsSetMenuItem.setActionCommand("RenameOperationSet");
        	jOperationsMenu.add(jRenameOpsSetMenuItem);

        	jRemoveOpsSetMenuItem=new JMenuItem("Delete...");
        	jRemoveOpsSetMenuItem.setMnemonic('D');
        	jRemoveOpsSetMenuItem.setActionCommand("DeleteOperationSet");
        	jOperationsMenu.add(jRemoveOpsSetMenuItem);

        	jDuplicateOpsSetMenuItem=new JMenuItem("Duplicate...");
        	jDuplicateOpsSetMenuItem.setMnemonic('U');
        	jDuplicateOpsSetMenuItem.setActionCommand("DuplicateOperationSet");
        	jOperationsMenu.add(jDuplicateOpsSetMenuItem);
        	jOperationsMenu.addSeparator();

        	jUseCapacitySchedule=new JCheckBoxMenuItem("Use Outage Schedule");
        	jUseCapacitySchedule.setMnemonic('C');
        	jUseCapacitySchedule.setActionCommand("UseCapacitySchedule");
        	jOperationsMenu.add(jUseCapacitySchedule);
        	// The check-box items notify this panel directly, so they arrive through its own
        	// action handling and their action commands tell them apart. The other items are
        	// routed to named handler methods.
        	jUseCapacitySchedule.addActionListener(this);

        	jUseStorageCredit=new JCheckBoxMenuItem("Use Storage Credit");
        	jUseStorageCredit.setMnemonic('T');
        	jUseStorageCredit.setActionCommand("UseStorageCredit");
        	jOperationsMenu.add(jUseStorageCredit);
        	jUseStorageCredit.addActionListener(this);

        	jUseDecisionInterval=new JCheckBoxMenuItem("Use Decision Interval");
        	jUseDecisionInterval.setMnemonic('V');
        	jUseDecisionInterval.setActionCommand("UseDecisionInterval");
        	jOperationsMenu.add(jUseDecisionInterval);
        	jUseDecisionInterval.addActionListener(this);

        	jComputeProjectElevation=new JCheckBoxMenuItem("Compute Projected Elevation");
        	jComputeProjectElevation.setMnemonic('P');
        	jComputeProjectElevation.setActionCommand("ComputeProjectElevation");
        	jOperationsMenu.add(jComputeProjectElevation);
        	jComputeProjectElevation.addActionListener(this);

        	jZoneMenu=new JMenu("Zone");
        	jZoneMenu.setMnemonic('Z');

        	jNewZoneMenuItem=new JMenuItem("New...", KeyEvent.VK_N);
        	jNewZoneMenuItem.setActionCommand("NewZone");
        	jZoneMenu.add(jNewZoneMenuItem);


        	jRenameZoneMenuItem=new JMenuItem("Rename...", KeyEvent.VK_R);
        	jRenameZoneMenuItem.setActionCommand("RenameZone");
        	jZoneMenu.add(jRenameZoneMenuItem);

        	jRemoveZoneMenuItem=new JMenuItem("Delete", KeyEvent.VK_D);
        	jRemoveZoneMenuItem.setActionCommand("RemoveZone");
        	jZoneMenu.add(jRemoveZoneMenuItem);

        	jZoneMenu.add(new JSeparator());
        	jRemoveAllRulesMenuItem=new JMenuItem("Remove All Rules", KeyEvent.VK_A);
        	jRemoveAllRulesMenuItem.setActionCommand("RemoveAllRules");
        	jZoneMenu.add(jRemoveAllRulesMenuItem);

        	jRemoveAllIfBlocksMenuItem=new JMenuItem("Remove All If-Blocks", KeyEvent.VK_I);
        	jRemoveAllIfBlocksMenuItem.setActionCommand("RemoveAllIfBlocks");
        	jZoneMenu.add(jRemoveAllIfBlocksMenuItem);
        	
        	jCopyZonesMenuItem=new JMenuItem("Copy from Operation Set", KeyEvent.VK_C);
        	jCopyZonesMenuItem.setActionCommand("CopyZone");
        	jCopyZonesMenuItem.setEnabled(false);
        	
        	jReleaseAllocationsMenu=new JMenu("Allocation");


        	jRuleMenu=new JMenu("Rule");
        	jRuleMenu.setMnemonic('R');

        	jNewRuleMenuItem=new JMenuItem("New...", KeyEvent.VK_N);
        	jNewRuleMenuItem.setActionCommand("NewRule");
        	jRuleMenu.add(jNewRuleMenuItem);
        	
        	jRenameRuleMenuItem=new JMenuItem("Rename...", 97);
        	jRuleMenu.add(jRenameRuleMenuItem);
        	
        	jUseExistingRuleMeunItem=new JMenuItem("Use Existing...", KeyEvent.VK_U);
        	jUseExistingRuleMeunItem.setMnemonic('U');
        	jUseExistingRuleMeunItem.setActionCommand("UseExistingRule");
        	jRuleMenu.add(jUseExistingRuleMeunItem);
        	
        	jRemoveRuleMenuItem=new JMenuItem("Remove from Zone", KeyEvent.VK_Z);
        	jRemoveRuleMenuItem.setActionCommand("RemoveRule");
        	jRuleMenu.add(jRemoveRuleMenuItem);
        	
        	jRemoveRuleFromAllZonesMenuItem=new JMenuItem("Remove from All Zones", 101);
        	jRemoveRuleFromAllZonesMenuItem.setActionCommand("RemoveRuleFromZones");
        	jRuleMenu.add(jRemoveRuleFromAllZonesMenuItem);

        	jDeleteRuleMenuItem=new JMenuItem("Delete...", KeyEvent.VK_D);
        	jDeleteRuleMenuItem.setActionCommand("DeleteRule");
        	jRuleMenu.add(jDeleteRuleMenuItem);

        	jRuleMenu.addSeparator();

        	jIncreasePriorityRuleMenuItem=new JMenuItem("Increase Priority", KeyEvent.VK_P);
        	jIncreasePriorityRuleMenuItem.setActionCommand("IncreaseRulePriority");
        	jRuleMenu.add(jIncreasePriorityRuleMenuItem);

        	jDecreasePriorityRuleMenuItem=new JMenuItem("Decrease Priority", KeyEvent.VK_I);
        	jDecreasePriorityRuleMenuItem.setActionCommand("DecreaseRulePriority");
        	jRuleMenu.add(jDecreasePriorityRuleMenuItem);
        	
        	// hook up listeners
        	jNewOpsSetMenuItem.addActionListener(
        	        _listener.add( this,
        	                       jNewOpsSetMenuItem,
                                   "mNewOperationSet_ActionPerformed"));
        	
        	jRemoveOpsSetMenuItem.addActionListener(
        	        _listener.add( this,
        	                       jRemoveOpsSetMenuItem,
                                   "mRemoveOperationSet_ActionPerformed"));
        	
        	jRenameOpsSetMenuItem.addActionListener(
                    _listener.add( this,
                                   jRenameOpsSetMenuItem,
                               "mRenameOperationSet_ActionPerformed"));
            
            jNewZoneMenuItem.addActionListener(
                    _listener.add( this,
                                   jNewZoneMenuItem,
                                   "mNewZone_ActionPerformed"));
            
            jRemoveZoneMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveZoneMenuItem,
                               "mRemoveZone_ActionPerformed"));
            
            jRemoveAllRulesMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveAllRulesMenuItem,
                                   "mRemoveAllRulesInZone_ActionPerformed"));

            jRemoveAllIfBlocksMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveAllIfBlocksMenuItem,
                               "mRemoveAllIfBlocksInZone_ActionPerformed"));

            jRenameZoneMenuItem.addActionListener(
                    _listener.add( this,
                                   jRenameZoneMenuItem,
                               "mRenameZone_ActionPerformed"));
            
            jNewRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jNewRuleMenuItem,
                                   "mNewRule_ActionPerformed"));
            
            jIncreasePriorityRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jIncreasePriorityRuleMenuItem,
                                   "mIncreaseRulePriority_ActionPerformed"));
            
            jDecreasePriorityRuleMenuItem.addActionListener(
                    _listener.add( this, 
                                   jDecreasePriorityRuleMenuItem,
                               "mDecreaseRulePriority_ActionPerformed"));
            
            jRemoveRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jRemoveRuleMenuItem,
                                   "mRemoveRule_ActionPerformed"));
            
            jRemoveRuleFromAllZonesMenuItem.addActionListener(
                    _listener.add( this, 
                                   jRemoveRuleFromAllZonesMenuItem,
                               "mRemoveRuleAllZones_ActionPerformed"));
            
            jRenameRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jRenameRuleMenuItem,
                               "mRenameRule_ActionPerformed"));
            
            jUseExistingRuleMeunItem.addActionListener(
                    _listener.add( this,
                                   jUseExistingRuleMeunItem, 
                               "mUseExistingRule_ActionPerformed"));
            
            jDuplicateOpsSetMenuItem.addActionListener(
                    _listener.add( this,
                                   jDuplicateOpsSetMenuItem, 
                               "mDuplicateOperationsSet_ActionCommand"));

            // Nothing in this method assigns this item. Without the null check, an unset item
            // would throw here and stop the menus from being built.
            if (jDecisionIntervalOpSetMenuItem != null)
            jDecisionIntervalOpSetMenuItem.addActionListener(
                    _listener.add( this,
                                   jDecisionIntervalOpSetMenuItem,
                                   "mDecisionIntervalSet_ActionCommand"));
            
            jDeleteRuleMenuItem.addActionListener(
                    _listener.add( this,
                                   jDeleteRuleMenuItem,
                                   "mDeleteRule_ActionPerformed"));

        	// This must run before the menus are collected below. jConditionalBlockMenu is not
        	// assigned earlier in this method, so whatever value it holds after this call is what
        	// gets added.
        	makeIfBlockMenus();


            // The order of the Vector is the order callers get the menus: Operations, Zone, Rule,
            // conditional block, allocation. Vector grows past its initial capacity of 3 to hold
            // all five.
            _menus.add(jOperationsMenu);
            _menus.add(jZoneMenu);
            _menus.add(jRuleMenu);
            _menus.add(jConditionalBlockMenu);   
            _menus.add(jReleaseAllocationsMenu);
        }
        return _menus;
    }	

}
