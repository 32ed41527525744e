/*
 * Turns a paired-data curve into a yearly seasonal record that can be read at any run step. The
 * constructor is also used by JSON deserialization with kebab-case names, and it builds the record
 * at once from the curve's x ordinates and first y curve. Only the interpolation type and the
 * paired data are serialized. Reads build a RunTimeStep from the run window and step index and let
 * the record interpolate.
 */
package hec.wqenginecore;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import hec.io.PairedDataContainer;
import hec.model.RunTimeStep;
import hec.model.RunTimeWindow;
import hec.model.SeasonalRecord;
import hec.wqenginecore.dataSource.pairedData.PairedData;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.KebabCaseStrategy.class)
public final class SeasonalVariationData {
    private final int _interpolationType;
    private final PairedData _pairedData;

    /**
     * Derived from the paired data rather than stored, so it is transient and ignored by JSON; the
     * constructor rebuilds it.
     */
    @JsonIgnore
    private transient SeasonalRecord _seasonalRecord = new SeasonalRecord();

    @JsonCreator
    public SeasonalVariationData(@JsonProperty("interpolationType") int interpolationType,
                                 @JsonProperty("pairedData") PairedData pairedData) {
        this._interpolationType = interpolationType;
        this._pairedData = pairedData;
        updateSeasonalRecord();
    }

    public int getInterpolationType() {
        return _interpolationType;
    }

    public PairedData getPairedData() {
        return _pairedData;
    }

    @JsonIgnore
    public SeasonalRecord getSeasonalRecord() {
        if (_seasonalRecord == null) {
            updateSeasonalRecord();
        }
        return _seasonalRecord;
    }

    @JsonIgnore
    private void updateSeasonalRecord() {
        _seasonalRecord.clear();

        if (_pairedData == null) {
            return;
        }

        PairedDataContainer pdContainer = _pairedData.getPairedDataContainer();
        if (pdContainer == null) {
            return;
        }
        double[] x = pdContainer.getXOridnates();
        double[] y = pdContainer.getYOridnates()[0];

        // Counts the points where both ordinates are valid, so the arrays can be sized to those
        // points plus a pad at each end.
        int n = 0;
        for (int i = 0; i < x.length; i++) {
            if (checkValid(x[i]) && checkValid(y[i])) {
                n++;
            }
        }
        int[] time = new int[n + 2];
        double[] vals = new double[n + 2];

        // Example: x {10,20,30} and y {5,6,7}, all valid, give n = 3, time {1,10,20,30,525600} and
        // vals {5,5,6,7,7}; each end copies the nearest valid value.
        time[0] = 1;
        vals[0] = y[0];
        int index = 1;

        for (int i = 0; i < x.length; i++) {
            if (checkValid(x[i]) && checkValid(y[i])) {
                // X ordinates are truncated to whole numbers because the record's times are
                // integers.
                time[index] = (int) x[i];
                vals[index] = y[i];
                index++;
            }
        }

        // The start-of-year pad takes the first valid value.
        if (n > 0) {
            vals[0] = vals[1];
        }

        // With no valid points n is 0, so the end pad copies vals[0], which still holds y[0].
        time[index] = 525600;
        vals[index] = vals[n];

        _seasonalRecord.setArrays(time, vals);

        _seasonalRecord.setInterpolationType(_interpolationType);

    }

    @JsonIgnore
    static boolean checkValid(double value) {
        // Treats -Float.MAX_VALUE, negative infinity and any value whose int cast is
        // Integer.MIN_VALUE as missing.
        return (value != -Float.MAX_VALUE && (int) value != Integer.MIN_VALUE && value != Double.NEGATIVE_INFINITY);
    }

    @JsonIgnore
    public double getInterpolatedValue(RunTimeWindow rtw, int rssStep) {
        if (_seasonalRecord == null) {
            updateSeasonalRecord();
        }
        RunTimeStep rtStep = new RunTimeStep(rtw);
        rtStep.setStep(rssStep);
        return _seasonalRecord.interpolate(rtStep);
    }

}
