// Stand-in for the maker's map library: stream alignment, a map layer's data (its glyph's map).
package hec.map.streamAlignment;

public interface StreamAlignmentIfc extends hec.map.MapObjectInterface {
    /** The reach of that index, or null. */
    hec.model.StreamElement findReach(int index);

    default hec.map.MapIdentifier getMapIdentifier() {
        return null;
    }

    default hec.map.WorldRect getExtent() {
        return null;
    }
}
