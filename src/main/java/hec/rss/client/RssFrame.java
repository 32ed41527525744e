/*
 * Main window of the client: the constructor sizes the frame, builds its modes (one of two
 * layouts, chosen by the "oldrss" system property), sets the icon and title, and then calls
 * resetWorkspace. resetWorkspace reads the current workspace's advanced options and passes them to
 * setHasWaterQualityMode. That method adds or removes the water-quality mode, which createModes2
 * builds but does not add. buildMenus extends the inherited menus with browser links and an
 * example-installer item, and the installer's command comes back through actionPerformed. The
 * title is rebuilt from the app title and workspace name after construction and after each
 * successful save.
 */
package hec.rss.client;

import com.google.common.flogger.FluentLogger;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientMode;
import hec.clientapp.client.HecClientFrame;
import hec.clientapp.client.OptionDialog;
import hec.clientapp.client.OptionsDirectoryPanel;
import hec.gui.ExampleWatersheds;
import hec.model.WatershedLocation;
import hec.rss.RssRmiWorkspace;
import hec.rss.server.RssAdvancedOptions;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.ui.WaterQualityOptionPanel;
import hec.watershed.client.ObjectChooser;
import hec.watershed.client.StationMouseAdapter;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import rma.swing.DefaultJPanel;
import rma.swing.RmaImage;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTextField;

/**
 * RssFrame is the parent window for all of the program.
 *
 */
