/*
 * Swing panel that edits one MassInjectionDrawPropData with a color combo box, a draw-name check
 * box and a font button. The constructor builds the controls and then copies the data into them
 * with fillPanel. savePanel copies the controls back into the data and persists it under the scale
 * given at construction. Every data method returns early when no data object is set.
 */
package hec.rss.wq.client.massinjection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJColorComboBox;
import rma.swing.RmaJFontButton;

@SuppressWarnings("serial")
public class MassInjectionDrawPropDataPanel extends JPanel {

	private MassInjectionDrawPropData _miDrawPropData;
	/**
	 * Fixed at construction, so savePanel keeps saving under this scale even after
	 * fillPanel(dpData) swaps in data for another scale.
	 */
	private final int _scale;

	RmaJColorComboBox _miColorComboBox;
	RmaJCheckBox _drawNameCB;
	RmaJFontButton _nameFontBtn;

	public MassInjectionDrawPropDataPanel(MassInjectionDrawPropData dpData, int scale) {
		_miDrawPropData = dpData;
		_scale = scale;
		// Build controls
		buildControls();
		fillPanel();
	}

	private void buildControls() {
		setLayout(new GridBagLayout());

		//	color
		add(new JLabel("Mass Injection Color:"), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		_miColorComboBox = new RmaJColorComboBox();
		_miColorComboBox.setModifiable(true);
		GridBagConstraints g = new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
		add(_miColorComboBox, g);

		// name font options
		JPanel nameFontPnl = new JPanel(new GridBagLayout());
		// Row 2 holds a nested panel spanning both columns, with the check box and font button
		// side by side. Nothing is placed in row 1.
		add(nameFontPnl, new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				RmaInsets.INSETS5555, 0, 0));

		// name draw option
		_drawNameCB = new RmaJCheckBox("Draw Station Name");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.insets = RmaInsets.INSETS5550;
		nameFontPnl.add(_drawNameCB, gridBagConstraints);

		// name font button
		_nameFontBtn = new RmaJFontButton("Font...");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = RmaInsets.INSETS5555;
		nameFontPnl.add(_nameFontBtn, gridBagConstraints);

	}

	private void fillPanel() {
		if (_miDrawPropData == null)
			return;

		_miColorComboBox.setSelectedColor(_miDrawPropData.getColor());
		_drawNameCB.setSelected(_miDrawPropData.getDrawName());
		// The chosen font is kept as the button's own font, and savePanel reads it back with
		// getFont.
		_nameFontBtn.setFont(_miDrawPropData.getNameFont());
	}

	public void savePanel() {
		if (_miDrawPropData == null)
			return;

		_miDrawPropData.setDrawName(_drawNameCB.isSelected());
		_miDrawPropData.setNameFont(_nameFontBtn.getFont());

		_miDrawPropData.setColor(_miColorComboBox.getSelectedColor());

		_miDrawPropData.save(_scale);
	}

	/**
	 * Resets the data object and refreshes the controls, but the defaults are only written to
	 * storage by a later savePanel.
	 */
	public void setToDefaults() {
		if (_miDrawPropData == null)
			return;

		_miDrawPropData.setDefaults();
		fillPanel();
	}

	/**
	 * Returns the cached instance for the given scale, now holding this panel's current data, not
	 * the control values.
	 */
	public MassInjectionDrawPropData copyData(int scale) {
		return MassInjectionDrawPropData.copyTo(scale,_miDrawPropData);
	}

	public void fillPanel(MassInjectionDrawPropData dpData) {
		_miDrawPropData = dpData;
		fillPanel();
	}
}
