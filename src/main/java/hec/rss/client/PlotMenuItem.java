package hec.rss.client;

import hec.model.ModelVariable;
import hec.rss.model.Element;

import javax.swing.JMenuItem;

/**
 * A plot menu item that carries what it plots: the element, optionally one model variable of it,
 * and the element type a user plot type applies to.
 */
public class PlotMenuItem extends JMenuItem
{
	private ModelVariable _modelVariable;
	private Element _element;
	private int _elementTypeId = -1;

	public PlotMenuItem(String text)
	{
		super(text);
	}

	public PlotMenuItem(String text, int elementTypeId)
	{
		super(text);
		_elementTypeId = elementTypeId;
	}

	public ModelVariable getModelVariable()
	{
		return _modelVariable;
	}

	public void setModelVariable(ModelVariable modelVariable)
	{
		_modelVariable = modelVariable;
	}

	public Element getElement()
	{
		return _element;
	}

	public void setElement(Element element)
	{
		_element = element;
	}

	/** The element type a user plot type applies to; -1 for the plots of one element. */
	public int getElementTypeId()
	{
		return _elementTypeId;
	}
}
