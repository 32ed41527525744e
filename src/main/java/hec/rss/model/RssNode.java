package hec.rss.model;

import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordProxy;
import hec.lang.ObjectReference;
import hec.map.WorldPt;
import hec.model.Node;
import hec.model.StreamElement;
import hec.model.TSLocation;
import hec.watershed.model.ComputationPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import rma.util.RMAIO;
import rma.util.rmaTokenizer;

/***************************************************************************
Class:  RssNode.java

-Description: class for a modelling node in the reservoir system
 *
 */
public class RssNode extends Node implements TSLocation, RssReturnStatusConstants
{
	RssSystem			_system;

	ObjectReference 	_upstreamElement = new ObjectReference();
	ObjectReference 	_downstreamElement = new ObjectReference();

	/**
	 * Long.MIN_VALUE means that no computation point is set.
	 */
	long					_computationPointId = Long.MIN_VALUE;

	/**
	 * Transient fields are not kept by serialization; flowRules stays null until the first rule is
	 * added, so getFlowRuleVector may return null.
	 */
	private transient ComputationPoint computationPoint;

	private transient boolean active = true;

	/**
	 * flow rules
	 */
	private transient Vector flowRules;

/***************************************************************************
Methods: RssNode
-Description: constructors
-Exceptions: none
****************************************************************************/
	public RssNode()
	{
		super();
	}
/*==========================  RssNode  =====================================*/
/***************************************************************************
Methods: RssNode
-Description: constructor
-Exceptions: none
****************************************************************************/
	public RssNode( RssSystem system, int index )
	{
		super( system, index );

		_system = system;
	}
/*==========================  RssNode  =====================================*/
/***************************************************************************
Methods: finalize
-Description: finalize method
-Exceptions: none
****************************************************************************/
	public void finalize() throws Throwable
	{
		super.finalize();
	}
/*==========================  finalize  =====================================*/
	/**
	 * adds a flow rule
	 * @param rule the rule
	 */
	public void addFlowRule(FlowLimitOpRule rule)
	{
		if (flowRules == null)
		{
			flowRules = new Vector();
		}
		// Duplicates, as judged by equals, are ignored.
		if(!flowRules.contains(rule))
		{
			flowRules.add(rule);
		}
	}

	public Vector getFlowRuleVector()
	{
		return flowRules;
	}

	public void applyHindcastData(HindcastData data)
	{
		//do nothing at this level
	}

	/**
	 * Keeps only the proxy with variable id 4 and proxies whose name contains that proxy's name;
	 * if no such proxy exists, every entry is removed, as are null entries.
	 */
	public void clearTSProxyList()
	{
		int i;
		TSRecordProxy thisTSR, baseTSR;

		int len = _tsrecordVector.size();
		baseTSR = getTSRecordProxy( RssModelVariableConstants.VID_NODE_KNOWNFLOW );
		// Walks backwards so that removing an entry never shifts an index the loop has yet to
		// visit.
		for( i=len-1; i>=0; --i )
		{
			thisTSR = (TSRecordProxy) _tsrecordVector.elementAt(i);
			if ( thisTSR == null || baseTSR == null )
				_tsrecordVector.remove( i );
			else if( thisTSR != baseTSR && thisTSR.getName().indexOf(baseTSR.getName())<0 )
				_tsrecordVector.remove( i );
		}
	}

