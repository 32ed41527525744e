// Stand-in for the maker's mil.army.usace.hec.rmi.client.RMIProgressDisplay: where a client shows a compute's progress and messages.
package mil.army.usace.hec.rmi.client;

import hec.io.HecFile;
import hec.lang.HtmlAttributes;

import mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback;

public interface RMIProgressDisplay
{
	/** The work to run (a compute or an open) when startRun is called. */
	void setRmiCall(Runnable call);

	/** Runs the work set, showing the display when show. */
	void startRun(boolean show);

	void workComplete();

	void setProgress(int percent);

	void setProgressFactor(int factor);

	void setNumberTasks(int numberTasks);

	void setTaskNumber(int taskNumber);

	void printMessage(String s);

	void printLogMessage(String s);

	void printStatus(String s);

	void printWarningMessage(String s);

	void printErrorMessage(String s);

	void setLineAttributes(HtmlAttributes attributes);

	void printTableRow(boolean isHeader, String row);

	void printSeparator();

	void setComputeCanceledCallback(RMIComputeCanceledCallback callback);

	void setCanceledComputeFinished(boolean finished);

	/** The file the messages are also written to. */
	void setLogFile(HecFile file);

	void setBackground(String color);

	void setWarningColor(String color);

	void setErrorColor(String color);

	void setTextColor(String color);
}
