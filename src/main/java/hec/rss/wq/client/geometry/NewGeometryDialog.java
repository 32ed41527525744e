/*
 * Dialog for creating a water quality geometry. It asks for a name and description, a network,
 * optional cross sections, a cross-section shapefile and a RAS steady flow table. The constructor
 * fills the network and cross-section combos from the workspace's manager proxies and builds the
 * extra rows under the name fields. `isValidData` requires a network besides the name checks of
 * `NameDialog`. The getters then turn the choices into a loaded network, a manager index, a file
 * or a path, each with a null or -1 value for "none".
 */
package hec.rss.wq.client.geometry;

import hec.clientapp.client.ClientApp;
import hec.clientapp.model.ManagerProxy;
import hec.rss.model.RssSystem;
import hec.rss.wq.client.WaterQualityMode;
import hec.rss.wq.model.CrossSectionManager;
import hec.rss.wq.ui.FileChooserField;
import hec.rss.wq.ui.NameDialog;
import hec.rss.wq.util.WqI18n;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import rma.swing.RmaJComboBox;
import rma.util.RMAFilenameFilter;

/**
 * Asks for the name and description of a new water quality geometry, the network it is built
 * from, its cross sections (optional: a set of the workspace, or a new set from a shapefile of
 * cross-section lines) and its RAS steady flow table.
 */
public class NewGeometryDialog extends NameDialog {

    private final RmaJComboBox<ManagerProxy> _networkCombo = new RmaJComboBox<>();
    /**
     * Holds `Object` because the first entry is the localized "None" text, ahead of the manager
     * proxies.
     */
    private final RmaJComboBox<Object> _crossSectionCombo = new RmaJComboBox<>();
    private final ImportShapefilePanel _shapefilePanel = new ImportShapefilePanel();
    private final FileChooserField _steadyFlowFld = new FileChooserField();

    public NewGeometryDialog(Dialog parent, String title, String managerClassName) {
        super(parent, title, true, DESCRIPTION);
        WaterQualityMode mode = (WaterQualityMode) ClientApp.frame().getModeByClass(WaterQualityMode.class);
        if (mode != null) {
            // Names already used by managers of this class, handed to the name checks of
            // `NameDialog`.
            setExistingNames(mode.getExistingNames(managerClassName));
        }
        setShowWarningForEmptyName(true);

        for (ManagerProxy proxy : ClientApp.Workspace().getManagerProxyList("rss", RssSystem.class.getName())) {
            _networkCombo.addItem(proxy);
        }
        _crossSectionCombo.addItem(WqI18n.create("WqModule.Text.None").getText());
        for (ManagerProxy proxy : ClientApp.Workspace().getManagerProxyList("rss", CrossSectionManager.class.getName())) {
            _crossSectionCombo.addItem(proxy);
        }
        // Only `.txt` files are offered. Directories are accepted so the user can move through
        // folders.
        _steadyFlowFld.setHasAcceptAllFilter(false);
        RMAFilenameFilter filter = new RMAFilenameFilter("txt", WqI18n.create("Geo.Editor.Filter.RasProfile").getText());
        filter.setAcceptDirectories(true);
        List filters = new ArrayList<>();
        filters.add(filter);
        _steadyFlowFld.setFilters(filters);

        JPanel panel = new JPanel(new GridBagLayout());
        addRow(panel, 0, WqI18n.create("Geo.Editor.Label.Network").getText(), _networkCombo);
        addRow(panel, 1, WqI18n.create("Geo.Editor.Label.RasGeometry").getText(), _crossSectionCombo);
        _shapefilePanel.setStartPath(ClientApp.Workspace().getWorkspacePath());
        // The shapefile panel spans both columns of row 2, between the cross-section combo and the
        // steady flow field.
        panel.add(_shapefilePanel, new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        addRow(panel, 3, WqI18n.create("Geo.Editor.Label.RasSteadyFlow").getText(), _steadyFlowFld);
        setAccessoryPanel(panel);
        setLocationRelativeTo(parent);
    }

    /**
     * Places a label in column 0 and the field in column 1 of the given row; only the field takes
     * extra width.
     */
    private static void addRow(JPanel panel, int row, String label, java.awt.Component field) {
        panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    }

    /**
     * A network must be chosen as well as a name.
     */
    @Override
    protected boolean isValidData() {
        // The name checks of `NameDialog` run first; the network check runs only if they pass.
        if (!super.isValidData()) {
            return false;
        }
        if (_networkCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, WqI18n.create("GeoAccPanel.Msg.NoNetwork").getText(),
                WqI18n.create("GeoAccPanel.Msg.NoNetwork.Title").getText(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public String getManagerName() {
        return getLabel();
    }

    public String getManagerDesc() {
        return getDescription();
    }

    public RssSystem getSelectedNetwork() {
        ManagerProxy proxy = (ManagerProxy) _networkCombo.getSelectedItem();
        // Loads the network manager through its proxy on each call.
        return proxy != null ? (RssSystem) proxy.loadManager(null, null) : null;
    }

    /**
     * -1 when no cross sections are chosen.
     */
    public int getCrossSectionManagerId() {
        Object item = _crossSectionCombo.getSelectedItem();
        // The leading "None" text is not a `ManagerProxy`, so it gives -1.
        return item instanceof ManagerProxy ? ((ManagerProxy) item).getIndex() : -1;
    }

    /**
     * The panel of the cross-section shapefile and its river, reach and station columns.
     */
    public ImportShapefilePanel getShapefilePanel() {
        return _shapefilePanel;
    }

    /**
     * Null when no cross-section shapefile is chosen.
     */
    public File getCrossSectionShapefile() {
        File file = _shapefilePanel.getShapefilePath();
        // An empty path counts as no shapefile.
        return file.getPath().isEmpty() ? null : file;
    }

    /**
     * Null when no steady flow table is chosen.
     */
    public String getRasSteadyFlowFile() {
        String path = _steadyFlowFld.getPath();
        // Both a null and an empty path are reported as null.
        return path != null && !path.isEmpty() ? path : null;
    }
}
