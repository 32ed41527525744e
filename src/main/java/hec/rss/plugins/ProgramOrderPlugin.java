package hec.rss.plugins;

import hec.supplemental.model.ProgramOrderItem;

/**
 * A plug-in whose model computes in the simulation's program order.
 */
public interface ProgramOrderPlugin
{
    ProgramOrderItem getProgramOrderItem();
}
