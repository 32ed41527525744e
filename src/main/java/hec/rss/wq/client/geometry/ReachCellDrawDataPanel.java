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
 * the reach cells of a geometry on a map.
 */
public class ReachCellDrawDataPanel extends JPanel {
	/**
	 * May be null. fillPanel and savePanel then do nothing.
	 */
	private ReachCellsDrawPropData _reachCellDrawPropData = null;
	private final int _scale;

	RmaJColorComboBox _cellColorComboBox;

	/**
	 * Constructor that creates a panel that updates the
	 * drawing properties data at the specified scale.
	 * @param reachCellDrawPropData the drawing properties data to edit
	 * @param scale the scale at which the drawing properties are applied
	 */
	public ReachCellDrawDataPanel(ReachCellsDrawPropData reachCellDrawPropData, int scale) {
		super();

		_scale = scale;
		_reachCellDrawPropData = reachCellDrawPropData;

		buildControls();
		// The controls must exist before fillPanel sets the combo's color.
		fillPanel();
	}

	private void buildControls() {
		setLayout(new GridBagLayout());

		JLabel cellColorLabel = new JLabel(WqI18n.create("WqDrawingPropertiesEditor.Tab.ReachCell.Label.Color").getText());
		GridBagConstraints gbc_cellColorLabel = new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0);
		add(cellColorLabel, gbc_cellColorLabel);

		_cellColorComboBox = new RmaJColorComboBox();
		_cellColorComboBox.setModifiable(true);
		GridBagConstraints gbc_cellColorCombo = new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
		add(_cellColorComboBox, gbc_cellColorCombo);
	}

	private void fillPanel() {
		if ( _reachCellDrawPropData == null ) {
			return;
		}
		_cellColorComboBox.setSelectedColor(_reachCellDrawPropData.getColor());
	}

	/**
	 * Saves the drawing property data entered by the user
	 * at the scale specified.
	 */
	public void savePanel() {
		if ( _reachCellDrawPropData == null ) {
			return;
		}
		// The combo's color is written into the shared data object first, then persisted at the
		// scale given to the constructor.
		_reachCellDrawPropData.setColor(_cellColorComboBox.getSelectedColor());

		_reachCellDrawPropData.save(_scale);
	}

	/**
	 * Resets the drawing property data to its defaults and
	 * refreshes the panel.
	 */
	public void setToDefaults() {
		// Resets the data and the combo only. Nothing is persisted until savePanel.
		_reachCellDrawPropData.setDefaults();
		fillPanel();
	}

	/**
	 * Copies the current drawing property data for reach cells
	 * into the data for the specified scale.
	 * @return the data for the specified scale
	 */
	public ReachCellsDrawPropData copyData(int scale) {
		// Copies from the data object, not the combo, so color edits not yet stored by savePanel
		// are not carried over. The target is the shared instance for that scale.
		return ReachCellsDrawPropData.copyFrom(scale, _reachCellDrawPropData);
	}

	public void fillPanel(ReachCellsDrawPropData reachCellDrawPropData) {
		// Later savePanel calls still save at the scale given to the constructor, not the new
		// object's scale.
		_reachCellDrawPropData = reachCellDrawPropData;
		fillPanel();
	}
}
