/*
 * Holds a named group of meteorological stations that Jackson reads and writes as a single object,
 * and checks whether the active stations' inputs are complete and in range. Stations live in one
 * mutable list that the constructors fill, `addStation` appends to, and the `getStations` methods
 * read or filter. `checkConsistency` walks every active station and each of its variables. It
 * sends each variable to a branch chosen by the name of its selected data source, and the private
 * helpers add DSS and coordinate messages to the same `WQConsistencyCheck`. Error and warning
 * messages collect in that result, which is returned whole rather than thrown.
 */
package hec.wqengineimpl.metstation;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import hec.wqenginecore.WQConsistencyCheck;
import hec.wqenginecore.WQEngineAdapter;
import hec.wqenginecore.WQException;
import hec.wqenginecore.dataSource.constant.ConstantData;
import hec.wqenginecore.dataSource.elevation.ElevationData;
import hec.wqenginecore.dataSource.obs.ObservedData;
import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.metstation.MetStation;
import hec.wqenginecore.metstation.MetStationSet;
import hec.wqenginecore.metstation.MetVariable;
import hec.wqengineimpl.metstation.variable.AirTemperature;
import hec.wqengineimpl.metstation.variable.AtmosphericPressure;
import hec.wqengineimpl.metstation.variable.Cloudiness;
import hec.wqengineimpl.metstation.variable.Humidity;
import hec.wqengineimpl.metstation.variable.ShortWaveRadiation;
import hec.wqengineimpl.metstation.variable.WindSpeed;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import mil.army.usace.hec.metadata.UnitsConversionException;

/**
 * Met Station Set, serialized with Jackson
 */
@JsonPropertyOrder({"id", "name", "description", "metdatablending", "stations"})
public class WQMetStationSet implements MetStationSet {
    @JsonProperty("id")
    int	 _id;
    @JsonProperty("name")
    String  _name;
    @JsonProperty("description")
    String _description;
    @JsonProperty("metdatablending")
    boolean _metDataBlending;
    // Carries no `@JsonProperty` of its own, so it is read and written through `getStations`,
    // whose name gives the "stations" key listed in the property order.
    List<MetStation> _metStations;

    /**
     * no-arg constructor for Jackson
     */
    public WQMetStationSet(){
    	// These defaults cover any key missing from the JSON. The list is created here so that
    	// Jackson and the second constructor can fill it in place.
    	_id = -1;
    	_name = "";
    	_description = "";
    	_metDataBlending = false;
    	_metStations = new ArrayList<>();
    }
    
    /**
     * Construct a met station set
     * @param name The name of the station set
     * @param description The description
     * @param metStations list of met stations
     */
    public WQMetStationSet(String name, String description, List<WQMetStation> metStations){
        // Chaining to the no-arg constructor must come first, because it creates the list that
        // `addAll` fills. `addAll` copies the elements but not the caller's list, and a null
        // `metStations` makes `ArrayList.addAll` throw a `NullPointerException`.
        this();
        _name = name;
        _description = description;
        _metStations.addAll(metStations);
    }


	public void testMethod() {
		System.out.println("This is a test method");
		System.out.println("printout my cool messages");
		
	}
	
	public void testMethod2() {
		System.out.println("This is a test method2");
		System.out.println("printout my cool messages");
		
	}

    /**
     * Return the name of the metstation set
     * @return The name as a String
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * Set the name of the met station set
     * @param name The name
     */
    public void setName(String name){
        _name = name;
    }

    /**
     * Get the id of the met station set
     * @return int The id
     */
    @Override
    @JsonIgnore
    public int getId() {
        return _id;
    }
    
    /**
     * Set the id of the met station set
     * @param id int The id to set
     */
    public void setId(int id) {
    	_id = id;
    }

    /**
     * Get the description of the metstation set
     * @return The description as a string
     */
    public String getDescription(){
        return _description;
    }

    /**
     * Set the description of the met station set
     * @param description The description
     */
    public void setDescription(String description){
        _description = description;
    }

    /**
     * Returns the list of met stations
     */
    @JsonDeserialize(contentAs = WQMetStation.class)
    @JsonSerialize(contentAs = WQMetStation.class)
    public List<MetStation> getStations(){
        // Returns the live field, so callers that add or remove stations change this set. Its
        // elements are written and read as `WQMetStation`.
        return _metStations;
    }

    /**
     * Get active metstations
     * @return List of metstations as Java list
     */
    @Override
    @JsonIgnore
    public List<MetStation> getActiveStations() {
        // Builds a new list through the predicate overload, so changing the result does not change
        // the set. For example, three stations with one inactive give a list of two.
        return getStations(station-> station.isActive());
    }
    
    /**
     * Add station
     * @param metStation the station to add
     */
    public void addStation(WQMetStation metStation) {
    	// Appends without checking, so the same station can be added more than once. A duplicated
    	// active station would then be checked, and reported on, twice.
    	_metStations.add(metStation);
    }

