package hec.wqenginecore;

import java.util.Collection;

/**
 * The constituent libraries that are available.
 */
public interface LibraryRegistry {
    Collection<Library> getLibraries();
}
