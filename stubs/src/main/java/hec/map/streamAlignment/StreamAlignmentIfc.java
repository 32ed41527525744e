// Stand-in for the maker's map library: stream alignment.
package hec.map.streamAlignment;

public interface StreamAlignmentIfc {
}
