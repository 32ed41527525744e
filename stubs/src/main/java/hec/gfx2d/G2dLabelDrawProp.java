// Stand-in for the maker's plot library: a label's text and font sizes.
package hec.gfx2d;

public class G2dLabelDrawProp implements java.io.Serializable {
    public String text = "";
    public int fontSize = PlotDefaultsManager.getDefaults().labelFontSize;
    public int maxFontSize = 14;
    public int minFontSize = 8;
    public int tinyFontSize = 6;
    public boolean useFontScaling;

    public void setFontSize(int size) {
        fontSize = size;
    }

    public void setMaxFontSize(int size) {
        maxFontSize = size;
    }

    public void setMinFontSize(int size) {
        minFontSize = size;
    }
}
