package hec.wqenginecore.observed;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A station with observed values of constituents or other variables, to compare with results.
 */
public interface ObsStation {
    String getName();

    boolean isActive();

    List<ObsVariable> getVariables();

    void addVariable(ObsVariable variable);

    void removeVariable(ObsVariable variable);

    void addPropertyChangeListener(PropertyChangeListener listener);
}
