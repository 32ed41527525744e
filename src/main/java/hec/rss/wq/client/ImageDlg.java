package hec.rss.wq.client;

import hec.rss.wq.ui.StretchIcon;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

/**
 * Generic rma Image dialog, does not have any data changing capabilities
 *
 */
public class ImageDlg extends RmaJDialog
{

  private JLabel _iconLabel;
  private ButtonCmdPanel _cmdPanel;
  /**
   * Construct a Icon using an image object.
   *
   * @param parent
   * @param title
   * @param icon
   */
  public ImageDlg(Dialog parent, String title, Icon icon)
  {
    // false makes the dialog modeless, so the parent stays usable while the image is shown.
    super(parent, title, false);
    buildControls(icon);
    addListeners();
    pack();
    // Setting the size after pack() overrides the packed size. The size is the icon plus room for
    // insets and the button row: a 200x150 icon gives a 220x225 dialog.
    setSize(icon.getIconWidth() + 20, icon.getIconHeight() + 75);
    setLocationRelativeTo(parent);
  }

  /**
   * Construct a Icon using a resource name (which should be an image file in a
   * jar located in the classpath).
   *
   * @param parent
   * @param title
   * @param resourceName
   */
  public ImageDlg(Dialog parent, String title, String resourceName)
  {
    super(parent, title, false);

    StretchIcon icon = null;
    try
    {
      BufferedImage image = ImageIO.read(this.getClass().getClassLoader().getResource(resourceName));
      icon = new StretchIcon(image);
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
    }
    buildControls(icon);
    addListeners();
    pack();
    // Sized from the icon's default width and height plus the same margins as the Icon
    // constructor.
    setSize(icon.getDefaultIconWidth() + 20, icon.getDefaultIconHeight() + 75);
    setLocationRelativeTo(parent);
    this.registerEscapeKey(true);
  }

  /**
   * Contruct the UI
   *
   * @param icon
   */
  private void buildControls(Icon icon)
  {
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    _iconLabel = new JLabel(icon);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    // Only the image row takes extra height (weighty 1.0). The button row below has weighty 0.0,
    // so it keeps its preferred height.
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    getContentPane().add(_iconLabel, gbc);

    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON);
    gbc.gridx = GridBagConstraints.RELATIVE;
    gbc.gridy = GridBagConstraints.RELATIVE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5555;
    getContentPane().add(_cmdPanel, gbc);
  }

  /**
   * Add listeners
   */
  private void addListeners()
  {
    // Listen to button panel
    _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
      @Override
      public void buttonCmdActionPerformed(ActionEvent e)
      {
        switch (e.getID())
        {
          // OK only hides the dialog, so it can be shown again.
          case ButtonCmdPanel.OK_BUTTON:
            ImageDlg.this.setVisible(false);
            break;
        }
      }

    });
  }
}
