// Stand-in for the maker's map library: stream alignment.
package hec.map.streamAlignment;

public interface StreamAlignmentIfc {
    /** The reach of that index, or null. */
    hec.model.StreamElement findReach(int index);
}
