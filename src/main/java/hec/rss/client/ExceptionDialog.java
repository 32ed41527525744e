/*
 * Modal dialog that reports an uncaught exception: a label names the thread and the error, and a
 * hidden details area holds the full stack trace. The Details button shows or hides that area
 * together with a copy-to-clipboard button, and the dialog is re-packed each time. Holding Ctrl
 * while turning the mouse wheel over the trace changes its font size.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTextArea;
import rma.util.RMAIO;

public class ExceptionDialog extends RmaJDialog
{

	private static FluentLogger logger = FluentLogger.forEnclosingClass();

	/**
	 * Thread and throwable are given at construction and read by fillForm; the throwable may be
	 * null.
	 */
	private Thread _thread;
	private Throwable _throwable;

	private JLabel _msgLabel;
	private JButton _okButton;
	private JButton _detailsButton;
	private JButton _copyToClipBoardButton;
	private RmaJTextArea _detailsTxt;
	private JScrollPane _detailsScrollPane;

	/**
	 * Both constructors run the same sequence. Controls must exist before listeners are attached
	 * and before fillForm sets their text, and pack comes after fillForm so the size fits the
	 * message.
	 */
	public ExceptionDialog(Frame parent, Thread t, Throwable throwable)
	{
		super(parent, true);
		_thread = t;
		_throwable = throwable;
		buildControls();
		addListeners();
		fillForm();
		pack();
		setLocationRelativeTo(parent);
	}

	public ExceptionDialog(Dialog parent, Thread t, Throwable throwable)
	{
		super(parent, true);
		_thread = t;
		_throwable = throwable;
		buildControls();
		addListeners();
		fillForm();
		pack();
		setLocationRelativeTo(parent);
	}

	protected void buildControls()
	{
		setTitle("Uncaught Exception Occurred");
		getContentPane().setLayout(new GridBagLayout());

		_msgLabel = new JLabel();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// Every component uses a RELATIVE position with REMAINDER width, so each takes its own
		// row: message, buttons, details, then the copy button.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0.000;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(_msgLabel, gbc);

		// Button Panel
		JPanel buttonPnl = new JPanel(new GridBagLayout());
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0.000;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		getContentPane().add(buttonPnl, gbc);

		_okButton = new JButton("OK");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0.000;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5555;
		buttonPnl.add(_okButton, gbc);

		_detailsButton = new JButton("Details >>");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 0.000;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.INSETS5505;
		buttonPnl.add(_detailsButton, gbc);

		_detailsTxt = new RmaJTextArea();
		_detailsTxt.setEditable(false);
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		gbc.weighty = 1.000;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = RmaInsets.INSETS5505;
		_detailsScrollPane = new JScrollPane(_detailsTxt);
		getContentPane().add(_detailsScrollPane, gbc);
		// The details start hidden, so the first pack sizes the dialog to the message and buttons
		// only.
		_detailsScrollPane.setVisible(false);

		ImageIcon copyIcon = RmaImage.getImageIcon("Images/Copy.gif");
		_copyToClipBoardButton = new JButton(copyIcon);
		_copyToClipBoardButton.setToolTipText("Copy to Clipboard");
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5555;
		getContentPane().add(_copyToClipBoardButton, gbc);
		// Hidden along with the details; showDetailsAction shows or hides both together.
		_copyToClipBoardButton.setVisible(false);

	}

	private void addListeners()
	{
		_okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeDialogAction();
			}
		});

		_detailsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showDetailsAction();
			}
		});

		_copyToClipBoardButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				copyToClipboardAction();
			}
		});

		_detailsTxt.addMouseWheelListener(e -> mouseWheelAction(e));
	}
	
	protected void mouseWheelAction(MouseWheelEvent e) 
	{
		// Only a wheel turn made while Ctrl is held changes the font.
		if ((e.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)
		{
			// Rotation is negative when the wheel turns away from the user, so one notch up gives
			// +1 point and one notch down gives -1.
			changeFontSize(-e.getWheelRotation());
		}
	}
	
	protected void changeFontSize(int i)
	{
		Font f = _detailsTxt.getFont();
		// Name and style are kept and only the point size moves by i; for example, 12 with i = 1
		// becomes 13.
		Font newFont = new Font(f.getName(), f.getStyle(), f.getSize() + i);
		_detailsTxt.setFont(newFont);
		// Revalidates so the layout reflects the new text size.
		revalidate();
	}

	protected void copyToClipboardAction()
	{

		String text = _detailsTxt.getText();
		StringSelection stringSelection = new StringSelection(text);
		Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();

		try
		{
			// The system clipboard can throw IllegalStateException while it is unavailable; any
			// failure is ignored and the dialog stays open.
			clpbrd.setContents(stringSelection, null);
		}
		catch (Exception e)
		{
			/* do nothing */ }
	}

	protected void showDetailsAction()
	{
		// The scroll pane's visibility holds the toggle state, and the button label and the copy
		// button follow it.
		if (_detailsScrollPane.isVisible())
		{
			_detailsScrollPane.setVisible(false);
			_detailsButton.setText("Details >>");
			_copyToClipBoardButton.setVisible(false);
			// Re-packs so the window grows or shrinks to fit the trace being shown or hidden.
			pack();
		}
		else
		{
			_detailsScrollPane.setVisible(true);
			_detailsButton.setText("<< Details");
			_copyToClipBoardButton.setVisible(true);
			pack();
		}
	}

	protected void closeDialogAction()
	{
		setVisible(true);
		this.dispose();
	}

	protected void fillForm()
	{
		Icon errorIcon = UIManager.getIcon("OptionPane.errorIcon");
		_msgLabel.setIcon(errorIcon);
		// The thread is shown through its toString.
		String text = "<html>Uncaught Exception in Thread " + _thread + "<br>";
		text = text.concat("Error:");
		// String.valueOf turns a null throwable into the text null instead of failing, and
		// RMAIO.toHtmlString converts the result before it goes into the HTML label.
		text = text.concat(RMAIO.toHtmlString(String.valueOf(_throwable)));
		text = text.concat("</html>");

		try
		{
			_msgLabel.setText(text);
		}
		catch (Exception e)
		{
			// A failure while setting the label is logged at info level, and the dialog still
			// opens with the trace filled in.
			logger.atInfo().log("fillForm:exception setting text with exception info %s", e);
		}

		if (_throwable != null)
		{
			StringWriter sw = new StringWriter();
			// printStackTrace writes the trace, including any cause chain, into the string buffer
			// that fills the details area.
			PrintWriter pw = new PrintWriter(sw, true);
			_throwable.printStackTrace(pw);
			_detailsTxt.setText(sw.toString());
		}
		else
		{
			_detailsTxt.setText("No Exception Provided");
		}

	}

}
