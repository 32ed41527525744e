/*
 * Limits a preferences chooser to entries whose file name starts with an integer element type
 * followed by a dash. When extensions are hidden, it also strips that prefix and the extension
 * from displayed names. setElementTypes sets the filter that showIdentifier applies after the
 * inherited check passes.
 */
package hec.rss.client;

import hec.io.Identifier;

import java.awt.Frame;

import mil.army.usace.hec.rmi.client.PreferencesChooserDialog;

import rma.util.RMAIO;

public class OpenPlotTypeDialog extends PreferencesChooserDialog
{
    private int[] _elementTypes;

    public OpenPlotTypeDialog( Frame parent, boolean modal, int dialogType )
    {
        super( parent, modal, dialogType );
    }


    public void setElementTypes( int[] elementTypes )
    {
        _elementTypes = elementTypes;

        System.out.println( "Available element types are: ");
        for( int i=0; i<_elementTypes.length; i++ )
            System.out.println( String.valueOf(_elementTypes[i]) );

    }

    /**
     * A null or empty filter shows whatever the parent shows. Otherwise, a name with no parsable
     * prefix is hidden, and a type passes when it contains every bit of some filter entry. For
     * example, filter 2 accepts type 6 (6 & 2 = 2), but filter 3 rejects it (6 & 3 = 2).
     */
    @Override
    public boolean showIdentifier( Identifier id )
    {
        if( super.showIdentifier( id ) == false )
            return false;

        if( _elementTypes == null || _elementTypes.length == 0 )
            return true;

        String name = RMAIO.getFileFromPath( id.getPath() );
        int idElementType = getElementType( name );
        if( idElementType == -1 )
            return false;

        System.out.println( "showIdentifier: id element type is " + idElementType );

        for( int i=0; i<_elementTypes.length; i++ )
        {
            if( (_elementTypes[i] & idElementType) == _elementTypes[i] )
                return true;
        }

        return false;
    }

    protected void fixIdentifierName(Identifier id )
    {
        if( id == null )
            return;

        if( !_showFileExtensions )
        {
            String name = id.getName();
            int index = name.lastIndexOf( "." );
            if ( index == -1 ) return; // no extension

            String namePart = name.substring( 0, index );

            int elementType = getElementType( namePart );
            if( elementType == -1 )
            {
               id.setName( namePart );
               return;
            }

            // Example: "6-flows.plot" becomes "flows", while "notes.txt", or a name with an
            // unparsable prefix such as "a-b.txt", only loses its extension.
            id.setName( namePart.substring( namePart.indexOf("-") +1 ));
        }
    }

    /**
     * Returns the integer before the first dash, or -1 when there is no dash or RMAIO.parseInt
     * falls back to its -1 default.
     */
    private int getElementType( String name )
    {
        int index = name.indexOf( "-" );
        if( index == -1 )
            return -1;

        String elementTypeStr = name.substring(0, index);
        String restOfName = name.substring(index+1);
        return RMAIO.parseInt( elementTypeStr, -1 );
    }
}
