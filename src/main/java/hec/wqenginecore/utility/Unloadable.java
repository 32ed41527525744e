package hec.wqenginecore.utility;

import java.util.List;

/**
 * Loads native libraries in a way that lets them be unloaded again.
 */
public interface Unloadable {
    void load(List<String> libraries);

    void unload();
}
