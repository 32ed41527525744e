/*
 * Builds the wizard page for a discrete distribution, whose only type is Discrete. buildPanel
 * picks either a seasonal or a constant discrete table panel and shows it as the single card under
 * the variable-name field and type combo. getInputVariable parses the name text and has that panel
 * write its distributions into a new MCInputTSVariable. fillEditPanel rebuilds the page from an
 * existing variable and loads its distribution back. The seasonal flag set in buildPanel decides
 * which panel type the later casts expect, so buildPanel must run before the other methods.
 */
package hec.rss.plugins.montecarlo.client;

import hec.rss.client.AbstractTimeSeriesPanel;
import hec.rss.model.RssAlt;
import hec.rss.plugins.montecarlo.model.MCInputTSVariable;
import hec.rss.plugins.montecarlo.model.MCInputVariable;
import hec.rss.plugins.montecarlo.model.SeasonalDiscreteDistribution;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;

public class MCDiscreteDistributionWizardPanel extends MCVariableDistributionWizardPanelImpl {

    public static final String PANEL_NAME = "Distribution";

    // distribution types
    public static final int DISCRETE = 0;

    private RmaJComboBox<String> _distributionType;

    private AbstractTimeSeriesPanel _discretePanel;

    private JPanel _cardPanel;

    /**
     * Must agree with the concrete type of _discretePanel. setSeasonal alone does not rebuild the
     * card, and the casts in the other methods assume the flag and the panel still match.
     */
    private boolean _isSeasonal;
    private RssAlt _alt;

    public MCDiscreteDistributionWizardPanel(RssAlt alt) {
        _alt = alt;
    }

    /**
     * Rebuilds everything, replacing the previous discrete panel and any values entered in it.
     */
    public void buildPanel(boolean isSeasonal) {
        this.removeAll();

        setSeasonal(isSeasonal);

        if (this.isSeasonal()) {
            _discretePanel = new DiscreteSeasonalPanel();
        } else {
            _discretePanel = new DiscreteConstantPanel(this);
        }

        JLabel lblDistributionParameters = new JLabel("Select Distribution Parameters");
        Font f = lblDistributionParameters.getFont();
        lblDistributionParameters.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5, 5, 0, 0);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        this.add(lblDistributionParameters, c);

        JPanel variableNamePanel = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 2;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        this.add(variableNamePanel, c);

        JLabel lblVariable = new JLabel("Variable");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5, 5, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        variableNamePanel.add(lblVariable, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.insets = new Insets(5, 5, 0, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The inherited _variableNameField is re-added rather than created anew, so its text
        // carries over a rebuild.
        variableNamePanel.add(_variableNameField, c);
        _variableNameField.setEnabled(false);

        JPanel distTypePanel = new JPanel();

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5500;
        this.add(distTypePanel, c);

        JLabel lblDistributionType = new JLabel("Distribution Type");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.INSETS0000;
        distTypePanel.add(lblDistributionType, c);

        // With a single item, getDistributionType returns 0, which equals DISCRETE.
        _distributionType = new RmaJComboBox<String>(new String[] { "Discrete" });
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5500;

        distTypePanel.add(_distributionType, c);

        _cardPanel = new JPanel();
        _cardPanel.setLayout(new CardLayout());
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 3;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = RmaInsets.INSETS0000;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;

        this.add(_cardPanel, c);

        // The only card is added and then shown explicitly by its name.
        _cardPanel.add(_discretePanel.getName(), _discretePanel);

        CardLayout cl = (CardLayout) _cardPanel.getLayout();
        cl.show(_cardPanel, _discretePanel.getName());

    }

    @Override
    public String getPanelName() {
        return PANEL_NAME;
    }

    @Override
    public boolean isValidPanel() {
        return true;
    }

    public int getDistributionType() {
        return _distributionType.getSelectedIndex();
    }

    /**
     * Everything up to the first '-' is dropped, and the rest is split at the first ':' into a
     * trimmed variable name and a parameter. For example, "Run-Res1:Pool" gives the name "Res1"
     * and the parameter "Pool". Text without a '-' is used whole, and text without a ':' makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public MCInputVariable getInputVariable() {
        String varName = _variableNameField.getText();
        varName = varName.substring(varName.indexOf('-') + 1, varName.length());
        String originalVarName = varName.substring(0, varName.indexOf(":")).trim();
        String param = varName.substring(varName.indexOf(":") + 1, varName.length());
        MCInputVariable var = new MCInputTSVariable(originalVarName, param, 0, this.isSeasonal());

        // The cast matches the panel type that buildPanel chose for the same seasonal flag.
        if (this.isSeasonal()) {
            ((DiscreteSeasonalPanel) _discretePanel).getDistributions((MCInputTSVariable) var);
        } else {
            ((DiscreteConstantPanel) _discretePanel).getDistributions((MCInputTSVariable) var);
        }

        // The full, unparsed text is kept so fillEditPanel can put it back into the name field.
        var.setParameterEqualString(_variableNameField.getText());

        return var;
    }

    /**
     * Acts only on a discrete variable; a null variable or any other type leaves the page
     * untouched. buildPanel runs first with the variable's seasonal flag, so the following cast
     * finds the matching panel type.
     */
    public void fillEditPanel(final MCInputTSVariable var) {
        if (var != null) {
            if (var.getDistributionType() == DISCRETE) {
                buildPanel(var.isSeasonal());
                _distributionType.setSelectedIndex(DISCRETE);
                if (this.isSeasonal()) {
                    ((DiscreteSeasonalPanel) _discretePanel).setDiscreteDis((SeasonalDiscreteDistribution) var.getDiscreteDist());
                } else {
                    ((DiscreteConstantPanel) _discretePanel).setDiscreteDis(var.getDiscreteDist());
                }
                _variableNameField.setText(var.getParameterEqualString());
            }
        }
    }

    /**
     * Delegates to whichever panel buildPanel created. Before buildPanel, _discretePanel is null.
     */
    public boolean isTotalWeightZero() {
        if (this.isSeasonal()) {
            return ((DiscreteSeasonalPanel) _discretePanel).isWeightZero();
        }

        return ((DiscreteConstantPanel) _discretePanel).isWeightZero();
    }

    public boolean isSeasonal() {
        return _isSeasonal;
    }

    public void setSeasonal(boolean isSeasonal) {
        _isSeasonal = isSeasonal;
    }
}
