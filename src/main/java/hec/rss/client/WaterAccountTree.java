/*
 * A Swing tree that tracks which water account node is selected and offers Rename, Delete and New
 * through its action map and a right-click popup. Selection changes arrive in valueChanged, which
 * stores the lead path and keeps the node only when it is a WaterAccountTreeNode. Each action, and
 * the popup, reads that cached node and does nothing when it is null. The actions pass the real
 * work to the editor held in a static field, so the most recently constructed tree sets the editor
 * that every tree's actions call.
 */
package hec.rss.client;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class WaterAccountTree extends JTree implements TreeSelectionListener 
{

    /**
     * Both are updated only by valueChanged; _selectedNode is null when nothing is selected or the
     * lead node is not a water account node.
     */
    protected TreePath _selectedTreePath = null;
    protected WaterAccountTreeNode _selectedNode = null;
    Action _renameAction;
    Action _deleteAction;
    Action _newAction;
    /**
     * Static, so it is shared by all instances and overwritten by each constructor call.
     */
    protected static WaterAccountSetEditor accountSetEditor;

    public WaterAccountTree(WaterAccountSetEditor accountSetEditor ) 
    {
    	super();
        addTreeSelectionListener(this);
        WaterAccountTree.accountSetEditor = accountSetEditor;
        // A non-null tool tip text registers the tree with the Swing ToolTipManager, which is
        // needed before any tool tip can appear.
        setToolTipText("");
       
        _renameAction = new AbstractAction("Rename")
        {
			@Override
            public void actionPerformed(ActionEvent e) 
            {
                WaterAccountTreeNode selectedWaterAccount = getSelectedNode();
                if (selectedWaterAccount == null)
                {
                    return;
                }
                WaterAccountTree.accountSetEditor.renameWaterAccount();
            }
        };
        // Registering under a name lets key bindings find the action; the popup menu adds these
        // same instances.
        this.getActionMap().put("Rename", _renameAction);
        
        _deleteAction = new AbstractAction("Delete")
        {
			@Override
            public void actionPerformed(ActionEvent e) 
            {
                WaterAccountTreeNode selectedWaterAccount = getSelectedNode();
                if (selectedWaterAccount == null)
                {
                    return;
                }
                WaterAccountTree.accountSetEditor.deleteWaterAccount();
                
            }
        };
        this.getActionMap().put("Delete", _deleteAction);
        
        _newAction = new AbstractAction("New")
        {
			@Override
            public void actionPerformed(ActionEvent e) 
            {
            	WaterAccountTreeNode selectedFolder = getSelectedNode();
                if ( selectedFolder == null)
                {
                    return;
                }
                WaterAccountTree.accountSetEditor.newWaterAccount(); 
            }
        };
        this.getActionMap().put("New", _newAction);
        addListeners();
       
    }

    public void addListeners()
    {
        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The right button is tested both ways because AWT also reports a right click
                // through the meta modifier.
                if ((e.isMetaDown() || SwingUtilities.isRightMouseButton(e)))
                {
                    int iRow = WaterAccountTree.this.getRowForLocation( e.getX(), e.getY() );
                    if ( iRow != -1 )
                    {
                        // Selecting the clicked row fires valueChanged before the next line runs,
                        // so getSelectedNode already returns the node under the cursor.
                        WaterAccountTree.this.setSelectionRow( iRow );
                        WaterAccountTreeNode selectedWaterAccount = getSelectedNode();
                        if (selectedWaterAccount == null)
                        {
                            return;
                        }
                        // A new popup is built for each click; rows that are not account nodes
                        // returned above and get no menu.
                        JPopupMenu popup = new JPopupMenu();
                        popup.add(_renameAction);
                        popup.add(_deleteAction);
                        popup.add(_newAction);
                        popup.show(WaterAccountTree.this, e.getX(), e.getY());
                    };
                }
            }
        });

        
    }

   
    public WaterAccountTreeNode getSelectedNode()
    {
        return this._selectedNode;
    }

    //------------------------------------------------------------------
    // TreeSelectionListener methods
    //------------------------------------------------------------------
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        // With several rows selected only the lead path counts.
        _selectedTreePath = e.getNewLeadSelectionPath();
        if ( _selectedTreePath == null )
        {
            _selectedNode = null;
            return;
        }
        // Every node in the model must be a DefaultMutableTreeNode or this cast throws; nodes of
        // that class that are not account nodes leave _selectedNode null and so disable the
        // actions.
        DefaultMutableTreeNode pick = (DefaultMutableTreeNode)( _selectedTreePath.getLastPathComponent() );
        if ( pick instanceof WaterAccountTreeNode )
        {
            _selectedNode = (WaterAccountTreeNode) pick;
        }
        else
        {
            _selectedNode = null;
        }
    }

}