	/**
	 * Appends to the given vector without clearing it and creates one only when null; an
	 * inputOrOutput of 1 selects input proxies, and any other value selects output proxies.
	 */
	public Vector getActiveTSProxies( Vector returnVector, int inputOrOutput )
	{
		if ( returnVector == null )
			returnVector = new Vector();

		boolean checkInput = false;
		if ( inputOrOutput == 1 )
			checkInput = true;

		TSRecordProxy thisTSR;
		int len = _tsrecordVector.size();
		for( int i=0; i < len; ++i )
		{
			thisTSR = (TSRecordProxy) _tsrecordVector.elementAt(i);
			// Water quality proxies are left out here; getActiveOutputWQTSProxies returns those.
			if( thisTSR.isInput() == checkInput && !RssModelVariableConstants.isWQId(thisTSR.getVariableId())) //Only non-WQ proxies
				returnVector.add( thisTSR );
		}
		return returnVector;
	}
	/*==========================  getActiveTSProxies  =====================================*/
	/**
	 * Returns a list of the active WQ time series proxies
	 * @return a list of proxies
	 */
	public List<TSRecordProxy> getActiveOutputWQTSProxies()
	{
		List<TSRecordProxy> proxies= new ArrayList<TSRecordProxy>();

		for (Object anobject : _tsrecordVector)
		{
			TSRecordProxy proxy = (TSRecordProxy) anobject;
			if (!proxy.isInput() && RssModelVariableConstants.isWQId(proxy.getVariableId()))
			{
				proxies.add(proxy);
			}
		}
		return proxies;
	}
/*==========================  getActiveOutputWQTSProxies  =====================================*/
/***************************************************************************
Methods: addTSRecordProxy
-Description: create a new TSRecordProxy of the desired type and add to list
-Exceptions: none
****************************************************************************/
	public TSRecordProxy addTSRecordProxy(int varId)
	{
		TSRecordProxy tsProxy = RssModelVariableSet.newTSRecordProxy( _system, this, varId );
		if ( tsProxy != null )
			_tsrecordVector.addElement( tsProxy );
		return tsProxy;
	}
/*==========================  addTSRecordProxy  =====================================*/
/***************************************************************************
Methods: getTSRecordProxy
-Description: get the specific proxy
-Exceptions: none
****************************************************************************/
	public TSRecordProxy getTSRecordProxy( int varId )
	{
		int i, len = _tsrecordVector.size();
		TSRecordProxy thisTSR;
		for ( i=0; i<len; ++i )
		{
			thisTSR = (TSRecordProxy) _tsrecordVector.elementAt(i);
			if ( thisTSR != null && thisTSR.getVariableId() == varId )
				return thisTSR;
		}
		//not found
		return null;
	}
/*==========================  getTSRecordProxy  =====================================*/
/***************************************************************************
Methods: getTSFactor
-Description: get the factor for the proxy
-Exceptions: none
****************************************************************************/
	public double getTSFactor( int varId )
	{
		// Defaults to 1.0 when the node has no proxy for the variable.
		double factor = 1.0;
		TSRecordProxy tsProxy = getTSRecordProxy( varId );
		if ( tsProxy != null )
			factor = tsProxy.getFactor();
		return factor;
	}
/*==========================  getTSFactor  =====================================*/
/***************************************************************************
Methods: setComputationPoint
-Description: save the computation point and update other info
-Exceptions: none
****************************************************************************/
	public void setComputationPoint( ComputationPoint cp )
	{
		// Clearing the point resets only the id; the name and stream data copied from an earlier
		// point remain.
		computationPoint = cp;
		if ( computationPoint == null )
		{
			_computationPointId = Long.MIN_VALUE;
			return;
		}

		_computationPointId = computationPoint.getId();
		setName( computationPoint.getName() );
		// The stream index is set before the station, since setStreamStation looks up the stream
		// to derive the coordinate.
		setStreamIndex( computationPoint.getStreamId() );
		setStreamName( computationPoint.getStreamName() );
		setStreamStation( computationPoint.getStreamStation() );
	}
/*==========================  setComputationPoint  =====================================*/
/***************************************************************************
Methods: toString
-Description: return name
-Exceptions: none
****************************************************************************/
	public String toString()
	{
		// Needs _system to be set, or this throws a NullPointerException.
		return _system.getNameForKeyString( getName() );
	}
/*==========================  toString  =====================================*/
/***************************************************************************
Item:   active
****************************************************************************/
	public boolean isActive()
	{
		return active;
	}
/***************************************************************************/
	public void setActive( boolean value )
	{
		active = value;
	}
/*==========================  isActive  =====================================*/
/*==========================  Utility Methods  ===============================*/
/***************************************************************************/
	public Element getContinuityElement()
	{
		//if upstream or downstream is a junction, return it
		if ( getUpstreamElement() != null && getUpstreamElement() instanceof JunctionElement )
			return getUpstreamElement();
		if ( getDownstreamElement() != null && getDownstreamElement() instanceof JunctionElement )
			return getDownstreamElement();
		return null;
	}
/*==========================  getContinuityElement  ===============================*/
/***************************************************************************/
	public void setSystem( RssSystem value )
	{
		_system = value;

		/*  handle other object relationships  */
		setManager( value );
	}
/*==========================  setSystem  ====================================*/
/***************************************************************************/
	public Element getUpstreamElement()
	{
		Element element = (Element) _upstreamElement.getObject();
		if ( element != null )
			return element;

		// Integer.MIN_VALUE marks an unset link. Otherwise the element is found by index in the
		// system and cached, so later calls skip the lookup.
		if ( _upstreamElement.id != Integer.MIN_VALUE )
		{
			element = _system.getElement( _upstreamElement.id );
			_upstreamElement.setObject( element );
		}
		return element;
	}
	/**
	 * The element must not be null, since its index is read at once.
	 */
	public void setUpstreamElement( Element element )
	{
		_upstreamElement.id = element.getIndex();
		_upstreamElement.setObject( element );
	}
/***************************************************************************/
	public Element getDownstreamElement()
	{
		Element element = (Element) _downstreamElement.getObject();
		if ( element != null )
			return element;

		if ( _downstreamElement.id != Integer.MIN_VALUE )
		{
			element = _system.getElement( _downstreamElement.id );
			_downstreamElement.setObject( element );
		}
		return element;
	}
	public void setDownstreamElement( Element element )
	{
		_downstreamElement.id = element.getIndex();
		_downstreamElement.setObject( element );
	}
/*==========================  Get/Set Methods  ====================================*/
/***************************************************************************
Methods: removeElement
-Description: disconnect element from this node
-Exceptions: none
****************************************************************************/
	public void removeElement( Element element )
	{
		// Compared by identity; if one element is on both ends, only the downstream link is
		// cleared.
		if ( element == getDownstreamElement() )
			_downstreamElement.clear();
		else if ( element == getUpstreamElement() )
			_upstreamElement.clear();
	}
/*==========================  removeElement  =====================================*/
/***************************************************************************
Methods: setStreamIndex, setStreamName, getStreamName
-Description: the stream the node lies on, by index in the system's alignment and by name;
 a new index drops the cached stream so getStream looks it up again
-Exceptions: none
****************************************************************************/
	public void setStreamIndex( int streamIndex )
	{
		_streamIndex = streamIndex;
		// A stream already set stays when it is the one of that index (the map tools set the
		// stream, then its index).
		if ( _stream != null && _stream.getIndex() != streamIndex )
			_stream = null;
	}

