package hec.rss.client;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries an object of an operations tree (a conditional or an IF block) through the clipboard
 * within this program; the object itself is handed over, not a copy.
 */
public class NodeInfo implements Transferable
{
	public static final DataFlavor INFO_FLAVOR = new DataFlavor(NodeInfo.class, "Operations Tree Object");

	final Object _draggable;

	public NodeInfo(Object draggable)
	{
		_draggable = draggable;
	}

	public Object getDraggable()
	{
		return _draggable;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] {INFO_FLAVOR};
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return INFO_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return this;
	}
}
