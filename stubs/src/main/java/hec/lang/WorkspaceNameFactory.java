// Stand-in for the maker's hec.lang.WorkspaceNameFactory: the workspace names of the model programs.
package hec.lang;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class WorkspaceNameFactory {
    private static final Map<String, String> MODELS = new ConcurrentHashMap<>();

    private WorkspaceNameFactory() {
    }

    /** Registers a model program under its workspace name. */
    public static void addStandardModel(String modelName, String workspaceName) {
        MODELS.put(workspaceName.toLowerCase(Locale.US), workspaceName);
        MODELS.put(modelName.toLowerCase(Locale.US), workspaceName);
    }

    /** The registered workspace name for a model or workspace name, or the name itself. */
    public static String getWorkspaceName(String name) {
        return name == null ? null : MODELS.getOrDefault(name.toLowerCase(Locale.US), name);
    }

    /** As getWorkspaceName, in lower case when asked. */
    public static String getWorkspaceName(String name, boolean lowerCase) {
        String n = getWorkspaceName(name);
        return lowerCase && n != null ? n.toLowerCase(Locale.US) : n;
    }
}
