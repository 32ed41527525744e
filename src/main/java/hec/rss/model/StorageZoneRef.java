/*
 * Keeps a link to one storage zone of a reservoir's operation set, together with a tolerance and
 * an active flag, and turns that link into text and back. The writers emit
 * "StorageZone=resIndex:resName,opsetIndex:opsetName,zoneIndex:zoneName,tolerance". parseData with
 * a system resolves each part against that system and records the reservoir, opset and zone
 * indices. The zone object itself is not persisted, so after loading or copying, parseData,
 * updateZone or setZone must re-link it before it is used.
 */
package hec.rss.model;

import hec.io.AsciiSerializable;

import java.io.BufferedWriter;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import rma.util.RMAIO;

public class StorageZoneRef
   implements AsciiSerializable, Cloneable
{
    /**
     * Rebuilt from the stored indices or names rather than saved, so it stays null until one of
     * the linking methods runs.
     */
    private transient StorageZone zone; //don't serialize this.

   /**
    * Default used until setTolerance or a fourth token in parseData replaces it.
    */
   private double _tolerance=1000.;
   private boolean _active=false;
   /**
    * Filled by parseData or the setters; setZone reads _opId and _zoneIndex to find the zone
    * again.
    */
   private int _opId,_resIndex,_zoneIndex;

   public StorageZoneRef(StorageZone zone)
   {
	  super();
      this.zone=zone;
   }

   public StorageZoneRef()
   {
	  super();
   }

   public StorageZone getStorageZone()
   {
      return zone;
   }

   public void setActive(boolean b)
   {
	   _active=b;
   }

   public boolean isActive()
   {
      return _active;
   }

	public void setTolerance(double tolerance)
	{
		_tolerance=tolerance;
	}

	public double getTolerance()
	{
		return _tolerance;
	}

	//StorageZone=resIndex:resName,opsetIndex:opsetName,zoneIndex:zoneName,tolerance
	public String writeData(BufferedWriter fout, String st)
	{
		// Without a zone or a writer nothing is written, and st comes back unchanged.
		if((zone==null) || (fout==null)) return st;
		OpSet opset=zone.getOpSet();
		OperationsElement opelm=opset.getElementOp().getOperationsElement();
		RMAIO.fout(fout,"StorageZone="+opelm.getIndex()+":"+opelm.getName()+ ","+opset.getIndex()+":"+opset.getName()+"," +
		zone.getIndex()+":"+zone.getName()+","+_tolerance );

		// The same line is appended to st with a newline, so callers can build up all the text
		// across several objects.
		st=st+"StorageZone="+opelm.getIndex()+":"+opelm.getName()+","+opset.getIndex()+":"+opset.getName()+","+
		zone.getIndex()+":"+zone.getName()+","+Double.toString(_tolerance)+"\n";
		return st;
	}

	//StorageZone=resIndex:resName,opsetIndex:opsetName,zoneIndex:zoneName,tolerance
	public String writeInitString(String sb)
	{
		if((zone==null) ) return sb;
		OpSet opset=zone.getOpSet();
		OperationsElement opelm=opset.getElementOp().getOperationsElement();
		return sb=sb+"StorageZone="+opelm.getIndex()+":"+opelm.getName()+","+opset.getIndex()+":"+opset.getName()+","+
		zone.getIndex()+":"+zone.getName()+","+Double.toString(_tolerance)+"\n";
	}

	public int getOpsetId()
	{
		return _opId;
	}

	public void setOpID(int id)
	{
			_opId=id;
	}

	public int getReservoirIndex()
	{
		return _resIndex;
	}

	public void setReservoirIndex(int id)
	{
			_resIndex=id;
	}

	public int getZoneIndex()
	{
		return _zoneIndex;
	}

	public void setZoneIndex(int id)
	{
			_zoneIndex=id;
	}


	/**
	 * Needs at least three comma-separated parts, since nextToken throws when a token is missing.
	 * Each part is looked up by index first and by name only if that fails. A failed lookup
	 * returns false at once, and any indices set before it are kept. Example:
	 * "2:Dam,1:Normal,3:Flood,500" finds reservoir 2, opset 1 and zone 3, then sets the tolerance
	 * to 500.
	 */
	public boolean parseData(RssSystem sys, String sb)
	{
		boolean pass=false;
		int _rindex; String _rname;
		int _opIndex;	String _opName;
		int zoneIndex; String _zoneName;
		StringTokenizer st =new StringTokenizer(sb, ",");
		if(sys==null) return pass;
	//resIndex:resName,opsetIndex:opsetName,zoneIndex:zoneName[,tolerance]

//reservoir part
		String tkn=st.nextToken();
		_rindex=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		 _rname=RMAIO.getParam(tkn, ":");

		ReservoirElement reservoir = sys.findReservoir(_rindex);
		if(reservoir==null)
			reservoir = sys.findReservoir(_rname);

		if(reservoir==null) return pass;
		_resIndex=_rindex;

//opset part
		tkn=st.nextToken();
		 _opIndex=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		 _opName=RMAIO.getParam(tkn, ":");

		OpSet opset=reservoir.getReservoirOp().getOperationSet(_opIndex);
		if(opset==null)
			opset=reservoir.getReservoirOp().getOperationSet(_opName);

		if(opset==null) return pass;
		_opId=_opIndex;

//specific zone
		tkn=st.nextToken();
		zoneIndex=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		_zoneName=RMAIO.getParam(tkn, ":");
		zone=opset.getZone(zoneIndex);
		if(zone==null)
			zone=opset.getZone(_zoneName);

		if(zone==null) return pass;
		_zoneIndex=zoneIndex;

		// The tolerance is optional; without it the current value stays.
		if(!st.hasMoreTokens()) return pass=true;

		tkn=st.nextToken();
		if(_zoneName!=null)
		{
			// Throws NumberFormatException if the fourth part is not a number.
			_tolerance=Double.parseDouble(tkn);
		}
		 pass=true;

		return pass;
	}

	//resIndex:resName,opsetIndex:opsetName,zoneIndex:zoneName[,tolerance]
	public boolean parseData(String sb)
	{
		boolean pass=false;

		StringTokenizer st =new StringTokenizer(sb, ",");
		// Anything other than exactly three parts is rejected. The parsed indices and names are
		// thrown away, so this only checks the shape of the text.
		if(st.countTokens()!=3) return pass;

//reservoir part
		String tkn=st.nextToken();
		int index=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		String param=RMAIO.getParam(tkn, ":");

//opset part
		tkn=st.nextToken();
		index=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		param=RMAIO.getParam(tkn, ":");

//specific zone
		tkn=st.nextToken();
		index=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		param=RMAIO.getParam(tkn, ":");

		if(!st.hasMoreTokens()) return pass=true;

		tkn=st.nextToken();
		index=RMAIO.parseInt(RMAIO.getType(tkn, ":"));
		param=RMAIO.getParam(tkn, ":");

		if(param!=null)
		{
			_tolerance=Double.parseDouble(param);
		}

		pass=true;
		return pass;
	}

	/**
	 * Points the reference at the same zone inside another alternative's system. The reservoir is
	 * found by the element index and the opset by its index. The zone is matched by index, with
	 * the name as fallback.
	 */
	public void updateZone(RssAlt alt)
	{
		if(zone==null)
			return;
		int id=zone.getElementOp().getOperationsElement().getIndex();
		RssSystem sys=alt.getSystem();
		ReservoirElement res=(ReservoirElement)sys.getElement(id);
		OpSet opset=res.getReservoirOp().getOperationSet(zone.getOpSet().getIndex());
		int index=zone.getIndex();
		String name=zone.getName();
		this.zone = opset.getZone(index);
		if (this.zone == null) {
			this.zone = opset.getZone(name);
		}
	}


	/**
	 * Set the zone for this Ref.
	 * The operation set for this object has already been set. When this is called, you have a 
	 * reservoirElement to work with.
	 * This should always be the actual owner of the storageZones
	 * 
	 * 
	 * @param referringElement
	 */
	public void setZone(ReservoirElement referringElement)
	{
	    // Uses only the stored indices and has no name fallback.
	    OpSet referringOpSet = referringElement.getReservoirOp().getOperationSet(this.getOpsetId());
	    this.zone=referringOpSet.getZone(this.getZoneIndex());
	}

	@Override
	public Object clone()
	{
		// The copy shares the same StorageZone object instead of duplicating it.
		StorageZoneRef szr=new StorageZoneRef();
		szr._tolerance=_tolerance;
		szr.zone=zone;
		szr._active=_active;
		szr._opId=_opId;
		szr._resIndex=_resIndex;
		szr._zoneIndex=_zoneIndex;

		return szr;
	}

    /**
     * Reflective read used for ASCII serialization; an access failure yields null.
     */
    public Object getFieldObject(Field field)
    {
        try
        {
            return field.get(this);
        }
        catch (IllegalAccessException ex)
        {
        }
        return null;

    }

    /**
     * Returns false instead of throwing when access is denied or the value's type does not fit the
     * field.
     */
    public boolean setFieldObject(Field field, Object obj)
    {
        try
        {
             field.set(this, obj);
             return true;
        }
        catch (IllegalAccessException ex)
        {
        }
        catch (IllegalArgumentException ex)
        {
        }
        return false;
    }


}
