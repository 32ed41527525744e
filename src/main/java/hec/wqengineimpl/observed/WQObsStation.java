/*
 * Mutable model of an observed water-quality station that Jackson serializes through its annotated
 * fields, while most getters are marked @JsonIgnore. It holds a list of observed variables, a list
 * of network-element mappings looked up by network id, location and icon coordinates, and a set of
 * flags. Only changes to the active flag are sent to property-change listeners. The copy
 * constructor copies the scalar fields and builds new lists of variables and network elements, but
 * the variable and element objects themselves are shared with the source.
 */
package hec.wqengineimpl.observed;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vividsolutions.jts.geom.Geometry;

import hec.map.WorldPt;
import hec.wqenginecore.Constituent;
import hec.wqenginecore.observed.ObsStation;
import hec.wqenginecore.observed.ObsVariable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Station class for storing water quality observed station information
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WQObsStation implements ObsStation
{
    /**
     * Defaults to -1 until a constructor or setId assigns a value.
     */
    @JsonProperty("id")
    private int _id = -1;
    @JsonProperty("name")
    private String _name = "";
    @JsonProperty("description")
    private String _description = "";
    /**
     * Written even when null, unlike the other fields, which the class-level NON_NULL setting
     * drops when null.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @JsonProperty("geometry")
    private Geometry _geometry;
    /**
     * Declared with the interface type but read and written as WQObsVariable, whose type-id
     * property selects the concrete subclass.
     */
    @JsonDeserialize(contentAs = WQObsVariable.class)
    @JsonSerialize(contentAs = WQObsVariable.class)
    @JsonProperty("variables")
    private final List<ObsVariable> _variables = new ArrayList<>();
    @JsonProperty("longitude")
    private double _longitude;
    @JsonProperty("latitude")
    private double _latitude;
    @JsonProperty("nearestMeridian")
    private int _nearestMeridian = 0;
    @JsonProperty("referenceElevation")
    private double _referenceElevation;
    @JsonProperty("active")
    private boolean _isActive = true;
    @JsonProperty("observed")
    private boolean _isObserved;
    @JsonProperty("metStation")
    private boolean _isMetStation;
    @JsonProperty("snapToStreamElement")
    private boolean _snapToStreamElement;
    @JsonProperty("streamName")
    private String _streamName;
    @JsonProperty("stationIconLongitude")
    private double _stationIconLongitude;
    @JsonProperty("stationIconLatitude")
    private double _stationIconLatitude;
    @JsonDeserialize(contentAs = WQObsStationNetworkElement.class)
    @JsonSerialize(contentAs = WQObsStationNetworkElement.class)
    @JsonProperty("networkElements")
    private final List<WQObsStationNetworkElement> _networkElements = new ArrayList<>();
    /**
     * Created by every constructor, including the no-arg one that Jackson uses, so setActive can
     * always fire through it.
     */
    @JsonIgnore
    private PropertyChangeSupport _propertyChangeSupport;
    @JsonProperty("streamStation")
    private double _streamStation;
    @JsonProperty("isProfileStation")
    private boolean _isProfileStation;

    /**
     * No-args constructor.
     */
    public WQObsStation()
    {
        _propertyChangeSupport = new PropertyChangeSupport(this);
    }

    public WQObsStation(int id, String name, List<ObsVariable> variables)
    {
        _propertyChangeSupport = new PropertyChangeSupport(this);
        _id = id;
        _name = name;
        // Copies the caller's elements into this station's own list in their given order; unlike
        // addVariable, no sorting is done here.
        _variables.addAll(variables);
    }

    public WQObsStation(WQObsStation copyFrom)
    {
        // Passes a fresh list so that the new station's variable list is independent of the
        // source's list.
        this(copyFrom.getId(), copyFrom.getName(), new ArrayList<>(copyFrom.getVariables()));

        this.setIsProfileStation(copyFrom.isProfileStation());
        this.setStreamStation(copyFrom.getStreamStation());
        // setStationIconLocation ignores null, so a source whose icon coordinates are both 0.0
        // leaves this copy at its own default of 0.0, which gives the same result.
        this.setStationIconLocation(copyFrom.getStationIconLocation());
        this.setDescription(copyFrom.getDescription());
        this.setLatitude(copyFrom.getLatitude());
        this.setLongitude(copyFrom.getLongitude());
        this.setGeometry(copyFrom.getGeometry());
        this.setIsMetStation(copyFrom.isMetStation());
        this.setIsObserved(copyFrom.isObserved());
        // No listeners are registered on a new copy yet, so this change reaches nobody.
        this.setActive(copyFrom.isActive());
        this.setSnapToStream(copyFrom.isSnapToStreamElement());
        this.setNearestMeridian(copyFrom.getNearestMeridian());
        this.setReferenceElevation(copyFrom.getReferenceElevation());
        this.setStreamName(copyFrom.getStreamName());
        this.setNetworkElements(new ArrayList<>(copyFrom.getNetworkElements()));
    }

    public void setSnapToStream(boolean snapToStreamElement)
    {
        _snapToStreamElement = snapToStreamElement;
    }

    public boolean isSnapToStreamElement()
    {
        return _snapToStreamElement;
    }

    public void setStreamName(String streamName)
    {
        _streamName = streamName;
    }

    public String getStreamName()
    {
        return _streamName;
    }

    @JsonIgnore
    public int getId()
    {
        return _id;
    }

    public void setId(int i)
    {
        _id = i;
    }

    public List<ObsVariable> getVariables(Predicate<ObsVariable> predicate)
    {
        // Returns a new list of the matching variables, so changing it does not alter the station.
        return _variables.stream().filter(predicate).collect(Collectors.toList());
    }

    @Override
    public List<ObsVariable> getVariables()
    {
        // Returns the live list; elements added through it skip the sorting that addVariable does.
        return _variables;
    }

    public void addVariable(ObsVariable variable)
    {
        _variables.add(variable);
        // After each add the whole list is sorted by display name, ignoring case; for example,
        // adding "dissolved oxygen" to ["Temperature"] puts it first.
        Collections.sort(_variables, new Comparator<ObsVariable>()
        {
            @Override
            public int compare(ObsVariable o1, ObsVariable o2)
            {
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }
        });
    }

    public void removeVariable(ObsVariable variable)
    {
        // Removes the first element that is equal by equals; nothing happens if there is none.
        _variables.remove(variable);
    }

    public boolean hasConstituent(Constituent constituent)
    {
        // Only constituent variables are compared by id, so user-defined variables never count as
        // a match, even when their names agree.
        for (ObsVariable var : _variables)
        {
            if (var instanceof WQObsConstituentVariable)
            {
                WQObsConstituentVariable wqocv = (WQObsConstituentVariable) var;
                int constitId = wqocv.getConstituentId();
                if (constitId == constituent.getId())
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isActive()
    {
        return _isActive;
    }

    public void setActive(boolean active)
    {
        boolean oldActive = _isActive;
        _isActive = active;
        // PropertyChangeSupport sends no event when the old and new values are equal, so listeners
        // hear only real changes.
        _propertyChangeSupport.firePropertyChange("active", oldActive, _isActive);
    }

    @JsonIgnore
    public boolean isMetStation()
    {
        return _isMetStation;
    }

    public void setIsMetStation(boolean isMetStation)
    {
        _isMetStation = isMetStation;
    }

    @Override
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

    public void setDescription(String description)
    {
        _description = description;
    }

    public void setGeometry(Geometry geometry)
    {
        _geometry = geometry;
    }

    public Geometry getGeometry()
    {
        return _geometry;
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
    public int getNearestMeridian()
    {
        return _nearestMeridian;
    }

    @JsonIgnore
    public double getReferenceElevation()
    {
        return _referenceElevation;
    }

    public void setReferenceElevation(double refElevation)
    {
        _referenceElevation = refElevation;
    }

    public void setLatitude(double latitude)
    {
        _latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        _longitude = longitude;
    }

    public void setNearestMeridian(int nearestMeridian)
    {
        _nearestMeridian = nearestMeridian;
    }

    @JsonIgnore
    public boolean isObserved()
    {
        return _isObserved;
    }

    public void setIsObserved(boolean isObserved)
    {
        _isObserved = isObserved;
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener)
    {
        _propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener)
    {
        _propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    @JsonIgnore
    public List<WQObsStationNetworkElement> getNetworkElements()
    {
        // Returns a copy, so the stored mappings change only through addNetworkElement,
        // setNetworkElements or clearNetworkElements.
        return new ArrayList<>(_networkElements);
    }

    @JsonIgnore
    public void addNetworkElement(WQObsStationNetworkElement networkElement)
    {
        _networkElements.add(networkElement);
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @JsonIgnore
    public void setStationIconLocation(WorldPt stationIconLocation)
    {
        // A null location leaves the stored icon coordinates unchanged rather than clearing them.
        if (stationIconLocation != null)
        {
            _stationIconLongitude = stationIconLocation.e;
            _stationIconLatitude = stationIconLocation.n;
        }
    }

    @JsonIgnore
    public double getStationIconLatitude()
    {
        return _stationIconLatitude;
    }

    @JsonIgnore
    public double getStationIconLongitude()
    {
        return _stationIconLongitude;
    }

    @JsonIgnore
    public WorldPt getStationIconLocation()
    {
        WorldPt retVal = null;

        // Both coordinates at 0.0 count as unset and give null, so an icon placed exactly at (0,
        // 0) reads back as null, while (0.0, 12.5) still returns a point.
        if (getStationIconLongitude() != 0.0 || getStationIconLatitude() != 0.0)
        {
            retVal = new WorldPt(getStationIconLongitude(), getStationIconLatitude());
        }

        return retVal;
    }

    @JsonIgnore
    public void clearNetworkElements()
    {
        _networkElements.clear();
    }

    @JsonIgnore
    public void setStreamStation(double streamStation)
    {
        _streamStation = streamStation;
    }

    @JsonIgnore
    public double getStreamStation()
    {
        return _streamStation;
    }

    public void setIsProfileStation(boolean isProfileStation)
    {
        _isProfileStation = isProfileStation;
    }

    @JsonIgnore
    public boolean isProfileStation()
    {
        return _isProfileStation;
    }

    public void setNetworkElements(List<WQObsStationNetworkElement> networkElements)
    {
        // Clears first so the given list replaces the old mappings instead of merging with them;
        // passing this station's own getNetworkElements result works because that is a copy.
        _networkElements.clear();
        _networkElements.addAll(networkElements);
    }

    public WQObsStationNetworkElement getNetworkElement(int networkId)
    {
        WQObsStationNetworkElement retVal = null;

        // Returns the first element mapped to the given network id, or null when none is mapped;
        // any later element with the same network id is never reached.
        for (WQObsStationNetworkElement networkElement : _networkElements)
        {
            if (networkElement.getNetworkId() == networkId)
            {
                retVal = networkElement;
                break;
            }
        }

        return retVal;
    }
}
