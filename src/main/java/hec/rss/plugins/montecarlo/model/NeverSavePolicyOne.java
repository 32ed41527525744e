/*
 * Save policy that refuses every request, since canSave always returns false.
 */
package hec.rss.plugins.montecarlo.model;

import rma.stats.model.MCVarSavePolicy;

class NeverSavePolicyOne implements MCVarSavePolicy {

    /** canSave
     *  @return false */
    public boolean canSave() { return false; }
}
