package hec.rss.client;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dPanel;
import hec.rss.model.ReservoirElement;

import java.util.Vector;

import rma.swing.DefaultJPanel;
import rma.swing.RmaJDialog;
import rma.util.RMAUtil;

public class PhysicalTreeCardPanel extends DefaultJPanel
{
	RmaJDialog 			_parent;
	ReservoirElement 	_currentReservoir;
	RSimTreeNode		_currentNode;
	String				_fullNodeName = "";

	boolean				_controlsCreated = false;

	boolean				_ignoreModifiedEvents = false;


	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		// While ignoring, both true and false are dropped, so the flag cannot be cleared either.
		if (_ignoreModifiedEvents)
			return;
		
		_modified = modified;
		// True marks the parents modified; false clears the flag on the children.
		if (modified)
			RMAUtil.setParentModified(this);
		else
			RMAUtil.setChildrenUnmodified(this);
	}
	
	public void setIgnoreModifiedEvents(boolean ignore)
	{
		_ignoreModifiedEvents = ignore;
	}
	
	public boolean getIgnoreModifiedEvents()
	{
		return _ignoreModifiedEvents;
	}
	

	public void createControls()
	{}

	public boolean areControlsCreated()
	{
		return _controlsCreated;
	}
	

	public void setParent(RmaJDialog parent)
	{
		_parent = parent;
	}

	public void fillPanel(ReservoirElement element, RSimTreeNode nodeData)
	{
		_currentReservoir = element;
		_currentNode = nodeData;
	}

	public RSimTreeNode getCurrentNode()
	{
		return _currentNode;
	}

	public boolean savePanel()
	{
		return true;
	}

	// returns fully qualified name hierarchy from current node to
	// root of physical tree
	public String getFullName()
	{
		// Names are collected from the current node up to the root, skipping nodes with no
		// element, then joined root first with "-"; for example root A, child B and current node C
		// give "A-B-C".
		if (_currentNode == null)
			return "";

		RSimTreeNode currentNode = _currentNode;

		// add nodes on path to root
		Vector names = new Vector();
		while (currentNode != null)
		{
			if (currentNode.getElement() != null)
			{
				// function nodes use their displayed text instead of the element name
				if (currentNode instanceof FunctionTreeNode)
					names.add(currentNode.toString());
					
				else
					names.add(currentNode.getElement().getName());
			}
			// Every ancestor is cast to RSimTreeNode.
			currentNode = (RSimTreeNode)currentNode.getParent();
		}

		// now construct full name from root down to the current node
		StringBuffer fullName = new StringBuffer();
		for (int i=names.size()-1; i>=0; --i)
		{
			fullName.append((String)names.get(i));
			if (i > 0)
				fullName.append("-");
		}

		return fullName.toString();
	}

	/**
	 * Plot of a physical data card; its popup plot is titled with the given title followed by the
	 * full name of the card's current node.
	 */
	public static class PhysicalG2dPanel extends G2dPanel
	{
		private final PhysicalTreeCardPanel _card;
		private final String _title;

		public PhysicalG2dPanel(String title)
		{
			this(null, title);
		}

		public PhysicalG2dPanel(PhysicalTreeCardPanel card, String title)
		{
			_card = card;
			_title = title;
		}

		public void showPopupPlot()
		{
			G2dDialog dialog = createPopupPlot();
			if (dialog == null)
				return;
			dialog.setTitle(_title + (_card == null ? "" : _card.getFullName()));
			dialog.setVisible(true);
		}
	}
}
