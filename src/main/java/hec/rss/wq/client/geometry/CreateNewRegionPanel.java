package hec.rss.wq.client.geometry;

import hec.gui.MoverPanel;
import hec.gui.NameDescriptionPanel;
import hec.wqenginecore.geometry.SubDomain;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Panel displayed to the user in a dialog upon attempting
 * to create a new geometry region. It consists of dual lists
 * with both a list of available geometry elements and a list
 * of selected elements along with a name and description
 * text entry fields.
 */
public class CreateNewRegionPanel extends JPanel {
	NameDescriptionPanel _nameDescriptionPanel;

	/**
	 * Shows each SubDomain by its name instead of its toString. Every entry in the lists must be a
	 * SubDomain, or the cast in getListCellRendererComponent throws ClassCastException.
	 */
	private static class SubDomainRenderer implements ListCellRenderer {
		private DefaultListCellRenderer renderer = new DefaultListCellRenderer();

		public Component renderDomain(JList<? extends SubDomain> list, SubDomain domain, int index, boolean isSelected, boolean cellHasFocus) {
			return renderer.getListCellRendererComponent(list, domain.getName(), index, isSelected, cellHasFocus);
		}

		@Override
		@SuppressWarnings({"unchecked"})
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			return renderDomain(list, (SubDomain)value, index, isSelected, cellHasFocus);
		}
	}

	MoverPanel _moverPanel2;

	public CreateNewRegionPanel() {
		initComponents();
	}

	private void initComponents() {
        setLayout(new GridBagLayout());

		_nameDescriptionPanel = new NameDescriptionPanel();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.insets = new Insets(5, 5, 0, 5);
		add(_nameDescriptionPanel, constraints);

		_moverPanel2 = new MoverPanel();
		// Each list gets its own renderer instance, so the two lists do not share one
		// DefaultListCellRenderer component.
		_moverPanel2.setAvailableCellRenderer(new SubDomainRenderer());
		_moverPanel2.setSelectedCellRenderer(new SubDomainRenderer());
		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.gridx = 0;
		constraints2.gridy = 1;
		constraints2.anchor = GridBagConstraints.NORTHWEST;
		constraints2.fill = GridBagConstraints.BOTH;
		constraints2.gridwidth = 1;
		constraints2.gridheight = 1;
		constraints2.weightx = 1;
		// Only this row has weighty 1, so the mover lists take all extra height on resize. The
		// name/description row above keeps its preferred height.
		constraints2.weighty = 1;
		constraints2.insets = new Insets(5, 5, 5, 5);
		add(_moverPanel2, constraints2);
		_moverPanel2.setMoveUpDownVisible(false);
		_moverPanel2.setAvailableListLabel("Available Elements");
		_moverPanel2.setSelectedListLabel("Selected Elements");
		_moverPanel2.setDescVisible(false);
	}

	/**
	 * Sets up the panel with listing of elements. The first
	 * argument lists the element that are available to the
	 * user to select from and the second is the list of
	 * elements that are currently selected.
	 * @param items - the list of elements available for the user to select from
	 * @param selectedItems - the list of elements selected for the new geometry region
	 */
	public void setData(List<SubDomain> items, List<SubDomain> selectedItems) {
		// Until this is called, both lists are empty.
		_moverPanel2.setData(items, selectedItems);
	}

	/**
	 * Returns the name of the new region entered by the user
	 */
	@Override
	public String getName() {
		return _nameDescriptionPanel.getName();
	}

	/**
	 * Returns the description of the new region entered by the
	 * user
	 */
	public String getDescription() {
		return _nameDescriptionPanel.getDescription();
	}

	/**
	 * Returns the list of elements selected by the user for
	 * the new region
	 */
	public List getSelectedItems() {
		// Returns the mover panel's selected objects as a raw List, so callers must cast each
		// entry.
		return _moverPanel2.getSelectedObjectsVector();
	}
}
