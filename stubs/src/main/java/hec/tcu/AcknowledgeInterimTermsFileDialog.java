// Stand-in for the maker's hec.tcu.AcknowledgeInterimTermsFileDialog: shows the terms of use and records the user's acknowledgement.
package hec.tcu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * Modal dialog with the terms of use read from a file. Acknowledging stores, in the application's
 * preference node, a key for that file's name and content, so the terms are asked for again only
 * when they change. Closing the dialog or declining leaves them unacknowledged.
 */
public class AcknowledgeInterimTermsFileDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	static final String KEY_PREFIX = "InterimTermsAcknowledged.";

	private final String _helpID;
	private final Path _tcuFile;
	private final String _terms;
	private boolean _acknowledged;
	private boolean _declined;

	public AcknowledgeInterimTermsFileDialog(Window window, String helpID, Path tcuFileVersion)
	{
		super(window, "Terms and Conditions for Use", ModalityType.APPLICATION_MODAL);
		_helpID = helpID;
		_tcuFile = tcuFileVersion;
		_terms = readTerms(tcuFileVersion);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JTextArea text = new JTextArea(_terms);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(text);
		scroll.setPreferredSize(new Dimension(520, 320));

		JButton ack = new JButton("Acknowledge");
		ack.addActionListener(e -> {
			acknowledge();
			dispose();
		});
		JButton decline = new JButton("Decline");
		decline.addActionListener(e -> {
			_declined = true;
			dispose();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ack);
		buttons.add(decline);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ack);
		pack();
		setLocationRelativeTo(window);
	}

	private static String readTerms(Path file)
	{
		if (file == null)
		{
			return "";
		}
		try
		{
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return "";
		}
	}

	/** The node the acknowledgement is kept in. */
	protected Preferences getApplicationPreferenceNode()
	{
		return Preferences.userRoot().node("hec/tcu");
	}

	/** Version properties of the application, shown with the terms; null when unknown. */
	protected Properties getAppVersionProperties()
	{
		return null;
	}

	public String getHelpID()
	{
		return _helpID;
	}

	public String getTerms()
	{
		return _terms;
	}

	/** The preference key naming this version of the terms. */
	protected String getAcknowledgementKey()
	{
		return acknowledgementKey(_tcuFile, _terms);
	}

	static String acknowledgementKey(Path tcuFile, String terms)
	{
		String name = tcuFile == null || tcuFile.getFileName() == null ? "terms" : tcuFile.getFileName().toString();
		return KEY_PREFIX + name + "." + Integer.toHexString(terms.hashCode());
	}

	/**
	 * True when the terms of the file were acknowledged before, as recorded in the node; for
	 * checking without showing the dialog (no display).
	 */
	public static boolean wasAcknowledged(Preferences node, Path tcuFile)
	{
		return node.getBoolean(acknowledgementKey(tcuFile, readTerms(tcuFile)), false);
	}

	/** True when this version of the terms was acknowledged before. */
	public boolean isAcknowledged()
	{
		return _acknowledged || getApplicationPreferenceNode().getBoolean(getAcknowledgementKey(), false);
	}

	/** True when the user chose Decline. */
	public boolean isDeclined()
	{
		return _declined;
	}

	/** Records the user's acknowledgement of these terms. */
	public void acknowledge()
	{
		_acknowledged = true;
		Preferences node = getApplicationPreferenceNode();
		node.putBoolean(getAcknowledgementKey(), true);
		Properties version = getAppVersionProperties();
		if (version != null && version.getProperty("fullVersion") != null)
		{
			node.put(getAcknowledgementKey() + ".version", version.getProperty("fullVersion"));
		}
		try
		{
			node.flush();
		}
		catch (Exception e)
		{
			System.out.println("AcknowledgeInterimTermsFileDialog: failed to store acknowledgement " + e);
		}
	}
}
