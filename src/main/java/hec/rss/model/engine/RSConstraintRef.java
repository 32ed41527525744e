/*
 * Pairs an engine time series with a step index and a limit value.
 */
package hec.rss.model.engine;

class RSConstraintRef
{
	int index;
	RSEngineTS series;
	private double limit;	
	
	RSConstraintRef( int index, RSEngineTS series, double limit ) {
		
		this.index = index;
		this.series = series;
		this.limit = limit;
	}
}
