/*
 * Groups capacity outages by network element index, keeping each element's outages as a list in a
 * map keyed by intContainer. Outages are added one at a time and appended in call order; clone
 * deep-copies keys, lists and outages, and outputReport writes one Element node per index holding
 * an Outage node for each outage.
 */
package hec.rss.model;

import hec.heclib.util.intContainer;
import hec.io.AsciiSerializable;
import hec.lang.NamedType;
import hec.rss.model.reports.AltInputReportInfc;
import hec.rss.model.reports.AlternativeInputReport;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a schedule of capacity outages, kept as lists of outages per element index.
 * 
 */
public class CapacitySchedule extends NamedType implements AsciiSerializable, AltInputReportInfc,Cloneable
{
  /**
   * Raw public map from intContainer element index to a List of CapacityOutage; any code can read
   * or replace it directly.
   */
  public Map _outages;

	public CapacitySchedule()
	{
    _outages = new HashMap();
	}

	/**
	 * Add an outage to this element's schedule
	 * 
	 * @param e
	 * @param outage
	 */
  public void addOutage(Element e, CapacityOutage outage)
	{
    // A null element is ignored; otherwise its index selects the list.
    if(e == null){
      return;
    }

    addOutage(e.getIndex(), outage);
	}
	
  public void addOutage(int elementIndex, CapacityOutage outage)
  {
    // A null outage or a negative index is dropped silently.
    if(outage == null || elementIndex < 0){
      return;
    }
    // A fresh key is built per call, so an existing list is found only through intContainer
    // equality by value.
    intContainer iCont = new intContainer(elementIndex);
    List outages = (List) _outages.get(iCont);
    if(outages == null){
      outages = new ArrayList();
      _outages.put(iCont, outages);
    }
    outages.add(outage);
    // Only adding marks the schedule modified.
    setModified(true);
  }

	public Map getCapacityOutages()
	{
    return _outages;
	}

  public void setCapacityOutages(Map list)
	{
    // Stores the given map as is, so the caller and the schedule share it.
    _outages = list;
	}
	public void clearOutages() {
    _outages.clear();
	}
	
	public synchronized Object clone() {
  	CapacitySchedule cs;
  	
  	try{
  		cs = (CapacitySchedule)super.clone();
  	}catch(CloneNotSupportedException e){
  		cs = new CapacitySchedule();
  		cs.setName(getName());
  		cs.setDescription(getDescription());
  	}
  	
  	// A new map so the clone shares neither the outer map nor the inner lists.
  	cs._outages = new HashMap();
  	

    Set outageKeys = _outages.keySet();
    List outages;
    for(Iterator keyIter = outageKeys.iterator(); keyIter.hasNext();){
      intContainer key = (intContainer) keyIter.next();
      outages = (List) _outages.get(key);
      List clonedOutages = new ArrayList(outages.size());
      for(int i = 0; i < outages.size(); i++){
        CapacityOutage curOutage = (CapacityOutage) outages.get(i);
        // Each outage is cloned, so edits to the copy's times or factor do not reach the original.
        clonedOutages.add(curOutage.clone());
      }
      cs._outages.put(new intContainer(key), clonedOutages);
    }

  	return cs;
  }

	public Object getFieldObject(Field fld)
	{
		try{
			return fld.get(this);
		}catch(IllegalAccessException iae){
			return super.getFieldObject(fld);
		}
	}

	public boolean setFieldObject(Field fld, Object value)
	{
		try{
			fld.set(this, value);
			return true;
		}catch(IllegalAccessException iae){
			return super.setFieldObject(fld, value);
		}catch(IllegalArgumentException aae){
			return super.setFieldObject(fld, value);
		}
	}

	public void outputReport(AlternativeInputReport reporter, org.jdom.Element parent)	
	{
		parent.setAttribute("Name", getName());
		parent.setAttribute("Description", getDescription());
    
    Set keys = _outages.keySet();
    for(Iterator keyIter = keys.iterator(); keyIter.hasNext();){
      intContainer index = (intContainer) keyIter.next();
      org.jdom.Element child = new org.jdom.Element("Element");
      parent.addContent(child);
      // The element index's string form becomes the ID attribute.
      child.setAttribute("ID", index.toString());

      List outages = (List) _outages.get(index);
      for(int i = 0; i < outages.size(); i++){
        CapacityOutage outage = (CapacityOutage) outages.get(i);
        org.jdom.Element oChild = new org.jdom.Element("Outage");
        child.addContent(oChild);
        outage.outputReport(reporter, oChild);
      }
    }
  }
}
