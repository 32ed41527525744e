package hec.rss.model.engine;

import hec.rss.model.RssReturnStatusConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A graph is itself a function, so graphs nest as subgraphs and a parent's queue can compute a
 * child. Each graph owns its own compute queue.
 */
public class RSEngineGraph extends AbstractRSFunction implements RssReturnStatusConstants {

	protected List<RSFunction> functions = new ArrayList();
	protected List<RSEngineTS> timeSeries = new ArrayList();
	private RSComputeQueue computeQueue;

	// pendingNotification HashTable for graphs containing cycles in which functions within a graph affect other functions within the
	// graph but in different time steps. Inputs for those functions need to keep track of changed values (to iterate) until the
	// affected functions can reevaluate.
	// Stored as hashTable (hash: time step). Contains a list of variable change notifications.
	private Hashtable<Integer, List<VarChangeNotification>> pendingNotifications = new Hashtable();

	public RSEngineGraph(RSEngine engine, String name, int flags) {
		
		super(engine, name, flags);
		
		computeQueue = new RSComputeQueue(this.engine, this);
	}

	public RSEngineGraph(RSEngineGraph graph, String name, int flags) {
		super(graph, name, flags);
		
		computeQueue = new RSComputeQueue(engine, this);
	}
	
	public RSEngineTS getTimeSeriesByName(String seriesName) {
		RSEngineTS series = null;
		if (engine != null) {
			series = engine.findTimeSeries(seriesName);
		}
		return series;
	}

	public void addFunction(RSFunction func) {
		if (!functions.contains(func)) {
			functions.add(func);
		}

	}

	public void addTimeSeries(RSEngineTS ts) {
		if (!timeSeries.contains(ts)) {
			timeSeries.add(ts);
		}
		// Traversal graphs built by the engine also register their series with the engine through
		// this call.
		if (engine != null && !engine.containsTimeSeries(ts)) {
			engine.addTimeSeries(ts);			
		}
	}

	public boolean containsFunction(RSFunction func) {
		return functions.contains(func);
	}
	
	public boolean containsFunctionRecursive(RSFunction func) {
		boolean found = false;
		for (RSFunction rsf : functions) {
			if (rsf == func) {
				found = true;
				break;
			}
			if (rsf instanceof RSEngineGraph) {
				found = ((RSEngineGraph) rsf).containsFunctionRecursive(func);
				if (found) {
					break;
				}
			}
		}
		return found;
	}

	public boolean containsTimeSeries(RSEngineTS ts) {
		return timeSeries.contains(ts);
	}

	/**
	 * Unlike addTimeSeries, merged series are not registered with the engine. This graph's entries
	 * stay first.
	 */
	public void mergeFrom(RSEngineGraph other) {
		for (RSFunction func : other.functions) {
			if (!functions.contains(func)) {
				functions.add(func);
			}
		}
		for (RSEngineTS ts : other.timeSeries) {
			if (!timeSeries.contains(ts)) {
				timeSeries.add(ts);
			}
		}

	}

	/**
	 * Only functions count. A graph holding only time series is empty.
	 */
	public boolean isEmpty() {
		if (functions.size() > 0) {
			return false;
		} else {
			return true;
		}
	}

	// overwrite AbstractRSEngineFunction compute
	@Override
	public boolean compute(int newStartStep, int newEndStep) {
		// The queue runs before pending notifications are delivered. Only notifications keyed to
		// newStartStep are delivered; others wait for a compute starting at their step.
		computeQueue.runSteps(newStartStep, newEndStep);
		
		// for nested cycles with functions spanning multiple time steps
		Integer tstep = newStartStep;
		List<VarChangeNotification> vfList;
		if ((vfList = pendingNotifications.get(tstep)) != null) {
			for (VarChangeNotification vf : vfList) {
				vf.ref.function.inputChanged(vf.iteration, vf.ref.index);
			}
			vfList.clear();
			pendingNotifications.remove(tstep);
		}
		return true;
	}
	
	public boolean containsFunctionNamed(String name) {
		boolean exists = false;
		for (RSFunction rsf : functions) {
			if (rsf.getName().equals(name)) {
				exists = true;
				break;
			}
		}
		return exists;
	}
	
	public RSFunction getFunction(String name) {
		return findFunction(name, false);
	}
	
	/**
	 * A name match in this list wins over one in a nested graph that appears earlier in the list.
	 */
	public RSFunction findFunction(String name, boolean recursive) {
		RSFunction found = null;
		for (RSFunction rsf : functions) {
			if (rsf.getName().equals(name)) {
				found = rsf;
				break;
			}
			if (recursive && rsf instanceof RSEngineGraph) {
				if ((found = ((RSEngineGraph) rsf).findFunction(name, recursive)) != null) {
					break;
				}
			}
		}
		return found;
	}
	
	public List<RSFunction> collectFunctions(List<RSFunction> funcs) {
		if (funcs == null) {
			funcs = new ArrayList();
		}
		// Pre-order: a nested graph is listed before its own functions.
		for (RSFunction rsf : functions) {
			funcs.add(rsf);
			if (rsf instanceof RSEngineGraph) {
				((RSEngineGraph) rsf).collectFunctions(funcs);
			}
		}
		return funcs;
	}

