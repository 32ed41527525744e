// Stand-in for the maker's plot library: a plot title's text, font sizes and whether it is shown.
package hec.gfx2d;

public class TitleDrawProp extends G2dLabelDrawProp {
    public boolean drawTitle = true;

    public TitleDrawProp() {
        fontSize = 14;
    }

    public void setDrawTitle(boolean draw) {
        drawTitle = draw;
    }

    public void setLabel(String label) {
        text = label == null ? "" : label;
    }
}
