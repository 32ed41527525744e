/*
 * Handles exceptions that no thread caught. Each one is logged; while the client main frame
 * exists, it is also reported on that frame and shown in an ExceptionDialog, unless the
 * DisplayUncaughtExceptions system property is true. The dialog is built on the event dispatch
 * thread and owned by the active modal dialog if there is one, otherwise by the frame. A flag
 * stops a second report from starting while one is in progress.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	
	private static FluentLogger logger = FluentLogger.forEnclosingClass();

	/**
	 * Set while a report runs; cleared in the finally block once the dialog's setVisible returns.
	 */
	boolean handlingException;
	@Override	
	public void uncaughtException(final Thread thread, final Throwable e)
	{
		logger.atInfo().withCause(e).log("uncaughtException:in Thread %s Error:%s",thread,e);
		if(ClientApp.frame() == null)
			return;
			
		if(handlingException)
		{
			return;
		}
		handlingException = true;

		ClientApp.frame().printMessage("Uncaught Exception in Thread " + thread + " Error:" + e);
		Boolean displayUncaughtExceptions = Boolean.getBoolean("DisplayUncaughtExceptions");
		// When the property is true, the method returns with handlingException still set, so later
		// exceptions are only logged.
		if(displayUncaughtExceptions == true)
			return;

		final Runnable runnable = new Runnable(){
			@Override
			public void run()
			{
				try
				{
					ExceptionDialog dialog;
					Dialog activeModalDialog = findActiveModalDialog();
					if(activeModalDialog != null)
					{
						dialog = new ExceptionDialog(activeModalDialog, thread, e);
					}
					else
					{
						dialog = new ExceptionDialog(ClientApp.frame(), thread, e);
					}

					dialog.setVisible(true);
				}
				finally
				{
					handlingException = false;
				}
			}
		};
		// Swing components are created on the event dispatch thread; calls from other threads
		// queue the work there.
		if(EventQueue.isDispatchThread())
		{
			runnable.run();
		}
		else
		{
			EventQueue.invokeLater(runnable);
		}
	}

	/**
	 * Returns the first window that is a Dialog and both active and modal, or null.
	 */
	static Dialog findActiveModalDialog()
	{
		Window [] windows = Dialog.getWindows();
		if(windows != null)
		{
			for(int i=0; i< windows.length;++i)
			{
				if(windows[i] instanceof Dialog)
				{
					Dialog d = (Dialog) windows[i];
					if(d.isActive() && d.isModal())
					{
						return d;
					}
				}
			}
		}
		return null;
	}
}
