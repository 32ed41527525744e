/*
 * Modal picker that lists a network's elements in a three-column table and lets the user check one
 * of them for an observed station reference. The caller first calls fillTable, which stores the
 * network and fills unchecked rows while dropping excluded names. Then it calls
 * setObservedStation, which checks the row matching the reference's current element.
 * checkBoxSelected keeps at most one row checked and a key listener filters rows by name. OK
 * writes the checked element, or null, into the reference and hands it to the consumer. Cancel or
 * closing the window asks first when the dialog is modified.
 */
package hec.rss.wq.client.observeddataset;

import hec.rss.model.Element;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.observeddataset.ObsStationMappingsPanel.ObservedStationRef;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.table.RmaTableModel;

final class ObsStationMappingSelectionDialog extends RmaJDialog {

	private static String title = WqI18n.create("ObsData.Mappings.Selection.Title").getText();
	/**
	 * Receives the updated reference each time okAction runs.
	 */
	private final Consumer<ObservedStationRef> _postSelectionAction;
	private final Window _parent;

	private RmaJTable _table;
	/**
	 * The same sorter is used by the name filter and by the table, so typed text hides rows.
	 */
	private TableRowSorter<RmaTableModel> _sorter;
	private ObservedStationRef _observedStationRef;
	private RmaJTextField _nameFilterField;
	private JCheckBox _tableCheckBox;
	/**
	 * View index of the row most recently checked or unchecked, used to clear the previous check;
	 * starts at 0.
	 */
	private int _selectedRow;
	private ButtonCmdPanel _btnCmdPanel;

	/**
	 * Package-visible because ElementWrapper.toString reads it to render each name cell.
	 */
	RssSystem _selectedNetwork;

	ObsStationMappingSelectionDialog(Window parent, Consumer<ObservedStationRef> postSelectionAction) {
		super(parent, true);
		setTitle(title);
		_postSelectionAction = postSelectionAction;
		_parent = parent;
		setLayout(new GridBagLayout());
		setSize(500, 500);
		buildComponents();
		addListeners();
		// The window listener routes closing through cancelAction, so the confirm prompt's Cancel
		// answer can keep the dialog open.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setLocationRelativeTo(parent);
	}

