// Stand-in for the maker's map library: stream alignment node.
package hec.map.streamAlignment;

public interface StreamAlignmentNodeIfc {
}