	public void setStreamName( String streamName )
	{
		_streamName = streamName;
	}

	public String getStreamName()
	{
		StreamElement stream = getStream();
		if ( stream != null )
			return stream.getName();
		return _streamName == null ? "" : _streamName;
	}

	private String _streamName;
/*==========================  setStreamIndex  =====================================*/
/***************************************************************************
Methods: setStreamStation
-Description: set the streamCoord based on the stream station
-Exceptions: none
****************************************************************************/
	public void setStreamStation( double stationOnStream )
	{
		_station = stationOnStream;
		// Without a stream, only the station changes and _streamCoord keeps its old value.
		StreamElement stream = getStream();
		if ( stream != null )
			_streamCoord = stream.getCoordByStation( _station );
	}
/*==========================  setStreamStation  =====================================*/
/***************************************************************************
Methods: getStreamCoord
-Description: get the stream coord that _streamCoord references atm
-Exceptions: none
****************************************************************************/
	public double getStreamCoord()
	{
		// Recomputed from the stream on each call when one exists; otherwise the last stored value
		// is returned.
		StreamElement stream = getStream();
		if ( stream != null )
			_streamCoord = stream.getCoordByStation( _station );
		return _streamCoord;
	}
/*==========================  getStreamCoord  =====================================*/
	/*-------------------  TSLocation Interface Methods  -----------------------*/
	/***************************************************************************/
		public WorldPt getLocation()
		{
			StreamElement stream = getStream();
			if ( stream != null )
				_location = stream.getLocationByStation( _station );
			return _location;
		}
	/*==========================  getLocation  =======================================*/
	/***************************************************************************/
		public StreamElement getStream()
		{
			// Looked up once and cached; it stays null when there is no alignment or the index is
			// negative, so the lookup is retried on later calls.
			// A node not yet in a network (one the map tools are placing) has no alignment to look in.
			if ( _stream == null && _system != null )
			{
				StreamAlignment alignment = _system.getAlignment();
				if ( alignment != null && _streamIndex >= 0 )
				{
					_stream = alignment.findReach( _streamIndex );
					StreamElement thisStream = _stream;
				}
			}
			return _stream;
		}
	/*==========================  getStream  =========================================*/
	/***************************************************************************/
		public void dispose()
		{
			// The system's downstream operation for this node is deleted before the links are
			// detached from the elements on each side.
			if ( _system != null )
				_system.deleteDownstreamOp( _index );
			if ( getDownstreamElement() != null )
			{
				getDownstreamElement().removeNode( this );
				_downstreamElement.clear();
			}
			if ( getUpstreamElement() != null )
			{
				getUpstreamElement().removeNode( this );
				_upstreamElement.clear();
			}
		}
	/*==========================  dispose  =======================================*/
	/***************************************************************************/
		public boolean isDisposed()
		{
			// A node counts as disposed when it has no links, or when a linked index no longer
			// resolves to an element in the system.
			if ( getDownstreamElement() == null && getUpstreamElement() == null )
				return true;
			if ( _upstreamElement.id != Integer.MIN_VALUE && _system.getElement( _upstreamElement.id ) == null )
				return true;
			if ( _downstreamElement.id != Integer.MIN_VALUE && _system.getElement( _downstreamElement.id ) == null )
				return true;
			return false;
		}
	/*==========================  isDisposed  =======================================*/
		public TSDataSet getTSDataSet( boolean forInputVariable )
		{
			if ( forInputVariable )
				return _system.getInputTSDataSet();
			else
				return _system.getOutputTSDataSet();
		}
	/*==========================  hec.model.TSLocation interface methods  ===========================*/
	/***************************************************************************
	Methods: getTSArray
	-Description: get a single TSArray in specific order
	-Exceptions: none
	****************************************************************************/
		public double[] getTSArray( String paramName )
		{
			int i;
			double[] tsArray = null;
			TSRecordProxy thisTSR;

			for ( i=0; i < _tsrecordVector.size(); ++i )
			{
				thisTSR = (TSRecordProxy) _tsrecordVector.elementAt(i);
				// The parameter name is matched without regard to case, and the first match wins;
				// null is returned when nothing matches.
				if ( thisTSR != null && paramName.equalsIgnoreCase( thisTSR.getParamName() ))
				{
					tsArray = thisTSR.getTSArray();
					break;
				}
			}
			return tsArray;
		}
	/*==========================  getTSArray  =====================================*/
	/***************************************************************************
	Methods: getTSArray
	-Description: the values of the time series of a model variable, or of the
	 first time series of a parameter (without regard to case) that is input
	 (true) or output (false); null when there is none
	-Exceptions: none
	****************************************************************************/
		public double[] getTSArray( int varId )
		{
			TSRecordProxy thisTSR = getTSRecordProxy( varId );
			return thisTSR == null ? null : thisTSR.getTSArray();
		}

