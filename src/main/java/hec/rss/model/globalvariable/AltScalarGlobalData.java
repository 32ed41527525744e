/*
 * Stores a scalar global variable's value as DSS text. Reads and writes go through the base text
 * helpers. A new value is accepted only if GlobalVariableUtils.parseValue can parse its string
 * form using the owning ScalarGlobalVariable's data type.
 */
package hec.rss.model.globalvariable;

public class AltScalarGlobalData extends BaseAltGlobalData {

	public AltScalarGlobalData() {

	}

	public AltScalarGlobalData(GlobalVariable gv, String name) {
		super(gv, name);
	}

	/**
	 * Returns null when the owner is not a ScalarGlobalVariable, and that null type is then passed
	 * to parseValue.
	 */
	public ScalarDataType getDataType() {
		if (globalVariable instanceof ScalarGlobalVariable) {
			// TODO look at moving scalardatatype to baseglobalvariable
			return ((ScalarGlobalVariable) globalVariable).getDataType();
		} else {
			return null;
		}
	}

	@Override
	protected boolean finishWritingData(String simulationFilename) {
		return writeDssTextValue(simulationFilename, getValue());
	}

	@Override
	protected boolean finishReadingData() {

		// A null read keeps the current value but still reports success.
		String value = readDssTextValue();
		if (value != null) {
			setValue(value);
		}
		return true;
	}

	@Override
	public GlobalVariableType getType() {
		return GlobalVariableType.SCALAR;
	}

	@Override
	public boolean writeDssData(String simulationFilename) {
		return writeDssTextValue(simulationFilename, getValue());
	}

	@Override
	protected Object getCoercedValue(Object value) {
		// Calls toString without a null check, so callers must pass a non-null value;
		// canCoerceValue rejects null first.
		return GlobalVariableUtils.parseValue(null, null, value.toString(), getDataType());
	}

	@Override
	protected boolean canCoerceValue(Object newValue) {		
		if (newValue == null) {
			return false;
		}
		if (GlobalVariableUtils.parseValue(null, null, newValue.toString(), getDataType()) != null) {
			return true;
		}
		return false;
	}

}
