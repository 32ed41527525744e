/*
 * Lets the user edit an intake's geometry in a titled Swing panel: a rectangular or circular shape
 * choice, the dimensions for each shape, an invert elevation and where the intake opens from. The
 * two shape radio buttons share a ButtonGroup and both call radioSelectionChanged, which enables
 * only the dimension fields of the selected shape. fillForm copies an IntakeGeometry into the
 * widgets as length values in the workspace unit system, and saveForm copies the widgets back into
 * a caller-supplied geometry. clearForm blanks the numeric fields, and main shows the panel alone
 * in a frame.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.rss.model.IntakeGeometry;
import hec.rss.model.IntakeOpening;
import hec.rss.model.IntakeOpeningType;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJRadioButton;
import rma.swing.list.RmaListModel;

public class IntakeGeometryPanel extends JPanel {

	public IntakeGeometryPanel() {
		initComponents();
	}
	
	/**
	 * Lays the panel out as a two-column grid. Column 0 holds labels, and column 1 holds inputs
	 * with weightx 1 so they stretch horizontally. Each radio button spans both columns, and the
	 * dimension labels are indented 25 pixels so they sit under their shape's button.
	 */
	private void initComponents() {
		setBorder(BorderFactory.createTitledBorder("Intake Geometry"));
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(new GridBagLayout());
		_rectangleRadioButton = new RmaJRadioButton("Rectangular");
		_rectangleRadioButton.setMargin(new Insets(0,0,0,0));	
		gbc = new GridBagConstraints(0,0,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0);
		add(_rectangleRadioButton,gbc);		
		
		RmaJLabel lengthLabel = new RmaJLabel("Height (%S):");
		gbc = new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,25,0,0),0,0);
		add(lengthLabel,gbc);
		// The field labelled Height is read and written as the geometry's rectangular length in
		// fillForm and saveForm.
		_lengthTextField = new RmaJDecimalField();		
		lengthLabel.setLabelFor(_lengthTextField);
		gbc = new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0);
		add(_lengthTextField,gbc);
		
		RmaJLabel widthLabel = new RmaJLabel("Width (%S):");
		gbc = new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,25,0,0),0,0);
		add(widthLabel,gbc);
		_widthTextField = new RmaJDecimalField();
		widthLabel.setLabelFor(_widthTextField);
		gbc = new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0);
		add(_widthTextField,gbc);
		
		_circularRadioButton = new RmaJRadioButton("Circular");  
		_circularRadioButton.setMargin(new Insets(0,0,0,0));	
		gbc = new GridBagConstraints(0,3,2,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0);
		add(_circularRadioButton,gbc);		
		
		RmaJLabel diameterLabel = new RmaJLabel("Diameter (%S):");
		gbc = new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,25,0,0),0,0);
		add(diameterLabel,gbc);
		_diameterTextField = new RmaJDecimalField();		
		diameterLabel.setLabelFor(_diameterTextField);
		gbc = new GridBagConstraints(1,4,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0);
		add(_diameterTextField,gbc);

		
		RmaJLabel invertLabel = new RmaJLabel("Invert Elevation (%S):");
		gbc = new GridBagConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0);		
		add(invertLabel,gbc);		
		_invertElevationTextField = new RmaJDecimalField();		
		invertLabel.setLabelFor(_invertElevationTextField);
		gbc = new GridBagConstraints(1,5,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,0,5),0,0);
		add(_invertElevationTextField,gbc);		
		
		RmaJLabel opensFromLabel = new RmaJLabel("Opens From:");
		gbc = new GridBagConstraints(0,6,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,0),0,0);
		add(opensFromLabel,gbc);
		_opensFromComboBox = new RmaJComboBox<IntakeOpening>(new RmaListModel<IntakeOpening>(
				false,new IntakeOpening[]{
						IntakeOpening.Top,IntakeOpening.Bottom,
						IntakeOpening.Center}));
		_opensFromComboBox.setModifiable(true);
		opensFromLabel.setLabelFor(_opensFromComboBox);
		gbc = new GridBagConstraints(1,6,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0);
		add(_opensFromComboBox,gbc);
		
		// Action events come only from user clicks or doClick, not from setSelected, so the
		// explicit call at the end of this method is what syncs the fields with the initial
		// Rectangular selection.
		_circularRadioButton.addActionListener(actionEvent->radioSelectionChanged());
		_rectangleRadioButton.addActionListener(actionEvent->radioSelectionChanged());
		_circularRadioButton.setSelected(false);
		_rectangleRadioButton.setSelected(true);
		
		// The group makes the two shapes mutually exclusive, so selecting one deselects the other.
		ButtonGroup radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(_circularRadioButton);
		radioButtonGroup.add(_rectangleRadioButton);
		
		radioSelectionChanged();
	}

	/**
	 * Only the rectangle button is consulted: the diameter field is enabled whenever Rectangular
	 * is not selected.
	 */
	private void radioSelectionChanged() {
		_lengthTextField.setEnabled(_rectangleRadioButton.isSelected());
		_widthTextField.setEnabled(_rectangleRadioButton.isSelected());
		_diameterTextField.setEnabled(!_rectangleRadioButton.isSelected());
	}
	
	/**
	 * The selection is reset to Top on every call, whether the box is being enabled or disabled.
	 */
	public void setOpensFromComboBoxEnabled(boolean enable) {
		_opensFromComboBox.setEnabled(enable);
		_opensFromComboBox.setSelectedItem(IntakeOpening.Top);
	}
	
	public void clearForm() {
		_lengthTextField.setText("");
		_widthTextField.setText("");
		_diameterTextField.setText("");
		_invertElevationTextField.setText("");
		_opensFromComboBox.setSelectedItem(IntakeOpening.Top);
	}
	
	/**
	 * Reads the unit system from the workspace on each call and tags every number as a length
	 * parameter in it. The shape is restored from the geometry's opening type, and
	 * radioSelectionChanged is called explicitly because setSelected fires no action events.
	 */
	public void fillForm(IntakeGeometry ig) {
		int u = ClientApp.app().Workspace().getUnitSystem();
		_lengthTextField.setValue(new ParamDouble(ig.getRectangularLength(), Parameter.PARAMID_LENGTH,u));
		_widthTextField.setValue(new ParamDouble(ig.getRectangularWidth(), Parameter.PARAMID_LENGTH,u));
		_diameterTextField.setValue(new ParamDouble(ig.getCircularDiameter(), Parameter.PARAMID_LENGTH,u));
		_invertElevationTextField.setValue(new ParamDouble(ig.getInvertElevation(), Parameter.PARAMID_LENGTH,u));
		_opensFromComboBox.setSelectedItem(ig.getOpening());
		IntakeOpeningType intakeType = ig.getIntakeOpeningType();
		_rectangleRadioButton.setSelected(intakeType.equals(IntakeOpeningType.Rectangular));
		_circularRadioButton.setSelected(intakeType.equals(IntakeOpeningType.Circular));
		radioSelectionChanged();
	}
	
	/**
	 * A null geometry is ignored. All four numbers are written whatever shape is selected, so
	 * values in disabled fields are stored too. The type is Rectangular only when that button is
	 * selected and Circular otherwise.
	 */
	public void saveForm(IntakeGeometry ig) {
		if(ig == null) return;
		ig.setRectangularLength(_lengthTextField.getParamValue().getValue());
		ig.setRectangularWidth(_widthTextField.getParamValue().getValue());
		ig.setCircularDiameter(_diameterTextField.getParamValue().getValue());
		ig.setInvertElevation(_invertElevationTextField.getParamValue().getValue());
		ig.setOpening((IntakeOpening)_opensFromComboBox.getSelectedItem());
		ig.setIntakeOpeningType(_rectangleRadioButton.isSelected() ? IntakeOpeningType.Rectangular : IntakeOpeningType.Circular);		
	}
	private RmaJRadioButton _rectangleRadioButton;
	private RmaJDecimalField _lengthTextField;
	private RmaJDecimalField _widthTextField;
	private RmaJRadioButton _circularRadioButton;
	private RmaJDecimalField _diameterTextField;
	private RmaJDecimalField _invertElevationTextField;
	private RmaJComboBox<IntakeOpening> _opensFromComboBox;
	/**
	 * Shows the panel in a bare frame for a quick look; nothing is filled, so no workspace is
	 * needed.
	 */
	public static void main(String[] args) {
		IntakeGeometryPanel p = new IntakeGeometryPanel();
		JFrame f = new JFrame();
		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(p,BorderLayout.CENTER);
		f.setLocation(250, 250);
		f.pack();
		f.setVisible(true);
	}
}
