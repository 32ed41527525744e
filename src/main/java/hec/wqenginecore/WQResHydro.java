/*
 * Holds the per-step hydraulics of one reservoir subdomain: storage, seepage,
 * evaporation/precipitation volume, face and outlet flows, and the flows and flow ratios of every
 * inlet of its control devices. All inlets of all devices share flat arrays, and _tcdStartIdx
 * gives where each device's run begins, so per-device calls work on a slice. init must run before
 * the setters, and it sizes the arrays once from the subdomain and the engine's inlet levels.
 * Every field can be saved to and restored from numbered state slots.
 */
package hec.wqenginecore;

import hec.wqenginecore.geometry.SubDomain;
import hec.wqenginecore.geometry.WQControlDevice;

import java.util.List;

public class WQResHydro {
    private double _storage;                    // current storage
    private double _seepage;                    // current seepage (volume per time step)
    private double _evapPrecip;                 // current evaporation/precipitation volume (volume per time step)
    private double[] _flows;                    // face flows
    private double[] _outletFlows;              // outlet flows
    private double[] _tcdFlows;                 // tcd inlet flows
    private double[] _tcdFlowRatios;            // tcd inlet flow ratios

    // arrays for saving state of element
    private double[] _savedStorage;
    private double[] _savedSeepage;
    private double[] _savedEvapPrecip;
    private double[][] _savedFlows;
    private double[][] _savedOutletFlows;
    private double[][] _savedTCDFlows;
    private double[][] _savedTCDFlowRatios;

    // start index of each TCD's inlets within the TCD arrays
    private int[] _tcdStartIdx;
    /**
     * Set by the first init, so later calls keep the sizes chosen then.
     */
    private boolean _init = false;

    public void init(SubDomain wqgeosd, int numElemStates, WQEngineAdapter wqEngine) throws WQException {
        if (!_init) {
            int nff = wqgeosd.getNumFacesFlow();
            int noutlets = wqgeosd.getNumOutlets();
            int nTCDinlets = 0;

            if (wqgeosd.getWqControlDevices() != null) {
                List<WQControlDevice> wqControlDevices = wqgeosd.getWqControlDevices();
                _tcdStartIdx = new int[wqControlDevices.size()];

                // Builds start offsets by adding up each device's inlet count. Devices with 2, 3
                // and 1 inlets give starts {0, 2, 5} and 6 inlets in all; the first start stays 0
                // from array creation.
                for (int j = 0; j < wqControlDevices.size(); j++) {
                    WQControlDevice wqControlDevice = wqControlDevices.get(j);
                    double[] inletElevs = wqEngine.getWQCDInletLevels(wqgeosd, wqControlDevice);
                    nTCDinlets += inletElevs.length;

                    if (j < (wqControlDevices.size() - 1)) {
                        _tcdStartIdx[j + 1] = _tcdStartIdx[j] + inletElevs.length;
                    }
                }
            }

            _flows = new double[nff];
            _outletFlows = new double[noutlets];
            _tcdFlows = new double[nTCDinlets];
            _tcdFlowRatios = new double[nTCDinlets];

            _savedStorage = new double[numElemStates];
            _savedSeepage = new double[numElemStates];
            _savedEvapPrecip = new double[numElemStates];
            _savedFlows = new double[numElemStates][nff];
            _savedOutletFlows = new double[numElemStates][noutlets];
            _savedTCDFlows = new double[numElemStates][nTCDinlets];
            _savedTCDFlowRatios = new double[numElemStates][nTCDinlets];
            _init = true;
        }
    }

    public void setStorage(double stor) {
        _storage = stor;
    }

    public void setSeepage(double seep) {
        _seepage = seep;
    }

    public void setEvapPrecip(double evapPrecip) {
        _evapPrecip = evapPrecip;
    }

    /**
     * Keeps the caller's array itself rather than a copy, so restoreElementState later writes into
     * that array. It must have no more entries than the saved face-flow slots (getNumFacesFlow).
     */
    public void setFlows(double[] flows) {
        _flows = flows;
    }

    /**
     * Unboxes each list value in order; the list must not be longer than the outlet count.
     */
    public void setOutletFlows(List<Double> outletFlows) {
        for (int j = 0; j < outletFlows.size(); j++) {
            _outletFlows[j] = outletFlows.get(j);
        }
    }

    /**
     * Copies into the device's slice starting at its offset. The array's length decides how many
     * entries are written, so it should equal that device's inlet count.
     */
    public void setTCDFlows(double[] tcdFlows, int tcdIdx) {
        int startIdx = _tcdStartIdx[tcdIdx];
        for (int i = 0; i < tcdFlows.length; i++) {
            int j = startIdx + i;
            _tcdFlows[j] = tcdFlows[i];
        }
    }

