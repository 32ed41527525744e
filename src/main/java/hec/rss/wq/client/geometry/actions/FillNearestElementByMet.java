/*
 * For every subdomain listed in the met station panel, finds the active station of the selected
 * set whose geometry centroid lies closest to the subdomain's element, and assigns it in the
 * panel. The element is looked up in the RSS network the geometry was built on. Reaches are
 * measured against one line. Reservoirs are measured against each of their stream segments,
 * keeping the overall nearest. findNearestStation passes its distance back through a one-element
 * array so callers can compare segments.
 */
package hec.rss.wq.client.geometry.actions;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.StreamAlignment;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.model.StreamElement;
import hec.model.StreamSegment;
import hec.rss.model.Element;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.geometry.MetStationsPanel;
import hec.rss.wq.model.WqGeometry;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.metstation.MetStation;
import hec.wqengineimpl.metstation.WQMetStation;
import hec.wqengineimpl.metstation.WQMetStationSet;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;

public class FillNearestElementByMet extends AbstractAction
{

    private MetStationsPanel _panel;
    private StreamAlignment _streamAlignment;

    public FillNearestElementByMet(MetStationsPanel panel)
    {
        super();
        this._panel = panel;
        WqI18n i18n = WqI18n.create("Geo.MetStation.Button.FillNearest");
        i18n.configureAction(this);
     }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        fillNearestElementWithMetAction();
     }
    
    public void fillNearestElementWithMetAction()
    {
        List<SubDomain> subDomains = _panel.getSubdomainElements();
        WQMetStationSet metSet = _panel.getSelectedMetStationSet();
        // Null when no set is selected; the loop below is then skipped.
        List<MetStation> metStations = metSet != null ? metSet.getActiveStations() : null;
        
        WqGeometry geo = _panel.getGeometry();
        int networkId = geo.getNetworkId();
        // The network is found by the RssSystem class name and the geometry's network id.
        ManagerProxy proxy = geo.getProxyList().getManagerProxy(RssSystem.class.getName(), networkId);
        RssSystem rssSystem = null;
        if (proxy != null)
        {
            rssSystem = (RssSystem) proxy.loadManager(null, null);
        }
        if (rssSystem == null)
        {
            // Without a loaded network, nothing is assigned and the panel is not marked modified.
            return;
        }
        
        if (metSet != null && !subDomains.isEmpty())
        {
            for(int i = 0; i < subDomains.size(); i++)
            {
                SubDomain domain = subDomains.get(i);            
                // Subdomain element ids are used as indexes into the network.
                Element elemFromSystem = rssSystem.getElement(domain.getElementId());
                MetStation nearestStation = findNearestMetStation(elemFromSystem, metStations);
                // Elements that are neither reaches nor reservoirs, and reservoirs without
                // segments, get a null station here.
                _panel.setMetStationFor(domain, nearestStation);            
            }
        }
        // Set even when no set was selected or there were no subdomains.
        _panel.setModified(true);
    }
    
    /**
     * Dispatches on element kind and returns null for any other kind. For a reservoir, each
     * segment's nearest station competes by distance. With distances 5, 3 and 3, the third
     * segment's station wins, because an equal distance replaces the earlier choice.
     */
    public MetStation findNearestMetStation(Element element, List<MetStation> metStations)
    {
        MetStation retStation = null;
        if (element instanceof ReachElement)
        {
            retStation = findNearestMetStation((ReachElement)element, metStations);
        }
        else if (element instanceof ReservoirElement)
        {
            ReservoirElement reservoir = (ReservoirElement)element;
            Vector segments = reservoir.getStreamSegmentVector();
            double minDist = Double.MAX_VALUE;
            if( segments != null && !segments.isEmpty())
            {
                // Output slot filled by findNearestStation with the distance of its chosen
                // station.
                double dist[] = new double[1];
                MetStation closestStation = null;
                for( int j = 0; j < segments.size(); j++ )
                {
                    StreamSegment segment = (StreamSegment) segments.get(j);
                    if( segment.stream == null )
                    {
                        // Resolves the segment's stream from the system alignment by its index and
                        // caches it on the segment for later calls.
                        segment.stream = reservoir.getSystem().getAlignment().findReach(segment.streamIndex);
                    }
                    if( segment.stream != null )
                    {
                        WorldLine wline = segment.stream.getLineSegment(segment.downstreamCoord, segment.upstreamCoord);
                        MetStation retPoint = findNearestStation(wline, metStations, dist);
                        minDist = Math.min(minDist, dist[0]);
                        if( minDist == dist[0] )
                        {
                            closestStation = retPoint;
                        }
                    }
                }
                
                retStation = closestStation;
                
            }
            
        }
        
        return retStation;
    }
    
    /**
     * Measures each station's geometry centroid against the line and returns the station with the
     * smallest distance. On ties the later station in the list wins. Each station must be a
     * WQMetStation, or the cast throws.
     */
    private static MetStation findNearestStation(WorldLine wline, List<MetStation> metStations, double[] distance)
    {
        double minDist = Double.MAX_VALUE;
        // Reused for every station to avoid allocating a point per iteration. result only receives
        // the nearest point on the line.
        WorldPt testPoint = new WorldPt();
        WorldPt result = new WorldPt();
        WQMetStation retStation = null;
        for(int i = 0; i < metStations.size(); i++)
        {
            WQMetStation metStation = (WQMetStation)metStations.get(i);
            Geometry geom = metStation.getGeometry();
            Point centroid = geom.getCentroid();
            testPoint.init(centroid.getX(), centroid.getY());
            double newDist = wline.getNearestLocation(testPoint, result);
            minDist = Math.min(minDist, newDist);
            if( minDist == newDist )
            {
                retStation = metStation;
            }
        }

        // Stays Double.MAX_VALUE with a null station when the list is empty.
        distance[0] = minDist;

        return retStation;
    }
    
    
    /**
     * Prefers the line stored on the reach. A null or pointless line is rebuilt from the stream.
     * If no line can be had, the result is null.
     */
    private MetStation findNearestMetStation(ReachElement element, List<MetStation> metStations)
    {
        MetStation retStation = null;
        double[] dist = new double[1];
        WorldLine reachLine = element.getLine();
        if( reachLine != null ){
            if( reachLine.pts.isEmpty() )
            {
                reachLine = getReachLine(element);
            }
        }
        else
        {
            // No cached line on the element, so build one from the stream
            reachLine = getReachLine(element);
        }
        if( reachLine != null )
        {
            retStation = findNearestStation(reachLine, metStations, dist);
        }
        return retStation;
    }
    
    /**
     * Takes the stream from the upstream node only, and cuts it between the downstream and
     * upstream node stream coordinates.
     */
    private WorldLine getReachLine(ReachElement element)
    {
        RssNode upstreamNode = element.getUpstreamNode();
        RssNode downstreamNode = element.getDownstreamNode();
        
        double usCoord = upstreamNode.getStreamCoord();
        double dsCoord = downstreamNode.getStreamCoord();
        
        StreamElement stream = upstreamNode.getStream();
        return stream.getLineSegment(dsCoord, usCoord);
    }

}
