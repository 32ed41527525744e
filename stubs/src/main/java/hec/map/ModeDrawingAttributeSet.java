// Stand-in for the maker's map library: the drawing attribute sets of the models in one application
// mode, made from the factory mappings when first asked for.
package hec.map;

import java.util.HashMap;
import java.util.Map;

public class ModeDrawingAttributeSet {
    private static final Map<String, ModeDrawingAttributeSet> MODES = new HashMap<>();
    private final Map<String, ModelDrawingAttributeSet> _models = new HashMap<>();

    /** The set of the mode (made when first asked for). */
    public static synchronized ModeDrawingAttributeSet getModeAttributeSet(String mode) {
        return MODES.computeIfAbsent(mode == null ? "" : mode, m -> new ModeDrawingAttributeSet());
    }

    /** The model's attribute set in this mode, or null when no class is mapped for the model. */
    public ModelDrawingAttributeSet getModelAttributeSet(String model) {
        ModelDrawingAttributeSet s = _models.get(model);
        if (s == null) {
            s = ModelDrawingAttributeSetFactory.create(model);
            if (s != null) {
                _models.put(model, s);
            }
        }
        return s;
    }
}
