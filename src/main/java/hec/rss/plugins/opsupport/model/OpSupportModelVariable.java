/*
 * Binds one model variable of an operations-support tab to a network element, to six fixed
 * time-series references (observed, editable, computed, override, inflow, raw) and to an optional
 * list of supporting references. The variable type picks which reference takes user edits,
 * observed copies, clears and saves: the override series for release, elevation-target and
 * diversion variables, and the editable series for the rest. getValue reads the override first and
 * falls back to the computed series. Settings persist through read and write as "key:value" lines
 * closed by an OSModelVariableEnd line. initCompute hands the run and tab config down to every
 * reference, and most other lookups go through the owning tab config to reach the run, its time
 * window and the RssSystem.
 */
package hec.rss.plugins.opsupport.model;

import hec.gfx2d.G2dLineProperties;
import hec.io.TimeSeriesContainer;
import hec.lang.NamedType;
import hec.model.RunTimeWindow;
import hec.model.TSRecord;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.IndependentVariable;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.model.RssSystem;
import hec.rss.plugins.opsupport.client.ActionOrScript;
import hec.rss.plugins.opsupport.client.OpSupportPlotLine;
import hec.rss.plugins.opsupport.client.OsiTableProperties;
import hec.rss.plugins.opsupport.client.OsiTableProperty;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import rma.services.ServiceLookup;
import rma.services.tz.TimeZoneDisplayService;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Attaches a specific time series to each element.
 * 
 */
