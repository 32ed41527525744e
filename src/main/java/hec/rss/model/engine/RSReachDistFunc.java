/*
 * Carries rule limits across a reach, shifted by the reach function's peak offset in time steps.
 * Going UP it reads the limit on input 0 at t plus the rounded offset; otherwise it reads at t
 * minus that offset. The source limit is merged into a fresh unbounded limit and written at step t
 * on output 0 for this rule index. Steps whose source index would be negative are left unwritten.
 * Without a reach function the offset is 0.
 */
package hec.rss.model.engine;

public class RSReachDistFunc extends AbstractRSDistributionFunction
{
	private RSReachFunction	reachFunction;
	
	public RSReachDistFunc(RSEngine engine, String name,
			int functionIndex, int ruleIndex, RSReachFunction reachFunction)
	{
		super(engine, name, functionIndex, ruleIndex);
		this.reachFunction = reachFunction;
	}
	public RSReachDistFunc(RSEngineGraph graph, String name,
			int functionIndex, int ruleIndex, RSReachFunction reachFunction)
	{
		super(graph, name, functionIndex, ruleIndex);
		this.reachFunction = reachFunction;
	}
	
	@Override
	public boolean computeStep(int t)
	{
		RSTSRef inflowTSRef = inputTSRefs.get(0);		// inflow time series is source
		RSTSRef outflowTSRef = outputTSRefs.get(0);		// outflow time series is target
		double offsetDT = 0;
		if ( reachFunction != null )
			offsetDT = reachFunction.getPeakOffset(t);
		
		int ruleIndex = getRuleIndex();
		// copy the rule limits on the TS into the distribution limits
		if ( this.getDirection() == RSDistributionFunction.DIRECTION.UP ) {
			// With a peak offset of 2.4, rounding gives 2: going UP at t=5 reads step 7, while the
			// other direction at t=1 gives step -1 and writes nothing.
			offsetDT = + Math.round(offsetDT);
			int tSrc = t + (int) offsetDT;
			if ( tSrc >= 0 ) {
				RSRuleLimit srcLimit  = inflowTSRef.getTS().getRuleLimit(ruleIndex, tSrc); 
				
				// copy to the output time series
				RSRuleLimit outflowLimit = new RSRuleLimit();
				outflowLimit.setUnbounded();
				outflowLimit.mergeFrom( srcLimit );
				
				outflowLimit.setPriority( srcLimit.getPriority() );
				
				outflowTSRef.getTS().setRuleLimit(outflowLimit, t, this, ruleIndex);
			}
		}
		else {
			offsetDT = - Math.round(offsetDT);
			int tSrc = t + (int) offsetDT;
			if ( tSrc >= 0 ) {
				RSRuleLimit srcLimit  = inflowTSRef.getTS().getRuleLimit(ruleIndex, tSrc);
				RSRuleLimit outflowLimit = new RSRuleLimit();
				outflowLimit.setUnbounded();
				outflowLimit.mergeFrom( srcLimit );
				outflowLimit.setPriority( srcLimit.getPriority() );
				
				outflowTSRef.getTS().setRuleLimit(outflowLimit, t, this, ruleIndex);
			}
			
		}
		return true;
	}

}
