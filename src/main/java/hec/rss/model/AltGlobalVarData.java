/*
 * Writes the alternative's input global variables into a report element. Each record in the
 * alternative's input data set becomes one GlobalVariable child with its name, description and
 * type. Scalar and string types also get a Value; every other type gets a DSS file and pathname
 * instead. Copies are shallow, so a copy shares the same alternative.
 */
package hec.rss.model;

import com.google.common.flogger.FluentLogger;

import hec.rss.model.globalvariable.GlobalVariableData;
import hec.rss.model.globalvariable.GlobalVariableType;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.util.List;

public class AltGlobalVarData implements AltInputReportInfc, Cloneable
{
	private final RssAlt rssAlt;
	
	public AltGlobalVarData(RssAlt alt)
	{
		rssAlt = alt;
	}
	
	public RssAlt getRssAlt()
	{
		return rssAlt;
	}

	@Override
	public void outputReport(AlternativeInputReport rpt, org.jdom.Element altInputElement) 
	{
		GVDataSet set = rssAlt.getInputGVDataSet();
		// Without an input data set, nothing is added and the report element stays unchanged.
		if(set == null)
		{
			return;
		}
		
		List records = set.getGVRecords();
		for(int i = 0; i < records.size(); i++)
		{
			GlobalVariableData record = (GlobalVariableData) records.get(i);
			
			org.jdom.Element gve = new org.jdom.Element("GlobalVariable");
			 
			 gve.setAttribute("Name", record.getName());
			 gve.setAttribute("Description", record.getDescription());
			 
			GlobalVariableType type = record.getType();
			gve.setAttribute("GlobalVariableType", type.toString());
			
			if(type == GlobalVariableType.SCALAR || type == GlobalVariableType.STRING)
			{				
				 gve.setAttribute("Value", record.getValue());
			}
			else
			{
				gve.setAttribute("DSSFile", record.getDSSFilename());
				gve.setAttribute("DSSPath", record.getDSSPathname());
			}
			altInputElement.addContent(gve);
		}		
	}
	
	public AltGlobalVarData copy()
	{
		try {
			// Both copy and clone end here; a failure is logged as a warning and null is returned
			// rather than thrown.
			return (AltGlobalVarData) super.clone();
		} 
		catch (CloneNotSupportedException e) {
			FluentLogger.forEnclosingClass().atWarning().log("Failed to clone AltGlobalVarData object.  %s", e.getMessage());
		}
		
		return null;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
