/*
 * Holds the settings for downstream operation: a space-adjustment mode chosen from the SPACEADJ_
 * constants, iteration limits and tolerances for the lagged and predictor methods, the ROC and RTW
 * switches, and four weights. The mode is stored as an int and also mirrored in two older boolean
 * fields. getSpaceAdjType resolves an UNDEF mode from those booleans on its first read, and the
 * boolean-style getters all go through it. setFieldObject and getFieldObject read and write any
 * field by reflection, given as a java.lang.reflect.Field.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * This class contains downstream options.
 *
 */
public class DownstreamOptions implements AsciiSerializable, Serializable, Cloneable {
	public static final int SPACEADJ_UNDEF = -1;
	public static final int SPACEADJ_NONE = 0;
	public static final int SPACEADJ_LAGGED = 1;
	public static final int SPACEADJ_PREDCORR = 2;
	public static final int SPACEADJ_PEST = 3;
	public static final int DEFAULT_SPACE_ADJ = SPACEADJ_NONE;
	@Deprecated
	public static final boolean DEFAULT_USE_LAGGED_SPACE_ADJ = false;
	public static final int DEFAULT_LAG_MAX_ITERATIONS = 50;
	public static final double DEFAULT_LAG_FLOW_TOLERANCE = 0.01;
	public static final double DEFAULT_LAG_FRACTION_LIMIT = 0.001;
	@Deprecated
	public static final boolean DEFAULT_USE_PREDICTOR = false;
	public static final int DEFAULT_PREDICTOR_MAX_ITERATIONS = 2;
	public static final double DEFAULT_PREDICTOR_CORRECTION_FACTOR = 0.5;
	public static final boolean DEFAULT_USE_CONSIDER_ROC = false;
	public static final int DEFAULT_MAX_LOOKAHEAD_ROC = Integer.MIN_VALUE;
	public static final boolean DEFAULT_USE_CONSIDER_RTW = false;
	public static final double DEFAULT_MULTIPLIER_RTW = 1.;
	/**
	 * These four are static and not final. Assigning one changes the value copied by instances
	 * created later and by resetDefaults, but not the weights already held by existing instances.
	 */
	public static double defaultWeightModel = 1.;
	public static double defaultWeightReg = .1;
	public static double defaultWeightLim = 100.;
	public static double defaultWeightZeroIn = 1.;

	/**
	 * Stays UNDEF until setSpaceAdjType runs or getSpaceAdjType resolves it. While it is UNDEF,
	 * the two booleans below decide the mode.
	 */
	int _spaceAdjType = SPACEADJ_UNDEF;
	boolean _useLaggedSpaceAdj = false;
	int _lagMaxIterations = DEFAULT_LAG_MAX_ITERATIONS;
	double _lagFlowTolerance = DEFAULT_LAG_FLOW_TOLERANCE;
	double _lagFractionLimit = DEFAULT_LAG_FRACTION_LIMIT;
	boolean _usePredictor = false;
	int _predictorMaxIterations = DEFAULT_PREDICTOR_MAX_ITERATIONS;
	double _predictorCorrectionFactor = DEFAULT_PREDICTOR_CORRECTION_FACTOR;
	boolean _useConsiderROC = DEFAULT_USE_CONSIDER_ROC;
	int _maxLookaheadROC = DEFAULT_MAX_LOOKAHEAD_ROC;
	boolean _useConsiderRTW = DEFAULT_USE_CONSIDER_RTW;
	double _multiplierRTW = DEFAULT_MULTIPLIER_RTW;

	double _weightModel = defaultWeightModel;
	double _weightReg = defaultWeightReg;
	double _weightLim = defaultWeightLim;
	double _weightZeroIn = defaultWeightZeroIn;

	/**
	 * Resets options to default values.
	 */
	public void resetDefaults() {
		// Sets the mode directly to NONE rather than UNDEF, so getSpaceAdjType no longer consults
		// the two booleans, whatever they hold.
		_spaceAdjType = DEFAULT_SPACE_ADJ;
		_lagMaxIterations = DEFAULT_LAG_MAX_ITERATIONS;
		_lagFlowTolerance = DEFAULT_LAG_FLOW_TOLERANCE;
		_lagFractionLimit = DEFAULT_LAG_FRACTION_LIMIT;
		_predictorMaxIterations = DEFAULT_PREDICTOR_MAX_ITERATIONS;
		_predictorCorrectionFactor = DEFAULT_PREDICTOR_CORRECTION_FACTOR;
		_useConsiderROC = DEFAULT_USE_CONSIDER_ROC;
		_maxLookaheadROC = DEFAULT_MAX_LOOKAHEAD_ROC;
		_useConsiderRTW = DEFAULT_USE_CONSIDER_RTW;
		_multiplierRTW = DEFAULT_MULTIPLIER_RTW;

		_weightModel = defaultWeightModel;
		_weightReg = defaultWeightReg;
		_weightLim = defaultWeightLim;
		_weightZeroIn = defaultWeightZeroIn;
	}

	public void setWeightModel(double wModel) {
		_weightModel = wModel;
	}

	public double getWeightModel() {
		return _weightModel;
	}

