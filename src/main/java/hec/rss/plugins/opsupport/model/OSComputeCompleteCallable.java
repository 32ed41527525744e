package hec.rss.plugins.opsupport.model;

import java.util.concurrent.Callable;

/**
 * A Callable that blocks until the finished flag is set and then returns 1.
 */
public class OSComputeCompleteCallable implements Callable<Integer>{

	/**
	 * Volatile so the thread polling in call sees a flag set from another thread.
	 */
	private volatile boolean finished = false;
	
	public void setFinished(boolean finished)
	{
		this.finished = finished;
	}
	
	@Override
	public Integer call() throws Exception {
		
		while(!finished)
		{
			Thread.sleep(100);
		}
		
		return 1;
	}

}
