package hec.rss.plugins.montecarlo.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.statistics.CorrelationMatrix;
import hec.statistics.NormalClipDist;
import hec.statistics.UnifClipDist;

import java.util.Arrays;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.junit.jupiter.api.Test;

class MCAltPluginDataTest
{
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
        for (int r = 0; r < 4000; r++)
        {
            double[] p = data.sampleRealization(r);
            n.applyRealization(p[0]);
            u.applyRealization(p[1]);
            ns.addValue(n.getVariate());
            us.addValue(u.getVariate());
            assertEquals(n.getVariate(), n.getHCData().getValue(), 0);
        }
        assertEquals(10, ns.getMean(), 0.15);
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
        assertEquals(0.8, new PearsonsCorrelation().correlation(x, y), 0.05);
    }
}
