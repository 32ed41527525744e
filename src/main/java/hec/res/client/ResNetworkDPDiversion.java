/*
 * Builds a Swing form for editing how diversions are drawn: four color combos, a width combo, a
 * draw-name checkbox and a font button, laid out in a two-column grid. The form edits one
 * ResNetworkDPDiversionData held in rd. fillForm copies its values into the controls, and the
 * SymItem and SymAction listeners write colors and the name flag back as soon as the user changes
 * them. storeForm copies width and font only when getDiversionData is called. Picking "custom..."
 * in a color combo opens one shared modal JColorChooser dialog, and the _state and _filling flags
 * decide when that dialog may open.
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

public class ResNetworkDPDiversion extends JPanel
{
  /**
   * Starts out as the shared singleton, so a form built without setDiversionData edits the same
   * object every other caller of getInstance sees; setDiversionData swaps in another one.
   */
  ResNetworkDPDiversionData rd = ResNetworkDPDiversionData.getInstance();

  /**
   * Shared by all color handlers: a "custom..." pick opens the chooser only when this is 0, and
   * sets it to 1, while every other handler call sets it back to 0. A combo reports one change as
   * a deselect and a select event, and both see "custom..." as the selected item, so only one
   * event of the pair shows the dialog. Because this starts at 1, the very first custom pick opens
   * the dialog on the second event of its pair.
   */
  int                       _state       = 1;
  /**
   * True while fillForm selects the stored colors, so a stored custom color doesn't open the
   * chooser.
   */
  boolean                   _filling     = false;
  /**
   * Built on first need by whichever color handler gets there first, then reused by all of them;
   * each handler loads its own current color into _chooserPane before showing it.
   */
  JDialog                   _chooserDlg = null;
  JColorChooser             _chooserPane = null;
  JButton nameFont;
  JLabel jLabel2;
  JLabel jLabel1;
  JLabel jLabel5;
  JLabel jLabel4;
  JLabel jLabel8;
  JLabel jLabel3;
  RmaJComboBox fillColorCB;
  RmaJComboBox ConFillColorCB;
  RmaJComboBox disConColorCB;
  RmaJComboBox drawColorCB;
  RmaJComboBox outlineColorCB;
  RmaJCheckBox drawRNameCHK;
  RmaJCheckBox drawRPolygonCHK;
  JLabel jLabel7;
  JLabel jLabel6;
  RmaJComboBox divWidth;
  JLabel jLabel9;
  
  public ResNetworkDPDiversion ()
  {
    // Column 0 holds labels and column 1 holds controls, in rows 1, 2, 3, 5, 7, 12 and 13; empty
    // rows in a GridBagLayout take no height, so the gaps leave no blank space.
    setLayout (new GridBagLayout ());
    // addNotify reads this size before growing it by the insets.
    setSize (402, 378);

    jLabel2 = new JLabel ("Fill Color");
    jLabel2.setDisplayedMnemonic ('F');
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints ();
      // RELATIVE puts this label in the first free column, which is column 0 because it is the
      // first component added.
      gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = new Insets (5, 5, 5, 5);
      add (jLabel2, gridBagConstraints);
    }
    fillColorCB = new RmaJComboBox ();
    jLabel2.setLabelFor(fillColorCB);
    // Items are added before any listener is attached at the end of the constructor, so filling
    // the list runs no handler.
    ResNetworkDrawPropDlg.addColorItems (fillColorCB);
    {
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints ();
      gridBagConstraints1.gridx = 1;
      gridBagConstraints1.gridy = 1;
      // Adds 50 pixels to the combo's width; every combo in column 1 uses the same padding, so
      // they line up.
      gridBagConstraints1.ipadx = 50;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints1.fill = GridBagConstraints.NONE;
      gridBagConstraints1.insets = new Insets (5, 5, 5, 5);
      add (fillColorCB, gridBagConstraints1);
    }
    jLabel5 = new JLabel ("Outline Color");
    jLabel5.setDisplayedMnemonic ('O');
    {
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints ();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 2;
      gridBagConstraints2.anchor = GridBagConstraints.EAST;
      gridBagConstraints2.fill = GridBagConstraints.NONE;
      gridBagConstraints2.insets = new Insets (5, 5, 5, 5);
      add (jLabel5, gridBagConstraints2);
    }
    outlineColorCB = new RmaJComboBox ();
    jLabel5.setLabelFor(outlineColorCB);
    ResNetworkDrawPropDlg.addColorItems (outlineColorCB);
    {
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints ();
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.ipadx = 50;
      gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints3.fill = GridBagConstraints.NONE;
      gridBagConstraints3.insets = new Insets (5, 5, 5, 5);
      add (outlineColorCB, gridBagConstraints3);
    }
    jLabel1 = new JLabel ("Connected Fill Color");
    jLabel1.setDisplayedMnemonic ('C');
    {
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints ();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 3;
      gridBagConstraints4.anchor = GridBagConstraints.EAST;
      gridBagConstraints4.fill = GridBagConstraints.NONE;
      gridBagConstraints4.insets = new Insets (5, 5, 5, 5);
      add (jLabel1, gridBagConstraints4);
    }
    ConFillColorCB = new RmaJComboBox ();
    jLabel1.setLabelFor(ConFillColorCB);
    ResNetworkDrawPropDlg.addColorItems (ConFillColorCB);
    {
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints ();
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.gridy = 3;
      gridBagConstraints5.ipadx = 50;
      gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints5.fill = GridBagConstraints.NONE;
      gridBagConstraints5.insets = new Insets (5, 5, 5, 5);
      add (ConFillColorCB, gridBagConstraints5);
    }
    jLabel4 = new JLabel ("DisConnected Color");
    jLabel4.setDisplayedMnemonic ('i');
    {
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints ();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridy = 5;
      gridBagConstraints6.anchor = GridBagConstraints.EAST;
      gridBagConstraints6.fill = GridBagConstraints.NONE;
      gridBagConstraints6.insets = new Insets (5, 5, 5, 5);
      add (jLabel4, gridBagConstraints6);
    }
    disConColorCB = new RmaJComboBox ();
    jLabel4.setLabelFor(disConColorCB);
    ResNetworkDrawPropDlg.addColorItems (disConColorCB);
    {
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints ();
      gridBagConstraints7.gridx = 1;
      gridBagConstraints7.gridy = 5;
      gridBagConstraints7.ipadx = 50;
      gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints7.fill = GridBagConstraints.NONE;
      gridBagConstraints7.insets = new Insets (5, 5, 5, 5);
      add (disConColorCB, gridBagConstraints7);
    }
    jLabel7 = new JLabel("Diversion Width", SwingConstants.RIGHT);
    jLabel7.setDisplayedMnemonic('W');
    {
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints ();
      gridBagConstraints8.gridx = 0;
      gridBagConstraints8.gridy = 7;
      gridBagConstraints8.anchor = GridBagConstraints.NORTHEAST;
      gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints8.insets = new Insets (5, 5, 5, 5);
      add (jLabel7, gridBagConstraints8);
    }

    // Only widths 3 to 15 are offered, which bounds what storeForm can read back.
    String[] vals = {"3","4","5","6","7","8","9","10","11","12","13","14","15"};
    divWidth = new RmaJComboBox(vals);
    jLabel7.setLabelFor(divWidth);
    {
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints ();
      gridBagConstraints9.gridx = 1;
      gridBagConstraints9.gridy = 7;
      gridBagConstraints9.fill = GridBagConstraints.NONE;
      gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints9.insets = new Insets (5, 5, 5, 5);
      gridBagConstraints9.ipadx = 50;
      add (divWidth, gridBagConstraints9);
    }    
    drawRNameCHK = new RmaJCheckBox("Draw Diversion Name");
    drawRNameCHK.setMnemonic('D');
    drawRNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
    {
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints ();
      gridBagConstraints10.gridx = 1;
      gridBagConstraints10.gridy = 12;
      gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints10.fill = GridBagConstraints.NONE;
      gridBagConstraints10.insets = new Insets (0, 5, 5, 5);
      add(drawRNameCHK, gridBagConstraints10);
    }
    nameFont = new RmaJFontButton("Name Font...");
    nameFont.setMnemonic('t');
    {
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints ();
      gridBagConstraints11.gridx = 1;
      gridBagConstraints11.gridy = 13;
      // The only component with weights, so row 13 and column 1 take all spare space and the
      // NORTHWEST anchors keep the rest packed toward the top left.
      gridBagConstraints11.weightx = 1.0;
      gridBagConstraints11.weighty = 1.0;
      gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints11.insets = new Insets (5, 5, 5, 5);
      add(nameFont, gridBagConstraints11);
    }

    // One listener instance serves the four color combos and dispatches by event source; divWidth
    // gets no listener, so its value reaches rd only through storeForm.
    ResNetworkDPDiversion$SymItem lSymItem = new ResNetworkDPDiversion$SymItem (this);
    fillColorCB.addItemListener (lSymItem);
    ConFillColorCB.addItemListener (lSymItem);
    disConColorCB.addItemListener (lSymItem);
    outlineColorCB.addItemListener (lSymItem);
    ResNetworkDPDiversion$SymAction lSymAction = new ResNetworkDPDiversion$SymAction (this);
    // The name flag is written to rd on each click rather than in storeForm.
    drawRNameCHK.addActionListener (lSymAction);
  }

  public void setDiversionData (ResNetworkDPDiversionData rd)
  {
    // Refilling right away keeps the controls in step with the newly set object.
    this.rd = rd;
    fillForm ();
  }

  public ResNetworkDPDiversionData getDiversionData ()
  {
    // Width and font are copied here because no listener writes them; colors and the name flag are
    // already in rd.
    storeForm ();
    return rd;
  }

  public void fillForm ()
  {
    // The flag covers only the four color selections, since those are the calls that can reach a
    // color handler.
    _filling = true;
    fillColorCB.setSelectedItem ("" + ResNetworkDrawPropDlg.colorToName (rd.fillColor));
    outlineColorCB.setSelectedItem ("" + ResNetworkDrawPropDlg.colorToName (rd.outlineColor));
    ConFillColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName (rd.conColor));
    disConColorCB.setSelectedItem("" + ResNetworkDrawPropDlg.colorToName (rd.disConColor));
    _filling = false;
    nameFont.setFont(rd.nameFont);
    // The width is matched as text against the list; a stored width that is not in it, such as 20,
    // matches no item.
    divWidth.setSelectedItem("" + rd.diversionWidth);
    drawRNameCHK.setSelected(rd.drawName);
    repaint ();
  }

  public void storeForm ()
  {
    // The selected item is cast to String, matching the string array built in the constructor, and
    // 6 is passed as the second argument, the same width setDefaults uses; selecting "12" stores
    // 12.
    rd.diversionWidth = RMAIO.parseInt((String)divWidth.getSelectedItem(), 6);
    rd.nameFont = nameFont.getFont();
  }

  public void clearForm ()
  {
  }

  @Override
  public void setVisible (boolean b)
  {
    // Moves to 50, 50 only when shown, so hiding keeps the position.
    if (b)
      setLocation (50, 50);
    super.setVisible (b);
  }

  boolean fComponentsAdjusted = false;

  @Override
  public void addNotify ()
  {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize ();

    super.addNotify ();

    // Makes the inset adjustment run once, even if addNotify is called again after the panel is
    // removed and re-added.
    if (fComponentsAdjusted)
      return;

    // Adjust components according to the insets
    setSize (getInsets ().left + getInsets ().right + size.width, getInsets ().top
        + getInsets ().bottom + size.height);
    // With insets of top 2, left 3, bottom 4 and right 5, the 402 by 378 panel becomes 410 by 384,
    // and the loop below moves a child at (10, 10) to (13, 12).
    Component components[] = getComponents ();
    for (int i = 0; i < components.length; i++)
    {
      Point p = components[i].getLocation ();
      p.translate (getInsets ().left, getInsets ().top);
      components[i].setLocation (p);
    }
    fComponentsAdjusted = true;
  }

  /**
   * The stored fill color comes from the chooser for "custom...", otherwise from parseColor of the
   * selected name. A null selection is
   * treated as "", and a name parseColor rejects falls back to the panel background.
   */
  void fillColorCB_itemStateChanged (ItemEvent event)
  {
    String colorName = (String) (fillColorCB.getSelectedItem ());
    if (colorName == null)
    {
      colorName = "";
    }
    colorName.trim();
    // The chooser opens only on a user pick: _filling blocks selections made by fillForm, and
    // _state lets just one event of the deselect/select pair through.
    if (colorName.equals ("custom...") && _state == 0 && !_filling)
    {
      _state = 1;
      if(_chooserDlg == null)
      {
        // If this is the first chooser use in the panel, the pane starts with this combo's color.
        _chooserPane = new JColorChooser (rd.fillColor);
        _chooserDlg = JColorChooser.createDialog (this, "Color Chooser", true, 
          _chooserPane, null, null);
      }
      _chooserPane.setColor(rd.fillColor);
      // The dialog is modal, so this call blocks until it closes, and the next line reads the
      // color the pane was left with.
      _chooserDlg.setVisible (true);
      Color c = _chooserPane.getColor();
      rd.fillColor = c;
    }else
    {
      // This branch only resets _state; the stored color is set below.
      Color c = rd.fillColor;
      _state = 0;
    }
    // On the other event of a custom pair the else branch runs, so the color the chooser stored is
    // reused here instead of parsing "custom...".
    Color newColor = colorName.equals ("custom...") ? rd.fillColor
      : ResNetworkDrawPropDlg.parseColor (colorName);
    if (newColor == null)
      newColor = getBackground ();
    
    // Every call ends by writing rd.fillColor, so each combo change reaches the data object at
    // once.
    rd.fillColor = newColor;    
    repaint ();
  }
  
  /**
   * Same steps as the fill handler, applied to rd.conColor: the chooser opens only for a user's
   * custom pick, otherwise the color is parseColor of the name, or the panel background when that
   * is null.
   */
  void ConFillColorCB_itemStateChanged (ItemEvent event)
  {
    String colorName = (String) (ConFillColorCB.getSelectedItem ());
    if (colorName == null)
    {
      colorName = "";
    }
    colorName.trim();
    if (colorName.equals ("custom...") && _state == 0 && !_filling)
    {
      _state = 1;
      if(_chooserDlg == null)
      {
        _chooserPane = new JColorChooser (rd.conColor);
        _chooserDlg = JColorChooser.createDialog (this, "Color Chooser", true, 
          _chooserPane, null, null);
      }
      _chooserPane.setColor(rd.conColor);
      _chooserDlg.setVisible (true);
      Color c = _chooserPane.getColor();
      rd.conColor = c;

    }else
    {
      Color c = rd.conColor;
      _state = 0;
    }
    Color newColor = colorName.equals ("custom...") ? rd.conColor
      : ResNetworkDrawPropDlg.parseColor (colorName);
    if (newColor == null)
      newColor = getBackground ();
    
    rd.conColor = newColor;    
    repaint ();
  }
  
  /**
   * Same steps as the fill handler, applied to rd.disConColor, with the same _state and _filling
   * checks and the same fallback to the panel background.
   */
  void disConColorCB_itemStateChanged (ItemEvent event)
  {
    String colorName = (String) (disConColorCB.getSelectedItem ());
    if (colorName == null)
    {
      colorName = "";
    }
    colorName.trim();
    if (colorName.equals ("custom...") && _state == 0 && !_filling)
    {
      _state = 1;
      if(_chooserDlg == null)
      {
        _chooserPane = new JColorChooser (rd.disConColor);
        _chooserDlg = JColorChooser.createDialog (this, "Color Chooser", true, 
          _chooserPane, null, null);
      }
      _chooserPane.setColor(rd.disConColor);
      _chooserDlg.setVisible (true);
      Color c = _chooserPane.getColor();
      rd.disConColor = c;

    }else
    {
      Color c = rd.disConColor;
      _state = 0;
    }
    Color newColor = colorName.equals ("custom...") ? rd.disConColor
      : ResNetworkDrawPropDlg.parseColor (colorName);
    if (newColor == null)
      newColor = getBackground ();
    
    rd.disConColor = newColor;    
    repaint ();
  }
  
  /**
   * Uses the same _state toggle but has no _filling check. It writes rd.fillColor, which it shares
   * with the fill combo, and that value always comes from parseColor of the name, or from the
   * panel background when that is null.
   */
  void drawColorCB_itemStateChanged (ItemEvent event)
  {
    String colorName = (String) (drawColorCB.getSelectedItem ());
    if (colorName == null)
    {
      colorName = "";
    }
    colorName.trim();
    if (colorName.equals ("custom...") && _state == 0)
    {
      _state = 1;
      if(_chooserDlg == null)
      {
        _chooserPane = new JColorChooser (rd.fillColor);
        _chooserDlg = JColorChooser.createDialog (this, "Color Chooser", true, 
          _chooserPane, null, null);
      }
      _chooserPane.setColor(rd.fillColor);
      _chooserDlg.setVisible (true);
      Color c = _chooserPane.getColor();
    }else
    {
      Color c = rd.fillColor;
      _state = 0;
    }
    Color newColor = ResNetworkDrawPropDlg.parseColor (colorName);
    if (newColor == null)
      newColor = getBackground ();
    
    rd.fillColor = newColor;    
    repaint ();
  }

  /**
   * Same steps as the fill handler, applied to rd.outlineColor.
   */
  void outlineColorCB_itemStateChanged (ItemEvent event)
  {
    String colorName = (String) (outlineColorCB.getSelectedItem ());
    if (colorName == null)
    {
      colorName = "";
    }
    colorName.trim();
    if (colorName.equals ("custom...") && _state == 0 && !_filling)
    {
      _state = 1;
      if(_chooserDlg == null)
      {
        _chooserPane = new JColorChooser (rd.outlineColor);
        _chooserDlg = JColorChooser.createDialog (this, "Color Chooser", true, 
          _chooserPane, null, null);
      }
      _chooserPane.setColor(rd.outlineColor);
      _chooserDlg.setVisible (true);
      Color c = _chooserPane.getColor();
      rd.outlineColor = c;
    }else
    {
      Color c = rd.outlineColor;
      _state = 0;
    }
    Color newColor = colorName.equals ("custom...") ? rd.outlineColor
      : ResNetworkDrawPropDlg.parseColor (colorName);
    if (newColor == null)
      newColor = getBackground ();
    
    rd.outlineColor = newColor;    
    repaint ();
  }
  
  /**
   * The checkbox is read after the click, so rd.drawName matches the box's new state.
   */
  void drawRNameCHK_mouseClicked (ActionEvent event)
  {
    rd.drawName = drawRNameCHK.isSelected();
  }
  
  void drawRPolygonCHK_mouseClicked (ActionEvent event)
  {
  }
}
