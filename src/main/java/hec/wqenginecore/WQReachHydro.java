/*
 * Holds the per-step hydraulics of one river-reach subdomain: face flows, areas and surface
 * widths, cell volumes and sub-reach flows. init must run first, because it sizes every array from
 * the subdomain's face and cell counts and the sub-reach count. Sub-reach flows can be spread onto
 * cell faces by linear interpolation over relative positions from 0 to 1. Sub-reach flows and cell
 * volumes can be saved to and restored from numbered state slots.
 */
package hec.wqenginecore;

import hec.model.Interpolate;
import hec.wqenginecore.geometry.SubDomain;

public class WQReachHydro {
    private double[] _flow;                     // Face flows.
    private double[] _cellVol;                  // Cell volumes.
    private double[] _xsArea;                   // Flow cross section area at each face.
    private double[] _sfcWidth;                 // Surface width at each face.

    // arrays for saving state of element
    private double[][] _subreachFlowArray;
    private double[][] _cellVolArray;

    // sub-reach flows
    private double []_subreachFlow;

    // relative face and sub-reach locations used for interpolation
    private double[] _xFaceLoc;
    private double[] _xSubReachLoc;

    public static final int DEFAULT_NUM_SUBREACHES = 1;

    public void init(SubDomain wqgeosd, int numSubreaches, int numElemStates) {
        int nf = wqgeosd.getNumFaces();
        _flow = new double[nf];
        _xsArea = new double[nf];
        _sfcWidth = new double[nf];

        int nc = wqgeosd.getNumCells();
        _xFaceLoc = new double[nc + 1];
        // Face positions are fractions of the reach length; with 4 cells they are 0, 0.25, 0.5,
        // 0.75 and 1.
        for(int j=0; j < nc + 1; j++)
            _xFaceLoc[j] = j / (double)nc;
        _cellVol = new double[nc];
        _subreachFlow = new double[numSubreaches + 1];
        _xSubReachLoc = new double[numSubreaches + 1];
        for(int j=0; j < numSubreaches + 1; j++)
            _xSubReachLoc[j] = j / (double)numSubreaches;

        _subreachFlowArray = new double[numElemStates][];
        _cellVolArray = new double[numElemStates][];
        for (int i = 0; i < numElemStates; i++) {
            _subreachFlowArray[i] = new double[numSubreaches + 1];
            _cellVolArray[i] = new double[nc];
        }
    }

    /**
     * Returns a new array with one flow per cell face (cell count plus one). Each value comes from
     * Interpolate.linearInterpolate at that face's position over the sub-reach positions. srFlows
     * is expected to hold numSubreaches + 1 values, one per sub-reach position.
     */
    public double [] interpolateHydro(double []srFlows){
        double [] qWQfaces= new double [_xFaceLoc.length];

        for(int j=0; j<_xFaceLoc.length;j++){
            qWQfaces[j] = Interpolate.linearInterpolate(_xSubReachLoc, srFlows, _xFaceLoc[j], _xSubReachLoc.length);
        }
        return qWQfaces;

    }

    public void setFlowFace(int j, double flow) {
        _flow[j] = flow;
    }

    public void setCellVol(double[] vols) {
        System.arraycopy(vols, 0, _cellVol, 0,vols.length);
    }

    public double[] getCellVol(){
        return _cellVol;
    }

    public void setXSAreaFace(int j, double xsarea) {
        _xsArea[j] = xsarea;
    }

    public void setSfcWidthFace(int j, double sfcWidth) {
        _sfcWidth[j] = sfcWidth;
    }

    /**
     * The state id indexes the saved slots, so it must be below numElemStates. Face flows, areas
     * and widths are not part of the saved state.
     */
    public void saveElementState(WQEngineAdapter.STATE state) {
        int stateId = state.id();
        System.arraycopy(_subreachFlow, 0, _subreachFlowArray[stateId], 0, _subreachFlow.length);
        System.arraycopy(_cellVol, 0, _cellVolArray[stateId], 0, _cellVol.length);
    }

    public void restoreElementState(WQEngineAdapter.STATE state) {
        int stateId = state.id();
        System.arraycopy(_subreachFlowArray[stateId], 0, _subreachFlow, 0, _subreachFlow.length);
        System.arraycopy(_cellVolArray[stateId], 0, _cellVol, 0, _cellVol.length);
    }

    // Set sub-reach flows
    public void setSubreachFlow(double[] srFlows){
        System.arraycopy(srFlows, 0, _subreachFlow, 0, srFlows.length);
    }

    public double [] getFlow() {return _flow;}
    public double getFlow(int faceIdx) {return _flow[faceIdx];}
    public double [] getXSArea() {return _xsArea;}
    public double [] getSfcWidth() {return _sfcWidth;}
    /**
     * Returns a copy sized from the first saved slot, which has numSubreaches + 1 entries, so
     * changes made by the caller leave the stored flows alone.
     */
    public double [] getSubreachFlow() {
        int n = _subreachFlowArray[0].length;
        double []da = new double[n];
        System.arraycopy(_subreachFlow, 0, da, 0, n);
        return da;
    }

}
