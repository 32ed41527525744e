/*
 * Map layer that draws the cross section shapes held by a CrossSectionManager in dark green and
 * gives a tooltip for the cross section under the cursor. When the class loads, its static block
 * registers the selection class and the attribute set class. The constructor finds, once, the
 * field columns for river, reach and station and the current mode's "Cross Sections" attribute
 * set. The column indices feed the tooltip text. The attribute set decides whether drawing happens
 * at all.
 */
package hec.rss.wq.map;

import hec.appInterface.AppDaddy;
import hec.appInterface.ApplicationModule;
import hec.map.LayerSelectionFactory;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.ModeDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSetFactory;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.aishape.AiShapeArc;
import hec.map.aishape.AiShapeFieldDescriptor;
import hec.map.aishape.AiShapeGlyph;
import hec.map.aishape.AiShapeGlyphDataRecord;
import hec.map.aishape.AiShapeMap;
import hec.map.aishape.AiShapeObject;
import hec.map.aishape.Attribute;
import hec.rss.wq.client.crossSection.CrossSectionManagerGlyphSelection;
import hec.rss.wq.model.CrossSectionManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CrossSectionManagerGlyph extends AiShapeGlyph {
    static {
        LayerSelectionFactory.addMapping(CrossSectionManagerGlyph.class
                .getName(), CrossSectionManagerGlyphSelection.class.getName());
        ModelDrawingAttributeSetFactory.addMapping(
                CrossSectionAttributeSet.CS_NAME, CrossSectionAttributeSet.class
                        .getName());
    }

    /**
     * Null when the current mode has no attribute set, which keeps the layer hidden for the
     * glyph's lifetime.
     */
    private final CrossSectionAttributeSet _csmDas;
    private CrossSectionManager _manager;

    /**
     * Indices into each shape's attribute fields. The value -1 means no field matched, and the
     * tooltip then omits that line.
     */
    private int _riverCol = -1;
    private int _reachCol = -1;
    private int _stationCol = -1;

    public CrossSectionManagerGlyph(MapPanel mapPanel,
                                    CrossSectionManager manager) {
        super(mapPanel, manager.getShapeMap());
        _manager = manager;
        AiShapeMap map = _manager.getShapeMap();
        // The default colors are set only when a shape map exists; with no map, the columns also
        // stay at -1.
        if (map != null) {
            AiShapeGlyphDataRecord rec = (AiShapeGlyphDataRecord) getDefaultDataRecord();
            rec.setDefaultLineColor(Color.GREEN.darker());
            rec.setDefaultColor(Color.GREEN.darker());
            setDataRecord(rec);
        }
        findColumns();
        _csmDas = findAttributeSet();
    }

    private CrossSectionAttributeSet findAttributeSet() {
        // The mode key is the current module's text, or a single space when no module is active.
        ApplicationModule module = AppDaddy.getFrame().getCurrentModule();
        String modeName = " ";
        if (module != null) {
            modeName = module.toString();
        }

        ModeDrawingAttributeSet modeAttrib = ModeDrawingAttributeSet
                .getModeAttributeSet(modeName);
        if (modeAttrib == null) {
            return null;
        }
        // The cast relies on the static block having mapped the "Cross Sections" name to
        // CrossSectionAttributeSet.
        return (CrossSectionAttributeSet) modeAttrib
                .getModelAttributeSet(CrossSectionAttributeSet.CS_NAME);
    }

    private void findColumns() {
        AiShapeMap map = _manager.getShapeMap();
        if (map == null) {
            return;
        }
        String riverName = _manager.getRiverColumn();
        String reachName = _manager.getReachColumn();
        String stationName = _manager.getStationColumn();

        List fieldDescriptors = map.getFieldDescriptors();
        List<String> fieldNames = new ArrayList();
        int col = 0;
        // Columns are counted by position, and the else-if chain lets one descriptor fill at most
        // one role. Example: for descriptors ID, RIVER, REACH, STA with matching names, the result
        // is 1, 2, 3, and the loop returns after STA. Unmatched names stay -1.
        for (Object oDesc : fieldDescriptors) {
            AiShapeFieldDescriptor desc = (AiShapeFieldDescriptor) oDesc;
            if (desc.toString().equals(riverName)) {
                _riverCol = col;
            } else if (desc.toString().equals(reachName)) {
                _reachCol = col;
            } else if (desc.toString().equals(stationName)) {
                _stationCol = col;
            }
            if (_riverCol >= 0 && _reachCol >= 0 && _stationCol >= 0) {
                return;
            }
            col++;
        }

    }

    @Override
    public void draw(Graphics g, MapScale scale) {
        if (!isShown()) {
            return;
        }
        super.draw(g, scale);
    }

    public String getToolTipText(WorldPt wpt, MouseEvent evt) {
        // try to find a cross section that is near the cursor.
        double tolerance = _mapPanel.scale().x2e(5)
                - _mapPanel.scale().x2e(0);

        AiShapeMap shapeMap = _manager.getShapeMap();
        if (shapeMap == null) {
            return null;
        }
        List mapShapes = shapeMap.getShapes();
        // Only arc shapes are tested. The first one with any line segment within the tolerance
        // gives the tooltip.
        for (int shapeCount = 0; shapeCount < mapShapes.size(); shapeCount++) {
            AiShapeObject shapeObject = (AiShapeObject) mapShapes
                    .get(shapeCount);
            Vector sectionElementVector = null;
            if (shapeObject instanceof AiShapeArc) {
                AiShapeArc shapeArc = (AiShapeArc) shapeObject;
                sectionElementVector = shapeArc.getArcLines();
            }
            if (sectionElementVector != null) {
                for (int elementCount = 0; elementCount < sectionElementVector
                        .size(); elementCount++) {
                    WorldLine currentElement = (WorldLine) sectionElementVector
                            .get(elementCount);
                    if (currentElement.nearPt(wpt, tolerance)) {
                        return getShapeToolTip(shapeObject);
                    }
                }
            }
        }
        return null;
    }

    private String getShapeToolTip(AiShapeObject shapeObject) {
        // String.valueOf turns a null field value into "null". Each line after the first begins
        // with <br>, so a missing river column leaves a leading break. With no columns found, the
        // result is just "<html>".
        Attribute shapeAttrib = shapeObject.getAttribute();

        StringBuilder buf = new StringBuilder("<html>");
        if (_riverCol >= 0) {
            buf.append("River: ").append(
                    String.valueOf((Object) shapeAttrib.getField(_riverCol).getValue()));
        }
        if (_reachCol >= 0) {
            buf.append("<br>Reach: ").append(
                    String.valueOf((Object) shapeAttrib.getField(_reachCol).getValue()));
        }
        if (_stationCol >= 0) {
            buf.append("<br>Station: ").append(
                    String.valueOf((Object) shapeAttrib.getField(_stationCol).getValue()));
        }
        return buf.toString();
    }

    public String getName() {
        return _manager.getName();
    }

    public boolean isShown() {
        // With no attribute set, the layer is treated as hidden, and draw then paints nothing.
        if (_csmDas == null) {
            return false;
        }
        return _csmDas.isShown();
    }

    public ModelDrawingAttributeSet getAttributeSet() {
        return _csmDas;
    }
}
