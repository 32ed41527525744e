/*
 * Supplies the legend entries and swatch icons for the study system map. The constructor switches
 * every category on in the inherited attribute map, getIcon recolors one shared symbol per
 * category from the drawing-property data held by the glyph, and getAttributeInfo builds one
 * legend entry per computation point layer. setGlyph must be called before icons or legend entries
 * are requested, because these methods read that glyph's fields; getAttributeInfo returns null
 * until it is set. The nested station icon paints a diamond split into the observed and met
 * station colors.
 */
package hec.watershed.client;

import hec.map.AttributeInfo;
import hec.watershed.model.ComputationPointLayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/** 
 * This class gives control over what types of things are drawn in the study system map.
 *
 */
public class StudyDrawingAttributeSet extends HecModelDrawingAttributeSet
{
    /**
     * Colors the station icon falls back to when the glyph holds no station set data.
     */
    private static final Color DEFAULT_OBS_STATION_COLOR = new Color(37,143,203);
    private static final Color DEFAULT_MET_STATION_COLOR = new Color(162,94,200);

    /**
     * The category constants below are the keys of the inherited attribute map and the names that
     * getIcon and getAttributeInfo match against; LABELS is stored under "Names".
     */
    public static final String NAME="StudyDrawingAttributeSet";
    public static final String RESERVOIRS="Reservoirs";
    public static final String LEVEES="Levees";
    public static final String DIVERSIONS="Diversions";
    public static final String CHANNEL_MODS="Channel Modifications";
    public static final String OFF_CHANNEL_STORAGE="Off Channel Storage";
    public static final String OTHER_PROJECTS="Other Projects";
    public static final String IMPACT_AREAS="Impact Areas";
    public static final String COMPUTATION_POINTS="Computation Points";
    public static final String STATIONS="Stations";
    public static final String LABELS="Names";

    /**
     * Each category owns a single icon instance that getIcon recolors in place and returns, so
     * every caller of getIcon receives the same object for a category.
     */
    private HecSymbolIcon _reservoirIcon = new HecSymbolIcon(12);
    private HecSymbolIcon _leveeIcon = new HecSymbolIcon(15);
    private HecSymbolIcon _diversionIcon = new HecSymbolIcon(13);
    private HecSymbolIcon _channelModIcon = new HecSymbolIcon(14);
    private HecSymbolIcon _offChannelIcon = new HecSymbolIcon(19);
    private HecSymbolIcon _otherIcon = new HecSymbolIcon(16);
    private HecSymbolIcon _impactAreaIcon = new HecSymbolIcon(17);
    private HecSymbolIcon _compPtIcon = new HecSymbolIcon(18);
    /**
     * Needs no recoloring in getIcon because it reads the station colors itself each time it
     * paints.
     */
    private StationIcon _stationIcon = new StationIcon();

    //This is the glyph that we are attributing drawings for.  It is kept
    //because the icons need access to its draw properties data
    private StudySystemMapGlyph _glyph;

    public StudyDrawingAttributeSet() 
    {
        super();
        // All ten categories start out enabled.
        _attributes.put(RESERVOIRS, true);
        _attributes.put(LEVEES, true);
        _attributes.put(DIVERSIONS, true);
        _attributes.put(CHANNEL_MODS, true);
        _attributes.put(OFF_CHANNEL_STORAGE, true);
        _attributes.put(OTHER_PROJECTS, true);
        _attributes.put(IMPACT_AREAS,true);
        _attributes.put(COMPUTATION_POINTS,true);
        _attributes.put(LABELS,true);
        _attributes.put(STATIONS, true);
        this.setName("Study");
    }

