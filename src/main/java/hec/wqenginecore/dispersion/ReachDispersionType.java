package hec.wqenginecore.dispersion;

/**
 * Reach dispersion is one global coefficient or a coefficient for each reach.
 */
public enum ReachDispersionType
{
    GLOBAL,
    BY_REACH
}
