package hec.wqenginecore.metstation;

import java.util.List;

/**
 * A station giving meteorological variables, located by latitude, longitude and the nearest
 * standard meridian; only active stations are used in a compute.
 */
public interface MetStation {
    int getId();

    String getName();

    boolean isActive();

    List<MetVariable> getVariables();

    double getLatitude();

    double getLongitude();

    int getNearestMeridian();

    double getReferenceElevation();
}
