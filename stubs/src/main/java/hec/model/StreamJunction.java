// Stand-in for the maker's hec.model.StreamJunction: where streams of the stream alignment meet.
package hec.model;

import hec.map.WorldPt;
import hec.rss.io.StreamAlignmentDataStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.RMAIO;

/** The stream nodes that meet at a junction: downstream ends flow in, upstream ends flow out. */
public class StreamJunction extends AbstractDataObject {
    private static final long serialVersionUID = 1L;

    private transient StreamAlignmentDataStorage _alignment;
    private final List<Integer> _nodeIds = new ArrayList<>();

    public void setAlignment(StreamAlignmentDataStorage alignment) {
        _alignment = alignment;
    }

    public Vector getNodeVector() {
        Vector v = new Vector();
        for (int id : _nodeIds) {
            StreamNode n = _alignment == null ? null : _alignment.getNode(id);
            if (n != null) {
                v.add(n);
            }
        }
        return v;
    }

    public WorldPt getLocation() {
        Vector nodes = getNodeVector();
        return nodes.isEmpty() ? new WorldPt() : ((StreamNode) nodes.get(0)).getLocation();
    }

    /** Adds the streams whose downstream end is at the junction. */
    public void getInflowingStreams(Vector<StreamElement> streams) {
        for (Object o : getNodeVector()) {
            StreamNode n = (StreamNode) o;
            if (n.getStream() != null && n.getStream().getDownstreamNode() == n && !streams.contains(n.getStream())) {
                streams.add(n.getStream());
            }
        }
    }

    /** Adds the streams whose upstream end is at the junction. */
    public void getOutflowingStreams(Vector<StreamElement> streams) {
        for (Object o : getNodeVector()) {
            StreamNode n = (StreamNode) o;
            if (n.getStream() != null && n.getStream().getUpstreamNode() == n && !streams.contains(n.getStream())) {
                streams.add(n.getStream());
            }
        }
    }

    public boolean writeData(BufferedWriter writer) {
        try {
            RMAIO.fout(writer, "StreamJunction=" + getIndex());
            StringBuilder sb = new StringBuilder();
            for (int id : _nodeIds) {
                sb.append(sb.length() > 0 ? "," : "").append(id);
            }
            RMAIO.fout(writer, "StreamJunction Nodes=" + sb);
            RMAIO.fout(writer, "StreamJunction End");
            return true;
        } catch (RuntimeException e) { // RMAIO.fout reports write errors itself
            return false;
        }
    }

    public boolean readData(BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String key = RMAIO.getType(line, "=");
                String value = RMAIO.getParam(line, "=");
                if (key.equals("StreamJunction Nodes")) {
                    _nodeIds.clear();
                    for (String id : value.split(",")) {
                        int n = RMAIO.parseInt(id.trim());
                        if (n != Integer.MIN_VALUE) {
                            _nodeIds.add(n);
                        }
                    }
                } else if (key.equals("StreamJunction End")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
