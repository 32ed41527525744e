/*
 * Report interval of the seasonal type holding an array of date strings, which storeData writes
 * into a Dates child element and loadData reads back.
 */
package hec.rss.model;

import hec.util.XMLUtilities;

public class SeasonalReportInterval extends ReportInterval {
	
	private String[] _dates;
	
	public static String SEASONAL_TYPE_NAME = "SeasonalInterval";
	public SeasonalReportInterval(String name) {
		super(name, ReportInterval.seasonalType);
	}
	
	/**
	 * Copies only the name and description. Dates start null.
	 */
	public SeasonalReportInterval(ReportInterval other){
		setName(other.getName());
		setDescription(other.getDescription());
	}
	
	@Override
	public String getIntervalType() {
		return ReportInterval.seasonalType;
	}

	public void setDates( String[] dates ) {
		_dates = dates;
	}
	
	public String[] getDates() {
		return _dates;
	}
	
	@Override
	public boolean loadData(org.jdom.Element e) {
		// A null element is the only case reported as failure; otherwise the dates read from the
		// Dates child replace the current array.
		if( e == null ) {
			return false;
		}
		org.jdom.Element dateElems = e.getChild("Dates");
		String[] dates = XMLUtilities.getStringArrayElements( dateElems );
		setDates( dates );

		return true;
	}

	@Override
	public boolean storeData(org.jdom.Element e) {
		// Type, name and description are written as attributes, though loadData reads back only
		// the dates.
		e.setAttribute("Type", getIntervalType());
		e.setAttribute("Name", getName());
		e.setAttribute("Desc", getDescription());

		org.jdom.Element dateElem = new org.jdom.Element("Dates");
		e.addContent( dateElem );
		// An interval whose dates are not set yet is stored with no dates.
		XMLUtilities.createArrayElements( dateElem, _dates, _dates == null ? 0 : _dates.length );

		return true;
	}
}
