/*
 * Holds a table global variable's paired data for an alternative, in one of two modes chosen by
 * _isDSS. When _isDSS is false, the DSS text value names a table. Its paired-data record lives in
 * the network's global variable tables file at a pathname built from that name, so writing stores
 * both the name and the record. When _isDSS is true, the finishing read and write steps do nothing
 * extra. getPairedData loads the record lazily, or else builds an empty container shaped from the
 * table's parameters. IsDss and ModTime are kept as GVRecord lines.
 */
package hec.rss.model.globalvariable;

import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.io.DSSIdentifier;
import hec.io.PairedDataContainer;
import hec.lang.annotation.Scriptable;
import hec.model.PairedValues;
import hec.model.PairedValuesExt;
import hec.model.SeasonalPairedValues;
import hec.rss.model.NameValuePair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class AltTableGlobalData extends BaseAltGlobalData {

	/**
	 * Set only through markAsNewData. It is excluded from Java serialization and is not written to
	 * the GVRecord lines.
	 */
	private transient boolean newDataFlag;
	private boolean _isDSS;
	/**
	 * Null means not yet loaded. readPairedDataRecord also sets it to null when the record it read
	 * has zero curves.
	 */
	private PairedDataContainer _pairedDataContainer;
	/**
	 * Zero means no time has been recorded, which turns off the parameter check in
	 * setGlobalVariable.
	 */
	private long _gvModifiedTime;
	private static Logger _log = Logger.getLogger(AltTableGlobalData.class.getName());

	public AltTableGlobalData() {

	}

	public AltTableGlobalData(GlobalVariable gv, String name, boolean isDSS) {
		super(gv, name);
		_isDSS = isDSS;
	}

	public boolean isDSS() {
		return _isDSS;
	}

	public void setIsDss(boolean isDSS) {
		_isDSS = isDSS;
	}

	@Scriptable
	public void setPairedData(PairedDataContainer pdc) {
		_pairedDataContainer = pdc;
	}

	public PairedDataContainer getPairedData() {
		// Tries the stored record first, then builds a blank container. The result can still be
		// null when createSimplePairedData finds an empty parameter list.
		if (_pairedDataContainer == null) {
			readPairedDataRecord(null);
			if (_pairedDataContainer == null) {
				_pairedDataContainer = createPairedDataContainer();
			}
		}

		return _pairedDataContainer;
	}

	private PairedDataContainer createPairedDataContainer() {

		PairedDataContainer pdc = new PairedDataContainer();

		// In non-DSS mode, the container takes this data's own file and pathname. Otherwise it
		// uses the tables file, with the B part replaced by the value and the F part by the table
		// type. Both builders below overwrite fullName again.
		if (!isDSS()) {
			pdc.fullName = getDSSPathname();
			pdc.fileName = getDSSFilename();
		} else {
			if (globalVariable != null) {
				pdc.fileName = globalVariable.getNetwork().getGlobalVariableTablesFile();
				DSSPathname p = new DSSPathname(getDSSPathname());
				p.setBPart(getValue());
				if (globalVariable instanceof TableGlobalVariable) {
					TableType type = ((TableGlobalVariable) globalVariable).getTableType();
					p.setFPart(type.toString());
				}
				pdc.fullName = p.getPathname();
			}
		}

		if (globalVariable instanceof TableGlobalVariable) {
			TableGlobalVariable table = (TableGlobalVariable) globalVariable;
			// Simple lookup and report tables get one curve per dependent parameter. Every other
			// table type also adds a curve for each independent parameter after the first.
			if (table.getTableType() != TableType.SIMPLELOOKUPTABLE && table.getTableType() != TableType.REPORT) {
				pdc = createTwoVarPairedData(table, pdc);
			} else {
				pdc = createSimplePairedData(table, pdc);
			}
		}
		return pdc;
	}

	private PairedDataContainer createTwoVarPairedData(TableGlobalVariable table, PairedDataContainer pdc) {

		// The ordinate count comes from the system property GlobalVariableTable.InitialSize and
		// defaults to 0, so the arrays start empty.
		int ordinates = Integer.getInteger("GlobalVariableTable.InitialSize", 0);

		List<NameValuePair<String>> pairsIn = table.getIndependentList();
		List<NameValuePair<String>> pairsDep = table.getDependentList();

		int nbrCurves = pairsDep.size();

		pdc.labelsUsed = true;
		int extraCurves = 0;
		// For example, 2 independent and 3 dependent parameters give 1 extra curve, 4 in all. The
		// first independent parameter becomes the x axis.
		if (pairsIn.size() > 1) {
			extraCurves = pairsIn.size() - 1;
		}
		pdc.labels = new String[nbrCurves + extraCurves];
		pdc.parameters = new String[nbrCurves + extraCurves];
		pdc.units = new String[nbrCurves + extraCurves];
		int unit = ((BaseGlobalVariable) table).getNetwork().getUnitSystem();
		// pairsDep.get(0) requires at least one dependent parameter; there is no empty check here.
		pdc.yunits = Parameter.getUnitsStringForSystem(pairsDep.get(0).getValue(), unit);

		int i = 0;
		for (int i2 = 0; i2 < pairsDep.size(); i2++) {
			pdc.parameters[i2] = pairsDep.get(i2).getValue();
			pdc.units[i2] = Parameter.getUnitsStringForSystem(pairsDep.get(i2).getValue(), unit);
			// Ends as the last dependent index, so extras go at i + j. With 3 dependents, i is 2
			// and the first extra fills slot 3.
			i = i2;
		}

		if (extraCurves > 0) {
			for (int j = 1; j < pairsIn.size(); j++) {
				pdc.parameters[i + j] = pairsIn.get(j).getValue();
				pdc.units[i + j] = Parameter.getUnitsStringForSystem(pairsIn.get(j).getValue(), unit);
			}
		}

		// A single y parameter is recorded only when there is exactly one curve.
		if (pairsDep.size() == 1) {
			pdc.yparameter = pdc.parameters[0];
		}

		pdc.numberCurves = nbrCurves + extraCurves;
		pdc.numberOrdinates = ordinates;
		pdc.xOrdinates = new double[ordinates];

		pdc.xparameter = pairsIn.get(0).getValue();
		pdc.xunits = Parameter.getUnitsStringForSystem(pairsIn.get(0).getValue(), unit);

		pdc.yOrdinates = new double[nbrCurves + extraCurves][ordinates];

		// the rest is pretty much taken care of
		String pathname = getDSSPathname();
		// With no stored pathname, one is built with B as the table name, C as the table values
		// key and E as the TABLE type name.
		if (pathname != null && !pathname.isEmpty()) {
			pdc.fullName = pathname;
		} else {
			DSSPathname name = new DSSPathname();
			name.setBPart(table.getName());
			name.setCPart(GlobalVariableUtils.tableValuesKey(table));
			name.setEPart(GlobalVariableType.TABLE.toString());
			pdc.fullName = name.getPathname();
		}

		return pdc;
	}

	private PairedDataContainer createSimplePairedData(TableGlobalVariable table, PairedDataContainer pdc) {

		int ordinates = Integer.getInteger("GlobalVariableTable.InitialSize", 0);

		List<NameValuePair<String>> pairsIn = table.getIndependentList();
		List<NameValuePair<String>> pairsDep = table.getDependentList();
		// Returns null here, and that null passes up through createPairedDataContainer to
		// getPairedData.
		if (pairsIn.isEmpty() || pairsDep.isEmpty()) {
			return null;
		}

		int nbrCurves = pairsDep.size();

		pdc.labelsUsed = true;
		pdc.labels = new String[nbrCurves];
		pdc.parameters = new String[nbrCurves];
		pdc.units = new String[nbrCurves];
		int unit = ((BaseGlobalVariable) table).getNetwork().getUnitSystem();
		pdc.yunits = Parameter.getUnitsStringForSystem(pairsDep.get(0).getValue(), unit);

		for (int i = 0; i < pairsDep.size(); i++) {

			pdc.labels[i] = pairsDep.get(i).getName();
			pdc.parameters[i] = pairsDep.get(i).getValue();
			pdc.units[i] = Parameter.getUnitsStringForSystem(pairsDep.get(i).getValue(), unit);
		}

		if (pairsDep.size() == 1) {
			pdc.yparameter = pdc.parameters[0];
		}

		pdc.numberCurves = nbrCurves;
		pdc.numberOrdinates = ordinates;
		pdc.xOrdinates = new double[ordinates];

		pdc.xparameter = pairsIn.get(0).getValue();
		pdc.xunits = Parameter.getUnitsStringForSystem(pairsIn.get(0).getValue(), unit);

		pdc.yOrdinates = new double[nbrCurves][ordinates];
		// the rest is pretty much taken care of
		String pathname = getDSSPathname();
		if (pathname != null && !pathname.isEmpty()) {
			pdc.fullName = pathname;
		} else {
			DSSPathname name = new DSSPathname();
			name.setBPart(table.getName());
			name.setCPart(GlobalVariableUtils.tableValuesKey(table));
			name.setEPart(GlobalVariableType.TABLE.toString());
			pdc.fullName = name.getPathname();
		}

		return pdc;
	}

	@Override
	public GlobalVariableType getType() {
		return GlobalVariableType.TABLE;
	}

	@Override
	protected boolean finishWritingData(String simulationFilename) {
		// Only non-DSS mode writes. DSS mode reports success without writing anything.
		if (!_isDSS) {
			return writeDssData(simulationFilename);
		}
		return true;
	}

	@Override
	public boolean writeDssData(String simulationFilename) {
		boolean success = true;

		if (!_isDSS) {
			// If the table name is still unknown, it is loaded from DSS text first. The record is
			// written only when the text write succeeds, because && short-circuits.
			if (getValue() == null) {
				readPairedDataRecord(null);
			}
			success = writeDssTextValue(simulationFilename, getValue());
			success = success && writePairedDataRecord();
		}
		return success;
	}

	private boolean writePairedDataRecord() {
		if (isDSS()) {
			return true;
		}

		// When nothing is cached there is nothing to write, so this returns true. The cache is
		// replaced by the table's current data when that object is one of the three paired-value
		// types.
		if (_pairedDataContainer != null) {

			String filename = null;
			if (globalVariable instanceof TableGlobalVariable) {
				TableGlobalVariable table = (TableGlobalVariable) globalVariable;
				Object obj = table.getTable();
				PairedDataContainer tempPdc = null;
				if ((tempPdc = getPairedDataFromTable(obj)) != null) {
					_pairedDataContainer = tempPdc;
				}

				filename = globalVariable.getNetwork().getGlobalVariableTablesFile();
			}

			// The filename is set only inside the TableGlobalVariable branch, so the cast below
			// holds. It returns false when the tables file or the name is missing, on a nonzero
			// write status, or on RemoteException.
			if (filename != null && (getValue() != null)) {

				String pathname = GlobalVariableUtils.buildPathname((TableGlobalVariable) globalVariable, getValue());

				_pairedDataContainer.fullName = pathname;
				_pairedDataContainer.fileName = filename;
				try {
					int stat = getGVDataSet().getDSSFileManager().write(_pairedDataContainer);
					if (stat == 0) {
						return true;
					}
					return false;
				} catch (RemoteException e) {
					return false;
				}
			}
			return false;
		}
		return true;
	}

	private PairedDataContainer getPairedDataFromTable(Object obj) {
		PairedDataContainer pdc = null;

		// Any other type, including null, gives null, and the cached container is then kept.
		if (obj instanceof PairedValues) {
			pdc = ((PairedValues) obj).getPairedDataContainer();
		} else if (obj instanceof PairedValuesExt) {
			pdc = ((PairedValuesExt) obj).getPairedDataContainer();
		} else if (obj instanceof SeasonalPairedValues) {
			pdc = ((SeasonalPairedValues) obj).getPairedDataContainer();
		}

		return pdc;
	}

	public boolean readPairedDataRecord(String filename) {
		try {

			String dssFilename = getDSSFilename();
			String pathname = getDSSPathname();
			DSSIdentifier id = null;

			// Requires this data's own DSS file and pathname; a file name made only of slashes
			// counts as missing. Otherwise it returns false and leaves the cache alone.
			if (dssFilename != null && pathname != null && !dssFilename.isEmpty() && !dssFilename.replace("/", "").isEmpty()) {
				// known pathname
				id = new DSSIdentifier(dssFilename, pathname);
			} else {
				return false;
			}

			if (!isDSS()) {
				// The table name defaults to the stored DSS text with tabs and line breaks
				// removed, and is stored as the value even when it is null.
				if (filename == null) {
					filename = readDssTextValue();
					if (filename != null)
						filename = filename.replaceAll("[\t\n\r]", "");
					setValue(filename);
				}

				if (filename != null && globalVariable != null) {
					// The record is then read from the tables file at a pathname built from the
					// name. The cast requires a TableGlobalVariable.
					pathname = GlobalVariableUtils.buildPathname((TableGlobalVariable) globalVariable, filename);
					setValue(filename);
					String twFilename = globalVariable.getNetwork().getGlobalVariableTablesFile();
					if (twFilename == null || pathname.isEmpty()) {
						return false;
					}
					id = new DSSIdentifier(twFilename, pathname);
				} else {
					// With no name or no global variable, nothing is read, yet the method still
					// returns true.
					id = null;
				}

			}

			if (id != null) {
				_pairedDataContainer = getGVDataSet().getDSSFileManager().readPairedDataContainer(id);
				if (_pairedDataContainer != null) {
					// A record with no curves counts as no data, so getPairedData will build a
					// blank container.
					if (_pairedDataContainer.numberCurves == 0) {
						_pairedDataContainer = null;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected boolean finishReadingData() {

		if (!isDSS()) {
			return readPairedDataRecord(null);
		}
		return true;
	}

	@Override
	protected void parseGVRecord(String recordName, String recordData) {
		// Unlike AltExternalGlobalData, names are matched with the "GVRecord " prefix included;
		// any other name is ignored.
		if ("GVRecord IsDss".equals(recordName)) {
			_isDSS = Boolean.parseBoolean(recordData);
		} else if ("GVRecord ModTime".equals(recordName)) {
			_gvModifiedTime = RMAIO.parseLong(recordData);
		}
	}

	@Override
	protected void writeAdditionalInfo(BufferedWriter bw) throws IOException {
		bw.write("GVRecord IsDss=" + _isDSS);
		bw.newLine();
		bw.write("GVRecord ModTime=" + _gvModifiedTime);
		bw.newLine();
	}

	@Override
	public void setGlobalVariable(GlobalVariable gv) {
		super.setGlobalVariable(gv);

		// check the parameters only when the gv object has been updated since this
		// data was saved, no sense in updating this more than once
		if (gv instanceof TableGlobalVariable) {
			TableGlobalVariable tgv = (TableGlobalVariable) gv;
			// For example, with a stored time of 100 and a global variable time of 150, the check
			// runs and 150 is stored, so attaching again at 150 does nothing.
			long thisModifiedTime = getGlobalVariableModifiedTime();
			if (tgv.getModifiedTime() > thisModifiedTime && thisModifiedTime != 0) {
				checkParams();
				setGlobalVariableModifiedTime(tgv.getModifiedTime());
			}
		}
	}

	private void checkParams() {
	}

	/**
	 * Reads in both modes, unlike finishReadingData, which skips DSS mode.
	 */
	@Override
	public boolean loadData() {
		return readPairedDataRecord(null);
	}

	private long getGlobalVariableModifiedTime() {
		return _gvModifiedTime;
	}

	private void setGlobalVariableModifiedTime(long time) {
		_gvModifiedTime = time;
	}

	public void markAsNewData(boolean val) {
		newDataFlag = val;
	}

	public boolean isNewData() {
		return newDataFlag;
	}
}
