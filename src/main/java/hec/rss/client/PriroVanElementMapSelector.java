package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.LocalPt;
import hec.map.LocalRect;
import hec.map.MapGlyph;
import hec.map.MapScale;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.model.Node;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;

import java.util.Vector;

/**
 * Wraps static method used to zoom to an element in the map panel and select the element.
 */
public class PriroVanElementMapSelector
{
	/**
	 * Private constructor.
	 */
	private PriroVanElementMapSelector() {}
	
	/**
	 * Gets map scale and global view rect, if the selected element is not in the glyph view rect then
	 * zoom in.  After zooming in, get the RssSystemGlyph from the glyph specified as
	 * an input argument and select the element in the glyph by adding it to the selection.
	 */
	public static void zoomToElement(Element element, MapGlyph mapGlyph)
	{
		// The map scale and view rect are read before the null check, so a frame with a map panel
		// is needed even for a null element.
		MapScale mapScale = ClientApp.frame().getMapPanel().scale();
		LocalRect viewRect = mapScale.getViewRect();
		
		if(element == null)
		{
			return;
		}
		
		if(element instanceof ReachElement)
		{
			// check if reach is in view rect, if not zoom to reach
			ReachElement reach = (ReachElement)element;
			WorldPt startPt = reach.getUpstreamNode().getLocation();
			WorldPt endPt = reach.getDownstreamNode().getLocation();
			WorldRect worldRect = new WorldRect(startPt, endPt);
			LocalRect reachRect = mapScale.wr2lr(worldRect);
			// The view grows only when the element's bounds miss it entirely. A partial overlap
			// leaves the view unchanged.
			if(!viewRect.intersects(reachRect))
			{
				viewRect.growToRect(reachRect);
				mapScale.zoomIn(viewRect);
			}			
		} 
		else if(element instanceof JunctionElement)
		{
			// check if junction is in view rect, if not zoom to junction
			WorldPt worldPt = element.getReferencePt();
			LocalPt localPt = mapScale.wp2lp(worldPt);
			if(!viewRect.contains(localPt))
			{
				viewRect.growToPoint(localPt);
				mapScale.zoomIn(viewRect);
			}
		} 
		else if(element instanceof DiversionElement)
		{
			WorldPt diversionStartPt, diversionEndPt;
			DiversionElement diversion = (DiversionElement)element;
			
			// if diversion has no downstream node, use the last point of its line
			if(diversion.getDownstreamNode() == null)
			{
				// A diversion may lack a downstream node. Its line's last point then ends the
				// bounding rectangle.
				diversionEndPt = diversion.getLine().getLastPt();
			}
			else
			{
				diversionEndPt = diversion.getDownstreamNode().getLocation();
			}
			diversionStartPt = diversion.getUpstreamNode().getLocation();
			WorldRect worldRect = new WorldRect(diversionStartPt, diversionEndPt);
			LocalRect diversionRect = mapScale.wr2lr(worldRect);
			if(!viewRect.intersects(diversionRect))
			{
				viewRect.growToRect(diversionRect);
				mapScale.zoomIn(viewRect);
			}			
		} 
		else if(element instanceof ReservoirElement)
		{
			Vector<Node> nodeVector = ((ReservoirElement) element).getNodeVector();
			ReservoirElement reservoir = (ReservoirElement)element;
			// Nodes run from last to first, each boxed with the reservoir's downstream node.
			// viewRect is the same object throughout, so each growth adds to the earlier ones.
			for (int i = nodeVector.size(); i > 0; i--)
			{
				// check if each node is in view rectangle, if not zoom in...
				Node node = nodeVector.get(i - 1);
				WorldRect worldRect = new WorldRect(node.getLocation(), reservoir.getDownstreamNode().getLocation());
				LocalRect nodeRect = mapScale.wr2lr(worldRect);
				if(!viewRect.intersects(nodeRect))
				{
					viewRect.growToRect(nodeRect);
					mapScale.zoomIn(viewRect);
				}
			}
		}
		
		// get RssSystemGlyph from the glyph specified in method signature...
		RssSystemGlyph rssSystemGlyph = null;
		// The zoom above happens even with a null glyph; only the selection is skipped.
		if(mapGlyph == null)
		{
			return;
		} else if(mapGlyph instanceof SimulationRunGlyph) 
		{
				// get rss map glyph - need map glyph so we can add element to glyph's selection set below... 
				SimulationRunGlyph simulationRunGlyph = (SimulationRunGlyph)mapGlyph;
				// The child is looked up by class name and returned as a MapGlyph, hence the type
				// check before the cast.
				MapGlyph simulationRssGlyph = simulationRunGlyph.findGlyphOfClass(RssSystemGlyph.class.getName());
				if(simulationRssGlyph instanceof RssSystemGlyph)
				{
				rssSystemGlyph = (RssSystemGlyph)simulationRssGlyph;
				}
		} else if(mapGlyph instanceof RssSystemGlyph)
		{
			// otherwise the glyph itself is the RssSystemGlyph
			rssSystemGlyph = (RssSystemGlyph)mapGlyph;
		}
		
		if (rssSystemGlyph != null)
		{
			rssSystemGlyph.addSelection(element, true);
		}
	}
}
