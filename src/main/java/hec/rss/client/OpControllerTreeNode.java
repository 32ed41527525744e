/*
 * Shows an OpController hierarchy as a Swing tree, with one node per controlled controller. Labels
 * and child order come from a ReleaseAllocationSet that all nodes share. Each node builds its
 * children when it is constructed, so creating the root builds the whole subtree recursively.
 * Labels are computed once and cached in _toString. setReleaseAllocation stores a new allocation
 * in the shared set, clears the affected cached labels and tells the tree model to repaint those
 * nodes.
 */
package hec.rss.client;

import hec.heclib.util.intContainer;
import hec.model.IntToDoubleContainer;
import hec.rss.model.OpController;
import hec.rss.model.ReleaseAllocation;
import hec.rss.model.ReleaseAllocationSet;

import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class OpControllerTreeNode extends DefaultMutableTreeNode
{
   TreeNode _parentNode;
   JTree    _parentTree;

   private OpController _controller;
   /**
    * Cached label; null means toString must compute it again.
    */
   private String       _toString;
   /**
    * Passed unchanged to every child, so all nodes of one tree read and write the same set, keyed
    * by controller index.
    */
   private final ReleaseAllocationSet  _releaseAllocationSet;

   /**
    * parentTree must hold a DefaultTreeModel, because setReleaseAllocation casts its model to one.
    */
   public OpControllerTreeNode( JTree parentTree, TreeNode parent,
                                ReleaseAllocationSet allocSet,
                                OpController controller )
   {
      super( controller );

      _parentTree = parentTree;
      _releaseAllocationSet = allocSet;
      _parentNode = parent;
      _controller = controller;

      rebuildChildList();
   }

   public ReleaseAllocationSet getReleaseAllocationSet()
   {
      return _releaseAllocationSet;
   }

   public OpController getController()
   {
      return _controller;
   }
 
   @Override
   public String toString()
   {
      // The label is cached on the first call and reflects the parent and the child count at that
      // moment. Only setReleaseAllocation clears it. A node without a controller returns a fixed
      // text and caches nothing.
      if( _toString == null )
      {
         if( _controller != null )
         {
            _toString = _controller.toString();

            TreeNode parent = getParent();
            if( parent instanceof OpControllerTreeNode )
            {
               OpControllerTreeNode oct = (OpControllerTreeNode)parent;
               OpController controller = oct.getController();
               ReleaseAllocation ra = 
                     _releaseAllocationSet.getReleaseAllocation( 
                            controller.getIndex());
               if( ra!= null )
               {
                  // Under BALANCED_RELEASE, the parent's list pairs child indexes with values,
                  // and a child with a matching index shows its value, e.g. "name (0.25)".
                  if( ra.getAllocationType() == ReleaseAllocation.BALANCED_RELEASE )
                  {
                     int index = _controller.getIndex();
                     List alist = ra.getAllocationList();

                     for( int i=0; i<alist.size(); i++ )
                     {
                        Object o = alist.get( i );
                        if( o instanceof IntToDoubleContainer ) 
                        {
                           IntToDoubleContainer idc = (IntToDoubleContainer)o;
                           if( idc.intValue == index )
                           {
                              _toString += " (" + idc.doubleValue + ")";
                              break;
                           }
                        }
                     }
                  }
               }
            }

            // nodes with children show the name of their release allocation method.
            if( _controller != null && _releaseAllocationSet != null )
            {
               ReleaseAllocation ra = _releaseAllocationSet.
                     getReleaseAllocation( _controller.getIndex() );
               // A leaf never shows the allocation type string, even when an allocation is stored
               // for its controller.
               if( ra != null && this.getChildCount() > 0 )
               {
                  _toString += " - " + ra.getAllocationTypeString();
               }
            }
         }
         else
            return "ControllerTreeNode";
      }

      return _toString;
   }

   public String getName()
   {
      if( _controller != null )
         return _controller.toString();

      return "";
   }

   public void setReleaseAllocation( ReleaseAllocation newRa )
   {
      if( newRa == null )
         return;

      boolean childrenChange = false;

      ReleaseAllocation oldRa = null;
      if( _controller != null ) 
           oldRa = _releaseAllocationSet.getReleaseAllocation( _controller.getIndex());

      // When either the old or the new allocation type is 1, the children's cached labels are
      // cleared and repainted as well, since a child's label can carry a value from this node's
      // allocation. For other types only this node's label is reset.
      if( oldRa != null && 1 == oldRa.getAllocationType())
         childrenChange = true;
      else if( 1 == newRa.getAllocationType())
         childrenChange = true;

      // The new allocation replaces any allocation stored under this controller's index. Child
      // order is not rebuilt here, so it follows the new allocation only after
      // rebuildChildList(ra) runs.
      if( _controller != null )
         _releaseAllocationSet.addReleaseAllocation( _controller.getIndex(), newRa );

      DefaultTreeModel treeModel = (DefaultTreeModel)_parentTree.getModel();
      _toString = null;
      treeModel.nodeChanged( this );

      if( childrenChange )
      {
         for( int i=0; i<getChildCount(); i++ )
         {
            OpControllerTreeNode octn = (OpControllerTreeNode)getChildAt( i );
            octn._toString = null;
            treeModel.nodeChanged( octn );
         }
      }
   }

   public ReleaseAllocation getReleaseAllocation()
   {
      return _releaseAllocationSet.getReleaseAllocation( _controller.getIndex());
   }

   final void rebuildChildList()
   {
      rebuildChildList( getReleaseAllocation() );
   }

   /**
    * Example for SEQUENTIAL_RELEASE: with list entries for indexes 5 and 2, and controlled
    * children 2, 5 and 7 from getChildControllers, the children become 5, 2, 7. An index listed
    * twice adds that controller twice, because the first loop does not call contains.
    */
   final void rebuildChildList( ReleaseAllocation ra )
   {
      // remove all children.
      if( this.getChildCount() > 0 )
         removeAllChildren();

      if( _controller == null )
         return;

      Vector cc = new Vector();
      _controller.getChildControllers( cc, false );

      // SEQUENTIAL_RELEASE: children follow the order of the intContainer indexes in the allocation
      // list, and any controlled children not listed come after in getChildControllers order. Other
      // types, or no allocation, use that order alone.
      if( ra != null && ra.getAllocationType() == ReleaseAllocation.SEQUENTIAL_RELEASE )
      {
         List alist = ra.getAllocationList();

         // prepopulate tree based on the allocation list order...
         for( int i=0; i<alist.size(); i++ )
         {
            Object o = alist.get( i );
            if( o instanceof intContainer ) 
            {
               intContainer ic = (intContainer)o;

               for( int j=0; j<cc.size(); j++ )
               {
                  OpController oc = (OpController)cc.get( j );
                  // Uncontrolled controllers never get a node in either branch.
                  if( oc.isUncontrolled()== false && oc.getIndex()== ic.value )
                     this.add( new OpControllerTreeNode( _parentTree, this, _releaseAllocationSet, oc));
               }
            }
         }

         // add any missing...
         for( int i=0; i<cc.size(); i++ )
         {
            OpController oc = (OpController)cc.get( i );
            if( oc.isUncontrolled() == false && this.contains( oc ) == false )
               this.add( new OpControllerTreeNode( _parentTree, this, _releaseAllocationSet, oc));
         }
      }
      else
      {
         for( int i=0; i<cc.size(); i++ )
         {
            OpController oc = (OpController)cc.get( i );
            if( oc.isUncontrolled() == false )
               this.add( new OpControllerTreeNode( _parentTree, this, _releaseAllocationSet, oc));
         }
      }


   }

   public String getCardPanelName()
   {
      return "";
   }

   /**
    * Compares by reference rather than equals, and checks only the direct children.
    */
   public boolean contains( OpController oc )
   {
      int count = getChildCount();
      for( int i=0; i<count; i++ )
      {
         OpControllerTreeNode octn = (OpControllerTreeNode)this.getChildAt( i );
         if( oc == octn.getController() )
            return true;
      }

      return false;
   }
}
