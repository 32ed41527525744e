/*
 * An immutable row value with a name, a label and a value, which shows itself by its normalized
 * name.
 */
package hec.rss.client.globalvariable;

import hec.rss.model.globalvariable.GlobalVariableUtils;

/**
 * Table row reference to a global variable.
 */
final class GlobalVariableTableRef {

    private String name;
    private String label;
    private String value;

    GlobalVariableTableRef(String name, String label, String value) {
        this.name = name;
        this.label = label;
        this.value = value;
    }

    final String getName() {
        return name;
    }

    final String getLabel() {
        return label;
    }

    final String getValue() {
        return value;
    }

    @Override
    public final String toString() {
        // The display text is the name after GlobalVariableUtils.normalizeForDssVersion, not the
        // raw name or the label.
        return GlobalVariableUtils.normalizeForDssVersion(name);
    }

}
