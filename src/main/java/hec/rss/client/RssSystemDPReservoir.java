/*
 * Builds a Swing panel for editing the reservoir drawing settings held in an
 * RssSystemDPReservoirData: five colour pickers, three width drop-downs, two check boxes and a
 * font button, laid out with a GridBagLayout as a label column beside an editor column. The panel
 * works on one data object at a time. setReservoirData keeps the reference and copies its fields
 * into the widgets through fillForm. getReservoirData copies the widgets back into that same
 * object through storeForm before returning it. Because storeForm assigns into the object it was
 * given, edits land in the caller's instance, not in a copy.
 */
package hec.rss.client;

import java.awt.Color;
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

public class RssSystemDPReservoir extends JPanel {
  JButton nameFont;
  RmaJColorComboBox fillColorCB;
  RmaJColorComboBox conFillColorCB;
  RmaJColorComboBox conOutlineColorCB;
  RmaJColorComboBox drawColorCB;
  RmaJColorComboBox outlineColorCB;
  RmaJCheckBox drawRNameCHK;
  RmaJCheckBox drawRPolygonCHK;
  RmaJComboBox damWidth;
  RmaJComboBox connectionWidthCB;
  RmaJComboBox reachWidthCB;
  /**
   * Set once addNotify has shifted the children by the insets, so a later addNotify, such as after
   * the panel is removed and added again, does not enlarge the panel or shift them a second time.
   */
  boolean fComponentsAdjusted = false;

  /**
   * Starts as the last entry of the shared scale list, which getDefaultData treats as the default.
   * The widgets are not filled from it until fillForm or setReservoirData runs, so until then they
   * show their own initial selections.
   */
  RssSystemDPReservoirData rd = RssSystemDPReservoirData.getDefaultData();

