// Stand-in for the maker's map library: makes the map object that reads a map file (shape files here).
package hec.map;

import hec.io.Identifier;
import hec.map.aishape.AiShapeMap;

public class MapObjectFactory {
    private MapObjectFactory() {
    }

    /** A shape-file map object for the file (opened through the opener when it is loaded). */
    public static MapObject newMapObject(Object fileOpener, String path) {
        AiShapeMap map = new AiShapeMap();
        map.setFileOpener(fileOpener);
        map.setMapIdentifier(new MapIdentifier(new Identifier(path)));
        return map;
    }
}
