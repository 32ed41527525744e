package hec.watershed.model;

import hec.model.AbstractDataObject;

import java.util.Vector;

/**
 * A configuration of the watershed: the projects (reservoirs, diversions…) that stand in it.
 */
public class Condition extends AbstractDataObject
{
	private static final long serialVersionUID = 1L;

	protected Vector _projects = new Vector();
	protected boolean _studyCondition;

	public Condition()
	{
		super();
	}

	/** The condition's projects of the class (by name), subclasses included. */
	public Vector getProjects(String className)
	{
		Vector v = new Vector();
		for (Object p : _projects)
		{
			try
			{
				if (p != null && Class.forName(className).isInstance(p))
				{
					((Project) p).setDataList(getDataList());
					v.addElement(p);
				}
			}
			catch (ClassNotFoundException e)
			{
				return v;
			}
		}
		return v;
	}

	/** True when the condition belongs to the watershed's open study. */
	public boolean isStudyCondition()
	{
		return _studyCondition;
	}
}
