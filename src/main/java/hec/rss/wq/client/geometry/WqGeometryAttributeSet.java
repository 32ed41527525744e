/*
 * Drawing attribute set for the geometry layer, named WQ_GEO_NAME both in its attribute map and
 * through setName.
 */
package hec.rss.wq.client.geometry;

import hec.rss.client.RssDrawingAttributeSet;

public class WqGeometryAttributeSet extends RssDrawingAttributeSet
{

    public static final String WQ_GEO_NAME = "Geometry";

    public WqGeometryAttributeSet()
    {
        super();
        this._attributes.put("name", WQ_GEO_NAME);
        this.setName(WQ_GEO_NAME);
     }

}
