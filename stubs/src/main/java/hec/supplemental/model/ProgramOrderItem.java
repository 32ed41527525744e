// Stand-in for the maker's hec.supplemental.model.ProgramOrderItem: one model program in the order a simulation runs them.
package hec.supplemental.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramOrderItem implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final ProgramOrderItem RSS_MODEL = new ProgramOrderItem("RSS", "Reservoir Op.", true, -1);
	public static final ProgramOrderItem FIA_MODEL = new ProgramOrderItem("FIA", "Impact Analysis", true, -1);
	public static final ProgramOrderItem HEC5Q_MODEL = new ProgramOrderItem("HEC5Q", "Water Quality", true, -1);
	public static final ProgramOrderItem RMA2_MODEL = new ProgramOrderItem("RMA2", "", true, -1);
	public static final ProgramOrderItem RMA11_MODEL = new ProgramOrderItem("RMA11", "", true, -1);

	/** The registered programs in run order; plug-ins insert theirs. */
	private static final List<ProgramOrderItem> _programOrderItems = new ArrayList<>();

	private String _name;
	private String _group;
	private boolean _enabled;
	private int _previousIndex;
	private int _index = -1;
	private String _script;

	/**
	 * @param name          program name
	 * @param group         the group it is listed under (e.g. "Water Quality")
	 * @param enabled       whether it runs
	 * @param previousIndex index of the program it runs after, -1 for none
	 */
	public ProgramOrderItem(String name, String group, boolean enabled, int previousIndex)
	{
		_name = name;
		_group = group;
		_enabled = enabled;
		_previousIndex = previousIndex;
	}

	/** Inserts item at position (a negative position appends) unless a program of that name is listed. */
	public static synchronized void insertProgramOrderItem(ProgramOrderItem item, int position)
	{
		if (item == null)
		{
			return;
		}
		for (ProgramOrderItem p : _programOrderItems)
		{
			if (p.getName().equalsIgnoreCase(item.getName()))
			{
				return;
			}
		}
		if (position < 0 || position > _programOrderItems.size())
		{
			_programOrderItems.add(item);
		}
		else
		{
			_programOrderItems.add(position, item);
		}
	}

	public static synchronized List getProgramOrderItems()
	{
		return new ArrayList<>(_programOrderItems);
	}

	public String getName()
	{
		return _name;
	}

	public String getGroup()
	{
		return _group;
	}

	public boolean isEnabled()
	{
		return _enabled;
	}

	public int getPreviousIndex()
	{
		return _previousIndex;
	}

	public int getIndex()
	{
		return _index;
	}

	public void setIndex(int index)
	{
		_index = index;
	}

	/** The script run for this program, null for a built-in one. */
	public String getScript()
	{
		return _script;
	}

	public void setScript(String script)
	{
		_script = script;
	}

	public String toString()
	{
		return _name;
	}
}
