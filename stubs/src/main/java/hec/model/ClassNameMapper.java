// Stand-in for the maker's hec.model.ClassNameMapper: the current class for a class name written in older files.
package hec.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClassNameMapper {
    private static final Map<String, String> MAPPINGS = new ConcurrentHashMap<>();

    private ClassNameMapper() {
    }

    public static void addClassNameMapping(String oldName, String newName) {
        MAPPINGS.put(oldName, newName);
    }

    /** The class to use for a name read from a file: its mapping, or the name itself. */
    public static String getClassName(String name) {
        return MAPPINGS.getOrDefault(name, name);
    }
}
