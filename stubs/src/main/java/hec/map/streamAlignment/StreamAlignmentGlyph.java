// Stand-in for the maker's map library: the map layer drawing a stream alignment's streams and finding streams and junctions under the mouse.
package hec.map.streamAlignment;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import hec.clientapp.model.StreamAlignment;
import hec.map.LocalPt;
import hec.lang.NamedType;
import hec.map.MapGlyph;
import hec.map.MapObjectInterface;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.map.WorldRect;
import hec.model.DataStruct;
import hec.model.Node;
import hec.model.StreamElement;
import hec.model.StreamJunction;
import hec.model.StreamSegment;

public class StreamAlignmentGlyph extends MapGlyph {
    /** How near (pixels) the mouse must be to pick a stream or junction. */
    private static final int PICK_PIXELS = 6;
    private final Object _alignment;

    public StreamAlignmentGlyph(MapPanel mapPanel, Object alignment) {
        super(mapPanel, alignment instanceof MapObjectInterface ? (MapObjectInterface) alignment : null);
        _alignment = alignment;
    }

    @Override
    protected Object getDataObject() {
        return _alignment;
    }

    public StreamAlignment getStreamAlignment() {
        return _alignment instanceof StreamAlignment ? (StreamAlignment) _alignment : null;
    }

    @Override
    public String getName() {
        return _alignment instanceof NamedType ? ((NamedType) _alignment).getName() : super.getName();
    }

    private List<StreamElement> streams() {
        StreamAlignment sa = getStreamAlignment();
        Vector<StreamElement> v = sa == null ? null : sa.getElementVector();
        return v == null ? Collections.emptyList() : new Vector<>(v);
    }

