/*
 * Describes a data source defined by a geographic position: latitude, longitude, nearest meridian,
 * a dust coefficient and a compute interval in minutes. The dust coefficient and the interval have
 * explicit JSON names. Latitude, longitude and meridian have public getters that are not ignored,
 * so Jackson's default detection writes them through those accessors. createLatLongData fills a
 * new instance from a MetStation, and getCompType always reports the period-average compute type.
 * Copies go through the copy constructor, which copies all five fields directly.
 */
package hec.wqenginecore.dataSource.latlong;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.wqenginecore.WQFlowComputeType;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;
import hec.wqenginecore.metstation.MetStation;

import rma.services.annotations.ServiceProvider;
import rma.util.RMAConst;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class LatLongData extends Data {


    /**
     * Registers the class with the type resolver, using the simple class name "LatLongData" as the
     * type id.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class LatLongDataTypeResolverRegistration implements TypeResolver.TypeResolverRegistration {

        @Override
        public Class getTypeClass() {
            return LatLongData.class;
        }

        @Override
        public String getTypeId() {
            return LatLongData.class.getSimpleName();
        }
    }

    public static final String C_PART = "Irrad";
    /**
     * Default compute interval of 60 minutes, used both at construction and by the factory method.
     */
    public static final double DEFAULT_COMPUTE_INTERVAL_MINUTES = 60.;
    public static final double DEFAULT_DUST_COEFFICIENT = 0.04;

    /**
     * isDefined also requires this value to pass RMAConst.isValidValue.
     */
    @JsonProperty(value = "dustCoefficient")
    private double _dustCoefficient = DEFAULT_DUST_COEFFICIENT;

    /**
     * Serialized as "interval"; the getter is getComputeInterval, but the setter is named
     * setComputeIntrval.
     */
    @JsonProperty(value = "interval")
    private double _computeIntrval = DEFAULT_COMPUTE_INTERVAL_MINUTES;

    private double _latitude;

    private double _longitude;

    /**
     * Stored as a whole number, copied as is from the met station by the factory method.
     */
    private int _nearestMeridian;

    public static final String TYPE = "LatLongData";
    public static final String NAME = "Lat-Long";

    public LatLongData() {
        super(TYPE, NAME);
    }

    /**
     * Reads the source's fields through its getters and writes this object's fields directly,
     * skipping the setters.
     */
    public LatLongData(LatLongData latLongData) {
        super(latLongData);
        _dustCoefficient = latLongData.getDustCoefficient();
        _computeIntrval = latLongData.getComputeInterval();
        _latitude = latLongData.getLatitude();
        _longitude = latLongData.getLongitude();
        _nearestMeridian = latLongData.getNearestMeridian();
    }

    @JsonIgnore
    public double getDustCoefficient() {
        return _dustCoefficient;
    }

    public void setDustCoefficient(double dustCoefficient) {
        _dustCoefficient = dustCoefficient;
    }

    @JsonIgnore
    public double getComputeInterval() {
        return _computeIntrval;
    }

    public void setComputeIntrval(double computeIntrval) {
        _computeIntrval = computeIntrval;
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    public int getNearestMeridian() {
        return _nearestMeridian;
    }

    public void setNearestMeridian(int nearestMeridian) {
        _nearestMeridian = nearestMeridian;
    }

    @Override
    @JsonIgnore
    public boolean isDefined() {
        // Latitude, longitude and meridian are not checked, so an instance left at 0, 0, 0 can
        // still count as defined.
        return super.isDefined() && RMAConst.isValidValue(_dustCoefficient);
    }

    @Override
    @JsonIgnore
    public LatLongData copy() {
        return new LatLongData(this);
    }

    @Override
    public int getCompType() {
        // Fixed result that does not depend on any field of this object.
        return WQFlowComputeType.PERIOD_AVERAGE.id();
    }

    /**
     * The station must be non-null, because its coordinates are read right away; the dust
     * coefficient and interval are always reset to the class defaults, never taken from the
     * station.
     */
    public static LatLongData createLatLongData(MetStation metStation) {
        LatLongData latLongData = new LatLongData();
        latLongData.setLatitude(metStation.getLatitude());
        latLongData.setLongitude(metStation.getLongitude());
        latLongData.setNearestMeridian(metStation.getNearestMeridian());
        latLongData.setDustCoefficient(DEFAULT_DUST_COEFFICIENT);
        latLongData.setComputeIntrval(DEFAULT_COMPUTE_INTERVAL_MINUTES);
        return latLongData;
    }
}
