// Stand-in for the maker's rma.stats library (MCVarSavePolicy): tells whether a Monte Carlo variable's samples are to be saved.
package rma.stats.model;

public interface MCVarSavePolicy
{
    boolean canSave();
}
