/*
 * Stores an alternative as one key=value line per setting: name, description, modified time, and
 * one Argument line per line of the user's arguments. readFile joins the Argument lines back into
 * one newline-separated string and writeFile splits it again, so multi-line arguments survive a
 * write and a read. A successful read clears the modified flag.
 */
package hec.clientapp.supplemental.model;

import hec.clientapp.model.Manager;
import hec.io.HecFile;
import hec.io.Identifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/**
 * An alternative of a supplemental program: its name, description and the arguments the user
 * gives the program, added to the program's argument file.
 */
public class SupplementalProgramAlt extends Manager
{
	private static final long serialVersionUID = 1L;

	/**
	 * Newline-separated argument lines, or null when none were read or set.
	 */
	protected String _userSpecifiedProgramArgs;

	public SupplementalProgramAlt()
	{
		super();
	}

	/** The user's arguments of the program, null for none. */
	public String getUserSpecifiedProgramArgs()
	{
		return _userSpecifiedProgramArgs;
	}

	@Override
	public boolean readFile(Identifier id)
	{
		HecFile f = id == null ? null : id.getFile();
		if (f == null || !f.exists())
		{
			return false;
		}
		try (BufferedReader reader = f.getBufferedReader())
		{
			String line;
			// Stays null until the first Argument line, so a file with none leaves the arguments
			// null rather than empty.
			StringBuilder args = null;
			while (reader != null && (line = reader.readLine()) != null)
			{
				String key = RMAIO.getType(line, "=");
				String value = RMAIO.getParam(line, "=");
				switch (key)
				{
					case "Name": setName(value); break;
					// Each value must fit on one line, so newlines in the description are stored
					// as '|'.
					case "Description": setDescription(value.replace('|', '\n')); break;
					case "ModifiedTime": setLastModifiedTime(RMAIO.parseLong(value, 0)); break;
					case "Argument":
						// For example, the lines "Argument=-a" and "Argument=-b" give "-a\n-b".
						args = args == null ? new StringBuilder(value) : args.append('\n').append(value);
						break;
					default: break;
				}
			}
			_userSpecifiedProgramArgs = args == null ? null : args.toString();
		}
		catch (IOException e)
		{
			printErrorMessage("Error reading " + f.getPath() + " " + e);
			return false;
		}
		setModified(false);
		return true;
	}

	@Override
	public boolean writeFile(Identifier id)
	{
		super.writeFile(id);
		HecFile f = id == null ? null : id.getFile();
		if (f == null)
		{
			return false;
		}
		try (BufferedWriter w = f.getBufferedWriter())
		{
			if (w == null)
			{
				return false;
			}
			RMAIO.fout(w, "Name=" + getName());
			RMAIO.fout(w, "Description=" + (getDescription() == null ? "" : getDescription().replace('\n', '|')));
			writeLastModTime(w);
			if (_userSpecifiedProgramArgs != null)
			{
				// Each line becomes its own Argument entry, the reverse of the join in readFile.
				for (String arg : _userSpecifiedProgramArgs.split("\n"))
				{
					RMAIO.fout(w, "Argument=" + arg);
				}
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error writing " + f.getPath() + " " + e);
			return false;
		}
		// Runs only after the try block has closed the writer.
		f.save();
		return true;
	}
}
