// Stand-in for the maker's hec.tcu.CheckForInterimTermsAction: asks for the terms of use until the user acknowledges them.
package hec.tcu;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

/**
 * Checks that the current terms of use (resource hec/tcu/InterimTerms.txt) are acknowledged,
 * showing the dialog until they are (at start-up); from the Help menu it shows the terms.
 */
public class CheckForInterimTermsAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	public static final String TERMS_RESOURCE = "hec/tcu/InterimTerms.txt";
	private final Window _window;

	public CheckForInterimTermsAction(Window window)
	{
		super("Terms and Conditions for Use...");
		_window = window;
	}

	protected AcknowledgeInterimTermsFileDialog createDialog(Window window, String helpID, Path tcuFileVersion)
	{
		return new AcknowledgeInterimTermsFileDialog(window, helpID, tcuFileVersion);
	}

	/** Where the acknowledgement is kept; the same node as the dialog's. */
	protected Preferences getPreferenceNode()
	{
		return Preferences.userRoot().node("hec/tcu");
	}

	/** The terms file, taken from the class path. */
	protected Path getTermsFile()
	{
		URL url = CheckForInterimTermsAction.class.getClassLoader().getResource(TERMS_RESOURCE);
		if (url == null)
		{
			return null;
		}
		try
		{
			if ("file".equals(url.getProtocol()))
			{
				return Paths.get(url.toURI());
			}
			// Same file name each run: the acknowledgement is keyed by name and content.
			Path dir = Files.createTempDirectory("tcu");
			dir.toFile().deleteOnExit();
			Path tmp = dir.resolve(Paths.get(TERMS_RESOURCE).getFileName().toString());
			tmp.toFile().deleteOnExit();
			try (InputStream in = url.openStream())
			{
				Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
			}
			return tmp;
		}
		catch (IOException | java.net.URISyntaxException e)
		{
			return null;
		}
	}

	/**
	 * @return true once the terms are acknowledged: at once when they were before, otherwise after
	 *         the user acknowledges them in the dialog, which is shown again as long as the user
	 *         closes it without deciding. False when the user declines, or when there is no display
	 *         to ask on and they weren't acknowledged before.
	 */
	public boolean checkForTerms()
	{
		if (GraphicsEnvironment.isHeadless())
		{
			if (AcknowledgeInterimTermsFileDialog.wasAcknowledged(getPreferenceNode(), getTermsFile()))
			{
				return true;
			}
			System.out.println("The terms and conditions for use can't be shown without a display.");
			return false;
		}
		AcknowledgeInterimTermsFileDialog dlg = createDialog(_window, "TermsAndConditions", getTermsFile());
		if (dlg.isAcknowledged())
		{
			dlg.dispose();
			return true;
		}
		while (!dlg.isAcknowledged() && !dlg.isDeclined())
		{
			dlg.setVisible(true);
		}
		return dlg.isAcknowledged();
	}

	/** From the Help menu: shows the terms, whether they were acknowledged before or not. */
	public void actionPerformed(ActionEvent e)
	{
		createDialog(_window, "TermsAndConditions", getTermsFile()).setVisible(true);
	}
}
