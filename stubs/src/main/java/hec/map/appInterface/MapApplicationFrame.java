// Stand-in for the maker's map library: an application frame that shows a map.
package hec.map.appInterface;

import hec.appInterface.ApplicationFrame;
import hec.map.MapPanel;

public interface MapApplicationFrame extends ApplicationFrame {
    MapPanel getMapPanel();
}
