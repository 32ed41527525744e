/*
 * Runs the wizard step that maps rule connectivity references in imported elements onto elements,
 * nodes or time series of the target network. setImportFromElements fills the table model with one
 * entry per reference, or a hidden entry for an element without references. For each visible row,
 * fillSelectionCombo builds a candidate list, installs it as that row's column 4 combo editor,
 * records it in _elementListMap and may preselect a default. The user picks values in the cells or
 * through SelectElementDialog. getRuleResolutionList then turns every entry, hidden ones included,
 * into a RuleResolution carrying the element assignments.
 */
package hec.rss.client;

import hec.clientapp.client.ClientWorkspace;
import hec.clientapp.model.TSRecordProxy;
import hec.gui.WizardPanel;
import hec.lang.NamedType;
import hec.model.ModelVariable;
import hec.model.TSLocation;
import hec.rss.model.Dam;
import hec.rss.model.DivertedOutletElement;
import hec.rss.model.Element;
import hec.rss.model.ElementAssignmentContainer;
import hec.rss.model.Function;
import hec.rss.model.IndependentVariable;
import hec.rss.model.IndependentVariableInfo;
import hec.rss.model.Junction;
import hec.rss.model.JunctionElement;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.ReservoirDamElement;
import hec.rss.model.ReservoirElement;
import hec.rss.model.Routing;
import hec.rss.model.RssModelVariableSet;
import hec.rss.model.RssNode;
import hec.rss.model.RssSystem;
import hec.rss.model.RuleConnectivityRef;
import hec.rss.model.RuleResolution;
import hec.rss.model.Storage;
import hec.rss.model.StorageZone;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import rma.swing.RmaInsets;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * Panel for specifying the Elements of an existing network that should be
 * used as sources or targets of imported functions.
 */
public class ResolveNetworkPanel extends WizardPanel{

	public final static String PANEL_NAME = "ResolveElements";
	private JLabel _panelTitle;
	private RmaJTextField _watershedNameTxt;
	RmaJTable _networkTable;
	private ResolveNetworkTableModel _networkTableModel;
	JButton _selectElementButton;
	private JLabel _noResolvingLabel;
	private JPanel _cardPanel;
	private RssSystem _importFromNetwork;
	private SelectElementDialog _selectElementDialog;
	/**
	 * Candidate lists keyed by view row index, matching the row whose combo editor was built from
	 * the same list; selectElementAction uses it to check a dialog choice against each selected
	 * row.
	 */
	private Map<Integer, List> _elementListMap = new HashMap<Integer, List>();


	/**
	 * Constructor
	 */
	public ResolveNetworkPanel()
	{
		super(new GridBagLayout());
		buildControls();
	}

