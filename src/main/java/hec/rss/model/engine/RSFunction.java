/*
 * Contract for engine functions: linking input and output series with a multiplier and lag,
 * computing a step range, reacting to input changes, reporting dependencies and physical limits,
 * writing connectivity and PlantUML text, and joining the upstream storage walk.
 */
package hec.rss.model.engine;

import hec.rss.model.Element;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

/**
 * Base Function interface
 */
public interface RSFunction
{
	public String getName();
	
	public Element getElement();
	
	public void setElement(Element element);
	
	public RSTSRef addInputTS(RSEngineTS ts, double multiplier, int lag, RSEngineTS.TSDIR direction);
	public RSTSRef addInputTS(RSEngineTS ts, double multiplier, int lag, boolean notifyWhenChanged, RSEngineTS.TSDIR direction);
	public RSTSRef addOutputTS(RSEngineTS ts, double multiplier, int lag, boolean maintainMax, RSEngineTS.TSDIR direction);
		
	public boolean compute(int start, int end);

	/**
	 * Called by RSFunctionRef with the changed step and the ref's index, plus reach offsets when
	 * the ref has a path.
	 */
	public void inputChanged(int index, int srcIndex);

	//	Returns the dependency order of the function
	public int getOrder();

	public boolean isDependentFunction(RSFunction f);
	
	/**
	 * RSEngineTS calls this with a list that already contains this function.
	 */
	public void getDependentFunctions(List<RSFunction> functions);

	public void writeConnectivity(BufferedWriter wr);

	public void writePlantUMLObj(BufferedWriter wr, List<String> objects) throws IOException;

	public void writePlantUMLLink(BufferedWriter wr) throws IOException;

	public boolean isPhysicalControl();

	public List<RSEngineTS> getOutputTSList();

	public List<RSEngineTS> getInputTSList();

	public List<RSEngineTS> getInflowTSList();

	public List<RSEngineTS> getOutflowTSList();

	public RSControllerFunction getControllerFunction();
	public void setControllerFunction(RSControllerFunction controlFunction);
	
	public int getInputLag(RSEngineTS ts);
	public int getOutputLag(RSEngineTS ts);
	
	public RSEngine getEngine();
	
	public RSEngineGraph getGraph();
	
	public RSDistributionFunction newRSDistributionFunction(RSEngineGraph egraph, String name, int startIndex,
		RSRuleFunction aux, RSDistributionFunction.DIRECTION direction, RSEngineGraph rgraph);

	/**
	 * combineLimits passes the previous setter's result as rl and uses the return value as the
	 * next input.
	 */
	public RSRuleLimit getPhysicalLimits(int ruleIndex, RSRuleLimit rl);

	/**
	 * Receives the shared lists of RSEngineTS.collectUpstream; history is the visited set for the
	 * walk.
	 */
	public void findUpstreamStorAndInflow(List<Object> history, List<RSReachFunction> reaches,
		List<RSStorFunction> storFunctions, List<RSEngineTS> storSeries, List<List<RSReachFunction>> storReaches,
		List<List<RSReachFunction>> storageReaches);

	public boolean hasPhysicalLimit();

	public void getMatrixEqns(RSMatrixDistFunc network, int start, int end);
	
		
}