		public double[] getTSArray( String paramName, boolean input )
		{
			TSRecordProxy thisTSR;
			for ( int i=0; i < _tsrecordVector.size(); ++i )
			{
				thisTSR = (TSRecordProxy) _tsrecordVector.elementAt(i);
				if ( thisTSR != null && thisTSR.isInput() == input
					&& paramName.equalsIgnoreCase( thisTSR.getParamName() ))
					return thisTSR.getTSArray();
			}
			return null;
		}
	/*==========================  Reading / Writing  ===============================*/
	/***************************************************************************
	Methods: readData
	-Description: Read the data from the input file.
	-Parameter (IN): reader = Input reader.
	-Exceptions: none
	****************************************************************************/
		public boolean readData( BufferedReader reader )
		{
			// Reads key=value lines until "Node End" or until the first non-blank line without
			// "Node". That last line has already been read, so the caller's next read starts after
			// it. Returns false only on an IOException.
			try{
				String	line = reader.readLine();
				String	type;
				String	param;
				TSRecordProxy	tsProxy;
				while ( line != null ) {
					if ( line.length() == 0 )	//catch for blank lines
						line = reader.readLine();
					else {
						// The "Node=index" header written by writeData passes this check, but
						// matches no key below, so it is ignored.
						if ( line.indexOf( "Node" )<0 ) break;

						type = RMAIO.getType(line,"=");
						param = RMAIO.getParam(line,"=").trim();

						if ( type.compareTo("Node Name") == 0 )
							setName( param );
						else if ( type.compareTo("Node Description") == 0 )
							setDescription( param );
						else if ( type.compareTo("Node Location") == 0 )
							_location.parseString( param );
						// This is a separate if rather than part of the chain above; the keys are
						// distinct, so at most one branch still runs.
						if ( type.compareTo("Node TSRecord") == 0 ) {
							tsProxy = new TSRecordProxy( this );
							//get name, parameter name and input/output
							rmaTokenizer st = new rmaTokenizer( param, "," ); // comma format
							// A record needs three comma-separated parts, such as "flowA, Flow,
							// Input"; with fewer, the proxy is dropped without notice. Any third
							// part without "Input" is taken as output.
							try {
								tsProxy.setName( st.nextToken().trim() );
								tsProxy.setParamName( st.nextToken().trim() );
								String inputString;
								if (((inputString = st.nextToken() ).indexOf( "Input" ))>=0 )
									tsProxy.setInput(true);
								else
									tsProxy.setInput(false);
								_tsrecordVector.addElement(tsProxy);
							}
							catch( NoSuchElementException e ){}
						}
						else if (type.equals("Node _streamIndex")) {
							_streamIndex = RMAIO.parseInt(param);
						}
						else if (type.equals("Node Station")) {
							_station = RMAIO.parseDouble(param);
						}
						else if (type.equals("Node StreamCoord")) {
							_streamCoord = RMAIO.parseDouble(param);
						}
						else if ( type.compareTo("Node End") == 0 )
							break;

						line = reader.readLine();
					}	// end else readLine has data
				} // end while

				return true;
			}
			catch( IOException e )
			{
				return false;
			}
		}

