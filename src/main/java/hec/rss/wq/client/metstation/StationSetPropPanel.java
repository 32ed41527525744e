package hec.rss.wq.client.metstation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJColorComboBox;
import rma.swing.RmaJFontButton;

/**
 * This class represents what the user interface look like.
 * Provides a panel in which the user can change various
 * settings for a particular StationSetDrawPropData
 */
public class StationSetPropPanel extends JPanel {

    /**
     * Scale under which savePanel persists the data. It is fixed at construction and independent
     * of the scale given to copyData.
     */
    private final int _scale;
    RmaJCheckBox drawNameCB;
    RmaJFontButton nameFontBtn;
    RmaJColorComboBox metStationColorCombo;
    RmaJColorComboBox obsStationColorCombo;

    StationSetDrawPropData m_data = null;

    /**
     * Constructs a new instance of the StationSetPropPanel.
     * @param data StationSetDrawPropData
     */
    public StationSetPropPanel(StationSetDrawPropData data, int scale) {
        m_data = data;
        _scale = scale;
        buildControls();
        // The controls must exist before fillPanel sets their values.
        fillPanel();
    }

    /**
     * Creates the GUI interface of the StationSetPropPanel.
     */
    private void buildControls() {

        this.setLayout(new GridBagLayout());
        this.add(new JLabel("Met Station Color:"), new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0));
        this.metStationColorCombo = new RmaJColorComboBox();
        this.metStationColorCombo.setModifiable(true);
        this.metStationColorCombo.setAllowsCustomColor(true);
        this.add(metStationColorCombo, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));

        this.add(new JLabel("Observed Station Color:"), new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5500, 0, 0));
        this.obsStationColorCombo = new RmaJColorComboBox();
        this.obsStationColorCombo.setModifiable(true);
        this.obsStationColorCombo.setAllowsCustomColor(true);
        this.add(obsStationColorCombo, new GridBagConstraints(1, 1, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));

        // Name Controls
        JPanel srPanel = new JPanel(new GridBagLayout());

        // Spans both columns and takes all extra space, which keeps the colour rows at the top
        // left.
        this.add(srPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, RmaInsets.INSETS5555, 0, 0));

        this.drawNameCB = new RmaJCheckBox("Draw Station Name");
        srPanel.add(drawNameCB, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5550, 0, 0));

        this.nameFontBtn = new RmaJFontButton("Font...");

        srPanel.add(nameFontBtn, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, RmaInsets.INSETS5555, 0, 0));

    }

    /*
     * fillPanel(m_data).
     * Fills the panel with @param m_data e.g. StationSetDrawPropData
     **/
    public void fillPanel(StationSetDrawPropData data){
        // Replaces the data but keeps _scale, so a later savePanel still writes under the
        // constructor's scale.
        m_data = data;
        fillPanel();
    }

    /**
     * Fills the panel with the existing m_data.
     */
    public void fillPanel() {
        // With no data the controls keep their current values.
        if (m_data == null) {
            return;
        }
        this.drawNameCB.setSelected(m_data.isDrawName());
        // The chosen font is held as the button's own font, and savePanel reads it back from
        // there.
        this.nameFontBtn.setFont(m_data.getNameFont());

        this.metStationColorCombo.setSelectedColor(m_data.getMetStationColor());
        this.obsStationColorCombo.setSelectedColor(m_data.getObservedStationColor());

    }

    /**
     * Saves the data in the panel into a
     * StationSetDrawPropData
     */
    public void savePanel() {
        if (m_data == null) {
            return;
        }
        this.m_data.setDrawName(this.drawNameCB.isSelected());
        this.m_data.setNameFont(this.nameFontBtn.getFont());
        this.m_data.setMetStationColor(this.metStationColorCombo.getSelectedColor());
        this.m_data.setObservedStationColor(this.obsStationColorCombo.getSelectedColor());
        // Persists the values just copied from the controls under _scale.
        this.m_data.save(_scale);
    }


    /**
     * Sets the Widgets to their default settings.
     */
    public void setToDefaults() {
        // Needs non-null data, unlike fillPanel and savePanel. The defaults stay in memory until
        // savePanel.
        this.m_data.setDefaults();
        this.fillPanel();
    }

    /**
     * Copies this panel's data into the instance cached for the given scale.
     */
    public StationSetDrawPropData copyData(int scale) {
        // The result is the shared instance for scale, not a fresh object.
        return StationSetDrawPropData.copyFrom(scale, m_data);
    }
}
