package hec.wqenginecore.massinjection;

/**
 * In a reach, mass is injected at a point (one cell) or distributed along it.
 */
public enum MassInjectionType {
    Point,
    Distrbuted
}
