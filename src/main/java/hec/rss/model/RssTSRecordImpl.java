/*
 * Extends the client time-series record with a reference to an RssRun and overrides hooks keyed on
 * the model variable id and units type. These hooks decide input status, whether to interpolate,
 * and whether interpolated input data is written. The run reference is used only when deciding
 * whether interpolated input data is written.
 */
package hec.rss.model;

import hec.clientapp.model.TSDataSet;
import hec.clientapp.model.TSRecordImpl;

public class RssTSRecordImpl extends TSRecordImpl{


    /**
     * Set through setRssRun. It can stay null, and writeInterpolatedInputData allows for that.
     */
    protected RssRun _rssRun;


    protected RssTSRecordImpl(){
    }

    public RssTSRecordImpl(TSDataSet tsds, int modelVariableId) {
        super(tsds, modelVariableId);
    }

    public RssTSRecordImpl(TSDataSet tsds, Integer modelVarId) {
        // Unboxes the id, so a null Integer throws a NullPointerException.
        super(tsds, modelVarId.intValue());
    }

    public RssTSRecordImpl(TSRecordImpl tsr) {
        super(tsr);
    }


    /**
     * A null source returns false and copies nothing; otherwise the superclass's result is
     * returned.
     */
    public boolean copyInto(RssTSRecordImpl src){
        if (src == null) {
            return false;
        }
        boolean res = super.copyInto(src);

        src._rssRun = this._rssRun;

        return res;
    }


    protected boolean isEvapData() {
        if ((this._varId == 18) && ("PER-CUM".equals(_unitsType) == false)) {
            _tsDataSet.printErrorMessage("Error in TSRecord.loadTSData. Input timeseries " + _dssPathname + ".  Evaporation data must be Period Cumulative. Data provided is " + _unitsType);
            return false;
        }
        if (((this._varId != 18) && (this._varId != 196)) || ("PER-CUM".equals(_unitsType) == false)) {
            _tsDataSet.printErrorMessage("Error in TSRecord.loadTSData. Input timeseries " + _dssPathname + ".  Data must be Instantaneous or Period Average. Data provided is " + _unitsType);
            return false;
        }

        return true;
    }

    protected boolean shouldInterpEvapData() {
        // Only variable id 18 is interpolated this way; every other id returns false.
        if (_varId == 18) {
            return true;
        }
        return false;
    }

    /**
     * Determine whether this record holds input data.
     * @return true only for model variable ids 85 and 77.
     */
    @Override
    protected boolean isInputData() {
        if ((this._varId == 85) || (this._varId == 77)) {
            return true;
        } else if (this._varId == 196) {
            // result is not used
            _unitsType.equalsIgnoreCase("PER_CUM");
        }

        return false;
    }


    protected boolean writeInterpolatedInputData() {
        // With a run and an alternative, the alternative's output data table setting decides. If
        // either is missing, a warning is printed to standard output and to the data set, and the
        // method returns true.
        if (_rssRun != null) {
            RssAlt rssAlt = _rssRun.getAlternative();
            if (rssAlt != null) {
                return rssAlt.getWriteDSSOutputDataTable().writeAllInputData();
            } else {
                System.out.println("writeInterpolatedInputData:WARNING-No Alternative for " + this.getName() + " not writing interpolated input data");
                _tsDataSet.printWarningMessage("No Alternative for TSRecord " + this.getName() + " not writing interpolated input data");
                return true;
            }
        } else {
            System.out.println("writeInterpolatedInputData:WARNING-No RssRun for " + this.getName() + " not writing interpolated input data");
            _tsDataSet.printWarningMessage("No PriroVan Run for TSRecord " + this.getName() + " not writing interpolated input data");
            return true;
        }
    }


    public void setRssRun(RssRun run) {
        this._rssRun = run;
    }

    protected boolean doInterpolations() {
        // Ids 196, 157 and 156 skip interpolation; every other id returns true.
        if ((_varId == 196) ||
                (_varId == 157) ||
                (_varId == 156)) {
            return false;
        } else {
            return true;
        }
    }


}
