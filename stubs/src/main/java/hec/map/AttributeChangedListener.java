// Stand-in for the maker's map library: listener of changes to a model's drawing attributes.
package hec.map;

public interface AttributeChangedListener {
    void attributeChanged(String modelName, String attribute, boolean value);
}
