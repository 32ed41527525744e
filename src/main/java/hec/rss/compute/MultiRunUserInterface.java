package hec.rss.compute;

import hec.lang.HtmlAttributes;
import hec.model.UserInterface;
import hec.rss.csinterface.EnsembleRmiProgress;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback;
import mil.army.usace.hec.rmi.csinterface.RmiProgress;
import mil.army.usace.hec.rmi.server.RemoteWrapper;

/**
 * User interface shared by the runs of a multi-threaded compute.
 * Messages from pool threads are prefixed with a per-thread tag.
 */
public class MultiRunUserInterface implements UserInterface, RmiProgress
{
	private RemoteWrapper _wrapper;
	/**
	 * Holds each thread's tag so a pool thread keeps the same prefix for all its messages.
	 */
	private ThreadLocal<String> _threadMonitor;
	protected RmiProgress _progress;
	/**
	 * Counts pool threads tagged so far; the first gets "T-1 ".
	 */
	private int _counter;
	private int _taskNumber = 0;

	/**
	 * Constructor.
	 *
	 * @param wrapper RemoteWrapper
	 */
	public MultiRunUserInterface(RemoteWrapper wrapper)
	{
		_threadMonitor = new ThreadLocal<>();
		_wrapper = wrapper;
		// When there is no RmiProgress, _progress stays null and every method below either prints
		// to the console or does nothing.
		if (wrapper == null || wrapper.getRemote() == null || !(wrapper.getRemote() instanceof RmiProgress))
		{
			// no progress callback; messages go to the console
		}
		else
		{
			_progress = (RmiProgress) wrapper.getRemote();
		}
	}

	/**
	 * Set the progress of the last printed out task (out of 100).
	 *
	 * @param i progress (0-100)
	 */
	public void setProgress(int i)
	{
		if (_progress == null)
		{
			System.out.println("progress:" + i + "%");
		}
		else
		{
			try
			{
				_progress.setProgress(i);
			}
			catch (RemoteException e)
			{
				System.out.println("progress:" + i + "%");
			}
		}
	}

