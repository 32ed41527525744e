package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.heclib.util.doubleArrayContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;

import java.lang.reflect.Field;
import java.util.Vector;

/**
 * The two continuous intake controls available are Minimum Intake and Maximum Intake.
 * Both controls can apply an intake value that is static or based on the elevation of a monitoring
 * location.
 * <br>
 * <br>
 * A time series location is set if any of the methods is based on elevation.
 *
 */
public class ContinuousIntakeControlDevice extends WaterControlDevice {

	private double _minIntake;
	private double _maxIntake;
	private boolean _useElevationForMinIntake;
	private boolean _useElevationForMaxIntake;
	/**
	 * Transient and not copied by the copy constructor; it is filled only by initializeCompute.
	 */
	private transient doubleArrayContainer elevationArray;


	/**
	 * Create a new controls object named "Water Control Device".
	 */
	public ContinuousIntakeControlDevice(){
		super();
		this.setName("Water Control Device");
	}

	/**
	 * Create a new controls object like the one given.
	 * @param controls the object to duplicate.
	 */
	public ContinuousIntakeControlDevice( ContinuousIntakeControlDevice controls ){
		// Copies the intake limits and flags but not the elevation container, so a copy needs
		// initializeCompute before setElevArray.
		super(controls);
		this._minIntake = controls.getMinIntake();
		this._maxIntake = controls.getMaxIntake();
		this._useElevationForMinIntake = controls.useElevationForMinIntake();
		this._useElevationForMaxIntake = controls.useElevationForMaxIntake();
	}

	/**
	 * When {@link #useElevationForMinIntake()} is false then this minimum value will be used.
	 * @return Returns the _minIntake.
	 */
	public double getMinIntake() {
		return _minIntake;
	}

	/**
	 * Sets a minimum intake.
	 * @param minIntake The _minIntake to set.
	 */
	public void setMinIntake(double minIntake) {
		_minIntake = minIntake;
	}

	/**
	 * When {@link #useElevationForMaxIntake()} is false then this maximum value will be used.
	 * @return Returns the _maxIntake.
	 */
	public double getMaxIntake() {
		return _maxIntake;
	}

	/**
	 * Sets a maximum intake.
	 * @param maxIntake The _maxIntake to set.
	 */
	public void setMaxIntake(double maxIntake) {
		_maxIntake = maxIntake;
	}



	/**
	 * When true then the minimum intake is controlled by the pool elevation.
	 * <br>
	 * <br>
	 *  When false then {@link #getMinIntake()} will return the minimum intake.
	 * @return true when minimum is proportional to elevation
	 */
	public boolean useElevationForMinIntake() {
		return _useElevationForMinIntake;
	}

	/**
	 * Sets that the minimum intake should be controlled by the pool elevation.
	 * @param minControlByElev When  control is minimum use an elevation to control this value.
	 */
	public void setUseElevationForMinIntake(boolean minControlByElev) {
		_useElevationForMinIntake = minControlByElev;
	}

	/**
	 * When true then the maximum intake is controlled by the pool elevation.
	 * <br>
	 * <br>
	 *  When false then {@link #getMaxIntake()} will return the maximum intake.
	 * @return true when maximum is proportional to elevation
	 */
	public boolean useElevationForMaxIntake() {
		return _useElevationForMaxIntake;
	}

	/**
	 * Sets that the maximum intake should be controlled by the pool elevation.
	 * @param maxControlByElev When control is maximum use an elevation to control this value.
	 */
	public void setUseElevationForMaxIntake(boolean maxControlByElev) {
		_useElevationForMaxIntake = maxControlByElev;
	}


	/**
	 * Requires initializeCompute to have run, and rts.step must be within the container's array.
	 */
	public void setElevArray(RunTimeStep rts, double elev) {
		elevationArray.array[rts.step] = elev;
	}


	/**
	 * Initializes the time series proxies and fetches the elevation time series container.
	 */
	public void initializeCompute() {

		for(int i = 0; i < _tsrecordVector.size(); ++i){
			TSRecordProxy proxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
			if(proxy != null){
				proxy.initialize();
			}
		}

		// elevation time series
		elevationArray = getTSContainer(VID_OPRULE_WQCD_ELEV);
	}


	@Override
	public Object getFieldObject(Field nameField){
		Object obj = null;

		try{

			obj = nameField.get(this);

		}catch( java.lang.IllegalAccessException e){
			obj = super.getFieldObject(nameField);
		}

		return obj;
	}

	@Override
	public boolean setFieldObject(Field nameField, Object value){

		try{
			nameField.set(this, value);
			return true;
		}catch (IllegalAccessException e){
			//cant set the field
		}catch( IllegalArgumentException e){
			//cant set the field
		}


		return super.setFieldObject(nameField, value);
	}

	@Override
	/**
	 * Returns the type of this control. This control has a type of WaterControlDeviceType CONTINUOUS_INTAKE
	 */
	public WaterControlDeviceType getType() {
		return WaterControlDeviceType.CONTINUOUS_INTAKE;
	}


	/**
	 * No per-window setup is needed.
	 */
	@Override
	void initialize(RunTimeWindow runTimeWindow) {
	}

	@Override
	public Vector getActiveTSProxies(Vector proxies, int compute) {

		if(proxies == null){
			proxies = new Vector();
		}

		// Only compute value 0 adds the elevation proxy; 1 and any other value add nothing.
		if(compute == 1){
		}else if(compute == 0){
			TSRecordProxy elevProxy = getTSRecordProxy(VID_OPRULE_WQCD_ELEV);
			// The contains check keeps the proxy from being listed twice.
			if(elevProxy != null && !proxies.contains(elevProxy))
			{
				proxies.addElement(elevProxy);
			}
		}

		return proxies;
	}


	@Override
	public ContinuousIntakeControlDevice clone() {
		return new ContinuousIntakeControlDevice( this );
	}


	@Override
	public void updateTSProxyList() {

		TSRecordProxy elevProxy = getTSRecordProxy(VID_OPRULE_WQCD_ELEV);

		// Creates the elevation proxy, named "<reservoir>-<device>", only when it is missing;
		// getReservoir must not be null here.
		if(elevProxy == null){
			ReservoirElement reservoir = getReservoir();
			addTSRecordProxy(reservoir.getName() + "-"+ getName(),  VID_OPRULE_WQCD_ELEV);
		}
	}


}
