package hec.rss.client.reports;

import hec.client.Report;
import hec.clientapp.client.ClientApp;
import hec.clientapp.model.AbstractSimulation;
import hec.rss.client.RssSummaryJFrame;
import hec.rss.client.RssSummaryJPanel;

import java.util.Vector;

import javax.swing.JPanel;

/**
 * Static factories for RSS summary reports of a simulation.
 */
public class Reports {

    /**
     * Collect Unique Alternatives - collects the alternatives of the simulation, skipping those with
     * a '-' as third character and keeping only the first alternative for each three character prefix.
     *
     * @param sim simulation, may be null
     * @return the collected alternatives
     */
    private static Vector collectUniqueAlternatives(AbstractSimulation sim) {
        java.util.Vector alts = new java.util.Vector();
        java.util.Vector uniAlt = new java.util.Vector();

        if (sim != null) {
            String[] tmpAlts = sim.getAlternatives();
            for (int i = 0; i < tmpAlts.length; i++) {
                // Names shorter than three characters, or with '-' as third character, are
                // skipped. Of ABC1, ABC2, AB-X and XYZ, only ABC1 and XYZ are kept, in the given
                // order.
                if (tmpAlts[i].length() >= 3 && tmpAlts[i].charAt(2) != '-') {
                    String check = tmpAlts[i].substring(0, 3);
                    if (!uniAlt.contains(check)) {
                        alts.add(tmpAlts[i]);
                        uniAlt.add(check);
                    }
                }
            }
        }
        return alts;
    }

    /**
     * createSummaryReport- creates RssSummaryReport and returns it.
     *
     * @param sim simulation to report on
     * @return the report, or null if sim is null
     */
    public static Report createSummaryReport(AbstractSimulation sim) {
        if (sim == null) {
            return null;
        }

        Report rpt;
        // With an application frame the report opens as a visible window; otherwise a panel is
        // built and laid out off screen. The third argument is 1 here and 0 in the compact report.
        if (ClientApp.frame() != null) {
            rpt = new RssSummaryJFrame(collectUniqueAlternatives(sim),
                    sim.getSimulationPath(), 1, sim);
            ((RssSummaryJFrame) rpt).setVisible(true);
        } else {
            rpt = new RssSummaryJPanel(collectUniqueAlternatives(sim),
                    sim.getSimulationPath(), 1, sim);
            ((JPanel) rpt).setSize(425, 305);
            ((JPanel) rpt).addNotify();
            ((JPanel) rpt).invalidate();
            ((JPanel) rpt).validate();
            ((JPanel) rpt).repaint();
        }
        return rpt;
    }

    /**
     * createCompactSummaryReport- Creates a RssSummaryReport in Compact format and returns the
     * object.
     */
    public static Report createCompactSummaryReport(AbstractSimulation sim) {
        if (sim == null) {
            return null;
        }

        Report rpt;
        if (ClientApp.frame() != null) {
            rpt = new RssSummaryJFrame(collectUniqueAlternatives(sim),
                    sim.getSimulationPath(), 0, sim);
            ((RssSummaryJFrame) rpt).setVisible(true);
        } else {
            rpt = new RssSummaryJPanel(collectUniqueAlternatives(sim),
                    sim.getSimulationPath(), 0, sim);
            ((JPanel) rpt).setSize(425, 305);
            ((JPanel) rpt).addNotify();
            ((JPanel) rpt).invalidate();
            ((JPanel) rpt).validate();
            ((JPanel) rpt).repaint();
        }
        return rpt;
    }
}
