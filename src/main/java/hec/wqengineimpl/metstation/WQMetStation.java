/*
 * Describes a meteorological station: its identity, location, reference elevation and flags, and
 * the list of meteorological variables it supplies. Setting latitude, longitude, nearest meridian
 * or the active flag fires a property change event through the station's PropertyChangeSupport. An
 * internal listener copies the three location values into one short wave radiation variable, so
 * that variable's location stays in step with the station. The default constructor builds six
 * standard variables and links the radiation one, while the other constructor and setVariables
 * take variables as given. JSON is mapped through annotated fields, and null fields are left out,
 * except geometry.
 */
package hec.wqengineimpl.metstation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vividsolutions.jts.geom.Geometry;

import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqenginecore.metstation.MetVariableTypes;
import hec.wqengineimpl.metstation.variable.AirTemperature;
import hec.wqengineimpl.metstation.variable.AtmosphericPressure;
import hec.wqengineimpl.metstation.variable.Cloudiness;
import hec.wqengineimpl.metstation.variable.Humidity;
import hec.wqengineimpl.metstation.variable.ShortWaveRadiation;
import hec.wqengineimpl.metstation.variable.WindSpeed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class WQMetStation implements MetStation{
    
    /**
     * Property names used for change events; the internal listener reacts to the last three only.
     */
    public static final String ACTIVE = "active";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String NEAREST_MERIDIAN = "nearestMeridian";
    
    /**
     * Stays -1 until an id is assigned.
     */
    @JsonProperty("id") int _id = -1;
    @JsonProperty("name") String _name = "";
    @JsonProperty("description") String _description = "";
    
    /**
     * Written even when null, overriding the class-wide rule that leaves nulls out.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @JsonProperty("geometry")
    private Geometry _geometry;
    
    /**
     * Elements are read and written as WQMetVariable whatever their declared type. The list
     * reference never changes, so callers holding getVariables() see every later change.
     */
    @JsonDeserialize(contentAs = WQMetVariable.class)
    @JsonSerialize(contentAs = WQMetVariable.class)
    @JsonProperty("variables")
    final List<MetVariable> _variables = new ArrayList<>();
    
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
    
    /**
     * Holds at most one radiation variable as its target. It stays registered on the station's
     * change support, since nothing here removes it.
     */
    @JsonIgnore
    private ShortWaveListener _shortWaveListener = new ShortWaveListener();
    
    @JsonIgnore
    PropertyChangeSupport _propertyChangeSupport;
    
    /**
     * Variables are added in a fixed order: pressure, air temperature, humidity, short wave
     * radiation, cloudiness and wind speed. The radiation variable is seeded with the current
     * location, which is still the field defaults here, so later location setters reach it through
     * the listener.
     */
    public WQMetStation(){
        _propertyChangeSupport = new PropertyChangeSupport(this);
        _variables.add(new AtmosphericPressure());
        _variables.add(new AirTemperature());
        _variables.add(new Humidity());
        ShortWaveRadiation shortWaveRadiation = new ShortWaveRadiation();
        // Must run before addListener, which attaches the radiation variable to whichever listener
        // this field holds at that moment.
        _shortWaveListener = new ShortWaveListener();
        addListener(shortWaveRadiation);
        _propertyChangeSupport.addPropertyChangeListener(_shortWaveListener);
        _variables.add(shortWaveRadiation);
        _variables.add(new Cloudiness());
        _variables.add(new WindSpeed());
    }
    
    /**
     * Copies the current latitude, longitude and meridian into the variable, then makes it the
     * listener's only target, replacing any earlier one. A variable linked this way receives
     * updates even if it is not in _variables.
     */
    public void addListener(ShortWaveRadiation shortWaveRadiation){
        shortWaveRadiation.setLatitude(_latitude);
        shortWaveRadiation.setLongitude(_longitude);
        shortWaveRadiation.setNearestMeridian(_nearestMeridian);
        _shortWaveListener.setShortWaveRadiation(shortWaveRadiation);
    }
    
    /**
     * Keeps the short wave radiation variable's location in step with the station's.
     */
    private static class ShortWaveListener implements PropertyChangeListener {
        private ShortWaveRadiation _shortWaveRadiation = null;
        public ShortWaveListener(){}
        public void setShortWaveRadiation(ShortWaveRadiation shortWaveRadiation){
            _shortWaveRadiation = shortWaveRadiation;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if(_shortWaveRadiation != null){
                if(LATITUDE.equals(evt.getPropertyName())){
                    Object newValue = evt.getNewValue();
                    if(newValue instanceof Double) 
                        _shortWaveRadiation.setLatitude((Double)newValue);
                }else if(LONGITUDE.equals(evt.getPropertyName())){
                    Object newValue = evt.getNewValue();
                    if(newValue instanceof Double) 
                        _shortWaveRadiation.setLongitude((Double)newValue);
                }else if(NEAREST_MERIDIAN.equals(evt.getPropertyName())){
                    Object newValue = evt.getNewValue();
                    if(newValue instanceof Integer) 
                        _shortWaveRadiation.setNearestMeridian((Integer)newValue);
                }
            }
        }   
    }
    
    /**
     * The listener is registered but has no radiation target, so location changes reach no
     * variable until addListener or setVariables links one. variables must not be null, since
     * addAll would throw, and its elements are added as they are, without the default set.
     */
    public WQMetStation(int id, String name, List<MetVariable> variables){
        _id = id;
        _name = name;
        _propertyChangeSupport = new PropertyChangeSupport(this);
        _propertyChangeSupport.addPropertyChangeListener(_shortWaveListener);
        _variables.addAll(variables);
    }
    
    @Override
    @JsonIgnore
    public int getId(){
        return _id;
    }
    
    public void setId(int id){
        _id = id;
    }
    
    /**
     * Picks the first variable whose type string equals the atmospheric pressure type name. It
     * throws IndexOutOfBoundsException when there is no such variable, and ClassCastException if
     * that first match is not an AtmosphericPressure.
     */
    @JsonIgnore
    public AtmosphericPressure getAtmosphericPressure(){
        Predicate<MetVariable> atmosphericPressureFilter = 
                                        (MetVariable var) -> var.getType().equals(MetVariableTypes.ATMOSPHERIC_PRESSURE.getName());
        
        return (AtmosphericPressure) getVariables(atmosphericPressureFilter).get(0);
    }
    
    /**
     * Returns a new list, so changes to it do not affect the station, though the variables in it
     * are shared.
     */
    public List<MetVariable> getVariables(Predicate<MetVariable> predicate){
        return _variables.stream().filter(predicate).collect(Collectors.toList());
    }
    
    @Override
    public List<MetVariable> getVariables(){
        return _variables;
    }
    
    /**
     * Replaces the contents, and null or empty leaves the station with no variables. Each
     * radiation variable found is linked in turn, so with several the last becomes the listener's
     * target, and with none the earlier target stays linked.
     */
    public void setVariables(List<MetVariable> vars){
        _variables.clear();
        if(vars != null && !(vars.isEmpty())){
            _variables.addAll(vars);
            for(MetVariable var : vars){
                if( var instanceof ShortWaveRadiation ){
                    ShortWaveRadiation shortWaveRadiation = (ShortWaveRadiation)var;
                    addListener(shortWaveRadiation);  
                }
            }
        }
    }
    
    @Override
    public boolean isActive(){
        return _isActive;
    }
    
    /**
     * PropertyChangeSupport fires only when the old and new values differ, so setting the same
     * value notifies no one.
     */
    public void setActive(boolean active){
        boolean oldActive = _isActive;
        _isActive = active;
        _propertyChangeSupport.firePropertyChange(ACTIVE,
                                                    oldActive,
                                                    _isActive);  
    }

    @Override
    public String getName(){
        return _name;
    }
    
    public void setName(String name){
        _name = name;
    }
    
    @JsonIgnore
    public String getDescription(){
        return _description;
    }
    
    public void setDescription(String description){
        _description = description;
    }
    
    public void setGeometry(Geometry geometry){
        _geometry = geometry;
    }
    
    public Geometry getGeometry(){
        return _geometry;
    }
    
    @Override
    @JsonIgnore
    public double getLatitude(){
        return _latitude;
    }
    
    @Override
    @JsonIgnore
    public double getLongitude(){
        return _longitude;
    }  
    
    @Override
    @JsonIgnore
    public int getNearestMeridian(){
        return _nearestMeridian;
    }
    
    @JsonIgnore
    public double getReferenceElevation(){
        return _referenceElevation;
    }
    
    /**
     * Pushes the elevation into every elevation data source of the variables present now;
     * variables added afterwards keep whatever elevation they had.
     */
    public void setReferenceElevation(double refElevation){
        _referenceElevation = refElevation;
        for( MetVariable variable : _variables ){
            List<Data> dataSources = variable.getDataSources();
            for( Data dataSource : dataSources ){
                if( dataSource instanceof ElevationData ){
                    ((ElevationData)dataSource).setElevation(refElevation);
                }
            }
        }
    }
    
    /**
     * The field is updated before the event fires, so getLatitude already returns the new value
     * inside a handler.
     */
    public void setLatitude(double latitude){
        double oldVal = _latitude;
        _latitude = latitude;
        _propertyChangeSupport.firePropertyChange(LATITUDE,
                                                    oldVal,
                                                    _latitude);
    }
    
    public void setLongitude(double longitude){
        double oldVal = _longitude;
        _longitude = longitude;
        _propertyChangeSupport.firePropertyChange(LONGITUDE, 
                                                    oldVal, 
                                                    _longitude);
    }
    
    public void setNearestMeridian(int nearestMeridian){
        int oldVal = _nearestMeridian;
        _nearestMeridian = nearestMeridian;
        _propertyChangeSupport.firePropertyChange(NEAREST_MERIDIAN,
                                                oldVal,
                                                _nearestMeridian);
    }
    
    @JsonIgnore
    public boolean isObserved(){
        return _isObserved;
    }
    
    /**
     * The observed and metStation flags are plain stored values; they fire no event and affect
     * nothing else in this class.
     */
    public void setIsObserved(boolean isObserved){
        _isObserved = isObserved;
    }
    
    @JsonIgnore
    public boolean isMetStation(){
        return _isMetStation;
    }
    
    public void setIsMetStation(boolean isMetStation){
        _isMetStation = isMetStation;
    }
    
    /**
     * Listeners added here receive the active, latitude, longitude and nearest meridian events
     * alongside the internal listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener){
        _propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener){
        _propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }
    
    /**
     * Shows the name, which is null if setName was given null.
     */
    @Override
    public String toString(){
        return getName();
    }

}
