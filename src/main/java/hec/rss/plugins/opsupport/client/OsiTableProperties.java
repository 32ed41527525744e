/*
 * Keeps table display styles keyed by an integer type in two maps: user properties read from and
 * written to an XML file, and defaults read from a classpath resource of the same name. setFile
 * loads the user file and falls back to a copy of the defaults when no document loads.
 * setTableProperties replaces the user set and writes it back at once. Both maps are linked hash
 * maps, so saving and listing follow insertion order.
 */
package hec.rss.plugins.opsupport.client;

import hec.io.HecFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class OsiTableProperties {

	public static final String USER_PROPSFILE = "OSITableProps.xml";
	private Map<Integer,OsiTableProperty> properties = new java.util.LinkedHashMap<Integer, OsiTableProperty>();
	private Map<Integer,OsiTableProperty> defaultProperties = new java.util.LinkedHashMap<Integer, OsiTableProperty>();
	private HecFile file;
	 
	public OsiTableProperties() {
	}

	public boolean saveData() {
		Element element = new Element("OsiTableProperties");
		
		Element properties = new Element("PropertiesList");
		element.addContent(properties);
		for (OsiTableProperty osiTableProperty : this.properties.values()) {
			 osiTableProperty.saveData(properties);
		}
		
		org.jdom.Document xdoc = new org.jdom.Document(element);
		
		return hec.util.XMLUtilities.saveDocument(xdoc, file);
	}
	
	public void loadData() {
		properties.clear();
		org.jdom.Document xdoc = hec.util.XMLUtilities.loadDocument(file);
		
		loadDefaultProperties();
		if(xdoc == null)
			{
			properties.putAll(defaultProperties);
			return;
			}

		loadData(xdoc,properties);
	}

	/**
	 * Reads each child of PropertiesList into the given map by its type; a later entry with the
	 * same type replaces the earlier one.
	 */
	public void loadData(org.jdom.Document xdoc,Map<Integer,OsiTableProperty> map) {
		Element element = xdoc.getRootElement();
		Element propertyList = element.getChild("PropertiesList");
		List children = propertyList.getChildren();
		int length = children.size();
		for (int i = 0; i < length; i++) {
			element = (org.jdom.Element) children.get(i);
			OsiTableProperty property = new OsiTableProperty();
			if(property.loadData(element))
			{
				map.put(property.getType(), property);				
			}
		}
	}
	
	private void loadDefaultProperties() {
		// A resource name without a leading slash resolves relative to this class's package, so
		// the class-loader lookup, which resolves names from the root, is tried next.
		java.io.InputStream is = this.getClass().getResourceAsStream("hec/rss/plugins/opsupport/client/" + USER_PROPSFILE);		
		if(is == null)
			{
			is = this.getClass().getClassLoader().getResourceAsStream("hec/rss/plugins/opsupport/client/" + USER_PROPSFILE);		
			}
		org.jdom.Document xdoc = hec.util.XMLUtilities.loadDocument(new java.io.BufferedReader(new java.io.InputStreamReader(is)));
		loadData(xdoc,defaultProperties);
	}
	
	/**
	 * Loads lazily when the user map is empty, then returns null for a type with no entry.
	 */
	public OsiTableProperty getDrawingProperties(int type)
		{
		if(properties.size() == 0)
			{
			loadData();
			}

		return properties.get(type);

		}
	 
	 public OsiTableProperty getDefaultDrawingProperties(int type)
	 {
		 if(defaultProperties.size() == 0)
		 {
			 loadDefaultProperties();
		 }
		 return defaultProperties.get(type);
	 }
	 
	 /**
	  * Returns clones, so callers can edit the list without changing the stored defaults. Unlike
	  * getDefaultDrawingProperties it does not load the defaults first, so the list is empty until
	  * they have been loaded.
	  */
	 public List<OsiTableProperty> getDefaultProperties()
	 {
		 List<OsiTableProperty> list = new ArrayList<OsiTableProperty>(defaultProperties.size());
		 OsiTableProperty property;
		 for (Iterator<OsiTableProperty> iterator = defaultProperties.values().iterator(); iterator.hasNext();) {
			property = iterator.next().clone();
			list.add(property);			
		}
		 return list;
	 }
	 

	 
	public void setDrawingProperties(int type, OsiTableProperty dp)
		{
		if (dp == null)
			return;
			
		properties.put(type, dp);

		}
	 
	
	public void setFile(HecFile file) {
		this.file = file;
		loadData();
	 }
	 
	 public void setTableProperties(List<OsiTableProperty> list)
	 {
		if(list == null)
		{
			return;
		}
		properties.clear();
		OsiTableProperty prop;
		for (int i = 0,len = list.size(); i < len; i++) {
			prop = list.get(i);
			if(prop != null)
			{
				properties.put(prop.getType(), prop);
			} 
		}

		// Every replacement is written to the file immediately, not only when saveData is called
		// separately.
		saveData();

	 }
	 
	 /**
	  * Returns the stored objects themselves, so edits to them change this map's entries.
	  */
	 public List<OsiTableProperty> getTableProperties()
	 {
		List<OsiTableProperty> list = new ArrayList<OsiTableProperty>();
			for (Iterator<OsiTableProperty> iterator = properties.values().iterator(); iterator.hasNext();) {
				OsiTableProperty property = iterator.next();
				list.add(property);			
			}
		 return list;
	 }

}
