/*
 * Displays a run's progress in a dialog. startRun launches the Runnable set by setRmiCall on a
 * daemon thread, that thread reports through setProgress and the print methods, and workComplete
 * ends the run. Changes to Swing components are passed to SwingUtilities.invokeLater, so the
 * reporting methods can be called from the worker thread. The _running flag decides whether the
 * Cancel button cancels through the callback or only hides the dialog. Each colored message goes
 * both to the optional log writer and to the text pane, so setLogFile and
 * setComputeCanceledCallback belong before startRun.
 */
package hec.clientapp.client;

import hec.clientapp.io.RmiProgessLogFileWriter;
import hec.io.HecFile;
import hec.lang.HtmlAttributes;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import mil.army.usace.hec.rmi.client.RMIProgressDisplay;
import mil.army.usace.hec.rmi.csinterface.RMIComputeCanceledCallback;

import rma.swing.RmaJDialog;

/**
 * Shows the progress of a compute (or of opening a watershed): a progress bar, the messages, a
 * status line, and Cancel / Close buttons. startRun runs the call set in a thread of its own.
 * Messages also go to the log file when one is set.
 */
public class RMIProgressDialog extends RmaJDialog implements RMIProgressDisplay
{
	private static final long serialVersionUID = 1L;

	protected JTextPane _textAreaMessage;
	protected JTextField _textFieldStatus;
	protected JProgressBar _progressBar;
	protected JButton _cancelButton;
	protected JButton _button2;
	/**
	 * Set when the user cancels during a run; startRun clears it again.
	 */
	protected boolean _computeCanceled = false;
	protected RmiProgessLogFileWriter _logWriter;
	/**
	 * Name of the background color, passed to every log writer setLogFile creates. Call
	 * setBackground before setLogFile for the log to use it.
	 */
	public String _backgroundColorString = "white";
	protected Runnable _rmiCall;
	protected RMIComputeCanceledCallback _canceledCallback;
	private Color _warningColor = Color.ORANGE;
	private Color _errorColor = Color.RED;
	private Color _textColor = Color.BLACK;
	/**
	 * Progress is split over _numberTasks equal tasks. _taskNumber is the zero-based task now
	 * running, and _progressFactor scales each percent reported.
	 */
	private int _numberTasks = 1;
	private int _taskNumber = 0;
	private int _progressFactor = 1;
	/**
	 * True between startRun and workComplete; cancelOrClose tests it.
	 */
	private boolean _running = false;

