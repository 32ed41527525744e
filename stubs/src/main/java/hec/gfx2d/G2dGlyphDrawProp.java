// Stand-in for the maker's plot library: how a glyph draws its lines and areas.
package hec.gfx2d;

public class G2dGlyphDrawProp implements java.io.Serializable {
    /** The line properties of the curves, in order (curves past the end take the first one's, recoloured). */
    public java.util.List<G2dLineProperties> lineProperties = new java.util.ArrayList<>(
            java.util.Collections.singletonList(new G2dLineProperties()));
    public G2dPolygonProperties polygonProperties = new G2dPolygonProperties();
}
