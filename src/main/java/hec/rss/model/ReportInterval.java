package hec.rss.model;

import hec.lang.NamedType;

/** ReportInterval
 * A named report interval of a given type, stored as attributes of an XML element.
 **/
public class ReportInterval extends NamedType implements ReportIntervalInfc
{
	public static String seasonalType = "Seasonal";

	private String _type; 
	private String _name; 

	/** 
	 *  Creates a new instance of ReportInterval 
	 **/
	public ReportInterval() {}
	public ReportInterval(String name, String type) {
		_type = type;
		_name = name;
	}

	/** 
	 * getIntervalType 
	 **/ 
	@Override
	public String getIntervalType(){return _type; }

	/** 
	 * setType 
	 **/ 
	public void setType(String val){_type = val;}


	/**
	 * A missing Type defaults to seasonal and a missing Name to empty. The description keeps its
	 * current value when Desc is absent.
	 */
	public boolean loadData(org.jdom.Element e) { // load and initialize this object
		if(e == null) {
			return false;
		}
		setType(e.getAttributeValue("Type", seasonalType));
		setName(e.getAttributeValue("Name", ""));
		setDescription(e.getAttributeValue("Desc", this.getDescription()));
		return true;
	}

	public boolean storeData(org.jdom.Element e) { // store this object into the Element e
		if(e == null) {
			return false;
		}
		// Only Type and Name are written. A null field is written as the text "null" by the string
		// concatenation.
		e.setAttribute("Type", ""+_type);
		e.setAttribute("Name", ""+_name);
		return true;
	}

	public void setName(String val) { _name = val; }
	
	
	public String getName() { return _name; }
			
}
