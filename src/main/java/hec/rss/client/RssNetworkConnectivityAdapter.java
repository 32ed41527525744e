package hec.rss.client;

import hec.lang.NamedType;
import hec.map.LocalPt;
import hec.map.MapCanvas;
import hec.map.MapMouseAdapter;
import hec.map.MapPanel;
import hec.rss.model.DiversionElement;
import hec.rss.model.Element;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReachElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.RssNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Allows user to view upstream or downstream connectivity for a given element.
 * After user right-clicks and selects a menu item, all of the upstream or downstream elements
 * are displayed as selected until user makes another selection.
 **/
public class RssNetworkConnectivityAdapter extends MapMouseAdapter 
implements ActionListener
{
	/** Current glyph **/
	private RssSystemGlyph _sysglyph;
	/** Current element **/
	private Element _elem;
	/** List of upstream or downstream elements currently selected **/
	private List<Element> _selections = new ArrayList<Element>();

	public RssNetworkConnectivityAdapter(MapPanel mapPanel, MapCanvas mapCanvas)
	{
		super(mapPanel, mapCanvas);
	}
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#init()
	 * Sets a variable of the current system glyph
	 */
	public void init()
	{
		findGlyph();
	}
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#abort()
	 * Aborts the adapter
	 */
	public void abort()
	{
		findGlyph();
		if (_sysglyph != null){
			_sysglyph.clearSelection();
		}
	}
	/**
	 * Returns false if no glyph found.
	 * @return Whether or not a system glyph was found
	 */
	boolean findGlyph()
	{
		_sysglyph = (RssSystemGlyph)_mapPanel.findGlyphOfClass(RssSystemGlyph.class.getName());
		if (_sysglyph == null)
		{
			return false;
		}
		return true;
	}
	/* (non-Javadoc)
	 * @see hec.map.MapMouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 * Handles mouse presses.
	 * Finds the network element under the cursor and selects it.
	 */
	public void mousePressed(MouseEvent evt)
	{
		// select the object that was clicked on
		if (!findGlyph())
			return;
		// Right-press selects the element and shows the menu. The walk runs later in
		// actionPerformed, using the _elem saved here.
		if (evt.isPopupTrigger() || pressedButton3(evt))
		{
			_sysglyph.clearSelection();
			// find the element under the cursor
			LocalPt lpt = new LocalPt(evt.getX(), evt.getY());
			NamedType no = _sysglyph.findObject(lpt);
			if (no instanceof Element){
				_elem = (Element) no;
				_sysglyph.addSelection(_elem,false);
				// show popup menu
				JPopupMenu menu = new JPopupMenu();
				JMenuItem upstream = 
					new JMenuItem("Show Upstream Connectivity");
				upstream.setActionCommand("upstreamConnectivity");
				upstream.addActionListener(this);
				menu.add(upstream);
				JMenuItem downstream = 
					new JMenuItem("Show Downstream Connectivity");
				downstream.setActionCommand("downstreamConnectivity");
				downstream.addActionListener(this);
				menu.add(downstream);
				menu.show(_mapPanel.viewport(), evt.getX(), evt.getY());
			}
		}
		else
		{
			// click once to clear previous connectivity
			_sysglyph.clearSelection();
			// find the element under the cursor
			LocalPt lpt = new LocalPt(evt.getX(), evt.getY());
			NamedType no = _sysglyph.findObject(lpt);
			if (no instanceof Element){
				_elem = (Element) no;
				// A plain click shows both directions. Upstream runs first and clears the old
				// selection. _selections is then cleared, because selectElement returns
				// early for anything already listed and the downstream walk would otherwise never
				// start. Passing false keeps the upstream selection.
				upstreamConnectivity(true);
				_selections.clear();
				downstreamConnectivity(false);
				_selections.clear();
			}
		}		
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 * Handles an action in the popup menu. 
	 * Can either have the upstream elements be selected or the downstream ones. Either type
	 * will call a recursive method.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();
		if (! (source instanceof JMenuItem))
			return;
		JMenuItem item = (JMenuItem)source;

		String label = item.getActionCommand();
		if ("upstreamConnectivity".equals(label))
		{
			upstreamConnectivity(true);
		}
		else if ("downstreamConnectivity".equals(label))
		{
			downstreamConnectivity(true);
		}
		// _selections is the visited set of one walk. Leftover entries would cut the next walk
		// short.
		_selections.clear();
	}
	/**
	 * Adds all downstream elements to the map as selections. Begins at current 
	 * element and recurs through each node in the element.
	 * @param clearFirst Boolean value if the method should call sysglyph.clearSelection()
	 */
	private void downstreamConnectivity(boolean clearFirst)
	{
		if (!findGlyph())
			return;
		if (clearFirst)
			_sysglyph.clearSelection();
		selectElement(_elem, RssNode.DOWNSTREAM);
		_sysglyph.addSelections(_selections, false);
	}
	/**
	 * Adds all upstream elements to the map as selections. Begins at current 
	 * element and recurs through each node in the element.
	 * @param clearFirst Boolean value if the method should call sysglyph.clearSelection()
	 */
	private void upstreamConnectivity(boolean clearFirst)
	{
		if (!findGlyph())
			return;
		if (clearFirst)
			_sysglyph.clearSelection();
		selectElement(_elem, RssNode.UPSTREAM);
		_sysglyph.addSelections(_selections, false);
	}
	/**
	 * Recursive method.
	 * Selects the element on the given side of the node. 
	 * @param node RssNode to traverse
	 * @param upstreamFlag Whether the node is upstream or downstream of the current element
	 */
	private void selectNode(RssNode node, int upstreamFlag)
	{
		// This picks the element on the flag's side of the node. A null element ends this branch.
		Element elem = (upstreamFlag == RssNode.UPSTREAM) ? node.getUpstreamElement() :
				node.getDownstreamElement();
		if (elem == null)
			return;
		selectElement(elem, upstreamFlag);
	}

	/**
	 * Recursive method. 
	 * Refines types of Elements.
	 * @param elem Element to be added
	 * @param upstreamFlag Whether the element is upstream or downstream of the current element
	 */
	private void selectElement(Element elem, int upstreamFlag)
	{
		// Skipping elements already listed stops cycles and repeat visits in the network.
		if (elem == null || _selections.contains(elem))
			return;
		
		System.out.println("selectElement:selecting "+elem);
		
		// this is the heart of the connectivity
		if (elem instanceof ReservoirElement)
		{
			_selections.add(elem);
			ReservoirElement reservoir = (ReservoirElement) elem;
			Vector v = elem.getNodeVector();
			Vector dir = elem.getNodeDirVector();
			for (int i=0; i< v.size(); i++)
			{
				RssNode node;
				// The node and direction vectors are parallel by index, each direction an Integer.
				// Only nodes whose direction equals the flag are followed.
				Integer idir = (Integer) dir.get(i);
				if (idir.intValue() == upstreamFlag)
				{
					node = (RssNode) v.get(i);
					selectNode(node, upstreamFlag);
				}
			}
		}
		else if (elem instanceof JunctionElement)
		{
			_selections.add(elem);
			JunctionElement j = (JunctionElement) elem;
			Vector v = elem.getNodeVector();
			Vector dir = elem.getNodeDirVector();
			for (int i=0; i< v.size(); i++)
			{
				RssNode node;
				Integer idir = (Integer) dir.get(i);
				if (idir.intValue() == upstreamFlag)
				{
					node = (RssNode) v.get(i);
					selectNode(node, upstreamFlag);
				}	
				else								
				{
					// not OK to select "split node" pair in links in upstream direction
					node = (RssNode) v.get(i);
					// In a downstream walk, a node on the other side whose upstream element
					// belongs to a diversion adds that diversion. The walk then continues from the
					// diversion's second node, if it has one. This add does not check for
					// duplicates.
					if (upstreamFlag == RssNode.DOWNSTREAM && 
							node.getUpstreamElement() != null && 
							node.getUpstreamElement().getParent() instanceof DiversionElement)
					{
						DiversionElement divert = (DiversionElement)
							node.getUpstreamElement().getParent();
						_selections.add(divert);
	
						Vector dvect = divert.getNodeVector();
						if (dvect.size() > 1)
						{
							selectNode((RssNode) dvect.get(1), upstreamFlag);
						}
					}
				}
			}
		}
		else if (elem instanceof ReachElement)
		{
			_selections.add(elem);
			// assume there is only one node each to 
			// traverse upstream and downstream
			RssNode node = (upstreamFlag == RssNode.UPSTREAM) ? 
				elem.getUpstreamNode() :
				elem.getDownstreamNode();
			if (node != null){
				selectNode(node, upstreamFlag);
			}
		}
		else if (elem instanceof DiversionElement)
		{
			_selections.add(elem);
			Vector v = elem.getNodeVector();
			// traverse path downstream from opening
			if (upstreamFlag == RssNode.UPSTREAM && v.size() > 0)
			{
				RssNode node = (RssNode) v.get(0);
				Element downstream = node.getDownstreamElement();
				selectElement(downstream, upstreamFlag);
			}
		}
		else
		{
			// traverse over parents
			if (upstreamFlag == RssNode.UPSTREAM || upstreamFlag == RssNode.DOWNSTREAM)
			{
				Element parent = elem.getParent();
				if (parent != null)
					selectElement(parent,upstreamFlag);
				else // search for outgoing nodes
				{
					selectUpstreamNodes(elem,upstreamFlag);
				}
			}

			// for all elements/children: select these with given flag
			else
			{
				int n = elem.getChildElementCount();
				for (int i=0; i < n; i++)
				{
					Element elem2 = elem.getChildElementAt(i);
					_selections.add(elem2);
				}
			}
			
		}
	}
	/**
	 * Traverses the element's nodes whose direction matches the given flag.
	 * @param elem Element to match nodes to
	 * @param upstreamFlag Whether the elements will be upstream or downstream
	 */
	private void selectUpstreamNodes(Element elem, int upstreamFlag)
	{
		Vector v = elem.getNodeVector();
		Vector dir = elem.getNodeDirVector();
		// This follows every node whose direction equals the flag, upstream or downstream.
		for (int i=0; i< v.size(); i++)
		{
			Integer idir = (Integer) dir.get(i);
			if (idir.intValue() == upstreamFlag){
				RssNode node = (RssNode) v.get(i);
				selectNode(node, upstreamFlag);
			}
		}
	}
	
}
