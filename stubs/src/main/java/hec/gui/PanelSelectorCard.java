// Stand-in for the maker's UI library: panel selector card.
package hec.gui;

public interface PanelSelectorCard {
}
