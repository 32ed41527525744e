/*
 * Builds a modal dialog with four stacked sections: the direction radios for adjusting the top or
 * bottom of the conservation pool, a strategy panel, a limits panel and an adjacent-zone combo.
 * The constructor builds the controls before anything else, because fill and getAdjustmentOptions
 * both use them. fill pushes an AdjustmentOptions into the controls, and getAdjustmentOptions
 * reads the controls back into a new AdjustmentOptions. Min and max zones are exchanged as zone
 * indexes, with -1 meaning none.
 */
package hec.rss.client;

import hec.rss.model.ReservoirElement;
import hec.rss.model.StorageZone;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaInsets;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJRadioButton;

/**
 * User interface to capture options for reservoir adjustments during
 * a reverse yield analysis. Includes reservoir adjustment direction,
 * conservation pool adjustment strategy and limits, and adjacent zone balancing. 
 */
public class ReverseReservoirYieldAdjustmentOptionsDialog extends AskToSaveDialogBase {    
    /**
     * Kept only to pass to the limits panel as its owner.
     */
    private JDialog _parent;
    private RmaJRadioButton _adjustTopOfConRadio;
    private RmaJRadioButton _adjustBottomOfConRadio;
    private AdjustmentStrategyPanel _adjustmentStrategyPanel;
    private AdjustmentLimitsPanel _limitsPanel;
    private RmaJComboBox _zoneAdjustmentCombo;

    /**
     * Order matters here: the layout is set before controls are added, buildControls creates every
     * control, and addActionListeners runs last, after all of them exist.
     */
    ReverseReservoirYieldAdjustmentOptionsDialog(JDialog parent) {
        super(parent, true);
        // JDialog forwards setLayout to its content pane, so the sections added below go into the
        // content pane.
        setLayout(new GridBagLayout());
        _parent = parent;
        setTitle("Adjustment Options");
        setSize(650, 300);
        buildControls();
        setLocationRelativeTo(getParent());
        // The window's close box does not hide the dialog on its own.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addActionListeners();
    }

    private void buildControls() {
        GridBagConstraints c = new GridBagConstraints();

        // adjust top of conservation pool or bottom of conservation pool
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 5, 5, 0);
        // The sections take grid rows 0 to 3, and the buttons take row 5.
        add(createAdjustConservationPoolDirectionPanel(), c);

