/*
 * Lets the user pick a region in a combo box and move its subdomains between an available list and
 * a selected list in a MoverPanel. The caller supplies a map from each region to two lists: index
 * 0 holds the available subdomains and index 1 the selected ones. The panel shows one region's
 * pair at a time. Each time the region changes, and each time getData is called, the mover
 * contents are written back into the lists of the region being left, clearing and refilling them
 * in place, so the caller's own lists change.
 */
package hec.rss.wq.client.geometry;

import hec.gui.MoverPanel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.region.WQRegion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

public class RemoveElementsFromRegionPanel extends JPanel {

	RmaJComboBox<WQRegion> _regionComboBox;
	MoverPanel _elementMoverPanel;
	WQRegion _selectedRegion = null;
	/**
	 * This is an empty map until setData is called. Each region offered in the combo box needs an
	 * entry holding at least two lists.
	 */
	Map<WQRegion, List<List<SubDomain>>> dataList = Collections.emptyMap() ; // map of region to
	// available and selected
	// water quality elements

	/**
	 * Creates new form RemoveElementsFromRegionPanel
	 */
	public RemoveElementsFromRegionPanel() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		setLayout(new GridBagLayout());

		add(new JLabel(WqI18n.create("Geometry.AddElementToRegion.SelectRegion").getText()),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));

		_regionComboBox = new RmaJComboBox<>();
		GridBagConstraints gridBagConstraints = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
		add(_regionComboBox, gridBagConstraints);

		_regionComboBox.addActionListener(e -> regionChanged());

		_elementMoverPanel = new MoverPanel();
		_elementMoverPanel.setAvailableListLabel("Available Elements");
		_elementMoverPanel.setSelectedListLabel("Selected Elements");
		_elementMoverPanel.setDescVisible(false);
		_elementMoverPanel.setMoveUpDownVisible(false);
		_elementMoverPanel.setAvailableCellRenderer(new SubDomainCellRenderer());
		// Both lists show only each subdomain's name.
		_elementMoverPanel.setSelectedCellRenderer(new SubDomainCellRenderer());

		gridBagConstraints = new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new java.awt.Insets(5, 0, 5, 0), 0, 0);

		this.add(_elementMoverPanel, gridBagConstraints);
	}

	/**
	 * Writes the mover panel's current contents back into the selected region's lists in place.
	 * The objects in the mover panel are cast to SubDomain, so only subdomains may be loaded into
	 * it. With no region selected, nothing is written.
	 */
	private void commitData() {
		if (_selectedRegion != null) {
			List<List<SubDomain>> valList = dataList.get(_selectedRegion);
			List<SubDomain> availList = valList.get(0);
			List<SubDomain> selectedList = valList.get(1);

			Object[] selectedArr = _elementMoverPanel.getSelectedObjects();
			Object[] availSubdomains = _elementMoverPanel.getAvailableObjects();

			availList.clear();
			for (Object obj : availSubdomains) {
				availList.add((SubDomain) obj);
			}
			selectedList.clear();
			for (Object obj : selectedArr) {
				selectedList.add((SubDomain) obj);
			}
		}
	}

	/**
	 * commitData runs before _selectedRegion is replaced, so the edits are saved to the region
	 * being left and not to the new one. The mover is then cleared, and it stays empty if the new
	 * selection is null.
	 */
	private void regionChanged() {
		commitData();
		_selectedRegion = (WQRegion) _regionComboBox.getSelectedItem();
		_elementMoverPanel.clearForm();
		if (_selectedRegion != null) {
			List<List<SubDomain>> valList = dataList.get(_selectedRegion);
			_elementMoverPanel.setData(valList.get(0), valList.get(1));
		}
	}

	/**
	 *
	 * @param regions
	 * @param initRegion
	 * @param data : Map of region to Lists where each region is associated with a list of available
	 * subdomains and a list of selected subdomains
	 */
	public void setData(List<WQRegion> regions, WQRegion initRegion, Map<WQRegion, List<List<SubDomain>>> data) {
		_regionComboBox.setModel(new RmaListModel(false, regions));
		_regionComboBox.setRenderer(new RegionCellRenderer());
		_elementMoverPanel.clearForm();

		// The map is assigned before a region is selected, because selecting fires regionChanged,
		// which reads this map for the new region.
		this.dataList = data;

		// With no initial region, the first region is selected if there is one; an empty list
		// leaves the mover empty.
		if (initRegion != null) {
			_regionComboBox.setSelectedItem(initRegion);
		} else if (!regions.isEmpty()) {
			_regionComboBox.setSelectedIndex(0);
		}
	}

	/**
	 *
	 * @return Map of region to the lists of available and selected Subdomains.
	 */
	public Map<WQRegion, List<List<SubDomain>>> getData() {
		// Commits first, so the returned map includes edits made to the region still on screen.
		commitData();
		return this.dataList;
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		JFrame frame = new JFrame();
		Container pane = frame.getContentPane();
		AddElementToRegionPanel panel = new AddElementToRegionPanel();
		pane.add(panel, BorderLayout.CENTER);
		Dimension size = new Dimension(620, 500);
		frame.setLocation(250, 250);
		frame.setSize(size);
		frame.setMinimumSize(new Dimension(620, 500));
		frame.setVisible(true);
	}

	/**
	 * Delegates to a DefaultListCellRenderer with the region's name as the text, so selection and
	 * focus colours stay those of the default renderer.
	 */
	public static class RegionCellRenderer implements ListCellRenderer {

		private DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		/**
		 * element may be null, which shows an empty cell. Otherwise only its name is shown.
		 */
		public Component renderRegion(JList<? extends WQRegion> list, WQRegion element, int index, boolean isSelected,
									  boolean cellHasFocus) {
			Component renderer;

			renderer = defaultRenderer.getListCellRendererComponent(list, element == null ? "" : element.getName(),
					index, isSelected, cellHasFocus);

			return renderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
													  boolean cellHasFocus) {
			return renderRegion(list, (WQRegion) value, index, isSelected, cellHasFocus);
		}
	}

	public static class SubDomainCellRenderer implements ListCellRenderer {

		private DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		/**
		 * Shows only the subdomain name, passed as text to the default renderer.
		 */
		public Component renderSubDomain(JList<? extends SubDomain> list, SubDomain element, int index,
										 boolean isSelected, boolean cellHasFocus) {
			Component renderer;

			renderer = defaultRenderer.getListCellRendererComponent(list, element.getName(), index, isSelected,
					cellHasFocus);

			return renderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
													  boolean cellHasFocus) {
			return renderSubDomain(list, (SubDomain) value, index, isSelected, cellHasFocus);
		}
	}

}
