// Stands in for the maker's vertical datum marker: a data container that carries vertical datum information.
package mil.army.usace.hec.metadata;

public interface VerticalDatum {
}
