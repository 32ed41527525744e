/*
 * A modal prompt for a shapefile and its river, reach and stream-station column names, which the
 * constructor prefills. OK closes only when a shapefile is chosen and no cross section data set in
 * the workspace has both the same base name and the same file path; Cancel closes as well, and
 * both simply hide the dialog. The caller then reads isCanceled and the getters. setWorkspace must
 * be called before OK is pressed because validation reads the data set list from that container.
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.io.Identifier;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.util.WqI18n;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.util.RMAIO;

public class MissingCrossSectionFileDialog extends RmaJDialog
{
  private ImportShapefilePanel _shapefilePanel;
  private ButtonCmdPanel _cmdPanel;
  /**
   * Only a valid OK sets this false, so closing the window any other way still reports a cancel.
   */
  protected boolean _canceled = true;
  private ManagerProxyListContainer _wksp;

  public MissingCrossSectionFileDialog(JDialog owner, String shapefilePath,
                                       String riverFieldName,
                                       String reachFieldName,
                                       String streamStationFieldName)
  {
    super(owner, true);

    buildControls();
    addListeners();

    fillForm(shapefilePath, riverFieldName, reachFieldName,
             streamStationFieldName);

    // After pack the size is fixed at 450 by 220, and the same minimum keeps the dialog from
    // shrinking below it.
    pack();

    setSize(new Dimension(450, 220));
    setMinimumSize(new Dimension(450, 220));

    setLocationRelativeTo(getParent());
  }

  private void buildControls()
  {
    setTitle(WqI18n.create("Geo.MissingCrossSectionDlg.Title").getText());
    getContentPane().setLayout(new GridBagLayout());

    _shapefilePanel = new ImportShapefilePanel();

    GridBagConstraints c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                                                  GridBagConstraints.RELATIVE,
                                                  GridBagConstraints.REMAINDER,
                                                  1, 1.0, 1.0,
                                                  GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.BOTH,
                                                  RmaInsets.INSETS5505, 0, 0);
    getContentPane().add(_shapefilePanel, c);

    // OK and Cancel buttons
    _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
    c = new GridBagConstraints(GridBagConstraints.RELATIVE,
                               GridBagConstraints.RELATIVE,
                               GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                               GridBagConstraints.SOUTH,
                               GridBagConstraints.HORIZONTAL,
                               RmaInsets.INSETS5555, 0, 0);

    getContentPane().add(_cmdPanel, c);

  }

  private void addListeners()
  {
    _cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
    {

      @Override
      public void buttonCmdActionPerformed(ActionEvent e)
      {
        // The event id carries the button code; an invalid form leaves the dialog open with
        // nothing changed.
        switch (e.getID())
        {
        case ButtonCmdPanel.OK_BUTTON:
          if (validForm())
          {
            _canceled = false;
            setVisible(false);
          }
          return;
        case ButtonCmdPanel.CANCEL_BUTTON:
          _canceled = true;
          setVisible(false);
          return;
        }
      }
    });
  }

  /**
   * True until a valid OK is pressed, and set again by Cancel.
   */
  public boolean isCanceled()
  {
    return _canceled;
  }

  protected boolean validForm()
  {
    File shapefile = _shapefilePanel.getShapefilePath();

    // No shapefile chosen rejects silently, without a message.
    if (shapefile == null)
      return false;

    String river = _shapefilePanel.getRiverColumnName();
    String reach = _shapefilePanel.getReachColumnName();
    String station = _shapefilePanel.getStreamStationColumnName();

    String geoName = shapefile.getName();
    // The base name without extension, for example "reach.shp" becomes "reach", is compared with
    // each cross section proxy's name.
    String alias = RMAIO.getFileNameNoExtension(geoName);

    List<ManagerProxy> crossSecProxies = _wksp.getManagerProxyList("rss",
                                                                   CrossSectionManager.class.getName());
    ManagerProxy proxyAt;
    for (int i = 0; i < crossSecProxies.size(); i++)
    {
      proxyAt = crossSecProxies.get(i);
      String proxyGeoAlias = proxyAt.getName();
      // contentEquals is an exact, case-sensitive match.
      if (proxyGeoAlias.contentEquals(alias))
      {
        // check if they are the same file and warn user that
        // this is not possible.
        Identifier id = proxyAt.getId();
        // The manager is loaded through the application workspace rather than _wksp; one that
        // fails to load is skipped.
        CrossSectionManager csManager = (CrossSectionManager) ClientApp.Workspace()
                                                                       .loadManager("rss",
                                                                                    CrossSectionManager.class.getName(),
                                                                                    id);
        if (csManager == null)
          continue;
        String ras = csManager.getRasFile();
        // Only a name match that also points to the same file is rejected; the same name with a
        // different path passes.
        if (RMAIO.pathsEqual(ras, shapefile.getAbsolutePath()))
        {
          // warn user that the selected ras file and original geo file
          // path are the same and need to be unique file paths
          JOptionPane.showMessageDialog(this,
                                        WqI18n.create("Geo.NewGeoDlg.Msg.DuplicateRas")
                                              .format(new Object[]{alias, ras}),
                                        WqI18n.create("Geo.NewGeoDlg.Msg.DuplicateRas.Title")
                                              .getText(),
                                        JOptionPane.INFORMATION_MESSAGE);
          return false;
        }
      }
    }

    return true;
  }

  private void fillForm(String shapefilePath, String riverFieldName,
                        String reachFieldName, String streamStationFieldName)
  {
    // The panel's start path is set to the workspace directory.
    String wkspPath = ClientApp.Workspace().getWorkspacePath();
    _shapefilePanel.setShapefilePath(shapefilePath);
    _shapefilePanel.setStartPath(wkspPath);
    _shapefilePanel.setRiverColumnName(riverFieldName);
    _shapefilePanel.setReachColumnName(reachFieldName);
    _shapefilePanel.setStationColumnName(streamStationFieldName);

  }

  public String getRiverColumnName()
  {
    return _shapefilePanel.getRiverColumnName();
  }

  public String getReachColumnName()
  {
    return _shapefilePanel.getReachColumnName();
  }

  public String getStreamStationColumnName()
  {
    return _shapefilePanel.getStreamStationColumnName();
  }

  public File getShapeFilePath()
  {
    return _shapefilePanel.getShapefilePath();
  }

  public void setWorkspace(ManagerProxyListContainer container)
  {
    // Must be set before OK is pressed, since validForm dereferences this container.
    _wksp = container;

  }
}
