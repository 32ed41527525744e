/*
 * Checks MCAltPluginData sampling and storage, and nearby Monte Carlo code. sampleRealization(r)
 * gives one probability per input variable, in list order, and applyRealization turns that
 * probability into the variable's variate. The first tests check the spread and clipping of
 * sampled values, correlation between variables, and a write and read round trip. The rest cover
 * adding and removing rows in MCOutputPanel, a flow multiplier applied after a junction is
 * deleted, circular dependency groups, and seasonal distributions. Panels are built through
 * outputPanel so that no change asks the user anything, and private widgets are reached by
 * reflection.
 */
package hec.rss.plugins.montecarlo.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.rss.model.JunctionElement;
import hec.rss.model.RssAlt;
import hec.rss.model.RssSystem;
import hec.rss.plugins.montecarlo.client.MCOutputPanel;
import hec.rss.plugins.montecarlo.client.MonteCarloPanel;
import hec.statistics.CorrelationMatrix;
import hec.statistics.NormalClipDist;
import hec.statistics.UnifClipDist;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.junit.jupiter.api.Test;
import hec.rss.model.InflowLocationFactor;
import hec.model.SeasonalRecord;
import hec.rss.io.ParseableDSSIdentifier;

class MCAltPluginDataTest
{
    /**
     * An active "Pool Elevation" lookback variable at the given location with the given
     * distribution.
     */
    private static MCInputLookbackVariable variable(String location, hec.statistics.ClipDist dist)
    {
        MCInputLookbackVariable v = new MCInputLookbackVariable(location, "Pool Elevation", 0);
        v.setClipDist(dist);
        v.setActive(true);
        return v;
    }

    @Test
    void realizationsFollowTheDistributionsMeanAndClipBounds()
    {
        // Normal mean 10, sd 2, clipped to 7 and 13, i.e. 1.5 sd each side; about 6.7% of draws
        // fall past each bound, roughly 270 of 4000.
        NormalClipDist normal = new NormalClipDist(10, 2);
        normal.getClipData().setMinClip(true);
        normal.getClipData().setMinVal(7);
        normal.getClipData().setMaxClip(true);
        normal.getClipData().setMaxVal(13);
        MCInputLookbackVariable n = variable("Dam", normal);
        MCInputLookbackVariable u = variable("Lake", new UnifClipDist(2, 4));
        MCAltPluginData data = new MCAltPluginData();
        data.setSeed(7);
        data.getInputVariables().addAll(Arrays.asList(n, u));

        DescriptiveStatistics ns = new DescriptiveStatistics();
        DescriptiveStatistics us = new DescriptiveStatistics();
        // For a mean of 10 the standard error is about 2 / √4000 ≈ 0.03, well inside the 0.15
        // tolerance; the uniform one is about 0.58 / 63 ≈ 0.009 against 0.05.
        for (int r = 0; r < 4000; r++)
        {
            double[] p = data.sampleRealization(r);
            n.applyRealization(p[0]);
            u.applyRealization(p[1]);
            ns.addValue(n.getVariate());
            us.addValue(u.getVariate());
            // Applying a realization also writes the variate into the variable's HC data, exactly.
            assertEquals(n.getVariate(), n.getHCData().getValue(), 0);
        }
        assertEquals(10, ns.getMean(), 0.15);
        // Because so many draws are clipped, the extremes equal the bounds exactly, with zero
        // tolerance.
        assertEquals(7, ns.getMin(), 0);
        assertEquals(13, ns.getMax(), 0);
        assertEquals(3, us.getMean(), 0.05);
        assertTrue(us.getMin() >= 2 && us.getMax() <= 4);
        // a realization's probabilities depend only on the seed and its number
        assertArrayEquals(data.sampleRealization(42), data.sampleRealization(42));
    }

