// Stand-in for the maker's hec.model.StreamNode: a point on a stream of the stream alignment.
package hec.model;

import hec.map.WorldPt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/** A point at a coordinate along a stream; the stream is set when the stream is read. */
public class StreamNode extends AbstractDataObject {
    private static final long serialVersionUID = 1L;

    private WorldPt _location = new WorldPt();
    private double _streamCoord;
    private transient StreamElement _stream;

    public WorldPt getLocation() {
        return _stream == null ? _location : _stream.getLocationByCoord(_streamCoord);
    }

    public StreamElement getStream() {
        return _stream;
    }

    void setStream(StreamElement stream) {
        _stream = stream;
    }

    public double getStreamCoord() {
        return _streamCoord;
    }

    public double getStation() {
        return _stream == null ? Double.NEGATIVE_INFINITY : _stream.getStationByCoord(_streamCoord);
    }

    public boolean writeData(BufferedWriter writer) {
        try {
            RMAIO.fout(writer, "StreamNode=" + getIndex());
            RMAIO.fout(writer, "StreamNode Location=" + _location);
            RMAIO.fout(writer, "StreamNode Coord=" + _streamCoord);
            RMAIO.fout(writer, "StreamNode End");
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
                switch (key) {
                    case "StreamNode Location": _location.parseString(value); break;
                    case "StreamNode Coord": _streamCoord = RMAIO.parseDouble(value, 0); break;
                    case "StreamNode End": return true;
                    default: break;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
