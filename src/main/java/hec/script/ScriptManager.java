package hec.script;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;

/**
 * The scripts of a watershed: the *.py files of its "scripts" folder. A script's leading
 * "#key=value" lines describe it: name, description, mode (the mode it is offered in; none for
 * all), displayName and icon.
 */
public class ScriptManager
{
	public static final String SCRIPT_FOLDER = "scripts";
	private final ClientWorkspace _workspace;

	public ScriptManager(ClientWorkspace workspace)
	{
		_workspace = workspace;
	}

	public File getScriptFolder()
	{
		return new File(_workspace.getWorkspacePath(), SCRIPT_FOLDER);
	}

	/** The identifiers of the scripts offered in the mode of that name. */
	public Vector getScriptIdsForMode(String modeName)
	{
		Vector<ScriptIdentifier> ids = new Vector<>();
		File[] files = getScriptFolder().listFiles((d, n) -> n.toLowerCase().endsWith(".py"));
		if (files == null)
		{
			return ids;
		}
		Arrays.sort(files);
		for (File f : files)
		{
			ScriptIdentifier id = readHeader(f);
			if (id != null && (id.getMode() == null || id.getMode().equalsIgnoreCase(modeName)))
			{
				ids.add(id);
			}
		}
		return ids;
	}

	/** The identifier a script file's header lines describe; null when it can't be read. */
	public static ScriptIdentifier readHeader(File f)
	{
		ScriptIdentifier id = new ScriptIdentifier();
		id.setFileName(f.getPath().replace('\\', '/'));
		String base = f.getName().substring(0, f.getName().length() - 3);
		id.setName(base);
		try (BufferedReader reader = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8))
		{
			String line;
			while ((line = reader.readLine()) != null && line.startsWith("#"))
			{
				int eq = line.indexOf('=');
				if (eq < 0)
				{
					continue;
				}
				String key = line.substring(1, eq).trim().toLowerCase();
				String value = line.substring(eq + 1).trim();
				switch (key)
				{
					case "name": id.setName(value); break;
					case "description": id.setDescription(value); break;
					case "mode": id.setMode(value); break;
					case "displayname": id.setUserDisplayedName(value); break;
					case "icon": id.setIconName(value); break;
					default: break;
				}
			}
		}
		catch (IOException e)
		{
			return null;
		}
		return id;
	}

	public Script getScript(ScriptIdentifier id)
	{
		return readScript(id);
	}

	/** The script of the identifier's file; null when it can't be read. */
	public static Script readScript(ScriptIdentifier id)
	{
		if (id == null || id.getFileName() == null)
		{
			return null;
		}
		try
		{
			String text = new String(Files.readAllBytes(new File(id.getFileName()).toPath()), StandardCharsets.UTF_8);
			return new Script(id.getName(), text);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Copies the script module moduleName.py from the program's "scripts" folder into the
	 * watershed's.
	 *
	 * @return true when the module is in the watershed's folder afterwards
	 */
	public boolean downLoadModule(String moduleName)
	{
		String file = moduleName.endsWith(".py") ? moduleName : moduleName + ".py";
		File src = new File(new File(ClientApp.app().getAppStartDir(), SCRIPT_FOLDER), file);
		File dest = new File(getScriptFolder(), file);
		if (!src.isFile())
		{
			return dest.isFile();
		}
		try
		{
			getScriptFolder().mkdirs();
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			System.out.println("downLoadModule: can't copy " + src + " " + e);
			return false;
		}
	}
}
