package hec.clientapp.model;

import java.io.Serializable;

/**
 * The name and index of a simulation's alternative (a model alternative of its runs).
 */
public class SimRunInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String _name;
	private final int _index;

	public SimRunInfo(String name, int index)
	{
		_name = name;
		_index = index;
	}

	public String getName()
	{
		return _name;
	}

	public int getIndex()
	{
		return _index;
	}

	public String toString()
	{
		return _name;
	}
}
