package hec.rss.model;

import java.lang.reflect.Field;

/**
 * Hotstart state of a Muskingum-Cunge routing function; it saves and restores the flows at the routing nodes.
 */
 public class MuskingumCungeHotstartState extends FunctionHotstartState
{
	private double[] _flowAtNode;
	
	public MuskingumCungeHotstartState(){}
    public MuskingumCungeHotstartState(MuskingumCungeRouting function)
    {
        super(function);
    }

    /**
     *  Restores the saved node flows into the function.
     */
    public boolean restoreState()
    {
        // Always returns true. It changes nothing when savedStates is null or empty, or when no
        // snapshot has been taken.
        MuskingumCungeRouting mcr = (MuskingumCungeRouting)getFunction();
		if( mcr.savedStates==null)
				return true;
		
		if(0 < mcr.savedStates.length)		
    	{
			if (_flowAtNode == null)
				return true;
			// Slot 0 is reused when it holds at least as many entries as the snapshot; otherwise
			// it is replaced by an array of the snapshot's length. Entries beyond the snapshot's
			// length keep their old values.
			double[] nf = (double[]) mcr.savedStates[0];
			if (nf == null || nf.length < _flowAtNode.length){
				nf = new double[_flowAtNode.length];
				mcr.savedStates[0] = nf;
			}
			System.arraycopy(_flowAtNode, 0, nf, 0, _flowAtNode.length);    		
    	}
        return(true);
    }

    /**
    * Save the function state information for later use.
    * @param index slot to save at
    */
    public void saveState(int index)
    {
        // index only decides whether a snapshot is taken. The copy is held in this state object,
        // and restoreState always writes it back to slot 0.
        MuskingumCungeRouting mcr = (MuskingumCungeRouting)getFunction();
		if( mcr.savedStates==null)
			return;
		
		if (index < mcr.savedStates.length){			
			if (mcr.nodeFlows == null)
				return;
			
			// A fresh copy, so later changes to nodeFlows do not alter the snapshot.
			_flowAtNode = new double[mcr.nodeFlows.length];
			System.arraycopy(mcr.nodeFlows, 0, _flowAtNode, 0, mcr.nodeFlows.length);
			return;
    		
    	}
    }
    
    /** Get the object for the field.
	 * @param field The field to get data from.
	 * @return The object stored in the field.
	 */
	public Object getFieldObject(Field field) {
		try {
			return field.get(this);
		}
		catch (IllegalAccessException e) {
			return super.getFieldObject(field);
		}
	}

	/** Set the value of an Object field.
	 * @param field The field for the object.
	 * @param value The value of the object.
	 * @return true if the field was updated.
	 */
	public boolean setFieldObject(Field field, Object value) {
		try {
			field.set(this, value);
			return true;
		}
		catch (IllegalAccessException e) {
			return super.setFieldObject(field, value);
		}
		catch(IllegalArgumentException e){
			return super.setFieldObject(field, value);
		}
	}

}
