/*
 * Implements a map glyph for a simulation run that draws nothing itself and instead holds
 * per-model child glyphs in _modelGlyphs. Drawing, tooltips, hit-testing, selection and show or
 * hide requests are forwarded to the children in list order, except tooltips, which are searched
 * from the end. Objects found by popup and double-click actions are recorded in _selectionList as
 * Selection entries and passed to the frame's current ClientMode. A static block registers
 * SimulationRunGlyphSelection as the layer-selection class for this glyph type when the class
 * loads.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.model.SimulationRun;
import hec.lang.NamedType;
import hec.map.LayerSelectionFactory;
import hec.map.LocalPt;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.MapScale;
import hec.map.ModelDrawingAttributeSet;
import hec.map.WorldPt;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SimulationRunGlyph extends MapGlyph
{
	/**
	 * Set in initializeGlyph; while it is null, findObjects returns null.
	 */
	SimulationRun _simulationRun;
	/**
	 * Holds the child glyphs in draw order; entries may be null, so most loops skip null entries.
	 */
	protected Vector _modelGlyphs = new Vector();
	List _selectionList = new ArrayList();
	/**
	 * Changed only by showMapElement for the Model Schematic attribute; while it is false, isShown
	 * reports hidden whatever the children say.
	 */
	boolean _shown = true;
	
	public SimulationRunGlyph(MapPanel mapPanel, SimulationRun simulationRun)
	{
		super(mapPanel, simulationRun);
		initializeGlyph(mapPanel, simulationRun);
	}
	
	/**
	 * Pushes the flag to each non-null child and leaves _shown unchanged, so isShown can still
	 * return false afterwards.
	 */
	public void setShown(boolean shown)
	{
		for (int i=0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly != null)
				gly.setShown(shown);
		}
	}
	
	/**
	 * Reports shown only when _shown is set and at least one child is shown; an empty child list
	 * reads as hidden.
	 */
	public boolean isShown()
	{		
		if (!_shown)
			return false;
				
		for (int i = 0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly != null && gly.isShown())
				return true;
		}
		return false;
	}
	
	public boolean isAttributeAvailable(String attributeName)
	{
		// A null name counts as available; otherwise a child's attribute-set name must match,
		// ignoring case.
		if (attributeName == null)
			return true;
		
		// Do we have this attribute in the set of ModelDrawingAttributeSet associated with this glyph?
		for (int i = 0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly != null && gly.getAttributeSet().getName().equalsIgnoreCase(attributeName))
				return true;
		}
		return false;	
	}	
		
	public String getToolTipText(WorldPt wpt, MouseEvent e)
	{
		if (wpt == null)
			return null;
		
		String toolTipText = null;
		
		// Start with the last item first, since it is most likely drawn on top.
		for (int i = _modelGlyphs.size()-1; i >= 0; i--)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			
			if (gly == null || !gly.isShown())
				continue;
			
			toolTipText = gly.getToolTipText(wpt, e);
			
			if (toolTipText != null)
			{
				return toolTipText;
			}
		}
		
		// This line is reached only when no shown child gave text, so the value is null.
		return toolTipText;
	}	
	
	public NamedType[] findObjects(LocalPt lpt)
	{
		// Returns null when no search was done; a search that finds nothing returns an empty
		// array.
		if (_simulationRun == null || lpt == null)
			return null;
		
		Vector v = new Vector();
		for (int i = 0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly == null || !gly.isShown())
				continue;
			
			NamedType obj = gly.findObject(lpt);
			if (obj != null)
				v.addElement(obj);
		}
		// Results come back in child order, with at most one object from each child.
		NamedType[] sel = new NamedType[v.size()];
		v.copyInto(sel);
		return sel;
	}
	
	public NamedType[] getSelections()
	{
	  // Returns the first non-null selection array in child order, so selections in later children
	  // are not merged in.
	  for(int i = 0; i < _modelGlyphs.size(); i++)
	  {
	    	MapGlyph gly = (MapGlyph)_modelGlyphs.get(i);
	    	NamedType[] lastSelectedArray = gly.getSelections();
	        if(lastSelectedArray != null)
	            return lastSelectedArray;
	    }

	    return new NamedType[0];
	}

	public NamedType getSelectedObject()
	  {
	    // Works on the cloned list from glyphVector(); the first child with a selected object
	    // wins.
	    for(int i = 0; i < glyphVector().size(); i++)
	    {
	      MapGlyph gly = (MapGlyph)glyphVector().get(i);
	      if(gly != null)
	      {
	        NamedType selectedObject = gly.getSelectedObject();
	        if(selectedObject != null)
	          return selectedObject;
	      }
	    }

	    return null;
	  }

	public boolean objectPopupMenu(LocalPt lpt, int modifiers)
	{
		NamedType[] objsFound = findObjects(lpt);
		if(objsFound == null || objsFound.length <= 0)
		  return false;
		// The selection is kept when Shift is held or when a hit object is already selected, so a
		// right-click inside an existing multi-selection does not reduce it to one object.
		boolean clear = !isShiftDown(modifiers) && !containsSelection(objsFound);
		objectSelect(lpt, modifiers, clear);
		NamedType[] objsSelected = getSelections();
		for(int i = 0; i < objsSelected.length; i++)
		{
			MapGlyph.Selection selection = new MapGlyph.Selection(this, objsSelected[i], false);
		    _selectionList.add(selection);
		}

		// The current client mode builds the popup from the objects now selected.
		HecClientFrame cf = ClientApp.frame();
		ClientMode cm = cf.getCurrentMode();
		return cm.objectPopupMenu(objsSelected, lpt);
	}
	
	public boolean containsSelection(Object[] objsFound)
	{
		if(objsFound == null || objsFound.length == 0)
		  return false;
		for(int i = 0; i < objsFound.length; i++)
		{
		  // Returns true as soon as any found object is selected in any shown child; hidden
		  // children are ignored.
		  for(int j = 0; j < _modelGlyphs.size(); j++)
		  {
				MapGlyph gly = (MapGlyph)_modelGlyphs.get(j);
				if(gly != null && gly.isShown())
		  	{
				    if(gly.containsSelection(objsFound[i]))
				      return true;
				  }
			}
		}
		return false;
	}

	public NamedType objectSelect(LocalPt lpt, int modifiers)
	{
		// With Shift held the click adds to the selection; without it the previous selection is
		// cleared first.
		return objectSelect(lpt, modifiers, !isShiftDown(modifiers));
	}
	
	protected NamedType objectSelect(LocalPt lpt, int modifiers, boolean clear)
	{
		NamedType[] objs = findObjects(lpt);
		if(clear)
			clearSelection();
		if(objs != null && objs.length > 0)
		{
			// Every non-null child, shown or not, receives the click and decides what it selects;
			// the returned object is the first hit in child order.
			for(int i = 0; i < _modelGlyphs.size(); i++)
			{
				MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
				if(gly != null)
					gly.objectSelect(lpt, modifiers);
			}

			return objs[0];
		}
		else
		{
			// A click on empty map clears the selection even when Shift was held.
			clearSelection();
			return null;
		}
	}
		
	public boolean objectDoubleClick(LocalPt lpt, int modifiers)
	{
		NamedType[] objsFound = findObjects(lpt);
		if(objsFound != null && objsFound.length > 0)
		{
			// Unlike the popup path, this replaces the list, and the mode is told only about the
			// first hit.
			_selectionList.clear();
			for(int i = 0; i < objsFound.length; i++)
			{
			    Selection selection = new Selection(this, objsFound[i], false);
			    _selectionList.add(selection);
			}
			HecClientFrame cf = ClientApp.frame();
			ClientMode cm = cf.getCurrentMode();
			cm.objectDoubleClick(objsFound[0], lpt);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void clearSelection()
	{
	  _selectionList.clear();
	  boolean redraw = false;
	  for(int i = 0; i < _modelGlyphs.size(); i++)
	  {
	    MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
	    if(gly != null)
	    {
	      // The check runs before clearing, which would hide whether anything was selected; the
	      // map repaints only if some child had a selection, and then waits for the paint to
	      // finish.
	      if(gly.getSelectedObject() != null)
	        redraw = true;
	      gly.clearSelection();
	    }
	  }
	  if(redraw)
	  {
	    _mapPanel.paintMap();
	    _mapPanel.waitforPaintComplete();
	  }
	}
	
	public void clearSelection(String type)
	{
	  for(int i = 0; i < _modelGlyphs.size(); i++)
	  {
	    MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
	    if(gly != null)
	      gly.clearSelection(type);
	  }

	}

	
	public void draw(Graphics g, MapScale scale)
	{		
		// Each child is drawn at this glyph's level, so the children stack on the map where the
		// container does.
		int glyphLevel = _mapPanel.getGlyphLevel(this);
		for (int i = 0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly != null && gly.isShown())
			{
				gly.setGlyphLevel(glyphLevel);
				gly.draw(g, scale);
			}
		}
	}

	public void showMapElement(String attributeName, String propertyName,
		boolean b)
	{
		// The Model Schematic shown property sets the container flag read by isShown, on top of
		// the per-child loop below.
		if (attributeName.equalsIgnoreCase("Model Schematic") && propertyName.equalsIgnoreCase("shown"))
		{
			_shown = b;
		}
		 
		 
		for (int i = 0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly != null  && 
				gly.getAttributeSet().getName().equalsIgnoreCase(attributeName) &&
				propertyName.equalsIgnoreCase("shown"))
			{
				gly.setShown(b);
			}			
		}

		// Only the first child whose attribute set accepts the property gets it set, and the
		// method returns there.
		for (int i = 0; i < _modelGlyphs.size(); i++)
		{
			MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
			if (gly == null)
				continue;
			
			ModelDrawingAttributeSet ms = gly.getAttributeSet();
			if (ms != null && ms.isValidAttribute(propertyName))
			{				
				ms.setAttribute(propertyName, b);
				return;
			}			
		}
	}
	
	public boolean hasChildGlyphs()
	{
		return true;
	}
	
	public Vector glyphVector()
	{
		// Callers get a shallow copy, so adding or removing entries in it does not change
		// _modelGlyphs.
		return (Vector)_modelGlyphs.clone();
	}
	
  public MapGlyph findGlyphOfClass(String className)
  {
    if(className == null)
      return null;
    Class type;
    try
    {
      // A Class.forName failure is caught below and reported on stdout, and the method returns
      // null just as for a miss.
      type = Class.forName(className);
      for(int i = 0; i < _modelGlyphs.size(); i++)
      {
        MapGlyph gly = (MapGlyph)_modelGlyphs.elementAt(i);
        if(type.isInstance(gly))
          return gly;
      }

      return null;
    }
    catch(Exception e)
    {
      System.out.println("Class " + className + " not found.");
    }
    return null;
  }

	private void initializeGlyph(MapPanel map, SimulationRun simRun)
	{
		_simulationRun = simRun;
		
		try
		{
			// The finally block resets the cursor even if setting the wait cursor throws.
			ClientApp.frame().setWaitCursor();
		}
		finally
		{
			ClientApp.frame().setDefaultCursor();
		}
		
	}
	protected void init()
	{
		super.init();
	}


  static
  {
	// Runs once when the class loads, before any instance exists.
	LayerSelectionFactory.addMapping(SimulationRunGlyph.class.getName(), SimulationRunGlyphSelection.class.getName());
  }
	
	
}
