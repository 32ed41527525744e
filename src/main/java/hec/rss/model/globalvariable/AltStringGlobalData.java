/*
 * Stores a string global variable's value as DSS text, trimmed when read. When the owning
 * StringGlobalVariable is marked as a file path, the value is kept relative in DSS and made
 * absolute on the way out. getValue expands it through the workspace, and writeDssTextValue turns
 * it back into a relative path before passing it to the base class.
 */
package hec.rss.model.globalvariable;

import com.google.common.flogger.FluentLogger;

import java.rmi.RemoteException;

public class AltStringGlobalData extends BaseAltGlobalData {
	private static final FluentLogger logger = FluentLogger.forEnclosingClass();

	public AltStringGlobalData() {

	}

	public AltStringGlobalData(GlobalVariable gv, String name) {
		super(gv, name);
	}

	@Override
	public GlobalVariableType getType() {
		return GlobalVariableType.STRING;
	}

	@Override
	protected boolean finishWritingData(String simulationFilename) {
		return writeDssTextValue(simulationFilename, getValue());
	}

	@Override
	protected boolean finishReadingData() {
		String value = readDssTextValue();
		if (value != null) {
			setValue(value.trim());
		}
		return true;
	}

	@Override
	public String getValue() {
		String value = super.getValue();
		if (globalVariable instanceof StringGlobalVariable) {
			if (((StringGlobalVariable) globalVariable).isFilePath()) {
				try {
					// If the workspace call throws RemoteException, the stored value is returned
					// unchanged and a warning is logged.
					value = getGVDataSet().getProxyList().getWorkspace().makeAbsolutePath(value);
				} catch (RemoteException e) {
					logger.atWarning().withCause(e).log("Failed to get absolute path for %s", value);
				}
			}
		}

		return value;
	}

	@Override
	public boolean writeDssData(String simulationFilename) {
		return writeDssTextValue(simulationFilename, getValue());
	}

	@Override
	protected boolean writeDssTextValue(String pathname, Object valueToWrite) {

		// make sure the path is relative whenever this is written to the dss file
		if (globalVariable instanceof StringGlobalVariable) {
			if (((StringGlobalVariable) globalVariable).isFilePath()) {

				try {
					// The cast assumes the value is a String. If RemoteException is thrown, the
					// unconverted value is written.
					valueToWrite = getGVDataSet().getProxyList().getWorkspace().getRelativePath((String) valueToWrite);
				} catch (RemoteException e) {
					logger.atWarning().withCause(e).log("Failed to get relative path for String Global Variable %s path=%s", getName(), valueToWrite);
				}
			}
		}

		return super.writeDssTextValue(pathname, valueToWrite);
	}

	@Override
	public boolean loadData() {
		// Assigns _value directly instead of calling setValue, and returns false when nothing was
		// read. finishReadingData, by contrast, always returns true.
		_value = readDssTextValue();
		if (_value != null)
			_value = _value.trim();
		return _value != null;
	}
}