	private void addListeners() {
		// Column 1 is the Name column, so filtering matches the rendered element names.
		_nameFilterField.addKeyListener(new FilterKeyAdapter(_sorter, _nameFilterField, 1));
		_tableCheckBox.addActionListener(e -> checkBoxSelected());
		_btnCmdPanel.getButton(ButtonCmdPanel.OK_BUTTON).addActionListener(e -> okAction());
		_btnCmdPanel.getButton(ButtonCmdPanel.CANCEL_BUTTON).addActionListener(e -> cancelAction());

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancelAction();
			}
		});

	}

	/**
	 * When modified: Yes commits through okAction, No discards and disposes, and Cancel or
	 * dismissing the prompt leaves the dialog open. fillTable clears the modified flag.
	 */
	final void cancelAction() {
		if (isModified()) {
			int answer = JOptionPane.showConfirmDialog(this,
					WqI18n.create("ObsData.Mappings.Selection.Save.Confirm.msg").getText(),
					WqI18n.create("ObsData.Mappings.Selection.Save.Confirm.title").getText(),
					JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				okAction();
			} else if (answer == JOptionPane.NO_OPTION) {
				dispose();
			}
		} else {
			dispose();
		}

	}

	private void okAction() {
		Element selectedElement = getSelectedElement();
		_observedStationRef.setElement(selectedElement);
		_postSelectionAction.accept(_observedStationRef);
		dispose();
	}

	/**
	 * Returns the element of the first row whose column 0 reads true, or null when no row is
	 * checked; the scan stops at that row even if its wrapper is null.
	 */
	private Element getSelectedElement() {
		Element selectedElement = null;
		for (int i = 0; i  <  _table.getRowCount(); i++) {
			Object valueAt = _table.getValueAt(i, 0);
			if (valueAt != null && Boolean.parseBoolean(valueAt.toString())) {
				ElementWrapper rowRssWrapper = (ElementWrapper) _table.getValueAt(i, 1);				
				if (rowRssWrapper != null) {
					selectedElement = rowRssWrapper.element;
				}
				break;
			}
		}
		return selectedElement;
	}

	// Only one row may be checked at a time.
	private void checkBoxSelected() {
		// The row is captured now, but reading its value is deferred so the read sees the value
		// the checkbox editor has committed to the table.
		int selectedRow = _table.getSelectedRow();
		SwingUtilities.invokeLater(() -> {
			Object valueAt = _table.getValueAt(selectedRow, 0);
			boolean checked = false;
			if (valueAt instanceof Boolean) {
				checked = (Boolean) valueAt;
			}
			// Previous check is cleared only when the new row became checked; e.g. row 2 checked,
			// user checks row 5, so row 2 is set false and 5 is remembered. Unchecking a row only
			// records it.
			if (checked && _selectedRow >= 0 && _selectedRow != selectedRow) {
				_table.setValueAt(false, _selectedRow, 0);
			}
			_selectedRow = selectedRow;
		});
	}

	private void buildComponents() {
		RmaJPanel netNameFilterPanel = new RmaJPanel((new GridBagLayout()));
		_nameFilterField = new RmaJTextField();
		GridBagConstraints gc = new GridBagConstraints();

		// RELATIVE lays components out left to right, and REMAINDER ends the row.
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gc.weightx = 0d;
		gc.weighty = 0d;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.insets = RmaInsets.INSETS5505;
		netNameFilterPanel.add(new JLabel(WqI18n.create("ObsData.Mappings.Selection.NameFilter.Label").getText()), gc);
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		// The label's weight is 0, so this small weight gives the text field all the spare width.
		gc.weightx = 0.001d;
		gc.weighty = 0d;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = RmaInsets.INSETS5505;
		netNameFilterPanel.add(_nameFilterField, gc);
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 0.001d;
		gc.weighty = 0d;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = RmaInsets.INSETS0000;
		// One constraints object is reused, so every field is reset before each add; REMAINDER
		// puts the filter panel on its own row.
		add(netNameFilterPanel, gc);

		// Columns: checkbox, ElementWrapper (text via toString), element type.
		_table = new RmaJTable(this, new String[] { "", WqI18n.create("ObsData.Mappings.Selection.TableColumn.Name").getText(),  WqI18n.create("ObsData.Mappings.Selection.TableColumn.Type").getText()});
		_table.removePopupMenuRowEditingOptions();
		_table.removePopupMenuSumOptions();
		// The returned checkbox is the editor whose action events drive checkBoxSelected.
		_tableCheckBox = _table.setCheckBoxCellEditor(0);
		_sorter = new TableRowSorter<>((RmaTableModel) _table.getModel());
		// Name and type are read-only; only the checkbox column stays editable.
		_table.setColumnEnabled(false, 1);
		_table.setColumnEnabled(false, 2);
		_table.setColumnWidth(0, 18);
		_table.getColumnModel().getColumn(0).setMaxWidth(18);
		_sorter.setSortable(0, false);
		_table.setColumnEnabled(true, 0);
		_table.setRowSorter(_sorter);
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 0.001d;
		// The only nonzero weighty, so the table takes all extra height.
		gc.weighty = 0.001d;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = RmaInsets.INSETS5505;
		add(_table.getScrollPane(), gc);

		_btnCmdPanel = new ButtonCmdPanel();
		_btnCmdPanel.getButton(ButtonCmdPanel.OK_BUTTON).setText(WqI18n.create("ObsData.Mappings.Selection.SelectButton").getText());
		gc.gridx = GridBagConstraints.RELATIVE;
		gc.gridy = GridBagConstraints.RELATIVE;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 0.001d;
		gc.weighty = 0d;
		gc.anchor = GridBagConstraints.SOUTHEAST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = RmaInsets.INSETS5555;
		add(_btnCmdPanel, gc);
	}
		
	/**
	 * The network is stored before rows are added because ElementWrapper.toString reads it. A null
	 * network leaves the table empty, and setModified(false) keeps the fill from counting as a
	 * user edit.
	 */
	final void fillTable(RssSystem currentRssSystem, Set<Element> elements) {
		_selectedNetwork = currentRssSystem;
		_table.deleteCells();
		if (currentRssSystem != null) {
			elements=filterElements(elements);
			for (Element element : elements) {
				Vector vector = new Vector<>();
				vector.add(false);
				vector.add(new ElementWrapper(this, element));
				vector.add(element.getElementType());
				_table.appendRow(vector);
			}
		}
		setModified(false);
	}
	
	private Set<Element> filterElements(Set<Element> elements) {
		// Keeps elements whose display name contains no excluded identifier, e.g. a name
		// containing "L&O" is dropped; returns a new set.
		return elements.stream().filter(element -> getIdentifiersToFilterOut().stream().noneMatch(filterOut -> element.getDisplayName().contains(filterOut))).collect(Collectors.toSet());
	}

	private List<String> getIdentifiersToFilterOut() {
		return List.of("L&O");
	}
		
	/**
	 * Must follow fillTable, since only existing rows are visited; a null reference leaves every
	 * check as it was.
	 */
	final void setObservedStation(ObservedStationRef observedStationRef) {
		_observedStationRef = observedStationRef;
		if (_observedStationRef != null) {
			for (int i = 0; i < _table.getRowCount(); i++) {
				ElementWrapper rowRssWrapper = (ElementWrapper) _table.getValueAt(i, 1);
				// Exactly the rows whose element equals the reference's element are checked; all
				// others are unchecked.
				if (rowRssWrapper != null  && rowRssWrapper.element.equals(observedStationRef.getElement())) {
					_table.setValueAt(true, i, 0);
					_selectedRow = i;
				} else {
					_table.setValueAt(false, i, 0);
				}
			}
		}
	}
}
