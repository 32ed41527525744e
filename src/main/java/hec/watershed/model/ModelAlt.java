package hec.watershed.model;

import java.io.BufferedWriter;
import java.io.IOException;

import rma.util.LongVector;
import rma.util.RMAIO;

/**
 * A simulation's alternative of a watershed model: besides what a ModelAlt refers to, the id of
 * the alternative and the watershed conditions (configurations) it is for.
 */
public class ModelAlt extends hec.clientapp.model.ModelAlt
{
	private static final long serialVersionUID = 1L;

	protected LongVector _configurationIds = new LongVector();

	public ModelAlt()
	{
		super();
	}

	public LongVector getConfigurationIds()
	{
		return _configurationIds;
	}

	public void addConfiguration(Condition condition)
	{
		if (condition != null && !_configurationIds.contains(condition.getId()))
		{
			_configurationIds.add(condition.getId());
			setModified(true);
		}
	}

	@Override
	protected void readLine(String key, String value)
	{
		if ("Configuration".equals(key))
		{
			_configurationIds.add(RMAIO.parseLong(value, -1));
		}
		else
		{
			super.readLine(key, value);
		}
	}

	@Override
	protected void writeLines(BufferedWriter w) throws IOException
	{
		super.writeLines(w);
		for (int i = 0; i < _configurationIds.size(); i++)
		{
			RMAIO.fout(w, "Configuration=" + _configurationIds.get(i));
		}
	}
}
