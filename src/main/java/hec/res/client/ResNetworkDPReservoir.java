/*
 * Builds a form for editing the reservoir draw settings held in a ResNetworkDPReservoirData,
 * starting from the shared instance. Data moves both ways. fillForm copies rd into the controls,
 * and the item and action listeners write each color and checkbox change straight back into rd.
 * storeForm copies only the two widths and the font, when getReservoirData is called. Choosing
 * "custom..." in any color box opens one modal color chooser that all five boxes share, and the
 * _filling flag and the shared _state toggle decide when it may open.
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

import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJFontButton;
import rma.util.RMAIO;

@SuppressWarnings("serial")
public class ResNetworkDPReservoir extends JPanel
{
	JButton             nameFont;
	JLabel              jLabel2;
	JLabel              jLabel1;
	JLabel              jLabel5;
	JLabel              jLabel4;
	JLabel              jLabel8;
	JLabel              jLabel3;
	JLabel              jLabel7;
	JLabel              jLabel6;
	JLabel              jLabel9;
	RmaJComboBox        fillColorCB;
	RmaJComboBox        ConFillColorCB;
	RmaJComboBox        ConOutlineColorCB;
	RmaJComboBox        drawColorCB;
	RmaJComboBox        outlineColorCB;
	RmaJCheckBox        drawRNameCHK;
	RmaJCheckBox        drawRPolygonCHK;
	RmaJComboBox        damWidth;
	RmaJComboBox        jTextField1;
	
	/**
	 * Starts as the shared instance from getInstance; setReservoirData swaps in another object and
	 * refills the controls from it.
	 */
	ResNetworkDPReservoirData rd = ResNetworkDPReservoirData.getInstance();
	/**
	 * Shared by all five color handlers. Opening the chooser sets it to 1, and any event that
	 * takes the else branch sets it back to 0, so two consecutive events that read "custom..." can
	 * open the chooser only once.
	 */
	int _state = 1;
	/**
	 * True while fillForm selects the stored colors, so a stored custom color doesn't open the
	 * chooser.
	 */
	boolean _filling = false;
	/**
	 * Created lazily by the first color handler that needs it and then reused by all five, each of
	 * which sets the chooser to its own current color before showing it.
	 */
	JDialog             _chooserDlg = null;
	JColorChooser       _chooserPane = null;
	
	public ResNetworkDPReservoir()
	{
		// Column 0 holds the labels and column 1 the controls. Rows run 1 fill, 2 outline, 3
		// connection fill, 5 connection outline, 7 connection width, 8 dam color, 9 minimum dam
		// width, 10 polygon, 12 name and 13 font; unused row numbers take no space.
		setLayout(new GridBagLayout());
		setSize(402,378);
		setForeground(Color.black);
		jLabel2 = new JLabel("Fill Color");
		jLabel2.setDisplayedMnemonic('F');
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridy = 1;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel2, gbc);
		
		jLabel1 = new JLabel("Connection Fill Color");
		jLabel1.setDisplayedMnemonic('C');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel1, gbc);
		
		jLabel5 = new JLabel("Outline Color");
		jLabel5.setDisplayedMnemonic('O');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel5, gbc);
		
		jLabel4 = new JLabel("Connection Outline Color");
		jLabel4.setDisplayedMnemonic('n');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel4, gbc);
		
		jLabel8 = new JLabel("Dam Color");
		jLabel8.setDisplayedMnemonic('D');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel8, gbc);
		
		fillColorCB = new RmaJComboBox();
		jLabel2.setLabelFor(fillColorCB);
		// Each color box gets its items from the same helper, so fillForm and the handlers treat
		// all five boxes alike.
		ResNetworkDrawPropDlg.addColorItems(fillColorCB);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		// ipadx widens the box by 50 pixels beyond its preferred width; every combo box on the
		// form uses the same padding.
		gbc.ipadx = 50;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(fillColorCB, gbc);
		
		ConFillColorCB = new RmaJComboBox();
		jLabel1.setLabelFor(ConFillColorCB);
		ResNetworkDrawPropDlg.addColorItems(ConFillColorCB);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.ipadx = 50;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(ConFillColorCB, gbc);
		
		ConOutlineColorCB = new RmaJComboBox();
		jLabel4.setLabelFor(ConOutlineColorCB);
		ResNetworkDrawPropDlg.addColorItems(ConOutlineColorCB);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.ipadx = 50;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(ConOutlineColorCB, gbc);
		
		drawColorCB = new RmaJComboBox();
		jLabel8.setLabelFor(drawColorCB);
		ResNetworkDrawPropDlg.addColorItems(drawColorCB);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 8;
		gbc.ipadx = 50;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(drawColorCB, gbc);
	
		outlineColorCB = new RmaJComboBox();
		jLabel5.setLabelFor(outlineColorCB);
		ResNetworkDrawPropDlg.addColorItems(outlineColorCB);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.ipadx = 50;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(outlineColorCB, gbc);

		drawRNameCHK = new RmaJCheckBox("Draw Reservoir Name");
		drawRNameCHK.setMnemonic('m');
		drawRNameCHK.setHorizontalTextPosition(drawRNameCHK.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 12;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,5,5,5);
		add(drawRNameCHK, gbc);
		
		drawRPolygonCHK = new RmaJCheckBox("Draw Reservoir Polygon");
		drawRPolygonCHK.setMnemonic('g');
		drawRPolygonCHK.setHorizontalTextPosition(drawRPolygonCHK.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 10;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(0,5,5,5);
		add(drawRPolygonCHK, gbc);
		
		jLabel7 = new JLabel("Connection Width");
		jLabel7.setDisplayedMnemonic('W');
		jLabel7.setHorizontalAlignment(jLabel7.RIGHT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 7;
		gbc.anchor = gbc.NORTHEAST;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel7, gbc);
		
		nameFont = new RmaJFontButton("Name Font...");
		nameFont.setMnemonic('t');
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 13;
		// Only this cell has weights, so GridBagLayout gives all extra width and height to the
		// last row and column, keeping the other rows packed toward the top left.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = gbc.NORTHWEST;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(5,5,5,5);
		add(nameFont, gbc);
		
		jLabel6 = new JLabel("Minimum Dam  Width");
		jLabel6.setDisplayedMnemonic('i');
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5,5,5,5);
		add(jLabel6, gbc);
		
		// Both width boxes share these choices, 3 through 15. fillForm selects the stored width by
		// its decimal text, so a conWidth of 8 selects "8".
		String widthOptions[] = { "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
		damWidth = new RmaJComboBox(widthOptions);
		jLabel6.setLabelFor(damWidth);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 9;
		gbc.fill = gbc.NONE;
		gbc.anchor = gbc.NORTHWEST;
		gbc.insets = new Insets(5,5,5,5);
		gbc.ipadx = 50;
		add(damWidth, gbc);
		
		jTextField1 = new RmaJComboBox(widthOptions);
		jLabel7.setLabelFor(jTextField1);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 7;
		gbc.fill = gbc.NONE;
		gbc.anchor = gbc.NORTHWEST;
		gbc.insets = new Insets(5,5,5,5);
		gbc.ipadx = 50;
		add(jTextField1, gbc);
		
		// One listener instance serves all five color boxes and dispatches on the event source.
		// The listeners are attached only after the boxes have their items, so filling the items
		// never reaches the handlers.
		ResNetworkDPReservoir$SymItem symItem = new ResNetworkDPReservoir$SymItem(this);
		fillColorCB.addItemListener(symItem);
		ConFillColorCB.addItemListener(symItem);
		ConOutlineColorCB.addItemListener(symItem);
		drawColorCB.addItemListener(symItem);
		outlineColorCB.addItemListener(symItem);
		
		ResNetworkDPReservoir$SymAction symAction = new ResNetworkDPReservoir$SymAction(this);
		drawRNameCHK.addActionListener(symAction);
		drawRPolygonCHK.addActionListener(symAction);
	}
	
	public void setReservoirData(ResNetworkDPReservoirData rd)
	{
		// Replaces the object the panel edits, then loads its values into the controls; from then
		// on, color and checkbox changes go straight into this object.
		this.rd = rd;
		fillForm();
	}
	
	public ResNetworkDPReservoirData getReservoirData()
	{
		// Only the widths and the font need copying here, because the listeners already keep the
		// colors and checkboxes in rd current.
		storeForm();
		return rd;
	}
	
	/**
	 * Sets the combo box and checkbox values from the reservoir draw data.
	 */
	public void fillForm()
	{
		// Each setSelectedItem that changes a selection runs the matching handler, which writes
		// the parsed color back into rd and resets _state to 0.
		_filling = true;
		fillColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName( rd.fillColor));
		outlineColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName( rd.outlineColor));
		ConFillColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName( rd.conFillColor));
		ConOutlineColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName( rd.conOutlineColor));
		drawColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName( rd.drawColor));
		_filling = false;
		damWidth.setSelectedItem("" + rd.minDrawWidth );
		jTextField1.setSelectedItem("" + rd.conWidth );
		// setSelected fires no action event, so the checkbox handlers do not run here; the flags
		// come straight from rd.
		drawRNameCHK.setSelected(rd.drawName);
		drawRPolygonCHK.setSelected( rd.drawRPolygon);
		nameFont.setFont(rd.nameFont);
		
		repaint();
	}
	
	public void storeForm()
	{
		// The selected item is turned into text before parsing, so selecting "12" stores 12.
		rd.minDrawWidth = RMAIO.parseInt("" + damWidth.getSelectedItem());
		rd.conWidth = RMAIO.parseInt("" + jTextField1.getSelectedItem());
	
		// The name font round-trips through the button's own font: fillForm sets it from
		// rd.nameFont, and this line reads it back.
		rd.nameFont = nameFont.getFont();
	}
	
	public void clearForm()
	{
		
	}
	
	public void setVisible(boolean b)
	{
		// Showing the panel always moves it to 50,50 in its parent's coordinates; hiding it leaves
		// the location alone.
		if ( b )
		{
			setLocation(50, 50);
		}
		super.setVisible(b);
	}
	
	boolean	fComponentsAdjusted = false;
	public void addNotify()
	{
		// record the size of the window prior to calling parents addNotify.
		Dimension size = getSize();
		
		super.addNotify();
		
		// addNotify runs again if the panel is re-added, so this flag limits the inset adjustment
		// to the first time; a second pass would grow the size and shift the children again.
		if (fComponentsAdjusted)
			return;
			
		// Adjust components according to the insets
		setSize(getInsets().left + getInsets().right + size.width, getInsets().top + getInsets().bottom + size.height);
		// With insets of 5 on every side, a 402 by 378 panel becomes 412 by 388, and each child
		// moves 5 right and 5 down.
		Component components[] = getComponents();
		for (int i = 0; i < components.length; i++)
		{
			Point p = components[i].getLocation();
			p.translate(getInsets().left, getInsets().top);
			components[i].setLocation(p);
		}
		fComponentsAdjusted = true;
	}
	
	/**
	 * Steps shared by all five color handlers: read the selected text and open the modal chooser
	 * for "custom..." when _state allows it, otherwise reset _state to 0. Then store the resulting
	 * color in rd and repaint. Here the target is rd.fillColor.
	 */
	void fillColorCB_itemStateChanged(ItemEvent event)
	{
		// A null selection becomes empty text, which then goes to parseColor like any other name.
		String str = (String)fillColorCB.getSelectedItem();
		if ( str == null )
			str = "";
		
		str.trim();
		
		if (str.equals("custom...") && _state == 0 && !_filling)
		{
			_state = 1;
			// The dialog is built once and is modal, with null OK and cancel listeners. setVisible
			// blocks until it closes, and getColor then reads whatever the chooser holds.
			if (_chooserDlg == null)
			{
				_chooserPane = new JColorChooser(rd.fillColor);
				_chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane,  null, null);
			}
			// Needed because the reused chooser still holds the color from whichever box opened it
			// last.
			_chooserPane.setColor(rd.fillColor);
			_chooserDlg.setVisible(true);
			Color newColor = _chooserPane.getColor();
			rd.fillColor = newColor;
		}
		else
		{
			Color oldColor = rd.fillColor;
			_state = 0;
		}

		// Runs after the chooser too: rd keeps the chosen color for "custom...", else gets the color
		// parsed from the box text. Text that parseColor returns null for gives the panel background.
		Color color = str.equals("custom...") ? rd.fillColor : ResNetworkDrawPropDlg.parseColor(str);
		if (color == null)
			color = getBackground();
		rd.fillColor = color;
		
		repaint();
	}
	
	/**
	 * Same steps as fillColorCB_itemStateChanged, applied to rd.conFillColor; the chooser and
	 * _state are shared with the other color boxes.
	 */
	void ConFillColorCB_itemStateChanged(ItemEvent event)
	{
		String str = (String)ConFillColorCB.getSelectedItem();
		if ( str == null )
			str = "";
		
		str.trim();
		
		if (str.equals("custom...") && _state == 0 && !_filling)
		{
			_state = 1;
			if (_chooserDlg == null)
			{
				_chooserPane = new JColorChooser(rd.conFillColor);
				_chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane,  null, null);
			}
			// Resets the shared chooser to this box's color, since another box may have created
			// and last used the dialog.
			_chooserPane.setColor(rd.conFillColor);
			_chooserDlg.setVisible(true);
			Color newColor = _chooserPane.getColor();
			rd.conFillColor = newColor;
		}
		else
		{
			Color oldColor = rd.conFillColor;
			_state = 0;
		}
		// For "custom..." the color just picked, or the one already in rd, is kept. Any other text
		// is parsed, and a null result falls back to the panel background.
		Color color = str.equals("custom...") ? rd.conFillColor : ResNetworkDrawPropDlg.parseColor(str);
		if (color == null)
			color = getBackground();
		rd.conFillColor = color;
		
		repaint();
	}
	
	/**
	 * Same steps as the other color handlers, applied to rd.conOutlineColor.
	 */
	void ConOutlineColorCB_itemStateChanged(ItemEvent event)
	{
		String str = (String)ConOutlineColorCB.getSelectedItem();
		if ( str == null )
			str = "";
			
		str.trim();
		
		if (str.equals("custom...") && _state == 0 && !_filling)
		{
			_state = 1;
			if (_chooserDlg == null)
			{
				_chooserPane = new JColorChooser(rd.conOutlineColor);
				_chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane,  null, null);
			}
			_chooserPane.setColor(rd.conOutlineColor);
			_chooserDlg.setVisible(true);
			Color newColor = _chooserPane.getColor();
			rd.conOutlineColor = newColor;
		}
		else
		{
			Color oldColor = rd.conOutlineColor;
			_state = 0;
		}
		Color color = str.equals("custom...") ? rd.conOutlineColor : ResNetworkDrawPropDlg.parseColor(str);
		if (color == null)
			color = getBackground();
		rd.conOutlineColor = color;
		
		repaint();

	}
	
	/**
	 * Same steps as the other color handlers, applied to rd.drawColor, the box labeled Dam Color.
	 */
	void drawColorCB_itemStateChanged(ItemEvent event)
	{
		String str = (String)drawColorCB.getSelectedItem();
		if ( str == null )
			str = "";
			
		str.trim();
		
		if (str.equals("custom...") && _state == 0 && !_filling)
		{
			_state = 1;
			if (_chooserDlg == null)
			{
				_chooserPane = new JColorChooser(rd.drawColor);
				_chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane,  null, null);
			}
			_chooserPane.setColor(rd.drawColor);
			_chooserDlg.setVisible(true);
			Color newColor = _chooserPane.getColor();
			rd.drawColor = newColor;
		}
		else
		{
			Color oldColor = rd.drawColor;
			_state = 0;
		}
		Color color = str.equals("custom...") ? rd.drawColor : ResNetworkDrawPropDlg.parseColor(str);
		if (color == null)
			color = getBackground();
		rd.drawColor = color;
		repaint();
	}
	
	/**
	 * Same steps as the other color handlers, applied to rd.outlineColor.
	 */
	void outlineColorCB_itemStateChanged(ItemEvent event)
	{
		String str = (String)outlineColorCB.getSelectedItem();
		if ( str == null )
			str = "";
		
		str.trim();
		
		if (str.equals("custom...") && _state == 0 && !_filling)
		{
			_state = 1;
			if (_chooserDlg == null)
			{
				_chooserPane = new JColorChooser(rd.outlineColor);
				_chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane,  null, null);
			}
			_chooserPane.setColor(rd.outlineColor);
			_chooserDlg.setVisible(true);
			Color newColor = _chooserPane.getColor();
			rd.outlineColor = newColor;
		}
		else
		{
			Color oldColor = rd.outlineColor;
			_state = 0;
		}
		
		Color color = str.equals("custom...") ? rd.outlineColor : ResNetworkDrawPropDlg.parseColor(str);
		if (color == null)
			color = getBackground();
		rd.outlineColor = color;
		
		repaint();
	}
//
// draw the reservoir name
//
	void drawRNameCHK_mouseClicked(ActionEvent event)
	{
		// Copies the checkbox state into rd on each click; storeForm does not copy it again.
		rd.drawName = drawRNameCHK.isSelected();
	}
//
// draw the reservoir polygon
//
	void drawRPolygonCHK_mouseClicked(ActionEvent event)
	{
		// Same immediate copy, for the polygon flag.
		rd.drawRPolygon = drawRPolygonCHK.isSelected();
	}
	
}
