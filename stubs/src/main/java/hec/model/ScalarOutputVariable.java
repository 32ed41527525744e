// Stand-in for the maker's hec.model.ScalarOutputVariable: an output variable reduced to single values.
package hec.model;

import hec.io.PairedDataContainer;

import java.util.List;

public interface ScalarOutputVariable {
    String getType();

    String getName();

    String getUnits();

    int getNumBins();

    /** the values, the first curve of the first container */
    List<PairedDataContainer> getPairedDataList();
}
