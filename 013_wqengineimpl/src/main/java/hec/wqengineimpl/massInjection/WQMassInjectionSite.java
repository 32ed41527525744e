package hec.wqengineimpl.massInjection;

import hec.wqenginecore.massinjection.MassInjectionSite;

/**
 * A mass injection site: a named place on a stream, given by the stream's name and the station
 * along it, which may lie at a junction.
 */
public class WQMassInjectionSite implements MassInjectionSite {
    private int _id;
    private String _name;
    private String _description;
    private String _streamName;
    private double _streamStation;
    private boolean _atJunction;

    public WQMassInjectionSite() {
    }

    public WQMassInjectionSite(String name, String description) {
        _name = name;
        _description = description;
    }

    @Override
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        _id = id;
    }

    @Override
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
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
