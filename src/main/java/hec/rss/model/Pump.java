/*
 * Computes how much a set of identical pump units can move at a given headwater, and stores the
 * pump inputs that feed that calculation. An adjustable flow owns the pump. The pump records its
 * volume and flow results in two time series held by the adjustable flow; updateTSProxyList adds
 * those series, and initialize fetches them before setPumpVolAndFlow writes to them.
 * computeMaximumCapacity finds the tailwater elevation, either on the adjustable flow or on the
 * nearest ancestor that has one. It counts the units whose operating limits allow the current
 * tailwater and head, and multiplies that count by the capacity of one unit.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.data.Parameter;
import hec.heclib.dss.DSSPathname;
import hec.heclib.util.doubleArrayContainer;
import hec.io.DSSIdentifier;
import hec.lang.NamedType;
import hec.model.PairedValues;
import hec.model.RunTimeStep;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;
import hec.util.XMLUtilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import rma.util.DSSPathPartGenerator;
import rma.util.RMAConst;

/**
 * Class contains the data, time series information for pumps. This is the class
 * which defines what a pump is for the adjustable flow.
 */

public class Pump extends NamedType implements RssModelVariableConstants,
		AltInputReportInfc
{
	AdjustableFlow _adjustableFlow;

	/**
	 * Row i holds the limit for pump unit i: X is the minimum tailwater elevation and Y is the
	 * maximum head, as canOperatePumpUnit and outputReport read them.
	 */
	PairedValues m_operatingLimits = new PairedValues();

	/**
	 * This field caches the result of getAssociatedTailwater, and it stays null while no tailwater
	 * has been found.
	 */
	private transient TailwaterElevation associatedTailwater = null;

	int m_numberPumps = 1;

	int m_pumpCapacityType = PUMP_CAPACITY_CONSTANT;

	double m_pumpCapacityConstant = 0.0d;

	/**
	 * This is the capacity of one unit as a function of head, and it is used only when
	 * m_pumpCapacityType is PUMP_CAPACITY_FUNCTION_OF_HEAD.
	 */
	PairedValues m_pumpCapacityFunction = new PairedValues();

	public static final int PUMP_CAPACITY_CONSTANT = 0;

	public static final int PUMP_CAPACITY_FUNCTION_OF_HEAD = 1;

	private transient doubleArrayContainer pumpVolumeContainer;

	private transient doubleArrayContainer pumpFlowContainer;

	public Pump(AdjustableFlow adjustableFlow)
	{
		super();
		this._adjustableFlow = adjustableFlow;
	}

	public Pump()
	{
		super();
	}

	public void setNumberOfPumps(int n_pumps)
	{
		m_numberPumps = n_pumps;

	}

	public int getNumberOfPumps()
	{
		return m_numberPumps;
	}

	/**
	 * The parameter ids and unit system are stamped on each call, so the table always matches the
	 * owning adjustable flow; this requires _adjustableFlow to be non-null.
	 */
	public PairedValues getOperatingLimitFunction()
	{
		m_operatingLimits.setParamYId(Parameter.PARAMID_ELEV);
		m_operatingLimits.setParamXId(Parameter.PARAMID_ELEV);
		m_operatingLimits.setUnitSystem(_adjustableFlow.getUnitSystem());
		return m_operatingLimits;
	}

	public PairedValues getPumpCapacityFunction()
	{
		m_pumpCapacityFunction.setParamYId(Parameter.PARAMID_FLOW);
		m_pumpCapacityFunction.setParamXId(Parameter.PARAMID_ELEV);
		m_pumpCapacityFunction.setUnitSystem(_adjustableFlow.getUnitSystem());
		return m_pumpCapacityFunction;
	}

	public double getPumpCapacityConstant()
	{
		return m_pumpCapacityConstant;
	}

	public void setPumpCapacityConstant(double capacity)
	{
		m_pumpCapacityConstant = capacity;
	}

	/**
	 * Only the capacity table gets the unit system here; the operating limits take theirs from
	 * getOperatingLimitFunction.
	 */
	public void setUnitSystem(int unitSystem)
	{
		m_pumpCapacityFunction.setUnitSystem(unitSystem);
	}

	/**
	 * @return Returns the _adjustableFlow.
	 */
	public AdjustableFlow getAdjustableFlow()
	{
		return _adjustableFlow;
	}

	/**
	 * @param flow The _adjustableFlow to set.
	 */
	public void setAdjustableFlow(AdjustableFlow flow)
	{
		_adjustableFlow = flow;
	}

	public int getPumpCapacityType()
	{
		return m_pumpCapacityType;
	}

	public void setPumpCapacityType(int capacityType)
	{
		m_pumpCapacityType = capacityType;
	}

	/**
	 * Method to append the pump TSRecordProxys used by this Element
	 * for condition 0.
	 */
	public void getActiveTSRecordProxies(Vector rec_vector, int condition)
	{
		// Pump records are reported only for condition 0, and other conditions add nothing.
		if (condition == 0)
		{
			RssTSLocationObject adjustable = getAdjustableFlow();
			if (adjustable == null)
				return;
			TSRecordProxy proxy = adjustable
					.getTSRecordProxy(VID_PUMP_VOL);
			if (proxy != null)
				rec_vector.addElement(proxy);

			proxy = adjustable.getTSRecordProxy(VID_PUMP_FLOWAVG);
			if (proxy != null)
				rec_vector.addElement(proxy);
		}
	}

	public void updateTSProxyList()
	{
		RssTSLocationObject adjustable = getAdjustableFlow();
		if (adjustable == null)
			return;
		TSRecordProxy proxy = adjustable
				.getTSRecordProxy(VID_PUMP_VOL);
		if (proxy == null)
			adjustable.addTSRecordProxy(VID_PUMP_VOL);

		proxy = adjustable.getTSRecordProxy(VID_PUMP_FLOWAVG);
		if (proxy == null)
			adjustable.addTSRecordProxy(VID_PUMP_FLOWAVG);
	}

	/**
	 * Without a tailwater the head cannot be computed, so initialization fails before the series
	 * are even looked up.
	 */
	public boolean initialize()
	{
		TailwaterElevation toe = getAssociatedTailwater();
		if ( toe == null )
		{
			_adjustableFlow.getElement().getSystem().printErrorMessage(
				"Pump Error : Missing Tailwater");
			return false;
		}

		RssTSLocationObject adjustable = getAdjustableFlow();
		if (adjustable == null)
			return false;
		// VID_PUMP_VOL holds pump volume and VID_PUMP_FLOWAVG pump flow; setPumpVolAndFlow writes both.
		pumpVolumeContainer = adjustable
				.getTSContainer(VID_PUMP_VOL);
		pumpFlowContainer = adjustable
				.getTSContainer(VID_PUMP_FLOWAVG);

		if (pumpVolumeContainer == null || pumpFlowContainer == null)
		{
			_adjustableFlow.getElement().getSystem().printErrorMessage(
				"Pump Error : failed to initialize pump time series");
			return false;
		}

		return true;
	}


	/**
	 * This needs a successful initialize, because both containers are assigned there, and
	 * timeStep.step must lie inside their arrays.
	 */
	public void setPumpVolAndFlow(RunTimeStep timeStep, double volume, double flow)
	{
		pumpVolumeContainer.array[timeStep.step] = volume;
		pumpFlowContainer.array[timeStep.step] = flow;
	}


	/**
	 * An index that has no matching limit row means that unit cannot run. For example, with limits
	 * (95, 12), a tailwater of 100 and a head of 10 allow the unit, but a head of 13 does not.
	 */
	public boolean canOperatePumpUnit(int index, double tailWaterElevation,
		double head)
	{
		if (index < 0 || index >= m_operatingLimits.size()) 
			return false;
		double limitTWE = m_operatingLimits.getXArray()[index];
		double limitHead = m_operatingLimits.getYArray()[index];
		
		if (tailWaterElevation >= limitTWE && head <= limitHead)
			return true;
		return false;
	}

	public double computePumpUnitCapacity(double head)
	{
		if( m_pumpCapacityType == PUMP_CAPACITY_CONSTANT )
			return m_pumpCapacityConstant;
		else
			return m_pumpCapacityFunction.interpolate(head);
	}


	/**
	 * @return Returns the associatedTailwater.
	 * This returns the tailwater element that is explicitly or implicitly
	 * linked upward to this adjustible flow.
	 */
	public TailwaterElevation getAssociatedTailwater()
	{
		// The search happens only while nothing is cached, so a missing tailwater is looked for
		// again on each call.
		if( associatedTailwater == null )
		{
			if (_adjustableFlow.hasTailElev())
			{
				associatedTailwater = _adjustableFlow.getTailwaterElevation();
			}
			else
			{
				// The search climbs from the element's parent to the root and stops at the first
				// TailElevContainer that actually has a tailwater elevation.
				Element e = _adjustableFlow.getElement().getParent();
				while (e != null)
				{
					if (e instanceof TailElevContainer)
					{
						TailElevContainer tienr = (TailElevContainer) e;
						if (tienr.hasTailElev())
						{
							associatedTailwater = tienr.getTailwaterElevation();
							break;
						}
					}
					e = e.getParent();
				}
			}
		}

		return associatedTailwater;
	}


	/**
	 * @return Returns the associatedTailwater elevation.
	 * This returns the tailwater elevation from the tailwater io element that 
	 * is explicitly or implicitly
	 * linked upward to this adjustible flow, or negative infinity if there
	 * is none.
	 */
	public double getTailwaterElevation(RunTimeStep timeStep)
	{
		if( associatedTailwater == null )
			associatedTailwater = getAssociatedTailwater();

		if (associatedTailwater == null)
			return Double.NEGATIVE_INFINITY;
		return associatedTailwater.getElevation(timeStep);

	}

	public double computeMaximumCapacity(RunTimeStep timeStep, double headwaterElev)
	{

		// An invalid headwater, a missing step or a missing tailwater gives zero capacity instead
		// of an error.
		if (timeStep == null || !RMAConst.isValidValue(headwaterElev))
			return 0.0d;
		double twe = getTailwaterElevation(timeStep);
		if( twe == Double.NEGATIVE_INFINITY )
			return 0.0d;

		int nPumpsOperating = 0;
		double pumpHead = headwaterElev - twe;

		// Each unit is checked against its own limit row. For example, with a headwater of 110 and
		// a tailwater of 100 the head is 10; limits (95, 12) let unit 0 run, (105, 15) stop unit
		// 1, and the result is 1 × the unit capacity.
		for (int iPump = 0; iPump < getNumberOfPumps(); iPump++)
		{
			if (canOperatePumpUnit(iPump, twe, pumpHead) == true)
				nPumpsOperating++;
		}

		double capacity = 0.0d;

		if (m_pumpCapacityType == PUMP_CAPACITY_CONSTANT)
		{
			capacity = m_pumpCapacityConstant;
		}
		else
		{
			// The head-based capacity is read from the table at the current head, the same head
			// that is used for the limit checks.
			capacity = m_pumpCapacityFunction.interpolate(pumpHead);
		}

		return (double)nPumpsOperating * capacity;

	}

	/**
	 * This method should be called before the pump is serialized.
	 * It sets the DSS identifier of the pump capacity function.
	 */
	public void setupForSerialization()
	{

		// This builds a DSS path for the capacity table: the A part is the reservoir name, the B
		// part is the flow name joined with "Op Head", and the C part is elevation-flow. The
		// operating limits get no identifier here.
		String name;
		DSSPathname pathname = new DSSPathname();
		DSSPathPartGenerator generator = new RSimDssPathPartGenerator();

		String reservoirName;

		reservoirName = _adjustableFlow.getElement().getTopParent().getName();

		PairedValues pvs;
		ArrayList nameList;
		RssSystem system;

		nameList = new ArrayList();
		nameList.add(reservoirName);

		pathname.setAPart(generator.generatePathnamePart(nameList, ""));

		system = _adjustableFlow.getSystem();
		String dssPairedDataFilePath = _adjustableFlow.getElement().getSystem()
				.getDssPairedDataFilePath();

		pvs = getPumpCapacityFunction();
		if (pvs != null)
		{
			nameList.clear();
			nameList.add(_adjustableFlow.getName());
			nameList.add("Op Head");
			// When the system is available, it makes the B part unique among its other paths;
			// otherwise the generator simply joins the parts.
			if (system != null)
				name = system.generateUniquePathPart(nameList, "-");

			else
				name = generator.generatePathnamePart(nameList, "-");

			pathname.setBPart(name);
			pathname.setCPart(Parameter.getParamString(Parameter.PARAMID_ELEV)
					+ "-" + Parameter.getParamString(Parameter.PARAMID_FLOW));
			name = pathname.getPathname();
			pvs.setDssIdentifer(new DSSIdentifier(dssPairedDataFilePath, name));
		}

	}

	/**
	 * Both PairedValues tables are cloned so that edits to the copy do not change this pump; the
	 * other fields are copied as they stand. Null is returned when cloning is not supported.
	 */
	public synchronized Object clone()
	{
		try
		{
			Pump c = (Pump) super.clone();

			if (this.m_pumpCapacityFunction != null)
				c.m_pumpCapacityFunction = (PairedValues) this.m_pumpCapacityFunction
						.clone();

			if (this.m_operatingLimits != null)
				c.m_operatingLimits = (PairedValues) this.m_operatingLimits
						.clone();
			return c;
		}
		catch (CloneNotSupportedException e)
		{
		}

		return null;
	}

	/**
	 * This reads a field of this class by reflection and hands access failures on to the
	 * superclass.
	 */
	public Object getFieldObject(Field field)
	{
		try
		{
			Object obj;
			obj = field.get(this);
			return obj;
		}
		catch (IllegalAccessException e)
		{
			return super.getFieldObject(field);
		}
	}

	/**
	 * Setting a field falls back to the superclass when access is refused or the value does not
	 * fit the field's type.
	 */
	public boolean setFieldObject(Field field, Object value)
	{
		try
		{
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException e)
		{
			return super.setFieldObject(field, value);
		}
		catch (IllegalArgumentException e2)
		{
			return super.setFieldObject(field, value);
		}
	}

	
	/**
	 * Capacity is written as one constant attribute or as head and capacity arrays, depending on
	 * the capacity type; an unknown type writes neither.
	 */
	public void outputReport(AlternativeInputReport altReport,
		org.jdom.Element parent)
	{
		parent.setAttribute("Number_Of_Pumps",
			Integer.toString(m_numberPumps));

		org.jdom.Element elem = new org.jdom.Element(
			"Pump_Operating_Limits_MinTailElev");
		parent.addContent(elem);

		XMLUtilities.createArrayElements(elem,
			m_operatingLimits.getXArray());

		elem = new org.jdom.Element("Pump_Operating_Limits_MaxHead");
		parent.addContent(elem);
		XMLUtilities.createArrayElements(elem, m_operatingLimits.getYArray());

		if (m_pumpCapacityType == PUMP_CAPACITY_CONSTANT)
		{
			parent.setAttribute("Constant_Pump_Capacity",
				Double.toString(m_pumpCapacityConstant));
		}
		else if (m_pumpCapacityType == PUMP_CAPACITY_FUNCTION_OF_HEAD)
		{
			elem = new org.jdom.Element("Pump_Capicity_Head");
			parent.addContent(elem);

			XMLUtilities.createArrayElements(elem,
				m_pumpCapacityFunction.getXArray());

			org.jdom.Element capacity = new org.jdom.Element("Capacity");
			parent.addContent(capacity);
			XMLUtilities.createArrayElements(capacity,
				m_pumpCapacityFunction.getYArray());

		}

	}

}