	public RMIProgressDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initDialog("Compute", 0);
	}

	/** Lays the dialog out; subclasses add to it. */
	protected void initDialog(String title, int progressType)
	{
		setTitle(title);
		getContentPane().setLayout(new GridBagLayout());
		// The bar runs from 0 to 100 and paints its percent as text.
		_progressBar = new JProgressBar(0, 100);
		_progressBar.setStringPainted(true);
		_textAreaMessage = new JTextPane();
		_textAreaMessage.setEditable(false);
		_textFieldStatus = new JTextField();
		_textFieldStatus.setEditable(false);
		_cancelButton = new JButton("Cancel");
		_cancelButton.addActionListener(e -> cancelOrClose());
		_button2 = new JButton("Close");
		_button2.addActionListener(e -> setVisible(false));
		// This button starts hidden; at the end of a run, workComplete relabels the Cancel button
		// to Close instead.
		_button2.setVisible(false);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 5, 0, 5);
		getContentPane().add(_progressBar, c);
		c.gridy = 1;
		// Only the message row takes extra height when the dialog grows.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JScrollPane scroll = new JScrollPane(_textAreaMessage);
		scroll.setPreferredSize(new java.awt.Dimension(520, 300));
		getContentPane().add(scroll, c);
		c.gridy = 2;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(_textFieldStatus, c);
		JPanel buttons = new JPanel();
		buttons.add(_button2);
		buttons.add(_cancelButton);
		c.gridy = 3;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		getContentPane().add(buttons, c);
		pack();
	}

	public void buttonIsVisible(boolean visible)
	{
		_cancelButton.setVisible(visible);
	}

	public void setButton2Label(String label)
	{
		_button2.setText(label);
	}

	private void cancelOrClose()
	{
		// After workComplete the same button reads Close and only hides the dialog.
		if (!_running)
		{
			setVisible(false);
			return;
		}
		// The flag and the warning come before the remote call, so the user sees the cancel even
		// if that call fails. A failure is shown as an error, _running stays true, and pressing
		// again tries again.
		_computeCanceled = true;
		printWarningMessage("Canceling...");
		if (_canceledCallback != null)
		{
			try
			{
				_canceledCallback.setComputeCanceled(true);
			}
			catch (RemoteException e)
			{
				printErrorMessage("Failed to cancel: " + e);
			}
		}
	}

	public void setRmiCall(Runnable call)
	{
		_rmiCall = call;
	}

	public void startRun(boolean show)
	{
		// Resets the cancel state and the button label left by any earlier run, so one dialog can
		// run several times.
		_computeCanceled = false;
		_running = true;
		_cancelButton.setText("Cancel");
		if (_rmiCall != null)
		{
			// The thread starts before setVisible because a modal dialog's setVisible blocks until
			// the dialog is hidden. As a daemon thread it does not keep the JVM alive.
			Thread t = new Thread(_rmiCall, getTitle());
			t.setDaemon(true);
			t.start();
		}
		if (show)
		{
			setLocationRelativeTo(getOwner());
			setVisible(true);
		}
	}

	public void workComplete()
	{
		// _running is cleared at once on the calling thread, so a later press closes the dialog
		// instead of cancelling. The bar and the button label change later, on the event thread.
		_running = false;
		SwingUtilities.invokeLater(() -> {
			_progressBar.setValue(100);
			_cancelButton.setText("Close");
		});
		// The log is closed here, so messages printed after workComplete reach only the pane.
		cleanUp();
	}

	/** Releases what the run held (the log file). */
	protected void cleanUp()
	{
		// The field is left null afterwards, so a second call does nothing.
		if (_logWriter != null)
		{
			_logWriter.close();
			_logWriter = null;
		}
	}

	public void setLogFile(HecFile file)
	{
		// An open writer is closed before it is replaced; a null file just stops logging.
		if (_logWriter != null)
		{
			_logWriter.close();
		}
		_logWriter = file == null ? null : new RmiProgessLogFileWriter(file, _backgroundColorString);
	}

	private void updateProgress(int percent)
	{
		// Maps task progress into the overall bar. With 4 tasks, task 2 at 50% gives (2*100+50)/4
		// = 62. The percent is clamped to 0..100, the divisor to at least 1, and the result is
		// capped at 100.
		int overall = (_taskNumber * 100 + Math.max(0, Math.min(100, percent))) / Math.max(1, _numberTasks);
		SwingUtilities.invokeLater(() -> _progressBar.setValue(Math.min(100, overall)));
	}

	public void setProgress(int percent)
	{
		// The factor multiplies the raw percent before clamping. For example, factor 2 turns 30
		// into 60 and turns anything over 50 into 100.
		updateProgress(percent * _progressFactor);
	}

	public void setProgressFactor(int factor)
	{
		// Values below 1 become 1.
		_progressFactor = Math.max(1, factor);
	}

	public void setNumberTasks(int numberTasks)
	{
		// Values below 1 become 1, so the division in updateProgress never divides by zero.
		_numberTasks = Math.max(1, numberTasks);
	}

	public void setTaskNumber(int taskNumber)
	{
		_taskNumber = taskNumber;
		// Starting a task moves the bar to that task's start, e.g. task 1 of 4 shows 25.
		updateProgress(0);
	}

	/** Writes a message to the log file. */
	protected void write2Log(String message, SimpleAttributeSet sas, RmiProgessLogFileWriter writer)
	{
		// Only the message text goes to the writer, and nothing is written when no log file is
		// set.
		if (writer != null)
		{
			writer.write(message);
		}
	}

	/** Adds a message to the document shown (or to a subclass's document). */
	protected void displayMessage(String message, SimpleAttributeSet sas, Document doc)
	{
		// The insert runs on the event thread. Only this dialog's own pane gets its caret moved to
		// the end so it scrolls to the newest line; a subclass's document is left as is.
		SwingUtilities.invokeLater(() -> {
			try
			{
				doc.insertString(doc.getLength(), message + "\n", sas);
				if (doc == _textAreaMessage.getDocument())
				{
					_textAreaMessage.setCaretPosition(doc.getLength());
				}
			}
			catch (BadLocationException e)
			{
				// the document changed under us; the message is in the log
			}
		});
	}

	private void message(String message, Color color)
	{
		// One attribute set colors the line in the pane and is also handed to the log path.
		SimpleAttributeSet sas = new SimpleAttributeSet();
		StyleConstants.setForeground(sas, color);
		write2Log(message, sas, _logWriter);
		displayMessage(message, sas, _textAreaMessage.getDocument());
	}

	public void printMessage(String s)
	{
		message(s, _textColor);
	}

	public void printLogMessage(String s)
	{
		// Goes to the log only; the pane shows nothing.
		write2Log(s, null, _logWriter);
	}

	public void printStatus(String s)
	{
		write2Log(s, null, _logWriter);
		// The status line is replaced, not appended, and it is logged as well.
		SwingUtilities.invokeLater(() -> _textFieldStatus.setText(s));
	}

	public void printWarningMessage(String s)
	{
		message(s, _warningColor);
	}

	public void printErrorMessage(String s)
	{
		message(s, _errorColor);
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
		if (_logWriter != null)
		{
			_logWriter.printTableRow(isHeader, row);
		}
		// The log gets a formatted table row, but the pane shows the row as a plain, uncolored
		// line.
		displayMessage(row, null, _textAreaMessage.getDocument());
	}

	public void printSeparator()
	{
		if (_logWriter != null)
		{
			_logWriter.printSeparator();
		}
		displayMessage(RmiProgessLogFileWriter.SEP, null, _textAreaMessage.getDocument());
	}

	public void setComputeCanceledCallback(RMIComputeCanceledCallback callback)
	{
		_canceledCallback = callback;
	}

	public void setCanceledComputeFinished(boolean finished)
	{
		// Only true prints the message; false does nothing.
		if (finished)
		{
			printWarningMessage("Compute canceled.");
		}
	}

	/**
	 * Resolves a color name. It first tries a static field of java.awt.Color named by the
	 * lower-cased text, so "Orange" finds Color.orange. It then tries Color.decode, e.g.
	 * "#FF8000". Null, or text that fits neither, returns dflt.
	 */
	private static Color color(String name, Color dflt)
	{
		if (name == null)
		{
			return dflt;
		}
		try
		{
			return (Color) Color.class.getField(name.toLowerCase()).get(null);
		}
		catch (ReflectiveOperationException e)
		{
			try
			{
				return Color.decode(name);
			}
			catch (NumberFormatException ex)
			{
				return dflt;
			}
		}
	}

	public void setBackground(String color)
	{
		_backgroundColorString = color;
		// The raw string is kept for later log writers even when it resolves to nothing and the
		// pane falls back to white.
		_textAreaMessage.setBackground(color(color, Color.WHITE));
	}

	public void setWarningColor(String color)
	{
		// A name that resolves to no color keeps the current color.
		_warningColor = color(color, _warningColor);
	}

	public void setErrorColor(String color)
	{
		_errorColor = color(color, _errorColor);
	}

	public void setTextColor(String color)
	{
		_textColor = color(color, _textColor);
	}
}
