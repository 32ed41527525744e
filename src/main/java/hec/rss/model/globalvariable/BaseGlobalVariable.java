/*
 * Base for named global variables that belong to an RssSystem network and are bound to a
 * GlobalVariableData object during a compute. initializeGv picks the run's input data set or the
 * network's output data set by the input flag, looks up data by index and type, and binds it.
 * finalizeCompute drops the binding again. The print methods format the type, name and bound value
 * for the compute log or window. The field accessors use reflection directly and fall back to the
 * superclass when access fails.
 */
package hec.rss.model.globalvariable;

import hec.lang.NamedType;
import hec.lang.annotation.Scriptable;
import hec.rss.model.GVDataSet;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;

import org.jdom.Element;

public abstract class BaseGlobalVariable extends NamedType implements GlobalVariable{
	private boolean _isInput = true;
	/**
	 * Every network-dependent method checks this for null: initializeGv returns false and the
	 * print methods do nothing.
	 */
	protected RssSystem _network;	
	/**
	 * Not serialized. Set by initializeGv or setGlobalVariableData and cleared by finalizeCompute.
	 */
	protected transient GlobalVariableData globalVariableData;
	private boolean _isDataLocation;		
	
	public BaseGlobalVariable(){}
	
	public BaseGlobalVariable(RssSystem aNetwork){
		this();
		this._network = aNetwork;
	}

	@Override
	public BaseGlobalVariable clone(){
		try{
			return (BaseGlobalVariable)super.clone();
		}
		catch(CloneNotSupportedException anE){
			anE.printStackTrace();
			return null;
		}
	}
	
	@Scriptable
	public boolean isInput() {
		return _isInput;
	}

	public void setInput(boolean input) {
		this._isInput = input;
	}

	@Scriptable
	public String getUsageType(){
		return  this.isInput() ? "Input" : "Output";
	}
	/**
	 * Returns whether data is bound afterwards. Data found with a different type is rejected. A
	 * failed lookup leaves any earlier binding as it was and logs a warning only when nothing is
	 * bound.
	 */
	public boolean initializeGv(){
		if(_network == null)
			return false;
		else {
			GVDataSet aDataSet;
			if(this.isInput())
				aDataSet = this._network.getRssRun().getInputGVData();
			else
				aDataSet = this._network.getOutputGVDataSet();
			
			GlobalVariableData aValue = aDataSet.getGlobalVariableData(_index,this.getType());
			if(aValue != null && aValue.getType() == this.getType())
				this.globalVariableData = aValue;
                        
                        if(globalVariableData == null)
                            this._network.printLogMessage("Warning:No Global Variable Data for " + this.getType() + " " + this.getName() + " found in GVDataSet " + aDataSet.getName());
                            
                        
			return globalVariableData != null;
		}
	}
	
	/**
	 * Also links the data back to this variable, so the data can read the input flag and the data
	 * location setting from it.
	 */
	public void setGlobalVariableData(GlobalVariableData globalVariableData){
		this.globalVariableData = globalVariableData;
		if(this.globalVariableData != null)
			this.globalVariableData.setGlobalVariable(this);
	}
	@Scriptable
	public void printToComputeLog(){
		if(_network != null){
			String aMsg = this.getComputeMsg();
			_network.printLogMessage(aMsg);
		}
	}
	
        /**
         * Gives the type and name, plus " Value:" and the data's value when data is bound.
         */
        protected String getComputeMsg(){
            StringBuilder aBuf = new StringBuilder();
            aBuf.append(getType() + " Global Variable:" + getName());
            if(globalVariableData != null)
                    aBuf.append(" Value:" + globalVariableData.getValue());
            
            return aBuf.toString();
        }
	
	@Scriptable
	public void printToComputeWindow(){
		if(_network != null){
                        String aMsg = getComputeMsg();
			_network.printMessage(aMsg);
		}
	}
	
	@Override
	public void finalizeCompute(){
		this.globalVariableData = null;
	}
	
	@Override
	@Scriptable
	public RssSystem getNetwork(){
		return this._network;
	}
    
        @Override
        public String hasValidValue(){
            return null;
        }
        
	@Override
	public Object getFieldObject(Field aField){
		try{
			return aField.get(this);
		}
		catch(IllegalAccessException anE){
			return super.getFieldObject(aField);
		}
	}
	
	@Override
	public boolean setFieldObject(Field aField,Object anObject){
		try{
			aField.set(this,anObject);
			return true;
		}
		catch(IllegalAccessException anE){
			return super.setFieldObject(aField,anObject);
		}
                catch(IllegalArgumentException anE){
			return super.setFieldObject(aField,anObject);
		}
	}
	
	public void setIsDataLocation(boolean aFlag){
		this._isDataLocation = aFlag;
	}
	
	public boolean getIsDataLocation(){
		return this._isDataLocation;
	}
        
        @Override
        public void outputReport(AlternativeInputReport report, Element parentElement){
            parentElement.setAttribute("Name", this._name);
            parentElement.setAttribute("Description", this._description);
            parentElement.setAttribute("GlobalVariableType", this.getType().toString());
            parentElement.setAttribute("UsageType", this.getUsageType());
            parentElement.setAttribute("IsDataLocation", String.valueOf(this.getIsDataLocation()));
         }
    
        @Override
        public GlobalVariable cloneGlobalVariable(){
            return clone();
        }
}
