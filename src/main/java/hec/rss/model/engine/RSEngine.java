/*
 * Holds one simulation's shared state: the registry of time series, the root compute graph, the
 * run-window timing and the debug capture lists. setRunTimeWindow must run first, because it sets
 * the step count and fills the "TimeStep" series. runCompute then refreshes the listeners on every
 * series and computes the root graph over all steps. On iteration 0 with debug on, it also writes
 * text and PlantUML dumps. The build*Graph methods walk the network of series and functions
 * recursively. They share a treeGraph of visited nodes, so each node is expanded at most once per
 * walk.
 */
package hec.rss.model.engine;

import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.rss.model.Element;
import hec.rss.model.RssSystem;
import hec.rss.model.Storage;
import hec.rss.model.engine.UI.RSEngineTSViewerFrame;
import hec.rss.model.engine.UI.RSEngineViewerFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RSEngine {
	private static final Logger logger = Logger.getLogger(RSEngine.class.getName());
	/**
	 * Reciprocal of Storage.DSDT_TO_Q. setRunTimeWindow multiplies it by the step length, so a
	 * 3600 s step gives dsdtPerStep = 3600 * Q_TO_DSDT.
	 */
	public static final double Q_TO_DSDT = 1.0 / Storage.DSDT_TO_Q;
	private RssSystem _system;
	/**
	 * Engine-wide registry. RSEngineGraph.addTimeSeries also adds any series it is given here if
	 * it is missing, and findTimeSeries searches it by toString().
	 */
	protected List<RSEngineTS> timeSeries = new ArrayList();
	/**
	 * Number of step values: the window's step count plus one. For example, 24 steps give 25
	 * values, indexed 0 to 24.
	 */
	private int numIterations;
	private double timeStepSeconds;
	private double dsdtPerStep;
	/**
	 * Set from outside through setIteration. Debug recording, debug files and viewers only happen
	 * while it is 0.
	 */
	private int iteration;
	private RunTimeWindow runWindow;

	// root graph
	private RSEngineGraph rootGraph;

	// for debug
	private List<RSComputeRequest> computeRequests = new ArrayList();
	/**
	 * Parallel to computeRequests: writeQueueOutput reads entry i of this list and of
	 * processedRequests for each request i, so each list needs an entry for every request.
	 */
	private List<Integer> queueCounts = new ArrayList();
	/**
	 * Entries may be null; writeQueueOutput skips null or empty arrays.
	 */
	private List<RSComputeRequest[]> processedRequests = new ArrayList();
	private List<RSTSUpdate> tsUpdates = new ArrayList();
	private boolean debugOutput = false;
	
	// log message writer. if not null will write log messages. If null will use FINE logging
	private BufferedWriter logWriter = null;

	public RSEngine(RssSystem system) {

		// Boolean.getBoolean is true only when the system property is set to "true", ignoring
		// case; a missing or other value turns debug off.
		if (Boolean.getBoolean("computeDebugOutput")) {
			debugOutput = true;
		} else {
			debugOutput = false;
		}
		
		// At INFO level, the FINE messages that logMessage sends when no log file is open are not
		// logged through this logger.
		logger.setLevel(Level.INFO);

		_system = system;
		// Every engine starts with an empty root graph; reset replaces it with a new one.
		rootGraph = new RSEngineGraph(this, "rootGraph", 0);
	}

	public RssSystem getSystem() {
		return _system;
	}
	
	public double getDsdtPerStep() {
		return dsdtPerStep;
	}
	
	public boolean isDebugOutput() {
		return debugOutput;
	}

	public void setRunTimeWindow(RunTimeWindow runWindow) {
		this.runWindow = runWindow;
		// Count includes the start step, so that every index from 0 through getNumSteps() has a
		// value.
		numIterations = runWindow.getNumSteps() + 1;		
		timeStepSeconds = runWindow.getTimeStepSeconds();
		// Per-step factor used by callers of getDsdtPerStep.
		dsdtPerStep = Q_TO_DSDT * runWindow.getTimeStepSeconds();
		
		// set TimeStep time series
		String tsName = "TimeStep";
		RSEngineTS ts;
		// An existing "TimeStep" series is reused, so repeated calls do not register a second one.
		if ((ts = this.findTimeSeries(tsName)) == null) {
			ts = new RSEngineTS(this, numIterations, tsName);
			addTimeSeries(ts);
		}
		for (int i = 0; i < numIterations; i++) {
			// Each step's value is its own index, e.g. step 3 holds 3.0. A null function is passed
			// as the updater.
			ts.setValue((double) i, i, (RSFunction) null);
		}
	}
	
	public RunTimeWindow getRunTimeWindow() {
		return runWindow;
	}

	/**
	 * Depends on runWindow, so setRunTimeWindow must be called first.
	 */
	public RunTimeStep createRunTimeStep(int step) {
		RunTimeStep rs = new RunTimeStep(runWindow);
		rs.step = step;
		return rs;
	}
	
	public int getNumIterations() {
		return numIterations;
	}

	public void recordTSUpdate(RSTSUpdate rsTSu) {
		// Updates are kept only on iteration 0 with debug on; writeTSHistory later dumps them.
		if (iteration == 0 && debugOutput) {
			tsUpdates.add(rsTSu);
		}
	}
	
	public void runCompute() {
		logger.info("Run that compute!");
		// Starts with no file, so logMessage uses the logger unless the debug file below opens.
		logWriter = null;
		
		if (this.debugOutput) {
			// for debug, write to log file
			File logFile = new File("resimLog.txt");
			try {
				// If opening fails, logWriter stays null and logMessage falls back to the logger.
				logWriter = new BufferedWriter(new FileWriter(logFile));
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "exception in run()", ex);
			}
		}
		
		RSEngine rse = this;
		// Listeners are refreshed on every registered series before any computing starts.
		for (RSEngineTS rsts : timeSeries) {
			rsts.refreshListeners();
		}
		
		// Computes the whole run from step 0 with end numIterations, through the root graph's
		// compute queue.
		rootGraph.compute(0, numIterations);
		
		// debug output
		if (iteration == 0 && rse.debugOutput) {
			// Each dump goes to a fixed file name in the working directory and overwrites earlier
			// runs.
			rse.writeTimeSeriesText("PriroVanOut.txt");
			rse.writeQueueOutput("PriroVanQueueOut.txt");
			rse.writeIterationValues("PriroVanRSIter.txt");
			rse.writeTSHistory("PriroVanTSHist.txt");
			rse.writeNetworkOutput("PriroVanEngineNetwork.txt");
			rse.writeUMLOutput("plantuml/PriroVanEngineUML");
		}
		
		// Closing and clearing the writer sends any later logMessage calls back to the logger.
		if (logWriter != null) {
			try {
				logWriter.flush();
				logWriter.close();
				logWriter = null;
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "exception in run()", ex);
			}
		}
	}

	public void showViewers() {
		// Viewer frames are only shown on iteration 0 with debug on.
		if (iteration == 0 && debugOutput) {
			RSEngineViewerFrame ef = new RSEngineViewerFrame(iteration);
			ef.setVisible(true);
			RSEngineTSViewerFrame tsvf = new RSEngineTSViewerFrame(iteration);
			tsvf.setVisible(true);
		}
	}
	
	// *************** debug output
	
	private void writeTimeSeriesText(String filename) {
		// Output is tab-separated: a header of "Step" plus, for each series, its name and "Cnt n".
		// With two series A and B the columns are Step, A, Cnt 1, B, Cnt 2.
		int numTS = timeSeries.size();

		File out = new File(filename);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(out));) {
			
			// time series values
			StringBuilder hdr = new StringBuilder();
			hdr.append("Step");
			for (int i = 0; i < numTS; i++) {
				hdr.append("\t");
				hdr.append(timeSeries.get(i).toString());
				hdr.append("\tCnt ");
				hdr.append(i + 1);
			}
			bw.write(hdr.toString());
			bw.newLine();

			for (int s = 0; s < numIterations; s++) {
				StringBuilder line = new StringBuilder();
				line.append(s);
				for (int t = 0; t < numTS; t++) {
					line.append("\t");
					// The value at step s is followed by how many times that step was updated.
					line.append(timeSeries.get(t).getValue(s));
					line.append("\t");
					line.append(timeSeries.get(t).getUpdateCount(s));
				}
				bw.write(line.toString());
				bw.newLine();
			}
			bw.flush();

		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in writeTSTextOutput()", ex);
		}

	}

	private void writeQueueOutput(String filename) {
		File out = new File(filename);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(out));) {
			
			String hdr = "Graph\tProcessed Req\tStep\tNum left in queue";
			logger.fine(hdr);
			bw.write(hdr);
			bw.newLine();
			// Writes one row per recorded request: graph name, the request, its queue count, then
			// any processed requests.
			for (int i = 0; i < computeRequests.size(); i++) {

				RSComputeRequest rscr = computeRequests.get(i);
				Integer itg = queueCounts.get(i);

				StringBuilder line = new StringBuilder();
				line.append(rscr.function.getGraph().getName());
				line.append("\t");
				line.append(rscr);
				line.append("\t");
				line.append(itg);
				RSComputeRequest[] procReq;
				// Null entries are allowed and add no columns.
				if ((procReq = processedRequests.get(i)) != null) {
					if (procReq.length > 0) {
						for (RSComputeRequest pr : procReq) {
							line.append("\t");
							line.append(pr.toString());
						}
					}
				}
				bw.write(line.toString());
				bw.newLine();
			}
			
			bw.flush();
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in writeQueueOutput", ex);
		}

	}

	private void writeIterationValues(String filename) {
		File out = new File(filename);
		int numTS = timeSeries.size();
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(out));) {
			RSEngineTS ts;
			for (int t = 0; t < numTS; t++) {
				ts = timeSeries.get(t);
				// Only series with keepHistory are written, one block per series: its name, a
				// header, then one row per step.
				if (ts != null && ts.keepHistory) {
					bw.write(ts.toString());
					bw.newLine();
					bw.write("Step\tvalue at iteration");
					bw.newLine();
					for (int s = 0; s < numIterations; s++) {
						StringBuilder line = new StringBuilder();
						line.append(s);
						// history[s] holds the values the step had over the iterations, written in
						// list order.
						List<Double> hist = ts.history[s];
						for (Double h : hist) {
							line.append("\t");
							line.append(h.toString());
						}
						bw.write(line.toString());
						bw.newLine();
					}
				}
			}
			bw.flush();
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in writeRSIter()", ex);
		}

	}

	private void writeTSHistory(String filename) {
		File out = new File(filename);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(out));) {
			
			for (RSTSUpdate rsTSu : tsUpdates) {
				bw.write(rsTSu.toString());
				bw.newLine();
			}
			bw.flush();
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in writeTSHist()", ex);
		}

	}

	private void writeNetworkOutput(String filename) {
		// Recursive collection, so functions inside nested graphs come after their graph.
		List<RSFunction> funcs = rootGraph.collectFunctions(new ArrayList<>());
		File out = new File(filename);
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(out));) {
			
			for (RSFunction func : funcs) {
				func.writeConnectivity(bw);
			}
			bw.newLine();
			for (RSEngineTS rsts : timeSeries) {
				rsts.writeTimeSeries(bw);
			}

			bw.newLine();
			bw.flush();
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in writeRSNetwork", ex);
		}
	}

	private void writeUMLOutput(String filename) {
		// open PlantUML header file
		File inHeader = new File("plantuml/PriroVanEngineUMLHeader.txt");
		String line;
		List<String> headers = new ArrayList();
		// Reads the PlantUML header lines. If the file cannot be read, the error is logged and the
		// diagram is still written with the lines read so far.
		try (BufferedReader br = new BufferedReader(new FileReader(inHeader))) {
			while ((line = br.readLine()) != null) {
				headers.add(line);
			}
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in writeUMLNetwork", ex);
		}
		// The root graph writes filename + ".txt". Nested graphs go to files with "-1", "-2" and
		// so on added to the name.
		this.rootGraph.writePlantUMLFile(filename, headers);
	}

	// *****************************************

	// replace '-', ' ', '~' and '&' with '_'
	public String sanitizeName(String name) {
		// For example, "Res-1 A&B" becomes "Res_1_A_B".
		return name.replace('-', '_').replace(' ', '_').replace('~', '_').replace('&', '_');
	}

	public void setIteration(int it) {
		iteration = it;
	}

	/**
	 * Linear search that returns the first series whose toString() matches exactly, or null if
	 * none does.
	 */
	public RSEngineTS findTimeSeries(String nameStr) {
		for (RSEngineTS rsts : timeSeries) {
			if (rsts.toString().equals(nameStr)) {
				return rsts;
			}
		}
		// not found
		return null;
	}

	public void addTimeSeries(RSEngineTS ts) {
		timeSeries.add(ts);
	}

	public boolean containsTimeSeries(RSEngineTS rse) {
		// Uses the list's equals-based contains.
		return timeSeries.contains(rse);
		
	}

	// for debug - collect compute requests
	public void addComputeRequest(RSComputeRequest cr) {
		computeRequests.add(cr);
	}

	public void addQueueCount(Integer cnt) {
		queueCounts.add(cnt);
	}

	public void addProcessedRequests(RSComputeRequest[] rscrArray) {
		processedRequests.add(rscrArray);

	}

	/**
	 * Clears the series, graph and debug lists. timeStepSeconds, dsdtPerStep, debugOutput and
	 * logWriter keep their values, and the "TimeStep" series is gone until setRunTimeWindow runs
	 * again.
	 */
	public void reset() {
		// reset the compute state
		timeSeries = new ArrayList<>();
		numIterations = 0;
		iteration = 0;
		runWindow = null;
		rootGraph = new RSEngineGraph(this, "rootGraph", 0);

		computeRequests = new ArrayList();
		queueCounts = new ArrayList();
		processedRequests = new ArrayList();
		tsUpdates = new ArrayList();

	}

	public RSEngineGraph getRootGraph() {
		return rootGraph;
	}

	public RSEngineGraph buildConnectedGraph(RSEngineTS source, RSEngineGraph treeGraph) {
		return buildConnectedGraph(source, treeGraph, null);
	}
	
	/**
	 * Recursive walk outward from source. treeGraph collects every function and series visited
	 * across all calls, while contributingNeighbors collects only what this branch returns. The
	 * result is empty when no function contributes, and source is added only when it is not.
	 */
	public RSEngineGraph buildConnectedGraph(RSEngineTS source, RSEngineGraph treeGraph, List<Element> springSet) {
		if (treeGraph == null) {
			treeGraph = new RSEngineGraph(this, "traveledGraph", 0);
		}
		if (springSet == null) {
			springSet = new ArrayList();
		}

		RSEngineGraph contributingNeighbors = new RSEngineGraph(this, "subgraph", 0);
		List<RSFunction> sourceFuncs = source.getSourceFunctions();
		for (RSFunction sf : sourceFuncs) {
			// A function already visited in this walk is not expanded again but is still returned,
			// so branches that close a cycle stay linked.
			if (treeGraph.containsFunction(sf)) {
				contributingNeighbors.addFunction(sf);
				// next source
				continue;
			}
			treeGraph.addFunction(sf);

			boolean contributingFunction = false;
			// Physical functions are not walked through: they contribute only when their element,
			// or its top parent, is in the spring set.
			if (sf.isPhysicalControl() || sf.hasPhysicalLimit()) {
				// physical functions only contribute when their element is in the spring set
				Element sfElement;
				if ((sfElement = sf.getElement()) != null) {
					contributingFunction = springSet.contains(sfElement) || springSet.contains(sfElement.getTopParent());
				}
			} else {
				// inflowTSList
				List<RSEngineTS> inflowTSList = sf.getInflowTSList();
				for (RSEngineTS sfts : inflowTSList) {
					if (treeGraph.containsTimeSeries(sfts)) {
						contributingNeighbors.addTimeSeries(sfts);
						// continue - next sfts
					} else {
						treeGraph.addTimeSeries(sfts);
						RSEngineGraph neighbor;
						// Recursion happens only for series not yet visited. The current result is
						// merged into the branch's graph, and that graph becomes the accumulator.
						if (!(neighbor = buildConnectedGraph(sfts, treeGraph, springSet)).isEmpty()) {
							// collect all neighbors from each branch
							neighbor.mergeFrom(contributingNeighbors);
							contributingNeighbors = neighbor;
							contributingFunction = true;
						}
					}
				}

				// outflowTSList
				List<RSEngineTS> outflowTSList = sf.getOutflowTSList();
				for (RSEngineTS ofts : outflowTSList) {
					if (treeGraph.containsTimeSeries(ofts)) {
						// already visited
						contributingNeighbors.addTimeSeries(ofts);
						// continue - next ofts
					} else {
						// NOT already visited
						treeGraph.addTimeSeries(ofts);
						RSEngineGraph neighbor;
						if (!(neighbor = buildConnectedGraph(ofts, treeGraph, springSet)).isEmpty()) {
							// collect all neighbors from each branch
							neighbor.mergeFrom(contributingNeighbors);
							contributingNeighbors = neighbor;
							contributingFunction = true;
						}
					}
				}
			}
			// Source functions are kept only when some branch under them contributed or they
			// passed the spring-set test.
			if (contributingFunction) {
				contributingNeighbors.addFunction(sf);
			}

		}

		// Destination functions are followed without the physical check: outflows first, then
		// inflows.
		List<RSFunction> destinationFuncs = source.getDestinationFunctions();
		for (RSFunction df : destinationFuncs) {
			if (treeGraph.containsFunction(df)) {
				contributingNeighbors.addFunction(df);
				// next destination
				continue;
			}
			treeGraph.addFunction(df);

			List<RSEngineTS> outflowTSList = df.getOutflowTSList();
			for (RSEngineTS ofts : outflowTSList) {
				if (treeGraph.containsTimeSeries(ofts)) {
					// already visited
					contributingNeighbors.addTimeSeries(ofts);
				} else {
					// NOT already visited
					treeGraph.addTimeSeries(ofts);
					RSEngineGraph neighbor;
					if (!(neighbor = buildConnectedGraph(ofts, treeGraph, springSet)).isEmpty()) {
						// collect all neighbors from each branch
						neighbor.mergeFrom(contributingNeighbors);
						contributingNeighbors = neighbor;
					}
				}
			}
			List<RSEngineTS> inflowTSList = df.getInflowTSList();
			for (RSEngineTS ifts : inflowTSList) {
				if (treeGraph.containsTimeSeries(ifts)) {
					// already visited
					contributingNeighbors.addTimeSeries(ifts);
				} else {
					// NOT already visited
					treeGraph.addTimeSeries(ifts);
					RSEngineGraph neighbor;
					if (!(neighbor = buildConnectedGraph(ifts, treeGraph, springSet)).isEmpty()) {
						// collect all neighbors from each branch
						neighbor.mergeFrom(contributingNeighbors);
						contributingNeighbors = neighbor;
					}
				}
			}
			// Unlike source functions, every newly visited destination function is added to the
			// result.
			contributingNeighbors.addFunction(df);
		}

		if (!contributingNeighbors.isEmpty()) {
			// has some functions - need to add source in too
			contributingNeighbors.addTimeSeries(source);
		}
		return contributingNeighbors;

	}

	// similar to buildConnectedGraph but only follows inflow (upstream) time series of source functions
	public RSEngineGraph buildUpstreamGraph(RSEngineTS source, RSEngineGraph treeGraph, List<Element> springSet) {
		if (treeGraph == null) {
			treeGraph = new RSEngineGraph(this, "traveledGraph", 0);
		}
		if (springSet == null) {
			springSet = new ArrayList();
		}

		RSEngineGraph contributingNeighbors = new RSEngineGraph(this, "subgraph", 0);
		List<RSFunction> sourceFuncs = source.getSourceFunctions();
		for (RSFunction sf : sourceFuncs) {
			if (treeGraph.containsFunction(sf)) {
				contributingNeighbors.addFunction(sf);
				// next source
				continue;
			}
			treeGraph.addFunction(sf);

			// if function has an element in the spring set - stop here
			Element sfElement;
			// A function whose element or top parent is in the spring set is included, and its
			// inflows are not walked.
			if ((sfElement = sf.getElement()) != null
					&& (springSet.contains(sfElement) || springSet.contains(sfElement.getTopParent()))) {
				contributingNeighbors.addFunction(sf);
				continue;
			}

			boolean contributingFunction = false;

			// check upstream
			// inflowTSList
			List<RSEngineTS> inflowTSList = sf.getInflowTSList();
			for (RSEngineTS sfts : inflowTSList) {
				// Inflows already visited are skipped and, unlike in buildConnectedGraph, not
				// added to the result.
				if (!treeGraph.containsTimeSeries(sfts)) {
					treeGraph.addTimeSeries(sfts);
					RSEngineGraph neighbor;
					if (!(neighbor = buildUpstreamGraph(sfts, treeGraph, springSet)).isEmpty()) {
						// collect all neighbors from each branch
						neighbor.mergeFrom(contributingNeighbors);
						contributingNeighbors = neighbor;
						contributingFunction = true;
					}
				}
			}
			if (contributingFunction) {
				contributingNeighbors.addFunction(sf);
			}

		}

		if (!contributingNeighbors.isEmpty()) {
			// has some functions - need to add source in too
			contributingNeighbors.addTimeSeries(source);
		}
		return contributingNeighbors;

	}
	// forward/downstream graph building

	public RSEngineGraph buildDownstreamGraph(RSEngineTS source, RSEngineGraph treeGraph) {
		if (treeGraph == null) {
			treeGraph = new RSEngineGraph(this, "traveledGraph", 0);
		}
		RSEngineGraph contributingNeighbors = new RSEngineGraph(this, "subgraph", 0);
		
		List<RSFunction> funcsAll = new ArrayList();
		source.addDependentFunctions(funcsAll);
		for (RSFunction df : funcsAll) {
			if (treeGraph.containsFunction(df)) {
				// next function
				continue;
			}
			// specific to downstream
			treeGraph.addFunction(df);
			
			// this time we don't need to worry about inflow - just outflow
			List<RSEngineTS> outflowTSList = df.getOutputTSList();
			for (RSEngineTS ofts : outflowTSList) {
				if (treeGraph.containsTimeSeries(ofts)) {
					// already visited
				} else {
					// NOT already visited
					treeGraph.addTimeSeries(ofts);
					RSEngineGraph neighbor;
					if (!(neighbor = buildDownstreamGraph(ofts, treeGraph)).isEmpty()) {
						// collect all neighbors from each branch
						neighbor.mergeFrom(contributingNeighbors);
						contributingNeighbors = neighbor;
					}
				}
			}
			// Each newly visited dependent function is added whether or not its outputs led
			// anywhere.
			contributingNeighbors.addFunction(df);

		}

		if (!contributingNeighbors.isEmpty()) {
			// has some functions - need to add source in too
			contributingNeighbors.addTimeSeries(source);
		}
		return contributingNeighbors;

	}

	// collects time series and functions reachable from source, stopping at constrained time series
	public RSEngineGraph buildConstraintGraph(RSEngineTS source, RSEngineGraph treeGraph, List<RSConstraintRef> constraints) {
		if (treeGraph == null) {
			treeGraph = new RSEngineGraph(this, "traveledGraph", 0);
		}
		for (RSConstraintRef ref : constraints) {
			// Matching is by reference. A constrained series is neither added nor walked past, so
			// it bounds the region.
			if (ref.series == source) {
				return treeGraph;
			}
		}
		treeGraph.addTimeSeries(source);

		List<RSFunction> funcs = new ArrayList<>();
		source.addConnectedFunctions(funcs);
		for (RSFunction func : funcs) {
			if (!treeGraph.containsFunction(func)) {
				treeGraph.addFunction(func);
				List<RSEngineTS> connectedTSList = func.getOutputTSList();
				// Output series are visited before input series.
				connectedTSList.addAll(func.getInputTSList());
				for (RSEngineTS cts : connectedTSList) {
					// The check avoids a second visit; the recursive call adds the series itself
					// to treeGraph.
					if (!treeGraph.containsTimeSeries(cts)) {
						buildConstraintGraph(cts, treeGraph, constraints);
					}
				}
			}
		}
		return treeGraph;
	}

	public int getIteration() {
		return iteration;
	}

	public void finishTimeSeries() {
		// Runs findStorageAndInflows on every series in the registry.
		for (RSEngineTS rsts : timeSeries) {
			rsts.findStorageAndInflows();
		}
		
	}

	/**
	 * Writes to the debug file while runCompute has one open, and otherwise to the logger at FINE.
	 * Write errors are logged and not thrown.
	 */
	public void logMessage(String msg) {
		try {
			if (logWriter != null) {
				logWriter.write(msg);
				logWriter.newLine();
			} else {
				logger.log(Level.FINE, msg);
			}
		} catch (IOException ex) {
			logger.log(Level.SEVERE, "exception in logMessage", ex);
		}
	}
	
}
