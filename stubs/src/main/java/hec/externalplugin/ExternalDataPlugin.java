// Stand-in for the maker's external data plug-in library (hec.externalplugin): a plug-in that reads data from outside sources.
package hec.externalplugin;

import java.util.List;

public interface ExternalDataPlugin
{
    String getName();

    String getDescription();

    String getSupportedSourceType();

    List<ExternalDataType> getSupportedDataTypes();

    /**
     * Lets the user pick the source and the data in it, starting from the previous selection;
     * null when nothing is picked.
     */
    ExternalDataLocation selectSourceAndDataLocation(ExternalDataType dataType, ExternalDataLocation previousSelection);
}
