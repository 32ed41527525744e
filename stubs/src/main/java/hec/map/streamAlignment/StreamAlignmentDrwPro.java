// Stand-in for the maker's map library: stream alignment draw properties.
package hec.map.streamAlignment;

public class StreamAlignmentDrwPro implements StreamAlignmentProps {
}
