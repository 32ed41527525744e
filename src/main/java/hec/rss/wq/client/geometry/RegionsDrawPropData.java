/*
 * Holds region draw settings (name flag, font, transparency and color contour) for each integer
 * scale, with one cached instance per scale handed out by getInstance. A new instance loads its
 * values from the inherited drawProperties store under keys prefixed "<scale>-RegionsDPData.", and
 * save writes the same keys back. The contour is stored as its attribute map under a further
 * "colorContour." prefix and rebuilt with ColorContour.createContourFromAttributes. copyFrom
 * overwrites the cached instance for a scale rather than making a separate object.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.client.WaterQualityDPData;

import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import rma.util.ColorContour;
import rma.util.PrecipColorContour;
import rma.util.RMAIO;

/**
 * Draw properties for regions, kept per scale.
 */
public class RegionsDrawPropData extends WaterQualityDPData {

    private final static Boolean DEFAULT_DRAW_NAME = Boolean.TRUE;
    private final static Font DEFAULT_FONT = Font.decode("SansSerif-plain-10");
    /**
     * One shared object; setDefaults and setColorContour(null) both hand out this same instance.
     */
    private final static ColorContour DEFAULT_COLOR_CONTOUR = new PrecipColorContour();

    /**
     * Rebuilt from the current fields on each getProperties call.
     */
    Hashtable _properties = new Hashtable();
    boolean _drawName;
    Font _font;
    /**
     * 1.0 is also the fallback when the stored transparency is missing or cannot be parsed.
     */
    double _transparency = 1.0;
    ColorContour _colorContour = DEFAULT_COLOR_CONTOUR;

    /**
     * Cache keyed by scale, filled lazily by getInstance.
     */
    private static Map<Integer, RegionsDrawPropData> INSTANCES = new HashMap<Integer, RegionsDrawPropData>();


    private RegionsDrawPropData(int scale) {
        load(scale);
    }

    /**
     * Scale 3 reads "3-RegionsDPData.drawName", "3-RegionsDPData.font" and so on, falling back to
     * true and SansSerif plain 10.
     */
    private void load(int scale) {
        _drawName = Boolean.valueOf(drawProperties.getProp(scale + "-RegionsDPData.drawName",
                DEFAULT_DRAW_NAME.toString()));
        _font = Font.decode(drawProperties.getProp(scale + "-RegionsDPData.font", "SansSerif-plain-10"));
        _transparency = RMAIO.parseDouble(drawProperties.getProp(scale + "-RegionsDPData.transparency"),
                1.0);
        Map<String, Object> attributes = new HashMap<String, Object>();
        for (Map.Entry entry : (Set<Map.Entry>) drawProperties.entrySet()) {
            String key = (String) entry.getKey();
            // The prefix is stripped, so "3-RegionsDPData.colorContour.<attr>" is passed on as
            // "<attr>".
            if (key.startsWith(scale + "-RegionsDPData.colorContour")) {
                attributes.put(key.substring(
                        (scale + "-RegionsDPData.colorContour.").length()), entry.getValue());
            }
        }
        // A null result becomes DEFAULT_COLOR_CONTOUR through setColorContour.
        setColorContour(ColorContour.createContourFromAttributes(attributes));
    }

    public void save(int scale) {

        if (drawProperties == null) {
            return;
        }

        drawProperties.setProp(scale + "-RegionsDPData.drawName", _drawName + "");
        // The font is written as name, style string and size joined by dashes, the same layout as
        // the "SansSerif-plain-10" default that load decodes.
        drawProperties.setProp(scale + "-RegionsDPData.font", _font.getName() + "-"
                + getFontStyleString(_font) + "-" + _font.getSize());
        drawProperties.setProp(scale + "-RegionsDPData.transparency", Double.toString(_transparency));
        Map<String, Object> attributes = _colorContour.getAttributes();
        Map<String, Object> prefixed = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // Uses the same prefix that load strips, so the attributes round-trip under this
            // scale.
            prefixed.put(scale + "-RegionsDPData.colorContour." + entry.getKey(), entry.getValue());
        }
        drawProperties.addProperties(new Hashtable(prefixed));
        drawProperties.saveProperties(0);
    }

    public static RegionsDrawPropData getInstance(int scale) {
        // The private constructor, and so the load from the store, runs only the first time a
        // scale is requested; later calls return the same object.
        return INSTANCES.computeIfAbsent(scale, RegionsDrawPropData::new);
    }

    public static RegionsDrawPropData copyFrom(int scale, RegionsDrawPropData other) {
        // If scale is other's own scale, this is the same object and it copies onto itself.
        RegionsDrawPropData instance = RegionsDrawPropData.getInstance(scale);
        instance._font = new Font(other.getFont().getFontName(), other.getFont().getStyle(), other.getFont().getSize());
        instance._drawName = other._drawName;
        instance._properties = new Hashtable(other._properties);
        // The contour is cloned, so later changes to other's contour do not reach this instance.
        instance._colorContour = (ColorContour) other.getColorContour().clone();
        instance._transparency = other._transparency;
        return instance;
    }

    @Override
    public void setDefaults() {
        _font = DEFAULT_FONT;
        _drawName = DEFAULT_DRAW_NAME;
        _transparency = 1.0;
        _colorContour = DEFAULT_COLOR_CONTOUR;
    }

    public Hashtable getProperties() {
        // Keys here carry no scale prefix, unlike load and save, and drawName goes in as a Boolean
        // rather than a string.
        _properties.clear();
        _properties.put("RegionsDPData.font", _font.getName() + "-" + getFontStyleString(_font) + "-" + _font.getSize());
        _properties.put("RegionsDPData.drawName", _drawName);
        _properties.put("RegionsDPData.transparency", Double.toString(_transparency));
        return _properties;
    }

    public ColorContour getColorContour() {
        return _colorContour;
    }

    public void setColorContour(ColorContour colorContour) {
        // This setter never stores null.
        this._colorContour = colorContour != null ? colorContour : DEFAULT_COLOR_CONTOUR;
    }

    public boolean getDrawName() {
        return _drawName;
    }

    public void setDrawName(boolean name) {
        _drawName = name;
    }

    public Font getFont() {
        return _font;
    }

    public void setFont(Font f) {
        _font = f;
    }

    public double getTransparency() {
        return _transparency;
    }

    public void setTransparency(double transparency) {
        _transparency = transparency;
    }

}
