/*
 * Edits one curve of a PairedDataContainer as a table of depth rows. Each edit turns the
 * container's x and y arrays into a depth-sorted map of per-curve rows with getDataAsMap, changes
 * that map, and writes it back with setDataAsMap, so the x ordinates come out sorted and without
 * repeats. -Float.MAX_VALUE stands for a missing value on this curve: getYOrdinate returns it, and
 * it is written when a shared row loses this curve's value. getConditions and getDepths read the
 * arrays directly and skip depths that NumericalConstants.isValidValue rejects.
 */
package hec.wqengineimpl.initialCondition;

import hec.io.PairedDataContainer;
import hec.wqenginecore.InitialCondition;

import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import mil.army.usace.hec.metadata.constants.NumericalConstants;

import org.apache.commons.lang3.ArrayUtils;

public class PairedDepth {
    private final PairedDataContainer _pairedDataContainer;
    /**
     * Row of yOrdinates that this instance reads and writes; the one-argument constructor uses 0.
     */
    private final int _curve;

    public PairedDepth(PairedDataContainer pdc) {
        this(pdc, 0);
    }

    public PairedDepth(PairedDataContainer pdc, int curve) {
        _pairedDataContainer = pdc;
        _curve = curve;
    }

    public void addCondition(Double depth, InitialCondition ic) {
        // A null condition or a null override turns into a removal through addCondition(Double,
        // Double).
        Double override = null;
        if (ic != null){
            override = ic.getOverride();
        }
        addCondition(depth, override);
    }

    public void removeCondition(Double depth) {
        addCondition(depth, (Double) null);
    }

    public void clearConditions() {
        if(_pairedDataContainer != null){
            // Writing the emptied map back leaves zero-length arrays, with max(numberCurves, 1) y
            // rows.
            SortedMap<Double,double[]> data = getDataAsMap(_pairedDataContainer);
            data.clear();
            setDataAsMap(_pairedDataContainer, data);
        }
    }

    public double getYOrdinate(Double depth){
        double retval = -Float.MAX_VALUE;
        // yOrdinates must have a row for _curve; if any check fails, or the depth is not stored,
        // the result is -Float.MAX_VALUE.
        if(_pairedDataContainer != null && depth != null && _pairedDataContainer.xOrdinates != null && _pairedDataContainer.xOrdinates.length > 0 && _pairedDataContainer.yOrdinates != null && _pairedDataContainer.yOrdinates.length > _curve){
            // indexOf needs an exact double match, so a depth has to equal a stored x ordinate,
            // not just be close to one.
            int index = ArrayUtils.indexOf(_pairedDataContainer.xOrdinates, depth);
            if(index >= 0) {
                retval = _pairedDataContainer.yOrdinates[_curve][index];
            }
        }
        return retval;
    }

    public boolean isDepth() {
        if (_pairedDataContainer != null && _pairedDataContainer.xparameter != null) {
            // Case-insensitive substring test, so both "Depth" and "WATER DEPTH" match.
            return _pairedDataContainer.xparameter.toLowerCase().contains("depth");
        }
        return false;
    }

    public void addCondition(Double depth, Double override) {
        if (_pairedDataContainer != null && depth != null) {
            // Runs before getDataAsMap, so the row width read there and used in computeIfAbsent
            // comes from the container after this call.
            PairedDataContainer.ensureCurveExists(_pairedDataContainer, _curve);
            SortedMap<Double, double[]> data = getDataAsMap(_pairedDataContainer);
            if(override != null){
                // A new depth gets a row of numberCurves zeros with only this curve set, so the
                // other curves read 0 rather than a missing value.
                double[] vals = data.computeIfAbsent(depth, v -> new double[_pairedDataContainer.numberCurves]);
                vals[_curve] = override;
            } else {
                double[] vals = data.get(depth);
                // A row shared by several curves is only blanked for this curve, so the other
                // curves keep their values; a single-curve row is dropped. Example: removing 2.0
                // from {1.0:[5], 2.0:[7]} leaves {1.0:[5]}.
                if(vals != null && vals.length > 1){
                    vals[_curve] = -Float.MAX_VALUE;
                } else {
                    data.remove(depth);
                }
            }
            setDataAsMap(_pairedDataContainer, data);
        }

    }

    public SortedMap<Double, InitialCondition> getConditions(int constituentId) {
        SortedMap<Double, InitialCondition> retval = new TreeMap<>();
        if(_pairedDataContainer != null && _pairedDataContainer.xOrdinates != null){
            for(int i=0; i<_pairedDataContainer.xOrdinates.length; i++){
                double depth = _pairedDataContainer.xOrdinates[i];
                // If xOrdinates holds the same depth twice, the later column's override replaces
                // the earlier one in the TreeMap.
                if(NumericalConstants.isValidValue(depth)){
                    WQInitialCondition initialCondition = new WQInitialCondition(constituentId);
                    // When there is no row for _curve, the override is -Float.MAX_VALUE rather
                    // than null.
                    double override = -Float.MAX_VALUE;
                    if(_pairedDataContainer.yOrdinates != null && _pairedDataContainer.yOrdinates.length > _curve){
                        override = _pairedDataContainer.yOrdinates[_curve][i];
                    }
                    initialCondition.setOverride(override);
                    retval.put(depth, initialCondition);
                }
            }
        }
        return retval;
    }

    public SortedSet<Double> getDepths(){
        SortedSet<Double> retval = new TreeSet<>();
        if(_pairedDataContainer != null && _pairedDataContainer.xOrdinates != null){
            for(int i=0; i<_pairedDataContainer.xOrdinates.length; i++){
                double depth = _pairedDataContainer.xOrdinates[i];
                if(NumericalConstants.isValidValue(depth)){
                    retval.add(depth);
                }
            }
        }
        return retval;
    }

    public static void setDataAsMap(PairedDataContainer pairedDataContainer, SortedMap<Double, double[]> data){
        int size = data.size();
        double[] xOrdinates = new double[size];
        // At least one y row is written even when numberCurves is 0, and each map value is read at
        // indices 0 to nCurves-1.
        int nCurves = Math.max(pairedDataContainer.numberCurves, 1);
        double[][] yOrdinates = new double[nCurves][size];
        int i = 0;
        for(Map.Entry<Double, double[]> entry : data.entrySet()){
            xOrdinates[i] = entry.getKey();
            double[] row = entry.getValue();
            // Transposes the table: value j of the i-th row in ascending depth order becomes
            // yOrdinates[j][i].
            for(int j=0; j<nCurves; j++) yOrdinates[j][i] = row[j];

            i++;
        }
        pairedDataContainer.setValues(xOrdinates, yOrdinates);
    }

    public static SortedMap<Double, double[]> getDataAsMap(PairedDataContainer pairedDataContainer){
        SortedMap<Double,double[]> data = new TreeMap<>();
        if(pairedDataContainer != null) {
            double[] xOrdinates = pairedDataContainer.xOrdinates;
            double[][] yOrdinates = pairedDataContainer.yOrdinates;
            if(xOrdinates != null){
                for (int i=0; i<xOrdinates.length; i++) {
                    double x = xOrdinates[i];
                    // Each row collects column i across all curves, e.g. x=[1,2] with
                    // y=[[5,6],[8,9]] gives {1:[5,8], 2:[6,9]}; a repeated x keeps the later
                    // column.
                    double[] row = new double[pairedDataContainer.numberCurves];
                    for(int j=0; j<pairedDataContainer.numberCurves; j++) row[j] = yOrdinates[j][i];
                    data.put(x, row);
                }
            }
        }
        return data;
    }
}
