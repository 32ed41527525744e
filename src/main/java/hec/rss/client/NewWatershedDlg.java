/*
 * Builds and runs a dialog that collects the settings for a new watershed workspace: a name and
 * description, a location, a unit system, a time zone, stream alignment units, and any accessory
 * panels callers add. createControls runs once from the constructors and lays every control out in
 * one GridBagLayout on the content pane. The location row is a combo of predefined locations, or,
 * when the NO_PREDEFINED_WKSP system property is true, a button that opens a folder chooser. The
 * OK button runs isValidForm, which checks entries in a fixed order and then asks the application
 * server whether the workspace already exists; only a passing form hides the dialog with _canceled
 * cleared. Cancel and window closing set _canceled, so callers read isCanceled and then the
 * getters once the dialog is hidden.
 */
package hec.rss.client;

import hec.client.PanelEditor;
import hec.clientapp.client.ClientApp;
import hec.clientapp.client.ShortcutsAccessory;
import hec.clientapp.rmi.csinterface.RmiApp;
import hec.gui.NameDescriptionPanel;
import hec.gui.TimeZonePanel;
import hec.io.Identifier;
import hec.lang.NamedType;
import hec.model.WatershedLocation;
import hec.watershed.model.StreamAlignmentUnits;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileSystemView;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaJPanel;
import rma.swing.list.RmaListModel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * Dialog to create a new Watershed project
 *
 */
public class NewWatershedDlg extends RmaJDialog {

    String[] timeZones = null;
    int[] gmtOffsets = {-9, -8, -7, -6, -5, -4, 0};

    NameDescriptionPanel nameDescPanel;
    JLabel unitsLabel;
    JLabel timeZoneLabel;
    JLabel _locationsLabel;
    JRadioButton englishRadio;
    JRadioButton siRadio;
    TimeZoneButton timeZoneButton;

    RmaJComboBox _availableLocations;
    ButtonCmdPanel cmdPanel;

    /**
     * Guards addNotify so the inset shift is applied once even if the peer is created again.
     */
    boolean fComponentsAdjusted = false;
    /**
     * Set part way through createControls; a second call returns at once instead of adding a
     * duplicate set of controls.
     */
    private boolean _controlsCreated = false;
    /**
     * Starts false; Cancel and window closing set it true, and only an OK that passes isValidForm
     * sets it back to false.
     */
    boolean _canceled = false;
    /**
     * Built lazily by the first selectTimeZone call and reused afterwards, so a reopened editor
     * keeps its earlier state.
     */
    PanelEditor _timeZoneEditor;
    private JPanel _accessoriesPanel;

    // the default workspace location button, contains shortened pathname of selected default folder
    private JButton _selectLocationBtn;
    /**
     * Records each accessory panel in the order addAccessoryPanel received it.
     */
    private List<DefaultJPanel> _accPanels = new ArrayList<DefaultJPanel>();
    private RmaJComboBox<StreamAlignmentUnits> _streamAlignUnitsCombo;

    /**
     * Creates a new watershed dialog
     */
    public NewWatershedDlg(Frame frame, boolean modal) {
        super(frame, modal);
        setTitle("New Workspace");
        // Every constructor ends up here or in the Dialog twin, so the controls exist and the
        // getters work as soon as construction returns.
        createControls();
    }

    public NewWatershedDlg(Dialog dlg, boolean modal) {
        super(dlg, modal);
        setTitle("New Workspace");
        createControls();
    }

    public NewWatershedDlg(Dialog dlg, String title, boolean modal) {
        // The delegated constructor sets the default "New Workspace" title first; this replaces
        // it.
        this(dlg, modal);
        this.setTitle(title);

    }

    public NewWatershedDlg(Frame frame, String title, boolean modal) {
        this(frame, modal);
        this.setTitle(title);

    }

    public NewWatershedDlg(Frame frame) {
        // A Frame-owned dialog built this way is modal, while the Dialog-owned one below is not.
        this(frame, true);
    }

