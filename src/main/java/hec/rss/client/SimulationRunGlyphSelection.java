/*
 * Provides the layer-selection control for a SimulationRunGlyph, keeping the layer's shown
 * checkbox in step with the drawing attribute sets of the glyph's children. The constructor
 * subscribes to each child's attribute set and records it. If the current mode has no drawing
 * attribute set, it disables the checkbox and adds no listeners. attributeChanged reacts to shown
 * changes and clicks the checkbox only when the reported value agrees with the combined state of
 * all sets.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.ModeDrawingAttributeSet;
import hec.map.ModelDrawingAttributeSet;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JFrame;

public class SimulationRunGlyphSelection extends ManagerGlyphSelection
{
	  protected Color _color;
	  
	  protected Vector _modelDrawingAttribSets;


	public SimulationRunGlyphSelection(JLayerSelectionParent lsf, JFrame jframe,
			MapPanel mappanel, MapGlyph mapglyph)
	{
		super(lsf, jframe, mappanel, mapglyph, null);
		  _color = null;
		  _modelDrawingAttribSets = new Vector();
		  ModeDrawingAttributeSet mdas = ModeDrawingAttributeSet.getModeAttributeSet(ClientApp.app().frame().getCurrentMode().toString());
		  if(mdas == null)
		  {
		    System.out.println("SimulationRunGlyphSelection: Failed to find the module drawing attribute set");
		    _layerShown.setEnabled(false);
		    return;
		  }
		  // glyphVector returns a copy, so the recorded sets are those of the children present
		  // when this control is built.
		  Vector vec = mapglyph.glyphVector();
		  if(vec != null)
		  {
		    for(int i = 0; i < vec.size(); i++)
		    {
		      MapGlyph mg = (MapGlyph)vec.elementAt(i);
		      ModelDrawingAttributeSet dap = mg.getAttributeSet();
		      if(dap != null)
		      {
		        dap.addAttributeChangedListener(this);
		        _modelDrawingAttribSets.addElement(dap);
		      }
		    }
		  }
	}
	  
	  public void attributeChanged(String key, String attributeName, boolean value)
	  {
	  	System.out.println("attributeChanged: " + key + " " + attributeName + " " + value);
	    int i = 0;
	    do
	    {
	      // Returns quietly when the key matches none of the recorded sets.
	      if(i >= _modelDrawingAttribSets.size())
	        return;
	      if(key.equals(((ModelDrawingAttributeSet)_modelDrawingAttribSets.elementAt(i)).getName()))
	        break;
	      i++;
	    } while(true);
	    if(attributeName.equals("shown"))
	    {
	      boolean show = false;
	      int j = 0;
	      do
	      {
	        if(j >= _modelDrawingAttribSets.size())
	          break;
	        // show ends true if any recorded set is shown.
	        show = show == true || ((ModelDrawingAttributeSet)_modelDrawingAttribSets.elementAt(j)).isShown();
	        j++;
	      } while(true);
	      if(value == false && show == true)
	        return;
	      if(value == true && show == false)
	        return;
	      // For example, if a set is hidden (value false), all sets are now hidden (show false)
	      // and the checkbox is still checked, doClick unchecks it; if another set were still
	      // shown, the earlier return would leave the checkbox alone.
	      if(value == false && show == false && value != _layerShown.isSelected())
	      {
	        _layerShown.doClick();
	        return;
	      }
	      if(value == true && show == true && value != _layerShown.isSelected())
	        _layerShown.doClick();
	    }
	  }
	
}
