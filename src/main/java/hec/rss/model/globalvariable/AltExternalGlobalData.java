/*
 * Holds an external data location (plugin, source and location) for a global variable in an
 * alternative, and saves and restores those three fields as "GVRecord" text lines.
 * writeAdditionalInfo writes one line per field and parseGVRecord reads the same names back into
 * the location. No DSS data is written, and loadData reports success without reading anything.
 */
package hec.rss.model.globalvariable;

import hec.externalplugin.ExternalDataLocation;

import java.io.BufferedWriter;
import java.io.IOException;

public class AltExternalGlobalData extends BaseAltGlobalData {

	private ExternalDataLocation _dataLocation;

	public AltExternalGlobalData() {
		_dataLocation = new ExternalDataLocation();
	}

	public ExternalDataLocation getExternalDataLocation() {
		return _dataLocation;
	}

	public void setExternalDataLocation(ExternalDataLocation dataLocation) {
		_dataLocation = dataLocation;
	}

	@Override
	public GlobalVariableType getType() {
		return GlobalVariableType.EXTERNAL;
	}

	@Override
	public boolean writeDssData(String simulationFilename) {
		return false;
	}

	@Override
	protected void writeAdditionalInfo(BufferedWriter bw) throws IOException {
		// A null field is written as empty text, so all three lines are always present for
		// parseGVRecord to read back.
		bw.write("GVRecord ExternalDataPlugin=" + ((_dataLocation.getPlugin() != null) ? _dataLocation.getPlugin() : ""));
		bw.newLine();
		bw.write("GVRecord ExternalDataSource=" + ((_dataLocation.getSource() != null) ? _dataLocation.getSource() : ""));
		bw.newLine();
		bw.write("GVRecord ExternalDataLocation=" + ((_dataLocation.getDataLocation() != null) ? _dataLocation.getDataLocation() : ""));
		bw.newLine();
	}

	@Override
	protected void parseGVRecord(String recordName, String recordData) {

		// The prefix is stripped before matching, so names arrive with or without it; any other
		// record name is ignored.
		recordName = recordName.replace("GVRecord ", "");
		switch (recordName) {
		case "ExternalDataPlugin":
			_dataLocation.setPlugin(recordData);
			break;
		case "ExternalDataSource":
			_dataLocation.setSource(recordData);
			break;
		case "ExternalDataLocation":
			_dataLocation.setDataLocation(recordData);
		}
	}

	@Override
	public boolean copyInto(GlobalVariableData newGV) {
		// Copies the location from newGV into this object, into a fresh ExternalDataLocation so
		// the two never share one. The cast throws ClassCastException if newGV is another subtype.
		// A null source location leaves this object with an empty one.
		if (super.copyInto(newGV)) {
			ExternalDataLocation loc = ((AltExternalGlobalData) newGV)._dataLocation;
			_dataLocation = new ExternalDataLocation();
			if (loc != null) {
				_dataLocation = new ExternalDataLocation();
				_dataLocation.setDataLocation(loc.getDataLocation());
				_dataLocation.setPlugin(loc.getPlugin());
				_dataLocation.setSource(loc.getSource());
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean loadData() {
		return true;
	}
}
