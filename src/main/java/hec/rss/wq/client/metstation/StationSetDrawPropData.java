/*
 * Holds the drawing settings of a met station set for one map scale: whether station names are
 * drawn, their font, and the met and observed station colors. Each instance loads its values from
 * the inherited drawProperties under keys prefixed with the scale, and save writes them back under
 * the same keys. getInstance keeps one shared instance per scale, and copyFrom overwrites that
 * shared instance, so every holder of it sees the change.
 */
package hec.rss.wq.client.metstation;

import hec.rss.wq.client.WaterQualityDPData;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import rma.swing.RmaColor;

public class StationSetDrawPropData extends WaterQualityDPData {
    Hashtable _properties = new Hashtable();
    /**
     * One instance per scale, shared by every caller of getInstance and copyFrom; nothing in this
     * class removes entries.
     */
    private static Map<Integer, StationSetDrawPropData> cache = new HashMap<>();
    
    public Font nameFont;
    public boolean drawName;
  
    private Color metStationColor;
    private Color obsStationColor;
    
    
    public StationSetDrawPropData(int scale) {
        load(scale);
    }
    
    
    /**
     * Copies source's settings into the cached instance for scale and returns that instance, not a
     * new object. The font is rebuilt from its name, style and size only.
     */
    public static StationSetDrawPropData copyFrom(int scale, StationSetDrawPropData source) {
        StationSetDrawPropData data = getInstance(scale);
        data.nameFont = new Font(source.getNameFont().getFontName(),source.getNameFont().getStyle(), source.getNameFont().getSize());
        data.drawName = source.drawName;
        
        // Color(int) ignores the alpha bits that getRGB returns, so both copied colors are opaque.
        data.metStationColor = new Color(source.metStationColor.getRGB());
        data.obsStationColor = new Color(source.obsStationColor.getRGB());
        
        return data;
    }

    private void load(int scale) {

        // Keys carry the scale, so scale 5 reads "5-StationSetDPData.drawName". Any stored text
        // other than "true" (ignoring case) gives false.
        this.drawName = Boolean.valueOf(drawProperties.getProp(scale + "-StationSetDPData.drawName", "true"));
        // Font.decode reads the name-style-size form, so the default "SansSerif-plain-10" gives
        // plain 10-point SansSerif.
        this.nameFont = Font.decode(drawProperties.getProp(scale + "-StationSetDPData.nameFont", "SansSerif-plain-10"));
        if (this.nameFont == null) {
            this.nameFont = new Font("SansSerif", Font.PLAIN, 10);
        }
        // Default colors go through color2String and back through parseColorString, so a missing
        // key yields the same colors that setDefaults sets.
        this.metStationColor = RmaColor.parseColorString(drawProperties.getProp(scale + "-StationSetDPData.metStationColor", RmaColor.color2String(new Color(164,94,200))));
        this.obsStationColor = RmaColor.parseColorString(drawProperties.getProp(scale + "-StationSetDPData.obsStationColor", RmaColor.color2String(new Color(37, 143, 203))));
       
    }

    public void save(int scale) {
        // With no property store, save returns without writing anything.
        if (drawProperties == null) {
            return;
        }
        drawProperties.setProp(scale + "-StationSetDPData.drawName", "" + drawName);
        drawProperties.setProp(scale + "-StationSetDPData.nameFont",
                nameFont.getName() + "-" + getFontStyleString(nameFont) + "-"
                + nameFont.getSize());
        drawProperties.setProp(scale + "-StationSetDPData.metStationColor", RmaColor.color2String(metStationColor));
        drawProperties.setProp(scale + "-StationSetDPData.obsStationColor", RmaColor.color2String(obsStationColor));
         
        drawProperties.saveProperties(0);
    }

    @Override
    public void setDefaults() {

        // Resets the fields only; nothing reaches the property store until save is called.
        drawName = true;
        nameFont = new java.awt.Font("SansSerif", Font.PLAIN, 10);
        metStationColor = new Color(164,94,200);
        obsStationColor = new Color(37, 143, 203);
    }

    public static StationSetDrawPropData getInstance(int scale) {
        // computeIfAbsent calls the int constructor, so the first request for a scale loads from
        // the properties and later requests return that same object.
        return cache.computeIfAbsent(scale, StationSetDrawPropData::new );
    }
    
    public Hashtable getProperties(int scale) {
        // The same Hashtable is cleared and refilled on each call, so a table returned earlier
        // changes too. The style is written as Font's int, so plain 10-point SansSerif gives
        // "SansSerif-0-10".
        _properties.clear();
        _properties.put(scale + "-StationSetDPData.drawName", "" + drawName);
        _properties.put(scale + "-StationSetDPData.nameFont",
                nameFont.getName() + "-" + nameFont.getStyle() + "-" + nameFont.getSize());
        _properties.put(scale + "-StationSetDPData.metStationColor", RmaColor.color2String(metStationColor));
        _properties.put(scale + "-StationSetDPData.obsStationColor",  RmaColor.color2String(obsStationColor));
               
        return _properties;
    }

    /**
     * Gets drawName
     * @return boolean
     */
    public boolean isDrawName() {
        return drawName;
    }

    public Font getNameFont() {
        return nameFont;
    }

    /**
     * Sets drawName
     * @param drawName boolean
     */
    public void setDrawName(boolean drawName) {
        this.drawName = drawName;
    }

    public void setNameFont(Font nameFont) {
        this.nameFont = nameFont;
    }

    public void setObservedStationColor(Color obsStationColor) {
        this.obsStationColor = obsStationColor;
    }
    public Color getObservedStationColor() {
        return this.obsStationColor;
    }

    public void setMetStationColor(Color metStationColor) {
        this.metStationColor = metStationColor;
    }

    public Color getMetStationColor() {return metStationColor;}
}
