// Stand-in for the maker's hec.io.TextContainer: the text of a DSS text record.
package hec.io;

public class TextContainer extends DataContainer {
    public String text;

    public void setText(String newText) {
        text = newText;
    }

    public boolean hasText() {
        return text != null && !text.isEmpty();
    }
}
