// Stand-in for the maker's hec.data.IVerticalDatum: elevation data that knows its vertical datum and can move to another.
package hec.data;

import hec.io.VerticalDatumContainer;

import mil.army.usace.hec.metadata.VerticalDatumException;

public interface IVerticalDatum {
    /** The datum information XML; VerticalDatumException when there is none. */
    String getVerticalDatumInfo() throws VerticalDatumException;

    void setVerticalDatumInfo(String info) throws VerticalDatumException;

    VerticalDatumContainer getVerticalDatumContainer();

    void setVerticalDatumContainer(VerticalDatumContainer container) throws VerticalDatumException;

    /** Shifts the values to a datum: "NAVD88", "NGVD29" or the native one. */
    void toVerticalDatum(String datum) throws VerticalDatumException;

    void toNAVD88() throws VerticalDatumException;

    void toNGVD29() throws VerticalDatumException;
}
