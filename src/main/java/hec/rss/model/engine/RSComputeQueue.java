package hec.rss.model.engine;

import hec.rss.model.RssSystem;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/******************************************************************************
 * RSComputeQueue
 * 
 * The purpose of the compute queue is to accumulate a collection of Simulation
 * Steps for a set of Regulation functions.  Requests are kept sorted by
 * time (forward or backward) and, for equal times, by function order.
 * 
 * Functions form <b>nodes</b> in a graph, while the edges of the graph are the 
 * input and output time series.  The <b>graph</b> is the network of
 * connections between regulation rules.
 * 
 * @see RSFunction
 * 
******************************************************************************/
public class RSComputeQueue
{
	private static final Logger logger =	Logger.getLogger( RSComputeQueue.class.getName() );


	private RSEngine engine = null;			// owner of this compute queue
	private RSEngineGraph graph = null;		// graph representing connections between functions
	private TIMESORT timeSort = TIMESORT.FORWARD;
	
	/**
	 * Kept ordered by enqueue(), so runSteps() only has to scan from the head for the first
	 * request that falls before its limit.
	 */
	protected LinkedList<RSComputeRequest> requests;
		

	
	/*************************************************************************
	 * RSComputeQueue -- Constructor
	 * 
	 *************************************************************************/
	//
	public RSComputeQueue( RSEngine engine, RSEngineGraph graph )
	{

		this.requests = new LinkedList<RSComputeRequest>();

		this.engine = engine;
		this.graph = graph;
		
		
		// Sets the level on the shared static logger, so every new queue resets it to FINE for all
		// instances.
		logger.setLevel( Level.FINE );
	}
	
	
	/*************************************************************************
	 * 
	 * runSteps
	 * 
	 * Take a set of pending compute requests and run those whose time is
	 * before fromStep + steps.
	 * 
	 *************************************************************************/
	//
	public void runSteps( int fromStep, int steps )
	{
		
		if ( engine == null ) {
			
			logger.severe( "RSComputeQueue: error Engine is null, cannot run!");
			return;
		}

		
		String trace = "Run that compute from step " + fromStep + " for " + steps + " steps";
		logger.fine( trace );

		RssSystem system = engine.getSystem();
		
		RSComputeRequest request = null;
		
		// The queue is re-scanned from the head on each pass, so requests enqueued while a request
		// executes are also picked up in the same call.
		while ( !requests.isEmpty() ) {
		
			if ( system.isComputeCanceled()) {

				system.printMessage("Compute Canceled in RSComputeQueue");
				
				return;
			}
			
			
			// Find where in the queue we stop
			
			boolean foundRequest = false;
			// Finds the first request whose time is before fromStep + steps. With fromStep 10 and
			// steps 5, times up to 14 run and time 15 stays queued.
			int ii = 0;
			for (RSComputeRequest req : requests ) {
			
				if ( req.time < (fromStep + steps) ){
					
					foundRequest = true;
					break;
				}
				
				ii++;
			}
				
			// Returns when no request is before the limit; the requests still queued are kept for
			// a later call.
			if ( !foundRequest ) {
				
				return;
			}
			
			// remove(index) on a LinkedList walks the list again up to ii.
			request = requests.remove( ii );
		
			request.execute();
			
			// DEBUG
			
			if ( ( engine.isDebugOutput() ) && ( engine.getIteration() == 0 )) {
				
				// Debug trace is recorded only on iteration 0: the executed request, the remaining
				// count, and a snapshot of at most the first 10 queued requests (null when the
				// queue is empty).
				engine.addComputeRequest( request );

				engine.addQueueCount( requests.size() );
				
				RSComputeRequest[] queueRequests = null;

				int numQueueRequests = Math.min( requests.size(), 10 );
				if ( numQueueRequests > 0 ) {
					queueRequests = new RSComputeRequest[ numQueueRequests ];

					for ( int jj = 0; jj < numQueueRequests; ++jj ) {
						queueRequests[ jj ] = requests.get( jj );
					}
					
				}

				engine.addProcessedRequests( queueRequests );
			}

			// END  DEBUG
			
		}
		
		return;		
	}

	
	/*************************************************************************
	 * 
	 * contains
	 * 
	 ************************************************************************/
	//
	public boolean contains( RSComputeRequest request )
	{

		boolean foundRef = false;
		for (RSComputeRequest req : requests ) {
			
			if ( req.matches( request ) ) {
				foundRef = true;
				break;
			}
		}

		return foundRef;
	}

	
	/*************************************************************************
	 * 
	 * Enqueue a single request.
	 * 
	 *************************************************************************/
	//
	public boolean enqueue( RSComputeRequest request )
	{
		if ( request == null ) {
			return false;
		}
		
		// Duplicates are rejected through matches(), which compares the function reference, time
		// and steps.
		if ( contains( request ) ) {
			return false;
		}
		
		boolean inserted = false;
		
		int requestOrder = request.function.getOrder();
		int requestTime = request.time;
		
		
		int requestIndex = 0;
		
		// FORWARD keeps times ascending and BACKWARD descending. Equal times are ordered by
		// ascending function order, and an equal order goes after the existing entries. With NONE
		// only the equal-time rule applies, so other requests are appended. Example FORWARD: queue
		// (5,o2),(7,o1); adding (5,o1) goes first and (7,o3) goes last.
		for (RSComputeRequest req : requests ) {

			//  Insert above on time
			if ( timeSort == TIMESORT.FORWARD ) {
				
				if ( requestTime < req.time ) {

					requests.add( requestIndex, request );
					inserted = true;
					break;
				}
			}
			else if ( timeSort == TIMESORT.BACKWARD ) {
				
				if ( requestTime > req.time ) {

					requests.add( requestIndex, request );
					inserted = true;
					break;
				}
			}

			
			// If times are equal, use function generation or order
			
			
			if ( requestTime == req.time ) {
				
				if ( requestOrder < req.function.getOrder() ) {

					requests.add( requestIndex, request );
					inserted = true;
					break;
				}
			}
			
			requestIndex++;	
		}
		
		if ( !inserted ) {
			
			requests.add( request );
		}

		return true;
	}



	
	/*************************************************************************
	 * 
	 * SetTimeSort
	 * 
	 *************************************************************************/
	//
	public void setTimeSort( TIMESORT timeSort )
	{
		this.timeSort = timeSort;
	}

	/**
	 * Direction of the time ordering that enqueue() keeps.
	 */
	public enum TIMESORT
	{
		FORWARD,
		BACKWARD,
		NONE
	}

}
