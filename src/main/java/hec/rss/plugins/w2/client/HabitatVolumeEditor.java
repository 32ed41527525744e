/*
 * Dialog for editing W2 habitat settings: an output file name and a table of fish groups, each
 * with minimum and maximum temperature and a minimum D.O. value. On construction the form is
 * filled from either a w2_habitat.npt control file in the model's default directory or the model's
 * own habitat data, whichever fillForm picks. The Edit menu listeners insert, append or delete
 * table rows. The OK listener calls saveForm, which rebuilds the fish group list from non-blank
 * rows and stores the record on the model. isCanceled is true when Cancel was the last button
 * pressed.
 */
package hec.rss.plugins.w2.client;

import hec.io.Identifier;
import hec.rss.plugins.w2.io.HabitatControlFile;
import hec.rss.plugins.w2.model.FishGroup;
import hec.rss.plugins.w2.model.HabitatData;
import hec.rss.plugins.w2.model.W2Model;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.util.RMAIO;

public class HabitatVolumeEditor extends RmaJDialog {

    private RmaJTextField _w2OutputFileFld;

    /**
     * Package-private so the Edit menu listener classes can commit edits and change rows directly.
     */
    RmaJTable _habitatTable;
    protected JMenu _editMenu;
    protected JMenuItem _insertRow;
    protected JMenuItem _deleteRow;
    protected JMenuItem _appendRow;
    private Identifier _id;
    private ButtonCmdPanel _cmdPanel;
    /**
     * Set true by Cancel and false by OK in the button listener, and read through isCanceled.
     */
    protected boolean _canceled;
    private W2Model _model;
    private AltW2Panel _altPanel;
    private String _fpart = "";
    /**
     * The habitat record being edited. fillForm chooses it and saveForm reuses it, so saving
     * updates that same object unless none was found.
     */
    private HabitatData _habitatData;

    public HabitatVolumeEditor(Dialog d, boolean modal, W2Model model, AltW2Panel altPanel) {
        super(d, modal);
        _model = model;
        _altPanel = altPanel;
        // Controls are built before the menus, listeners and form filling, since those steps use
        // the table, button panel and text field created here.
        buildControls();
        buildMenus();
        addListeners();
        fillForm(model);
        pack();
        int h = getPreferredSize().height;
        // The fixed 500 by 300 size replaces the packed size.
        setSize(500, 300);
        setLocationRelativeTo(getParent());
    }
    
    /**
     * Set up all of the controls needed for the Habitat Volume Editor UI
     */
    protected void buildControls() {

        // Content pane rows: the file-name panel at row 0, the table panel at row 1 taking all
        // extra height (weighty 1), and the buttons at row 10.
        getContentPane().setLayout(new GridBagLayout());

        setTitle("Habitat Volume Editor");

        JPanel fileGroupPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc;
        gbc= new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                            GridBagConstraints.NORTHWEST,
                                            GridBagConstraints.HORIZONTAL,
                                            RmaInsets.INSETS0000, 0, 0);
        getContentPane().add(fileGroupPanel, gbc);        
        JLabel numSegLbl = new JLabel("W2 Habitat Output File:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        fileGroupPanel.add(numSegLbl, gbc);        
        _w2OutputFileFld = new RmaJTextField();
        _w2OutputFileFld.setEditable(true);
        // The same constraints object is reused for the text field, with every property reset
        // before the second add.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        fileGroupPanel.add(_w2OutputFileFld, gbc);        
        JPanel uGPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbcc;
        gbcc= new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH,
                RmaInsets.INSETS0000, 0, 0);
        getContentPane().add(uGPanel, gbcc);        

