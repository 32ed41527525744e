/*
 * Records which element variables must not have their time-series output written, and answers,
 * record by record, whether a record is written. Marks live in _elementMap, keyed first by an
 * element-type string and then by an "index:varId" string. writeRecord(TSRecordProxy) returns true
 * at once when _writeAllDSSOutput is set. Otherwise it walks from the record's parent to an owning
 * element type and index and checks for a mark. read and write persist both flags and the marks as
 * semicolon-separated lines between Begin/End markers, and outputReport copies them into a JDOM
 * report element.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.model.TSLocation;
import hec.model.TSRecord;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class DssOutputData implements AltInputReportInfc, Cloneable {
	// maps each element and their variables
	// [element ->hashmap[variable -> true]]
	private HashMap _elementMap = new HashMap();

	private boolean _writeAllDSSOutput = true;
	private boolean _writeAllInterpolatedInputData = true;
	private RssAlt _alt;

	public DssOutputData(RssAlt a) {
		_alt = a;
	}

	public RssAlt getAlt() {
		return _alt;
	}

	/**
	 * Marks a variable of an element so that its record is not written.
	 */
	public void setNoWriteRecord(String iKey, int j, int varId) {
		// For example, j=3 and varId=7 give the key "3:7", the same form writeRecord(String, int,
		// int) builds, so the two match. Marking the same pair twice leaves the map unchanged.
		String k = String.valueOf(j) + ":" + String.valueOf(varId);

		if (_elementMap.containsKey(iKey)) {
			HashMap hm = (HashMap) (_elementMap.get(iKey));
			if (!hm.containsKey(k)) {
				hm.put(k, true);
			}
		} else {
			HashMap hm = new HashMap();
			hm.put(k, true);
			_elementMap.put(iKey, hm);
		}
	}

	/**
	 * @return the _writeAllDSSOutput
	 */
	public boolean writeAll() {
		return _writeAllDSSOutput;
	}

	/**
	 * @param _writeAllDSSOutput
	 *            the _writeAllDSSOutput to set
	 */
	public void setWriteAllDSSOutput(boolean _writeAllDSSOutput) {
		this._writeAllDSSOutput = _writeAllDSSOutput;
	}

	/**
	 * @return the _writeAllInterpolatedInputData
	 */
	public boolean writeAllInputData() {
		return _writeAllInterpolatedInputData;
	}

	/**
	 * @param _writeAllInterpolatedInputData
	 *            the _writeAllInterpolatedInputData to set
	 */
	public void setwriteAllInputData(boolean _writeAllInterpolatedInputData) {
		this._writeAllInterpolatedInputData = _writeAllInterpolatedInputData;
	}

	public void setNoWriteRecord(String iKey, int elemId, String varIdList) {
		// The variable ids come from DssOutputGroups under the key iKey + ":" + varIdList. A null
		// or empty result marks nothing, and elemId is used as the index for every id.
		int[] varId = DssOutputGroups.get(iKey + ":" + varIdList);
		if (varId != null && varId.length > 0) {
			for (int i = 0; i < varId.length; i++) {
				setNoWriteRecord(iKey, elemId, varId[i]);
			}
		}
	}

	public boolean writeRecord(TSRecord tsr) {

		tsr.getDSSFilename();
		// output is not filtered here; every record is written
		return true;
	}

	public boolean writeRecord(TSRecordProxy tsrp) {
		// writeAll() returns this same flag, so this branch always returns true.
		if (_writeAllDSSOutput)
			return writeAll();
		TSLocation Ts = tsrp.getParent();
		// Parents that match no branch below, and branches that find no owner, keep these values.
		// Such a record is written unless a mark was stored under that same pair.
		String iKey = ""; // default when the parent type is not handled
		int j = Integer.MIN_VALUE; // default when the parent type is not handled

		if (Ts instanceof RssNode) {
			Element node = ((RssNode) Ts).getUpstreamElement();
			if (node == null) {
				node = (((RssNode) Ts).getDownstreamElement());
			}
			node = node.getTopParent();
			iKey = node.getElementType();
			j = node.getIndex();

		} else if (Ts instanceof PowerPlantFlow) {
			// PowerPlantFlow is assignable to Function, so this branch must stay ahead of the
			// general Function branch or that branch would catch it. Without an opController the
			// grandparent of the function's element is the owner.
			Function f = (PowerPlantFlow) Ts;
			if (f.getAdjustableParameter().opController == null) {
				iKey = f.getElement().getParent().getParent().getElementType();
				j = f.getElement().getParent().getParent().getIndex();
			} else {
				iKey = f.getAdjustableParameter().opController.getElementOp().getOperationsElement().getElementType();
				j = f.getAdjustableParameter().opController.getElementOp().getOperationsElement().getIndex();
			}
		}

		else if (Ts instanceof OpRule) {

			OpRule or = (OpRule) Ts;

			// Downstream rules prefer their operations element and fall back to the first
			// reservoir. When both are absent, the defaults stay.
			if (or instanceof DownstreamOpRule) {
				if (((DownstreamOpRule) or).getOperationsElement() != null) {
					iKey = ((DownstreamOpRule) or).getOperationsElement().getElementType();
					j = ((DownstreamOpRule) or).getOperationsElement().getIndex();
				} else if (((DownstreamOpRule) or).reservoirs != null
						&& ((DownstreamOpRule) or).reservoirs[0] != null) {
					iKey = ((Element) ((DownstreamOpRule) or).reservoirs[0]).getElementType();
					j = ((DownstreamOpRule) or).reservoirs[0].getIndex();
				}
			} else {
				if (or.getController() == null) {
					iKey = null; // we don't have to be associated with an
									// operation
					j = or.getIndex();
				} else {
					iKey = or.getController().elementOp.getOperationsElement().getElementType();
					j = or.getController().elementOp.getOperationsElement().getIndex();
				}
			}

		}

		else if (Ts instanceof OpSet) {

			OpSet os = (OpSet) Ts;
			iKey = os._resOp.getOperationsElement().getElementType();
			j = os._resOp.getOperationsElement().getIndex();
		} else if (Ts instanceof Rule) {

			Rule r = (Rule) Ts;

			if (r.getController().getDiversionFunction() != null) {
				iKey = ((hec.rss.model.Function) (r.getController().getDiversionFunction())).getElement()
						.getElementType();
				j = ((hec.rss.model.Function) (r.getController().getDiversionFunction())).getElement().getIndex();
			}

		} else if (Ts instanceof Function) {
			Function f = (Function) Ts;

			// These four function types are attributed to the parent of their element's parent
			// element. A Junction is attributed the same way when it has a parent element, and
			// other functions to the element's parent or else to the element itself.
			if (f instanceof Dam || f instanceof Spillway || f instanceof AdjustableFlow || f instanceof PumpFlow) {
				iKey = f.getElement()._parentElement.getParent().getElementType();
				j = f.getElement()._parentElement.getParent().getIndex();
			} else if (f instanceof Junction) {
				if (f.getElement()._parentElement != null) {
					iKey = f.getElement()._parentElement.getParent().getElementType();
					j = f.getElement()._parentElement.getParent().getIndex();
				} else {
					iKey = f.getElement().getElementType();
					j = f.getElement().getIndex();
				}
			} else {
				if (f.getElement().getParent() != null) {
					iKey = f.getElement().getParent().getElementType();
					j = f.getElement().getParent().getIndex();
				} else {
					iKey = f.getElement().getElementType();
					j = f.getElement().getIndex();
				}

			}
		}

		else if (Ts instanceof StateVariable) {
			StateVariable sv = (StateVariable) Ts;
			// All state variables share one fixed key, so their marks differ only by index and
			// variable id.
			iKey = "state variable";
			j = sv.getIndex();
		} else if (Ts instanceof OpController) {
			OpController opController = (OpController) Ts;
			iKey = opController.getElementOp().getOperationsElement().getElementType();
			j = opController.getElementOp().getOperationsElement().getIndex();
		}

		return writeRecord(iKey, j, tsrp.getVariableId());
	}

	public void clear() {
		_elementMap.clear();
	}

	/**
	 * For example, with marks {"T" → {"3:7"}}, ("T",3,7) returns false and ("T",3,8) returns true.
	 * An unknown type, including null, returns true.
	 */
	public boolean writeRecord(String iKey, int j, int varId) {
		String k = String.valueOf(j) + ":" + String.valueOf(varId);
		if (_elementMap.containsKey(iKey)) {
			HashMap hm = (HashMap) (_elementMap.get(iKey));
			if (hm.containsKey(k))
				return false;
		}
		return true;
	}

	public void read(BufferedReader bfr) throws IOException {
		// Only the map is reset here. Each flag keeps its current value unless its line appears in
		// the input.
		_elementMap = new HashMap();
		String line = bfr.readLine();
		// Skips one leading blank line at most.
		if (line.isEmpty())
			line = bfr.readLine();

		StringTokenizer token = new StringTokenizer(line, ";");
		String paramName = token.nextToken();
		String paramVal = token.nextToken();

		// When the first line is not WriteAllDssOutput, it is not skipped and the loop below
		// examines it.
		if (paramName.equals("WriteAllDssOutput")) {
			this.setWriteAllDSSOutput(Boolean.parseBoolean(paramVal));
			line = bfr.readLine();
		}

		String endTxt = "DssOutputDataEnd";
		while (!line.equalsIgnoreCase(endTxt)) {
			if (line.startsWith("WriteAllInputDss"))
			{
				StringTokenizer tokenizer1 = new StringTokenizer(line, ";");
				tokenizer1.nextToken();
				this.setwriteAllInputData(Boolean.parseBoolean(tokenizer1.nextToken()));
			}


			else if (line.equalsIgnoreCase("ElementHashTableBegin")) {
				line = bfr.readLine();
				String endTxt2 = "ElementHashTableEnd";
				while (!line.equalsIgnoreCase(endTxt2)) {
					StringTokenizer tokenizer1 = new StringTokenizer(line, ";");
					String paramName1 = tokenizer1.nextToken();
					String paramVal1 = tokenizer1.nextToken();
					HashMap subChild = new HashMap();
					// In an element block, only an ElementKey line followed immediately by
					// VariableHashTableBegin stores an inner map. Other lines are read past.
					boolean foundKey = paramName1.equalsIgnoreCase("ElementKey");
					if (foundKey) {
						String elementkey = paramVal1;
						line = bfr.readLine();
						if (line.equalsIgnoreCase("VariableHashTableBegin")) {
							line = bfr.readLine();
							String endTxt3 = "VariableHashTableEnd";
							while (!line.equalsIgnoreCase(endTxt3)) {

								StringTokenizer tokenizer2 = new StringTokenizer(line, ";");
								String paramName2 = tokenizer2.nextToken();
								String paramVal2 = tokenizer2.nextToken();
								// Each VariableKeys line carries three tokens: the marker, the
								// "index:varId" key, and the stored value.
								String valuePair = tokenizer2.nextToken();
								boolean foundVpKey = paramName2.equalsIgnoreCase("VariableKeys");
								if (foundVpKey)
									subChild.put(paramVal2, valuePair);
								line = bfr.readLine();
							}
							// put the subchild in the main hash
							_elementMap.put(elementkey, subChild);
						}
					}
					line = bfr.readLine();
				}
			}
			line = bfr.readLine();
		}
	}

	public void write(BufferedWriter bfw) throws IOException {

		// The flags are always written. Each element then gets its own
		// ElementHashTableBegin…ElementHashTableEnd block, in the layout read parses.
		bfw.write("WriteAllDssOutput;" + _writeAllDSSOutput);
		bfw.newLine();
		bfw.write("WriteAllInputDss;" + _writeAllInterpolatedInputData);
		bfw.newLine();
		if (_elementMap.isEmpty())
			return;
		Object[] eleName = (_elementMap.keySet().toArray());
		for (int i = 0; i < eleName.length; i++) { // element name
			String tab = "ElementHashTableBegin";
			bfw.write(tab);
			bfw.newLine();
			HashMap hm = (HashMap) _elementMap.get(eleName[i]);
			tab = "ElementKey;" + (String) eleName[i];
			bfw.write(tab);
			bfw.newLine();
			if (hm != null) {
				Object[] varId = hm.keySet().toArray();
				tab = "VariableHashTableBegin";
				bfw.write(tab);
				bfw.newLine();
				HashMap hm1 = (HashMap) _elementMap.get(eleName[i]);
				for (int j = 0; j < varId.length; j++) {
					tab = "VariableKeys;" + (String) varId[j] + ";" + hm1.get(varId[j]);
					bfw.write(tab);
					bfw.newLine();
				}
				tab = "VariableHashTableEnd";
				bfw.write(tab);
				bfw.newLine();
			}
			tab = "ElementHashTableEnd";
			bfw.write(tab);
			bfw.newLine();
		}
	}

	@Override
	public Object clone() {
		try {
			// The clone shares _alt; _elementMap and its inner maps are copied, so marks added or
			// cleared through one do not appear in the other.
			DssOutputData hd = (DssOutputData) super.clone();
			hd._elementMap = new HashMap();
			Object[] keys = _elementMap.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				HashMap hm = (HashMap) _elementMap.get(keys[i]);
				hd._elementMap.put(keys[i], hm == null ? null : new HashMap(hm));
			}

			hd._writeAllDSSOutput = this._writeAllDSSOutput;
			hd._writeAllInterpolatedInputData = this._writeAllInterpolatedInputData;

			return hd;
		} catch (CloneNotSupportedException e) {
			System.out.println("clone: Exception cloning HotstartOptions " + e);
			return null;
		}
	}

	@Override
	public void outputReport(AlternativeInputReport aiReport, org.jdom.Element element) {
		element.setAttribute("Write_DSS_Output", Boolean.toString(_writeAllDSSOutput));
		element.setAttribute("Write_Interpolated_Input_DSS_Data", Boolean.toString(_writeAllInterpolatedInputData));

		// The two attributes are always set, but the individual marks are listed only when not
		// writing all output.
		if (_writeAllDSSOutput)
			return;

		if (_elementMap.isEmpty())
			return;
		Object[] eleName = (_elementMap.keySet().toArray());
		for (int i = 0; i < eleName.length; i++) { // element name
			HashMap hm = (HashMap) _elementMap.get(eleName[i]);
			String tag = (String) eleName[i];

			tag = tag.replace(' ', '_');// XML tag names cannot contain spaces
			org.jdom.Element subElem = new org.jdom.Element(tag);
			element.addContent(subElem);
			if (hm != null) {
				Object[] varId = hm.keySet().toArray();
				HashMap hm1 = (HashMap) _elementMap.get(eleName[i]);
				for (int j = 0; j < varId.length; j++) {

					org.jdom.Element subE = new org.jdom.Element("Element");
					subElem.addContent(subE);
					// Splits the inner key at its first colon. For example, "3:7" gives the
					// element index "3" and the VID "7".
					String eId = ((String) varId[j]).substring(0, ((String) varId[j]).indexOf(":"));
					String varIdd = ((String) varId[j]).substring(((String) varId[j]).indexOf(":") + 1,
							((String) varId[j]).length());
					// The index is looked up in the alternative's system. When no element matches,
					// the entry gets no Name attribute but still gets its VID.
					hec.rss.model.Element el = this._alt.getSystem().getElement(Integer.parseInt(eId));
					if (el != null) {
						String elName = el.getDisplayName();
						subE.setAttribute("Name", elName);
					}
					subE.setAttribute("VID", varIdd);

				}
			}
		}

	}

}
