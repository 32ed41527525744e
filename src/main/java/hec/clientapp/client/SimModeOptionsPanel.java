/*
 * Lets the user edit the simulation-mode preferences as five stacked check boxes. `fillPanel`
 * loads each box from the application's `HECProperties`, and `savePanel` writes each box back and
 * persists the properties. The simulation-type name passed to the constructor appears in the first
 * two labels and is returned as the panel's name. When the application has no properties, filling
 * clears every box and saving writes nothing.
 */
package hec.clientapp.client;

import hec.properties.HECProperties;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Properties;

import rma.swing.DefaultJPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;

public class SimModeOptionsPanel extends DefaultJPanel {
    /**
     * Holds the same key string that `fillPanel` and `savePanel` use for the "Don't Show Extract
     * Errors Window" box. A selected box is stored as "true", meaning the window is suppressed.
     */
    public static final String SHOW_EXTRACT_ERRORS_PROP = "NoShowExtractErrors";

    private RmaJCheckBox _reloadLastSimulation;
    private RmaJCheckBox _saveSimTreeState;
    private RmaJCheckBox _alwaysRecompute;
    private RmaJCheckBox _reuseComputeDialog;
    private RmaJCheckBox _showExtractErrorsDialog;
    private Properties _props;
    private String _simType;

    /**
     * The type only changes label text, e.g. "Simulation" gives "Reload Last Simulation on
     * Startup". All five property keys stay the same.
     */
    public SimModeOptionsPanel(String simType) {
        super();
        _simType = simType;
        buildControls();
    }

    public SimModeOptionsPanel() {
        this("Simulation");
    }

    protected void buildControls() {
        // Each box sits alone in column 0, in rows 0 to 4, anchored top-left with 5-pixel top and
        // side insets.
        setLayout(new GridBagLayout());

        // Reload last simulation on startup -------------------------------------//
        _reloadLastSimulation = new RmaJCheckBox("Reload Last " + _simType + " on Startup");
        _reloadLastSimulation.setMnemonic('R');

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_reloadLastSimulation, gbc);

        // Restore the simulation tree state ------------------------//
        _saveSimTreeState = new RmaJCheckBox("Restore " + _simType + " Tree State");
        _saveSimTreeState.setMnemonic('S');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        add(_saveSimTreeState, gbc);

        // Compute button always forces recompute ------------------------------------//
        _alwaysRecompute =
                new RmaJCheckBox("Compute Button Forces Recompute");
        _alwaysRecompute.setMnemonic('F');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        gbc.weighty = 0;
        add(_alwaysRecompute, gbc);

        // Re-use compute dialog -------------------------------------//
        _reuseComputeDialog = new RmaJCheckBox("Re-Use Compute Dialog");
        _reuseComputeDialog.setMnemonic('U');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        gbc.weighty = 0;
        add(_reuseComputeDialog, gbc);

        // Don't show the Extract Errors window ------------------------------------//
        _showExtractErrorsDialog =
                new RmaJCheckBox("Don't Show Extract Errors Window");
        _showExtractErrorsDialog.setMnemonic('E');
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        // The last row takes all spare vertical space, which keeps the whole stack pinned to the
        // top of the panel.
        gbc.weighty = 1;
        add(_showExtractErrorsDialog, gbc);
    }


    /**
     * Returns the simulation type rather than a component name, so the default constructor yields
     * "Simulation".
     */
    public String getName() {
        return _simType;
    }

    public void setProperties(Properties props) {
        _props = props;
    }

    public void refresh() {
    }

    public void fillPanel() {
        HECProperties props = ClientApp.app().getProperties();
        if (props == null) {
            // With no properties available, every box is shown unchecked rather than left as it
            // was.
            _reloadLastSimulation.setSelected(false);
            _saveSimTreeState.setSelected(false);
            _alwaysRecompute.setSelected(false);
            _reuseComputeDialog.setSelected(false);
            _showExtractErrorsDialog.setSelected(false);
            return;
        }

        ClientApp.frame().getCurrentMode();
        String s = props.getProp("SimulationModule.reloadLastSim");
        // Only a case-insensitive "true" selects the box, so a missing key or any other text
        // leaves it unchecked.
        _reloadLastSimulation.setSelected("true".equalsIgnoreCase(s));

        s = props.getProp("SimulationModule.dontSaveTreeState");
        // The stored key is the negation of the box. It is checked when the key is absent or
        // equals "false" in any case. "TRUE", or any other text such as "yes", unchecks it.
        _saveSimTreeState.setSelected(!(s != null) || ("false".equalsIgnoreCase(s)));

        s = props.getProp("SimulationModule.forceRecompute");
        _alwaysRecompute.setSelected("true".equalsIgnoreCase(s));

        s = props.getProp("SimulationModule.reuseComputeDialog");
        _reuseComputeDialog.setSelected("true".equalsIgnoreCase(s));

        s = props.getProp("NoShowExtractErrors");
        _showExtractErrorsDialog.setSelected("true".equalsIgnoreCase(s));
    }

    /**
     * Always reports success, including when there are no properties and nothing is saved.
     */
    public boolean savePanel() {
        HECProperties props = ClientApp.app().getProperties();
        if (props == null) {
            return true;
        }

        props.setProp("SimulationModule.reloadLastSim", String.valueOf(_reloadLastSimulation.isSelected()));
        // Written inverted, to match how `fillPanel` reads this key: a checked box stores "false".
        props.setProp("SimulationModule.dontSaveTreeState", String.valueOf(!_saveSimTreeState.isSelected()));
        props.setProp("SimulationModule.forceRecompute", String.valueOf(_alwaysRecompute.isSelected()));
        props.setProp("SimulationModule.reuseComputeDialog",
                String.valueOf(_reuseComputeDialog.isSelected()));
        props.setProp("NoShowExtractErrors", String.valueOf(_showExtractErrorsDialog.isSelected()));
        // The five values are set first and then persisted together in one save.
        props.saveProperties();

        return true;
    }
}
