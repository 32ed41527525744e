/*
 * Swing dialog for editing a run's overrides, with a Reservoirs tab and a Diversions tab and an
 * optional ensemble member picker above them. setRun stores the run and, when it has an
 * alternative, initDlg sets the title, refreshes the run's release overrides, initializes both
 * panels, shows or hides the ensemble controls and fills the panels. Picking a member builds a
 * prefix such as "C:3|", hands it to each tab panel and reloads their selected elements. Apply
 * saves both panels and writes the run file only when the run reports changes. Closing first
 * offers to save unsaved edits, then hiding the dialog releases the run lock if a lock callback
 * was set.
 */
package hec.rss.client;

import hec.clientapp.client.ClientApp;
import hec.rss.model.RssAlt;
import hec.rss.model.RssRun;
import hec.rss.plugins.factories.AltPluginDataFactory;
import hec.rss.plugins.model.AltPluginData;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import mil.army.usace.hec.rmi.server.RmiFileCallBackImpl;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDialog;
import rma.swing.RmaNavigationPanel;
import rma.swing.event.ReflectMultiListener;
import rma.swing.list.RmaListModel;

/**
 * Coordinates the two override panels, calling their init, fill, save and closing steps in a fixed
 * order; both panels are built with this dialog as their argument.
 */
public class RssSpecifyOverridesDialog extends RmaJDialog {

    public static final String DEF_TITLE = "Overrides ";
    Frame _parent;
    RssRun _rssRun;
    boolean _first = true;
    ReflectMultiListener _listener;
    ButtonCmdPanel cmdButtonPanel;
    int _wkspUnitSys;
    /**
     * When non-null, setVisible(false) asks the current mode's unlock manager to release the run
     * with this callback.
     */
    RmiFileCallBackImpl _lockCallback;

    protected JTabbedPane _tabbedPane;

    private JPanel _ensemblePanel;
    private RmaNavigationPanel _ensembleNavPanel;
    private RmaJComboBox _ensembleCombo;
    /**
     * Set by ensembleInit from the run's alternative on each initDlg call.
     */
    private RssAlt _alt;
    private JPanel _topPanel;
    private JLabel _ensembleLabel;
    private JLabel _ensembleInfoLabel;

    private ReservoirOverridesPanel _reservoirOverridesPanel;
    private DiversionOverridesPanel _diversionOverridesPanel;

