/*
 * Shows a simulation run's name, last compute time and compute status in a scrolling panel. The
 * constructor builds the labels once and blanks them; fillPanel is the update path, clearing the
 * labels when either argument is null and otherwise queuing a refresh on the event dispatch
 * thread. The refresh finds the run's alternative, reads its compute, failed and canceled times
 * for "rss" from the simulation period, and formats them through RunDetailsUtilities. The run
 * label's text also serves as state: comparing it with the new run name decides whether the old
 * status becomes a tooltip.
 */
package hec.rss.client;

import hec.clientapp.client.SimulationRunDetailsPanel;
import hec.clientapp.model.SimulationPeriod;
import hec.clientapp.model.SimulationRun;
import hec.model.AltItem;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import rma.swing.RmaInsets;
import rma.swing.RmaJPanel;

public class RSSSimRunDetailsPanel extends SimulationRunDetailsPanel
{
    /**
     * Alpha 0 makes this color fully transparent; it backs the non-opaque run id row so the
     * content panel shows through.
     */
    private static final Color transparentColor = new Color(0, 0, 0, 0);

    private JScrollPane _contentPanelScrollPane;
    private JPanel _contentPanel; //Panel that holds everything
    
    private JLabel _runId; // name of sim run
    private JLabel _computedTime; //Last Computed: time run was last computed
    private JLabel _computeStatus; //Status: compute time plus status
    
    /**
     * clearPanel must follow buildComponents because it writes to labels that buildComponents
     * creates; in the other order it would throw NullPointerException.
     */
    public RSSSimRunDetailsPanel(){
        buildComponents();
        clearPanel();
    }
    
    @Override
    public void fillPanel(SimulationPeriod aSimulationPeriod, SimulationRun aSimulationRun) {
        // Either argument being null blanks the panel at once on the calling thread, unlike the
        // filled case.
        if (aSimulationRun == null  || aSimulationPeriod == null) {
            clearPanel();
        } 
        else
        {
         // The refresh is queued on the event dispatch thread, so labels change after fillPanel
         // returns.
         EventQueue.invokeLater(() ->
        {
            boolean sameRun = false;
            String simRunName = aSimulationRun.getUserName();
            // The run label still holds the last shown run, so this detects a refresh of the same
            // run; after clearPanel it holds "", so a first fill counts as a new run unless the
            // name is empty.
            if (simRunName.equals(_runId.getText()))
            {
                sameRun = true;
            }
            _runId.setText(simRunName);

            // The alternative key is its name followed by its index, e.g. "Base" and 3 give
            // "Base3"; with no AltItem the key is "".
            AltItem anAltItem = RunDetailsUtilities.findAltItem(aSimulationRun);
            String altName = "";
            String altIndex = "";

            if (anAltItem != null)
            {
                altName = anAltItem.getAltName();
                altIndex = Integer.toString(anAltItem.getAltIndex());
            }
            long lastComputeTime = aSimulationPeriod.getAltComputeTime(altName + altIndex, "rss");
            long lastFailedComputeTime = aSimulationPeriod.getAltFailedComputeTime(altName + altIndex, "rss");
            String text = RunDetailsUtilities.getComputeStatusText(aSimulationRun, lastComputeTime, lastFailedComputeTime, aSimulationPeriod.getAltCanceledComputeTime(altName + altIndex, "rss"));
            // The html wrapper makes the label render any markup in the status text.
            text = "<html>" + text + "</html>";

            // The failed-time tooltip appears only for a positive failed compute time and is
            // cleared otherwise, so a tooltip from an earlier run does not linger.
            if (lastFailedComputeTime > 0)
            {
                String timeStr = RunDetailsUtilities.formatDateTime(lastFailedComputeTime);
                _computedTime.setToolTipText("Last Failed Compute Time: " + timeStr);
            }
            else
            {
                _computedTime.setToolTipText(null);
            }
            // The old status is captured before it is overwritten so it can become the tooltip.
            String prevCompStat = _computeStatus.getText();
            
            _computeStatus.setText(text);
            // The previous status becomes a tooltip only for a repeat of the same run with a
            // non-empty old status; otherwise the status tooltip is left as it was.
            if (prevCompStat != null && !prevCompStat.isEmpty() && sameRun)
            {
                String toolTipMsg = null;
                if (prevCompStat.startsWith("<html>"))
                {
                    // Dropping the six-character "<html>" prefix lets the label text go inside a
                    // new one, e.g. "<html>Done</html>" becomes "<html>Previous Status:
                    // Done</html>".
                    String noHTMLcompStat = prevCompStat.substring(6);
                    toolTipMsg = "<html>Previous Status: " + noHTMLcompStat;
                }
                else
                {
                    toolTipMsg = "Previous Status: " + prevCompStat;
                }

                _computeStatus.setToolTipText(toolTipMsg);
            }
            _computedTime.setText(RunDetailsUtilities.formatDateTime(lastComputeTime));
        }
        );
        }
    } 
    