public class RssFrame extends HecClientFrame
  implements ActionListener, ItemListener
{
  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();
  /**
   * Built once in createModes2, then added to or removed from the frame's modes by
   * setHasWaterQualityMode, so the same instance is reused across workspace resets.
   */
  private WaterQualityMode _wqMode;
  /**
   * Set once the station mouse adapter is registered with the map panel and never cleared.
   * Disabling water quality leaves the registration in place, and re-enabling does not add a
   * second one.
   */
  private boolean _wqMouseAdaptersAdded = false;
  /**
   * Kept so setHasWaterQualityMode can enable or disable its water-quality option together with
   * the mode.
   */
  RssWatershedConfigMode _watershedConfigMode;

  /**
   * Constructor for class
   */
  public RssFrame()
  {
    super();

    setSize(800, 600);
    setAlertPanel(false);

    setToolPanel(false);
      // Boolean.getBoolean is true only when the system property "oldrss" exists and equals "true"
      // ignoring case; any other value, or no property, picks createModes2.
      if(Boolean.getBoolean("oldrss"))
        createModes();
      else
        createModes2();

    Image i = null;
    // The icon is set only when the image loads; otherwise the frame keeps its default icon.
    if ((i = RmaImage.loadURLImage(this, "Images/rss.gif")) != null)
    {
      setIconImage(i);
      RmaJFrame.setDefaultIconImage(i);
    }
    setAppTitle("HEC-PriroVan ");
    setIconMenuEnabled(false);

    // Sets the title from the app title plus any open workspace name, before resetWorkspace brings
    // the modes in line with that workspace.
    updateTitle();

    resetWorkspace();
  }

  /*
   * (non-Javadoc)
   *
   * @see hec.clientapp.client.HecClientFrame#buildMenus()
   */
  @Override
  protected void buildMenus()
  {
    super.buildMenus();
		// Taken out of the View menu, in line with the constructor's setIconMenuEnabled(false).
		menuView.remove(iconMenu);
    // insert the workspace info action into the File menu
    addWorkspaceEnabledComponent(menuFile.insert(new WatershedInfoAction(), 4));


    // Add support for online resources and PriroVan examples
    if (Desktop.isDesktopSupported())
    {
      // show Online Resources for RSS
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
          JMenuItem upItem = new JMenuItem("User's Manual");
          upItem.setActionCommand("usersManual");
          upItem.setToolTipText("Opens the webpage to the PriroVan User's Manual");
          upItem.setIcon(RmaImage.getImageIcon("Images/rss/webLink.gif"));

          // open the User's Manual web page
            upItem.addActionListener(e -> {
                final String title = "User's Manual";
                final String url = "https://www.hec.usace.army.mil/confluence/PriroVanDocs/rs4um";
                browseUrl(title, url);
            });

          int count = menuHelp.getMenuComponentCount();
          // Each link goes two places before the end of the Help menu. With N components, User's
          // Manual lands at N-2, then Online Resources at (N+1)-2 just after it, then Release
          // Notes after that, so the three stay in order ahead of the menu's last two components.
          menuHelp.add(upItem, count-2);


          JMenuItem onlineItem = new JMenuItem("Online Resources");
          onlineItem.setActionCommand("onlineResources");
          onlineItem.setToolTipText("Opens the webpage for PriroVan Online Resources");
          onlineItem.setIcon(RmaImage.getImageIcon("Images/rss/webLink.gif"));

          // open the Online Resources web page
            onlineItem.addActionListener(e -> {
                final String title = "Online Resources";
                final String url = "https://www.hec.usace.army.mil/confluence/PriroVanDocs";
                browseUrl(title, url);
            });

          count = menuHelp.getMenuComponentCount();
          menuHelp.add(onlineItem, count-2);


          JMenuItem releaseItem = new JMenuItem("Release Notes");
          releaseItem.setActionCommand("releaseNotes");
          releaseItem.setToolTipText("Opens the webpage to the PriroVan Release Notes");
          releaseItem.setIcon(RmaImage.getImageIcon("Images/rss/webLink.gif"));

          // open the Release Notes web page
            releaseItem.addActionListener(e -> {
                final String title = "Release Notes";
                final String url = "https://www.hec.usace.army.mil/confluence/PriroVanDocs/rs4um/release-notes";
                browseUrl(title, url);
            });

          count = menuHelp.getMenuComponentCount();
          menuHelp.add(releaseItem, count-2);
        }


        //Add a menu item in the Help menu to install the example watersheds
      File f = new File("Examples/ExampleWatersheds.zip");
      if (f.exists())
      {
        JMenuItem newItem = new JMenuItem("Install Example Watersheds...");
        newItem.setActionCommand("installExampleWatersheds");
        // This frame handles the command in actionPerformed, which routes it to
        // installExampleWatershedsAction.
        newItem.addActionListener(this);

        int c = menuHelp.getMenuComponentCount();
        // The separator and the item both go at index c-1, so the item pushes the separator down.
        // With c = 6, the item ends at 5, the separator at 6 and the old last component at 7.
        menuHelp.insertSeparator(c-1);
        menuHelp.add(newItem, c-1);
      }
    }

    menuItemAbout.setText("About HEC-PriroVan");


  }

  /**
   * browseUrl - open a web page url in the default web browser
   * @param title a descriptive title of what the web page is
   * @param url URL path of web page
   */
  private void browseUrl(final String title, final String url)
  {
    // A null or empty URL returns without opening anything or showing an error.
    if (url == null || url.length() == 0)
      return;
    try
    {
      // Both failure kinds, an I/O failure to launch the browser or a malformed URL, are printed
      // to stdout and reported in a dialog that names the page and shows its URL.
      Desktop.getDesktop().browse(new URI(url));
    }
    catch (IOException e)
    {
      System.out.println("browseUrlError "+e);
      JOptionPane.showMessageDialog(this,
      "Failed to display "+title+".\n" +
      "Web page URL is "+url,
      "Error", JOptionPane.OK_OPTION);

    }
    catch (URISyntaxException ex)
    {
      System.out.println("browseUrlError "+ex);
      JOptionPane.showMessageDialog(this,
      "Failed to display "+title+".\n" +
      "Web page URL is "+url,
      "Error", JOptionPane.OK_OPTION);
    }
    return;
  }
  /**
   * launchPdf -
   * @param title a descriptive title for the PDF document
   * @param path - string path of the pdf document
   */
  private void launchPdf(final String title, final String path)
  {
    // Same empty-path rule as browseUrl; the file opens in whatever application the desktop
    // associates with it.
    if (path == null || path.length() == 0)
      return;
    try
    {
      Desktop.getDesktop().open(new File(path));
    }
    catch (IOException ex)
    {
      System.out.println("launchPdf:Error "+ex);
      JOptionPane.showMessageDialog(this,
      "Failed to display "+title+".\n" +
      "Acrobat Reader may not be installed or configured correctly.",
      "Error", JOptionPane.OK_OPTION);
    }
    return;
  }

  /**
   * set the application
   * @param a the PriroVan application
   */
  public void setRssApp(RSS a)
  {
    // Narrows the inherited setter to the RSS application type.
    super.setApp(a);
  }

  /**
   * update the title for the frame
   */
  public void updateTitle()
  {
    String title = getAppTitle();

    // Without a workspace the title is just the app title; with one it becomes "<app title> -
    // <workspace title name>".
    if (ClientApp.app().Workspace() != null)
      title += " - " + ClientApp.app().Workspace().getTitleName();

    setTitle(title);
  }

  protected String getHelpAboutImageFilename()
  {
    return "Images/rss/dam256contrastbrighter.gif";
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {

    Object o = e.getSource();
    String command = null;

    // Buttons are recognised but get no handling here; their events go straight to
    // super.actionPerformed.
    if (o instanceof JButton)
    {
      // nothing here yet...
    }
    else if (o instanceof JMenuItem)
    {
        JMenuItem mi = (JMenuItem) o;
        command = mi.getActionCommand();

        // The install command returns early and so skips super.actionPerformed; the PDF commands
        // below fall through and still reach it.
        if ("installExampleWatersheds".equals(command))
        {
          installExampleWatershedsAction();
          return;
        }
        else if ("quickStartGuide".equals(command))
        {
          final String title = "Quick Start Guide";
          // The PDF path comes from the menu item's component name, not its label; an unset name
          // makes launchPdf return silently.
          final String path  = mi.getName();
          launchPdf(title, path);
        }
        else if ("usersManual".equals(command))
        {
          final String title = "User's Manual";
          final String path  = mi.getName();
          launchPdf(title, path);
        }
        else if ("releaseNotes".equals(command))
        {
          final String title = "Release Notes";
          final String path  = mi.getName();
          launchPdf(title, path);
        }

    }

    super.actionPerformed(e);
  }

  /**
   * installExampleWatershedsAction -
   */
  private void installExampleWatershedsAction()
  {
    Vector watershedLocations = ClientApp.app().getWatershedLocations(false);
    // With no locations, the user is told so and the options dialog opens on the directory panel;
    // execution then continues.
    if (watershedLocations == null || watershedLocations.size() == 0)
    {
      // No watersheds defined
      JOptionPane.showMessageDialog(this, "There are no Watershed Locations defined.\n" +
           "You first need to define a Watershed Location", "No Watershed Locations", JOptionPane.INFORMATION_MESSAGE);
      menuItemOptions_Action(OptionsDirectoryPanel.class);

    }

    // Read again after the options dialog, so a location defined there is offered in the chooser.
    Vector locations = ClientApp.app().getWatershedLocations(false);

    ObjectChooser oc = new ObjectChooser(this, true, 0, 1L);
    oc.setTitle("Select Location ");
    oc.setTitleLabel("Watershed Locations");
    oc.setObjectList(locations);
    oc.setNamePanelBorderTitle("");
    oc.setLocationRelativeTo(this);
    oc.setVisible(true);

	// Cancelling the chooser or choosing nothing ends the action with nothing installed.
	if (!oc.ok())
  	return;

    WatershedLocation wl = (WatershedLocation) oc.getSelectedObject();
    if (wl == null)
      return;

    String directory = wl.getDirectory();

    ExampleWatersheds exData = new ExampleWatersheds();
    // Installs into the chosen location's directory, with null as the second argument.
    exData.installExampleWatersheds(directory, null);
  }

  /**
   * Save all watershed managers in the workspace
   *
   * @param actionEvent
   */
  void menuSaveAll_Action(ActionEvent actionEvent)
  {
    // Workspace() is dereferenced directly, so this needs an open workspace.
    ClientApp.app().Workspace().saveAllManagers();
  }

  /**
   * create second revision of the window modes
   */
  void createModes2()
  {
    // Modes are added in the order watershed config, network, simulation. The water-quality mode
    // is only constructed here; setHasWaterQualityMode later inserts it at index 2.
    _watershedConfigMode = new RssWatershedConfigMode(this);
    addMode(_watershedConfigMode);
  addMode(new RSimNetworkMode(this));
    _wqMode = new WaterQualityMode(this);
    addMode(new RSimSimulationMode(this));
}

  /**
   * create the window modes
   */
  void createModes()
  {
      _watershedConfigMode = new RssWatershedConfigMode(this);
      addMode(_watershedConfigMode);

      addMode(new RssSysConfigMode(this)); // SystemConfig
      addMode(new RssAltConfigMode(this)); // AltConfig


        // A plain ClientMode serves as the Alternative Analysis mode; its control panel gets a
        // read-only label, a separator and a Run Setup button stacked in column 0.
        ClientMode m = new ClientMode(this);
      m.setMenuName("Alternative Analysis");


      // add the label for the panel
        RmaJTextField label = new RmaJTextField("Alternative Analysis");
      label.setEditable(false);
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTH;
      constraints.gridx = 0;
      // RELATIVE rows place each component below the previous one.
      constraints.gridy = GridBagConstraints.RELATIVE;
      constraints.weighty = 0;
      constraints.insets = new java.awt.Insets(5, 0, 0, 0);
      constraints.weighty = 0;
      constraints.weightx = 1;
      constraints.gridheight = 1;
      m.addControlPanelComponent(label, constraints);

      JSeparator js = new JSeparator();
      constraints = new GridBagConstraints();
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.NORTH;
      constraints.gridx = 0;
      constraints.gridy = GridBagConstraints.RELATIVE;
      constraints.weighty = 0;
      constraints.insets = new java.awt.Insets(5, 0, 0, 0);
      constraints.weighty = 0;
      constraints.gridheight = 1;
      // ipadx widens the separator beyond its minimum width; the button below reuses this same
      // constraints object and so inherits it.
      constraints.ipadx = 75;
      m.addControlPanelComponent(js, constraints);

      JButton bd = new JButton("Run Setup...");
      // The last component gets weighty 1 and REMAINDER height, so it takes the spare vertical
      // space. The label and separator, with weight 0 and NORTH anchor, stay at the top.
      constraints.weighty = 1;
      constraints.gridheight = GridBagConstraints.REMAINDER;
      m.addControlPanelComponent(bd, constraints);

      addMode(m,false);
  }

  @Override
  public void menuItemOptions_Action(Class clazz)
  {
    // A new dialog is made on every call; its title gets " Options" appended only when the app
    // title is non-empty.
    _optionsDialog = new OptionDialog(this, true, false);
    if (!"".equals(getAppTitle()))
    {
      _optionsDialog.setTitle(getAppTitle() + " Options");
    }
    // The inherited handler then runs with the requested panel class, for example
    // OptionsDirectoryPanel from installExampleWatershedsAction.
    super.menuItemOptions_Action(clazz);
        }

  protected void menuItemSave_Action(ActionEvent actionEvent)
  {
        // On failure the error is posted and the title is left unchanged; only a successful save
        // refreshes it from the current workspace.
        if (!ClientApp.app().saveWorkspace())
        {
            ClientApp.app().postError(
          "An unspecified problem was encountered during the Save process. The log files will contain additional details.", //$NON-NLS-1$
          "Problem encountered during Save Action");
            return;
        }

        updateTitle();
    }

  public void helpAbout()
  {
    helpAbout("HEC-PriroVan");
  }

  /**
   * @param aClassName
   * @return true if aClassName can be loaded by the context class loader
   */
  public static boolean classExists(String aClassName)
    {
        boolean result = false;

        try
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            cl.loadClass(aClassName);
            result = true;
        }
        catch (ClassNotFoundException e)
        {
            result = false;
        }


        return result;
    }


  public void setHasWaterQualityMode(boolean hasWQ)
  {
    // 0 means no WaterQualityMode is among the frame's current modes and 1 means one was found;
    // the scan stops at the first match.
    int existingWQMode = 0;
    // Modes are read through ClientApp.frame(), not from this frame directly.
    ClientMode cm[] = ClientApp.frame().getModes();
    for (int i=0; i<cm.length; i++)
    {
      if (cm[i] instanceof WaterQualityMode)
      {
        existingWQMode = 1;
        break;
      }
    }

    if (hasWQ)
    {
      if (existingWQMode == 0)
  {
          // Only add the Water Quality mode if it is not already part of the
          // application

          _watershedConfigMode.setOptionEnabled(true);
    // The config mode's option is enabled first, then the mode is inserted at position 2; the
    // existence check keeps a second copy from being added.
    addMode(_wqMode,true,2);
  }

      if (!_wqMouseAdaptersAdded)
      {
        // The supplied loader returns StationMouseAdapter for any input.
        _mapPanel.addMapToolClassLoader( (x) -> { return StationMouseAdapter.class; } );
        _wqMouseAdaptersAdded = true;
    }
          }
    else
  {
      if (existingWQMode != 0)
      {
        // Removal happens only if a WaterQualityMode was found; the mouse adapter stays
        // registered.
        removeMode(_wqMode);

        _watershedConfigMode.setOptionEnabled(false);
  }
      }
    }

  /*
   * (non-Javadoc)
   *
   * @see hec.clientapp.client.ClientFrame#resetWorkspace()
   */
  @Override
  public void resetWorkspace()
  {
    super.resetWorkspace();

    // With no workspace, the inherited reset is all that happens.
    if (ClientApp.app().Workspace() != null)
    {
      // The "rss" child workspace is cast to RssRmiWorkspace, and reading its options is a remote
      // call.
      RssRmiWorkspace w = (RssRmiWorkspace)ClientApp.app().Workspace().getChildWorkspace("rss");

      RssAdvancedOptions ro = null;
      try
      {
        ro = w.getRssAdvancedOptions();
      }
      catch (RemoteException rex)
      {
        // A RemoteException leaves ro null, so the water-quality mode stays as it was while the
        // map still refreshes.
        System.out.println("resetWorkspace:error getting PriroVan Options "+rex);
      }

      // Add or remove the Water Quality mode depending on the workspace options
        if (ro != null)
          setHasWaterQualityMode(ro.hasWaterQuality());

      Runnable runnable = new Runnable()
      {
        public void run()
        {
          getMapPanel().revalidate();
          getMapPanel().repaint();
        }
      };

      // Revalidate and repaint run directly on the event thread, or otherwise through
      // invokeAndWait, which blocks until they finish. If that wait throws, the method returns
      // without reporting it.
      if (SwingUtilities.isEventDispatchThread() == true)
      {
          runnable.run();
      }
      else
      {
          try
          {
              SwingUtilities.invokeAndWait(runnable);
          }
          catch (Exception e)
          {
              return;
          }
      }
    }
  }

  @Override
  public DefaultJPanel getWatershedDataAccessoryPanel()
  {
    // A new panel is built on each call.
    return new WaterQualityOptionPanel();
  }
}
