/*
 * Edits water quality map drawing properties separately for each map scale, with one outer tab per
 * scale, each holding a WaterQualityDrawingPropertiesTabPanel. The constructor builds the label,
 * the scale tabs (from WaterQualityDPData.getScales()), the Scale menu and the button panel, then
 * shows the current map scale and wires the menu actions. OK and Apply store the scale list and
 * then every tab's panel, then repaint the map. Cancel and window closing offer to save only when
 * the dialog is modified. While the dialog is visible it observes the map panel so the scale label
 * follows zoom changes.
 */
package hec.rss.wq.client;

import hec.appInterface.AppDaddy;
import hec.clientapp.client.ClientApp;
import hec.gui.NameDialog;
import hec.map.ManagerGlyphSelection;
import hec.map.MapPanel;
import hec.map.appInterface.MapApplicationFrame;
import hec.rss.wq.util.WqI18n;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTabbedPane;
import rma.swing.RmaJTextField;
import rma.swing.text.IntegerDocument;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Water Quality module drawing properties editor.
 * 
 * 
 */
public class WaterQualityDrawingPropertiesEditor extends RmaJDialog implements Observer {

    /**
     * Passed unchanged to every scale tab panel so each one opens on the sub-tab matching the
     * selection's class; null opens the first sub-tab.
     */
    private final ManagerGlyphSelection _initialSelection;
    /**
     * button panel
     */
    private ButtonCmdPanel _cmdPanel;
    /**
     * current map scale
     */
    private RmaJTextField _currentScaleTxt;
    /**
     * tab pane
     */
    private RmaJTabbedPane _scaleTabbedPanel;
    /**
     * menu items
     */
    private JMenuItem _deleteMenuItem, _newMenuItem, _setDefaultMenuItem;

    /**
     * 
     * @param owner
     *            owner window
     * @param modelType
     *            modality type
     * @param initialSelection
     *            if not null, the panel corresponding to the selection will be
     *            displayed first
     */
    public WaterQualityDrawingPropertiesEditor(Window owner, Dialog.ModalityType modelType, ManagerGlyphSelection initialSelection) {
        super(owner, WqI18n.create("WqDrawingPropertiesEditor.Title").getText(), modelType);
        _initialSelection = initialSelection;
        setSize(480, 350);
        setMinimumSize(new Dimension(480, 350));
        // Order matters: buildControls creates the text field, tab pane and menu items that
        // updateCurrentScale and addListeners use, so calling either one earlier would fail on
        // null fields.
        buildControls();
        updateCurrentScale();
        addListeners();
    }

    private void addListeners() {
        // Index 0 is the Default (scale 0) tab that buildPanels inserts first, so it can never be
        // deleted from the menu; every other tab enables Delete.
        _scaleTabbedPanel.addChangeListener(e -> {
            int selectedIndex = _scaleTabbedPanel.getSelectedIndex();
            _deleteMenuItem.setEnabled(selectedIndex != 0);
        });
        _deleteMenuItem.addActionListener(e -> deleteTabAction());
        _newMenuItem.addActionListener(e -> addTabAction());
        _setDefaultMenuItem.addActionListener(e -> setToDefaultsAction());
    }

    /**
     * Stacks the dialog in one grid-bag column: the read-only scale label in row 0, the scale tabs
     * in row 1, and the command buttons in row 6. buildMenus runs here, so the menu items exist
     * before the constructor calls addListeners.
     */
    private void buildControls() {
        getContentPane().setLayout(new GridBagLayout());
        setLocation();
        // current scale text field
        _currentScaleTxt = new RmaJTextField(WqI18n.create("WqDrawingPropertiesEditor.Label.Scale").getText());
        // The field works as a label: it cannot be edited, has no border, and its text is replaced
        // by updateCurrentScale.
        _currentScaleTxt.setEditable(false);
        _currentScaleTxt.setBorder(null);
        // Pins the minimum width to the initial label text so the grid bag cannot shrink the field
        // to nothing when the dialog is narrow.
        _currentScaleTxt.setMinimumSize(_currentScaleTxt.getPreferredSize());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_currentScaleTxt, gbc);

