package hec.rss.model;

import hec.model.RunTimeStep;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/**
 * Routes flow by coefficients: coefficient i weights the upstream value i steps back, and the
 * weighted values are summed for each downstream step.
 */
public class CoefRouting extends Routing {

	int _straddle = 1;
	int _lag = 0;
	/**
	 * NEGATIVE_INFINITY marks an unset value; setFactor and setCoefArray turn it into 1.0 and 0
	 * respectively.
	 */
	double _factor = Double.NEGATIVE_INFINITY;
	double[] _coefArray = {Double.NEGATIVE_INFINITY};

	public CoefRouting(){
		super();
	}

	public CoefRouting(Element system) {
		super(system);
	}

	/**
	 * Returns the index of the largest coefficient, and the first one on a tie. For example, {0.2,
	 * 0.5, 0.3} gives 1. Because max starts at -1, an array with no value above -1 gives 0.
	 */
	public double calcLag(){
		if(_coefArray == null){
			return 0.0;
		}

		double lag = 0.0;
		double max = -1.;
		for(int i=0; i < _coefArray.length; ++i){
			if(_coefArray[i] > max){
				max = _coefArray[i];
				lag = i;
			}
		}
		return lag;
	}
	
	/**
	 * The coefficient array is copied so that normalizing one copy in place cannot change the
	 * other.
	 */
	public synchronized Object clone() {
		CoefRouting cr = (CoefRouting) super.clone();

		if (_coefArray != null) {
			cr._coefArray = new double[_coefArray.length];
			System.arraycopy(_coefArray, 0, cr._coefArray, 0, _coefArray.length);
		}
		return cr;
	}


	/**
	 * Computes only the single downstream value at runTimeStep.step.
	 */
	public int computeForecastStep(RunTimeStep runTimeStep) {

		// initialize the output to zero at every time step.
		super._tsDnstrm[runTimeStep.step] = 0;

		// compute routing coefficients.
		for (int i=0; i < _coefArray.length; i++) {

			// Steps before the start reuse the first upstream value. For example, at step 1 with
			// three coefficients: up[1]*c0 + up[0]*c1 + up[0]*c2.
			int runTimeStep1 = runTimeStep.step - i;

			if (runTimeStep1 < 0) { // for steps less than the first time step, use the first time step
				runTimeStep1 = 0;
			}

			super._tsDnstrm[runTimeStep.step] += super._tsUpstrm[runTimeStep1] * _coefArray[i];
		}

		return (checkForecastStepCalc(runTimeStep, false));
	}

	@Override
	public int computeRouting(RunTimeStep runTimeStep, double[] upstreamValues, double[] downstreamValues, Object[] variableTable, double[] daUpstream)  {
		// Returns 1 when either array is null and 0 otherwise.
		boolean error = (upstreamValues == null || downstreamValues == null);

		if (error) { // check to see if there was an error
			return (1);
		}

		// initialize tsDnstrm
		for (int index = 0; index < runTimeStep.nstep; index++) {
			// downstreamValues is indexed relative to runTimeStep.step, while upstreamValues is
			// indexed by the absolute step.
			downstreamValues[index] = 0;
		}

		// set working array length
		int arraySize = runTimeStep.getTotalNumSteps();

		// start loop for each time step of the routing computation
		for (int index = 0; index < runTimeStep.nstep; index++) {

			// calculate the current time step.
			int currentTimeStep = (runTimeStep.step + index);

			// if the current time step is past the end of the sequence, exit the block.
			if (currentTimeStep < 0) { // skip until currentTimeStep is greater than 0
				continue;
			} else if (currentTimeStep > arraySize) {
				break;
			}

			// compute routing coefficients.
			for (int coefIndex = 0; coefIndex < _coefArray.length; coefIndex++) {

				// calculate the last time step the routing coefficient is applied.
				int stepIndex = currentTimeStep - coefIndex;

				if (stepIndex < 0) {// for steps less than the first time step, use the first time step
					stepIndex = 0;
				}

				// apply the cumulative coefficient to the upstream time series.
				downstreamValues[index] += (upstreamValues[stepIndex] * _coefArray[coefIndex]);
			}
		}
		return 0;

	}

	public int computeRouting(RunTimeStep runTimeStep) {

		// get the beginning step
		int currentTimeStep = runTimeStep.step;

		// get the ending step
		int endTimeStep = currentTimeStep + runTimeStep.nstep;

		// initialize values for all time steps
		for (int index = currentTimeStep; index < endTimeStep; index++) {
			// Zeroing is required because the loop below accumulates into these slots with +=.
			super._tsDnstrm[index] = 0;
		}

		// the for loop calculates values for each time step of the routing computation
		for (int index1 = currentTimeStep; index1 < endTimeStep; index1++) {

			// compute routing coefficients.
			for (int index2 = 0; index2 < _coefArray.length; index2++) {

				// calculate stepIndex, the last time step the routing coefficient is applied.
				int stepIndex = index1 - index2;

				if (stepIndex < 0) { // use the first time step for steps less than the first
					stepIndex = 0;
				}

				// apply the cumulative coefficient to the upstream time series.
				super._tsDnstrm[index1] += (super._tsUpstrm[stepIndex] * _coefArray[index2]);
			}

	      // save a hotstart at this step if requested
	      if (runTimeStep != null && getSystem().createHotstart && getSystem().shouldSaveHotstartAtTimeStep(index1, runTimeStep.flag)) {
	    		// The hotstart is taken only after this step's downstream value is complete.
	    		List list = new ArrayList(1);
	    		list.add(this.element.getTopParent());
	    		getSystem().checkSaveHotstart(index1, runTimeStep.flag, list);
	    	}
			
		}

		// determine if there has been an error
		return (checkForecastCalc(runTimeStep, false));
	}

