package hec.rss.model;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The release fit of a downstream control rule, which routes outlet releases by their pulse responses. */
class DownstreamOpRuleBackRouteTest
{
	/** A reservoir with two outlets below a 100 cfs target: the first outlet's release is raised towards it. */
	@Test
	void theFitRaisesTheReleaseTowardsTheTarget()
	{
		DownstreamPulseResponse response = new DownstreamPulseResponse();
		response.setValues(new double[] {1.0});
		double[][] releases = {{10.0}, {20.0}};
		boolean fitted = new DownstreamOpRuleBackRoute().fitPulseResponses(null, new double[] {100.0},
				new Object[] {new double[][] {{0.0}, {0.0}}}, new Object[] {releases}, 0,
				new Object[] {new DownstreamPulseResponse[] {response, response}}, 1, new boolean[] {true});
		assertTrue(fitted);
		assertTrue(releases[0][0] > 10.0, "the fitted release " + releases[0][0]);
	}
}
