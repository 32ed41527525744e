// Stand-in for the maker's plot library: the title above a plot.
package hec.gfx2d;

import java.awt.Dimension;

public class G2dTitle extends G2dLabel {
    public G2dTitle() {
        super(new TitleDrawProp());
    }

    @Override
    public void setProperties(G2dLabelDrawProp props) {
        super.setProperties(props);
        setVisible(!(props instanceof TitleDrawProp) || ((TitleDrawProp) props).drawTitle);
    }

    @Override
    public Dimension getPreferredSize() {
        return _props.text == null || _props.text.isEmpty() ? new Dimension(0, 0) : super.getPreferredSize();
    }
}
