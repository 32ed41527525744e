package hec.rss.plugins.model;

import hec.rss.model.RssRun;

/**
 * An alternative of another model that computes inside a run of this one: set up before the
 * run, called on every forecast time step of the regulated compute, and cleaned up after it.
 * Each method returns 0 on success.
 */
public interface EmbeddedAlternative
{
    int initializeCompute(RssRun run);

    int computeTimeStep(int timeStep, int forecastStep, int routingSteps, RssRun run);

    int cleanupCompute();
}
