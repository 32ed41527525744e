package hec.wqengineimpl.massInjection;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hec.lang.NamedType;
import hec.wqenginecore.massinjection.MassInjectionSite;

/**
 * A mass injection site: a named place on a stream, given by the stream's name and the station
 * along it, which may lie at a junction. The display name NamedType writes is derived, so reading
 * skips it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WQMassInjectionSite extends NamedType implements MassInjectionSite {
    private int _id;
    private String _streamName;
    private double _streamStation;
    private boolean _atJunction;

    public WQMassInjectionSite() {
    }

    public WQMassInjectionSite(String name, String description) {
        super(name, description);
    }

    @Override
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    public String getStreamName() {
        return _streamName;
    }

    public void setStreamName(String streamName) {
        _streamName = streamName;
    }

    @Override
    public double getStreamStation() {
        return _streamStation;
    }

    public void setStreamStation(double streamStation) {
        _streamStation = streamStation;
    }

    /** Moves the site to the given station on the named stream. */
    public void setStreamStation(String streamName, double streamStation) {
        _streamName = streamName;
        _streamStation = streamStation;
    }

    public boolean getAtJunction() {
        return _atJunction;
    }

    public void setAtJunction(boolean atJunction) {
        _atJunction = atJunction;
    }

    /**
     * Lists and sorted trees show the name.
     */
    @Override
    public String toString() {
        return _name;
    }
}
