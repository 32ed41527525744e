/*
 * Builds a Function subclass from a type name, binds it to the given element and names it after
 * the trimmed type name.
 */
package hec.rss.model;

public class FunctionFactory
{
	
	/**
	 * Names are matched exactly and case-sensitively after trimming whitespace; Pump maps to
	 * PumpFlow and ReversiblePump to ReversiblePumpFlow. An unknown name returns null, and a null
	 * name throws NullPointerException.
	 */
	public static Function create(Element element, String functName)
	{
		functName = functName.trim();
		
		Function func;

		if ( functName.compareTo( "NullRouting") == 0)
			new NullRouting(element);
		
        if (functName.compareTo("CoefRouting") == 0)
            func = new CoefRouting(element);
        else if (functName.compareTo("NullRouting") == 0)
            func = new NullRouting(element);
        else if (functName.compareTo("Storage") == 0)
            func = new Storage(element);
        else if (functName.compareTo("Junction") == 0)
            func = new Junction(element);
        else if (functName.compareTo("Dam") == 0)
            func = new Dam(element);
        else if (functName.compareTo("AdjustableFlow") == 0)
            func = new AdjustableFlow(element);
        else if (functName.compareTo("AdjustableDiversion") == 0)
            func = new AdjustableDiversion(element);
        else if (functName.compareTo("PowerPlantFlow") == 0)
            func = new PowerPlantFlow(element);
        else if (functName.compareTo("Spillway") == 0)
            func = new Spillway(element);
        else if (functName.compareTo("Pump") == 0)
            func = new PumpFlow(element);
		else if (functName.compareTo("ReversiblePump") == 0)
			func = new ReversiblePumpFlow(element);
		else
			func = null;

		// Only a created function is named, so callers must check the result for null.
		if ( func != null)
			func.setName( functName);

		return func;	
	}
	
}
