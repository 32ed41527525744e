/*
 * Supplies the profile-plot layer for a VerticalProfileDataSet, choosing axis parameters, axis
 * names and plot bounds from the record's type. Both constructors pass the record to the base
 * class and then call init, which fixes the unit system and sets elevation as the Y parameter with
 * metric units. The methods for parameter IDs and bounds branch on getType() == 1 to decide which
 * axis the data runs along. getBounds builds its rectangle lazily from the base-class profile
 * arrays and keeps it in _bounds for later calls.
 */
package hec.rss.plugins.w2.client;

import hec.data.Parameter;
import hec.data.Units;
import hec.geometry.WorldRect;
import hec.gfx2d.profilePlot.ProfileDataG2dObject;
import hec.rss.plugins.w2.model.VerticalProfileDataSet;

import mil.army.usace.hec.metadata.resourceservices.ParameterLookup;

import rma.util.RMAConst;

public class W2ProfileDataG2dObject
    extends ProfileDataG2dObject

{
    public W2ProfileDataG2dObject( VerticalProfileDataSet rec , String parameter )
    {
        super( rec, parameter );
        init();
    }

    public W2ProfileDataG2dObject( VerticalProfileDataSet rec , String parameter , int unitSystem )
    {
        super( rec, parameter , unitSystem );
        init();
    }

    /**
    *  Initialize the class,
    */
    protected boolean init()
    {
        // Normalizes yunits to the canonical unit name when Units knows it as an alias; a null
        // lookup leaves "m" unchanged.
        setUnitSystem( 2 );
        VerticalProfileDataSet recDev = (VerticalProfileDataSet) _rec;
        int type = recDev.getType(); 
        setYParameterId( Parameter.PARAMID_ELEV );
        yunits = "m";
        if( yunits.equalsIgnoreCase("FEET") )
        {
            yunits = "ft";
        }
        String aliasTest = Units.getUnitsForAlias(yunits);
        if( aliasTest != null )
        {
            yunits = aliasTest;
        }
        
        return true;
    }


    public String getYAxisName()
    {
        VerticalProfileDataSet recDev = (VerticalProfileDataSet) _rec;
        int type = recDev.getYParameterId();
        // Appends a literal " (%S)" suffix to the full parameter name of the record's Y parameter
        // ID.
        String name = ParameterLookup.getFullParamString( type ) + " (%S)";
        return name;
    }

    public String getXAxisName()
    {
        VerticalProfileDataSet recDev = (VerticalProfileDataSet) _rec;
        String name = recDev.getParameterName();
        return name;
    }

    /**
     * Both axis types report 0 regardless of record type.
     */
    public int getXAxisType()
    {
        return 0;
    }


    public int getYAxisType()
    {
        return 0;
    }

    /**
    *  return parameter id for x axis
    */
    public int getXParameterId()
    {
        // Type 1 plots temperature on X; any other type has no X parameter and reports -1.
        if( _rec.getType() == 1 )
        {
            return Parameter.PARAMID_TEMP;
        }
        else
        {
            return -1;
        }
    }

    /**
    *  return parameter id for y axis
    */
    public int getYParameterId()
    {
        // Type 1 plots elevation on Y; for other types the Y axis carries temperature.
        if( _rec.getType() == 1 )
        {
            return Parameter.PARAMID_ELEV;
        }
        else
        {
            return Parameter.PARAMID_TEMP;
        }
    }
    
    /**
    *  Nothing to load or unload here.
    */
    public void load()
    {
    }

    public void unload()
    {
    }
    
    
        /**
        *  Returns null while the profile data is not available.
        */
    public WorldRect getBounds()
    {
        // Without both profile arrays no rectangle can be built, so callers must handle a null
        // result.
        if( _profx == null || _profy == null )
        {
            return null;
        }
        else
        {
            // Computed once and then cached; later calls return the same rectangle even if the
            // arrays change.
            if( _bounds == null )
            {
                _bounds = new WorldRect( );
                float min = Float.MAX_VALUE;
                float max = Float.MIN_VALUE;
                float minY = Float.MAX_VALUE;
                float maxY = Float.MIN_VALUE;
                for( int i=0; i<_profx.length; i++ )
                {
                    // Only points with a valid X value count toward either range; a Y value paired
                    // with an invalid X is ignored, and each Y is also checked on its own.
                    if( RMAConst.isValidValue( _profx[i] ) )
                    {
                        if( min > _profx[i] )
                        {
                            min = _profx[i];
                        }
                        if( max < _profx[i] )
                        {
                            max = _profx[i];
                        }
                        if( RMAConst.isValidValue( _profy[i] ) && minY > _profy[i] )
                        {
                            minY = _profy[i];
                        }
                        if( RMAConst.isValidValue( _profy[i] ) && maxY < _profy[i] )
                        {
                            maxY = _profy[i];
                        }
                    }
                }
                // Parameter bounds from the record, when present, replace the Y range scanned from
                // the data: bounds {0, 30} give minY 0 and maxY 30.
                float[] bounds = _rec.getParameterBounds( _parameter );
                if( bounds != null )
                {
                    minY = bounds[0];
                    maxY = bounds[1];
                }
                // For type 1 the scanned X range becomes the south-north extent and the Y range
                // the west-east extent. X values {2, 5} give s=2, n=5.
                if( _rec.getType() == 1 )
                {
                        // vertical
                    _bounds.s = min;
                    _bounds.n = max;
                    _bounds.w = minY;
                    _bounds.e = maxY;
                }
                else
                {
                    _bounds.w = min;
                    _bounds.e = max;
                    _bounds.s = minY;
                    _bounds.n = maxY;                    
                }
            }
            return _bounds;
        }
    }
}
