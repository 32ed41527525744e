package hec.wqenginecore.dispersion;

import java.util.List;

/**
 * Dispersion in the reaches: one global coefficient, or values for each reach.
 */
public interface ReachDispersionSettings
{
    ReachDispersionType getDispersionType();

    void setDispersionType(ReachDispersionType type);

    ValueByReachType getValueByReachType();

    void setValueByReachType(ValueByReachType type);

    double getGlobalValue();

    void setGlobalValue(double globalValue);

    List<ReachDispersionValues> getReachValues();

    void setReachValues(List<ReachDispersionValues> values);
}
