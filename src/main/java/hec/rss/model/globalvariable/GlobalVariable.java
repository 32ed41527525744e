/*
 * The contract for a global variable: its name, description, type, input or output role, index and
 * data location flag, together with the compute lifecycle. A compute calls initializeGv to bind
 * data, or setGlobalVariableData to bind it directly, and finalizeCompute afterwards to drop the
 * binding. Variables are also written to text through AsciiSerializable and added to the
 * alternative input report.
 */
package hec.rss.model.globalvariable;

import hec.io.AsciiSerializable;
import hec.rss.model.RssSystem;
import hec.rss.model.reports.AlternativeInputReport;

import org.jdom.Element;

public interface GlobalVariable extends AsciiSerializable{
	public String getName();
	public void setName(String name);
	public String getDescription();
	public void setDescription(String name);	
	public GlobalVariableType getType();
	public boolean isInput();
	public void setInput(boolean aFlag);
        public void setIndex(int anIndex);
	public int getIndex();
	public boolean initializeGv();
        public GlobalVariable cloneGlobalVariable();
	public void setGlobalVariableData(GlobalVariableData globalVariableData);
	public void finalizeCompute();
	public String getDescriptiveText();
	public RssSystem getNetwork();
    /**
     * The base class returns null here, which it uses to mean nothing to report.
     */
    public String hasValidValue();
    
    void setIsDataLocation(boolean aFlag);
	
	boolean getIsDataLocation();
        
        void outputReport(AlternativeInputReport report, Element parentElement);
}
