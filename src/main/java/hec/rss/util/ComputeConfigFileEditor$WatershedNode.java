/*
 * Tree node for one watershed, holding its WatershedEntry; it lists its simulations' paths and
 * removes a simulation from both the tree and the entry together.
 */
package hec.rss.util;

import hec.util.SimulationEntry;
import hec.util.WatershedEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

class ComputeConfigFileEditor$WatershedNode extends DefaultMutableTreeNode {
final ComputeConfigFileEditor editor;
    ComputeConfigFileEditor$WatershedNode(final ComputeConfigFileEditor editor, WatershedEntry entry) {
       super(entry);
       this.editor = editor;
   }

      /**
       * Paths of the child simulations, compared against new picks to skip duplicates; each child
       * is cast to a simulation node, so every child must be one.
       */
      public List<String> getSimulations() {
         int count = getChildCount();
         List<String> simulationNames = new ArrayList<String>(count);
         for (int i = 0; i < count; i++) {
            ComputeConfigFileEditor$SimulationNode simNode = (ComputeConfigFileEditor$SimulationNode) getChildAt(i);
            SimulationEntry simulationEntry = (SimulationEntry) simNode.getUserObject();
            String simName = simulationEntry.getPath();
            simulationNames.add(simName);
         }
         return simulationNames;
      }

      @Override
      public void remove(MutableTreeNode mutableTreeNode) {
         // Only simulation children are removed, and only after WatershedEntry.removeSimulation
         // succeeds; any other child is kept without notice.
         if (mutableTreeNode instanceof ComputeConfigFileEditor$SimulationNode) {
            ComputeConfigFileEditor$SimulationNode node = (ComputeConfigFileEditor$SimulationNode) mutableTreeNode;
            SimulationEntry simEntry = (SimulationEntry) node.getUserObject();
            WatershedEntry watershedEntry = (WatershedEntry) getUserObject();
            boolean removed = watershedEntry.removeSimulation(simEntry);
            if (removed) {
               super.remove(mutableTreeNode);
            }
         }
      }

      /**
       * Always a branch, so a watershed with no simulations yet still draws with a folder icon
       * rather than a leaf icon.
       */
      @Override
      public boolean isLeaf() {
         return false;
      }

   }