        // construct the habitat table
        String[] columnNames = {"Fish Group", "Min Temperature\n(deg C)", "Max Temp\n(deg C)", "Min D.O.\n(mg/l)"};
        _habitatTable = new RmaJTable(this, columnNames);
        _habitatTable.setMlHeaderRenderer();
        GridBagConstraints gb = new GridBagConstraints();
        gb.gridx = 0;
        gb.gridy = 0;
        gb.weightx = 1.;
        gb.weighty = 1.;
        gb.anchor = GridBagConstraints.NORTHWEST;
        gb.fill = GridBagConstraints.BOTH;
        gb.insets = new Insets(15, 5, 5, 5);
        uGPanel.add(_habitatTable.getScrollPane(), gb);
        // Starts with three empty rows, which fillForm later clears and refills.
        _habitatTable.setNumRows(3);
        int[] colWidth = {100, 50, 50, 50};
        _habitatTable.setColumnWidths(colWidth);
        // Columns 1 to 3 hold numbers shown with one decimal place; column 0, the group name,
        // keeps the default editor.
        _habitatTable.setDoubleCellEditor(1);
        _habitatTable.setDoubleCellEditor(2);
        _habitatTable.setDoubleCellEditor(3);
        _habitatTable.setPrecision(1);
        // OK and Cancel buttons
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.weightx = 1.;
        gbc.weighty = 0.;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);
        getContentPane().add(_cmdPanel, gbc);
    }

    protected void addListeners() {
        // Only the button panel listener is added here; the Edit menu listeners are attached in
        // buildMenus.
        _cmdPanel.addCmdPanelListener(new HabitatVolumeEditor$1(this));
    }
    
    public boolean isCanceled() {
        return _canceled;
    }

    protected void buildMenus() {
        JMenuBar mainMenuBar = new JMenuBar();
        _editMenu = new JMenu("Edit");
        _insertRow = new JMenuItem("Insert Row(s)", KeyEvent.VK_I);
        _editMenu.add(_insertRow);
        _appendRow = new JMenuItem("Append Row", KeyEvent.VK_A);
        _editMenu.add(_appendRow);
        _deleteRow = new JMenuItem("Delete Row(s)", KeyEvent.VK_D);
        _editMenu.add(_deleteRow);
        mainMenuBar.add(_editMenu);
        this.setJMenuBar(mainMenuBar);

        // Each menu item gets its own listener class holding a reference to this dialog.
        _insertRow.addActionListener(new HabitatVolumeEditor$2(this));

        _appendRow.addActionListener(new HabitatVolumeEditor$3(this));

        _deleteRow.addActionListener(new HabitatVolumeEditor$4(this));

    }

    protected void saveForm() {
        int rowCount;
        // Commits the cell still being edited so its value is read below.
        _habitatTable.commitEdit(true);
        rowCount = _habitatTable.getRowCount();
        // A record is created only when fillForm found neither control-file nor model data;
        // otherwise the chosen record is modified in place.
        if (_habitatData == null) {
            _habitatData = new HabitatData("HabitatVolume");
        }
        FishGroup fishGroup;
        List fishGroupList = new ArrayList();
        fishGroupList.clear();
        String name;
        // Rows whose name is blank or only spaces are skipped. For example, names "Trout", "",
        // "Bass" give a list of two groups. The numeric columns of a kept row are parsed with
        // RMAIO.parseDouble.
        for (int i = 0; i < rowCount; i++){
            name = (String)_habitatTable.getValueAt(i, 0);
            if (name.trim().length() > 0) {
                fishGroup = new FishGroup(name);
                fishGroup.setMinTemp(RMAIO.parseDouble(_habitatTable.getValueAt(i, 1)));
                fishGroup.setMaxTemp(RMAIO.parseDouble(_habitatTable.getValueAt(i, 2)));
                fishGroup.setMinDO(RMAIO.parseDouble(_habitatTable.getValueAt(i, 3)));
                fishGroupList.add(fishGroup);
            }
        }
        String w2HabitatOutputFile = _w2OutputFileFld.getText();
        _habitatData.setOptFile(w2HabitatOutputFile);
        // The whole fish group list is replaced, so deleted rows drop out of the record.
        _habitatData.setFishGroupList(fishGroupList);
        // Writes the record back to the model even when it came from the control file.
        _model.setHabitatData(_habitatData);   
    }

    /**
     * Populates the UI Form from the Model Object
     */
    private void fillForm(W2Model model) {

        if (model == null) {
            return;
        }
        // Looks for the control file in the model's default directory; if reading it fails, the
        // file data is treated as absent.
        String fpart = model.getDefaultDirectory() + "/w2_habitat.npt";
        HabitatControlFile habitatControlFile = new HabitatControlFile(fpart);
        HabitatData habitatData = null;
        boolean habitatFileRead = habitatControlFile.readHabitatControlFile();
        if (habitatFileRead) {
            habitatData = habitatControlFile.getHabitatVolumeData();
        }
        // Now check if the model has some existing habitat data.
        // If so, see if the w2_habitat.npt data has more fish groups
        // in it than the model object. If so, then use the w2_habitat data, else
        // use the model object.
        HabitatData modelHabitatData = model.getHabitatData();
        // Worked cases: a file with 4 groups and a model with 3 picks the file; 3 and 3 picks the
        // model. With neither source, _habitatData stays null and the table gets only blank rows.
        _habitatData = habitatData;
        if (habitatData == null && modelHabitatData != null) {
            _habitatData = modelHabitatData;
        } else if (habitatData != null && modelHabitatData != null) {
            if (habitatData.getNumberOfFishGroups() > modelHabitatData.getNumberOfFishGroups()) {
                _habitatData = habitatData; // use w2_habitat data instead
                                              // fish groups may have been added 
            } else {
                _habitatData = modelHabitatData;
            }
        }
        List fishGroupList;
        if (_habitatData != null) {
            _w2OutputFileFld.setText(_habitatData.getOptFile());
        }
        if (_habitatData != null) {
            fishGroupList = _habitatData.getFishGroupList();
        } else {
            fishGroupList = new ArrayList();
        }
        Vector row;
        FishGroup fishGroup;
        // Clears the three rows made in buildControls so rows are not doubled.
        _habitatTable.deleteCells();
        int cnt;
        for (int i = 0; i < fishGroupList.size(); i++) {
            row = new Vector(5);
            fishGroup = (FishGroup)fishGroupList.get(i);
            row.add(fishGroup.getGroupName());
            row.add(fishGroup.getMinTemp());
            row.add(fishGroup.getMaxTemp());
            row.add(fishGroup.getMinDO());
            _habitatTable.appendRow(row);
        }
        cnt = _habitatTable.getRowCount();
        // Pads with blank rows up to three. For example, one group gives two blank rows and five
        // groups give none.
        for (int i = cnt; i < 3; i++) {
            row = new Vector(5);
            row.add("");
            row.add("");
            row.add("");
            row.add("");
            row.add("");
            _habitatTable.appendRow(row);
        }
    }
}
