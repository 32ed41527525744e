package hec.wqenginecore.dispersion;

/**
 * Vertical mixing in a reservoir comes from its density profile or from an alternate method.
 */
public enum VerticalMixingType
{
    FROM_DENSITY_PROFILE,
    ALTERNATE_METHOD
}
