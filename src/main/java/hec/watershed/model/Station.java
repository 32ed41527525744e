/*
 * Holds one watershed station for JSON reading and writing through Jackson, and for Java
 * serialization. Each plain value is mapped by the `@JsonProperty` on its field, and the public
 * getters are marked `@JsonIgnore`. The point and the icon location are kept out of JSON as
 * objects. Instead they are written and read as two-number arrays through private accessors. The
 * snap point is carried by neither form, so it is null after reading until `setSnapPoint` is
 * called.
 */
package hec.watershed.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import hec.map.WorldPt;
import hec.watershed.client.ObsStationSnapPoint;

/**
 * A station of the watershed: where it is (its point, and where its icon is drawn), the stream and
 * station it is snapped to, and what it measures (observed data, met data, profiles).
 */
public class Station implements java.io.Serializable
{
	@JsonProperty("name")
	private String _name = "";
	@JsonProperty("description")
	private String _description = "";
	@JsonProperty("type")
	private String _type = "";
	@JsonIgnore
	private Point _geometry;
	@JsonIgnore
	private WorldPt _stationIconLocation;
	/**
	 * Transient and ignored by Jackson, so any read copy starts with no snap point.
	 */
	@JsonIgnore
	private transient ObsStationSnapPoint _snapPoint;
	@JsonProperty("streamName")
	private String _streamName;
	@JsonProperty("streamStation")
	private double _streamStation;
	/**
	 * Latitude, longitude, elevation, meridian, description, type and the observed and profile
	 * flags have no setters, so they get values only when an object is read.
	 */
	@JsonProperty("latitude")
	private double _latitude;
	@JsonProperty("longitude")
	private double _longitude;
	@JsonProperty("elevation")
	private double _elevation;
	@JsonProperty("nearestMeridian")
	private int _nearestMeridian;
	@JsonProperty("observed")
	private boolean _observed;
	@JsonProperty("metStation")
	private boolean _metStation;
	@JsonProperty("profileStation")
	private boolean _profileStation;

	public Station()
	{
	}

	@JsonIgnore
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	@JsonIgnore
	public String getDescription()
	{
		return _description;
	}

	@JsonIgnore
	public String getType()
	{
		return _type;
	}

	@JsonIgnore
	public Point getGeometry()
	{
		return _geometry;
	}

	public void setGeometry(Point geometry)
	{
		_geometry = geometry;
	}

	/** The point as kept in the file: x and y. */
	@JsonProperty("coordinates")
	private double[] getCoordinates()
	{
		// Gives `{x, y}`, e.g. a point at (500.0, 1200.0) becomes `[500.0, 1200.0]`. With no
		// point, nothing is written as an array.
		return _geometry == null ? null : new double[] {_geometry.getX(), _geometry.getY()};
	}

	@JsonProperty("coordinates")
	private void setCoordinates(double[] xy)
	{
		// Null or fewer than two values leave the station without a point. Values past the second
		// are dropped, e.g. `[1, 2, 3]` gives the point (1, 2).
		_geometry = xy == null || xy.length < 2 ? null : new GeometryFactory().createPoint(new Coordinate(xy[0], xy[1]));
	}

	@JsonIgnore
	public WorldPt getStationIconLocation()
	{
		return _stationIconLocation;
	}

	public void setStationIconLocation(WorldPt location)
	{
		_stationIconLocation = location;
	}

	@JsonProperty("stationIconLocation")
	private double[] getIconCoordinates()
	{
		// Easting first, then northing.
		return _stationIconLocation == null ? null : new double[] {_stationIconLocation.e, _stationIconLocation.n};
	}

	@JsonProperty("stationIconLocation")
	private void setIconCoordinates(double[] en)
	{
		// Same rule as `setCoordinates`: fewer than two values gives no icon location.
		_stationIconLocation = en == null || en.length < 2 ? null : new WorldPt(en[0], en[1]);
	}

	@JsonIgnore
	public ObsStationSnapPoint getSnapPoint()
	{
		return _snapPoint;
	}

	public void setSnapPoint(ObsStationSnapPoint snapPoint)
	{
		_snapPoint = snapPoint;
	}

	@JsonIgnore
	public String getStreamName()
	{
		return _streamName;
	}

	public void setStreamName(String streamName)
	{
		_streamName = streamName;
	}

	@JsonIgnore
	public double getStreamStation()
	{
		return _streamStation;
	}

	public void setStreamStation(double station)
	{
		_streamStation = station;
	}

	@JsonIgnore
	public double getLatitude()
	{
		return _latitude;
	}

	@JsonIgnore
	public double getLongitude()
	{
		return _longitude;
	}

	@JsonIgnore
	public double getElevation()
	{
		return _elevation;
	}

	@JsonIgnore
	public int getNearestMeridian()
	{
		return _nearestMeridian;
	}

	@JsonIgnore
	public boolean isObservedStation()
	{
		return _observed;
	}

	@JsonIgnore
	public boolean isMetStation()
	{
		return _metStation;
	}

	public void setMetStation(boolean metStation)
	{
		_metStation = metStation;
	}

	@JsonIgnore
	public boolean isProfileStation()
	{
		return _profileStation;
	}
}
