/*
 * Displays a file's text in a read-only editor pane. The constructors build a three-row grid, and
 * setHTTPText chooses whether the next fillForm renders HTML or plain text. fillForm reads the
 * file line by line into the pane. When the identifier holds no file, fillForm first asks the
 * application to open it remotely; a missing file or a read error is shown as a message in the
 * pane instead of the text.
 */
package hec.clientapp.client;

import hec.io.HecFile;
import hec.io.Identifier;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.RmaJDialog;

/**
 * Shows a text file of the server (e.g. a compute log), as plain text or as HTML.
 */
public class RmiTextFileReaderJDialog extends RmaJDialog
{
	private static final long serialVersionUID = 1L;

	protected JEditorPane _textPane;
	protected JLabel _fileLabel;
	private boolean _html;

	public RmiTextFileReaderJDialog(Frame parent, boolean modal)
	{
		// Same as the three-argument constructor with an empty title.
		this(parent, modal, "");
	}

	public RmiTextFileReaderJDialog(Frame parent, boolean modal, String title)
	{
		super(parent, title, modal);
		buildControls();
		setSize(700, 500);
		setLocationRelativeTo(parent);
	}

	public RmiTextFileReaderJDialog(Dialog parent, boolean modal)
	{
		// Same layout and size as the frame constructors, but owned by a dialog and with an empty
		// title.
		super(parent, "", modal);
		buildControls();
		setSize(700, 500);
		setLocationRelativeTo(parent);
	}

	/** Rows 0 to 2 of the content pane: the file's name, its text and the Close button. */
	protected void buildControls()
	{
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		// Only the text row takes extra height; the label row and the button row keep their size.
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		_fileLabel = new JLabel(" ");
		getContentPane().add(_fileLabel, gbc);
		_textPane = new JEditorPane();
		_textPane.setEditable(false);
		JScrollPane scroll = new JScrollPane(_textPane);
		scroll.setPreferredSize(new Dimension(600, 400));
		gbc.gridy = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		getContentPane().add(scroll, gbc);
		JButton close = new JButton("Close");
		close.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		gbc.gridy = 2;
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(buttons, gbc);
	}

	/** Shows the text as HTML (true) or as plain text. */
	public void setHTTPText(boolean html)
	{
		// Read only by fillForm, so it must be set before filling to take effect.
		_html = html;
	}

	/** Reads the file and shows its text. */
	public void fillForm(Identifier fileId)
	{
		if (fileId == null)
		{
			return;
		}
		HecFile file = fileId.getFile();
		// A file the identifier does not hold is fetched through the application's remote open,
		// when an application exists. If that gives nothing, file stays null and the not-found
		// text is shown.
		if (file == null && ClientApp.app() != null)
		{
			Identifier opened = ClientApp.app().openRemoteFileID(fileId);
			file = opened == null ? null : opened.getFile();
		}
		// The label shows the requested path even when the file is not found.
		_fileLabel.setText(fileId.getPath());
		StringBuilder text = new StringBuilder();
		if (file != null && file.exists())
		{
			try (BufferedReader reader = file.getBufferedReader())
			{
				String line;
				// Each line ends with \n whatever line ending the file used; a null reader gives
				// empty text.
				while (reader != null && (line = reader.readLine()) != null)
				{
					text.append(line).append('\n');
				}
			}
			catch (IOException e)
			{
				// On a read error, the lines read so far stay and the error text follows them.
				text.append("Error reading ").append(fileId.getPath()).append(": ").append(e.getMessage());
			}
		}
		else
		{
			text.append("File ").append(fileId.getPath()).append(" not found");
		}
		// The content type is set before the text because JEditorPane parses setText with the
		// editor kit of the current type; HTML shown as plain text shows its tags.
		_textPane.setContentType(_html ? "text/html" : "text/plain");
		_textPane.setText(text.toString());
		// Moving the caret to 0 scrolls the pane back to the top.
		_textPane.setCaretPosition(0);
	}
}