    /**
     * Get stations based on some query.
     * @param query filter applied to the stations
     * @param <T> station type
     * @return stations matching the query
     */
    public <T extends MetStation> List<T> getStations(Predicate<T> query){
        // Casts each station to `T` before filtering and collects the matches into a new list in
        // stored order. An empty set gives an empty list.
        return _metStations.stream().map(s->(T)s).filter(query).collect(Collectors.toList());
    }

    /**
     * Return name of the met station set
     */
    @Override
    public String toString(){
        return this.getName();
    }

    /**
     * Check  consistency of a met station (everything inputted correctly without missing values),
     * then add correct messages to the WQConsistencyCheck object
     *
     * @return consistency check
     */
    public WQConsistencyCheck checkConsistency() {
        // Inactive stations are skipped entirely. A selected source name that matches none of the
        // branches below, such as table or Excel data, produces no message. The literal is always
        // on the left of `equals`, so a null name falls through to the final branch without an
        // exception.
        String datasetName = "Meteorological Data Set: " +getName();
        WQConsistencyCheck consistencyCheck = new WQConsistencyCheck(datasetName);
        for (MetStation metStation: _metStations) {
            if (!metStation.isActive()) {
                continue;
            }
            for (MetVariable metVar: metStation.getVariables()) {
                String selectedDataSourceName = metVar.getSelectedDataSourceName();
                if ("Constant Value".equals(selectedDataSourceName)) {
                    ConstantData data = (ConstantData) metVar.getSelectedData();
                    double value = data.getConstantValue();
                    // `NEGATIVE_INFINITY` marks a constant that was never entered, so an error is
                    // reported and no range check runs.
                    if (value == Double.NEGATIVE_INFINITY) {
                        String errorMessage = "Met Station: " + metStation.getName() +
                                " has no defined constant value for variable " + metVar.getType();
                        consistencyCheck.addErrorMessage(errorMessage);
                    } else { // check for exceedance
                        // A one-element array is used because the `WQEngineAdapter` conversions
                        // take and return arrays.
                        double[] vals = new double[] {value};
                        // The value is converted the same way the engine converts it before it is
                        // compared with the allowed range, so min and max apply to converted
                        // values. Cloudiness and relative humidity are compared as entered.
                        try {
                            // Chooses the conversion by the variable's concrete class. A variable
                            // that matches none of these classes is range-checked on its raw
                            // value.
                            if (metVar instanceof AirTemperature) {
                                vals = WQEngineAdapter.convertAirTemp(metVar, vals, data.getUnits(), metStation);
                            } else if (metVar instanceof AtmosphericPressure) {
                                vals = WQEngineAdapter.convertAtmoValues(metVar, vals, metVar.getSelectedData(), data.getUnits(), metStation);
                            } else if (metVar instanceof Cloudiness) {
                                // no conversion needed
                            } else if (metVar instanceof Humidity) {
                                // Only relative humidity is checked as entered; a fixed in-range
                                // value stands in for the temperature and pressure units.
                                if (!String.valueOf(data.getUnits()).contains("%")) {
                                    vals[0] = 50.0;
                                }
                            } else if (metVar instanceof ShortWaveRadiation) {
                                vals = WQEngineAdapter.convertSWRad(metVar, vals, metVar.getSelectedData(),
                                        data.getUnits(), null, null, null, metStation);
                            } else if (metVar instanceof WindSpeed) {
                                vals = WQEngineAdapter.convertWindSpeed(metVar, vals, data.getUnits(), metStation);
                            }
                        } catch (UnitsConversionException uce) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " unit conversion error for variable " + metVar.getType();
                            consistencyCheck.addErrorMessage(errorMessage);
                            // `continue` skips the range check for this variable only. The loop
                            // goes on to the station's next variable.
                            continue;
                        } catch (WQException wqe) {
                            // Unlike the elevation branch, this branch reports the exception's own
                            // message.
                            consistencyCheck.addErrorMessage(wqe.getMessage());
                            continue;
                        }

                        // The bounds are inclusive. With a minimum of 0, a value of 0 passes and
                        // -0.1 is reported. At most one of the two messages is added.
                        if (vals[0] < metVar.getMinAllowedVal()) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " variable " + metVar.getType() + " below minimum allowed value";
                            consistencyCheck.addErrorMessage(errorMessage);
                        } else if (vals[0] > metVar.getMaxAllowedVal()) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " variable " + metVar.getType() + " above maximum allowed value";
                            consistencyCheck.addErrorMessage(errorMessage);
                        }
                    }
                } else if ("DSS".equals(selectedDataSourceName)) {
                    DssData data = (DssData) metVar.getSelectedData();
                    // A DSS source only needs a file, a path and interpreted units. Its values are
                    // not range-checked here.
                    checkDssData(data, metVar, metStation, consistencyCheck);
                } else if ("Lat-Long".equals(selectedDataSourceName)) {
                    // A "Lat-Long" source checks only the station's coordinates, and it adds
                    // warnings rather than errors.
                    checkLatLongForStation(metStation, consistencyCheck);
                } else if ("Compute from ObsSW and Lat-Long".equals(selectedDataSourceName)) {
                    // `ObservedData` is passed where `DssData` is expected, so it gets the same
                    // file, path and units checks, plus the coordinate warnings.
                    ObservedData data = (ObservedData) metVar.getSelectedData();
                    checkDssData(data, metVar, metStation, consistencyCheck);
                    checkLatLongForStation(metStation, consistencyCheck);
                } else if ("Elevation".equals(selectedDataSourceName)) {
                    // Elevation goes through the same atmospheric conversion as pressure before
                    // its range check. A `WQException` is reported here as a negative value.
                    ElevationData data = (ElevationData) metVar.getSelectedData();
                    double value = data.getElevation();
                    if (value == Double.NEGATIVE_INFINITY) {
                        String errorMessage = "Met Station: " + metStation.getName() +
                                " has no defined elevation for variable " + metVar.getType();
                        consistencyCheck.addErrorMessage(errorMessage);
                    } else { // check for exceedance
                        double[] vals = new double[] {value};
                        try {
                            vals = WQEngineAdapter.convertAtmoValues(metVar, vals, metVar.getSelectedData(),
                                    data.getUnits(), metStation);
                        } catch (UnitsConversionException uce) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " unit conversion error for variable " + metVar.getType();
                            consistencyCheck.addErrorMessage(errorMessage);
                            continue;
                        } catch (WQException wqe) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " negative value found for variable " + metVar.getType();
                            consistencyCheck.addErrorMessage(errorMessage);
                            continue;
                        }
                        if (vals[0] < metVar.getMinAllowedVal()) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " variable " + metVar.getType() + " below minimum allowed value";
                            consistencyCheck.addErrorMessage(errorMessage);
                        } else if (vals[0] > metVar.getMaxAllowedVal()) {
                            String errorMessage = "Met Station: " + metStation.getName() +
                                    " variable " + metVar.getType() + " above maximum allowed value";
                            consistencyCheck.addErrorMessage(errorMessage);
                        }
                    }
                } else if (selectedDataSourceName == null || selectedDataSourceName.isEmpty()){
                    // Only a null or empty name counts as a missing source.
                    String errorMessage = "Met Station: " + metStation.getName() +
                            " has no defined data source for variable " + metVar.getType();
                    consistencyCheck.addErrorMessage(errorMessage);
                }
            }
        }
        // An empty result means no active station raised any error or warning.
        return consistencyCheck;
    }

    // The two checks are independent, so one variable can add both errors.
    private void checkDssData(DssData data, MetVariable metVar, MetStation metStation, WQConsistencyCheck consistencyCheck) {
        if (data.getDssFilePath().isEmpty() || data.getDssPath() == null || data.getDssPath().isEmpty()) {
            String errorMessage = "Met Station: " + metStation.getName() +
                    " has no defined DSS file or path for variable " + metVar.getType();
            consistencyCheck.addErrorMessage(errorMessage);
        }
        if (data.getInterpretedUnits() == null) {
            String errorMessage = "Met Station: " + metStation.getName() +
                    " has no defined units for variable " + metVar.getType();
            consistencyCheck.addErrorMessage(errorMessage);
        }
    }

    private void checkLatLongForStation(MetStation metStation, WQConsistencyCheck consistencyCheck) {
        // The near-zero tolerance is 0.01 degrees. A latitude of 0.005 gives a warning, while 0.02
        // does not.
        double tol = 0.01;
        if (Math.abs(metStation.getLatitude()) < tol) {
            String warningMessage = "Met Station: " + metStation.getName() + " has latitude = 0";
            consistencyCheck.addWarningMessage(warningMessage);
        }
        if (Math.abs(metStation.getLongitude()) < tol) {
            String warningMessage = "Met Station: " + metStation.getName() + " has longitude = 0";
            consistencyCheck.addWarningMessage(warningMessage);
        }
        // The meridian test is exact, with no tolerance. Only a value of exactly 0 warns.
        if (Math.abs(metStation.getNearestMeridian()) == 0) {
            String warningMessage = "Met Station: " + metStation.getName() + " has standard meridian = 0W (Greenwich Mean Time)";
            consistencyCheck.addWarningMessage(warningMessage);
        }
    }


    // Plain accessor for the blending flag. Nothing in this class reads the flag.
    public boolean getDataBlending() {
    	return _metDataBlending;
    }
    
    public void setDataBlending(boolean blending) {
    	_metDataBlending = blending;
    }
}
