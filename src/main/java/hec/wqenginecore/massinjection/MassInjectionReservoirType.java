package hec.wqenginecore.massinjection;

/**
 * In a reservoir, mass is injected at a depth below the surface or at a fixed elevation.
 */
public enum MassInjectionReservoirType {
    Depth,
    Elevation
}
