/*
 * Lets the user pick one existing region from a combo box, labeled by a localized prompt. setData
 * copies and sorts the given regions by name, installs them with a name-only renderer and picks
 * the initial selection; getSelectedRegion then reads back whatever the combo box holds.
 */
package hec.rss.wq.client.geometry;

import hec.rss.wq.util.WqI18n;
import hec.wqengineimpl.region.WQRegion;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

public class DeleteRegionPanel extends JPanel {
	private RmaJComboBox<WQRegion> _comboBox;
	/**
	 * Shows each region by its name instead of the region object's own string form; the combo box
	 * passes each row value through here.
	 */
	public static class RegionCellRenderer implements ListCellRenderer {
		private DefaultListCellRenderer renderer = new DefaultListCellRenderer();

		public Component renderRegion(JList<? extends WQRegion> list, WQRegion region, int index, boolean isSelected, boolean cellHasFocus) {
			return renderer.getListCellRendererComponent(list, region.getName(), index, isSelected, cellHasFocus);
		}

		@Override
		@SuppressWarnings({"unchecked"})
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			return renderRegion(list, (WQRegion)value, index, isSelected, cellHasFocus);
		}
	}

	/**
	 * Orders regions by String.compareTo on their names, which is case-sensitive, so "Zeta" sorts
	 * before "alpha" because uppercase letters come first.
	 */
	private static class RegionNameComparator implements Comparator {
		public int compareNames(WQRegion region1, WQRegion region2) {
			return region1.getName().compareTo(region2.getName());
		}

		public int compare(Object obj1, Object obj2) {
			return compareNames((WQRegion)obj1, (WQRegion)obj2);
		}
	}

	public DeleteRegionPanel() {
		initComponents();
	}

	private void initComponents() {
        setLayout(new GridBagLayout());

		JLabel label = new JLabel(WqI18n.create("DeleteRegion.Label").getText());
		add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));

		_comboBox = new RmaJComboBox<>();
		GridBagConstraints constraints = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
		add(_comboBox, constraints);
	}

	public void setData(List<WQRegion> regions, WQRegion currentSelected) {
		// Sorting a copy leaves the caller's list in its given order.
		List<WQRegion> sortedRegions = new ArrayList<>(regions);
		sortedRegions.sort(new RegionNameComparator());
		RmaListModel model = new RmaListModel(false, sortedRegions);
		_comboBox.setModel(model);
		_comboBox.setRenderer(new RegionCellRenderer());
		// Selecting the first row first means a region is preselected even when no currentSelected
		// is given; a non-null currentSelected then replaces that choice.
		if ( model.size() > 0 ) {
			_comboBox.setSelectedIndex(0);
		}
		if ( currentSelected != null ) {
			_comboBox.setSelectedItem(currentSelected);
		}
	}

	public WQRegion getSelectedRegion() {
		return (WQRegion)_comboBox.getSelectedItem();
	}
}
