package hec.wqenginecore.dispersion;

/**
 * A reach's dispersion coefficient is constant along it or interpolated linearly from its upper
 * to its lower end.
 */
public enum ValueByReachType
{
    CONSTANT,
    LINEAR_INTERP
}
