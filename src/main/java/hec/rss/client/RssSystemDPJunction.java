/*
 * Builds a Swing form for editing one RssSystemDPJunctionData: a width drop-down, fill and outline
 * colour pickers, a draw-name check box and a font button, in a two-column GridBagLayout. The
 * panel holds one data object in jd. setJunctionData replaces it and fills the controls, and
 * getJunctionData writes the controls back into that same object and returns it. The constructor
 * never fills the controls, so they show their initial state until setJunctionData is called.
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

public class RssSystemDPJunction extends JPanel
	{
	RmaJColorComboBox fillColorCB;
	RmaJColorComboBox outlineColorCB;
    RmaJCheckBox drawNameCHK;
	JButton nameFont;
	

	RmaJComboBox widthTxt;
	
	boolean fComponentsAdjusted = false;
	/**
	 * Initialised from RssSystemDPJunctionData.getLatest before the constructor body runs, so
	 * getJunctionData has an object to write into even if setJunctionData is never called.
	 */
	RssSystemDPJunctionData jd=RssSystemDPJunctionData.getLatest();
	
public RssSystemDPJunction()
    { 
    	
    this.setLayout(new GridBagLayout());
    this.setSize(405, 305);

    
    
    JLabel label = new JLabel("Junction Width");
    label.setDisplayedMnemonic('J');
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
    this.add(label, gridBagConstraints);
    

    String [] elementList = { "0","3","4","5","6","7","8","9","10","11","12","13","14","15" }; 
    
    // Only 0 and 3 to 15 are offered, as strings; fillForm selects an item by the width's text,
    // and getJunctionData parses the selection back.
    widthTxt = new RmaJComboBox( elementList );
    label.setLabelFor( widthTxt );
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
    gridBagConstraints.ipadx = 50;
    this.add(widthTxt, gridBagConstraints);
    
    
   //Fill color
    label = new JLabel("Fill Color");
    label.setDisplayedMnemonic('F');
    gridBagConstraints = new GridBagConstraints();
    // gridx stays RELATIVE; row 1 is still empty at this point, so the label takes column 0.
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
     this.add(label, gridBagConstraints);

     
    // A separate variable is needed because label must keep referring to the fill label, which is
    // paired with fillColorCB further down, after this label is added.
    JLabel outlineLabel = new JLabel("Outline Color");
    outlineLabel.setDisplayedMnemonic('O');
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
    this.add(outlineLabel, gridBagConstraints);

 
     fillColorCB = new RmaJColorComboBox();
     fillColorCB.setAllowsCustomColor( true );
     label.setLabelFor( fillColorCB );
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 1;
     gridBagConstraints.gridy = 1;
     // ipadx 50 widens each combo box by 50 pixels over its preferred size, so both colour pickers
     // line up with the width drop-down.
     gridBagConstraints.ipadx = 50;
     gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
     gridBagConstraints.fill = GridBagConstraints.NONE;
     gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
     this.add(fillColorCB, gridBagConstraints);
 
     outlineColorCB = new RmaJColorComboBox();
     outlineColorCB.setAllowsCustomColor( true );
     outlineLabel.setLabelFor( outlineColorCB );
     gridBagConstraints = new GridBagConstraints();
     gridBagConstraints.gridx = 1;
     gridBagConstraints.gridy = 2;
     gridBagConstraints.ipadx = 50;
     gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
     gridBagConstraints.fill = GridBagConstraints.NONE;
     gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
     this.add(outlineColorCB, gridBagConstraints);

    
	
    drawNameCHK = new RmaJCheckBox( "Draw Junction Name" );
    drawNameCHK.setMnemonic('D');
    drawNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    // The left inset of 15 indents the check box 10 pixels past the combos' left edge, and the
    // bottom inset of 10 separates it from the font button.
    gridBagConstraints.insets = RmaInsets.insets(0,15,10,5);
    this.add( drawNameCHK, gridBagConstraints);
    
    
    
    nameFont = new RmaJFontButton( "Name Font..." );
    nameFont.setMnemonic('t');
    nameFont.setActionCommand( "Name Font..." );
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 1;
    gridBagConstraints12.gridy = 4;
    // As the only weighted component, the font button takes all spare space in its row and column,
    // keeping the rows above packed at the top-left.
    gridBagConstraints12.weightx = 1.0D;
    gridBagConstraints12.weighty = 1.0D;
    gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints12.insets = RmaInsets.insets(5,5,5,5);
    this.add(nameFont, gridBagConstraints12);
    }
    
    public void setJunctionData(RssSystemDPJunctionData data)
    	{
    	// Keeps the caller's object rather than a copy, so getJunctionData later writes into it
    	// directly.
    	jd=data;
    	fillForm();
    	}
    
    public RssSystemDPJunctionData getJunctionData()
    	{
	
    	// The width is parsed before the print below, so the debug line shows the newly chosen
    	// value.
    	jd.junctionWidth=RMAIO.parseInt((String)widthTxt.getSelectedItem());
    	// Prints the scale and the new width to standard output on every call.
    	System.out.println("getJunctionData:"+jd._mapScale+" width="+jd.junctionWidth);
    	jd.nameFont = nameFont.getFont();
    	jd.fillColor = fillColorCB.getSelectedColor();
    	jd.outlineColor =outlineColorCB.getSelectedColor();
    	jd.drawName = drawNameCHK.isSelected();

    	return jd;
    	}
    
    void fillForm()
    	{
    	// The width is matched as text, so a width of 7 selects "7"; a width of 1, 2 or over 15
    	// has no item to match.
    	widthTxt.setSelectedItem(String.valueOf(jd.junctionWidth));
    	fillColorCB.setSelectedColor(jd.fillColor);
    	outlineColorCB.setSelectedColor(jd.outlineColor);
        drawNameCHK.setSelected(jd.drawName);
    	nameFont.setFont(jd.nameFont);
    	}
    
    public void setVisible(boolean b)
        {
        if (b)
            setLocation(50, 50);
        super.setVisible(b);
        } 
    //------------------------------------------------------------------------------
    public void addNotify()
        {
        // Makes the same one-time inset adjustment as the diversion panel. The size taken before
        // super.addNotify grows by the insets, so 405 by 305 becomes 409 by 309 with 2-pixel
        // insets, and each child shifts by the left and top inset.
        Dimension size = getSize();
        super.addNotify();

        if (fComponentsAdjusted)
            return;

        // Adjust components according to insets
        setSize(getInsets().left + getInsets().right + size.width,
            getInsets().top + getInsets().bottom + size.height);
        Component components[] = getComponents();
        Point p;
        for (int i = 0; i < components.length; i++)
            {
            p = components[i].getLocation();
            p.translate(getInsets().left, getInsets().top);
            components[i].setLocation(p);
            }
        fComponentsAdjusted = true;
        }
	}
