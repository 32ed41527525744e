// Stand-in for the maker's map library: the map tools a layer brings.
package hec.map;

import java.util.ArrayList;
import java.util.List;

public class MapToolSet {
    private final List<ButtonGifStrings> _tools = new ArrayList<>();

    List<ButtonGifStrings> tools() {
        return _tools;
    }
}
