// Stand-in for the maker's map library: the identifier of a map layer's data, whether the layer is shown,
// and its drawing record.
package hec.map;

import hec.io.HecFile;
import hec.io.Identifier;

public class MapIdentifier extends Identifier {
    private boolean _mapShown = true;
    private boolean _isManager;
    private GlyphDataRecord _record = new GlyphDataRecord();

    public MapIdentifier() {
    }

    public MapIdentifier(Identifier id) {
        super(id);
        if (id instanceof MapIdentifier) {
            MapIdentifier m = (MapIdentifier) id;
            _mapShown = m._mapShown;
            _isManager = m._isManager;
            _record = m._record;
        }
    }

    public MapIdentifier(String path, HecFile file) {
        super(path, file);
    }

    public boolean getMapShown() {
        return _mapShown;
    }

    public void setMapShown(boolean shown) {
        _mapShown = shown;
    }

    /** Whether the layer is a manager's data (rather than a plain map file). */
    public void setIsManager(boolean isManager) {
        _isManager = isManager;
    }

    public GlyphDataRecord getGlyphDataRecord() {
        return _record;
    }
}
