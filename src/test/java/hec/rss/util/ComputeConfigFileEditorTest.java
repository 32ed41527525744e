package hec.rss.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
		// the editor reopens the user's last lists at start (a missing one posts a message): run without them
		Preferences prefs = Preferences.userNodeForPackage(ComputeConfigFileEditor.class);
		String[] lastLists = new String[5];
		for (int i = 0; i < lastLists.length; i++)
		{
			lastLists[i] = prefs.get("file" + i, null);
			prefs.remove("file" + i);
		}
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
		for (int i = 0; i < lastLists.length; i++)
		{
			if (lastLists[i] != null)
			{
				prefs.put("file" + i, lastLists[i]);
			}
		}
		assertTrue(modified[0], "the edit is to be saved");
		assertFalse(modified[1], "saved, nothing is left to save");
	}
}
