/*
 * Defines the layer toggles for a network's drawing properties, turning on four layer switches by
 * default and naming the set. getIcon builds each layer's symbol icon on first request and keeps
 * it in a static field, so every instance shares it. A null or empty name defers to the
 * superclass, and a name outside the four layers yields null.
 */
package hec.rss.client;

import hec.watershed.client.HecModelDrawingAttributeSet;

import javax.swing.Icon;

/**
 * Drawing attributes for a PriroVan network: one visibility toggle per layer.
 */
public class RssDrawingAttributeSet extends HecModelDrawingAttributeSet {
    
    
    /**
     * Keys used both in _attributes and in getIcon.
     */
    public final static String RESERVOIRS = "Reservoirs";
    public final static String REACHES = "Reaches";
    public final static String JUNCTIONS = "Junctions";
    public final static String DIVERSIONS = "Diversions";

    private static Icon junctionIcon = null;
    private static Icon reachIcon = null;
    private static Icon reservoirIcon = null;
    private static Icon diversionIcon = null;
    
    
    /**
     * constructor 
     */
    public RssDrawingAttributeSet() {
        super();
        
        _attributes.put( RESERVOIRS, Boolean.TRUE );
        _attributes.put( REACHES, Boolean.TRUE );
        _attributes.put( JUNCTIONS, Boolean.TRUE );
        _attributes.put( DIVERSIONS, Boolean.TRUE );
        // The name is stored as an attribute and also set through setName.
        _attributes.put( "name", "PriroVan" );
        setName( "PriroVan" );
    }

    
  
    /**
     * Names the dialog class used to edit these properties.
     */
    public String getDrawPropDialogClassname() {
        return RssSystemDrawPropDlg.class.getName();
    }


    @Override
    public Icon getIcon( String propertyName) {
        // Null or empty names are handled by the superclass before any comparison.
        if( propertyName == null || propertyName.length() <= 0) {
            return super.getIcon(propertyName);
        }
        
        if( propertyName.equals(JUNCTIONS)) {
            // Created lazily on first request and then reused by every instance through the static
            // field.
            if (junctionIcon == null)
                junctionIcon = new HecSymbolIcon(3);
            return junctionIcon;
        } else if( propertyName.equals(REACHES)) {
            if (reachIcon == null)
                reachIcon = new HecSymbolIcon(4);
            return reachIcon;
        } else if( propertyName.equals(RESERVOIRS)) {
            if (reservoirIcon == null)
                reservoirIcon = new HecSymbolIcon(5);
            return reservoirIcon;
        } else if( propertyName.equals(DIVERSIONS)) {
            if (diversionIcon == null)
                diversionIcon = new HecSymbolIcon(6);
            return diversionIcon;
        } else
            return null;
    }
}