    // inherit javadoc
    public List<AttributeInfo> getAttributeInfo(String attrName)
    {
        // Until setGlyph has run there is nothing to build legend entries from.
        if (_glyph == null)
            return(null);

        // Only the computation point category expands into per-layer entries; any other name
        // returns null.
        if (COMPUTATION_POINTS.equals(attrName))
        {
            List<AttributeInfo> ainfoList = new ArrayList<AttributeInfo>();
            List<ComputationPointLayer> layers = _glyph.getComputationPointLayers();
            for (int i = 0; i < layers.size(); i++)
            {
                ComputationPointLayer layer = layers.get(i);
                // The layer's own icon goes to the constructor, but the overriding getIcon below
                // builds a fresh symbol from the glyph's computation point colors on every call,
                // so all layers show the same colors, and they follow color changes made later.
                AttributeInfo ainfo = new AttributeInfo(layer.getName(), layer.getIcon())
                {
                    public Icon getIcon()
                    {
                        HecSymbolIcon retVal = new HecSymbolIcon(18);
        
                        StudyCompPtDPData data = ((StudySystemGlyph) _glyph)._compPtData;
                        if (data != null)
                        {
                                retVal.setFillColor(data.getFillColor());
                                retVal.setOutlineColor(data.getOutlineColor());
                        }
                        return(retVal);
                    }
                
                };
                ainfoList.add(ainfo);
            }
            return(ainfoList);
        }  
        return(null);
    }
    
    
    // inherit javadoc
    public Icon getIcon(String attrName)
    {
        // A null or empty name is handed to the superclass rather than matched against the
        // categories.
        if (attrName == null || attrName.length() < 1)
        {
            return(super.getIcon(attrName));
        }
        else if (attrName.equals(RESERVOIRS))
        {
            // When the glyph has no reservoir data, the shared icon keeps whatever colors it last
            // had.
            StudyReservoirDPData data = ((StudySystemGlyph) _glyph).resDPData;
            if (data != null)
            {
                _reservoirIcon.setFillColor(data.getTriangleFillColor());
                _reservoirIcon.setOutlineColor(data.getTriangleOutlineColor());
            }
            return(_reservoirIcon);
        }
        else if (attrName.equals(LEVEES))
        {
            StudyLeveeDPData data = ((StudySystemGlyph) _glyph)._leveeData;
            if (data != null)
            {
                _leveeIcon.setFillColor(data.getFillColor());
                _leveeIcon.setOutlineColor(data.getOutlineColor());
            }
            return(_leveeIcon);
        }
        else if (attrName.equals(DIVERSIONS))
        {
            StudyDiversionDPData data = ((StudySystemGlyph) _glyph)._diversionData;
            if (data != null)
            {
                _diversionIcon.setFillColor(data.getFillColor());
                _diversionIcon.setOutlineColor(data.getOutlineColor());
            }            
            return(_diversionIcon);
        }
        else if (attrName.equals(CHANNEL_MODS))
        {
            StudyChannelModDPData data = ((StudySystemGlyph) _glyph)._channelModDpData;
            if (data != null)
            {
                _channelModIcon.setFillColor(data.getFillColor());
                _channelModIcon.setOutlineColor(data.getFillColor());
            }
            return(_channelModIcon);
        }
        else if (attrName.equals(OFF_CHANNEL_STORAGE))
        {
            // Off-channel storage, other projects and impact areas return their icons with no
            // colors taken from the glyph.
            return(_offChannelIcon);
        }
        else if (attrName.equals(OTHER_PROJECTS))
        {
            return(_otherIcon);
        }
        else if (attrName.equals(IMPACT_AREAS))
        {
            return(_impactAreaIcon);
        }
        else if (attrName.equals(COMPUTATION_POINTS))
        {
            // Only the fill color is taken from the data here; the outline is left as it was.
            StudyCompPtDPData data = ((StudySystemGlyph) _glyph)._compPtData;
            if (data != null)
            {
                _compPtIcon.setFillColor(data.getFillColor());
            }
            return(_compPtIcon);
        }
        else if (attrName.equals(STATIONS))
        {
            return(_stationIcon);
        }
        else
            return(null);
    }


    // inherit javadoc
    public String getDrawPropDialogClassname()
    {
        // Fully qualified name of StudyPropertiesEditor, the dialog used to edit these drawing
        // properties.
        return("hec.watershed.client.StudyPropertiesEditor");
    }

    /**
     * Must be called before getIcon or StationIcon.paintIcon, which cast and read this glyph.
     */
    public void setGlyph(StudySystemMapGlyph glyph)
    {
        _glyph = glyph;
    }
    
    /**
     * 16 by 16 legend swatch for stations, drawn as two triangles that meet in the middle.
     */
    private class StationIcon implements Icon
    {
        Color transparentColor = Color.WHITE;
        
        /**
         * Draw the icon at the specified location. Icon implementations
         * may use the Component argument to get properties useful for
         * painting, for example, the foreground or background color.
         * @param c the component which the icon belongs to
         * @param g the graphics context
         * @param x the X coordinate of the icon's top-left corner
         * @param y the Y coordinate of the icon's top-left corner
         */
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Color obsStationColor = null;
            Color metStationColor = null;
            // The colors are read on every paint, so edits to the station set data show the next
            // time the icon is repainted.
            StationSetDrawPropData data = ((StudySystemGlyph)_glyph)._stationSetData;
            if(data != null)
            {
            	obsStationColor = data.getObservedStationColor();
            	metStationColor = data.getMetStationColor();
            }
            else
            {
            	obsStationColor=DEFAULT_OBS_STATION_COLOR;
            	metStationColor=DEFAULT_MET_STATION_COLOR;
            }
            
            //clear the background
            g.setColor(transparentColor);
            // Shifting the origin lets the shapes be drawn in icon-local coordinates; the matching
            // translate at the end restores the caller's Graphics, and drawing after it is undone
            // would land in the wrong place.
            g.translate(x, y);
        	g.fillRect(0, 0, this.getIconWidth(), this.getIconHeight());
            
        	// left half in the observed station color, right half in the met station color
        	int halfWidth = getIconWidth()/2;
        	// For the 16 by 16 icon halfWidth is 8, so this left triangle is (0,8), (8,0), (8,16).
        	int[] xPoints = { 0,        halfWidth, halfWidth};
        	int[] yPoints = { getIconHeight()/2, 0,              getIconHeight()};
        	g.setColor(obsStationColor);
        	g.fillPolygon(new Polygon(xPoints,yPoints,3));
        	
        	
        	g.setColor(metStationColor);
        	// The arrays are reused with only the x values changed, giving (16,8), (8,0), (8,16);
        	// together with the first triangle this forms a diamond split down its vertical axis.
        	xPoints[0] = getIconWidth();
        	xPoints[1] = halfWidth;
        	xPoints[2] = halfWidth;
        	g.fillPolygon(new Polygon(xPoints,yPoints,3));
        	g.translate(-x, -y);
        }

        /**
         * Returns the icon's width.
         * @return an int specifying the fixed width of the icon.
         */
        public int getIconWidth()
        {
            // The width and height are fixed, and paintIcon sizes both the background and the
            // triangles from them.
            return(16);
        }

        /**
         * Returns the icon's height.
         * @return an int specifying the fixed height of the icon.
         */
        public int getIconHeight()
        {
            return(16);
        }
        
    }
    
    
}
