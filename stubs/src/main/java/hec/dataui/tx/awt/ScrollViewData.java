// Stand-in for the maker's plot library: scroll view window.
package hec.dataui.tx.awt;

public class ScrollViewData extends hec.gfx2d.G2dData {
}
