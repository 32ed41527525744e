/*
 * Colors reservoirs, reaches and junctions on the RSS system map by the water-quality region that
 * contains them. getElementColor picks a color or returns null. Each of the three getters copies
 * that color into its own cloned draw-data object and returns it. When the color is null, the
 * getter returns the shared default or latest draw data, so the element keeps its normal look. The
 * cloned objects are created once in the constructor and changed on every call, so a caller must
 * read the colors before asking for the next element.
 */
package hec.rss.wq.client.geometry;

import hec.rss.client.RssSystemDPJunctionData;
import hec.rss.client.RssSystemDPReachData;
import hec.rss.client.RssSystemDPReservoirData;
import hec.rss.client.RssSystemGlyph;
import hec.rss.client.RssSystemGlyph$JunctionDrawDataProvider;
import hec.rss.client.RssSystemGlyph$ReachDrawDataProvider;
import hec.rss.client.RssSystemGlyph$ReservoirDrawDataProvider;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.client.WaterQualityDPData;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.region.WQRegion;
import hec.wqengineimpl.region.WQRegionSet;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import rma.util.ColorContour;
import rma.util.WaterDepthColorContour;

/**
 *  This is the default draw properties of the elements in the rss multi-Element Draw Prop Data mechanism.
 * 
 */
