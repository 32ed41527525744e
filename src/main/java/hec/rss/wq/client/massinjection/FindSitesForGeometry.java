/*
 * Matches mass injection sites to the parts of a water quality geometry they fall on, and
 * remembers each match for later lookup. findSites first pairs at-junction sites with geometry
 * junctions near the site's point on its stream. It then pairs non-junction sites with reach or
 * reservoir sub-domains whose station range holds the site's station. Matches go into matchBySite,
 * which getMatchFor reads and which keeps entries from every earlier call on the same instance.
 */
package hec.rss.wq.client.massinjection;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.StreamAlignment;
import hec.map.MapPanel;
import hec.map.WorldRect;
import hec.model.StreamElement;
import hec.model.StreamSegment;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.plugins.waterquality.model.RssWQGeometry;
import hec.rss.wq.model.WqGeometry;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.massinjection.MassInjectionSite;
import hec.wqengineimpl.geometry.WQGeoSubDomainJunction;
import hec.wqengineimpl.massInjection.WQMassInjectionSite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FindSitesForGeometry {
	
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();
	
	/**
	 * Maps each matched site to its WQGeoSubDomainJunction or SubDomain.
	 */
	private Map<MassInjectionSite, Object> matchBySite = new HashMap<>();
	
	public List<WQMassInjectionSite> findSites(WqGeometry wqGeometry, List<WQMassInjectionSite> miSites, StreamAlignment alignment){
		List<WQMassInjectionSite> availableSites = new ArrayList<>(miSites);
		// A null geometry or a missing network gives an empty list.
		if (wqGeometry == null)
			return new ArrayList<>();
		RssWQGeometry rssWqGeo = wqGeometry.getRssWqGeometry();
		List<SubDomain> subDomains = rssWqGeo.getSubDomainsInExtent();
		List<WQGeoSubDomainJunction> wqJunctions = (List) rssWqGeo.getWQJunctionsInExtent();
		List<WQMassInjectionSite> matches = new ArrayList<WQMassInjectionSite>();
		RssSystem	network	= wqGeometry.getNetwork();
		if( network == null )
		{
			logger.atWarning().log("Failed to find network id="+wqGeometry.getNetworkId()+" for WQ Geometry " + wqGeometry.getName() );
			return matches;
		}
		MapPanel mapPanel = ClientApp.frame().getMapPanel();
		// The size of the search box around each junction depends on the map panel's current
		// scale, so matching changes with zoom.
		double tolerance = mapPanel.scale().x2e(5) - mapPanel.scale().x2e(3);
		hec.map.WorldRect rect = new hec.map.WorldRect();
		
		for(int i=0; i<wqJunctions.size(); ++i) {
			WQGeoSubDomainJunction wqJunction = wqJunctions.get(i);
			int jnctId = wqJunction.getJnctId();
			Element el = network.findElement( jnctId );
			if(el instanceof JunctionElement) {
				JunctionElement jElement = (JunctionElement) el;
				rect.init(jElement.getReferencePt(), tolerance);

				// Every at-junction site inside the rectangle whose stream touches this junction
				// is matched, one per pass.
				WQMassInjectionSite site;
				// Each pass takes the first still-available site that qualifies and removes it
				// once matched, so the next pass looks for another; the loop stops when a pass
				// finds none.
				do {
				site = null;
				for (int j = 0;j<availableSites.size();j++)
				{
					WQMassInjectionSite s = availableSites.get(j);
					StreamElement se = alignment.findReach(s.getStreamName());
					if(se != null && rect.contains(se.getLocationByStation(s.getStreamStation())) && s.getAtJunction()
							&& bordersJunction(jElement, s.getStreamName()))
					{
						site = s;
						break;
					}
				}
				// Inside do-while, continue jumps to the while test, which ends the loop when no
				// site was found.
				if(site == null || !site.getAtJunction())
				{
					continue;
				}
				else
				{
					String siteStreamName = site.getStreamName();
					//see if the element bordering on the site matches
					Vector nodeVec = jElement.getNodeVector();
					// bordersJunction already required this same stream-name match, so a found
					// site always matches here and is removed, which is what lets the loop end.
					boolean match = false;
					for(int t=0;t<nodeVec.size();t++)
					{
						RssNode node = (RssNode)nodeVec.get(t);
						if(siteStreamName.equals(node.getStreamName()))
						{
							match = true;
							break;
						}
					}
					if(match){
						matches.add(site);
						availableSites.remove(site);
						matchBySite.put(site, wqJunction);
					}
				}
				} while (site != null);
			}
		}
		//match reservoir and reach
		for(int i=0; i<subDomains.size(); ++i) {
			SubDomain subDomain = subDomains.get(i);
			int elId = subDomain.getElementId();
			Element el = network.getElement( elId );
			if( el == null )
			{
				continue;
			}
			
			// Sites are not removed in this pass, so a site on a station shared by two sub-domains
			// is added once per sub-domain, and matchBySite keeps the last.
			for (int j = 0;j<availableSites.size();j++)
			{
				WQMassInjectionSite site = availableSites.get(j);
				if (site == null || site.getAtJunction())
				{
					continue;
				}
				
				if(el instanceof ReachElement) {
					ReachElement reachElement = (ReachElement) el;
					RssNode us = reachElement.getUpstreamNode();
					RssNode ds = reachElement.getDownstreamNode();
					StreamElement se = us.getStream();
					boolean match = false;
					if (se != null && site.getStreamName().equals(se.getName())){
						double siteLoc = site.getStreamStation();
						// The check treats upstream stations as the larger and includes both ends:
						// for upstream 1000 and downstream 500, a site at 750 or 500 matches and
						// one at 1200 does not.
						if(us.getStreamStation() >= siteLoc && ds.getStreamStation() <= siteLoc){
							match = true;
						}
					}
					if (match){
						matches.add(site);
						matchBySite.put(site, subDomain);
					}
				}
				else if (el instanceof ReservoirElement){
					ReservoirElement reservoirElement = (ReservoirElement) el;
					List<StreamSegment> streamSegs = reservoirElement.getStreamSegmentVector();
					boolean match = false;
					for (int k = 0;k<streamSegs.size();k++){
						StreamSegment segment = streamSegs.get(k);
						if (segment != null && segment.stream != null && site.getStreamName().equals(segment.stream.getName())){
							double siteLoc = site.getStreamStation();
							// A site matches a reservoir if any segment on its stream holds its
							// station, using the same inclusive range as reaches.
							if (segment.upstreamStation >= siteLoc && segment.downstreamStation <= siteLoc){
								match = true;
								break;
							}
						}
					}
					if (match){
						matches.add(site);
						matchBySite.put(site, subDomain);
					}
				}
			}
		}
		return matches;
	}
	
	/**
	 * Returns null for a site that no call to findSites has matched.
	 */
	public Object getMatchFor(MassInjectionSite mi) {
		return matchBySite.get(mi);
	}
	
	private static boolean bordersJunction(JunctionElement jElement, String streamName)
	{
		Vector nodeVec = jElement.getNodeVector();
		for(int t=0;t<nodeVec.size();t++)
		{
			if(streamName.equals(((RssNode)nodeVec.get(t)).getStreamName()))
			{
				return true;
			}
		}
		return false;
	}

}
