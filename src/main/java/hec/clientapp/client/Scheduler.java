package hec.clientapp.client;

import mil.army.usace.hec.rmi.csinterface.RMIScheduler;

/**
 * The client's scheduler of jobs. No remote scheduler is connected, so messages go to the
 * client's own log.
 */
public class Scheduler
{
	/** The remote scheduler, null when none is connected. */
	public RMIScheduler getRMIScheduler()
	{
		return null;
	}

	public void logMessage(String message)
	{
		System.out.println(message);
	}
}
