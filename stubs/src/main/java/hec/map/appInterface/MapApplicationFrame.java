// Stand-in for the maker's map library: an application frame that shows a map.
package hec.map.appInterface;

import hec.appInterface.ApplicationFrame;
import hec.map.MapPanel;

public interface MapApplicationFrame extends ApplicationFrame {
    MapPanel getMapPanel();

    /** The module (mode) the user works in now; null when the frame has none. */
    default hec.appInterface.ApplicationModule getCurrentModule() {
        return null;
    }
}
