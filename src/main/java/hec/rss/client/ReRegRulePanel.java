/*
 * Edits a re-regulation release rule in a Swing form. buildControls lays out a name and
 * description panel above a grid of reservoir, zone-limit and period controls, and
 * fillReservoirNames and fillZones load the choices the combos offer. fillPanel copies a loaded
 * rule into the controls and keeps it in _rule, and savePanel writes the control values back onto
 * the rule held by _currentRuleRef. Zone names are resolved against the list from fillZones, so
 * fillZones must run before fillPanel whenever the rule names a zone. Any combo or period change
 * marks the panel modified, and the two radio buttons switch which period input is enabled.
 */
package hec.rss.client;

import hec.gui.NameDescriptionPanel;
import hec.rss.model.ReRegRule;
import hec.rss.model.ReRegRule.ReRegPeriod;
import hec.rss.model.ReleaseFuncOpRule;
import hec.rss.model.StorageZone;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJLabel;
import rma.swing.RmaJPanel;
import rma.swing.RmaJRadioButton;
import rma.swing.text.DssPathnamePartDocument;

public class ReRegRulePanel extends RulePanel {

    RmaJLabel _upstreamReservoirLabel;
    RmaJLabel _upperZoneLabel;
    RmaJLabel _lowerZoneLabel;
    RmaJComboBox _upstreamReservoirCombo;
    RmaJComboBox _upperZoneCombo;
    RmaJComboBox _lowerZoneCombo;
    RmaJRadioButton _weeklyPeriodRadButton;
    RmaJRadioButton _averagingPeriodRadButton;
    ButtonGroup _periodButtonGroup;
    RmaJComboBox _weekdayCombo;
    RmaJDecimalField _averagingPeriodField;
    /**
     * Zones offered by both zone combos, set by fillZones and searched by getZoneByString; it
     * stays null until fillZones runs.
     */
    Vector<StorageZone> _storageZones;
    String[] _reservoirNames;
    /**
     * Rule last loaded by fillPanel; it stays null until a ReRegRule is loaded, and savePanel
     * refuses to save while it is null.
     */
    private ReRegRule _rule;

    @Override
    protected void buildControls() {
        // Must run first: buildReservoirSettingsPanel adds the labels, combos and fields created
        // here, and adding a null component to a container throws.
        this.initComponents();
        JLabel elementListLabel = new JLabel("Operates Release From:");
        GridBagConstraints nameDescGridCon;
        RmaJPanel reRegRulePanel;
        RmaJPanel reRegRuleFiller;
        GridBagConstraints reRegFillConstraints;

        _nameDescPanel = new NameDescriptionPanel((long) 8);
        // The name is shown read-only, so savePanel writes back only the description and never the
        // name.
        _nameDescPanel.setNameEditable(false);
        _nameDescPanel.setNameDocument(new DssPathnamePartDocument());
        _nameDescPanel.setNameLabel("Rule Name:");
        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 1;
        nameDescGridCon.gridwidth = 2;
        nameDescGridCon.weightx = 1.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(5, 5, 5, 5);
        this.add(_nameDescPanel, nameDescGridCon);

        reRegRulePanel = buildReservoirSettingsPanel();
        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 2;
        nameDescGridCon.gridwidth = 2;
        nameDescGridCon.weightx = 2.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(5, 5, 5, 5);
        this.add(reRegRulePanel, nameDescGridCon);

        // Empty filler in row 3 with weighty 1.0 takes all spare height, keeping the name panel
        // and the settings grid pinned to the top.
        reRegRuleFiller = new RmaJPanel();
        reRegFillConstraints = new GridBagConstraints();
        reRegFillConstraints.gridx = 0;
        reRegFillConstraints.gridy = 3;
        reRegFillConstraints.gridwidth = 2;
        reRegFillConstraints.weightx = 1.0;
        reRegFillConstraints.weighty = 1.0;
        reRegFillConstraints.anchor = GridBagConstraints.NORTHWEST;
        reRegFillConstraints.fill = GridBagConstraints.BOTH;
        reRegFillConstraints.insets = RmaInsets.insets(5, 5, 5, 5);
        this.add(reRegRuleFiller, reRegFillConstraints);
    }

