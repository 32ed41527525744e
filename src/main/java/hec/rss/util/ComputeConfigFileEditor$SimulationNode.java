/*
 * Tree node for one simulation, holding its SimulationEntry; its children are alternative nodes,
 * and removing one also removes its entry from the simulation.
 */
package hec.rss.util;

import hec.util.AlternativeEntry;
import hec.util.SimulationEntry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

class ComputeConfigFileEditor$SimulationNode extends DefaultMutableTreeNode {
final ComputeConfigFileEditor editor;
    ComputeConfigFileEditor$SimulationNode(final ComputeConfigFileEditor editor, SimulationEntry entry) {
       super(entry);
       this.editor = editor;
   }

      /**
       * Labels of the child nodes, used by the alternative add actions to leave out names already
       * present; e.g. children Base and Alt2 give [Base, Alt2].
       */
      public List<String> getAlternativeNames() {
         int count = getChildCount();
         List<String> altNames = new ArrayList<String>(count);
         for (int i = 0; i < count; i++) {
            altNames.add(getChildAt(i).toString());
         }
         return altNames;
      }

      //we only want to delete alternatives;
      @Override
      public void remove(MutableTreeNode mutableTreeNode) {
         // Children that are not alternatives are ignored, and an alternative leaves the tree only
         // when the SimulationEntry reports it removed, keeping the tree and the entries in step.
         if (mutableTreeNode instanceof ComputeConfigFileEditor$AlternativeNode) {
            ComputeConfigFileEditor$AlternativeNode node = (ComputeConfigFileEditor$AlternativeNode) mutableTreeNode;
            AlternativeEntry alternativeEntry = (AlternativeEntry) node.getUserObject();
            SimulationEntry simEntry = (SimulationEntry) getUserObject();
            boolean removed = simEntry.removeAlternative(alternativeEntry);
            if (removed) {
               super.remove(mutableTreeNode);
            }
         }
      }
   }