    protected static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);
    protected static final Insets ALL_INSETS = new Insets(5, 5, 5, 5);
    protected static final Insets TOP_LEFT_INSETS = new Insets(5, 5, 0, 0);
    protected static final Insets NO_RIGHT_INSETS = new Insets(5, 5, 5, 0);
    protected static final Insets NO_BOTTOM_INSETS = new Insets(5, 5, 0, 5);
    /**
     * Base title without the modified marker; setModified shows it with or without a trailing "*".
     */
    private String _title;

    //======================================================================
    public RssSpecifyOverridesDialog(Frame parentFrame, boolean modal) {
        super(parentFrame, modal);
        _parent = parentFrame;
        buildControls();
        addListeners();
    }

    private void buildControls() {
        getContentPane().setLayout(new GridBagLayout());

        setSize(765, 700);
        setLocationRelativeTo(getParent());
        _title = DEF_TITLE;
        this.setTitle(_title);
        _listener = new ReflectMultiListener();

        //setup top panel
        _ensemblePanel = new JPanel(new GridBagLayout());
        // The ensemble row has weighty 0, so it keeps its height while the tabs below take the
        // extra space.
        getContentPane().add(_ensemblePanel, new RmaGridBagConstraints(0, 0, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ZERO_INSETS, 0, 0));

        _ensembleLabel = new JLabel("Ensemble Member:");
        _ensembleLabel.setDisplayedMnemonic('E');
        _ensemblePanel.add(_ensembleLabel, new RmaGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, TOP_LEFT_INSETS, 0,
                0));
        _ensembleCombo = new RmaJComboBox();
        _ensembleLabel.setLabelFor(_ensembleCombo);
        _ensemblePanel.add(_ensembleCombo, new RmaGridBagConstraints(1, 0, 1, 1, 0.5, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, TOP_LEFT_INSETS, 0,
                0));
        _ensembleNavPanel = new RmaNavigationPanel();
        _ensemblePanel.add(_ensembleNavPanel, new RmaGridBagConstraints(2, 0, 1, 1, 0.5, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, TOP_LEFT_INSETS, 0,
                0));
        _ensembleInfoLabel = new JLabel("Overrides entered apply to all members");
        _ensembleInfoLabel
                .setToolTipText("Overrides entered will be applied to all ensemble members");
        _ensemblePanel.add(_ensembleInfoLabel, new RmaGridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, TOP_LEFT_INSETS, 0, 0));

        _reservoirOverridesPanel = new ReservoirOverridesPanel(this);
        _diversionOverridesPanel = new DiversionOverridesPanel(this);

        _tabbedPane = new JTabbedPane();
        // The tabbed pane is the only content with weighty 1.0, so all extra vertical space on
        // resize goes to it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.INSETS5505;
        getContentPane().add(_tabbedPane, gbc);
        _tabbedPane.add("Reservoirs", _reservoirOverridesPanel);
        _tabbedPane.add("Diversions", _diversionOverridesPanel);

        // apply, cancel and OK buttons
        cmdButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON | ButtonCmdPanel.APPLY_BUTTON);
        // Row 2 is left empty; GridBagLayout gives an empty row no height, so the buttons sit
        // directly under the tabs.
        getContentPane().add(cmdButtonPanel,
                new RmaGridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        _ensembleNavPanel.fillForm(_ensembleCombo);
    }

    protected void addListeners() {
        addWindowListener(new WindowAdapter() {
            private RssSpecifyOverridesDialog dialog = RssSpecifyOverridesDialog.this;

            @Override
            public void windowClosing(WindowEvent arg0) {
                dialog.closeDialog();
            }
        });

        cmdButtonPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
            private RssSpecifyOverridesDialog dialog = RssSpecifyOverridesDialog.this;

            @Override
            public void buttonCmdActionPerformed(ActionEvent e) {
                // The event id carries the button flag constant, so each button maps to one action
                // and any other id is ignored.
                switch (e.getID()) {
                    case ButtonCmdPanel.APPLY_BUTTON:
                        dialog.apply_Action();
                        break;
                    case ButtonCmdPanel.CANCEL_BUTTON:
                        dialog.cancel_Action();
                        break;
                    case ButtonCmdPanel.OK_BUTTON:
                        dialog.ok_Action();
                        break;
                }
            }
        });

        _ensembleCombo.addItemListener(new ItemListener() {
            private RssSpecifyOverridesDialog dialog = RssSpecifyOverridesDialog.this;

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo selection change fires DESELECTED for the old item and SELECTED for the
                // new one; skipping DESELECTED makes the change action run once per pick.
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }
                dialog.ensembleComboChangedAction();
            }
        });
    }

    /**
     * The title given here is replaced by initDlg when a run with an alternative is set later.
     */
    public RssSpecifyOverridesDialog(Frame parentFrame, boolean modal, String title) {
        this(parentFrame, modal);
        this.setTitle(title);
        _title = title;
    }
    //======================================================================

    /**
     * Sets the Lock Callback object used to unlock the run when the dialog is hidden.
     * 
     * @param lockCallback - Reference to the lock callback, or null.
     */
    public void setLockCallback(RmiFileCallBackImpl lockCallback) {

        _lockCallback = lockCallback;
    }

    @Override
    public void setVisible(boolean b) {

        // The lock is released only on hide, so showing the dialog again does not touch it; this
        // needs _rssRun to be set.
        if (!b && _lockCallback != null) {
            ClientApp.app().frame().getCurrentMode().unlockManager(_rssRun,
                    "Failed to unlock PriroVan Run " + _rssRun.getName(), _lockCallback, null);
        }
        super.setVisible(b);
    }

    /**
     * Prompts only when the dialog is marked modified; Yes runs apply_Action, while No returns
     * without saving.
     */
    void checkSaveChanges() {
        if (isModified()) {
            String message = "Overrides have changed. Save Changes?";
            String title = "Save Changes";
            int option = JOptionPane.showConfirmDialog(this, message, title,
                    JOptionPane.YES_NO_OPTION);
            if (option == JOptionPane.YES_OPTION) {
                apply_Action();
            }
        }
    }

    /**
     * A null run, or a run without an alternative, is only stored and the panels are left as they
     * were.
     */
    public void setRun(RssRun rng) {
        _rssRun = rng;

        if (_rssRun != null && _rssRun.getAlternative() != null) {
            initDlg();
        }
    }//=======================================================================

    /**
     * Initialize the dialog - called after the Alternative has been set
     */
    public void initDlg() {
        if (_rssRun == null)
            return;
        RssAlt alt = _rssRun.getAlternative();
        if (alt != null) {
            String title = alt.getName();
            // For a name like "Basin:Alt1" the last ':' is at 5, so index is 6 and the title
            // becomes "Overrides - Alt1"; with no ':' the index is 0 and the whole name is used.
            int index = title.lastIndexOf(':') + 1;
            title = DEF_TITLE + "- " + title.substring(index);
            this.setTitle(title);
            _title = title;
        }

        // Runs before the panels read the run in initPanel.
        _rssRun.updateReleaseOverrides();

        ((AbstractElementOverridesPanel) _reservoirOverridesPanel).initPanel(_rssRun);
        ((AbstractElementOverridesPanel) _diversionOverridesPanel).initPanel(_rssRun);

        ensembleInit();
        
        // The combo is visible only when ensembleInit loaded members; if this changes the
        // selection, the item listener runs ensembleComboChangedAction, so the panels get a member
        // prefix before fillPanel.
        if (_ensembleCombo.isVisible() && _ensembleCombo.getItemCount() > 0) {
            _ensembleCombo.setSelectedIndex(0);
        }

        ((AbstractElementOverridesPanel) _reservoirOverridesPanel).fillPanel();
        ((AbstractElementOverridesPanel) _diversionOverridesPanel).fillPanel();

    }

    private void ensembleInit() {
        _alt = _rssRun.getAlternative();
        boolean visible = false;
        // The finally block sets the ensemble controls' visibility even if the plugin lookup
        // throws, and the exception still propagates to the caller.
        try {
            AltPluginData altPluginData = _alt.getAltPluginData(AltPluginDataFactory.ENSEMBLE);
            // Ensemble mode needs plugin data with useCompute true and a non-empty member list for
            // the run window's start time; otherwise visible stays false.
            if (altPluginData != null && altPluginData.useCompute()) {
                
                List<String> membersList = altPluginData.getCollectionNumbers(_alt,
                        _rssRun.getRunTimeWindow().getStartTime());
                if (membersList != null && !membersList.isEmpty()) {
                    RmaListModel model = new RmaListModel(false, membersList);
                    _ensembleCombo.setModel(model);
                    visible = true;
                }
            }
        } finally {
            // ensemble controls are hidden whenever the members could not be loaded
            _ensembleLabel.setVisible(visible);
            _ensembleCombo.setVisible(visible);
            _ensembleNavPanel.setVisible(visible);
            _ensembleInfoLabel.setVisible(visible);
            _reservoirOverridesPanel.setUseAltResultsPanelVisible(visible);
            _diversionOverridesPanel.setUseAltResultsPanelVisible(visible);
        }

    }

    /**
     * apply_Action clears the modified flag, so the checkSaveChanges inside closeDialog does not
     * prompt again.
     */
    final void ok_Action() {
        apply_Action();
        closeDialog();
    }

    /**
     * Both panels save into the run first; the file is written under the run's identifier only if
     * the run is modified, and the dialog's marker is cleared in either case.
     */
    public void apply_Action() {
        ((AbstractElementOverridesPanel) _reservoirOverridesPanel).savePanel();
        ((AbstractElementOverridesPanel) _diversionOverridesPanel).savePanel();
        if (_rssRun.isModified()) {
            _rssRun.writeFile(_rssRun.getIdentifier());
        }

        setModified(false);
    }

    final void cancel_Action() {
        closeDialog();
    }

    /**
     * Order matters: the save prompt runs while panel state is intact, then the panels close, then
     * setVisible(false) releases the lock.
     */
    public void closeDialog() {
        checkSaveChanges();
        ((AbstractElementOverridesPanel) _reservoirOverridesPanel).closing();
        ((AbstractElementOverridesPanel) _diversionOverridesPanel).closing();
        setVisible(false);
    }

    public void importOverridesAction() {

        // Import acts only on the selected tab, and only if that tab is an
        // AbstractElementOverridesPanel.
        Component component = _tabbedPane.getSelectedComponent();
        if (component instanceof AbstractElementOverridesPanel) {
            AbstractElementOverridesPanel panel = (AbstractElementOverridesPanel) component;
            panel.importOverridesAction();
        }

    }

    public void editingCanceled(ChangeEvent arg0) {
    }

    protected void ensembleComboChangedAction() {
        if (!_ensemblePanel.isVisible()) {
            return;
        }
        // The save prompt comes before the prefix changes, so pending edits are saved under the
        // previously shown member.
        checkSaveChanges();
        // For selected member "3" the prefix becomes "C:3|"; the cast assumes the combo holds
        // Strings, as set by ensembleInit.
        String prefix = "C:";
        prefix = prefix.concat((String) _ensembleCombo.getSelectedItem());
        prefix = prefix.concat("|");

        int componentCount = _tabbedPane.getTabCount();

        // Every tab that is an AbstractElementOverridesPanel receives the prefix; other tab
        // components are skipped.
        for (int i = 0; i < componentCount; i++) {
            Component component = _tabbedPane.getComponentAt(i);
            if (component instanceof AbstractElementOverridesPanel) {
                AbstractElementOverridesPanel panel = (AbstractElementOverridesPanel) component;
                panel.setEnsemblePrefix(prefix);
            }
        }

        ((AbstractElementOverridesPanel) _reservoirOverridesPanel).fillPanelWithSelectedElement();
        ((AbstractElementOverridesPanel) _diversionOverridesPanel).fillPanelWithSelectedElement();

    }

    @Override
    public void setModified(boolean modified) {
        // The "*" suffix reflects the flag, and _title keeps the title free of repeated markers.
        super.setModified(modified);
        if (modified) {
            this.setTitle(_title + "*");
        } else {
            this.setTitle(_title);
        }

    }
}