	public void setStraddle(int straddle){
		// Integer.MIN_VALUE is treated as unset and stored as 0; setLag does the same.
		if(straddle == Integer.MIN_VALUE){
			_straddle = 0;
		}else{
			_straddle = straddle;
		}
	}

	public void setLag(int lag){
		if(lag == Integer.MIN_VALUE){
			_lag = 0;
		}else{
			_lag = lag;
		}
	}

	public void setFactor(double factor){
		// An unset factor becomes 1.0.
		if(factor == Double.NEGATIVE_INFINITY){
			_factor = 1.0;
		}else{
			_factor = factor;
		}
	}

	public void setCoefArray(double[] coefArray){
		setCoefArray(coefArray, true);
	}

	/**
	 * Null or empty input is ignored and the previous array is kept. Otherwise the given array
	 * itself is stored and changed in place: unset entries become 0, then the entries are scaled
	 * to sum to 1. For example, {1, 1, 2} becomes {0.25, 0.25, 0.5}.
	 */
	public void setCoefArray(double[] coefArray, boolean normalize){
		if(coefArray == null  || coefArray.length == 0){
			return;
		}

		_coefArray = coefArray;
		double coefSum = 0;
		for(int i=0; i < _coefArray.length; ++i){
			// empty values count as zero
			if(_coefArray[i] == Double.NEGATIVE_INFINITY){
				_coefArray[i] = 0.;
			}
			coefSum += _coefArray[i];
		}

		// Rounding to five places lets sums such as 0.999999 count as 1, so they are not rescaled.
		coefSum = RMAIO.round(coefSum, 5);

		// A zero sum is left as is to avoid dividing by zero.
		if(normalize && coefSum != 1 && coefSum != 0.){
			for(int i=0; i < _coefArray.length; ++i){
				_coefArray[i] /= coefSum;
			}
		}
	}

	public double[] getCoefArray() {
		return _coefArray;
	}

	public int getStraddle() {
		return _straddle;
	}

	public int getLag() {
		return _lag;
	}
	
	public double getFactor() {
		return _factor;
	}

	@Override
	public boolean hasDefaultParameters(){

		// The defaults are exactly .333, .333, .334 in the first three slots. Any extra trailing
		// coefficients still count as defaults.
		if(_coefArray.length < 3 ||
			_coefArray[0] != .333 || _coefArray[1] != .333 || _coefArray[2] != .334){
			return false;
		}else{
			return true;
		}
	}

	/**
	 *
	 * @param rts a RunTimeStep
	 * @param storageCoefficients an array to store the coefficients
	 * @return if the value was set properly then return true, otherwise return false
	 */
	@Override
	public boolean estimateCoefRouting(RunTimeStep rts, double[] storageCoefficients) {
		// Copies only when the lengths match; otherwise the superclass estimate is used.
		if (storageCoefficients != null && storageCoefficients.length == _coefArray.length) {
			for (int i = 0; i < storageCoefficients.length; ++i) {
				storageCoefficients[i] = _coefArray[i];
			}
			return true;
		}
		return super.estimateCoefRouting(rts, storageCoefficients);
	}

	@Override
	public Object getFieldObject(Field nameField) {
		Object obj = null;
		try {
			obj = nameField.get(this);
		} catch (IllegalAccessException e) {
			obj = super.getFieldObject(nameField);
		}
		return obj;
	}

	@Override
	public boolean setFieldObject(Field nameField, Object value) {
		// Falls back to the superclass when the field is not accessible here or the value has the
		// wrong type.
		try {
			nameField.set(this, value);
			return true;
		} catch (IllegalAccessException e) {

		} catch( IllegalArgumentException e){

		}
		return super.setFieldObject(nameField, value);
	}

	public void outputReport(AlternativeInputReport inputReport, org.jdom.Element element){
		org.jdom.Element rule = new org.jdom.Element("Coeficients");
		element.addContent(rule);
		XMLUtilities.createArrayElements(rule, _coefArray);
	}

	@Override
	public double computeRoutingStepStandalone(int timeStep, double weighting,
			double upstreamValue0, double upstreamValue1, double[] upstreamValues,
			double[] outputs) {
		// Standalone stepping passes the upstream values straight through without applying any
		// coefficients.
		outputs[0] = upstreamValue0;
		outputs[1] = upstreamValue1;
		return upstreamValue1;
	}

}
