/*
 * Master-detail panel with a View on the left of a split pane and, on the right, a CardLayout of
 * editor components for the selected DataSource. setView registers this panel as the view's
 * selection and expansion listener. Each selection then runs switchCardPanel, which saves the
 * outgoing editor, fills the incoming one and swaps the cards. componentMap remembers every
 * DataSource shown so far, and save and validateData walk through it. An optional header sits
 * above the cards and is hidden when any of its visible rules rejects the selection.
 */
package hec.rss.wq.ui;

import hec.rss.wq.client.DataEditorPanel;
import hec.rss.wq.client.boundarycondition.ConstituentJunctionDataSource;
import hec.rss.wq.client.boundarycondition.JunctionConstituentDataSource;
import hec.rss.wq.client.metstation.MetStationDataSource2;
import hec.rss.wq.client.metstation.MetVariableDataSource;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.geometry.SubDomainBoundary;
import hec.wqenginecore.geometry.SubDomainBoundaryRef;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import rma.util.RMAIO;

public class ViewPanel<T extends DataSource> extends JPanel implements View.SelectionListener<T>, TreeExpansionListener {

	/**
	 * The editor now on the card panel; it is removed before the next one is added, so normally
	 * only the empty panel and the current editor are held.
	 */
	private JComponent _prevComponent;
	/**
	 * Scroll pane of the view set last; the next setView copies its scroll offsets.
	 */
	private JScrollPane _prevJsp;
	/**
	 * Last selection, kept only when it is a junction/constituent or constituent/junction source,
	 * so one editor can be shared when the user flips between those two orders.
	 */
	private T _previousItem;
	JSplitPane _splitPane;
	JPanel _editorCardPanel;

	JPanel headerContainer = null;
	JComponent _headerComponent = null;

	/**
	 * Empty by default, so without a header every selection counts as visible.
	 */
	List<ViewDisplayHeader.VisibleRule> _visibleRules = Collections.emptyList();

	View<T, JComponent> _view = null;

	private static final JPanel emptyPanel = new JPanel();

	/**
	 * Keys are every DataSource shown so far and stay until clearPanel, so save and validateData
	 * cover all edited items, not just the current one.
	 */
	Map<DataSource, JComponent> componentMap = new HashMap<DataSource, JComponent>();

	public ViewPanel() {
		initComponents();
	}

	private void initComponents() {
		_splitPane = new JSplitPane();
		setLayout(new BorderLayout());
		add(_splitPane, BorderLayout.CENTER);
		_splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);

		_editorCardPanel = new JPanel(new CardLayout());

		JScrollPane rsp = new JScrollPane(_editorCardPanel );

		_splitPane.setRightComponent(rsp);
		// Fallback card shown when nothing is selected; clearPanel adds it back after removeAll.
		_editorCardPanel.add(emptyPanel, "NoEditorPanel");

