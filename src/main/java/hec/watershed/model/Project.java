package hec.watershed.model;

import hec.model.AbstractDataObject;

/**
 * A project of a watershed condition (a reservoir, a diversion…): where it sits on the streams,
 * where its label goes, and whether it exists, is a Corps project, and since when it serves.
 */
public class Project extends AbstractDataObject
{
	private static final long serialVersionUID = 1L;

	protected int _labelPosition;
	protected int _streamId = -1;
	protected short _yearInService;
	protected boolean _existing = true;
	protected boolean _corpsProject;

	public Project()
	{
		super();
	}

	public int getLabelPosition()
	{
		return _labelPosition;
	}

	public void setLabelPosition(int position)
	{
		_labelPosition = position;
		setModified(true);
	}

	public int getStreamId()
	{
		return _streamId;
	}

	public short getYearInService()
	{
		return _yearInService;
	}

	public void setYearInService(short year)
	{
		_yearInService = year;
		setModified(true);
	}

	public boolean isExisting()
	{
		return _existing;
	}

	public void setIsExisting(boolean existing)
	{
		_existing = existing;
		setModified(true);
	}

	public boolean isCorpsProject()
	{
		return _corpsProject;
	}

	public void setIsCorpsProject(boolean corps)
	{
		_corpsProject = corps;
		setModified(true);
	}

	/** Saves the project through its data list; false when it is in none. */
	public boolean save()
	{
		return getDataList() instanceof DefaultDataList && ((DefaultDataList) getDataList()).saveObject(this);
	}
}
