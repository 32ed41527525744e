/*
 * Holds the carry-over of a lag-and-K routing between runs: buffered inflow values paired with
 * their times, plus scalar inflow, outflow and storage states. set copies another instance's
 * arrays into new ones, so later changes to the source do not reach this copy, while the getters
 * hand out the internal arrays directly. getFieldObject and setFieldObject give reflective field
 * access for AsciiSerializable and report failures as null or false.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.lang.reflect.Field;

public class LagAndKCarryOver implements AsciiSerializable {
	private double[] _inflowArray;
	private double[] _timeArray;
	private double _outflowState;
	private double _storageState;
	private double _inflowState;

	public LagAndKCarryOver() {
		this._inflowArray = new double[0];
		this._timeArray = new double[0];
		this._outflowState = 0.0D;

		this._storageState = 0.0D;

		this._inflowState = 0.0D;
	}

	void set(LagAndKCarryOver carryOver) {
		this._inflowArray = new double[carryOver._inflowArray.length];
		System.arraycopy(carryOver._inflowArray, 0, this._inflowArray, 0, this._inflowArray.length);

		this._timeArray = new double[carryOver._timeArray.length];
		System.arraycopy(carryOver._timeArray, 0, this._timeArray, 0, this._timeArray.length);

		this._outflowState = carryOver._outflowState;

		this._inflowState = carryOver._inflowState;

		this._storageState = carryOver._storageState;
	}

	void setInflowArrays(double[] in, double[] times) {
		// Truncates to the shorter input so every inflow keeps a matching time; for example, 5
		// inflows and 3 times keep only the first 3 of each.
		int len = Math.min(in.length, times.length);
		this._inflowArray = new double[len];
		this._timeArray = new double[len];
		System.arraycopy(in, 0, this._inflowArray, 0, len);
		System.arraycopy(times, 0, this._timeArray, 0, len);
	}

	/**
	 * Shifts each stored time in place by the same amount and leaves the inflow values untouched.
	 */
	void shiftTimes(double timeShift) {
		for (int i = 0; i < this._timeArray.length; i++) {
			double[] arrayOfDouble = this._timeArray;
			arrayOfDouble[i] += timeShift;
		}
	}

	/**
	 * Returns the internal array, so any change a caller makes alters this state.
	 */
	double[] getInflowArray() {
		return this._inflowArray;
	}

	double[] getInflowTimes() {
		return this._timeArray;
	}

	void setInflowState(double in) {
		this._inflowState = in;
	}

	void setOutflowState(double out) {
		this._outflowState = out;
	}

	void setStorageState(double s) {
		this._storageState = s;
	}

	double getStorageState() {
		return this._storageState;
	}

	double getInflowState() {
		return this._inflowState;
	}

	double getOutflowState() {
		return this._outflowState;
	}

	/**
	 * Returns null when access is denied, which looks the same as a field whose value is null.
	 */
	public Object getFieldObject(Field f) {
		Object value;
		try {
			value = f.get(this);
		} catch (IllegalAccessException iae) {
			return null;
		}

		return value;
	}

	/**
	 * Returns false if the field is inaccessible or the value has the wrong type, such as a
	 * non-double for a double field.
	 */
	public boolean setFieldObject(Field f, Object value) {
		try {
			f.set(this, value);
		} catch (IllegalAccessException iae) {
			return false;
		}

		catch (IllegalArgumentException iae) {
			return false;
		}

		return true;
	}
}