public class WaterQualityDrawPropData
    implements RssSystemGlyph$JunctionDrawDataProvider, RssSystemGlyph$ReachDrawDataProvider,
    RssSystemGlyph$ReservoirDrawDataProvider
{

    /**
     * Geometry whose RssWQGeometry resolves each region's subdomain references to element ids.
     */
    private final WqGeometry geometry;
    /**
     * Region colors, picked by region id.
     */
    private final ColorContour colorContour;
    /**
     * Regions checked in list order; its default region is compared by identity.
     */
    private final WQRegionSet regionSet;
    /**
     * Junctions always drawn light gray, whatever their regions.
     */
    private List<JunctionElement> excludedJunctions;
    /**
     * Alpha given to every region color, 0 to 255 as java.awt.Color requires.
     */
    private int alpha = 255;

    /**
     * Clones reused for every call: only their colors are overwritten, and the same instance is
     * returned each time.
     */
    private RssSystemDPReservoirData reservoirDrawData;
    private RssSystemDPReachData reachDrawData;
    private RssSystemDPJunctionData junctionDrawData;
    /**
     * Fallback color for elements in no region, taken for the map scale in effect when this object
     * is built.
     */
    private ExtentDrawPropData extentDrawData;

    public WaterQualityDrawPropData(WqGeometry geometry, WQRegionSet regionSet,
        List<JunctionElement> excludedJunctions,
        ColorContour cc, int alpha)
    {
        // A null contour falls back to a water depth contour, so region lookups always have a
        // contour.
        this.colorContour = (cc != null) ? cc : new WaterDepthColorContour();
        this.alpha = alpha;
        this.geometry = geometry;
        this.regionSet = regionSet;
        this.extentDrawData = ExtentDrawPropData.getInstance(WaterQualityDPData.getNearestScale());
        this.excludedJunctions = excludedJunctions;

        try
        {
            // Cloned so the getters can assign colors without touching the shared default and
            // latest objects, which are still returned when there is no color.
            reservoirDrawData = (RssSystemDPReservoirData) RssSystemDPReservoirData.getDefaultData().clone();
            reachDrawData = (RssSystemDPReachData) RssSystemDPReachData.getLatest().clone();
            junctionDrawData = (RssSystemDPJunctionData) RssSystemDPJunctionData.getLatest().clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the element should keep its default drawing, otherwise the color to use.
     * Junctions are judged by their connected elements; other elements are judged by their own
     * index.
     */
    private Color getElementColor(Element elem)
    {
        Color color = null;

        RssWQGeometry rssWqGeometry = geometry.getRssWqGeometry();
        rssWqGeometry.getGeometryExtent();

        // Check Regions and color them accordingly
        List<WQRegion> regions = regionSet.getRegions();

        if( elem instanceof JunctionElement )
        {
            // Identity or equals match against the excluded list is checked before any region
            // test.
            if( excludedJunctions.contains(elem))
            {
                return Color.lightGray;
            }

            Vector connectedElems = ((JunctionElement) elem).getConnectedElements();
            for( int i = 0; i < connectedElems.size(); i++ )
            {
                Element connectedElem = (Element) connectedElems.get(i);
                for( WQRegion region : regions )
                {
                    // Counts this region's subdomain references that resolve to the connected
                    // element. For example, a connected reach with index 7 counts if any
                    // reference's subdomain has element id 7.
                    long numContained = region.getElements().stream().filter(subDomainRef -> {
                        SubDomain subDomain = subDomainRef.getSubDomain(rssWqGeometry);
                        if(subDomain != null && subDomain.getElementId() == connectedElem.getIndex())
                        {
                            return true;
                        }
                        return false;
                    }).count();
                    if( numContained > 0 )
                    {
                        // A junction touching any region element keeps the default junction look
                        // rather than a region color.
                        color = null;
                        return color;
                    }
                }
            }

            // Reached only when no connected element lies in any region. Junctions never use the
            // extent color.
            return Color.lightGray;
        }
        else
        {
            // The first region in list order that contains the element decides its color.
            for(WQRegion region : regions )
            {
                long numContained = region.getElements().stream().filter(subDomainRef -> {
                    SubDomain subDomain = subDomainRef.getSubDomain(rssWqGeometry);
                    if(subDomain != null && subDomain.getElementId() == elem.getIndex())
                    {
                        return true;
                    }
                    return false;
                }).count();
                if( numContained > 0 )
                {
                    // Elements in the default region keep their normal drawing.
                    if( regionSet.getDefaultRegion() == region )
                    {
                        return null;
                    }
                    Color baseColor = colorContour.getColor(region.getId());
                    // Keeps the contour's RGB but replaces its alpha. For example, with alpha 128
                    // the region color is drawn about half transparent.
                    color = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), alpha);
                    return color;
                }
            }
        }

        // The element is in no region.
        if( extentDrawData != null )
        {
            color = extentDrawData.getColor();
        }
        else
        {
            color = Color.lightGray;
        }
        return color;
    }

    /**
     * Fills draw, fill and outline colors, with the outline one step darker than the fill.
     */
    @Override
    /**
     * Reservoir Draw Data.
     */
    public RssSystemDPReservoirData getReservoirDrawData(ReservoirElement reservoir)
    {
        Color color = getElementColor(reservoir);

        if( color != null )
        {
            reservoirDrawData.drawColor = color;
            reservoirDrawData.fillColor = color;
            reservoirDrawData.outlineColor = color.darker();
            return reservoirDrawData;
        }
        else
        {
            return RssSystemDPReservoirData.getDefaultData();
        }
    }

    /**
     * Sets only fill and a darker outline. Line style and other fields keep the cloned latest
     * values.
     */
    @Override
    /**
     * Reach Draw Data.
     */
    public RssSystemDPReachData getReachDrawData(ReachElement reach)
    {
        Color color = getElementColor(reach);

        if( color != null )
        {
            reachDrawData.fillColor = color;
            reachDrawData.outlineColor = color.darker();
            return reachDrawData;
        }
        else
        {
            return RssSystemDPReachData.getLatest();
        }
    }

    /**
     * Junction fill is the chosen color, with the outline one step darker.
     */
    @Override
    /**
     * Junction Draw Data.
     */
    public RssSystemDPJunctionData getJunctionDrawData(JunctionElement junction)
    {
        Color color = getElementColor(junction);

        if( color != null )
        {
            junctionDrawData.outlineColor = color.darker();
            junctionDrawData.fillColor = color;
            return junctionDrawData;
        }
        else
        {
            return RssSystemDPJunctionData.getLatest();
        }
    }
}
