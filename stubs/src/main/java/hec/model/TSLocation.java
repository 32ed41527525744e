// Stand-in for the maker's hec.model.TSLocation: a model object that has time series in a data set.
package hec.model;

import hec.clientapp.model.TSDataSet;

public interface TSLocation {
    /** The input (true) or output data set of the object's time series. */
    TSDataSet getTSDataSet(boolean inputDataSet);
}