		_splitPane.setDividerLocation(200);
	}
	
	/**
	 * When a header component exists, _editorCardPanel moves out of its scroll pane into a GridBag
	 * container below the header, and that container replaces the right side. The header row
	 * stretches only horizontally, while the card row takes all extra height.
	 */
	public void setDisplayHeader(ViewDisplayHeader header){
		if(header == null)
			return;

		_headerComponent = header.getComponent();

		if (_headerComponent == null)
			return;

		headerContainer = new JPanel();
		headerContainer.setLayout(new GridBagLayout());

		headerContainer.add(_headerComponent,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		headerContainer.add(_editorCardPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


		_splitPane.setRightComponent(headerContainer);

		List<ViewDisplayHeader.VisibleRule> visibleRules = header.getVisibleRules();
		// A null rule list becomes an empty list, so the loop in switchCardPanel needs no null
		// check.
		_visibleRules = (visibleRules != null ? visibleRules : Collections.<ViewDisplayHeader.VisibleRule>emptyList());
	}

	public void setView(View<T, JComponent> view) {
		Logger.getLogger(this.getClass().getName()).fine("ViewPanel: View being set");
		this._view = view;

		JComponent comp = _view.getComponent();
		// A view that is already a scroll pane is used as is, so it is not wrapped in a second
		// scroll pane.
		JScrollPane jsp = comp instanceof JScrollPane ? (JScrollPane) comp : new JScrollPane(comp);

		_splitPane.setLeftComponent(jsp);

		_view.addSelectionListener(this);
		_view.addExpansionListener(this);

		DataSource obj = _view.getSelectedObject();

		// The divider location is read before the layout changes, so the deferred task can restore
		// it once the new left component has been laid out.
		final int pos = _splitPane.getDividerLocation();

		// An existing selection gets its editor at once; otherwise the empty card is shown.
		if (obj != null) {
			switchCardPanel((T) obj);
		} else {
			CardLayout clayout = (CardLayout) _editorCardPanel.getLayout();
			clayout.show(_editorCardPanel, "NoEditorPanel");
		}

		// After layout: fix the view's minimum width, restore the divider
		// location and carry over the previous scroll positions.
		SwingUtilities.invokeLater(() -> {
			// Setting the minimum width to the preferred width stops the divider from squeezing
			// the view narrower than its content.
			Dimension curr = jsp.getPreferredSize();
			jsp.setMinimumSize(new Dimension(curr.width, 0));

			_splitPane.setDividerLocation(pos);

			int hValue = 0;
			int vValue = 0;

			// On the first setView there is no previous pane, so both offsets start at 0.
			if (_prevJsp != null) {
				hValue = _prevJsp.getHorizontalScrollBar().getValue();
				vValue = _prevJsp.getVerticalScrollBar().getValue();
			}

			jsp.getHorizontalScrollBar().setValue(hValue);
			jsp.getVerticalScrollBar().setValue(vValue);

			_prevJsp = jsp;
		});

	}

	@Override
	public void valueChanged(SelectionEvent<T> event){
		T selection = event.getSelectionSource();
		switchCardPanel(selection);
	}

	public void clearPanel() {
		componentMap.clear();

		_editorCardPanel.removeAll();
		_editorCardPanel.add(emptyPanel, "NoEditorPanel");
	}

	/**
	 * Only met variable and met station sources have copies to discard; any other selection,
	 * including null, is left alone.
	 */
	public void clearCache() {
		T component = _view.getSelectedObject();

		if(component instanceof MetVariableDataSource) {
			MetVariableDataSource metVariableDataSource = (MetVariableDataSource) component;
			metVariableDataSource.clearDataSourcesCopy();
		}

		if(component instanceof MetStationDataSource2) {
			MetStationDataSource2 metVariableDataSource = (MetStationDataSource2) component;
			metVariableDataSource.clearCopy();
		}
	}

	/**
	 * Picks the editor for the new selection, lets the outgoing DataEditorPanel save its data,
	 * records the selection, lets the incoming editor fill itself, swaps the card and updates the
	 * header's visibility. Example: moving from a constituent/junction item to the
	 * junction/constituent item with the same boundary id, junction id and constituent id gives
	 * the new item the same editor component instead of building another.
	 */
	private void switchCardPanel(T selection) {
		String name = NoEditorName;
		if(selection != null) {
			JComponent currentComponent = null;

			// When switching between the junction/constituent and constituent/junction
			// views of the same boundary, reuse the matching editor component.
			if (_previousItem instanceof ConstituentJunctionDataSource && selection instanceof JunctionConstituentDataSource) {
				JunctionConstituentDataSource juncConsItem = (JunctionConstituentDataSource) selection;
				ConstituentJunctionDataSource consJunc = findMatchingDataSource(juncConsItem);
				if (consJunc != null) {
					currentComponent = consJunc.getComponent();
					juncConsItem.setComponent(currentComponent);
				}
			} else if (_previousItem instanceof JunctionConstituentDataSource && selection instanceof ConstituentJunctionDataSource) {
				ConstituentJunctionDataSource consJuncItem = (ConstituentJunctionDataSource) selection;
				JunctionConstituentDataSource juncCons = findMatchingDataSource(consJuncItem);
				if (juncCons != null) {
					currentComponent = juncCons.getComponent();
					consJuncItem.setComponent(currentComponent);
				}
			} else {
				currentComponent = selection.getComponent();
			}

			// Falls back to the selection's own component when no matching counterpart has been
			// cached.
			if (currentComponent == null) {
				currentComponent = selection.getComponent();
			}

			// The outgoing editor saves before the new one fills. When the previous item was one
			// of the two boundary views, the saved data also becomes its boundary condition's
			// selected data source.
			if (_prevComponent instanceof DataEditorPanel) {
				DataEditorPanel edit = (DataEditorPanel) _prevComponent;
				TimeSeriesDataSource tsd;
				if ((tsd = edit.getSelectedDataSource()) != null) {
					tsd.saveComponent();
					if(_previousItem instanceof JunctionConstituentDataSource ){
						JunctionConstituentDataSource juncDS = (JunctionConstituentDataSource) _previousItem;
						juncDS.getBoundaryCondition().setSelectedDataSource( (Data)tsd.getData());
					}
					else if(_previousItem instanceof ConstituentJunctionDataSource ){
						ConstituentJunctionDataSource consJunction = (ConstituentJunctionDataSource) _previousItem;
						consJunction.getBoundaryCondition().setSelectedDataSource( (Data)tsd.getData());
					}
				}
			}
			// Any other type resets _previousItem, so a later boundary selection is not matched
			// against an old one.
			if(selection instanceof JunctionConstituentDataSource || selection instanceof ConstituentJunctionDataSource)
				_previousItem = selection;
			else _previousItem = null;

			// Looked up before the put below, so the selection's earlier card, if any, is removed
			// rather than added a second time.
			JComponent comp = componentMap.get(selection);

			if(currentComponent instanceof DataEditorPanel){
				DataEditorPanel edit = (DataEditorPanel) currentComponent;
				TimeSeriesDataSource tsd;
				if((tsd = edit.getSelectedDataSource()) != null)
					tsd.fillComponent();
			}

			// The card name follows the Object.toString() form, built from the class name and
			// hashCode, so each selection normally gets its own card name.
			name = selection.getClass().getName() + "@"
					+ Integer.toHexString(selection.hashCode());

			if (comp != null) {
				this._editorCardPanel.remove(comp);
			}

			if (_prevComponent != null) {
				this._editorCardPanel.remove(_prevComponent);
			}

			this._editorCardPanel.add(currentComponent, name);

			// Layout is redone after the swap so the new editor gets its size.
			invalidate();
			revalidate();

			componentMap.put(selection, currentComponent);
			_prevComponent = currentComponent;

		}

		// With a null selection, name is still NoEditorName, so the empty card is shown.
		CardLayout clayout = (CardLayout) _editorCardPanel.getLayout();
		clayout.show(_editorCardPanel, name);

		boolean visible = true;

		// The header stays visible only if every rule accepts the selection, and the first
		// rejection ends the loop. Rules are called with a null selection too.
		for (ViewDisplayHeader.VisibleRule s : _visibleRules) {
			if (!s.isVisible(selection)) {
				visible = false;
				break;
			}
		}

		if (_headerComponent != null)
			_headerComponent.setVisible(visible);

	}

	/**
	 * Finds the cached constituent/junction source with the same boundary id, junction id and
	 * constituent id as the selection, searching only componentMap keys. Returns null when no such
	 * source has been shown yet.
	 */
	private ConstituentJunctionDataSource findMatchingDataSource(JunctionConstituentDataSource selection) {
		ConstituentJunctionDataSource consJunc = null;
		for (DataSource ds : componentMap.keySet()) {
			if (!(ds instanceof ConstituentJunctionDataSource))
				continue;
			ConstituentJunctionDataSource cjd = (ConstituentJunctionDataSource) ds;
			SubDomainBoundary ba = cjd.getBoundary();
			SubDomainBoundaryRef bb = selection.getBoundaryCondition().getBoundaryRef();
			if (ba.getId() == bb.getId() && ba.getJnctId() == bb.getJnctId() && cjd.getConstituent().getId() == selection.getBoundaryCondition().getConstituentId()) {
				consJunc = cjd;
				break;
			}
		}
		return consJunc;
	}

	/**
	 * Same lookup as above for the opposite order: finds a cached junction/constituent source that
	 * matches a constituent/junction selection.
	 */
	private JunctionConstituentDataSource findMatchingDataSource(ConstituentJunctionDataSource selection) {
		JunctionConstituentDataSource juncCons = null;
		for (DataSource ds : componentMap.keySet()) {
			if (!(ds instanceof JunctionConstituentDataSource))
				continue;
			JunctionConstituentDataSource jcd = (JunctionConstituentDataSource) ds;
			SubDomainBoundaryRef ba = jcd.getBoundaryCondition().getBoundaryRef();
			SubDomainBoundary bb = selection.getBoundary();
			if (ba.getId() == bb.getId() && ba.getJnctId() == bb.getJnctId() && selection.getConstituent().getId() == jcd.getBoundaryCondition().getConstituentId()) {
				juncCons = jcd;
				break;
			}
		}
		return juncCons;
	}

	/**
	 * Every entry is validated before any is saved, so one invalid item stops all saves; the
	 * IOException message is shown in an error dialog.
	 */
	public void save() {
		try {
			validateData();
			for(DataSource ds : componentMap.keySet()) {
				ds.save();
			}
		} catch (IOException e) {
			RMAIO.postError(this, e.getMessage(), "Error.");
		}
	}

	public void validateData() throws IOException {
		for (DataSource ds : componentMap.keySet()) {
			ds.validateData();
		}
	}

	/**
	 * initComponents and clearPanel use the same text as a literal, and the fallback card is found
	 * only while both stay equal to this constant.
	 */
	final static String NoEditorName = "NoEditorPanel";

	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		Object sourceOb;

		// After an expansion, widens the divider to the tree's preferred width, but never narrows
		// it.
		if ((sourceOb = event.getSource()) instanceof JTree) {
			JTree sourceTree = (JTree) sourceOb;
			int width = sourceTree.getPreferredSize().width;

			if (width > _splitPane.getDividerLocation())
				_splitPane.setDividerLocation(width);
		}

	}

	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		// Collapsing leaves the divider where it is.
		;
	}
}
