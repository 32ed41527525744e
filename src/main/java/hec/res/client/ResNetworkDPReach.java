/*
 * Swing panel that edits how reaches are drawn: width, fill, outline and inactive outline colors,
 * whether the reach name is drawn, and the name font. Its controls sit in a two-column grid, with
 * labels right-aligned in column 0 and controls in column 1. Color and check-box changes go
 * straight into the ResNetworkDPReachData object through the SymItem and SymAction listeners,
 * while width and font are copied in only by storeForm. fillForm pushes the data object's values
 * into the controls with the item listener detached, so loading does not trigger the color
 * handlers.
 */
package hec.res.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJFontButton;
import rma.util.RMAIO;

public class ResNetworkDPReach extends JPanel
{

	int _state=1;
	/**
	 * Kept as a field so fillForm can detach and reattach the same listener object, since
	 * removeItemListener needs the instance that was added.
	 */
	ResNetworkDPReach$SymItem lSymItem;
	/**
	 * Starts as the shared singleton, so edits made before setReachData change the object every
	 * other getInstance caller sees.
	 */
	ResNetworkDPReachData rd = ResNetworkDPReachData.getInstance();
	JDialog _chooserDlg=null;
	JColorChooser _chooserPane=null;

	public ResNetworkDPReach()
	{
		Insets ins = new Insets(5,5,5,5);
    GridBagConstraints gbc;
    GridBagLayout gb = new GridBagLayout(); 
    setLayout(gb);
    // Designed size, which addNotify later enlarges by the panel insets.
    setSize(405,305);

    //setting up fill color combobox
    jLabel2 = new JLabel();
    jLabel2.setText("Fill Color");
    jLabel2.setDisplayedMnemonic('F');
    gbc = new GridBagConstraints();
    gbc.gridy = 1; 
    gbc.anchor = gbc.EAST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
    gb.setConstraints(jLabel2, gbc);
    add(jLabel2);

    fillColorCB = new RmaJComboBox();
    jLabel2.setLabelFor(fillColorCB);
    // Items come from ResNetworkDrawPropDlg; the change handler treats an entry text of
    // "custom..." as a request to open a color chooser.
    ResNetworkDrawPropDlg.addColorItems(fillColorCB);
    gbc = new GridBagConstraints();
    gbc.gridx = 1; 
    gbc.gridy = 1; 
    // ipadx widens the combo by 50 pixels beyond its preferred width.
    gbc.ipadx = 50; 
    gbc.anchor = gbc.NORTHWEST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
    gb.setConstraints(fillColorCB, gbc);
    add(fillColorCB);
    
    // outline color
    jLabel5 = new JLabel();
    jLabel5.setText("Outline Color");
    jLabel5.setDisplayedMnemonic('O');
    gbc = new GridBagConstraints();
    gbc.gridx = 0; 
    gbc.gridy = 2; 
    gbc.anchor = gbc.EAST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
    gb.setConstraints(jLabel5, gbc);
    add(jLabel5);

    outlineColorCB = new RmaJComboBox();
    jLabel5.setLabelFor(outlineColorCB);
    ResNetworkDrawPropDlg.addColorItems(outlineColorCB);
    gbc = new GridBagConstraints();
    gbc.gridx = 1; 
    gbc.gridy = 2; 
    gbc.ipadx = 50; 
    gbc.anchor = gbc.NORTHWEST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
    gb.setConstraints(outlineColorCB, gbc);
    add(outlineColorCB);

    // inactive outline color
    jLabel6 = new JLabel();
    jLabel6.setText("Inactive Outline Color");
    jLabel6.setDisplayedMnemonic('I');
    gbc = new GridBagConstraints();
    gbc.gridx = 0; 
    gbc.gridy = 3; 
    gbc.anchor = gbc.EAST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
    gb.setConstraints(jLabel6, gbc);
    add(jLabel6);

    inactiveOutlineColorCB = new RmaJComboBox();
    jLabel6.setLabelFor(inactiveOutlineColorCB);
    ResNetworkDrawPropDlg.addColorItems(inactiveOutlineColorCB);
    gbc = new GridBagConstraints();
    gbc.gridx = 1; 
    gbc.gridy = 3; 
    gbc.ipadx = 50; 
    gbc.anchor = gbc.NORTHWEST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
    gb.setConstraints(inactiveOutlineColorCB, gbc);
    add(inactiveOutlineColorCB);

    // add the draw names flag
    drawNameCHK = new RmaJCheckBox("Draw Reach Name");
    drawNameCHK.setMnemonic('D');
    drawNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
	  gbc = new GridBagConstraints();
    gbc.gridx = 1; 
    gbc.gridy = 4;
    gbc.anchor =gbc.NORTHWEST; 
    gbc.fill = gbc.NONE;
    // A zero top inset keeps the check box close to the color row above it.
    gbc.insets = new Insets(0,5,5,5); 
	  gb.setConstraints(drawNameCHK, gbc);
	  add(drawNameCHK);
	 
	 	// add the name font button
    nameFont = new RmaJFontButton("Name Font...");
    nameFont.setMnemonic('t');
    nameFont.setActionCommand("Name Font...");
    gbc = new GridBagConstraints();
    gbc.gridx = 1; 
    gbc.gridy = 5; 
    // As the only component with nonzero weights, the font button takes all spare space, which
    // keeps the grid packed at the top left.
    gbc.weightx = 1.0; 
    gbc.weighty = 1.0; 
    gbc.anchor = gbc.NORTHWEST; 
    gbc.fill = gbc.HORIZONTAL; 
    gbc.insets = ins; 
    gb.setConstraints(nameFont, gbc);
    add(nameFont);


    // add reach width field 
    jLabel1 = new JLabel();
    jLabel1.setText("Reach Width");
    jLabel1.setDisplayedMnemonic('R');
	  gbc = new GridBagConstraints();
    gbc.anchor =gbc.EAST; 
    gbc.fill = gbc.NONE; 
    gbc.insets = ins; 
	  gb.setConstraints(jLabel1, gbc);
	  add(jLabel1);
	
    // Width is picked from 3 to 15; storeForm parses the selected text back to an int, so "7"
    // stores 7.
    String [] items = { "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
    widthTxt = new RmaJComboBox(items);
    jLabel1.setLabelFor(widthTxt);
    gbc = new GridBagConstraints();
    gbc.gridx = 1; 
    gbc.gridy = 0; 
    gbc.fill = gbc.NONE; 
    gbc.anchor = gbc.NORTHWEST; 
    gbc.insets = ins; 
    gbc.ipadx = 50; 
	  gb.setConstraints(widthTxt, gbc);
	  add(widthTxt);

		ResNetworkDPReach$SymAction lSymAction = 
				new ResNetworkDPReach$SymAction(this);
		// The check box gets the only action listener; its state is copied to rd on each toggle.
		drawNameCHK.addActionListener(lSymAction);

    lSymItem = new ResNetworkDPReach$SymItem(this);
    fillColorCB.addItemListener(lSymItem);
    outlineColorCB.addItemListener(lSymItem);
	} 


  /**
   * Replaces the edited data object and refreshes the controls from it; later color choices write
   * into this object.
   */
  public void setReachData(ResNetworkDPReachData rd)
	{
    this.rd = rd;
    fillForm();
	}

  /**
   * Copies width and font into rd before returning it; colors and the name flag are already there
   * because the handlers write them on every change.
   */
  public ResNetworkDPReachData getReachData()
	{
    storeForm();
    return rd;
	}

  public void fillForm()
	{
    // Listeners are detached because setSelectedItem fires item events, which would rewrite rd
    // colors or open a color chooser for a "custom..." entry while loading.
    fillColorCB.removeItemListener(lSymItem);
    outlineColorCB.removeItemListener(lSymItem);
    inactiveOutlineColorCB.removeItemListener(lSymItem);
    // Width is matched by its text, so a stored width of 10 selects "10".
    widthTxt.setSelectedItem(""+rd.reachWidth);
    // colorToName turns each stored Color into the entry text the combo lists.
    fillColorCB.setSelectedItem(""+ResNetworkDrawPropDlg.colorToName(rd.fillColor));
    outlineColorCB.setSelectedItem(""+ResNetworkDrawPropDlg.colorToName(rd.outlineColor));
    inactiveOutlineColorCB.setSelectedItem(""+ResNetworkDrawPropDlg.colorToName(rd.inactiveOutlineColor));
    drawNameCHK.setSelected(rd.drawReachName);
    nameFont.setFont(rd.nameFont);
    repaint();
    fillColorCB.addItemListener(lSymItem);
    outlineColorCB.addItemListener(lSymItem);
    inactiveOutlineColorCB.addItemListener(lSymItem);
	}

  public void storeForm()
	{
    // The selected width text is converted by RMAIO.parseInt; the font is read back off the font
    // button, which carries the chosen font as its own.
    rd.reachWidth = RMAIO.parseInt((String)(widthTxt.getSelectedItem()));
    rd.nameFont = nameFont.getFont();
	}

  public void clearForm()
	{
	}

	public void setVisible(boolean b) {
		// Each time it is shown, the panel is moved to 50,50 in its parent's coordinates.
		if (b)
			setLocation(50, 50);
		super.setVisible(b);
	}

	public void addNotify()
	{
		// Size is read before super.addNotify so the insets are added to the designed size.
		Dimension size = getSize();
		super.addNotify();
		// The flag limits the adjustment to a single run, although addNotify runs again each time
		// the panel is added to a displayable parent.
		if ( fComponentsAdjusted )
			return;
		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		Component components[] = getComponents();
		for ( int i = 0 ; i < components.length ; i++ )
		{
			Point p = components[i].getLocation();
			// Each child is shifted right and down by the left and top insets.
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	// Used for addNotify check.
	boolean fComponentsAdjusted = false;

  RmaJComboBox fillColorCB;
  RmaJComboBox outlineColorCB;
  RmaJComboBox inactiveOutlineColorCB;
  JLabel jLabel2;
  JLabel jLabel5;
  JLabel jLabel6;
  RmaJCheckBox drawNameCHK;

  JLabel jLabel3;
  JButton nameFont;
  RmaJComboBox widthTxt;
  JLabel jLabel1;

	void fillColorCB_itemStateChanged(ItemEvent event)
	{
    String str = (String)fillColorCB.getSelectedItem();
    if(str == null) str = "";
    str.trim();
		// A combo change fires DESELECTED for the old item and SELECTED for the new; only SELECTED
		// is acted on, so one change updates rd once.
		if (event.getStateChange() == ItemEvent.SELECTED) {
    	if (str.equals("custom...")) {
        // The chooser opens on the current fill color; cancelling returns null and leaves rd
        // unchanged.
        Color c = JColorChooser.showDialog(this,"Color Chooser",rd.fillColor);
        if (c != null)
	        rd.fillColor = c;
	    }
	    else {
    		Color c = ResNetworkDrawPropDlg.parseColor(str);
        // Text that parseColor cannot read falls back to the panel's background color.
        if(c == null) c = getBackground();
	      rd.fillColor=c;
	      repaint();
	    }
	  }
  }

	/**
	 * Same flow as the fill handler, writing rd.outlineColor instead.
	 */
	void outlineColorCB_itemStateChanged(ItemEvent event)
	{
    String str = (String)outlineColorCB.getSelectedItem();
    if(str == null) str = "";
    str.trim();
		if (event.getStateChange() == ItemEvent.SELECTED) {
    	if (str.equals("custom...")) {
        Color c = JColorChooser.showDialog(this,"Color Chooser",rd.outlineColor);
        if (c != null)
	        rd.outlineColor = c;
	    }
	    else {
    		Color c = ResNetworkDrawPropDlg.parseColor(str);
        if(c == null) c = getBackground();
	      rd.outlineColor=c;
	      repaint();
	    }
	  }
  }

	/**
	 * Same flow as the fill handler, writing rd.inactiveOutlineColor instead.
	 */
	void inactiveOutlineColorCB_itemStateChanged(ItemEvent event)
	{
    String str = (String)inactiveOutlineColorCB.getSelectedItem();
    if(str == null) str = "";
    str.trim();
		if (event.getStateChange() == ItemEvent.SELECTED) {
    	if (str.equals("custom...")) {
        Color c = JColorChooser.showDialog(this,"Color Chooser",rd.inactiveOutlineColor);
        if (c != null)
	        rd.inactiveOutlineColor = c;
	    }
	    else {
    		Color c = ResNetworkDrawPropDlg.parseColor(str);
        if(c == null) c = getBackground();
	      rd.inactiveOutlineColor=c;
	      repaint();
	    }
	  }
  }

  void drawNameCHK_mouseClicked(ActionEvent event)
 	{
    // Copies the check box's new state; this is where the panel updates drawReachName.
    rd.drawReachName = drawNameCHK.isSelected();
	}
}