    /** Draws each stream as a blue line. */
    @Override
    public void draw(Graphics g, MapScale scale) {
        if (!isShown()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        StreamAlignmentDrwPro props = StreamAlignmentDrwPro.getInstance();
        g2.setColor(props._streamColor);
        g2.setStroke(new BasicStroke(props._streamWidth));
        for (StreamElement s : streams()) {
            WorldLine line = s.getLine();
            if (line == null || line.pts.size() < 2) {
                continue;
            }
            int n = line.pts.size();
            int[] x = new int[n];
            int[] y = new int[n];
            for (int i = 0; i < n; i++) {
                hec.geometry.WorldPt p = (hec.geometry.WorldPt) line.pts.get(i);
                x[i] = scale.e2x(p.e);
                y[i] = scale.n2y(p.n);
            }
            g2.drawPolyline(x, y, n);
        }
    }

    @Override
    public WorldRect getBounds() {
        WorldRect r = new WorldRect();
        for (StreamElement s : streams()) {
            WorldLine line = s.getLine();
            if (line != null) {
                for (Object o : line.pts) {
                    r.grow((hec.geometry.WorldPt) o);
                }
            }
        }
        return Double.isNaN(r.w) ? null : r;
    }

    @Override
    public NamedType findObject(LocalPt pt) {
        return findReach(pt);
    }

    private double pickDistance() {
        return _mapPanel.scale().getZoom() * PICK_PIXELS;
    }

    public StreamElement findReach(int streamIndex) {
        StreamAlignment sa = getStreamAlignment();
        return sa == null ? null : sa.findReach(streamIndex);
    }

    public StreamElement findReach(String name) {
        StreamAlignment sa = getStreamAlignment();
        return sa == null ? null : sa.findReach(name);
    }

    /** The stream passing within a few pixels of the point (the nearest), or null. */
    public StreamElement findReach(WorldPt wp) {
        StreamElement s = findNearestReach(wp);
        if (s == null) {
            return null;
        }
        return s.getLine().getNearestLocation(wp, new WorldPt()) <= pickDistance() ? s : null;
    }

    public StreamElement findReach(LocalPt pt) {
        return findReach(_mapPanel.scale().lp2wp(pt));
    }

    /** As findReach(LocalPt), preferring the given stream when it is also near the point. */
    public StreamElement findReach(LocalPt pt, StreamElement preferred) {
        WorldPt wp = _mapPanel.scale().lp2wp(pt);
        if (preferred != null && preferred.getLine() != null
                && preferred.getLine().getNearestLocation(wp, new WorldPt()) <= pickDistance()) {
            return preferred;
        }
        return findReach(wp);
    }

    /** The stream nearest the point, however far. */
    public StreamElement findNearestReach(WorldPt wp) {
        StreamElement best = null;
        double bestDist = Double.MAX_VALUE;
        for (StreamElement s : streams()) {
            WorldLine line = s.getLine();
            if (line == null || line.pts.isEmpty()) {
                continue;
            }
            double d = line.getNearestLocation(wp, new WorldPt());
            if (d < bestDist) {
                bestDist = d;
                best = s;
            }
        }
        return best;
    }

    public StreamElement findNearestReach(LocalPt pt) {
        return findNearestReach(_mapPanel.scale().lp2wp(pt));
    }

    private List<StreamJunction> junctions() {
        for (StreamElement s : streams()) {
            if (s.getAlignment() != null) {
                DataStruct[] list = s.getAlignment().getObjectList(StreamJunction.class.getName());
                Vector<StreamJunction> v = new Vector<>();
                if (list != null) {
                    for (DataStruct d : list) {
                        if (d instanceof StreamJunction) {
                            v.add((StreamJunction) d);
                        }
                    }
                }
                return v;
            }
        }
        return Collections.emptyList();
    }

    /** The junction with that id, or null. */
    public StreamJunction findStreamJunction(int id) {
        for (StreamJunction j : junctions()) {
            if (j.getId() == id) {
                return j;
            }
        }
        return null;
    }

    /** The junction within a few pixels of the point (of the stream's ends, when a stream is given), or null. */
    public StreamJunction findStreamJunction(StreamElement stream, LocalPt pt) {
        WorldPt wp = _mapPanel.scale().lp2wp(pt);
        StreamJunction best = null;
        double bestDist = pickDistance();
        for (StreamJunction j : junctions()) {
            WorldPt loc = j.getLocation();
            if (loc == null || !loc.isValid()) {
                continue;
            }
            if (stream != null) {
                Vector<StreamElement> touching = new Vector<>();
                j.getInflowingStreams(touching);
                j.getOutflowingStreams(touching);
                if (!touching.contains(stream)) {
                    continue;
                }
            }
            double d = loc.distToPoint(wp);
            if (d <= bestDist) {
                bestDist = d;
                best = j;
            }
        }
        return best;
    }

    /**
     * For an element joined to the streams at the nodes (hec.model.Node), e.g. a reservoir: the
     * outflow node is the one every other node drains down to; directions gets, for each node in
     * order, Integer 0 for the outflow node and 1 for an inflow node, and segments the stretch of
     * stream (StreamSegment) from each inflow node down to the outflow where both lie on the same
     * stream.
     *
     * @return null when done, otherwise why not (a node off the streams, or no node all others drain
     *         to)
     */
    public String getStreamSegmentsByNodes(Vector nodes, Vector directions, Vector segments) {
        if (nodes == null || nodes.isEmpty()) {
            return "No nodes";
        }
        for (int i = 0; i < nodes.size(); i++) {
            Node node = (Node) nodes.elementAt(i);
            if (node.getStream() == null) {
                return "Node " + (i + 1) + " is not on a stream";
            }
        }
        int outflow = -1;
        for (int i = 0; i < nodes.size() && outflow < 0; i++) {
            Node candidate = (Node) nodes.elementAt(i);
            boolean allDrainHere = true;
            for (int j = 0; j < nodes.size() && allDrainHere; j++) {
                if (j != i) {
                    allDrainHere = drainsTo((Node) nodes.elementAt(j), candidate);
                }
            }
            if (allDrainHere) {
                outflow = i;
            }
        }
        if (outflow < 0) {
            return "The nodes do not all drain to one of them";
        }
        Node out = (Node) nodes.elementAt(outflow);
        for (int i = 0; i < nodes.size(); i++) {
            if (directions != null) {
                directions.addElement(Integer.valueOf(i == outflow ? 0 : 1));
            }
            Node in = (Node) nodes.elementAt(i);
            if (i == outflow || in.getStream() != out.getStream()) {
                continue;
            }
            StreamElement stream = in.getStream();
            StreamSegment seg = new StreamSegment();
            seg.stream = stream;
            seg.streamIndex = stream.getIndex();
            seg.streamName = stream.getName();
            seg.upstreamStation = in.getStreamStation();
            seg.downstreamStation = out.getStreamStation();
            seg.upstreamCoord = in.getStreamCoord();
            seg.downstreamCoord = out.getStreamCoord();
            if (segments != null) {
                segments.addElement(seg);
            }
        }
        return null;
    }

    /** Whether water at node a flows down the streams to node b (b at or below a: a lower stream coordinate is downstream). */
    private boolean drainsTo(Node a, Node b) {
        if (a.getStream() == b.getStream()) {
            return b.getStreamCoord() <= a.getStreamCoord();
        }
        StreamAlignment sa = getStreamAlignment();
        return sa != null
                && sa.findDistanceBetween(a.getStream(), a.getStreamCoord(), b.getStream(), b.getStreamCoord()) != StreamAlignment.NO_PATH;
    }
}
