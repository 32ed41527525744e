/*
 * Builds display tables (reservoir, flow, stage, power and gate summaries) for the elements of an
 * RssSystem. Each table is an Object[][] made of a name row per element followed by labelled value
 * rows. Values come from one of two sources. The Map-based builders look up three-number arrays
 * under keys of the form "PREFIX|name|paramName" in a summary table. That table is taken from
 * _collectionRunMap by a caller's key, with _tsSummaryTable as the fallback. The RssRun-based
 * builders instead read one value at a single time from DSS through getDataPoint. The object can
 * also load its own fields from a file named by an identifier, and it reloads that file when a
 * callback notification says the file was modified.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.ParameterString;
import hec.data.Units;
import hec.heclib.util.HecTime;
import hec.io.AsciiSerializable;
import hec.io.DSSIdentifier;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.io.TimeSeriesContainer;
import hec.lang.NamedType;
import hec.lang.UserId;
import hec.model.ModelVariable;
import hec.model.TSRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import mil.army.usace.hec.rmi.csinterface.CallBackInterface;
import mil.army.usace.hec.rmi.csinterface.DSSManager;
import mil.army.usace.hec.rmi.io.HecAsciiDeserializer;
import mil.army.usace.hec.rmi.io.HecFileImpl;
import mil.army.usace.hec.rmi.server.RemoteWrapper;
import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.util.RMASort;

/**
 * Shared state is the summary tables, the unit system applied to every ParamDouble, and the
 * identifier and callback used for reloading. notify is the CallBackInterface entry point that the
 * registered callback passes messages to.
 */
