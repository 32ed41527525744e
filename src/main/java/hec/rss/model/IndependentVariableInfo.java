/*
 * Points an independent variable at whichever of a time-series record, an element or a model
 * variable it uses, each of which may be null.
 */
package hec.rss.model;

import hec.clientapp.model.TSRecordProxy;
import hec.model.ModelVariable;

/**
 * Holds the object (TSRecord, Element, or Variable) that an independent
 * variable refers to.
 */
public class IndependentVariableInfo
{
	public TSRecordProxy tsRecord;
	public Element element;
	public ModelVariable variable;

	
	public String toString( )
    {
        // Appends a labeled part for each reference that is set, so with all three null the result
        // is an empty string.
        StringBuffer output = new StringBuffer( );
        
        if ( tsRecord != null ) 
            { output.append( "TSRecord:" ); output.append( tsRecord.toString( ) ); }
        
        if ( element != null ) 
            { output.append( "Element:" ); output.append( element.getName( ) ); output.append( " " );}
         
        if ( variable != null  )
            { output.append( "Variable:" ); output.append( variable.toString( ) ); }
        
        return output.toString( );
    }
}
