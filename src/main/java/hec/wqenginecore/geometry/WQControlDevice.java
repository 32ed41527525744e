package hec.wqenginecore.geometry;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

import hec.wqenginecore.jackson.TypeResolver;

import java.util.Arrays;

import rma.services.annotations.ServiceProvider;

/**
 * Jackson reads and writes the private fields directly and tags output with a type name resolved
 * through TypeResolver.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonTypeIdResolver(TypeResolver.class)
public class WQControlDevice {
    private int _id;
    private int _rssReleaseElemId;
    private int _numPortLevels;
    private double _bedElevation;
    private int[] _numPortsPerLevel;
    private double[] _portInvertElevation;
    private boolean[] _portGeomRectangular;
    private double[] _portHeight;           // for rectangular ports
    private double[] _portWidth;            // for rectangular ports
    private double[] _portDiameter;         // for circular ports
    private int _parentOutletIdx;           /* parent outlet idx */
    private int _childOutletIdx;            /* twin outlet idx */

    /**
     * Found by service lookup so TypeResolver can map this class to and from its type name.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(WQControlDevice.class);
        }
    }

    /**
     * Every per-level array is sized to numPortLevels here; a negative count throws
     * NegativeArraySizeException. Fields read later during deserialization may replace these
     * arrays.
     */
    @JsonCreator
    public WQControlDevice(@JsonProperty("id") int id,
                           @JsonProperty("numPortLevels") int numPortLevels) {
        _id = id;
        _numPortLevels = numPortLevels;

        _numPortsPerLevel = new int[numPortLevels];

        _portInvertElevation = new double[numPortLevels];

        _portGeomRectangular = new boolean[numPortLevels];
        _portHeight = new double[numPortLevels];
        _portWidth = new double[numPortLevels];
        _portDiameter = new double[numPortLevels];
    }

    /**
     * Returns the id of this device
     */
    public int getId() {
        return _id;
    }

    /**
     * Sets the id of this device
     */
    public void setId(int id) {
        this._id = id;
    }

    /**
     * Returns the id of the release element of the control device
     */
    public int getRssReleaseElemId() {
        return _rssReleaseElemId;
    }

    /**
     * Sets the id of the release element of the control device
     */
    public void setRssReleaseElemId(int _rssReleaseElemId) {
        this._rssReleaseElemId = _rssReleaseElemId;
    }

    /**
     * Returns the number of levels
     */
    public int getNumPortLevels() {
        return _numPortLevels;
    }

    /**
     * Sets the number of levels
     */
    public void setNumPortLevels(int numPortLevels) {
        // The per-level arrays are not resized. getPortAreas loops to this count, so it must not
        // exceed their lengths.
        this._numPortLevels = numPortLevels;
    }

    /**
     * Returns bed elevation of release structure
     */
    public double getBedElevation() {
        return _bedElevation;
    }

    /**
     * Sets bed elevation of release structure
     */
    public void setBedElevation(double bedElevation) { this._bedElevation = bedElevation; }

    /**
     * Returns number of release ports at each level
     */
    public int[] getNumPortsPerLevel() {
        // Returns the live array; a caller's changes alter this device.
        return _numPortsPerLevel;
    }

    /**
     * Sets number of release ports at each level
     */
    public void setNumPortsPerLevel(int[] numPortsPerLevel) {
        this._numPortsPerLevel = numPortsPerLevel;
    }

    /**
     * Returns port invert elevation of release structure
     */
    public double[] getPortInvertElevation() {
        return _portInvertElevation;
    }

    /**
     * Sets port invert elevation of release structure
     */
    public void setPortInvertElevation(double[] portInvertElevation) {
        this._portInvertElevation = portInvertElevation;
    }

    /**
     * Returns the array of port types, rectangular vs. circle
     */
    public boolean[] getPortGeomRectangular() {
        return _portGeomRectangular;
    }

    /**
     * Sets the array of rectangular vs. circular port types
     */
    public void setPortGeomRectangular(boolean[] portGeomRectangular) {
        this._portGeomRectangular = portGeomRectangular;
    }

    /**
     * Returns the port heights (used only for rectangular ports)
     */
    public double[] getPortHeight() {
        return _portHeight;
    }

    /**
     * Sets the port heights (used only for rectangular ports)
     */
    public void setPortHeight(double[] portHeight) {
        this._portHeight = portHeight;
    }

    /**
     * Returns the port widths (used only for rectangular ports)
     */
    public double[] getPortWidth() {
        return _portWidth;
    }

    /**
     * Sets the port widths (used only for rectangular ports)
     */
    public void setPortWidth(double[] portWidth) {
        this._portWidth = portWidth;
    }

    /**
     * Returns the port diameters (used only for circular ports)
     */
    public double[] getPortDiameter() {
        return _portDiameter;
    }

    /**
     * Sets the port diameters (used only for circular ports)
     */
    public void setPortDiameter(double[] portDiameter) { this._portDiameter = portDiameter; }

    /**
     * Returns the idx of the parent outlet index corresponding to this control device
     */
    public int getParentOutletIdx() {
        return _parentOutletIdx;
    }

    /**
     * Sets the the idx of the parent outlet index corresponding to this control device
     */
    public void setParentOutletIdx(int parentOutletIdx) {
        this._parentOutletIdx = parentOutletIdx;
    }

    /**
     * Returns the twin number index for the child outlet corresponding to this control device
     */
    public int getChildOutletIdx() {
        return _childOutletIdx;
    }

    /**
     * Sets the twin number index for the child outlet corresponding to this control device
     */
    public void setChildOutletIdx(int childOutletIdx) {
        this._childOutletIdx = childOutletIdx;
    }

    // Return port area for each level
    @JsonIgnore
    public double[] getPortAreas(){
        // Rectangular port area is height × width; a circular port uses π/4 × diameter². Example:
        // height 2 and width 3 give 6; diameter 2 gives about 3.1416.
        double[] areas = new double[_numPortLevels];
        for (int j = 0; j < _numPortLevels; j++){
            if (_portGeomRectangular[j]) {
                areas[j] = _portHeight[j] * _portWidth[j];
            }
            else{
                areas[j] = 0.7853981633974483 * _portDiameter[j] * _portDiameter[j];
            }
        }
        return areas;
    }

    /**
     * Splits totalFlow equally over the first numSubmergedInlets entries and leaves the rest 0.
     * This assumes submerged inlets come first. Example: total 90, 4 inlets, 3 submerged gives 30,
     * 30, 30, 0. With 0 submerged, every entry stays 0. A submerged count above numInlets throws
     * ArrayIndexOutOfBoundsException.
     */
    public double[] evenlyDistributeFlows(double totalFlow, int numInlets, int numSubmergedInlets){
        double[] flows = new double[numInlets];
        double evenFlow = totalFlow/numSubmergedInlets;
        Arrays.fill(flows, 0.0);
        for (int j=0; j<numSubmergedInlets; j++) {
            flows[j] = evenFlow;
        }
        return flows;
    }

    /**
     * Each submerged inlet gets the full constantFlow, not a share. The total is constantFlow ×
     * numSubmergedInlets. Example: 10 with 3 submerged of 4 gives 10, 10, 10, 0.
     */
    public double[] generateConstantFlows(double constantFlow, int numInlets, int numSubmergedInlets){
        double[] flows = new double[numInlets];
        Arrays.fill(flows, 0.0);
        for (int j=0; j<numSubmergedInlets; j++) {
            flows[j] = constantFlow;
        }
        return flows;
    }
}
