package hec.watershed.client;

import java.awt.Component;

/**
 * The object chooser of the watershed's modes (see hec.clientapp.client.ObjectChooser).
 */
public class ObjectChooser extends hec.clientapp.client.ObjectChooser
{
	private static final long serialVersionUID = 1L;

	public ObjectChooser(Component parent, boolean modal)
	{
		super(parent, modal);
	}

	public ObjectChooser(Component parent, boolean modal, int mode, long options)
	{
		super(parent, modal, mode, options);
	}
}
