package hec.wqenginecore.massinjection;

/**
 * A named place on a stream where mass is injected.
 */
public interface MassInjectionSite {
    int getId();

    String getName();

    double getStreamStation();
}
