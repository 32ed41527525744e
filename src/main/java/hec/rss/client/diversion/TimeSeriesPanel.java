/*
 * Holds a single centered "Time Series" label in a grid bag layout, stretched across the panel's
 * width.
 */
package hec.rss.client.diversion;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A TimeSeriesPanel is a panel showing a "Time Series" label.
 */
public class TimeSeriesPanel extends JPanel {
    
    public TimeSeriesPanel() {
        super(new GridBagLayout());
        buildControls();
        addListeners();
    }
    
    protected void buildControls() {
        
        JLabel timeSeries = new JLabel("Time Series");
        timeSeries.setHorizontalAlignment(JLabel.CENTER);
        
       
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The label sits at the top left with small insets, and weightx 1 lets it take all
        // horizontal space.
        c.insets = new Insets(7, 5, 0, 0);
        add(timeSeries, c);
        
        
    }
    /**
     * Has no listeners to attach, since the label has no interaction.
     */
    private void addListeners() {
        
    }
}
