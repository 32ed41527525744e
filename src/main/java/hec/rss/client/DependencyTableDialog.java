/*
 * Shows a dialog for editing a system's script dependencies, with a DependencyTablePanel that
 * fills the window above a ButtonCmdPanel of OK and Cancel buttons. Each constructor builds the
 * components before it registers listeners, because addListeners attaches to the button panel that
 * initComponents creates. The two constructors that take a system bind it as "network" on the
 * shared DependencyFinder before the panel receives that finder. Callers load data with
 * fillDialog, show the dialog, and read isCanceled once it hides. OK runs saveDialog but does not
 * keep the returned set, so a caller that needs it calls saveDialog itself.
 */
package hec.rss.client;

import hec.rss.model.RssSystem;
import hec.rss.model.dependencies.Dependency;
import hec.rss.model.dependencies.Dependency.DependencyType;
import hec.rss.model.dependencies.DependencyFinder;
import hec.rss.model.dependencies.DependencySet;
import hec.rss.model.dependencies.LaggedValRef;
import hec.rss.model.dependencies.NetworkTsRef;
import hec.rss.model.dependencies.TsValRef;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JFrame;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;

public class DependencyTableDialog extends RmaJDialog {
    public static final String TITLE = "Script Dependencies";
    private RssSystem _system;
    private ButtonCmdPanel _cmdPanel;
    private DependencyTablePanel _panel;
    /**
     * Cancel and window closing set this to true and OK sets it back to false, so it holds the
     * outcome of the most recent close.
     */
    boolean _canceled = false;
    /**
     * The same finder instance is handed to the panel in initComponents. The no-argument
     * constructor never binds a system on it.
     */
    private transient DependencyFinder dependencyFinder = new DependencyFinder();

    public DependencyTableDialog(Frame parent, boolean modal, RssSystem system) {
        super(parent, TITLE, modal);
        _system = system;
        // The binding is set before initComponents, so the finder already carries the system when
        // the panel receives it.
        this.dependencyFinder.setBinding("network", this._system);
        initComponents();
        addListeners();
    }

    /**
     * Leaves _system null and the finder unbound, so the panel is built without a system.
     */
    public DependencyTableDialog() {
        setTitle(TITLE);
        initComponents();
        addListeners();
    }

    public DependencyTableDialog(Window owner, RssSystem system) {
        super(owner, TITLE);
        _system = system;
        this.dependencyFinder.setBinding("network", this._system);
        initComponents();
        addListeners();
    }

    @Override
    public Dimension getPreferredSize() {
        // Fixed at 700 by 500, so pack in initComponents and in the demo sizes the dialog to this
        // rather than to its contents.
        return new Dimension(700,500);
    }

    @Override
    public Dimension getMinimumSize() {
        // Returned as a fixed value and copied into the window's minimum size in initComponents,
        // so the user can't shrink the dialog below 500 by 300.
        return new Dimension(500,300);
    }

    private void initComponents() {
        _panel = new DependencyTablePanel(_system, dependencyFinder);
        _cmdPanel = new ButtonCmdPanel();

        setSize(700, 500);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints;

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Five-pixel gaps on the top, left and right, with no gap below the table.
        gridBagConstraints.insets = RmaInsets.insets(5, 5, 0, 5);

        getContentPane().add(_panel, gridBagConstraints);

        // the same constraints are reused, so the insets carry over to the button panel
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        getContentPane().add(_cmdPanel, gridBagConstraints);

        setMinimumSize(getMinimumSize());

        // Runs after setSize, so the preferred size from getPreferredSize decides the final size.
        pack();
        // With no parent this centres the dialog on the screen.
        setLocationRelativeTo(getParent());
    }
    public boolean isCanceled()
    {
        return _canceled;
    }

    /**
     * Listeners added here run in addition to the OK and Cancel handling registered by
     * addListeners.
     */
    public void addCmdPanelListener(ButtonCmdPanelListener listener)
    {
        _cmdPanel.addCmdPanelListener(listener);
    }
    public void removeCmdPanelListener(ButtonCmdPanelListener listener)
    {
        _cmdPanel.removeCmdPanelListener(listener);
    }

    /**
     * Both buttons only hide the dialog and do not dispose it, so the caller can still read
     * isCanceled and saveDialog afterwards. Closing from the title bar counts as a cancel, and
     * DISPOSE_ON_CLOSE then disposes the window.
     */
    public void addListeners() {
        _cmdPanel.addCmdPanelListener(evt -> {
            int id = evt.getID();
            if (id == ButtonCmdPanel.OK_BUTTON) {
                _canceled = false;
                saveDialog();
                setVisible(false);
            } else if (id == ButtonCmdPanel.CANCEL_BUTTON) {
                _canceled = true;
                setVisible(false);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                _canceled = true;
            }
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void showDemoDialog(final String[] args) {
        // Builds two separate lists of ten sample inputs and shows them in a modal dialog with no
        // system on the event thread. Closing that dialog ends the JVM.
        final java.util.List<Dependency> listIn = createSampleDependencies();
        final java.util.List<Dependency> listOut = createSampleDependencies();
        EventQueue.invokeLater(() -> {
            DependencyTableDialog dialog = new DependencyTableDialog(null, true, null);
            dialog.fillDialog(new DependencySet(listIn, listOut), null);
            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                }
            });

            dialog.pack();
            dialog.setVisible(true);
        });
    }

    /**
     * Each sample wraps a NetworkTsRef built with a null argument and a fresh LaggedValRef, and
     * every one is typed INPUT.
     */
    private static java.util.List<Dependency> createSampleDependencies() {
        java.util.List<Dependency> list = new java.util.ArrayList<>();
        for (int i = 0; i < 10; i++) {
            NetworkTsRef tsRef = new NetworkTsRef(null);
            LaggedValRef lagRef = new LaggedValRef();
            TsValRef ref = new TsValRef(tsRef, lagRef);
            Dependency dep = new Dependency(ref, DependencyType.INPUT);
            list.add(dep);
        }
        return list;
    }

    /**
     * The tree model is passed through unchanged to the panel, together with the set to display.
     */
    public void fillDialog(hec.rss.model.dependencies.DependencySet set, javax.swing.tree.TreeModel availableScriptDependencyTree) {

        _panel.fillPanel(set,availableScriptDependencyTree);
    }
    public DependencySet saveDialog() {
        // The panel builds the returned set from the table's current contents.
        return _panel.savePanel();
    }

}