	/*==========================  readData  =====================================*/
	/***************************************************************************
	Methods: writeData
	-Description: Write the node data to the file
	-Parameter (IN):	BufferedWriter to use for output.

	-Exceptions: none
	****************************************************************************/
		public boolean writeData(BufferedWriter writer)	{

			// The keys written here must match the ones readData looks for. The trailing blank
			// line after "Node End" is skipped by readData's blank-line check.
			try {
				RMAIO.fout(writer,"Node=" + getIndex() );
				RMAIO.fout( writer, "Node Name=" + getName() );
				writer.write( "Node Description=" + getDescription() );
				writer.newLine();
				writer.write("Node Location=" + _location.toString() );
				writer.newLine();

				int		i;
				String	writeString;
				TSRecordProxy	tsProxy;
				for( i=0; i<_tsrecordVector.size(); ++i ) {
					tsProxy = (TSRecordProxy) _tsrecordVector.elementAt(i);
					writeString = "Node TSRecord=" + tsProxy.getName() + ", "
										+ tsProxy.getParamName() + ", ";
					if ( tsProxy.isInput() )
						writeString = writeString + "Input";
					else
						writeString = writeString + "Output";
					RMAIO.fout( writer, writeString  );
				}

				writer.write("Node _streamIndex=" + _streamIndex);
				writer.newLine();
				writer.write("Node Station=" + RMAIO.toString(_station));
				writer.newLine();
				writer.write("Node StreamCoord=" + RMAIO.toString(_streamCoord));
				writer.newLine();

				RMAIO.fout( writer, "Node End" );
				RMAIO.fout( writer, "" );

				return true;
			}
			catch( Exception e ) {
				System.out.println("Error writing node data");
				return false;
			}

		}
	/*==========================  writeData  ==================================*/
	/*==========================  Field Access  ==================================*/
	/***************************************************************************/
		public Object getFieldObject( Field fld )
		{
			try
			{
				// Fields this class cannot reach, or values of the wrong type for the field, are
				// handed to the superclass.
				return fld.get( this );
			}
			catch ( IllegalAccessException e )
			{	return super.getFieldObject( fld );
			}
		}
	/*==========================  getFieldObject  =====================================*/
	/***************************************************************************/
		public boolean setFieldObject( Field fld, Object ob )
		{
			try
			{
				fld.set( this, ob );
			}
			catch ( IllegalAccessException e )
			{	return super.setFieldObject( fld, ob );
			}
			catch ( IllegalArgumentException e )
			{	return super.setFieldObject( fld, ob );
			}

			return true;
	    }
	/*==========================  setFieldObject  =====================================*/
	/*==========================  End RssNode Class  =====================================*/
}
