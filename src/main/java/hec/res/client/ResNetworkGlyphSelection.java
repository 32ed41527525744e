package hec.res.client;

import hec.clientapp.client.ClientApp;
import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.ModeDrawingAttributeSet;

import javax.swing.JFrame;

/**
 * Layer selection entry used for selecting prirovan network glyphs.
 */

public class ResNetworkGlyphSelection extends ManagerGlyphSelection
{
	/**
	   Construct a ResNetworkGlyphSelection
	*/
	public ResNetworkGlyphSelection(
        JLayerSelectionParent parent, JFrame frame, MapPanel mapPanel, 
        MapGlyph glyph)
	{
		super(parent, frame, mapPanel, glyph, null);
        
		ModeDrawingAttributeSet modeAttributeSet = 
            ModeDrawingAttributeSet.getModeAttributeSet(ClientApp.app()
                                                        .frame()
                                                        .getCurrentMode()
                                                        .toString());
		// With no attribute set for the current mode, the shown button is disabled and no
		// attribute listener is registered.
		if (modeAttributeSet == null)
        {
			System.out.println("ResNetworkGlyphSelection: Failed to find the " + 
                               "module drawing attribute set");
			_layerShown.setEnabled(false);
			return;
		}
		_modelDas = 
            modeAttributeSet.getModelAttributeSet("ResPRM");
		_modelDas.addAttributeChangedListener(this);
	}
    
	/**
	 *  The implementation for Attribute Changed Listener interface.  This
     *  keeps the 'checked' state of the layer's shown button in step with
     *  the model's shown attribute.
     *
	 *@param  moduleName  The module name of this listener (ResPRM)
	 *@param  attribute   The attribute name
	 *@param  value       The boolean value being set
	 */
	public void attributeChanged (String moduleName, String attribute,
            boolean value)
	{
		// Only the ResPRM "shown" attribute is handled.
		if (!moduleName.equals("ResPRM") || !attribute.equals("shown"))
        {
			return;
        }
        
		boolean modelIsShown = _modelDas.isShown();
        // The button is clicked only when the event value agrees with the model's shown state and
        // differs from the button. doClick fires the button's action, not just its checked state.
        if(!value && modelIsShown)
        {
            return;
        }
        else if (value && !modelIsShown)
        {
            return;
        }
		else if (!value && !modelIsShown && value != _layerShown.isSelected())
		{
			_layerShown.doClick();
		}
		else if (value && modelIsShown && value != _layerShown.isSelected())
		{	
			_layerShown.doClick();
		}
	}
    
    /**
       @return the display name "ResPrm".
    */	
    public String toString()
	{
		return "ResPrm";
	}
}
