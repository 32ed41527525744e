package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.map.JLayerSelectionParent;
import hec.map.ManagerGlyphSelection;
import hec.map.MapGlyph;
import hec.map.MapPanel;
import hec.map.ModeDrawingAttributeSet;

import javax.swing.JFrame;

/**
 *  A layer displaying the RSS system glyph.
 */
public class RssSystemGlyphSelection extends ManagerGlyphSelection {

  /**
   *  Construct a new layer managing a system glyph.
   *  @param parent the parent layer control
   *  @param glyph  the associated Glyph being displayed
   */
  public RssSystemGlyphSelection( JLayerSelectionParent parent, JFrame frame, MapPanel panel, MapGlyph glyph ) {
	super(parent, frame, panel, glyph, null);
	// Without an attribute set for the current mode, the layer checkbox is disabled and no
	// listener is registered.
	ModeDrawingAttributeSet das = ModeDrawingAttributeSet.getModeAttributeSet(ClientApp.frame().getCurrentMode().toString());
 	if(das ==null){
		System.out.println("RssSystemGlyphSelection: Failed to find the module drawing attribute set");
		_layerShown.setEnabled(false);
		return;
	}

	// This selection listens to the glyph's own attribute set, which decides whether the layer is
	// shown.
	_modelDas = glyph.getAttributeSet(); 
	_modelDas.addAttributeChangedListener(this);
	setName("Network Schematic");
	setToolTipText(_modelDas.getName());
 }
  
  /**
   * Callback notified when an attribute is changed in the modification drawing attribute sets
   */
  public void attributeChanged(String dasName, String attributeName, boolean attributeValue) {
  	// Only changes to this layer's "shown" attribute are handled.
  	if (!dasName.equals(_modelDas.getName()) || !attributeName.equals("shown"))
  		return;
  	
  	boolean selected = attributeValue;
  	
  	boolean backdropShown = _modelDas.isShown();
  	
  	// When the new value disagrees with the set's current shown state, nothing is toggled.
  	if (selected && !backdropShown || !selected && backdropShown)
  		return;
  	
  	if (selected && backdropShown) {
  		// doClick toggles the checkbox, so it runs only when the checkbox differs from the new
  		// value.
  		if (selected != _layerShown.isSelected()) {
  			_layerShown.doClick();
  		}
  	}
  	else { // !selected && !backdropShown
  		if (selected != _layerShown.isSelected())
  			_layerShown.doClick();
  	}
  }
  
  @Override
  public String toString(){
	  return getName();
  }
}