    private RmaJPanel buildReservoirSettingsPanel() {
        // Two-column grid with one row per setting: labels and radio buttons sit in column 0 with
        // weightx 0, and the matching control sits in column 1 with weightx 1.0, so only the
        // controls stretch when the panel widens.
        RmaJPanel reRegRulePanel = new RmaJPanel(new GridBagLayout());
        GridBagConstraints nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 1;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 0.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.NONE;
        nameDescGridCon.insets = RmaInsets.insets(5, 10, 5, 5);
        reRegRulePanel.add(_upstreamReservoirLabel, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 1;
        nameDescGridCon.gridy = 1;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 1.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(5, 5, 5, 5);
        reRegRulePanel.add(_upstreamReservoirCombo, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 2;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 0.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.NONE;
        nameDescGridCon.insets = RmaInsets.insets(0, 10, 5, 5);
        reRegRulePanel.add(_upperZoneLabel, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 1;
        nameDescGridCon.gridy = 2;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 1.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(0, 5, 5, 5);
        reRegRulePanel.add(_upperZoneCombo, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 3;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 0.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.NONE;
        nameDescGridCon.insets = RmaInsets.insets(0, 10, 5, 5);
        reRegRulePanel.add(_lowerZoneLabel, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 1;
        nameDescGridCon.gridy = 3;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 1.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(0, 5, 5, 5);
        reRegRulePanel.add(_lowerZoneCombo, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 4;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 0.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.NONE;
        nameDescGridCon.insets = RmaInsets.insets(0, 5, 5, 5);
        // Rows 4 and 5 pair each period radio button with the input it enables.
        reRegRulePanel.add(_weeklyPeriodRadButton, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 1;
        nameDescGridCon.gridy = 4;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 1.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(0, 5, 5, 5);
        reRegRulePanel.add(_weekdayCombo, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 0;
        nameDescGridCon.gridy = 5;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 0.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.NONE;
        nameDescGridCon.insets = RmaInsets.insets(0, 5, 5, 5);
        reRegRulePanel.add(_averagingPeriodRadButton, nameDescGridCon);

        nameDescGridCon = new GridBagConstraints();
        nameDescGridCon.gridx = 1;
        nameDescGridCon.gridy = 5;
        nameDescGridCon.gridwidth = 1;
        nameDescGridCon.weightx = 1.0;
        nameDescGridCon.anchor = GridBagConstraints.NORTHWEST;
        nameDescGridCon.fill = GridBagConstraints.HORIZONTAL;
        nameDescGridCon.insets = RmaInsets.insets(0, 5, 5, 5);
        reRegRulePanel.add(_averagingPeriodField, nameDescGridCon);

        return reRegRulePanel;
    }

    private void initComponents() {
        _upstreamReservoirLabel = new RmaJLabel("Upstream Reservoir:");
        _upperZoneLabel = new RmaJLabel("Upper Zone Limit:");
        _lowerZoneLabel = new RmaJLabel("Lower Zone Limit:");
        _upstreamReservoirCombo = new RmaJComboBox();
        // Every choice made in a combo flags unsaved changes through setModified.
        _upstreamReservoirCombo.addActionListener((ActionEvent e) -> {
            this.setModified(true);
        });
        _upperZoneCombo = new RmaJComboBox();
        _upperZoneCombo.addActionListener((ActionEvent e) -> {
            this.setModified(true);
        });
        _lowerZoneCombo = new RmaJComboBox();
        _lowerZoneCombo.addActionListener((ActionEvent e) -> {
            this.setModified(true);
        });
        _weeklyPeriodRadButton = new RmaJRadioButton("Weekly Period Starting On:");
        // Weekly is the default period, which is why the averaging field starts disabled further
        // down; fillPanel overrides both for a loaded rule.
        _weeklyPeriodRadButton.setSelected(true);
        // These lambdas read _averagingPeriodField and _weekdayCombo when they fire, not when they
        // are added, so creating those fields further down still works.
        _weeklyPeriodRadButton.addActionListener((ActionEvent event) -> {
            _averagingPeriodField.setEnabled(false);
            _weekdayCombo.setEnabled(true);
            this.setModified(true);
        });
        _averagingPeriodRadButton = new RmaJRadioButton("Averaging Period:");
        _averagingPeriodRadButton.addActionListener((ActionEvent event) -> {
            _averagingPeriodField.setEnabled(true);
            _weekdayCombo.setEnabled(false);
            this.setModified(true);
        });
        // Plain day-name strings; selectStartingWeekday selects by equals, so a stored weekday is
        // only selected if it matches this spelling and case exactly.
        _weekdayCombo = new RmaJComboBox((new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}));
        _averagingPeriodField = new RmaJDecimalField();
        _averagingPeriodField.setValue(3.5);
        _averagingPeriodField.setEnabled(false);

        // The group makes the two period buttons mutually exclusive, so selecting one in fillPanel
        // deselects the other.
        _periodButtonGroup = new ButtonGroup();
        _periodButtonGroup.add(_weeklyPeriodRadButton);
        _periodButtonGroup.add(_averagingPeriodRadButton);
    }

    @Override
    public void fillPanel(ReleaseFuncOpRule rule) {
        // Rules of any other type are ignored, leaving both the controls and _rule untouched.
        if (rule instanceof ReRegRule) {
            _rule = (ReRegRule) rule;
            _nameDescPanel.setName(rule.getName());
            _nameDescPanel.setDescription(rule.getDescription());
            // Zones go through a name lookup because their combos hold StorageZone objects, while
            // the reservoir combo holds the plain name strings from fillReservoirNames.
            selectUpstreamReservoir(_rule.getUpstreamReservoir());
            selectUpperZone(_rule.getUpperZoneLimit());
            selectLowerZone(_rule.getLowerZoneLimit());
            selectStartingWeekday(_rule.getStartingWeekday());
            _averagingPeriodField.setValue(_rule.getReRegAveragingPeriod().doubleValue());
            if (_rule.getReRegPeriod() == ReRegPeriod.AVERAGING) {
                _averagingPeriodRadButton.setSelected(true);
            } else {
                _weeklyPeriodRadButton.setSelected(true);
            }
            // setSelected does not fire the buttons' ActionListeners, so the enabled states those
            // listeners would set are applied here: with averaging selected the field is enabled
            // and the weekday combo disabled, and the reverse for weekly.
            _averagingPeriodField.setEnabled(_averagingPeriodRadButton.isSelected());
            _weekdayCombo.setEnabled(!_averagingPeriodRadButton.isSelected());
        }
    }

    private void selectUpstreamReservoir(String reservoirName) {
        _upstreamReservoirCombo.setSelectedItem(reservoirName);
    }

    private void selectStartingWeekday(String weekday) {
        _weekdayCombo.setSelectedItem(weekday);
    }

    private void selectUpperZone(String zoneName) {
        // A null name keeps the current selection; fillZones must have run first because
        // getZoneByString iterates _storageZones.
        if (zoneName != null) {
            StorageZone zoneByString = getZoneByString(zoneName);
            _upperZoneCombo.setSelectedItem(zoneByString);
        }
    }

    private void selectLowerZone(String zoneName) {
        if (zoneName != null) {
            StorageZone zoneByString = getZoneByString(zoneName);
            _lowerZoneCombo.setSelectedItem(zoneByString);
        }
    }

    /**
     * Matches case-insensitively against each zone's toString, the same text savePanel stores, so
     * a saved name loads back to the same zone; for example "flood control" finds a zone whose
     * toString is "Flood Control". Returns null when nothing matches.
     */
    private StorageZone getZoneByString(String zoneName) {
        for (StorageZone zone : _storageZones) {
            if (zoneName.equalsIgnoreCase(zone.toString())) {
                return zone;
            }
        }
        return null;
    }

    @Override
    public void clearPanel() {
    }

    public void fillReservoirNames(String[] names) {
        _reservoirNames = names;
        // A null array is recorded but leaves the combo's previous choices in place.
        if (names != null) {
            _upstreamReservoirCombo.setModel(new DefaultComboBoxModel<>(names));
        }
    }

    public void fillZones(Vector<StorageZone> zones) {
        _storageZones = zones;
        // Each combo gets its own model over the same zones, so the upper and lower limits keep
        // separate selections.
        _upperZoneCombo.setModel(new DefaultComboBoxModel<>(zones));
        _lowerZoneCombo.setModel(new DefaultComboBoxModel<>(zones));
    }

    @Override
    public boolean savePanel() {
        // With no rule reference there is nothing to write, and this counts as a successful save.
        if (_currentRuleRef == null) {
            return true;
        }
        ReRegRule rule = (ReRegRule) _currentRuleRef.getRule();
        // Returns false when fillPanel never loaded a ReRegRule; the values below are written to
        // the rule from _currentRuleRef, not to _rule.
        if (_rule == null) {
            return false;
        }
        rule.setDescription(_nameDescPanel.getDescription());
        // Selections are saved as text; the zone combos hold StorageZone objects, so toString
        // yields the name that getZoneByString matches on reload.
        rule.setUpstreamReservoir(_upstreamReservoirCombo.getSelectedItem().toString());
        rule.setUpperZoneLimit(_upperZoneCombo.getSelectedItem().toString());
        rule.setLowerZoneLimit(_lowerZoneCombo.getSelectedItem().toString());
        if (_averagingPeriodRadButton.isSelected()) {
            rule.setReRegPeriod(ReRegRule.ReRegPeriod.AVERAGING);
        } else {
            rule.setReRegPeriod(ReRegRule.ReRegPeriod.WEEKLY);
        }
        // The weekday and the averaging period are both saved whichever period is chosen, so
        // switching the period later restores the other input's last value.
        rule.setStartingWeekday(_weekdayCombo.getSelectedItem().toString());
        rule.setAveragingPeriod(_averagingPeriodField.getValue());
        return true;
    }

}