	public void enqueueRequest(RSComputeRequest request) {
		boolean valid;
		// A request is forwarded only when the local queue accepts it, so the parent schedules
		// this subgraph with the same time and steps. Forwarding stops at a graph with no parent.
		if (valid = computeQueue.enqueue(request)) {
			// forward a request for this graph to the parent graph
			RSComputeRequest additionRequest = new RSComputeRequest(this, request.time, request.steps);
			if (graph != null) {
				graph.enqueueRequest(additionRequest);
			}
		}
	}

	public void onComputeRequest(RSComputeRequest request) {
		// nothing for graph level request
		
	}

	public RSEngineGraph addSubgraph(String name, int flags) {
		RSEngineGraph subgraph = new RSEngineGraph(engine, name, flags);
		// The parent is set after construction, because the subgraph is built from the engine and
		// not from a parent graph.
		subgraph.setGraph(this);
		addFunction(subgraph);
		return subgraph;
	}

	// for handling variable dependencies with cycles - when cycle spans multiple time steps 
	// Time is iteration number not minutes.
	public void addVarChangeNotification(RSFunctionRef ref, int time, RSFunction activeFunction) {
		// Only functions listed directly in this graph are notified at once. Functions in nested
		// or other graphs wait until compute() starts at that time.
		if (ref == null || ref.function == null) {
			return;
		}
		if (this.containsFunction(ref.function)) {
			ref.function.inputChanged(time, ref.index);
			return;
		}
			
		// NOT in this graph
		Integer key = Integer.valueOf(time);
		List<VarChangeNotification> vfList;
		if ((vfList = pendingNotifications.get(key)) == null) {
			vfList = new ArrayList();
			pendingNotifications.put(key, vfList);
		}
		vfList.add(new VarChangeNotification(ref, time, activeFunction));
	}

	public void writePlantUMLPackage(BufferedWriter bw, List<String> headerList, String prefix, List<String> outputList) throws IOException {
		
		String name = engine.sanitizeName(this.name);
		int cnt = 0;
		// headerList records names already written, so each package is written once per file.
		if (!headerList.contains(name)) {
			bw.write("package" + "\t" + name + "\t" + "<<Frame>>" + "\t" + "{");
			bw.newLine();
			// add to list
			headerList.add(name);
		
			// write contained functions
			for (RSFunction rsf : functions) {
				if (!headerList.contains(rsf)) {
					if (rsf instanceof RSEngineGraph) {
						name = engine.sanitizeName(rsf.getName());
						bw.write("object" + "\t" + name + "\t" + "<<F>>");
						bw.newLine();
						// add to list
						headerList.add(name);
						
						for (RSTSRef rsfRef : this.outputTSRefs) {
							RSEngineTS outputTS = rsfRef.getTS();
							if (!headerList.contains(outputTS)) {
								outputTS.writePlantUMLObj(bw, headerList);
							}
						}
						
						// treat as graph - written to its own file
						cnt++;
						// Each nested graph gets its own file. For example, the prefix
						// "plantuml/PriroVanEngineUML" gives "-1", then "-1-2" one level deeper.
						String nextPrefix = prefix + "-" + cnt;
						((RSEngineGraph) rsf).writePlantUMLFile(nextPrefix, outputList);
						
					} else { // not a Graph - just write the function 
						rsf.writePlantUMLObj(bw, headerList);
					}
				}
			}

			bw.write("}");
			bw.newLine();
		}
	}
	
	@Override
	public void writePlantUMLLink(BufferedWriter bw) throws IOException {
		
		for (RSFunction gg : functions) {
			gg.writePlantUMLLink(bw);
		}
	}
	
	public void writePlantUMLFile(String networkFileName, List<String> outputList) {
		List<String> headerList = new ArrayList();
		File outUMLFile = new File(networkFileName + ".txt");
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(outUMLFile))) {

			bw.write("@startuml");
			bw.newLine();

			// header lines
			for (String line : outputList) {
				bw.write(line);
				bw.newLine();
			}
			writePlantUMLPackage(bw, headerList, networkFileName, outputList);
			bw.newLine();

			// write any time series that are disconnected (not written in package) 
			for (RSEngineTS engineTS : timeSeries) {
				// Matching uses the sanitized name, the same form the package writer stores.
				if (!headerList.contains(this.engine.sanitizeName(engineTS.getName()))) {
					engineTS.writePlantUMLObj(bw, headerList);
				} 
			}
			bw.newLine();

			writePlantUMLLink(bw);
			
			//write all link associated with ts - because module connections pass through this layer
			// function -> ts -> function
			
			for (RSEngineTS tsList : timeSeries) {
				tsList.writePlantUMLLink(bw);				
			}
			bw.newLine();
			
			bw.write("@enduml");
			bw.newLine();
			bw.flush();
		} catch (IOException ex) {
			// Write errors are printed and not rethrown, so the caller cannot tell the file is
			// incomplete.
			System.out.print(ex);
		}
	}

	public void setSortMode(RSComputeQueue.TIMESORT mode) {
		computeQueue.setTimeSort(mode);
	}
}
