// Stand-in for the maker's plot library: how a glyph draws its lines and areas.
package hec.gfx2d;

public class G2dGlyphDrawProp implements java.io.Serializable {
    public G2dLineProperties lineProperties = new G2dLineProperties();
    public G2dPolygonProperties polygonProperties = new G2dPolygonProperties();
}
