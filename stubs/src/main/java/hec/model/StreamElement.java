// Stand-in for the maker's hec.model.StreamElement: a stream line of the stream alignment, with stations along it.
package hec.model;

import hec.map.WorldLine;
import hec.map.WorldPt;
import hec.rss.io.StreamAlignmentDataStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/**
 * A stream as a polyline from its downstream end (coordinate 0) to its upstream end
 * (coordinate 1): a lower coordinate is downstream. Stations run linearly from the downstream
 * station to the upstream station.
 */
public class StreamElement extends AbstractDataObject {
    private static final long serialVersionUID = 1L;

    private transient StreamAlignmentDataStorage _alignment;
    private WorldLine _line = new WorldLine();
    private double _upstreamStation;
    private double _downstreamStation;
    private int _upstreamNodeId = -1;
    private int _downstreamNodeId = -1;

    public StreamElement(StreamAlignmentDataStorage alignment, int index) {
        _alignment = alignment;
        setIndex(index);
        setId(index);
    }

    public StreamAlignmentDataStorage getAlignment() {
        return _alignment;
    }

    public WorldLine getLine() {
        return _line;
    }

    public StreamNode getUpstreamNode() {
        return _alignment == null ? null : _alignment.getNode(_upstreamNodeId);
    }

    public StreamNode getDownstreamNode() {
        return _alignment == null ? null : _alignment.getNode(_downstreamNodeId);
    }

    /** The stations of the upstream end (coordinate 1) and the downstream end (coordinate 0). */
    public void setStations(double upstreamStation, double downstreamStation) {
        _upstreamStation = upstreamStation;
        _downstreamStation = downstreamStation;
    }

    public double getStationByCoord(double coord) {
        return _downstreamStation + coord * (_upstreamStation - _downstreamStation);
    }

    public double getCoordByStation(double station) {
        double span = _upstreamStation - _downstreamStation;
        return span == 0 ? 0 : (station - _downstreamStation) / span;
    }

    public WorldPt getLocationByCoord(double coord) {
        return _line.getLocationByCoord(coord);
    }

    public WorldPt getLocationByStation(double station) {
        return getLocationByCoord(getCoordByStation(station));
    }

    /** The coordinate of the point of the line nearest a location. */
    public double getCoordByLocation(WorldPt location) {
        return _line.getCoordAtLocation(location);
    }

    public double getStationByLocation(WorldPt location) {
        return getStationByCoord(getCoordByLocation(location));
    }

    /** The part of the line between two coordinates. */
    public WorldLine getLineSegment(double coord1, double coord2) {
        double a = Math.max(0, Math.min(coord1, coord2));
        double b = Math.min(1, Math.max(coord1, coord2));
        WorldLine seg = new WorldLine();
        seg.pts.add(getLocationByCoord(a));
        double length = _line.getLength();
        double run = 0;
        for (int i = 1; i < _line.pts.size() - 1; i++) {
            run += ((WorldPt) _line.pts.get(i - 1)).distToPoint((WorldPt) _line.pts.get(i));
            double c = length == 0 ? 0 : run / length;
            if (c > a && c < b) {
                seg.pts.add(((WorldPt) _line.pts.get(i)).clone());
            }
        }
        seg.pts.add(getLocationByCoord(b));
        return seg;
    }

    /** Writes "StreamElement=index", the key lines and "StreamElement End". */
    public boolean writeData(BufferedWriter writer) {
        try {
            RMAIO.fout(writer, "StreamElement=" + getIndex());
            RMAIO.fout(writer, "StreamElement Name=" + getName());
            RMAIO.fout(writer, "StreamElement UpstreamStation=" + _upstreamStation);
            RMAIO.fout(writer, "StreamElement DownstreamStation=" + _downstreamStation);
            RMAIO.fout(writer, "StreamElement UpstreamNode=" + _upstreamNodeId);
            RMAIO.fout(writer, "StreamElement DownstreamNode=" + _downstreamNodeId);
            RMAIO.fout(writer, "StreamElement Line=" + _line);
            RMAIO.fout(writer, "StreamElement End");
            return true;
        } catch (RuntimeException e) { // RMAIO.fout reports write errors itself
            return false;
        }
    }

    /** Reads the lines after the "StreamElement=index" line through "StreamElement End". */
    public boolean readData(BufferedReader reader) {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String key = RMAIO.getType(line, "=");
                String value = RMAIO.getParam(line, "=");
                switch (key) {
                    case "StreamElement Name": setName(value); break;
                    case "StreamElement UpstreamStation": _upstreamStation = RMAIO.parseDouble(value, 0); break;
                    case "StreamElement DownstreamStation": _downstreamStation = RMAIO.parseDouble(value, 0); break;
                    case "StreamElement UpstreamNode": _upstreamNodeId = RMAIO.parseInt(value, -1); break;
                    case "StreamElement DownstreamNode": _downstreamNodeId = RMAIO.parseInt(value, -1); break;
                    case "StreamElement Line": _line.parseString(value); break;
                    case "StreamElement End":
                        linkNodes();
                        return true;
                    default: break;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /** Puts the end nodes, read before the streams, on this stream. */
    private void linkNodes() {
        StreamNode up = getUpstreamNode();
        StreamNode down = getDownstreamNode();
        if (up != null) {
            up.setStream(this);
        }
        if (down != null) {
            down.setStream(this);
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
