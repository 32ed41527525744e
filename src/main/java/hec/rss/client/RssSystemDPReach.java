/*
 * Swing panel that edits one RssSystemDPReachData object held in rd. fillForm copies its width,
 * colors, flags and font into the widgets, and storeForm writes the widgets back into that same
 * object. setReachData swaps the object and refills the form, while getReachData stores the form
 * and then returns the object, so edits reach the data only through getReachData or storeForm. rd
 * starts as RssSystemDPReachData.getLatest(), but the constructor never calls fillForm, so the
 * widgets keep their own initial state until setReachData or fillForm runs. Labels sit in column 0
 * and editors in column 1 of a GridBagLayout.
 */
package hec.rss.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJColorComboBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJFontButton;
import rma.util.RMAIO;

/**
 * Panel for editing the drawing properties of a reach.
 */
public class RssSystemDPReach extends JPanel {

	/**
	 * Whether addNotify has already offset the components by the insets.
	 */
	boolean fComponentsAdjusted = false;

	/**
	 * Evaluated before the constructor body, so creating the panel needs a non-empty reach list,
	 * or getLatest throws.
	 */
	RssSystemDPReachData rd = RssSystemDPReachData.getLatest();

	public RssSystemDPReach() {

		setLayout(new GridBagLayout());

		// set initial size
		this.setSize(405, 305);

		// Fill Color label
		jLabel2 = new JLabel("Fill Color");
		jLabel2.setDisplayedMnemonic('F');
		GridBagConstraints constr_jLabel2 = new GridBagConstraints();
		constr_jLabel2.gridy = 1;
		constr_jLabel2.anchor = GridBagConstraints.EAST;
		constr_jLabel2.fill = GridBagConstraints.NONE;
		constr_jLabel2.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(jLabel2, constr_jLabel2);

		// Outline Color label
		jLabel5 = new JLabel("Outline Color");
		jLabel5.setDisplayedMnemonic('O');
		GridBagConstraints constr_jLabel5 = new GridBagConstraints();
		constr_jLabel5.gridx = 0;
		constr_jLabel5.gridy = 2;
		constr_jLabel5.anchor = GridBagConstraints.EAST;
		constr_jLabel5.fill = GridBagConstraints.NONE;
		constr_jLabel5.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(jLabel5, constr_jLabel5);

		// fillColorCB
		fillColorCB = new RmaJColorComboBox();
		fillColorCB.setAllowsCustomColor(true);
		jLabel2.setLabelFor(fillColorCB);
		GridBagConstraints constr_fill = new GridBagConstraints();
		constr_fill.gridx = 1;
		constr_fill.gridy = 1;
		// ipadx widens the combo by 50 beyond its preferred width; the outline and width combos
		// use the same padding.
		constr_fill.ipadx = 50;
		constr_fill.anchor = GridBagConstraints.NORTHWEST;
		constr_fill.fill = GridBagConstraints.NONE;
		constr_fill.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(fillColorCB, constr_fill);

		// outlineColorCB
		outlineColorCB = new RmaJColorComboBox();
		outlineColorCB.setAllowsCustomColor(true);
		jLabel5.setLabelFor(outlineColorCB);
		GridBagConstraints constr_outline = new GridBagConstraints();
		constr_outline.gridx = 1;
		constr_outline.gridy = 2;
		constr_outline.ipadx = 50;
		constr_outline.anchor = GridBagConstraints.NORTHWEST;
		constr_outline.fill = GridBagConstraints.NONE;
		constr_outline.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(outlineColorCB, constr_outline);

		// drawNameCHK
		drawNameCHK = new RmaJCheckBox("Draw Reach Name");
		drawNameCHK.setMnemonic('D');
		drawNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
		GridBagConstraints constr_drawName = new GridBagConstraints();
		constr_drawName.gridx = 1;
		constr_drawName.gridy = 3;
		constr_drawName.anchor = GridBagConstraints.NORTHWEST;
		constr_drawName.fill = GridBagConstraints.NONE;
		constr_drawName.insets = RmaInsets.insets(0, 5, 0, 5);
		this.add(drawNameCHK, constr_drawName);

		// Name Font field
		// nameFont
		nameFont = new RmaJFontButton("Name Font...");
		// The button's own font holds the chosen value: fillForm sets it with setFont and
		// storeForm reads it back with getFont.
		nameFont.setMnemonic('t');
		nameFont.setActionCommand("Name Font...");
		GridBagConstraints constr_nameFont = new GridBagConstraints();
		constr_nameFont.gridx = 1;
		constr_nameFont.gridy = 4;
		// Gives column 1 the spare width, and the HORIZONTAL fill lets the font button stretch
		// across it.
		constr_nameFont.weightx = 1.0D;
		constr_nameFont.anchor = GridBagConstraints.NORTHWEST;
		constr_nameFont.fill = GridBagConstraints.HORIZONTAL;
		constr_nameFont.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(nameFont, constr_nameFont);

		// Reach Width label
		jLabel1 = new JLabel("Reach Width");
		jLabel1.setDisplayedMnemonic('R');
		GridBagConstraints constr_jLabel1 = new GridBagConstraints();
		constr_jLabel1.anchor = GridBagConstraints.EAST;
		constr_jLabel1.fill = GridBagConstraints.NONE;
		constr_jLabel1.insets = RmaInsets.insets(5, 5, 0, 5);
		this.add(jLabel1, constr_jLabel1);

		// widthTxt
		String RssSystemOptions[] = { "0", "3", "4", "5", "6", "7", "8", "9",
				"10", "11", "12", "13", "14", "15" };
		// The options are strings in the same form fillForm builds with "" + reachWidth, and
		// storeForm parses the selected one back to an int; the list offers 0 and 3 through 15.
		widthTxt = new RmaJComboBox(RssSystemOptions);
		jLabel1.setLabelFor(widthTxt);
		GridBagConstraints constr_width = new GridBagConstraints();
		constr_width.gridx = 1;
		constr_width.gridy = 0;
		constr_width.fill = GridBagConstraints.NONE;
		constr_width.anchor = GridBagConstraints.NORTHWEST;
		constr_width.insets = RmaInsets.insets(5, 5, 0, 5);
		constr_width.ipadx = 50;
		this.add(widthTxt, constr_width);

		// drawArrowCHK
		drawArrowCHK = new RmaJCheckBox("Draw Flow Direction Arrow");
		drawArrowCHK.setMnemonic('A');
		drawArrowCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
		GridBagConstraints constr_drawArrow = new GridBagConstraints();
		constr_drawArrow.gridx = 1;
		constr_drawArrow.gridy = 5;
		constr_drawArrow.weightx = 1.0D;
		// weighty on the bottom row takes all spare height, which keeps the rows above packed at
		// the top.
		constr_drawArrow.weighty = 1.0D;
		constr_drawArrow.anchor = GridBagConstraints.NORTHWEST;
		constr_drawArrow.fill = GridBagConstraints.NONE;
		constr_drawArrow.insets = RmaInsets.insets(0, 5, 0, 5);
		this.add(drawArrowCHK, constr_drawArrow);
	}