	/**
	 * Advances the task number of the progress callback; the argument is ignored.
	 *
	 * @param i task number
	 */
	public synchronized void setTaskNumber(int i)
	{
		// Each call advances the shared number by one, whatever the argument. The method is
		// synchronized so concurrent calls send distinct numbers, starting at 1.
		if (_progress == null)
		{
			return;
		}

		_taskNumber++;
		try
		{
			_progress.setTaskNumber(_taskNumber);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set the total number of tasks.
	 *
	 * @param i the total number of tasks
	 */
	public void setNumberTasks(int i)
	{
		if (_progress == null)
		{
			return;
		}

		try
		{
			_progress.setNumberTasks(i);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Get the cancel status of the operation.
	 *
	 * @return boolean true/false
	 */
	public boolean isCanceled()
	{
		// Always false; cancellation does not go through this interface.
		return false;
	}

	/**
	 * Set the factor used to determine progress of model.
	 *
	 * @param i the factor
	 */
	public void setProgressFactor(int i)
	{
	}

	/**
	 * Tells the progress callback that the run has completed.
	 */
	public void computeComplete()
	{
		if (_progress == null)
		{
			return;
		}

		try
		{
			_progress.runComplete(Boolean.TRUE);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing here. Completion is sent to the client through computeComplete.
	 */
	@Override
	public void runComplete(Object pReturnValue)
	{

	}

	/**
	 * Print the message to the log.
	 *
	 * @param s the message
	 */
	public void printLogMessage(String s)
	{
		String prefix = getPrefix();
		if (_progress == null)
		{
			System.out.println(prefix.concat(s));
		}
		else
		{
			try
			{
				_progress.printLogMessage(prefix.concat(s));
			}
			catch (RemoteException e)
			{
				System.out.println(prefix.concat(s));
			}
		}
	}

	/**
	 * Print the message.
	 *
	 * @param s the message
	 */
	public void printMessage(String s)
	{
		String prefix = getPrefix();
		if (_progress == null)
		{
			System.out.println(prefix + s);
		}
		else
		{
			try
			{
				_progress.printMessage(prefix.concat(s));
			}
			catch (RemoteException e)
			{
				System.out.println(prefix + s);
			}
		}
	}

	private String getPrefix()
	{
		String idStr;
		// Only threads whose name starts with "pool" get a cached tag, such as "T-2 " for the
		// second one. Other threads get an empty prefix and are checked again on each call.
		if ((idStr = _threadMonitor.get()) == null)
		{
			// only pool threads get a numbered tag
			if (Thread.currentThread().getName().startsWith("pool"))
			{
				int temp = ++_counter;
				idStr = "T-".concat(String.valueOf(temp).concat(" "));
				_threadMonitor.set(idStr);
			}
			else
			{
				idStr = "";
			}
		}
		return idStr;
	}

	/**
	 * Print the message to the status.
	 *
	 * @param s the message
	 */
	public void printStatus(String s)
	{
		String prefix = getPrefix();
		if (_progress == null)
		{
			System.out.println("Status:" + prefix + s);
		}
		else
		{
			try
			{
				_progress.printStatus(prefix.concat(s));
			}
			catch (RemoteException e)
			{
				System.out.println("Status:" + prefix + s);
			}
		}
	}

	/**
	 * Print the message to the warning window.
	 *
	 * @param s the message
	 */
	public void printWarningMessage(String s)
	{
		String prefix = getPrefix();
		if (_progress == null)
		{
			System.out.println("Warning:" + prefix + s);
		}
		else
		{
			try
			{
				_progress.printWarningMessage(prefix.concat(s));
			}
			catch (RemoteException e)
			{
				System.out.println("Warning:" + prefix + s);
			}
		}
	}

	/**
	 * Print the message to the error window.
	 *
	 * @param s the message
	 */
	public void printErrorMessage(String s)
	{
		String prefix = getPrefix();
		if (_progress == null)
		{
			System.out.println("Warning:" + prefix + s);
		}
		else
		{
			try
			{
				_progress.printErrorMessage(prefix.concat(s));
			}
			catch (RemoteException e)
			{
				System.out.println("Warning:" + prefix + s);
			}
		}
	}

	/**
	 * Sets HTMLAttributes for each line printed. Does nothing here.
	 *
	 * @param attrib HTMLAttributes
	 */
	public void setLineAttributes(HtmlAttributes attrib)
	{
	}

	/**
	 * Print table row. Does nothing here.
	 *
	 */
	public void printTableRow(boolean bold, String s)
	{
	}

	/**
	 * Prints a horizontal line break. Does nothing here.
	 *
	 */
	public void printSeparator()
	{
	}

	/**
	 * Provide a callback that will be checked to see if compute canceled
	 */
	@Override
	public void setComputeCanceledCallback(RMIComputeCanceledCallback pCallback)
	{
		if (_progress == null)
		{
			return;
		}
		try
		{
			_progress.setComputeCanceledCallback(pCallback);
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void setCanceledComputeFinished(boolean pHasFinished)
	{
		if (_progress == null)
		{
			return;
		}

		try
		{
			_progress.setCanceledComputeFinished(pHasFinished);
		}
		catch (RemoteException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Passes the number of compute threads to an ensemble progress callback.
	 *
	 * @param pThreadCount
	 */
	public void setThreadCount(int pThreadCount)
	{
		// Only an ensemble progress callback receives the thread count; any other callback, or
		// none, ignores it.
		if (_progress instanceof EnsembleRmiProgress)
		{
			try
			{
				((EnsembleRmiProgress) _progress).setThreadCount(pThreadCount);
			}
			catch (RemoteException re)
			{
				re.printStackTrace();
			}
		}
	}
}