        // adjustment strategy
        _adjustmentStrategyPanel = new AdjustmentStrategyPanel();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 5, 5, 0);
        add(_adjustmentStrategyPanel, c);
        
        // adjustment limits
        _limitsPanel = new AdjustmentLimitsPanel(_parent);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 5, 5, 0);
        add(_limitsPanel, c);

        // adjacent zone adjustments
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(0, 5, 5, 0);
        add(createZoneAdjustmentPanel(), c);

        // OK Cancel buttons
        _cmdButtonPanel = new ButtonCmdPanel(ButtonCmdPanel.OK_BUTTON | ButtonCmdPanel.CANCEL_BUTTON);
        c = new GridBagConstraints();
        c.gridx   = 0;
        c.gridy   = 5;
        c.weightx = 1;
        // Only this row has vertical weight, so extra height goes here and the buttons stay at the
        // bottom left, below sections held at the top.
        c.weighty = 1;
        c.anchor  = GridBagConstraints.SOUTHWEST;
        c.fill    = GridBagConstraints.HORIZONTAL;
        c.insets  = RmaInsets.insets(0, 5, 5, 5);
        add(_cmdButtonPanel, c);
    }

    /**
     * A null options object leaves every control unchanged. The zones and reservoir are passed
     * only to the limits panel.
     */
    public void fill(AdjustmentOptions adjustmentOptions, Vector<StorageZone> storageZones, ReservoirElement reservoir) {
        if(adjustmentOptions == null) { return; }

        // Adjust top or bottom of conservation pool
        boolean isTopOfCon = adjustmentOptions.isAdjustTopOfCon();
        // Both radios are set explicitly, so a false value selects the bottom-of-pool choice.
        _adjustTopOfConRadio.setSelected(isTopOfCon);
        _adjustBottomOfConRadio.setSelected(!isTopOfCon);

        // Adjustment Strategy
        _adjustmentStrategyPanel.fillPanel(adjustmentOptions);

        // Adjustment Limits
        _limitsPanel.fillPanel(adjustmentOptions, storageZones, reservoir);

        // Zone Adjustments
        _zoneAdjustmentCombo.setSelectedItem(adjustmentOptions.getZoneAdjustments());

        // This has no effect here, because the override below is empty.
        setModified(false);
    }

    /**
     * Modification tracking is not used by this dialog.
     */
    @Override
    public void setModified(boolean modified) {
    }

    private JPanel createZoneAdjustmentPanel() {
        GridBagConstraints c = new GridBagConstraints();
        JPanel p = new JPanel(new GridBagLayout());

        // label
        JLabel label = new JLabel("Adjacent Zone Adjustments:");
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        p.add(label, c);

        // input field
        _zoneAdjustmentCombo = new RmaJComboBox(AdjustmentOptions.ZoneAdjustments.values());
        _zoneAdjustmentCombo.setModifiable(true);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        p.add(_zoneAdjustmentCombo, c);

        return p;
    }

    private JPanel createAdjustConservationPoolDirectionPanel() {
        JPanel p = new JPanel(new GridBagLayout());

        // adjust top of conservation
        _adjustTopOfConRadio = new RmaJRadioButton("Adjust Top of Conservation Pool");
        _adjustTopOfConRadio.setToolTipText(
                "<html>" +
                    "To optimize the water supply storage required to satisfy the demand rules required by this alternative, <br>" +
                    "the Reverse Yield Analysis will automatically adjust the Top of the Conservation Pool per the adjustment <br>" +
                    "strategy and limits defined below." +
                "</html>"
        );
        // Top of the conservation pool is the default choice until fill sets one. The ButtonGroup
        // below keeps exactly one of the two selected.
        _adjustTopOfConRadio.setSelected(true);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        p.add(_adjustTopOfConRadio, c);

        // adjust bottom of conservation
        _adjustBottomOfConRadio = new RmaJRadioButton("Adjust Bottom of Conservation Pool");
        _adjustBottomOfConRadio.setToolTipText(
                "<html>" +
                    "To optimize the water supply storage required to satisfy the demand rules required by this alternative, <br>" +
                    "the Reverse Yield Analysis will automatically adjust the Bottom of the Conservation Pool per the adjustment <br>" +
                    "strategy and limits defined below." +
                "</html>"
        );
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 0;
        c.weightx = 1.0;
        // The second radio takes the extra width and height, which keeps both radios packed to the
        // left.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = RmaInsets.insets(5, 5, 5, 5);
        p.add(_adjustBottomOfConRadio, c);

        // add radio buttons to group
        ButtonGroup bg = new ButtonGroup();
        bg.add(_adjustBottomOfConRadio);
        bg.add(_adjustTopOfConRadio);

        return p;
    }

    /**
     * Populates an AdjustmentOptions object with values from
     * the dialog's input controls.
     *
     * @return - AdjustmentOptions instance populated with user defined parameters.
     */
    AdjustmentOptions getAdjustmentOptions() {
        // Every call builds a fresh object from the current control values, so changes made to an
        // earlier result do not reach the dialog.
        AdjustmentOptions options = new AdjustmentOptions();

        // top or bottom of conservation
        options.setAdjustTopOfCon(_adjustTopOfConRadio.isSelected());

        // adjustment strategy
        options.setStrategy(_adjustmentStrategyPanel.getAdjustmentStrategy());
        options.setHasExcludePeriod(_adjustmentStrategyPanel.getExcludePeriod());
        options.setStartDate(_adjustmentStrategyPanel.getStartDate());
        options.setEndDate(_adjustmentStrategyPanel.getEndDate());

        // adjustment limits
        options.setMaxLimitType(_limitsPanel.getMaxLimitType());
        options.setMinLimitType(_limitsPanel.getMinLimitType());
        options.setMaxElevation(_limitsPanel.getMaxElevation());
        options.setMinElevation(_limitsPanel.getMinElevation());
        options.setMaxStorage(_limitsPanel.getMaxStorage());
        options.setMinStorage(_limitsPanel.getMinStorage());
        StorageZone minZone = _limitsPanel.getMinZone();
        // A missing zone is stored as -1. Otherwise the zone's index is stored, for example 2,
        // rather than its name.
        if (minZone != null) {
            options.setMinZone(_limitsPanel.getMinZone().getIndex());  // index based zones (not name)!!
        } else {
            options.setMinZone(-1);
        }
        StorageZone maxZone = _limitsPanel.getMaxZone();
        if (maxZone != null) {
            options.setMaxZone(_limitsPanel.getMaxZone().getIndex());  // index based zones (not name)!!
        } else {
            options.setMaxZone(-1);
        }

        // zone adjustments
        options.setZoneAdjustments((AdjustmentOptions.ZoneAdjustments) _zoneAdjustmentCombo.getSelectedItem());

        return options;
    }
}
