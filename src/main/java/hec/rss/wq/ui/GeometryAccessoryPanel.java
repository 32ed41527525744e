/*
 * A form panel for picking a network and a RAS geometry file. The constructor builds the layout,
 * wires the import button and then fills both combos from the client workspace. Networks come from
 * the workspace's manager list, and geometries from files in the workspace's "ras" folder, listed
 * through the remote file manager. The import button lets the user add a .g* file by hand. isValid
 * checks that both combos have a selection before callers read them through the two getters.
 */
package hec.rss.wq.ui;

import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ClientWorkspace;
import hec.io.Identifier;
import hec.lang.UserId;
import hec.rss.model.RssSystem;
import hec.rss.wq.util.WqI18n;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import mil.army.usace.hec.rmi.csinterface.RmiFileManager;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaValidComponent;
import rma.swing.list.RmaListModel;

public class GeometryAccessoryPanel extends javax.swing.JPanel implements RmaValidComponent {

    private RmaJComboBox<Identifier> _networkCombo;
    private RmaJComboBox<Identifier> _rasGeoCombo;
    private JButton _importBtn;
    
    /**
     * Order matters: addListeners and fillForm use the controls that buildControls creates.
     */
    public GeometryAccessoryPanel() {
        super(new GridBagLayout());
        buildControls();
        addListeners();
        fillForm();
    }
    
    private void buildControls() {
        
        // -- build network controls
        JLabel lbl = WqI18n.create("WqModule.Label.Network").createJLabel();
        // The layout is two rows: a label and the network combo, then a label, the geometry combo
        // and the import button. Only the combos get weightx 1, so they take the spare width.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        add(lbl, constraints);
        
        _networkCombo = new RmaJComboBox<>();
        lbl.setLabelFor(_networkCombo);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the first row after the network combo.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5505;
        add(_networkCombo, constraints);
        
        // -- build geometry controls
        lbl = WqI18n.create("WqModule.Label.RasGeometry").createJLabel();
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        constraints.gridwidth = 1;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        add(lbl, constraints);
        
        _rasGeoCombo = new RmaJComboBox<>();
        lbl.setLabelFor(_rasGeoCombo);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        // Width 1 leaves room for the import button on the same row.
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = RmaInsets.INSETS5505;
        add(_rasGeoCombo, constraints);
        
        _importBtn = WqI18n.create("GeoAccPanel.Button.RasImport").createJButton();
        _importBtn.setMargin(RmaInsets.INSETS0000);
        constraints.gridx = GridBagConstraints.RELATIVE;
        constraints.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER ends the second row after the button.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = RmaInsets.INSETS5505;
        add(_importBtn, constraints);
        
    }
    
    private void addListeners() {
        _importBtn.addActionListener((ActionEvent ae) -> {
            selectGeoFileAction();
        });
    }
    
    private void fillForm() {
        ClientWorkspace ws = ClientApp.Workspace();

        // populate network combo
        java.util.Vector idList = ws.getManagerIDList("rss", RssSystem.class.getName());
        RmaListModel model = new RmaListModel(true, idList);
        _networkCombo.setModel(model);
        
        fillRasGeometries();
    }
    
    private void fillRasGeometries() {
        ClientWorkspace ws = ClientApp.Workspace();

        // populate geometry combo with all ras geometry files in ras folder
        String fulldir = rma.util.RMAIO.concatPath(ws.getWorkspacePath(), "ras");
        RmiFileManager fm = (RmiFileManager) ClientApp.app().getFileManager().getRemote();
        
        java.util.Vector fvect = null;
        try {
            fvect = fm.getRemoteFileIDList(UserId.getUserId(), fulldir, "*.*");
        } catch (RemoteException re) {
            System.out.println("fillRasGeometries:failed to get list of RAS files " + re);
            return;
        }

        List<Identifier> geoFiles = new ArrayList<>();

        if (fvect != null) {
            for (int i = 0; i < fvect.size(); i++) {
                String ext = rma.util.RMAIO.getFileExtension(((Identifier) fvect.get(i)).getPath());
                // Only names whose extension starts with ".g" are kept, e.g. "plan.g01" but not
                // "plan.p01".
                if (ext != null && !ext.isEmpty() && ext.startsWith(".g")) {
                    geoFiles.add(((Identifier) fvect.get(i)));
                }
            }
        }

        // A null file list still yields an empty model, so the combo is reset here unless the call
        // failed.
        RmaListModel model = new RmaListModel(true, geoFiles);
        _rasGeoCombo.setModel(model);
    }
    
    private void selectGeoFileAction() {
        ClientWorkspace ws = ClientApp.Workspace();
        String workspace = ws.getWorkspacePath();
        String fulldir = rma.util.RMAIO.concatPath(workspace, "ras");
        // The chooser starts in the same ras folder, but any file anywhere may be chosen.
        JFileChooser chooser = new JFileChooser(fulldir);
        chooser.setDialogTitle(WqI18n.create("GeoAccPanel.Title.RasChooser").getText());
        
        int returnVal = chooser.showOpenDialog(this);
        // A cancelled dialog, or no selected file, ends the action silently.
        if (returnVal != JFileChooser.APPROVE_OPTION) return;
        
        java.io.File file = chooser.getSelectedFile();
        
        if (file == null) return;
        
        String filepath = file.getPath();
        
        String ext = rma.util.RMAIO.getFileExtension(file.getPath());
        
        // Non-geometry picks are refused with a message, and the combo is left unchanged.
        if (ext == null || !ext.startsWith(".g")) {
            JOptionPane.showMessageDialog(this, WqI18n.create("GeoAccPanel.Msg.SelectRasGeoFile").getText(),
                    WqI18n.create("GeoAccPanel.Msg.SelectRasGeoFile.Title").getText(), 
                    JOptionPane.INFORMATION_MESSAGE);
            
            return;
        }
        
        // The picked file is added by its full path, not copied into the ras folder, and becomes
        // the selection.
        Identifier id = new Identifier(filepath);
        _rasGeoCombo.addItem(id);
        _rasGeoCombo.setSelectedItem(id);       
    }

    /**
     * Returns null when nothing is selected; isValid guards against that.
     */
    public Identifier getSelectedNetworkId() {
        return (Identifier) _networkCombo.getSelectedItem();
    }
    
    public Identifier getSelectedRasGeometryId() {
        return (Identifier) _rasGeoCombo.getSelectedItem();
    }
    
    @Override
    public boolean isValid(boolean fullCheck) {
        
        // The network is checked first; if it is missing, only that error is shown and false is
        // returned before the geometry is checked.
        if (_networkCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, WqI18n.create("GeoAccPanel.Msg.NoNetwork").getText(),
                    WqI18n.create("GeoAccPanel.Msg.NoNetwork.Title").getText(), 
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if (_rasGeoCombo.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, WqI18n.create("GeoAccPanel.Msg.NoRasGeometry").getText(),
                    WqI18n.create("GeoAccPanel.Msg.NoRasGeometry.Title").getText(), 
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        return true;
    }
    
}
