package hec.rss.model;

import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.NamedType;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;

/** ReportIntervalManager
 *  This class manages seasonal divisions as well as customized divisions for the reports.
 *  It has the ability to read, modify and store seasonal & customized divisions
 **/
public class ReportIntervalManager extends XMLManager {
	/**
	 * Holds the report intervals and reads and writes them as one XML document. Only seasonal
	 * intervals survive a load or save.
	 */
	public static String intervalsFileName = "ReportIntervals.xml";
	
	// The String names of the XML file components
	private static String rootElementName = "ReportIntervalManager";
	private static String nameAttribute = "name";
	private static String intervalListElement = "IntervalList";

	private List _intervalList; // ReportInterval 
	/** 
	 *  Creates a new instance of ReportIntervalManager 
	 **/
	public ReportIntervalManager() {
		_intervalList = new ArrayList();
	}
	
	/**Checks whether the list contains an interval with a given name.
	 * @param name to check
	 * @return boolean
	 */
	public boolean listContain(String name)
	{		
		int size = _intervalList.size();
		for(int i = 0; i < size; i++)
		{
			NamedType t = (NamedType)_intervalList.get(i);			
			// Compares case-insensitively against NamedType's _name field, unlike
			// getCustomeInterval(String), which is case-sensitive.
			if(t.getName().equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
	
	/**Removes an interval from the list
	 * 
	 * @param interval to deleted
	 */
	public void deleteInterval(ReportInterval interval)
	{
		_intervalList.remove(interval);
	}
	/**Rename the interval
	 * @param interval 
	 */
	public void renameInterval(ReportInterval interval)
	{
		int index = _intervalList.indexOf(interval);
		if(index >= 0)
			_intervalList.set(index, interval);
	}
	
/** getCustomIntervallList gets the list of intervals
	 * 
	 * @return List of ReportInterval objects
	 **/
	public List getCustomIntervallList(){
		// Returns the live list, not a copy, so changes made by callers change this manager.
		return _intervalList; 
	}
	
	/** getCustomeIntervalNameList  gets a list of custom interval names as List for populating the combo box of 
	 * custom interval reports
	 **/
	public List getCustomeIntervalNameList() {
		List l = new ArrayList();
		int size = _intervalList.size();
		for(int i = 0; i < size; i++)
			l.add(((ReportInterval)_intervalList.get(i)).getName());
			
		return l;
	}
	
	/** getCustomInterval gets a custom interval based on an index, or null if the index is out of range
	 **/
	public ReportInterval getCustomInterval(int index) {
		if(index < 0 || index >= _intervalList.size())
			return null;
		else
			return (ReportInterval)_intervalList.get(index);
	}
	/** getCustomeInterval returns the custom interval with the given name 
	 *  used for geting the divisions of selected name 
	 * @param  String name
	 * @return ReportInterval object, or null if not found
	 **/
	public ReportInterval getCustomeInterval(String name) {
		int size = _intervalList.size();
		for(int i = 0; i < size; i++)
		{
			ReportInterval t = (ReportInterval)_intervalList.get(i);			
			// Exact, case-sensitive match. The first interval with the name wins.
			if(t.getName().equals(name))
				return t;
		}
		return null;
	}
	
	/** addCustomeInterval adds a new custom interval to the list 
	 * @param ReportInterval object
	 **/
	public void addCustomeInterval(ReportInterval i){
		if(i == null)
			return;
		else
			_intervalList.add(i);
	}
	
	/**Remove the custome interval
	 * @param  interval to remove
	 */
	public void deleteCustomeInterval(ReportInterval interval) {		
		_intervalList.remove(interval);
	}
	
	/** setIntervalList sets the list of intervals 
	 * @param  list
	 **/
	public void setIntervalList(List list) {
		// Keeps the caller's list reference, so later changes to that list show up here.
		_intervalList = list;
	}
	
	/** loadDocument loads the seasonal intervals from a document 
	 * @param  document
	 * @return boolean flag if everything goes fine
	 **/
	protected boolean loadDocument(Document document) {

		// The list is reset before any check, so a failed load leaves an empty list, not the old
		// contents.
		_intervalList = new ArrayList();
		if(document == null) {
			return false;
		}

		org.jdom.Element rootElement = document.getRootElement();
		if(!rootElement.getName().equals(rootElementName))
		{
			System.out.println("loadDocument:invalid XML document recieved");
			return false;
		}
		setName(rootElement.getAttributeValue(nameAttribute));
		org.jdom.Element intervalListElement = rootElement.getChild(ReportIntervalManager.intervalListElement);
		// The root must contain an IntervalList child.
		List children = intervalListElement.getChildren();
		for(int i = 0; i < children.size(); i++) {
			org.jdom.Element customeIntervalElement = (org.jdom.Element)children.get(i);
			if(customeIntervalElement != null) {
				ReportInterval interval = new ReportInterval();
				// The element is read first as a plain ReportInterval to find its type. Only
				// seasonal ones are re-read as SeasonalReportInterval and kept, and every other
				// type is dropped.
				if(interval.loadData(customeIntervalElement) && interval.getIntervalType().equals(ReportInterval.seasonalType)) {
					SeasonalReportInterval seasonal = new SeasonalReportInterval(interval);
					seasonal.loadData(customeIntervalElement);
					_intervalList.add(seasonal);
				}
			}
		}
		return true;
	}
	
	/** save stores the Xml file in the file system 
	 * @param  Identifier id
	  * @return boolean flag
	 **/
	public boolean save(Identifier id) {
		// Reload is switched off before writing and stays off if the method returns early.
		setReloadOk(false);
		org.jdom.Element rootElement = new org.jdom.Element(rootElementName);
		Document document = new Document(rootElement);

		HecFile f = id.getFile();
		if(f == null)
		{
			System.out.println("writeFile:no File for " + id);
			return false;
		}
		
		f.getName();
		rootElement.setAttribute("Index", "" + getIndex());
		rootElement.setAttribute("LastModified", "" + getLastModifiedTime());
		org.jdom.Element listElement = new org.jdom.Element(ReportIntervalManager.intervalListElement);
		rootElement.addContent(listElement);

		for(int i = 0; i < _intervalList.size(); i++)
		{
			ReportInterval o = (ReportInterval)_intervalList.get(i);
			// The cast requires every seasonal-typed entry in the list to be a
			// SeasonalReportInterval.
			if(o.getIntervalType().equals(ReportInterval.seasonalType))
			{
				org.jdom.Element e = new org.jdom.Element(SeasonalReportInterval.SEASONAL_TYPE_NAME);
				// An interval whose storeData fails is left out of the file, and the save still
				// goes ahead.
				if(((SeasonalReportInterval)o).storeData(e))
					listElement.addContent(e);
			}
		}
		
		if(!saveDocument(document, f))
		{
			return false;
		}
		return true;
	}
}
