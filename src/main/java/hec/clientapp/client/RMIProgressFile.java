/*
 * Implements the same progress interface as the dialog for runs without a window. startRun runs
 * the call synchronously on the caller's thread. Messages print to standard output and, once
 * setLogFile has opened a writer, also to the log, and workComplete closes that writer. Progress
 * and color settings are accepted and ignored, and cancel forwards to the callback set by
 * setComputeCanceledCallback.
 */
package hec.clientapp.client;

import hec.clientapp.io.RmiProgessLogFileWriter;
import hec.io.HecFile;
import hec.lang.HtmlAttributes;

import java.rmi.RemoteException;

import mil.army.usace.hec.rmi.client.RMIProgressDisplay;
import mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback;

/**
 * The progress display of a client without a frame: messages go to standard output and the log
 * file, and startRun runs the call in the calling thread.
 */
public class RMIProgressFile implements RMIProgressDisplay
{
	private Runnable _call;
	private RmiProgessLogFileWriter _logWriter;
	private RMIComputeCanceledCallback _canceledCallback;
	private String _background = "white";

	public void setRmiCall(Runnable call)
	{
		_call = call;
	}

	/**
	 * Blocks until the call returns; show has no effect here.
	 */
	public void startRun(boolean show)
	{
		if (_call != null)
		{
			_call.run();
		}
	}

	public void workComplete()
	{
		if (_logWriter != null)
		{
			_logWriter.close();
			// Cleared so later messages go only to standard output.
			_logWriter = null;
		}
	}

	/** Cancels the running compute. */
	public void cancel()
	{
		if (_canceledCallback != null)
		{
			try
			{
				_canceledCallback.setComputeCanceled(true);
			}
			catch (RemoteException e)
			{
				// A failed remote cancel is only printed and is not retried.
				System.out.println("Failed to cancel: " + e);
			}
		}
	}

	/**
	 * out writes to the console and the log, while log writes to the log alone, so status and log
	 * messages never reach the console.
	 */
	private void out(String s)
	{
		System.out.println(s);
		log(s);
	}

	private void log(String s)
	{
		if (_logWriter != null)
		{
			_logWriter.write(s);
		}
	}

	public void setProgress(int percent)
	{
	}

	public void setProgressFactor(int factor)
	{
	}

	public void setNumberTasks(int numberTasks)
	{
	}

	public void setTaskNumber(int taskNumber)
	{
	}

	public void printMessage(String s)
	{
		out(s);
	}

	public void printLogMessage(String s)
	{
		log(s);
	}

	public void printStatus(String s)
	{
		log(s);
	}

	public void printWarningMessage(String s)
	{
		// Warnings and errors are prefixed on both outputs, e.g. "Warning: disk full".
		out("Warning: " + s);
	}

	public void printErrorMessage(String s)
	{
		out("Error: " + s);
	}

	public void setLineAttributes(HtmlAttributes attributes)
	{
		if (_logWriter != null)
		{
			_logWriter.setLineAttributes(attributes);
		}
	}

	public void printTableRow(boolean isHeader, String row)
	{
		// The console gets the row as raw text, while the log gets it as a formatted table row.
		System.out.println(row);
		if (_logWriter != null)
		{
			_logWriter.printTableRow(isHeader, row);
		}
	}

	public void printSeparator()
	{
		out(RmiProgessLogFileWriter.SEP);
	}

	public void setComputeCanceledCallback(RMIComputeCanceledCallback callback)
	{
		_canceledCallback = callback;
	}

	public void setCanceledComputeFinished(boolean finished)
	{
		if (finished)
		{
			out("Compute canceled.");
		}
	}

	public void setLogFile(HecFile file)
	{
		if (_logWriter != null)
		{
			_logWriter.close();
		}
		// The background set before this call goes to the new writer; a later setBackground
		// affects only writers opened after it.
		_logWriter = file == null ? null : new RmiProgessLogFileWriter(file, _background);
	}

	public void setBackground(String color)
	{
		_background = color;
	}

	public void setWarningColor(String color)
	{
	}

	public void setErrorColor(String color)
	{
	}

	public void setTextColor(String color)
	{
	}
}
