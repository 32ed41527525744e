package hec.watershed.res.model;

import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.lang.ObjectReference;
import hec.map.WorldPt;
import hec.model.Node;
import hec.model.StreamElement;
import hec.model.TSLocation;
import hec.watershed.model.ComputationPoint;

import java.lang.reflect.Field;

/**
 * ResNode represents a location on the river network. This class overrides
 * Node so that the node may be located on a stream element and have upstream and
 * downstream connections to elements.
 */
public class ResNode extends Node implements TSLocation
{
	ResNetwork _network;

	/** connection to upstream element */
	ObjectReference _upstreamElement = new ObjectReference();
    
	/** connection to downstream element */
    ObjectReference  _downstreamElement = new ObjectReference();

    /**
     * Long.MIN_VALUE means no computation point is set.
     */
    long _computationPointId = Long.MIN_VALUE;
    
	/** associated computation point */
	transient ComputationPoint _computationPoint;
    
	/** active flag */
	transient boolean  _active = true;


	/**
	 * Constructs a default Node.
	 */
    public ResNode() 
    {
		super();
    }

	/**
	 * Constructs a Node associated with the network using the given stream
	 * index.
	 *
	 * @param network River network that contains this node
	 * @param si stream element index
	 */
	public ResNode(ResNetwork network, int si)
	{
		super(network, si);
		_network = network;
	}

    /**
     * Removes this node from the stream's observers, which getStream added.
     */
    @Override
	public void finalize() throws  Throwable
	{
		if(_stream != null)
		{
			_stream.deleteObserver(this);
		}
		
		super.finalize();
	}

	/**
	 * Sets the computation point and copies its name and stream location.
	 */
	public void setComputationPoint(ComputationPoint cp)
    {
        _computationPoint = cp;
        // Null only resets the id to its sentinel; name and stream location stay as they were.
        if (cp == null)
        {
            _computationPointId = Long.MIN_VALUE;
            return;
        }
        
		_computationPointId = cp.getId();
        
		// Name, stream index and station are copied from the point, so the node sits where the
		// point is.
		this.setName(cp.getName());
		this.setStreamIndex(cp.getStreamId());
		this.setStreamStation(cp.getStreamStation());			
	}

	@Override
	public String toString()
	{
		// Needs _network set; the name is mapped through the network.
		return _network.getNameForKeyString(this.getName());
	}

	public boolean isActive()
	{
		return _active;
	}

	/**
	 *
     * @param active
	 */
	public void setActive(boolean active)
	{
		_active = active;
	}

	public void setNetwork(ResNetwork network)
	{
		_network = network;
		setManager(network);
	}

	/**
	 * Returns element that provides upstream connection.
	 *
     * @return
	 */
	public Element getUpstreamElement()
	{
		// The cached object is used first. Otherwise it is resolved from the stored index, where
		// Integer.MIN_VALUE means no connection. A failed lookup leaves the cache empty, so later
		// calls look again.
		Element elem = (Element) _upstreamElement.getObject();
		
		if(elem != null)
		{
			return elem;
		}
		
		if (_upstreamElement.id != Integer.MIN_VALUE)
		{
			elem = _network.getElement(_upstreamElement.id);
			_upstreamElement.setObject(elem);
		}
		
		return elem;
	}

	/**
	 * Sets element that provides upstream connection.
	 *
     * @param elem
	 */
	public void setUpstreamElement(Element elem)
	{
		// elem must not be null. The index is kept so the link can be resolved through the network
		// when no object is cached.
		_upstreamElement.id = elem.getIndex();
		_upstreamElement.setObject(elem);
	}

	/**
	 * Returns element that provides downstream connection.
	 * 
     * @return 
	 */
	public Element getDownstreamElement()
	{
        // Same lookup order and sentinel as getUpstreamElement.
        Element elem = (Element) _downstreamElement.getObject();
		if (elem != null)
		{
			return elem;
		}
        
		if (_downstreamElement.id != Integer.MIN_VALUE)
		{
			elem = _network.getElement(_downstreamElement.id);
			_downstreamElement.setObject(elem);
		}
		return elem;
	}

	/**
	 * Sets element that provides downstream connection.
	 *
     * @param elem
	 */
	public void setDownstreamElement(Element elem)
	{
		_downstreamElement.id = elem.getIndex();
		_downstreamElement.setObject(elem);
	}

