// Stand-in for the maker's map library: map tool button.
package hec.map;

public class ButtonGifStrings {
}
