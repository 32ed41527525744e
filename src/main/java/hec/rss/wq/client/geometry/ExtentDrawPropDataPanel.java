package hec.rss.wq.client.geometry;

import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaJColorComboBox;

/**
 * Creates the panel displayed to the user in the
 * water quality area of the Drawing Properties dialog
 * for updating the drawing properties for displaying
 * geometry data on a map.
 */
public class ExtentDrawPropDataPanel extends JPanel {
	/**
	 * May be null. fillPanel and savePanel then do nothing.
	 */
	private ExtentDrawPropData _extentDrawPropData = null;
	private final int _scale;

	RmaJColorComboBox _extentColorComboBox;

	/**
	 * Constructor that creates a panel that updates the
	 * drawing properties data at the specified scale.
	 * @param extentDrawPropData the drawing properties data to edit
	 * @param scale the scale at which the drawing properties are applied
	 */
	public ExtentDrawPropDataPanel(ExtentDrawPropData extentDrawPropData, int scale) {
		super();

		_scale = scale;
		_extentDrawPropData = extentDrawPropData;

		buildControls();
		// The controls must exist before fillPanel sets the combo's color.
		fillPanel();
	}

	private void buildControls() {
		setLayout(new GridBagLayout());

		JLabel extentColorLabel = new JLabel(WqI18n.create("WqDrawingPropertiesEditor.Tab.Extent.Label.OutsideExtentColor").getText());
		GridBagConstraints gbc_extentColorLabel = new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0);
		add(extentColorLabel, gbc_extentColorLabel);

		_extentColorComboBox = new RmaJColorComboBox();
		_extentColorComboBox.setModifiable(true);
		GridBagConstraints gbc_extentColorCombo = new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
		add(_extentColorComboBox, gbc_extentColorCombo);
	}

	private void fillPanel() {
		if ( _extentDrawPropData == null ) {
			return;
		}
		_extentColorComboBox.setSelectedColor(_extentDrawPropData.getColor());
	}

	/**
	 * Saves the drawing property data entered by the user
	 * at the scale specified.
	 */
	public void savePanel() {
		if ( _extentDrawPropData == null ) {
			return;
		}
		// The combo's color is written into the shared data object first, then persisted at the
		// scale given to the constructor.
		_extentDrawPropData.setColor(_extentColorComboBox.getSelectedColor());

		_extentDrawPropData.save(_scale);
	}

	/**
	 * Resets the drawing property data to its defaults and
	 * refreshes the panel.
	 */
	public void setToDefaults() {
		// Resets the data and the combo only. Nothing is persisted until savePanel.
		_extentDrawPropData.setDefaults();
		fillPanel();
	}

	/**
	 * Copies the current drawing property data for extent
	 * into the data for the specified scale.
	 * @return the data for the specified scale
	 */
	public ExtentDrawPropData copyData(int scale) {
		// Copies from the data object, not the combo, so color edits not yet stored by savePanel
		// are not carried over. The target is the shared instance for that scale.
		return ExtentDrawPropData.copyFrom(scale, _extentDrawPropData);
	}

	public void fillPanel(ExtentDrawPropData extentDrawPropData) {
		// Later savePanel calls still save at the scale given to the constructor, not the new
		// object's scale.
		_extentDrawPropData = extentDrawPropData;
		fillPanel();
	}
}
