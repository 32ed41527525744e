/*
 * Builds a Swing form for editing one RssSystemDPDiversionData: four colour pickers, a width
 * drop-down, a draw-name check box and a font button, in a two-column GridBagLayout with labels on
 * the left and controls on the right. The panel holds one data object in rd. setDiversionData
 * replaces it and copies its values into the controls through fillForm, and getDiversionData
 * copies the controls back through storeForm before returning that same object. Because storeForm
 * writes into rd in place, the object passed in earlier is the one that changes.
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

public class RssSystemDPDiversion extends JPanel
	{
	/**
	 * Starts as the entry returned by getDefaultData, which is an element of the shared scale
	 * list. Until setDiversionData is called, the form edits that shared entry rather than a copy.
	 */
	RssSystemDPDiversionData rd;
	JButton nameFont;
	RmaJColorComboBox fillColorCB;
	RmaJColorComboBox ConFillColorCB;
	RmaJColorComboBox disConColorCB;
	RmaJColorComboBox drawColorCB;
	RmaJColorComboBox outlineColorCB;
    RmaJCheckBox drawRNameCHK;
    RmaJCheckBox drawRPolygonCHK;
	
	/**
	 * Offers the widths as strings; fillForm selects an item by String.valueOf of the int, and
	 * storeForm parses the selection back.
	 */
	RmaJComboBox divWidth;
 

    JLabel jLabel9;

    public RssSystemDPDiversion()
        {
    	// The constructor never calls fillForm, so the controls keep their initial state until
    	// setDiversionData fills them.
    	rd=RssSystemDPDiversionData.getDefaultData();
    	
        this.setLayout(new GridBagLayout());
        // This initial size is the base that addNotify later enlarges by the insets.
        this.setSize(402, 378);

        

        JLabel label;
       


       //fill color
       label = new JLabel("Fill Color");
       label.setDisplayedMnemonic('F');
        // gridx is left at GridBagConstraints.RELATIVE; row 1 holds nothing yet, so the label
        // still lands in column 0.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
        this.add(label, gridBagConstraints);
        
        fillColorCB = new RmaJColorComboBox();
        fillColorCB.setAllowsCustomColor( true );
        // Pairing the label with the combo means pressing the label's displayed mnemonic moves
        // focus to the combo box.
        label.setLabelFor( fillColorCB );
        
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // ipadx 50 adds 50 pixels to the combo's preferred width; every combo box in column 1 uses
        // the same padding, so they line up.
        gridBagConstraints.ipadx = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
        this.add(fillColorCB, gridBagConstraints);
        
        
       //outline color
       label = new JLabel("Outline Color");
       label.setDisplayedMnemonic('O');
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 0;
       gridBagConstraints.gridy = 2;
       gridBagConstraints.anchor = GridBagConstraints.EAST;
       gridBagConstraints.fill = GridBagConstraints.NONE;
       gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
       this.add(label, gridBagConstraints);
       
       outlineColorCB = new RmaJColorComboBox();
       outlineColorCB.setAllowsCustomColor( true );
       label.setLabelFor( outlineColorCB );       
       
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 1;
       gridBagConstraints.gridy = 2;
       gridBagConstraints.ipadx = 50;
       gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
       gridBagConstraints.fill = GridBagConstraints.NONE;
       gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
       this.add(outlineColorCB, gridBagConstraints);
        
       //connected fill color
       label = new JLabel("Connected Fill Color");
       label.setDisplayedMnemonic('C');
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 0;
       gridBagConstraints.gridy = 3;
       gridBagConstraints.anchor = GridBagConstraints.EAST;
       gridBagConstraints.fill = GridBagConstraints.NONE;
       gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
       this.add(label, gridBagConstraints);
       
       ConFillColorCB = new RmaJColorComboBox();
       ConFillColorCB.setAllowsCustomColor( true );
       label.setLabelFor( ConFillColorCB );       
       
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 1;
       gridBagConstraints.gridy = 3;
       gridBagConstraints.ipadx = 50;
       gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
       gridBagConstraints.fill = GridBagConstraints.NONE;
       gridBagConstraints.insets = RmaInsets.insets(5,5,5,5);
       this.add(ConFillColorCB, gridBagConstraints);

       //disconnected color
       label = new JLabel("DisConnected Color");
       label.setDisplayedMnemonic('i');
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 0;
       // Rows 0, 4, 6 and 8 to 11 hold nothing; GridBagLayout gives empty rows zero height, so
       // these gaps in the numbering add no space.
       gridBagConstraints.gridy = 5;
       gridBagConstraints.anchor = GridBagConstraints.EAST;
       gridBagConstraints.fill = GridBagConstraints.NONE;
       gridBagConstraints.insets = RmaInsets.insets(5,5,0,5);
       this.add(label, gridBagConstraints);
       
       disConColorCB = new RmaJColorComboBox();
       disConColorCB.setAllowsCustomColor( true );
       label.setLabelFor( disConColorCB );       
       
       gridBagConstraints = new GridBagConstraints();
       gridBagConstraints.gridx = 1;
       gridBagConstraints.gridy = 5;
       gridBagConstraints.ipadx = 50;
       gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
       gridBagConstraints.fill = GridBagConstraints.NONE;
       gridBagConstraints.insets = RmaInsets.insets(5,5,5,5);
       this.add(disConColorCB, gridBagConstraints);

        //width
        label = new JLabel( "Diversion Width" , SwingConstants.RIGHT );
        label.setDisplayedMnemonic('W');
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 7;
        cons.anchor = GridBagConstraints.NORTHEAST;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = RmaInsets.insets( 5,5,0,5 );
        this.add( label, cons );
        
        // Only 0 and 3 to 15 are offered, so a stored width of 1, 2 or above 15 has no matching
        // item for fillForm to select.
        String[] elementList = { "0","3","4","5","6","7","8","9","10","11","12","13","14","15" }; 
        divWidth = new RmaJComboBox( elementList );
        label.setLabelFor( divWidth );
        cons = new GridBagConstraints();
        cons.gridx = 1;
        cons.gridy = 7;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.insets = RmaInsets.insets( 5,5,0,5 );
        cons.ipadx = 50;
        this.add( divWidth, cons );    
	 
       //draw name
        drawRNameCHK = new RmaJCheckBox( "Draw Diversion Name" );
        drawRNameCHK.setMnemonic('D');
        drawRNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
        cons = new GridBagConstraints();
        cons.gridx = 1;
        cons.gridy = 12;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.fill = GridBagConstraints.NONE;
        cons.insets = RmaInsets.insets( 0,5,0,5 );
        this.add( drawRNameCHK, cons );


        nameFont = new RmaJFontButton( "Name Font..." );
        nameFont.setMnemonic('t');
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 13;
        // The font button is the only component with non-zero weights, so all spare width and
        // height go to its row and column and the rows above stay packed toward the top-left.
        gridBagConstraints12.weightx = 1.0D;
        gridBagConstraints12.weighty = 1.0D;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.insets = RmaInsets.insets( 5,5,0,5 );
        this.add( nameFont, gridBagConstraints12 );
        
       
 
        }
    
    public void setDiversionData(RssSystemDPDiversionData data)
    	{
    	// Keeps the caller's object, not a copy, so later storeForm calls write straight into it.
    	rd=data;
    	fillForm();
    	}
    
    public RssSystemDPDiversionData getDiversionData()
    	{
    	// Copies the controls into rd first, so the returned object reflects what the form
    	// currently shows.
    	storeForm();
    	return rd;
    	}
    
    public void fillForm()
    	{
    	fillColorCB.setSelectedColor(rd.fillColor);
    	outlineColorCB.setSelectedColor(rd.outlineColor);
    	ConFillColorCB.setSelectedColor(rd.conColor);
    	disConColorCB.setSelectedColor(rd.disConColor);
        drawRNameCHK.setSelected(rd.drawName);
        // The width is matched as text; for example, a diversionWidth of 6 selects the item "6".
        divWidth.setSelectedItem(String.valueOf(rd.diversionWidth));
       	nameFont.setFont(rd.nameFont);
       	repaint();
    	}
    
    public void storeForm()
	{
    // Reads the selected string as an int, passing 6 as the second argument to RMAIO.parseInt; 6
    // is also the width setDefaults uses.
    rd.diversionWidth = RMAIO.parseInt( (String)divWidth.getSelectedItem(), 6);
	// The font is read back from the button itself, where fillForm stored rd.nameFont.
	rd.nameFont=nameFont.getFont();
    rd.fillColor=fillColorCB.getSelectedColor();
    rd.outlineColor=outlineColorCB.getSelectedColor();
    rd.conColor=ConFillColorCB.getSelectedColor();
    rd.disConColor=disConColorCB.getSelectedColor();
    rd.drawName=drawRNameCHK.isSelected();
	}

    public void clearForm()
    	{
    	}
  
    /**
     * Set after the first addNotify adjustment, so re-adding the panel to a container does not
     * shift the children a second time.
     */
    boolean fComponentsAdjusted = false;
    public void setVisible(boolean b)
        {
        // Each time the panel is shown, it is moved to 50,50 in its parent's coordinates.
        if (b)
            setLocation(50, 50);
        super.setVisible(b);
        } 
    //------------------------------------------------------------------------------
    public void addNotify()
        {
        // The size is captured before super.addNotify and then grown by the insets. For example,
        // with 2-pixel insets all round, 402 by 378 becomes 406 by 382, and every child moves 2
        // pixels right and 2 pixels down.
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
