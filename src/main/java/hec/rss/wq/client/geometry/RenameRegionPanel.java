/*
 * Collects a region rename through a combo box of regions, a text field for the new name and a
 * text area holding the description. Choosing a region copies its description into the text area;
 * the name field is not filled from the region. Callers read back the chosen region, the typed
 * name and the description through the getters once the user is done.
 */
package hec.rss.wq.client.geometry;

import hec.wqenginecore.Region;
import hec.wqengineimpl.region.WQRegion;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJTextArea;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;

public class RenameRegionPanel extends JPanel {
	
	RmaJComboBox<WQRegion> _regionComboBox;
	RmaJTextField _nameTextField;
	RmaJTextArea _descriptionField;
	/**
	 * setRegionList replaces this field. The combo box listener reads the selection from it, so it
	 * must stay the combo box's model.
	 */
	RmaListModel<WQRegion> _listModel = new RmaListModel<>();

	/**
	 * Creates new form RenameRegionPanel
	 */
	public RenameRegionPanel() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		add(new JLabel("Old Region Name:"),
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));

		add(new JLabel("New Region Name:"),
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 0, 0), 0, 0));

		add(new JLabel("Description:"),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(5, 5, 5, 0), 0, 0));

		_regionComboBox = new RmaJComboBox<>();
		_regionComboBox.setRenderer(new RegionListCellRenderer());
		_regionComboBox.addActionListener(new RegionComboBoxActionListener(this));
		gbc = new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 5), 0, 0);
		add(_regionComboBox, gbc);

		_nameTextField = new RmaJTextField();
		gbc = new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 5), 0, 0);
		add(_nameTextField, gbc);

		_descriptionField = new RmaJTextArea();
		gbc = new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 5, 0, 5), 0, 0);
		JScrollPane scrollPane = new JScrollPane(_descriptionField);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add(scrollPane, gbc);
	}

	/**
	 * Clears both text fields first, then installs a new model. Selecting index 0 fires the combo
	 * listener, which fills in the first region's description; with an empty list both fields stay
	 * blank.
	 */
	public void setRegionList(List<WQRegion> regionList) {
		this._nameTextField.setText("");
		this._descriptionField.setText("");
		this._listModel = new RmaListModel<>(false, regionList);
		_regionComboBox.setModel(_listModel);
		if (!regionList.isEmpty()) {
			_regionComboBox.setSelectedIndex(0);
		}

	}

	/**
	 * Overrides Component.getName, so any Swing code that asks for this panel's name gets the
	 * typed new region name.
	 */
	public String getName() {
		return _nameTextField.getText();
	}

	public String getDescription() {
		return _descriptionField.getText();
	}

	public Region getSelectedRegion() {
		return (Region) this._regionComboBox.getSelectedItem();
	}

	public static class RegionComboBoxActionListener implements ActionListener {

		private RenameRegionPanel panel;

		public RegionComboBoxActionListener(RenameRegionPanel panel) {
			this.panel = panel;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reads the selection from the panel's list model rather than from the event source. A
			// null selection clears the description.
			Region selItem = (Region) panel._listModel.getSelectedItem();
			panel._descriptionField.setText(selItem != null ? selItem.getDescription() : "");
		}

	}

	static class RegionListCellRenderer implements ListCellRenderer {

		private DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();

		public Component renderRegion(JList<? extends WQRegion> list, WQRegion element, int index, boolean isSelected,
									  boolean cellHasFocus) {
			Component renderer;

			// A null element shows as an empty cell.
			renderer = defaultRenderer.getListCellRendererComponent(list, ((element != null) ? element.getName() : ""),
					index, isSelected, cellHasFocus);

			return renderer;
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
													  boolean cellHasFocus) {
			return renderRegion(list, (WQRegion) value, index, isSelected, cellHasFocus);
		}
	}

}