    public void setTCDFlowRatios(double[] tcdFlowRatios, int tcdIdx) {
        int startIdx = _tcdStartIdx[tcdIdx];
        for (int i = 0; i < tcdFlowRatios.length; i++) {
            int j = startIdx + i;
            _tcdFlowRatios[j] = tcdFlowRatios[i];
        }
    }

    /**
     * Splits a device's total flow by its stored ratios: ratios {0.25, 0.75} and a total of 100
     * give inlet flows 25 and 75. Ratios are not normalised, so use getTotalTCDFlowRatios to see
     * their sum.
     */
    public void setTCDFlowFromRatios(double totalTcdFlow, int tcdIdx) {
        int startIdx = _tcdStartIdx[tcdIdx];
        int endIdx = getTcdArrayEndIdx(tcdIdx);
        for (int j = startIdx; j < endIdx; j++) {
            _tcdFlows[j] = _tcdFlowRatios[j] * totalTcdFlow;
        }
    }

    /**
     * Gives the exclusive end of a device's slice: the next device's start, or the array length
     * for the last device. With starts {0, 2, 5} and 6 inlets, device 1 spans 2 to 5 and device 2
     * spans 5 to 6.
     */
    private int getTcdArrayEndIdx(int tcdIdx) {
        int endIdx;

        if (tcdIdx == _tcdStartIdx.length - 1) {
            endIdx = _tcdFlows.length;
        } else {
            endIdx = _tcdStartIdx[tcdIdx + 1];
        }

        return endIdx;
    }

    public double getStorage() {
        return _storage;
    }

    public double getSeepage() {
        return _seepage;
    }

    public double getEvapPrecip() {
        return _evapPrecip;
    }

    public double[] getFlows() {
        return _flows;
    }

    public double[] getOutletFlows() {
        return _outletFlows;
    }

    /**
     * Returns a copy of one device's slice, unlike the no-argument form, which returns the live
     * array.
     */
    public double[] getTCDFlows(int tcdIdx) {
        int startIdx = _tcdStartIdx[tcdIdx];
        int endIdx = getTcdArrayEndIdx(tcdIdx);
        int size = endIdx - startIdx;

        double[] tFlows = new double[size];
        for (int i = 0; i < size; i++) {
            int j = i + startIdx;
            tFlows[i] = _tcdFlows[j];
        }

        return tFlows;
    }

    public double[] getTCDFlows() {
        return _tcdFlows;
    }

    public double[] getTCDFlowRatios() {
        return _tcdFlowRatios;
    }

    public double getTotalTCDFlowRatios(int tcdIdx) {
        double totalRatio = 0;
        int startIdx = _tcdStartIdx[tcdIdx];
        int endIdx = getTcdArrayEndIdx(tcdIdx);
        for (int j = startIdx; j < endIdx; j++) {
            totalRatio += _tcdFlowRatios[j];
        }

        return totalRatio;
    }

    /**
     * State ids index the saved slots, so each must be below the numElemStates given to init.
     */
    public void saveElementState(WQEngineAdapter.STATE state) {
        int stateId = state.id();
        _savedStorage[stateId] = _storage;
        _savedSeepage[stateId] = _seepage;
        _savedEvapPrecip[stateId] = _evapPrecip;
        System.arraycopy(_flows, 0, _savedFlows[stateId], 0, _flows.length);
        System.arraycopy(_outletFlows, 0, _savedOutletFlows[stateId], 0, _outletFlows.length);
        System.arraycopy(_tcdFlows, 0, _savedTCDFlows[stateId], 0, _tcdFlows.length);
        System.arraycopy(_tcdFlowRatios, 0, _savedTCDFlowRatios[stateId], 0, _tcdFlowRatios.length);
    }

    public void restoreElementState(WQEngineAdapter.STATE state) {
        int stateId = state.id();
        _storage = _savedStorage[stateId];
        _seepage = _savedSeepage[stateId];
        _evapPrecip = _savedEvapPrecip[stateId];
        System.arraycopy(_savedFlows[stateId], 0, _flows, 0, _flows.length);
        System.arraycopy(_savedOutletFlows[stateId], 0, _outletFlows, 0, _outletFlows.length);
        System.arraycopy(_savedTCDFlows[stateId], 0, _tcdFlows, 0, _tcdFlows.length);
        System.arraycopy(_savedTCDFlowRatios[stateId], 0, _tcdFlowRatios, 0, _tcdFlowRatios.length);
    }
}