    @Test
    void correlatedVariablesAreSampledTogether()
    {
        MCInputLookbackVariable a = variable("A", new NormalClipDist(0, 1));
        MCInputLookbackVariable b = variable("B", new NormalClipDist(0, 1));
        MCAltPluginData data = new MCAltPluginData();
        data.getInputVariables().addAll(Arrays.asList(a, b));
        // The matrix and its map key both use "Set 1", and its entries are keyed by the variables'
        // short names.
        CorrelationMatrix matrix = new CorrelationMatrix(Arrays.asList(a.getShortName(), b.getShortName()), "Set 1");
        matrix.setCorEntry(a.getShortName(), b.getShortName(), 0.8);
        data.getCorrelationMap().put("Set 1", matrix);

        double[] x = new double[3000];
        double[] y = new double[3000];
        for (int r = 0; r < x.length; r++)
        {
            double[] p = data.sampleRealization(r);
            x[r] = p[0];
            y[r] = p[1];
        }
        // The correlation is measured on the sampled probabilities, not on variates.
        assertEquals(0.8, new PearsonsCorrelation().correlation(x, y), 0.05);
    }

    @Test
    void dataIsReadBackAsWritten() throws Exception
    {
        // The data carries every kind of content that write stores: flags, counts, seed, inputs,
        // an output, a correlation and a script.
        NormalClipDist normal = new NormalClipDist(10, 2);
        normal.getClipData().setMinClip(true);
        normal.getClipData().setMinVal(7);
        MCInputLookbackVariable v = variable("Dam", normal);
        MCInputLookbackVariable w = variable("Lake", new UnifClipDist(2, 4));
        MCAltPluginData data = new MCAltPluginData();
        data.setUseCompute(true);
        data.setNumberOfRealizations(250);
        data.setSeed(99);
        data.getInputVariables().addAll(Arrays.asList(v, w));
        MCOutputVariable out = new MCOutputVariable("key", 3, 1);
        out.setActive(true);
        out.setStatistic(MCOutputVariable.STAT_AVG);
        data.getOutputVariables().add(out);
        CorrelationMatrix matrix = new CorrelationMatrix(Arrays.asList(v.getShortName(), w.getShortName()), "Set 1");
        matrix.setCorEntry(v.getShortName(), w.getShortName(), 0.5);
        data.getCorrelationMap().put("Set 1", matrix);
        // Only the main script "x = 1" is checked when read back.
        data.setMCScripts("", "x = 1", "", true);

        java.io.StringWriter text = new java.io.StringWriter();
        // Closing the writer flushes the buffer into the StringWriter before the text is read.
        try (java.io.BufferedWriter writer = new java.io.BufferedWriter(text))
        {
            data.write(writer);
        }
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.StringReader(text.toString()));
        // The test consumes the "PlugIn:Monte Carlo" header itself, so read starts on the line
        // after it.
        assertEquals("PlugIn:Monte Carlo", reader.readLine());
        MCAltPluginData read = new MCAltPluginData();
        read.read(reader);