    public NewWatershedDlg(Dialog dlg) {
        this(dlg, false);
    }

    public NewWatershedDlg(String title) {
        this();
        this.setTitle(title);
    }

    public NewWatershedDlg() {
        // The cast picks the Frame constructor, so a dialog with no owner is modal.
        this((Frame) null);
    }

    public void setWatershedLocations(Vector watershedLocations) {
        // Only the predefined-locations mode has a combo; in folder-button mode this call does
        // nothing.
        if (_availableLocations != null) {
            ((RmaListModel) _availableLocations.getModel()).clear();
            // A null vector leaves the combo empty, which isValidForm then reports as a missing
            // location.
            if (watershedLocations != null) {
                ((RmaListModel) _availableLocations.getModel()).addAll(watershedLocations);
                if (_availableLocations.getItemCount() > 0) {
                    _availableLocations.setSelectedIndex(0);
                }
            }
        }
    }

    // 1 = English units, 2 = SI units
    public int getUnitSystemId() {
        // When neither radio is selected this still returns 2, because only the English radio is
        // tested.
        return englishRadio.isSelected() ? 1 : 2;
    }

    public int getGmtOffset() {
        // Stays -1 until a time zone is chosen or set through setDefaultTimeZone.
        return timeZoneButton.getTimeZoneOffset();
    }

    public StreamAlignmentUnits getStreamAlignmentUnits() {
        return (StreamAlignmentUnits) _streamAlignUnitsCombo.getSelectedItem();
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public String getDescription() {
        return nameDescPanel.getDescription();
    }

    @Override
    public String getName() {
        // Overrides Component.getName to return the watershed name typed in the panel rather than
        // the component's own name.
        return nameDescPanel.getName();
    }

    public String getWatershedLocation() {
        if (_availableLocations != null) {
            Object obj = _availableLocations.getSelectedItem();
            // A null selection or an item that is not a WatershedLocation falls through and
            // returns null.
            if (obj instanceof WatershedLocation) {
                String basePath = (((WatershedLocation) obj).getDirectory());
                //strip off any trailing / chars
                while (basePath.endsWith("/")) {
                    basePath = basePath.substring(0, basePath.length() - 1);
                }
                return basePath;
            }
        } else {
            // In folder-button mode the chosen path is kept in the button's name by
            // selectWatershedDirectory.
            return _selectLocationBtn.getName();
        }
        return null;
    }

    @Override
    public void addNotify() {
        // The size is captured before super.addNotify so the insets, known only once the peer
        // exists, are added on top of it.
        Dimension d = getSize();
        super.addNotify();
        if (fComponentsAdjusted)
            return;
        // Adjust components according to the insets
        Insets insets = getInsets();
        setSize(insets.left + insets.right + d.width, insets.top + insets.bottom + d.height);
        Component components[] = getContentPane().getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            // Each direct child of the content pane is moved right and down by the left and top
            // insets.
            p.translate(insets.left, insets.top);
            components[i].setLocation(p);
        }
        fComponentsAdjusted = true;
    }

    /**
     * creates the controls on this panel
     */
    protected void createControls() {
        if (_controlsCreated) return;
        getContentPane().setLayout(new GridBagLayout());

        nameDescPanel = new NameDescriptionPanel();
        getContentPane().add(nameDescPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(0, 5, 0, 5), 0, 0));

        // Whatever name text this document accepts or rejects decides what the name field can
        // hold.
        nameDescPanel.setNameDocument(new DssPathnamePartDocument());

        timeZones = new String[]{
                "(GMT -09:00) Alaska", "(GMT -08:00) Pacific Time",
                "(GMT -07:00) Mountain Time", "(GMT -06:00) Central Time",
                "(GMT -05:00) Eastern Time", "(GMT -04:00) Atlantic Time",
                "(GMT -00:00) Greenwich Mean Time"};

        unitsLabel = new JLabel("Units:");
        siRadio = new JRadioButton("SI");

