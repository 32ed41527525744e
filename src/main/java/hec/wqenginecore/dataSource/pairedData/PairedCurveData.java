/*
 * Refers to a paired-data record in a DSS file through the inherited DssData location and adds a
 * curve index and a rule for choosing the record. The copy constructor and copy() carry over both
 * added fields, while building from a plain DssData sets only the curve. toString prints the file,
 * the path and both added fields.
 */
package hec.wqenginecore.dataSource.pairedData;

import hec.wqenginecore.dataSource.timeSeries.DssData;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

public class PairedCurveData extends DssData {

    /**
     * Registers the class with the type resolver through the shared base registration, which is
     * given the class object.
     */
    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(PairedCurveData.class);
        }
    }

    /**
     * Curve index, 0 by default; the field is package-private and is read and written through the
     * public getter and setter.
     */
    int _curve = 0;
    /**
     * Null until it is set explicitly or copied from another PairedCurveData.
     */
    private SelectionType _selectionType;

    public static final String TYPE = "PairedCurveData";
    public static final String NAME = "DSS Paired Data Container";

    public PairedCurveData() {
    }

    /**
     * Copies the DSS location from the given source and sets the curve; the selection type stays
     * null.
     */
    public PairedCurveData(DssData dssData, int curve) {
        super(dssData);
        _curve = curve;
    }

    public PairedCurveData(PairedCurveData pairedCurveData) {
        super(pairedCurveData);
        _curve = pairedCurveData.getCurve();
        _selectionType = pairedCurveData.getSelectionType();
    }

    public int getCurve() {
        return _curve;
    }

    public void setCurve(int curve) {
        _curve = curve;
    }

    @Override
    public PairedCurveData copy() {
        return new PairedCurveData(this);
    }

    public SelectionType getSelectionType() {
        return _selectionType;
    }

    public void setSelectionType(SelectionType selectionType) {
        _selectionType = selectionType;
    }

    @Override
    public String toString() {
        return "PairedCurveData{" +
                "filePath='" + getDssFilePath() + '\'' +
                ", dssPath=" + getDssPath() +
                ", curve=" + _curve +
                ", selectionType=" + _selectionType +
                '}';
    }
}
