/*
 * Provides the shared wizard page for choosing a continuous or empirical distribution for a Monte
 * Carlo input variable. buildPanel lays out a disabled variable-name field, a distribution-type
 * combo and a card panel, and it builds one DistributionPanel for each of eight distributions up
 * front, each seeded from _defaultValue. Each panel is registered in _distMap under its own name,
 * and that name is also its combo item and its card name. Choosing a combo item flips the visible
 * card and asks that panel to update its distribution. stopTableEditing and checkWarnings then
 * reach every panel through the map, and both do nothing before buildPanel has run.
 */
package hec.rss.plugins.montecarlo.client;

import hec.statistics.EmpiricalDist;
import hec.statistics.EmpiricalDist.InterpType;
import hec.statistics.GammaClipDist;
import hec.statistics.Log10NormalB17BClipDist;
import hec.statistics.LogNormalClipDist;
import hec.statistics.NormalClipDist;
import hec.statistics.TriangClipDist;
import hec.statistics.UnifClipDist;

import java.awt.CardLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJTextField;

/**
 * Subclasses call buildPanel before using the map-driven methods. Unless the page is relative, the
 * default value must be set beforehand, because every panel is seeded from it at construction.
 */
public abstract class MCContinuousDistributionWizardPanelImpl extends MCVariableDistributionWizardPanelImpl {

    protected JComboBox<String> _distributionType;

    protected DistributionPanel _normalPanel;
    protected DistributionPanel _uniformPanel;
    protected DistributionPanel _triangularPanel;
    protected DistributionPanel _logNormalPanel;
    protected DistributionPanel _gammaPanel;
    protected DistributionPanel _empiricalPanel;
    protected DistributionPanel _discretePanel;
    protected DistributionPanel _logNormal10Panel;

    /**
     * Keyed by each panel's getName(), and the same key is used as the combo item and the
     * CardLayout card name, so the three stay in step. As a HashMap, its key order, and so the
     * combo's item order, follows hashing rather than insertion. Two panels with the same name
     * would overwrite each other here, leaving one card and one combo entry.
     */
    Map<String, DistributionPanel> _distMap;

    protected JPanel _cardPanel;
    protected boolean _isRelative = false;
    /**
     * Centre used to seed every default distribution. It stays 0.0 unless it is set before
     * buildPanel or forced to 100 for a relative page.
     */
    protected double _defaultValue;

    private boolean _isSeasonal;

    protected int _paramID;
    protected MCVariableWizardDialog _parent;

    public MCContinuousDistributionWizardPanelImpl(MCVariableWizardDialog parent) {
        _parent = parent;
    }

    /**
     * Ends any in-progress cell edit in every distribution panel's parameter table, so no value is
     * left sitting in an editor when the panels are read. Before buildPanel the map is null and
     * nothing happens.
     */
    public void stopTableEditing() {
        if (_distMap != null) {
            for (DistributionPanel panel : _distMap.values()) {
                if (panel != null) {
                    panel._paramPanel.stopEditingTable();
                }
            }
        }
    }

