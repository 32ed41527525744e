/*
 * Holds paired data in memory in a PairedDataContainer, together with a selected curve index. Both
 * copy constructors deep-copy the container by cloning it into a new instance. In contrast,
 * setPairedDataContainer stores the given reference as is. add() appends one row, made of an x
 * ordinate and one y value per curve, and grows the container as needed. isDefined requires a
 * container to be present. getSelectionType always reports UseSelectedRecord.
 */
package hec.wqenginecore.dataSource.pairedData;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import hec.io.PairedDataContainer;
import hec.wqenginecore.dataSource.Data;
import hec.wqenginecore.jackson.TypeResolver;

import rma.services.annotations.ServiceProvider;

public class PairedData extends Data {

    @ServiceProvider(service = TypeResolver.TypeResolverRegistration.class)
    public static class Resolver extends TypeResolver.BaseRegistration {
        public Resolver() {
            super(PairedData.class);
        }
    }

    /**
     * The no-argument constructor creates an empty container; the other constructors leave it null
     * when they are given a null source.
     */
    @JsonProperty
    PairedDataContainer _pairedDataContainer;

    @JsonProperty
    int _curve = 0;



    public static final String TYPE = "PairedData";
    public static final String NAME = "Paired Data";

    public PairedData() {
        super(TYPE, NAME);
        _pairedDataContainer = new PairedDataContainer();
    }

    /**
     * pdc.clone fills the new container, so later changes to the source's container do not affect
     * this copy.
     */
    public PairedData(PairedData dssData) {
        super(dssData);
        _curve = dssData.getCurve();
        PairedDataContainer pdc = dssData.getPairedDataContainer();
        if (pdc != null) {
            _pairedDataContainer = new PairedDataContainer();
            pdc.clone(_pairedDataContainer);
        }
    }

    // create paired data from a copy of the given pairedDataContainer
    public PairedData(PairedDataContainer pdc, int curve) {
        super(TYPE, NAME);
        _curve = curve;

        if (pdc != null) {
            _pairedDataContainer = new PairedDataContainer();
            pdc.clone(_pairedDataContainer);
        }
    }

    public PairedDataContainer getPairedDataContainer() {
        return _pairedDataContainer;
    }

    public void setPairedDataContainer(PairedDataContainer pdc) {
        _pairedDataContainer = pdc;
    }


    @Override
    public boolean isDefined() {
        if (!super.isDefined())
            return false;

        return _pairedDataContainer != null;
    }

    @Override
    public int getCompType() {
        // Returns the compute type held in the parent's _compType field.
        return _compType;
    }

    /**
     * Needs a non-null container; y holds one value per curve, starting at curve 0. For example,
     * with 3 existing ordinates and y of length 2, curve 1 is made to exist, x capacity grows to
     * 4, x goes to index 3, y[0] and y[1] go to column 3 of curves 0 and 1, and the count becomes
     * 4. Curves at index y.length or above are not written for this column.
     */
    public void add(double x, double[] y) {
        int numXOrds = _pairedDataContainer.getNumberOrdinates();

        PairedDataContainer.ensureCurveExists(_pairedDataContainer, y.length - 1);
        PairedDataContainer.ensureXOrdCapacity(_pairedDataContainer, numXOrds + 1);
        _pairedDataContainer.xOrdinates[numXOrds] = x;

        for (int i = 0; i < y.length; i++) {
            double val = y[i];
            PairedDataContainer.ensureCurveCapacity(_pairedDataContainer, i, numXOrds + 1);
            _pairedDataContainer.yOrdinates[i][numXOrds] = val;
        }
        // The ordinate count is raised only after every value is stored, so the new row becomes
        // visible only once it is complete.
        _pairedDataContainer.numberOrdinates = numXOrds + 1;
    }

    public int getCurve() {
        return _curve;
    }

    /**
     * Always returns the fixed value UseSelectedRecord, and the method is ignored when
     * serializing.
     */
    @JsonIgnore
    public SelectionType getSelectionType() {
        return SelectionType.UseSelectedRecord;
    }

    @Override
    public String toString() {
        return "PairedData{" +
                " curve:" + getCurve() +
                "pdc: " + getPairedDataContainer() + "}";
    }
    @Override
    public PairedData copy() {
        return new PairedData(this);
    }
}
