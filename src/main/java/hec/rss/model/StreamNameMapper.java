/*
 * Re-links a reservoir system's nodes and its reservoirs' stream segments to reaches of a stream
 * alignment, looking reaches up by name, by stream index, or by both. Nodes that end up linked by
 * index are collected, shown in a dialog when debugging is on, and make the system get marked
 * modified. Segments try their name first and their index second.
 */
package hec.rss.model;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.StreamAlignment;
import hec.lang.Logger;
import hec.model.StreamElement;
import hec.model.StreamSegment;
import hec.rss.client.ResolveStreamNamesDialog;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StreamNameMapper {
	
	// links the system's nodes and reservoir stream segments to the reaches of the stream alignment
	public static boolean resolveNodeStreams(RssSystem system, StreamAlignment streams) {
		
		// Nodes whose reach was found by stream index; any entry here triggers the modified flag
		// at the end.
		List updatedNodesList = new ArrayList();
				
		List allSimNodesList = new ArrayList();
		boolean mapStreamsByName = false;
		boolean haveNodesUpdatedStreamLinks = false;
		if (system == null || streams == null) {
			return false;
		}
		// Systems with a version above 1019 are mapped by name with an index fallback; older ones
		// are mapped by index only.
		if (system.getVersion() > 1019) {
			mapStreamsByName = true;
		}
		
		Vector elementVector = system.getElementVector();
		List zoneRuleRefs = new ArrayList();
		Vector droppedElements = new Vector();
		droppedElements.addAll(elementVector);

				
		
		Vector nodes = system.getNodeVector();
		int nodeCount = nodes.size();
				
			
		
		for (int index = 0; index < nodeCount; ++index) {
			RssNode node = (RssNode)nodes.get(index);
			
			// A node is skipped only when its index is negative and its name is null or blank.
			if (node == null || (node.getStreamIndex() < 0 && (node.getStreamName() == null || node.getStreamName().trim().length() <= 0))) {
				continue;
			}
			StreamElement reach = null;
			if ( mapStreamsByName ) {
				reach = streams.findReach(node.getStreamName());
				if (reach == null) {
					// fall back to the stream index when the name is not found
					reach = streams.findReach(node.getStreamIndex());
					if (reach != null) {
						haveNodesUpdatedStreamLinks = true;
						updatedNodesList.add(node);
					}
				}
			}
			else {
				
				reach = streams.findReach(node.getStreamIndex());
				if (reach != null) {
					haveNodesUpdatedStreamLinks = true;
					updatedNodesList.add(node);
				}
			}
			// Counts nodes that had a lookup attempted; the count only decides whether the debug
			// dialog can open.
			allSimNodesList.add(node);
			// A node with no matching reach keeps its old stream.
			if (reach != null)
				node.setStream(reach);
							
		}
		int size = updatedNodesList.size();
		// The dialog opens only when debugging is enabled for this logger key.
		if (allSimNodesList.size() > 0 && Logger.canDebug("PriroVanImport") ) {
			ResolveStreamNamesDialog srsDialog = new ResolveStreamNamesDialog((Frame )AppDaddy.getFrame(), true);
			srsDialog.setTitle(srsDialog.getTitle() + " - Debug Mode");
			srsDialog.setLocation(300, 200);
			srsDialog.fillForm( system, streams, updatedNodesList);
			srsDialog.setVisible(true);
		}
		
		Vector reservoirElements = system.getElementVectorByClass("hec.rss.model.ReservoirElement");
		ReservoirElement reservoirToDrop;
		
		
		for (int i = 0; i < reservoirElements.size(); ++i) {
			reservoirToDrop = (ReservoirElement)reservoirElements.get(i);
			Vector streamSegments = reservoirToDrop.getStreamSegmentVector();
			if (streamSegments == null) continue;
			int numSegs = streamSegments.size();
			for (int j = 0; j < numSegs; ++j) {
				StreamSegment stSegment = (StreamSegment )streamSegments.elementAt(j);
				if (stSegment == null) continue;
				// check if the stream name is still there
				StreamElement stream = null;
				// An empty or null segment name goes straight to the index lookup; if neither
				// lookup finds a reach, the segment keeps its old stream.
				if (stSegment.streamName != null && stSegment.streamName.length() > 0) {
					stream = streams.findReach(stSegment.streamName);
				}
				if (stream == null) {
					stream = streams.findReach(stSegment.streamIndex);
				}
				if (stream != null)
					stSegment.stream = stream;
			}
			
		}
		if (haveNodesUpdatedStreamLinks) {
			String msg = "Reservoir Network: Element mapping to streams now by name and Network flagged as changed.";
				ClientApp.frame().printMessage(msg);
				System.out.println(msg);
			system.setModified(true);
		}
	
		// Returns true whenever both inputs are non-null, whether or not any reach matched.
		return true;
	}

	

	
}
