/*
 * Dialog panel for adding water quality elements to a region. A combo box of regions sits in the
 * top row and a mover panel of elements fills the rest. `setData` loads the regions and the
 * available and already-chosen elements. The caller then reads the chosen region and the elements
 * on the mover's selected side.
 */
package hec.rss.wq.client.geometry;

import hec.gui.MoverPanel;
import hec.rss.wq.util.WqI18n;
import hec.wqenginecore.geometry.SubDomain;
import hec.wqengineimpl.region.WQRegion;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaJComboBox;
import rma.swing.list.RmaListModel;

/**
 * Picks the region that selected water quality elements are added to, and which of them to add.
 */
public class AddElementToRegionPanel extends JPanel {

	private final RmaJComboBox<WQRegion> _regionComboBox = new RmaJComboBox<>();
	private final MoverPanel _elementMoverPanel = new MoverPanel();

	public AddElementToRegionPanel() {
		setLayout(new GridBagLayout());
		add(new JLabel(WqI18n.create("Geometry.AddElementToRegion.SelectRegion").getText()),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));
		add(_regionComboBox, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		// Renderers are taken from `RemoveElementsFromRegionPanel`, so regions and elements look
		// the same in both panels.
		_regionComboBox.setRenderer(new RemoveElementsFromRegionPanel.RegionCellRenderer());
		_elementMoverPanel.setAvailableListLabel("Available Elements");
		_elementMoverPanel.setSelectedListLabel("Selected Elements");
		_elementMoverPanel.setDescVisible(false);
		_elementMoverPanel.setMoveUpDownVisible(false);
		_elementMoverPanel.setAvailableCellRenderer(new RemoveElementsFromRegionPanel.SubDomainCellRenderer());
		_elementMoverPanel.setSelectedCellRenderer(new RemoveElementsFromRegionPanel.SubDomainCellRenderer());
		// The mover spans both columns of the second row and takes all extra width and height.
		add(_elementMoverPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
	}

	/**
	 * The regions to choose from, the elements left out and the elements to add.
	 */
	public void setData(List<WQRegion> regions, List<SubDomain> available, List<SubDomain> selected) {
		_regionComboBox.setModel(new RmaListModel(false, regions));
		// Preselects the first region so that `getSelectedRegion` has a value as soon as any
		// region is given. An empty list leaves nothing selected.
		if (!regions.isEmpty()) {
			_regionComboBox.setSelectedIndex(0);
		}
		// The mover is given copies, so it does not work on the lists passed in.
		_elementMoverPanel.setData(new ArrayList<>(available), new ArrayList<>(selected));
	}

	public WQRegion getSelectedRegion() {
		return (WQRegion) _regionComboBox.getSelectedItem();
	}

	public List<SubDomain> getSelectedSubDomains() {
		List<SubDomain> result = new ArrayList<>();
		// Each selected object is cast to `SubDomain`, the type of the lists given to `setData`.
		for (Object obj : _elementMoverPanel.getSelectedObjects()) {
			result.add((SubDomain) obj);
		}
		return result;
	}
}