	public void setWeightReg(double wReg) {
		_weightReg = wReg;
	}

	public double getWeightReg() {
		return _weightReg;
	}

	public void setWeightLim(double wLim) {
		_weightLim = wLim;
	}

	public double getWeightLim() {
		return _weightLim;
	}

	public void setWeightZeroIn(double wZeroIn) {
		_weightZeroIn = wZeroIn;
	}

	public double getWeightZeroIn() {
		return _weightZeroIn;
	}

	/**
	 * The value is not range-checked. Any int is stored as given.
	 */
	public void setSpaceAdjType(int spaceAdjType) {
		_spaceAdjType = spaceAdjType;
		// Keeps the older flags in step with the int. Only LAGGED sets the lagged flag, only
		// PREDCORR sets the predictor flag, and NONE, PEST or any other value clears both.
		if (spaceAdjType == SPACEADJ_LAGGED) {
			_useLaggedSpaceAdj = true;
		} else {
			_useLaggedSpaceAdj = false;
		}
		if (spaceAdjType == SPACEADJ_PREDCORR) {
			_usePredictor = true;
		} else {
			_usePredictor = false;
		}
	}

	public int getSpaceAdjType() {
		// Lazy resolution happens once and the result is stored. For example, an instance left
		// UNDEF with _useLaggedSpaceAdj true becomes LAGGED. If both flags are true, lagged wins,
		// and with neither the mode becomes NONE.
		if (_spaceAdjType == SPACEADJ_UNDEF) {
			if (_useLaggedSpaceAdj) {
				_spaceAdjType = SPACEADJ_LAGGED;
			} else if (_usePredictor) {
				_spaceAdjType = SPACEADJ_PREDCORR;
			} else {
				_spaceAdjType = SPACEADJ_NONE;
			}
		}
		return _spaceAdjType;
	}

	public boolean getUsePESTAdj() {
		// PEST is never derived from the booleans. This is true only after
		// setSpaceAdjType(SPACEADJ_PEST) or a direct write to the field.
		if (getSpaceAdjType() == SPACEADJ_PEST) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getUseLaggedSpaceAdj() {
		if (getSpaceAdjType() == SPACEADJ_LAGGED) {
			return true;
		} else {
			return false;
		}
	}

	public void setLagMaxIterations(int iterations) {
		_lagMaxIterations = iterations;
	}

	public int getLagMaxIterations() {
		return _lagMaxIterations;
	}

	public void setLagFlowTolerance(double lagFlowTol) {
		_lagFlowTolerance = lagFlowTol;
	}

	public double getLagFlowTolerance() {
		return _lagFlowTolerance;
	}

	public void setLagFractionLimit(double lagFractionLimit) {
		_lagFractionLimit = lagFractionLimit;
	}

	public double getLagFractionLimit() {
		return _lagFractionLimit;
	}

	public boolean getUsePredictor() {
		if (getSpaceAdjType() == SPACEADJ_PREDCORR) {
			return true;
		} else {
			return false;
		}
	}

	public void setPredictorMaxIterations(int iterations) {
		_predictorMaxIterations = iterations;
	}

	public int getPredictorMaxIterations() {
		return _predictorMaxIterations;
	}

	public void setPredictorCorrectionFactor(double factor) {
		_predictorCorrectionFactor = factor;
	}

	public double getPredictorCorrectionFactor() {
		return _predictorCorrectionFactor;
	}

	public void setUseConsiderROC(boolean useROC) {
		_useConsiderROC = useROC;
	}

	public boolean getUseConsiderROC() {
		return _useConsiderROC;
	}

	public void setMaxLookaheadROC(int lookaheadROC) {
		_maxLookaheadROC = lookaheadROC;
	}

	public int getMaxLookaheadROC() {
		return _maxLookaheadROC;
	}

	public void setUseConsiderRTW(boolean useRtw) {
		_useConsiderRTW = useRtw;
	}

	public boolean getUseConsiderRTW() {
		return _useConsiderRTW;
	}

	public void setMultiplierRTW(double timeMult) {
		_multiplierRTW = timeMult;
	}

	public double getMultiplierRTW() {
		return _multiplierRTW;
	}

	@Override
	public DownstreamOptions clone() {
		try {
			// Every field is a primitive, so the shallow copy made by Object.clone shares no state
			// with this instance.
			DownstreamOptions obj = (DownstreamOptions) super.clone();
			return obj;
		} catch (CloneNotSupportedException ex) {
			System.out.println("Exception: " + ex.getMessage());
			return null;
		}
	}

	public boolean setFieldObject(Field f, Object object) {
		try {
			// Only IllegalAccessException is turned into false. An IllegalArgumentException from
			// Field.set, such as a wrong value type or null for a primitive field, propagates to
			// the caller.
			f.set(this, object);
		} catch (IllegalAccessException ex) {
			return false;
		}
		return true;
	}

	public Object getFieldObject(Field f) {
		Object oj;
		try {
			// Primitive fields come back boxed, so null here means only that access failed.
			oj = f.get(this);
		} catch (IllegalAccessException ex) {
			return null;
		}
		return oj;
	}

}
