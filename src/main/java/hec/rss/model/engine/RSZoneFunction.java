/*
 * For each step, reads the zone's elevation for that step's run time step and writes it to the
 * first output. It then converts that elevation to storage through the reservoir and writes it to
 * the second output.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;

public class RSZoneFunction extends AbstractRSFunction
{
	private StorageZone zone;
	private Storage storage;
	
	public RSZoneFunction(RSEngineGraph g, String name, int order, StorageZone zone, Storage reservoir)
	{
		super(g, name, order);
		this.zone = zone;
		this.storage = reservoir;
	}
	

	@Override
	public boolean computeStep(int step)
	{
		/* compute elevation v; report v, and s(v) both as outputs */
		
		RunTimeStep rs = engine.createRunTimeStep(step);
		
		double v = zone.getIndpVarValue(rs, false);
	
		// propagate the results to the outputs.
		RSTSRef refV = outputTSRefs.get(0);
		if ((refV == null) || (refV.getTS() == null))
			return false;
		
		refV.getTS().setValue(v, step, this);
	
		// At least two outputs are required; if the second is missing, the elevation has already
		// been written before false is returned.
		RSTSRef refS = outputTSRefs.get(1);
		if ((refS == null) || (refS.getTS() == null))
			return false;

		double s = storage.elevationToStorage(v);
		refS.getTS().setValue(s, step, this);

		return true;
	}


}