	// ****************Bean/Property Entries**********************

	public void setReachData(RssSystemDPReachData reachData) {
		// Keeps the caller's object itself, not a copy, so storeForm later changes that object in
		// place.
		rd = reachData;
		this.fillForm();
	}

	/**
	 * Writes the widgets into rd before returning it, so the result reflects the current form.
	 */
	public RssSystemDPReachData getReachData() {
		this.storeForm();
		return rd;
	}

	public void fillForm() {
		// Selecting by string works because the options are the decimal text of the widths.
		widthTxt.setSelectedItem("" + rd.reachWidth);
		fillColorCB.setSelectedColor(rd.fillColor);
		outlineColorCB.setSelectedColor(rd.outlineColor);
		drawNameCHK.setSelected(rd.drawReachName);
		drawArrowCHK.setSelected(rd.drawReachArrow);
		repaint();
		nameFont.setFont(rd.nameFont);
	}

	public void storeForm() {
		// Mutates rd in place; the width comes from parsing the selected option string.
		rd.reachWidth = RMAIO.parseInt((String) widthTxt.getSelectedItem());
		rd.nameFont = nameFont.getFont();
		rd.fillColor = fillColorCB.getSelectedColor();
		rd.outlineColor = outlineColorCB.getSelectedColor();
		rd.drawReachName = drawNameCHK.isSelected();
		rd.drawReachArrow = drawArrowCHK.isSelected();
	}

	public void clearForm() {
	}

	/**
	 * Places the panel at (50, 50) when it is shown.
	 */
	public void setVisible(boolean state) {
		// Only showing moves the panel; hiding leaves its location as it was.
		if (state)
			setLocation(50, 50);
		super.setVisible(state);
	}

	public void addNotify() {
		// The size is read before super.addNotify, so the insets are added to the size the panel
		// had beforehand.
		Dimension d = getSize();

		super.addNotify();

		// The flag makes the inset adjustment run once, even if the panel is removed and added
		// again.
		if (fComponentsAdjusted)
			return; // nothing to do
		// Grows the panel by the left plus right and top plus bottom insets; e.g. insets of 5 on
		// every side turn 405 x 305 into 415 x 315.
		setSize(getInsets().left + getInsets().right + d.width, getInsets().top
				+ getInsets().bottom + d.height);

		Component c[] = getComponents();

		// Shifts each child right by the left inset and down by the top inset, so nothing sits
		// under the border.
		for (int i = 0; i < c.length; i++) {
			Point p = c[i].getLocation();

			p.translate(getInsets().left, getInsets().top);
			c[i].setLocation(p);
		}

		fComponentsAdjusted = true;
	} // end of addNotify

	// *********Variables Declaration *********

	JLabel jLabel2;

	JLabel jLabel5;

	RmaJColorComboBox fillColorCB;

	RmaJColorComboBox outlineColorCB;

	RmaJCheckBox drawNameCHK;

	RmaJCheckBox drawArrowCHK;

	JLabel jLabel3;

	/**
	 * Declared as JButton but built as an RmaJFontButton; here it is used only through
	 * setMnemonic, setActionCommand, setFont and getFont.
	 */
	JButton nameFont;

	JLabel jLabel1;

	RmaJComboBox widthTxt;

}
