// Stand-in for the maker's map library: the map layer drawing a shape file's shapes.
package hec.map.aishape;

import java.awt.Graphics;
import java.util.List;

import hec.geometry.WorldPt;
import hec.map.GlyphDataRecord;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldLine;

public class AiShapeGlyph extends MapGlyph {
    private final AiShapeMap _shapeMap;
    private AiShapeGlyphDataRecord _record = new AiShapeGlyphDataRecord();

    public AiShapeGlyph(MapPanel mapPanel, AiShapeMap map) {
        super(mapPanel, map);
        _shapeMap = map;
    }

    /** A fresh record with the default colors. */
    public GlyphDataRecord getDefaultDataRecord() {
        return new AiShapeGlyphDataRecord();
    }

    public void setDataRecord(GlyphDataRecord record) {
        if (record instanceof AiShapeGlyphDataRecord) {
            _record = (AiShapeGlyphDataRecord) record;
        }
    }

    /** Lines as polylines, polygons filled and outlined, points as small squares. */
    @Override
    public void draw(Graphics g, MapScale scale) {
        if (_shapeMap == null || !isShown()) {
            return;
        }
        for (AiShapeObject s : _shapeMap.getShapes()) {
            int kind = s._shapeType % 10;
            for (WorldLine line : s._parts) {
                int n = line.pts.size();
                int[] x = new int[n];
                int[] y = new int[n];
                for (int i = 0; i < n; i++) {
                    WorldPt p = AiShapeMap.pt(line, i);
                    x[i] = scale.e2x(p.e);
                    y[i] = scale.n2y(p.n);
                }
                if (kind == 5) {
                    g.setColor(_record.color());
                    g.fillPolygon(x, y, n);
                    g.setColor(_record.lineColor());
                    g.drawPolygon(x, y, n);
                } else if (kind == 3) {
                    g.setColor(_record.lineColor());
                    g.drawPolyline(x, y, n);
                } else {
                    g.setColor(_record.color());
                    for (int i = 0; i < n; i++) {
                        g.fillRect(x[i] - 2, y[i] - 2, 5, 5);
                    }
                }
            }
        }
    }
}
