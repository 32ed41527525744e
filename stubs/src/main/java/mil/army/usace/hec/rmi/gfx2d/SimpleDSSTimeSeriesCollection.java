// Stand-in for the maker's mil.army.usace.hec.rmi.gfx2d.SimpleDSSTimeSeriesCollection: the members of a DSS time-series collection (ensemble), plotted as one.
package mil.army.usace.hec.rmi.gfx2d;

import hec.io.DSSIdentifier;
import hec.io.TimeSeriesContainer;

import java.util.ArrayList;
import java.util.List;

import mil.army.usace.hec.rmi.csinterface.DSSManager;

/**
 * One curve a member: the records of the pathname whose F part carries each member's id.
 */
public class SimpleDSSTimeSeriesCollection extends SimpleDSSData
{
	private static final long serialVersionUID = 1L;

	private final List<SimpleDSSTimeSeries> _members = new ArrayList<>();

	public SimpleDSSTimeSeriesCollection(DSSManager dssManager, DSSIdentifier id, List<DSSIdentifier> memberIds)
	{
		super(dssManager, id);
		setXAxisType(1);
		for (DSSIdentifier m : memberIds)
		{
			_members.add(new SimpleDSSTimeSeries(dssManager, m));
		}
	}

	@Override
	public void load()
	{
		for (SimpleDSSTimeSeries m : _members)
		{
			m.load();
		}
		if (!_members.isEmpty())
		{
			yunits = _members.get(0).yunits;
			setYParameterId(_members.get(0).getYParameterId());
			setUnitSystem(_members.get(0).getUnitSystem());
		}
		_loaded = true;
	}

	@Override
	public int getCurveCount()
	{
		return _members.size();
	}

	@Override
	public String getCurveName(int curve)
	{
		return _members.get(curve).getName();
	}

	/** The containers of the members read. */
	public List<TimeSeriesContainer> getTimeSeriesContainer()
	{
		List<TimeSeriesContainer> list = new ArrayList<>();
		for (SimpleDSSTimeSeries m : _members)
		{
			if (m.getTimeSeriesContainer() != null)
			{
				list.add(m.getTimeSeriesContainer());
			}
		}
		return list;
	}

	@Override
	public int size()
	{
		int n = 0;
		for (SimpleDSSTimeSeries m : _members)
		{
			n += m.size();
		}
		return n;
	}

	@Override
	public double[] getXValues()
	{
		return _members.isEmpty() ? new double[0] : _members.get(0).getXValues();
	}

	@Override
	public double[] getYValues(int curve)
	{
		return curve < _members.size() ? _members.get(curve).getYValues(0) : new double[0];
	}
}
