package hec.watershed.res.model;

import hec.clientapp.model.StreamAlignment;
import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.Manager;

import java.util.Vector;

/**
 * A reservoir network: its elements (reservoirs, reaches, junctions, diversions) on the streams of
 * the watershed's stream alignment, and the time-series data sets of its nodes.
 */
public class ResNetwork extends Manager
{
	private static final long serialVersionUID = 1L;

	/** The elements, each knowing its index. */
	protected Vector _elementVector = new Vector();
	protected transient StreamAlignment _streamAlignment;
	protected transient TSDataSet _inputTSDataSet;
	protected transient TSDataSet _outputTSDataSet;

	public ResNetwork()
	{
		super();
	}

	public Vector getElementVector()
	{
		return _elementVector;
	}

	/** The element of that index, or null. */
	public Element getElement(int index)
	{
		for (Object o : _elementVector)
		{
			if (o instanceof Element && ((Element) o).getIndex() == index)
			{
				return (Element) o;
			}
		}
		return null;
	}

	/** The watershed's stream alignment, opened on first use. */
	public StreamAlignment getAlignment()
	{
		if (_streamAlignment == null && _proxyList != null)
		{
			_streamAlignment = (StreamAlignment) _proxyList.openManager("main", "stream.align");
		}
		return _streamAlignment;
	}

	public TSDataSet getInputTSDataSet()
	{
		return _inputTSDataSet;
	}

	public TSDataSet getOutputTSDataSet()
	{
		return _outputTSDataSet;
	}

	/**
	 * The name to show for a key string: "~E&lt;index&gt;" stands for that element's name, text
	 * before it and after a last '~' kept. Other text is its own name.
	 */
	public String getNameForKeyString(String key)
	{
		int start;
		if (key == null || (start = key.indexOf("~E")) < 0)
		{
			return key;
		}
		int end = key.indexOf('~', start + 2);
		String number = end < 0 ? key.substring(start + 2) : key.substring(start + 2, end);
		Element element;
		try
		{
			element = getElement(Integer.parseInt(number));
		}
		catch (NumberFormatException e)
		{
			return key;
		}
		if (element == null)
		{
			return key;
		}
		String name = key.substring(0, start) + element.getName();
		return end < 0 || end == key.length() - 1 ? name : name + " " + key.substring(end + 1);
	}
}