	/**
	 * Build the controls used to display the RssSystem data
	 */
	@SuppressWarnings("serial")
	protected void buildControls()
	{
		_panelTitle = new JLabel("Resolve Network Connectivity");
		Font f = _panelTitle.getFont();
		_panelTitle.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = RmaInsets.insets(4,4,4,4);
		add(_panelTitle, gbc);
		JLabel jl = new JLabel("Watershed:");
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.insets(5,5,0,5);
		add(jl,c);
		_watershedNameTxt = new RmaJTextField();
		_watershedNameTxt.setEditable(false);
		c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = RmaInsets.insets(5,5,0,5);
		add(_watershedNameTxt, c);
		_cardPanel = new JPanel(new CardLayout());
		c = new GridBagConstraints();
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.insets(5,5,0,5);
		add(_cardPanel, c);
		JPanel temp = new JPanel(new GridBagLayout());
		_cardPanel.add("table", temp);
		_networkTable = new RmaJTable(this,new String[] {"Import from\nNetwork Element"," \nRule","" +
						" \nReferences Element", "Select\nNetwork Element"})
		{

			@Override
			public Dimension getPreferredScrollableViewportSize() {
				// Fixes the viewport height at 100 pixels and widens the preferred width by 100
				// pixels.
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = 100;
				d.width = d.width + 100;
				return d;
			}

			@Override
			public String getToolTipText(MouseEvent e)
			{
				String ret = null;
				int rowNdx = this.rowAtPoint(e.getPoint());
				if ((rowNdx==-1) || (rowNdx>= this.getRowCount()))
				{
					return ret;
				}
				int columnNdx = this.columnAtPoint(e.getPoint());
				// For a NamedType cell the tooltip is its description converted to HTML; other
				// cells fall back to the table's own tooltip.
				Object val = this.getValueAt(rowNdx, columnNdx);
				if (val instanceof NamedType) {
					ret = ((NamedType)val).getDescription();
					ret = RMAIO.toHtmlString(ret);
				} else {
					ret = super.getToolTipText(e);
				}
				return ret;
			}
		};
		_networkTableModel = new ResolveNetworkTableModel();
		_networkTable.setModel(_networkTableModel);
		_networkTable.setCellSelectionEnabled(false);
		_networkTable.setRowSelectionAllowed(true);
		_networkTable.setMlHeaderRenderer();
		_networkTable.setAddRemoveEnabled(false);
		int height = _networkTable.getRowHeight();
		_networkTable.setRowHeight(height+5);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = RmaInsets.INSETS5505;
		temp.add(_networkTable.getScrollPane(), c);
		_selectElementButton = new JButton("Select Network Element");
		_selectElementButton.setEnabled(false);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.SOUTH;
		c.fill = GridBagConstraints.NONE;
		c.insets = RmaInsets.INSETS5505;
		temp.add(_selectElementButton, c);
		_noResolvingLabel = new JLabel("<html><b>No Unresolved Network Connectivity</b></html>");
		_noResolvingLabel.setHorizontalAlignment(JLabel.CENTER);
		_cardPanel.add("label", _noResolvingLabel);
		_selectElementButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectElementAction();
			}
		});

		// The select button is enabled only while at least one row is selected.
		_networkTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

			public void valueChanged(ListSelectionEvent e) {
				_selectElementButton.setEnabled(_networkTable.getSelectedRowCount() > 0);

			}
		});
	}

	/**
	 * Display a select element table and set the network element
	 * for the selected rows.
	 *
	 */
	public void selectElementAction(){
		// The lead selected row's candidate list feeds the dialog; the choice is then applied to
		// every selected row that accepts it.
		int currowNdx = _networkTable.getSelectedRow();
		if (currowNdx == -1) {
			return;
		}
		Integer rowNdx = new Integer(currowNdx);
		List elementList = _elementListMap.get(rowNdx);
		// The dialog is created lazily on first use and reused afterwards; its owner is this
		// panel's window, which the cast requires to be an ImportNetworkDialog.
		if( _selectElementDialog == null)
		{
			ImportNetworkDialog  importNetworkDlg =
				(ImportNetworkDialog)SwingUtilities.windowForComponent(this);
		 	_selectElementDialog = new SelectElementDialog(importNetworkDlg);
		}
		_selectElementDialog.setElements(elementList);
		_selectElementDialog.setVisible(true);
		if (_selectElementDialog.isCanceled()){
			return;
		}
		// Set the network Element selection into the table
		Object netElement = _selectElementDialog.getSelectedElement();
		int[] rowNdx2 = _networkTable.getSelectedRows();
		boolean selectionProblem = false;
		// Any edit in progress is committed first so an open cell editor cannot write over the
		// value set below.
		_networkTable.commitEdit(true);
		for (int ndx2 = 0; ndx2 < rowNdx2.length; ndx2++) {
			rowNdx = new Integer(rowNdx2[ndx2]);
			List rowElementList = _elementListMap.get(rowNdx);
			// Rows with no stored candidate list are skipped silently rather than counted as a
			// problem.
			if (rowElementList == null) {
				continue;
			}
			// A row takes the choice only if its own list contains it; otherwise the row is left
			// unchanged and the user is warned once after the loop.
			if (rowElementList.contains(netElement)) {
				this._networkTable.setValueAt(netElement, rowNdx2[ndx2], 4);
			} else {
				selectionProblem = true;
			}
		}
		this._networkTable.repaint();
		if (selectionProblem) {
			JOptionPane.showMessageDialog(this,
					"The selected Element was invalid for one or more rows.");
		}
	}

	/**
	 * Return a String identifier used for the Panel Key when in a WizardDialog
	 * @return String with the Panel identifier
	 */
	public String getPanelName()
	{
		return PANEL_NAME;
	}


	/**
	 * Set the workspace for the panel
	 * @param pws : ClientWorkspace for the panel
	 */
	public void setWorkspace(ClientWorkspace pws)
	{
		if( pws != null)
			_watershedNameTxt.setText(pws.getTitleName());
		else
			_watershedNameTxt.setText("");
	}


	/**
	 * Set the network to import from
	 * @param importFrom
	 */
	public void setImportFromNetwork(RssSystem importFrom)
	{
		_importFromNetwork = importFrom;
		// When the network to import from is set/change, clear the cells
		// so the user can avoid setting invalid imports.
		for (int ndx = 0; ndx < _networkTable.getRowCount(); ndx++){
			// Column 4 holds the user's selection; only that column is cleared.
			_networkTable.setValueAt(null, ndx, 4);
		}
	}

	/**
	 * Set the network to import to
	 * @param importTo
	 */
	public void setImportToNetwork(RssSystem importTo)
	{
		for (int ndx =0; ndx <_networkTable.getRowCount(); ndx++){
		}
	}

	public void setSelectedElements(NamedType[] selected)
	{
		for (int ndx = 0; ndx < selected.length; ndx++){
			Element importToEle = (Element) selected[ndx];

			}
	}



	/**
	 * Set the network data from the loader into the display table
	 * @param netData
	 */
	public void setImportFromElements(List netData)
	{
		// All previous state is reset in order: candidate lists, per-row combo editors, pending
		// edits, cell data, then the model rows, before any new rows are added.
		_elementListMap.clear();
		_networkTable.clearAllComboBoxRowEditorValues(4);
		_networkTable.commitEdit(false);
		_networkTable.deleteCells();
		_networkTableModel.clearAll();
		_networkTableModel.fireTableDataChanged();
		boolean hasRef = false;
		for ( int ndx = 0; ndx < netData.size(); ndx++)
		{
			Object obj = netData.get(ndx);
			if( obj instanceof ElementAssignmentContainer )
			{
				// this is a network element that needs resolved
				ElementAssignmentContainer ec  = (ElementAssignmentContainer)obj;
				// ec.second is the imported element whose references need resolving; ec.first is
				// the element passed to fillSelectionCombo, whose system supplies the candidates.
				Element ele = ec.second;
				List refs = ele.getRuleConnectivityRefs();
				if( refs != null && refs.size() != 0 ){
					for ( int ndx2 = 0; ndx2 < refs.size(); ndx2++ )
					{
						RuleConnectivityRef crc = (RuleConnectivityRef)refs.get(ndx2);
						// fillSelectionCombo must run right after addRuleRef, because it addresses
						// the newly added row as the last view row.
						_networkTableModel.addRuleRef(crc, ec);
						fillSelectionCombo(ec.first, crc);
						hasRef = true;
		 			}
				}
				else {
					// An element without references still gets an entry with a null reference; it
					// is not shown as a row but getRuleResolutionList still returns a resolution
					// for it.
					_networkTableModel.addRuleRef(null, ec);
				}
			}
		}
		_networkTable.repaint();
		// The table card is shown only when at least one reference was added; otherwise the "No
		// Unresolved Network Connectivity" label is shown.
		if( hasRef && _networkTableModel.getRowCount() > 0 )
		{
			CardLayout cl = (CardLayout)_cardPanel.getLayout();
			cl.show(_cardPanel, "table");
		}
		else
		{
			CardLayout cl = (CardLayout)_cardPanel.getLayout();
			cl.show(_cardPanel, "label");
		}
	}

	/**
	 * Builds the candidate list for the last view row, the one just added, by the reference's
	 * connectivity type. Type 0 gives nodes downstream of the element, type 1 every node of the
	 * system, type 2 matching time-series entries, type 3 the downstream nodes of every junction
	 * element, type 4 the reservoir elements, and type 5 an empty list. A null reference or
	 * element leaves the row without a list.
	 */
	protected void fillSelectionCombo(Element ele, RuleConnectivityRef crc)
	{
		if( crc == null || ele == null)
			return;
		Vector v = null;
		RssSystem sys = ele.getSystem();
		switch( crc.getConnectivityType())
		{
		case 0:
			v = new Vector();
			ArrayList y = new ArrayList();
			sys.getDownstreamNodeList(ele, y);
			v.addAll(y);
			break;
		case 1:
			v = sys.getNodeVector();
			break;
		case 2:
			// Entries here are three-item Vectors of proxy, element type and model variable, built
			// by getModelVariableNodes.
			v = getModelVariableNodes((IndependentVariable)crc.getConnectedReference(), ele);
			if (v == null) {
				break;
			}
			String funOf = null;
			if (crc.getConnectedObject() instanceof ReleaseFuncOpRule) {
				funOf = ((IndependentVariable)crc.getConnectedReference()).buildFunctionOfString((ReleaseFuncOpRule)crc.getConnectedObject());
			} else {
				funOf = ((IndependentVariable)crc.getConnectedReference()).buildFunctionOfString((StorageZone)crc.getConnectedObject());
			}
			if (funOf != null) {
				for (int ndx = 0; ndx < v.size(); ndx++) {
					String val = v.get(ndx).toString();
					// Vector.toString gives "[a, b, c]", so the brackets are stripped and the text
					// split on commas. For "[P, Reservoir, Flow]", nameParts is ["P", "
					// Reservoir", " Flow"]; the entry is preselected when the function-of string
					// contains both "P" and " Flow".
					if (val.startsWith("[")&& val.endsWith("]")) {
						String temp = val.substring(1);
						temp = temp.substring(0, temp.length()-1);
						String[] nameParts = temp.split(",");
						if (nameParts != null && nameParts.length >= 3) {
							if (funOf.indexOf(nameParts[0]) >= 0
									&& funOf.indexOf(nameParts[2]) >= 0) {
								_networkTable.setValueAt(v.get(ndx),
										_networkTable.getRowCount()-1 , 4);
								break;
							}
						}
					}
				}
			}
			break;
		case 3:
			Vector juncs = sys.getElementVectorByClass(JunctionElement.class);
			v = new Vector(juncs.size());
			for (int ndx = 0; ndx < juncs.size(); ndx++) {
				JunctionElement je = (JunctionElement)juncs.get(ndx);
				v.addAll(je.getDownstreamNodes(null));
			}
			break;
		case 4:
			// Reservoirs are sorted and a blank entry is put first, so both search loops start at
			// index 1 to skip it.
			Vector res = sys.getElementVectorByClass(ReservoirElement.class);
			RMASort.quickSort(res);
			res.add(0, "");
			int ndx = _networkTable.getRowCount()-1;
			_networkTable.setComboBoxRowEditor(ndx, 4, res);
			_elementListMap.put(ndx, res);
			// get the default reservoir from the reference
			if (crc.getConnectedReference() instanceof ReservoirElement) {
				ReservoirElement crcres = (ReservoirElement)crc.getConnectedReference();
				boolean found = false;
				for (int ndx1 = 1; ndx1 < res.size();ndx1++) {
					ReservoirElement ce = (ReservoirElement)res.get(ndx1);
					// An exact name match is tried first; only if none is found does a
					// case-insensitive match set the default.
					if (crcres.getName().equals(ce.getName())) {
						_networkTable.setValueAt(ce, _networkTable.getRowCount()-1 , 4);
						found = true;
						break;
					}
				}
				if (!found) {
					for (int ndx1 = 1; ndx1 < res.size();ndx1++) {
						ReservoirElement ce = (ReservoirElement)res.get(ndx1);
						if (crcres.getName().equalsIgnoreCase(ce.getName())) {
							_networkTable.setValueAt(ce, _networkTable.getRowCount()-1 , 4);
							break;
						}
					}
				}
			}
			// Returns directly because the reservoir list was already installed and registered
			// above, so the generic block below must not run again.
			return;
		case 5:
			v = new Vector();
			break;

		}
		if( v != null )
		{
			// Sorting happens before the blank entry is inserted, so the blank stays at index 0
			// and the default searches start at 1.
			RMASort.quickSort(v);
			v.add(0, "");
			int ndx = _networkTable.getRowCount()-1;
			_networkTable.setComboBoxRowEditor(ndx, 4, v);
			_elementListMap.put(ndx, v);
			// get the default node from the reference
			if (crc.getConnectedReference() instanceof RssNode) {
				RssNode crcnode = (RssNode)crc.getConnectedReference();
				for (int ndx1 = 1; ndx1 < v.size(); ndx1++) {
					RssNode node = (RssNode)v.get(ndx1);
					// Nodes are matched by their toString text, exactly first and then ignoring
					// case; the first match becomes the cell value and ends the method.
					if (crcnode.toString().equals(node.toString())) {
						_networkTable.setValueAt(node, _networkTable.getRowCount()-1 , 4);
						return;
					}
				}
				// try case insensitive
				for (int ndx1 = 1; ndx1 < v.size(); ndx1++) {
					RssNode node = (RssNode)v.get(ndx1);
					if (crcnode.toString().equalsIgnoreCase(node.toString())) {
						_networkTable.setValueAt(node, _networkTable.getRowCount()-1 , 4);
						return;
					}
				}
			}
		}
	}

	/**
	 * Collects the system's active time-series proxies whose top parent element type and model
	 * variable begin with the element's type and the variable's name, compared in lower case. Each
	 * match is returned as a three-item Vector of proxy, element type and model variable.
	 * getRuleResolutionList later reads items 0 and 2 back out of the chosen Vector.
	 */
	public Vector getModelVariableNodes(IndependentVariable var, Element ele)
	{
		RssSystem sys = ele.getSystem();
		// use the parent of a reservoir dam or diverted outlet element
		if ((ele instanceof ReservoirDamElement)
				|| (ele instanceof DivertedOutletElement)) {
			// The element's parent is used for type filtering, so a dam or diverted outlet is
			// filtered with its reservoir's type.
			ele = ele.getParent();
		}
		String elementType = ele.getElementType();
		String mvFilter = var.getModelVariable().toString();
		String elementTypeFilter = getFilterString(elementType);
		mvFilter = getFilterString(mvFilter);
		Vector it = sys.getActiveTSProxies(null, 1);
		Vector proxies = sys.getActiveTSProxies(it, 0);
		// for a reservoir element keep only the proxies of its dams, diverted outlets,
		// storage, junction, dam and routing functions
		if (ele.getElementTypeId() == Element.RESERVIOR_ELEMENT_ID) {
			// For a reservoir element the proxies are narrowed first by filterProxyVec.
			proxies = filterProxyVec(proxies, sys);
		}
		int count = proxies.size();
		Vector v = new Vector(count);
		for(int i = 0; i<count; i++)
		{
			TSRecordProxy proxy = (TSRecordProxy)proxies.elementAt(i);
			if( proxy == null)
				continue;
			// Proxies that cannot be traced to an element are dropped; others are classified by
			// their top parent element.
			ele = getElementForTSProxy(sys, proxy);
			if (ele == null) {
				continue;
			}
			ele = ele.getTopParent();
			String eleType = ele.getElementType();
			// As a side effect each kept proxy's full name is set from the system's name for its
			// key string.
			proxy.setFullName(sys.getNameForKeyString(proxy.getName()));
			int vari = proxy.getVariableId();
			ModelVariable mv = RssModelVariableSet.getModelVariable(vari);
			// Both filters are prefix tests: a type filter of "reservoir" accepts "Reservoir Dam"
			// because the lower-cased text "reservoir dam" starts with it.
			if( passesFilter(eleType, elementTypeFilter))
			{
				if( passesFilter(mv.toString(), mvFilter))
				{
					Vector v2 = new Vector(3);
					v2.add(proxy);
					v2.add(eleType);
					v2.add(mv);
					v.add(v2);
				}
			}
		}
		return v;
	}

	/**
	 * Determines the element that is the parent of the passed in TSRecordProxy.
	 */
	private Element getElementForTSProxy(RssSystem sys, TSRecordProxy proxy)
	{
		// For a node location, the upstream element is preferred if it computes the node, then the
		// downstream element if it does; if neither computes the node the result is null.
		if( proxy == null)
			return null;
		TSLocation loc = proxy.getParent();
		if( loc == null)
			return null;
		Element ele = null;
		if( loc instanceof Element)
			ele = (Element)loc;
		else
			if (loc instanceof Function)
			{
				ele = ((Function)loc).getElement();
			}
			else
				if (loc instanceof RssNode)
				{
					// If this is a junction element....
					Element uppEle = ((RssNode)loc).getUpstreamElement();
					if( uppEle != null && uppEle.isNodeComputed((RssNode)loc))
					{
						return uppEle;
					}
					Element dwnEle = ((RssNode)loc).getDownstreamElement();
					if( dwnEle != null && dwnEle.isNodeComputed((RssNode)loc))
					{
						return dwnEle;
					}
				}
		return ele;
	}

	/**
	 * Keeps proxies whose element is a reservoir dam or diverted outlet, or whose function is a
	 * Storage, Junction, Dam or Routing; proxies with no element are dropped.
	 */
	private Vector filterProxyVec(List proxies, RssSystem sys)
	{
		Vector v = new Vector(proxies.size());
		for (int ndx = 0; ndx < proxies.size(); ndx++) {
			TSRecordProxy proxy = (TSRecordProxy) proxies.get(ndx);
			Element nele = getElementForTSProxy(sys, proxy);
			if (nele != null &&
					(nele instanceof ReservoirDamElement
							|| (nele instanceof DivertedOutletElement)
							|| nele.getFunction() instanceof Storage
							|| nele.getFunction() instanceof Junction
							|| nele.getFunction() instanceof Dam
							|| nele.getFunction() instanceof Routing))
			{
				String tName = sys.getNameForKeyString(proxy.getName());
				if (tName.indexOf("Gate") >= 0) {
					System.out.println("filterProxyVec:proxy=" + proxy.getName()
											+ " " + proxy.toString());
				}
				v.add(proxy);
			}
		}
		return v;
	}

	/**
	 * Determines whether or not the passed in text passes the filter
	 */
	private boolean passesFilter(String text, String filter)
	{
		// An empty or null filter accepts everything, including null text; otherwise null text is
		// rejected.
		if( filter == null || filter.length() == 0)
			return true;
		if( text == null)
			return false;
		text = text.toLowerCase();
		return text.startsWith(filter);

	}

	private String getFilterString(String str)
	{
		// Null becomes an empty filter, which passesFilter treats as matching everything.
		return str == null ? "" : str.toLowerCase();
	}

	/**
	 * Determines if the Panel is valid to continue clicking 'Next' in a wizard... always true
	 * for this Panel
	 * @return boolean true if this panel has data that is valid and may continue; false if not
	 */
	public boolean isValidPanel()
	{
		return true;
	}


	/**
	 * Return the list of rule resolutions for the current table
	 * @return List objects of RuleResolution objects
	 */
	public List getRuleResolutionList()
	{
		// Commits any open cell edit so the last choice is included in the result.
		_networkTable.commitEdit(true);
		int count = _networkTableModel.getItemCount();
		List list = new ArrayList(count);
		// Iterates every stored entry, not just visible rows, and reads column 4 by raw index
		// through getCell.
		for(int i = 0; i<count; i++)
		{
			RuleConnectivityRef ref = _networkTableModel.getRuleRef(i);
			ElementAssignmentContainer ec = _networkTableModel.getElements(i);
			RuleResolution rr = null;
			Object selection = _networkTableModel.getCell(i, 4);
			// A node or reservoir choice is stored as is; a three-item Vector choice from
			// getModelVariableNodes becomes an IndependentVariableInfo; anything else, such as the
			// blank entry or no choice, yields a resolution with only the reference.
			if (selection instanceof RssNode || selection instanceof ReservoirElement) {
				rr = new RuleResolution(ref, selection);
			} else if (selection instanceof List) {
				List l = (List) selection;
				TSRecordProxy selectedProxy = (TSRecordProxy) l.get(0);
				IndependentVariableInfo info = new IndependentVariableInfo();
				info.tsRecord = selectedProxy;
				info.variable = (ModelVariable) l.get(2);
				info.element = getElementForTSProxy(selectedProxy);
				rr = new RuleResolution(ref, info);
			} else {
				rr = new RuleResolution(ref);
			}
			// Every resolution carries the element assignments of its entry.
			rr.copyAssignments(ec);
			list.add(rr);
		}
		return list;
	}

	/**
	 * Determines the element that is the parent of the passed in TSRecordProxy.
	 */
	private Element getElementForTSProxy(TSRecordProxy proxy)
	{
		// Unlike the two-argument overload, a node location defaults to its upstream element. It
		// switches to the downstream element only when there is no upstream element, or when the
		// downstream element computes the node and the upstream one does not. The result is null
		// only if the chosen neighbour is null.
		if( proxy == null)
			return null;
		TSLocation loc = proxy.getParent();
		if( loc == null)
			return null;
		Element ele = null;
		if( loc instanceof Element)
			ele = (Element)loc;
		else
			if (loc instanceof Function)
			{
				ele = ((Function)loc).getElement();
			}
			else
				if (loc instanceof RssNode)
				{
					ele = ((RssNode)loc).getUpstreamElement();
					Element dwnEle = ((RssNode)loc).getDownstreamElement();
					if (ele == null || (dwnEle != null && !ele.isNodeComputed((RssNode)loc)
							&& dwnEle.isNodeComputed((RssNode)loc))) {
						ele = dwnEle;
					}
				}
		return ele;
	}

	/**
	 * Table Model for displaying and editing the resolving of remaining network connectivity
	 */
	public class ResolveNetworkTableModel extends AbstractRmaTableModel {
		List _ruleRefs = new ArrayList();



		ResolveNetworkTableModel()
		{
			m_columnNames = new String[]{"Import into\nNetwork Element","Import from\nNetwork Element",
					" \nRule/Zone", "References\nElement","Select\nNetwork Element"};
		}

		@Override
		public int getRowCount() {
			int ret = 0;
			if( _ruleRefs == null)
				return ret;
			for(int i = 0; i<_ruleRefs.size(); i++)
			{
				TableContainer tc = (TableContainer)_ruleRefs.get(i);
				if (tc.ruleRef != null) {
					ret++;
				}
			}
			return ret;
		}

		public int getItemCount()
		{
			if( _ruleRefs == null)
				return 0;
			return _ruleRefs.size();
		}

		public void addRuleRef(RuleConnectivityRef ref, ElementAssignmentContainer ec)
		{
			_ruleRefs.add(new TableContainer(ref, ec));
			int ndx = _ruleRefs.size()-1;
			// Row-inserted events fire only for references whose connectivity type is not
			// STATE_VARIABLE.
			if (ref != null && ref.getConnectivityType() != RuleConnectivityRef.STATE_VARIABLE) {
				fireTableRowsInserted(ndx, ndx);
			}

		}

		public RuleConnectivityRef getRuleRef(int ndx)
		{
			if( ndx >= 0 && ndx < _ruleRefs.size())
			{
				TableContainer tc = (TableContainer)_ruleRefs.get(ndx);
				return tc.ruleRef;
			}
			return null;
		}

		public ElementAssignmentContainer getElements(int ndx)
		{
			if( ndx >= 0 && ndx < _ruleRefs.size())
			{
				TableContainer tc = (TableContainer)_ruleRefs.get(ndx);
				return tc.elements;
			}
			return null;
		}

		@Override
		public boolean isCellEditable(int iRow, int iColumn) {
			// Only column 4, the network element selection, is editable.
			return iColumn != 4 ? false : true;
		}

		@Override
		public Object getValueAt(int iRow, int iColumn) {
			return getValueAtPrivate(iRow, iColumn, true);
		}

		private Object getValueAtPrivate(int iRow, int iColumn, boolean divertViewRows) {
			// The bounds check uses the full entry count before any view-to-storage mapping.
			if( iRow >= _ruleRefs.size() || iRow < 0)
				return null;
			int selRow = iRow;
			if (divertViewRows) {
		    	selRow = fixupRow(iRow);
		    }
			// Unmapped rows, missing containers and null references all read as an empty string.
			if (selRow == -1) {
				return "";
			}
			TableContainer tc = (TableContainer)_ruleRefs.get(selRow);
			if (tc == null) {
				return "";
			}
			if( tc.ruleRef == null)
				return "";
			ElementAssignmentContainer ec = tc.elements;
			switch(iColumn)
			{
			case 0:
				return ec.first;
			case 1:
				return ec.second;
			case 2:
				return tc.ruleRef.getConnectedObject();
			case 3:
				// An IndependentVariable reference is shown as its function-of string, built from
				// the connected object as either a ReleaseFuncOpRule or a StorageZone.
				Object obj = tc.ruleRef.getConnectedReference();
				if(obj instanceof IndependentVariable)
				{
					if (tc.ruleRef.getConnectedObject() instanceof ReleaseFuncOpRule) {
						return ((IndependentVariable)obj).buildFunctionOfString((ReleaseFuncOpRule)tc.ruleRef.getConnectedObject());
					} else {
						return ((IndependentVariable)obj).buildFunctionOfString((StorageZone)tc.ruleRef.getConnectedObject());
					}
				}
				return obj;
			case 4:
				return tc.selection;
			}
			return null;
		}

		/**
		 * Reads by storage index without row mapping, so callers walking getItemCount entries,
		 * hidden ones included, see the matching container.
		 */
		public Object getCell(int iRow, int iColumn) {
			return getValueAtPrivate(iRow, iColumn, false);
		}

		/**
		 * Maps a view row to the index of the entry with the matching count of non-null
		 * references. For entries [A, null, B], view row 1 reaches found == 1 at index 2 and
		 * returns 2. A row beyond the visible count returns -1.
		 */
		private int fixupRow(int row) {
			int found = -1;
	    	int viewRow = -1;
			for (viewRow = 0; viewRow < _ruleRefs.size(); viewRow++) {
				TableContainer tc = (TableContainer)_ruleRefs.get(viewRow);
				if (tc.ruleRef != null) {
					found++;
				}
				if (found == row) {
					break;
				}
			}
			if (found == row) {
				return viewRow;
			}
			return -1;
		}

		@Override
		public void setValueAt(Object value, int iRow, int iColumn) {
			// View rows are mapped to storage indices here too; only column 4 is stored, and other
			// columns ignore writes.
			if( iRow >= _ruleRefs.size() || iRow < 0)
				return;
			int selRow = fixupRow(iRow);
			if (selRow == -1) {
				return;
			}
			TableContainer tc = (TableContainer)_ruleRefs.get(selRow);
			switch(iColumn)
			{
			case 4:
				tc.selection = value;
				break;
			}
		}

		public void clearAll()
		{
			_ruleRefs.clear();
		}

		/**
		 * One stored entry: the reference, or null for a hidden entry; the assignments it came
		 * with; and the user's current column 4 choice.
		 */
		class TableContainer
		{
			RuleConnectivityRef ruleRef;
			Object selection;
			ElementAssignmentContainer elements;

			TableContainer(RuleConnectivityRef ref, ElementAssignmentContainer ec)
			{
				ruleRef = ref;
				elements = ec;
			}
		}
	}
}