        assertTrue(read.useCompute());
        assertEquals(250, read.getNumberOfRealizations());
        assertEquals(99, read.getSeed());
        assertEquals(2, read.getInputVariables().size());
        MCInputLookbackVariable rv = (MCInputLookbackVariable) read.getInputVariables().get(0);
        assertEquals("Dam", rv.getLocation());
        NormalClipDist rd = (NormalClipDist) rv.getClipDist();
        assertArrayEquals(new double[] {10, 2}, rd.getParamVals(), 0);
        assertTrue(rd.getClipData().hasMinClip());
        assertEquals(7, rd.getClipData().getMinVal(), 0);
        assertTrue(read.getInputVariables().get(1) instanceof MCInputLookbackVariable);
        assertEquals(MCOutputVariable.STAT_AVG, read.getOutputVariables().get(0).getStatistic());
        // The entry is read with the names swapped, so the correlation must come back symmetric.
        assertEquals(0.5, read.getCorrelationMap().get("Set 1").getCorEntry(w.getShortName(), v.getShortName()), 0);
        assertEquals("x = 1", read.getMCScripts(true).getMainScript());
        // the same realizations come from the data read
        assertArrayEquals(data.sampleRealization(3), read.sampleRealization(3));
    }

    /** The output panel as the editor builds it; outside the simulation mode, a change asks the user nothing. */
    private static MCOutputPanel outputPanel()
    {
        return new MCOutputPanel(new MonteCarloPanel()
        {
            @Override
            protected void tellUserClearSelected(String panelName)
            {
            }
        }, null);
    }

    @Test
    void outputVariablesAreAddedUnderTheirLocationNames() throws Exception
    {
        // Variables are keyed by the junction's key string, and the panel shows the location's
        // name for it.
        RssSystem sys = new RssSystem();
        JunctionElement junction = sys.newJunctionElement("Downstream");
        RssAlt alt = new RssAlt();
        alt.setSystem(sys);
        MCOutputPanel panel = outputPanel();
        panel.fillPanel(new MCAltPluginData(), alt);
        // as Output > Add's wizard hands on each variable it makes
        String key = sys.getKeyStringForObject(junction);
        // Two variables for one location, differing only in the last argument.
        panel.addVariable(-1, new MCOutputVariable(key, 0, 1));
        panel.addVariable(-1, new MCOutputVariable(key, 0, 2));

        Field t = MCOutputPanel.class.getDeclaredField("_inputTable");
        Field c = MCOutputPanel.class.getDeclaredField("_locationComboBox");
        t.setAccessible(true);
        c.setAccessible(true);
        JTable table = (JTable) t.get(panel);
        JComboBox<?> locations = (JComboBox<?>) c.get(panel);
        // Two rows, both at "Downstream"; the location list holds it once, at index 1.
        assertEquals(2, table.getRowCount());
        assertEquals("Downstream", table.getValueAt(1, 1));
        assertEquals(2, locations.getItemCount());
        assertEquals("Downstream", locations.getItemAt(1));
    }

    @Test
    void removingTheOnlyFilteredRowRemovesTheVariableItShows() throws Exception
    {
        RssSystem sys = new RssSystem();
        RssAlt alt = new RssAlt();
        alt.setSystem(sys);
        MCOutputPanel panel = outputPanel();
        MCAltPluginData data = new MCAltPluginData();
        // The panel edits the given data object, so removals show up in its output list.
        panel.fillPanel(data, alt);
        String key = sys.getKeyStringForObject(sys.newJunctionElement("Downstream"));
        MCOutputVariable active = new MCOutputVariable(key, 0, 1);
        MCOutputVariable inactive = new MCOutputVariable(key, 0, 2);
        active.setActive(true);
        panel.addVariable(-1, active);
        panel.addVariable(-1, inactive);

        // the user filters to the inactive variable, selects its row and removes it
        Field c = MCOutputPanel.class.getDeclaredField("_activityComboBox");
        Field t = MCOutputPanel.class.getDeclaredField("_inputTable");
        c.setAccessible(true);
        t.setAccessible(true);
        ((JComboBox<?>) c.get(panel)).setSelectedItem("Inactive");
        JTable table = (JTable) t.get(panel);
        assertEquals(1, table.getRowCount());
        table.setRowSelectionInterval(0, 0);
        panel.removeButtonAction();
        // Removing filtered row 0 must drop the inactive variable and keep the active one.
        assertEquals(Arrays.asList(active), data.getOutputVariables());
    }

    @Test
    void aLocalMultiplierIsSampledPastTheFactorOfADeletedJunction()
    {
        RssSystem sys = new RssSystem();
        JunctionElement junction = sys.newJunctionElement("Downstream");
        // Upstream's key is taken before the junction is deleted, so the first factor names a
        // junction that no longer exists.
        String gone = sys.getKeyStringForObject(sys.newJunctionElement("Upstream"));
        RssAlt alt = new RssAlt();
        alt.setSystem(sys);
        alt.setLocationInflowFactors(Arrays.asList(new InflowLocationFactor(gone, "Local", 1),
                new InflowLocationFactor(sys.getKeyStringForObject(junction), "Local", 1)));
        sys.deleteJunction("Upstream");
        MCInputTSMultiplierVariable v = new MCInputTSMultiplierVariable("Downstream", "Local", 0);
        v.setClipDist(new UnifClipDist(2, 4));
        // Downstream's factor is second in the list; the variable must skip past the first.
        v.initInputVariable(alt);
        // Probability 0.5 of a uniform 2 to 4 gives 3, which replaces Downstream's factor of 1;
        // restoring puts 1 back.
        v.applyRealization(0.5);
        assertEquals(3, alt.getLocationInflowFactors().get(1).getFactor(), 1e-9);
        v.restoreInputVariable();
        assertEquals(1, alt.getLocationInflowFactors().get(1).getFactor(), 0);
    }

    @Test
    void aVariableHangingOnACircularPairIsLeftOutOfTheCircularGroup()
    {
        // C uses A of the circular pair A, B; D uses C, E uses D
        DependencyMatrix matrix = new DependencyMatrix();
        matrix.addEntry("A", "B");
        matrix.addEntry("B", "A");
        matrix.addEntry("C", "A");
        matrix.addEntry("D", "C");
        matrix.addEntry("E", "D");
        // A and B refer to each other; C, D and E only depend on them in a chain, so they stay out
        // of the group.
        matrix.orderComponents();
        assertEquals(Arrays.asList("A", "B"), matrix.getCircularGroup());
    }

    @Test
    void seasonalChoiceProbabilitiesAreTheWeightSharesWhenReadBack() throws Exception
    {
        SeasonalDiscreteDistribution<ParseableDSSIdentifier> dist = new SeasonalDiscreteDistribution<>();
        SeasonalRecord a = new SeasonalRecord();
        // Weights at the two times are 1, 3 for record a and 3, 1 for record b.
        a.setArrays(new int[] {1440, 263520}, new double[] {1, 3});
        SeasonalRecord b = new SeasonalRecord();
        b.setArrays(new int[] {1440, 263520}, new double[] {3, 1});
        dist.add(a, new ParseableDSSIdentifier());
        dist.add(b, new ParseableDSSIdentifier());
        java.io.StringWriter text = new java.io.StringWriter();
        try (java.io.BufferedWriter writer = new java.io.BufferedWriter(text))
        {
            dist.write(writer);
        }
        SeasonalDiscreteDistribution<ParseableDSSIdentifier> read = new SeasonalDiscreteDistribution<>();
        read.read(new java.io.BufferedReader(new java.io.StringReader(text.toString())));
        // Record a's share at each time: 1 / (1 + 3) = 0.25 and 3 / (3 + 1) = 0.75.
        assertArrayEquals(new double[] {0.25, 0.75}, read.getProbRecord(0).getDataArray(), 0);
    }

    @Test
    void aSeasonalDistributionMadeFromPreparedRecordsGivesItsTimesAndCopies()
    {
        // an empirical flow of 10 to 30 on Jan 1 and 20 to 40 on Dec 31
        SeasonalRecord low = new SeasonalRecord();
        low.setArrays(new int[] {1440, 525600}, new double[] {10, 20});
        SeasonalRecord high = new SeasonalRecord();
        high.setArrays(new int[] {1440, 525600}, new double[] {30, 40});
        // An empirical base of 10 at probability 0 and 30 at probability 1.
        hec.statistics.EmpiricalClipDist base = new hec.statistics.EmpiricalClipDist(new double[] {0, 1}, new double[] {10, 30});
        hec.model.RunTimeWindow window = new hec.model.RunTimeWindow(new hec.heclib.util.HecTime("01/01/00", "00:00:01"),
                new hec.heclib.util.HecTime("12/31/00", "00:00:01"), new hec.heclib.util.HecTime("01/02/00", "00:00:01"));
        window.setTimeStep(1, 3);
        // The base is passed as the first and third arguments, with its own parameter names and
        // type, and the time step comes from the window.
        SeasonalContinuousDistribution dist = new SeasonalContinuousDistribution(base, Arrays.asList(low, high), base,
                base.getParamNames(), base.getType(), new hec.model.RunTimeStep(window));
        assertEquals(1, dist.getHecTimes().get(0).month());
        // The clone's distribution at index 1 holds the second time's values: 20 from the low
        // record and 40 from the high.
        assertArrayEquals(new double[] {20, 40}, ((hec.statistics.EmpiricalDist) dist.clone().getDist(1)).getValues(), 0);
    }
}
