package hec.script;

import java.awt.Component;
import java.util.Vector;

/**
 * A plot a script builds: data sets, colors, a title and time window, shown by the program's
 * plotting mode (see hec.rss.script.Plot).
 */
public class Plot
{
	protected Vector _dataSetList;
	protected Vector _colorVec;
	protected String _title = "";
	protected String _timeWindow;
	protected Object _dialog;
	protected int _width = -1;
	protected int _height = -1;
	protected int _x = -1;
	protected int _y = -1;

	public void addData(Object dataSet)
	{
		if (_dataSetList == null)
		{
			_dataSetList = new Vector();
		}
		_dataSetList.add(dataSet);
	}

	public void addColor(Object color)
	{
		if (_colorVec == null)
		{
			_colorVec = new Vector();
		}
		_colorVec.add(color);
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	/** The window to plot, e.g. "01Jan2000 0100 31Jan2000 2400". */
	public void setTimeWindow(String timeWindow)
	{
		_timeWindow = timeWindow;
	}

	public void setSize(int width, int height)
	{
		_width = width;
		_height = height;
		setSizeAndLoc();
	}

	public void setLocation(int x, int y)
	{
		_x = x;
		_y = y;
		setSizeAndLoc();
	}

	/** Applies the size and location set to the shown plot. */
	protected void setSizeAndLoc()
	{
		if (!(_dialog instanceof Component))
		{
			return;
		}
		Component c = (Component) _dialog;
		if (_width > 0 && _height > 0)
		{
			c.setSize(_width, _height);
		}
		if (_x >= 0 && _y >= 0)
		{
			c.setLocation(_x, _y);
		}
	}
}