public class RssOutput extends NamedType implements
		AsciiSerializable, RssModelVariableConstants, RssReturnStatusConstants, Serializable, CallBackInterface {
	/**
	 * Maps a caller's key (a time or label string) to a Hashtable of summary arrays. Each inner
	 * table maps "PREFIX|name|paramName" to a double[] whose first three entries are read by
	 * index. Entries are added only through addTSRecordSummaryTable.
	 */
	Hashtable<String, Hashtable> _collectionRunMap = new Hashtable<String, Hashtable>();
	/**
	 * Fallback table used whenever a key has no entry in _collectionRunMap. It starts empty, so a
	 * lookup with an unknown key still builds a full table whose value cells stay null. The
	 * builders return null only if this field has been set to null, for example through
	 * setFieldObject.
	 */
	Hashtable _tsSummaryTable = new Hashtable();
	/**
	 * Unit system passed to every ParamDouble the builders create. It is changed through
	 * setUnitSystem, which validates it, or by reflection through setFieldObject.
	 */
	int     m_unitSystem  = 1;
	/**
	 * Set by setIdentifier. Read by readFile() and by notify to reload the file, so both need
	 * setIdentifier to have run first.
	 */
	private Identifier              _identifier;
	/**
	 * Created and registered in setIdentifier. removeCallBack unregisters it and sets it back to
	 * null.
	 */
	private RmiFileCallBackImpl     _callBack;


	/************************************************************************/
	/************************    set unit system   **************************/
	/************************************************************************/

	/**
	 set the unit system to be displayed for this object

	 @param unitSys UnitConstants
	 **/
	public void setUnitSystem(int unitSys){
		// The check comes before the assignment, so an invalid value throws and leaves the
		// previous unit system in place.
		if(!Units.isValidUnitsSystem(unitSys)){
			throw new IllegalArgumentException("ERROR <"+this.getClass().getName()+".setUnitSystem()> : Invalid Unit System being set!");
		}
		m_unitSystem = unitSys;
	}

	/*****************************************************************************/
	/*************************   getReservoirSummaryStrArray      ****************/
	/*****************************************************************************/

	/**
	 get all output data at "time" for all reservoirs in "system" as an Object[][] array

	 @param system RssSystem
	 @param time   String
	 @return Object[][]
	 **/
	public Object[][]     getReservoirSummaryStrArray ( RssSystem system, String time ) {
		// Hashtable.get throws NullPointerException on a null key, so time must not be null here.
		// The same holds for the other String-keyed dispatch methods below.
		Map             sumTable;
		// A time with no stored table falls back silently to _tsSummaryTable, so callers cannot
		// tell the two cases apart from the result.
		if ( (sumTable=(Map)_collectionRunMap.get(time)) != null ) {
			return getReservoirSummaryStrArray ( system, sumTable );
		}
		if ( _tsSummaryTable != null ) {
			return getReservoirSummaryStrArray ( system, _tsSummaryTable );
		}
		return null;
	}

	/**
	 * Returns five rows per reservoir: name, storage, elevation, controlled release and
	 * uncontrolled spill. Columns 1 to 3 hold values taken from tsTable. Column 4 is set only on
	 * name rows.
	 */
	public Object[][]     getReservoirSummaryStrArray ( RssSystem system, Map tsTable ) {
		if ( system == null )
			return null;

		// Proxies are refreshed before any TSRecordProxy is fetched below. Every builder in this
		// class does this before reading proxies.
		system.updateTSProxyList();

		// Sort the reservoirs by name
		Vector            reservoirVector=system.getElementVectorByClass ( ReservoirElement.class.getName() );
		// The names are collected in the same order as reservoirVector, so each name stays paired
		// with its element for the sort call.
		Vector            names         =new Vector();

		for ( Enumeration all=reservoirVector.elements();all.hasMoreElements();) {
			names.addElement(((Element)(all.nextElement())).getName());
		}
		RMASort.quickSort ( names, reservoirVector );

		// The row count is exactly five per reservoir because index advances five times per loop
		// pass, whether or not data is found. For example, 3 reservoirs give 15 rows of 5 columns.
		Object[][] table=new Object[reservoirVector.size()*5][5];

		int               index=0;
		// This "1" goes in the last column of name rows only. Value rows leave that column null.
		String            yesnoFlag="1";

		// Loop through the reservoirs, get their output, and add it to the table
		// All outflows of a reservoir are lumped together
		for (int i=0;i<reservoirVector.size();++i) {
			ReservoirElement reservoir=(ReservoirElement)(reservoirVector.elementAt(i));

			// Reservoir name
			table[index][0]=reservoir.getName();
			table[index][4]=yesnoFlag;
			++index;

			// Get reservoir storage
			RssTSLocationObject storObj  =(RssTSLocationObject)(reservoir.getStorageFunction());
			// Variable 11 of the storage function feeds the storage row. If the proxy or its table
			// entry is missing, the row stays all null, but index still advances so the five-row
			// layout per reservoir holds.
			TSRecordProxy       tsRecProx=storObj.getTSRecordProxy ( 11 );

			if ( tsRecProx != null ) {
				// The key is "REG|" plus the proxy name, "|", and its parameter name. Columns 1, 2
				// and 3 then take values[0], values[2] and values[1] in that order, and every
				// Map-based builder keeps this same index order.
				double[]          values   =(double[])(tsTable.get("REG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));

				if ( values != null ) {
					table[index][0]=new ParameterString(ModelConst.STORAGE_LONG_NAME + " (%S)",Parameter.PARAMID_STOR);
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_STOR,m_unitSystem,2);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_STOR,m_unitSystem,2);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_STOR,m_unitSystem,2);
				}
			}

			// next row
			++index;

			// Get reservoir elevation
			storObj  =(RssTSLocationObject)(reservoir.getStorageFunction());
			// Variable 10 of the same storage function feeds the elevation row, handled the same
			// way as storage.
			tsRecProx=storObj.getTSRecordProxy ( 10 );
			if ( tsRecProx != null ) {
				double[]          values   =(double[])(tsTable.get("REG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));
				if ( values != null ) {
					table[index][0]=new ParameterString(ModelConst.ELEVATION_LONG_NAME + " (%S)",Parameter.PARAMID_ELEV);
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_ELEV,m_unitSystem,2);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_ELEV,m_unitSystem,2);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_ELEV,m_unitSystem,2);
				}
			}

			// next row
			++index;

			// Get controlled release
			Vector          flowElements=reservoir.getElementsByClass ( AdjustableFlow.class,null );
			// These accumulators are kept in column order, so outflow[1] sums each vals[2] and
			// outflow[2] sums each vals[1]. For example, flows [100,20,300] and [50,10,200] give
			// columns 150, 500 and 30.
			double[]        outflow     =new double[3];
			for ( int m=0;m<flowElements.size();++m ) {
				Element           element       =(Element)(flowElements.elementAt(m));
				// The downstream node is used without a null check here, unlike the flow summary
				// builders, which test it.
				RssNode           outflowNode   =element.getDownstreamNode();
				TSRecordProxy     flowRecordProxy;

				// Only node variable 0 is read. A flow whose node has no proxy or no table entry
				// adds nothing to the sums.
				if ( (flowRecordProxy=outflowNode.getTSRecordProxy ( 0 )) != null ) {
					double[]          vals   =(double[])(tsTable.get("REG|" + flowRecordProxy.getName() + "|" + flowRecordProxy.getParamName()));

					if ( vals != null ) {
						outflow[0]+=vals[0];
						outflow[1]+=vals[2];
						outflow[2]+=vals[1];
					}
				}
			}

			// This row is written even when the reservoir has no AdjustableFlow elements, in which
			// case it shows zeros.
			table[index][0]=new ParameterString("Controlled Release (%S)",Parameter.PARAMID_FLOW);
			table[index][1]=new ParamDouble(outflow[0],Parameter.PARAMID_FLOW,m_unitSystem,2);
			table[index][2]=new ParamDouble(outflow[1],Parameter.PARAMID_FLOW,m_unitSystem,2);
			table[index][3]=new ParamDouble(outflow[2],Parameter.PARAMID_FLOW,m_unitSystem,2);

			// next row
			++index;

			// Get un-controlled spill
			Vector          spillElements=reservoir.getElementsByClass ( Spillway.class,null );
			// Spill sums follow the same index order as the release sums above.
			double[]        spill        =new double[3];
			for ( int m=0;m<spillElements.size();++m ) {
				Element           element     =(Element)(spillElements.elementAt(m));
				RssNode           spillNode   =element.getDownstreamNode();
				TSRecordProxy     flowRecordProxy;

				if ( (flowRecordProxy=spillNode.getTSRecordProxy ( 0 )) != null ) {
					double[]          vals   =(double[])(tsTable.get("REG|" + flowRecordProxy.getName() + "|" + flowRecordProxy.getParamName()));

					if ( vals != null ) {
						spill[0]+=vals[0];
						spill[1]+=vals[2];
						spill[2]+=vals[1];
					}
				}
			}

			// As with the release row, this row is always written and shows zeros when no spillway
			// contributes.
			table[index][0]=new ParameterString("Uncontrolled Spill (%S)",Parameter.PARAMID_FLOW);
			table[index][1]=new ParamDouble(spill[0],Parameter.PARAMID_FLOW,m_unitSystem,2);
			table[index][2]=new ParamDouble(spill[1],Parameter.PARAMID_FLOW,m_unitSystem,2);
			table[index][3]=new ParamDouble(spill[2],Parameter.PARAMID_FLOW,m_unitSystem,2);

			// next row
			++index;
		}

		return table;
	}

	/**
	 get all output data for currently loaded run for all reservoirs in "system" as an Object[][] array

	 @param system RssSystem
	 @param time   String
	 @param run    RssRun
	 @return Object[][]
	 **/
	public Object[][]     getReservoirSummaryStrArray ( RssSystem system, String time, RssRun run, String timeSeriesLabel ) {
		// This DSS-backed variant fills only three columns per row: label, one value at the given
		// time, and the "1" flag in column 2.
		if ( (system == null) || (run == null) || (time == null) ) {
			return null;
		}

		system.updateTSProxyList();

		// Sort the reservoirs by name
		Vector            reservoirVector=system.getElementVectorByClass ( ReservoirElement.class.getName() );
		Vector            names         =new Vector();
		for ( int m=0;m<reservoirVector.size();++m ) {
			names.addElement(((Element)(reservoirVector.get(m))).getName());
		}
		RMASort.quickSort ( names, reservoirVector );
		// There are five rows per reservoir, as in the Map version, but each row has only three
		// columns.
		Object[][]        table =new Object[reservoirVector.size()*5][3];
		int               index =0;
		String            yesno ="1";

		// One identifier is reused for every read, and getDataPoint overwrites its path, file and
		// time window on each call.
		DSSIdentifier     id    =new DSSIdentifier();
		// The time string is parsed once and used as both the start and the end of every read
		// window.
		HecTime           hectime=new HecTime(time);
		DSSManager        dssFile       =run.getDSSFileManager();
		// The run's output F part is saved and temporarily replaced by timeSeriesLabel. It is put
		// back after the loop so the run's own setting is unchanged for later callers.
		String            oldFPart=run.getOutputFPart();
		if ( timeSeriesLabel != null ) {
			run.setOutputFPart ( timeSeriesLabel );
		}

		// Loop through the reservoirs, get their output, and add it to the table
		// All outflows of a reservoir are lumped together
		for (int i=0;i<reservoirVector.size();++i) {
			ReservoirElement reservoir=(ReservoirElement)(reservoirVector.elementAt(i));

			table[index][0] = reservoir.getName();
			table[index][2] = yesno;
			++index;

			// Get reservoir storage
			RssTSLocationObject storObj=(RssTSLocationObject)(reservoir.getStorageFunction());
			TSRecordProxy         tsRecProx = storObj.getTSRecordProxy ( 11 );

			if ( tsRecProx != null ) {
				// The regulated output data set supplies the DSS record for the storage proxy.
				TSDataSet             tsData    = run.getRegOutputTSData();
				table[index][0]=new ParameterString(ModelConst.STORAGE_LONG_NAME + " (%S)",Parameter.PARAMID_STOR);
				// A failed or empty read returns negative infinity, and that value is shown in the
				// cell as is.
				double                value     = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
				table[index][1]=new ParamDouble(value,Parameter.PARAMID_STOR,m_unitSystem,2);
			}

			// next row;
			++index;

			// Get reservoir elevation
			storObj=(RssTSLocationObject)(reservoir.getStorageFunction());
			tsRecProx=storObj.getTSRecordProxy ( 10 );
			if ( tsRecProx != null ) {
				TSDataSet             tsData    = run.getRegOutputTSData();
				table[index][0]=new ParameterString(ModelConst.ELEVATION_LONG_NAME + " (%S)",Parameter.PARAMID_ELEV);
				double                value     = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
				table[index][1]=new ParamDouble(value,Parameter.PARAMID_ELEV,m_unitSystem,2);
			}

			// next row
			++index;

			// Get controlled release
			Vector          flowElements=reservoir.getElementsByClass ( AdjustableFlow.class,null );
			// The label and value are set inside the loop, and the ParamDouble is replaced on each
			// pass with the running total. For example, releases of 100 then 50 end as 150. If no
			// outflow node has a proxy, this row stays entirely null.
			double            release  =0.;
			for ( int m=0;m<flowElements.size();++m ) {
				Element           element     =(Element)(flowElements.elementAt(m));
				RssNode           outflowNode = element.getDownstreamNode();
				TSRecordProxy     flowRecordProxy;
				if ( (flowRecordProxy=outflowNode.getTSRecordProxy ( 0 )) != null ) {
					TSDataSet             tsData    = run.getRegOutputTSData();
					table[index][0]=new ParameterString("Controlled Release (%S)",Parameter.PARAMID_FLOW);
					release += getDataPoint( tsData, flowRecordProxy, hectime, id, dssFile );
					table[index][1]=new ParamDouble(release,Parameter.PARAMID_FLOW,m_unitSystem,2);
				}
			}

			// next row
			++index;

			// Get un-controlled spill
			Vector          spillElements=reservoir.getElementsByClass ( Spillway.class,null );
			// Unlike the release row, the spill label is set before the loop and the value after
			// it. The row therefore always appears, with 0 when no spill node has a proxy.
			table[index][0]=new ParameterString("Uncontrolled Spill (%S)",Parameter.PARAMID_FLOW);
			double            value    =0.;
			for ( int m=0;m<spillElements.size();++m ) {
				Element           element     =(Element)(spillElements.elementAt(m));
				RssNode           spillNode   = element.getDownstreamNode();
				TSRecordProxy     flowRecordProxy;
				if ( (flowRecordProxy=spillNode.getTSRecordProxy ( 0 )) != null ) {
					TSDataSet             tsData    = run.getRegOutputTSData();
					value += getDataPoint( tsData, flowRecordProxy, hectime, id, dssFile );
				}
			}
			table[index][1]=new ParamDouble(value,Parameter.PARAMID_FLOW,m_unitSystem,2);

			// next row
			++index;
		}

		// The saved F part is restored only when it was replaced above.
		if ( timeSeriesLabel != null ) {
			run.setOutputFPart ( oldFPart );
		}
		return table;
	}

	/*****************************************************************************/
	/**************************  getFlowSummaryStrArray      *********************/
	/*****************************************************************************/

	/**
	 get all output data for currently loaded run for all reservoirs in "system" as an Object[][] array

	 @param system RssSystem
	 @param time   String
	 @return Object[][]
	 **/
	public Object[][]     getFlowSummaryStrArray ( RssSystem system, String time ) {
		Map             sumTable;
		// The dispatch works like getReservoirSummaryStrArray: first the table stored for this
		// time, then the shared fallback table.
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getFlowSummaryStrArray ( system, sumTable );
		}
		if ( _tsSummaryTable != null ) {
			return getFlowSummaryStrArray ( system, _tsSummaryTable );
		}
		return null;
	}
	
	/**
	 * Returns the stored three-number array for the named reservoir's storage variable. The array
	 * comes back as stored, not reordered for display. The result is null when no table applies,
	 * or when the system, the reservoir, the proxy or the entry is missing.
	 */
	public double[] getStorageForReservoir(RssSystem system, String reservoirName, String time) {
		Map sumTable = null;
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getStorageForReservoir(system, reservoirName, sumTable);
		} else if ( _tsSummaryTable != null ) {
			return getStorageForReservoir(system, reservoirName, _tsSummaryTable); 
		} else {
			return null;
		}		
	}
	
	private double[] getStorageForReservoir(RssSystem system, String reservoirName, Map sumTable) {
		if (system == null)
			return null;
		system.updateTSProxyList();
		
		// The lookup is by name, and an unknown name ends the lookup with null.
		ReservoirElement res = system.findReservoir(reservoirName);
		if (res == null) {
			return null;
		}
				
		RssTSLocationObject tsLocObj=((RssTSLocationObject)(res.getStorageFunction()));
		// Variable VID_POOL_STOR here is the same one used for the storage row of the reservoir summary.
		TSRecordProxy tsRecordProx=tsLocObj.getTSRecordProxy(VID_POOL_STOR);
		if (tsRecordProx == null)
			return null;
		
		// The key is built the same way as the storage row key in getReservoirSummaryStrArray, so
		// both read the same entry.
		double[] values=(double[])(sumTable.get("REG|" + tsRecordProx.getName() + "|" + tsRecordProx.getParamName()));		
		if ( values != null) {
			return values;
		}
		return null;
	}
	
	/**
	 * Same lookup pattern as getStorageForReservoir, using the storage function's VID_POOL_OUTFLOW
	 * variable.
	 */
	public double[] getControlReleaseForReservoir(RssSystem system, String reservoirName, String time) {
		Map sumTable = null;
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getControlReleaseForReservoir(system, reservoirName, sumTable);
		} else if ( _tsSummaryTable != null ) {
			return getControlReleaseForReservoir(system, reservoirName, _tsSummaryTable); 
		} else {
			return null;
		}		
	}
	
	private double[] getControlReleaseForReservoir(RssSystem system, String reservoirName, Map sumTable) {
		if (system == null)
			return null;
		system.updateTSProxyList();
		
		ReservoirElement res = system.findReservoir(reservoirName);
		if (res == null) {
			return null;
		}
				
		RssTSLocationObject tsLocObj=((RssTSLocationObject)(res.getStorageFunction()));
		// Variable VID_POOL_OUTFLOW here is the same one used as a reservoir's regulated flow in the flow
		// summary.
		TSRecordProxy tsRecordProx=tsLocObj.getTSRecordProxy(VID_POOL_OUTFLOW);
		if (tsRecordProx == null)
			return null;
		
		// The returned array keeps its stored index order, so index 1 and index 2 are not swapped
		// the way the display tables swap them.
		double[] values=(double[])(sumTable.get("REG|" + tsRecordProx.getName() + "|" + tsRecordProx.getParamName()));		
		if ( values != null) {
			return values;
		}
		return null;
	}
	
	/**
	 * Same lookup pattern, using variable 0 of the reservoir's storage function.
	 */
	public double[] getUncontrolReleaseForReservoir(RssSystem system, String reservoirName, String time) {
		Map sumTable = null;
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getUncontrolReleaseForReservoir(system, reservoirName, sumTable);
		} else if ( _tsSummaryTable != null ) {
			return getUncontrolReleaseForReservoir(system, reservoirName, _tsSummaryTable); 
		} else {
			return null;
		}		
	}
	
	private double[] getUncontrolReleaseForReservoir(RssSystem system, String reservoirName, Map sumTable) {
		if (system == null)
			return null;
		system.updateTSProxyList();
		
		ReservoirElement res = system.findReservoir(reservoirName);
		if (res == null) {
			return null;
		}
				
		RssTSLocationObject tsLocObj=((RssTSLocationObject)(res.getStorageFunction()));
		// Variable 0 is read from the storage function itself, not from a downstream node as in
		// the spill rows of the summary.
		TSRecordProxy tsRecordProx=tsLocObj.getTSRecordProxy(0);
		if (tsRecordProx == null)
			return null;
		
		double[] values=(double[])(sumTable.get("REG|" + tsRecordProx.getName() + "|" + tsRecordProx.getParamName()));		
		if ( values != null) {
			return values;
		}
		return null;
	}
	
	/**
	 * Same lookup pattern as getStorageForReservoir, using the VID_POOL_ELEV variable.
	 */
	public double[] getElevForReservoir(RssSystem system, String reservoirName, String time) {
		Map sumTable = null;
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getElevForReservoir(system, reservoirName, sumTable);
		} else if ( _tsSummaryTable != null ) {
			return getElevForReservoir(system, reservoirName, _tsSummaryTable); 
		} else {
			return null;
		}		
	}
	
	private double[] getElevForReservoir(RssSystem system, String reservoirName, Map sumTable) {
		if (system == null)
			return null;
		system.updateTSProxyList();
		
		ReservoirElement res = system.findReservoir(reservoirName);
		if (res == null) {
			return null;
		}
				
		RssTSLocationObject tsLocObj=((RssTSLocationObject)(res.getStorageFunction()));
		// Variable VID_POOL_ELEV here is the same one used for the elevation row of the reservoir summary.
		TSRecordProxy tsRecordProx=tsLocObj.getTSRecordProxy(VID_POOL_ELEV);
		if (tsRecordProx == null)
			return null;
		
		double[] values=(double[])(sumTable.get("REG|" + tsRecordProx.getName() + "|" + tsRecordProx.getParamName()));		
		if ( values != null) {
			return values;
		}
		return null;
	}
	
	/**
	 * Builds up to four rows per element: name, then regulated, unregulated and cumulative local
	 * flow. These come from the "REG", "UNREG" and "CUMLOC" entries that share the same proxy name
	 * and parameter.
	 */
	public Object[][]     getFlowSummaryStrArray ( RssSystem system, Map tsTable ) {
		if ( system == null )
			return null;

		system.updateTSProxyList();

		// Sort the elements by name
		Vector            elements=system.getElementVector();
		Vector            names   =new Vector();
		for ( int m=0;m<elements.size();++m ) {
			names.addElement(((Element)(elements.elementAt(m))).getName());
		}
		RMASort.quickSort ( names, elements );

		// The shift by 2 multiplies by 4, so 5 elements give 20 rows. An element without a proxy
		// uses only its name row, so the unused rows collect as null rows at the end of the array.
		Object[][] table=new Object[elements.size()<<2][5];

		int               index  =0;
		String            yesNo  ="1";
		// These three label objects are shared by every element's rows rather than created per
		// row.
		ParameterString   reg  =new ParameterString("Regulated Flow (%S)",Parameter.PARAMID_FLOW);
		ParameterString   unreg=new ParameterString("Unregulated Flow (%S)",Parameter.PARAMID_FLOW);
		ParameterString   cumLoc  =new ParameterString("Cumulative Local Flow (%S)",Parameter.PARAMID_FLOW);

		// Loop through the elements, get their output, and add it to the table
		// All outflows of a reservoir are lumped together
		for (int i=0;i<elements.size();++i) {
			Element            element=(Element)(elements.elementAt(i));

			// Element name
			table[index][0]=element.getName();
			table[index][4]=yesNo;
			++index;

			// Regulated flow
			TSRecordProxy       tsRecProx=null;
			// The series used depends on element type: a reservoir uses storage-function variable
			// VID_POOL_OUTFLOW, a diversion uses its diversion node, and anything else uses its downstream node.
			if ( element instanceof ReservoirElement ) {
				ReservoirElement    res   =(ReservoirElement)element;
				RssTSLocationObject tsLocObj=((RssTSLocationObject)(res.getStorageFunction()));
				tsRecProx=tsLocObj.getTSRecordProxy(VID_POOL_OUTFLOW);
			} else if ( element instanceof DiversionElement ) {
				DiversionElement  diver =(DiversionElement)element;
				RssNode           dNode =diver.getDiversionNode();
				if ( dNode != null ) {
					tsRecProx=dNode.getTSRecordProxy ( 0 );
				}
			} else {
				RssNode         rssNode=element.getDownstreamNode();
				if ( null != rssNode ) {
					tsRecProx=rssNode.getTSRecordProxy ( 0 );
				}
			}

			// When no proxy is found, no value rows are written and the next element's name row
			// follows at once.
			if ( tsRecProx != null ) {
				double[]          values  =(double[])(tsTable.get("REG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));

				// The label is written even when the table has no entry, so the row shows a label
				// with empty values.
				table[index][0]=reg;
				if ( values != null ) {
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_FLOW,m_unitSystem,2);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_FLOW,m_unitSystem,2);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_FLOW,m_unitSystem,2);
				}
				++index;

				// Unregulated flow
				table[index][0]=unreg;
				// The same proxy name and parameter are reused with a different prefix to find the
				// unregulated entry.
				values  =(double[])(tsTable.get("UNREG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));
				if ( values != null ) {
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_FLOW,m_unitSystem,2);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_FLOW,m_unitSystem,2);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_FLOW,m_unitSystem,2);
				}
				++index;

				// Cumulative local flow
				table[index][0]=cumLoc;
				// The cumulative local entry uses the "CUMLOC" prefix on the same name and
				// parameter.
				values  =(double[])(tsTable.get("CUMLOC|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));
				if ( values != null ) {
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_FLOW,m_unitSystem,2);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_FLOW,m_unitSystem,2);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_FLOW,m_unitSystem,2);
				}
				++index;
			}
		}

		return table;
	}

	/**
	 * This is the DSS-backed flow table, with three columns per row. The parameter named fileName
	 * is parsed as the time of every read. Unlike the reservoir variant, it is not checked for
	 * null.
	 */
	public Object[][]     getFlowSummaryStrArray ( RssSystem system, String fileName, RssRun run, String timeSeriesLabel ) {
		if ( (system == null) || (run == null) ) {
			return null;
		}

		system.updateTSProxyList();

		// Sort the elements by name
		Vector            elements=system.getElementVector();
		Vector            names   =new Vector();
		for ( int m=0;m<elements.size();++m ) {
			names.addElement(((Element)(elements.elementAt(m))).getName());
		}
		RMASort.quickSort ( names, elements );
		Object[][]        table =new Object[elements.size()<<2][3];
		int               index =0;
		String            yesNo ="1";
		ParameterString   reg   =new ParameterString("Regulated Flow (%S)",Parameter.PARAMID_FLOW);
		ParameterString   unreg =new ParameterString("Unregulated Flow (%S)",Parameter.PARAMID_FLOW);
		ParameterString   cumLoc=new ParameterString("Cumulative Local Flow (%S)",Parameter.PARAMID_FLOW);

		DSSIdentifier     id    =new DSSIdentifier();
		HecTime           hectime=new HecTime(fileName);
		DSSManager        dssFile        =run.getDSSFileManager();
		// The output F part is swapped for timeSeriesLabel only when one is given, and it is
		// restored after the loop, as in the reservoir variant.
		String            oldFPart=run.getOutputFPart();
		if ( timeSeriesLabel != null ) {
			run.setOutputFPart ( timeSeriesLabel );
		}

		// Loop through the elements, get their output, and add it to the table
		// All outflows of a reservoir are lumped together
		for (int i=0;i<elements.size();++i) {
			Element            element=(Element)(elements.elementAt(i));

			// Element name
			table[index][0]=element.getName();
			table[index][2]=yesNo;
			++index;

			// Regulated flow
			TSRecordProxy       tsRecProx=null;
			// The proxy is chosen the same way as in the Map-based flow summary, so both tables
			// show the same series for an element.
			if ( element instanceof ReservoirElement ) {
				ReservoirElement    res   =(ReservoirElement)element;
				RssTSLocationObject tsLocObj=((RssTSLocationObject)(res.getStorageFunction()));
				tsRecProx=tsLocObj.getTSRecordProxy(VID_POOL_OUTFLOW);
			} else if ( element instanceof DiversionElement ) {
				DiversionElement  diver =(DiversionElement)element;
				RssNode           dNode =diver.getDiversionNode();
				if ( dNode != null ) {
					tsRecProx=dNode.getTSRecordProxy ( 0 );
				}
			} else {
				RssNode         rssNode=element.getDownstreamNode();
				if ( null != rssNode ) {
					tsRecProx=rssNode.getTSRecordProxy ( 0 );
				}
			}

			if ( tsRecProx != null ) {
				table[index][0] = reg;
				// The three rows read the same proxy from three data sets of the run: regulated,
				// unregulated and cumulative local.
				TSDataSet             tsData  = run.getRegOutputTSData();
				double                value   = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
				table[index][1] = new ParamDouble(value,Parameter.PARAMID_FLOW,m_unitSystem,2);
				++index;

				// Unregulated flow
				table[index][0] =unreg;
				tsData          = run.getUnregOutputTSData();
				value           = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
				table[index][1] = new ParamDouble(value,Parameter.PARAMID_FLOW,m_unitSystem,2);
				++index;

				// Cumulative local flow
				table[index][0] = cumLoc;
				tsData          = run.getCumLocOutputTSData();
				value           = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
				table[index][1] = new ParamDouble(value,Parameter.PARAMID_FLOW,m_unitSystem,2);
				++index;
			}
		}

		if ( timeSeriesLabel != null ) {
			run.setOutputFPart ( oldFPart );
		}
		return table;
	}

	/**
	 * Finds the DSS record for the proxy by name and variable id, then points the identifier at
	 * its path and file. It reads the window from hecTime to hecTime and returns the first value.
	 * Any exception during the read, or a result with no values, returns negative infinity
	 * instead. Callers do not check for that value, so it appears in the table.
	 */
	double getDataPoint ( TSDataSet tsData, TSRecordProxy tsRecProx, HecTime hecTime, DSSIdentifier id, DSSManager dssFile ) {
		// Overwrites the path, file name and time window of the given identifier before reading.
		TSRecord              tsRecord     = tsData.getTSRecord ( tsRecProx.getName(), tsRecProx.getVariableId() );
		TimeSeriesContainer   tsDataPair   = null;
		id.setDSSPath ( tsRecord.getDSSPathname() );
		id.setFileName ( tsRecord.getDSSFilename() );
		id.setTimeWindow( hecTime, hecTime );
		try {
			// The read itself is the only call guarded by the try block, so a failure in the
			// record lookup above is not caught here.
			tsDataPair = dssFile.readTS( id, false );
		}
		catch ( Exception e ) {
			System.out.println("Error reading " + id + " Error:" + e );
			return Double.NEGATIVE_INFINITY;
		}

		if ( tsDataPair == null || tsDataPair.numberValues == 0 ) {
			return Double.NEGATIVE_INFINITY;
		}
		return tsDataPair.values[0];
	}

	/*****************************************************************************/
	/***************************   getStageSummaryStrArray      ******************/
	/*****************************************************************************/

	/**
	 get the upstream stage at all elements in "system" as an Object[][] array

	 @param system RssSystem
	 @param time   String
	 @return Object[][]
	 **/
	public Object[][]     getStageSummaryStrArray ( RssSystem system, String time ) {
		Map             sumTable;
		// The dispatch works the same way as the other String-keyed summaries.
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getStageSummaryStrArray ( system, sumTable );
		}

		if ( _tsSummaryTable != null ) {
			return getStageSummaryStrArray ( system, _tsSummaryTable );
		}

		return null;
	}

	/**
	 * Builds four rows per junction that has a rating curve, one name row and three stage rows.
	 * Stage values use precision 1, where flows and storage use 2.
	 */
	public Object[][]     getStageSummaryStrArray ( RssSystem system, Map tsTable ) {
		if ( system == null )
			return null;

		system.updateTSProxyList();

		// Sort the elements by name
		Vector              elements     =system.getElementVectorByClass ( JunctionElement.class.getName() );
		// The loop runs backwards so that removing an element does not shift the elements still to
		// be checked.
		for ( int index=elements.size()-1;index >= 0;--index ) {
			if ( !((JunctionElement)(elements.elementAt(index))).hasRatingCurve() ) {
				elements.removeElementAt(index);
			}
		}
		// If no junction has a rating curve, a single five-column message row is returned instead
		// of an empty table.
		if ( elements.size() <= 0 ) {
			String[][]          retVec={{"No Stage Data Computed",null,null,null,"1"}};
			return retVec;
		}
		Vector            names   =new Vector();
		for ( int m=0;m<elements.size();++m ) {
			names.addElement(((Element)(elements.elementAt(m))).getName());
		}
		RMASort.quickSort ( names, elements );

		// As in the flow summary, junctions without a VID_JUNC_STAGE proxy leave trailing null
		// rows in this array.
		Object[][] table=new Object[elements.size()<<2][5];

		int               index  =0;
		String            yesNo  ="1";
		ParameterString   reg    =new ParameterString("Regulated Stage (%S)",Parameter.PARAMID_STAGE);
		ParameterString   unreg  =new ParameterString("Unregulated Stage (%S)",Parameter.PARAMID_STAGE);
		ParameterString   cumLoc =new ParameterString("Cumulative Local Stage (%S)",Parameter.PARAMID_STAGE);
		double[]          values;
		TSRecordProxy     tsRecProx;

		// Loop through the elements, get their output, and add it to the table
		// All outflows of a reservoir are lumped together
		for (int i=0;i<elements.size();++i) {
			JunctionElement     element=(JunctionElement)(elements.elementAt(i));

			// Element name
			table[index][0]=element.getName();
			table[index][4]=yesNo;
			++index;

			// Regulated flow
			RssTSLocationObject tsLocObj=((RssTSLocationObject)(element.getFunction()));

			// Variable VID_JUNC_STAGE of the junction function is the stage series read here.
			if ( (tsRecProx=tsLocObj.getTSRecordProxy(VID_JUNC_STAGE)) != null ) {
				values  =(double[])(tsTable.get("REG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));

				table[index][0]=reg;
				if ( values != null ) {
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_STAGE,m_unitSystem,1);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_STAGE,m_unitSystem,1);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_STAGE,m_unitSystem,1);
				}
				++index;

				// Unregulated flow
				table[index][0]=unreg;
				// Assigning and testing in one step means a missing "UNREG" entry leaves the value
				// cells null but still writes the label.
				if ( (values=(double[])(tsTable.get("UNREG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()))) != null ) {
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_STAGE,m_unitSystem,1);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_STAGE,m_unitSystem,1);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_STAGE,m_unitSystem,1);
				}
				++index;

				// Cumulative local flow
				table[index][0]=cumLoc;
				if ( (values=(double[])(tsTable.get("CUMLOC|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()))) != null ) {
					table[index][1]=new ParamDouble(values[0],Parameter.PARAMID_STAGE,m_unitSystem,1);
					table[index][2]=new ParamDouble(values[2],Parameter.PARAMID_STAGE,m_unitSystem,1);
					table[index][3]=new ParamDouble(values[1],Parameter.PARAMID_STAGE,m_unitSystem,1);
				}
				++index;
			}
		}

		return table;
	}

	/**
	 * This is the DSS-backed stage table. The parameter named fileName is parsed as the read time.
	 * Unlike the flow and reservoir variants, this one leaves the run's output F part unchanged.
	 */
	public Object[][]     getStageSummaryStrArray ( RssSystem system, String fileName, RssRun run, String timeSeriesLabel ) {
		if ( (system == null) || (run == null) || (fileName == null) ) {
			return null;
		}

		system.updateTSProxyList();

		// Sort the elements by name
		Vector              elements     =system.getElementVectorByClass ( JunctionElement.class.getName() );
		// Junctions without a rating curve are removed in reverse order, for the same reason as in
		// the Map version.
		for ( int index=elements.size()-1;index >= 0;--index ) {
			if ( !((JunctionElement)(elements.elementAt(index))).hasRatingCurve() ) {
				elements.removeElementAt(index);
			}
		}
		if ( elements.size() <= 0 ) {
			// The message row has three columns here to match the three-column layout of this
			// variant.
			String[][]          retVec={{"No Stage Data Computed",null,"1"}};
			return retVec;
		}
		Vector            names   =new Vector();
		for ( int m=0;m<elements.size();++m ) {
			names.addElement(((Element)(elements.get(m))).getName());
		}
		RMASort.quickSort ( names, elements );
		Object[][]        table     =new Object[elements.size()<<2][3];
		int               index     =0;
		String            yesNo     ="1";
		ParameterString   reg       =new ParameterString("Regulated Stage (%S)",Parameter.PARAMID_STAGE);
		ParameterString   unreg     =new ParameterString("Unregulated Stage (%S)",Parameter.PARAMID_STAGE);
		ParameterString   cumLoc    =new ParameterString("Cumulative Local Stage (%S)",Parameter.PARAMID_STAGE);
		TSRecordProxy     tsRecProx;
		double            value;
		// A single HecTime, DSSManager and reused identifier serve every junction's reads.
		HecTime           hectime   =new HecTime(fileName);
		DSSManager        dssFile        =run.getDSSFileManager();
		DSSIdentifier     id        =new DSSIdentifier();

		// Loop through the elements, get their output, and add it to the table
		// All outflows of a reservoir are lumped together
		for (int i=0;i<elements.size();++i) {
			JunctionElement     element=(JunctionElement)(elements.elementAt(i));

			// Element name
			table[index][0]=element.getName();
			table[index][2]=yesNo;
			++index;

			// Regulated flow
			RssTSLocationObject tsLocObj=((RssTSLocationObject)(element.getFunction()));

			if ( (tsRecProx=tsLocObj.getTSRecordProxy(VID_JUNC_STAGE)) != null ) {
				// timeSeriesLabel names a table added through addTSRecordSummaryTable; without one,
				// the single summary table is used. That
				// table only decides whether each row is read; the displayed value comes from DSS
				// through getDataPoint.
				Hashtable         timeSeriesTable =(timeSeriesLabel != null) ? _collectionRunMap.get(timeSeriesLabel) : null;
				if ( timeSeriesTable == null ) {
					timeSeriesTable = (_tsSummaryTable != null) ? _tsSummaryTable : new Hashtable();
				}
				double[]          _eStageTS       =(double[])(timeSeriesTable.get("REG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()));

				table[index][0]=reg;
				// Reading only when the summary entry exists means a series absent from the table
				// shows just the label, with no DSS read.
				if ( _eStageTS != null ) {
					TSDataSet             tsData  = run.getRegOutputTSData();
					value = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
					table[index][1]=new ParamDouble(value,Parameter.PARAMID_STAGE,m_unitSystem,1);
				}
				++index;

				// Unregulated flow
				table[index][0]=unreg;
				if ( (_eStageTS       =(double[])(timeSeriesTable.get("UNREG|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()))) != null ) {
					TSDataSet             tsData  = run.getUnregOutputTSData();
					value = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
					table[index][1]=new ParamDouble(value,Parameter.PARAMID_STAGE,m_unitSystem,1);
				}
				++index;

				// Cumulative local flow
				table[index][0]=cumLoc;
				if ( (_eStageTS       =(double[])(timeSeriesTable.get("CUMLOC|" + tsRecProx.getName() + "|" + tsRecProx.getParamName()))) != null ) {
					TSDataSet             tsData  = run.getCumLocOutputTSData();
					value = getDataPoint( tsData, tsRecProx, hectime, id, dssFile );
					table[index][1]=new ParamDouble(value,Parameter.PARAMID_STAGE,m_unitSystem,1);
				}
				++index;
			}
		}

		return table;
	}

	/*****************************************************************************/
	/***************************  getPowerSummaryStrArray      *******************/
	/*****************************************************************************/

	/**
	 get power generation information at all elements in "system" as an Object[][] array

	 @param system RssSystem
	 @param time   String
	 @return Object[][]
	 **/
	public Object[][]     getPowerSummaryStrArray ( RssSystem system, String time ) {
		// The dispatch works the same way as the other String-keyed summaries.
		Map             sumTable;
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getPowerSummaryStrArray ( system, sumTable );
		}
		if ( _tsSummaryTable != null ) {
			return getPowerSummaryStrArray ( system, _tsSummaryTable );
		}
		return null;
	}

	/**
	 * Builds rows only for AdjustableFlow elements whose function has a power plant. Because the
	 * row count varies, rows are collected in a Vector and copied into an array at the end.
	 */
	public Object[][]     getPowerSummaryStrArray ( RssSystem system, Map tsTable ) {
		if ( system == null )
			return null;

		system.updateTSProxyList();

		Vector              reservoirs   =system.getElementVectorByClass ( ReservoirElement.class.getName() );
		Vector              flows;
		Object[]            summaryRow;
		ReservoirElement    res;
		Element             flowElement;
		AdjustableFlow      flow;

		// A system with no reservoirs returns a single message row before any sorting.
		if ( reservoirs.size() <= 0 ) {
			String[][]          retVec={{"No Reservoirs Computed",null,null,null,"1"}};
			return retVec;
		}

		// Sort the elements by name
		Vector            names=new Vector();
		for ( int m=0;m<reservoirs.size();++m ) {
			names.addElement(((Element)(reservoirs.elementAt(m))).getName());
		}
		RMASort.quickSort ( names, reservoirs );

		// Create vector to build table
		Vector            vec   =new Vector();

		// Loop through the elements and add all elements with power
		for (int i=0;i<reservoirs.size();++i) {
			res             = (ReservoirElement)(reservoirs.elementAt(i));

			flows=res.getElementsByClass ( AdjustableFlow.class, null );
			// The reverse loop removes flows without a power plant without skipping any neighbour.
			for ( int index=flows.size()-1;index >= 0;--index ) {
				if ( !(((AdjustableFlow)(((Element)(flows.elementAt(index))).getFunction())).hasPowerPlant()) ) {
					flows.removeElementAt(index);
				}
			}

			if ( flows.size() > 0 ) {
				for ( int m=0;m<flows.size();++m ) {
					flowElement               = (Element)flows.elementAt(m);
					// Each power flow gets a name row holding its display name and the "1" flag,
					// followed by its variable rows.
					summaryRow                = new Object[5];
					summaryRow[0]             = flowElement.getDisplayName();
					summaryRow[4]             = "1";
					vec.add ( summaryRow );
					flow                      = (AdjustableFlow)flowElement.getFunction();
					summaryRow                = new Object[5];
					// Variables 50 to 56 of the flow function are each tried in turn. A row is
					// added only when fillSummaryRow finds both a proxy and a model variable, so a
					// flow may show fewer than seven value rows.
					if ( fillSummaryRow ( flow, 50, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[5];
					if ( fillSummaryRow ( flow, 51, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[5];
					if ( fillSummaryRow ( flow, 52, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[5];
					if ( fillSummaryRow ( flow, 53, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[5];
					if ( fillSummaryRow ( flow, 54, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[5];
					if ( fillSummaryRow ( flow, 55, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[5];
					if ( fillSummaryRow ( flow, 56, "REG", summaryRow, tsTable ) ) {
						vec.add ( summaryRow );
					}
				}
			}
		}

		// Reservoirs that exist but have no power flows give this message row instead of an empty
		// table.
		if ( vec.size() <= 0 ) {
			String[][]          retVec={{"No Power Data",null,null,null,"1"}};
			return retVec;
		}

		// Now we have the rows for a string[][] representation of the table
		Object[][]        retVec=new Object[vec.size()][5];
		for ( int i=0;i<vec.size();++i ) {
			summaryRow = (Object[])vec.elementAt(i);
			for ( int k=0;k<5;++k ) {
				retVec[i][k]=summaryRow[k];
			}
		}

		return retVec;
	}

	/**
	 * This DSS-backed power table has three columns per row. Here timeSeriesLabel is the time
	 * string that gets parsed, and dataSetName selects an entry in _collectionRunMap.
	 */
	public Object[][]     getPowerSummaryStrArray ( RssSystem system, String timeSeriesLabel, RssRun run, String dataSetName ) {
		if ( (system == null) || (run == null) || (timeSeriesLabel == null) )
			return null;

		system.updateTSProxyList();

		Vector              reservoirs   =system.getElementVectorByClass ( ReservoirElement.class.getName() );
		Vector              flows;
		Object[]            summaryRow;
		ReservoirElement    res;
		Element             flowElement;
		AdjustableFlow      flow;

		// Sort the elements by name
		if ( reservoirs.size() <= 0 ) {
			// The message row is three columns wide to match this variant's layout.
			String[][]          retVec={{"No Reservoirs Computed",null,"1"}};
			return retVec;
		}
		Vector            names   =new Vector();
		for ( int m=0;m<reservoirs.size();++m ) {
			names.addElement(((Element)(reservoirs.get(m))).getName());
		}
		RMASort.quickSort ( names, reservoirs );

		// Create vector to build table
		Vector            vec   =new Vector();

		String            yesNo = "1";
		DSSManager        dssFile        = run.getDSSFileManager();
		Hashtable         tsTable = _collectionRunMap.get(dataSetName);

		// Loop through the elements and add all elements with power
		for (int i=0;i<reservoirs.size();++i) {
			res             = (ReservoirElement)(reservoirs.elementAt(i));

			flows=res.getElementsByClass ( AdjustableFlow.class, null );
			for ( int index=flows.size()-1;index >= 0;--index ) {
				if ( !(((AdjustableFlow)(((Element)(flows.elementAt(index))).getFunction())).hasPowerPlant()) ) {
					flows.removeElementAt(index);
				}
			}

			if ( flows.size() > 0 ) {
				// The time is parsed once per reservoir that has power flows. Every read uses the
				// regulated output data set.
				HecTime           hectime     =new HecTime(timeSeriesLabel);
				TSDataSet         tsData      = run.getRegOutputTSData();
				for ( int m=0;m<flows.size();++m ) {
					flowElement               = (Element)flows.elementAt(m);
					summaryRow                = new Object[3];
					summaryRow[0]             = flowElement.getDisplayName();
					summaryRow[2]             = yesNo;
					vec.add ( summaryRow );
					flow                      = (AdjustableFlow)flowElement.getFunction();
					summaryRow                = new Object[3];
					// The same variables 50 to 56 are tried as in the Map version. The DSS
					// overload puts one value in column 1 with precision 1.
					if ( fillSummaryRow ( flow, 50, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[3];
					if ( fillSummaryRow ( flow, 51, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[3];
					if ( fillSummaryRow ( flow, 52, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[3];
					if ( fillSummaryRow ( flow, 53, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[3];
					if ( fillSummaryRow ( flow, 54, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[3];
					if ( fillSummaryRow ( flow, 55, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
					summaryRow                = new Object[3];
					if ( fillSummaryRow ( flow, 56, "REG", summaryRow, tsData, hectime, dssFile ) ) {
						vec.add ( summaryRow );
					}
				}
			}
		}

		if ( vec.size() <= 0 ) {
			String[][]          retVec={{"No Power Data",null,"1"}};
			return retVec;
		}

		// Now we have the rows for a string[][] representation of the table
		Object[][]        retVec=new Object[vec.size()][3];
		for ( int i=0;i<vec.size();++i ) {
			summaryRow = (Object[])vec.elementAt(i);
			for ( int k=0;k<3;++k ) {
				retVec[i][k]=summaryRow[k];
			}
		}

		return retVec;
	}

	/**
	 fill strValues with data from the RssTSLocation  using data from tsTable

	 @param loc      RssTSLocation
	 @param varNum   int
	 @param prefix   String
	 @param strValues Object[]
	 @param tsTable  Map
	 @return boolean
	 **/
	private boolean fillSummaryRow ( RssTSLocation loc, int varNum, String prefix, Object[] strValues, Map tsTable ) {
		TSRecordProxy       proxy=loc.getTSRecordProxy(varNum);

		if ( proxy == null )
			return false;

		int                 param;
		ModelVariable       modelVar;

		// Get variable name and parameter
		if ( (modelVar=RssModelVariableSet.getModelVariable(varNum)) == null )
			return false;
		param=modelVar.getParamId();

		// A parameter id of -1 gives a plain name label. Any other id gives a ParameterString
		// carrying the unit placeholder.
		if ( param == -1 ) {
			strValues[0]=modelVar.getName();
		} else {
			strValues[0]=new ParameterString(modelVar.getName() + " (%S)",param);
		}

		// Get time series
		double[]          values=(double[])(tsTable.get(prefix + "|" + proxy.getName() + "|" + proxy.getParamName()));

		if ( values != null ) {
			// The same 0, 2, 1 index order as the other Map-based rows is used. ParamDouble
			// receives param even when it is -1.
			strValues[1]=new ParamDouble(values[0],param,m_unitSystem,2);
			strValues[2]=new ParamDouble(values[2],param,m_unitSystem,2);
			strValues[3]=new ParamDouble(values[1],param,m_unitSystem,2);
		}

		return true;
	}

	/**
	 * Same label logic as the Map overload, but the single value is read from DSS at hecTime. A
	 * fresh DSSIdentifier is created for each row, so no identifier state is shared between rows.
	 */
	private boolean fillSummaryRow ( RssTSLocation loc, int varNum, String prefix, Object[] strValues, TSDataSet tsData, HecTime hecTime, DSSManager dssFile ) {
		TSRecordProxy       proxy=loc.getTSRecordProxy(varNum);

		if ( proxy == null )
			return false;

		int                 param;
		ModelVariable       modelVar;

		// Get variable name and parameter
		if ( (modelVar=RssModelVariableSet.getModelVariable(varNum)) == null )
			return false;
		param=modelVar.getParamId();

		if ( param == -1 ) {
			strValues[0]=modelVar.getName();
		} else {
			strValues[0]=new ParameterString(modelVar.getName() + " (%S)",param);
		}

		double            value;
		value = getDataPoint( tsData, proxy, hecTime, new DSSIdentifier(), dssFile );
		// The value cell is written whenever a proxy exists. A failed read therefore shows
		// negative infinity rather than an empty cell.
		strValues[1]=new ParamDouble(value,param,m_unitSystem,1);

		return true;
	}

	/*****************************************************************************/
	/***************************  getGatesSummaryStrArray      *******************/
	/*****************************************************************************/

	/**
	 get all info about gates/valves in "system" as an Object[][] array

	 @param system RssSystem
	 @param time   String
	 @return Object[][]
	 **/
	public Object[][]     getGatesSummaryStrArray ( RssSystem system, String time ) {
		Map             sumTable;
		// The dispatch works the same way as the other String-keyed summaries.
		if ( (sumTable=_collectionRunMap.get(time)) != null ) {
			return getGatesSummaryStrArray ( system, sumTable );
		}
		if ( _tsSummaryTable != null ) {
			return getGatesSummaryStrArray ( system, _tsSummaryTable );
		}
		return null;
	}

	/**
	 * Lists each AdjustableFlow with multiple gate settings. Each flow gets a name row and at most
	 * one value row.
	 */
	public Object[][]     getGatesSummaryStrArray ( RssSystem system, Map tsTable ) {
		if ( system == null )
			return null;

		system.updateTSProxyList();

		Vector              reservoirs   =system.getElementVectorByClass ( ReservoirElement.class.getName() );
		Vector              flows;
		Object[]            summaryRow;
		ReservoirElement    res;
		Element             flowElement;
		AdjustableFlow      flow;

		if ( reservoirs.size() <= 0 ) {
			String[][]          retVec={{"No Reservoirs Computed",null,null,null,"1"}};
			return retVec;
		}

		// Sort the elements by name
		Vector            names=new Vector();
		for ( int m=0;m<reservoirs.size();++m ) {
			names.addElement(((Element)(reservoirs.elementAt(m))).getName());
		}
		RMASort.quickSort ( names, reservoirs );

		// Create vector to build table
		Vector            vec   =new Vector();

		// Loop through the elements and add all elements with multiple gate settings
		for (int i=0;i<reservoirs.size();++i) {
			res             = (ReservoirElement)(reservoirs.elementAt(i));

			flows=res.getElementsByClass ( AdjustableFlow.class, null );
			for ( int index=flows.size()-1;index >= 0;--index ) {
				if ( !(((AdjustableFlow)(((Element)(flows.elementAt(index))).getFunction())).hasMultipleGateSettings()) ) {
					// Not a flow with gate settings
					flows.removeElementAt(index);
				}
			}

			if ( flows.size() > 0 ) {
				for ( int m=0;m<flows.size();++m ) {
					flowElement               = (Element)flows.elementAt(m);
					summaryRow                = new Object[5];
					summaryRow[0]             = flowElement.getDisplayName();
					summaryRow[4]             = "1";
					vec.add ( summaryRow );
					flow                      = (AdjustableFlow)flowElement.getFunction();
					summaryRow                = new Object[5];
					// Flows whose gate settings use percent read variable 32. All others read
					// variable 31. Only one of the two is tried for each flow.
					if ( flow.getGateSettingsParamId() == Parameter.PARAMID_PERCENT ) {
						if ( fillSummaryRow ( flow, 32, "REG", summaryRow, tsTable ) ) {
							vec.add ( summaryRow );
						}
					} else {
						// Normal gates
						if ( fillSummaryRow ( flow, 31, "REG", summaryRow, tsTable ) ) {
							vec.add ( summaryRow );
						}
					}
				}
			}
		}

		// This message row appears when reservoirs exist but none has a flow with multiple gate
		// settings.
		if ( vec.size() <= 0 ) {
			String[][]          retVec={{"No Gate Setting Data",null,null,null,"1"}};
			return retVec;
		}

		// Now we have the rows for a string[][] representation of the table
		Object[][]        retVec=new Object[vec.size()][5];
		for ( int i=0;i<vec.size();++i ) {
			summaryRow = (Object[])vec.elementAt(i);
			for ( int k=0;k<5;++k ) {
				retVec[i][k]=summaryRow[k];
			}
		}

		return retVec;
	}

	/**
	 * The DSS-backed gate table follows the same layout as the DSS-backed power table. The time
	 * comes from timeSeriesLabel, and all values are read from regulated output.
	 */
	public Object[][]     getGatesSummaryStrArray ( RssSystem system, String timeSeriesLabel, RssRun run, String dataSetName ) {
		if ( (system == null) || (run == null) || (timeSeriesLabel == null) )
			return null;

		system.updateTSProxyList();

		Vector              reservoirs   =system.getElementVectorByClass ( ReservoirElement.class.getName() );
		Vector              flows;
		Object[]            summaryRow;
		ReservoirElement    res;
		Element             flowElement;
		AdjustableFlow      flow;

		// Sort the elements by name
		if ( reservoirs.size() <= 0 ) {
			String[][]          retVec={{"No Reservoirs Computed",null,"1"}};
			return retVec;
		}
		Vector            names   =new Vector();
		for ( int m=0;m<reservoirs.size();++m ) {
			names.addElement(((Element)(reservoirs.get(m))).getName());
		}
		RMASort.quickSort ( names, reservoirs );

		// Create vector to build table
		Vector            vec   =new Vector();

		String            yesNo = "1";
		Hashtable         tsTable = _collectionRunMap.get(dataSetName);
		// The time, data set and DSS manager are created once, before the loop, and shared by
		// every flow read.
		HecTime           hectime = new HecTime(timeSeriesLabel);
		TSDataSet         tsData  = run.getRegOutputTSData();
		DSSManager        dssFile = run.getDSSFileManager();

		// Loop through the elements and add all elements with multiple gate settings
		for (int i=0;i<reservoirs.size();++i) {
			res             = (ReservoirElement)(reservoirs.elementAt(i));

			flows=res.getElementsByClass ( AdjustableFlow.class, null );
			for ( int index=flows.size()-1;index >= 0;--index ) {
				if ( !(((AdjustableFlow)(((Element)(flows.elementAt(index))).getFunction())).hasMultipleGateSettings()) ) {
					flows.removeElementAt(index);
				}
			}

			if ( flows.size() > 0 ) {
				for ( int m=0;m<flows.size();++m ) {
					flowElement               = (Element)flows.elementAt(m);
					summaryRow                = new Object[3];
					summaryRow[0]             = flowElement.getDisplayName();
					summaryRow[2]             = yesNo;
					vec.add ( summaryRow );
					flow                      = (AdjustableFlow)flowElement.getFunction();
					summaryRow                = new Object[3];
					if ( flow.getGateSettingsParamId() == Parameter.PARAMID_PERCENT ) {
						if ( fillSummaryRow ( flow, 32, "REG", summaryRow, tsData, hectime, dssFile ) ) {
							vec.add ( summaryRow );
						}
					} else {
						// Normal gates
						if ( fillSummaryRow ( flow, 31, "REG", summaryRow, tsData, hectime, dssFile ) ) {
							vec.add ( summaryRow );
						}
					}
				}
			}
		}

		if ( vec.size() <= 0 ) {
			String[][]          retVec={{"No Gate Setting Data",null,"1"}};
			return retVec;
		}

		// Now we have the rows for a string[][] representation of the table
		Object[][]        retVec=new Object[vec.size()][3];
		for ( int i=0;i<vec.size();++i ) {
			summaryRow = (Object[])vec.elementAt(i);
			for ( int k=0;k<3;++k ) {
				retVec[i][k]=summaryRow[k];
			}
		}

		return retVec;
	}

	/*****************************************************************/
	/**************************      misc            *****************/
	/*****************************************************************/

	/**
	 add an output data set to the table of all output.  The data set is merged into the
	 table stored under the key given by time.

	 @param time   String
	 @param hashtable Hashtable
	 **/
	public void addTSRecordSummaryTable ( String time, Hashtable hashtable ) {
		Hashtable       _sumTable;     // Table of time series for a specified main table key
		if ( (_sumTable=_collectionRunMap.get(time)) == null ) {
			_sumTable=new Hashtable();
			_collectionRunMap.put ( time, _sumTable );
		}
		_sumTable.putAll ( hashtable );
	}

	/**
	 * Called with callback messages. A null message is ignored, and every other message is
	 * printed. A message beginning with "modified", in any letter case, reloads the file named by
	 * _identifier unless the exception check below returns first.
	 */
	public void notify ( String message ) {
		if ( message == null ) {
			return;
		}
		System.out.println ( "Call back message: " + message );
		// A message starting with "modified", in any letter case, triggers a reload from _identifier.
		if ( message.regionMatches ( true, 0, "modified", 0, "modified".length() ) ) {
			// See if we're ignoring this modification
			if ( message.startsWith ( "Modified" ) ) {
				// Only the exact-case prefix "Modified" can be skipped. The text after the first
				// "|" must equal the current user id and contain both "-" and "#". For example,
				// "Modified|" followed by a matching id with both characters returns without
				// reloading, while a lowercase "modified|..." always reloads.
				int                 barPos=message.indexOf ( "|" );
				if ( barPos >= 0 ) {
					String              mainPart=message.substring ( barPos + 1 );
					if ( UserId.getUserId().equals ( mainPart ) ) {
						if ( (mainPart.indexOf ( "-" ) != -1) && (mainPart.indexOf ( "#" ) != -1) ) {
							return;
						}
					}
				}
			}

			// Reload failures are only printed, so the callback returns normally even when the
			// reload fails.
			try {
				readFile ( _identifier );
			}
			catch ( Exception exception ) {
				System.out.println ( getName() + ".notify: Error on reLoadFile " + exception );
			}
		}
	}

	/**
	 * Does nothing unless both a callback and an identifier exist. The callback is unregistered
	 * only from a HecFileImpl file, but _callBack is cleared either way, so a second call does
	 * nothing.
	 */
	public void removeCallBack(){
		if ( (_callBack != null) && (_identifier != null) ) {
			HecFile             hecFile=_identifier.getFile();
			if ( hecFile instanceof HecFileImpl ) {
				RemoteWrapper       rWrapper=_callBack.getRemoteReference();
				((HecFileImpl)hecFile).removeCallBack ( rWrapper );
			}
			_callBack = null;
		}
	}

	/**
	 * Takes the identifier's name as this object's name, then creates a callback for this object.
	 * The callback is registered only when the identifier's file is a HecFileImpl. Other file
	 * types get no modification messages.
	 */
	public void setIdentifier ( Identifier identifier ) {
		setName ( identifier.getName() ); // initial name is the identifier's name
		_identifier = identifier;

		try {
			// If construction throws RemoteException, the error is printed and _callBack keeps its
			// previous value.
			_callBack = new RmiFileCallBackImpl ( this );
		}
		catch ( RemoteException remoteException ) {
			System.out.println ( "Exception: " + remoteException );
			remoteException.printStackTrace();
		}

		RemoteWrapper       rWrapper=_callBack.getRemoteReference();
		HecFile             hecFile =_identifier.getFile();
		if ( hecFile instanceof HecFileImpl ) {
			((HecFileImpl)hecFile).setCallBack ( rWrapper );
		}
	}


	/**
	 * Reloads from _identifier, so setIdentifier must have been called first.
	 */
	public boolean readFile() {
		return readFile(_identifier);
	}

	public boolean readFile(Identifier identifier) {

		// Returns false at once, without changing any state, when the identifier has no file.
		HecFile hecFile = identifier.getFile();
		if (hecFile == null) {
			return false;
		}
		System.out.println("opening " + hecFile.getPath());
		try {
			BufferedReader reader = hecFile.getBufferedReader();
			HecAsciiDeserializer asciiDeserializer = new HecAsciiDeserializer(reader);
			// The deserializer writes the file's contents into this object's fields.
			asciiDeserializer.deserializeObject(this);
			reader.close();

		} catch (IOException e) {
			System.out.println("Failed to open file " + identifier.getPath());
			return false;
		}
		// The modified flag is cleared only after a successful read. On an IOException, false is
		// returned and the flag keeps its previous value.
		setModified(false);
		return true;
	}

	/**
	 * Reads a field of this object by reflection. When direct access is refused, NamedType's
	 * getFieldObject is used instead.
	 */
	@Override
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		}
		catch (IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}

	/**
	 * Writes a field of this object by reflection. It falls back to NamedType's setFieldObject
	 * both when access is refused and when the value's type does not suit the field.
	 */
	@Override
	public boolean setFieldObject(Field f, Object value) {
		try {
			f.set(this, value);       // now we have set our value
			return true;
		}
		catch (IllegalAccessException e) {
			return super.setFieldObject(f, value);
		}
		catch (IllegalArgumentException e) {
			return super.setFieldObject(f, value);
		}
	}

}