public class OpSupportModelVariable extends NamedType implements
		OpSupportObject {
	/**
	 * Type strings set on built containers: PER-AVER when the run uses period-average steps and
	 * the parameter is not elevation or storage, INST-VAL otherwise.
	 */
	static public final String TSTYPE_PER_AVER = "PER-AVER";
	static public final String TSTYPE_INST_VAL = "INST-VAL";

	/**
	 * Variable types; each value is the index of its label in OPVAR_TYPE_STRARRAY, which
	 * getTypeIDbyName relies on to map a label back to its type.
	 */
	static public final int OPVAR_TYPE_HEADWATER = 0;
	static public final int OPVAR_TYPE_LOCAL = 1;
	static public final int OPVAR_TYPE_RELEASE = 2;
	static public final int OPVAR_TYPE_COMPUTED = 3;
	static public final int OPVAR_TYPE_ELEVTAR = 4;
	static public final int OPVAR_TYPE_EXTERNTS = 5;
	static public final int OPVAR_TYPE_DIVERSION = 6;

	/**
	 * Indexed by the OPVAR_TYPE_ constants, so new entries must keep the same order as those
	 * values.
	 */
	static public String[] OPVAR_TYPE_STRARRAY = { "Headwater Inflow",
			"Local Inflow", "Reservoir Release", "Computed Parameter",
			"Elevation Target", "External Time Series", "Diversion Override" };

	/**
	 * Names given to the six fixed references. read matches a saved OSVariableTSRef value against
	 * these exact strings to pick which field to rebuild, so renaming one stops saved blocks from
	 * loading into that field.
	 */
	public static final String OPVAR_OBSTS_NAME = "Observed";
	public static final String OPVAR_EDITTS_NAME = "Editable";
	public static final String OPVAR_COMPTS_NAME = "Computed";
	public static final String OPVAR_OVRDTS_NAME = "Override";
	public static final String OPVAR_INFLTS_NAME = "Inflow";
	public static final String OPVAR_RAWTS_NAME = "Raw";

	/**
	 * Reference ids, chained so each is one above the previous: observed 0 up to raw 6, with 5
	 * used for supporting series. The switches in getTSTextName, getElement(int) and the
	 * independent-variable methods branch on these.
	 */
	public static final int OPVAR_OBSTS_ID = 0;
	public static final int OPVAR_EDITTS_ID = OPVAR_OBSTS_ID + 1;
	public static final int OPVAR_COMPTS_ID = OPVAR_EDITTS_ID + 1;
	public static final int OPVAR_OVRDTS_ID = OPVAR_COMPTS_ID + 1;
	public static final int OPVAR_INFLTS_ID = OPVAR_OVRDTS_ID + 1;
	public static final int OPVAR_SUPTS_ID = OPVAR_INFLTS_ID + 1;
	public static final int OPVAR_RAWTS_ID = OPVAR_SUPTS_ID + 1;

	/**
	 * Recession method ids, also indexes into RECESS_OPT_STRARRAY; the chosen id is passed
	 * unchanged to the reference's computeRecession.
	 */
	public static final int OPVAR_RECESS_OPT1 = 0;
	public static final int OPVAR_RECESS_OPT2 = OPVAR_RECESS_OPT1 + 1;

	/**
	 * Table-style test ids matched against OsiTableProperty.getType in
	 * getDisplayedValueProperties; each id picks the one condition that decides whether that
	 * property's styling is merged into the cell.
	 */
	public static final int TESTID_ISOBS = 0;
	public static final int TESTID_ISEDITABLE = 1;
	public static final int TESTID_ISCOMPUTED = 2;
	public static final int TESTID_ISOVRD = 3;
	public static final int TESTID_LE_MINLIM = 10;
	public static final int TESTID_GE_MAXLIM = 11;
	public static final int TESTID_ISVALID = 12;
	public static final int TESTID_LRGST_VAL = 13;
	public static final int TESTID_SMLST_VAL = 14;
	public static final int TESTID_IN_LOOKBACK = 15;

	/**
	 * Element kinds; setElement derives one from the element's class and getElement uses it to
	 * choose which RssSystem finder to call by name.
	 */
	public static final int ELEM_TYPE_JUNC = 0;
	public static final int ELEM_TYPE_RES = 1;
	public static final int ELEM_TYPE_RCH = 2;
	public static final int ELEM_TYPE_DIV = 3;

	static public String[] ELEM_TYPE_STRARRAY = { "Junction", "Reservoir",
			"Reach", "Diversion" };

	// must be same order as ELEM_TYPE_STRARRAY
	public final static String[] ELEM_TYPE_CLASSSTR = {
			"hec.rss.model.JunctionElement", "hec.rss.model.ReservoirElement",
			"hec.rss.model.ReachElement", "hec.rss.model.DiversionElement" };

	/**
	 * Display labels for the two recession methods, indexed by OPVAR_RECESS_OPT1 and
	 * OPVAR_RECESS_OPT2.
	 */
	static public String[] RECESS_OPT_STRARRAY = {
			"Method 1: Q[t]=Q[t-1]/R, t in days",
			"Method 2: Q[t]=Q[t0]*exp(-R*(t-t0)), t in days" };

	/**
	 * -1 until set or read; otherwise an OPVAR_TYPE_ value that routes edits, plots, saves and
	 * table styling.
	 */
	private int _varType = -1;
	/**
	 * The two-argument constructor creates the six fixed references, and read recreates any of
	 * them it finds. The no-argument constructor leaves them null, which is why most methods
	 * null-check them.
	 */
	private OSVariableTSRef _observedTS;
	private OSVariableTSRef _editableTS;
	private OSVariableTSRef _computedTS;
	private OSVariableTSRef _overrideTS;
	private OSVariableTSRef _inflowTS;
	private OSVariableTSRef _rawTS;
	/**
	 * Both limits start at negative infinity and are written and read back as -Infinity;
	 * addLimitPlotObj also skips a limit of exactly 0, so a zero limit draws no line.
	 */
	private double _maxLimit = Double.NEGATIVE_INFINITY;
	private double _minLimit = Double.NEGATIVE_INFINITY;
	private int _recessionMethod = OPVAR_RECESS_OPT1;
	/**
	 * Recession constant handed to the reference's computeRecession together with the method id,
	 * the time step and _maxRecessPeriod.
	 */
	private double _recessionConst = 0.95;
	/**
	 * Signed step offset added to the time index in getValue, setValue and
	 * getDisplayedValueProperties before any reference is read or written.
	 */
	private int _timeShiftSteps = 0;
	private String _localFlowName;
	private String _releaseName;
	/**
	 * Owning tab config and the path to the run, time window and RssSystem. It is transient, so
	 * Java serialization skips it and setTabConfig must restore it; getTSTextName and
	 * buildOverrideTimeSeriesContainer read it without a check, so they need it set.
	 */
	private transient OpSupportTabConfig tabConfig;
	/**
	 * Actions and scripts attached to this variable; built with false here and with the same
	 * argument whenever it is rebuilt.
	 */
	private OpSupportActionsScripts _actionsScriptsList = new OpSupportActionsScripts(
			false);
	/**
	 * Kind, name and index are kept beside _element so that, after reading from file, getElement
	 * can find the element again in the RssSystem.
	 */
	private int _elementType = -1;
	/**
	 * Cached element; getElement fills it on the first successful lookup and returns it directly
	 * afterwards.
	 */
	private Element _element;
	private String _elemName;
	private int _elemId = -1;
	/**
	 * Extra references plotted with the variable; null after the no-argument constructor until
	 * read or getSupportingTSRefList creates it.
	 */
	private List<OSVariableTSRef> _supportingTSRefList;
	/**
	 * Maximum recession period passed to computeRecession; setMaxRecessionPeriod takes it in days.
	 */
	private double _maxRecessPeriod = Double.NEGATIVE_INFINITY;
	/**
	 * Plot viewport for the variable's own lines; each supporting reference carries its own
	 * viewport.
	 */
	private int _viewport = 0;

	/**
	 * Constructs an empty OpSupportModelVariable
	 * 
	 * @param name
	 *            name.
	 */
	public OpSupportModelVariable(OpSupportTabConfig tabConfig, String name) {
		super(name);
		// Each reference gets this variable as owner plus its name and id, the same triple read
		// uses when it rebuilds one from file.
		_observedTS = new OSVariableTSRef(this, OPVAR_OBSTS_NAME,
				OPVAR_OBSTS_ID);
		_editableTS = new OSVariableTSRef(this, OPVAR_EDITTS_NAME,
				OPVAR_EDITTS_ID);
		_computedTS = new OSVariableTSRef(this, OPVAR_COMPTS_NAME,
				OPVAR_COMPTS_ID);
		_overrideTS = new OSVariableTSRef(this, OPVAR_OVRDTS_NAME,
				OPVAR_OVRDTS_ID);
		_inflowTS = new OSVariableTSRef(this, OPVAR_INFLTS_NAME, OPVAR_INFLTS_ID);
		_rawTS = new OSVariableTSRef(this, OPVAR_RAWTS_NAME, OPVAR_RAWTS_ID);
		_supportingTSRefList = new ArrayList();
		this.tabConfig = tabConfig;
	}

	/**
	 * Constructs an empty OpSupportModelVariable
	 */
	public OpSupportModelVariable() {
		// Leaves the references, the supporting list and the tab config null; read and
		// setTabConfig fill them in.
		super();
	}

	/**
	 * get the op support config
	 * 
	 */
	public OpSupportConfig getOSConfig() {
		// Throws a NullPointerException when no tab config has been set.
		return tabConfig.getOSConfig();
	}

	@Override
	public List<ActionOrScript> getListNoHierarchy() {
		return _actionsScriptsList.getList();
	}

	public List<ActionOrScript> getListHierarchy() {
		// Resolution order: when the no-actions flag is set the result is empty; when the
		// variable's own list is empty the tab config's hierarchy list is inherited; otherwise the
		// own list is returned. Example: flag off and no own actions gives the tab's list.
		if (_actionsScriptsList.noActionsValue()) {
			return new ArrayList(0);
		}
		List<ActionOrScript> actionsScriptsList = _actionsScriptsList.getList();
		if (actionsScriptsList.isEmpty()) {
			return tabConfig.getListHierarchy();
		}
		return actionsScriptsList;
	}

	public void setList(List<ActionOrScript> actionsScriptsList) {
		_actionsScriptsList.setList(actionsScriptsList);
	}

	public void resetAndAddActionsOrScriptsList(
			List<ActionOrScript> actionsScriptsList) {
		// Builds a fresh holder rather than clearing the old one, so any other state in the old
		// holder is dropped; the new list holds the given entries in their order.
		_actionsScriptsList = new OpSupportActionsScripts(false);
		_actionsScriptsList.getList().addAll(actionsScriptsList);
	}

	@Override
	public OpSupportActionsScripts getActionsScripts() {
		return _actionsScriptsList;
	}

	@Override
	public void moveObject(ActionOrScript object, boolean moveUp) {
		_actionsScriptsList.moveObjectInList(object, moveUp);
	}

	@Override
	public void addObject(ActionOrScript object) {
		_actionsScriptsList.addObject(object);
	}

	@Override
	public void removeObject(ActionOrScript object) {
		_actionsScriptsList.removeObject(object);
	}

	@Override
	public void resetActions() {
		_actionsScriptsList.resetList();
	}

	@Override
	public void clearActions() {
		_actionsScriptsList.clearList();
	}

	@Override
	public void setActionsEnabled(boolean enabled) {
		// Enabling is stored as the inverse no-actions flag, so setActionsEnabled(true) has the
		// same effect as setNoActionValue(false).
		_actionsScriptsList.setNoActionsValue(!enabled);
	}

	@Override
	public boolean getNoActionValue() {
		return _actionsScriptsList.noActionsValue();
	}

	@Override
	public void setNoActionValue(boolean noAction) {
		_actionsScriptsList.setNoActionsValue(noAction);
	}

	/**
	 * Overrides the setModified() method.
	 * <p>
	 * Calls super.setModified() and set the modified flag in
	 * OpSupportTableConfig.
	 * <p>
	 * This method simply sets the specified modification state, it does not
	 * actually update the data in any way, nor does it determine whether the
	 * new state is significantly different than the old state.
	 * 
	 * @param modified
	 *            true if the object was modified.
	 */
	@Override
	public void setModified(boolean modified) {
		super.setModified(modified);

		// Only a true value is pushed to the tab config; clearing the flag here leaves the tab's
		// flag as it was.
		if (modified == true && tabConfig != null)
			tabConfig.setModified(modified);
	}

	/**
	 * Makes a deep copy of the object.
	 * 
	 * @return the copy of the object.
	 */
	@Override
	public OpSupportModelVariable clone() {
		OpSupportModelVariable t = null;

		try {
			// Time-series references and the supporting list are copied one by one, and the copy
			// gets its own actions holder with the same actions; the tab config and element are
			// left as super.clone() set them. Returns null if cloning is refused.
			t = (OpSupportModelVariable) super.clone();
			t._actionsScriptsList = new OpSupportActionsScripts(false);
			t._actionsScriptsList.getList().addAll(_actionsScriptsList.getList());
			t._actionsScriptsList.setNoActionsValue(_actionsScriptsList.noActionsValue());

			t._name = new String(_name);

			if (_observedTS != null)
				t._observedTS = _observedTS.clone();
			if (_editableTS != null)
				t._editableTS = _editableTS.clone();
			if (_computedTS != null)
				t._computedTS = _computedTS.clone();
			if (_overrideTS != null)
				t._overrideTS = _overrideTS.clone();
			if (_inflowTS != null)
				t._inflowTS = _inflowTS.clone();
			if (_rawTS != null)
				t._rawTS = _rawTS.clone();

			if (_supportingTSRefList != null) {
				t._supportingTSRefList = new ArrayList();
				for (OSVariableTSRef f : _supportingTSRefList) {
					t._supportingTSRefList.add(f.clone());
				}
			}

			t._maxLimit = _maxLimit;
			t._minLimit = _minLimit;

			t._recessionConst = _recessionConst;
			t._maxRecessPeriod = _maxRecessPeriod;
			t._timeShiftSteps = _timeShiftSteps;

		}

		catch (CloneNotSupportedException e) {
			System.out.println("OpSupportTabConfig.clone: Error in clone " + e);
			return null;
		}

		return (t);
	}

	public void read(BufferedReader bufferedreader) throws IOException {
		// Reads one line at a time until the OSModelVariableEnd key or the end of input, skipping
		// blank lines. Keys and values are split on ':' by RMAIO.getType and RMAIO.getParam, while
		// ActionsBegin is matched against the whole line and hands the reader to the actions
		// holder.
		for (String s = bufferedreader.readLine(); s != null;) {
			if (s.length() != 0) {
				String s1 = RMAIO.getType(s, ":");
				String s2 = RMAIO.getParam(s, ":");
				// The end key breaks out before another line is read, leaving the reader just
				// after this variable's block for the caller.
				if (s1.equals("OSModelVariableEnd")) {
					break;
				} else if (s1.equals("ElementType"))
					_elementType = Integer.parseInt(s2);
				else if (s1.equals("ElementID"))
					_elemId = Integer.parseInt(s2);
				else if (s1.equals("ElementName"))
					_elemName = s2;
				else if (s1.equals("VariableType"))
					_varType = Integer.parseInt(s2);
				else if (s1.equals("LocalFlowName"))
					_localFlowName = s2;
				else if (s1.equals("ReleaseName"))
					_releaseName = s2;
				else if (s1.equals("OSVariableTSRef")) {
					// The value names which fixed reference follows; a new reference replaces the
					// field and then reads its own lines from the same reader. A name that matches
					// none of the six is ignored, and the lines of its block are then parsed as
					// this variable's own keys.
					if (OPVAR_OBSTS_NAME.equals(s2)) {
						_observedTS = new OSVariableTSRef(this, s2,
								OPVAR_OBSTS_ID);
						_observedTS.read(bufferedreader);
					} else if (OPVAR_EDITTS_NAME.equals(s2)) {
						_editableTS = new OSVariableTSRef(this, s2,
								OPVAR_EDITTS_ID);
						_editableTS.read(bufferedreader);
					} else if (OPVAR_COMPTS_NAME.equals(s2)) {
						_computedTS = new OSVariableTSRef(this, s2,
								OPVAR_COMPTS_ID);
						_computedTS.read(bufferedreader);
					} else if (OPVAR_OVRDTS_NAME.equals(s2)) {
						_overrideTS = new OSVariableTSRef(this, s2,
								OPVAR_OVRDTS_ID);
						_overrideTS.read(bufferedreader);
					} else if (OPVAR_INFLTS_NAME.equals(s2)) {
						_inflowTS = new OSVariableTSRef(this, s2,
								OPVAR_INFLTS_ID);
						_inflowTS.read(bufferedreader);
					} else if (OPVAR_RAWTS_NAME.equals(s2)) {
						_rawTS = new OSVariableTSRef(this, s2, OPVAR_RAWTS_ID);
						_rawTS.read(bufferedreader);
					}

				}

				else if (s1.equals("SupportingTSRef")) {
					// Supporting references are appended in file order, each starting with the
					// computed id before reading its own lines.
					if (_supportingTSRefList == null)
						_supportingTSRefList = new ArrayList();
					OSVariableTSRef ref = new OSVariableTSRef(this, s2,
							OPVAR_COMPTS_ID);
					ref.read(bufferedreader);
					_supportingTSRefList.add(ref);
				} else if (s1.equals("MaxLimit"))
					_maxLimit = Double.parseDouble(s2);
				else if (s1.equals("MinLimit"))
					_minLimit = Double.parseDouble(s2);
				else if (s1.equals("RecessionMethod"))
					_recessionMethod = Integer.parseInt(s2);
				else if (s1.equals("RecessionConst"))
					_recessionConst = Double.parseDouble(s2);
				else if (s1.equals("MaxRecessPeriod"))
					_maxRecessPeriod = Double.parseDouble(s2);
				else if (s1.equals("TimeStepShift"))
					_timeShiftSteps = Integer.parseInt(s2);
				else if (s1.equals("Viewport"))
					_viewport = Integer.parseInt(s2);
				else if (s.equals("ActionsBegin"))
					_actionsScriptsList.readIn(bufferedreader);
				// The next line is read only after the current one is handled, so a nested read
				// that consumed lines resumes the loop at the line after its block.
				s = bufferedreader.readLine();
			} else
				s = bufferedreader.readLine();
		}

		// headwater variables are treated as local inflow
		if (_varType == OpSupportModelVariable.OPVAR_TYPE_HEADWATER) {
			_varType = OpSupportModelVariable.OPVAR_TYPE_LOCAL;
		}
		// A freshly loaded variable counts as unmodified; setModified(false) does not touch the
		// tab config's flag.
		setModified(false);
	}

	public void write(BufferedWriter bufferedwriter) {
		// read accepts keys in any order, but each reference's own lines must follow its
		// OSVariableTSRef or SupportingTSRef line, which the write calls here keep.
		RMAIO.fout(bufferedwriter, "ElementType:" + Integer.toString(_elementType));
		RMAIO.fout(bufferedwriter, "ElementID:" + Integer.toString(_elemId));
		// Null names are left out, so a later read keeps the field's current value instead of
		// loading a text value.
		if (_elemName != null)
			RMAIO.fout(bufferedwriter, "ElementName:" + _elemName);
		RMAIO.fout(bufferedwriter, "VariableType:" + Integer.toString(_varType));
		if (_localFlowName != null)
			RMAIO.fout(bufferedwriter, "LocalFlowName:" + _localFlowName);
		if (_releaseName != null)
			RMAIO.fout(bufferedwriter, "ReleaseName:" + _releaseName);
		if (_observedTS != null) {
			RMAIO.fout(bufferedwriter, "OSVariableTSRef:" + _observedTS.getName());
			_observedTS.write(bufferedwriter);
		}
		if (_editableTS != null) {
			RMAIO.fout(bufferedwriter, "OSVariableTSRef:" + _editableTS.getName());
			_editableTS.write(bufferedwriter);
		}
		if (_computedTS != null) {
			RMAIO.fout(bufferedwriter, "OSVariableTSRef:" + _computedTS.getName());
			_computedTS.write(bufferedwriter);
		}
		if (_overrideTS != null) {
			RMAIO.fout(bufferedwriter, "OSVariableTSRef:" + _overrideTS.getName());
			_overrideTS.write(bufferedwriter);
		}
		if (_inflowTS != null) {
			RMAIO.fout(bufferedwriter, "OSVariableTSRef:" + _inflowTS.getName());
			_inflowTS.write(bufferedwriter);
		}
		if (_rawTS != null) {
			RMAIO.fout(bufferedwriter, "OSVariableTSRef:" + _rawTS.getName());
			_rawTS.write(bufferedwriter);
		}
		if (_supportingTSRefList != null) {
			for (OSVariableTSRef ref : _supportingTSRefList) {
				RMAIO.fout(bufferedwriter, "SupportingTSRef:" + ref.getName());
				ref.write(bufferedwriter);
			}
		}
		// Unset limits are written as -Infinity by Double.toString, which Double.parseDouble in
		// read turns back into negative infinity.
		RMAIO.fout(bufferedwriter, "MaxLimit:" + Double.toString(_maxLimit));
		RMAIO.fout(bufferedwriter, "MinLimit:" + Double.toString(_minLimit));
		RMAIO.fout(bufferedwriter, "RecessionMethod:"
				+ Integer.toString(_recessionMethod));
		RMAIO.fout(bufferedwriter, "RecessionConst:" + Double.toString(_recessionConst));
		RMAIO.fout(bufferedwriter, "MaxRecessPeriod:" + Double.toString(_maxRecessPeriod));
		RMAIO.fout(bufferedwriter, "TimeStepShift:" + Integer.toString(_timeShiftSteps));
		RMAIO.fout(bufferedwriter, "Viewport:" + Integer.toString(_viewport));
		_actionsScriptsList.writeOut(bufferedwriter);
		// The closing line carries the variable name, but read checks only its key.
		RMAIO.fout(bufferedwriter, "OSModelVariableEnd:" + this.getName());
		// Writing also clears the modified flag.
		setModified(false);
	}

	/**
	 * Sets the rss element type for this variable. Values outside the range
	 * of ELEM_TYPE_STRARRAY are ignored.
	 * 
	 * @param elementType
	 *            ELEM_TYPE_JUNC, ELEM_TYPE_RES, ELEM_TYPE_RCH, ELEM_TYPE_DIV.
	 */
	public void setElementType(int elementType) {
		// Example: 3 (diversion) is stored, while 4 or -1 leaves the current type unchanged.
		if (elementType < 0 || elementType >= ELEM_TYPE_STRARRAY.length)
			return;

		_elementType = elementType;
	}

	/**
	 * gets the elementType.
	 * 
	 * @return elementType int
	 */
	public int getElementType() {
		// Resolves the element first; when a lookup succeeds, setElement can overwrite
		// _elementType with the kind of the element found.
		getElement();
		return _elementType;
	}

	public void setElement(Element el) {
		_element = el;

		if (el != null) {
			// Starts at -1 so an element of any other class leaves the kind unknown, while its
			// name and index are still copied.
			_elementType = -1;
			if (el instanceof JunctionElement)
				_elementType = ELEM_TYPE_JUNC;
			else if (el instanceof ReservoirElement)
				_elementType = ELEM_TYPE_RES;
			else if ((Object) el instanceof ReachElement)
				_elementType = ELEM_TYPE_RCH;
			else if ((Object) el instanceof DiversionElement)
				_elementType = ELEM_TYPE_DIV;

			_elemName = el.getName();
			_elemId = el.getIndex();
		} else {
			// Clearing the element also clears the name and index, so a later getElement can only
			// fall back to the references' element ids.
			_elementType = -1;
			_elemName = null;
			_elemId = -1;
		}
	}

	public Element getElement() {
		Object el = null;

		if (_element != null)
			return _element;

		if (tabConfig == null)
			return null;

		// Lookup order: cached element, then a finder chosen by _elementType using the name, then
		// the stored index, then the element ids of the editable, override and computed
		// references. Returns null without a tab config or a system.
		OpSupportConfig osc = tabConfig.getOsConfig();
		RssSystem system = osc.getRssSystem();

		if (system == null)
			return null;

		// An unknown _elementType matches no case, so the name is skipped and the index is tried
		// next.
		if (_elemName != null) {
			switch (_elementType) {
			case ELEM_TYPE_JUNC:
				el = system.findJunction(_elemName);
				break;
			case ELEM_TYPE_RES:
				el = system.findReservoir(_elemName);
				break;
			case ELEM_TYPE_RCH:
				el = system.findReach(_elemName);
				break;
			case ELEM_TYPE_DIV:
				el = system.findDiversion(_elemName);
				break;
			}
		}

		if (el == null && _elemId >= 0)
			el = system.getElement(_elemId);

		// if we still can't find the element try to get it
		// from the editable, override or computed time series.
		Element tsEl;
		if (el == null) {
			tsEl = getElement(OPVAR_EDITTS_ID);
			el = tsEl;
		}
		if (el == null) {
			tsEl = getElement(OPVAR_OVRDTS_ID);
			el = tsEl;
		}
		if (el == null) {
			tsEl = getElement(OPVAR_COMPTS_ID);
			el = tsEl;
		}

		// A found element is cached, and its kind, name and index are refreshed from it.
		if (el != null)
			setElement((Element) el);
		return (Element) el;
	}

	public void setLocalFlowName(String name) {
		_localFlowName = name;
	}

	public String getLocalFlowName() {
		return _localFlowName;
	}

	public void setReleaseName(String name) {
		_releaseName = name;
	}

	public String getReleaseName() {
		return _releaseName;
	}

	/**
	 * Sets the variable type.
	 * 
	 * @param varType
	 *            variable type.
	 */
	public void setVarType(int varType) {
		// No range check; a value outside the OPVAR_TYPE_ constants takes the default branches,
		// which use the editable series.
		_varType = varType;
	}

	/**
	 * Gets the variable type.
	 * 
	 * @return the variable type.
	 */
	public int getVarType() {
		return _varType;
	}

	public double getRecessionConst() {
		return _recessionConst;
	}

	public void setRecessionConst(double val) {
		_recessionConst = val;
	}

	public int getRecessionMethod() {
		return _recessionMethod;
	}

	public void setRecessionMethod(int method) {
		_recessionMethod = method;
	}

	public int getTimeShift() {
		return _timeShiftSteps;
	}

	public void setTimeShift(int timeShiftSteps) {
		_timeShiftSteps = timeShiftSteps;
	}

	public String getTSTextName(int id) {
		OSVariableTSRef osts = null;
		// The supporting id and unknown ids select no reference and give an empty string; a found
		// reference builds its text from the tab config's RssSystem.
		switch (id) {
		case OPVAR_OBSTS_ID:
			osts = _observedTS;
			break;
		case OPVAR_EDITTS_ID:
			osts = _editableTS;
			break;
		case OPVAR_COMPTS_ID:
			osts = _computedTS;
			break;
		case OPVAR_OVRDTS_ID:
			osts = _overrideTS;
			break;
		case OPVAR_INFLTS_ID:
			osts = _inflowTS;
			break;
		case OPVAR_RAWTS_ID:
			osts = _rawTS;
			break;
		}
		if (osts == null)
			return "";

		OpSupportConfig osc = tabConfig.getOsConfig();
		RssSystem system = osc.getRssSystem();
		return osts.getTSTextName(system);
	}

	/**
	 * For time series plot GUI.
	 */
	public void getSupportingPlotTSRecords(List<OpSupportPlotLine> plotLineList,
			G2dLineProperties props) {
		/* include the limits / maximums */

		G2dLineProperties lineProps;

		OpSupportConfig osc = null;

		if (tabConfig != null)
			osc = tabConfig.getOsConfig();

		TSRecord tsRecLine;

		// Each variable type adds its own lines, then every type appends the supporting
		// references; headwater and external types add only the supporting lines.
		switch (_varType) {
		case OPVAR_TYPE_LOCAL:
			// Local inflow: the limit lines take their length from the editable record, and the
			// raw record is added only when the caller passes line properties, which it then uses.
			addLimitPlotObj(plotLineList, _editableTS.getTSRecord(), "", null,
					_viewport);
			// add it raw
			if (props != null)
				addPlotObj(plotLineList, _rawTS.getTSRecord(), "", null,
						_viewport, props, null);
			break;
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_DIVERSION:
		case OPVAR_TYPE_ELEVTAR:
			// Release, diversion and elevation target: the limits and the main line come from the
			// computed record; a missing record is only logged, and the raw series is still added.
			tsRecLine = _computedTS.getTSRecord();
			if (tsRecLine != null) {

				addLimitPlotObj(plotLineList, tsRecLine, "", null, _viewport);
				addPlotObj(plotLineList, tsRecLine, "", null, _viewport, null, null);
			} else {
				System.out.println("Failed to load computed time series for "
						+ getName());
			}

			// The raw series is rebuilt from its override values and times, so it takes the Flow
			// or Elev parameter from buildOverrideTimeSeriesContainer.
			if (props != null) {
				// build the raw values as an override series.
				TimeSeriesContainer osrtsc = buildOverrideTimeSeriesContainer(
						_rawTS, "", null);
				if (osrtsc != null) {

					
					// Same dataset defaults as addPlotObj: both y defaults at negative infinity
					// and a minimum range factor of 0.01.
					OpSupportTimeSeriesDataSet otsd = new OpSupportTimeSeriesDataSet(osrtsc);
					otsd.setDefaultMaxYValue(Double.NEGATIVE_INFINITY);
					otsd.setDefaultMinYValue(Double.NEGATIVE_INFINITY);
					otsd.setDefaultMinYRangeFac(0.01);
		
					plotLineList.add(new OpSupportPlotLine(_viewport,otsd, props));
								
					
				} else {
					System.out.println("Failed to load override time series for "
							+ getName());
				}

			}
			break;
		case OPVAR_TYPE_COMPUTED:
			// add the computed record

			addLimitPlotObj(plotLineList, _computedTS.getTSRecord(), "", null,
					_viewport);
			// Computed type: limit lines and the computed line, then the observed line with
			// version OBS.
			addPlotObj(plotLineList, _computedTS.getTSRecord(), "", null,
					_viewport, null, null);
			// add the observed record
			addPlotObj(plotLineList, _observedTS.getTSRecord(), "OBS", "OBS",
					_viewport, null, null);
			break;
		case OPVAR_TYPE_HEADWATER:
		case OPVAR_TYPE_EXTERNTS:
			break;
		}

		if (_supportingTSRefList != null) {
			for (OSVariableTSRef osr : _supportingTSRefList) {
				tsRecLine = osr.getTSRecord();

				if (tsRecLine != null) {
					// get line props name
					String supTSName = osr.getName();
					// Line style is looked up by the supporting reference's name; with no config
					// the plot line gets null properties.
					if (osc != null)
						lineProps = osc.getLineProperties(supTSName);
					else
						lineProps = null;

					String supTSID = null;
					// Only supporting references of override type have their location replaced by
					// the series name.
					if(osr.getTypeID()==OPVAR_OVRDTS_ID)
					{
						supTSID = osr.getTimeSeriesName();
					}
					addPlotObj(plotLineList, osr.getTSRecord(), "", null,
							osr.getViewport(), lineProps,supTSID);
				}
			}
		}
	}

	public TimeSeriesContainer getEditableTSContainer() {
		TimeSeriesContainer eTSc = null;
		// Local inflow edits through the editable record with version Rev. Release, diversion and
		// elevation target use a container built from the override reference. All other types give
		// null.
		switch (_varType) {
		case OPVAR_TYPE_LOCAL:
			eTSc = buildTimeSeriesContainer(_editableTS.getTSRecord(), "Rev",
					null);
			break;
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_DIVERSION:
		case OPVAR_TYPE_ELEVTAR:
			// build the override container.
			eTSc = buildOverrideTimeSeriesContainer(_overrideTS, "Rev", null);
		case OPVAR_TYPE_COMPUTED:

		case OPVAR_TYPE_HEADWATER:
		case OPVAR_TYPE_EXTERNTS:
			break;
		}
		return eTSc;
	}

	/**
	 * Returns the raw ts tsc or null if not found.
	 */
	public TimeSeriesContainer getRawTSContainer() {
		TimeSeriesContainer rTSc = null;
		// Follows the same split as the editable container: record-based for local inflow,
		// override-built for release, diversion and elevation target, and null for every other
		// type.
		switch (_varType) {
		case OPVAR_TYPE_LOCAL:
			rTSc = buildTimeSeriesContainer(_rawTS.getTSRecord(), "", null);
			break;
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_DIVERSION:
		case OPVAR_TYPE_ELEVTAR:
			// build the override container.
			rTSc = buildOverrideTimeSeriesContainer(_rawTS, "", null);
		case OPVAR_TYPE_COMPUTED:

		case OPVAR_TYPE_HEADWATER:
		case OPVAR_TYPE_EXTERNTS:
			break;
		}
		return rTSc;
	}

	private void addPlotObj(List<OpSupportPlotLine> plotLineList,
			TSRecord tsrec, String version, String suffix, int viewport,
			G2dLineProperties lineProps, String supTSID) {
		// Null records are skipped, so callers can pass getTSRecord results unchecked.
		if (tsrec == null)
			return;

		TimeSeriesContainer tsc = tsrec.getTimeSeriesContainer();

		// Location, version, parameter and units are set on the container the record returns
		// before it is wrapped for plotting.
		if(supTSID!=null)
			tsc.location = supTSID;
		tsc.version = version;
		tsc.parameter = tsrec.getParamName();
		tsc.units = tsrec.getUnits();

		if (tabConfig != null) {
			RunTimeWindow rtw = tabConfig.getOsConfig().getRssRun()
					.getRunTimeWindow();
			boolean isPerAver = rtw.isPerAvgTimeStep();
			// Example: in a period-average run, parameter Flow gives PER-AVER, while Elev-Pool or
			// Stor give INST-VAL because the prefix check is done on the upper-cased name. Without
			// a tab config, type and interval stay as the record had them.
			if (isPerAver
					&& !tsc.parameter.toUpperCase().startsWith("ELEV")
					&& !tsc.parameter.toUpperCase().startsWith("STOR"))
				tsc.type = TSTYPE_PER_AVER;
			else
				tsc.type = TSTYPE_INST_VAL;
			tsc.interval = rtw.getTimeStepMinutes();
		}

		OpSupportTimeSeriesDataSet otsd = new OpSupportTimeSeriesDataSet(tsc);
		otsd.setDefaultMaxYValue(Double.NEGATIVE_INFINITY);
		otsd.setDefaultMinYValue(Double.NEGATIVE_INFINITY);
		otsd.setDefaultMinYRangeFac(0.01);

		plotLineList.add(new OpSupportPlotLine(viewport,otsd, lineProps));
	}

	/**
	 * Builds a tsc from a ts record
	 */
	private TimeSeriesContainer buildTimeSeriesContainer(TSRecord rec,
			String version, String suffix) {
		TimeSeriesContainer tsc = null;
		if (rec == null)
			return null;
		// A non-empty suffix is joined with '-', so Flow and OBS give Flow-OBS; type and interval
		// then follow the run window as in addPlotObj.
		tsc = (TimeSeriesContainer) rec.getTimeSeriesContainer();
		tsc.version = version;
		tsc.parameter = rec.getParamName();
		if (suffix != null && suffix.length() > 0)
			tsc.parameter += "-" + suffix;
		tsc.units = rec.getUnits();

		if (tabConfig != null) {
			RunTimeWindow rtw = tabConfig.getOsConfig().getRssRun()
					.getRunTimeWindow();
			boolean isPerAver = rtw.isPerAvgTimeStep();
			if (isPerAver
					&& !tsc.parameter.toUpperCase().startsWith("ELEV")
					&& !tsc.parameter.toUpperCase().startsWith("STOR"))
				tsc.type = TSTYPE_PER_AVER;
			else
				tsc.type = TSTYPE_INST_VAL;
			tsc.interval = rtw.getTimeStepMinutes();
		}
		// Time zone id and raw offset come from the display time-zone service and replace whatever
		// the record carried.
		TimeZoneDisplayService tzds = ServiceLookup.getTimeZoneDisplayService();
		tsc.timeZoneID = tzds.getTimeZone().getID();
		tsc.timeZoneRawOffset = tzds.getTimeZone().getRawOffset();
		return tsc;
	}

	private TimeSeriesContainer buildOverrideTimeSeriesContainer(
			OSVariableTSRef rec, String version, String suffix) {
		if (rec == null)
			return null;
		// Built from the reference's HEC minute times and override values rather than from a
		// TSRecord; returns null when the reference has no times.
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		RssRun rssRun = tabConfig.getOsConfig().getRssRun();
		RunTimeWindow runwin = rssRun.getRunTimeWindow();
		int numberIntervals = runwin.getNumSteps();
		tsc.times = rec.getHECMinutes();

		if (tsc.times == null)
			return null;

		tsc.values = rec.getOvrdValues();
		tsc.numberValues = tsc.times.length;
		// Start and end come from the first and last time, and the count from the length of the
		// times array.
		tsc.startTime = tsc.times[0];
		tsc.endTime = tsc.times[tsc.numberValues - 1];
		tsc.version = version;
		// Elevation targets are labelled Elev in ft, and every other type Flow in cfs.
		if (_varType == OPVAR_TYPE_ELEVTAR) {
			tsc.parameter = "Elev";
			if (suffix != null && suffix.length() > 0)
				tsc.parameter += "-" + suffix;
			tsc.units = "ft";
		} else {
			tsc.parameter = "Flow";
			if (suffix != null && suffix.length() > 0)
				tsc.parameter += "-" + suffix;
			tsc.units = "cfs";
		}

		// overrides are always in per average format,
		// if rest of time series are in per-aver format.
		// if it's elevation it can't be per aver
		boolean isPerAver = runwin.isPerAvgTimeStep();
		if (isPerAver && _varType != OPVAR_TYPE_ELEVTAR)
			tsc.type = TSTYPE_PER_AVER;
		else
			tsc.type = TSTYPE_INST_VAL;
		tsc.interval = runwin.getTimeStepMinutes();
		TimeZoneDisplayService tzds = ServiceLookup.getTimeZoneDisplayService();
		tsc.timeZoneID = tzds.getTimeZone().getID();
		tsc.timeZoneRawOffset = tzds.getTimeZone().getRawOffset();
		return tsc;
	}

	private void addLimitPlotObj(List<OpSupportPlotLine> plotLineList,
			TSRecord timeSeriesRec, String version, String suffix, int viewport) {

		if (timeSeriesRec == null)
			return;

		double[] values;
		
		
		// A limit line is drawn only when RMAConst.isValidValue accepts the limit and it is not 0.
		// Example: a 24-value record named Flow with _maxLimit 5000 gives a 24-entry line of 5000
		// named Flow-MAX.
		if (RMAConst.isValidValue(_maxLimit) && _maxLimit != 0) {

			
			TimeSeriesContainer maxLineTSC = timeSeriesRec
					.getTimeSeriesContainer();

			values = new double[maxLineTSC.values.length];

			Arrays.fill(values, _maxLimit);
			maxLineTSC.values = values;
			maxLineTSC.version = version;
			maxLineTSC.parameter = timeSeriesRec.getParamName();
			if (suffix != null && suffix.length() > 0)
				maxLineTSC.parameter += "-" + suffix;
			maxLineTSC.parameter += "-MAX";
			maxLineTSC.units = timeSeriesRec.getUnits();

			OpSupportTimeSeriesDataSet otsd = new OpSupportTimeSeriesDataSet(maxLineTSC);
			otsd.setDefaultMaxYValue(Double.NEGATIVE_INFINITY);
			otsd.setDefaultMinYValue(Double.NEGATIVE_INFINITY);
			otsd.setDefaultMinYRangeFac(0.01);
			
			// The max line uses fill type 1 in bright red, and the min line below uses fill type 2
			// in bright magenta.
			G2dLineProperties lineProps = new G2dLineProperties();
			lineProps._fillType = 1;
			lineProps._fillPattern = 4;
			lineProps._lineColor = Color.red.brighter();
			lineProps._fillColor = Color.red.brighter();

			plotLineList.add(new OpSupportPlotLine(viewport,otsd, lineProps));
		

		}
		if (RMAConst.isValidValue(_minLimit) && _minLimit != 0) {

		
			

			// The min line asks the record for its container again rather than reusing the max
			// line's.
			TimeSeriesContainer minLineTSC = timeSeriesRec.getTimeSeriesContainer();
			values = new double[minLineTSC.values.length];
			Arrays.fill(values, _minLimit);
			minLineTSC.values = values;
			minLineTSC.version = version;
			minLineTSC.parameter = timeSeriesRec.getParamName();
			if (suffix != null && suffix.length() > 0)
				minLineTSC.parameter += "-" + suffix;
			minLineTSC.parameter += "-MIN";
			minLineTSC.units = timeSeriesRec.getUnits();

			OpSupportTimeSeriesDataSet otsd = new OpSupportTimeSeriesDataSet(minLineTSC);
			otsd.setDefaultMaxYValue(Double.NEGATIVE_INFINITY);
			otsd.setDefaultMinYValue(Double.NEGATIVE_INFINITY);
			otsd.setDefaultMinYRangeFac(0.01);
			
			G2dLineProperties lineProps = new G2dLineProperties();
			lineProps._fillType = 2;
			lineProps._fillPattern = 4;
			lineProps._lineColor = Color.magenta.brighter();
			lineProps._fillColor = Color.magenta.brighter();
			plotLineList.add(new OpSupportPlotLine(viewport,otsd, lineProps));
			}
	}

	public void initCompute(RssRun rssRun) {
		if (rssRun == null)
			return;

		// A run whose alternative has no system is ignored; each reference then receives the run,
		// the tab config and a type id.
		RssSystem system = rssRun.getAlternative().getSystem();
		if (system == null)
			return;

		if (_observedTS != null)
			_observedTS.initCompute(rssRun, tabConfig, OPVAR_COMPTS_ID);
		// The raw reference gets the observed id for local inflow and the editable id for release,
		// elevation target and diversion; for other types it is not initialised.
		if (_rawTS != null) {
			if (_varType == OPVAR_TYPE_LOCAL)
				_rawTS.initCompute(rssRun, tabConfig, OPVAR_OBSTS_ID);
			else if (_varType == OPVAR_TYPE_RELEASE
					|| _varType == OPVAR_TYPE_ELEVTAR
					|| _varType == OPVAR_TYPE_DIVERSION)
				_rawTS.initCompute(rssRun, tabConfig, OPVAR_EDITTS_ID);
		}
		if (_editableTS != null)
			_editableTS.initCompute(rssRun, tabConfig, OPVAR_OBSTS_ID);
		if (_computedTS != null)
			_computedTS.initCompute(rssRun, tabConfig, OPVAR_EDITTS_ID);
		if (_overrideTS != null)
			_overrideTS.initCompute(rssRun, tabConfig, OPVAR_EDITTS_ID);
		if (_inflowTS != null)
			_inflowTS.initCompute(rssRun, tabConfig, OPVAR_EDITTS_ID);

		// Every supporting reference receives the editable id.
		if (_supportingTSRefList != null) {
			for (OSVariableTSRef varTSRef : _supportingTSRefList) {
				varTSRef.initCompute(rssRun, tabConfig, OPVAR_EDITTS_ID);
			}
		}
	}

	public double getValue(int time) {
		// Example: time 10 with _timeShiftSteps -2 reads step 8.
		if (_timeShiftSteps != 0)
			time += _timeShiftSteps;

		switch (_varType) {
		case OPVAR_TYPE_LOCAL:
			if (_editableTS == null)
				return -901.0;
			else
				return _editableTS.getValue(time);
		case OPVAR_TYPE_COMPUTED:
			if (_computedTS == null)
				return -901.0;
			else
				return _computedTS.getValue(time);
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_ELEVTAR:
		case OPVAR_TYPE_DIVERSION:
			// The override wins. A step where the override returns -901.0 falls back to the
			// computed series, and -901.0 comes back when neither series gives another value.
			double val = -901.0;
			if (_overrideTS != null)
				val = _overrideTS.getValue(time);
			if (val == -901.0 && _computedTS != null)
				val = _computedTS.getValue(time);

			return val;
		// Headwater, external and any unknown type read the editable series like local inflow.
		default:
			if (_editableTS == null)
				return -901.0;
			else
				return _editableTS.getValue(time);
		}
	}

	/**
	 * Copies the properties that are in use from sourceProp to draw.
	 */
	private void concatDrawProp(OsiTableProperty draw, OsiTableProperty sourceProp) {
		if (draw == null || sourceProp == null)
			return;

		// Only attributes the source marks as in use are copied, so each merge overwrites just
		// those attributes and leaves the rest as they were.
		if (sourceProp.usingFgColor()) {
			draw.setUseFgColor(true);
			draw.setFgcolor(sourceProp.getFgcolor());
		}

		if (sourceProp.usingBgColor()) {
			draw.setUseBgColor(true);
			draw.setBgcolor(sourceProp.getBgcolor());
		}

		if (sourceProp.usingFont()) {
			draw.setUseFont(true);
			draw.setFontName(sourceProp.getFontName());
		}

		if (sourceProp.usingBold()) {
			draw.setUseBold(true);
			draw.setBold(sourceProp.isBold());
		}
		if (sourceProp.usingItalic()) {
			draw.setUseItalic(true);
			draw.setItalics(sourceProp.isItalics());
		}
	}

	/**
	 * Loops through the list of OSIDrawProperty and fills the drawProp object.
	 */
	public int getDisplayedValueProperties(int time,
			OsiTableProperties propList, OsiTableProperty drawProp) {
		if (propList == null || drawProp == null)
			return -1;

		if (_timeShiftSteps != 0)
			time += _timeShiftSteps;

		// Clears the target, then reads the four series once at the shifted step before any
		// property is tested.
		drawProp.clear();
		List l = propList.getTableProperties();
		int numProps = l.size();
		// concat the properties, n is the top, 0 is the bottom.
		OsiTableProperty osiProp;

		double editableVal = -901.0;
		if (_editableTS != null)
			editableVal = _editableTS.getValue(time);

		double ovrdVal = -901.0;
		if (_overrideTS != null)
			ovrdVal = _overrideTS.getValue(time);

		double obsVal = -901.0;
		if (_observedTS != null)
			obsVal = _observedTS.getValue(time);

		double compVal = -901.0;
		if (_computedTS != null)
			compVal = _computedTS.getValue(time);

		// Walks from the last property to the first; because each later merge overwrites earlier
		// ones, entries near the start of the list win wherever they set the same attribute.
		for (int i = numProps - 1; i >= 0; i--) {
			osiProp = (OsiTableProperty) l.get(i);
			switch (osiProp.getType()) {
			// go up through the list adding to render.
			case TESTID_ISEDITABLE:
				// Grouped as (lookback unprotected and type not elevation target, release or
				// diversion) or step outside lookback, and in either case not a computed variable.
				// Example: a release variable on a step inside a protected lookback gets no
				// editable style.
				if ((!tabConfig.getOsConfig().getProtectLookback()
						&& _varType != OPVAR_TYPE_ELEVTAR
						&& _varType != OPVAR_TYPE_RELEASE
						&& _varType != OPVAR_TYPE_DIVERSION
						|| !tabConfig.getOsConfig().stepIsInLookback(time))
						&& _varType != OPVAR_TYPE_COMPUTED)
					concatDrawProp(drawProp, osiProp);

				break;

			case TESTID_ISCOMPUTED:
				// Computed variables always take this style; other types take it only on steps
				// inside a protected lookback.
				if (_varType == OPVAR_TYPE_COMPUTED) {
					concatDrawProp(drawProp, osiProp);
				} else if (tabConfig.getOsConfig().getProtectLookback()
						&& tabConfig.getOsConfig().stepIsInLookback(time)) {
					concatDrawProp(drawProp, osiProp);
				}

				break;
			case TESTID_ISOVRD:
				// Compared with -901.0 directly rather than through isValidValue.
				if (ovrdVal != -901.0)
					concatDrawProp(drawProp, osiProp);
				break;
			case TESTID_ISOBS:
				// Compares the observed value with the first valid one of override, editable and
				// computed; the style applies when they differ by less than 0.000001.
				if (RMAConst.isValidValue(obsVal)) {
					if (RMAConst.isValidValue(ovrdVal)) {
						if (Math.abs(ovrdVal - obsVal) < 0.000001)
							concatDrawProp(drawProp, osiProp);
					} else if (RMAConst.isValidValue(editableVal)) {
						if (Math.abs(editableVal - obsVal) < 0.000001)
							concatDrawProp(drawProp, osiProp);
					} else if (RMAConst.isValidValue(compVal)) {
						if (Math.abs(compVal - obsVal) < 0.000001)
							concatDrawProp(drawProp, osiProp);
					}
				}
				break;
			case TESTID_GE_MAXLIM:
				// Uses the first valid value of override, editable and computed, and applies the
				// style only when it is strictly above the limit; the min test below needs
				// strictly below.
				if (RMAConst.isValidValue(_maxLimit)) {
					if (RMAConst.isValidValue(ovrdVal)) {
						if (ovrdVal > _maxLimit)
							concatDrawProp(drawProp, osiProp);
					} else if (RMAConst.isValidValue(editableVal)) {
						if (editableVal > _maxLimit)
							concatDrawProp(drawProp, osiProp);
					} else if (RMAConst.isValidValue(compVal)) {
						if (compVal > _maxLimit)
							concatDrawProp(drawProp, osiProp);
					}
				}
				break;
			case TESTID_LE_MINLIM:
				if (RMAConst.isValidValue(_minLimit)) {
					if (RMAConst.isValidValue(ovrdVal)) {
						if (ovrdVal < _minLimit)
							concatDrawProp(drawProp, osiProp);
					} else if (RMAConst.isValidValue(editableVal)) {
						if (editableVal < _minLimit)
							concatDrawProp(drawProp, osiProp);
					} else if (RMAConst.isValidValue(compVal)) {
						if (compVal < _minLimit)
							concatDrawProp(drawProp, osiProp);
					}
				}
				break;
			case TESTID_ISVALID:
				// Applies when neither the override nor the editable value is valid; computed and
				// observed are not considered.
				if (RMAConst.isValidValue(ovrdVal) == false
						&& RMAConst.isValidValue(editableVal) == false) {
					concatDrawProp(drawProp, osiProp);
				}
				break;
			case TESTID_LRGST_VAL:
				// With a valid override, that value must pass isLargest on the override series and
				// also on the editable series, or on the computed series when editable is invalid.
				// Without a valid override, the editable or else the computed value is tested
				// against its own series.
				if (RMAConst.isValidValue(ovrdVal)) {
					if (_overrideTS.isLargest(ovrdVal)) {
						if (RMAConst.isValidValue(editableVal)) {
							if (_editableTS.isLargest(ovrdVal))
								concatDrawProp(drawProp, osiProp);
						} else if (RMAConst.isValidValue(compVal)) {
							if (_computedTS.isLargest(ovrdVal)) {
								concatDrawProp(drawProp, osiProp);
							}
						} else {
							concatDrawProp(drawProp, osiProp);
						}
					}
				} else if (RMAConst.isValidValue(editableVal)) {
					if (_editableTS.isLargest(editableVal))
						concatDrawProp(drawProp, osiProp);
				} else if (RMAConst.isValidValue(compVal)) {
					if (_computedTS.isLargest(compVal))
						concatDrawProp(drawProp, osiProp);
				}
				break;
			case TESTID_SMLST_VAL:
				// Same structure as the largest-value test, using isSmallest.
				if (RMAConst.isValidValue(ovrdVal)) {
					if (_overrideTS.isSmallest(ovrdVal)) {
						if (RMAConst.isValidValue(editableVal)) {
							if (_editableTS.isSmallest(ovrdVal))
								concatDrawProp(drawProp, osiProp);
						} else if (RMAConst.isValidValue(compVal)) {
							if (_computedTS.isSmallest(ovrdVal))
								concatDrawProp(drawProp, osiProp);
						} else {
							concatDrawProp(drawProp, osiProp);
						}
					}
				} else if (RMAConst.isValidValue(editableVal)) {
					if (_editableTS.isSmallest(editableVal))
						concatDrawProp(drawProp, osiProp);
				} else if (RMAConst.isValidValue(compVal)) {
					if (_computedTS.isSmallest(compVal))
						concatDrawProp(drawProp, osiProp);
				}
				break;
			case TESTID_IN_LOOKBACK:
				// Styles every step that the config reports as inside the lookback.
				if (tabConfig.getOsConfig().stepIsInLookback(time))
					concatDrawProp(drawProp, osiProp);

				break;

			}
		}
		// Returns 0 after merging; -1 comes back only when the list or the target is null.
		return 0;
	}

	/**
	 * Checks types and sets value.
	 * 
	 * @param time
	 */
	public void setValue(int time, double val) {
		// The shift is applied first; the value then goes to the override series for release,
		// elevation target and diversion and to the editable series otherwise, and is dropped when
		// that series is absent.
		if (_timeShiftSteps != 0)
			time += _timeShiftSteps;

		switch (_varType) {
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_ELEVTAR:
		case OPVAR_TYPE_DIVERSION:
			if (_overrideTS == null)
				return;
			_overrideTS.setValue(time, val);
			break;
		default:
			if (_editableTS == null)
				return;
			_editableTS.setValue(time, val);
			break;
		}
	}

	public boolean saveData() {
		OSVariableTSRef rosts;
		// Reports success when the target series is absent; otherwise returns that series' own
		// save result.
		boolean saveOp = true;
		switch (_varType) {
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_DIVERSION:
		case OPVAR_TYPE_ELEVTAR:
			if (_overrideTS == null)
				return saveOp;
			rosts = _overrideTS;
			saveOp = rosts.saveData();
			break;
		default:
			if (_editableTS == null)
				return saveOp;
			rosts = _editableTS;
			saveOp = rosts.saveData();
			break;
		}

		return saveOp;
	}

	/**
	 * Refresh data with operator chosen option
	 */
	public void refreshData() {
		// Refreshes every present reference, supporting ones included, whereas saveData writes
		// only one series.
		if (_observedTS != null)
			_observedTS.refreshData();
		if (_editableTS != null)
			_editableTS.refreshData();
		if (this._rawTS != null)
			_rawTS.refreshData();
		if (_computedTS != null)
			_computedTS.refreshData();
		if (_overrideTS != null)
			_overrideTS.refreshData();
		if (_inflowTS != null)
			_inflowTS.refreshData();
		if (_supportingTSRefList != null) {
			for (OSVariableTSRef rosts : _supportingTSRefList) {
				rosts.refreshData();
			}
		}
	}

	/**
	 * Applies the recession method to the override or editable time series,
	 * starting at the given index.
	 */
	public void computeRecession(int startRecessIndex) {

		if (tabConfig == null)
			return;
		// Needs a tab config, run and time window; the time step in minutes is passed along with
		// the recession settings.
		RunTimeWindow rtw = tabConfig.getOsConfig().getRssRun()
				.getRunTimeWindow();
		if (rtw == null)
			return;

		int timeStepMinutes = rtw.getTimeStepMinutes();

		OSVariableTSRef rosts;

		// Only release and diversion recede in the override series; elevation targets and all
		// other types use the editable series here, unlike setValue.
		switch (_varType) {
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_DIVERSION:
			if (_overrideTS == null)
				return;
			rosts = _overrideTS;
			rosts.computeRecession(startRecessIndex, _recessionConst,
					_recessionMethod, timeStepMinutes, _maxRecessPeriod);
			break;
		default:
			if (_editableTS == null)
				return;
			rosts = _editableTS;
			rosts.computeRecession(startRecessIndex, _recessionConst,
					_recessionMethod, timeStepMinutes, _maxRecessPeriod);
			break;
		}
	}

	public void setByIndependentVariable(int tsid, IndependentVariable ivar) {
		OSVariableTSRef rosts = null;
		// Raw, supporting and unknown ids match no case, so the call is ignored for them.
		switch (tsid) {
		case OPVAR_OBSTS_ID:
			if (_observedTS != null)
				rosts = _observedTS;
			break;
		case OPVAR_EDITTS_ID:
			if (_editableTS != null)
				rosts = _editableTS;
			break;
		case OPVAR_COMPTS_ID:
			if (_computedTS != null)
				rosts = _computedTS;
			break;
		case OPVAR_OVRDTS_ID:
			if (_overrideTS != null)
				rosts = _overrideTS;
			break;
		case OPVAR_INFLTS_ID:
			if (_inflowTS != null)
				rosts = _inflowTS;
			break;
		}

		if (rosts != null)
			rosts.setByIndependentVariable(ivar);
	}

	/**
	 * Returns the requested time series as an independent variable; if that
	 * time series is missing, the following ones in id order are tried.
	 */
	public IndependentVariable getAsIndependentVariable(int tsid) {
		if (tabConfig == null)
			return null;

		RssSystem nSystem = tabConfig.getOsConfig().getRssSystem();

		OSVariableTSRef rosts = null;

		// Cases fall through on a missing reference, so a request moves on in the order observed,
		// editable, computed, override, inflow. Example: asking for computed while it is null
		// returns the override's variable. Raw and unknown ids give null.
		switch (tsid) {
		case OPVAR_OBSTS_ID:
			if (_observedTS != null) {
				rosts = _observedTS;
				break;
			}
		case OPVAR_EDITTS_ID:
			if (_editableTS != null) {
				rosts = _editableTS;
				break;
			}
		case OPVAR_COMPTS_ID:
			if (_computedTS != null) {
				rosts = _computedTS;
				break;
			}
		case OPVAR_OVRDTS_ID:
			if (_overrideTS != null) {
				rosts = _overrideTS;
				break;
			}
		case OPVAR_INFLTS_ID:
			if (_inflowTS != null)
				rosts = _inflowTS;
			break;
		}

		if (rosts != null)
			return rosts.getAsIndependentVariable(nSystem);

		return null;
	}

	public Element getElement(int tsId) {
		if (tabConfig == null)
			return null;

		RssSystem system = tabConfig.getOsConfig().getRssSystem();

		int elid = -1;

		// An absent reference leaves elid at -1, which is still passed to findElement; unknown ids
		// return null before the system is used.
		switch (tsId) {
		case OPVAR_OBSTS_ID:
			if (_observedTS != null)
				elid = _observedTS.getElementID();
			break;
		case OPVAR_EDITTS_ID:
			if (_editableTS != null)
				elid = _editableTS.getElementID();
			break;
		case OPVAR_COMPTS_ID:
			if (_computedTS != null)
				elid = _computedTS.getElementID();
			break;
		case OPVAR_OVRDTS_ID:
			if (_overrideTS != null)
				elid = _overrideTS.getElementID();
			break;
		case OPVAR_INFLTS_ID:
			if (_inflowTS != null)
				elid = _inflowTS.getElementID();
			break;
		default:
			return null;
		}

		Element el = system.findElement(elid);

		return el;
	}

	public void setTabConfig(OpSupportTabConfig config) {
		// Needed after the no-argument constructor, since most lookups go through the tab config.
		tabConfig = config;
	}

	public void setToObs(int time) {
		OSVariableTSRef rosts;
		// Copies from the observed reference into the override series for release, elevation
		// target and diversion, or into the editable series otherwise; the observed reference is
		// passed even when it is null.
		switch (_varType) {
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_ELEVTAR:
		case OPVAR_TYPE_DIVERSION:
			if (_overrideTS == null)
				return;
			rosts = _overrideTS;
			rosts.setToObs(time, _observedTS);
			break;
		default:
			if (_editableTS == null)
				return;
			rosts = _editableTS;
			rosts.setToObs(time, _observedTS);
			break;
		}
	}

	public void calcLocal(int ntime) {
		// Only local inflow acts: its editable series is computed from the observed and computed
		// references, and every other type does nothing.
		switch (_varType) {
		case OPVAR_TYPE_LOCAL:
			if (_editableTS == null)
				return;
			_editableTS.calcLocal(ntime, _observedTS, _computedTS);
			break;
		case OPVAR_TYPE_COMPUTED:
		case OPVAR_TYPE_HEADWATER:
		case OPVAR_TYPE_EXTERNTS:
		case OPVAR_TYPE_ELEVTAR:
			break;
		default:
			break;
		}
	}

	public void clearTimeSeries(int stime, int etime) {
		OSVariableTSRef rosts;
		// Clears the given step range in the same target series that setValue writes to.
		switch (_varType) {
		case OPVAR_TYPE_RELEASE:
		case OPVAR_TYPE_ELEVTAR:
		case OPVAR_TYPE_DIVERSION:
			if (_overrideTS == null)
				return;
			rosts = _overrideTS;
			rosts.clearTimeSeries(stime, etime);
			break;
		default:
			if (_editableTS == null)
				return;
			rosts = _editableTS;
			rosts.clearTimeSeries(stime, etime);
			break;
		}
	}

	public void setMaxLimit(double maxLim) {
		_maxLimit = maxLim;
	}

	public void setMinLimit(double minLim) {
		_minLimit = minLim;
	}

	public double getMaxLimit() {
		return _maxLimit;
	}

	public double getMinLimit() {
		return _minLimit;
	}

	static public int getTypeIDbyName(String typeName) {
		// Case-insensitive match against OPVAR_TYPE_STRARRAY; for example, local inflow returns 1,
		// while null, empty or unknown names return -1.
		if (typeName == null || typeName.isEmpty()) {
			return -1;
		}
		for (int i = 0, n = OPVAR_TYPE_STRARRAY.length; i < n; i++)
			if (OPVAR_TYPE_STRARRAY[i].equalsIgnoreCase(typeName))
				return i;
		return -1;
	}

	public List<OSVariableTSRef> getSupportingTSRefList() {
		if (_supportingTSRefList == null) // list isn't always read from file,
											// but will added from time series
											// maker gui.
			_supportingTSRefList = new ArrayList();
		return _supportingTSRefList;
	}

	public double getMaxRecessionPeriod() {
		return _maxRecessPeriod;
	}

	public void setMaxRecessionPeriod(double days) {
		_maxRecessPeriod = days;
	}

	public void setViewport(int viewportNum) {
		_viewport = viewportNum;
	}

	public int getViewport() {
		return _viewport;
	}

	public Vector getActiveTSProxies(Vector tsProxies, int pathID, RssAlt rssAlt) {
		// Each supporting reference receives the vector returned by the previous one, so the
		// result is whatever the last one returned; with no supporting list the argument comes
		// back as given.
		if (_supportingTSRefList != null) {
			for (OSVariableTSRef tsRef : _supportingTSRefList) {
				tsProxies = tsRef.getActiveTSProxies(tsProxies, pathID, rssAlt);
			}
		}
		return tsProxies;
	}
}
