/*
 * Edits a junction's draw settings in a panel of controls: width, fill and outline color, whether
 * to draw the name, and the name font. setJunctionData stores the data object, and fillForm copies
 * its values into the controls. After that, the two color combos and the checkbox write each
 * change straight into jd through the SymItem and SymAction listeners. Width and font reach jd
 * only when getJunctionData is called. Picking "custom..." in either color combo opens one modal
 * color chooser that both combos share, gated by _state and _filling.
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
import java.awt.event.KeyEvent;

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

public class ResNetworkDPJunction extends JPanel {
  JLabel jLabel2;
  JLabel jLabel5;
  RmaJComboBox fillColorCB;
  RmaJComboBox outlineColorCB;
  RmaJCheckBox drawNameCHK;
  JLabel jLabel3;
  JButton nameFont;
  JLabel jLabel1;
  RmaJComboBox widthTxt;
  /**
   * Starts as the shared singleton, so until setJunctionData supplies another object, every color
   * or checkbox change made in the panel alters that shared instance at once.
   */
  ResNetworkDPJunctionData jd = ResNetworkDPJunctionData.getInstance();
  /**
   * Gate for opening the chooser: an event that opens it sets 1, and any event that doesn't resets
   * 0, so a following event for the same "custom..." selection takes the else branch instead of
   * reopening the dialog. Because it starts at 1, one non-opening event must come first, such as
   * the events raised while fillForm selects items.
   */
  int _state = 1;
  /**
   * True while fillForm selects the stored colors, so a stored custom color doesn't open the
   * chooser.
   */
  boolean _filling = false;
  /**
   * Created on the first custom pick and reused by both color combos; the dialog is modal, so
   * setVisible(true) in the handlers returns only after the user closes it.
   */
  JDialog _chooserDlg = null;
  JColorChooser _chooserPane = null;
  /**
   * Set once addNotify has grown the size and shifted the children by the insets, so a later
   * addNotify does not shift them again.
   */
  boolean fComponentsAdjusted = false;

  public ResNetworkDPJunction() {
    super();
    setLayout(new GridBagLayout());
    // Starting size; addNotify later grows it by the insets, e.g. 405x305 with 5-pixel insets on
    // every side becomes 415x315.
    setSize(405, 305);

    {
      jLabel2 = new JLabel("Fill Color");
      jLabel2.setDisplayedMnemonic(KeyEvent.VK_F);
      // Rows run top to bottom: width (0), fill color (1), outline color (2), name checkbox (3),
      // font button (4). gridx is left RELATIVE here; as the first component placed in row 1, the
      // label lands in column 0 beside its combo.
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      gridBagConstraints.fill = GridBagConstraints.NONE;
      gridBagConstraints.insets = new Insets(5, 5, 5, 5);
      add(jLabel2, gridBagConstraints);
    }

    {
      jLabel5 = new JLabel("Outline Color");
      jLabel5.setDisplayedMnemonic(KeyEvent.VK_O);
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 2;
      gridBagConstraints1.anchor = GridBagConstraints.EAST;
      gridBagConstraints1.fill = GridBagConstraints.NONE;
      gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
      add(jLabel5, gridBagConstraints1);
    }

    {
      fillColorCB = new RmaJComboBox();
      // Linking the label makes its F mnemonic move focus to this combo; the other labels do the
      // same for their controls.
      jLabel2.setLabelFor(fillColorCB);
      // For a selection to map to a color, the items added here must match the names compared in
      // fillColorCB_itemStateChanged and returned by color2String.
      ResNetworkDrawPropDlg.addColorItems(fillColorCB);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 1;
      gridBagConstraints2.gridy = 1;
      gridBagConstraints2.ipadx = 50;
      gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints2.fill = GridBagConstraints.NONE;
      gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
      add(fillColorCB, gridBagConstraints2);
    }

    {
      outlineColorCB = new RmaJComboBox();
      jLabel5.setLabelFor(outlineColorCB);
      ResNetworkDrawPropDlg.addColorItems(outlineColorCB);
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 1;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.ipadx = 50;
      gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints3.fill = GridBagConstraints.NONE;
      gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
      add(outlineColorCB, gridBagConstraints3);
    }

    {
      drawNameCHK = new RmaJCheckBox("Draw Junction Name");
      drawNameCHK.setMnemonic(KeyEvent.VK_D);
      drawNameCHK.setHorizontalTextPosition(SwingConstants.RIGHT);
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.gridy = 3;
      gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints4.fill = GridBagConstraints.NONE;
      gridBagConstraints4.insets = new Insets(0, 15, 10, 5);
      add(drawNameCHK, gridBagConstraints4);
    }

    {
      nameFont = new RmaJFontButton("Name Font...");
      nameFont.setMnemonic(KeyEvent.VK_T);
      nameFont.setActionCommand("Name Font...");
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.gridy = 4;
      // The font button is the only component with weights, so it takes all extra width and
      // height, which keeps the other rows packed at the top.
      gridBagConstraints5.weightx = 1.0;
      gridBagConstraints5.weighty = 1.0;
      gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
      add(nameFont, gridBagConstraints5);
    }

    {
      jLabel1 = new JLabel("Junction Width");
      jLabel1.setDisplayedMnemonic(KeyEvent.VK_J);
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridy = 0;
      gridBagConstraints6.anchor = GridBagConstraints.EAST;
      gridBagConstraints6.fill = GridBagConstraints.NONE;
      gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
      add(jLabel1, gridBagConstraints6);
    }

    {
      // Width choices are strings, so fillForm selects by "" + junctionWidth and getJunctionData
      // parses the string back; a stored width of 12 selects "12".
      String[] widths = { "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
      widthTxt = new RmaJComboBox(widths);
      jLabel1.setLabelFor(widthTxt);

      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 1;
      gridBagConstraints7.gridy = 0;
      gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints7.fill = GridBagConstraints.NONE;
      gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
      gridBagConstraints7.ipadx = 50;
      add(widthTxt, gridBagConstraints7);
    }

    // One SymItem serves both color combos and dispatches on the event source; the listeners are
    // attached only after the combos are filled, so adding the color items raises no handler
    // calls.
    ResNetworkDPJunction$SymItem lSymItem = new ResNetworkDPJunction$SymItem(this);
    fillColorCB.addItemListener(lSymItem);
    outlineColorCB.addItemListener(lSymItem);

    ResNetworkDPJunction$SymAction lSymAction = new ResNetworkDPJunction$SymAction(this);
    drawNameCHK.addActionListener(lSymAction);
  }

  /**
   * Replaces the edited object and refreshes every control from it; later color and checkbox edits
   * go to jData itself.
   */
  public void setJunctionData(ResNetworkDPJunctionData jData) {
    jd = jData;
    fillForm();
  }

  public ResNetworkDPJunctionData getJunctionData() {
    // Width and font are copied only here, while colors and drawName were already written by the
    // handlers; the same jd object is returned, not a copy.
    jd.junctionWidth = RMAIO.parseInt((String)widthTxt.getSelectedItem());
    jd.nameFont = nameFont.getFont();
    return jd;
  }

  /**
   * Pushes jd into the controls; colors are matched to their combo names through color2String, and
   * a color with no name selects "custom...".
   */
  void fillForm() {
    widthTxt.setSelectedItem("" + (jd.junctionWidth));
    // Set only around the color selections, so that any item events they raise cannot open the
    // chooser; the finally clears it even if a selection throws.
    _filling = true;
    try {
      fillColorCB.setSelectedItem("" + color2String(jd.fillColor));
      outlineColorCB.setSelectedItem("" + color2String(jd.outlineColor));
    } finally {
      _filling = false;
    }
    drawNameCHK.setSelected(jd.drawName);
    // The button's own font holds the name font; getJunctionData reads it back with getFont.
    nameFont.setFont(jd.nameFont);
  }

  /**
   * Shows or hides this component depending on the value of parameter b.
   * @param b   if true, shows this component; otherwise, hides this component.
   * @see       java.awt.Component#isVisible
   */
  @Override
  public void setVisible(boolean b) {
    if (b) {
      // Every show moves the panel to (50, 50) in its parent's coordinates; hiding leaves the
      // location alone.
      setLocation(50, 50);
    }

    // Show it.
    super.setVisible(b);
  }

  /**
   * Creates the native peer and, the first time, shifts the size and
   * the child components by the panel's insets.
   * <p>
   * This method is called automatically by
   * the toolkit so the user should not call this directly.
   */
  @Override
  public void addNotify() {
    // Size is read before super.addNotify so the insets are added to the size set in the
    // constructor.
    Dimension d = getSize();

    super.addNotify();

    // Returns on every call after the first so the insets are not added twice.
    if (fComponentsAdjusted) {
      return;
    }

    // Adjust components according to the insets
    setSize(getInsets().left + getInsets().right + d.width, getInsets().top + getInsets().bottom + d.height);
    Component[] comps = getComponents();
    for (int i = 0; i < comps.length; ++i) {
      Point p = comps[i].getLocation();
      // Each child moves right by the left inset and down by the top inset, e.g. (0, 0) becomes
      // (5, 5) with 5-pixel insets.
      p.translate(getInsets().left, getInsets().top);
      comps[i].setLocation(p);
    }
    fComponentsAdjusted = true;
  }

  /**
   * Resolves the selected name to a color in three steps: a "custom..." pick opens the chooser,
   * any other event starts from the stored color, and then a named color overrides either. The
   * result goes into jd.fillColor.
   */
  void fillColorCB_itemStateChanged(ItemEvent item) {
    String string = (String)fillColorCB.getSelectedItem();
    // A null selection becomes the empty string, which matches no name, so the stored color is
    // kept.
    if (string == null) { string = ""; }
    Color nc = null;
    string.trim();

    // custom color: open the color chooser
    if (string.equals("custom...") && _state == 0 && !_filling) {
      _state = 1; // disable other choices.
      if (_chooserDlg == null) {
        // The first custom pick builds the shared pane and dialog with this panel as parent.
        _chooserPane = new JColorChooser(jd.fillColor);
        _chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane, null, null);
      }
      // Preset each time, since the pane may still hold the outline color from a previous pick.
      _chooserPane.setColor(jd.fillColor);
      _chooserDlg.setVisible(true);
      // Read after the modal dialog has closed.
      nc = _chooserPane.getColor();
    } else {
      // Any event that does not open the chooser starts from the stored color and reopens the
      // gate.
      nc = jd.fillColor;
      _state = 0;
    }

    if (string.equals("blue")) {
      nc = Color.blue;

    } else if (string.equals("black")) {
      nc = Color.black;
    } else if (string.equals("cyan")) {
      nc = Color.cyan;
    } else if (string.equals("darkGray")) {
      nc = Color.darkGray;
    } else if (string.equals("gray")) {
      nc = Color.gray;
    } else if (string.equals("green")) {
      nc = Color.green;
    } else if (string.equals("lightGray")) {
      nc = Color.lightGray;
    } else if (string.equals("magenta")) {
      nc = Color.magenta;
    } else if (string.equals("pink")) {
      nc = Color.pink;
    } else if (string.equals("red")) {
      nc = Color.red;
    } else if (string.equals("white")) {
      nc = Color.white;
    } else if (string.equals("yellow")) {
      nc = Color.yellow;
    }
    // Null only when the stored color is null and no name matched; the panel background is then
    // used.
    if (nc == null) {
      nc = getBackground();
    }
    // Written straight into jd, so the data changes without a call to getJunctionData; repaint
    // then redraws the panel.
    jd.fillColor = nc;
    repaint();
  }

  /**
   * Same steps as the fill handler, applied to outlineColorCB and jd.outlineColor; both handlers
   * share _state, _filling and the chooser dialog.
   */
  void outlineColorCB_itemStateChanged(ItemEvent item) {
    String string = (String)outlineColorCB.getSelectedItem();
    if (string == null) { string = ""; }
    Color nc = null;
    string.trim();

    // custom color: open the color chooser
    if (string.equals("custom...") && _state == 0 && !_filling) {
      _state = 1; // disable other choices.
      if (_chooserDlg == null) {
        _chooserPane = new JColorChooser(jd.outlineColor);
        _chooserDlg = JColorChooser.createDialog(this, "Color Chooser", true, _chooserPane, null, null);
      }
      // Presets the shared pane, which may still hold a fill color from an earlier pick.
      _chooserPane.setColor(jd.outlineColor);
      _chooserDlg.setVisible(true);
      nc = _chooserPane.getColor();
    } else {
      nc = jd.outlineColor;
      _state = 0;
    }

    if (string.equals("blue")) {
      nc = Color.blue;

    } else if (string.equals("black")) {
      nc = Color.black;
    } else if (string.equals("cyan")) {
      nc = Color.cyan;
    } else if (string.equals("darkGray")) {
      nc = Color.darkGray;
    } else if (string.equals("gray")) {
      nc = Color.gray;
    } else if (string.equals("green")) {
      nc = Color.green;
    } else if (string.equals("lightGray")) {
      nc = Color.lightGray;
    } else if (string.equals("magenta")) {
      nc = Color.magenta;
    } else if (string.equals("pink")) {
      nc = Color.pink;
    } else if (string.equals("red")) {
      nc = Color.red;
    } else if (string.equals("white")) {
      nc = Color.white;
    } else if (string.equals("yellow")) {
      nc = Color.yellow;
    }
    if (nc == null) {
      nc = getBackground();
    }
    jd.outlineColor = nc;
    repaint();
  }

  /**
   * Called by SymAction for each checkbox action; it stores the new checked state in jd at once.
   */
  void drawNameCHK_mouseClicked(ActionEvent e) {
    jd.drawName = drawNameCHK.isSelected();
  }

  /**
   * Maps a color back to its combo name by RGB-and-alpha equality, checking twelve standard colors
   * in turn and falling back to "custom..."; e.g. new Color(255, 0, 0) gives "red" and new
   * Color(255, 0, 1) gives "custom...".
   */
  String color2String(Color color) {
    String string = "custom...";
    if (color.equals(Color.black)) {
      string = "black";
    } else if (color.equals(Color.blue)) {
      string = "blue";
    } else if (color.equals(Color.cyan)) {
      string = "cyan";
    } else if (color.equals(Color.darkGray)) {
      string = "darkGray";
    } else if (color.equals(Color.gray)) {
      string = "gray";
    } else if (color.equals(Color.lightGray)) {
      string = "lightGray";
    } else if (color.equals(Color.green)) {
      string = "green";
    } else if (color.equals(Color.magenta)) {
      string = "magenta";
    } else if (color.equals(Color.pink)) {
      string = "pink";
    } else if (color.equals(Color.red)) {
      string = "red";
    } else if (color.equals(Color.white)) {
      string = "white";
    } else if (color.equals(Color.yellow)) {
      string = "yellow";
    }

    return string;
  }
}
