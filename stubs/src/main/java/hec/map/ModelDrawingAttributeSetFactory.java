// Stand-in for the maker's map library: which drawing attribute set class goes with which model name.
package hec.map;

import java.util.HashMap;
import java.util.Map;

public class ModelDrawingAttributeSetFactory {
    private static final Map<String, String> MAPPINGS = new HashMap<>();

    private ModelDrawingAttributeSetFactory() {
    }

    public static void addMapping(String modelName, String attributeSetClass) {
        MAPPINGS.put(modelName, attributeSetClass);
    }

    /** A new attribute set for the model, or null when none is mapped. */
    static ModelDrawingAttributeSet create(String modelName) {
        String cls = MAPPINGS.get(modelName);
        if (cls == null) {
            return null;
        }
        try {
            return (ModelDrawingAttributeSet) Class.forName(cls).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + cls, e);
        }
    }
}
