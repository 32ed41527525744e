// Stand-in for the maker's hec.model.ScalarOutputter: turns an output variable into a named single value.
package hec.model;

import java.util.Map;

public interface ScalarOutputter {
    Map.Entry<String, Double> getScalar(OutputVariable out);

    boolean needsTimeWindow();

    void setRunTimeWindow(RunTimeWindow window);
}
