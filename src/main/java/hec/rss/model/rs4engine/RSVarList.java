package hec.rss.model.rs4engine;

import java.util.ArrayList;

public class RSVarList extends ArrayList<RSVar> {

    /**
     * Ranks each var by its master index. For example, master [a, b, c] with local [c, a] gives
     * indexes [2, 0] and the result [a, c]. Vars not in the master get -1 and go first. Equal
     * indexes keep their local order.
     */
    public RSVar[] sortByMaster(final RSVar[] localVars) {
        // Reorder local vars to match master list order
        final int localCount = localVars == null ? 0 : localVars.length;
        final int[] masterIndexes = this.indexOf(localVars);
        final RSVar[] sorted = new RSVar[localCount];
        for (int index = 0; index < localCount; index++) {
            final int currentIndex = masterIndexes[index];
            int targetPosition = 0;
            for (int compareIndex = 0; compareIndex < localCount; compareIndex++) {
                if (masterIndexes[compareIndex] < currentIndex
                        || (masterIndexes[compareIndex] == currentIndex && compareIndex < index)) {
                    targetPosition++;
                }
            }
            sorted[targetPosition] = localVars[index];
        }
        return sorted;
    }

    /**
     * Matching uses RSVar.equals, so it is by name, and a var not found gives -1. A null array
     * gives an empty result.
     */
    public int[] indexOf(final RSVar[] vars) {
        // Find index of each RSVar in this list
        final int length = vars == null ? 0 : vars.length;
        final int[] indexes = new int[length];
        for (int index = 0; index < length; index++) {
            indexes[index] = this.indexOf(vars[index]);
        }
        return indexes;
    }

}
