/*
 * Shows three label/value rows for the DSS library version, the DSS library date and the DSS
 * version used for new files, laid out with GridBagLayout. The constructor builds the empty value
 * labels through setupComponents, so fillPanel and clearForm can only be called after
 * construction. fillPanel copies the current values from DssUtilities into those labels, and
 * clearForm blanks them again.
 */
package hec.clientapp.client;

import hec.clientapp.util.DssDefaultFileVersionInfo;
import hec.clientapp.util.DssUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;

public class DSSPropertiesPanel extends RmaJPanel
{

	/**
	 * Value labels whose text is set by fillPanel and emptied by clearForm; each is registered
	 * with setLabelFor on its caption label.
	 */
	private JLabel _dssVersionLabel;
	private JLabel _dssDefaultVersionLabel;
	private JLabel _dssDateLabel;

	public DSSPropertiesPanel(){
		super(new GridBagLayout());
		setupComponents();
	}

	private void setupComponents()
	{

	   JLabel dssVersionsLabel = new JLabel("DSS Version: ");
		// Every row is a caption cell followed by a value cell, all with RELATIVE grid positions,
		// so each component is placed after the previous one.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx =  GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5500;
		add(dssVersionsLabel, gbc);

		_dssVersionLabel = new JLabel();
		dssVersionsLabel.setLabelFor(_dssVersionLabel);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		// REMAINDER makes the value the last cell in its row, so the next caption starts a new
		// row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Only the value column takes extra width, so captions keep their natural size.
		gbc.weightx = 1.0;
		gbc.insets = RmaInsets.INSETS5500;
		add(_dssVersionLabel, gbc);

		JLabel dssDateLabel = new JLabel("DSS Library Date: ");
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5500;
		add(dssDateLabel, gbc);

		_dssDateLabel = new JLabel();
		dssDateLabel.setLabelFor(_dssDateLabel);
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.insets = RmaInsets.INSETS5500;
		add(_dssDateLabel, gbc);

		JLabel dssDefaultVersionLabel = new JLabel("Default DSS Version: ");
		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = RmaInsets.INSETS5500;
		add(dssDefaultVersionLabel, gbc);


		_dssDefaultVersionLabel = new JLabel();
		dssDefaultVersionLabel.setLabelFor(_dssDefaultVersionLabel);

		gbc = new GridBagConstraints();
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		// The last row takes all extra height, which keeps the three rows packed at the top of the
		// panel.
		gbc.weighty=1.0;
		gbc.insets = RmaInsets.INSETS5500;
		add(_dssDefaultVersionLabel, gbc);
	}

	/**
	 * Reads the default file version once and uses it for both the label text and the tooltip, so
	 * the two stay consistent.
	 */
	public void fillPanel(){
	    final DssDefaultFileVersionInfo currentDSSVersion = DssUtilities.getDefaultDssFileVersion();
		_dssDefaultVersionLabel.setText(Integer.toString(currentDSSVersion.getDssVersion().getVersionAsInt()));
		// The tooltip also carries the raw version value after the integer version shown as text.
		_dssDefaultVersionLabel.setToolTipText("<html>This is the version that new DSS files will be created as.<br>Existing DSS files versions won't be changed.<br>ALLV = " + currentDSSVersion.getRawDssVersion() + "</html>");
		_dssVersionLabel.setText(DssUtilities.getDssLibraryVersion());
		_dssDateLabel.setText(DssUtilities.getDssLibraryDate());
	}

	public void clearForm()
	{
		_dssDateLabel.setText("");
		_dssVersionLabel.setText("");
		_dssDefaultVersionLabel.setText("");
        // The tooltip is set to null instead of "", so the tooltip text added by fillPanel is
        // cleared too.
        _dssDefaultVersionLabel.setToolTipText(null);
	}

}
