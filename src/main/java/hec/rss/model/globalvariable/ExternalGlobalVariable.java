/*
 * A global variable whose data comes from an external data plugin. It keeps the plugin data type
 * definition and a parameter type, and adds both to the report. Its location and source are read
 * from the bound data only when that data is an AltExternalGlobalData. Field access by reflection
 * logs failures at FINE level before falling back to the base class.
 */
package hec.rss.model.globalvariable;

import hec.externalplugin.ExternalDataLocation;
import hec.externalplugin.ExternalDataPluginManager;
import hec.externalplugin.ExternalDataType;
import hec.lang.annotation.Scriptable;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Element;

public class ExternalGlobalVariable extends BaseGlobalVariable{
	/**
	 * Describes the plugin data type. It stays null when no plugin was available at construction.
	 */
	private ExternalDataType _dataDefinition;
	private String _parameterType;

	public ExternalGlobalVariable(){
        }

	/**
	 * Takes the first plugin name the iterator yields and the first data type that plugin
	 * supports. With no plugins installed, the definition stays null until
	 * setExternalDataDefinition is called.
	 */
	public ExternalGlobalVariable(RssSystem network){
            super(network);
            if (!ExternalDataPluginManager.getAvailablePluginNames().isEmpty()){
                Iterator it = ExternalDataPluginManager.getAvailablePluginNames().iterator();
                String name = (String)it.next();
                _dataDefinition = (ExternalDataType)ExternalDataPluginManager.getExternalDataPlugin(name).getSupportedDataTypes().get(0);
            }
	}
	@Override
	public GlobalVariableType getType(){
            return GlobalVariableType.EXTERNAL;
	}
    
        @Override
        public String getDescriptiveText(){
            // Example: an input variable named Flow gives "Input EXTERNAL Global Variable Flow",
            // because name() returns the constant name.
            return (isInput() ? "Input " : "Output ") + GlobalVariableType.EXTERNAL.name() + " Global Variable " + this.getName();
        }

	@Override
        @Scriptable
	public RssSystem getNetwork(){
            return super.getNetwork();
	}
    
        @Override
        public void outputReport(AlternativeInputReport report, Element parentElement){
            super.outputReport(report, parentElement);
            if(getParameterType() != null){
                parentElement.setAttribute("ParameterType", getParameterType());
            }
            if(_dataDefinition != null){
                parentElement.setAttribute("ExternalDataType", _dataDefinition.getDataType());
                parentElement.setAttribute("ExternalSourceType", _dataDefinition.getSourceType());
                parentElement.setAttribute("ExternalPluginName", _dataDefinition.getPluginName());
            }
        }
        
        @Scriptable
	public ExternalDataType getExternalDataDefinition(){
            return this._dataDefinition;
        }
	public void setExternalDataDefinition(ExternalDataType dataDefinition){
            this._dataDefinition = dataDefinition;
        }

        @Scriptable
        public void setParameterType(String parameterType){
            _parameterType = parameterType;
        }
        @Scriptable
        public String getParameterType(){
            return _parameterType;
        }
        
        @Scriptable
        public String getDataLocation(){
            ExternalDataLocation location;
            if(super.globalVariableData instanceof AltExternalGlobalData){
                location = ((AltExternalGlobalData)super.globalVariableData).getExternalDataLocation();
                if(location != null)
                    return location.getDataLocation();
            }
            return null;
        }
        
        @Scriptable
        public String getSource(){
            ExternalDataLocation location;
            if(super.globalVariableData instanceof AltExternalGlobalData){
                location = ((AltExternalGlobalData)super.globalVariableData).getExternalDataLocation();
                if(location != null)
                    return location.getSource();
            }
            return null;
        }
        
        @Scriptable
        public ExternalDataLocation getExternalDataLocation(){
            if(super.globalVariableData instanceof AltExternalGlobalData){
                return ((AltExternalGlobalData)super.globalVariableData).getExternalDataLocation();
            }
            else
                return null;
        }

        @Override
        public Object getFieldObject(Field aField){
            try{
                return aField.get(this);
            }
            catch(IllegalAccessException anE){
                // The message supplier runs only when FINE logging is on. The superclass then gets
                // a chance to read the field.
                Logger.getLogger(ExternalGlobalVariable.class.getName()).log(Level.FINE, anE, () -> {return "Illegal access to field: " + aField.getName();});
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
                Logger.getLogger(ExternalGlobalVariable.class.getName()).log(Level.FINE, anE, () -> {return "Illegal access to field: " + aField.getName();});
                return super.setFieldObject(aField,anObject);
            }
            catch(IllegalArgumentException anE){
                Logger.getLogger(ExternalGlobalVariable.class.getName()).log(Level.FINE, anE, () -> {return "Illegal access to field: " + aField.getName();});
                return super.setFieldObject(aField,anObject);
            }
	}
}
