// Stand-in for the maker's hec.model.Node: a point of a network on a stream, with the time series recorded there.
package hec.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.lang.NamedType;
import hec.map.WorldPt;

import java.util.Vector;

/**
 * A network node: its map location, the stream it lies on (stream index, station and coordinate
 * along the stream line) and the time-series proxies kept for it.
 */
public class Node extends NamedType implements java.util.Observer {
    private static final long serialVersionUID = 1L;

    /** Directions along the network; an element's downstream node is its outflow node (0). */
    public static final int UPSTREAM = 1;
    public static final int DOWNSTREAM = 0;

    protected transient NamedType _manager;
    protected WorldPt _location = new WorldPt();
    protected double _station;
    protected double _streamCoord;
    protected int _streamIndex = -1;
    protected transient StreamElement _stream;
    protected Vector _tsrecordVector = new Vector();

    public Node() {
    }

    public Node(NamedType manager, int index) {
        _manager = manager;
        setIndex(index);
    }

    /** The network the node belongs to. */
    public void setManager(NamedType manager) {
        _manager = manager;
    }

    public WorldPt getLocation() {
        return _location;
    }

    public void setLocation(WorldPt location) {
        _location = location;
    }

    public StreamElement getStream() {
        return _stream;
    }

    /** Puts the node on a stream (null for none). */
    public void setStream(StreamElement stream) {
        _stream = stream;
        _streamIndex = stream == null ? -1 : stream.getIndex();
    }

    public void setStreamIndex(int index) {
        _streamIndex = index;
        _stream = null;
    }

    /** Sets the station on the stream, and the coordinate along it when the stream is known. */
    public void setStreamStation(double station) {
        _station = station;
        StreamElement s = getStream();
        if (s != null) {
            _streamCoord = s.getCoordByStation(station);
        }
    }

    /** Told that the stream changed: the coordinate of the node's station is taken again. */
    @Override
    public void update(java.util.Observable o, Object arg) {
        if (o == _stream) {
            _streamCoord = _stream.getCoordByStation(_station);
        }
    }

    public int getStreamIndex() {
        return _streamIndex;
    }

    public String getStreamName() {
        StreamElement s = getStream();
        return s == null ? "" : s.getName();
    }

    public double getStreamStation() {
        return _station;
    }

    public double getStreamCoord() {
        return _streamCoord;
    }

    public void setStreamCoord(double coord) {
        _streamCoord = coord;
    }

    public boolean initialize() {
        return true;
    }

    public boolean isValid() {
        return getName() != null && !getName().isEmpty();
    }

    // ---- time series ----

    public Vector getTSRecordProxies() {
        return new Vector(_tsrecordVector);
    }

    /** The first time series of a parameter (ignoring case), or null. */
    public TSRecordProxy getTSRecordProxy(String paramName) {
        for (Object o : _tsrecordVector) {
            TSRecordProxy p = (TSRecordProxy) o;
            if (paramName.equalsIgnoreCase(p.getParamName())) {
                return p;
            }
        }
        return null;
    }

    /** The time series of a parameter that is input (true) or output (false), or null. */
    public TSRecordProxy getTSRecordProxy(String paramName, boolean input) {
        for (Object o : _tsrecordVector) {
            TSRecordProxy p = (TSRecordProxy) o;
            if (paramName.equalsIgnoreCase(p.getParamName()) && p.isInput() == input) {
                return p;
            }
        }
        return null;
    }

    /** The values of the time series of a model variable, or null. */
    public doubleArrayContainer getTSContainer(int variableId) {
        for (Object o : _tsrecordVector) {
            TSRecordProxy p = (TSRecordProxy) o;
            if (p.getVariableId() == variableId) {
                return p.getTSContainer();
            }
        }
        return null;
    }

    /** Adds a time series named name for a parameter, input or output. */
    public void addTSRecord(String name, String paramName, boolean input) {
        TSRecordProxy p = new TSRecordProxy((TSLocation) this);
        p.setName(name);
        p.setParamName(paramName);
        p.setInput(input);
        _tsrecordVector.add(p);
    }

    public void removeTSRecord(String name, String paramName, boolean input) {
        for (Object o : new Vector(_tsrecordVector)) {
            TSRecordProxy p = (TSRecordProxy) o;
            if (name.equals(p.getName()) && paramName.equalsIgnoreCase(p.getParamName()) && p.isInput() == input) {
                _tsrecordVector.remove(p);
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Node n = (Node) super.clone();
        n._tsrecordVector = new Vector(_tsrecordVector);
        n._location = _location == null ? null : _location.clone();
        return n;
    }
}
