package hec.clientapp.model;

import hec.io.HecFile;
import hec.io.Identifier;
import hec.lang.ModelReference;
import hec.supplemental.model.ProgramOrderItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.RMAIO;

/**
 * A simulation's alternative for one model program: it refers (ModelReference) to the program's
 * own manager (e.g. the reservoir alternative) and says where the program runs in the order of
 * the simulation's programs.
 */
public class ModelAlt extends Manager
{
	private static final long serialVersionUID = 1L;

	protected ModelReference _modelRef;
	protected ProgramOrderItem _programIndex;
	protected String _altId = "";

	public ModelAlt()
	{
		super();
	}

	public ModelReference getModelRef()
	{
		return _modelRef;
	}

	public void setModelRef(ModelReference ref)
	{
		_modelRef = ref;
		setModified(true);
	}

	public ProgramOrderItem getProgramIndex()
	{
		return _programIndex;
	}

	public void setProgramIndex(ProgramOrderItem item)
	{
		_programIndex = item;
		setModified(true);
	}

	/** The key of the program's alternative this one stands for. */
	public String getAltId()
	{
		return _altId;
	}

	public void setAltId(String altId)
	{
		_altId = altId;
		setModified(true);
	}

	/** Saves the program's manager this alternative refers to. */
	public boolean saveModelManager()
	{
		Manager m = getManager();
		return m != null && m.saveManager();
	}

	/** The proxy of the program's manager this alternative refers to. */
	public ManagerProxy getManagerProxy()
	{
		if (_modelRef == null || _proxyList == null)
		{
			return null;
		}
		return _proxyList.getManagerProxy(_modelRef.wkspName == null ? null : _modelRef.wkspName.toLowerCase(),
				_modelRef.className, _modelRef.newId);
	}

	/** The program's manager this alternative refers to, opened. */
	public Manager getManager()
	{
		ManagerProxy mp = getManagerProxy();
		return mp == null ? null : mp.getManager();
	}

	/** Reads the program's manager again from its file in the container. */
	public boolean refreshDataFile(ManagerProxyListContainer container)
	{
		Manager m = getManager();
		return m != null && m.reLoadFile();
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
			while (reader != null && (line = reader.readLine()) != null)
			{
				readLine(RMAIO.getType(line, "="), RMAIO.getParam(line, "="));
			}
		}
		catch (IOException e)
		{
			printErrorMessage("Error reading " + f.getPath() + " " + e);
			return false;
		}
		setModified(false);
		return true;
	}

	/** Takes one "key=value" line of the file. */
	protected void readLine(String key, String value)
	{
		switch (key)
		{
			case "ModelAlt Name": setName(value); break;
			case "ModelAlt Description": setDescription(value.replace('|', '\n')); break;
			case "ModifiedTime": setLastModifiedTime(RMAIO.parseLong(value, 0)); break;
			case "AltId": _altId = value; break;
			case "ModelRef":
				String[] p = value.split(",", 3);
				if (p.length == 3)
				{
					_modelRef = new ModelReference(RMAIO.parseLong(p[1], -1), p[2], p[0]);
				}
				break;
			case "Program":
				String[] q = value.split(",", 4);
				if (q.length == 4)
				{
					_programIndex = new ProgramOrderItem(q[0], q[1], Boolean.parseBoolean(q[2]), -1);
					_programIndex.setIndex(RMAIO.parseInt(q[3], -1));
				}
				break;
			default: break;
		}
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
			writeLines(w);
		}
		catch (IOException e)
		{
			printErrorMessage("Error writing " + f.getPath() + " " + e);
			return false;
		}
		f.save();
		return true;
	}

	/** Writes the "key=value" lines of the file. */
	protected void writeLines(BufferedWriter w) throws IOException
	{
		RMAIO.fout(w, "ModelAlt Name=" + getName());
		RMAIO.fout(w, "ModelAlt Description=" + (getDescription() == null ? "" : getDescription().replace('\n', '|')));
		writeLastModTime(w);
		RMAIO.fout(w, "AltId=" + _altId);
		if (_modelRef != null)
		{
			RMAIO.fout(w, "ModelRef=" + _modelRef.wkspName + "," + _modelRef.newId + "," + _modelRef.className);
		}
		if (_programIndex != null)
		{
			RMAIO.fout(w, "Program=" + _programIndex.getName() + "," + _programIndex.getGroup() + "," + _programIndex.isEnabled()
					+ "," + _programIndex.getIndex());
		}
	}
}
