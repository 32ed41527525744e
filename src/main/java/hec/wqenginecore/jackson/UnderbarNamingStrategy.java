package hec.wqenginecore.jackson;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;

/**
 * Fields are named with a leading underscore (_name) while their getters and setters are not
 * (getName); dropping the underscore from field names makes both one property, "name".
 */
public class UnderbarNamingStrategy extends PropertyNamingStrategy {
    private static final long serialVersionUID = 1L;

    @Override
    public String nameForField(MapperConfig<?> config, AnnotatedField field, String defaultName) {
        return defaultName.startsWith("_") ? defaultName.substring(1) : defaultName;
    }
}
