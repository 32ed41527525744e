package hec.rss.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComputeConfigFileEditorTest
{
	/** An edited list, once saved, leaves nothing for File > Exit to ask about. */
	@Test
	void aSavedListLeavesNothingToSave(@TempDir Path dir) throws Exception
	{
		// the editor reopens the user's last list at start (a missing one posts a message): run without one
		assumeTrue(Preferences.userNodeForPackage(ComputeConfigFileEditor.class).get("file0", null) == null);
		Path list = dir.resolve("list.txt");
		Files.writeString(list, "BaseDirectory=" + dir + "\n");
		boolean[] modified = new boolean[2];
		EventQueue.invokeAndWait(() -> {
			ComputeConfigFileEditor editor = new ComputeConfigFileEditor();
			editor.loadFile(list.toString());
			((ComputeConfigFileEditor$ConfigFilePanel) editor._tabbedPane.getSelectedComponent()).setModified(true); // an edit
			modified[0] = editor.isModified();
			editor.saveForm();
			modified[1] = editor.isModified();
			editor.dispose();
		});
		assertTrue(modified[0], "the edit is to be saved");
		assertFalse(modified[1], "saved, nothing is left to save");
	}
}
