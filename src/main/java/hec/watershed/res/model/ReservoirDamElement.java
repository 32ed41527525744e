package hec.watershed.res.model;

/**
 * The dam of a reservoir, at its outflow.
 */
public class ReservoirDamElement extends Element
{
	private static final long serialVersionUID = 1L;

	public ReservoirDamElement()
	{
		super();
	}

	public ReservoirDamElement(ResNetwork network, int index)
	{
		super(network, index);
	}
}