    /**
     * Rebuilds the page from scratch, so calling it again discards the previous panels and any
     * values edited in them. The relative and seasonal flags are stored before any
     * DistributionPanel is created because each panel receives them at construction.
     */
    protected void buildPanel(boolean relative, boolean isSeasonal, int ID) {
        this.removeAll();
        this.setRelative(relative);

        _paramID = ID;

        // using 100 percent of variable as default value if it is relative. Assuming its non-zero
        if (this.isRelative()) {
            this.setDefaultValue(100.0d);
        }

        setSeasonal(isSeasonal);

        JLabel lblDistributionParameters = new JLabel("Select Distribution Parameters");
        Font f = lblDistributionParameters.getFont();
        lblDistributionParameters.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));

        GridBagConstraints c = new GridBagConstraints();
        c = new GridBagConstraints();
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

        _variableNameField = new RmaJTextField();
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.insets = new Insets(5, 5, 0, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        variableNamePanel.add(_variableNameField, c);
        _variableNameField.setEnabled(false);

        // With the relative default of 100 this gives Normal(100, 1), Uniform(50, 150) and
        // Triangular(50, 100, 150). A non-relative default left at 0 collapses uniform and
        // triangular to a zero-width range.
        _normalPanel = new DistributionPanel(new NormalClipDist(_defaultValue, 1.), _parent, this.isRelative(), this.isSeasonal(), _paramID, this);

        _uniformPanel = new DistributionPanel(new UnifClipDist(_defaultValue - _defaultValue * .5, _defaultValue + _defaultValue * .5), _parent, this.isRelative(),
                this.isSeasonal(), _paramID, this);

        _triangularPanel = new DistributionPanel(new TriangClipDist(_defaultValue - _defaultValue * .5, _defaultValue, _defaultValue + _defaultValue * .5), _parent,
                this.isRelative(), this.isSeasonal(), _paramID, this);

        LogNormalClipDist dist;
        Log10NormalB17BClipDist log10dist;
        // Log-normal families are defined only for positive values, so a non-positive default
        // falls back to the small positive parameters {0.001, 0.001}. Otherwise both log-normal
        // panels use {default, default/2}, for example {100, 50}.
        if (_defaultValue <= 0) {
            dist = new LogNormalClipDist();
            dist.setParametrizationNumber(1);
            dist.setParams2(new double[] { 0.001, 0.001 });
            _logNormalPanel = new DistributionPanel(dist, _parent, this.isRelative(), this.isSeasonal(), _paramID, this);
            log10dist = new Log10NormalB17BClipDist();
            log10dist.setParametrizationNumber(1);
            log10dist.setParams2(new double[] { 0.001, 0.001 });
            _logNormal10Panel = new DistributionPanel(log10dist, _parent, this.isRelative(), this.isSeasonal(), _paramID, this);
        } else {
            dist = new LogNormalClipDist();
            dist.setParametrizationNumber(1);
            dist.setParams2(new double[] { _defaultValue, _defaultValue * .5 });
            _logNormalPanel = new DistributionPanel(dist, _parent, this.isRelative(), this.isSeasonal(), _paramID, this);
            log10dist = new Log10NormalB17BClipDist();
            log10dist.setParametrizationNumber(1);
            log10dist.setParams2(new double[] { _defaultValue, _defaultValue * .5 });
            _logNormal10Panel = new DistributionPanel(log10dist, _parent, this.isRelative(), this.isSeasonal(), _paramID, this);
        }

        // Gamma gets a fixed 2.0 and default/2 as its two arguments, for example (2.0, 50) for a
        // default of 100.
        _gammaPanel = new DistributionPanel(new GammaClipDist(2.0, _defaultValue / 2.), _parent, this.isRelative(), this.isSeasonal(), _paramID, this);

        // Both empirical panels start from an EmpiricalDist with no data. LINEAR versus STEP
        // interpolation is the only thing that separates the continuous empirical card from the
        // discrete one.
        _empiricalPanel = new DistributionPanel(new EmpiricalDist(InterpType.LINEAR), _parent, this.isRelative(), this.isSeasonal(), _paramID, this);

        _discretePanel = new DistributionPanel(new EmpiricalDist(InterpType.STEP), _parent, this.isRelative(), this.isSeasonal(), _paramID, this);
        _distMap = new HashMap<String, DistributionPanel>();

        _distMap.put(_normalPanel.getName(), _normalPanel);
        _distMap.put(_uniformPanel.getName(), _uniformPanel);
        _distMap.put(_triangularPanel.getName(), _triangularPanel);
        _distMap.put(_logNormalPanel.getName(), _logNormalPanel);
        _distMap.put(_logNormal10Panel.getName(), _logNormal10Panel);
        _distMap.put(_gammaPanel.getName(), _gammaPanel);
        _distMap.put(_empiricalPanel.getName(), _empiricalPanel);
        _distMap.put(_discretePanel.getName(), _discretePanel);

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

        // Items come from the map keys, so the initially selected first item is the first key the
        // HashMap yields.
        _distributionType = new JComboBox<String>(_distMap.keySet().toArray(new String[_distMap.size()]));
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.INSETS5500;

        distTypePanel.add(_distributionType, c);

        _cardPanel = new JPanel(new CardLayout());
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

        // Cards are added in the same key order as the combo items, so the first card CardLayout
        // shows is the combo's initial selection. The update call refreshes that panel without
        // waiting for a selection event.
        for (String key : _distMap.keySet()) {
            _cardPanel.add(key, _distMap.get(key));
            _distMap.get((String) _distributionType.getSelectedItem()).updateDistribution();
        }

        // Each selection change switches the visible card to the chosen name and refreshes that
        // panel's distribution.
        _distributionType.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout) _cardPanel.getLayout();
                cl.show(_cardPanel, (String) _distributionType.getSelectedItem());
                _distMap.get((String) _distributionType.getSelectedItem()).updateDistribution();
            }

        });
    }

    protected void setSeasonal(boolean isSeasonal) {
        _isSeasonal = isSeasonal;
    }

    protected boolean isSeasonal() {
        return _isSeasonal;
    }

    public boolean isRelative() {
        return _isRelative;
    }

    public void setRelative(boolean isRelative) {
        _isRelative = isRelative;
    }

    public Double getDefaultValue() {
        return _defaultValue;
    }

    public void setDefaultValue(double defaultVal) {
        _defaultValue = defaultVal;
    }

    /**
     * Only the first element is used. An empty array throws ArrayIndexOutOfBoundsException, and a
     * null first element throws NullPointerException when it is unboxed.
     */
    public void setDefaultValue(Double[] defaultVal) {
        _defaultValue = defaultVal[0];
    }

    /**
     * Asks every panel to recompute its warnings; this does nothing before buildPanel.
     */
    public void checkWarnings() {
        if (_distMap != null) {
            for (String nm : _distMap.keySet()) {
                DistributionPanel panel = _distMap.get(nm);
                panel.refreshWarnings();
            }
        }
    }

}