    /**
     * Builds four rows in the content panel: "Run:" with the run name, "Last Computed:" alone, the
     * time value, then "Status:" with the status; the content panel sits in a scroll pane that
     * fills this panel.
     */
    private void buildComponents(){
        
        this.setLayout(new GridBagLayout());
        
        _contentPanel = new RmaJPanel(new GridBagLayout());
        
        JPanel runIdPanel = new JPanel(new GridBagLayout());
        runIdPanel.setOpaque(false);
        runIdPanel.setBackground(transparentColor);
        
        // Run name label
        JLabel runNameLabel = new JLabel("Run:");
        GridBagConstraints runLabelConst = new GridBagConstraints();
        // RELATIVE places each component after the previous one, and a REMAINDER width ends the
        // row.
        runLabelConst.gridx = GridBagConstraints.RELATIVE;
        runLabelConst.gridy = GridBagConstraints.RELATIVE;
        runLabelConst.gridwidth = 1;
        runLabelConst.weightx = 0.0;
        runLabelConst.weighty = 0.0;
        runLabelConst.anchor = GridBagConstraints.NORTHWEST;
        runLabelConst.fill = GridBagConstraints.NONE;
        runLabelConst.insets = RmaInsets.insets(2, 2, 0, 2);
        runIdPanel.add(runNameLabel, runLabelConst);

        _runId = new JLabel();
        GridBagConstraints runIdConst = new GridBagConstraints();
        runIdConst.gridx = GridBagConstraints.RELATIVE;
        runIdConst.gridy = GridBagConstraints.RELATIVE;
        runIdConst.gridwidth = GridBagConstraints.REMAINDER;
        runIdConst.weightx = 1.0;
        runIdConst.weighty = 0.0;
        runIdConst.anchor = GridBagConstraints.NORTHWEST;
        runIdConst.fill = GridBagConstraints.NONE;
        runIdConst.insets = RmaInsets.insets(2, 2, 0, 2);
        runIdPanel.add(_runId, runIdConst);
        
        // Run Id Panel-----------------------------------------------------------------
        GridBagConstraints runIdPanelConst = new GridBagConstraints();
        runIdPanelConst.gridx = GridBagConstraints.RELATIVE;
        runIdPanelConst.gridy = GridBagConstraints.RELATIVE;
        runIdPanelConst.gridwidth = GridBagConstraints.REMAINDER;
        runIdPanelConst.weightx = 1.0;
        runIdPanelConst.weighty = 0.0;
        runIdPanelConst.anchor = GridBagConstraints.NORTHWEST;
        // Horizontal fill with weight 1 lets the run id row span the panel's width.
        runIdPanelConst.fill = GridBagConstraints.HORIZONTAL;
        runIdPanelConst.insets = RmaInsets.INSETS0000;
        _contentPanel.add(runIdPanel, runIdPanelConst);
        
        // Last Computed label-------------------------------------------------
        JLabel computedTimeLabel = new JLabel("Last Computed:");
        GridBagConstraints computedTimeLabelConst = new GridBagConstraints();
        computedTimeLabelConst.gridx = GridBagConstraints.RELATIVE;
        computedTimeLabelConst.gridy = GridBagConstraints.RELATIVE;
        computedTimeLabelConst.gridwidth = GridBagConstraints.REMAINDER; // rest of the row
        computedTimeLabelConst.weightx = 0.0;
        computedTimeLabelConst.weighty = 0.0;
        computedTimeLabelConst.anchor = GridBagConstraints.NORTHWEST;
        computedTimeLabelConst.fill = GridBagConstraints.NONE;
        computedTimeLabelConst.insets = RmaInsets.insets(2, 2, 0, 2);
        _contentPanel.add(computedTimeLabel, computedTimeLabelConst);
        
        //Last Computed time info-----------------------------------------------
        _computedTime = new JLabel();
        GridBagConstraints computedTimeConst = new GridBagConstraints();
        computedTimeConst.gridx = GridBagConstraints.RELATIVE;
        computedTimeConst.gridy = GridBagConstraints.RELATIVE;
        computedTimeConst.gridwidth = GridBagConstraints.REMAINDER; // rest of the row
        computedTimeConst.weightx = 1.0;
        computedTimeConst.weighty = 0.0;
        computedTimeConst.anchor = GridBagConstraints.NORTHWEST;
        computedTimeConst.fill = GridBagConstraints.NONE;
        // The larger left inset of 7 indents the time under its label.
        computedTimeConst.insets = RmaInsets.insets(2, 7, 0, 2);
        _contentPanel.add(_computedTime, computedTimeConst);
        
        //Status Label----------------------------------------------------
        JLabel statusLabel = new JLabel("Status: ");
        GridBagConstraints statusLabelConst = new GridBagConstraints();
        statusLabelConst.gridx = GridBagConstraints.RELATIVE;
        statusLabelConst.gridy = GridBagConstraints.RELATIVE;
        statusLabelConst.gridwidth = 1;
        statusLabelConst.weightx = 0.0;
        statusLabelConst.weighty = 0.0;
        statusLabelConst.anchor = GridBagConstraints.NORTHWEST;
        statusLabelConst.fill = GridBagConstraints.NONE;
        statusLabelConst.insets = RmaInsets.insets(2, 2, 2, 2);
        _contentPanel.add(statusLabel, statusLabelConst);
        
        //Run Status
        _computeStatus = new JLabel();
        GridBagConstraints runStatusConst = new GridBagConstraints();
        runStatusConst.gridx = GridBagConstraints.RELATIVE;
        runStatusConst.gridy = GridBagConstraints.RELATIVE;
        runStatusConst.gridwidth = GridBagConstraints.REMAINDER; // rest of the row
        runStatusConst.weightx = 1.0;
        runStatusConst.weighty = 0.0;
        runStatusConst.anchor = GridBagConstraints.NORTHWEST;
        runStatusConst.fill = GridBagConstraints.NONE;
        runStatusConst.insets = RmaInsets.insets(2, 2, 2, 2);
        _contentPanel.add(_computeStatus, runStatusConst);
        

        //Add content panel scroll bar
        _contentPanelScrollPane = new JScrollPane(_contentPanel);

        //Configure scroll pane constraints
        GridBagConstraints runContentScroll_gridBagConst = new GridBagConstraints();
        runContentScroll_gridBagConst.gridx = GridBagConstraints.RELATIVE;
        runContentScroll_gridBagConst.gridy = GridBagConstraints.RELATIVE;
        runContentScroll_gridBagConst.gridwidth = GridBagConstraints.REMAINDER;
        runContentScroll_gridBagConst.weightx = 1.0;
        // Weight 1 in both directions with BOTH fill gives the scroll pane all extra space.
        runContentScroll_gridBagConst.weighty = 1.0;
        runContentScroll_gridBagConst.anchor = GridBagConstraints.NORTHWEST;
        runContentScroll_gridBagConst.fill = GridBagConstraints.BOTH;
        runContentScroll_gridBagConst.insets = RmaInsets.INSETS0000;

        add(_contentPanelScrollPane, runContentScroll_gridBagConst);
    }
    
    private void clearPanel(){
        _runId.setText("");
        // A single space rather than an empty string keeps a line of text in the time label while
        // it is cleared.
        _computedTime.setText(" ");
        _computeStatus.setText("");
    }

}