        // tabbed pane containing scale property panels
        _scaleTabbedPanel = new RmaJTabbedPane();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        getContentPane().add(_scaleTabbedPanel, gbc);
        
        buildPanels();
        buildMenus();
        
        // button panel (apply, close and ok buttons)
        _cmdPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 4;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        getContentPane().add(_cmdPanel, gbc);
        
        // listeners
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                WaterQualityDrawingPropertiesEditor.this.windowClosing();
            }
        });
        
        // OK saves and hides the dialog. Apply saves and keeps it open. Cancel still offers to
        // save unsaved changes before hiding. Hiding through setVisible(false) also detaches the
        // map observer.
        _cmdPanel.addCmdPanelListener(evt -> {
            switch (evt.getID()) {
            case ButtonCmdPanel.OK_BUTTON:
                saveForm();
                setVisible(false);
                break;
            case ButtonCmdPanel.APPLY_BUTTON:
                saveForm();
                break;
            case ButtonCmdPanel.CANCEL_BUTTON: // close
                windowClosing();
                setVisible(false);
                break;
            }
        });
    }

    /**
     * creates the menus used by this component
     * <ul>
     * <li>Scale Menu
     * <ul>
     * <li>New...
     * <li>Delete...
     * <li>Set To Defaults</li>
     * </ul>
     * </li>
     * </ul>
     */
    protected void buildMenus() {
        // Only the Ctrl+N accelerator is set. Delete starts disabled because the Default tab is at
        // index 0, and the tab change listener enables it later. Item actions are attached in
        // addListeners, not here.
        JMenuBar menuBar = new JMenuBar();
        JMenu scaleMenu = new JMenu(WqI18n.create("WqDrawingPropertiesEditor.Menu.Scale.Name").getText());
        scaleMenu.setMnemonic('S');
        menuBar.add(scaleMenu);
        _newMenuItem = new JMenuItem(WqI18n.create("WqDrawingPropertiesEditor.Menu.Scale.Item.New").getText(), KeyEvent.VK_N);
        _newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        scaleMenu.add(_newMenuItem);
        _deleteMenuItem = new JMenuItem(WqI18n.create("WqDrawingPropertiesEditor.Menu.Scale.Item.Delete").getText(), KeyEvent.VK_D);
        _deleteMenuItem.setEnabled(false);
        scaleMenu.add(_deleteMenuItem);
        scaleMenu.addSeparator();
        _setDefaultMenuItem = new JMenuItem(WqI18n.create("WqDrawingPropertiesEditor.Menu.Scale.Item.SetToDefaults").getText(), KeyEvent.VK_S);
        scaleMenu.add(_setDefaultMenuItem);
        setJMenuBar(menuBar);
    }

    /**
     * builds property panels
     */
    protected void buildPanels() {
        // Scale 0 becomes the localized Default tab and is always inserted at index 0, wherever it
        // appears in the array. Other scales are appended in array order and titled with their
        // number.
        int[] scales = WaterQualityDPData.getScales();
        // Clearing first lets this method rebuild the tabs without duplicating them.
        _scaleTabbedPanel.removeAll();
        for (int scale : scales) {
            if (scale == 0) {
                String scaleName = WqI18n.create("WqDrawingPropertiesEditor.Tab.Default").getText();
                _scaleTabbedPanel.insertTab(scaleName, null, new WaterQualityDrawingPropertiesTabPanel(scale, _initialSelection), null, 0);
            } else {
                String scaleName = String.valueOf(scale);
                _scaleTabbedPanel.addTab(scaleName, new WaterQualityDrawingPropertiesTabPanel(scale, _initialSelection));
            }
        }
    }

    /**
     * saves the form in the panels tabs
     */
    public void saveForm() {
        // The scale list is stored from the current tab order before each tab saves its own
        // properties. This way, tabs added through addTabAction are recorded along with their
        // data.
        WaterQualityDPData.saveScales(getScales());
        for (int i = 0; i < _scaleTabbedPanel.getTabCount(); i++) {
            Component comp = _scaleTabbedPanel.getComponentAt(i);
            if (comp instanceof WaterQualityDrawingPropertiesTabPanel) {
                WaterQualityDrawingPropertiesTabPanel panel = (WaterQualityDrawingPropertiesTabPanel) comp;
                panel.saveForm();
            }
        }
        MapApplicationFrame frame = (MapApplicationFrame) AppDaddy.getFrame();
        MapPanel mapPanel = frame.getMapPanel();
        if (getParent() != null) {
            getParent().repaint();
        }
        if (mapPanel != null) {
            mapPanel.paintMap();
        }
        // Clearing the flag keeps windowClosing from asking to save changes that were just
        // written.
        setModified(false);
    }

    private int[] getScales() {
        // Gives one entry per tab, in tab order. The Default tab gives 0, and a tab holding any
        // other component type leaves 0 in its slot. For example, tabs Default, 50000 and 10000
        // give {0, 50000, 10000}.
        int[] scales = new int[_scaleTabbedPanel.getTabCount()];
        for (int i = 0; i < _scaleTabbedPanel.getTabCount(); i++) {
            Component comp = _scaleTabbedPanel.getComponentAt(i);
            if (comp instanceof WaterQualityDrawingPropertiesTabPanel) {
                WaterQualityDrawingPropertiesTabPanel panel = (WaterQualityDrawingPropertiesTabPanel) comp;
                scales[i] = panel.getScale();
            }
        }
        return scales;
    }

    /**
     * method called when the dialog is closed
     */
    public void windowClosing() {
        // Asks only when the dialog is modified. Yes saves; No leaves the stored data as it was.
        // The dialog is not hidden here, so the Cancel handler hides it afterwards.
        if (isModified()) {
            int ans = JOptionPane.showConfirmDialog(this, WqI18n.create("WqDrawingPropertiesEditor.Save.Confirm.Message").getText(), WqI18n.create(
                    "WqDrawingPropertiesEditor.Save.Confirm.Title").getText(), JOptionPane.YES_NO_OPTION);
            if (ans == JOptionPane.YES_OPTION) {
                saveForm();
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only these three map notifications refresh the label; any other argument, including
        // null, is ignored.
        if ("zoomIn".equals(arg) || "zoomByFactor".equals(arg) || "showAll".equals(arg)) {
            updateCurrentScale();
        }
    }

    /**
     * updates the current scale text field
     */
    private void updateCurrentScale() {
        // The map scale is truncated, not rounded, before it is appended to the label. For
        // example, 24999.7 shows as 24999.
        double scale = ClientApp.frame().getMapPanel().viewport().computeMapScale();
        _currentScaleTxt.setText(WqI18n.create("WqDrawingPropertiesEditor.Label.Scale").getText() + ((int) scale));
    }

    /**
     * registers this dialog as map panel observer while visible, so the scale
     * is updated when the zoom level changes
     */
    @Override
    public void setVisible(boolean aFlag) {
        // The observer is registered only while the dialog is shown and removed when it is hidden,
        // so a hidden editor receives no zoom updates.
        super.setVisible(aFlag);
        if (aFlag) {
            ClientApp.frame().getMapPanel().addObserver(this);
        } else {
            ClientApp.frame().getMapPanel().deleteObserver(this);
        }
    }

    /**
     * resets current panel to default values
     */
    public void setToDefaultsAction() {
        // Resets only the sub-panels of the selected scale tab, in the form. Nothing is stored
        // until Apply or OK calls saveForm.
        WaterQualityDrawingPropertiesTabPanel selectedComponent = (WaterQualityDrawingPropertiesTabPanel) _scaleTabbedPanel.getSelectedComponent();
        selectedComponent.setToDefaults();
    }

    /**
     * Asks for the user to give the new scale of the panel and fills the panel with related data
     */
    public void addTabAction() {
        // The dialog gets the current tab titles as existing names, including the Default title.
        // Its integer field has a minimum of 1, so scale 0, which belongs to Default, cannot be
        // entered.
        NameDialog tabIdentDialog = new NameDialog(this, WqI18n.create("WqDrawingPropertiesEditor.Dialog.NewScale.Title").getText(), true);
        tabIdentDialog.setNameLabel(WqI18n.create("WqDrawingPropertiesEditor.Dialog.NewScale.Label.Scale").getText());
        tabIdentDialog.setExistingNames(getTabNames());
        IntegerDocument doc = new IntegerDocument();
        doc.setMin(1);
        tabIdentDialog.setNameFieldDocument(doc);
        tabIdentDialog.setDescriptionVisible(false);
        tabIdentDialog.setVisible(true);
        boolean canceled = tabIdentDialog.isCanceled();
        if (canceled) {
            return;
        }
        // An entry that does not parse gives an undefined value, and then no tab is added.
        int scale = RMAIO.parseInt(tabIdentDialog.getName());
        if (RMAConst.isUndefinedValue(scale)) {
            return;
        }
        // The new panel starts from a copy of the selected tab's properties, re-keyed to the new
        // scale, instead of from stored data.
        WaterQualityDrawingPropertiesTabPanel selectedComp = (WaterQualityDrawingPropertiesTabPanel) _scaleTabbedPanel.getSelectedComponent();
        WaterQualityDrawingPropertiesTabPanel newTabPanel = new WaterQualityDrawingPropertiesTabPanel(scale, _initialSelection);
        newTabPanel.fillFormFrom(scale, selectedComp);
        // Starts at 1 to skip the Default tab and inserts before the first tab with a smaller
        // scale, so tabs kept in descending order stay that way. For example, adding 24000 to
        // Default, 50000, 10000 fails at i=1, inserts at i=2, and gives Default, 50000, 24000,
        // 10000. A scale smaller than all others is appended.
        for (int i = 1; i < _scaleTabbedPanel.getTabCount(); i++) {
            WaterQualityDrawingPropertiesTabPanel comp = (WaterQualityDrawingPropertiesTabPanel) _scaleTabbedPanel.getComponentAt(i);
            if (scale > comp.getScale()) {
                _scaleTabbedPanel.insertTab(String.valueOf(scale), null, newTabPanel, null, i);
                return;
            }
        }
        _scaleTabbedPanel.addTab(String.valueOf(scale), newTabPanel);
    }

    /**
     * Titles are read in tab order. They are the localized Default title plus the numeric titles
     * of the other scales.
     */
    private List<String> getTabNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < _scaleTabbedPanel.getTabCount(); i++) {
            names.add(_scaleTabbedPanel.getTitleAt(i));
        }
        return names;
    }

    /**
     * after confirmation, removes the selected scale and its tab from
     * {@link #_scaleTabbedPanel}
     */

    public void deleteTabAction() {
        // The confirmation shows the scale as 1:scale in bold; answering anything but Yes leaves
        // everything unchanged.
        WaterQualityDrawingPropertiesTabPanel selectedComp = (WaterQualityDrawingPropertiesTabPanel) _scaleTabbedPanel.getSelectedComponent();
        int scale = selectedComp.getScale();
        if (JOptionPane.showConfirmDialog(this, "<html>" + WqI18n.create("WqDrawingPropertiesEditor.Dialog.Delete.Confirm.Message").getText()
                + " <b>1:" + scale + "</b></html>", WqI18n.create("WqDrawingPropertiesEditor.Dialog.Delete.Confirm.Title").getText(),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // The scale is removed from the stored data and only its tab is removed, so the other
        // tabs keep their unsaved values.
        WaterQualityDPData.removeScale(scale);
        // The map is repainted at once because the stored scale data changed before any save.
        ClientApp.frame().getMapPanel().paintMap();
        _scaleTabbedPanel.remove(selectedComp);
    }

}
