// Stand-in for the maker's UI library: a line of text printed on a page, with its alignment
// (SwingConstants.LEFT, CENTER or RIGHT; 0 is centered).
package rma.swing.print;

public class PageText {
    private final String _text;
    private final int _alignment;

    public PageText(String text, int alignment) {
        _text = text;
        _alignment = alignment;
    }

    public String getText() {
        return _text;
    }

    public int getAlignment() {
        return _alignment;
    }
}