  public RssSystemDPReservoir() {
    // Shared by all three width boxes, so each offers the same choices, and 1 and 2 are not among
    // them. The stored defaults are 10 for dam and reach width and 8 for connection width, and
    // each matches an entry, so fillForm can select them by their string form.
    String widthOptions[] = {"0", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    setSize(402, 378);
    setForeground(Color.black);
	JLabel fillColorLBL = new JLabel("Fill Color");
    // The mnemonic, together with setLabelFor below, lets the keyboard shortcut on the label's
    // letter move focus to the combo box the label names.
    fillColorLBL.setDisplayedMnemonic('F');
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(fillColorLBL, gridBagConstraints);
    
    fillColorCB = new RmaJColorComboBox();  
    // Lets the user pick a colour outside the combo's built-in list, so fillForm can show a stored
    // colour that is not a preset.
    fillColorCB.setAllowsCustomColor(true);
    fillColorLBL.setLabelFor(fillColorCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    // ipadx widens each editor by 50 pixels beyond its preferred width, giving the colour and
    // width boxes a common extra width.
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(fillColorCB, gridBagConstraints);
    

    JLabel outlineColorLBL = new JLabel("Outline Color");
    outlineColorLBL.setDisplayedMnemonic('O');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(outlineColorLBL, gridBagConstraints);
    
    outlineColorCB = new RmaJColorComboBox();  
    outlineColorCB.setAllowsCustomColor(true);
    outlineColorLBL.setLabelFor(outlineColorCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(outlineColorCB, gridBagConstraints);
    
	JLabel conFillColorLBL = new JLabel("Connection Fill Color");
    conFillColorLBL.setDisplayedMnemonic('C');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    
    conFillColorCB = new RmaJColorComboBox();  
    conFillColorCB.setAllowsCustomColor(true);
    conFillColorLBL.setLabelFor(conFillColorCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    

    JLabel conOutlineColorLBL = new JLabel("Connection Outline Color");
    conOutlineColorLBL.setDisplayedMnemonic('n');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    
    conOutlineColorCB = new RmaJColorComboBox();  
    conOutlineColorCB.setAllowsCustomColor(true);
    conOutlineColorLBL.setLabelFor(conOutlineColorCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);

    JLabel conWidthLBL = new JLabel("Connection Width");
    conWidthLBL.setDisplayedMnemonic('W');
    conWidthLBL.setHorizontalAlignment(SwingConstants.RIGHT);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    connectionWidthCB = new RmaJComboBox(widthOptions);
    conWidthLBL.setLabelFor(connectionWidthCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 7;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    gridBagConstraints.ipadx = 50;
	  
    JLabel damColorLBL = new JLabel("Dam Color");
    damColorLBL.setDisplayedMnemonic('D');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(damColorLBL, gridBagConstraints);
    
    drawColorCB = new RmaJColorComboBox();  
    drawColorCB.setAllowsCustomColor(true);
    damColorLBL.setLabelFor(drawColorCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 8;
    gridBagConstraints.ipadx = 50;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(drawColorCB, gridBagConstraints);   
   
    JLabel damWidthLBL = new JLabel("Minimum Dam Width");
    damWidthLBL.setDisplayedMnemonic('i');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(damWidthLBL, gridBagConstraints);
    damWidth = new RmaJComboBox(widthOptions);
    damWidthLBL.setLabelFor(damWidth);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 9;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    gridBagConstraints.ipadx = 50;
    add(damWidth, gridBagConstraints);
    
    JLabel reachWidthLBL = new JLabel("Reach Width");
    reachWidthLBL.setDisplayedMnemonic('R');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    add(reachWidthLBL, gridBagConstraints);
    reachWidthCB = new RmaJComboBox(widthOptions);
    reachWidthLBL.setLabelFor(reachWidthCB);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 10;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    gridBagConstraints.ipadx = 50;
    add(reachWidthCB, gridBagConstraints);
    
    // The check boxes sit in the editor column with no label of their own, since their text
    // already names the setting.
    drawRPolygonCHK = new RmaJCheckBox("Draw Reservoir Polygon");
    drawRPolygonCHK.setMnemonic('g');
    drawRPolygonCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 11;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 5);
    this.add(drawRPolygonCHK, gridBagConstraints);
     
    drawRNameCHK = new RmaJCheckBox("Draw Reservoir Name");  
    drawRNameCHK.setMnemonic('m');
    drawRNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 12;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(0, 5, 0, 5);
    add(drawRNameCHK, gridBagConstraints);

    nameFont = new RmaJFontButton("Name Font...");   
    nameFont.setMnemonic('t');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 13;
    // These are the only weights in the layout, so the last row and the editor column absorb any
    // spare space, keeping the rows above packed toward the top.
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);
    this.add(nameFont, gridBagConstraints);
    
  }
  
  /**
   * Stash the DP data object into the form.
   */
  public void setReservoirData(RssSystemDPReservoirData dd) {
    // Keeps the caller's object itself, so later storeForm calls write straight into it.
    rd = dd;
    // The widgets show the new object's values right away, and stale values from an earlier object
    // are replaced.
    fillForm();
  }
  /**
   * Grab the data from the form and return the DP data.
   */
  public RssSystemDPReservoirData getReservoirData() {
    // Reads the widgets first, so the returned object reflects edits made since the last fillForm.
    storeForm();
    return rd;
  }
  /**
   * Put all the DPData data into the GUI data values
   */
  public void fillForm() {    
	// Fields are pushed one to one into their widgets. The width combos hold strings, so ints are
	// converted with String.valueOf before selection.
	fillColorCB.setSelectedColor(rd.fillColor);
	outlineColorCB.setSelectedColor(rd.outlineColor);
    conFillColorCB.setSelectedColor(rd.conFillColor);
    conOutlineColorCB.setSelectedColor(rd.conOutlineColor);
	drawColorCB.setSelectedColor(rd.drawColor);
	// For example, minDrawWidth 10 becomes "10" and selects that entry of widthOptions.
	damWidth.setSelectedItem(String.valueOf(rd.minDrawWidth));
	connectionWidthCB.setSelectedItem(String.valueOf(rd.conWidth));
	drawRNameCHK.setSelected(rd.drawName);
	drawRPolygonCHK.setSelected(rd.drawRPolygon);
	// The button carries the chosen font as its own font, and storeForm reads it back with
	// getFont, so no separate font field is kept.
	nameFont.setFont(rd.nameFont);
	reachWidthCB.setSelectedItem(String.valueOf(rd.reachWidth));
    repaint();
  }
  /**
   * Take all the GUI data and put it back into the DPData values
   */
  public void storeForm() {
    // Reverses fillForm's conversion: the selected string, for example "8", is parsed back to the
    // int 8 and stored in the data object.
    rd.minDrawWidth = RMAIO.parseInt(String.valueOf(damWidth.getSelectedItem()));
    rd.conWidth = RMAIO.parseInt(String.valueOf(connectionWidthCB.getSelectedItem()));
    rd.nameFont = nameFont.getFont();
    rd.fillColor = fillColorCB.getSelectedColor();
    rd.outlineColor = outlineColorCB.getSelectedColor();
    rd.conFillColor = conFillColorCB.getSelectedColor();
    rd.conOutlineColor = conOutlineColorCB.getSelectedColor();
    rd.drawColor = drawColorCB.getSelectedColor();
    rd.reachWidth = RMAIO.parseInt(String.valueOf(reachWidthCB.getSelectedItem()));
    rd.drawName = drawRNameCHK.isSelected();
    rd.drawRPolygon = drawRPolygonCHK.isSelected();
  }

  public void clearForm() {
  }


    @Override
    public void setVisible(boolean visible) {
    	// Each time the panel is shown it is placed at 50,50 in its parent's coordinates, which
    	// overrides any earlier setLocation.
    	if ( visible ) {
    		int left = 50;
    		int top = 50;
    		setLocation(left, top);
    	}
    	super.setVisible(visible);
    }

    @Override
    public void addNotify() {
      // The size is captured before super.addNotify so the enlargement below starts from the size
      // set in the constructor or since, 402 by 378 unless changed.
      Dimension size = getSize();

      super.addNotify();
      // Returns after the peer is created but before any adjustment, so repeated calls leave the
      // size and child positions alone.
      if (fComponentsAdjusted) {
          return;
      }
      // Adjust components according to the insets.
      setSize(getInsets().left + getInsets().right+size.width,
          getInsets().top + getInsets().bottom+size.height);
      // Each child is moved right and down by the left and top insets, so positions measured from
      // the panel's corner now start inside the border. For example, with insets of 4 left and 2
      // top, a child at 10,20 moves to 14,22.
      Component[] components = getComponents();
      
      for (int i = 0; i < components.length; i++) {
          Point p = components[i].getLocation();
          p.translate(getInsets().left, getInsets().top);
          components[i].setLocation(p);
      }
      // Set only after every child has been moved, so a later call sees the adjustment as
      // complete.
      fComponentsAdjusted = true;
    }

}
