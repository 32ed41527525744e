/*
 * Edits one DSS time series reference: the DSS file, the path within it, a description and units.
 * fillPanel binds a DssData object and copies its values into the fields, and save writes the
 * fields back into that same object. The "..." button opens a DSSListSelector that is created once
 * and then reused. When the selector closes with a selection, it fills the file and path fields
 * and fires a "TimeSeries" property change. The selector's last directory is kept in user
 * Preferences between sessions.
 */
package hec.rss.wq;

import hec.dssgui.DSSListSelector;
import hec.dssgui.DSSListSelectorParent;
import hec.io.TimeSeriesContainer;
import hec.wqenginecore.dataSource.timeSeries.DssData;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import rma.swing.RmaJComboBox;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJTextField;

/**
 * DSS time series data panel.
 * Provides access to DSS file paths.
 */
public class TimeSeriesPanel extends javax.swing.JPanel {
    /**
     * Holds DSSData for Panel.
     */
    private DssData _data;
    
    /**
     * Frame to select DSS Files and paths.
     */
    DSSListSelector _selectFrame;

    /**
     * Previously selected DSS path.
     */
    private String _oldDssPath = null;
    /**
     * Newly selected DSS file name.
     */
    private String _newDssFile = null;

    /**
     * Creates new TimeSeriesPanel.
     */
    public TimeSeriesPanel() {
        // The components must exist before listeners are attached below; moving this call later
        // would make these lines throw NullPointerException.
        initComponents();
        
        // focus listeners perform no validation
        _dssFileNameTExt.addFocusListener(new FocusListener(){
            @Override
            public void focusGained(FocusEvent e) {
                
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
        _dssPathField.addFocusListener(new FocusListener(){
            @Override
            public void focusGained(FocusEvent e) {
                
            }
            
            @Override
            public void focusLost(FocusEvent e) {
            }
        });
    }
    
    /**
     * Initialize components on this panel.
     */
    private void initComponents() {

        // The fields assigned here are declared at the end of the class; this method is their only
        // initializer.
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        _fileChooserButton = new JButton();
        rmaJDescriptionField1 = new RmaJDescriptionField();
        jLabel4 = new JLabel();
        _unitsComboBox = new RmaJComboBox();
        _dssPathField = new RmaJTextField();
        _dssFileNameTExt = new RmaJTextField();

        jLabel1.setText("DSS File:");

        jLabel2.setText("DSS Path:");

        jLabel3.setText("Description:");

        _fileChooserButton.setText("...");
        // The listener only forwards to _fileChooserButtonActionPerformed, which holds the
        // selector logic.
        _fileChooserButton.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                _fileChooserButtonActionPerformed(evt);
            }
        });

        rmaJDescriptionField1.setColumns(20);
        rmaJDescriptionField1.setRows(5);

        jLabel4.setText("Units:");

        _unitsComboBox.setModifiable(true);

        // Horizontally the labels form one column and the inputs a second. The file and path
        // fields stretch to fill the space. The description stays at 455 wide, and the units combo
        // is fixed at 100 to the right of the button.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jLabel1)
                    .addComponent(jLabel3))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(rmaJDescriptionField1, GroupLayout.PREFERRED_SIZE, 455, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 2, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(_dssPathField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(_dssFileNameTExt, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_fileChooserButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(_unitsComboBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically there are three baseline-aligned rows: file, button and units; then path;
        // then description. The bottom gap is at least 13 and absorbs extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(_fileChooserButton)
                    .addComponent(jLabel4)
                    .addComponent(_unitsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(_dssFileNameTExt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(_dssPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(rmaJDescriptionField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(13, Short.MAX_VALUE))
        );
    }

    /**
     * Action for fileChooser button.
     * @param evt The event that triggered this method
     */
    final void _fileChooserButtonActionPerformed(final java.awt.event.ActionEvent evt) {
        // The finally block restores the normal cursor even if building or showing the selector
        // throws.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The selector is built only on the first click, so its starting directory is computed
            // once. Later clicks just show the existing window again.
            if (_selectFrame == null) {
                _selectFrame = new DSSListSelector(new DSSListSelectorParent() {
                    
                    // Called when the selector closes. The directory is saved before the ok check,
                    // so it is remembered even when the user cancels.
                    public void dssListSelectorClosed(final boolean ok, final DSSListSelector listSelector) {
                        if (_selectFrame != null) {
                            final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
                            prefs.put("lastDirectory", _selectFrame.getDirectory());
                        }
                        if (!ok) {
                            return;
                        }
                        System.out.println("DSS - Selecting Time Series");
                        // Only the first element of the first selected list is used; any further
                        // selections are ignored.
                        final List[] selected = listSelector.getSelectedDataContainers();
                        if (selected == null || selected.length == 0) {
                            return; //nothing selected
                        }
                        final List forPath = selected[0];
                        if (forPath.isEmpty()) {
                            return;
                        }
                        final Object checkPath = forPath.get(0);
                        // A selection that is not a TimeSeriesContainer leaves the fields
                        // unchanged and fires no event.
                        if (checkPath instanceof TimeSeriesContainer) {
                            final TimeSeriesContainer tsc = (TimeSeriesContainer)
                                                                    forPath.get(0);
                            _dssPathField.setText(tsc.fullName);
                            _dssFileNameTExt.setText(tsc.fileName);
                            // The old value is passed as null, so listeners are notified even when
                            // the same path is chosen again. The new value is the full DSS path
                            // name.
                            firePropertyChange("TimeSeries", null, tsc.fullName);
                        }

                    }
                },
                "Select Time Series Path", 1,
                        1, false, false);
                final Preferences prefs = Preferences.userNodeForPackage(this.getClass());
                // The stored directory, or "" if none was saved, is the default. It is replaced by
                // the parent folder of the file already in the field when that folder exists. For
                // example, a field holding /data/run.dss with an existing /data starts the
                // selector in /data.
                String dir = prefs.get("lastDirectory", ""); //get from last use
                String fileName = _dssFileNameTExt.getText();
                if (fileName != null && !fileName.isEmpty()) {
                    final File file = new File(fileName);
                    final File parentFile = file.getParentFile();
                    if (parentFile != null && parentFile.exists()) {
                        String filePath = parentFile.getAbsolutePath();
                        dir = filePath;
                    }
                }
                _selectFrame.setDirectory(dir);
            }
            _selectFrame.setVisible(true);
            
            // A reused selector that was minimized would otherwise stay hidden in that state, so
            // it is restored.
            if (_selectFrame.getState() == Frame.ICONIFIED) {
                _selectFrame.restore();
            }
        }
        finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Validation hook; currently performs no checks.
     */
    void validateData() {
    }

    /**
     * Saves data to DSSData.
     * @throws java.io.IOException Thrown if there is a problem saving the data
     */
    void save() throws IOException {
        // Until fillPanel has bound a non-null DssData, save does nothing and the field contents
        // are lost.
        if (_data == null) {
            return;
        }
        
        _data.setDescription(rmaJDescriptionField1.getText());
        _data.setDssFilePath(_dssFileNameTExt.getText());
        _data.setDssPath(_dssPathField.getText());
        // A null units selection is stored as an empty string, so the data object never receives
        // null units from this panel.
        String units = (String) _unitsComboBox.getSelectedItem();
        units = (units != null ? units : "");
        _data.setUnits(units);
    }

    /**
     * Fills panel using DssData properties.
     * @param data DssData to use to set values for this panel.
     */
    void fillPanel(final DssData data) {
        
        // Clearing comes first, so a null argument leaves blank fields instead of values from the
        // previously bound object.
        clearPanel();
        _data = data;
        
        if (_data == null) {
            return;
        }

        rmaJDescriptionField1.setText(_data.getDescription());
        _dssFileNameTExt.setText(_data.getDssFilePath());
        _dssPathField.setText(_data.getDssPath());
        // A new model is built on each fill from the bound object's available units, replacing any
        // earlier list.
        _unitsComboBox.setModel(
                new DefaultComboBoxModel<>(
                        _data.getAvailableUnits()));
        // Null units are turned into "" before selection, mirroring the conversion in save.
        String units = (_data.getUnits() != null ? _data.getUnits() : "");
        _unitsComboBox.setSelectedItem(units);
    }
    
    /**
     * Returns the dss file path (name).
     * @return The dss file path (name).
     */
    public String getDssFilePath() {
        // Returns the live field text, which can include edits not yet written by save.
        return _dssFileNameTExt.getText();
    }
    
    /**
     * Returns the dss path.
     * @return  The dss path.
     */
    public String getDssPath() {
        // Like getDssFilePath, this reads the field, not the bound DssData.
        return _dssPathField.getText();
    }

    /**
     * Clears the panel.
     */
    private void clearPanel() {
        rmaJDescriptionField1.setText("");
        _dssFileNameTExt.setText("");
        _dssPathField.setText("");
        // An index of -1 clears the combo's selection without changing its model.
        _unitsComboBox.setSelectedIndex(-1);
    }
    
    // Variables declaration - do not modify
    private JButton _fileChooserButton;
    /**
     * These two fields are package-private, unlike the other components, so other classes in this
     * package can read them.
     */
    RmaJTextField _dssFileNameTExt;
    RmaJTextField _dssPathField;
    private RmaJComboBox _unitsComboBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private RmaJDescriptionField rmaJDescriptionField1;
    // End of variables declaration                   
    
}
