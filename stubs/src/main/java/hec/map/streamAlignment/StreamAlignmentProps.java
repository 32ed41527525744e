// Stand-in for the maker's map library: stream alignment properties.
package hec.map.streamAlignment;

public interface StreamAlignmentProps {
}