	/**
	 * Method removeElement. Removes any reference to the passed element from
     * this object.
	 *
     * @param e
	 */
	public void removeElement(Element e)
	{
		// Compared by identity. Only one side is cleared; if e is both, only the downstream link
		// goes.
		if(e == this.getDownstreamElement())
		{
            _downstreamElement.clear();
		}
		else if(e == this.getUpstreamElement())
		{
            _upstreamElement.clear();
		}
	}


	/**
	 * Sets the station with a river station.
	 *
     * @param stat
	 */
	@Override
	public void setStreamStation(double stat)
	{
		// The coordinate is recomputed only when a stream is found; otherwise the previous
		// _streamCoord stays.
		_station = stat;
		
		StreamElement stream = getStream();
				
		if(stream != null)
		{
			_streamCoord = stream.getCoordByStation(_station);
		}		
	}

	/**
	 * Method getStreamCoord. Getter for stream coord.
	 *
     * @return
	 */
	@Override
	public double getStreamCoord()
	{
		// Recomputed on each call, so it follows the current stream geometry.
		StreamElement stream = getStream();
		
		if(stream != null)
		{
			_streamCoord = stream.getCoordByStation(_station);
		}	
		
		return _streamCoord;
	}

    @Override
	public WorldPt getLocation()
	{
		// Without a stream, the last stored location is returned.
		StreamElement stream =  getStream();
		
		if(stream != null)
		{
			_location = stream.getLocationByStation(_station);
		}
		
		return _location;
	}
	
	public StreamElement getStream()
	{
		// The stream is looked up once and cached. A negative index or a missing alignment returns
		// null without caching, so later calls retry.
		if(_stream == null)
		{
			StreamAlignment align = _network.getAlignment();
			
			if((align== null)||(_streamIndex < 0))
			{
				return _stream;
			}
			_stream = align.findReach(_streamIndex);
			
			if(_stream !=null)
			{
				_stream.addObserver(this);
			}	
		}
		return _stream;
	}

	/**
	 * Removes itself from the river network
	 */
	public void dispose()
    {
		// Each side first unlinks this node from the element, then clears the reference.
		if (getDownstreamElement() != null)
		{
			getDownstreamElement().removeNode(this);
            _downstreamElement.clear();
		}
		if (getUpstreamElement() != null)
		{
			getUpstreamElement().removeNode(this);
            _upstreamElement.clear();
		}
    }
	
	public boolean isDisposed()
	{
		// Disposed when both links are absent, or when a stored index no longer resolves to an
		// element in the network.
		if(getDownstreamElement() == null && getUpstreamElement() == null)
		{
			return true;
		}
		
		if((_upstreamElement.id != Integer.MIN_VALUE) 
			&& (_network.getElement(_upstreamElement.id) == null))
		{
			return true;
		}
		
		if((_downstreamElement.id != Integer.MIN_VALUE) 
			&& (_network.getElement(_downstreamElement.id) == null))
		{
			return true;
		}

		return false;
	}
    
	@Override
	public hec.clientapp.model.TSDataSet getTSDataSet(boolean isInput)
	{
        if(isInput)
		{
            return _network.getInputTSDataSet();
        }
		else
		{
            return _network.getOutputTSDataSet();
        }
    }
	
	public void clearTSProxyList(){}

	/** Names the node's stream (known before the stream is looked up). */
	public void setStreamName(String name)
	{
		_streamName = name;
	}

	@Override
	public String getStreamName()
	{
		return getStream() != null ? getStream().getName() : _streamName;
	}

	/** The stream's name given with setStreamName. */
	private String _streamName;

    @Override
    public Object getFieldObject(Field fld)
    {
        // Reads the field on this object first; on an access failure the superclass handles it.
        try
        {
            return fld.get(this);
        }
        catch (IllegalAccessException iae)
        {
        // continue
        }
        return super.getFieldObject(fld);
    }

    @Override
    public boolean setFieldObject(Field fld, java.lang.Object fobj)
    {
        // An access failure or a type mismatch falls back to the superclass setter.
        try
        {
            fld.set(this, fobj);
            return true;
        }
        catch (IllegalAccessException iae)
        {
        // try to set variable on superclass.
        }
        catch (IllegalArgumentException iae2)
        {
        }
        return super.setFieldObject(fld, fobj);
    }
	
}
