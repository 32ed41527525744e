package hec.watershed.res.model;

/**
 * A reach of a reservoir network: the stream between two junctions.
 */
public class ReachElement extends Element
{
	private static final long serialVersionUID = 1L;

	public ReachElement()
	{
		super();
	}

	public ReachElement(ResNetwork network, int index)
	{
		super(network, index);
	}
}