        englishRadio = new JRadioButton("English");

        // Grouping makes English and SI mutually exclusive; neither starts selected, which
        // isValidForm catches.
        ButtonGroup bg = new ButtonGroup();
        bg.add(siRadio);
        bg.add(englishRadio);

        // The caption is only blank spaces; the ipadx of 35 given when it is laid out widens it
        // further.
        timeZoneLabel = new JLabel("          ");

        timeZoneButton = new TimeZoneButton(this);
        timeZoneLabel.setLabelFor(timeZoneButton);

        _locationsLabel = new JLabel("Location:");
        getContentPane().add(_locationsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 10, 0, 0), 0, 0));
        // Boolean.getBoolean reads a system property and is true only for the text "true",
        // ignoring case; exactly one of _selectLocationBtn and _availableLocations is created, and
        // the other stays null for every later branch.
        if (Boolean.getBoolean("NO_PREDEFINED_WKSP")) {
            _selectLocationBtn = new JButton("Select Location");
            _selectLocationBtn.setMnemonic('S');
            getContentPane().add(_selectLocationBtn, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 10, 0, 10), 0, 0));
        } else {
            _availableLocations = new RmaJComboBox(new RmaListModel(true)) {
                @Override
                public String getToolTipText() {
                    Object obj = getSelectedItem();
                    if (obj instanceof WatershedLocation) {
                        return ((WatershedLocation) obj).getDirectory();
                    }
                    return null;
                }
            };
            // Any non-null tooltip text registers the combo with the Swing tooltip manager, which
            // is what makes the overridden getToolTipText get asked.
            _availableLocations.setToolTipText("");
            getContentPane().add(_availableLocations, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                    , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 10, 0, 10), 0, 0));
            _locationsLabel.setLabelFor(_availableLocations);
        }



        // Rows used on the content pane are 0 name, 1 location, 3 units, 4 time zone, 6
        // accessories and 7 buttons.
        getContentPane().add(unitsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(5, 10, 0, 0), 0, 0));

        JPanel unitsPanel = new JPanel(new GridBagLayout());
        englishRadio.setMargin(RmaInsets.INSETS0000);
        siRadio.setMargin(RmaInsets.INSETS0000);
        unitsPanel.add(englishRadio, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 0, 0), 0, 0));

        unitsPanel.add(siRadio, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 0, 5), 0, 0));
        getContentPane().add(unitsPanel, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(timeZoneLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.insets(5, 5, 0, 0), 35, 0));

        getContentPane().add(timeZoneButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 8, 0, 10), 0, 0));

        // Stream alignment units combo box layout
        JPanel alignPanel = new RmaJPanel(new GridBagLayout());
        javax.swing.JLabel streamAlignLbl = new javax.swing.JLabel("Stream Alignment Units:");
        java.awt.GridBagConstraints c1 = new java.awt.GridBagConstraints();
        c1.gridx = GridBagConstraints.RELATIVE;
        c1.gridy = GridBagConstraints.RELATIVE;
        c1.gridwidth = GridBagConstraints.RELATIVE;
        c1.weightx = 0;
        c1.weighty = 0;
        c1.anchor = GridBagConstraints.WEST;
        c1.fill = GridBagConstraints.NONE;
        c1.insets = RmaInsets.INSETS5505;
        alignPanel.add(streamAlignLbl, c1);

        // The combo lists every StreamAlignmentUnits constant, and JComboBox selects the first
        // one, so getStreamAlignmentUnits has a value without user input.
        _streamAlignUnitsCombo = new RmaJComboBox<StreamAlignmentUnits>(StreamAlignmentUnits.values());
        _streamAlignUnitsCombo.setModifiable(true);
        java.awt.GridBagConstraints c2 = new java.awt.GridBagConstraints();
        c2.gridx = GridBagConstraints.RELATIVE;
        c2.gridy = GridBagConstraints.RELATIVE;
        c2.gridwidth = GridBagConstraints.REMAINDER;
        c2.weightx = .01;
        c2.weighty = .01;
        c2.anchor = GridBagConstraints.WEST;
        c2.fill = GridBagConstraints.NONE;
        c2.insets = RmaInsets.INSETS5505;
        alignPanel.add(_streamAlignUnitsCombo, c2);

        java.awt.GridBagConstraints c3 = new java.awt.GridBagConstraints();
        c3.gridx = 0;
        c3.gridy = GridBagConstraints.RELATIVE;
        c3.gridwidth = GridBagConstraints.REMAINDER;
        c3.weightx = .01;
        c3.weighty = .01;
        c3.anchor = GridBagConstraints.WEST;
        c3.fill = GridBagConstraints.NONE;
        c3.insets = RmaInsets.INSETS0500;
        // add on a JDialog forwards to the content pane, so this panel joins the same grid; its
        // RELATIVE row places it after the rows already added.
        add(alignPanel, c3);

        _controlsCreated = true;

        // Spans both columns at row 6; addAccessoryPanel stacks caller panels inside it.
        _accessoriesPanel = new JPanel(new GridBagLayout());
        getContentPane().add(_accessoriesPanel, new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0
                , GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(0, 0, 0, 0), 0, 0));

        // OK and Cancel buttons
        cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        getContentPane().add(cmdPanel, new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0
                , GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 10, 10), 0, 0));

        cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

            @Override
            public void buttonCmdActionPerformed(ActionEvent event) {
                // The event id is matched against the button flags; an OK that fails validation
                // leaves the dialog open, and hiding a modal dialog returns control to whoever
                // called setVisible(true).
                switch (event.getID()) {
                    case ButtonCmdPanel.CANCEL_BUTTON:
                        _canceled = true;
                        setVisible(false);
                        break;
                    case ButtonCmdPanel.OK_BUTTON:
                        if (isValidForm()) {
                            _canceled = false;
                            setVisible(false);
                        }
                        break;
                }
            }
        });


        _locationsLabel.setDisplayedMnemonic('L');

        unitsLabel.setLabelFor(englishRadio);
        unitsLabel.setDisplayedMnemonic('U');

        timeZoneLabel.setLabelFor(timeZoneButton);
        timeZoneLabel.setDisplayedMnemonic('T');

        // Packs, raises the width to at least 400, then packs again; a preferred width of 320
        // becomes 400 while a width of 450 is kept.
        pack();

        Dimension d = getPreferredSize();
        if (d.width < 400) d.width = 400;
        setDefaultSize(d.width, d.height);

        pack();

        this.setLocationRelativeTo(getParent());
        setResizable(false);
        // Mark the dialog as canceled when it is closed from the window manager.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Lets callers treat a window-manager close the same as Cancel.
                _canceled = true;
            }
        });

        timeZoneButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectTimeZone();
            }
        });

        // The folder chooser is wired only in folder-button mode, where the button exists.
        if (_selectLocationBtn != null) {
            _selectLocationBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    selectWatershedDirectory();
                }
            });
        }
    }

    protected void selectWatershedDirectory() {
        JFileChooser fc = new JFileChooser();
        FileSystemView fsv = FileSystemView.getFileSystemView();
        ShortcutsAccessory acc = new ShortcutsAccessory(fc, "demo");
        fc.setAccessory(acc);

        File currDir = ClientApp.app().getDefaultWatershedFolder();

        // The chooser starts in the application's default watershed folder and, further down,
        // accepts directories only.
        fc.setCurrentDirectory(currDir);

        acc.setFileShortcutAllowed(false);
        String selectedFileName = _selectLocationBtn.getName();
        if (!"Select Location".equals(selectedFileName)) {
            // use the file name with a bogus name appended so the selection will contain the text that was selected
            selectedFileName += "/x";
            File f = new File(selectedFileName);
            fc.setSelectedFile(f);
        }
        Dimension d = new Dimension(600, 400);
        fc.setMinimumSize(d);
        fc.setPreferredSize(d);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        fc.setDialogTitle("Select Watershed Folder");
        int result = fc.showOpenDialog(ClientApp.frame());
        if (result == JFileChooser.APPROVE_OPTION) {
            File f = fc.getSelectedFile();
            int width = _selectLocationBtn.getWidth();
            Font f1 = _selectLocationBtn.getFont();
            FontMetrics fm = _selectLocationBtn.getFontMetrics(f1);
            String wStr = "WWWWWWWW";
            int maxWStrLength = 50;
            String fname = f.getAbsolutePath();
            // Backslashes become forward slashes, so "C:\ws\a" is stored as "C:/ws/a".
            fname = fname.replace('\\', "/".charAt(0));
            // When the full path is too wide, W's are added one at a time until the string exceeds
            // the button width minus 5 pixels; that length becomes the character limit. If the 9th
            // W first overflows the limit is 9; if 100 additions never overflow it stays 50.
            if (fm.stringWidth(fname) > width - 5) {
                for (int i = 0; i < 100; i++) {
                    if (fm.stringWidth(wStr) > width - 5) {
                        maxWStrLength = wStr.length();
                        break;
                    }
                    wStr = wStr + "W";
                }
                _selectLocationBtn.setText(RMAIO.getShortenedPathname(fname, maxWStrLength));
            } else _selectLocationBtn.setText(fname);
            // Drops the 'S' mnemonic set at creation, since the button now shows a path instead of
            // "Select Location".
            _selectLocationBtn.setMnemonic(-1);
            // The full path goes into the name and tooltip even when the shown text is shortened;
            // getWatershedLocation reads the name.
            _selectLocationBtn.setName(fname);
            _selectLocationBtn.setToolTipText(fname);
        }
    }

    void NewWorkspaceDlg_WindowClosing(WindowEvent event) {
        dispose();
    }


    final boolean isValidForm() {
        // Checks run in a fixed order and only the first missing entry is reported and given
        // focus.
        Component errField = null;
        String msg = null;
        if (nameDescPanel.getName().length() == 0) {
            msg = "Please enter a Watershed name";
            errField = nameDescPanel;
        } else if (!englishRadio.isSelected() && !siRadio.isSelected()) {
            msg = "Please select the Watershed Units";
            errField = englishRadio;
        } else if (timeZoneButton.getText().equals("Time Zones...")) {
            msg = "Please select the Watershed Timezone";
            errField = timeZoneButton;
        } else if (_availableLocations != null) {
            if (_availableLocations.getSelectedItem() == null) {
                msg = "Please select a Watershed location";
                errField = _availableLocations;
            }
        } else if ("Select Location".equals(_selectLocationBtn.getText())) {
            msg = "Please select the Watershed's Location";
            errField = _selectLocationBtn;
        }

        if (errField != null) {
            errField.requestFocus();
        }
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Incomplete Information", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // The duplicate check runs only when an application server is available; without one, a
        // complete form passes.
        RmiApp server = ClientApp.app().getAppServer();
        if (server != null) {
            //Second check to prevent duplicates.
            String watershedLocation = "";
            try {
                watershedLocation = getWatershedLocation();
                String wkspBaseDirectory = ClientApp.app().getBaseWkspDirectory();
                if ((wkspBaseDirectory != null)) {
                    // concat appends the base workspace directory after the chosen location, and
                    // the combined string is what the server is asked about.
                    watershedLocation = watershedLocation.concat(wkspBaseDirectory);
                }
                Identifier id = new Identifier();
                // The server is queried with the name converted by RMAIO.userNameToFileName, not
                // with the typed text.
                id.setName(RMAIO.userNameToFileName(nameDescPanel.getName()));
                if (server.workspaceExists(id, watershedLocation)) {
                    msg = "Watershed '" + nameDescPanel.getName() +
                            "' already exists at\n" + watershedLocation;
                    JOptionPane.showMessageDialog(this, msg, "Watershed already Exists",
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
            } catch (RemoteException re) {
                // A remote failure is printed and the form is still accepted.
                System.out.println("RMI Error checking for existing workspace " + re);
            }
        }
        return true;
    }

    public boolean setDefaultTimeZone(TimeZone timeZone) {
        if (timeZone == null) {
            this.timeZoneButton.setTimeZone(null, -1);
        } else {
            // Raw offset in milliseconds divided by 3,600,000 gives whole hours, truncated toward
            // zero: -18,000,000 gives -5 and 19,800,000 gives 5; a zone exactly one hour behind
            // gives -1, which TimeZoneButton treats as no selection.
            int offsetToGmt = timeZone.getRawOffset() / (3600000);
            this.timeZoneButton.setTimeZone(timeZone.toString(), offsetToGmt);
        }
        // Returns false in every case, including a successful set.
        return false;
    }

    // 1 = English units, 2 = SI units
    public boolean setDefaultUnits(int unitsId) {
        // 1 selects English and 2 selects SI, returning true; any other id goes to the default
        // branch and returns false.
        switch (unitsId) {
            case 1:
                englishRadio.setSelected(true);
                break;
            case 2:
                siRadio.setSelected(true);
                break;
            default:
                siRadio.setSelected(false);
                englishRadio.setSelected(false);
                return false;
        }
        return true;
    }

    public void setUnitsComboBoxVisible(boolean visible) {
        // Hiding the unit controls does not relax isValidForm, which still needs a unit selected,
        // so setDefaultUnits must be called for a hidden row.
        siRadio.setVisible(visible);
        englishRadio.setVisible(visible);
        unitsLabel.setVisible(visible);
    }

    public void setTimeZoneComboBoxVisible(boolean visible) {
        // Hidden or not, isValidForm still rejects the form while the button shows its prompt, so
        // setDefaultTimeZone must supply a zone for a hidden row.
        timeZoneButton.setVisible(visible);
        timeZoneLabel.setVisible(visible);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    final void selectTimeZone() {
        if (_timeZoneEditor == null) {
            _timeZoneEditor = new PanelEditor(this, false);
            TimeZonePanel timeZonePanel = new TimeZonePanel() {
                @Override
                public boolean savePanel(NamedType data) {
                    // The button is updated only after the panel's own save succeeds, taking the
                    // combo's text and the panel's hour offset.
                    if (super.savePanel(data)) {
                        NewWatershedDlg.this.timeZoneButton.setTimeZone(
                                this.timeZoneCombo.getSelectedItem().toString(), this.getHoursOffset());

                        return true;
                    }
                    return false;
                }

            };
            _timeZoneEditor.setLocationRelativeTo(ClientApp.frame().getMapPanel());
            _timeZoneEditor.setTitle("Select a Time Zone");
            _timeZoneEditor.addPanel(timeZonePanel);
            // The editor is filled with no data, so the panel starts from its own defaults on
            // first use.
            _timeZoneEditor.fillForm(null);
            _timeZoneEditor.pack();
        }
        _timeZoneEditor.setVisible(true);
    }

    public String getTimeZoneText() {
        return timeZoneButton.getText();
    }

    /**
     * add a panel to be displayed underneath the default controls
     *
     * @param jp the panel to add
     */
    public void addAccessoryPanel(DefaultJPanel jp) {
        // A null panel is ignored and nothing is repacked.
        if (jp == null) return;

        java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        // REMAINDER width puts each accessory panel on its own row, and BOTH fill with weight 1
        // lets it take the spare space.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS0000;


        _accessoriesPanel.add(jp, gbc);
        _accPanels.add(jp);
        // Repacks with the same 400-pixel minimum width as createControls so the dialog grows to
        // fit the new panel.
        pack();
        Dimension d = getPreferredSize();
        if (d.width < 400) d.width = 400;
        setDefaultSize(d.width, d.height);
        pack();
    }

}
